// Stand-in for Mojang's RenderPipeline: only a name; the software raster draws every pipeline the same way.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
