/*
 * Builds the preview scenes for the Timber settings menu. register maps each scene id to a factory
 * that builds the matching scene and topic. presets pairs each preset already added to the menu
 * with an id by position. It builds a complete key-to-value map from the config defaults overlaid
 * with that preset's values, and registers one pinned scene per preset.
 */
package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.Setting;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Scene registration and the preset previews. */
final class Scenes {
    private Scenes() {}
    /** Preview scenes for the presets, pinned to each preset's values over the defaults. */
    static void presets(ModDef m, String[] ids) {
        // Stops at the shorter of the preset list and the id array, so any extra entries on either
        // side get no preview.
        for (int i = 0; i < m.presets.size() && i < ids.length; i++) {
            ModDef.Preset p = m.presets.get(i);
            Map<Config.Key, Integer> v = new EnumMap<>(Config.Key.class);
            // Start from every key's default, so keys a preset leaves out still have a value.
            for (Config.Key k : Config.Key.values()) {
                v.put(k, k.def);
            }
            p.values().forEach((name, value) -> {
                Config.Key key = Config.Key.of(name);
                Setting s = m.find(name);
                if (key != null && s != null) {
                    // Booleans become 1 or 0. CHOICE settings carry a zero-based index, so key.min
                    // is added back; with a min of 1, index 0 stores 1.
                    int n = value instanceof Boolean b ? b ? 1 : 0 : (Integer) value;
                    v.put(key, s.kind == Setting.Kind.CHOICE ? n + key.min : n);
                }
            });
            String id = ids[i];
            m.presetPreview(p.name(), "preset." + id,
                    Component.translatableWithFallback("vanilla_timber.preset." + id + ".note", "").getString());
            // Ids other than tidy, fallen and chop, such as default or instant, fall back to the
            // FALL scene; every scene is pinned to v.
            m.scene("preset." + id, d -> (switch (id) {
                case "tidy" -> new FallScene(FallScene.Topic.REPLANT);
                case "fallen" -> new FallScene(FallScene.Topic.LAND);
                case "chop" -> new ChopScene();
                default -> new FallScene(FallScene.Topic.FALL);
            }).pin(v));
        }
    }

    static void register(ModDef m) {
        m.scene("fall", d -> new FallScene(FallScene.Topic.FALL))
                .scene("drops", d -> new FallScene(FallScene.Topic.DROPS))
                .scene("land", d -> new FallScene(FallScene.Topic.LAND))
                .scene("replant", d -> new FallScene(FallScene.Topic.REPLANT))
                .scene("knock", d -> new KnockScene())
                .scene("durability", d -> new DurabilityScene())
                .scene("chop", d -> new ChopScene())
                .scene("sneak", d -> new RoundScene(RoundScene.Topic.SNEAK))
                .scene("tool", d -> new RoundScene(RoundScene.Topic.TOOL))
                .scene("protect", d -> new RoundScene(RoundScene.Topic.PROTECT))
                .scene("feedback", d -> new RoundScene(RoundScene.Topic.FEEDBACK));
    }
}
