// Stand-in of the Bukkit API: the state of a block with nothing beyond its type.
package org.bukkit.block;

public class BlockState {
}
