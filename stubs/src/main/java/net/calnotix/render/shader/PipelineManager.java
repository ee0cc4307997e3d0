// Stand-in for CalnoTix 0.6.6's pipeline manager: holds the terrain vertex format and the function
// that tells which shader draws each terrain render type.
package net.calnotix.render.shader;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.calnotix.render.vertex.TerrainRenderType;
import net.calnotix.vulkan.shader.GraphicsPipeline;

public final class PipelineManager {
    private static final GraphicsPipeline TERRAIN_SHADER = new GraphicsPipeline("calnotix:terrain");
    private static Function<TerrainRenderType, GraphicsPipeline> shaderGetter = type -> TERRAIN_SHADER;

    private PipelineManager() {}

    public static void setTerrainVertexFormat(VertexFormat vertexFormat) {
        System.out.println("[CalnoTix] terrain vertex format: " + vertexFormat.name());
    }

    public static void setDefaultTerrainShaderGetter() {
        shaderGetter = type -> TERRAIN_SHADER;
    }

    public static void setShaderGetter(Function<TerrainRenderType, GraphicsPipeline> getter) {
        shaderGetter = getter;
    }

    public static GraphicsPipeline getTerrainShader(TerrainRenderType terrainRenderType) {
        return shaderGetter.apply(terrainRenderType);
    }
}
