/*
 * Holds the server-wide settings as static volatile fields and moves them to and from one settings
 * file. load() first puts every field back to its default, then overwrites from the file, clamping
 * numbers to fixed ranges and cleaning locale and run lists. save() writes toTag(), which also
 * embeds the list, currency and source definitions. Each field is volatile on its own, so other
 * threads see each latest value but no consistent snapshot across fields. load() and save() are
 * synchronized with each other.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

import org.slf4j.Logger;

/** Server-wide settings, stored in config/cyanotype/settings.snbt. */
public final class ServerSettings {
  private static final Logger LOGGER = LogUtils.getLogger();

  public static volatile boolean bookMode = false;
  public static volatile boolean questWording = false;
  public static volatile boolean rpgMode = false;
  /** Language a player falls back to before they pick one themselves. */
  public static volatile String fallbackLocale = "en_us";
  /** The machine case skin id. "default" is the mod's own look. */
  public static volatile String skin = "default";
  public static volatile boolean portableMachine = false;
  public static volatile boolean lockWorldReload = false;

  /**
   * Never negative once loaded, because load() clamps it to at least 0.
   */
  public static volatile int runFe = 0;
  /**
   * Id and amount pair; the lists below hold only entries that passed cleanRuns.
   */
  public record Run(String id, int amount) {}
  /**
   * Replaced as a whole by setRuns or load, never edited in place; the list is immutable.
   */
  public static volatile List<Run> runFluids = List.of();
  public static volatile List<Run> runSources = List.of();
  /** Bumped whenever the run lists are replaced. */
  public static volatile int runRevision = 0;

  /**
   * Builds a new list in input order, keeping the first valid entry per id. Example with cap
   * 1,000,000: [("water",5), (" water ",3), ("",4), ("lava",2,000,000)] becomes [("water",5),
   * ("lava",1,000,000)], because the second id trims to a duplicate and the empty id is dropped.
   */
  public static List<Run> cleanRuns(List<Run> in, int cap) {
    List<Run> out = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    for (Run r : in) {
      String id = r.id() == null ? "" : r.id().trim();
      // Skips null or blank ids, ids over 96 chars, amounts of zero or less, and repeats. seen.add
      // is reached only for otherwise valid entries, and the first occurrence wins.
      if (id.isEmpty() || id.length() > 96 || r.amount() <= 0 || !seen.add(id)) continue;
      // At most 16 entries are kept; amounts are clamped to the cap.
      if (out.size() >= 16) continue;
      out.add(new Run(id, Math.min(cap, r.amount())));
    }
    // Immutable result, so readers of the volatile lists cannot change them.
    return List.copyOf(out);
  }

  /**
   * Fluid amounts are capped at 1,000,000 and source amounts at 1,000,000,000. The revision bump
   * comes after both lists are set.
   */
  public static void setRuns(List<Run> fluids, List<Run> sources) {
    runFluids = cleanRuns(fluids, 1_000_000);
    runSources = cleanRuns(sources, 1_000_000_000);
    runRevision++;
  }

  private static class_2499 runsTag(List<Run> l) {
    class_2499 out = new class_2499();
    for (Run r : l) { class_2487 c = new class_2487();
      c.method_10582("id", r.id()); c.method_10569("amount", r.amount()); out.add(c); }
    return out;
  }
  /**
   * Returns the entries unchecked; load passes them through setRuns, which does the cleaning.
   */
  public static List<Run> runsFrom(class_2499 l) {
    List<Run> out = new ArrayList<>();
    for (int i = 0; i < l.size(); i++) out.add(new Run(l.method_10602(i).method_10558("id"),
        l.method_10602(i).method_10550("amount")));
    return out;
  }

  /**
   * The three buffers are clamped to 0..2,000,000,000 when loaded.
   */
  public static volatile int bufferFe = 0;
  public static volatile int bufferMb = 0;
  public static volatile int bufferSrc = 0;

