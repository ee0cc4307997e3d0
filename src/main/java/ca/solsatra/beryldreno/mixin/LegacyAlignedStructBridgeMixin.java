/*
 * Adds two methods to AlignedStruct.Builder that forward to its existing ones: addUniformInfo
 * calls addUniform with the same info, and the no-argument buildPushConstant calls
 * buildPushConstant(32). Each logs to standard output only when BerylDreno.once returns true for
 * its fixed key.
 */
package ca.solsatra.beryldreno.mixin;

import ca.solsatra.beryldreno.BerylDreno;

import net.calnotix.vulkan.shader.layout.AlignedStruct;
import net.calnotix.vulkan.shader.layout.PushConstants;
import net.calnotix.vulkan.shader.layout.Uniform;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Casting this through Object lets the mixin class call methods declared on its target type.
 */
@Mixin(value= AlignedStruct.Builder.class,remap=false) public abstract class LegacyAlignedStructBridgeMixin { public void addUniformInfo(Uniform.Info info){ ((AlignedStruct.Builder)(Object)this).addUniform(info); if(BerylDreno.once("legacy-uniform-info")) System.out.println("[BerylDreno] LEGACY COMPUTE OK: addUniformInfo -> addUniform"); } public PushConstants buildPushConstant(){ if(BerylDreno.once("legacy-push-constant")) System.out.println("[BerylDreno] LEGACY COMPUTE OK: buildPushConstant -> buildPushConstant(32)"); return ((AlignedStruct.Builder)(Object)this).buildPushConstant(32); } }
