// Stand-in of the Bukkit API: a command that the server routes to a plug-in.
package org.bukkit.command;

public class Command {
}
