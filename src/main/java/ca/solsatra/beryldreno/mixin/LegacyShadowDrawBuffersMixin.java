package ca.solsatra.beryldreno.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// No-op mixin: only adds an unused marker method to the target class.
@Mixin(targets="net.calnotix.render.chunk.buffer.DrawBuffers", remap=false) public abstract class LegacyShadowDrawBuffersMixin { @Unique private void beryldreno$legacyShadowTarget(){} }
