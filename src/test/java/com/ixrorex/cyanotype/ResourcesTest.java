/*
 * Reads every .java source under the main package as plain text and checks what it names against
 * the shipped resources. One test finds literal translation keys, looks them up in en_us.json and
 * compares each text's placeholder count with the arguments passed at the call site. The other
 * resolves sprite and id names found in client sources to files in either the common or the fabric
 * resource tree. Both tests collect every failure in a sorted set, so a single assertion reports
 * them all together.
 */
package com.ixrorex.cyanotype;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The shipped resources against what the code names literally (surefire runs in common/). */
class ResourcesTest {
    /**
     * These paths are relative and start with "..", so they resolve only from the working
     * directory named in the class comment.
     */
    private static final Path SRC = Path.of("..", "src", "main", "java", "com", "ixrorex", "cyanotype");
    private static final Path RES = Path.of("..", "src", "main", "resources");
    private static final Path FABRIC_RES = Path.of("..", "fabric", "src", "main", "resources");
    /** A whole key literal, not the start of a key built with {@code +}. */
    private static final Pattern KEY = Pattern.compile("\"((?!com\\.)(?:[a-zA-Z]+\\.){1,2}cyanotype(?:\\.[\\w.]*\\w)?)\"(?!\\s*\\+)");
    /** A key handed straight to translatable(key, args...) or to a fail(player, key, args...). */
    private static final Pattern WITH_ARGS = Pattern.compile("(?:method_43469\\(|fail\\(\\w+,\\s*)\"([\\w.]+)\"\\s*([,)])");
    /**
     * A key passed alone to method_43471 is recorded as taking zero arguments.
     */
    private static final Pattern NO_ARGS = Pattern.compile("method_43471\\(\"([\\w.]+)\"\\)");
    /**
     * Matches both %s and positional %N$s; group 1 holds N when it is present.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?s");
    /**
     * Group 1 is a name passed to spr or Cyanotype.id, and group 2 is a bare "icon_..." literal.
     */
    private static final Pattern RESOURCE = Pattern.compile("(?:spr|Cyanotype\\.id)\\(\"([\\w/.]+)\"\\)|\"(icon_\\w+)\"");

    /**
     * Keys are paths relative to SRC, and the TreeMap keeps the failure lists in a stable order.
     */
    private static Map<String, String> sources() throws IOException {
        Map<String, String> out = new TreeMap<>();
        try (Stream<Path> s = Files.walk(SRC)) {
            for (Path p : s.filter(f -> f.toString().endsWith(".java")).toList())
                out.put(SRC.relativize(p).toString(), Files.readString(p));
        }
        return out;
    }

    /** Arguments after the key: top-level commas up to the closing parenthesis; a lone array literal counts its items. */
    private static int argCount(String src, int from) {
        // depth counts open brackets, so commas inside nested calls or arrays do not split
        // arguments.
        int depth = 0, start = from;
        List<String> args = new ArrayList<>();
        for (int i = from; ; i++) {
            char c = src.charAt(i);
            // Skips the contents of a string literal, including escaped quotes, so commas and
            // brackets inside it are ignored.
            if (c == '"') { while (src.charAt(++i) != '"') if (src.charAt(i) == '\\') i++; }
            else if (c == '(' || c == '{' || c == '[') depth++;
            else if ((c == ')' || c == '}' || c == ']') && depth-- == 0) { args.add(src.substring(start, i)); break; }
            else if (c == ',' && depth == 0) { args.add(src.substring(start, i)); start = i + 1; }
        }
        // Example: with from just after the key's comma and the text " p.getName(), 3)", the args
        // are " p.getName()" and " 3", giving 2.
        String only = args.get(0).trim();
        // A single new Object[] argument is counted by its items, e.g. "{a, b}" is rescanned as
        // "a, b)" and gives 2, while empty braces give 0.
        if (args.size() == 1 && only.startsWith("new Object[]")) {
            String inner = only.substring(only.indexOf('{') + 1, only.lastIndexOf('}'));
            return inner.isBlank() ? 0 : argCount(inner + ")", 0);
        }
        return args.size();
    }

    private static int placeholders(String text) {
        int plain = 0, max = 0;
        // Removing "%%" first stops an escaped percent sign from counting as a placeholder.
        Matcher m = PLACEHOLDER.matcher(text.replace("%%", ""));
        while (m.find()) if (m.group(1) == null) plain++; else max = Math.max(max, Integer.parseInt(m.group(1)));
        // The larger of the plain count and the highest index, e.g. "%1$s and %2$s" gives 2 and
        // "%s %s" gives 2.
        return Math.max(plain, max);
    }

    @Test
    void everyLiteralKeyHasATextWithTheArgumentsItsCallerPasses() throws IOException {
        JsonObject lang = JsonParser.parseString(Files.readString(RES.resolve("assets/cyanotype/lang/en_us.json"))).getAsJsonObject();
        TreeSet<String> wrong = new TreeSet<>();
        for (Map.Entry<String, String> f : sources().entrySet()) {
            String src = f.getValue();
            Map<String, Integer> expected = new TreeMap<>();
            // -1 means the key must exist but its count is not checked; the two passes below
            // overwrite it with a known count, so their order matters.
            for (Matcher m = KEY.matcher(src); m.find(); ) expected.putIfAbsent(m.group(1), -1);
            for (Matcher m = NO_ARGS.matcher(src); m.find(); ) expected.put(m.group(1), 0);
            for (Matcher m = WITH_ARGS.matcher(src); m.find(); )
                expected.put(m.group(1), m.group(2).equals(")") ? 0 : argCount(src, m.end()));
            expected.forEach((key, n) -> {
                if (!lang.has(key)) wrong.add(f.getKey() + ": " + key + " missing");
                else if (n >= 0 && placeholders(lang.get(key).getAsString()) != n)
                    wrong.add(f.getKey() + ": " + key + " wants " + n + " arguments: " + lang.get(key).getAsString());
            });
        }
        assertEquals(new TreeSet<>(), wrong);
    }

    @Test
    void everyResourceTheCodeNamesExists() throws IOException {
        TreeSet<String> missing = new TreeSet<>();
        for (Map.Entry<String, String> f : sources().entrySet()) {
            // Only sources whose relative path starts with "client" are scanned.
            if (!f.getKey().startsWith("client")) continue;
            for (Matcher m = RESOURCE.matcher(f.getValue()); m.find(); ) {
                String name = m.group(1) != null ? m.group(1) : m.group(2);
                // A name containing / or . is taken as a full path under assets/cyanotype, while a
                // bare name becomes a sprite, e.g. "icon_x" maps to
                // textures/gui/sprites/icon_x.png.
                String path = "assets/cyanotype/" + (name.contains("/") || name.contains(".") ? name
                        : "textures/gui/sprites/" + name + ".png");
                // A file counts as present if either resource tree has it.
                if (!Files.isRegularFile(RES.resolve(path)) && !Files.isRegularFile(FABRIC_RES.resolve(path)))
                    missing.add(f.getKey() + ": " + path);
            }
        }
        assertEquals(new TreeSet<>(), missing);
    }
}
