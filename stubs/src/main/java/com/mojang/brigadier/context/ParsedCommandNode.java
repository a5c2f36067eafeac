// Stand-in for Brigadier's ParsedCommandNode: a node the input went through, with the text it took.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public final class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final StringRange range;

    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
        this.node = node;
        this.range = range;
    }

    public CommandNode<S> getNode() {
        return node;
    }

    public StringRange getRange() {
        return range;
    }
}
