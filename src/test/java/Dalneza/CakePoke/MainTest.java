/*
 * Tests CakePoke end to end by typing action lines into one org.bukkit.Server and checking what it
 * printed for each receiver, or what the plug-in saved in config.yml. run creates the server
 * lazily in the JUnit temporary folder, and JUnit makes a new instance per test method, so each
 * test starts with no server and an empty folder. Within a test, server and plug-in state persist
 * across run calls, but each call returns only the output of its own lines. ARENA and SECOND are
 * reusable setup scripts, started chains them into a running game, and assertHas checks
 * substrings.
 */
package Dalneza.CakePoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs CakePoke on the stand-in server, loaded by its plugin.yml, through the actions that a server owner types. */
class MainTest {
  /** An operator sets up the map Arena: spawn at 0 64 0 facing yaw 90 pitch 10, lobby at 10 64 0, game point at 20 64 0 facing yaw 180 pitch 5. */
  static final String[] ARENA = {"join Op op", "join Bob", "Op /cp createmap Arena", "move Op 0 64 0 90 10", "Op /cp setup spawn Arena",
      "move Op 10 64 0", "Op /cp setup lobby Arena", "move Op 20 64 0 180 5", "Op /cp setup game Arena", "move Op 0 64 0"};
  /** A second map, Second, with all its places at 50 64 0, where Cid waits in the lobby. */
  static final String[] SECOND = {"join Cid", "Op /cp createmap Second", "move Op 50 64 0", "Op /cp setup spawn Second", "Op /cp setup lobby Second",
      "Op /cp setup game Second", "Cid /cp join Second"};
  /**
   * Nine identical cake entries as List.toString prints them: repeat(8) gives eight entries each
   * followed by ", ", and the ninth closes the list without one.
   */
  static final String CAKES = "1 CAKE \"Cake\" {KNOCKBACK=10}, ".repeat(8) + "1 CAKE \"Cake\" {KNOCKBACK=10}";
  /**
   * What look prints for a player back at Arena's spawn, with ARENA's yaw 90 and pitch 10, in
   * survival, with nothing held, no effects and no sidebar.
   */
  static final String AT_SPAWN = "world 0 64 0 yaw 90.0 pitch 10.0, SURVIVAL, health 20.0, food 20, items [], effects [], sidebar none";

  @TempDir
  File folder;
  Server server;
  ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Types the lines into the server, started on the first call, and returns what they printed. */
  String run(String... lines) throws Exception {
    out.reset();
    // Creating the server also loads and enables the plug-in from target/classes, so the compiled
    // classes and plugin.yml must already exist, and the enable messages land in the first call's
    // output.
    if (server == null) {
      server = new Server(folder, new PrintStream(out, true));
      server.load(new File("target/classes"));
    }
    for (String line : lines) {
      // Server.act catches runtime exceptions and prints them to the console, so a malformed line
      // shows up in the returned text rather than failing the test.
      server.act(line);
    }
    return out.toString();
  }

  /** The arena set up, then the lines given, then Op and Bob joined and the countdown run out. */
  String started(String... before) throws Exception {
    run(ARENA);
    run(before);
    // 1200 ticks run out the countdown: the last message, 1 second, comes at tick 1180, and the
    // start check follows within 20 ticks.
    return run("Op /cp join Arena", "Bob /cp join Arena", "tick 1200");
  }

  File config() {
    return new File(folder, "plugins/CakePoke/config.yml");
  }

  static void assertHas(String output, String... expected) {
    for (String line : expected) {
      assertTrue(output.contains(line), "no '" + line + "' in:\n" + output);
    }
  }

  @Test
  void enableWritesTheDefaultsAndTheBroadcastSection() throws Exception {
    assertHas(run(), "console: [CP] Enabled CakePoke succesfull");
    assertHas(Files.readString(config().toPath()), "broadcast:\n  enabled: true\n  worlds-enabled: false\n", "defaults:\n  minplayers: 2\n  maxplayers: 8\n");
  }

  @Test
  void cpWithoutArgumentsShowsTheHelpToPlayersOnly() throws Exception {
    String output = run("join Bob", "Bob /cp", "/cp");
    assertHas(output, "Bob: [CP] ----- [Player Help] -----", "Bob: [CP] /cp setup maxplayers <MaxPlayers> <MapName>");
    assertHas(output, "console: [CP] This command can't be use in console");
  }

