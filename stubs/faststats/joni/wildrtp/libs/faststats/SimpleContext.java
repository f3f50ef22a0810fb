package joni.wildrtp.libs.faststats;

import java.util.Optional;

import joni.wildrtp.libs.faststats.internal.Logger;
import joni.wildrtp.libs.faststats.internal.LoggerFactory;

/**
 * Stand-in for the FastStats context: its error tracker writes a tracked error to the log
 * instead of sending it.
 */
public final class SimpleContext {
  private final ErrorTrackerService errorTrackerService;

  public SimpleContext(LoggerFactory loggerFactory) {
    this.errorTrackerService = new ErrorTrackerService(new ErrorTracker(loggerFactory.getLogger(SimpleContext.class)));
  }

  public Optional<ErrorTrackerService> errorTrackerService() {
    return Optional.of(errorTrackerService);
  }

  public record ErrorTrackerService(ErrorTracker globalErrorTracker) {
  }

  public record ErrorTracker(Logger logger) {
    public TrackedError trackError(Throwable error) {
      return new TrackedError(logger, error);
    }
  }

  public record TrackedError(Logger logger, Throwable error) {
    public void handled(boolean handled) {
      logger.print(handled ? Logger.LogLevel.WARN : Logger.LogLevel.ERROR, error, (handled ? "Handled" : "Unhandled") + " error tracked");
    }
  }
}
