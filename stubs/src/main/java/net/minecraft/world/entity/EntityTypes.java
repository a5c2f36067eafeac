// Stand-in for Minecraft's EntityTypes: the entity types of the stand-in world, with vanilla box sizes.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/**
 * Registers only these five types, while Minecraft declares every vanilla entity type on
 * EntityType itself.
 */
public final class EntityTypes {
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", new EntityType<>(Display.BlockDisplay::new, 0.0F, 0.0F));
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(ItemEntity::new, 0.25F, 0.25F));
    public static final EntityType<Marker> MARKER = register("marker", new EntityType<>(Marker::new, 0.0F, 0.0F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", new EntityType<>(Zombie::new, 0.6F, 1.95F));
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>((t, l) -> null, 0.6F, 1.8F));

    private EntityTypes() {}

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
    }
}
