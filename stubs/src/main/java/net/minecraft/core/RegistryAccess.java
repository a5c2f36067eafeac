// Stand-in for Minecraft's RegistryAccess: every registry is built in here, so it only makes RegistryOps.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

public interface RegistryAccess {
    RegistryAccess BUILT_IN = new RegistryAccess() {};

    default <T> RegistryOps<T> createSerializationContext(DynamicOps<T> ops) {
        return RegistryOps.create(ops);
    }
}
