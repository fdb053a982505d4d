package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's entity/LivingEntity: equipment, status effects and attributes. */
public abstract class class_1309 extends class_1297 implements class_9460 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_6880<class_1291>, class_1293> effects = new HashMap<>();
    private final class_5131 attributes = new class_5131();
    /** Health, lowered by damage (the host's). */
    public float health = 20;
    /** The stack being used (eaten, drunk) and the ticks left until it is used up (the host's `use`). */
    public class_1799 using = class_1799.field_8037;
    public int useLeft;
    /** The host's: told when a use finished, with the stack as it was before it was used up. */
    public static java.util.function.BiConsumer<class_1309, class_1799> useFinished = (e, s) -> { };

    protected class_1309(class_1299<?> type, class_1937 world) { super(type, world); }

    /** getAttributeValue */ public double method_45325(class_6880<class_1320> a) { class_1324 i = method_5996(a); return i == null ? 0 : i.value(); }
    /** equipStack */ public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    /** getAttributeInstance */ public class_1324 method_5996(class_6880<class_1320> a) { return attributes.get(a); }
    /** getStackInHand */ public class_1799 method_5998(class_1268 hand) { return method_6118(hand == class_1268.field_5808 ? class_1304.MAINHAND : class_1304.OFFHAND); }
    /** getMainHandStack */ public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
    /** addStatusEffect */ public boolean method_6092(class_1293 e) { effects.put(e.type(), e); return true; }
    /** getStatusEffect */ public class_1293 method_6112(class_6880<class_1291> e) { return effects.get(e); }
    /** getEquippedStack */ public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    /** getActiveItem */ public class_1799 method_6030() { return using; }
    /** getAttributes */ public class_5131 method_6127() { return attributes; }

    /** Counts status effects down one tick. */
    public void tickEffects() { effects.values().removeIf(e -> !e.tick()); }

    /** tickActiveItem: once the use time is over, completeUsingItem: the stack is used up (one fewer; no food, effects or leftovers here). */
    public void tickUsing() {
        if (using.method_7960() || --useLeft > 0) return;
        class_1799 before = using.method_7972();
        using.method_7934(1);
        using = class_1799.field_8037;
        useFinished.accept(this, before);
    }
}
