package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.fabric.FabricExample;

/** What the Fabric tests share: the Fabric start in a game folder of its own, driven from its console as a player types. */
abstract class GameConsole {
    /**
     * Each test gets its own folder, so config files and the world never carry over between tests.
     */
    @TempDir
    Path dir;

    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    Host h;

    /** Writes the files (config/cyanotype paths and contents), then starts on world w1 as Dev with operator level op. */
    void start(int op, String... files) throws Exception {
        // Files come as name and content pairs. An odd count throws on the missing content.
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        // The print stream flushes itself, so each line's output is in the buffer as soon as
        // h.line returns.
        h = FabricExample.start(dir.resolve("w1"), "Dev", op, new PrintStream(buf, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        // The null check lets a test that already called stop() end without stopping twice.
        if (h != null) FabricExample.stop(h);
        h = null;
    }

    void write(String name, String text) throws Exception {
        Path f = dir.resolve("config/cyanotype/" + name);
        Files.createDirectories(f.getParent());
        Files.writeString(f, text);
    }

    String file(String name) throws Exception {
        return Files.readString(dir.resolve("config/cyanotype/" + name));
    }

    /** Runs the lines and returns what the player saw. */
    String run(String... lines) {
        // Only what these lines produce is returned, because earlier output is dropped.
        buf.reset();
        for (String l : lines) h.line(l);
        return buf.toString(StandardCharsets.UTF_8);
    }

    static void has(String out, String... texts) {
        for (String t : texts) assertTrue(out.contains(t), () -> "expected '" + t + "' in:\n" + out);
    }

    /** How many of the item the player carries. */
    static int count(class_3222 p, String item) {
        // This sums the stack sizes of every inventory stack whose registry id equals item.
        return p.method_31548().field_7547.stream().filter(s -> item.equals(class_7923.field_41178.method_10221(s.method_7909()).toString()))
                .mapToInt(class_1799::method_7947).sum();
    }

    int count(String item) {
        return count(h.player, item);
    }
}
