// Stand-in of the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class FoodLevelChangeEvent extends PlayerEvent {
  public FoodLevelChangeEvent(Player player) {
    super(player);
  }

  public Player getEntity() {
    return getPlayer();
  }
}
