// Stand-in for Minecraft's ModelManager: bakes one model per block state, a unit cube with a quad per face (cull
// face = its side) and a sprite named after the block (a log's ends "_top"); air bakes empty. Each bake first
// initialises the Fabric model-loading plugins, whose after-bake modifiers then apply to every state's model.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SimpleModelWrapper;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Vector3f;

public class ModelManager {
    /** Corners of each face (Direction order), counter-clockwise from outside, starting top-left of the texture. */
    private static final int[][] FACES = {
        {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1}, // down
        {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0}, // up
        {1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}, // north
        {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1}, // south
        {0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1}, // west
        {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}, // east
    };

    private final BlockColors blockColors;
    private final TextureAtlas blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    private final RenderType itemType = RenderTypes.itemCutout(TextureAtlas.LOCATION_BLOCKS);
    private volatile BlockStateModelSet blockStateModels;

    public ModelManager(BlockColors blockColors) { this.blockColors = blockColors; }

    public BlockStateModelSet getBlockStateModelSet() {
        if (blockStateModels == null) reload();
        return blockStateModels;
    }

    /** Bakes anew (a resource reload): plugins are initialised again and every model is baked on first use. */
    public synchronized void reload() {
        ModelModifier.AfterBakeBlock modifier = ModelLoadingPluginManager.afterBakeBlock();
        blockStateModels = new BlockStateModelSet(state -> modifier.modifyModelAfterBake(cube(state), () -> state));
    }

    private BlockStateModel cube(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Identifier side = id.withPrefix("block/");
        boolean pillar = state.hasProperty(BlockStateProperties.AXIS)
                && (id.getPath().endsWith("log") || id.getPath().endsWith("stem"));
        Direction.Axis axis = pillar ? state.getValue(BlockStateProperties.AXIS) : null;
        int tint = blockColors.getTintSources(state).isEmpty() ? -1 : 0;
        ChunkSectionLayer layer = state.canOcclude() ? ChunkSectionLayer.SOLID : ChunkSectionLayer.CUTOUT;
        List<List<BakedQuad>> quads = new ArrayList<>();
        for (Direction d : Direction.values()) {
            List<BakedQuad> face = new ArrayList<>();
            if (!state.isAir()) {
                TextureAtlasSprite sprite = blockAtlas.getSprite(d.getAxis() == axis ? side.withSuffix("_top") : side);
                face.add(quad(d, new BakedQuad.MaterialInfo(sprite, layer, itemType, tint, true, state.getLightEmission())));
            }
            quads.add(face);
        }
        quads.add(List.of());
        Material particle = new Material(TextureAtlas.LOCATION_BLOCKS, side);
        return new SingleVariant(new SimpleModelWrapper(quads, true, new Material.Baked(particle, blockAtlas.getSprite(side))));
    }

    private static BakedQuad quad(Direction d, BakedQuad.MaterialInfo material) {
        int[] c = FACES[d.ordinal()];
        Vector3f[] p = new Vector3f[4];
        for (int v = 0; v < 4; v++) p[v] = new Vector3f(c[v * 3], c[v * 3 + 1], c[v * 3 + 2]);
        TextureAtlasSprite s = material.sprite();
        return new BakedQuad(p[0], p[1], p[2], p[3],
                UVPair.pack(s.getU0(), s.getV0()), UVPair.pack(s.getU0(), s.getV1()),
                UVPair.pack(s.getU1(), s.getV1()), UVPair.pack(s.getU1(), s.getV0()), d, material);
    }
}
