package com.ixrorex.cyanotype.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The client feed behind the "Activity" popup: a bounded log of short event
 * headlines, newest first.
 */
public final class ActivityLog {
    private ActivityLog() {}

    public static final int COMPLETED = 0;
    public static final int UNLOCKED = 1;
    public static final int TREE = 2;
    public static final int MESSAGE = 3;

    private static final int CAP = 100;

    /** icon may be an item id, a "#"-prefixed value (no item drawn), or "" (text-only). */
    public record Entry(long at, int kind, String text, String icon) {}

    private static final ArrayDeque<Entry> LOG = new ArrayDeque<>();
    /** Bumped whenever the log changes so an open popup can refresh. */
    public static int version = 0;

    public static synchronized void add(int kind, String text, String icon) {
        // A null icon is stored as "", so readers can call icon() without a null check.
        LOG.addFirst(new Entry(System.currentTimeMillis(), kind, text, icon == null ? "" : icon));
        while (LOG.size() > CAP) LOG.removeLast();
        version++;
    }

    /** Snapshot, newest first. */
    public static synchronized List<Entry> entries() {
        // Returns a copy so callers can iterate without holding the lock while add() runs.
        return new ArrayList<>(LOG);
    }

    public static synchronized void clear() {
        LOG.clear();
        version++;
    }
}
