package ca.solsatra.beryldreno.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// No-op mixin: only adds an unused marker method to the target class.
@Mixin(targets="net.calnotix.render.chunk.RenderSection", remap=false) public abstract class LegacyShadowRenderSectionMixin { @Unique private void beryldreno$legacyShadowTarget(){} }
