// Stand-in of the Bukkit API.
package org.bukkit.scoreboard;

public class ScoreboardManager {
  private final Scoreboard mainScoreboard = new Scoreboard();

  public Scoreboard getMainScoreboard() {
    return mainScoreboard;
  }

  public Scoreboard getNewScoreboard() {
    return new Scoreboard();
  }
}
