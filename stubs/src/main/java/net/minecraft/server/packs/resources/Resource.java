// Stand-in for Minecraft's Resource: one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Unlike Minecraft's Resource, keeps only a pack id and carries no metadata.
 */
public class Resource {
    private final String packId;
    private final IoSupplier<InputStream> stream;

    public Resource(String packId, IoSupplier<InputStream> stream) {
        this.packId = packId;
        this.stream = stream;
    }

    public InputStream open() throws IOException {
        return stream.get();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }

    public String sourcePackId() {
        return packId;
    }
}
