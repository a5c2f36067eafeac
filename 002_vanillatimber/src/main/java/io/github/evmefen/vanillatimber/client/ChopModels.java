package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.core.Cut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.ShadeMode;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Render-time substitution of partially chopped trunk blocks: cells with a cut box render their
 * cropped faces (stripped texture where a stripped sibling exists, the end texture otherwise), and
 * openings toward whole neighbours are closed with the neighbour's own facing quads.
 */
public final class ChopModels {
    private static final Direction[] DIRS = Direction.values();
    // Per-state face quads, cached until the block state model set changes (resource reload).
    private static final Map<BlockState, Skin> SKINS = new ConcurrentHashMap<>();
    /**
     * Identity of the model set the SKINS cache was built for, compared by reference.
     */
    private static volatile Object skinsFor;

    private ChopModels() {
    }

    public static void register() {
        // Runs after baking, so only states that pass trunk get wrapped; all other models pass
        // through unchanged.
        ModelLoadingPlugin.register(ctx -> ctx.modifyBlockModelAfterBake().register(
                ModelModifier.WRAP_PHASE, (model, c) -> trunk(c.state()) ? new Chopped(model) : model));
    }

    /**
     * Pillar and huge-mushroom blocks always qualify; otherwise the registry path only has to
     * contain one of the words anywhere.
     */
    private static boolean trunk(BlockState state) {
        Block b = state.getBlock();
        if (b instanceof RotatedPillarBlock || b instanceof HugeMushroomBlock) return true;
        String p = BuiltInRegistries.BLOCK.getKey(b).getPath();
        return p.contains("log") || p.contains("wood") || p.contains("stem")
                || p.contains("hyphae") || p.contains("trunk");
    }

    private static Direction.Axis axisOf(BlockState state) {
        // States without an axis property are treated as vertical.
        return state.getOptionalValue(BlockStateProperties.AXIS).orElse(Direction.Axis.Y);
    }

    /** One baked skin: the per-side quads used for a cut cell's faces. */
    private record Skin(BakedQuad[] faces) {}

    private static BlockStateModelSet modelSet() {
        return Minecraft.getInstance().getModelManager().getBlockStateModelSet();
    }

    private static BlockStateModel model(BlockState state) {
        return modelSet().get(state);
    }

    /** Every boolean side flag set true, so the model bakes all six faces. */
    private static BlockState allFaces(BlockState state) {
        // Only boolean properties named after a side are forced true; other booleans keep their
        // value.
        for (Property<?> p : state.getProperties()) {
            if (!(p instanceof BooleanProperty)) continue;
            switch (p.getName()) {
                case "north", "east", "south", "west", "up", "down" -> state = state.setValue((BooleanProperty) p, true);
                default -> { }
            }
        }
        return state;
    }

    /** The block's stripped sibling with matching property values carried over, or null. */
    private static @Nullable BlockState stripped(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // An already stripped block has no sibling, so no "stripped_stripped_" lookup happens.
        if (id.getPath().startsWith("stripped_")) return null;
        Block block = BuiltInRegistries.BLOCK.getOptional(id.withPath("stripped_" + id.getPath())).orElse(null);
        if (block == null) return null;
        BlockState out = block.defaultBlockState();
        // Only properties the sibling also declares are copied; the rest keep the sibling's
        // defaults.
        for (Property<?> prop : state.getProperties()) out = copy(state, out, prop);
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> prop) {
        return to.hasProperty(prop) ? to.setValue(prop, from.getValue(prop)) : to;
    }

