package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

/** Stand-in for Bukkit's Entity: Paper's entity scheduler. */
public abstract class Entity {
    public abstract EntityScheduler getScheduler();
}
