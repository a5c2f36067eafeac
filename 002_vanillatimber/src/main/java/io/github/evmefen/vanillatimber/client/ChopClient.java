/*
 * Keeps the chop options last received from the server in volatile statics. Using them, the client
 * predicts whether breaking a block will fell its tree. set copies the options out of a Settings,
 * and reset restores chopping off, sneak mode 0, axe required and the default tools.
 */
package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Tools;
import io.github.evmefen.vanillatimber.server.TreeScan;
import io.github.evmefen.vanillatimber.server.TreeTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ChopClient {
  private static final TagKey<Block> MUSHROOM_STEMS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("timber", "mushroom_stems"));

  /**
   * requireAxe starts at 1, so the axe check is on until the server sends settings.
   */
  private static volatile int chops, sneak, requireAxe = 1;
  private static volatile Tools tools = Tools.DEFAULTS;
  private static volatile Settings server;

  private ChopClient() {}

  public static void set(Settings s) {
    server = s;
    chops = s.get("chops", 0);
    sneak = s.get("sneak", 0);
    requireAxe = s.get("require_axe", 1);
    tools = Tools.of(s.tools());
  }

  public static void reset() {
    server = null;
    chops = sneak = 0;
    requireAxe = 1;
    tools = Tools.DEFAULTS;
  }

  public static Settings server() {
    return server;
  }

  public static boolean on() {
    return chops == 1;
  }

  /** Client-side check whether breaking the block at pos would chop the tree under the server's settings. */
  public static boolean keeps(BlockPos pos) {
    if (chops != 1) return false;
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null || mc.gameMode == null) return false;
    GameType mode = mc.gameMode.getPlayerMode();
    // Only survival and adventure players chop.
    if (mode != GameType.SURVIVAL && mode != GameType.ADVENTURE) return false;
    boolean shift = mc.player.isShiftKeyDown();
    // Sneak mode 0 requires not sneaking, mode 1 requires sneaking, and any other value accepts
    // both.
    if (sneak == 0 && shift || sneak == 1 && !shift) return false;
    BlockState state = mc.level.getBlockState(pos);
    // The block must carry one of the three log tags and must not be tagged TreeTypes.NEVER.
    if (!(state.is(BlockTags.LOGS) || state.is(TreeScan.LOGS) || state.is(MUSHROOM_STEMS)) || state.is(TreeTypes.NEVER)) return false;
    // With the axe requirement off, any held item chops.
    if (requireAxe != 1) return true;
    ItemStack tool = mc.player.getMainHandItem();
    // An empty main hand passes, as does any item that tools.matches accepts.
    return tool.isEmpty() || tools.matches(tool);
  }
}
