/*
 * Collects profiling numbers for quest polling in static counters. The numbers cover per-poll
 * time, per-kind task evaluation time, node counts, progress-sync build time and payload size, and
 * task-node cache hits and rebuilds. start() clears everything and sets on, stop() only clears the
 * flag, and report() turns the current counters into text lines. Most counters are atomics, so the
 * recording methods can be called from several threads. The worst-tick tracking shares plain
 * fields and relies on the class lock instead. The load and spread fields are only read here when
 * report() labels its output.
 */
package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Polling-cost counters: polls, per-task evaluation, progress-sync build cost
 * and size, task-node cache. */
public final class Profiler {
    private Profiler() {}

    /**
     * This is set by start() and cleared by stop(). In this class it is only read, to label the
     * report as running or stopped.
     */
    public static volatile boolean on = false;

    private static final class Stat {
        /**
         * Each Stat holds a call count, a total time and the largest single time. accumulateAndGet
         * keeps the maximum correct under concurrent adds.
         */
        final AtomicLong calls = new AtomicLong(), nanos = new AtomicLong(), max = new AtomicLong();
        void add(long n) {
            calls.incrementAndGet();
            nanos.addAndGet(n);
            max.accumulateAndGet(n, Math::max);
        }
    }

    // ns per poll
    private static final Stat POLL = new Stat();
    // ns per task evaluation, keyed by kind
    private static final Map<String, Stat> KINDS = new ConcurrentHashMap<>();
    /**
     * These are sums over all polls, and report() divides them by the poll count to give per-poll
     * averages.
     */
    private static final AtomicLong nodesSeen = new AtomicLong(), nodesActive = new AtomicLong(),
            tasksEval = new AtomicLong();
    /**
     * reset() stamps this with System.nanoTime(), and report() measures its window in seconds from
     * it.
     */
    private static volatile long startedAt = 0;

    /** Players to simulate (1 = just this one). */
    public static volatile int load = 1;
    /** true = simulated polls spread over the second; false = all in the same tick. */
    public static volatile boolean spread = true;
    // largest sum of poll costs within one game tick
    private static long curTick = Long.MIN_VALUE, curSum = 0, worstTick = 0;

    private static final Stat SYNC = new Stat();
    private static final AtomicLong syncBytes = new AtomicLong(), syncMaxBytes = new AtomicLong();

    private static final AtomicLong cacheHits = new AtomicLong(), cacheMisses = new AtomicLong();

    /** Counts a task-node cache hit or rebuild. */
    public static void cache(boolean hit) {
        (hit ? cacheHits : cacheMisses).incrementAndGet();
    }

    /** Adds a poll's cost to its tick's total. */
    public static synchronized void tickCost(long gameTick, long nanos) {
        // A new tick number folds the finished tick's sum into worstTick and restarts the sum. For
        // example, polls of 2 ms and 3 ms in tick 10 and then 1 ms in tick 11 leave worstTick at 5
        // ms.
        if (gameTick != curTick) { worstTick = Math.max(worstTick, curSum); curSum = 0; curTick = gameTick; }
        curSum += nanos;
        // Updating on every add means the tick still in progress already counts toward the worst.
        worstTick = Math.max(worstTick, curSum);
    }

    /** `bytes` = payload size; `nanos` = time to build the update. */
    public static void sync(long bytes, long nanos) {
        SYNC.add(nanos);
        syncBytes.addAndGet(bytes);
        syncMaxBytes.accumulateAndGet(bytes, Math::max);
    }

    /**
     * Counters are cleared before the flag is raised, so the report window starts from this call.
     */
    public static void start() { reset(); on = true; }

    public static void stop() { on = false; }

    public static void reset() {
        POLL.calls.set(0); POLL.nanos.set(0); POLL.max.set(0);
        KINDS.clear();
        // These fields are reset under the same lock that tickCost holds, so a concurrent tickCost
        // never sees them half-reset.
        synchronized (Profiler.class) { curTick = Long.MIN_VALUE; curSum = 0; worstTick = 0; }
        cacheHits.set(0); cacheMisses.set(0);
        SYNC.calls.set(0); SYNC.nanos.set(0); SYNC.max.set(0); syncBytes.set(0); syncMaxBytes.set(0);
        nodesSeen.set(0); nodesActive.set(0); tasksEval.set(0);
        startedAt = System.nanoTime();
    }

    /** One poll for one player. */
    public static void poll(long nanos, int seen, int active) {
        POLL.add(nanos);
        nodesSeen.addAndGet(seen);
        nodesActive.addAndGet(active);
    }

