package joni.wildrtp.libs.faststats.internal;

/**
 * Stand-in for FastStats' logger factory.
 */
public abstract class LoggerFactory {
  public abstract Logger getLogger(Class<?> clazz);
}
