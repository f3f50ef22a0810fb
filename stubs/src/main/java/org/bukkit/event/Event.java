package org.bukkit.event;

/** Stand-in for Bukkit's Event. */
public abstract class Event { }
