// Stand-in of the Bukkit API.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends PlayerEvent {
  private final List<ItemStack> drops;
  private String deathMessage;
  private boolean keepLevel;

  public PlayerDeathEvent(Player player, List<ItemStack> drops, String deathMessage) {
    super(player);
    this.drops = drops;
    this.deathMessage = deathMessage;
  }

  public Player getEntity() {
    return getPlayer();
  }

  public List<ItemStack> getDrops() {
    return drops;
  }

  public String getDeathMessage() {
    return deathMessage;
  }

  public void setDeathMessage(String deathMessage) {
    this.deathMessage = deathMessage;
  }

  /**
   * The flag is only stored, with no getter; in Bukkit it keeps the player's level on death.
   */
  public void setKeepLevel(boolean keepLevel) {
    this.keepLevel = keepLevel;
  }
}