  @Test
  void createmap() throws Exception {
    String output = run("join Op op", "join Bob", "Op /cp createmap Arena", "Op /cp createmap Other", "Op /cp createmap",
        "Op /cp createmap ARENA", "Bob /cp createmap Mine");
    // Arena gets id 0 and Other gets id 1. ARENA is refused as a duplicate, the bare command gets
    // the usage line and Bob lacks permission, so no map reaches id 2.
    assertHas(output, "Op: [CP] Succesfull created map: Arena (0)", "Op: [CP] Succesfull created map: Other (1)", "Op: [CP] /cp createmap <MapName>",
        "Op: [CP] Map does already exist", "Bob: [CP] You don't have permissions to execute that command");
    assertFalse(output.contains("(2)"));
    assertHas(Files.readString(config().toPath()), "  id1:\n    mapname: Other\n    maxplayers: 8\n    minplayers: 2\n");
  }

  @Test
  void removemapFreesTheNameAndTheId() throws Exception {
    run("join Op op", "Op /cp createmap Arena", "Op /cp createmap Other");
    // The removal echoes the name as typed, and Third then reuses the freed id 0.
    String output = run("Op /cp removemap ARENA", "Op /cp createmap Third", "Op /cp removemap Typo", "Op /cp join Arena");
    assertHas(output, "Op: [CP] Succesfull removed map: ARENA (0)", "Op: [CP] Succesfull created map: Third (0)",
        "Op: [CP] Map does not exist", "Op: [CP] Map not found");
  }

  @Test
  void setupStoresPlacesAndPlayerCounts() throws Exception {
    run(ARENA);
    assertHas(run("Op /cp setup spawn Typo", "Op /cp setup minplayers 3 Arena", "Op /cp setup maxplayers 4 Arena", "Op /cp setup minplayers lots Arena"),
        "Op: [CP] Setup succesfull: minplayers", "Op: [CP] Setup succesfull: maxplayers", "Op: [CP] lots is not a number!", "Op: [CP] Map not found");
    // Places are stored as world,x,y,z,pitch,yaw. The lobby move gave no angles, so Op kept yaw 90
    // and pitch 10, which is why lobby also reads 10.0,90.0.
    assertHas(Files.readString(config().toPath()), "maxplayers: 4\n    minplayers: 3\n", "spawn: world,0,64,0,10.0,90.0\n",
        "lobby: world,10,64,0,10.0,90.0\n", "game: world,20,64,0,5.0,180.0\n");
  }

  @Test
  void joinSendsToTheLobbyOrSaysWhyNot() throws Exception {
    run(ARENA);
    // The joins hit one refusal each, in order: Cid holds stone, Bob names no map, then an unknown
    // map, then Bare, which has no places. After two joins, Bob's repeat is refused, and Dan
    // arrives after Op forced the start.
    String output = run("Op /cp createmap Bare", "join Cid", "give Cid STONE", "Cid /cp join Arena", "Bob /cp join", "Bob /cp join Nowhere",
        "Bob /cp join Bare", "Op /cp join Arena", "Bob /cp join Arena", "Bob /cp join Arena", "look Bob", "Op /cp start", "join Dan", "Dan /cp join Arena");
    assertHas(output, "Cid: [CP] You need a empty inventory before you can join", "Bob: [CP] /cp join <MapName>", "Bob: [CP] Map not found",
        "Bob: [CP] Setup not complete!", "Op: [CP] Bob joined the game (2/8)", "Bob: [CP] You are already ingame!",
        "look Bob: world 10 64 0 yaw 90.0 pitch 10.0", "Dan: [CP] This map has already started!.");
  }

  @Test
  void countdownCountsAndFailsWithTooFewPlayers() throws Exception {
    run(ARENA);
    run("Op /cp join Arena", "Bob /cp join Arena");
    int[] at = {1, 600, 800, 1000, 1100, 1120, 1140, 1160, 1180};
    String[] left = {"60", "30", "20", "10", "5", "4", "3", "2", "1"};
    // Each round runs silently until one tick before at[i], then expects the message on that tick.
    // For i = 1 it runs 600 - 1 - 1 = 598 silent ticks, then expects 30 seconds on tick 600.
    for (int i = 0, tick = 0; i < at.length; tick = at[i++]) {
      assertEquals("", run("tick " + (at[i] - tick - 1)));
      assertHas(run("tick 1"), "Bob: [CP] Starting in " + left[i] + " seconds...");
    }
    // Bob leaving at tick 1180 leaves one player, below minplayers 2, so the check in the next 20
    // ticks fails instead of starting the game.
    String end = run("Bob /cp leave", "tick 20");
    assertHas(end, "Op: [CP] Failed to start game: to less players");
    assertFalse(end.contains("Succes with CakePoke"));
    assertHas(run("Bob /cp join Arena", "tick 1200"), "Bob: [CP] Succes with CakePoke!");
  }

