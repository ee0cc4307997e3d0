// Stand-in for Beryl 0.2.1, built against an older CalnoTix: makes the calls that Beryl makes when it
// loads its shaders, builds its compute pipeline, sets its terrain shader and draws its shadow pass.
// Members that CalnoTix 0.6.6 lacks are called by reflection by their old signatures, as the JVM would
// link them at run time; what comes back is printed.
package net.beryl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import net.beryl.render.ComputePipeline;
import net.calnotix.render.chunk.RenderSection;
import net.calnotix.render.chunk.buffer.DrawBuffers;
import net.calnotix.render.chunk.build.RenderRegionBuilder;
import net.calnotix.render.chunk.build.task.TaskDispatcher;
import net.calnotix.render.chunk.util.StaticQueue;
import net.calnotix.render.shader.ShaderLoadUtil;
import net.calnotix.render.vertex.TerrainRenderType;
import net.calnotix.vulkan.memory.buffer.IndirectBuffer;
import net.calnotix.vulkan.shader.GraphicsPipeline;
import net.calnotix.vulkan.shader.Pipeline;
import net.calnotix.vulkan.shader.descriptor.ManualUBO;
import net.calnotix.vulkan.shader.layout.AlignedStruct;
import net.calnotix.vulkan.shader.layout.PushConstants;
import net.calnotix.vulkan.shader.layout.Uniform;
import net.minecraft.class_243;

public final class Beryl {
    private static final String[] PIPELINES = {"terrain", "translucent", "block", "entity", "particle"};
    private static final String LEGACY_PIPELINE_MANAGER = "net.calnotix.render.PipelineManager";

    private Beryl() {}

    public static void reload(Path folder) throws Throwable {
        GraphicsPipeline terrain = null;
        for (String name : PIPELINES) {
            String dir = folder.resolve("assets/beryl/shaders/" + name).toString();
            JsonObject json = JsonParser.parseString(Files.readString(Path.of(dir, name + ".json"))).getAsJsonObject();
            Pipeline.Builder builder = new Pipeline.Builder("beryl:" + name);
            call(ShaderLoadUtil.class, null, "loadShaders",
                    new Class<?>[]{Pipeline.Builder.class, JsonObject.class, String.class, String.class},
                    builder, json, name, dir);
            call(Pipeline.Builder.class, builder, "parseBindings", new Class<?>[]{JsonObject.class}, json);
            System.out.println("[Beryl] pipeline " + builder);
            if (name.equals("terrain")) {
                terrain = builder.createGraphicsPipeline();
            }
        }

        AlignedStruct.Builder struct = new AlignedStruct.Builder();
        for (Uniform.Info info : new Uniform.Info[]{new Uniform.Info("float", "frameTime", 4),
                new Uniform.Info("vec3", "sunDirection", 12)}) {
            call(AlignedStruct.Builder.class, struct, "addUniformInfo", new Class<?>[]{Uniform.Info.class}, info);
        }
        PushConstants pushConstants = (PushConstants) call(AlignedStruct.Builder.class, struct, "buildPushConstant",
                new Class<?>[0]);
        ComputePipeline.Builder compute = new ComputePipeline.Builder();
        compute.parseSamplerNode(0, "colortex0");
        compute.parseImageNode(1, "colorimg0");
        ComputePipeline pipeline = compute.build(pushConstants, new ManualUBO(2, 64));
        System.out.println("[Beryl] compute " + pipeline);
        System.out.println("[Beryl] compute manualUBO read back: "
                + call(ComputePipeline.class, pipeline, "getManualUBO", new Class<?>[0]));

        Class<?> manager = Class.forName(LEGACY_PIPELINE_MANAGER);
        call(manager, null, "setTerrainVertexFormat", new Class<?>[]{VertexFormat.class}, new VertexFormat("beryl:terrain"));
        GraphicsPipeline terrainShader = terrain;
        Function<TerrainRenderType, GraphicsPipeline> getter = type -> terrainShader;
        call(manager, null, "setShaderGetter", new Class<?>[]{Function.class}, getter);
        System.out.println("[Beryl] terrain shader set: " + call(manager, null, "getTerrainShader",
                new Class<?>[]{TerrainRenderType.class}, TerrainRenderType.SOLID));
    }

    public static void renderShadows(class_243 light) throws Throwable {
        System.out.println("[Beryl] shadow section queued: " + call(RenderSection.class, new RenderSection(),
                "rebuildChunkAsync", new Class<?>[]{TaskDispatcher.class, RenderRegionBuilder.class},
                new TaskDispatcher(), new RenderRegionBuilder()));
        DrawBuffers buffers = new DrawBuffers();
        call(DrawBuffers.class, buffers, "buildDrawBatchesIndirect",
                new Class<?>[]{class_243.class, IndirectBuffer.class, StaticQueue.class, TerrainRenderType.class},
                light, new IndirectBuffer(), new StaticQueue(), TerrainRenderType.SOLID);
        call(DrawBuffers.class, buffers, "buildDrawBatchesDirect",
                new Class<?>[]{class_243.class, StaticQueue.class, TerrainRenderType.class},
                light, new StaticQueue(), TerrainRenderType.TRANSLUCENT);
    }

    public static void unload() throws Throwable {
        call(Class.forName(LEGACY_PIPELINE_MANAGER), null, "setDefaultTerrainShaderGetter", new Class<?>[0]);
    }

    /** Calls a method by its signature, and throws what the method throws. */
    private static Object call(Class<?> owner, Object target, String name, Class<?>[] parameters, Object... args)
            throws Throwable {
        try {
            return owner.getMethod(name, parameters).invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
