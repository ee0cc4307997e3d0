/*
 * Builds bare ASM class trees that each lack what one mixin needs, runs the plugin's postApply on
 * them through refusal, and checks that the IllegalStateException message holds a key phrase. It
 * then gives the adapter a null JSON and one with a vertex path only. Only a substring of each
 * message is pinned, not the whole text.
 */
package ca.solsatra.beryldreno;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.calnotix.vulkan.shader.Pipeline;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** The plugin refuses classes that it can't repair, and the adapter refuses incomplete pipelines. */
class RefusalTest {
    /**
     * Joined to a bare mixin class name to form the fully qualified name that postApply receives.
     */
    private static final String MIXIN = "ca.solsatra.beryldreno.mixin.";

    /**
     * Fails the test unless postApply on a fresh plugin throws IllegalStateException, and returns
     * that exception's message. The mixin info argument is null, so a NullPointerException from
     * reading it would fail the test instead of passing.
     */
    private static String refusal(String target, ClassNode node, String mixin) {
        return assertThrows(IllegalStateException.class,
                () -> new BerylLegacyMixinPlugin().postApply(target, node, MIXIN + mixin, null)).getMessage();
    }

    @Test
    void pluginRefusesMissingNewMethodWrongManualUboAndDescriptorCallSites() {
        // The tree has a name but no methods, so rebuildChunkAsync is absent.
        ClassNode section = new ClassNode();
        section.name = "net/calnotix/render/chunk/RenderSection";
        assertTrue(refusal("net.calnotix.render.chunk.RenderSection", section, "LegacyShadowRenderSectionMixin")
                .contains("API mismatch: missing net/calnotix/render/chunk/RenderSection.rebuildChunkAsync"));

        ClassNode pipeline = new ClassNode();
        // The field exists here but is typed I (int), so this case is a wrong type rather than a
        // missing field; the message quotes the descriptor as found.
        pipeline.fields.add(new FieldNode(Opcodes.ACC_PROTECTED, "manualUBO", "I", null, null));
        assertTrue(refusal("net.beryl.render.ComputePipeline", pipeline, "LegacyComputePipelineFieldMixin")
                .contains("Incompatible ComputePipeline.manualUBO field type: I"));

        ClassNode builder = new ClassNode();
        // Two calls to the four-argument constructor and one to the boolean one; the refusal
        // reports the counts it found, sampler=2 storage=1.
        builder.methods.add(withCalls("parseSamplerNode", "(ILjava/lang/String;Ljava/lang/String;I)V", 2));
        builder.methods.add(withCalls("parseImageNode", "(ILjava/lang/String;Ljava/lang/String;IZ)V", 1));
        assertTrue(refusal("net.beryl.render.ComputePipeline$Builder", builder, "LegacyComputeDescriptorsMixin")
                .contains("sampler=2 storage=1"));
    }

    /**
     * Gives a no-argument method whose body is only calls INVOKESPECIAL ImageDescriptor.<init>
     * with the given constructor descriptor, repeated calls times. It has no NEW, arguments or
     * return, just the call sites.
     */
    private static MethodNode withCalls(String name, String constructor, int calls) {
        MethodNode method = new MethodNode(Opcodes.ACC_PUBLIC, name, "()V", null, null);
        for (int i = 0; i < calls; i++) {
            method.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL,
                    "net/calnotix/vulkan/shader/descriptor/ImageDescriptor", "<init>", constructor, false));
        }
        return method;
    }

    @Test
    void adapterRefusesNullJsonAndAMissingStage() {
        Pipeline.Builder builder = new Pipeline.Builder("beryl:terrain");
        // A null JSON must give IllegalStateException, not some other exception.
        assertThrows(IllegalStateException.class, () -> LegacyPipelineAdapter.parseBindings(builder, null));
        assertThrows(IllegalStateException.class, () -> LegacyPipelineAdapter.loadShaders(builder, null, "terrain", "."));
        // Has "vertex" but no "fragment", so the pair of stages is incomplete.
        JsonObject vertexOnly = JsonParser.parseString("{\"vertex\": \"terrain\"}").getAsJsonObject();
        // The message names the pipeline by the name argument, here terrain.
        assertTrue(assertThrows(IllegalStateException.class,
                () -> LegacyPipelineAdapter.loadShaders(builder, vertexOnly, "terrain", "."))
                .getMessage().contains("Incomplete legacy shader paths: terrain"));
    }
}
