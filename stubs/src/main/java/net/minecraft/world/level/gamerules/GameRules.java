// Stand-in for Minecraft's GameRules: the rules the stand-ins read, with vanilla defaults.
package net.minecraft.world.level.gamerules;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameRules {
    public static final GameRule<Boolean> BLOCK_DROPS = new GameRule<>("block_drops", true);
    public static final GameRule<Boolean> ENTITY_DROPS = new GameRule<>("entity_drops", true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("random_tick_speed", 3);
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = new GameRule<>("send_command_feedback", true);
    public static final List<GameRule<?>> ALL = List.of(BLOCK_DROPS, ENTITY_DROPS, RANDOM_TICK_SPEED, SEND_COMMAND_FEEDBACK);

    private final Map<GameRule<?>, Object> values = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
