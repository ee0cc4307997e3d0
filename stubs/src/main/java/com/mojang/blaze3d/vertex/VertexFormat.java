// Stand-in for Minecraft's vertex format: a name only.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {}
