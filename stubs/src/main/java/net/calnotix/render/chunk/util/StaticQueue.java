// Stand-in for CalnoTix 0.6.6's section queue.
package net.calnotix.render.chunk.util;

public class StaticQueue {}
