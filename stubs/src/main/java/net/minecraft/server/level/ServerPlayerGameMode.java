// Stand-in for Minecraft's ServerPlayerGameMode: survival and creative digging as vanilla does it, with
// vanilla's field and method names. START_DESTROY_BLOCK breaks at once when one tick is enough, else the
// progress runs from destroyProgressStart; STOP_DESTROY_BLOCK breaks when progress * (ticks + 1) >= 0.7,
// else the break is delayed to the tick the progress reaches 1. destroyBlock fires Fabric's
// PlayerBlockBreakEvents.BEFORE (a veto fires CANCELED), removes the block, charges the tool, drops the
// block's items (survival, right tool) and fires AFTER. useItemOn places a held block item.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private boolean isDestroyingBlock;
    private int destroyProgressStart;
    private BlockPos destroyPos = BlockPos.ZERO;
    private int gameTicks;
    private boolean hasDelayedDestroy;
    private BlockPos delayedDestroyPos = BlockPos.ZERO;
    private int delayedTickStart;
    private int lastSentState = -1;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    public boolean isSurvival() {
        return gameModeForPlayer.isSurvival();
    }

    public void tick() {
        gameTicks++;
        if (hasDelayedDestroy) {
            BlockState state = level.getBlockState(delayedDestroyPos);
            if (state.isAir()) {
                hasDelayedDestroy = false;
            } else if (incrementDestroyProgress(state, delayedDestroyPos, delayedTickStart) >= 1.0F) {
                hasDelayedDestroy = false;
                destroyBlock(delayedDestroyPos);
            }
        } else if (isDestroyingBlock) {
            BlockState state = level.getBlockState(destroyPos);
            if (state.isAir()) {
                level.destroyBlockProgress(player.getId(), destroyPos, -1);
                lastSentState = -1;
                isDestroyingBlock = false;
            } else {
                incrementDestroyProgress(state, destroyPos, destroyProgressStart);
            }
        }
    }

    private float incrementDestroyProgress(BlockState state, BlockPos pos, int startTick) {
        float progress = state.getDestroyProgress(player, level, pos) * (gameTicks - startTick + 1);
        int stage = (int) (progress * 10.0F);
        if (stage != lastSentState) {
            level.destroyBlockProgress(player.getId(), pos, stage);
            lastSentState = stage;
        }
        return progress;
    }

    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxY, int sequence) {
        // The sequence argument is not used, and no block update or acknowledgement goes back to
        // the client; Minecraft acknowledges the sequence and also rejects positions beyond the
        // player's interaction reach before this switch.
        if (pos.getY() > maxY || !level.mayInteract(player, pos)) return;
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (isCreative()) {
                    destroyBlock(pos);
                    return;
                }
                if (player.blockActionRestricted(level, pos, gameModeForPlayer)) return;
                destroyProgressStart = gameTicks;
                float progress = 1.0F;
                BlockState state = level.getBlockState(pos);
                if (!state.isAir()) progress = state.getDestroyProgress(player, level, pos);
                if (!state.isAir() && progress >= 1.0F) {
                    destroyBlock(pos);
                } else {
                    if (isDestroyingBlock) level.destroyBlockProgress(player.getId(), destroyPos, -1);
                    isDestroyingBlock = true;
                    destroyPos = pos.immutable();
                    int stage = (int) (progress * 10.0F);
                    level.destroyBlockProgress(player.getId(), pos, stage);
                    lastSentState = stage;
                }
            }
            case STOP_DESTROY_BLOCK -> {
                if (pos.equals(destroyPos)) {
                    int ticks = gameTicks - destroyProgressStart;
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) {
                        if (state.getDestroyProgress(player, level, pos) * (ticks + 1) >= 0.7F) {
                            isDestroyingBlock = false;
                            level.destroyBlockProgress(player.getId(), pos, -1);
                            destroyBlock(pos);
                            return;
                        }
                        if (!hasDelayedDestroy) {
                            isDestroyingBlock = false;
                            hasDelayedDestroy = true;
                            delayedDestroyPos = pos;
                            delayedTickStart = destroyProgressStart;
                        }
                    }
                }
            }
            case ABORT_DESTROY_BLOCK -> {
                isDestroyingBlock = false;
                level.destroyBlockProgress(player.getId(), destroyPos, -1);
            }
            default -> {}
        }
    }

    /** Breaks the block as this player; false when nothing was broken. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Unlike Minecraft, there is no refusal here for game master blocks (such as command
        // blocks) when the player cannot use them.
        if (state.isAir() || !player.getMainHandItem().canDestroyBlock(state, level, pos, player)) return false;
        BlockEntity be = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, be)) {
            PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, be);
            return false;
        }
        if (player.blockActionRestricted(level, pos, gameModeForPlayer)) return false;
        Block block = state.getBlock();
        BlockState removed = block.playerWillDestroy(level, pos, state, player);
        boolean changed = level.removeBlock(pos, false);
        if (changed) block.destroy(level, pos, removed);
        if (!isCreative()) {
            ItemStack tool = player.getMainHandItem();
            ItemStack used = tool.copy();
            boolean correct = player.hasCorrectToolForDrops(removed);
            tool.mineBlock(level, removed, pos, player);
            if (changed && correct) block.playerDestroy(level, player, pos, removed, be, used);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, be);
        return true;
    }

    /** Uses the held item on a block face (placing a block item); spectators and adventure players place nothing. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Only the item's useOn is called; Minecraft first lets the clicked block handle the use
        // (useItemOn, then useWithoutItem) unless the player is sneaking, and checks item
        // cooldowns and spectator menus.
        if (gameModeForPlayer.isBlockPlacingRestricted() || stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext ctx = new UseOnContext(level, player, hand, stack, hit);
        if (isCreative()) {
            int count = stack.getCount();
            InteractionResult r = stack.useOn(ctx);
            stack.setCount(count);
            return r;
        }
        return stack.useOn(ctx);
    }

    /** The world the player is in changed. */
    public void setLevel(ServerLevel level) {
        this.level = level;
    }
}
