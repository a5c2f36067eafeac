/*
 * Connects the tree renderer to the optional Iris or Oculus shader mods through reflection, so
 * nothing breaks when neither is installed. The first frame() call looks up Iris's buffer hooks,
 * its pack and shadow queries, and its block-state id map. Every later frame() clears the cached
 * map and fetches it again only while a shader pack is in use. active(), ids(), applies() and
 * inShadowPass() read that per-frame map. begin()/end() wrap a block's vertices for Iris. Any
 * reflective failure in begin()/end() clears the map until the next frame().
 */
package io.github.evmefen.vanillatimber.client.compat;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.platform.Platform;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Iris block ids, refreshed once per frame. Iris is optional and its block id map is not API,
 * hence the reflection here.
 */
public final class IrisCompat {
    /**
     * Each buffer handle takes an Object receiver, so calls can use invokeExact. Only one of begin
     * and beginOld is set: whichever signature the installed Iris has.
     */
    private static MethodHandle begin, beginOld, end, packInUse, shadows, idsGetter;
    private static boolean ready;
    private static Class<?> sensitive; // the BlockSensitiveBufferBuilder class, for applies()
    /**
     * Set before the lookup, so a failed lookup is never retried and ready stays false for the
     * rest of the session.
     */
    private static boolean tried;
    private static Object2IntMap<BlockState> ids; // null when no shader pack is running

    private IrisCompat() {
    }

    /** Call once per frame. */
    public static void frame() {
        if (!tried) {
            tried = true;
            if (Platform.get().isModLoaded("iris") || Platform.get().isModLoaded("oculus")) {
                try {
                    var lookup = MethodHandles.publicLookup();
                    sensitive = Class.forName("net.irisshaders.iris.vertices.BlockSensitiveBufferBuilder");
                    // Newer Iris takes an int id and two bytes; older Iris takes two shorts.
                    try {
                        // asType widens the receiver to Object so the (Object) buffer casts in
                        // begin() match the handle type exactly.
                        begin = lookup.findVirtual(sensitive, "beginBlock", MethodType.methodType(void.class,
                                int.class, byte.class, byte.class, int.class, int.class, int.class
                        )).asType(MethodType.methodType(void.class,
                                Object.class, int.class, byte.class, byte.class, int.class, int.class, int.class
                        ));
                    } catch (NoSuchMethodException old) {
                        beginOld = lookup.findVirtual(sensitive, "beginBlock", MethodType.methodType(void.class,
                                short.class, short.class, int.class, int.class, int.class
                        )).asType(MethodType.methodType(void.class,
                                Object.class, short.class, short.class, int.class, int.class, int.class
                        ));
                    }
                    end = lookup.findVirtual(sensitive, "endBlock", MethodType.methodType(void.class))
                            .asType(MethodType.methodType(void.class, Object.class));

                    var iris = Class.forName("net.irisshaders.iris.Iris");
                    packInUse = lookup.findStatic(iris, "isPackInUseQuick", MethodType.methodType(boolean.class));

                    var shadow = Class.forName("net.irisshaders.iris.shadows.ShadowRenderingState");
                    shadows = lookup.findStatic(shadow, "areShadowsCurrentlyBeingRendered",
                            MethodType.methodType(boolean.class));

                    var settings = Class.forName("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings");
                    // INSTANCE is read once and bound into idsGetter, so each frame calls
                    // getBlockStateIds on that same object.
                    Object instance = lookup.findStaticGetter(settings, "INSTANCE", settings).invoke();
                    idsGetter = lookup.findVirtual(settings, "getBlockStateIds", MethodType.methodType(Object2IntMap.class))
                            .bindTo(instance);
                    ready = true;
                } catch (Throwable t) {
                    // Shader support is best-effort; log why it is missing.
                    Timber.LOG.warn("Iris block ids unavailable ({}); the mesh keeps an unknown block id under shader packs",
                            t.toString());
                }
            }
        }
        // Cleared every frame, so a map from a pack that has since been switched off is not kept.
        ids = null;
        if (!ready) {
            return;
        }
        try {
            // invokeExact needs the exact return type, hence the cast to boolean rather than
            // Boolean.
            if ((boolean) packInUse.invokeExact()) {
                ids = (Object2IntMap<BlockState>) idsGetter.invoke();
            }
        } catch (Throwable t) {
            // Disables the mod's shader support for good, because tried is already true and the
            // lookup never runs again.
            ready = false;
        }
    }

    public static boolean active() {
        return ids != null;
    }

    /** True during Iris's shadow pass. Only meaningful while {@link #active}. */
    public static boolean inShadowPass() {
        if (ids == null) {
            return false;
        }
        try {
            return (boolean) shadows.invokeExact();
        } catch (Throwable t) {
            return false;
        }
    }

    /** The current block state ids, or null when no shader pack is in use. */
    public static Object2IntMap<BlockState> ids() {
        return ids;
    }

    public static boolean applies(VertexConsumer buffer) {
        // sensitive is non-null whenever ids is set, because ids is only filled after a successful
        // lookup.
        return ids != null && sensitive.isInstance(buffer);
    }

    public static void begin(VertexConsumer buffer, int id, int emission, int lx, int ly, int lz) {
        try {
            if (begin != null) {
                // Newer signature: the id, a zero byte, then emission narrowed to a byte (emission
                // 300 becomes 44).
                begin.invokeExact((Object) buffer, id, (byte) 0, (byte) emission, lx, ly, lz);
            } else {
                // Older signature: the id narrowed to a short, a zero short, and no emission
                // argument.
                beginOld.invokeExact((Object) buffer, (short) id, (short) 0, lx, ly, lz);
            }
        } catch (Throwable t) {
            // Only the map is cleared, not ready, so the next frame() can fetch the map again and
            // the mod's shader support resumes.
            ids = null;
        }
    }

    public static void end(VertexConsumer buffer) {
        try {
            end.invokeExact((Object) buffer);
        } catch (Throwable t) {
            ids = null;
        }
    }
}
