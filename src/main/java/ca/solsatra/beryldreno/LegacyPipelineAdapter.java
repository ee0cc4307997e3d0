/*
 * Static replacements for older Pipeline.Builder entry points. parseBindings applies a
 * PipelineConfig parsed from the JSON. loadShaders reads the vertex and fragment sources named in
 * that config, passes each through BerylDreno.afterShaderLoad, and sets the results on the
 * builder. Both throw IllegalStateException on null JSON and print their success line only when
 * BerylDreno.once returns true for their key.
 */
package ca.solsatra.beryldreno;

import com.google.gson.JsonObject;

import java.util.Objects;

import net.calnotix.render.shader.ShaderLoadUtil;
import net.calnotix.vulkan.shader.Pipeline;
import net.calnotix.vulkan.shader.PipelineConfig;
import net.calnotix.vulkan.shader.SPIRVUtils;

public final class LegacyPipelineAdapter {
    /**
     * Private so the class is used only through its static methods.
     */
    private LegacyPipelineAdapter() {}

    public static void parseBindings(Pipeline.Builder builder, JsonObject json) {
        if (json == null) {
            throw new IllegalStateException("[BerylDreno] Legacy shader pipeline JSON missing");
        }
        Objects.requireNonNull(builder);
        // An empty pipeline name is passed here, whereas loadShaders passes the caller's name.
        builder.applyConfig(PipelineConfig.fromJson("", json));
        if (BerylDreno.once("legacy-api-parse")) {
            System.out.println("[BerylDreno] LEGACY API OK: redirected Pipeline.Builder.parseBindings(JsonObject)");
        }
    }

    public static void loadShaders(
            Pipeline.Builder builder,
            JsonObject json,
            String pipelineName,
            String shaderDir
    ) {
        if (json == null) {
            throw new IllegalStateException("[BerylDreno] Legacy shader pipeline JSON missing: " + pipelineName);
        }
        PipelineConfig config = PipelineConfig.fromJson(pipelineName, json);
        String vertexPath = config.shaderPaths.get(SPIRVUtils.ShaderKind.VERTEX_SHADER);
        String fragmentPath = config.shaderPaths.get(SPIRVUtils.ShaderKind.FRAGMENT_SHADER);
        // Both paths must be present before any loading starts. An extension is then appended to
        // each, so "terrain" becomes "terrain.vsh" and "terrain.fsh".
        if (vertexPath == null || fragmentPath == null) {
            throw new IllegalStateException("[BerylDreno] Incomplete legacy shader paths: " + pipelineName);
        }

        String vertexName = vertexPath + ".vsh";
        String fragmentName = fragmentPath + ".fsh";
        String vertexSource = ShaderLoadUtil.loadShader(shaderDir, vertexName);
        String fragmentSource = ShaderLoadUtil.loadShader(shaderDir, fragmentName);

        // The builder receives afterShaderLoad's return value for the directory, file name and raw
        // source, not the raw text loaded from shaderDir.
        builder.setShaderSrc(
                SPIRVUtils.ShaderKind.VERTEX_SHADER,
                BerylDreno.afterShaderLoad(shaderDir, vertexName, vertexSource)
        );
        builder.setShaderSrc(
                SPIRVUtils.ShaderKind.FRAGMENT_SHADER,
                BerylDreno.afterShaderLoad(shaderDir, fragmentName, fragmentSource)
        );
        if (BerylDreno.once("legacy-api-load")) {
            System.out.println("[BerylDreno] LEGACY API OK: redirected ShaderLoadUtil.loadShaders(Builder,JsonObject,String,String)");
        }
    }
}
