package com.ixrorex.cyanotype.util;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.data.SourceDefs;

import java.lang.reflect.Proxy;

/**
 * Reflection {@link Proxy} glue for the optional Botania mana receiver face: the interface is
 * passed in at runtime and answered from the station's own mana source.
 */
public final class ManaProxy {
    private ManaProxy() {}

    /** Adapter name of the mana source. */
    public static final String ADAPTER = "botania_mana";

    /** The mana source's id, looked up by adapter (no hardcoded id here). */
    public static String sourceId() {
        // Returns the first source whose adapter matches, or null when none is defined.
        for (var d : SourceDefs.all()) if (ADAPTER.equals(d.adapter())) return d.id();
        return null;
    }

    /** The receiver this station hosts, built once and cached on the station. Getters read the
     *  station's live state and receiveMana feeds this station's own pool directly. */
    public static Object proxy(Class<?> receiver, ResearchStationBE be) {
        // Cached per station, so a later call with a different receiver interface still returns
        // the first proxy.
        if (be.manaProxy != null) return be.manaProxy;
        be.manaProxy = Proxy.newProxyInstance(receiver.getClassLoader(),
            new Class<?>[] {receiver}, (self, m, args) -> {
                // Looked up on every call, so a source redefined later is picked up without
                // rebuilding the proxy.
                String id = sourceId();
                return switch (m.getName()) {
                    case "getManaReceiverLevel" -> be.method_10997();
                    case "getManaReceiverPos" -> be.method_11016();
                    case "getCurrentMana" -> id == null ? 0 : be.sources.get(id);
                    // With no mana source the receiver reports full and refuses bursts.
                    case "isFull" -> id == null || be.sources.roomCached(id) <= 0;
                    case "canReceiveManaFromBursts" -> id != null && be.sources.roomCached(id) > 0;
                    case "receiveMana" -> {
                        // Only a single Integer argument is fed in; any other call shape is
                        // dropped silently.
                        if (id != null && args != null && args.length == 1
                                && args[0] instanceof Integer n) be.sources.receive(id, n, false);
                        yield null; // void return
                    }
                    // Identity semantics so the proxy works as a map or set key.
                    case "hashCode" -> System.identityHashCode(self);
                    case "equals" -> self == (args == null ? null : args[0]);
                    case "toString" -> "CyanotypeManaReceiver@" + be.method_11016();
                    // Unknown methods return null, which only suits object or void returns; a
                    // primitive return would fail on unboxing.
                    default -> null;
                };
            });
        return be.manaProxy;
    }

    /** Whether a mana source is defined and wanted by the machines. */
    public static boolean wanted() {
        String id = sourceId();
        return id != null && MachineRes.wantsSource(id);
    }
}
