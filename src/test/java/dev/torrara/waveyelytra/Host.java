package dev.torrara.waveyelytra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import standin.Launch;

/** Starts the mod in the stand-in host, as the README's start command does, and types commands into it. */
final class Host {
    static final Path CONFIG = Path.of("config", "waveyelytra.json");

    private Host() {
    }

    /** Runs the commands (one a line) with this config file (null: none yet) and returns what was printed. */
    static String run(String config, String commands) throws IOException {
        Files.deleteIfExists(Path.of("config", "waveyelytra-README.txt"));
        Files.deleteIfExists(CONFIG);
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Consumer<String> game = Launch.start();
            commands.lines().forEach(game);
        } finally {
            System.setOut(out);
        }
        out.print(printed.toString(StandardCharsets.UTF_8));
        return printed.toString(StandardCharsets.UTF_8);
    }

    static long count(String printed, String part) {
        return printed.lines().filter(l -> l.contains(part)).count();
    }
}