    /**
     * Per side: the first cull-face quad of the first part that has one, else the last unculled
     * quad facing that side in that part; sides with no quad stay null.
     */
    private static BakedQuad[] faces(BlockState state) {
        // Fixed seed: the result is cached per state.
        List<BlockStateModelPart> parts = new ArrayList<>();
        model(state).collectParts(RandomSource.create(42L), parts);
        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            for (BlockStateModelPart part : parts) {
                if (out[d.ordinal()] != null) break;
                List<BakedQuad> cull = part.getQuads(d);
                if (!cull.isEmpty()) { out[d.ordinal()] = cull.getFirst(); continue; }
                for (BakedQuad q : part.getQuads(null))
                    if (q.direction() == d) out[d.ordinal()] = q;
            }
        }
        return out;
    }

    private static Skin skin(BlockState state) {
        Object set = modelSet();
        // A different model set (after a resource reload) drops every cached skin before lookup.
        if (skinsFor != set) { SKINS.clear(); skinsFor = set; }
        return SKINS.computeIfAbsent(state, ChopModels::buildSkin);
    }

    private static Skin buildSkin(BlockState state) {
        Direction.Axis axis = axisOf(state);
        BakedQuad[] own = faces(allFaces(state));
        BlockState strip = stripped(state);
        // With no stripped sibling every slot is null, so each side falls back to the block's own
        // quad.
        BakedQuad[] theirs = strip == null ? new BakedQuad[6] : faces(allFaces(strip));

        // The end texture comes from the positive end along the axis, falling back to the negative
        // end.
        BakedQuad end = own[Direction.get(Direction.AxisDirection.POSITIVE, axis).ordinal()];
        if (end == null) end = own[Direction.get(Direction.AxisDirection.NEGATIVE, axis).ordinal()];

        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            BakedQuad q = theirs[d.ordinal()];
            if (q == null) {
                q = own[d.ordinal()];
                // Faces along the axis keep their own end quad; only lateral sides are re-sprited.
                if (q != null && end != null && d.getAxis() != axis) {
                    // No stripped face: lateral sides wear the end texture instead of bark.
                    q = resprite(q, sprite(end));
                }
            }
            out[d.ordinal()] = q;
        }
        return new Skin(out);
    }

    // --- quad rebuilding ---

    private static float u(BakedQuad q, int i) { return UVPair.unpackU(q.packedUV(i)); }
    private static float v(BakedQuad q, int i) { return UVPair.unpackV(q.packedUV(i)); }
    private static TextureAtlasSprite sprite(BakedQuad q) { return q.materialInfo().sprite(); }
    private static int tint(BakedQuad q) { return q.materialInfo().tintIndex(); }

    private static BakedQuad make(BakedQuad q, Vector3fc[] pos, long[] uv, TextureAtlasSprite sprite, int tint) {
        return new BakedQuad(pos[0], pos[1], pos[2], pos[3], uv[0], uv[1], uv[2], uv[3],
                q.direction(), withSprite(q.materialInfo(), sprite, tint));
    }

    private static BakedQuad.MaterialInfo withSprite(BakedQuad.MaterialInfo m, TextureAtlasSprite sprite, int tint) {
        return new BakedQuad.MaterialInfo(sprite, m.layer(), m.itemRenderType(), tint, m.shade(), m.lightEmission());
    }

    /** Maps {@code q}'s UVs onto {@code sprite}'s atlas rect, keeping their relative position within the sprite. */
    private static BakedQuad resprite(BakedQuad q, TextureAtlasSprite sprite) {
        TextureAtlasSprite old = sprite(q);
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            // Relative position within the old sprite, 0 to 1; a u halfway across the old sprite
            // lands halfway across the new one.
            float nu = (u(q, i) - old.getU0()) / (old.getU1() - old.getU0());
            float nv = (v(q, i) - old.getV0()) / (old.getV1() - old.getV0());
            uv[i] = UVPair.pack(sprite.getU0() + nu * (sprite.getU1() - sprite.getU0()),
                    sprite.getV0() + nv * (sprite.getV1() - sprite.getV0()));
        }
        return make(q, new Vector3fc[]{q.position0(), q.position1(), q.position2(), q.position3()}, uv, sprite, tint(q));
    }

    private static float coord(Vector3fc p, int axis) {
        return axis == 0 ? p.x() : axis == 1 ? p.y() : p.z();
    }

    /** The quad moved onto the box's faces: corners snap to the box bounds, UVs are re-interpolated
     *  along the quad's two edges. */
    static BakedQuad crop(BakedQuad q, int box) {
        Direction d = q.direction();
        // Index of the axis the face lies on, in Cut's 0 = x, 1 = y, 2 = z order.
        int plane = d.getAxis().ordinal();
        Vector3fc p0 = q.position0();
        Vector3fc p1 = q.position1();
        Vector3fc p3 = q.position3();
        float[] e1 = {p1.x() - p0.x(), p1.y() - p0.y(), p1.z() - p0.z()};
        float[] e2 = {p3.x() - p0.x(), p3.y() - p0.y(), p3.z() - p0.z()};
        float l1 = e1[0] * e1[0] + e1[1] * e1[1] + e1[2] * e1[2];
        float l2 = e2[0] * e2[0] + e2[1] * e2[1] + e2[2] * e2[2];
        float u0 = u(q, 0), v0 = v(q, 0);
        float du1 = u(q, 1) - u0, dv1 = v(q, 1) - v0;
        float du2 = u(q, 3) - u0, dv2 = v(q, 3) - v0;
        Vector3f[] pos = new Vector3f[4];
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            Vector3fc p = q.position(i);
            float[] c = {p.x(), p.y(), p.z()};
            float[] n = new float[3];
            for (int a = 0; a < 3; a++) {
                // Cut bounds are in sixteenths of a block, for example 4 and 12 give 0.25 and
                // 0.75.
                float lo = Cut.lo(box, a) / 16f, hi = Cut.hi(box, a) / 16f;
                // On the face's own axis every corner moves to the box side the face points
                // toward.
                if (a == plane) n[a] = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? hi : lo;
                else n[a] = c[a] < 0.5f ? lo : hi;
            }
            float dx = n[0] - p0.x(), dy = n[1] - p0.y(), dz = n[2] - p0.z();
            // s and t are the corner's projection onto the p0→p1 and p0→p3 edges, divided by the
            // squared length, giving 0 to 1 across the original quad.
            float s = (dx * e1[0] + dy * e1[1] + dz * e1[2]) / l1;
            float t = (dx * e2[0] + dy * e2[1] + dz * e2[2]) / l2;
            pos[i] = new Vector3f(n[0], n[1], n[2]);
            // Interpolating from the corner UV keeps the texture fixed in place: cropping a full
            // edge to 4..12 samples from 0.25 to 0.75 of that edge's UV range.
            uv[i] = UVPair.pack(u0 + s * du1 + t * du2, v0 + s * dv1 + t * dv2);
        }
        return make(q, pos, uv, sprite(q), tint(q));
    }

    /** A neighbour's quad shifted one block by {@code by}, with its tint index cleared. */
    private static BakedQuad moved(BakedQuad q, Direction by) {
        Vector3f[] pos = new Vector3f[4];
        for (int i = 0; i < 4; i++) pos[i] = new Vector3f(q.position(i)).add(by.getStepX(), by.getStepY(), by.getStepZ());
        // The tint is cleared because closing resolves it to an explicit colour at the neighbour's
        // position.
        return make(q, pos, new long[]{q.packedUV0(), q.packedUV1(), q.packedUV2(), q.packedUV3()}, sprite(q), -1);
    }

    private static int tintColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tint) {
        List<BlockTintSource> sources = Minecraft.getInstance().getBlockColors().getTintSources(state);
        // A tint index with no matching source gives no colour.
        BlockTintSource src = tint < sources.size() ? sources.get(tint) : null;
        return src == null ? -1 : src.colorInWorld(state, level, pos);
    }

    /** The neighbour's faces pointing back at this cell, moved into it to close the opening,
     *  with their tint resolved to a colour at the neighbour's position. */
    private static List<Cell> closing(BlockAndTintGetter level, BlockPos pos, Direction d) {
        BlockPos np = pos.relative(d);
        BlockState n = level.getBlockState(np);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Same fixed seed as faces, so closing quads match the neighbour's cached variant.
        model(n).collectParts(RandomSource.create(42L), parts);
        List<Cell> out = new ArrayList<>();
        for (BlockStateModelPart part : parts)
            for (BakedQuad q : part.getQuads(d.getOpposite())) {
                int tint = tint(q), col = tint >= 0 ? tintColor(n, level, np, tint) : -1;
                out.add(new Cell(moved(q, d), null, -1, col, layerOf(part, n), false));
            }
        return out;
    }

    /** Render layer for a part's quads; null leaves the block's default layer. */
    private static @Nullable ChunkSectionLayer layerOf(BlockStateModelPart part, BlockState state) {
        return null;
    }

    /** A rendered quad: cull face (null = always shown), packed light to force (-1 = normal lighting),
     *  colour to apply (-1 = none), render layer, and whether it is one of the cell's own cropped faces. */
    private record Cell(BakedQuad quad, @Nullable Direction cull, int light, int color,
                        @Nullable ChunkSectionLayer layer, boolean core) {
        /**
         * Shorthand for the cell's own cropped faces: no colour, default layer, marked core.
         */
        Cell(BakedQuad quad, @Nullable Direction cull, int light) {
            this(quad, cull, light, -1, null, true);
        }
    }

    /** Packed light for a cut cell: the brightest block and sky light found by looking past
     *  cut cells in each of the six directions. */
    private static int cavityLight(BlockAndTintGetter level, BlockPos pos) {
        int bl = 0;
        int sk = 0;
        for (Direction d : DIRS) {
            BlockPos.MutableBlockPos m = pos.mutable().move(d);
            // Walks past at most seven cells: stops at the first whole cell or after the extra six
            // steps.
            for (int i = 0; i < 6 && ChoppedCells.box(m) != Cut.WHOLE; i++) m.move(d);
            bl = Math.max(bl, level.getBrightness(LightLayer.BLOCK, m));
            sk = Math.max(sk, level.getBrightness(LightLayer.SKY, m));
        }
        // Block and sky light are maximised independently, so they may come from different
        // directions.
        return LightCoordsUtil.pack(bl, sk);
    }

    /** Cavity light for a cut cell at, below or above the given point; -1 if none is cut. */
    public static int hollowLight(BlockAndTintGetter level, double x, double y, double z) {
        // Fast path when nothing is cut anywhere.
        if (!ChoppedCells.any()) return -1;
        BlockPos pos = BlockPos.containing(x, y, z);
        // The cell at the point is checked first, then below, then above; the first cut one wins.
        for (BlockPos cell : new BlockPos[]{pos, pos.below(), pos.above()})
            if (ChoppedCells.box(cell) != Cut.WHOLE) return cavityLight(level, cell);
        return -1;
    }

    private static List<Cell> cell(BlockAndTintGetter level, BlockPos pos, BlockState state, int box) {
        Skin skin = skin(state);
        List<Cell> out = new ArrayList<>();
        // An empty box emits no faces of its own, only closing quads toward whole neighbours.
        boolean empty = Cut.empty(box);
        int cavity = -1;
        for (Direction d : DIRS) {
            int axis = d.getAxis().ordinal();
            boolean up = d.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            int next = ChoppedCells.box(pos.relative(d));
            boolean nextCut = next != Cut.WHOLE;
            // The box stops short of this side and the neighbour is whole, so the opening is
            // closed with the neighbour's facing quads.
            if (!nextCut && !Cut.covers(box, axis, up)) {
                // Cavity light is computed at most once per cell, and only when a face needs it.
                if (cavity < 0) cavity = cavityLight(level, pos);
                for (Cell c : closing(level, pos, d))
                    out.add(new Cell(c.quad(), c.cull(), cavity, c.color(), c.layer(), false));
            }
            if (empty) continue;
            BakedQuad q = skin.faces()[d.ordinal()];
            if (q == null) continue;
            Direction cull = null;
            // Only faces lying on the block boundary can meet a neighbour.
            if (Cut.touches(box, axis, up)) {
                // Faces meeting a cut neighbour's box are hidden; faces against a whole neighbour cull normally.
                if (nextCut && (up ? Cut.meets(box, next, axis) : Cut.meets(next, box, axis))) continue;
                if (!nextCut) cull = d;
            }
            int own = -1;
            // Inner faces and faces against a cut neighbour get forced cavity light; only boundary
            // faces against a whole neighbour keep normal lighting.
            if (!Cut.touches(box, axis, up) || nextCut) {
                if (cavity < 0) cavity = cavityLight(level, pos);
                own = cavity;
            }
            out.add(new Cell(crop(q, box), cull, own));
        }
        return out;
    }

    private static void emit(QuadEmitter e, Cell c) {
        e.cullFace(c.cull());
        e.fromBakedQuad(c.quad());
        // The quad's own tint index is restored; moved closing quads carry -1 so they take their
        // colour from the explicit colour instead.
        e.tintIndex(tint(c.quad()));
        if (c.color() != -1)
            for (int i = 0; i < 4; i++) e.color(i, 0xFF000000 | c.color());
        if (c.light() >= 0)
            for (int i = 0; i < 4; i++) e.lightmap(i, c.light());
        // Ambient occlusion is off whenever light is forced, since AO would darken the fixed
        // lightmap.
        e.ambientOcclusion(c.light() >= 0 ? TriState.FALSE : TriState.DEFAULT);
        e.shadeMode(ShadeMode.VANILLA);
        e.emit();
    }

    /** A model part holding the cut cell's cropped faces, for the block-breaking overlay; null when whole. */
    public static @Nullable BlockStateModelPart crackPart(BlockState state, BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) return null;
        Skin skin = skin(state);
        List<BakedQuad> quads = new ArrayList<>();
        // An empty box yields a part with no quads.
        if (!Cut.empty(box))
            for (Direction d : DIRS)
                if (skin.faces()[d.ordinal()] != null)
                    quads.add(crop(skin.faces()[d.ordinal()], box));
        BlockStateModel model = model(state);
        return new BlockStateModelPart() {
            @Override public List<BakedQuad> getQuads(@Nullable Direction direction) {
                // All cropped quads are reported unculled.
                return direction == null ? quads : List.of();
            }
            @Override public boolean useAmbientOcclusion() { return false; }
            @Override public Material.Baked particleMaterial() {
                return model.particleMaterial();
            }
            @Override public int materialFlags() { return model.materialFlags(); }
        };
    }

    /** Wraps trunk models so cut cells render their cropped form. */
    private static final class Chopped extends WrapperBlockStateModel {
        Chopped(BlockStateModel wrapped) { super(wrapped); }

        @Override
        public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos,
                              BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
            int box = ChoppedCells.box(pos);
            if (level == BlockAndTintGetter.EMPTY) {
                // Rendering outside a level: only emit the whole model.
                if (box == Cut.WHOLE || pos.equals(BlockPos.ZERO)) {
                    super.emitQuads(emitter, level, pos, state, random, cullTest);
                }
                return;
            }
            if (box == Cut.WHOLE) { super.emitQuads(emitter, level, pos, state, random, cullTest); return; }
            for (Cell c : cell(level, pos, state, box)) emit(emitter, c);
        }

        // Cut cells depend on neighbour state, so they get no shareable geometry key.
        @Override
        public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
            // Returning null for cut cells keeps them from sharing geometry keyed only on state.
            return ChoppedCells.box(pos) == Cut.WHOLE
                    ? super.createGeometryKey(level, pos, state, random) : null;
        }

        // Cut cells use the stripped sibling's particles where one exists.
        @Override
        public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
            // Whole cells never look up a stripped sibling.
            BlockState strip = ChoppedCells.box(pos) == Cut.WHOLE ? null : stripped(state);
            return strip == null ? super.particleMaterial(level, pos, state)
                    : model(strip).particleMaterial();
        }
    }

    /** Widest horizontal (x or z) extent of the cell's own cropped faces; -1 when the cell is whole. */
    public static float coreSpan(BlockAndTintGetter level, BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) return -1;
        float span = 0;
        for (Cell c : cell(level, pos, level.getBlockState(pos), box)) {
            if (!c.core()) continue;
            // a takes 0 and 2 only, so x and z; y is never measured.
            for (int a = 0; a < 3; a += 2) {
                // Start values lie outside the 0..1 range of block coordinates, so any corner
                // replaces them.
                float lo = 9, hi = -9;
                for (int i = 0; i < 4; i++) {
                    lo = Math.min(lo, coord(c.quad().position(i), a));
                    hi = Math.max(hi, coord(c.quad().position(i), a));
                }
                span = Math.max(span, hi - lo);
            }
        }
        return span;
    }
}
