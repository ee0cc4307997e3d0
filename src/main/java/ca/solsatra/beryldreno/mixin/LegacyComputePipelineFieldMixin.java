package ca.solsatra.beryldreno.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// No-op mixin: only adds an unused marker method to the target class.
@Mixin(targets="net.beryl.render.ComputePipeline", remap=false) public abstract class LegacyComputePipelineFieldMixin { @Unique private void beryldreno$legacyFieldTarget(){} }
