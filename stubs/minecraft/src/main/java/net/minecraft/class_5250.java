/*
 * Holds a literal or a translation key with arguments, plus siblings and a style. getString joins
 * its own text and then each sibling's, and toJson and fromJson map the text, translate, with and
 * extra fields.
 */
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's text/MutableText: a literal or a translation key with arguments, a style and siblings. */
public class class_5250 implements class_2561 {
    final String literal;
    final String key;
    final Object[] args;
    final List<class_2561> siblings = new ArrayList<>();
    class_2583 style = class_2583.field_24360;

    public class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    /** The translation key, or null for a literal. */
    public String key() { return key; }
    /** The translation arguments. */
    public Object[] args() { return args; }
    /** append */ public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }
    /** formatted */ public class_5250 method_27692(class_124 f) { style = style.method_27706(f); return this; }
    /** append */ public class_5250 method_27693(java.lang.String s) { return method_10852(class_2561.method_43470(s)); }
    /** fillStyle */ public class_5250 method_27696(class_2583 s) { style = s; return this; }

    public class_5250 copyAll() {
        class_5250 c = new class_5250(literal, key, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? literal : class_1074.method_4662(key, args));
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }

    /**
     * Unlike Minecraft's text serializer, this writes no style fields, so colour and formatting
     * are lost in the JSON.
     */
    public JsonElement toJson() {
        JsonObject o = new JsonObject();
        if (key == null) o.addProperty("text", literal);
        else {
            o.addProperty("translate", key);
            JsonArray with = new JsonArray();
            for (Object a : args) {
                if (a instanceof class_5250 t) with.add(t.toJson());
                else with.add(String.valueOf(a instanceof class_2561 t ? t.getString() : a));
            }
            if (!with.isEmpty()) o.add("with", with);
        }
        if (!siblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 s : siblings) extra.add(s instanceof class_5250 m ? m.toJson() : new com.google.gson.JsonPrimitive(s.getString()));
            o.add("extra", extra);
        }
        return o;
    }

    public static class_5250 fromJson(JsonElement e) {
        if (!e.isJsonObject()) return class_2561.method_43470(e.getAsString());
        JsonObject o = e.getAsJsonObject();
        class_5250 t;
        if (o.has("translate")) {
            List<Object> a = new ArrayList<>();
            if (o.has("with")) for (JsonElement w : o.getAsJsonArray("with")) a.add(w.isJsonObject() ? fromJson(w) : w.getAsString());
            t = class_2561.method_43469(o.get("translate").getAsString(), a.toArray());
        } else t = class_2561.method_43470(o.has("text") ? o.get("text").getAsString() : "");
        if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) t.method_10852(fromJson(x));
        return t;
    }
}
