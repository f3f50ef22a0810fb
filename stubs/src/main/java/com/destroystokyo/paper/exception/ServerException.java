/*
 * Paper's ServerException has more constructors than this single one.
 */
package com.destroystokyo.paper.exception;

/** Stand-in for Paper's ServerException. */
public class ServerException extends Exception {
    public ServerException(String message, Throwable cause) { super(message, cause); }
}
