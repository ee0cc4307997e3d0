// Stand-in for CalnoTix 0.6.6's terrain render types.
package net.calnotix.render.vertex;

public enum TerrainRenderType {
    SOLID,
    TRANSLUCENT
}
