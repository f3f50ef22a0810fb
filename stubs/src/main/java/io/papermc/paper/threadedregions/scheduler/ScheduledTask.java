package io.papermc.paper.threadedregions.scheduler;

/** Stand-in for Paper's ScheduledTask: the plug-in only receives it. */
public interface ScheduledTask { }
