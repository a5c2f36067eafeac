// Stand-in for Minecraft's RenderType: a name and the texture it samples; the stand-in draws nothing with it.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {}
