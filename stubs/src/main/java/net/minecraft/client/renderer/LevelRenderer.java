// Stand-in for Minecraft's LevelRenderer: the level render pass. Sections marked dirty (block or light changes)
// are compiled again by tesselating their blocks' models (quads counted per section); then the pass hands its
// collector to the entity submitters (submitEntities: the place hooks attach), draws the crack overlays
// (submitBlockDestroyAnimation) and counts what it was given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
    private final LongOpenHashSet dirtySections = new LongOpenHashSet();
    /** Quads of each compiled section, and how many compiles ran. */
    public final Long2IntOpenHashMap sectionQuads = new Long2IntOpenHashMap();
    public int sectionsCompiled;
    private ModelBlockRenderer blockRenderer;
    private ClientLevel level;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public void setLevel(ClientLevel level) {
        this.level = level;
        dirtySections.clear();
        sectionQuads.clear();
    }

    public SubmitNodeStorage submitNodeStorage() { return submitNodeStorage; }

    /** The sections holding the block and its neighbours render again. */
    public void blockChanged(BlockPos pos) {
        for (int x = pos.getX() - 1 >> 4; x <= pos.getX() + 1 >> 4; x++)
            for (int y = pos.getY() - 1 >> 4; y <= pos.getY() + 1 >> 4; y++)
                for (int z = pos.getZ() - 1 >> 4; z <= pos.getZ() + 1 >> 4; z++) dirtySections.add(SectionPos.asLong(x, y, z));
    }

    public void setSectionDirtyWithNeighbors(int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) dirtySections.add(SectionPos.asLong(x + dx, y + dy, z + dz));
    }

    /** One frame of the level seen from the camera. */
    public void renderLevel(DeltaTracker deltaTracker, Vec3 camera) {
        if (level == null) return;
        levelRenderState.cameraRenderState.pos = camera;
        blockRenderer = new ModelBlockRenderer(minecraft.options.ambientOcclusion().get(), true, minecraft.getBlockColors());
        // Every dirty section is compiled here, in this call and on this thread, while Minecraft
        // hands section compiles to worker threads.
        for (long s : dirtySections) compileSection(s);
        dirtySections.clear();
        PoseStack poseStack = new PoseStack();
        submitEntities(poseStack, levelRenderState, submitNodeStorage);
        submitBlockDestroyAnimation(poseStack, levelRenderState, submitNodeStorage);
        submitNodeStorage.endFrame();
        minecraft.particleEngine.extract(deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    private void compileSection(long section) {
        BlockStateModelSet models = minecraft.getModelManager().getBlockStateModelSet();
        int x0 = SectionPos.x(section) << 4, y0 = SectionPos.y(section) << 4, z0 = SectionPos.z(section) << 4;
        int[] quads = {0};
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++) {
                    BlockState state = level.getBlockState(pos.set(x0 + x, y0 + y, z0 + z));
                    if (state.isAir()) continue;
                    blockRenderer.tesselateBlock((qx, qy, qz, quad, instance) -> quads[0]++, x, y, z, level,
                            pos.immutable(), state, models.get(state), state.getSeed(pos));
                }
        sectionQuads.put(section, quads[0]);
        sectionsCompiled++;
    }

    /** Entities draw nothing in the stand-in; what is hooked here submits into the collector. */
    private void submitEntities(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector output) {
    }

    /** The crack overlay of every block being broken, drawn from its model's parts. */
    private void submitBlockDestroyAnimation(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector output) {
        for (long[] progress : level.blocks().destroyProgress().values()) {
            BlockPos pos = BlockPos.of(progress[0]);
            BlockState block = level.getBlockState(pos);
            if (block.isAir()) continue;
            Vec3 cam = state.cameraRenderState.pos;
            poseStack.pushPose();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            output.submitCustomGeometry(poseStack, RenderTypes.crumbling(TextureAtlas.LOCATION_BLOCKS.withPath("block/destroy_stage_" + progress[1])),
                    (pose, consumer) -> blockRenderer.renderBreakingTexture(block, pos, level, poseStack(pose), consumer));
            poseStack.popPose();
        }
    }

    private static PoseStack poseStack(PoseStack.Pose pose) {
        PoseStack ps = new PoseStack();
        ps.last().pose().set(pose.pose());
        ps.last().normal().set(pose.normal());
        return ps;
    }
}
