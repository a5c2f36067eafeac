package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.Scoreboard;

/**
 * Migration from the Timber 1.3.x data pack. Old markers and block displays tagged timber.* are removed as they load, and controllers return their pending loot.
 *
 * <p>On a start that finds 1.3.x data, the placed-log record, the config objective and the off toggles are imported, the old objectives and storages are cleared, and the old data pack is disabled; operators are told once in chat.
 */
public final class Migrate extends SavedData {
    /**
     * Used by the codec and the default factory. An empty notice means nothing is left to report.
     */
    private Migrate(String notice) {
        this.notice = notice;
    }

    /** When set, migration does nothing. */
    public static volatile boolean inert;

    // Test instrumentation: number of migrations run and the last summary.
    public static volatile int runs;
    public static volatile String summary;
    private static final String PREFIX = "timber.";
    // One-shot migration inputs.
    private static final Identifier PLACED = Identifier.fromNamespaceAndPath("timber", "placed");
    /**
     * Every storage here, PLACED included, is overwritten with an empty compound once the import
     * finishes.
     */
    private static final List<Identifier> STORAGES = List.of(
            PLACED,
            id("types"),
            id("curve"),
            id("menu"),
            id("op"),
            id("anim"));
    /**
     * The presence of this file in a selected pack is what identifies the 1.3.x pack.
     */
    private static final Identifier PACK_TICK = Identifier.fromNamespaceAndPath("timber", "function/tick.mcfunction");

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("timber", path);
    }

    // Saved in the overworld: the disabled pack still to be reported to an operator.
    private static final Codec<Migrate> CODEC = RecordCodecBuilder.create(i -> i.group(Codec.STRING
                    .optionalFieldOf("notice", "")
                    .forGetter(d -> d.notice))
            .apply(i, Migrate::new));
    private static final SavedDataType<Migrate> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("vanilla_timber", "migrate"),
            () -> new Migrate(""),
            CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE);
    private String notice;
    // Filled on entity load, drained at the end of the server tick.
    private static final ArrayDeque<Entity> QUEUE = new ArrayDeque<>();

    private static Migrate get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    static void stopping() {
        // Entities still queued are dropped from the queue without being discarded, so they are
        // queued again when they next load.
        QUEUE.clear();
    }

    /** Entity load: old markers and block displays tagged timber.* are queued for removal. */
    static void entityLoad(Entity entity) {
        if (!inert && old(entity)) {
            QUEUE.add(entity);
        }
    }

    static void tick(MinecraftServer server) {
        if (inert || QUEUE.isEmpty()) {
            return;
        }
        int[] c = drain(server);
        // Also skips the log when only the queue was emptied of entities already removed.
        if (c[1] > 0 || c[2] > 0) {
            Timber.LOG.info(
                    "Timber: removed {} old entities, {} controllers returned {} items",
                    c[2],
                    c[0],
                    c[1]);
        }
    }

    // Strips old timber.* tags from a joining player and shows the pending notice.
    static void join(MinecraftServer server, ServerPlayer p) {
        if (inert) {
            return;
        }
        // Iterates over a copy because removeTag changes the player's tag set.
        for (String t : new ArrayList<>(p.entityTags())) {
            if (t.startsWith(PREFIX)) {
                p.removeTag(t);
            }
        }
        tell(server, p);
    }

    private static boolean old(Entity e) {
        // Players carrying timber.* tags are handled in join instead.
        if (!(e instanceof Marker) && !(e instanceof Display.BlockDisplay)) {
            return false;
        }
        for (String t : e.entityTags()) {
            if (t.startsWith(PREFIX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detects a 1.3.x world (meta version_id below 20000, the config or off objective, a placed
     * record or the old data pack enabled) and imports what it carries. The imported objectives
     * and storages are cleared afterwards.
     */
    static void start(MinecraftServer server) {
        if (inert) {
            return;
        }
        Scoreboard sb = server.getScoreboard();
        // A missing version_id reads as -1, so a world without meta is not taken for 1.3.x.
        int versionId = server.getCommandStorage().get(Api.META).getIntOr("version_id", -1);
        String pack = oldPack(server);
        boolean found = (versionId >= 0 && versionId < 20000)
                || sb.getObjective(PREFIX + "config") != null
                || sb.getObjective(PREFIX + "off") != null
                || !server.getCommandStorage().get(PLACED).isEmpty()
                || pack != null;
        if (!found) {
            // Entities queued before start are still removed and their loot returned, even in a
            // world without 1.3.x data.
            drain(server);
            return;
        }
        // 0. With the old pack enabled, drop the version it wrote into the meta storage.
        if (pack != null) {
            CompoundTag meta = server.getCommandStorage().get(Api.META);
            meta.remove("version");
            // The edited compound is written back with set.
            server.getCommandStorage().set(Api.META, meta);
        }
        // 1. Placed-log record: dimension -> chunk -> "x,y,z" keys. Entries of unknown dimensions
        // or with unreadable keys are counted and skipped.
        int placed = 0;
        int other = 0;
        CompoundTag stored = server.getCommandStorage().get(PLACED);
        for (String dim : stored.keySet()) {
            if (!(stored.get(dim) instanceof CompoundTag chunks)) {
                continue;
            }
            ServerLevel level =
                    switch (dim) {
                        // Keys "o", "n" and "e" map to the overworld, nether and end. Any other
                        // key gives a null level, and its entries are counted as skipped.
                        case "o" -> server.overworld();
                        case "n" -> server.getLevel(Level.NETHER);
                        case "e" -> server.getLevel(Level.END);
                        default -> null;
                    };
            for (String chunk : chunks.keySet()) {
                if (!(chunks.get(chunk) instanceof CompoundTag keys)) {
                    continue;
                }
                for (String key : keys.keySet()) {
                    BlockPos pos = parse(key);
                    if (level != null && pos != null) {
                        Placed.add(level, pos);
                        placed++;
                        continue;
                    }
                    other++;
                }
            }
        }
        // 2. Config objective (timber.config): scores of known keys become settings; a leading "#"
        // on the owner is ignored. Keys already authored are left untouched.
        int config = 0;
        Objective scores = sb.getObjective(PREFIX + "config");
        if (scores != null) {
            for (PlayerScoreEntry e : sb.listPlayerScores(scores)) {
                String owner = e.owner();
                int value = e.value();
                // "#name" and "name" resolve to the same key. Owners that match no key are
                // ignored.
                var key = Config.Key.of(owner.startsWith("#") ? owner.substring(1) : owner);
                if (key != null && !Config.authored(key)) {
                    Config.set(key, value);
                    config++;
                }
            }
        }
        // 3. Off toggles (timber.off=1): the player is disabled; names the server cannot resolve
        // are logged and counted.
        int toggles = 0;
        int unknown = 0;
        Objective off = sb.getObjective(PREFIX + "off");
        if (off != null) {
            for (PlayerScoreEntry e : sb.listPlayerScores(off)) {
                String owner = e.owner();
                int value = e.value();
                // Only a score of exactly 1 disables a player. Other values import nothing.
                if (value != 1) {
                    continue;
                }
                UUID id = uuid(server, owner);
                if (id == null) {
                    Timber.LOG.warn("Timber: 1.3.x toggle of unknown player {} not imported", owner);
                    unknown++;
                } else {
                    Players.setEnabled(server, id, false);
                    toggles++;
                }
            }
        }
        // 4. Old objectives and storages go, queued entities drain and return their loot.
        for (Objective o : new ArrayList<>(sb.getObjectives())) {
            if (o.getName().startsWith(PREFIX)) {
                sb.removeObjective(o);
            }
        }
        for (Identifier storage : STORAGES) {
            // Each storage is overwritten with an empty compound.
            server.getCommandStorage().set(storage, new CompoundTag());
        }
        // Draining after the storages are cleared also returns the loot of controllers queued
        // before start.
        int[] c = drain(server);
        // 5. Log the summary; disable the old pack and tell the online operators.
        runs++;
        summary = "Timber: migrated a 1.3.x world: " + placed + " placed logs ("
                + other + " in other dimensions skipped), " + config + " config keys, "
                + toggles + " toggles (" + unknown + " unknown players), "
                + c[0] + " controllers returned " + c[1] + " items, " + c[2] + " entities removed, pack "
                + (pack == null ? "was not enabled" : pack + " disabled");
        Timber.LOG.info(summary);
        if (pack != null) {
            // Persisted, so an operator who is offline now is told on a later join.
            Migrate state = get(server);
            state.notice = pack;
            state.setDirty();
            // The pack id is quoted with backslashes and quotes escaped.
            server.getCommands()
                    .performPrefixedCommand(
                            server.createCommandSourceStack().withSuppressedOutput(),
                            "datapack disable \"" + pack.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                tell(server, p);
            }
        }
    }

    /** Parses an "x,y,z" key; null if it is not one. */
    private static BlockPos parse(String key) {
        String[] p = key.split(",");
        // String.split drops trailing empty parts, so "1,2,3," is accepted; "1,2" and "1,2,3,4"
        // are not. Spaces around the numbers are trimmed.
        if (p.length != 3) {
            return null;
        }
        try {
            return new BlockPos(
                    Integer.parseInt(p[0].trim()),
                    Integer.parseInt(p[1].trim()),
                    Integer.parseInt(p[2].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Player UUID by name: the online player first, then the name cache. */
    private static UUID uuid(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            return online.getUUID();
        }
        Optional<NameAndId> cached = server.services().nameToIdCache().get(name);
        // Null when neither the online players nor the name cache know the name.
        return cached.map(NameAndId::id).orElse(null);
    }

    /** Id of the first selected file pack that has the 1.3.x tick function, or null. */
    private static String oldPack(MinecraftServer server) {
        for (var p : server.getPackRepository().getSelectedPacks()) {
            // Only ids with the "file/" prefix are checked; other selected packs are skipped.
            if (!p.getId().startsWith("file/")) {
                continue;
            }
            List<PackResources> opened = List.of(p.open());
            try {
                for (PackResources r : opened) {
                    if (r.getResource(PackType.SERVER_DATA, PACK_TICK) != null) {
                        return p.getId();
                    }
                }
            } finally {
                for (PackResources r : opened) {
                    r.close();
                }
            }
        }
        return null;
    }

    private static void tell(MinecraftServer server, ServerPlayer player) {
        Migrate state = get(server);
        // A non-operator join leaves the notice in place, so the first operator to join still gets
        // it.
        if (state.notice.isEmpty() || !server.getPlayerList().isOp(player.nameAndId())) {
            return;
        }
        Say.chat(player, Component.literal("🪓 Timber 2.0 replaced the Timber 1.3 data pack ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(
                                "(" + state.notice
                                        + "): its settings, placed-log record and unfinished falls were carried over and the pack was disabled. You can delete the pack from the world's datapacks folder.")
                        .withStyle(ChatFormatting.GRAY)));
        // Cleared after one operator is told, so the message is shown once.
        state.notice = "";
        state.setDirty();
    }

    /** Removes the queued entities; returns [controllers, loot items, entities] removed. Controller loot is dropped as items. */
    private static int[] drain(MinecraftServer server) {
        int controllers = 0;
        int items = 0;
        int removed = 0;
        Entity e;
        while ((e = QUEUE.poll()) != null) {
            // Entities already removed or not in a server level are skipped and not counted.
            if (e.isRemoved() || !(e.level() instanceof ServerLevel level)) {
                continue;
            }
            // Only markers tagged timber.ctl carry loot. Every other queued entity is just
            // discarded.
            if (e instanceof Marker && e.entityTags().contains(PREFIX + "ctl")) {
                CustomData data = e.get(DataComponents.CUSTOM_DATA);
                List<ItemStack> loot = data == null ? List.of() : loot(server, data.copyTag());
                for (ItemStack s : loot) {
                    // Spawned half a block up with 0.25 upward motion and a 10-tick pickup delay.
                    ItemEntity item = new ItemEntity(level, e.getX(), e.getY() + 0.5, e.getZ(), s, 0, 0.25, 0);
                    item.setPickUpDelay(10);
                    level.addFreshEntity(item);
                    items += s.getCount();
                }
                controllers++;
            }
            e.discard();
            removed++;
        }
        return new int[] {controllers, items, removed};
    }

    /** Pending loot of a 1.3.x controller: "drops" entries hold an Item compound, "ldrops" entries are item stacks. */
    public static List<ItemStack> loot(MinecraftServer server, CompoundTag data) {
        List<ItemStack> out = new ArrayList<>();
        var ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        for (Tag t : data.getListOrEmpty("drops")) {
            // "drops" entries count only with a nested Item compound. Stacks that fail to parse
            // are skipped in both lists.
            if (t instanceof CompoundTag c && c.get("Item") instanceof CompoundTag item) {
                ItemStack.CODEC.parse(ops, item).result().ifPresent(out::add);
            }
        }
        for (Tag t : data.getListOrEmpty("ldrops")) {
            ItemStack.CODEC.parse(ops, t).result().ifPresent(out::add);
        }
        // Empty stacks are dropped so they spawn no item entities.
        out.removeIf(ItemStack::isEmpty);
        return out;
    }
}
