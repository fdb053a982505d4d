/*
 * Lets Mekanism pipes and machines push chemicals into the research station by registering
 * Mekanism's chemical block capability for the station block entity, reaching every Mekanism type
 * only through reflection. register resolves the handler interface, the capability and the
 * ChemicalStack methods once, and its per-side factory hands them to proxy, which builds one
 * dynamic handler per block entity and caches it in chemProxy. An inserted stack is matched to a
 * Source by sourceFor and credited through be.sources.receive, and whatever that Source does not
 * take goes back to the caller. wanted tells whether any chemical-fed Source is currently wanted.
 */
package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.registry.ModRegistry;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Mekanism chemicals as an input for Sources, selected by an adapter value
 * {@code chemical:<chemical id>} (ids without a namespace default to
 * {@code mekanism:}).
 *
 * <p>Only hooked when Mekanism is loaded. The machine exposes Mekanism's
 * {@code IChemicalHandler} block capability through a reflective proxy with a
 * single tank that always reads empty; inserted chemicals go straight to the
 * matching Source.
 */
public final class MekanismChemicalBridge {

    public static final String PREFIX = "chemical:";

    private MekanismChemicalBridge() {}

    /** The Source whose {@code chemical:<id>} adapter names this chemical, or null. */
    static SourceDefs.Def sourceFor(ResourceLocation chem) {
        if (chem == null) return null;
        for (SourceDefs.Def def : SourceDefs.all()) {
            String a = def.adapter();
            // The prefix test ignores case, so an adapter written as "Chemical:..." also counts.
            if (a != null && a.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
                String id = a.substring(PREFIX.length()).trim();
                // A bare id gets the mekanism namespace, so "chemical: hydrogen" (trimmed) and
                // "chemical:mekanism:hydrogen" both match mekanism:hydrogen; the comparison below
                // also ignores case.
                if (id.indexOf(':') < 0) id = "mekanism:" + id;
                // The first matching Source wins, so the order of SourceDefs.all() decides between
                // two Sources that name the same chemical.
                if (id.equalsIgnoreCase(chem.toString())) return def;
            }
        }
        return null;
    }

    public static void register(RegisterCapabilitiesEvent e) {
        if (!ModList.get().isLoaded("mekanism")) return;
        try {
            Class<?> handler = Class.forName("mekanism.api.chemical.IChemicalHandler");
            Class<?> stack = Class.forName("mekanism.api.chemical.ChemicalStack");
            // CHEMICAL is read as a static field, and its block() method yields the block-side
            // capability that gets registered.
            Object multi = Class.forName("mekanism.common.capabilities.Capabilities").getField("CHEMICAL").get(null);
            @SuppressWarnings("unchecked")
            BlockCapability<Object, Direction> cap = (BlockCapability<Object, Direction>) multi.getClass().getMethod("block").invoke(multi);
            // Resolved once here and captured by the factory lambda, so the proxy only calls
            // Method.invoke at run time.
            Object empty = stack.getField("EMPTY").get(null);
            Method isEmpty = stack.getMethod("isEmpty");
            Method getAmount = stack.getMethod("getAmount");
            Method typeName = stack.getMethod("getTypeRegistryName");
            Method withAmount = stack.getMethod("copyWithAmount", long.class);
            e.registerBlockEntity(cap, ModRegistry.STATION_BE.get(),
                    (be, side) -> proxy(handler, be, empty, isEmpty, getAmount, typeName, withAmount));
            LogUtils.getLogger().info("Cyanotype Research: Mekanism found, the machine accepts chemicals (Source with adapter '{}<chemical id>').", PREFIX);
        } catch (Throwable t) {
            // Any failure, including missing classes or changed signatures, only logs a warning
            // and leaves the other capability registrations in place.
            LogUtils.getLogger().warn("Cyanotype Research: could not hook the Mekanism chemical handler (the rest works): {}", t.toString());
        }
    }

    /** One-tank chemical handler proxy, cached on the block entity; only insertChemical accepts anything. */
    private static Object proxy(Class<?> handler, ResearchStationBE be, Object empty,
            Method isEmpty, Method getAmount, Method typeName, Method withAmount) {
        // The first query for a block entity builds the proxy; later queries from any side return
        // that same instance.
        if (be.chemProxy != null) return be.chemProxy;
        be.chemProxy = java.lang.reflect.Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler}, (self, m, a) -> {
            switch (m.getName()) {
                // One tank that always reads EMPTY, so callers never see stored chemical; setting
                // the tank does nothing and the capacity is ServerSettings.bufferSrc widened to
                // long.
                case "getChemicalTanks": return 1;
                case "getChemicalInTank": return empty;
                case "setChemicalInTank": return null;
                case "getChemicalTankCapacity": return (long) ServerSettings.bufferSrc;
                case "isValid": {
                    // The stack is read from the last argument; it is valid only when non-empty
                    // and its type maps to a Source.
                    Object s = a[a.length - 1];
                    return s != null && !(boolean) isEmpty.invoke(s)
                            && sourceFor((ResourceLocation) typeName.invoke(s)) != null;
                }
                case "insertChemical": {
                    // With three or more arguments the stack is the second (after a tank index),
                    // otherwise the first; the action is read from the last, and only the enum
                    // constant named SIMULATE makes the receive a dry run.
                    Object s = a[a.length >= 3 ? 1 : 0];
                    Object kind = a[a.length - 1];
                    boolean sim = kind instanceof Enum<?> en && en.name().equals("SIMULATE");
                    if (s == null || (boolean) isEmpty.invoke(s)) return empty;
                    SourceDefs.Def d = sourceFor((ResourceLocation) typeName.invoke(s));
                    // With no matching Source or no level, the whole stack is returned, so nothing
                    // is accepted.
                    if (d == null || be.getLevel() == null) return s;
                    long amt = (long) getAmount.invoke(s);
                    // The amount is clamped to the int range receive takes: 5,000,000,000 asks for
                    // 2,147,483,647.
                    int got = be.sources.receive(d.id(), (int) Math.min(Integer.MAX_VALUE, amt), sim);
                    // Returns the leftover: with 1000 offered and 400 taken, a copy holding 600
                    // comes back; when everything is taken, EMPTY.
                    return got >= amt ? empty : withAmount.invoke(s, amt - got);
                }
                case "extractChemical": return empty;
                // Identity-based hashCode, equals and toString; any other method returns null.
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == (a == null ? null : a[0]);
                case "toString": return "CyanotypeChemicalHandler@" + be.getBlockPos();
                default: return null;
            }
        });
        return be.chemProxy;
    }

    /** Is any mapped Source currently wanting a chemical as an input? */
    public static boolean wanted() {
        // Stops at the first Source with a chemical adapter that MachineRes.wantsSource reports as
        // wanted.
        for (SourceDefs.Def def : SourceDefs.all())
            if (def.adapter() != null && def.adapter().regionMatches(true, 0, PREFIX, 0, PREFIX.length())
                    && com.ixrorex.cyanotype.data.MachineRes.wantsSource(def.id())) return true;
        return false;
    }
}
