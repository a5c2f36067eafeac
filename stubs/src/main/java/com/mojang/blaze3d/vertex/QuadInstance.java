// Stand-in for Mojang's QuadInstance: the per-corner colour and packed light a tesselated quad gets.
package com.mojang.blaze3d.vertex;

public final class QuadInstance {
    private final int[] colors = {-1, -1, -1, -1};
    private final int[] lightCoords = new int[4];

    public int getColor(int vertex) { return colors[vertex]; }
    public int getLightCoords(int vertex) { return lightCoords[vertex]; }
    public void setColor(int vertex, int argb) { colors[vertex] = argb; }
    public void setLightCoords(int vertex, int packedLight) { lightCoords[vertex] = packedLight; }
}
