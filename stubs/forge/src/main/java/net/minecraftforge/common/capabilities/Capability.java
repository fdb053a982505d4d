package net.minecraftforge.common.capabilities;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import standin.CapabilityLookup;

/**
 * Stand-in for Forge's Capability: a kind of handler. Looked up on a block entity or stack, it asks the
 * providers attached to that object, which Forge gathers once through AttachCapabilitiesEvent.
 */
public final class Capability<T> implements CapabilityLookup<LazyOptional<T>> {
    private static final Map<Object, List<ICapabilityProvider>> ATTACHED = new WeakHashMap<>();
    Capability() {
    }

    @Override
    public LazyOptional<T> find(Object owner, Object side) {
        List<ICapabilityProvider> providers;
        synchronized (ATTACHED) {
            providers = ATTACHED.get(owner);
        }
        // Providers are gathered on the first lookup of each owner, not when the owner is built as
        // in Forge. They are kept until the owner is collected.
        if (providers == null) {
            AttachCapabilitiesEvent<?> e = attach(owner);
            MinecraftForge.EVENT_BUS.post(e);
            providers = e.providers();
            synchronized (ATTACHED) {
                ATTACHED.put(owner, providers);
            }
        }
        for (ICapabilityProvider p : providers) {
            LazyOptional<T> o = p.getCapability(this, (Direction) side);
            if (o.isPresent()) return o;
        }
        return LazyOptional.empty();
    }

    private static AttachCapabilitiesEvent<?> attach(Object owner) {
        return owner instanceof BlockEntity be ? new AttachCapabilitiesEvent<>(BlockEntity.class, be) : new AttachCapabilitiesEvent<>(Object.class, owner);
    }
}
