// Stand-in of the Bukkit API: static access to the running stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
  static Server server;

  public static Collection<Player> getOnlinePlayers() {
    return new ArrayList<>(server.players.values());
  }

  public static World getWorld(String name) {
    // Other names give null, since this stub knows only "world"; Bukkit searches every loaded
    // world.
    return server.world.getName().equals(name) ? server.world : null;
  }

  public static BukkitScheduler getScheduler() {
    return server.scheduler;
  }

  public static ScoreboardManager getScoreboardManager() {
    return server.getScoreboardManager();
  }

  public static CommandSender getConsoleSender() {
    return server.console;
  }

  public static void broadcastMessage(String message) {
    getOnlinePlayers().forEach(player -> player.sendMessage(message));
    server.console.sendMessage(message);
  }
}
