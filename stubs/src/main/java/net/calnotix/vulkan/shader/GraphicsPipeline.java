// Stand-in for CalnoTix 0.6.6's graphics pipeline: a name only, nothing is drawn.
package net.calnotix.vulkan.shader;

public record GraphicsPipeline(String name) {}
