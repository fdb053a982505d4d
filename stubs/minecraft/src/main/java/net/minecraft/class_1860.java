package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's recipe/Recipe. */
public interface class_1860<T extends class_9695> {
    /** matches */ boolean matches(T input, class_1937 world);
    /** craft: the result for this input. */ class_1799 craft(T input, class_7225.class_7874 lookup);
    /** getType */ class_3956<?> method_17716();
    /** getResult */ class_1799 method_8110(class_7225.class_7874 lookup);
    /** getSerializer */ class_1865<?> method_8119();

    /** A recipe the host makes: shapeless, one of each ingredient item gives the result. */
    record Simple(class_3956<?> type, List<class_1792> ingredients, class_1799 result) implements class_1860<class_9695> {
        /** Writes type, ingredients and result as ids, and the result's count. */
        public static final class_1865<Simple> SERIALIZER = Simple::codec;

        @Override public boolean matches(class_9695 input, class_1937 world) {
            List<class_1792> left = new ArrayList<>(ingredients);
            for (int i = 0; i < input.getSize(); i++) {
                class_1799 s = input.getStackInSlot(i);
                if (!s.method_7960() && !left.remove(s.method_7909())) return false;
            }
            return left.isEmpty();
        }
        @Override public class_1799 craft(class_9695 input, class_7225.class_7874 lookup) { return result.method_7972(); }
        @Override public class_3956<?> method_17716() { return type; }
        @Override public class_1799 method_8110(class_7225.class_7874 lookup) { return result; }
        @Override public class_1865<?> method_8119() { return SERIALIZER; }

        private static MapCodec<Simple> codec() {
            Codec<class_1792> item = class_7923.field_41178.method_39673();
            Codec<class_3956<?>> type = class_7923.field_41188.method_39673();
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    type.fieldOf("type").forGetter(Simple::type),
                    item.listOf().fieldOf("ingredients").forGetter(Simple::ingredients),
                    item.fieldOf("result").forGetter(r -> r.result().method_7909()),
                    Codec.INT.fieldOf("count").forGetter(r -> r.result().method_7947())
            ).apply(i, (t, in, res, n) -> new Simple(t, in, new class_1799(res, n))));
        }
    }
}
