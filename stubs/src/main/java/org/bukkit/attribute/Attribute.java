// Stand-in of the Bukkit API.
package org.bukkit.attribute;

public enum Attribute {
  GENERIC_MAX_HEALTH(20);

  final double defaultValue;

  Attribute(double defaultValue) {
    this.defaultValue = defaultValue;
  }
}
