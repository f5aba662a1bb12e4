// Stand-in of the Bukkit API.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
  private final Map<String, Score> scores = new LinkedHashMap<>();
  private String displayName;
  private DisplaySlot displaySlot;

  public Objective(String displayName) {
    this.displayName = displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public DisplaySlot getDisplaySlot() {
    return displaySlot;
  }

  /**
   * An objective already in this slot keeps it here; Bukkit takes the slot from it.
   */
  public void setDisplaySlot(DisplaySlot displaySlot) {
    this.displaySlot = displaySlot;
  }

  public Score getScore(String entry) {
    return scores.computeIfAbsent(entry, key -> new Score());
  }

  @Override
  public String toString() {
    return displayName + " " + scores;
  }
}
