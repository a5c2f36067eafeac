package io.github.evmefen.vanillatimber.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Sounds and particles for the stages of a fall: the chop, the instant fall, landing,
 * creaks and cracks, the impact, the poof, bonks and ring pops.
 */
final class Fx {

    private Fx() {}

    /**
     * One block-category sound for everyone nearby.
     *
     * @param level    level to play in
     * @param at       where to play the sound
     * @param sound    which event
     * @param volume   loudness
     * @param pitch    playback pitch
     */
    static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null player means everyone in range hears it, including whoever caused it.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * One particle burst sent to the level's players.
     *
     * @param level level to send in
     * @param p     the particle
     * @param at    centre of the burst
     * @param dx    spread, x
     * @param dy    spread, y
     * @param dz    spread, z
     * @param speed particle speed
     * @param count number of particles
     */
    static void particle(ServerLevel level, ParticleOptions p, Vec3 at,
                         double dx, double dy, double dz, double speed, int count) {
        level.sendParticles(p, at.x, at.y, at.z, count, dx, dy, dz, speed);
    }

    /**
     * Block particle for the given state.
     */
    static BlockParticleOption block(BlockState state) {
        return new BlockParticleOption(ParticleTypes.BLOCK, state);
    }

    /**
     * Tree-local to world: rotate by pitch and yaw, then offset from {@code from}.
     *
     * @param from    origin
     * @param pitch   pitch rotation
     * @param yaw     yaw rotation
     * @param up      local up, blocks
     * @param forward local forward, blocks
     * @return        the world position
     */
    static Vec3 local(Vec3 from, double pitch, double yaw, double up, double forward) {
        // Vec2 holds pitch as x and yaw as y. There is no sideways offset.
        return local(from, new Vec2((float)pitch, (float)yaw), 0, up, forward);
    }

    /** {@link #local}, with an explicit rotation and a sideways offset. */
    static Vec3 local(Vec3 from, Vec2 rot, double left, double up, double forward) {
        // The offset (left, up, forward) is expressed in the rotated frame, then moved to from.
        return Vec3.applyLocalCoordinatesToRotation(rot,
            new Vec3(left, up, forward)).add(from);
    }

    /**
     * The crown's particle: falling dust of the block for a crown that is no leaf, the
     * dedicated particles for cherry and pale oak, and a per-species tint otherwise, with
     * an oak-green default.
     */
    static ParticleOptions leafParticle(BlockState leaf) {
        // A missing leaf gets the same oak green as the default.
        if (leaf == null) return tinted(0.282f, 0.710f, 0.094f);
        // A crown that is not a leaf shows falling dust of its block's default state.
        if (!leafy(leaf)) return new BlockParticleOption(ParticleTypes.FALLING_DUST, leaf.getBlock().defaultBlockState());
        if (leaf.is(Blocks.CHERRY_LEAVES)) return ParticleTypes.CHERRY_LEAVES;
        if (leaf.is(Blocks.PALE_OAK_LEAVES)) return ParticleTypes.PALE_OAK_LEAVES;
        if (leaf.is(Blocks.BIRCH_LEAVES)) return tinted(0.502f, 0.655f, 0.333f);
        if (leaf.is(Blocks.SPRUCE_LEAVES)) return tinted(0.380f, 0.600f, 0.380f);
        if (leaf.is(Blocks.MANGROVE_LEAVES)) return tinted(0.573f, 0.776f, 0.282f);
        if (leaf.is(Blocks.AZALEA_LEAVES)) return tinted(0.550f, 0.720f, 0.280f);
        if (leaf.is(Blocks.FLOWERING_AZALEA_LEAVES)) return tinted(0.600f, 0.680f, 0.360f);
        return tinted(0.282f, 0.710f, 0.094f);
    }

    /** Anything leaf-like: blocks tagged as leaves, or a {@link LeavesBlock}. */
    static boolean leafy(BlockState leaf) {
        return leaf.is(BlockTags.LEAVES)
            || leaf.getBlock() instanceof LeavesBlock;
    }

