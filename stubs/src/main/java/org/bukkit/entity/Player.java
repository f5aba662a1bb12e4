// Stand-in of the Bukkit API: a player online on the stand-in server.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements Entity, CommandSender {
  private final Server server;
  private final String name;
  private final boolean op;
  private Location location;
  private double health = 20;
  private int foodLevel = 20;
  private GameMode gameMode = GameMode.SURVIVAL;
  private Scoreboard scoreboard;
  private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
  private final PlayerInventory inventory = new PlayerInventory();
  private final InventoryView openInventory = new InventoryView();

  public Player(Server server, String name, boolean op, Location location) {
    this.server = server;
    this.name = name;
    this.op = op;
    this.location = location;
    scoreboard = server.getScoreboardManager().getMainScoreboard();
  }

  @Override
  public EntityType getType() {
    return EntityType.PLAYER;
  }

  /**
   * The ID here is derived only from the name, so equal names share one; Bukkit gives each player
   * their account's ID.
   */
  public UUID getUniqueId() {
    return UUID.nameUUIDFromBytes(name.getBytes());
  }

  public String getName() {
    return name;
  }

  @Override
  public void sendMessage(String message) {
    server.print(name, message);
  }

  public boolean hasPermission(String permission) {
    return op || server.isDefaultPermission(permission);
  }

  /**
   * Always returns true here; Bukkit returns false when the command is not found or fails.
   */
  public boolean performCommand(String command) {
    server.dispatch(this, command);
    return true;
  }

  public Location getLocation() {
    return location;
  }

  public World getWorld() {
    return location.getWorld();
  }

  public void teleport(Location location) {
    this.location = location;
  }

  public void playSound(Location location, Sound sound, float volume, float pitch) {
    // A sound is for the game client, which the stand-in server has none of.
  }

  public double getHealth() {
    return health;
  }

  /**
   * Any value is accepted here; Bukkit throws for health below zero or above the maximum.
   */
  public void setHealth(double health) {
    this.health = health;
  }

  /**
   * Returns a new instance on each call, where Bukkit returns the player's own one.
   */
  public AttributeInstance getAttribute(Attribute attribute) {
    return new AttributeInstance(attribute);
  }

  public int getFoodLevel() {
    return foodLevel;
  }

  public void setFoodLevel(int foodLevel) {
    this.foodLevel = foodLevel;
  }

  public GameMode getGameMode() {
    return gameMode;
  }

  public void setGameMode(GameMode gameMode) {
    this.gameMode = gameMode;
  }

  public Scoreboard getScoreboard() {
    return scoreboard;
  }

  public void setScoreboard(Scoreboard scoreboard) {
    this.scoreboard = scoreboard;
  }

  public void addPotionEffect(PotionEffect effect) {
    effects.put(effect.getType(), effect);
  }

  public Collection<PotionEffect> getActivePotionEffects() {
    return effects.values();
  }

  public PlayerInventory getInventory() {
    return inventory;
  }

  public InventoryView getOpenInventory() {
    return openInventory;
  }

  public void updateInventory() {
    // Sends the inventory to the game client, which the stand-in server has none of.
  }
}
