package io.github.evmefen.vanillatimber.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.client.TimberClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix3x2f;

/** The chopping tool drawn as an extruded item texture, posed by the recorded swing. A tool whose texture or swing can't be read draws nothing. */
final class Tool {
  /** The corner the tool turns about, in item-space pixels. */
  private static final float PIVOT_X = 24.4f, PIVOT_Y = 10.4f, PIVOT_Z = -4.6f;
  /** The grip's offset from the pivot, in item-space pixels. */
  private static final float GRIP_X = 2.5f, GRIP_Y = 13.5f;
  /**
   * Half the tool's thickness in item pixels: the front face sits at +HALF or -HALF and each side
   * quad spans both, 1.2 pixels in all.
   */
  private static final float HALF = 0.6f;
  private static final String METAL = "copper";
  /**
   * depth orders the quads, pose places a w by h texel region at u, v on screen, and tint is the
   * opaque shade it is drawn with.
   */
  private record Face(float depth, Matrix3x2f pose, int u, int v, int w, int h, int tint) {}

  /** The light direction the faces are shaded against. */
  private static final float[] LIGHT = {0.239f, 0.813f, 0.526f};

  private final Identifier texture;
  /** Whether the texture is read rotated onto the item's axes. */
  private final boolean turned;
  /** Whether the texture has been loaded yet. */
  private boolean read;
  /**
   * The side of the square silhouette read, the smaller of the texture's width and height, so a
   * non-square texture is cropped to its top-left square.
   */
  private int size;
  /** Row-major solid-pixel silhouette, or {@code null} where the texture couldn't be read. */
  private boolean[] solid;
  /** The swing's frames, each a 3x4 transform, shared by every tool; {@code null} where they couldn't be read. */
  private static float[][] motion;

  /** The tool for a scene, named by item. */
  static Tool of(String item, boolean turned) { return new Tool(item, turned); }

  private Tool(String item, boolean turned) {
    this.texture = Stage.itemTex(item);
    this.turned = turned;
  }

  static Tool pickaxe() { return new Tool("copper_pickaxe", false); }

  static Tool axe() { return new Tool("copper_axe", true); }

  static Identifier itemTexture() { return Stage.itemTex("copper_axe"); }

