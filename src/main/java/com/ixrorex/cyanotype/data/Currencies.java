package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.client.ClientData;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

/** Per-player custom-currency balances. */
public final class Currencies {
    private Currencies() {}

    /** Balance. Server world: from the saved progress. Client: from the synced task data. */
    public static long get(class_1657 p, String id) {
        // Client-side worlds read the synced copy; a missing key reads as 0.
        if(p instanceof class_3222 sp && !sp.method_37908().field_9236)
            return ProgressData.get(sp.method_5682()).currency(sp.method_5667(), id.trim());
        return ClientData.TASKS.getOrDefault(ProgressData.curKey(id.trim()), 0L);
    }

    /** Server-world only. Clamped at 0. Returns the new balance. */
    public static long add(class_3222 sp, String id, long delta) {
        // The lookup trims the id, but an id not in the normalised form cleanId produces may not
        // match any definition.
        if(CurrencyDefs.get(id) == null) return 0; // unknown definition: never grant or debit
        ProgressData pd = ProgressData.get(sp.method_5682());
        // The sum is clamped at 0, but a very large delta can overflow the long before the clamp
        // is applied.
        long v = Math.max(0, pd.currency(sp.method_5667(), id.trim()) + delta);
        pd.setCurrency(sp.method_5667(), id.trim(), v);
        com.ixrorex.cyanotype.network.ModNetwork.queueProgress(sp);
        return v;
    }

    public static void set(class_3222 sp, String id, long value) {
        if(CurrencyDefs.get(id) == null) return;
        // Unlike add, the value is stored as given with no clamping, so a negative balance is
        // possible here.
        ProgressData.get(sp.method_5682()).setCurrency(sp.method_5667(), id.trim(), value);
        com.ixrorex.cyanotype.network.ModNetwork.queueProgress(sp);
    }
}
