package io.github.evmefen.vanillatimber.server;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** The "what if these blocks were gone" view the support query asks through (see {@link #dependsOn}). */
final class Support {
    private final ServerLevel level;
    private final LongOpenHashSet gone;
    private final LevelReader view;
    /**
     * Set only by dependsOn and reset at the start of each call, so it describes the last query
     * alone.
     */
    boolean unknown;

    Support(ServerLevel level, LongOpenHashSet gone) {
        this.level = level;
        this.gone = gone;
        // A dynamic proxy over the LevelReader interface: every call on view goes through invoke,
        // which hides the gone positions.
        this.view = (LevelReader) Proxy.newProxyInstance(LevelReader.class.getClassLoader(),
                new Class<?>[]{LevelReader.class}, this::invoke);
    }

    /**
     * Does this state survive on real blocks but not in the view where the gone blocks are already
     * air? {@code canSurvive} is run on both sides: one that throws in the real world counts as no
     * dependant, one that throws in the view sets {@link #unknown}.
     */
    boolean dependsOn(BlockPos pos, BlockState s) {
        // Cleared first so a throw left over from an earlier query does not leak into this one.
        unknown = false;
        try {
            // A state that already fails on real blocks does not hang on the gone ones, so it is
            // not a dependant.
            if (!s.canSurvive(level, pos)) return false;
        } catch (Throwable t) {
            return false;
        }
        try {
            return !s.canSurvive(view, pos);
        } catch (Throwable t) {
            unknown = true;
            return false;
        }
    }

    /**
     * Single-BlockPos lookups returning a block or fluid state see gone positions as air and empty
     * fluid. Object methods are answered on the proxy itself, default methods run on the proxy,
     * and everything else goes to the real level.
     */
    private Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        Class<?>[] pt = m.getParameterTypes();
        if (pt.length == 1 && pt[0] == BlockPos.class) {
            Class<?> rt = m.getReturnType();
            if (rt == BlockState.class) {
                BlockPos p = (BlockPos) args[0];
                return gone.contains(p.asLong()) ? Blocks.AIR.defaultBlockState() : level.getBlockState(p);
            }
            if (rt == FluidState.class) {
                BlockPos p = (BlockPos) args[0];
                return gone.contains(p.asLong()) ? Fluids.EMPTY.defaultFluidState() : level.getFluidState(p);
            }
        }
        if (m.getDeclaringClass() == Object.class) {
            return switch (m.getName()) {
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == args[0];
                default -> "Support.view";
            };
        }
        // Run on the proxy, not on level, so the lookups inside a default method also see the gone
        // blocks.
        if (m.isDefault()) return InvocationHandler.invokeDefault(proxy, m, args);
        try {
            return m.invoke(level, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so canSurvive's caller gets the real exception, not the reflection
            // wrapper.
            throw e.getCause();
        }
    }
}
