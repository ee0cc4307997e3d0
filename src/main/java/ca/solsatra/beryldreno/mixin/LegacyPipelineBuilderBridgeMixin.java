/*
 * Adds parseBindings(JsonObject) to Pipeline.Builder, which passes the builder and JSON to
 * LegacyPipelineAdapter.parseBindings.
 */
package ca.solsatra.beryldreno.mixin;

import ca.solsatra.beryldreno.LegacyPipelineAdapter;

import com.google.gson.JsonObject;

import net.calnotix.vulkan.shader.Pipeline;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The double cast turns the mixin instance into its target builder.
 */
@Mixin(value=Pipeline.Builder.class, remap=false) public abstract class LegacyPipelineBuilderBridgeMixin { public void parseBindings(JsonObject json){ LegacyPipelineAdapter.parseBindings((Pipeline.Builder)(Object)this,json); } }
