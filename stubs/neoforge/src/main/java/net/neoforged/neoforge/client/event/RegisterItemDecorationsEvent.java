package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.IItemDecorator;

/** Stand-in for NeoForge's RegisterItemDecorationsEvent: mods add decorators drawn over items' icons. */
public class RegisterItemDecorationsEvent extends Event {
    /** The decorators of each item, for the host's drawing. */
    public final Map<Item, List<IItemDecorator>> decorators = new HashMap<>();

    public void register(ItemLike item, IItemDecorator decorator) {
        decorators.computeIfAbsent(item.method_8389(), i -> new ArrayList<>()).add(decorator);
    }
}
