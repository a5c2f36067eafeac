// Stand-in for Minecraft's EnchantmentHelper: the stand-in items carry no enchantments, so durability
// changes pass through unchanged.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        return damage;
    }
}
