// Stand-in for CalnoTix 0.6.6's pipeline config: the shader paths (without extension) and sampler
// names of a pipeline JSON {"vertex": ..., "fragment": ..., "samplers": [...]}.
package net.calnotix.vulkan.shader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class PipelineConfig {
    public final String name;
    public final Map<SPIRVUtils.ShaderKind, String> shaderPaths = new EnumMap<>(SPIRVUtils.ShaderKind.class);
    public final List<String> samplers = new ArrayList<>();

    private PipelineConfig(String name) {
        this.name = name;
    }

    public static PipelineConfig fromJson(String name, JsonObject json) {
        PipelineConfig config = new PipelineConfig(name);
        if (json.has("vertex")) {
            config.shaderPaths.put(SPIRVUtils.ShaderKind.VERTEX_SHADER, json.get("vertex").getAsString());
        }
        if (json.has("fragment")) {
            config.shaderPaths.put(SPIRVUtils.ShaderKind.FRAGMENT_SHADER, json.get("fragment").getAsString());
        }
        if (json.has("samplers")) {
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                config.samplers.add(sampler.getAsString());
            }
        }
        return config;
    }

    @Override
    public String toString() {
        return "PipelineConfig[name=" + name + ", shaders=" + shaderPaths + ", samplers=" + samplers + "]";
    }
}
