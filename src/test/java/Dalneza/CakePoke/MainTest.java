package Dalneza.CakePoke;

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
  @TempDir
  File folder;
  Server server;
  ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Types the lines into the server, started on the first call, and returns what they printed. */
  String run(String... lines) throws Exception {
    out.reset();
    if (server == null) {
      server = new Server(folder, new PrintStream(out, true));
      server.load(new File("target/classes"));
    }
    for (String line : lines) {
      server.act(line);
    }
    return out.toString();
  }

  String config() throws Exception {
    return Files.readString(new File(folder, "plugins/CakePoke/config.yml").toPath());
  }

  @Test
  void enable() throws Exception {
    assertTrue(run().contains("console: [CP] Enabled CakePoke succesfull"));
    assertTrue(config().contains("defaults:\n  minplayers: 2\n  maxplayers: 8\n"));
  }
}
