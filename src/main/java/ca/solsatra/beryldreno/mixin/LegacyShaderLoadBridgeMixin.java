package ca.solsatra.beryldreno.mixin;

import ca.solsatra.beryldreno.LegacyPipelineAdapter;

import com.google.gson.JsonObject;

import net.calnotix.render.shader.ShaderLoadUtil;
import net.calnotix.vulkan.shader.Pipeline;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Adds a static loadShaders to ShaderLoadUtil that passes all four arguments unchanged to
 * LegacyPipelineAdapter. Mixin merges only private static methods, so BerylLegacyMixinPlugin makes
 * it public after the merge.
 */
@Mixin(value=ShaderLoadUtil.class, remap=false) public abstract class LegacyShaderLoadBridgeMixin { private static void loadShaders(Pipeline.Builder builder, JsonObject json, String pipelineName, String shaderDir){ LegacyPipelineAdapter.loadShaders(builder,json,pipelineName,shaderDir); } }
