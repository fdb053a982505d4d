/*
 * Builds one Forge client spec from the ClientConfig entries when the class loads. It then answers
 * ClientConfig reads and writes through the config values it defined, looked up by entry object.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.ClientConfig;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/** {@link ForgeConfigSpec}-backed client config, grouping entries by their
 * {@code group}. */
final class ForgeClientConfig implements ClientConfig.Backend {
    static final ForgeConfigSpec SPEC;
    /**
     * Keyed by identity, so each entry object maps to its own value even if entries compare equal;
     * lookups work only for objects that came from ClientConfig.all().
     */
    private static final Map<Object, ForgeConfigSpec.ConfigValue<?>> VALUES = new IdentityHashMap<>();

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        String open = null;
        for (Object o : ClientConfig.all()) {
            // Anything that is not a Bool is cast to Int, so all() must hold only these two kinds.
            String group = (o instanceof ClientConfig.Bool cb) ? cb.group : ((ClientConfig.Int) o).group;
            // A group is pushed only when it differs from the previous entry's group, so groups a,
            // a, b, a give push a, pop, push b, pop, push a.
            if (!group.equals(open)) {
                if (open != null) b.pop();
                b.push(group);
                open = group;
            }
            if (o instanceof ClientConfig.Bool cb) {
                VALUES.put(o, b.comment(cb.comment).define(cb.key, cb.def));
            } else {
                ClientConfig.Int io = (ClientConfig.Int) o;
                VALUES.put(o, b.comment(io.comment).defineInRange(io.key, io.def, io.min, io.max));
            }
        }
        // Closes the last open group; with no entries nothing was pushed and nothing is popped.
        if (open != null) b.pop();
        SPEC = b.build();
    }

    @Override
    public boolean getBool(ClientConfig.Bool o) {
        return ((ForgeConfigSpec.BooleanValue) VALUES.get(o)).get();
    }

    @Override
    public void setBool(ClientConfig.Bool o, boolean v) {
        ForgeConfigSpec.BooleanValue val = (ForgeConfigSpec.BooleanValue) VALUES.get(o);
        val.set(v);
        // Persist right away so the change survives a restart.
        val.save();
    }

    @Override
    public int getInt(ClientConfig.Int o) {
        return ((ForgeConfigSpec.IntValue) VALUES.get(o)).get();
    }

    @Override
    public void setInt(ClientConfig.Int o, int v) {
        ForgeConfigSpec.IntValue val = (ForgeConfigSpec.IntValue) VALUES.get(o);
        val.set(v);
        val.save();
    }
}
