/*
 * Rewrites target class bytecode with ASM once the mixins have been applied. The changes are:
 * bridge methods with older descriptors that forward to the newer ones, a manualUBO field and
 * getter added when a class lacks them, loadShaders made public static, and ImageDescriptor
 * constructor calls rewritten in the pipeline builder's parse methods. postApply picks a branch by
 * matching the target class name and the mixin name suffix, and each branch returns after its
 * work. A branch whose expected shape is not found throws IllegalStateException. The two bridge
 * helpers share hasMethod and requireNewMethod, so a bridge is added only when the new signature
 * exists and the old one does not.
 */
package ca.solsatra.beryldreno;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Repairs the Beryl compute ABI and restores legacy shadow entry points
 * under CalnoTix 0.6.6.
 */
public final class BerylLegacyMixinPlugin implements IMixinConfigPlugin {
    /**
     * Dotted names are compared against postApply's targetClassName, while the slash-separated
     * internal names and the L...; descriptors are what ASM instructions, fields and method
     * descriptors use.
     */
    private static final String COMPUTE_PIPELINE_BUILDER = "net.beryl.render.ComputePipeline$Builder";
    private static final String COMPUTE_PIPELINE = "net.beryl.render.ComputePipeline";
    private static final String MANUAL_UBO_DESCRIPTOR = "Lnet/calnotix/vulkan/shader/descriptor/ManualUBO;";
    private static final String MANUAL_UBO_GETTER = "()Lnet/calnotix/vulkan/shader/descriptor/ManualUBO;";

    private static final String COMPUTE_PIPELINE_INTERNAL = "net/beryl/render/ComputePipeline";

    private static final String SHADER_LOAD_UTIL = "net.calnotix.render.shader.ShaderLoadUtil";

    private static final String SECTION = "net.calnotix.render.chunk.RenderSection";

    private static final String SECTION_INTERNAL = "net/calnotix/render/chunk/RenderSection";

    private static final String DRAW_BUFFERS = "net.calnotix.render.chunk.buffer.DrawBuffers";

    private static final String DRAW_BUFFERS_INTERNAL = "net/calnotix/render/chunk/buffer/DrawBuffers";

    private static final String DISPATCHER = "Lnet/calnotix/render/chunk/build/task/TaskDispatcher;";

    private static final String REGION = "Lnet/calnotix/render/chunk/build/RenderRegionBuilder;";

    private static final String MC_VEC = "Lnet/minecraft/class_243;";

    private static final String JOML_VEC = "Lorg/joml/Vector3d;";

    private static final String INDIRECT = "Lnet/calnotix/vulkan/memory/buffer/IndirectBuffer;";

    private static final String STATIC_QUEUE = "Lnet/calnotix/render/chunk/util/StaticQueue;";

    private static final String TERRAIN = "Lnet/calnotix/render/vertex/TerrainRenderType;";

    /**
     * The old and new rebuild descriptors differ only by a trailing JOML Vector3d, which the
     * bridge fills from WorldRenderer.getCameraPos().
     */
    private static final String OLD_REBUILD =
            "(" + DISPATCHER + REGION + ")Z";

    private static final String NEW_REBUILD =
            "(" + DISPATCHER + REGION + JOML_VEC + ")Z";

    /**
     * The old draw-batch descriptors take a class_243 as the first argument, where the new ones
     * take a JOML Vector3d, and the remaining arguments are identical; only that first argument
     * needs converting in the bridge.
     */
    private static final String OLD_INDIRECT =
            "(" + MC_VEC + INDIRECT + STATIC_QUEUE + TERRAIN + ")V";

    private static final String NEW_INDIRECT =
            "(" + JOML_VEC + INDIRECT + STATIC_QUEUE + TERRAIN + ")V";

    private static final String OLD_DIRECT =
            "(" + MC_VEC + STATIC_QUEUE + TERRAIN + ")V";

    private static final String NEW_DIRECT =
            "(" + JOML_VEC + STATIC_QUEUE + TERRAIN + ")V";

    private static final String IMAGE =
            "net/calnotix/vulkan/shader/descriptor/ImageDescriptor";

    /**
     * The sampler form ends in one int and the storage form ends in int plus boolean, while the
     * new constructor ends in two ints. The sampler call therefore gains an int argument, and the
     * storage call has its boolean swapped for an int.
     */
    private static final String OLD_SAMPLER = "(ILjava/lang/String;Ljava/lang/String;I)V";
    private static final String OLD_STORAGE = "(ILjava/lang/String;Ljava/lang/String;IZ)V";
    private static final String NEW_CONSTRUCTOR = "(ILjava/lang/String;Ljava/lang/String;II)V";

