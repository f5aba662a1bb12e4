// Stand-in of the Bukkit API.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
  protected final ItemStack[] items;

  public Inventory(int size) {
    items = new ItemStack[size];
  }

  public void clear() {
    Arrays.fill(items, null);
  }
}
