// Stand-in for vanilla's setblock, fill, give, gamemode, summon, trigger, function, execute (if|unless function
// ... run), return, reload, datapack, data (get|merge storage) and scoreboard (objectives add|list, players set|get)
// commands, with plain arguments: positions "x y z" (~ relative to the source), block states "id[prop=value]", item
// and entity ids, players by name or @s/@p. NBT only as /data merge's SNBT.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.commands.functions.CommandFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public final class BasicCommands {
    private BasicCommands() {}

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).create();
    }

    /** Everything up to the next space. */
    private static final ArgumentType<String> TOKEN = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        if (reader.getCursor() == start) throw error("Expected a value");
        return reader.getString().substring(start, reader.getCursor());
    };

    /** Three coordinates, each a number or ~ / ~n relative to the source. */
    record Coords(String x, String y, String z) {
        BlockPos resolve(Vec3 at) throws CommandSyntaxException {
            return BlockPos.containing(one(x, at.x), one(y, at.y), one(z, at.z));
        }

        private static double one(String s, double base) throws CommandSyntaxException {
            try {
                return s.startsWith("~") ? base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s) + (s.contains(".") ? 0 : 0.5);
            } catch (NumberFormatException e) {
                throw error("Invalid coordinate '" + s + "'");
            }
        }
    }

    private static final ArgumentType<Coords> COORDS = reader -> {
        String x = TOKEN.parse(reader);
        reader.expect(' ');
        String y = TOKEN.parse(reader);
        reader.expect(' ');
        return new Coords(x, y, TOKEN.parse(reader));
    };

    private static BlockPos pos(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        return c.getArgument(name, Coords.class).resolve(c.getSource().getPosition());
    }

    private static BlockState state(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        try {
            return BlockStateParser.parse(StringArgumentType.getString(c, "block"));
        } catch (IllegalArgumentException e) {
            throw error(e.getMessage());
        }
    }

    private static ServerPlayer player(CommandSourceStack src, String who) throws CommandSyntaxException {
        if (who.equals("@s") || who.equals("@p") && src.getPlayer() != null) return src.getPlayerOrException();
        if (who.equals("@p")) {
            ServerPlayer best = null;
            for (ServerPlayer p : src.getLevel().players())
                if (best == null || p.distanceToSqr(src.getPosition()) < best.distanceToSqr(src.getPosition())) best = p;
            if (best != null) return best;
        }
        ServerPlayer p = src.getServer().getPlayerList().getPlayerByName(who);
        if (p == null) throw error("No player was found");
        return p;
    }

    private static List<CommandFunction<CommandSourceStack>> functions(MinecraftServer server, String name) throws CommandSyntaxException {
        boolean tag = name.startsWith("#");
        Identifier id = Identifier.tryParse(tag ? name.substring(1) : name);
        if (id == null) throw error("Invalid function id '" + name + "'");
        if (tag) return server.getFunctions().getTag(id);
        var f = server.getFunctions().get(id);
        if (f.isEmpty()) throw error("Unknown function '" + name + "'");
        return List.of(f.get());
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("setblock").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("pos", COORDS).then(Commands.argument("block", TOKEN).executes(c -> {
                    BlockPos p = pos(c, "pos");
                    if (!c.getSource().getLevel().setBlock(p, state(c), 3)) throw error("Could not set the block");
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + p.toShortString()), true);
                    return 1;
                }))));
        d.register(Commands.literal("fill").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("from", COORDS).then(Commands.argument("to", COORDS).then(Commands.argument("block", TOKEN).executes(c -> {
                    BlockPos a = pos(c, "from"), b = pos(c, "to");
                    long volume = (long) (Math.abs(a.getX() - b.getX()) + 1) * (Math.abs(a.getY() - b.getY()) + 1) * (Math.abs(a.getZ() - b.getZ()) + 1);
                    if (volume > 32768) throw error("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
                    BlockState s = state(c);
                    int n = 0;
                    for (BlockPos p : BlockPos.betweenClosed(a, b)) if (c.getSource().getLevel().setBlock(p, s, 3)) n++;
                    int filled = n;
                    c.getSource().sendSuccess(() -> Component.literal("Successfully filled " + filled + " block(s)"), true);
                    return n;
                })))));
        d.register(Commands.literal("give").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("target", TOKEN).then(Commands.argument("item", TOKEN)
                        .executes(c -> give(c, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        var gamemode = Commands.literal("gamemode").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (GameType t : GameType.values())
            gamemode.then(Commands.literal(t.getName()).executes(c -> gamemode(c.getSource(), c.getSource().getPlayerOrException(), t))
                    .then(Commands.argument("target", TOKEN).executes(c -> gamemode(c.getSource(), player(c.getSource(), StringArgumentType.getString(c, "target")), t))));
        d.register(gamemode);
        d.register(Commands.literal("summon").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("entity", TOKEN).executes(c -> summon(c, c.getSource().getPosition()))
                        .then(Commands.argument("pos", COORDS).executes(c -> summon(c, Vec3.atBottomCenterOf(pos(c, "pos")))))));
        d.register(Commands.literal("trigger")
                .then(Commands.argument("objective", TOKEN).executes(c -> trigger(c, 1, false))
                        .then(Commands.literal("add").then(Commands.argument("value", IntegerArgumentType.integer()).executes(c -> trigger(c, IntegerArgumentType.getInteger(c, "value"), false))))
                        .then(Commands.literal("set").then(Commands.argument("value", IntegerArgumentType.integer()).executes(c -> trigger(c, IntegerArgumentType.getInteger(c, "value"), true))))));
        d.register(Commands.literal("function").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("name", TOKEN).executes(c -> {
                    var fs = functions(c.getSource().getServer(), StringArgumentType.getString(c, "name"));
                    int result = 0;
                    for (var f : fs) {
                        Integer r = c.getSource().getServer().getFunctions().call(f, c.getSource());
                        if (r != null) result = r;
                    }
                    int n = fs.size();
                    c.getSource().sendSuccess(() -> Component.literal("Running " + n + " function(s) from " + StringArgumentType.getString(c, "name")), true);
                    return result;
                })));
        for (boolean want : new boolean[] {true, false})
            d.register(Commands.literal("execute").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.literal(want ? "if" : "unless").then(Commands.literal("function").then(Commands.argument("name", TOKEN)
                            .then(Commands.literal("run").redirect(d.getRoot(), c -> {
                                boolean any = false;
                                for (var f : functions(c.getSource().getServer(), StringArgumentType.getString(c, "name"))) {
                                    Integer r = c.getSource().getServer().getFunctions().call(f, c.getSource().withSuppressedOutput());
                                    any |= r != null && r != 0;
                                }
                                if (any != want) throw error("Test failed");
                                return c.getSource();
                            }))))));
        d.register(Commands.literal("return").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("value", IntegerArgumentType.integer()).executes(c -> IntegerArgumentType.getInteger(c, "value"))));
        d.register(Commands.literal("reload").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(c -> {
            MinecraftServer s = c.getSource().getServer();
            c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            s.reloadResources(s.getPackRepository().getSelectedIds());
            return 0;
        }));
        d.register(Commands.literal("datapack").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("enable").then(Commands.argument("name", StringArgumentType.string()).executes(c -> datapack(c, true))))
                .then(Commands.literal("disable").then(Commands.argument("name", StringArgumentType.string()).executes(c -> datapack(c, false)))));
        d.register(Commands.literal("data").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("get").then(Commands.literal("storage").then(Commands.argument("id", TOKEN).executes(c -> {
                    Identifier id = storage(c);
                    c.getSource().sendSuccess(() -> Component.literal("Storage " + id + " has the following contents: " + c.getSource().getServer().getCommandStorage().get(id)), false);
                    return 1;
                }))))
                .then(Commands.literal("merge").then(Commands.literal("storage").then(Commands.argument("id", TOKEN).then(Commands.argument("nbt", StringArgumentType.greedyString()).executes(c -> {
                    Identifier id = storage(c);
                    CompoundTag t;
                    try {
                        t = TagParser.parseCompoundFully(StringArgumentType.getString(c, "nbt"));
                    } catch (IllegalArgumentException e) {
                        throw error(e.getMessage());
                    }
                    var cs = c.getSource().getServer().getCommandStorage();
                    cs.set(id, cs.get(id).copy().merge(t));
                    c.getSource().sendSuccess(() -> Component.literal("Modified storage " + id), true);
                    return 1;
                }))))));
        d.register(Commands.literal("scoreboard").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("objectives")
                        .then(Commands.literal("list").executes(c -> {
                            var names = c.getSource().getServer().getScoreboard().getObjectives().stream().map(Objective::getName).toList();
                            c.getSource().sendSuccess(() -> Component.literal("There are " + names.size() + " objective(s): " + String.join(", ", names)), false);
                            return names.size();
                        }))
                        .then(Commands.literal("add").then(Commands.argument("objective", TOKEN).then(Commands.argument("criteria", TOKEN).executes(c -> {
                            String name = StringArgumentType.getString(c, "objective");
                            var sb = c.getSource().getServer().getScoreboard();
                            var crit = ObjectiveCriteria.byName(StringArgumentType.getString(c, "criteria")).orElseThrow(() -> error("Unknown criterion"));
                            if (sb.getObjective(name) != null) throw error("An objective already exists by that name");
                            sb.addObjective(name, crit, Component.literal(name), crit.getDefaultRenderType(), false, null);
                            c.getSource().sendSuccess(() -> Component.literal("Created new objective [" + name + "]"), true);
                            return 1;
                        })))))
                .then(Commands.literal("players")
                        .then(Commands.literal("set").then(Commands.argument("target", TOKEN).then(Commands.argument("objective", TOKEN).then(Commands.argument("score", IntegerArgumentType.integer()).executes(c -> {
                            String who = StringArgumentType.getString(c, "target");
                            int v = IntegerArgumentType.getInteger(c, "score");
                            c.getSource().getServer().getScoreboard().getOrCreatePlayerScore(ScoreHolder.forNameOnly(who), objective(c), true).set(v);
                            c.getSource().sendSuccess(() -> Component.literal("Set [" + StringArgumentType.getString(c, "objective") + "] for " + who + " to " + v), true);
                            return v;
                        })))))
                        .then(Commands.literal("get").then(Commands.argument("target", TOKEN).then(Commands.argument("objective", TOKEN).executes(c -> {
                            String who = StringArgumentType.getString(c, "target");
                            var s = c.getSource().getServer().getScoreboard().getPlayerScoreInfo(ScoreHolder.forNameOnly(who), objective(c));
                            if (s == null) throw error("Can't get value of " + StringArgumentType.getString(c, "objective") + " for " + who + "; none is set");
                            c.getSource().sendSuccess(() -> Component.literal(who + " has " + s.value + " [" + StringArgumentType.getString(c, "objective") + "]"), false);
                            return s.value;
                        }))))));
    }

    private static Identifier storage(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Identifier id = Identifier.tryParse(StringArgumentType.getString(c, "id"));
        if (id == null) throw error("Invalid storage id");
        return id;
    }

    private static Objective objective(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Objective o = c.getSource().getServer().getScoreboard().getObjective(StringArgumentType.getString(c, "objective"));
        if (o == null) throw error("Unknown scoreboard objective '" + StringArgumentType.getString(c, "objective") + "'");
        return o;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer p = player(c.getSource(), StringArgumentType.getString(c, "target"));
        String name = StringArgumentType.getString(c, "item");
        Identifier id = Identifier.tryParse(name);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) throw error("Unknown item '" + name + "'");
        int left = count;
        while (left > 0) {
            ItemStack s = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
            left -= s.getCount();
            if (!p.getInventory().add(s)) {
                ItemEntity e = new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), s, 0, 0, 0);
                e.setNoPickUpDelay();
                p.level().addFreshEntity(e);
            }
        }
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + BuiltInRegistries.ITEM.getKey(item) + "] to " + p.getScoreboardName()), true);
        return count;
    }

    private static int gamemode(CommandSourceStack src, ServerPlayer p, GameType t) {
        if (!p.setGameMode(t)) return 0;
        src.sendSuccess(() -> Component.literal("Set " + p.getScoreboardName() + "'s game mode to " + t.getName()), true);
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "entity");
        Identifier id = Identifier.tryParse(name);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        Entity e = type == null ? null : type.create(c.getSource().getLevel());
        if (e == null) throw error("Unable to summon '" + name + "'");
        e.setPos(at);
        ServerLevel level = c.getSource().getLevel();
        if (!level.addFreshEntity(e)) throw error("Unable to summon entity");
        c.getSource().sendSuccess(() -> Component.literal("Summoned new ").append(e.getName()), true);
        return 1;
    }

    private static int trigger(CommandContext<CommandSourceStack> c, int value, boolean set) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Objective o = c.getSource().getServer().getScoreboard().getObjective(StringArgumentType.getString(c, "objective"));
        if (o == null) throw error("Unknown scoreboard objective '" + StringArgumentType.getString(c, "objective") + "'");
        if (o.getCriteria() != ObjectiveCriteria.TRIGGER) throw error("You can only trigger objectives that are 'trigger' type");
        ScoreAccess s = c.getSource().getServer().getScoreboard().getOrCreatePlayerScore(p, o);
        if (s.locked()) throw error("You cannot trigger this objective yet");
        s.lock();
        if (set) s.set(value);
        else s.add(value);
        c.getSource().sendSuccess(() -> Component.literal("Triggered [" + o.getName() + "]"), true);
        return s.get();
    }

    private static int datapack(CommandContext<CommandSourceStack> c, boolean enable) throws CommandSyntaxException {
        MinecraftServer s = c.getSource().getServer();
        String name = StringArgumentType.getString(c, "name");
        if (!s.getPackRepository().isAvailable(name)) throw error("Unknown data pack '" + name + "'");
        List<String> ids = new ArrayList<>(s.getPackRepository().getSelectedIds());
        if (enable == ids.contains(name)) throw error("Data pack '" + name + "' is already " + (enable ? "enabled" : "disabled"));
        if (enable) ids.add(name);
        else ids.remove(name);
        c.getSource().sendSuccess(() -> Component.literal((enable ? "Enabled" : "Disabled") + " data pack [" + name + "]"), true);
        s.reloadResources(ids);
        return ids.size();
    }
}
