/*
 * Spots Beryl pipeline shaders by path and rewrites their Material varying into an int id.
 * transform repeats isTarget's parse, swaps the declaration, then sets the id in the vertex stage
 * or rebuilds the material in fragment main. Missing expected text returns the original, never a
 * half-edited source.
 */
package ca.solsatra.beryldreno;

import java.util.Map;
import java.util.Set;

public final class ShaderPatch {
    private static final Set<String> PIPELINES = Set.of("terrain", "translucent", "block", "entity", "particle");
    /**
     * Argument each vertex shader passes to getMaterial: BlockId for terrain and translucent,
     * literal 10 otherwise.
     */
    private static final Map<String, String> VERTEX_IDS = Map.of(
            "terrain", "BlockId",
            "translucent", "BlockId",
            "block", "10",
            "entity", "10",
            "particle", "10"
    );

    private ShaderPatch() {
    }

    public static boolean isTarget(String basePath, String relativePath) {
        if (basePath == null || relativePath == null) {
            return false;
        }
        String normalized = basePath.replace('\\', '/');
        String marker = "/assets/beryl/shaders/";
        int markerIndex = normalized.indexOf(marker);
        if (markerIndex < 0) {
            return false;
        }
        // Example: C:\mc\assets\beryl\shaders\terrain\ becomes .../shaders/terrain/, trailing
        // slashes strip to terrain, and only terrain.vsh or terrain.fsh match.
        String pipeline = normalized.substring(markerIndex + marker.length()).replaceAll("/+$", "");
        return PIPELINES.contains(pipeline)
                && (relativePath.equals(pipeline + ".vsh") || relativePath.equals(pipeline + ".fsh"));
    }

    /**
     * Output from transform holds the int varying and no Material varying, which marks text
     * already rewritten.
     */
    public static boolean isAlreadyPatched(String source) {
        return source != null
                && source.contains("int materialId;")
                && !source.contains("flat Material material;");
    }

    public static String transform(String basePath, String relativePath, String source) {
        if (source == null || !isTarget(basePath, relativePath)) {
            return source;
        }

        String normalized = basePath.replace('\\', '/');
        String marker = "/assets/beryl/shaders/";
        String pipeline = normalized.substring(normalized.indexOf(marker) + marker.length()).replaceAll("/+$", "");
        boolean vertex = relativePath.equals(pipeline + ".vsh");

        int location = pipeline.equals("entity") ? 8 : 7;
        String prefix = "layout(location = " + location + ") ";
        String originalDecl = vertex
                ? prefix + "out flat Material material;"
                : prefix + "in flat Material material;";
        String patchedDecl = vertex
                ? prefix + "flat out int materialId;"
                : prefix + "flat in int materialId;";

        if (!source.contains(originalDecl)) {
            return source;
        }

        String patched = source.replace(originalDecl, patchedDecl);

        if (vertex) {
            String id = VERTEX_IDS.get(pipeline);
            String assignment = "material = getMaterial(" + id + ");";
            String replacement = "materialId = " + id + ";";
            // Returning the original here discards the declaration swap, so a vertex shader
            // changes in both places or not at all.
            if (!patched.contains(assignment)) {
                return source;
            }
            return patched.replace(assignment, replacement);
        }

        // The fragment stage rebuilds the material locally from the passed id.
        String main = "void main() {";
        if (!patched.contains(main)) {
            return source;
        }
        return patched.replace(
                main,
                main + "\n    Material material = getMaterial(materialId);"
        );
    }
}
