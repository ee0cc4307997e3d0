// Stand-in for CalnoTix 0.6.6's render region builder.
package net.calnotix.render.chunk.build;

public class RenderRegionBuilder {}
