// Stand-in for CalnoTix 0.6.6's indirect draw buffer.
package net.calnotix.vulkan.memory.buffer;

public class IndirectBuffer {}
