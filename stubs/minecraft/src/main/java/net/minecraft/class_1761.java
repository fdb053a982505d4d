package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Stand-in for Minecraft's item/ItemGroup: a creative tab with its name, icon and entries. */
public class class_1761 {
    private final class_2561 name;
    private final Supplier<class_1799> icon;
    private final class_7914 entries;

    class_1761(class_2561 name, Supplier<class_1799> icon, class_7914 entries) {
        this.name = name;
        this.icon = icon;
        this.entries = entries;
    }

    /** The tab's items, in order. */
    public List<class_1799> items() {
        List<class_1799> l = new ArrayList<>();
        // The collector gets a null display context here, where Minecraft passes a real one.
        if (entries != null) entries.accept(null, item -> l.add(new class_1799(item)));
        return l;
    }

    /** builder (Mojang's name, which the Forge and NeoForge glue call) */
    public static class_7913 builder() { return new class_7913(); }

    /** Stand-in for Minecraft's ItemGroup$Entries. */
    @FunctionalInterface
    public interface class_7704 {
        /** add */ void method_45421(class_1935 item);
    }

    /** Stand-in for Minecraft's item/ItemGroup$Builder. */
    public static class class_7913 {
        private class_2561 name = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entries;

        /** entries */ public class_7913 method_47317(class_7914 e) { entries = e; return this; }
        /** icon */ public class_7913 method_47320(Supplier<class_1799> i) { icon = i; return this; }
        /** displayName */ public class_7913 method_47321(class_2561 n) { name = n; return this; }
        /** build */ public class_1761 method_47324() { return new class_1761(name, icon, entries); }
    }

    /** Stand-in for Minecraft's ItemGroup$EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(Object displayContext, class_7704 entries);
    }
}
