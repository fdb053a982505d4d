package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for Minecraft's nbt/StringNbtReader: parses SNBT text. */
public class class_2522 {
    /**
     * Also accepts NaN and Infinity with an f or d suffix, giving float or double tags;
     * Minecraft's StringNbtReader has no such form and keeps those tokens as strings.
     */
    private static final Pattern DECIMAL = Pattern.compile("(?:[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?|[-+]?(?:NaN|Infinity))([fFdD])");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?");
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)([bBsSlL]?)");

    private final StringReader r;
    private int depth;

    private class_2522(StringReader r) { this.r = r; }

    /** parse: one compound, optionally surrounded by whitespace. */
    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 p = new class_2522(new StringReader(snbt));
        class_2487 c = p.compound();
        p.r.skipWhitespace();
        if (p.r.canRead()) throw p.error("Unexpected trailing data");
        return c;
    }

    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(r);
    }

    private void expect(char c) throws CommandSyntaxException {
        r.skipWhitespace();
        r.expect(c);
    }

    /** Skips a comma (and whitespace around it); false when there is none. */
    private boolean comma() {
        r.skipWhitespace();
        if (!r.canRead() || r.peek() != ',') return false;
        r.skip();
        r.skipWhitespace();
        return true;
    }

    private void nest(int d) throws CommandSyntaxException {
        depth += d;
        if (depth > 512) throw error("Tag nesting too deep");
    }

    private class_2520 value() throws CommandSyntaxException {
        r.skipWhitespace();
        if (!r.canRead()) throw error("Expected value");
        char c = r.peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (StringReader.isQuotedStringStart(c)) return class_2519.method_23256(r.readQuotedString());
        int start = r.getCursor();
        String s = r.readUnquotedString();
        if (s.isEmpty()) { r.setCursor(start); throw error("Expected value"); }
        return typed(s);
    }

    /** An unquoted token as a number or boolean (byte) where it reads as one, else a string. */
    private static class_2520 typed(String s) {
        try {
            Matcher m = DECIMAL.matcher(s);
            if (m.matches()) {
                String n = s.substring(0, s.length() - 1);
                return Character.toLowerCase(m.group(1).charAt(0)) == 'f'
                        ? new NbtTags.Num(5, Float.parseFloat(n)) : new NbtTags.Num(6, Double.parseDouble(n));
            }
            if (DOUBLE.matcher(s).matches()) return new NbtTags.Num(6, Double.parseDouble(s));
            m = INTEGER.matcher(s);
            if (m.matches()) {
                String n = s.substring(0, s.length() - m.group(1).length());
                return switch (m.group(1).toLowerCase()) {
                    case "b" -> new NbtTags.Num(1, Byte.parseByte(n));
                    case "s" -> new NbtTags.Num(2, Short.parseShort(n));
                    case "l" -> new NbtTags.Num(4, Long.parseLong(n));
                    default -> new NbtTags.Num(3, Integer.parseInt(n));
                };
            }
        } catch (NumberFormatException e) {
            // out of range: kept as a string
        }
        if (s.equals("true") || s.equals("false")) return new NbtTags.Num(1, s.equals("true") ? 1 : 0);
        return class_2519.method_23256(s);
    }

    private class_2487 compound() throws CommandSyntaxException {
        expect('{');
        nest(1);
        class_2487 c = new class_2487();
        r.skipWhitespace();
        while (r.canRead() && r.peek() != '}') {
            int start = r.getCursor();
            boolean quoted = StringReader.isQuotedStringStart(r.peek());
            String key = quoted ? r.readQuotedString() : r.readUnquotedString();
            // Only an empty unquoted key is refused, so {"":1} parses here; Minecraft's
            // StringNbtReader throws "Expected key" for any empty key, quoted or not.
            if (key.isEmpty() && !quoted) { r.setCursor(start); throw error("Expected key"); }
            expect(':');
            c.method_10566(key, value());
            if (!comma()) break;
            if (!r.canRead()) throw error("Expected key");
        }
        expect('}');
        nest(-1);
        return c;
    }

    private class_2520 list() throws CommandSyntaxException {
        r.expect('[');
        nest(1);
        class_2520 out = r.canRead(2) && !StringReader.isQuotedStringStart(r.peek()) && r.peek(1) == ';' ? array() : elements();
        nest(-1);
        return out;
    }

    private class_2499 elements() throws CommandSyntaxException {
        class_2499 l = new class_2499();
        r.skipWhitespace();
        while (r.canRead() && r.peek() != ']') {
            int start = r.getCursor();
            class_2520 v = value();
            if (!l.isEmpty() && v.method_10711() != l.heldType()) {
                r.setCursor(start);
                throw error("Can't insert tag of type " + v.method_10711() + " into list of type " + l.heldType());
            }
            l.add(v);
            if (!comma()) break;
            if (!r.canRead()) throw error("Expected value");
        }
        expect(']');
        return l;
    }

    private class_2520 array() throws CommandSyntaxException {
        char kind = r.read();
        int type = kind == 'B' ? 7 : kind == 'I' ? 11 : kind == 'L' ? 12 : 0;
        if (type == 0) { r.setCursor(r.getCursor() - 1); throw error("Invalid array type '" + kind + "'"); }
        r.skip();
        int elem = type == 7 ? 1 : type == 11 ? 3 : 4;
        List<Number> values = new ArrayList<>();
        r.skipWhitespace();
        while (r.canRead() && r.peek() != ']') {
            int start = r.getCursor();
            class_2520 v = value();
            if (v.method_10711() != elem) {
                r.setCursor(start);
                throw error("Can't insert tag of type " + v.method_10711() + " into array of type " + type);
            }
            values.add(((NbtTags.Num) v).value);
            if (!comma()) break;
            if (!r.canRead()) throw error("Expected value");
        }
        expect(']');
        Object a = type == 7 ? new byte[values.size()] : type == 11 ? new int[values.size()] : new long[values.size()];
        for (int i = 0; i < values.size(); i++) java.lang.reflect.Array.set(a, i, values.get(i));
        return NbtTags.Arr.of(type, a);
    }
}
