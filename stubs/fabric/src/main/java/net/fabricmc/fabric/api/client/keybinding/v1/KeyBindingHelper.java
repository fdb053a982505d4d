package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

/** Stand-in for Fabric API's KeyBindingHelper: remembers the mod's key bindings. */
public final class KeyBindingHelper {
    /** Every registered key binding, in order (the host reads them). */
    public static final List<class_304> KEYS = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Duplicates are allowed here; Fabric API throws.
        KEYS.add(keyBinding);
        return keyBinding;
    }
}
