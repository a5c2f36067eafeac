// Stand-in for Minecraft's BlockPlaceContext: where a block item puts its block (the clicked block when it can
// be replaced, else the cell in front of the clicked face).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        replaceClicked = ctx.getLevel().getBlockState(ctx.getClickedPos()).canBeReplaced();
        relativePos = ctx.getClickedPos().relative(ctx.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }
}