    private static ParticleOptions tinted(float r, float g, float b) {
        return ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, r, g, b);
    }

    /**
     * The cut: a wood break and gust at the stump, plus leaf particles at the crown.
     *
     * @param level level to render in
     * @param f     the falling tree, for trunk geometry and its leaf
     * @param at    the stump
     */
    static void chop(ServerLevel level, Fall f, Vec3 at) {
        var t = f.tree;
        sound(level, at, SoundEvents.WOOD_BREAK, 1.0f, 0.6f);
        // The gust goes half a block below the stump for a hanging tree, and half a block above
        // otherwise.
        particle(level, ParticleTypes.SMALL_GUST, at.add(0, t.hang() ? -0.5 : 0.5, 0), 0.25, 0.2, 0.25, 0, 1);
        if (t.leaf() == null) return;
        // Crown centre: f.lz forward along the yaw with no pitch, then raised by f.cy.
        var crown = local(at, 0, t.yaw(), 0, f.lz).add(0, f.cy, 0);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0, 4);
        sound(level, at.add(0, 3, 0), SoundEvents.AZALEA_LEAVES_BREAK, 0.7f, 1.2f);
        particle(level, block(t.leaf().getBlock().defaultBlockState()), crown, f.cr, 0.8, f.cr, 0.05, 20);
    }

    /** A fall without animation: gust and wood break at the stump, and a larger leaf burst
     *  at the crown. */
    static void instant(ServerLevel level, Fall f, Vec3 at) {
        particle(level, ParticleTypes.SMALL_GUST, at.add(0, 1, 0), 0.5, 0.6, 0.5, 0, 3);
        sound(level, at, SoundEvents.WOOD_BREAK, 1.0f, 0.6f);
        var t = f.tree;
        if (t.leaf() == null) return;
        var crown = local(at, 0, t.yaw(), 0, f.lz).add(0, f.cy, 0);
        sound(level, crown, SoundEvents.AZALEA_LEAVES_BREAK, 0.8f, 1.1f);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0, 8);
        particle(level, block(t.leaf().getBlock().defaultBlockState()), crown, f.cr, 0.8, f.cr, 0.05, 40);
    }

    /**
     * Touchdown: fall sounds, then a gust and a small log shatter.
     *
     * @param level level to render in
     * @param f     whose tree this was, for trunk geometry and its log
     * @param at    where the trunk touched down
     */
    static void land(ServerLevel level, Fall f, Vec3 at) {
        sound(level, at, SoundEvents.WOOD_FALL, 1.0f, 0.6f);
        sound(level, at, SoundEvents.GENERIC_BIG_FALL, 0.6f, 1.1f);
        var p = local(at, 0, f.tree.yaw(), 0.15, f.lz);
        particle(level, ParticleTypes.SMALL_GUST, p, 0.4, 0.05, 0.4, 0, 3);
        particle(level, block(f.tree.log()), p, 0.4, 0.1, 0.4, 0, 8);
    }

    /** A low creak. */
    static void creak(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.WOODEN_DOOR_OPEN, 1.0f, 0.5f);
    }

    /** A crack at the trunk, with a few log particles. */
    static void crack(ServerLevel level, Fall f, Vec3 at) {
        sound(level, at, SoundEvents.WOOD_BREAK, 0.9f, 0.55f);
        sound(level, at, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 0.3f, 0.9f);
        particle(level, block(f.tree.log()), at.add(0, 0.2, 0), 0.3, 0.1, 0.3, 0, 6);
    }

    /** A sweeping whoosh. */
    static void whoosh(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 0.6f);
    }

    /** A thud at the given volume and pitch. */
    static void thud(ServerLevel level, Vec3 at, float v, float p) {
        sound(level, at, SoundEvents.WOOD_FALL, v, p);
        sound(level, at, SoundEvents.GENERIC_BIG_FALL, v, p);
    }

    /**
     * The impact: crash sounds, then per height ring leaf bursts in the crown, dust, and
     * log particles along the trunk. Returns points in the crown, one every other ring.
     *
     * @param level level to render in
     * @param f     the falling tree, for trunk geometry and its leaf
     * @param at    stump base
     * @param pitch the trunk's pitch
     * @return      the crown points
     */
    static List<Vec3> impact(ServerLevel level, Fall f, Vec3 at, double pitch) {
        var t = f.tree;
        sound(level, at, SoundEvents.GENERIC_BIG_FALL, 1.6f, 0.6f);
        sound(level, at, SoundEvents.WOOD_BREAK, 1.2f, 0.5f);
        sound(level, at, SoundEvents.AZALEA_LEAVES_BREAK, 1.4f, 0.7f);
        sound(level, at, SoundEvents.AZALEA_LEAVES_BREAK, 1.0f, 1.1f);
        var points = new ArrayList<Vec3>();
        // cw is in thousandths of a block, so 1500 gives a spread of 1.5.
        double cw = t.cw() / 1000.0;
        int rs = t.spec().rs();
        int h = t.spec().h();
        var leaf = t.leaf() == null ? null : block(t.leaf().getBlock().defaultBlockState());
        // A crown that is no leaf gets a larger burst.
        int burst = t.leaf() == null || leafy(t.leaf()) ? 24 : 36;
        var log = block(t.log());
        var p = local(at, pitch, t.yaw(), 0.5, f.lz);
        // Walks h rings along the fallen trunk. Rings below rs are trunk and get log particles on
        // even rings; rings from rs up are crown and get leaf bursts. For h 10 and rs 6, the crown
        // rings are 6 to 9 and the points are at 6 and 8.
        for (int k = 0; k < h; k++) {
            boolean even = k % 2 == 0;
            if (k >= rs && leaf != null) {
                particle(level, leaf, p.add(0, 0.5, 0), cw, cw, cw, 0.09, burst);
                particle(level, ParticleTypes.SMALL_GUST, p.add(0, 0.5, 0), cw, cw, cw, 0, 3);
                if (even) points.add(p.add(0, 0.5, 0));
            }
            particle(level, ParticleTypes.DUST_PLUME, p.add(0, -0.3, 0), 0.35, 0.05, 0.35, 0.02, 3);
            if (k < rs && even)
                particle(level, log, p, 0.4, 0.3, 0.4, 0, 5);
            // Step one block along the tree's local up, at the trunk's pitch.
            p = local(p, pitch, t.yaw(), 1, 0);
        }
        var flutter = local(at, pitch, t.yaw(), f.cy, f.lz).add(0, 0.6, 0);
        particle(level, f.leafParticle, flutter, f.cr, 0.4, f.cr, 0, 6);
        return points;
    }

    /** A soft squish. */
    static void inhale(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.SLIME_SQUISH_SMALL, 1.0f, 0.6f);
    }

    /**
     * The poof: pop sounds, puffs along the trunk and at the crown for players without the
     * client mod, and leaf and log particles for everyone.
     */
    static void poof(ServerLevel level, Fall f, Vec3 at, double pitch) {
        var t = f.tree;
        sound(level, at, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, 1.6f, 0.6f);
        sound(level, at, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, 1.2f, 1.1f);
        sound(level, at, SoundEvents.PUFFER_FISH_BLOW_OUT, 1.2f, 1.0f);
        sound(level, at, SoundEvents.WOOL_BREAK, 1.2f, 0.6f);
        int h = t.spec().h();
        // Caps puff positions at about 25. For h 50, step is 2, giving 25 positions; for h 10,
        // step is 1.
        int step = Math.max(1, h / 24);
        double cw = t.cw() / 1000.0;
        var p = local(at, pitch, t.yaw(), 0.5, f.lz);
        for (int k = 0; k < h; k += step) {
            // These puffs go only to players Viewers.local does not mark; the leaf and log
            // particles further down go to everyone.
            vanillaOnly(level, ParticleTypes.POOF, p.add(0, 0.5, 0), cw * 0.5 + 0.1, 0.3, cw * 0.5 + 0.1, 0.02, 7);
            vanillaOnly(level, ParticleTypes.CLOUD, p.add(0, 0.5, 0), cw * 0.4, 0.25, cw * 0.4, 0.015, 4);
            vanillaOnly(level, ParticleTypes.SMALL_GUST, p.add(0, 0.5, 0), cw * 0.4, 0.2, cw * 0.4, 0, 1);
            p = local(p, pitch, t.yaw(), step, 0);
        }
        var mid = local(at, pitch, t.yaw(), h / 2.0, f.lz).add(0, 0.8, 0);
        vanillaOnly(level, ParticleTypes.POOF, mid, 0.35, 0.35, 0.35, 0.04, 14);
        var crown = local(at, pitch, t.yaw(), f.cy, f.lz).add(0, 0.6, 0);
        vanillaOnly(level, ParticleTypes.POOF, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.04, 14);
        vanillaOnly(level, ParticleTypes.CLOUD, crown, f.cr * 0.5, 0.35, f.cr * 0.5, 0.03, 8);
        particle(level, f.leafParticle, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.05, 10);
        particle(level, block(t.log()), at.add(0, 0.4, 0), 0.3, 0.2, 0.3, 0.06, 6);
    }

    /** Particles sent only to players that {@link Viewers#local} does not mark. */
    static void vanillaOnly(ServerLevel level, ParticleOptions p, Vec3 at,
                            double dx, double dy, double dz, double speed, int count) {
        // Sent per player so that marked players can be skipped.
        for (var pl : level.players()) {
            if (Viewers.local(pl)) continue;
            level.sendParticles(pl, p, false, false, at.x, at.y, at.z, count, dx, dy, dz, speed);
        }
    }

    /** A wooden hit with crit particles. */
    static void bonk(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.WOOD_HIT, 1.0f, 0.7f);
        sound(level, at, SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.3f, 1.5f);
        particle(level, ParticleTypes.CRIT, at, 0.25, 0.3, 0.25, 0.4, 6);
    }

    /**
     * One ring popping: a burst of its log and a gust, with a wood break and an egg-crack
     * pop heard through {@link #popSound}.
     *
     * @param level level to render in
     * @param f     whose tree this was, for its log and pivot
     * @param at    centre of the ring
     * @param pp    the pop's pitch
     */
    static void ringPop(ServerLevel level, Fall f, Vec3 at, float pp) {
        particle(level, block(f.tree.log()), at, 0.35, 0.35, 0.35, 0.12, 22);
        particle(level, ParticleTypes.SMALL_GUST, at, 0.25, 0.25, 0.25, 0, 2);
        // The fall's pivot serves as the stump for distance clamping.
        popSound(level, at, f.pivot(), SoundEvents.WOOD_BREAK, 0.7f, pp);
        popSound(level, at, f.pivot(), SoundEvents.CHICKEN_EGG, 0.6f, pp + 0.3f);
    }

    /**
     * Minimum clamp distance in blocks, so a listener near the stump still hears pops up to 8
     * blocks away at their real position.
     */
    private static final double POP_NEAR = 8.0;

    /**
     * Per-listener pop: the sound is pulled toward each listener's eye to at most the
     * larger of {@code POP_NEAR} and their distance to the stump, and sent only when that
     * point is within 16 blocks.
     */
    private static void popSound(ServerLevel level, Vec3 at, Vec3 stump, SoundEvent sound,
                                 float volume, float pitch) {
        // One seed is shared by every listener, so all of them hear the same sound variant.
        long seed = level.getRandom().nextLong();
        for (var player : level.players()) {
            var ear = player.getEyePosition();
            var to = at.subtract(ear);
            double d = to.length();
            // Clamp radius: the larger of 8 blocks and the listener's distance to the stump.
            double max = Math.max(POP_NEAR, ear.distanceTo(stump));
            // A farther pop is moved onto that radius toward the listener. For a listener 30
            // blocks away and 5 from the stump, the sound plays 8 blocks from their ear. d > max
            // also rules out a zero d in the division.
            var p = d > max ? ear.add(to.scale(max / d)) : at;
            // Squared comparison: only points within 16 blocks are sent. A listener 20 blocks from
            // the stump is clamped to 20 and gets nothing.
            if (ear.distanceToSqr(p) < 16 * 16)
                player.connection.send(new ClientboundSoundPacket(
                        BuiltInRegistries.SOUND_EVENT
                                .wrapAsHolder(sound),
                        SoundSource.BLOCKS, p.x, p.y, p.z, volume, pitch, seed));
        }
    }
}