  @Test
  void startGivesCakesAtTheGamePoint() throws Exception {
    String output = started(SECOND);
    assertHas(output, "Bob: [CP] Succes with CakePoke!");
    assertFalse(output.contains("Cid:"));
    assertHas(run("look Bob"), "look Bob: world 20 64 0 yaw 180.0 pitch 5.0, ADVENTURE, health 20.0, food 20, items [" + CAKES
        + "], effects [], sidebar -----[Cakepoke]----- {Op=0, Bob=0}");
    // Cid is untouched. His yaw 180 and pitch 5 come from Second's lobby, because Op still had
    // those angles from ARENA's game setup.
    assertHas(run("look Cid"), "look Cid: world 50 64 0 yaw 180.0 pitch 5.0, SURVIVAL, health 20.0, food 20, items [], effects [], sidebar none");
  }

  @Test
  void stopSendsEveryoneBackAndFreesTheMap() throws Exception {
    started(SECOND);
    // Stopping Arena sends Bob to spawn and leaves Cid in Second. The rejoin counting 1/8 shows
    // the player list was emptied.
    assertHas(run("Op /cp stop Typo", "Op /cp stop Arena", "look Bob", "look Cid", "Bob /cp join Arena"), "Op: [CP] Map not found", "look Bob: " + AT_SPAWN,
        "look Cid: world 50 64 0", "Bob: [CP] Bob joined the game (1/8)");
  }

  @Test
  void leavingStopsAGameBelowMinplayers() throws Exception {
    started();
    // Bob quitting leaves Op alone, below minplayers 2, so the game stops. After that, a lone
    // lobby player can leave, and a second leave is refused.
    assertHas(run("quit Bob", "look Op"), "Op: [CP] Bob quit the game (1/8)", "look Op: " + AT_SPAWN);
    assertHas(run("Op /cp join Arena", "Op /cp leave", "look Op", "Op /cp leave"), "Op: [CP] Op quit the game (0/8)", "look Op: " + AT_SPAWN,
        "Op: [CP] You are not ingame, can't quit the game.");
  }

