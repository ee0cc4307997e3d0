#version 450
#include "../include/material.glsl"

layout(binding = 0) uniform sampler2D Sampler0;

layout(location = 0) in vec2 texCoord0;
layout(location = 7) in flat Material material;

layout(location = 0) out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0);
    fragColor = vec4(color.rgb * material.albedo + material.emission, color.a);
}
