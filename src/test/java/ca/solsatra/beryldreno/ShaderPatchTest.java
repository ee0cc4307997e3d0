/*
 * Unit tests of ShaderPatch. They cover which folder and file pairs count as targets and the exact
 * text transform gives for a vertex and a fragment stage. They also cover the cases where
 * transform hands back the very same string object, and that a patched source is detected and left
 * as it is. VERTEX and FRAGMENT are minimal sources: a flat Material varying at location 7 and the
 * single line in main that uses it.
 */
package ca.solsatra.beryldreno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShaderPatchTest {
    private static final String BASE = "/pack/assets/beryl/shaders/";
    private static final String VERTEX = "layout(location = 7) out flat Material material;\n"
            + "void main() {\n    material = getMaterial(10);\n}\n";
    private static final String FRAGMENT = "layout(location = 7) in flat Material material;\n"
            + "void main() {\n    color = material.albedo;\n}\n";

    @Test
    void onlyTheVertexAndFragmentFilesOfTheFivePipelinesAreTargets() {
        assertTrue(ShaderPatch.isTarget(BASE + "terrain", "terrain.vsh"));
        // Backslashes and a trailing double slash still match, so the folder is normalised before
        // it is compared.
        assertTrue(ShaderPatch.isTarget("C:\\pack\\assets\\beryl\\shaders\\entity//", "entity.fsh"));
        // The file name matches, but the last folder is not the pipeline, so this is rejected.
        assertFalse(ShaderPatch.isTarget(BASE + "terrain/extra", "terrain.vsh"));
        // The file must be named after its folder's pipeline.
        assertFalse(ShaderPatch.isTarget(BASE + "terrain", "block.vsh"));
        // sky is not one of the five pipelines, even with a matching file name.
        assertFalse(ShaderPatch.isTarget(BASE + "sky", "sky.vsh"));
        // Only the beryl namespace counts.
        assertFalse(ShaderPatch.isTarget("/pack/assets/other/shaders/terrain", "terrain.vsh"));
        // A null folder gives false rather than an exception.
        assertFalse(ShaderPatch.isTarget(null, "terrain.vsh"));
    }

    @Test
    void bothStagesGetTheFlatIdAndTheFragmentRebuildsTheMaterial() {
        // The out varying becomes flat out int materialId, and the argument of getMaterial is
        // assigned directly: getMaterial(10) turns into materialId = 10.
        assertEquals("layout(location = 7) flat out int materialId;\nvoid main() {\n    materialId = 10;\n}\n",
                ShaderPatch.transform(BASE + "block", "block.vsh", VERTEX));
        // The input becomes an int, and main's first line rebuilds material from it, so the rest
        // of the body compiles unchanged.
        assertEquals("layout(location = 7) flat in int materialId;\nvoid main() {\n"
                        + "    Material material = getMaterial(materialId);\n    color = material.albedo;\n}\n",
                ShaderPatch.transform(BASE + "particle", "particle.fsh", FRAGMENT));
    }

    @Test
    void aMissingSnippetOrAnotherLocationLeavesTheSourceUnchanged() {
        // The assignment is not in the form expected for block; assertSame checks that the very
        // same instance comes back, not a copy.
        String noAssignment = VERTEX.replace("getMaterial(10)", "getMaterial(BlockId)");
        assertSame(noAssignment, ShaderPatch.transform(BASE + "block", "block.vsh", noAssignment));
        // Without the exact text "void main() {" nothing is inserted, so the match does not
        // tolerate changes in whitespace.
        String noMain = FRAGMENT.replace("void main() {", "void main(){");
        assertSame(noMain, ShaderPatch.transform(BASE + "block", "block.fsh", noMain));
        // The same VERTEX that patches for block is left alone for entity, whose expected location
        // differs.
        assertSame(VERTEX, ShaderPatch.transform(BASE + "entity", "entity.vsh", VERTEX));
    }

    @Test
    void aPatchedSourceIsRecognisedAndNotPatchedAgain() {
        String patched = ShaderPatch.transform(BASE + "block", "block.fsh", FRAGMENT);
        assertTrue(ShaderPatch.isAlreadyPatched(patched));
        assertFalse(ShaderPatch.isAlreadyPatched(FRAGMENT));
        // assertEquals rather than assertSame, so a second pass may return a new but equal string.
        assertEquals(patched, ShaderPatch.transform(BASE + "block", "block.fsh", patched));
    }
}
