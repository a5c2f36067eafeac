package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * How one tree family is recognized, loaded from {@code timber/tree_type} JSON.
 *
 * <p>{@code trunk} names every log of the family. {@code rule} decides what counts as crown: with
 * "distance", natural leaves (limited to {@code crown} when given); with "connected", only the
 * {@code crown} tag. {@code decor} adds blocks to the handled decor set. {@code max_crown_gap} is
 * 0 to 4, 0 by default.
 */
public record TreeType(TagKey<Block> trunk, Optional<TagKey<Block>> crown, Rule rule,
                       Optional<TagKey<Block>> decor, int maxCrownGap) {
    /**
     * The JSON "rule" values are "distance" and "connected".
     */
    public enum Rule implements StringRepresentable {
        DISTANCE("distance"),
        CONNECTED("connected");

        static final Codec<Rule> CODEC = StringRepresentable.fromEnum(Rule::values);

        private final String name;

        Rule(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Only trunk is required, and tag fields are written with a leading '#'. rule defaults to
     * distance, and max_crown_gap outside 0..4 fails decoding.
     */
    public static final Codec<TreeType> CODEC = RecordCodecBuilder.create(i -> i.group(
            TagKey.hashedCodec(Registries.BLOCK).fieldOf("trunk").forGetter(TreeType::trunk),
            TagKey.hashedCodec(Registries.BLOCK).optionalFieldOf("crown").forGetter(TreeType::crown),
            Rule.CODEC.optionalFieldOf("rule", Rule.DISTANCE).forGetter(TreeType::rule),
            TagKey.hashedCodec(Registries.BLOCK).optionalFieldOf("decor").forGetter(TreeType::decor),
            Codec.intRange(0, 4).optionalFieldOf("max_crown_gap", 0).forGetter(TreeType::maxCrownGap)
    ).apply(i, TreeType::new));

    /** The fallback type for logs that no loaded tree type claims. Kept in code, not shipped JSON. */
    public static final TreeType OVERWORLD = new TreeType(BlockTags.LOGS, Optional.empty(), Rule.DISTANCE, Optional.empty(), 0);

    /** Leaves that grew naturally: a leaves block whose persistent flag is off. */
    public static boolean naturalLeaf(BlockState s) {
        // Leaves without the PERSISTENT property never count as natural, even when they are in the
        // tag.
        return (s.is(BlockTags.LEAVES) || s.getBlock() instanceof LeavesBlock)
                && s.hasProperty(LeavesBlock.PERSISTENT) && !s.getValue(LeavesBlock.PERSISTENT);
    }

    /** Is this state crown: natural leaves (of the crown tag if set) for DISTANCE, the crown tag for CONNECTED. */
    public boolean isCrown(BlockState s) {
        if (rule == Rule.DISTANCE) {
            // With no crown tag, any natural leaf is crown.
            return naturalLeaf(s) && (crown.isEmpty() || s.is(crown.get()));
        }
        // CONNECTED with no crown tag makes nothing crown.
        return crown.isPresent() && s.is(crown.get());
    }

    /** Fell with the tree: the decor tag, vine-like blocks and this type's own decor. */
    public boolean isDecor(BlockState s) {
        return s.is(TreeScan.DECOR) || vineLike(s) || (decor.isPresent() && s.is(decor.get()));
    }

    /** Vines, growing plants outside fluids and climbables, but never ladders or scaffolding. */
    public static boolean vineLike(BlockState s) {
        Block b = s.getBlock();
        // Checked first because these could otherwise pass as climbable below.
        if (b instanceof LadderBlock || b instanceof ScaffoldingBlock) return false;
        // && binds tighter than ||, so the fluid check applies only to growing plants. A growing
        // plant in fluid counts only if it is climbable.
        return b instanceof VineBlock || b instanceof GrowingPlantBlock && s.getFluidState().isEmpty()
                || s.is(BlockTags.CLIMBABLE);
    }

    /** Hangs rather than roots: the hanging tag or vine-like. */
    public static boolean hanging(BlockState s) {
        return s.is(TreeScan.HANGING) || vineLike(s);
    }
}
