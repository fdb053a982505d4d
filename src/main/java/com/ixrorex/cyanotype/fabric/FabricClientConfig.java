/*
 * Keeps client settings in a flat map from "group.key" to raw strings, filled lazily from a simple
 * toml-like file on first access and rewritten whole on every set. The reader understands only
 * [group] headers, key = value lines, and full-line or trailing # comments, with no quoting. save
 * walks ClientConfig.all() in order and opens a new section header whenever the group changes from
 * the previous entry. Every public method is synchronized and calls ensureLoaded before touching
 * the map.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Config backend reading and writing a toml file at
 * <code>config/cyanotype-client.toml</code>.
 */
final class FabricClientConfig implements ClientConfig.Backend {

  private final Path file = Platform.configDir().resolve("cyanotype-client.toml");
  /**
   * Holds both the values read from disk and the values set since, so a set keeps every other
   * value the file had; keys not in the registry stay in the map but are never written back.
   */
  private final Map<String, String> values = new HashMap<>();
  private boolean loaded;

  private synchronized void ensureLoaded() {
    if (loaded) return;
    // Set before reading, so a failed or partial read is never retried; whatever was parsed stays
    // and defaults cover the rest.
    loaded = true;
    if (!Files.isRegularFile(file)) {
      // The map is still empty here, so the new file holds only the defaults.
      save(); // materialize a fresh file so a user editing it sees every option
      return;
    }
    try {
      String group = "";
      for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#")) continue;
        // Keys before any header get group "", so "fov = 70" there is stored as ".fov"; after
        // "[render]", "fov = 70 # deg" becomes "render.fov" mapped to "70".
        if (line.startsWith("[") && line.endsWith("]")) {
          group = line.substring(1, line.length() - 1).trim();
          continue;
        }
        // Only the first '=' splits the line, so the value may itself contain '='; lines with no
        // '=' are skipped.
        int eq = line.indexOf('=');
        if (eq < 0) continue;
        String val = line.substring(eq + 1).trim();
        int hash = val.indexOf('#'); // trailing comment
        if (hash >= 0) val = val.substring(0, hash).trim();
        values.put(group + "." + line.substring(0, eq).trim(), val);
      }
    } catch (IOException | RuntimeException ex) {
      LogUtils.getLogger().warn("Cyanotype Research: could not read {}: {}", file, ex.toString());
    }
  }

  /** Rewrites the whole file from the registry, keeping known values and filling defaults. */
  private synchronized void save() {
    StringBuilder sb = new StringBuilder();
    // Null at the start, so the first entry always writes a header, and each later header is
    // preceded by a blank line.
    String open = null;
    for (Object o : ClientConfig.all()) {
      String group, key, comment, range, def;
      if (o instanceof ClientConfig.Bool b) {
        group = b.group;
        key = b.key;
        comment = b.comment;
        range = "";
        def = String.valueOf(b.def);
      } else {
        // Any entry that is not a Bool is cast to Int.
        ClientConfig.Int i = (ClientConfig.Int) o;
        group = i.group;
        key = i.key;
        comment = i.comment;
        range = "Range: " + i.min + " ~ " + i.max;
        def = String.valueOf(i.def);
      }
      if (!group.equals(open)) {
        if (open != null) sb.append('\n');
        sb.append('[').append(group).append("]\n");
        open = group;
      }
      sb.append("\t#").append(comment).append('\n');
      if (!range.isEmpty()) sb.append("\t#").append(range).append('\n');
      // Writes the stored raw string if there is one, so an out-of-range or unparsable value is
      // kept in the file as typed; otherwise the default is written.
      sb.append('\t').append(key).append(" = ").append(values.getOrDefault(group + "." + key, def)).append('\n');
    }
    try {
      Files.createDirectories(file.getParent());
      Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      LogUtils.getLogger().warn("Cyanotype Research: could not write {}: {}", file, ex.toString());
    }
  }

  @Override
  public synchronized boolean getBool(ClientConfig.Bool o) {
    ensureLoaded();
    String v = values.get(o.group + "." + o.key);
    // Only a missing key yields the default; any other text except a case-insensitive "true", such
    // as "yes", reads as false.
    return v == null ? o.def : "true".equalsIgnoreCase(v);
  }

  @Override
  public synchronized void setBool(ClientConfig.Bool o, boolean v) {
    ensureLoaded();
    values.put(o.group + "." + o.key, String.valueOf(v));
    save();
  }

  @Override
  public synchronized int getInt(ClientConfig.Int o) {
    ensureLoaded();
    String v = values.get(o.group + "." + o.key);
    if (v == null) return o.def;
    try {
      // Clamps into [min, max]: with min 0 and max 10, "15" gives 10 and "-3" gives 0.
      return Math.max(o.min, Math.min(o.max, Integer.parseInt(v)));
    } catch (NumberFormatException ex) {
      return o.def; // garbage value falls back to the default
    }
  }

  @Override
  public synchronized void setInt(ClientConfig.Int o, int v) {
    ensureLoaded();
    // Stored unclamped; getInt clamps when it is read back.
    values.put(o.group + "." + o.key, String.valueOf(v));
    save();
  }
}
