// Stand-in for CalnoTix 0.6.6's SPIR-V utilities: the shader stages only.
package net.calnotix.vulkan.shader;

public final class SPIRVUtils {
    private SPIRVUtils() {}

    public enum ShaderKind {
        VERTEX_SHADER,
        FRAGMENT_SHADER
    }
}
