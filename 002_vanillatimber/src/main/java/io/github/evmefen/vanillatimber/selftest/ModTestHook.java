/*
 * Checks at runtime that Timber's mixins took effect. audit walks the common "mixins" list of
 * vanilla_timber.mixins.json and the list named for the current side, and loads each class that a
 * mixin's @Mixin names, as targets reads them from its bytecode. It then counts the mixin as
 * applied when Mixins.getMixinsForClass returns a non-empty set for its name. A mixin that is not
 * applied is skipped if its name holds ".compat." and failed otherwise, and one SelfTest result
 * sums it all up.
 */
package io.github.evmefen.vanillatimber.selftest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * The mixin audit: the targets of every mixin of Timber's config for this side are loaded, and each mixin
 * must then have been applied. A compat mixin may be skipped: its plugin applies it only with its mod.
 */
final class ModTestHook {
    private ModTestHook() {
    }

    static void audit() {
        List<String> failed = new ArrayList<>(), skipped = new ArrayList<>();
        int applied = 0;
        // A missing resource (null stream), a config without "package" or an error from targets
        // falls to the outer catch, which ends the whole audit with one failed entry.
        try (Reader in = new InputStreamReader(ModTestHook.class.getResourceAsStream("/vanilla_timber.mixins.json"),
                StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(in).getAsJsonObject();
            String side = FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT ? "client" : "server";
            for (String list : new String[] {"mixins", side}) {
                if (!config.has(list))
                    continue;
                for (JsonElement e : config.getAsJsonArray(list)) {
                    String mixin = config.get("package").getAsString() + "." + e.getAsString();
                    String why = "not applied";
                    for (String target : targets(mixin)) {
                        try {
                            Class.forName(target, true, ModTestHook.class.getClassLoader());
                        } catch (ClassNotFoundException | Error x) {
                            // Only the last target error is kept, and it is shown only if the
                            // mixin also turns out not applied.
                            why = target + ": " + x;
                        }
                    }
                    if (!Mixins.getMixinsForClass(mixin).isEmpty())
                        applied++;
                    else if (mixin.contains(".compat."))
                        skipped.add(e.getAsString());
                    else
                        failed.add(e.getAsString() + " (" + why + ")");
                }
            }
        } catch (Exception e) {
            failed.add(e.toString());
        }
        // Passing also needs at least one applied mixin, so a config with empty lists fails.
        SelfTest.record("mixin audit", failed.isEmpty() && applied > 0, applied + " applied"
                + (skipped.isEmpty() ? "" : ", skipped " + skipped) + (failed.isEmpty() ? "" : ", failed " + failed));
    }

    /** The classes a mixin names in its @Mixin annotation. */
    private static List<String> targets(String mixin) throws Exception {
        List<String> out = new ArrayList<>();
        var node = MixinService.getService().getBytecodeProvider().getClassNode(mixin);
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null)
                continue;
            // ASM stores annotation values as name, value pairs in one flat list, so odd indexes
            // hold the values. Only arrays are taken, which are value (ASM Types) and targets
            // (strings), so @Mixin(targets = "a.b.C", remap = false) yields just a.b.C.
            for (int i = 0; i < a.values.size(); i += 2)
                if (a.values.get(i + 1) instanceof List<?> list)
                    for (Object t : list)
                        out.add(t instanceof Type type ? type.getClassName() : t.toString().replace('/', '.'));
        }
        return out;
    }
}
