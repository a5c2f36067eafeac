// Stand-in for Minecraft's Items: a block item for every stand-in block that has one (same id), plus the
// tools and items the mods and the vanilla drops name; axes have vanilla durability and speed.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /** Blocks without an item of their own id. */
    private static final Set<String> NO_ITEM = Set.of("air", "cave_air", "void_air", "water", "lava",
            "weeping_vines_plant", "twisting_vines_plant", "cave_vines", "cave_vines_plant", "cocoa");

    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM, "air", new Item(new Item.Properties()));

    static {
        for (Block b : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(b);
            if (id.getNamespace().equals("minecraft") && !NO_ITEM.contains(id.getPath()))
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(b, new Item.Properties()));
        }
    }

    public static final Item DIRT = get("dirt");
    public static final Item OAK_LOG = get("oak_log");
    public static final Item OAK_SAPLING = get("oak_sapling");
    public static final Item COCOA_BEANS = Registry.register(BuiltInRegistries.ITEM, "cocoa_beans", new BlockItem(Blocks.COCOA, new Item.Properties()));
    /**
     * No food component here; vanilla glow berries are edible.
     */
    public static final Item GLOW_BERRIES = Registry.register(BuiltInRegistries.ITEM, "glow_berries", new BlockItem(Blocks.CAVE_VINES, new Item.Properties()));
    public static final Item STICK = register("stick", new Item.Properties());
    /**
     * No food component; vanilla apples are edible.
     */
    public static final Item APPLE = register("apple", new Item.Properties());
    /**
     * A plain Item, not vanilla's bone meal class that grows plants.
     */
    public static final Item BONE_MEAL = register("bone_meal", new Item.Properties());
    /**
     * Only a leaves speed rule; vanilla shears also have rules for cobweb, wool, vine and glow
     * lichen.
     */
    public static final Item SHEARS = register("shears", new Item.Properties().durability(238).tool(BlockTags.LEAVES, 15.0F));
    public static final Item WOODEN_AXE = register("wooden_axe", new Item.Properties().axe(ToolMaterial.WOOD, 6.0F, -3.2F));
    public static final Item STONE_AXE = register("stone_axe", new Item.Properties().axe(ToolMaterial.STONE, 7.0F, -3.2F));
    public static final Item COPPER_AXE = register("copper_axe", new Item.Properties().axe(ToolMaterial.COPPER, 7.0F, -3.2F));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().axe(ToolMaterial.IRON, 6.0F, -3.1F));
    public static final Item GOLDEN_AXE = register("golden_axe", new Item.Properties().axe(ToolMaterial.GOLD, 6.0F, -3.0F));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().axe(ToolMaterial.DIAMOND, 5.0F, -3.0F));
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item.Properties().axe(ToolMaterial.NETHERITE, 5.0F, -3.0F));

    private Items() {}

    private static Item get(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    private static Item register(String id, Item.Properties p) {
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(p));
    }
}
