// Stand-in for Minecraft's TagLoader: reads data/<ns>/tags/<registry>/<path>.json from the data resources
// (every pack that has the file, in order; "replace": true drops the earlier ones), following #references.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    /** The data resources tags are read from; the server swaps it on a data pack reload. */
    public static volatile ResourceManager resources;

    private TagLoader() {}

    static ResourceManager resources() {
        ResourceManager r = resources;
        if (r == null) resources = r = MultiPackResourceManager.classPath(PackType.SERVER_DATA);
        return r;
    }

    /** The directory tags of a registry live in: tags/block, tags/item, tags/function, ... */
    public static String directory(ResourceKey<? extends Registry<?>> registry) {
        return "tags/" + registry.identifier().getPath();
    }

    /** The ids a tag holds, references resolved; unknown references count as empty. */
    public static Set<Identifier> entries(ResourceKey<? extends Registry<?>> registry, Identifier tag) {
        return entries(directory(registry), tag);
    }

    /** As above, for a tag directory without a registry ("tags/function"). */
    public static Set<Identifier> entries(String dir, Identifier tag) {
        Set<Identifier> out = new LinkedHashSet<>();
        collect(dir, tag, out, new ArrayDeque<>());
        return out;
    }

    private static void collect(String dir, Identifier tag, Set<Identifier> out, Deque<Identifier> path) {
        if (path.contains(tag)) return;
        path.push(tag);
        Identifier file = tag.withPath(dir + "/" + tag.getPath() + ".json");
        Set<String> values = new LinkedHashSet<>();
        for (Resource r : resources().getResourceStack(file)) {
            try (Reader in = r.openAsReader()) {
                JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
                if (o.has("replace") && o.get("replace").getAsBoolean()) values.clear();
                // The "required" flag is ignored; vanilla skips optional entries with unknown ids.
                for (JsonElement e : o.getAsJsonArray("values"))
                    values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            } catch (Exception e) {
                // A bad file throws here; vanilla's TagLoader logs it and goes on.
                throw new IllegalStateException("Bad tag file " + file + " in " + r.sourcePackId() + ": " + e, e);
            }
        }
        for (String v : values) {
            if (v.startsWith("#")) collect(dir, Identifier.parse(v.substring(1)), out, path);
            else out.add(Identifier.parse(v));
        }
        path.pop();
    }
}
