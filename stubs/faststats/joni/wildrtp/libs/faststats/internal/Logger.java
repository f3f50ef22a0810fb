package joni.wildrtp.libs.faststats.internal;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for FastStats' logger: a named caller that prints through its factory.
 */
public interface Logger {
  String caller();

  LoggerFactory factory();

  void print(LogLevel level, @Nullable Throwable throwable, String message);

  enum LogLevel { INFO, WARN, ERROR }
}