    /** One task evaluation. */
    public static void task(String kind, long nanos) {
        Stat st = KINDS.get(kind);
        // The plain get serves the common case. computeIfAbsent makes concurrent first calls for a
        // new kind share one Stat.
        if (st == null) st = KINDS.computeIfAbsent(kind, k -> new Stat());
        st.add(nanos);
        tasksEval.incrementAndGet();
    }

    private static String ms(long nanos) {
        // Locale.ROOT keeps a "." decimal separator, so 1_500_000 ns prints as "1.500".
        return String.format(Locale.ROOT, "%.3f", nanos / 1_000_000.0);
    }

    /** The report, one line per entry. */
    public static List<String> report() {
        List<String> out = new ArrayList<>();
        long polls = POLL.calls.get();
        // The 0.001 s floor keeps the rates below finite when report() runs right after reset().
        double secs = Math.max(0.001, (System.nanoTime() - startedAt) / 1_000_000_000.0);
        out.add("Cyanotype profile (" + (on ? "running" : "stopped") + ", "
                + String.format(Locale.ROOT, "%.0f", secs) + " s)");
        // Returning here avoids dividing by a zero poll count in the averages below.
        if (polls == 0) { out.add("  no poll measured yet (polls run once per second per player)"); return out; }
        out.add("  polls: " + polls + "  avg " + ms(POLL.nanos.get() / polls) + " ms  max " + ms(POLL.max.get())
                + " ms  total " + ms(POLL.nanos.get()) + " ms");
        // Total poll time is spread over 20 ticks per second of the window. For example, 40 ms
        // over 2 s gives 40 / 40 = 1.0000 ms per tick.
        out.add("  per tick (20/s): "
                + String.format(Locale.ROOT, "%.4f", (POLL.nanos.get() / 1_000_000.0) / (secs * 20.0))
                + " ms averaged, one poll of " + ms(POLL.nanos.get() / polls) + " ms in the tick it runs");
        out.add("  worst tick (all polls of one tick added): " + ms(worstTick) + " ms of the 50 ms available"
                + (load > 1 ? "   [simulating " + load + " players in total, "
                        + (spread ? "spread over the second" : "all in the same tick") + "]" : ""));

        long sy = SYNC.calls.get();
        if (sy > 0) {
            // The KB figures use integer division by 1024, so they are truncated, and anything
            // under 1024 bytes shows as 0 KB.
            out.add("  progress syncs sent: " + sy + " (" + String.format(Locale.ROOT, "%.2f", sy / secs)
                    + "/s)  avg " + (syncBytes.get() / sy / 1024) + " KB  max " + (syncMaxBytes.get() / 1024)
                    + " KB (uncompressed NBT)  build avg " + ms(SYNC.nanos.get() / sy) + " ms  max "
                    + ms(SYNC.max.get()) + " ms  = ~"
                    + String.format(Locale.ROOT, "%.1f", (syncBytes.get() / secs) / 1024.0) + " KB/s to the player");
        } else out.add("  progress syncs sent: none in this window");

        out.add("  task-node cache: " + cacheHits.get() + " hits, " + cacheMisses.get()
                + " rebuilds (a rebuild happens after a completion, reset, tree edit or difficulty change)");
        out.add("  nodes looked at per poll: " + (nodesSeen.get() / polls) + "  active (tasks evaluated): "
                + (nodesActive.get() / polls) + "  task evaluations: " + tasksEval.get());
        // the heaviest kinds by total time
        Map<String, Stat> sorted = new TreeMap<>(KINDS);
        // The entries are ordered by total nanoseconds, largest first, and only the twelve
        // costliest kinds are listed.
        sorted.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue().nanos.get(), a.getValue().nanos.get()))
                .limit(12)
                .forEach(e -> {
                    Stat s = e.getValue();
                    // The average is total nanoseconds divided by calls and then by 1000, so it is
                    // in microseconds. For example, 3 calls totalling 6_000 ns print as 2.0 us.
                    out.add("    " + e.getKey() + ": " + s.calls.get() + " calls, avg "
                            + String.format(Locale.ROOT, "%.1f", (s.nanos.get() / (double) s.calls.get()) / 1000.0)
                            + " us, max " + String.format(Locale.ROOT, "%.1f", s.max.get() / 1000.0) + " us, total "
                            + ms(s.nanos.get()) + " ms");
                });
        return out;
    }
}
