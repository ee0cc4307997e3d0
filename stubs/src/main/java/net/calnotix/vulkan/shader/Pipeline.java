// Stand-in for CalnoTix 0.6.6's pipeline and its builder, which keeps the config and sources it
// receives. Pipeline.Builder.parseBindings is not here, as in 0.6.6.
package net.calnotix.vulkan.shader;

import java.util.EnumMap;
import java.util.Map;

public abstract class Pipeline {
    public static class Builder {
        private final String name;
        private final Map<SPIRVUtils.ShaderKind, String> sources = new EnumMap<>(SPIRVUtils.ShaderKind.class);
        private PipelineConfig config;

        public Builder(String name) {
            this.name = name;
        }

        public void applyConfig(PipelineConfig config) {
            this.config = config;
        }

        public void setShaderSrc(SPIRVUtils.ShaderKind kind, String source) {
            sources.put(kind, source);
        }

        public GraphicsPipeline createGraphicsPipeline() {
            return new GraphicsPipeline(name);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name + " config=" + config);
            sources.forEach((kind, source) -> text.append("\n--- ").append(kind).append(" ---\n").append(source));
            return text.toString();
        }
    }
}
