// Stand-in of the Bukkit API: the colour codes that the plug-in uses.
package org.bukkit;

public enum ChatColor {
  DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), BOLD('l');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }

  public static String stripColor(String text) {
    return text.replaceAll("\u00a7[0-9a-fk-or]", "");
  }
}
