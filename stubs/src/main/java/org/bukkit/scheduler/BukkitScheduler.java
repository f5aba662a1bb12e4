// Stand-in of the Bukkit API: runs each task once the server has advanced its delay in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  private record Task(JavaPlugin plugin, Runnable task, long due) {
  }

  private final List<Task> tasks = new ArrayList<>();
  private long tick;

  public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
    tasks.add(new Task(plugin, task, tick + delay));
  }

  public void cancelTasks(JavaPlugin plugin) {
    tasks.removeIf(task -> task.plugin() == plugin);
  }

  public void tick(int ticks) {
    for (int i = 0; i < ticks; i++) {
      tick++;
      List<Task> due = new ArrayList<>();
      tasks.removeIf(task -> task.due() <= tick && due.add(task));
      due.forEach(task -> task.task().run());
    }
  }
}
