// Stand-in for Minecraft's ARGB: packed 0xAARRGGBB colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    public static int alpha(int c) { return c >>> 24; }
    public static int red(int c) { return c >> 16 & 0xFF; }
    public static int green(int c) { return c >> 8 & 0xFF; }
    public static int blue(int c) { return c & 0xFF; }

    public static int color(int a, int r, int g, int b) {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
    }

    /** Channel by channel product, 255 being 1. */
    public static int multiply(int a, int b) {
        return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
    }

    /** RGB times a factor (clamped), alpha kept. */
    public static int scaleRGB(int c, float f) {
        return color(alpha(c), clamp(red(c) * f), clamp(green(c) * f), clamp(blue(c) * f));
    }

    /** From {@code from} toward {@code to} by t, RGB blended in linear light, alpha linearly. */
    public static int srgbLerp(float t, int from, int to) {
        return color(Math.round(alpha(from) + (alpha(to) - alpha(from)) * t),
                srgb(red(from), red(to), t), srgb(green(from), green(to), t), srgb(blue(from), blue(to), t));
    }

    private static int srgb(int a, int b, float t) {
        double la = linear(a), lb = linear(b), l = la + (lb - la) * t;
        double s = l <= 0.0031308 ? l * 12.92 : 1.055 * Math.pow(l, 1 / 2.4) - 0.055;
        return clamp((float) (s * 255));
    }

    private static double linear(int c) {
        double s = c / 255.0;
        return s <= 0.04045 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
    }

    private static int clamp(float v) { return Math.max(0, Math.min(255, Math.round(v))); }
}
