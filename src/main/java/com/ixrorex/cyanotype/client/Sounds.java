/*
 * Plays interface sounds through the game's sound manager, but only when the client config switch
 * for UI sounds is on; otherwise each call returns silently. The one-argument form uses pitch and
 * volume 1.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;

import java.util.function.Supplier;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;

final class Sounds {

    private Sounds() {
    }

    static void play(Supplier<class_3414> s) {
        play(s, 1f, 1f);
    }

    static void play(Supplier<class_3414> s, float pitch, float volume) {
        if (!ClientConfig.get(ClientConfig.UI_SOUNDS)) return;
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4757(s.get(), pitch, volume));
    }
}
