/*
 * Supplies Logger instances that all send their output through the one Printer given to the
 * factory. Each logger keeps only its class name as caller. Its print calls pass the level, the
 * optional throwable and the message to the enclosing factory's printer.
 */
package joni.wildrtp.libs.faststats.internal;

import org.jspecify.annotations.Nullable;

public final class PlatformLoggerFactory extends LoggerFactory {
  private final Printer printer;

  @Override
  public Logger getLogger(Class<?> clazz) {
    // A new logger is built on each call, and none are cached, so two calls for the same class
    // give distinct objects.
    return new PlatformLogger(clazz.getName());
  }

  public PlatformLoggerFactory(Printer printer) {
    this.printer = printer;
  }

  final class PlatformLogger implements Logger {
    private final String caller;

    private PlatformLogger(String caller) {
      this.caller = caller;
    }

    @Override
    public String caller() {
      return this.caller;
    }

    @Override
    public LoggerFactory factory() {
      return PlatformLoggerFactory.this;
    }

    @Override
    public void print(Logger.LogLevel level, @Nullable Throwable throwable, String message) {
      PlatformLoggerFactory.this.printer.print(level, throwable, message);
    }
  }

  @FunctionalInterface
  public interface Printer {
    void print(Logger.LogLevel level, @Nullable Throwable throwable, String message);
  }
}