  @Test
  void inGameTheWorldAndOtherCommandsAreLocked() throws Exception {
    started();
    // The kept cakes, food 20 and missing win show that placing, dropping and hunger were all
    // blocked.
    String output = run("place Bob 31 64 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "move Bob 31 64 0", "drop Bob", "hunger Bob 5", "look Bob", "Bob /spawn");
    assertHas(output, "food 20, items [" + CAKES + "]", "Bob: You can't use commands while ingame");
    assertFalse(output.contains("has won"));
    // A plate laid by the block action raises no event. Bob's break is cancelled, so the plate
    // remains and stepping on it wins.
    assertHas(run("block 30 64 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "break Bob 30 64 0", "move Bob 30 64 0"), "Bob: [CP] Bob has won the arena Arena");
  }

  @Test
  void damageCountsDeathsAndSendsBack() throws Exception {
    started();
    // After a fall of 30 and a void hit of 1, Bob is at the game point at full health with one
    // death counted.
    assertHas(run("damage Bob FALL 30", "damage Bob VOID 1", "look Bob"), "look Bob: world 20 64 0 yaw 180.0 pitch 5.0, ADVENTURE, health 20.0",
        "{Op=0, Bob=1}");
    // Bob ends on the checkpoint block with yaw 0 and pitch 0, not the yaw 180 he stepped on with.
    // He has 20 - 5 = 15 health and two deaths.
    assertHas(run("block 25 64 0 HEAVY_WEIGHTED_PRESSURE_PLATE", "move Bob 25 64 0", "damage Bob ENTITY_ATTACK 25", "damage Bob ENTITY_ATTACK 5 Op",
        "look Bob"), "look Bob: world 25 64 0 yaw 0.0 pitch 0.0, ADVENTURE, health 15.0", "{Op=0, Bob=2}");
  }

  @Test
  void deathRespawnsWithNewCakes() throws Exception {
    started();
    // Op's lethal hit prints no death message. Bob first respawns empty-handed with Bob=2, and
    // three ticks later he holds nine PokeCake cakes.
    String output = run("damage Bob ENTITY_ATTACK 30 Op", "look Bob", "tick 3", "look Bob");
    assertFalse(output.contains("died"));
    assertHas(output, "look Bob: world 20 64 0 yaw 180.0 pitch 5.0, ADVENTURE, health 20.0, food 20, items [], effects [], sidebar -----[Cakepoke]----- {Op=0, Bob=2}",
        "items [" + CAKES.replace("\"Cake\"", "\"PokeCake\"") + "]");
  }

  @Test
  void signsRunTheirCommands() throws Exception {
    run(ARENA);
    // Signs headed [cp], [CakePoke] or [CP] act, while the hello sign does nothing. That is why
    // Bob's later click on the join sign is not refused as already ingame.
    String output = run("sign Op 5 64 5 [cp]|join|Arena|", "sign Op 6 64 5 [CakePoke]|leave||", "sign Op 7 64 5 [CP]|start||",
        "sign Op 8 64 5 hello|join|Arena|", "click Bob 8 64 5", "click Bob 5 64 5", "click Op 5 64 5", "click Op 7 64 5", "click Bob 6 64 5");
    assertHas(output, "Bob: [CP] Bob joined the game (1/8)", "Op: [CP] Op joined the game (2/8)", "Op: [CP] Succes with CakePoke!",
        "Op: [CP] Bob quit the game (1/8)");
    assertFalse(output.contains("already ingame"));
  }

  @Test
  void jumpPadGivesJumpFromItsSign() throws Exception {
    started();
    assertHas(run("block 30 62 0 SPONGE", "block 30 64 0 STONE_PRESSURE_PLATE", "move Bob 30 64 0", "look Bob"), "effects [JUMP 240 15]");
    assertHas(run("block 31 62 0 SPONGE", "block 31 64 0 STONE_PRESSURE_PLATE", "sign Op 31 61 0 3|2||", "move Bob 31 64 0", "look Bob"),
        "effects [JUMP 120 2]");
  }

  @Test
  void ironPlateSetsTheCheckpointOnce() throws Exception {
    started();
    // The move to 25.5 floors to the same block, 25, so only the plate at 25 and then the new one
    // at 26 set a checkpoint.
    String output = run("block 25 64 0 HEAVY_WEIGHTED_PRESSURE_PLATE", "block 26 64 0 HEAVY_WEIGHTED_PRESSURE_PLATE", "move Bob 25 64 0",
        "move Bob 25.5 64 0.5", "move Bob 26 64 0");
    // split yields one more piece than there are matches. The trailing newline keeps the last
    // piece non-empty, so it is not dropped.
    assertEquals(2, output.split("Bob: \\[CP\\] Checkpoint set!").length - 1);
  }

  @Test
  void goldPlateWinsAndStopsTheArena() throws Exception {
    started();
    assertHas(run("block 40 64 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "move Bob 40 64 0", "look Op"), "Op: [CP] Bob has won the arena Arena",
        "console: [CP] Bob has won the arena Arena", "look Op: " + AT_SPAWN);
  }

  @Test
  void winIsNotBroadcastOutsideTheListedWorldsOfAnExistingConfig() throws Exception {
    config().getParentFile().mkdirs();
    // This config limits broadcasts to a world named lobby and gives map Old minplayers 1, so Bob
    // alone can start it.
    Files.writeString(config().toPath(), "broadcast:\n  enabled: true\n  worlds-enabled: true\n  worlds:\n  - lobby\n"
        + "data:\n  id0:\n    mapname: Old\n    maxplayers: 8\n    minplayers: 1\n    spawn: world,0,64,0,10.0,90.0\n"
        + "    lobby: world,10,64,0,0.0,0.0\n    game: world,20,64,0,0.0,0.0\ndata2:\n  mapnames:\n    old: 0\n");
    // The game runs in world, which is not listed, so the win sends Bob to spawn without any has
    // won line.
    String output = run("join Bob", "Bob /cp join Old", "tick 1200", "block 40 64 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "move Bob 40 64 0", "look Bob");
    assertHas(output, "Bob: [CP] Succes with CakePoke!", "look Bob: " + AT_SPAWN);
    assertFalse(output.contains("has won"));
    assertHas(Files.readString(config().toPath()), "worlds-enabled: true", "defaults:");
  }

  @Test
  void disableStopsRunningArenas() throws Exception {
    started();
    assertHas(run("stop", "look Bob"), "look Bob: " + AT_SPAWN);
  }
}
