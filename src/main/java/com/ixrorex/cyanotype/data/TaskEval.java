package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.block.ResearchStationBE;

import java.util.HashMap;
import java.util.Set;

import net.minecraft.class_1657;

/** Progress semantics for every node-task kind, in one place: whether a task
 *  is done, and how far along it is. */
public final class TaskEval {
  private static volatile Thread memoThread;

  private TaskEval() {}

  /**
   * A null kind always counts as done. For the player-dependent kinds a null player fails HAVE and
   * ADV_ITEM, but passes CURRENCY.
   */
  public static boolean fulfilled(NodeTask t, long value, class_1657 p,
                                  Set<String> stages, long gameTime) {
    if (t.kind() == null) return true;
    return switch (t.kind()) {
      case HAVE -> p != null && haveCount(t.arg(0), p) >= t.required();
      case LAB_LEVEL -> !LabLevel.enabled(p) || LabLevel.levelOf(p) >= t.required();
      case STAGE -> stages.contains(t.arg(0).trim());
      // A missing station gives 0, so these fail unless required is 0 or less.
      case FEED_ITEM, FLUID, ENERGY, SOURCE -> machineAmount(t, p) >= t.required();
      case CURRENCY -> p == null || Currencies.get(p, t.arg(0)) >= t.required();
      case ADV_ITEM -> p != null && AdvItem.count(p, t) >= t.required();
      // value is the start tick plus one; 0 means not started.
      case TIMER -> value > 0 && gameTime >= value - 1 + t.required() * 20L;
      case KILL, LOOK, STAT, NEAR_ITEM, PLACED, PLACED_NEW -> value >= t.required();
      default -> t.kind().counter ? value >= t.required() : value >= 1;
    };
  }

  /** Per-pattern inventory counts, memoised between startHaveMemo() and
   *  endHaveMemo() on the thread that started it; other threads recount. */
  private static final HashMap<String, Integer> HAVE_MEMO = new HashMap<>();

  /**
   * Calls must be paired on one thread. The map is not synchronised, so only the thread recorded
   * here reads or writes it.
   */
  public static void startHaveMemo() { HAVE_MEMO.clear(); memoThread = Thread.currentThread(); }
  public static void endHaveMemo() { memoThread = null; HAVE_MEMO.clear(); }

  /**
   * Counts with a required amount of 1. The memo key is the pattern alone, so it assumes one
   * player per memo window.
   */
  private static int haveCount(String pattern, class_1657 p) {
    if (memoThread != Thread.currentThread()) return new ItemCost(pattern, 1).countIn(p.method_31548());
    return HAVE_MEMO.computeIfAbsent(pattern, k -> new ItemCost(pattern, 1).countIn(p.method_31548()));
  }

  /** The machine-level amount each machine-backed kind reads. */
  public static int machineAmount(NodeTask t, class_1657 p) {
    ResearchStationBE be = MachineRes.be(p);
    if (be == null) return 0;
    return switch (t.kind()) {
      case FEED_ITEM -> MachineRes.items(be, t.arg(0));
      case FLUID -> MachineRes.fluid(be, t.arg(0));
      case ENERGY -> be.energy.getEnergyStored();
      case SOURCE -> be.sources.get(t.arg(0));
      default -> 0;
    };
  }

  /** Progress shown for a task, capped at its required amount. */
  public static int current(NodeTask t, long value, class_1657 p,
                            long gameTime) {
    if (t.kind() == null) return 0;
    return switch (t.kind()) {
      case HAVE -> p == null ? 0 : Math.min(t.required(),
          new ItemCost(t.arg(0), t.required()).countIn(p.method_31548()));
      case LAB_LEVEL -> p == null ? 0 : Math.min(t.required(), LabLevel.levelOf(p));
      case FEED_ITEM, FLUID, ENERGY, SOURCE -> Math.min(t.required(), machineAmount(t, p));
      case CURRENCY -> p == null ? 0 : (int) Math.min(t.required(), Currencies.get(p, t.arg(0)));
      case ADV_ITEM -> p == null ? 0 : Math.min(t.required(), AdvItem.count(p, t));
      // Whole seconds elapsed, 20 ticks each; clamped at 0 if gameTime is before the start.
      case TIMER -> value <= 0 ? 0 : (int) Math.min(t.required(),
              Math.max(0, (gameTime - (value - 1)) / 20L));
      case KILL, LOOK, STAT, NEAR_ITEM, PLACED, PLACED_NEW -> (int) Math.min(t.required(), value);
      default -> t.kind().counter ? (int) Math.min(t.required(), value) : (value >= 1 ? 1 : 0);
    };
  }

  /** Whether the task's progress is an amount rather than just done or not done. */
  public static boolean counted(NodeTask t) {
    if (t.kind() == null) return false;
    return switch (t.kind()) {
      case HAVE, LAB_LEVEL, FEED_ITEM, FLUID, ENERGY, TIMER, KILL, LOOK, STAT,
           NEAR_ITEM, PLACED, PLACED_NEW -> true;
      default -> t.kind().counter;
    };
  }
}
