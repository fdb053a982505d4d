package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;
import standin.CapabilityLookup;

/** Stand-in for NeoForge's ItemCapability: a named kind of handler on item stacks; no item here registers one, so it finds none. */
public final class ItemCapability<T, C> implements CapabilityLookup<T> {
    private final ResourceLocation name;

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return new ItemCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    @Override
    public T find(Object owner, Object context) {
        // NeoForge asks providers registered for the item.
        return null;
    }
}
