// Stand-in for CalnoTix 0.6.6's aligned struct builder: addUniform and buildPushConstant(int) only;
// the legacy addUniformInfo and buildPushConstant() are not here, as in 0.6.6.
package net.calnotix.vulkan.shader.layout;

import java.util.ArrayList;
import java.util.List;

public abstract class AlignedStruct {
    public static class Builder {
        private final List<Uniform.Info> uniforms = new ArrayList<>();

        public void addUniform(Uniform.Info info) {
            uniforms.add(info);
        }

        public PushConstants buildPushConstant(int stages) {
            return new PushConstants(List.copyOf(uniforms), stages);
        }
    }
}