  public static volatile boolean bucketFill = true;
  /**
   * Clamped to 4..64 on load, so a stored 2 becomes 4.
   */
  public static volatile int scanRadius = 20;
  /**
   * Both lab XP values start from LabLevel's constants. On load, node XP is clamped to 0..100,000
   * and tree XP to 0..1,000,000.
   */
  public static volatile int labXpNode = LabLevel.XP_NODE;
  public static volatile int labXpTree = LabLevel.XP_TREE;
  public static volatile boolean labLevel = true;
  public static volatile boolean itemHints = true;
  public static volatile boolean teamsEnabled = true;
  public static volatile boolean teamRewardsAll = true;
  public static volatile boolean scoreboard = true;
  /**
   * Clamped to 2..64 on load.
   */
  public static volatile int teamMax = 8;

  private ServerSettings() {}

  /** Lowercase + underscore (`en_us`). Anything not shaped like a locale
   *  falls back to en_us instead of being interpreted. */
  public static String cleanLocale(String s) {
    // Example: " EN-US" becomes "en_us" and passes. "english" has seven letters, so it fails the
    // pattern and becomes "en_us".
    String c = s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    return c.matches("[a-z]{2,3}(_[a-z0-9]{2,8})?") ? c : "en_us";
  }

  private static Path file() {
    return Platform.configDir().resolve("cyanotype").resolve("settings.snbt");
  }

  /**
   * Resetting every field first means keys absent from the file, or not reached before an error,
   * keep their defaults.
   */
  public static synchronized void load() {
    bookMode = false;
    questWording = false;
    rpgMode = false;
    fallbackLocale = "en_us";
    skin = "default";
    lockWorldReload = false;
    portableMachine = false;
    runFe = 0;
    runFluids = List.of();
    runSources = List.of();
    runRevision++;
    bufferFe = 0;
    bufferMb = 0;
    bufferSrc = 0;
    bucketFill = true;
    scanRadius = 20;
    labXpNode = LabLevel.XP_NODE;
    labXpTree = LabLevel.XP_TREE;
    labLevel = true;
    itemHints = true;
    teamsEnabled = true;
    teamRewardsAll = true;
    teamMax = 8;
    scoreboard = true;
    ListDefs.clear();
    Path f = file();
    // With no file yet, the defaults just set are written out so a file exists next time.
    if (!Files.exists(f)) { save(); return; }
    try {
      class_2487 t = SafeIO.readSnbt(f);
      // An unreadable file leaves all defaults in place and is not overwritten.
      if (t == null) return;
      bookMode = t.method_10577("quest_book_mode");
      questWording = t.method_10577("quest_wording");
      rpgMode = t.method_10577("rpg_mode");
      if (t.method_10545("fallback_locale"))
        fallbackLocale = cleanLocale(t.method_10558("fallback_locale"));
      if (t.method_10545("machine_skin")) skin = t.method_10558("machine_skin");
      lockWorldReload = t.method_10577("recipe_lock_world_reload");
      portableMachine = t.method_10577("portable_machine");
      // ListDefs was cleared above, so only the file's lists remain after this.
      ListDefs.fromTag(t.method_10562("lists"));
      runFe = Math.max(0, t.method_10550("run_fe"));
      List<Run> rf = new ArrayList<>(runsFrom(t.method_10554("run_fluids", 10)));
      // A single run_fluid/run_fluid_mb pair with a positive amount is appended. Since cleanRuns
      // keeps the first id, a fluid already in run_fluids keeps its list amount.
      if (!t.method_10558("run_fluid").isBlank() && t.method_10550("run_fluid_mb") > 0)
        rf.add(new Run(t.method_10558("run_fluid"), t.method_10550("run_fluid_mb")));
      setRuns(rf, runsFrom(t.method_10554("run_sources", 10)));
      // Keys checked for presence first keep their default when missing instead of taking whatever
      // the read returns.
      if (t.method_10545("lab_level")) labLevel = t.method_10577("lab_level");
      if (t.method_10545("item_hints")) itemHints = t.method_10577("item_hints");
      if (t.method_10545("teams_enabled")) teamsEnabled = t.method_10577("teams_enabled");
      if (t.method_10545("team_rewards_all")) teamRewardsAll = t.method_10577("team_rewards_all");
      if (t.method_10545("scoreboard")) scoreboard = t.method_10577("scoreboard");
      // Example: a stored 100 becomes 64, and a stored 1 becomes 2.
      if (t.method_10545("team_max")) teamMax = Math.max(2, Math.min(64, t.method_10550("team_max")));
      if (t.method_10545("buffer_fe")) bufferFe = Math.max(0, Math.min(2_000_000_000, t.method_10550("buffer_fe")));
      if (t.method_10545("buffer_mb")) bufferMb = Math.max(0, Math.min(2_000_000_000, t.method_10550("buffer_mb")));
      if (t.method_10545("buffer_src")) bufferSrc = Math.max(0, Math.min(2_000_000_000, t.method_10550("buffer_src")));
      if (t.method_10545("bucket_fill")) bucketFill = t.method_10577("bucket_fill");
      if (t.method_10545("scan_radius")) scanRadius = Math.max(4, Math.min(64, t.method_10550("scan_radius")));
      if (t.method_10545("lab_xp_node")) labXpNode = Math.max(0, Math.min(100_000, t.method_10550("lab_xp_node")));
      if (t.method_10545("lab_xp_tree")) labXpTree = Math.max(0, Math.min(1_000_000, t.method_10550("lab_xp_tree")));
    } catch (Exception e) {
      // Only the message is logged. Fields assigned before the failure keep their file values, and
      // the rest stay at defaults.
      LOGGER.error("Error reading {}: {}", f, e.getMessage());
    }
  }

