// Stand-in for Beryl 0.2.1's compute pipeline, built against an older CalnoTix: its builder calls the
// old ImageDescriptor constructors, and the pipeline keeps its ManualUBO in the manualUBO field that
// older CalnoTix had and 0.6.6 lacks, reached by reflection as the JVM would link it.
package net.beryl.render;

import java.util.ArrayList;
import java.util.List;

import net.calnotix.vulkan.shader.descriptor.ImageDescriptor;
import net.calnotix.vulkan.shader.descriptor.ManualUBO;
import net.calnotix.vulkan.shader.layout.PushConstants;

public class ComputePipeline {
    private final List<ImageDescriptor> descriptors;
    private final PushConstants pushConstants;

    ComputePipeline(Builder builder, PushConstants pushConstants, ManualUBO manualUBO)
            throws ReflectiveOperationException {
        this.descriptors = List.copyOf(builder.descriptors);
        this.pushConstants = pushConstants;
        ComputePipeline.class.getDeclaredField("manualUBO").set(this, manualUBO);
    }

    @Override
    public String toString() {
        return "descriptors=" + descriptors + " pushConstants=" + pushConstants;
    }

    public static class Builder {
        private final List<ImageDescriptor> descriptors = new ArrayList<>();

        public void parseSamplerNode(int binding, String name) {
            descriptors.add(new ImageDescriptor(binding, "sampler2D", name, 0));
        }

        public void parseImageNode(int binding, String name) {
            descriptors.add(new ImageDescriptor(binding, "image2D", name, 0, true));
        }

        public ComputePipeline build(PushConstants pushConstants, ManualUBO manualUBO)
                throws ReflectiveOperationException {
            return new ComputePipeline(this, pushConstants, manualUBO);
        }
    }
}
