// Stand-in of a Minecraft server with the Bukkit API: it loads plug-ins by their plugin.yml, reads the
// players' actions from standard input, one a line, and prints what each player and the console receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class Server {
  final Map<String, Player> players = new LinkedHashMap<>();
  final World world = new World("world");
  final BukkitScheduler scheduler = new BukkitScheduler();
  final CommandSender console = message -> print("console", message);
  private final File folder;
  private final PrintStream out;
  private final PluginManager pluginManager = new PluginManager();
  private final ScoreboardManager scoreboardManager = new ScoreboardManager();
  private final List<JavaPlugin> plugins = new ArrayList<>();
  private final Map<String, JavaPlugin> commands = new HashMap<>();
  private final Map<String, String> usages = new HashMap<>();
  private final Set<String> defaultPermissions = new HashSet<>();

  public Server(File folder, PrintStream out) {
    this.folder = folder;
    this.out = out;
    Bukkit.server = this;
  }

  public static void main(String[] args) throws Exception {
    Server server = new Server(new File(args.length > 0 ? args[0] : "run"), System.out);
    File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
    for (File jar : jars == null ? new File[0] : jars) {
      server.load(jar);
    }
    server.serve(new BufferedReader(new InputStreamReader(System.in)));
  }

  public void load(File file) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
    Map<String, Object> description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new Yaml().load(in);
    }
    JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
    plugin.init(this, new File(folder, "plugins/" + description.get("name")), loader.findResource("config.yml"));
    ((Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of())).forEach((name, command) -> {
      commands.put(name, plugin);
      usages.put(name, command.get("usage"));
    });
    ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((name, permission) -> {
      // Only default: true is recorded here. Bukkit also accepts op, not op and false, and treats
      // an omitted default as op.
      if (Boolean.TRUE.equals(permission.get("default"))) {
        defaultPermissions.add(name);
      }
    });
    plugins.add(plugin);
    plugin.onEnable();
  }

  public void serve(BufferedReader in) throws IOException {
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      if (!act(line)) {
        return;
      }
    }
    act("stop");
  }

  /** Carries out one typed action; false once the server has stopped. */
  public boolean act(String line) {
    if (line.isBlank() || line.startsWith("#")) {
      return true;
    }
    String[] a = line.trim().split(" +", line.startsWith("sign ") ? 6 : 0);
    Player p = players.get(a.length > 1 ? a[1] : "");
    try {
      switch (a[0]) {
        // No PlayerJoinEvent fires here, whereas Bukkit fires one on every join.
        case "join" -> players.put(a[1], new Player(this, a[1], a.length > 2 && a[2].equals("op"), spawn()));
        case "quit" -> {
          pluginManager.callEvent(new PlayerQuitEvent(p));
          players.remove(a[1]);
        }
        case "move" -> {
          Location to = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
              a.length > 6 ? Float.parseFloat(a[5]) : p.getLocation().getYaw(), a.length > 6 ? Float.parseFloat(a[6]) : p.getLocation().getPitch());
          // The player moves before PlayerMoveEvent fires, and its cancellation is never read. In
          // Bukkit, a cancelled move sends the player back.
          p.teleport(to);
          pluginManager.callEvent(new PlayerMoveEvent(p));
          if (to.getBlock().getType().name().endsWith("PRESSURE_PLATE")) {
            // Stepping on a plate fires PHYSICAL only when a move ends on it, and a cancelled
            // event is ignored here, unlike Bukkit, where cancelling stops the plate.
            pluginManager.callEvent(new PlayerInteractEvent(p, Action.PHYSICAL, to.getBlock()));
          }
        }
        case "block" -> block(a, 1).setType(Material.valueOf(a[4]));
        case "sign" -> {
          Block block = block(a, 2);
          block.setType(Material.OAK_SIGN);
          SignChangeEvent event = new SignChangeEvent(p, Arrays.copyOf((a[5] + "|||").split("\\|", -1), 4));
          pluginManager.callEvent(event);
          for (int i = 0; i < 4; i++) {
            ((Sign) block.getState()).setLine(i, event.getLine(i));
          }
        }
        case "click" -> pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(a, 2)));
        case "place" -> {
          if (call(new BlockPlaceEvent(p))) {
            block(a, 2).setType(Material.valueOf(a[5]));
          }
        }
        case "break" -> {
          if (call(new BlockBreakEvent(p))) {
            block(a, 2).setType(Material.AIR);
          }
        }
        case "give" -> p.getInventory().addItem(new ItemStack(Material.valueOf(a[2]), 1));
        case "drop" -> {
          if (p.getInventory().getContents()[0] != null && call(new PlayerDropItemEvent(p))) {
            p.getInventory().setItemInMainHand(null);
          }
        }
        case "hunger" -> {
          if (call(new FoodLevelChangeEvent(p))) {
            p.setFoodLevel(Integer.parseInt(a[2]));
          }
        }
        case "damage" -> damage(p, DamageCause.valueOf(a[2]), Double.parseDouble(a[3]), a.length > 4 ? players.get(a[4]) : null);
        case "tick" -> scheduler.tick(Integer.parseInt(a[1]));
        case "look" -> print("look " + a[1], look(p));
        case "stop" -> {
          plugins.forEach(JavaPlugin::onDisable);
          return false;
        }
        default -> {
          if (a[0].startsWith("/")) {
            dispatch(console, line.trim().substring(1));
          } else if (a.length > 1 && a[1].startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(players.get(a[0]), line.substring(line.indexOf('/')));
            if (call(event)) {
              dispatch(event.getPlayer(), event.getMessage().substring(1));
            }
          } else {
            print("console", "Unknown action: " + line);
          }
        }
      }
    } catch (RuntimeException e) {
      print("console", "Could not carry out '" + line + "': " + e);
    }
    return true;
  }

  public void dispatch(CommandSender sender, String commandLine) {
    String[] words = commandLine.trim().split(" +");
    String label = words[0].toLowerCase();
    JavaPlugin plugin = commands.get(label);
    if (plugin == null) {
      sender.sendMessage("Unknown command");
    } else if (!plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length))) {
      sender.sendMessage(usages.get(label).replace("<command>", label));
    }
  }

  private void damage(Player p, DamageCause cause, double amount, Player attacker) {
    if (!call(attacker == null ? new EntityDamageEvent(p, cause, amount) : new EntityDamageByEntityEvent(attacker, p, cause, amount))) {
      return;
    }
    p.setHealth(p.getHealth() - amount);
    if (p.getHealth() > 0) {
      return;
    }
    List<ItemStack> drops = new ArrayList<>(Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList());
    PlayerDeathEvent death = new PlayerDeathEvent(p, drops, p.getName() + " died");
    pluginManager.callEvent(death);
    if (death.getDeathMessage() != null) {
      Bukkit.broadcastMessage(death.getDeathMessage());
    }
    // Respawn follows death within the same action, at health 20, and drops are cleared rather
    // than spawned. In Bukkit the respawn waits for the client, and drops fall into the world.
    p.getInventory().clear();
    PlayerRespawnEvent respawn = new PlayerRespawnEvent(p, spawn());
    pluginManager.callEvent(respawn);
    p.teleport(respawn.getRespawnLocation());
    p.setHealth(20);
  }

  private String look(Player p) {
    Location l = p.getLocation();
    Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
    return l.getWorld().getName() + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ() + " yaw " + l.getYaw() + " pitch " + l.getPitch()
        + ", " + p.getGameMode() + ", health " + p.getHealth() + ", food " + p.getFoodLevel()
        + ", items " + Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList()
        + ", effects " + p.getActivePotionEffects() + ", sidebar " + (sidebar == null ? "none" : sidebar);
  }

  private boolean call(Event event) {
    pluginManager.callEvent(event);
    return !event.isCancelled();
  }

  private Block block(String[] a, int from) {
    return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
  }

  private Location spawn() {
    return new Location(world, 0, 64, 0);
  }

  public void print(String receiver, String message) {
    out.println(receiver + ": " + ChatColor.stripColor(message));
  }

  public boolean isDefaultPermission(String permission) {
    return defaultPermissions.contains(permission);
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public ScoreboardManager getScoreboardManager() {
    return scoreboardManager;
  }
}
