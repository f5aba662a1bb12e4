// Stand-in of the Bukkit API: the base of a plug-in, which the stand-in server hands its folder and defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
  private Server server;
  private File dataFolder;
  private URL defaults;
  private YamlConfiguration config;

  /**
   * Callers must run this first, while Bukkit wires these itself when it loads a plug-in.
   */
  public void init(Server server, File dataFolder, URL defaults) {
    this.server = server;
    this.dataFolder = dataFolder;
    this.defaults = defaults;
  }

  public Server getServer() {
    return server;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public YamlConfiguration getConfig() {
    if (config == null) {
      config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
      if (defaults != null) {
        try (Reader reader = new InputStreamReader(defaults.openStream(), StandardCharsets.UTF_8)) {
          config.setDefaults(YamlConfiguration.loadConfiguration(reader));
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    }
    return config;
  }

  public void saveConfig() {
    try {
      getConfig().save(new File(dataFolder, "config.yml"));
    } catch (IOException e) {
      // Prints the trace, where Bukkit logs the failure through the plug-in's logger.
      e.printStackTrace();
    }
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }
}
