package net.minecraft;

/** Stand-in for Minecraft's text/Text: a message read as plain text, translations resolved from the lang files. */
public interface class_2561 extends class_5348, com.mojang.brigadier.Message {
    /** copy */ default class_5250 method_27661() { return ((class_5250) this).copyAll(); }
    /** translatable */ public static class_5250 method_43469(java.lang.String key, java.lang.Object... args) { return new class_5250(null, key, args); }
    /** literal */ public static class_5250 method_43470(java.lang.String text) { return new class_5250(text, null, new Object[0]); }
    /** translatable */ public static class_5250 method_43471(java.lang.String key) { return new class_5250(null, key, new Object[0]); }
    /** empty */ public static class_5250 method_43473() { return method_43470(""); }
    /** Stand-in for Minecraft's text/Text$Serialization: a text as JSON ({"text"} or {"translate","with"}, "extra"). */
    public static class class_2562 {
        /** toJsonString */ public static java.lang.String method_10867(class_2561 t, class_7225.class_7874 r) { return ((class_5250) t).toJson().toString(); }
        /** fromJson */ public static class_5250 method_10877(java.lang.String json, class_7225.class_7874 r) {
            // Malformed JSON gives null here. Minecraft throws instead.
            try { return class_5250.fromJson(com.google.gson.JsonParser.parseString(json)); } catch (RuntimeException e) { return null; }
        }
    }
}