  public static synchronized void save() {
    try {
      // Creates the cyanotype config folder so a first save can succeed. IO failures are logged,
      // not thrown.
      Files.createDirectories(file().getParent());
      SafeIO.writeSnbt(file(), toTag());
    } catch (IOException e) { LOGGER.error("Error saving settings", e); }
  }

  /** The whole file as a tag. */
  public static class_2487 toTag() {
      // Every field is written unconditionally, so a saved file always has every key. The lists,
      // currencies and sources sections come from the other definition classes.
      class_2487 t = new class_2487();
      t.method_10556("quest_book_mode", bookMode);
      t.method_10556("quest_wording", questWording);
      t.method_10556("rpg_mode", rpgMode);
      t.method_10582("fallback_locale", fallbackLocale);
      t.method_10582("machine_skin", skin);
      t.method_10556("recipe_lock_world_reload", lockWorldReload);
      t.method_10556("portable_machine", portableMachine);
      t.method_10569("run_fe", runFe);
      t.method_10566("run_fluids", runsTag(runFluids));
      t.method_10566("run_sources", runsTag(runSources));
      t.method_10556("lab_level", labLevel);
      t.method_10556("item_hints", itemHints);
      t.method_10556("teams_enabled", teamsEnabled);
      t.method_10556("team_rewards_all", teamRewardsAll);
      t.method_10569("team_max", teamMax);
      t.method_10556("scoreboard", scoreboard);
      t.method_10569("buffer_fe", bufferFe);
      t.method_10569("buffer_mb", bufferMb);
      t.method_10569("buffer_src", bufferSrc);
      t.method_10556("bucket_fill", bucketFill);
      t.method_10569("scan_radius", scanRadius);
      t.method_10569("lab_xp_node", labXpNode);
      t.method_10569("lab_xp_tree", labXpTree);
      t.method_10566("lists", ListDefs.toTag());
      t.method_10566("currencies", CurrencyDefs.toTag());
      t.method_10566("sources", SourceDefs.toTag());
      return t;
  }
}
