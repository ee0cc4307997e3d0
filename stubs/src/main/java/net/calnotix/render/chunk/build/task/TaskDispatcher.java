// Stand-in for CalnoTix 0.6.6's chunk build task dispatcher.
package net.calnotix.render.chunk.build.task;

public class TaskDispatcher {}