    @Override
    public void onLoad(String mixinPackage) {
        System.out.println("[BerylDreno] 2.0 Mixin plugin loaded; Beryl compute ABI repair enabled.");
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    /**
     * Returns true for every mixin; the name check only decides whether a registration line is
     * logged.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (mixinClassName.endsWith("LegacyComputeDescriptorsMixin")
                || mixinClassName.endsWith("LegacyComputePipelineFieldMixin")
                || mixinClassName.endsWith("LegacyShadowRenderSectionMixin")
                || mixinClassName.endsWith("LegacyShadowDrawBuffersMixin")) {
            System.out.println("[BerylDreno] Compute compatibility target registered: " + targetClassName);
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> targets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null means the plugin contributes no extra mixin classes beyond the config's
        // list.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    /**
     * Both name and descriptor must match, because the old and new overloads share a name and
     * differ only in descriptor.
     */
    private static boolean hasMethod(ClassNode classNode, String name, String desc) {
        for (MethodNode method : classNode.methods) {
            if (method.name.equals(name) && method.desc.equals(desc)) return true;
        }
        return false;
    }

    /**
     * Throws when the newer signature is absent, so a bridge is never generated that forwards to a
     * method the class does not have.
     */
    private static void requireNewMethod(ClassNode classNode, String name, String desc) {
        if (hasMethod(classNode, name, desc)) return;
        throw new IllegalStateException("[BerylDreno] CalnoTix 0.6.6 API mismatch: missing "
                + classNode.name + "." + name + desc);
    }

    /**
     * Adds rebuildChunkAsync(dispatcher, region), which forwards to the three-argument version
     * with the camera position as the extra argument and returns its boolean unchanged. It does
     * nothing if the old overload already exists.
     */
    private static void appendOldRebuild(ClassNode classNode) {
        requireNewMethod(classNode, "rebuildChunkAsync", NEW_REBUILD);
        if (hasMethod(classNode, "rebuildChunkAsync", OLD_REBUILD)) {
            System.out.println("[BerylDreno] LEGACY SHADOW OK: rebuildChunkAsync old signature already available.");
            return;
        }

        MethodNode old = new MethodNode(
                Opcodes.ACC_PUBLIC,
                "rebuildChunkAsync",
                OLD_REBUILD,
                null,
                null
        );
        // The stack is built as the receiver, the two parameters, then the camera Vector3d, which
        // is exactly what the INVOKEVIRTUAL on the new descriptor consumes.
        old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
        old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 2));
        old.instructions.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                "net/calnotix/render/chunk/WorldRenderer",
                "getCameraPos",
                "()Lorg/joml/Vector3d;",
                false
        ));
        old.instructions.add(new MethodInsnNode(
                Opcodes.INVOKEVIRTUAL,
                SECTION_INTERNAL,
                "rebuildChunkAsync",
                NEW_REBUILD,
                false
        ));
        old.instructions.add(new InsnNode(Opcodes.IRETURN));
        // maxStack 4 covers the receiver plus three reference arguments; maxLocals 3 is this plus
        // the two parameters. The code is straight-line, so no stack map frames are needed.
        old.maxStack = 4;
        old.maxLocals = 3;
        classNode.methods.add(old);
        System.out.println("[BerylDreno] LEGACY SHADOW OK: restored RenderSection.rebuildChunkAsync(dispatcher,region) using WorldRenderer camera position.");
    }

    /**
     * Adds a draw-batch overload taking class_243 that builds a new Vector3d from the value's
     * three double getters and forwards to the new method. When indirect is true, slots 2–4 are
     * forwarded; when false, slots 2–3 are forwarded.
     */
    private static void appendOldDrawBatches(
            ClassNode classNode,
            String methodName,
            String oldDesc,
            String newDesc,
            boolean indirect
    ) {
        requireNewMethod(classNode, methodName, newDesc);
        if (hasMethod(classNode, methodName, oldDesc)) {
            System.out.println("[BerylDreno] LEGACY SHADOW OK: " + methodName + " old signature already available.");
            return;
        }

        MethodNode old = new MethodNode(
                Opcodes.ACC_PUBLIC,
                methodName,
                oldDesc,
                null,
                null
        );
        // The receiver must be pushed before NEW/DUP. After <init> consumes the duplicate and
        // three doubles, the single initialized Vector3d left on top becomes the first argument,
        // right after this.
        old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        old.instructions.add(new TypeInsnNode(Opcodes.NEW, "org/joml/Vector3d"));
        old.instructions.add(new InsnNode(Opcodes.DUP));
        // The getters are called in array order on slot 1, and each pushes a double that becomes
        // the next Vector3d constructor argument.
        String[] getters = {"method_10216", "method_10214", "method_10215"};
        for (int i = 0; i < 3; ++i) {
            old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
            old.instructions.add(new MethodInsnNode(
                    Opcodes.INVOKEVIRTUAL,
                    "net/minecraft/class_243",
                    getters[i],
                    "()D",
                    false
            ));
        }
        old.instructions.add(new MethodInsnNode(
                Opcodes.INVOKESPECIAL,
                "org/joml/Vector3d",
                "<init>",
                "(DDD)V",
                false
        ));
        old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 2));
        old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 3));
        if (indirect) {
            old.instructions.add(new VarInsnNode(Opcodes.ALOAD, 4));
        }
        old.instructions.add(new MethodInsnNode(
                Opcodes.INVOKEVIRTUAL,
                DRAW_BUFFERS_INTERNAL,
                methodName,
                newDesc,
                false
        ));
        old.instructions.add(new InsnNode(Opcodes.RETURN));
        // maxLocals is this plus four parameters (5) for indirect, or three (4) for direct. The
        // stack peaks at 9 slots: this, two Vector3d references, then three doubles at two slots
        // each. That fits within 10.
        old.maxLocals = indirect ? 5 : 4;
        old.maxStack = 10;
        classNode.methods.add(old);
        System.out.println("[BerylDreno] LEGACY SHADOW OK: restored DrawBuffers."
                + methodName + " with exact light-position conversion.");
    }

    @Override
    public void postApply(String targetClassName, ClassNode classNode, String mixinClassName, IMixinInfo mixinInfo) {
        if (SHADER_LOAD_UTIL.equals(targetClassName)
                && mixinClassName.endsWith("LegacyShaderLoadBridgeMixin")) {
            // The merged private static loadShaders becomes the public legacy entry point.
            for (MethodNode method : classNode.methods) {
                // Every method named loadShaders is changed, whatever its descriptor; any other
                // access flags it had are replaced by exactly public static.
                if (method.name.equals("loadShaders")) method.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
            }
            return;
        }

        if (SECTION.equals(targetClassName)
                && mixinClassName.endsWith("LegacyShadowRenderSectionMixin")) {
            appendOldRebuild(classNode);
            return;
        }

        if (DRAW_BUFFERS.equals(targetClassName)
                && mixinClassName.endsWith("LegacyShadowDrawBuffersMixin")) {
            // Each call checks its own method independently, so one bridge may already exist while
            // the other is generated in the same pass.
            appendOldDrawBatches(
                    classNode,
                    "buildDrawBatchesIndirect",
                    OLD_INDIRECT,
                    NEW_INDIRECT,
                    true
            );
            appendOldDrawBatches(
                    classNode,
                    "buildDrawBatchesDirect",
                    OLD_DIRECT,
                    NEW_DIRECT,
                    false
            );
            return;
        }

        // Entered for the field mixin on ComputePipeline. It is also entered for either shadow
        // mixin on any target other than RenderSection or DrawBuffers, because those two were
        // handled and returned above.
        if ((COMPUTE_PIPELINE.equals(targetClassName)
                && mixinClassName.endsWith("LegacyComputePipelineFieldMixin"))
                || mixinClassName.endsWith("LegacyShadowRenderSectionMixin")
                || mixinClassName.endsWith("LegacyShadowDrawBuffersMixin")) {
            // Counts fields named manualUBO; a field with that name and any other type throws
            // immediately. Zero matches leads to a protected field being added, one is accepted
            // as-is, and two or more throw.
            int fields = 0;
            for (FieldNode field : classNode.fields) {
                if ("manualUBO".equals(field.name)) {
                    if (!MANUAL_UBO_DESCRIPTOR.equals(field.desc)) {
                        throw new IllegalStateException("[BerylDreno] Incompatible ComputePipeline.manualUBO field type: "
                                + field.desc);
                    }
                    fields++;
                }
            }
            if (fields == 0) {
                classNode.fields.add(new FieldNode(
                        Opcodes.ACC_PROTECTED,
                        "manualUBO",
                        MANUAL_UBO_DESCRIPTOR,
                        null,
                        null
                ));
            } else if (fields != 1) {
                throw new IllegalStateException("[BerylDreno] Duplicate ComputePipeline.manualUBO fields: "
                        + fields);
            }

            // Applies the same zero, one, or more rule to getManualUBO methods. A getManualUBO
            // with a different descriptor throws.
            int getters = 0;
            for (MethodNode method : classNode.methods) {
                if (!"getManualUBO".equals(method.name)) continue;
                if (!MANUAL_UBO_GETTER.equals(method.desc)) {
                    throw new IllegalStateException("[BerylDreno] Incompatible ComputePipeline.getManualUBO signature: "
                            + method.desc);
                }
                getters++;
            }
            if (getters == 0) {
                MethodNode getter = new MethodNode(
                        Opcodes.ACC_PUBLIC,
                        "getManualUBO",
                        MANUAL_UBO_GETTER,
                        null,
                        null
                );
                // The generated getter reads manualUBO with GETFIELD on the ComputePipeline
                // internal name. It needs one local (this) and one stack slot for the loaded
                // reference.
                getter.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                getter.instructions.add(new FieldInsnNode(
                        Opcodes.GETFIELD,
                        COMPUTE_PIPELINE_INTERNAL,
                        "manualUBO",
                        MANUAL_UBO_DESCRIPTOR
                ));
                getter.instructions.add(new InsnNode(Opcodes.ARETURN));
                getter.maxLocals = 1;
                getter.maxStack = 1;
                classNode.methods.add(getter);
            } else if (getters != 1) {
                throw new IllegalStateException("[BerylDreno] Duplicate ComputePipeline.getManualUBO methods: "
                        + getters);
            }
            // "added" is logged when the count was zero before patching, and "existing" when
            // exactly one was found.
            System.out.println("[BerylDreno] LEGACY COMPUTE OK: restored ComputePipeline.manualUBO field ("
                    + (fields == 0 ? "added" : "existing") + ").");
            System.out.println("[BerylDreno] LEGACY COMPUTE OK: restored ComputePipeline.getManualUBO() accessor ("
                    + (getters == 0 ? "added" : "existing") + ").");
            return;
        }

        // Any other combination of target and mixin reaches this point and leaves the class
        // unchanged.
        if (!COMPUTE_PIPELINE_BUILDER.equals(targetClassName)
                || !mixinClassName.endsWith("LegacyComputeDescriptorsMixin")) return;

        int sampler = 0;
        int storage = 0;

        for (MethodNode method : classNode.methods) {
            if (!method.name.equals("parseSamplerNode")
                    && !method.name.equals("parseImageNode")) continue;
            // toArray takes a snapshot, so inserting instructions before the current node does not
            // disturb the loop's traversal.
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode call)
                        || !IMAGE.equals(call.owner)
                        || !"<init>".equals(call.name)) continue;

                // Pushing ICONST_1 right before the call appends the extra int the new descriptor
                // expects after the existing int. The added stack slot is counted in maxStack.
                if (method.name.equals("parseSamplerNode") && OLD_SAMPLER.equals(call.desc)) {
                    method.instructions.insertBefore(insn, new InsnNode(Opcodes.ICONST_1));
                    call.desc = NEW_CONSTRUCTOR;
                    sampler++;
                    method.maxStack++;
                } else if (method.name.equals("parseImageNode") && OLD_STORAGE.equals(call.desc)) {
                    // Replace the boolean argument with the new int argument
                    method.instructions.insertBefore(insn, new InsnNode(Opcodes.POP));
                    // After POP and ICONST_3, the stack depth is the same as before the call. The
                    // maxStack increment gives headroom rather than covering a net gain.
                    method.instructions.insertBefore(insn, new InsnNode(Opcodes.ICONST_3));
                    call.desc = NEW_CONSTRUCTOR;
                    storage++;
                    method.maxStack++;
                }
            }
        }

        // Exactly one sampler call site and one storage call site must have been rewritten; zero
        // or several of either throws. Instructions already rewritten in this pass remain modified
        // when it throws.
        if (sampler != 1 || storage != 1) {
            throw new IllegalStateException(
                    "[BerylDreno] Legacy compute descriptor ABI patch mismatch: sampler="
                            + sampler + " storage=" + storage + "; refusing unpatched code."
            );
        }
        System.out.println("[BerylDreno] LEGACY COMPUTE OK: patched Beryl ImageDescriptor constructor callsites"
                + " (sampler=" + sampler + ", storage=" + storage + ").");
    }
}
