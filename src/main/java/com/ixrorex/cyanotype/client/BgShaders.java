package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.platform.ClientPlatform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_2960;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5912;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Tree background shaders: the three built-in effects (tree modes 5 to 7) and user shaders (mode 8,
 * keyed {@code user_<name>}). A program is ready once the loader hands it back; until then the screen
 * draws its CPU fallback.
 */
public final class BgShaders {
    private static final Logger LOG = LogUtils.getLogger();

    /** Keys of the built-in effects, for tree background modes 5, 6 and 7. */
    public static final String[] BUILTIN = {"starfield", "nebula", "meteor"};

    /**
     * An entry appears only once the sink hands the live program back. ready() and draw() read
     * nothing else.
     */
    private static final Map<String, class_5944> LIVE = new ConcurrentHashMap<>();

    private BgShaders() {
    }

    /**
     * Builds every background program with the loader's shader factory and hands each to the sink,
     * which gives back the live instance once the loader has registered it.
     */
    public static void register(class_5912 provider, BiConsumer<class_5944, Consumer<class_5944>> sink) {
        // The map is cleared first, so a program that no longer loads stops counting as ready.
        LIVE.clear();
        // The built-ins come first, then each user shader file's name without "bg_" and ".json".
        // For example, shaders/core/bg_user_moon.json gives "user_moon".
        List<String> keys = new ArrayList<>(List.of(BUILTIN));
        // A resource pack adds user shader <name> as cyanotype:shaders/core/bg_user_<name>.json; the
        // provider cannot list, so the client's resource manager finds them.
        for (class_2960 id : class_310.method_1551().method_1478().method_14488("shaders/core", r -> r.method_12836().equals(Cyanotype.MODID)
                && r.method_12832().matches("shaders/core/bg_user_[a-z0-9_]{1,32}\\.json")).keySet())
            keys.add(id.method_12832().substring("shaders/core/bg_".length(), id.method_12832().length() - ".json".length()));
        for (String key : keys) {
            // A program that fails is logged and skipped, and the remaining keys still load.
            try {
                class_5944 p = ClientPlatform.shader(provider, Cyanotype.id("bg_" + key), class_290.field_1585);
                // The key goes live only when the sink calls back, not when the program is built.
                sink.accept(p, live -> LIVE.put(key, live));
            } catch (Exception e) {
                LOG.warn("Background shader {} did not load: {}", key, e.toString());
            }
        }
    }

    /** Whether the program for this key is loaded. */
    public static boolean ready(String key) {
        return LIVE.containsKey(key);
    }

    /** Names of the user shaders that are loaded, without their prefix. */
    public static List<String> customNames() {
        // substring(5) strips "user_", so "user_moon" gives "moon".
        return LIVE.keySet().stream().filter(k -> k.startsWith("user_")).map(k -> k.substring(5)).sorted().toList();
    }

    /**
     * Covers the rectangle with the effect: the loaded program, fed the time, pan, zoom, tint and
     * the rectangle's size in the uniforms it declares, shades one quad whose UV runs 0..1 across it.
     */
    public static void draw(class_332 g, String key, int x, int y, int w, int h, float time,
            double panX, double panY, double zoom, int rgb) {
        class_5944 p = LIVE.get(key);
        // With no program yet, nothing is drawn and the caller's fallback stands.
        if (p == null) return;
        set(p, "Time", time);
        set(p, "Pan", (float) panX, (float) panY);
        set(p, "Zoom", (float) zoom);
        set(p, "Size", w, h);
        set(p, "Tint", (rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f);
        // The uniforms are set before binding. Tint gets each channel as 0..1, so 0xFF8000 gives
        // 1, about 0.5, and 0.
        RenderSystem.setShader(() -> p);
        RenderSystem.enableBlend();
        Matrix4f m = g.method_51448().method_23760().method_23761();
        // This uses the same vertex format the program was built with in register().
        class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        // The corners run top-left, bottom-left, bottom-right, top-right, with UV running 0..1
        // across the rectangle.
        bb.method_22918(m, x, y, 0).method_22913(0, 0);
        bb.method_22918(m, x, y + h, 0).method_22913(0, 1);
        bb.method_22918(m, x + w, y + h, 0).method_22913(1, 1);
        bb.method_22918(m, x + w, y, 0).method_22913(1, 0);
        class_286.method_43433(bb.method_60800());
    }

    /** Sets a uniform the program declares; one it leaves out (a user shader may) is skipped. */
    private static void set(class_5944 p, String name, float... v) {
        class_284 u = p.method_34582(name);
        if (u == null) return;
        // The number of values picks the setter, one, two or three floats. Any past the third are
        // ignored.
        if (v.length == 1) u.method_1251(v[0]);
        else if (v.length == 2) u.method_1255(v[0], v[1]);
        else u.method_1249(v[0], v[1], v[2]);
    }
}
