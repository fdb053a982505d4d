package com.ixrorex.cyanotype.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2522;

import org.slf4j.Logger;

/**
 * Atomic and backup-aware writing:
 *
 * <ul>
 *   <li>the payload is written to a {@code .tmp};</li>
 *   <li>the previous file is copied to {@code .bak};</li>
 *   <li>the {@code .tmp} is moved over the real file (atomic when the filesystem allows it).</li>
 * </ul>
 *
 * The loader retries with the backup if the main file is unreadable.
 */
public final class SafeIO {

    private static final Logger LOGGER = LogUtils.getLogger();

    private SafeIO() {}

    /** Writes the tag as SNBT text through {@link #write}. */
    public static void writeSnbt(Path file, class_2487 tag) throws IOException {
        write(file, class_2512.method_32271(tag));
    }

    /** Atomically writes {@code file}, keeping a {@code .bak} of the previous
     *  version. A failed backup is only logged. */
    public static void write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        // Writing into a temporary first means a crash mid-write leaves the real file untouched.
        Files.writeString(tmp, content, StandardCharsets.UTF_8);
        // Defense in depth: never switch in a suspicious 0-byte temporary.
        if (Files.size(tmp) == 0L && !content.isEmpty())
            throw new IOException("temporary file is empty: " + tmp);

        // Preserve the current version as .bak (best-effort: a failure here
        // does not block the actual save).
        try {
            // An empty current file is not copied, so it never overwrites a good backup.
            if (Files.exists(file) && Files.size(file) > 0L) {
                Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOGGER.warn("Could not keep a backup of {}: {}", file, e.getMessage());
        }

        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Without atomic move support the replace may briefly expose a partial state, but the
            // temporary is already complete.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Reads file as SNBT. If the main file is not readable, it tries with
     * {@code .bak}. Returns {@code null} only if neither of them is loadable.
     */
    public static class_2487 readSnbt(Path file) {
        class_2487 t = tryRead(file);
        if (t != null) return t;
        // The backup is only tried when the main file is missing, blank or fails to parse.
        Path bak = file.resolveSibling(file.getFileName() + ".bak");
        if (Files.exists(bak)) {
            t = tryRead(bak);
            if (t != null) LOGGER.warn("{} could not be read: its backup ({}) was loaded instead",
                    file, bak.getFileName());
        }
        return t;
    }

    private static class_2487 tryRead(Path file) {
        try {
            if (!Files.exists(file)) return null;
            String content = Files.readString(file, StandardCharsets.UTF_8);
            // Blank content is treated as unreadable so the backup gets a chance.
            if (content.isBlank()) { LOGGER.error("{} is empty", file); return null; }
            return class_2522.method_10718(content);
        } catch (Exception e) {
            LOGGER.error("Error reading {}: {}", file, e.getMessage());
            return null;
        }
    }
}
