// Stand-in of the Bukkit API.
package org.bukkit;

public enum Sound {
  ENTITY_LIGHTNING_BOLT_THUNDER, UI_BUTTON_CLICK
}
