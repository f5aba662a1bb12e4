/*
 * Runs a minigame in which players join named arenas, wait through a countdown in a lobby, then
 * knock each other around with knockback cakes until one reaches a light weighted pressure plate.
 * Arena definitions live in the plugin config under data.id<N>, holding locations as strings and
 * player limits, with a lowercase name index under data2.mapnames. Live state is kept in memory:
 * inGame maps each player's UUID to an arena id, startingmaps and startedmaps track the countdown
 * and running phases, and sbs holds each running arena's death scoreboard. The /cp command drives
 * join, timer, start and stop, while event handlers keep players inside the game rules, count
 * deaths, set checkpoints and end the game.
 */
package Dalneza.CakePoke;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The plugin is also its own listener, so every handler reads the same in-memory maps and lists
 * that the command code writes.
 */
public class Main extends JavaPlugin implements Listener{
  /**
   * Registers the handlers, then prepares the config before loading arenas. addConfig runs before
   * the first getConfig call, so the broadcast section it writes to disk is part of what getConfig
   * then loads. copyDefaults plus saveConfig write any missing default keys back to config.yml,
   * and loadMaps needs that loaded config to read the data.id entries.
   */
  public void onEnable(){
    this.getServer().getPluginManager().registerEvents(this, this);
    addConfig();
    this.getConfig().options().copyDefaults(true);
    this.saveConfig();
    loadMaps();
    log("Enabled CakePoke succesfull");
  }
  /**
   * Writes the broadcast defaults straight to config.yml only when no broadcast section exists, so
   * values an admin already set are never overwritten. With worlds-enabled false, win broadcasts
   * go out regardless of the world list (see onGoldPres). A failed save only prints the stack
   * trace, and enabling continues.
   */
  public void addConfig(){
    File file = new File(this.getDataFolder(), "config.yml");
    YamlConfiguration conf = YamlConfiguration.loadConfiguration(file);
    if(!conf.contains("broadcast")){
      conf.set("broadcast.enabled", true);
      conf.set("broadcast.worlds-enabled", false);
      ArrayList<String> worlds = new ArrayList<>();
      worlds.add("world");
      worlds.add("world_nether");
      worlds.add("world_the_end");
      conf.set("broadcast.worlds", worlds);
      try {
        conf.save(file);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  public void onDisable(){
    // stop() removes from startedmaps, so iterate over a copy
    for(Integer id:new ArrayList<>(startedmaps)){
      stop(id);
    }
    // Drops any countdown messages or pending start checks still queued, so none of them fire
    // after the plugin is disabled.
    Bukkit.getScheduler().cancelTasks(this);
  }
  /**
   * Maps a running arena id to its sidebar scoreboard and is filled by start. The handlers that
   * count deaths look the board up by the player's arena id and skip the count when no board is
   * present.
   */
  HashMap<Integer, Scoreboard> sbs = new HashMap<>();
  /**
   * Arena membership: each player's UUID maps to the id of the arena they joined. Almost every
   * handler returns early for players absent from this map, and getIn counts its values to get an
   * arena's player count.
   */
  HashMap<UUID, Integer> inGame = new HashMap<>();
  /**
   * Maps a map name, as typed, to its arena id; loadMaps and createmap fill it.
   */
  HashMap<String, Integer> mapNumbers = new HashMap<>();
  public void log(String message){
    Bukkit.getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.AQUA + "CP" + ChatColor.BLUE + "] " + ChatColor.GREEN + message);
  }
  /**
   * Chat prefix put in front of player messages, built the same way as the console prefix in log.
   */
  String pf = ChatColor.BLUE + "[" + ChatColor.AQUA + "CP" + ChatColor.BLUE + "] ";
  /**
   * Next index for loadMaps to read; after loading, it rests on the first index that has no
   * section.
   */
  Integer id = 0;
  /**
   * Walks data.id0, data.id1 and so on by recursion and records each mapname, stopping at the
   * first index with no section. Example: with id0 and id1 present and id2 absent, mapNumbers gets
   * two entries and id ends at 2.
   */
  public void loadMaps(){
    if(getConfig().get("data.id" + id)==null){
      return;
    }else{
      String name = getConfig().getString("data.id" + id + ".mapname");
      mapNumbers.put(name, id);
      id++;
      if(getConfig().get("data.id" + id)!=null){
        loadMaps();
      }
    }
  }
  HashMap<String, PlayerInventory> invs = new HashMap<>();
  /**
   * Moves the arena from the countdown list to the running list. Then, for each online player
   * whose inGame entry is this id, it plays a sound, teleports them to the game location, stores
   * and clears their inventory, gives the cakes and switches them to adventure mode. A second pass
   * puts all those players on one fresh sidebar board stored in sbs, which the damage and death
   * handlers then increment. Callers that must not start an arena twice check startedmaps first,
   * as the countdown task does.
   */
  public void start(Integer id) {
    startingmaps.remove(id);
    startedmaps.add(id);
    for(Player p : Bukkit.getOnlinePlayers()){
      if(id.equals(inGame.get(p.getUniqueId()))){
        p.playSound(p.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 30, 50);
        p.sendMessage(pf + ChatColor.DARK_GREEN + "Succes with CakePoke!");
        p.teleport(sl(getConfig().getString("data.id" + id + ".game")));
        save(p);
        clearInventory(p);
        // Knockback 10 is far above the normal enchantment maximum, which addUnsafeEnchantment
        // permits; this level is what pushes hit players. Each of the nine addItem calls below
        // adds the same one-cake stack.
        ItemStack cake = new ItemStack(Material.CAKE, 1);
        cake.addUnsafeEnchantment(Enchantment.KNOCKBACK, 10);
        ItemMeta meta = cake.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_AQUA + "Cake");
        cake.setItemMeta(meta);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.setGameMode(GameMode.ADVENTURE);
      }
    }
    ScoreboardManager mng = Bukkit.getScoreboardManager();
    Scoreboard board = mng.getNewScoreboard();
    // A dummy objective, so scores change only when this plugin's handlers set them.
    Objective obj = board.registerNewObjective("cakepoke", "dummy", "");
    obj.setDisplaySlot(DisplaySlot.SIDEBAR);
    obj.setDisplayName(ChatColor.DARK_AQUA + "-----[" + ChatColor.AQUA + "Cakepoke" + ChatColor.DARK_AQUA + "]-----");
    for(Player p : Bukkit.getOnlinePlayers()){
      if(id.equals(inGame.get(p.getUniqueId()))){
        // Each player of this map starts at 0 deaths, keyed by player name.
        Score deaths = obj.getScore(p.getName());
        deaths.setScore(0);
        p.setScoreboard(board);
      }
    }
    sbs.put(id, board);
  }
  /**
   * Main inventory and armor saved per player name; save writes them and restore reads them back.
   */
  Map<String, ItemStack[]> inv = new HashMap<>();
  Map<String, ItemStack[]> armor = new HashMap<>();
  @SuppressWarnings("deprecation")
  public void save(Player p) {
    inv.put(p.getName(), p.getInventory().getContents());
    armor.put(p.getName(), p.getInventory().getArmorContents());
    clearInventory(p);
  }
  @SuppressWarnings("deprecation")
  public void restore(Player p) {
    try {
      if (this.inv.containsKey(p.getName()) && this.armor.containsKey(p.getName())) {
        clearInventory(p);
        p.getInventory().setContents(this.inv.get(p.getName()));
        p.getInventory().setArmorContents(this.armor.get(p.getName()));
      }
      this.inv.remove(p.getName());
      this.armor.remove(p.getName());
    } catch (Exception ex) {
      log("Error: can't restore " + p.getName() + " his inventory");
    }
  }
  @SuppressWarnings("deprecation")
  public void clearInventory(Player p) {
    PlayerInventory inventory = p.getInventory();
    inventory.clear();
    inventory.setHelmet(null);
    inventory.setChestplate(null);
    inventory.setLeggings(null);
    inventory.setBoots(null);
    inventory.setItemInOffHand(null);
    inventory.setItemInMainHand(null);
    InventoryView view = p.getOpenInventory();
    if (view != null) {
      view.setCursor(null);
      Inventory i = view.getTopInventory();
      if (i != null) {
        i.clear();
      }
    }
    Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
      @Override
      public void run() {
        p.updateInventory();
      }
    }, 1L);
  }
  /**
   * Treats null and AIR slots as empty; join uses this to turn away players who carry anything.
   */
  public static boolean hasEmptyInventory(Player p) {
    for (ItemStack it : p.getInventory().getContents()) {
      if (it != null && it.getType() != Material.AIR) {
        return false;
      }
    }
    return true;
  }
  /**
   * Ends the arena for each online member: it restores their inventory, removes them from inGame,
   * teleports them to the arena spawn, resets their scoreboard and game mode, and drops their
   * per-name saved data and checkpoint. Only after the loop is the arena removed from startedmaps,
   * so it can be joined and counted down again. Players who are offline are not in the loop.
   */
  public void stop(Integer id) {
    for(Player p : Bukkit.getOnlinePlayers()){
      if(id.equals(inGame.get(p.getUniqueId()))){
        restore(p);
        inGame.remove(p.getUniqueId());
        p.teleport(sl(getConfig().getString("data.id" + id + ".spawn")));
        p.getInventory().clear();
        // Setting a new empty board and then the main board takes the player off the arena's
        // sidebar.
        p.setScoreboard(getServer().getScoreboardManager().getNewScoreboard());
        p.setScoreboard(getServer().getScoreboardManager().getMainScoreboard());
        p.setGameMode(GameMode.SURVIVAL);
        sbs.remove(p.getName());
        inv.remove(p.getName());
        armor.remove(p.getName());
        lastcheckpoint.remove(p.getName());
      }
    }
    startedmaps.remove(id);
  }
  /**
   * An arena id sits in startingmaps during its countdown and in startedmaps while running; start
   * moves it from the first list to the second, and stop removes it.
   */
  ArrayList<Integer> startingmaps = new ArrayList<>();
  ArrayList<Integer> startedmaps = new ArrayList<>();
  /**
   * Starts a countdown once the arena's player count reaches minplayers and the arena is neither
   * counting down nor running. Join calls this after every join, so joins during a countdown do
   * not start another one. Example: with minplayers 2, the first join gives getIn 1, so nothing
   * happens, and the second gives 2, which starts the countdown. If minplayers is unset, getInt
   * gives 0 and the first join starts it.
   */
  public void timer(final Integer arena) {
    if(getIn(arena) >= getConfig().getInt("data.id"+arena+".minplayers")){
      if (!startingmaps.contains(arena) && !startedmaps.contains(arena)) {
        startingmaps.add(arena);
        // Delays are server ticks at 20 per second. The final check runs at 1200 ticks, which is
        // 60 seconds, so the message at 600 ticks says 30 seconds remain and the one at 1100 says
        // 5.
        dm(1L, ChatColor.DARK_AQUA + "Starting in 60 seconds...", arena);
        dm(600L, ChatColor.DARK_AQUA + "Starting in 30 seconds...", arena);
        dm(800L, ChatColor.DARK_AQUA + "Starting in 20 seconds...", arena);
        dm(1000L, ChatColor.DARK_AQUA + "Starting in 10 seconds...", arena);
        dm(1100L, ChatColor.DARK_AQUA + "Starting in 5 seconds...", arena);
        dm(1120L, ChatColor.DARK_AQUA + "Starting in 4 seconds...", arena);
        dm(1140L, ChatColor.DARK_AQUA + "Starting in 3 seconds...", arena);
        dm(1160L, ChatColor.DARK_AQUA + "Starting in 2 seconds...", arena);
        dm(1180L, ChatColor.DARK_AQUA + "Starting in 1 seconds...", arena);
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
          @Override
          public void run() {
            // The count is checked again when the countdown ends because players may leave during
            // it. Below minplayers, players are told the start failed and the arena can count down
            // again. Otherwise the game starts unless a forced start already ran.
            if (getIn(arena) < getConfig().getInt("data.id"+arena+".minplayers")) {
              startingmaps.remove(arena);
              if (!startedmaps.contains(arena)) {
                for(Player online : Bukkit.getOnlinePlayers()){
                  if(arena.equals(inGame.get(online.getUniqueId()))){
                    online.sendMessage(pf + ChatColor.DARK_RED + "Failed to start game: to less players");
                  }
                }
              }
            }else{
              if(!startedmaps.contains(arena)){
                start(arena);
              }
            }
          }
        }, 1200L);
      }
    }
  }
  /**
   * Counts the inGame entries equal to the id, so players still waiting in the lobby are included.
   */
  public Integer getIn(Integer id) {
    Integer amount = 0;
    for (Map.Entry<UUID, Integer> set : inGame.entrySet()) {
      if (set.getValue().equals(id)) {
        amount++;
      }
    }
    return amount;
  }
  /**
   * Schedules one countdown message for whoever is in the arena when it fires. Because the task
   * checks startingmaps at that moment, messages still queued go silent once the arena has started
   * or its countdown has failed.
   */
  public void dm(final Long delay, final String msg, final Integer id) {
    Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
      @Override
      public void run() {
        for(Player p : Bukkit.getOnlinePlayers()){
          if(id.equals(inGame.get(p.getUniqueId()))){
            if (!startingmaps.contains(id))
              return;
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
            p.sendMessage(pf + msg);
          }
        }
      }
    }, delay);
  }
  /**
   * Returns the lowest index n that has no data.id<n> section, so an id freed by removemap is
   * handed out again. Example: with ids 0, 1 and 3 present, it returns 2.
   */
  public Integer getNextID() {
    Integer lastid = 0;
    while (getConfig().get("data.id" + lastid) != null) {
      lastid++;
    }
    return lastid;
  }
  /**
   * Handles /cp for players only; console senders just get a log line. With no arguments the help
   * list is shown. Arenas are looked up by lowercased name under data2.mapnames, which yields the
   * id used for every data.id<N> key. getInt returns 0 for a missing name, so each lookup is
   * followed by a null check before the id is used.
   */
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
    if(!(sender instanceof Player)){
      log("This command can't be use in console");
      return true;
    }
    Player p = (Player) sender;
    if(!checkArgs(args, 0)){
      p.sendMessage(pf + ChatColor.DARK_AQUA + "----- [" + ChatColor.AQUA + "Player Help" + ChatColor.DARK_AQUA + "] -----");
      p.sendMessage(pf + ChatColor.GREEN + "/cp join <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp leave");
      p.sendMessage(pf + ChatColor.GREEN + "/cp start <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp stop <MapName>");
      p.sendMessage(pf + ChatColor.DARK_AQUA + "----- [" + ChatColor.AQUA + "Setup help" + ChatColor.DARK_AQUA + "] ----- ");
      p.sendMessage(pf + ChatColor.GREEN + "/cp createmap <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp removemap <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp setup spawn <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp setup game <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp setup lobby <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp setup minplayers <MinPlayers> <MapName>");
      p.sendMessage(pf + ChatColor.GREEN + "/cp setup maxplayers <MaxPlayers> <MapName>");
      return true;
    }
    // In order, join checks the permission, the name argument, an empty inventory, that the map
    // exists, that spawn, game and lobby are set, that the player is not already in a game, that
    // the arena is not running and that it is not full. Only then is the player added and sent to
    // the lobby.
    if(args[0].equalsIgnoreCase("join")){
      if(!p.hasPermission("cp.play")){
        p.sendMessage(pf + ChatColor.DARK_RED + "You don't have permissions to execute that command");
        return true;
      }
      if(!checkArgs(args, 1)){
        sender.sendMessage(pf + ChatColor.DARK_AQUA + "/cp join" + ChatColor.RED + " <MapName>");
        return true;
      }
      if(!hasEmptyInventory(p)){
        sender.sendMessage(pf + ChatColor.DARK_RED + "You need a empty inventory before you can join");
        return true;
      }
      String name = args[1];
      Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
      if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
        sender.sendMessage(pf + ChatColor.RED + "Map not found");
        return true;
      }
      // All three location checks run before returning, so the player sees every missing location
      // at once.
      Boolean complete = true;
      if(getConfig().get("data.id" + id + ".spawn")==null){
        complete = false;
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup not complete! ");
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Ask the admin to set the spawn (" + ChatColor.AQUA + "/cp setup spawn <MapName>" + ChatColor.DARK_AQUA +")");
      }
      if(getConfig().get("data.id" + id + ".game")==null){
        complete = false;
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup not complete! ");
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Ask the admin to set the spawn (" + ChatColor.AQUA + "/cp setup game <MapName>" + ChatColor.DARK_AQUA +")");
      }
      if(getConfig().get("data.id" + id + ".lobby")==null){
        complete = false;
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup not complete! ");
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Ask the admin to set the spawn (" + ChatColor.AQUA + "/cp setup lobby <MapName>" + ChatColor.DARK_AQUA +")");
      }
      if(!complete){
        return true;
      }
      if(inGame.containsKey(p.getUniqueId())){
        p.sendMessage(pf + ChatColor.DARK_AQUA + "You are already ingame! Typ: '/cp leave' to leave.");
        return true;
      } 
      if(this.startedmaps.contains(id)){
        p.sendMessage(pf + ChatColor.DARK_AQUA + "This map has already started!.");
        return true;
      }
      // Example: with maxplayers 8 and 8 members the map is full; an unset maxplayers reads as 0,
      // which refuses every join.
      if(getIn(id) >= getConfig().getInt("data.id" + id + ".maxplayers")){
        p.sendMessage(pf + ChatColor.DARK_AQUA + "This map is full!");
        return true;
      }
      // The player is added to inGame before the announcement, so getIn counts them and they
      // receive the message too.
      inGame.put(p.getUniqueId(), id);
      p.teleport(sl(getConfig().getString("data.id" + id + ".lobby")));
      for(Player online : Bukkit.getOnlinePlayers()){
        if(id.equals(inGame.get(online.getUniqueId()))){
          online.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
          online.sendMessage(pf + ChatColor.DARK_AQUA + p.getName() + " joined the game (" + ChatColor.DARK_AQUA + getIn(id) + "/" + getConfig().getInt("data.id" + id + ".maxplayers") + ")");
        }
      }
      timer(id);
      return true;
    }else if(args[0].equalsIgnoreCase("leave") || args[0].equalsIgnoreCase("quit")){
      if(!p.hasPermission("cp.play")){
        p.sendMessage(pf + ChatColor.DARK_RED + "You don't have permissions to execute that command");
        return true;
      }
      if(!inGame.containsKey(p.getUniqueId())){
        p.sendMessage(pf + ChatColor.DARK_AQUA + "You are not ingame, can't quit the game.");
        return true;
      }
      Integer id = inGame.get(p.getUniqueId());
      for(Player online : Bukkit.getOnlinePlayers()){
        if(id.equals(inGame.get(online.getUniqueId()))){
          online.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
          // The leaver is still in inGame at this point, so getIn counts them, hence the minus
          // one.
          online.sendMessage(pf + ChatColor.DARK_AQUA + p.getName() + " quit the game (" + ChatColor.DARK_AQUA + (getIn(id)-1) + "/" + getConfig().getInt("data.id" + id + ".maxplayers") + ")");
        }
      }
      // Removing the player first keeps them out of the getIn check below.
      inGame.remove(p.getUniqueId());
      p.teleport(sl(getConfig().getString("data.id" + id + ".spawn")));
      p.setScoreboard(getServer().getScoreboardManager().getNewScoreboard());
      p.setScoreboard(getServer().getScoreboardManager().getMainScoreboard());
      p.getInventory().clear();
      p.setGameMode(GameMode.SURVIVAL);
      sbs.remove(p.getName());
      inv.remove(p.getName());
      armor.remove(p.getName());
      lastcheckpoint.remove(p.getName());
      if(startedmaps.contains(id)){
        restore(p);
        // Example: with minplayers 2 and two players, one leaving leaves 1, which is below 2, so
        // stop sends the other player back to the spawn.
        if(getIn(id)<getConfig().getInt("data.id" + id + ".minplayers")){
          stop(id);
          return true;
        }
      }
      return true;
    }else if(args[0].equalsIgnoreCase("createmap")){
      if(!p.hasPermission("cp.createmap")){
        p.sendMessage(pf + ChatColor.DARK_RED + "You don't have permissions to execute that command");
        return true;
      }
      if(!checkArgs(args, 1)){
        sender.sendMessage(pf + ChatColor.DARK_AQUA + "/cp createmap " + ChatColor.RED + "<MapName>");
        return true;
      }
      String name = args[1];
      Integer id = getNextID();
      if(getConfig().get("data2.mapnames." + name.toLowerCase())!=null){
        p.sendMessage(pf + ChatColor.RED + "Map does already exist");
        return true;
      }
      getConfig().set("data.id" + id + ".mapname", name);
      getConfig().set("data.id" + id + ".maxplayers", getConfig().getInt("defaults.maxplayers"));
      getConfig().set("data.id" + id + ".minplayers", getConfig().getInt("defaults.minplayers"));
      getConfig().set("data.id" + id + ".enabled", true);
      getConfig().set("data2.mapnames." + name.toLowerCase(), id);
      saveConfig();
      mapNumbers.put(name, id);
      p.sendMessage(pf + ChatColor.DARK_AQUA + "Succesfull created map: " + name + " (" + id + ")");
    }else if(args[0].equalsIgnoreCase("removemap")){
      if(!p.hasPermission("cp.removemap")){
        p.sendMessage(pf + ChatColor.DARK_RED + "You don't have permissions to execute that command");
        return true;
      }
      if(!checkArgs(args, 1)){
        sender.sendMessage(pf + ChatColor.DARK_AQUA + "/cp removemap " + ChatColor.RED + "<MapName>");
        return true;
      }
      String name = args[1];
      Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
      if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
        p.sendMessage(pf + ChatColor.RED + "Map does not exist");
        return true;
      }
      getConfig().set("data2." + id, null);
      getConfig().set("data2.mapnames." + name.toLowerCase(), null);
      getConfig().set("data.id" + id, null);
      saveConfig();
      p.sendMessage(pf + ChatColor.DARK_AQUA + "Succesfull removed map: " + name + " (" + id + ")");
    }else if(args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("forcestart")){
      if(!p.hasPermission("cp.start")){
        p.sendMessage(pf + ChatColor.DARK_RED + "You don't have permissions to execute that command");
        return true;
      }
      if(!inGame.containsKey(p.getUniqueId())){
        p.sendMessage(pf + ChatColor.DARK_RED + "You are not ingame!");
        return true;
      }
      if(!checkArgs(args, 1)){
        Integer id = this.inGame.get(p.getUniqueId());
        start(id);
        return true;
      }
      String name = args[1];
      Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
      if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
        p.sendMessage(pf + ChatColor.RED + "Map not found");
        return true;
      }
      start(id);
    }else if(args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("forcestop")){
      if(!p.hasPermission("cp.stop")){
        p.sendMessage(pf + ChatColor.DARK_RED + "You don't have permissions to execute that command");
        return true;
      }
      if(!inGame.containsKey(p.getUniqueId())){
        p.sendMessage(pf + ChatColor.DARK_RED + "You are not ingame!");
        return true;
      }
      if(!checkArgs(args, 1)){
        Integer id = inGame.get(p.getUniqueId());
        stop(id);
        return true;
      }
      String name = args[1];
      Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
      if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
        p.sendMessage(pf + ChatColor.RED + "Map not found");
        return true;
      }
      stop(id);
    }else if(args[0].equalsIgnoreCase("setup")){
      if(!p.hasPermission("cp.setup")){
        p.sendMessage(pf + ChatColor.DARK_RED + "You don't have permissions to execute that command");
        return true;
      }
      if(!checkArgs(args, 1)){
        return true;
      }
      if(args[1].equalsIgnoreCase("spawn")){
        // The position is taken before the argument check; it is discarded if the map name is
        // missing.
        String ws = ls(p.getLocation());
        if(!checkArgs(args, 2)){
          p.sendMessage(pf + ChatColor.DARK_AQUA + "/cp setup spawn" + ChatColor.RED + " <MapName>");
          return true;
        }
        String name = args[2];
        Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
        if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
          p.sendMessage(pf + ChatColor.RED + "Map not found");
          return true;
        }
        getConfig().set("data.id" + id + ".spawn", ws);
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup succesfull: spawn");
      }else if(args[1].equalsIgnoreCase("lobby")){
        String ws = ls(p.getLocation());
        if(!checkArgs(args, 2)){
          p.sendMessage(pf + ChatColor.DARK_AQUA + "/cp setup lobby" + ChatColor.RED + " <MapName>");
          return true;
        }
        String name = args[2];
        Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
        if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
          p.sendMessage(pf + ChatColor.RED + "Map not found");
          return true;
        }
        getConfig().set("data.id" + id + ".lobby", ws);
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup succesfull: lobby");
      }else if(args[1].equalsIgnoreCase("game")){
        String ws = ls(p.getLocation());
        if(!checkArgs(args, 2)){
          p.sendMessage(pf + ChatColor.DARK_AQUA + "/cp setup game" + ChatColor.RED + " <MapName>");
          return true;
        }
        String name = args[2];
        Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
        if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
          p.sendMessage(pf + ChatColor.RED + "Map not found");
          return true;
        }
        getConfig().set("data.id" + id + ".game", ws);
        p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup succesfull: game");
      }else if(args[1].equalsIgnoreCase("minplayers")){
        if(!checkArgs(args, 3)){
          p.sendMessage(pf + ChatColor.DARK_AQUA + "/cp setup minplayers" + ChatColor.RED + " <Amount> <MapName>");
          return true;
        }else{
          Integer am;
          try{
            // A non-numeric amount makes parseInt throw, which is reported to the player, and
            // nothing is stored.
            am = Integer.parseInt(args[2]);
          }catch(Exception ex){
            p.sendMessage(pf + ChatColor.DARK_RED + args[2] + " is not a number!");
            return true;
          }
          String name = args[3];
          Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
          if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
            p.sendMessage(pf + ChatColor.RED + "Map not found");
            return true;
          }
          getConfig().set("data.id" + id + ".minplayers", am);
          p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup succesfull: minplayers");
        }
      }else if(args[1].equalsIgnoreCase("maxplayers")){
        if(!checkArgs(args, 3)){
          p.sendMessage(pf + ChatColor.DARK_AQUA + "/cp setup maxplayers" + ChatColor.RED + " <Amount> <MapName>");
          return true;
        }else{
          Integer am;
          try{
            am = Integer.parseInt(args[2]);
          }catch(Exception ex){
            p.sendMessage(pf + ChatColor.DARK_RED + args[2] + " is not a number!");
            return true;
          }
          String name = args[3];
          Integer id = getConfig().getInt("data2.mapnames." + name.toLowerCase());
          if(getConfig().get("data2.mapnames." + name.toLowerCase())==null){
            p.sendMessage(pf + ChatColor.RED + "Map not found");
            return true;
          }
          getConfig().set("data.id" + id + ".maxplayers", am);
          p.sendMessage(pf + ChatColor.DARK_AQUA + "Setup succesfull: maxplayers");
        }
      }
      saveConfig();
    }
    return true;
  }
  // True if args has an element at index numb
  public boolean checkArgs(Object[] args,Integer numb){
    try{
      args[numb].equals("Ritja");
      return true;
    }catch(Exception e){
    }
    return false;
  }
  // Location as "world,x,y,z,pitch,yaw"
  public String ls(Location loc){
    // Coordinates are stored as block integers, so sl later places players at the block corner;
    // for example, x 10.7 is stored as 10. Pitch is written before yaw.
    return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() + "," + loc.getPitch() + "," + loc.getYaw();
  }
  /**
   * Reverses ls by splitting on commas and reading parts 0 to 5. Location takes yaw before pitch,
   * so part 5 is passed before part 4. A null string gives null. Example:
   * "world,10,64,-3,12.5,90.0" gives position (10.0, 64.0, -3.0) with yaw 90.0 and pitch 12.5.
   */
  public Location sl(String str){
    if(str == null){
      return null;
    }
    String[] parts = str.split(",");
    World world = Bukkit.getWorld(parts[0]);
    Double x = Double.parseDouble(parts[1]);
    Double y = Double.parseDouble(parts[2]);
    Double z = Double.parseDouble(parts[3]);
    Float pitch = Float.parseFloat(parts[4]);
    Float yaw = Float.parseFloat(parts[5]);
    return new Location(world, x, y, z, yaw, pitch);
  }
  /**
   * Runs at HIGHEST priority and skips events that are already cancelled. For arena members, fall
   * damage is cancelled, while void damage and any hit that would leave less than 1 health count
   * as a death and send the player to the checkpoint or the game location. Health is then set to
   * 20. The event goes through only for direct attacks by a player, so a cake hit and its
   * knockback land; every other cause is cancelled.
   */
  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onEntityDamage(EntityDamageEvent e) {
    if (!(e.getEntity() instanceof Player))
      return;
    Player p = (Player) e.getEntity();
    // The id is read before the membership check but used only after it.
    Integer id = inGame.get(p.getUniqueId());
    if(!inGame.containsKey(p.getUniqueId())){
      return;
    }
    if (e.getCause().equals(EntityDamageEvent.DamageCause.FALL)) {
      e.setCancelled(true);
    }else if(e.getCause().equals(EntityDamageEvent.DamageCause.VOID)){
      p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getDefaultValue());
      Scoreboard board = sbs.get(id);
      // A player still waiting in the lobby has no board yet.
      if(board != null){
        Objective obj = board.getObjective(DisplaySlot.SIDEBAR);
        Score score = obj.getScore(p.getName());
        score.setScore(score.getScore() + 1);
        sbs.remove(id);
        sbs.put(id, board);
      }
      if(lastcheckpoint.get(p.getName())==null){
        p.teleport(sl(getConfig().getString("data.id" + id + ".game")));
      }else{
        p.teleport(lastcheckpoint.get(p.getName()));
      }
    }else{
      // Example: with health 3 and damage 5, the result is -2, which is below 1, so the hit counts
      // as a death and the player is healed and moved instead of dying.
      if(p.getHealth()-e.getDamage()<1){
        p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getDefaultValue());
        Scoreboard board = sbs.get(id);
        if(board != null){
          Objective obj = board.getObjective(DisplaySlot.SIDEBAR);
          Score score = obj.getScore(p.getName());
          score.setScore(score.getScore() + 1);
          sbs.remove(id);
          sbs.put(id, board);
        }
        if(lastcheckpoint.get(p.getName())==null){
          p.teleport(sl(getConfig().getString("data.id" + id + ".game")));
        }else{
          p.teleport(lastcheckpoint.get(p.getName()));
        }
      }
    }
    // Uncancelled player damage is taken from this full value afterwards; for example, a hit of 5
    // leaves the player at 15.
    p.setHealth(20);
    if(e.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK) && e instanceof EntityDamageByEntityEvent){
      EntityDamageByEntityEvent en = (EntityDamageByEntityEvent) e;
      if(en.getDamager().getType().equals(EntityType.PLAYER)){
        return;
      }
    }
    e.setCancelled(true);
  }
  @EventHandler
  public void onDeath(PlayerDeathEvent e) {
    Player p = e.getEntity();
    Integer id = inGame.get(p.getUniqueId());
    if(!inGame.containsKey(p.getUniqueId())){
      return;
    }
    p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getDefaultValue());
    Scoreboard board = sbs.get(id);
    if(board != null){
      Objective obj = board.getObjective(DisplaySlot.SIDEBAR);
      Score score = obj.getScore(p.getName());
      score.setScore(score.getScore() + 1);
      sbs.remove(id);
      sbs.put(id, board);
    }
    if(lastcheckpoint.get(p.getName())==null){
      p.teleport(sl(getConfig().getString("data.id" + id + ".game")));
    }else{
      p.teleport(lastcheckpoint.get(p.getName()));
    }
    e.setKeepLevel(true);
    e.setDeathMessage(null);
    e.getDrops().clear();
  }
  @EventHandler
  public void onRespawn(PlayerRespawnEvent e) {
    if (!inGame.containsKey(e.getPlayer().getUniqueId())) {
      return;
    }
    final Player p = e.getPlayer();
    final Integer id = inGame.get(p.getUniqueId());
    if(this.lastcheckpoint.get(p.getName())==null){
      e.setRespawnLocation(sl(getConfig().getString("data.id" + id + ".game")));
    }else{
      e.setRespawnLocation(lastcheckpoint.get(p.getName()));
    }
    Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
      @Override
      public void run() {
        if(lastcheckpoint.get(p.getName())==null){
          p.teleport(sl(getConfig().getString("data.id" + id + ".game")));
        }else{
          p.teleport(lastcheckpoint.get(p.getName()));
        }
        ItemStack cake = new ItemStack(Material.CAKE, 1);
        cake.addUnsafeEnchantment(Enchantment.KNOCKBACK, 10);
        ItemMeta meta = cake.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_AQUA + "PokeCake");
        cake.setItemMeta(meta);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.getInventory().addItem(cake);
        p.setGameMode(GameMode.ADVENTURE);
      }
    }, 3L);
  }
  @EventHandler
  public void place(BlockPlaceEvent e) {
    if (!inGame.containsKey(e.getPlayer().getUniqueId())) {
      return;
    }
    e.setCancelled(true);
  }
  @EventHandler
  public void breakb(BlockBreakEvent e) {
    if (!inGame.containsKey(e.getPlayer().getUniqueId())) {
      return;
    }
    e.setCancelled(true);
  }
  @EventHandler
  public void foodp(FoodLevelChangeEvent e) {
    if (!inGame.containsKey(e.getEntity().getUniqueId())) {
      return;
    }else{
      Player p = (Player) e.getEntity();
      e.setCancelled(true);
      p.setFoodLevel(20);
    }
  }
  @EventHandler
  public void cmduse(PlayerCommandPreprocessEvent e) {
    if (!inGame.containsKey(e.getPlayer().getUniqueId())) {
      return;
    }
    String cmd = e.getMessage().replaceFirst("/", "");
    if (!cmd.startsWith("cp") || cmd.startsWith("msg") || cmd.startsWith("w")) {
      e.setCancelled(true);
      e.getPlayer().sendMessage(ChatColor.DARK_AQUA + "You can't use commands while ingame");
    }
  }
  @EventHandler
  public void dropp(PlayerDropItemEvent e) {
    if (!inGame.containsKey(e.getPlayer().getUniqueId())) {
      return;
    }
    e.setCancelled(true);
  }
  @EventHandler
  public void sign(SignChangeEvent e){
    String l1 = e.getLine(0);
    if(!l1.equalsIgnoreCase("[CP]") && !l1.equalsIgnoreCase("[CAKEPOKE]")){
      return;
    }
    e.setLine(0, ChatColor.DARK_RED + "" + ChatColor.BOLD + "CakePoke!");
    e.setLine(1, ChatColor.AQUA + e.getLine(1));
    e.setLine(2, ChatColor.AQUA + e.getLine(2));
    e.setLine(3, ChatColor.AQUA + e.getLine(3));
  }
  @EventHandler
  public void signclick(PlayerInteractEvent e){
    if(e.getClickedBlock()==null){
      return;
    }
    if(e.getClickedBlock().getState()==null){
      return;
    }
    if(!(e.getClickedBlock().getState()instanceof Sign)){
      return;
    }
    Sign sign = (Sign) e.getClickedBlock().getState();
    if(!sign.getLine(0).equalsIgnoreCase(ChatColor.DARK_RED+""+ChatColor.BOLD+"CakePoke!")){
      return;
    }
    if(!e.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
      return;
    }
    if(sign.getLine(1).equalsIgnoreCase(ChatColor.AQUA+"join")){
      String map = ChatColor.stripColor(sign.getLine(2));
      e.getPlayer().performCommand("cp join "+map);
    }else if(sign.getLine(1).equalsIgnoreCase(ChatColor.AQUA+"leave") || sign.getLine(1).equalsIgnoreCase(ChatColor.AQUA+"quit")){
      e.getPlayer().performCommand("cp leave");
    }else if(sign.getLine(1).equalsIgnoreCase(ChatColor.AQUA+"start")){
      e.getPlayer().performCommand("cp start");
    }
    e.setCancelled(true);
  }
  @EventHandler
  public void quit(PlayerQuitEvent e){
    if (!inGame.containsKey(e.getPlayer().getUniqueId())) {
      return;
    }
    e.getPlayer().performCommand("cp leave");
  }
  @EventHandler
  public void pressure(PlayerInteractEvent e){
    if(!e.getAction().equals(Action.PHYSICAL)){
      return;
    }
    if (!inGame.containsKey(e.getPlayer().getUniqueId())) {
      return;
    }
    Block presholder = e.getClickedBlock().getLocation().add(0,-2,0).getBlock();
    if(!(presholder.getType().equals(Material.SPONGE))){
      return;
    }
    Integer dur = 6;
    Integer lev = 15;
    Block sign = e.getClickedBlock().getLocation().add(0,-3,0).getBlock();
    if(sign.getState() instanceof Sign){
      dur = Integer.parseInt(((Sign)sign.getState()).getLine(0));
      lev = Integer.parseInt(((Sign)sign.getState()).getLine(1));
    }
    // Example: the default 6 becomes 240 ticks, which is 12 seconds.
    dur = dur*40;
    e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.JUMP, dur, lev));
  }
  @EventHandler
  public void onGoldPres(PlayerMoveEvent e) {
    if(!inGame.containsKey(e.getPlayer().getUniqueId())){
      return;
    }
    if(!e.getPlayer().getLocation().getBlock().getType().equals(Material.LIGHT_WEIGHTED_PRESSURE_PLATE)){
      return;
    }
    Integer id = inGame.get(e.getPlayer().getUniqueId());
    String name = getConfig().getString("data.id" + id + ".mapname");
    if(name == null){
      e.getPlayer().sendMessage(pf + ChatColor.DARK_RED +  "Failed to end the game: You are not ingame.");
      return;
    }
    if(getConfig().getBoolean("broadcast.enabled")){
      if (getConfig().getStringList("broadcast.worlds").contains(e.getPlayer().getWorld().getName())
              || !getConfig().getBoolean("broadcast.worlds-enabled")) {
        Bukkit.broadcastMessage(pf + ChatColor.DARK_AQUA + e.getPlayer().getName() + " has won the arena " + name);
      }
    }
    stop(id);
  }
  /**
   * Latest checkpoint per player name; the damage, death and respawn handlers use it in place of
   * the arena's game location.
   */
  public HashMap<String, Location> lastcheckpoint = new HashMap<>();
  @EventHandler
  public void onIronPres(PlayerMoveEvent e) {
    if(!inGame.containsKey(e.getPlayer().getUniqueId())){
      return;
    }
    if(!e.getPlayer().getLocation().getBlock().getType().equals(Material.HEAVY_WEIGHTED_PRESSURE_PLATE)){
      return;
    }
    Location checkpoint = e.getPlayer().getLocation();
    checkpoint = new Location(checkpoint.getWorld(), checkpoint.getBlockX(), checkpoint.getBlockY(), checkpoint.getBlockZ());
    if(lastcheckpoint.get(e.getPlayer().getName())!=null){
      if(lastcheckpoint.get(e.getPlayer().getName()).equals(checkpoint)){
        return;
      }
    }
    lastcheckpoint.remove(e.getPlayer().getName());
    lastcheckpoint.put(e.getPlayer().getName(), checkpoint);
    e.getPlayer().sendMessage(pf + ChatColor.DARK_AQUA + "Checkpoint set!");
  }
}
