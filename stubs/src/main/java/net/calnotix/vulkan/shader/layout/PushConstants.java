// Stand-in for CalnoTix 0.6.6's push constants: the uniforms and the shader stages they are for.
package net.calnotix.vulkan.shader.layout;

import java.util.List;

public record PushConstants(List<Uniform.Info> uniforms, int stages) {}
