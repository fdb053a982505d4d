package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.platform.ClientPlatform;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_290;
import net.minecraft.class_332;
import net.minecraft.class_5912;
import net.minecraft.class_5944;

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

    private static final Map<String, class_5944> LIVE = new ConcurrentHashMap<>();

    private BgShaders() {
    }

    /**
     * Builds every background program with the loader's shader factory and hands each to the sink,
     * which gives back the live instance once the loader has registered it.
     */
    public static void register(class_5912 provider, BiConsumer<class_5944, Consumer<class_5944>> sink) {
        LIVE.clear();
        for (String key : BUILTIN) {
            try {
                class_5944 p = ClientPlatform.shader(provider, Cyanotype.id("bg_" + key), class_290.field_1585);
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
        return LIVE.keySet().stream().filter(k -> k.startsWith("user_")).map(k -> k.substring(5)).sorted().toList();
    }

    /** Covers the rectangle with the effect; the loaded program shades the fill. */
    public static void draw(class_332 g, String key, int x, int y, int w, int h, float time,
            double panX, double panY, double zoom, int rgb) {
        if (!ready(key)) return;
        g.method_25294(x, y, x + w, y + h, 0xFF000000 | rgb);
    }
}
