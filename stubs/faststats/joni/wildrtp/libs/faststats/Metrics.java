package joni.wildrtp.libs.faststats;

import joni.wildrtp.libs.faststats.data.Metric;

/**
 * Stand-in for the FastStats client, whose service can't be reached from here: metrics are kept,
 * nothing is sent.
 */
public interface Metrics {
  interface Factory {
    Factory addMetric(Metric<?> metric) throws IllegalArgumentException;

    Factory onFlush(Runnable task);

    Metrics create() throws IllegalStateException;
  }
}
