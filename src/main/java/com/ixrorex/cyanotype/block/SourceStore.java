/*
 * Keeps its station's per-id source amounts in insertion order and removes entries that drop to
 * zero or below through take, set or read. Transports push through receive. For fuel definitions
 * with a positive feRatio, receive turns the units into FE in the station's energy buffer;
 * otherwise it banks them up to MachineRes.roomSource. take and receive mark the station for sync,
 * while set and read do not.
 */
package com.ixrorex.cyanotype.block;

import com.ixrorex.cyanotype.api.ISourceHandler;
import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.data.SourceDefs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;

/** Per-id source storage of a research station. */
public final class SourceStore implements ISourceHandler {
    private final ResearchStationBE owner;
    private final Map<String, Integer> amounts = new LinkedHashMap<>();

    SourceStore(ResearchStationBE owner) { this.owner = owner; }

    /**
     * Null ids read as the empty key and ids are trimmed; set, by contrast, stores ids exactly as
     * given.
     */
    public int get(String id) { return amounts.getOrDefault(id == null ? "" : id.trim(), 0); }
    public Map<String, Integer> all() { return amounts; }
    public int totalUnits() {
        long n = 0;
        for (int v : amounts.values()) n += v;
        // The sum is taken in a long and capped. Two ids of 2,000,000,000 each total
        // 4,000,000,000, which is reported as Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, n);
    }
    public int take(String id, int amount) {
        String key = id == null ? "" : id.trim();
        int have = amounts.getOrDefault(key, 0);
        // Negative requests take nothing. Holding 30 and asking for 50 takes 30 and removes the
        // key.
        int taken = Math.max(0, Math.min(have, amount));
        if (taken <= 0) return 0;
        if (have - taken <= 0) amounts.remove(key); else amounts.put(key, have - taken);
        owner.markSync();
        return taken;
    }
    public void set(String id, int amount) {
        if (amount <= 0) amounts.remove(id); else amounts.put(id, amount);
    }

    /** Transports may push source volume directly; fuel sources are converted to FE. */
    @Override public int receive(String sourceId, int amount, boolean simulate) {
        if (amount <= 0 || owner.method_10997() == null || owner.method_10997().field_9236) return 0;
        SourceDefs.Def def = SourceDefs.get(sourceId);
        if (def == null) return 0;
        if (def.feRatio() > 0) {
            // Fuel: convert units to FE and report the units used, rounded up.
            int fe = (int) Math.min(Integer.MAX_VALUE, Math.floor((double) amount * def.feRatio()));
            if (fe <= 0) return 0;
            int accepted = owner.energy.receiveEnergy(fe, simulate);
            // Accepted FE is converted back to units and rounded up, capped at the offer. If 21 FE
            // is accepted, 21 / 2.5 = 8.4 becomes 9 units.
            return (int) Math.min(amount, Math.ceil((double) accepted / def.feRatio()));
        }
        int room = Math.min(MachineRes.roomSource(owner, def.id()), amount);
        if (room <= 0) return 0;
        // The amount is banked under def.id(), which can differ from the sourceId passed in, such
        // as when that id has surrounding spaces.
        if (!simulate) { amounts.merge(def.id(), room, Integer::sum); owner.markSync(); }
        return room;
    }
    private final Map<String, long[]> roomCache = new HashMap<>();
    /** Room query cached for 10 ticks. */
    public int roomCached(String id) {
        long now = owner.method_10997() == null ? 0 : owner.method_10997().method_8510();
        long[] c = roomCache.get(id);
        // Reuses a cached value only within 10 ticks after it was stored and never for an earlier
        // time, so a clock that moved backwards refetches. Without a level, now is 0.
        if (c != null && now - c[0] < 10 && now >= c[0]) return (int) c[1];
        int room = MachineRes.roomSource(owner, id);
        roomCache.put(id, new long[]{now, room});
        return room;
    }
    @Override public int stored(String sourceId) { return get(sourceId); }
    @Override public int capacity(String sourceId) {
        SourceDefs.Def d = SourceDefs.get(sourceId);
        // Fuel sources report zero capacity because they are converted to FE rather than stored.
        return d == null ? 0 : (d.feRatio() > 0 ? 0 : MachineRes.sourceCapacity(d.id()));
    }
    class_2487 write() {
        class_2487 tag = new class_2487();
        for (Map.Entry<String, Integer> e : amounts.entrySet()) tag.method_10569(e.getKey(), e.getValue());
        return tag;
    }
    void read(class_2487 tag) {
        amounts.clear();
        for (String k : tag.method_10541()) if (tag.method_10550(k) > 0) amounts.put(k, tag.method_10550(k));
    }
}
