package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.Setting;
import io.github.evmefen.vanillatimber.client.ChopClient;
import io.github.evmefen.vanillatimber.client.TimberScreen;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;

/**
 * The Timber settings menu, built on profet-settings. Locally it edits the
 * config directly; as an operator on a server it runs /timber config;
 * otherwise it only shows the server's values.
 */
public final class TimberSettings {
    /** Overrides the detected mode when set. */
    public static volatile TimberScreen.Mode forced;

    private TimberSettings() {}

    private static String t(String key, String fallback) {
        return Component.translatableWithFallback("vanilla_timber." + key, fallback).getString();
    }

    /** Every value written from the menu, as {@code key=value}. */
    public static final List<String> applied = new CopyOnWriteArrayList<>();

    /** Mode the menu was last created in. */
    public static volatile TimberScreen.Mode lastMode;

    /** Values behind the most recently created menu. */
    static volatile Values live;

    /** Builds the menu for the current connection. */
    public static ModDef create() {
        Minecraft mc = Minecraft.getInstance();
        Settings remote = ChopClient.server();
        // A non-null forced mode wins over the detected connection.
        TimberScreen.Mode mode = forced != null ? forced : modeOf(mc, remote);
        lastMode = mode;
        // The config is loaded here only in LOCAL mode when no integrated server is running.
        if (mode == TimberScreen.Mode.LOCAL && mc.getSingleplayerServer() == null) {
            Config.load();
        }
        Values v = new Values(mode, remote);
        live = v;
        String tagline = mode == TimberScreen.Mode.OPERATOR ? t("config.operator",
                "This server's settings: changes run /timber config") : t("settings.tagline",
                "Chop one log and the whole tree comes down");
        String lockNote = switch (mode) {
            case READ_ONLY -> t("config.read_only", "This server's settings: only operators can change them");
            case ABSENT -> t("config.absent", "This server doesn't run Timber");
            default -> null;
        };
        ModDef m = new ModDef("vanilla_timber", "Maker's Timber", "Timber",
                ProfetSettings.modVersion("vanilla_timber"), tagline, "vanilla_timber:icon.png")
                .issues("example-maker/timber")
                .diagnostics(() -> "Settings mode: " + mode + (remote != null ? ", server sent " + remote.names().length + " values" : ""))
                .locked(() -> lockNote);
        // Records every value when called. The returned action writes back only the keys that
        // changed, through set, so the rules of the current mode apply.
        m.snapshot = () -> {
            Map<Config.Key, Integer> before = new EnumMap<>(Config.Key.class);
            for (Config.Key k : Config.Key.values()) {
                before.put(k, v.get(k));
            }
            return () -> before.forEach((key, old) -> {
                if (v.get(key) != old) {
                    v.set(key, old);
                }
            });
        };
        m.group(t("config.section.felling", "Felling"), v.bool(Config.Key.CHOPS).preview("chop"), v.range(Config.Key.CHOP_CURVE).preview("chop"),
                v.choice(Config.Key.SNEAK).preview("sneak"), v.bool(Config.Key.PROTECT).preview("protect"));
        m.group(t("config.section.fall", "Fall"), v.bool(Config.Key.ANIMATION).preview("fall"), v.choice(Config.Key.STYLE).preview("fall"),
                v.range(Config.Key.LAND_BLOCKS).preview("land"),
                v.choice(Config.Key.DROPS).preview("drops"),
                v.bool(Config.Key.KNOCKBACK).preview("knock"), v.range(Config.Key.TRUNK_DAMAGE).preview("knock"), v.bool(Config.Key.REPLANT).preview("replant"));
        m.group(t("config.section.axe", "Tool"), v.bool(Config.Key.REQUIRE_AXE).preview("tool"), v.bool(Config.Key.DURABILITY).preview("durability"));
        m.group(t("config.section.server", "Server"), v.range(Config.Key.MAX_LOGS), v.range(Config.Key.MAX_BLOCKS),
                v.range(Config.Key.RADIUS), v.bool(Config.Key.FEEDBACK).preview("feedback"),
                v.range(Config.Key.DISPLAY_CAP), v.range(Config.Key.SLICE_MS));

        Scenes.register(m);
        m.preset(t("preset.default", "Default"));
        m.preset(t("preset.chop", "Chop mode"), Config.Key.CHOPS.json, true);
        m.preset(t("preset.tidy", "Tidy"), Config.Key.REPLANT.json, true, Config.Key.DROPS.json, 1);
        m.preset(t("preset.fallen", "Stays fallen"), Config.Key.LAND_BLOCKS.json, 60);
        m.preset(t("preset.instant", "Instant"), Config.Key.ANIMATION.json, false);
        // preview scenes for the presets above, in the same order
        Scenes.presets(m, new String[]{"default", "chop", "tidy", "fallen", "instant"});
        return m;
    }

