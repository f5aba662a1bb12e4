// Stand-in of the Bukkit API: 36 slots, the first of them held, 4 armour slots and the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
  private ItemStack[] armor = new ItemStack[4];
  private ItemStack offHand;

  public PlayerInventory() {
    super(36);
  }

  /**
   * Returns only the 36 main slots; Bukkit also includes the armour slots and the off hand.
   */
  public ItemStack[] getContents() {
    return items.clone();
  }

  public void setContents(ItemStack[] contents) {
    System.arraycopy(contents, 0, items, 0, items.length);
  }

  public ItemStack[] getArmorContents() {
    return armor.clone();
  }

  public void setArmorContents(ItemStack[] armor) {
    this.armor = armor.clone();
  }

  public void setBoots(ItemStack item) {
    armor[0] = item;
  }

  public void setLeggings(ItemStack item) {
    armor[1] = item;
  }

  public void setChestplate(ItemStack item) {
    armor[2] = item;
  }

  public void setHelmet(ItemStack item) {
    armor[3] = item;
  }

  public void setItemInMainHand(ItemStack item) {
    items[0] = item;
  }

  public void setItemInOffHand(ItemStack item) {
    offHand = item;
  }

  /**
   * Does not stack items; when the inventory is full, the item is silently lost.
   */
  public void addItem(ItemStack item) {
    for (int slot = 0; slot < items.length; slot++) {
      if (items[slot] == null) {
        items[slot] = item;
        return;
      }
    }
  }
}
