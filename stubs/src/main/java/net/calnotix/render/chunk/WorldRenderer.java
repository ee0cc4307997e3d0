// Stand-in for CalnoTix 0.6.6's world renderer: keeps the camera position and draws a terrain layer
// with the shader that PipelineManager names for it.
package net.calnotix.render.chunk;

import net.calnotix.render.shader.PipelineManager;
import net.calnotix.render.vertex.TerrainRenderType;

import org.joml.Vector3d;

public final class WorldRenderer {
    private static Vector3d cameraPos = new Vector3d();

    private WorldRenderer() {}

    public static Vector3d getCameraPos() {
        return cameraPos;
    }

    public static void setCameraPos(Vector3d pos) {
        cameraPos = pos;
    }

    public static void renderSectionLayer(TerrainRenderType type) {
        System.out.println("[CalnoTix] " + type + " terrain drawn with " + PipelineManager.getTerrainShader(type));
    }

    /** Writes a position as x, y, z. */
    public static String format(Vector3d pos) {
        return pos.x + ", " + pos.y + ", " + pos.z;
    }
}
