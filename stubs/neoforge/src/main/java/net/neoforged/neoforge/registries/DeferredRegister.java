package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/** Stand-in for NeoForge's DeferredRegister: a mod's entries for one registry, made and registered at its RegisterEvent. */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> h = new DeferredHolder<>(ResourceLocation.method_60655(namespace, name));
        // This stub accepts a duplicate name and entries added after its RegisterEvent ran, while
        // NeoForge's DeferredRegister throws in both cases.
        entries.put(h, factory);
        return h;
    }

    public void register(IEventBus modBus) {
        modBus.addListener(this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent e) {
        if (e.getRegistry() != registry) return;
        entries.forEach((h, factory) -> {
            T value = factory.get();
            Registry.method_10230(registry, h.getId(), value);
            ((DeferredHolder<T, T>) h).value = value;
        });
    }
}
