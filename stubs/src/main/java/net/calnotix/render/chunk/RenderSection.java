// Stand-in for CalnoTix 0.6.6's render section: only the three-argument rebuildChunkAsync, as in 0.6.6.
package net.calnotix.render.chunk;

import net.calnotix.render.chunk.build.RenderRegionBuilder;
import net.calnotix.render.chunk.build.task.TaskDispatcher;

import org.joml.Vector3d;

public class RenderSection {
    public boolean rebuildChunkAsync(TaskDispatcher dispatcher, RenderRegionBuilder region, Vector3d camera) {
        System.out.println("[CalnoTix] rebuildChunkAsync camera=" + WorldRenderer.format(camera));
        return true;
    }
}
