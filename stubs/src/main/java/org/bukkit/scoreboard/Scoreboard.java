// Stand-in of the Bukkit API.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {
  private final List<Objective> objectives = new ArrayList<>();

  /**
   * Ignores the name and criteria; Bukkit rejects a name that is already taken.
   */
  public Objective registerNewObjective(String name, String criteria, String displayName) {
    Objective objective = new Objective(displayName);
    objectives.add(objective);
    return objective;
  }

  public Objective getObjective(DisplaySlot slot) {
    for (Objective objective : objectives) {
      if (objective.getDisplaySlot() == slot) {
        return objective;
      }
    }
    return null;
  }
}
