package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the built plug-in jar in the stand-in server and reads what it prints. */
abstract class ServerTest {
    @TempDir
    Path dir;
    Server server;
    private int mark;

    void start(String... standIns) throws Exception {
        server = new Server(dir.toFile());
        mark = 0;
        server.load(System.getProperty("plugin.jar"));
        for (String name : standIns) server.load(name);
        server.enable();
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null) server.stop();
    }

    File file(String path) {
        return dir.resolve("plugins/WildRTP").resolve(path).toFile();
    }

    /** Sets config.yml values and reloads from the console. */
    void config(Object... pathsAndValues) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        config.save(file("config.yml"));
        run("/wild reload");
    }

    void run(String... lines) throws Exception {
        for (String line : lines) server.console(line);
    }

    /** Waits for the text after the last one awaited and returns the rest of its line. */
    String await(String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            String out = server.output().substring(mark);
            int at = out.indexOf(text);
            if (at >= 0) {
                mark += at + text.length();
                return out.substring(at + text.length()).lines().findFirst().orElse("");
            }
            Thread.sleep(50);
        }
        return fail("Not printed: " + text + "\n" + server.output().substring(mark));
    }

    /** What is printed in the next seconds. */
    String settle(double seconds) throws Exception {
        Thread.sleep((long) (seconds * 1000));
        String out = server.output().substring(mark);
        mark += out.length();
        return out;
    }

    /** The next teleport of the player: world, x, y, z. */
    String[] teleport(String player) throws Exception {
        return await("[" + player + "] teleported to ").split(" ");
    }
}
