package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import standin.CapabilityLookup;

/**
 * Stand-in for NeoForge's BlockCapability: a named kind of handler, one per name, with a context (often the side).
 * Looked up at a position (Level.getCapability), it asks the providers registered for the block entity's type
 * there, in order; the first non-null answer wins.
 */
public final class BlockCapability<T, C> implements CapabilityLookup<T> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> ALL = new HashMap<>();
    private final ResourceLocation name;
    final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) ALL.computeIfAbsent(name, BlockCapability::new);
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() {
        return name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T find(Object owner, Object context) {
        // Only block entities are asked; NeoForge also takes providers registered for plain
        // blocks.
        if (!(owner instanceof BlockEntity be)) return null;
        for (ICapabilityProvider<BlockEntity, C, T> p : providers.getOrDefault(be.method_11017(), List.of())) {
            T t = p.getCapability(be, (C) context);
            if (t != null) return t;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <B extends BlockEntity> void register(BlockEntityType<B> type, ICapabilityProvider<? super B, C, T> provider) {
        providers.computeIfAbsent(type, k -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }
}
