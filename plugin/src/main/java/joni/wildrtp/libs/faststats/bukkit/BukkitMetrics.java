package joni.wildrtp.libs.faststats.bukkit;

import joni.wildrtp.libs.faststats.Metrics;
import joni.wildrtp.libs.faststats.data.Metric;

/**
 * A Bukkit-specific implementation of the Metrics interface.
 * <p>
 * This interface provides methods specific to Bukkit metrics collection, building on top of the base
 * Metrics interface and adding Bukkit-specific functionality.
 */
public sealed interface BukkitMetrics extends Metrics permits BukkitMetricsImpl {
  /**
   * A factory for creating Bukkit metrics instances.
   */
  sealed interface Factory extends Metrics.Factory permits BukkitMetricsImpl.Factory {
    /**
     * These overrides narrow the return type to this Factory, so chained builder calls stay on the
     * Bukkit-specific factory.
     */
    @Override
    Factory addMetric(Metric<?> metric) throws IllegalArgumentException;

    @Override
    Factory onFlush(Runnable task);

    @Override
    BukkitMetrics create() throws IllegalStateException;
  }
}
