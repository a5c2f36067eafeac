// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses input against them
// (literal and argument nodes, requirements, redirects), runs the command and completes partial input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';
    private final RootCommandNode<S> root;
    private ResultConsumer<S> consumer = (c, ok, r) -> {};

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public void setConsumer(ResultConsumer<S> consumer) {
        this.consumer = consumer;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs a parse that took the whole input; else throws its error. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw (parse.getContext().getRange().isEmpty() ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getLastChild().getCommand() == null) {
            consumer.onCommandComplete(context, false, 0);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        }
        return run(context, false);
    }

    /** Follows redirects (each modifier picks the sources the rest runs for), then runs the command. */
    private int run(CommandContext<S> context, boolean forked) throws CommandSyntaxException {
        CommandContext<S> child = context.getChild();
        if (child == null) {
            try {
                int result = context.getCommand().run(context);
                consumer.onCommandComplete(context, true, result);
                return forked ? 1 : result;
            } catch (CommandSyntaxException e) {
                consumer.onCommandComplete(context, false, 0);
                if (forked) return 0;
                throw e;
            }
        }
        boolean fork = forked || context.isForked();
        Collection<S> sources;
        try {
            sources = context.getRedirectModifier() == null ? List.of(context.getSource()) : context.getRedirectModifier().apply(context);
        } catch (CommandSyntaxException e) {
            consumer.onCommandComplete(context, false, 0);
            if (fork) return 0;
            throw e;
        }
        int result = 0;
        for (S source : sources) result = fork ? result + run(child.copyFor(source), true) : run(child.copyFor(source), false);
        return result;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(this, source, root, command.getCursor()));
    }

    /** Tries every relevant child the source may use; prefers the parse that read all input, then one without errors. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                // A RuntimeException thrown by a node's parse escapes this method in this stub,
                // whereas Brigadier catches it here and records it as a dispatcherParseException
                // error for that child.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR)
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                original.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandContextBuilder<S> childContext = new CommandContextBuilder<>(this, source, child.getRedirect(), reader.getCursor());
                    ParseResults<S> parse = parseNodes(child.getRedirect(), reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(contextSoFar, original, errors);
        potentials.sort((a, b) -> {
            if (a.getReader().canRead() != b.getReader().canRead()) return a.getReader().canRead() ? 1 : -1;
            if (a.getExceptions().isEmpty() != b.getExceptions().isEmpty()) return a.getExceptions().isEmpty() ? -1 : 1;
            return 0;
        });
        return potentials.getFirst();
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Completions at {@code cursor} from the children (that the source may use) of the node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        CommandContextBuilder.SuggestionContext<S> before = context.findSuggestionContext(cursor);
        int start = Math.min(before.startPos(), cursor);
        String full = parse.getReader().getString();
        String typed = full.substring(0, cursor);
        String typedLower = typed.toLowerCase(Locale.ROOT);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> node : before.parent().getChildren()) {
            // Children the source may not use are left out here in this stub, whereas Brigadier
            // asks every child of the parent for suggestions without a canUse check.
            if (!node.canUse(context.getSource())) continue;
            CompletableFuture<Suggestions> f;
            try {
                f = node.listSuggestions(context.build(typed), new SuggestionsBuilder(typed, typedLower, start));
            } catch (CommandSyntaxException ignored) {
                f = Suggestions.empty();
            }
            futures.add(f);
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(v -> Suggestions.merge(full, futures.stream().map(CompletableFuture::join).toList()));
    }
}
