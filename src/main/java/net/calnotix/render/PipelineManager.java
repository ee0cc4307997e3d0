package net.calnotix.render;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.calnotix.render.vertex.TerrainRenderType;
import net.calnotix.vulkan.shader.GraphicsPipeline;

/**
 * Stateless static facade that forwards every call to net.calnotix.render.shader.PipelineManager.
 * That class shares this simple name, so it is always written fully qualified instead of imported.
 */
public final class PipelineManager {

    private PipelineManager() {}

    public static void setTerrainVertexFormat(VertexFormat vertexFormat) {
        net.calnotix.render.shader.PipelineManager.setTerrainVertexFormat(vertexFormat);
    }

    public static void setDefaultTerrainShaderGetter() {
        net.calnotix.render.shader.PipelineManager.setDefaultTerrainShaderGetter();
    }

    public static void setShaderGetter(Function<TerrainRenderType, GraphicsPipeline> shaderGetter) {
        net.calnotix.render.shader.PipelineManager.setShaderGetter(shaderGetter);
    }

    public static GraphicsPipeline getTerrainShader(TerrainRenderType terrainRenderType) {
        return net.calnotix.render.shader.PipelineManager.getTerrainShader(terrainRenderType);
    }
}
