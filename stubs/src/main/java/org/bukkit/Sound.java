package org.bukkit;

/** Stand-in for Bukkit's Sound: a few sound names. */
public enum Sound { ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_BASS }
