package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.client.BgShaders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_5912;
import net.minecraft.class_5944;

/**
 * Fabric background shaders: keeps the instances created by
 * {@link BgShaders} so they can be closed on the next reload.
 */
public final class FabricShaders {

    private FabricShaders() {}

    /** Live instances from the last load cycle, for close on reload. */
    private static final List<class_5944> LIVE = new ArrayList<>();

    /**
     * Closes the previous load's shaders, then registers fresh ones and
     * tracks them for the next reload.
     */
    public static void reload(class_5912 provider) {
        // Previous instances are closed before new ones load so their GPU programs are not leaked
        // on each reload.
        for (class_5944 s : LIVE) s.close();
        LIVE.clear();
        // Each new instance is recorded before being passed on, so the next reload can close it.
        BgShaders.register(provider,
                (inst, live) -> { LIVE.add(inst); live.accept(inst); });
    }
}
