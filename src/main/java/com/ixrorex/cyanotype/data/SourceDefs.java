/*
 * Keeps the list of source definitions in memory and reads or writes it to its own config file.
 * Every update goes through set(), which cleans ids, fills blank fields, clamps numbers, drops
 * duplicates and keeps at most MAX entries. It then swaps in a new immutable list. toTag and
 * fromTag convert between that list and a list of tags. load and save wrap that list under a
 * "sources" key in the file.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/** The source kinds the machine can hold, kept in memory and persisted
 *  under config/cyanotype/. */
public final class SourceDefs {
  public static final int MAX = 24;

  private SourceDefs() {}

  public record Def(String id, String name, String icon, int buffer, double feRatio,
                    String adapter) {}

  /**
   * Always an immutable list, replaced wholesale by set() or load, so all() can return it
   * directly.
   */
  private static volatile List<Def> defs = List.of();

  public static List<Def> all() { return defs; }

  /**
   * The id is only trimmed, not passed through cleanId, so the match is exact and case-sensitive.
   */
  public static Def get(String id) {
    if (id == null) return null;
    String k = id.trim();
    for (Def d : defs) if (d.id.equals(k)) return d;
    return null;
  }

  /**
   * Example: " Mana Pool! " becomes "mana pool!", then "mana_pool_", then "mana_pool". The result
   * is cut to 24 chars and may be empty.
   */
  public static String cleanId(String s) {
    String c = s == null ? "" : s.trim().toLowerCase(Locale.ROOT)
        .replaceAll("[^a-z0-9_]+", "_").replaceAll("^_+|_+$", "");
    return c.length() > 24 ? c.substring(0, 24) : c;
  }

  public static void set(List<Def> in) {
    List<Def> out = new ArrayList<>();
    for (Def d : in) {
      String id = cleanId(d.id);
      // Ids are compared after cleaning, so "Mana" and "mana" collide and the first one wins.
      // Entries beyond MAX are dropped.
      if (id.isEmpty() || out.size() >= MAX || out.stream().anyMatch(o -> o.id.equals(id))) continue;
      String name = d.name == null || d.name.isBlank() ? id : d.name.trim();
      // A blank name falls back to the id and is cut to 32 chars. A blank icon becomes the
      // amethyst shard. Buffer is clamped to 1..2,000,000,000, fe ratio to 0..1,000,000, and a
      // null adapter to "".
      out.add(new Def(id, name.length() > 32 ? name.substring(0, 32) : name,
          d.icon == null || d.icon.isBlank() ? "minecraft:amethyst_shard" : d.icon.trim(),
          Math.max(1, Math.min(2_000_000_000, d.buffer)),
          Math.max(0, Math.min(1_000_000, d.feRatio)),
          d.adapter == null ? "" : d.adapter.trim()));
    }
    defs = List.copyOf(out);
  }

  public static class_2499 toTag() {
    class_2499 l = new class_2499();
    for (Def d : defs) {
      class_2487 t = new class_2487();
      t.method_10582("id", d.id); t.method_10582("name", d.name); t.method_10582("icon", d.icon);
      t.method_10569("buffer", d.buffer); t.method_10549("fe_ratio", d.feRatio);
      t.method_10582("adapter", d.adapter);
      l.add(t);
    }
    return l;
  }

  public static void fromTag(class_2499 l) {
    List<Def> in = new ArrayList<>();
    for (int i = 0; i < l.size(); i++) {
      class_2487 t = l.method_10602(i);
      in.add(new Def(t.method_10558("id"), t.method_10558("name"), t.method_10558("icon"),
          t.method_10545("buffer") ? t.method_10550("buffer") : 10_000, t.method_10574("fe_ratio"),
          t.method_10558("adapter")));
    }
    set(in);
  }

  // --- disk (config/cyanotype/sources.snbt) -------------------------------
  private static Path file() {
    return Platform.configDir()
        .resolve("cyanotype").resolve("sources.snbt");
  }

  public static synchronized void load() {
    Path f = file();
    // A fresh install starts with a single mana source, which is saved at once.
    if (!Files.exists(f)) {     // no file yet: start with the mana source
      set(List.of(new Def("mana", "Mana", "botania:mana_pool", 100_000, 0,
          "botania_mana")));
      save();
      return;
    }
    defs = List.of(); // cleared first, so an unreadable file leaves no sources
    var t = SafeIO.readSnbt(f);
    // A null read leaves the list empty.
    if (t != null) fromTag(t.method_10554("sources", 10));
  }

  public static synchronized void save() {
    try {
      Files.createDirectories(file().getParent());
      class_2487 t = new class_2487();
      // Wrapped under "sources", the key load() reads back.
      t.method_10566("sources", toTag());
      SafeIO.writeSnbt(file(), t);
    } catch (IOException e) {
      LogUtils.getLogger().error("Error saving sources", e);
    }
  }
}
