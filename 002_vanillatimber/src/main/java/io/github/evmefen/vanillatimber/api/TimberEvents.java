package io.github.evmefen.vanillatimber.api;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Events other mods can listen to. */
public final class TimberEvents {
    /** Asked before a trunk break fells a tree; listeners are asked in registration order. */
    public static final Listeners<Cancel> CANCEL = new Listeners<>();

    private TimberEvents() {}

    @FunctionalInterface
    public interface Cancel {
        /** Null allows the fall; an empty text vetoes it silently; any other text is the reason shown. */
        @Nullable Component cancel(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state);
    }

    /** A list of listeners, safe to register to from any thread. */
    public static final class Listeners<T> {
        private final List<T> list = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            list.add(Objects.requireNonNull(listener));
        }

        public List<T> listeners() {
            return Collections.unmodifiableList(list);
        }
    }
}
