// Stand-in for CalnoTix 0.6.6's uniform: its description only.
package net.calnotix.vulkan.shader.layout;

public abstract class Uniform {
    public record Info(String type, String name, int size) {}
}
