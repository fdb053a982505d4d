package com.ixrorex.cyanotype;

import com.ixrorex.cyanotype.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-time data migration from the pre-rename mod id ("aeroassembler"):
 * files keep their bytes, only the names on disk change. A file is moved
 * only when the target does not exist yet.
 */
public final class Migration {

    /**
     * The logger name stays fixed, independent of MODID.
     */
    private static final Logger LOG = LoggerFactory.getLogger("Cyanotype Research");

    /** The pre-rename MODID, used as the old file-name prefix. */
    private static final String OLD = "aeroassembler";

    private Migration() {
    }

    /** Renames the config folder and the client config file. */
    public static void config() {
        Path cfg = Platform.configDir();
        // Moves the whole directory at once; if the new directory already exists, the old one is
        // left untouched.
        move(cfg.resolve(OLD), cfg.resolve(Cyanotype.MODID));
        move(cfg.resolve(OLD + "-client.toml"), cfg.resolve(Cyanotype.MODID + "-client.toml"));
    }

    /** Renames the per-world mod data files from the old mod id. */
    public static void world(MinecraftServer server) {
        // Only these three names are migrated. Any other old-prefixed data file keeps its name.
        Path data = server.method_27050(class_5218.field_24188).resolve("data");
        for (String n : new String[]{"progress", "teams", "furnace_owners"}) {
            move(data.resolve(OLD + "_" + n + ".dat"), data.resolve(Cyanotype.MODID + "_" + n + ".dat"));
        }
    }

    /** Moves if the target does not exist yet; best-effort, logs and moves on. */
    private static void move(Path from, Path to) {
        try {
            // Never overwrites: once the target exists, the old file stays where it is, so running
            // this again is harmless. A missing source is the normal case after the first run.
            if (!Files.exists(from) || Files.exists(to)) {
                return;
            }
            // Without options, Files.move fails if the source and target are on different file
            // stores. The catch below logs that failure and carries on.
            Files.move(from, to);
            LOG.info("Migrated {} -> {}", from.getFileName(), to.getFileName());
        } catch (Exception e) {
            LOG.warn("Could not migrate {}: {}", from, e.toString());
        }
    }
}
