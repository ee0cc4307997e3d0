// Stand-in for CalnoTix 0.6.6's draw buffers: only the Vector3d forms of the draw batch builders,
// as in 0.6.6.
package net.calnotix.render.chunk.buffer;

import net.calnotix.render.chunk.WorldRenderer;
import net.calnotix.render.chunk.util.StaticQueue;
import net.calnotix.render.vertex.TerrainRenderType;
import net.calnotix.vulkan.memory.buffer.IndirectBuffer;

import org.joml.Vector3d;

public class DrawBuffers {
    public void buildDrawBatchesIndirect(Vector3d position, IndirectBuffer buffer, StaticQueue queue,
                                         TerrainRenderType type) {
        System.out.println("[CalnoTix] buildDrawBatchesIndirect " + type + " position=" + WorldRenderer.format(position));
    }

    public void buildDrawBatchesDirect(Vector3d position, StaticQueue queue, TerrainRenderType type) {
        System.out.println("[CalnoTix] buildDrawBatchesDirect " + type + " position=" + WorldRenderer.format(position));
    }
}
