#version 450
#include "../include/material.glsl"

layout(location = 0) in vec3 Position;
layout(location = 1) in vec2 UV0;

layout(location = 0) out vec2 texCoord0;
layout(location = 7) out flat Material material;

void main() {
    gl_Position = vec4(Position, 1.0);
    texCoord0 = UV0;
    material = getMaterial(10);
}
