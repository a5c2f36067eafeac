// Stand-in for Minecraft's Scoreboard: objectives and the scores of each holder. A new score is locked, as in
// vanilla (a trigger objective's score must be unlocked before /trigger may change it).
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    /** Scores by holder name, then objective. */
    private final Map<String, Map<Objective, Score>> scores = new LinkedHashMap<>();

    /** One stored score. */
    public static final class Score {
        public int value;
        public boolean locked = true;
    }

    public synchronized @Nullable Objective getObjective(@Nullable String name) {
        return name == null ? null : objectives.get(name);
    }

    public synchronized Collection<Objective> getObjectives() {
        return List.copyOf(objectives.values());
    }

    public synchronized Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, @Nullable NumberFormat numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(this, name, criteria, displayName, renderType, displayAutoUpdate, numberFormat);
        objectives.put(name, o);
        onChanged();
        return o;
    }

    public synchronized void removeObjective(Objective o) {
        objectives.remove(o.getName());
        for (Map<Objective, Score> m : scores.values()) m.remove(o);
        scores.values().removeIf(Map::isEmpty);
        onChanged();
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        return getOrCreatePlayerScore(holder, objective, false);
    }

    /**
     * forceWritable is ignored, so every access may set the score. Vanilla refuses writes to a
     * read-only criterion's score unless forceWritable is true.
     */
    public synchronized ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective, boolean forceWritable) {
        Score s = scores.computeIfAbsent(holder.getScoreboardName(), k -> new LinkedHashMap<>()).computeIfAbsent(objective, k -> {
            onChanged();
            return new Score();
        });
        return new ScoreAccess() {
            public int get() { return s.value; }
            public void set(int v) { if (s.value != v) { s.value = v; onChanged(); } }
            public boolean locked() { return s.locked; }
            public void unlock() { if (s.locked) { s.locked = false; onChanged(); } }
            public void lock() { if (!s.locked) { s.locked = true; onChanged(); } }
            public void reset() { resetSinglePlayerScore(holder, objective); }
        };
    }

    public synchronized @Nullable Score getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        Map<Objective, Score> m = scores.get(holder.getScoreboardName());
        return m == null ? null : m.get(objective);
    }

    public synchronized void resetSinglePlayerScore(ScoreHolder holder, Objective objective) {
        Map<Objective, Score> m = scores.get(holder.getScoreboardName());
        if (m != null && m.remove(objective) != null) onChanged();
    }

    public synchronized Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> out = new ArrayList<>();
        scores.forEach((owner, m) -> {
            Score s = m.get(objective);
            // Display and number format are always null here, whereas vanilla's entry carries the
            // score's own display name and number format.
            if (s != null) out.add(new PlayerScoreEntry(owner, s.value, null, null));
        });
        return out;
    }

    /** Called after any change (the server's scoreboard marks its saved data dirty). */
    protected void onChanged() {}
}
