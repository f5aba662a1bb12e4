// Stand-in of the Bukkit API: an event, which a handler may cancel.
package org.bukkit.event;

public abstract class Event {
  private boolean cancelled;

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
