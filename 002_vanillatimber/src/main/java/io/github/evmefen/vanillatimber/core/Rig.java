package io.github.evmefen.vanillatimber.core;

/**
 * Rig math: ring hinge origins, corner positions and the pitch ladder.
 */
public final class Rig {

    private Rig() {}

    /**
     * Hinge origins for rings [kn, kt] at pitch {@code deg} degrees, spaced
     * {@code gy} apart. Rings at or above 0 bend by {@code bendDeg} scaled
     * with min(1, k^2 / h^2); rings below 0 follow the straight line.
     */
    public static void origins(double deg, double bendDeg, double gy, int h,
                               int kn, int kt, double[] oy, double[] oz) {
        double c = Math.cos(Math.toRadians(deg));
        double s = Math.sin(Math.toRadians(deg));
        double br = Math.toRadians(bendDeg);
        double y = 0, z = 0, hh = (double) h * h;
        for (int k = kn; k <= kt; k++) {
            // Rings below 0 lie on the straight line back through the origin and take no bend.
            if (k < 0) {
                oy[k - kn] = k * gy * c;
                oz[k - kn] = k * gy * s;
                continue;
            }
            // A ring's origin is taken before its own segment is added, so ring 0 sits at (0,0).
            oy[k - kn] = y; oz[k - kn] = z;
            y += c * gy; z += s * gy;
            if (br != 0) {
                // The bend grows with k^2 / h^2 and is full from k = h up. For example, h=10 and
                // k=5 give a quarter. It is applied along the normal (-s, c).
                double d = br * Math.min(1.0, (double) k * k / hh);
                y -= d * s; z += d * c;
            }
        }
    }

    /** Position of a corner of ring {@code k}, scaled, rotated by pitch and offset by the origin. */
    public static void corner(double tx, double wy, double tz, int k, double sx, double gy, double sz,
                              double deg, double oy, double oz, double[] out) {
        double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
        // y is measured from ring k's base and scaled by gy. The rotation is about the x axis.
        double x = tx * sx, y = (wy - k) * gy, z = tz * sz;
        out[0] = x;
        out[1] = y * c - z * s + oy;
        out[2] = y * s + z * c + oz;
    }

    /** Floor a pitch to the 64-per-90-degree ladder, clamped to ±64 steps. */
    public static double step(double deg) {
        // 1e-9 keeps exact multiples, such as 45 degrees giving step 32, from flooring one step
        // low. Each step is 1.40625 degrees, and ±64 steps is ±90.
        int q = (int) Math.floor(deg * 64 / 90 + 1e-9);
        q = Math.max(-64, Math.min(64, q));
        return q * 90.0 / 64;
    }
}
