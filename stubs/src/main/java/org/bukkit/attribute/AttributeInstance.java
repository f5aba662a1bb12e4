// Stand-in of the Bukkit API: an attribute of an entity, here always at its default value.
package org.bukkit.attribute;

public class AttributeInstance {
  private final Attribute attribute;

  public AttributeInstance(Attribute attribute) {
    this.attribute = attribute;
  }

  public double getDefaultValue() {
    return attribute.defaultValue;
  }
}
