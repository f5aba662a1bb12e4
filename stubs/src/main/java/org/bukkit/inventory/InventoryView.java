// Stand-in of the Bukkit API: the player's own crafting grid and the item on the cursor.
package org.bukkit.inventory;

public class InventoryView {
  private final Inventory topInventory = new Inventory(5);
  private ItemStack cursor;

  public Inventory getTopInventory() {
    return topInventory;
  }

  public void setCursor(ItemStack item) {
    cursor = item;
  }
}
