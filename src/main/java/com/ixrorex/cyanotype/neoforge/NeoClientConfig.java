/*
 * Builds NeoForge's client config spec from the entries ClientConfig declares and serves the
 * ClientConfig.Backend get and set calls from it. The static block walks ClientConfig.all() in
 * order, switching section whenever the group changes, and records each built value against its
 * declaration object. The getters and setters look values up in that map, cast them to boolean or
 * int values, and each set saves at once.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.ClientConfig;

import java.util.IdentityHashMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The client-only config, backed by NeoForge's {@link ModConfigSpec}. Groups are
 * taken from the declarations in {@link ClientConfig}.
 */
final class NeoClientConfig implements ClientConfig.Backend {

    static final ModConfigSpec SPEC;

    /**
     * Keyed by the exact declaration instance, not by equals.
     */
    private static final Map<Object, ModConfigSpec.ConfigValue<?>> VALUES = new IdentityHashMap<>();

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        String open = null;
        for (Object o : ClientConfig.all()) {
            String group = o instanceof ClientConfig.Bool bo ? bo.group : ((ClientConfig.Int) o).group;
            // A section is switched only when the group differs from the previous entry's, so
            // consecutive entries of one group share a section.
            if (!group.equals(open)) {
                if (open != null) b.pop();
                b.push(group);
                open = group;
            }
            if (o instanceof ClientConfig.Bool bo) {
                VALUES.put(o, b.comment(bo.comment).define(bo.key, bo.def));
            } else {
                ClientConfig.Int io = (ClientConfig.Int) o;
                VALUES.put(o, b.comment(io.comment).defineInRange(io.key, io.def, io.min, io.max));
            }
        }
        // Closes the last open section before building.
        if (open != null) b.pop();
        SPEC = b.build();
    }

    @Override
    public boolean getBool(ClientConfig.Bool o) {
        return ((ModConfigSpec.BooleanValue) VALUES.get(o)).get();
    }

    @Override
    public void setBool(ClientConfig.Bool o, boolean v) {
        ModConfigSpec.BooleanValue val = (ModConfigSpec.BooleanValue) VALUES.get(o);
        val.set(v);
        // Writes the change to the config file immediately.
        val.save();
    }

    @Override
    public int getInt(ClientConfig.Int o) {
        return ((ModConfigSpec.IntValue) VALUES.get(o)).get();
    }

    @Override
    public void setInt(ClientConfig.Int o, int v) {
        ModConfigSpec.IntValue val = (ModConfigSpec.IntValue) VALUES.get(o);
        val.set(v);
        val.save();
    }
}
