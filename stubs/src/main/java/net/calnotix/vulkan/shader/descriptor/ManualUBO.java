// Stand-in for CalnoTix 0.6.6's manually filled uniform buffer: its binding and size.
package net.calnotix.vulkan.shader.descriptor;

public record ManualUBO(int binding, int size) {}
