// Stand-in for Minecraft's Pack: a data pack the repository knows, opened on demand.
package net.minecraft.server.packs.repository;

import java.util.function.Supplier;

import net.minecraft.server.packs.PackResources;

public final class Pack {
    private final String id;
    private final Supplier<PackResources> opener;

    public Pack(String id, Supplier<PackResources> opener) {
        this.id = id;
        this.opener = opener;
    }

    public String getId() {
        return id;
    }

    public PackResources open() {
        return opener.get();
    }
}
