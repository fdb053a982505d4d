package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for Minecraft's client/option/GameOptions: language, use and inventory keys, frame-rate limit, key bindings from options.txt. */
public class class_315 {
    private final class_7172<Integer> maxFps = new class_7172<>("options.framerateLimit", 120);
    /** language */ public String field_1883 = "en_us";
    /** useKey (right mouse button) */ public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.MOUSE, 1, "key.categories.gameplay");

    /** inventoryKey (E) */ public final class_304 inventoryKey = new class_304("key.inventory", class_3675.class_307.field_1668, 69, "key.categories.inventory");

    /** Host: reads the key bindings of options.txt in the game folder, lines "key_<binding>:key.keyboard.<key>". */
    public void load(Path gameDir) throws IOException {
        Path f = gameDir.resolve("options.txt");
        if (!Files.isRegularFile(f)) return;
        for (String l : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            int i = l.indexOf(':');
            // Only key_ lines are read. Minecraft loads every option in the file.
            if (l.startsWith("key_") && i > 0) class_304.bind(l.substring(4, i), class_3675.keyCode(l.substring(i + 1).trim().replace("key.keyboard.", "")));
        }
    }

    /** getMaxFps */ public class_7172<Integer> method_42524() { return maxFps; }
}
