// Stand-in of the Bukkit API.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
  private final Material type;
  private final int amount;
  private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
  private String displayName;

  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public Material getType() {
    return type;
  }

  public void addUnsafeEnchantment(Enchantment enchantment, int level) {
    enchantments.put(enchantment, level);
  }

  public ItemMeta getItemMeta() {
    return new ItemMeta(displayName);
  }

  /**
   * Keeps only the display name and fails on null; Bukkit keeps all the meta and clears it on
   * null.
   */
  public void setItemMeta(ItemMeta meta) {
    displayName = meta.getDisplayName();
  }

  @Override
  public String toString() {
    return amount + " " + type + (displayName == null ? "" : " \"" + displayName + "\"") + (enchantments.isEmpty() ? "" : " " + enchantments);
  }
}