  /**
   * read is set first so that a failed read is not retried on every frame; the swing is shared, so
   * only the first tool to load reads it, and a later tool tries again if it failed.
   */
  private void load() {
    read = true;
    ResourceManager rm = Minecraft.getInstance().getResourceManager();
    try (InputStream in = rm.getResourceOrThrow(texture).open();
        NativeImage img = NativeImage.read(in)) {
      size = Math.min(img.getWidth(), img.getHeight());
      solid = new boolean[size * size];
      for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++) solid[y * size + x] = (pixel(img, x, y) >>> 24) > 127;
    } catch (IOException e) {
      TimberClient.LOG.warn("Preview tool {} not read: {}", texture, e.toString());
      solid = null;
    }
    if (motion == null) motion = motion();
  }

  private static int pixel(NativeImage img, int x, int y) {
    return img.getPixel(x, y);
  }

  private static float[][] motion() {
    Identifier id = Identifier.tryParse("vanilla_timber:preview/swing.json");
    try (Reader r = new InputStreamReader(Minecraft.getInstance().getResourceManager().getResourceOrThrow(id).open(), StandardCharsets.UTF_8)) {
      JsonArray frames = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("frames");
      // Each frame is 12 numbers, a row-major 3x4 affine: m[0..3], m[4..7] and m[8..11] give x, y
      // and z, with the last of each row the translation.
      float[][] out = new float[frames.size()][12];
      for (int i = 0; i < out.length; i++)
        for (int j = 0; j < 12; j++) out[i][j] = frames.get(i).getAsJsonArray().get(j).getAsFloat();
      return out;
    } catch (IOException e) {
      TimberClient.LOG.warn("Preview swing not read: {}", e.toString());
      return null;
    }
  }

  /** Draws the swing at {@code frame} of {@link #motion()}, clamping past its end. */
  void draw(Gfx g, int boxX, int boxY, int frame) {
    if (!read) load();
    if (solid == null || motion == null) return;
    // The frame is clamped to the last one, so a swing holds its final pose.
    float[] m = motion[Math.min(frame, motion.length - 1)];
    List<Face> faces = new ArrayList<>();
    for (int y = 0; y < size; y++)
      for (int x = 0; x < size; x++) {
        // Only edges next to an empty texel get a side quad, and texels outside the texture count
        // as empty, so the border always closes the outline.
        if (!solid(x, y)) continue;
        if (!solid(x, y - 1)) side(faces, m, boxX, boxY, x, y, x, y, x + 1, y, 0, -1);
        if (!solid(x, y + 1)) side(faces, m, boxX, boxY, x, y, x, y + 1, x + 1, y + 1, 0, 1);
        if (!solid(x - 1, y)) side(faces, m, boxX, boxY, x, y, x, y, x, y + 1, -1, 0);
        if (!solid(x + 1, y)) side(faces, m, boxX, boxY, x, y, x + 1, y, x + 1, y + 1, 1, 0);
      }
    // The depth weights match the ones seen() uses, so larger means nearer the camera; drawing in
    // ascending depth paints the far sides first.
    faces.sort(Comparator.comparingDouble(Face::depth));
    for (Face f : faces) blit(g, f);
    // The front face goes on last, on whichever side of the plane faces the camera, covering the
    // sides behind it.
    float d = seen(m, 0, 0, 1) > 0 ? HALF : -HALF;
    int front = tint(m, 0, 0, d > 0 ? 1 : -1);
    float[] o = screen(m, boxX, boxY, 0, 0, d);
    float[] toW = screen(m, boxX, boxY, size, 0, d);
    float[] toH = screen(m, boxX, boxY, 0, size, d);
    blit(g, new Face(0, pose(o, toW, toH, size, size), 0, 0, size, size, front));
  }

  private boolean solid(int x, int y) {
    return x >= 0 && y >= 0 && x < size && y < size && solid[y * size + x];
  }

  /** One thickness quad along a silhouette edge, spanning the tool's depth from {@code -HALF} to {@code HALF}. */
  private void side(List<Face> faces, float[] m, int boxX, int boxY,
      int texelX, int texelY, int ax, int ay, int bx, int by, int dx, int dy) {
    /* The side's normal in item space. */
    float nx = turned ? dy : -dx;
    float ny = turned ? dx : -dy;
    // Sides turned away from the camera are skipped.
    if (seen(m, nx, ny, 0) <= 0) return;
    float[] a = screen(m, boxX, boxY, ax, ay, -HALF);
    float[] b = screen(m, boxX, boxY, bx, by, -HALF);
    float[] c = screen(m, boxX, boxY, ax, ay, HALF);
    /* Mean depth of the four corners, the fourth completed from the other three. */
    float depth = (a[2] + b[2] + c[2] + (b[2] + c[2] - a[2])) / 4f;
    faces.add(new Face(depth, pose(a, b, c, 1, 1), texelX, texelY, 1, 1, tint(m, nx, ny, 0)));
  }

  /** Screen position and depth of a texel-space point, {@code tz} in item pixels off the texture plane. */
  private float[] screen(float[] m, int boxX, int boxY, float tx, float ty, float tz) {
    /* Texels to item pixels, read rotated for a turned tool. */
    float k = 16f / size;
    // A turned tool swaps the texture's axes and mirrors both.
    float u = turned ? 16f - ty * k : tx * k;
    float v = turned ? 16f - tx * k : ty * k;
    float px = PIVOT_X + GRIP_X - u, py = PIVOT_Y + GRIP_Y - v, pz = PIVOT_Z + tz;
    float qx = m[0] * px + m[1] * py + m[2] * pz + m[3];
    float qy = m[4] * px + m[5] * py + m[6] * pz + m[7];
    float qz = m[8] * px + m[9] * py + m[10] * pz + m[11];
    /* The isometric screen axes; the third value is the depth to sort by. */
    return new float[] { boxX + Diorama.AX + 2f * (qx - qz), boxY + Diorama.AY + qx + qz - 2.5f * qy, qx + 0.8f * qy + qz };
  }

  /** How much a transformed normal faces the camera. */
  private static float seen(float[] m, float nx, float ny, float nz) {
    return m[0] * nx + m[1] * ny + m[2] * nz + 0.8f * (m[4] * nx + m[5] * ny + m[6] * nz) + m[8] * nx + m[9] * ny
        + m[10] * nz;
  }

  /** The baked-lighting shade of a face. */
  private static int tint(float[] m, float nx, float ny, float nz) {
    float ux = m[0] * nx + m[1] * ny + m[2] * nz;
    float uy = m[4] * nx + m[5] * ny + m[6] * nz;
    float uz = m[8] * nx + m[9] * ny + m[10] * nz;
    // The shade is boosted by 1.15 and then held to 0..1.
    float lit = Math.max(0, Math.min(1, (ux * LIGHT[0] + uy * LIGHT[1] + uz * LIGHT[2]) * 1.15f));
    int r = channel(0.70f, 1.12f, lit);
    int gch = channel(0.64f, 1.07f, lit);
    int b = channel(0.74f, 1.0f, lit);
    return 0xff000000 | (r << 16) | (gch << 8) | b;
  }

  private static int channel(float shadow, float sunlit, float lit) {
    // Sunlit values above 1 are capped: at full light red and green both reach 255, and with no
    // light red is 179.
    return Math.round(255f * Math.min(1f, shadow + (sunlit - shadow) * lit));
  }

  /** The affine of one quad, from its screen-space origin and the two corners along its axes. */
  private static Matrix3x2f pose(float[] o, float[] toW, float[] toH, int w, int h) {
    // The first two columns are the screen step for one texel along the width and along the
    // height, which is why each is divided by its texel count.
    return new Matrix3x2f((toW[0] - o[0]) / w, (toW[1] - o[1]) / w,
        (toH[0] - o[0]) / h, (toH[1] - o[1]) / h, o[0], o[1]);
  }

  /** Draws one quad and lets the affine do the placing, mirroring the texture where the affine flips it. */
  private void blit(Gfx g, Face f) {
    g.push();
    g.mul(f.pose());
    // A negative determinant means the affine mirrors the quad; it is mirrored back locally over
    // 0..w and the region is read from u + w backwards.
    boolean flip = f.pose().determinant() < 0;
    if (flip) {
      g.translate(f.w(), 0);
      g.scale(-1, 1);
    }
    g.blit(texture, 0, 0, flip ? f.u() + f.w() : f.u(), f.v(),
        f.w(), f.h(), flip ? -f.w() : f.w(), f.h(), size, size, f.tint());
    g.pop();
  }
}
