// Stand-in for Minecraft's SimpleJsonResourceReloadListener: decodes every json file under the converter's
// directory with the codec, then hands the map to apply(). Files that fail to decode are logged and skipped.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener<T> implements PreparableReloadListener {
    private static final Logger LOG = LoggerFactory.getLogger("SimpleJsonResourceReloadListener");
    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> out = new HashMap<>();
        lister.listMatchingResources(manager).forEach((file, res) -> {
            Identifier id = lister.fileToId(file);
            try (Reader in = res.openAsReader()) {
                codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(in))
                        .resultOrPartial(e -> LOG.error("Couldn't parse data file '{}' from '{}': {}", id, file, e))
                        .ifPresent(v -> out.put(id, v));
            } catch (Exception e) {
                LOG.error("Couldn't parse data file '{}' from '{}'", id, file, e);
            }
        });
        return out;
    }

    protected abstract void apply(Map<Identifier, T> prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        // prepare runs on the calling thread just before apply, where Minecraft runs it on a
        // background executor and calls apply later on the main thread.
        apply(prepare(manager, ProfilerFiller.NONE), manager, ProfilerFiller.NONE);
    }
}
