/*
 * Defines the selectable research-station skins. Each skin has an id, a model texture under
 * textures/geo and a GUI preview image. The active skin is looked up from the id in
 * ClientData.skin, and an unknown id falls back to DEFAULT. apply stores the new id locally and
 * sends the full settings payload to the server.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public enum MachineSkin {
    /**
     * The second argument names the geo texture file, but the preview path is built from the id,
     * so previews follow the id spelling.
     */
    DEFAULT("default", "research_station"),
    GERAL("geral", "research_station_geral"),
    CREATE("create", "research_station_create"),
    ACO("aco", "research_station_aco"),
    DUNGEON("dungeon", "research_station_dungeon");

    public final String id;
    public final class_2960 texture;
    public final class_2960 preview;

    // Animation sheet layout: frame count, grid size and frame size in pixels.
    static final int FRAMES = 64;
    /**
     * 8 columns by 8 rows give exactly the 64 frames.
     */
    static final int COLS = 8;
    static final int ROWS = 8;
    static final int FW = 78, FH = 130;

    MachineSkin(String id, String file) {
        this.id = id;
        this.texture = Cyanotype.id("textures/geo/" + file + ".png");
        this.preview = Cyanotype.id("textures/gui/skins/preview_" + id + ".png");
    }

    public class_2561 displayName() {
        return class_2561.method_43471("skin.cyanotype." + id);
    }

    /**
     * Scans the constants in order; a null or unmatched id such as "foo" returns DEFAULT instead
     * of failing.
     */
    public static MachineSkin byId(String id) {
        for (MachineSkin s : values()) {
            if (s.id.equals(id)) return s;
        }
        return DEFAULT;
    }

    public static MachineSkin current() {
        return byId(ClientData.skin);
    }

    /** Sets the skin locally and sends the updated settings to the server. */
    public static void apply(MachineSkin s) {
        ClientData.skin = s.id;
        // The payload carries every setting, so the other values are resent unchanged from
        // ClientData and only the skin id differs.
        Platform.sendToServer(new Payloads.SetSettings(ClientData.bookMode,
                ClientData.questWording, s.id, ClientData.labLevel,
                ClientData.itemHints, ClientData.teamsEnabled,
                ClientData.teamRewardsAll, ClientData.rpgMode));
    }
}
