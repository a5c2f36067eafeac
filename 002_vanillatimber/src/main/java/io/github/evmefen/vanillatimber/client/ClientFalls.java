/*
 * Bakes each TreeFall payload into a MeshFall, ticks it once per client tick and draws it every
 * frame until it is dead. A static tick counter plus the partial tick gives one time base for
 * ticking and drawing. The newest fall is also kept on its own so that getters can read its state.
 */
package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.client.compat.IrisCompat;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.net.TreeFall;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientFalls {

    static final List<MeshFall> FALLS = new ArrayList<>();
    static long ticks;

    public static long spent;

    public static long bakeNanos;

    public static volatile TreeFall last;

    static volatile MeshFall lastFall;

    private ClientFalls() {}

    /**
     * Returns early when no level is loaded. Only the MeshFall construction is timed into
     * bakeNanos. The ground shadow starts only when IrisCompat is inactive.
     */
    static void onPayload(TreeFall msg) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        long t0 = System.nanoTime();
        MeshFall f = new MeshFall(msg, level, ticks);
        bakeNanos = System.nanoTime() - t0;
        FALLS.add(f);
        if (!IrisCompat.active())
            GroundShadow.start(level, f, ticks);
        last = msg;
        lastFall = f;
    }

    static void tick(ClientLevel level) {
        // The counter is bumped first, so each fall ticks with the new value. Dead falls are
        // removed only after all of them have ticked.
        ticks++;
        for (MeshFall f : FALLS) f.tick(level, ticks);
        FALLS.removeIf(f -> f.dead);
        GroundShadow.tick(level, ticks);
    }

    static void clear() {
        FALLS.clear();
        GroundShadow.clear();
        lastFall = null;
    }

    public static void submit(RenderPass pass) {
        long t0 = System.nanoTime();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        IrisCompat.frame();
        // Example: ticks 100 and a partial tick of 0.25 give t = 100.25.
        double t = ticks + RenderPass.partial(mc);
        // First frame or time went backwards: fall back to a third of a tick.
        if (Double.isNaN(lastFrame) || t < lastFrame) frameDt = 1.0 / 3.0;
        else if (t > lastFrame) frameDt = t - lastFrame;
        lastFrame = t;

        if (IrisCompat.active()) GroundShadow.suspend();

        // With no falls, the method returns before spent is added to.
        if (FALLS.isEmpty()) return;

        float[] shades = pass.shades(level);
        for (MeshFall f : FALLS) {
            // Dead falls can still be in the list here, because removal happens only in tick.
            if (f.dead) continue;
            f.frame(level, t, frameDt);
            f.submit(pass, t, shades);
        }
        // One flush covers every fall submitted above.
        pass.flush();
        spent += System.nanoTime() - t0;
    }

    private static double lastFrame = Double.NaN;
    private static double frameDt = 1.0 / 3.0;

    public static int active() {
        return FALLS.size();
    }

    public static double drawnPitch() {
        MeshFall f = lastFall;
        // Gives NaN when there is no fall or the last one is dead.
        return f != null && !f.dead ? f.drawnPitch : Double.NaN;
    }

    public static double drawnTau() {
        MeshFall f = lastFall;
        return f != null && !f.dead ? f.drawnTau : Double.NaN;
    }

    public static Timeline timeline() {
        MeshFall f = lastFall;
        // Unlike the getters above, this still returns the timeline of a dead fall.
        return f == null ? null : f.tl;
    }

    public static int centres(double[] out) {
        MeshFall f = lastFall;
        return f != null && !f.dead ? f.centres(out) : 0;
    }

    public static int centresAt(int n, double[] out, int[] rings) {
        MeshFall f = lastFall;
        return f == null ? 0 : f.centresAt(n, out, rings);
    }

    public static double anchorShift() {
        MeshFall f = lastFall;
        return f == null ? 0 : f.shift;
    }

    public static double now() {
        return ticks + RenderPass.partial(Minecraft.getInstance());
    }

    public static int quads() {
        MeshFall f = lastFall;
        if (f == null) return 0;
        int n = 0;
        for (MeshFall.Group g : f.groups) n += g.quads;
        return n;
    }
}