    /** LOCAL when not connected or in singleplayer; on a server, ABSENT
     * without Timber settings, else OPERATOR when the timber command is
     * available and READ_ONLY otherwise. */
    private static TimberScreen.Mode modeOf(Minecraft mc, Settings remote) {
        ClientPacketListener net = mc.getConnection();
        // A running integrated server counts as LOCAL even while connected.
        if (net == null || mc.hasSingleplayerServer()) {
            return TimberScreen.Mode.LOCAL; // not connected, or integrated
        }
        if (remote == null) {
            return TimberScreen.Mode.ABSENT; // connected, no Timber host
        }
        // The mode depends only on whether the command tree the client received contains "timber".
        return net.getCommands().getRoot().getChild("timber") != null ? TimberScreen.Mode.OPERATOR : TimberScreen.Mode.READ_ONLY;
    }

    /** Reads and writes shared by every setting of one menu. */
    static final class Values {
        final TimberScreen.Mode mode;
        /** Server settings when the menu opened; used while none are current. */
        final Settings remoteAtOpen;
        /** Written values not yet reflected in the stored ones; shown in their place. */
        private final Map<Config.Key, Integer> pending = new EnumMap<>(Config.Key.class);

        Values(TimberScreen.Mode mode, Settings remote) {
            this.mode = mode;
            this.remoteAtOpen = remote;
        }

        private int stored(Config.Key k) {
            if (mode == TimberScreen.Mode.LOCAL) {
                return Config.get(k);
            }
            Settings r = ChopClient.server();
            if (r == null) {
                r = remoteAtOpen;
            }
            // Values the server sent are clamped to the key's range. A key's default is used when
            // no server settings exist.
            return r == null ? k.def : k.clamp(r.get(k.json, k.def));
        }

        synchronized int get(Config.Key k) {
            int now = stored(k);
            Integer p = pending.get(k);
            if (p == null) {
                return now;
            }
            // A pending value is shown until the stored value matches it, and is then dropped.
            if (p == now) {
                pending.remove(k);
            }
            return p;
        }

        /** LOCAL always; OPERATOR for keys the server sent (any key while
         * no settings are known); never otherwise. */
        boolean editable(Config.Key k) {
            if (mode == TimberScreen.Mode.LOCAL) {
                return true;
            }
            if (mode != TimberScreen.Mode.OPERATOR) {
                return false;
            }
            Settings r = ChopClient.server();
            // While no server settings are current, an operator may edit every key.
            return r == null || r.has(k.json);
        }

        /** Writes through the local config or the server command, then
         * keeps the value as pending. */
        synchronized void set(Config.Key k, int value) {
            int v = k.clamp(value);
            // This is compared against the shown value, including any pending one, so repeating an
            // unapplied write sends nothing.
            if (!editable(k) || v == get(k)) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            if (mode == TimberScreen.Mode.LOCAL) {
                IntegratedServer server = mc.getSingleplayerServer();
                if (server != null) {
                    // With an integrated server running, the config write runs on that server's
                    // thread.
                    server.execute(() -> Config.set(k, v));
                } else {
                    Config.set(k, v);
                }
            } else if (mc.getConnection() != null) {
                mc.getConnection().sendCommand("timber config " + k.json + " " + v);
            } else {
                // With no connection, nothing is sent, nothing is marked pending and nothing is
                // recorded.
                return;
            }
            pending.put(k, v);
            applied.add(k.json + "=" + v);
        }

        private String label(Config.Key k) {
            return t("config." + k.json, k.json);
        }

        private String desc(Config.Key k) {
            String d = t("config." + k.json + ".desc", TimberScreen.readable(k));
            // the tool list is changed by command only
            if (k == Config.Key.REQUIRE_AXE) {
                d += " " + t("config.tools.command", "Change the list with /timber config tools.");
            }
            // tell non-operators the value is not theirs to change
            if (!editable(k)) {
                d += " " + t("config.op_only", "Only operators can change this (/timber config)");
            }
            return d;
        }

        Setting bool(Config.Key k) {
            return Setting.bool(k.json, label(k), desc(k), () -> get(k) == 1,
                    b -> set(k, b ? 1 : 0), k.def == 1);
        }

        Setting range(Config.Key k) {
            return Setting.range(k.json, label(k), desc(k), k.min, k.max, () -> get(k),
                    x -> set(k, x), k.def).format(x -> TimberScreen.shown(k, x));
        }

        Setting choice(Config.Key k) {
            String[] names = TimberScreen.choices(k);
            String[] shown = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                // Translation keys use the stored value (k.min + i), not the zero-based index.
                shown[i] = t("config." + k.json + "." + (k.min + i), names[i]);
            }
            return Setting.choice(k.json, label(k), desc(k), shown,
                    () -> get(k) - k.min, i -> set(k, i + k.min),
                    k.def - k.min);
        }
    }
}
