/*
 * Forwards exceptions that Paper blames on one plugin to the error tracker of a faststats context.
 * The record holds that plugin and the context. Its MONITOR-priority handler ignores every other
 * exception and reports the rest as unhandled.
 */
package joni.wildrtp.libs.faststats.bukkit;

import java.util.Objects;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import joni.wildrtp.libs.faststats.SimpleContext;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

record PaperEventListener(Plugin plugin, SimpleContext context) implements Listener {
  @EventHandler(priority = EventPriority.MONITOR)
  public void onServerException(ServerExceptionEvent event) {
    if (!(event.getException() instanceof ServerPluginException exception)) return;
    if (!exception.getResponsiblePlugin().equals(this.plugin)) return;

    // Reports the wrapped cause if there is one, and otherwise the plugin exception itself.
    final Throwable cause = Objects.requireNonNullElse(exception.getCause(), exception);
    context.errorTrackerService()
      .ifPresent(service -> service.globalErrorTracker()
        .trackError(cause)
        .handled(false)
      );
  }
}
