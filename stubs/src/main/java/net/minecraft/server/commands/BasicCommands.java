// Stand-in for vanilla's setblock, fill, give, gamemode, summon, trigger, function, execute (if|unless function
// ... run, positioned ... run), return, reload, datapack, data (get|merge storage), scoreboard (objectives add|list,
// players set|get), op, deop, tp (position, rotation or facing), kill, tellraw and effect give commands, with plain
// arguments: positions "x y z" (~ relative to the source), block states "id[prop=value]", item and entity ids,
// players by name or @s/@p/@a, entities also by @e[type=id]. NBT only as /data merge's SNBT; text as JSON.
package net.minecraft.server.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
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
            return BlockPos.containing(one(x, at.x, 0.5), one(y, at.y, 0.5), one(z, at.z, 0.5));
        }

        /** A point: whole x and z mean the block's centre, y its floor (as vanilla's positions). */
        Vec3 vec(Vec3 at) throws CommandSyntaxException {
            return new Vec3(one(x, at.x, 0.5), one(y, at.y, 0), one(z, at.z, 0.5));
        }

        /**
         * Caret (^) local coordinates are not handled: a value like ^1 fails as an invalid
         * coordinate, while vanilla reads it relative to the source's facing.
         */
        private static double one(String s, double base, double centre) throws CommandSyntaxException {
            try {
                return s.startsWith("~") ? base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s) + (s.contains(".") ? 0 : centre);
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

    /** Players (a name, @s, @p, @a) or entities (@e, @e[type=id]). */
    private static List<? extends Entity> targets(CommandSourceStack src, String who) throws CommandSyntaxException {
        // An @a with nobody online gives an empty list instead of vanilla's "No player was found"
        // error, so commands using it may run on zero targets, and tp then reports teleporting 0
        // entities.
        if (who.equals("@a")) return src.getServer().getPlayerList().getPlayers();
        if (!who.startsWith("@e")) return List.of(player(src, who));
        if (!who.equals("@e") && !(who.startsWith("@e[type=") && who.endsWith("]"))) throw error("Unknown selector '" + who + "'");
        // A type that is not a valid id parses to null and so matches every entity, where vanilla
        // rejects the selector.
        Identifier type = who.equals("@e") ? null : Identifier.tryParse(who.substring(8, who.length() - 1));
        List<Entity> found = new ArrayList<>();
        for (Entity e : src.getLevel().getAllEntities())
            if (type == null || type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))) found.add(e);
        if (found.isEmpty()) throw error("No entity was found");
        return found;
    }

    /** JSON text: a string, an array of texts, or an object's "text" followed by its "extra". */
    private static String text(JsonElement j) {
        // Keys other than text and extra, such as translate or score, add nothing here, unlike
        // vanilla, which resolves them.
        if (j.isJsonPrimitive()) return j.getAsString();
        StringBuilder b = new StringBuilder();
        if (j.isJsonObject() && j.getAsJsonObject().has("text")) b.append(j.getAsJsonObject().get("text").getAsString());
        for (JsonElement e : j.isJsonArray() ? j.getAsJsonArray() : j.getAsJsonObject().has("extra") ? j.getAsJsonObject().getAsJsonArray("extra") : new JsonArray()) b.append(text(e));
        return b.toString();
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
        // Only a position and a block state are taken; vanilla's replace, destroy and keep modes
        // are not accepted.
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
                    // The limit is fixed here, while vanilla reads it from a game rule whose
                    // default is the same 32768; for example 0 0 0 to 31 31 31 is 32×32×32 = 32768
                    // and passes, but 0 0 0 to 32 31 31 gives 33×32×32 = 33792 and fails.
                    if (volume > 32768) throw error("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
                    BlockState s = state(c);
                    int n = 0;
                    for (BlockPos p : BlockPos.betweenClosed(a, b)) if (c.getSource().getLevel().setBlock(p, s, 3)) n++;
                    int filled = n;
                    c.getSource().sendSuccess(() -> Component.literal("Successfully filled " + filled + " block(s)"), true);
                    return n;
                })))));
        // The count range is fixed at 1 to 6400 for every item, where vanilla caps it at 100 times
        // the item's stack size, such as 1600 for an item that stacks to 16.
        d.register(Commands.literal("give").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("target", TOKEN).then(Commands.argument("item", TOKEN)
                        .executes(c -> give(c, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        var gamemode = Commands.literal("gamemode").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        // Each target is one player by name or @s/@p, and the message always names the player,
        // where vanilla accepts several players and words its message differently when the source
        // changes its own mode.
        for (GameType t : GameType.values())
            gamemode.then(Commands.literal(t.getName()).executes(c -> gamemode(c.getSource(), c.getSource().getPlayerOrException(), t))
                    .then(Commands.argument("target", TOKEN).executes(c -> gamemode(c.getSource(), player(c.getSource(), StringArgumentType.getString(c, "target")), t))));
        d.register(gamemode);
        // With a position the point is rounded to its block and centred, so 1.3 64 1.7 summons at
        // 1.5 64 1.5, where vanilla keeps the exact point; no NBT argument is taken.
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
        // Only if/unless function and positioned are available, each ending in run; further
        // subcommands need run execute again, where vanilla chains them directly.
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
        d.register(Commands.literal("execute").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("positioned").then(Commands.argument("pos", COORDS)
                        .then(Commands.literal("run").redirect(d.getRoot(), c -> c.getSource().withPosition(c.getArgument("pos", Coords.class).vec(c.getSource().getPosition())))))));
        // The target must be an online player, where vanilla's op and deop also take offline
        // profiles by name.
        for (boolean op : new boolean[] {true, false})
            d.register(Commands.literal(op ? "op" : "deop").requires(Commands.hasPermission(3))
                    .then(Commands.argument("target", TOKEN).executes(c -> {
                        ServerPlayer p = player(c.getSource(), StringArgumentType.getString(c, "target"));
                        var list = c.getSource().getServer().getPlayerList();
                        if (op == list.isOp(p.nameAndId())) throw error(op ? "Nothing changed. The player already is an operator" : "Nothing changed. The player is not an operator");
                        if (op) list.op(p.nameAndId());
                        else list.deop(p.nameAndId());
                        c.getSource().sendSuccess(() -> Component.literal("Made " + p.getScoreboardName() + (op ? " a server operator" : " no longer a server operator")), true);
                        return 1;
                    })));
        d.register(Commands.literal("tp").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", TOKEN).then(Commands.argument("location", COORDS).executes(c -> tp(c, null, null))
                        .then(Commands.literal("facing").then(Commands.argument("facingLocation", COORDS).executes(c -> tp(c, null, c.getArgument("facingLocation", Coords.class)))))
                        .then(Commands.argument("yaw", TOKEN).then(Commands.argument("pitch", TOKEN).executes(c -> {
                            try {
                                // Yaw and pitch are plain numbers here; vanilla also reads ~
                                // relative to the current rotation, which fails here as an invalid
                                // rotation.
                                return tp(c, new Vec2(Float.parseFloat(StringArgumentType.getString(c, "pitch")), Float.parseFloat(StringArgumentType.getString(c, "yaw"))), null);
                            } catch (NumberFormatException e) {
                                throw error("Invalid rotation");
                            }
                        }))))));
        // A target is required, while vanilla's kill with no argument kills the source.
        d.register(Commands.literal("kill").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", TOKEN).executes(c -> {
                    // The stand-in has no death and respawn for players: only other entities are killed.
                    var es = targets(c.getSource(), StringArgumentType.getString(c, "targets")).stream().filter(e -> !(e instanceof ServerPlayer)).toList();
                    if (es.isEmpty()) throw error("No entity was found");
                    for (Entity e : es) e.remove(Entity.RemovalReason.KILLED);
                    c.getSource().sendSuccess(() -> Component.literal(es.size() == 1 ? "Killed " + es.getFirst().getName().getString() : "Killed " + es.size() + " entities"), true);
                    return es.size();
                })));
        d.register(Commands.literal("tellraw").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", TOKEN).then(Commands.argument("message", StringArgumentType.greedyString()).executes(c -> {
                    String message;
                    try {
                        message = text(JsonParser.parseString(StringArgumentType.getString(c, "message")));
                    } catch (RuntimeException e) {
                        throw error("Invalid text: " + e.getMessage());
                    }
                    // Targets may include non-player entities through @e, which receive nothing
                    // but still count in the result, where vanilla accepts only players here.
                    var ps = targets(c.getSource(), StringArgumentType.getString(c, "targets"));
                    for (Entity e : ps) if (e instanceof ServerPlayer p) p.sendSystemMessage(Component.literal(message));
                    return ps.size();
                }))));
        Command<CommandSourceStack> timed = c -> effect(c, optionalInt(c, "seconds", 30) * 20), forever = c -> effect(c, -1);
        d.register(Commands.literal("effect").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("give").then(Commands.argument("targets", TOKEN).then(Commands.argument("effect", TOKEN).executes(timed)
                        .then(Commands.literal("infinite").executes(forever).then(amplifier(forever)))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000)).executes(timed).then(amplifier(timed)))))));
        d.register(Commands.literal("return").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("value", IntegerArgumentType.integer()).executes(c -> IntegerArgumentType.getInteger(c, "value"))));
        // Reloads just the selected packs, while vanilla's reload also enables newly found packs
        // that are not disabled.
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
                            // The target is used as a literal holder name, so @s or * become names
                            // themselves instead of being resolved as vanilla does.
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

    /** Moves the targets to the location, turned to the rotation (x pitch, y yaw) or towards a point, else as they were. */
    private static int tp(CommandContext<CommandSourceStack> c, Vec2 rotation, Coords facing) throws CommandSyntaxException {
        var es = targets(c.getSource(), StringArgumentType.getString(c, "targets"));
        Vec3 to = c.getArgument("location", Coords.class).vec(c.getSource().getPosition());
        for (Entity e : es) {
            float yaw = rotation != null ? rotation.y : e.getYRot(), pitch = rotation != null ? rotation.x : e.getXRot();
            if (facing != null) {
                Vec3 d = facing.vec(c.getSource().getPosition()).subtract(to.x, to.y + e.getEyeHeight(), to.z);
                yaw = (float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F;
                pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
            }
            e.snapTo(to.x, to.y, to.z, yaw, pitch);
        }
        c.getSource().sendSuccess(() -> Component.literal("Teleported " + (es.size() == 1 ? es.getFirst().getName().getString() : es.size() + " entities")
                + " to " + to.x + ", " + to.y + ", " + to.z), true);
        return es.size();
    }

    private static int optionalInt(CommandContext<CommandSourceStack> c, String name, int otherwise) {
        try {
            return IntegerArgumentType.getInteger(c, name);
        } catch (IllegalArgumentException absent) {
            return otherwise;
        }
    }

    /**
     * The hideParticles token is accepted but never read, so particles are shown either way,
     * unlike vanilla, which parses it as a boolean.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> amplifier(Command<CommandSourceStack> give) {
        return Commands.argument("amplifier", IntegerArgumentType.integer(0, 255)).executes(give).then(Commands.argument("hideParticles", TOKEN).executes(give));
    }

    /** Gives an effect for the ticks (-1: infinite) at the amplifier; the stand-in has the effects the mods name. */
    private static int effect(CommandContext<CommandSourceStack> c, int ticks) throws CommandSyntaxException {
        int amplifier = optionalInt(c, "amplifier", 0);
        String name = StringArgumentType.getString(c, "effect");
        if (!Identifier.withDefaultNamespace("haste").equals(Identifier.tryParse(name))) throw error("Can't find element '" + name + "' of type 'minecraft:mob_effect'");
        var es = targets(c.getSource(), StringArgumentType.getString(c, "targets"));
        int n = 0;
        for (Entity e : es) if (e instanceof LivingEntity l) {
            l.addEffect(new MobEffectInstance(MobEffects.HASTE, ticks, amplifier));
            n++;
        }
        if (n == 0) throw error("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        int applied = n;
        c.getSource().sendSuccess(() -> Component.literal("Applied effect Haste to " + (applied == 1 ? es.getFirst().getName().getString() : applied + " targets")), true);
        return n;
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
