package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's RegisterCapabilitiesEvent: on the mod bus, mods register their own handler types. */
public class RegisterCapabilitiesEvent extends Event {
    /** The types registered, in order. */
    public final List<Class<?>> registered = new ArrayList<>();

    public <T> void register(Class<T> type) {
        registered.add(type);
    }
}
