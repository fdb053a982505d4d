package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Fabric API's UseEntityCallback: the first result other than PASS decides. */
@FunctionalInterface
public interface UseEntityCallback {
    Event<UseEntityCallback> EVENT = EventFactory.createArrayBacked(UseEntityCallback.class,
            ls -> (player, world, hand, entity, hit) -> {
                for (UseEntityCallback l : ls) {
                    class_1269 r = l.interact(player, world, hand, entity, hit);
                    if (r != class_1269.field_5811) return r;
                }
                return class_1269.field_5811;
            });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity,
            @Nullable class_3966 hitResult);
}
