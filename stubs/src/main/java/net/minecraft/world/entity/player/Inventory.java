// Stand-in for Minecraft's Inventory: 36 slots, the first 9 the hotbar, one of them selected.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    private final ItemStack[] items = new ItemStack[SIZE];
    private int selected;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public ItemStack getSelectedItem() { return items[selected]; }
    public void setSelectedItem(ItemStack stack) { items[selected] = stack; }

    /** Merges into matching stacks, then fills empty slots; what fits leaves {@code stack}. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Merges in slot order from 0 here; vanilla first tries the selected slot and then the
        // offhand.
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && s.isStackable() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++)
            if (items[i].isEmpty()) {
                int n = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = stack.split(n);
            }
        return stack.isEmpty();
    }
}
