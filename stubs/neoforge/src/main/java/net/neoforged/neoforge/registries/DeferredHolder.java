package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for NeoForge's DeferredHolder: a registry entry that exists once its registry's RegisterEvent ran. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        // Unlike NeoForge's, this never looks the id up in the registry.
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
        return value;
    }
}
