package joni.wildrtp.libs.faststats.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import joni.wildrtp.libs.faststats.SimpleContext;
import joni.wildrtp.libs.faststats.data.Metric;
import joni.wildrtp.libs.faststats.internal.Logger;
import joni.wildrtp.libs.faststats.internal.PlatformLoggerFactory;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for FastStats' Bukkit metrics: nothing is sent. On Paper, create() registers the
 * listener that tracks the plugin's server exceptions, and tracked errors go to the plugin's log.
 */
public final class BukkitMetricsImpl implements BukkitMetrics {
  private BukkitMetricsImpl() {
  }

  public static final class Factory implements BukkitMetrics.Factory {
    private final Plugin plugin;
    private final List<Metric<?>> metrics = new ArrayList<>();
    private final List<Runnable> flushTasks = new ArrayList<>();

    public Factory(Plugin plugin) {
      this.plugin = plugin;
    }

    @Override
    public Factory addMetric(Metric<?> metric) {
      metrics.add(metric);
      return this;
    }

    @Override
    public Factory onFlush(Runnable task) {
      flushTasks.add(task);
      return this;
    }

    @Override
    public BukkitMetrics create() {
      SimpleContext context = new SimpleContext(new PlatformLoggerFactory((level, throwable, message) -> plugin.getLogger().log(
          level == Logger.LogLevel.ERROR ? Level.SEVERE : level == Logger.LogLevel.WARN ? Level.WARNING : Level.INFO, message, throwable)));
      try {
        Class.forName("com.destroystokyo.paper.event.server.ServerExceptionEvent");
        Bukkit.getPluginManager().registerEvents(new PaperEventListener(plugin, context), plugin);
      } catch (ClassNotFoundException notPaper) {
        // Only Paper reports plugin exceptions as events.
      }
      return new BukkitMetricsImpl();
    }
  }
}
