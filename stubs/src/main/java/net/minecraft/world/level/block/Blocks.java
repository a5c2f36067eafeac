// Stand-in for Minecraft's Blocks: the vanilla blocks the mods and their tags name (every wood type's logs,
// woods, stripped variants, planks, leaves and saplings; nether stems; huge mushrooms; vines and other tree decor;
// the ground blocks), with vanilla strengths.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new, Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block CAVE_AIR = register("cave_air", AirBlock::new, Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block VOID_AIR = register("void_air", AirBlock::new, Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * Plain block with gravel sound; vanilla rooted dirt has its own class and rooted-dirt sound.
     */
    public static final Block ROOTED_DIRT = register("rooted_dirt", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * No randomTicks, so it never spreads; vanilla grass block and mycelium tick randomly.
     */
    public static final Block GRASS_BLOCK = register("grass_block", SnowyDirtBlock::new, Properties.of().strength(0.6F).sound(SoundType.GRASS));
    public static final Block PODZOL = register("podzol", SnowyDirtBlock::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block MYCELIUM = register("mycelium", SnowyDirtBlock::new, Properties.of().strength(0.6F).sound(SoundType.GRASS));
    /**
     * Plain full block; vanilla farmland is 15/16 tall and randomly ticks to gain or lose
     * moisture.
     */
    public static final Block FARMLAND = register("farmland", Block::new, Properties.of().strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * Gravel sound; vanilla mud uses the mud sound.
     */
    public static final Block MUD = register("mud", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block CLAY = register("clay", Block::new, Properties.of().strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * Plain block that never falls and sounds like gravel; vanilla sand falls and has the sand
     * sound.
     */
    public static final Block SAND = register("sand", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * Never falls here, unlike vanilla gravel.
     */
    public static final Block GRAVEL = register("gravel", Block::new, Properties.of().strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * Grass sound; vanilla moss blocks use the moss sound.
     */
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, Properties.of().strength(0.1F).sound(SoundType.GRASS));
    public static final Block PALE_MOSS_BLOCK = register("pale_moss_block", Block::new, Properties.of().strength(0.1F).sound(SoundType.GRASS));
    public static final Block NETHERRACK = register("netherrack", Block::new, Properties.of().strength(0.4F).requiresCorrectToolForDrops());
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * No sound and no random ticks; vanilla nylium uses the nylium sound and ticks randomly.
     */
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", Block::new, Properties.of().strength(0.4F).requiresCorrectToolForDrops());
    public static final Block WARPED_NYLIUM = register("warped_nylium", Block::new, Properties.of().strength(0.4F).requiresCorrectToolForDrops());
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).noOcclusion().noLootTable());
    /**
     * Drops itself by the default loot rule; vanilla glowstone drops two to four glowstone dust.
     */
    public static final Block GLOWSTONE = register("glowstone", Block::new, Properties.of().strength(0.3F).lightLevel(s -> 15));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().strength(100.0F).replaceable().noCollision().noLootTable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), Properties.of().strength(100.0F).replaceable().noCollision().noLootTable().lightLevel(s -> 15));
    /**
     * Drops nothing here; vanilla short grass sometimes drops wheat seeds, and drops itself with
     * shears.
     */
    public static final Block SHORT_GRASS = register("short_grass", VegetationBlock::new, Properties.of().instabreak().replaceable().noCollision().sound(SoundType.GRASS).noLootTable());
    public static final Block OAK_LOG = log("oak_log", SoundType.WOOD);
    public static final Block STRIPPED_OAK_LOG = log("stripped_oak_log", SoundType.WOOD);
    public static final Block OAK_WOOD = log("oak_wood", SoundType.WOOD);
    public static final Block STRIPPED_OAK_WOOD = log("stripped_oak_wood", SoundType.WOOD);
    /**
     * Not ignitedByLava, unlike vanilla overworld planks.
     */
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.GRASS));
    public static final Block OAK_SAPLING = register("oak_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block SPRUCE_LOG = log("spruce_log", SoundType.WOOD);
    public static final Block STRIPPED_SPRUCE_LOG = log("stripped_spruce_log", SoundType.WOOD);
    public static final Block SPRUCE_WOOD = log("spruce_wood", SoundType.WOOD);
    public static final Block STRIPPED_SPRUCE_WOOD = log("stripped_spruce_wood", SoundType.WOOD);
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.GRASS));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block BIRCH_LOG = log("birch_log", SoundType.WOOD);
    public static final Block STRIPPED_BIRCH_LOG = log("stripped_birch_log", SoundType.WOOD);
    public static final Block BIRCH_WOOD = log("birch_wood", SoundType.WOOD);
    public static final Block STRIPPED_BIRCH_WOOD = log("stripped_birch_wood", SoundType.WOOD);
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block BIRCH_LEAVES = register("birch_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.GRASS));
    public static final Block BIRCH_SAPLING = register("birch_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block JUNGLE_LOG = log("jungle_log", SoundType.WOOD);
    public static final Block STRIPPED_JUNGLE_LOG = log("stripped_jungle_log", SoundType.WOOD);
    public static final Block JUNGLE_WOOD = log("jungle_wood", SoundType.WOOD);
    public static final Block STRIPPED_JUNGLE_WOOD = log("stripped_jungle_wood", SoundType.WOOD);
    public static final Block JUNGLE_PLANKS = register("jungle_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.GRASS));
    public static final Block JUNGLE_SAPLING = register("jungle_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block ACACIA_LOG = log("acacia_log", SoundType.WOOD);
    public static final Block STRIPPED_ACACIA_LOG = log("stripped_acacia_log", SoundType.WOOD);
    public static final Block ACACIA_WOOD = log("acacia_wood", SoundType.WOOD);
    public static final Block STRIPPED_ACACIA_WOOD = log("stripped_acacia_wood", SoundType.WOOD);
    public static final Block ACACIA_PLANKS = register("acacia_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block ACACIA_LEAVES = register("acacia_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.GRASS));
    public static final Block ACACIA_SAPLING = register("acacia_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block DARK_OAK_LOG = log("dark_oak_log", SoundType.WOOD);
    public static final Block STRIPPED_DARK_OAK_LOG = log("stripped_dark_oak_log", SoundType.WOOD);
    public static final Block DARK_OAK_WOOD = log("dark_oak_wood", SoundType.WOOD);
    public static final Block STRIPPED_DARK_OAK_WOOD = log("stripped_dark_oak_wood", SoundType.WOOD);
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.GRASS));
    public static final Block DARK_OAK_SAPLING = register("dark_oak_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block MANGROVE_LOG = log("mangrove_log", SoundType.WOOD);
    public static final Block STRIPPED_MANGROVE_LOG = log("stripped_mangrove_log", SoundType.WOOD);
    public static final Block MANGROVE_WOOD = log("mangrove_wood", SoundType.WOOD);
    public static final Block STRIPPED_MANGROVE_WOOD = log("stripped_mangrove_wood", SoundType.WOOD);
    public static final Block MANGROVE_PLANKS = register("mangrove_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.GRASS));
    public static final Block MANGROVE_PROPAGULE = register("mangrove_propagule", MangrovePropaguleBlock::new, plant(SoundType.GRASS));
    public static final Block CHERRY_LOG = log("cherry_log", SoundType.CHERRY_WOOD);
    public static final Block STRIPPED_CHERRY_LOG = log("stripped_cherry_log", SoundType.CHERRY_WOOD);
    public static final Block CHERRY_WOOD = log("cherry_wood", SoundType.CHERRY_WOOD);
    public static final Block STRIPPED_CHERRY_WOOD = log("stripped_cherry_wood", SoundType.CHERRY_WOOD);
    public static final Block CHERRY_PLANKS = register("cherry_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.CHERRY_WOOD));
    /**
     * Grass sound; vanilla cherry leaves have the cherry-leaves sound.
     */
    public static final Block CHERRY_LEAVES = register("cherry_leaves", p -> new UntintedParticleLeavesBlock(0.1F, ParticleTypes.CHERRY_LEAVES, p), leaves(SoundType.GRASS));
    public static final Block CHERRY_SAPLING = register("cherry_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block PALE_OAK_LOG = log("pale_oak_log", SoundType.WOOD);
    public static final Block STRIPPED_PALE_OAK_LOG = log("stripped_pale_oak_log", SoundType.WOOD);
    public static final Block PALE_OAK_WOOD = log("pale_oak_wood", SoundType.WOOD);
    public static final Block STRIPPED_PALE_OAK_WOOD = log("stripped_pale_oak_wood", SoundType.WOOD);
    public static final Block PALE_OAK_PLANKS = register("pale_oak_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block PALE_OAK_LEAVES = register("pale_oak_leaves", p -> new UntintedParticleLeavesBlock(0.02F, ParticleTypes.PALE_OAK_LEAVES, p), leaves(SoundType.GRASS));
    public static final Block PALE_OAK_SAPLING = register("pale_oak_sapling", SaplingBlock::new, plant(SoundType.GRASS));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.AZALEA_LEAVES));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), leaves(SoundType.AZALEA_LEAVES));
    public static final Block AZALEA = register("azalea", AzaleaBlock::new, Properties.of().instabreak().noOcclusion().sound(SoundType.AZALEA_LEAVES));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", AzaleaBlock::new, Properties.of().instabreak().noOcclusion().sound(SoundType.AZALEA_LEAVES));
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", Block::new, Properties.of().strength(0.7F).noOcclusion().sound(SoundType.WOOD));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", RotatedPillarBlock::new, Properties.of().strength(0.7F).sound(SoundType.GRAVEL));
    public static final Block CRIMSON_STEM = log("crimson_stem", SoundType.STEM);
    public static final Block STRIPPED_CRIMSON_STEM = log("stripped_crimson_stem", SoundType.STEM);
    public static final Block CRIMSON_HYPHAE = log("crimson_hyphae", SoundType.STEM);
    public static final Block STRIPPED_CRIMSON_HYPHAE = log("stripped_crimson_hyphae", SoundType.STEM);
    /**
     * Stem sound; vanilla crimson and warped planks use the nether-wood sound.
     */
    public static final Block CRIMSON_PLANKS = register("crimson_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.STEM));
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", FungusBlock::new, plant(SoundType.FUNGUS));
    public static final Block WARPED_STEM = log("warped_stem", SoundType.STEM);
    public static final Block STRIPPED_WARPED_STEM = log("stripped_warped_stem", SoundType.STEM);
    public static final Block WARPED_HYPHAE = log("warped_hyphae", SoundType.STEM);
    public static final Block STRIPPED_WARPED_HYPHAE = log("stripped_warped_hyphae", SoundType.STEM);
    public static final Block WARPED_PLANKS = register("warped_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.STEM));
    public static final Block WARPED_FUNGUS = register("warped_fungus", FungusBlock::new, plant(SoundType.FUNGUS));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", Block::new, Properties.of().strength(1.0F).sound(SoundType.FUNGUS));
    public static final Block WARPED_WART_BLOCK = register("warped_wart_block", Block::new, Properties.of().strength(1.0F).sound(SoundType.FUNGUS));
    public static final Block SHROOMLIGHT = register("shroomlight", Block::new, Properties.of().strength(1.0F).sound(SoundType.FUNGUS).lightLevel(s -> 15));
    /**
     * Wood sound; vanilla bamboo blocks use the bamboo-wood sound.
     */
    public static final Block BAMBOO_BLOCK = log("bamboo_block", SoundType.WOOD);
    public static final Block STRIPPED_BAMBOO_BLOCK = log("stripped_bamboo_block", SoundType.WOOD);
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", HugeMushroomBlock::new, Properties.of().strength(0.2F).sound(SoundType.WOOD));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", HugeMushroomBlock::new, Properties.of().strength(0.2F).sound(SoundType.WOOD));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", HugeMushroomBlock::new, Properties.of().strength(0.2F).sound(SoundType.WOOD));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", MushroomBlock::new, plant(SoundType.GRASS).lightLevel(s -> 1));
    public static final Block RED_MUSHROOM = register("red_mushroom", MushroomBlock::new, plant(SoundType.GRASS));
    /**
     * No randomTicks and not ignitedByLava, so vines never grow; vanilla vines do both.
     */
    public static final Block VINE = register("vine", VineBlock::new, Properties.of().replaceable().noCollision().strength(0.2F).sound(SoundType.VINE));
    public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of().strength(0.4F).noOcclusion().sound(SoundType.WOOD));
    public static final Block SCAFFOLDING = register("scaffolding", ScaffoldingBlock::new, Properties.of().noCollision().instabreak().sound(SoundType.WOOD));
    public static final Block COCOA = register("cocoa", CocoaBlock::new, Properties.of().randomTicks().strength(0.2F, 3.0F).noOcclusion().sound(SoundType.WOOD));
    /**
     * Plain block without a block entity; vanilla bee nests are beehive blocks that hold bees in
     * one.
     */
    public static final Block BEE_NEST = register("bee_nest", Block::new, Properties.of().strength(0.3F).sound(SoundType.WOOD));
    /**
     * Vine sound and no random ticks; vanilla weeping and twisting vines use the weeping-vines
     * sound and grow by random ticks.
     */
    public static final Block WEEPING_VINES = register("weeping_vines", p -> new GrowingPlantHeadBlock(p, Direction.DOWN, "weeping_vines"), Properties.of().noCollision().instabreak().sound(SoundType.VINE));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", p -> new GrowingPlantBodyBlock(p, Direction.DOWN, "weeping_vines"), Properties.of().noCollision().instabreak().sound(SoundType.VINE));
    public static final Block TWISTING_VINES = register("twisting_vines", p -> new GrowingPlantHeadBlock(p, Direction.UP, "twisting_vines"), Properties.of().noCollision().instabreak().sound(SoundType.VINE));
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", p -> new GrowingPlantBodyBlock(p, Direction.UP, "twisting_vines"), Properties.of().noCollision().instabreak().sound(SoundType.VINE));
    /**
     * Vine sound, no random ticks and no light; vanilla cave vines have their own sound and glow
     * when bearing berries.
     */
    public static final Block CAVE_VINES = register("cave_vines", p -> new GrowingPlantHeadBlock(p, Direction.DOWN, "cave_vines"), Properties.of().noCollision().instabreak().sound(SoundType.VINE));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", p -> new GrowingPlantBodyBlock(p, Direction.DOWN, "cave_vines"), Properties.of().noCollision().instabreak().sound(SoundType.VINE));
    public static final Block HANGING_ROOTS = register("hanging_roots", HangingRootsBlock::new, Properties.of().replaceable().noCollision().instabreak().sound(SoundType.GRASS));
    public static final Block SPORE_BLOSSOM = register("spore_blossom", HangingRootsBlock::new, Properties.of().noCollision().instabreak().sound(SoundType.GRASS));
    public static final Block PALE_HANGING_MOSS = register("pale_hanging_moss", HangingRootsBlock::new, Properties.of().replaceable().noCollision().instabreak().sound(SoundType.GRASS));
    public static final Block MOSS_CARPET = register("moss_carpet", CarpetBlock::new, Properties.of().strength(0.1F).sound(SoundType.GRASS));
    public static final Block PALE_MOSS_CARPET = register("pale_moss_carpet", CarpetBlock::new, Properties.of().strength(0.1F).sound(SoundType.GRASS));
    /**
     * Plain pillar block; vanilla's creaking heart has its own class with a block entity.
     */
    public static final Block CREAKING_HEART = register("creaking_heart", RotatedPillarBlock::new, Properties.of().strength(10.0F).sound(SoundType.WOOD));

    private Blocks() {}

    public static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static Block log(String name, SoundType sound) {
        // Every log, including crimson and warped stems and hyphae, is ignitedByLava here; vanilla
        // nether stems are not.
        return register(name, RotatedPillarBlock::new, Properties.of().strength(2.0F).sound(sound).ignitedByLava());
    }

    private static Properties leaves(SoundType sound) {
        // Not ignitedByLava, unlike vanilla leaves.
        return Properties.of().strength(0.2F).randomTicks().sound(sound).noOcclusion();
    }

    private static Properties plant(SoundType sound) {
        // No randomTicks, so saplings, the propagule and mushrooms never grow or spread by
        // ticking; vanilla gives them random ticks.
        return Properties.of().noCollision().instabreak().sound(sound);
    }
}
