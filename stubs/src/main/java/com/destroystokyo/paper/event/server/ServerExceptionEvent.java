package com.destroystokyo.paper.event.server;

import com.destroystokyo.paper.exception.ServerException;
import org.bukkit.event.Event;

/** Stand-in for Paper's ServerExceptionEvent. */
public class ServerExceptionEvent extends Event {
    private final ServerException exception;

    /**
     * Paper rejects a null exception here; this stub does not.
     */
    public ServerExceptionEvent(ServerException exception) { this.exception = exception; }

    public ServerException getException() { return exception; }
}
