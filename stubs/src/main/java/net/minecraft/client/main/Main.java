// Stand-in for the Minecraft client: reads the game's input from its command line, then runs Beryl's
// resource load, one frame of Beryl's shadow pass and of CalnoTix's terrain, then Beryl's unload and
// one more terrain frame.
// Arguments: <folder holding assets/beryl/shaders> <camera x y z> <light x y z>
package net.minecraft.client.main;

import java.nio.file.Path;

import net.beryl.Beryl;
import net.calnotix.render.chunk.WorldRenderer;
import net.calnotix.render.vertex.TerrainRenderType;
import net.minecraft.class_243;

import org.joml.Vector3d;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Throwable {
        Path folder = Path.of(args[0]);
        WorldRenderer.setCameraPos(new Vector3d(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                Double.parseDouble(args[3])));
        class_243 light = new class_243(Double.parseDouble(args[4]), Double.parseDouble(args[5]),
                Double.parseDouble(args[6]));
        Beryl.reload(folder);
        Beryl.renderShadows(light);
        WorldRenderer.renderSectionLayer(TerrainRenderType.SOLID);
        Beryl.unload();
        WorldRenderer.renderSectionLayer(TerrainRenderType.SOLID);
    }
}
