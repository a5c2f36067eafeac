// Stand-in for Minecraft's ServerScoreboard: the scoreboard saved as the overworld's minecraft:scoreboard data
// (objectives with their criteria and display name as text, scores with their lock).
package net.minecraft.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class ServerScoreboard extends Scoreboard {
    /**
     * Only name, criteria and display text are kept per objective, so render type, number format
     * and display slots are not saved as in vanilla, and reloaded objectives come back with
     * INTEGER rendering and a plain-text display name.
     */
    private record Obj(String name, String criteria, String displayName) {}

    private record Sc(String owner, String objective, int value, boolean locked) {}

    private static final Codec<Obj> OBJ = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("Name").forGetter(Obj::name),
            Codec.STRING.fieldOf("CriteriaName").forGetter(Obj::criteria),
            Codec.STRING.optionalFieldOf("DisplayName", "").forGetter(Obj::displayName)).apply(i, Obj::new));
    private static final Codec<Sc> SC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("Name").forGetter(Sc::owner),
            Codec.STRING.fieldOf("Objective").forGetter(Sc::objective),
            Codec.INT.fieldOf("Score").forGetter(Sc::value),
            Codec.BOOL.optionalFieldOf("Locked", true).forGetter(Sc::locked)).apply(i, Sc::new));

    private static final class Data extends SavedData {
        final List<Obj> objectives;
        final List<Sc> scores;
        ServerScoreboard board;

        Data(List<Obj> objectives, List<Sc> scores) {
            this.objectives = objectives;
            this.scores = scores;
        }
    }

    private static final Codec<Data> CODEC = RecordCodecBuilder.create(i -> i.group(
            OBJ.listOf().optionalFieldOf("Objectives", List.of()).forGetter(d -> d.board.objectivesOut()),
            SC.listOf().optionalFieldOf("PlayerScores", List.of()).forGetter(d -> d.board.scoresOut())).apply(i, Data::new));
    private static final SavedDataType<Data> TYPE = new SavedDataType<>(Identifier.withDefaultNamespace("scoreboard"),
            () -> new Data(List.of(), List.of()), CODEC, DataFixTypes.SAVED_DATA_SCOREBOARD);

    private Data data;

    /** Loads the saved scoreboard of the given storage (the overworld's). */
    public void load(DimensionDataStorage storage) {
        Data d = storage.computeIfAbsent(TYPE);
        for (Obj o : d.objectives)
            if (getObjective(o.name()) == null)
                addObjective(o.name(), ObjectiveCriteria.byName(o.criteria()).orElse(ObjectiveCriteria.DUMMY),
                        Component.literal(o.displayName()), ObjectiveCriteria.RenderType.INTEGER, false, null);
        for (Sc s : d.scores) {
            Objective o = getObjective(s.objective());
            if (o == null) continue;
            ScoreAccess a = getOrCreatePlayerScore(ScoreHolder.forNameOnly(s.owner()), o);
            a.set(s.value());
            if (!s.locked()) a.unlock();
        }
        d.board = this;
        data = d;
    }

    private List<Obj> objectivesOut() {
        List<Obj> out = new ArrayList<>();
        for (Objective o : getObjectives()) out.add(new Obj(o.getName(), o.getCriteria().getName(), o.getDisplayName().getString()));
        return out;
    }

    private List<Sc> scoresOut() {
        List<Sc> out = new ArrayList<>();
        for (Objective o : getObjectives())
            for (PlayerScoreEntry e : listPlayerScores(o)) {
                Score s = getPlayerScoreInfo(ScoreHolder.forNameOnly(e.owner()), o);
                out.add(new Sc(e.owner(), o.getName(), e.value(), s == null || s.locked));
            }
        return out;
    }

    @Override
    protected void onChanged() {
        if (data != null) data.setDirty();
    }
}
