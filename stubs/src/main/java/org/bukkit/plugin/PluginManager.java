// Stand-in of the Bukkit API: calls the @EventHandler methods of the registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private record Handler(Listener listener, Method method, EventHandler settings) {
  }

  private final List<Handler> handlers = new ArrayList<>();

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    // Only public methods are scanned here; Bukkit also registers the listener class's own
    // non-public handler methods.
    for (Method method : listener.getClass().getMethods()) {
      EventHandler settings = method.getAnnotation(EventHandler.class);
      if (settings != null && method.getParameterCount() == 1) {
        handlers.add(new Handler(listener, method, settings));
      }
    }
    handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
  }

  public void callEvent(Event event) {
    for (Handler handler : handlers) {
      if (!handler.method().getParameterTypes()[0].isInstance(event) || handler.settings().ignoreCancelled() && event.isCancelled()) {
        continue;
      }
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (ReflectiveOperationException e) {
        Bukkit.getConsoleSender().sendMessage("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method().getName() + ": " + e.getCause());
      }
    }
  }
}
