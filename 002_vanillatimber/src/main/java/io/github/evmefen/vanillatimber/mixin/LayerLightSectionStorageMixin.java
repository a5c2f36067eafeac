/*
 * Lets LightHold reshape the light data the renderer reads. Whenever vanilla swaps the working
 * section map into the visible one, this storage registers itself with LightHold under its layer.
 * The fresh copy passes through LightHold.apply before it is published. Through the Storage
 * interface, LightHold can also read live sections and force a republish between swaps.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.client.LightHold;

import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.DataLayerStorageMap;
import net.minecraft.world.level.lighting.LayerLightSectionStorage;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The sky store publishes LightHold's shaped copies; LightHold reaches it through {@link LightHold.Storage}. */
@Mixin(LayerLightSectionStorage.class)
abstract class LayerLightSectionStorageMixin<M extends DataLayerStorageMap<M>> implements LightHold.Storage {
    @Shadow @Final protected LightLayer layer;
    @Shadow @Final protected M updatingSectionData;
    @Shadow protected volatile M visibleSectionData;

    @Shadow protected abstract DataLayer getDataLayer(long section, boolean updating);

    @Override
    public DataLayer vanilla_timber$live(long section) {
        // true picks the updating map, the one the light engine writes to, rather than the
        // published one.
        return getDataLayer(section, true);
    }

    @Override
    public void vanilla_timber$republish() {
        // Shaping a copy leaves the engine's working data untouched. The shaped result then
        // replaces the visible map in one volatile write.
        M copy = updatingSectionData.copy();
        LightHold.apply(layer, copy, true);
        visibleSectionData = copy;
    }

    @Inject(method = "swapSectionMap", at = @At("HEAD"))
    private void timber$register(CallbackInfo ci) {
        LightHold.register(layer, this);
    }

    @Redirect(method = "swapSectionMap", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/lighting/DataLayerStorageMap;copy()Lnet/minecraft/world/level/lighting/DataLayerStorageMap;"))
    private DataLayerStorageMap<?> timber$shape(DataLayerStorageMap<?> data) {
        DataLayerStorageMap<?> copy = data.copy();
        LightHold.apply(layer, copy, false);
        return copy;
    }
}
