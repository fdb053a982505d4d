package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/** Stand-in for Minecraft's client/resource/language/I18n: the assets/<ns>/lang/<code>.json files on the class path. */
public class class_1074 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();
    /** The language texts resolve in (the client's language option). */
    public static String language = "en_us";

    /** The translations of one language code, read once from every class path entry. */
    public static synchronized Map<String, String> table(String code) {
        return LANGS.computeIfAbsent(code, c -> {
            Map<String, String> m = new HashMap<>();
            Pattern p = Pattern.compile("assets/[^/]+/lang/" + Pattern.quote(c) + "\\.json");
            for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File f = new File(e);
                try {
                    if (f.isDirectory()) {
                        File[] ns = new File(f, "assets").listFiles();
                        if (ns != null) for (File n : ns) {
                            File l = new File(n, "lang/" + c + ".json");
                            if (l.isFile()) read(m, new java.io.FileInputStream(l));
                        }
                    } else if (f.isFile() && e.endsWith(".jar")) {
                        try (ZipFile z = new ZipFile(f)) {
                            for (var en : java.util.Collections.list(z.entries()))
                                if (p.matcher(en.getName()).matches()) read(m, z.getInputStream(en));
                        }
                    }
                } catch (java.io.IOException ignored) {
                }
            }
            return m;
        });
    }

    private static void read(Map<String, String> m, java.io.InputStream in) throws java.io.IOException {
        try (var r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                m.put(e.getKey(), e.getValue().getAsString());
        }
    }

    /** translate */ public static java.lang.String method_4662(java.lang.String key, java.lang.Object... args) {
        String fmt = table(language).getOrDefault(key, table("en_us").getOrDefault(key, key));
        Matcher mt = ARG.matcher(fmt);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        // Fills placeholders with its own substitution instead of String.format: %s and %d take
        // any argument, text arguments give getString, and a missing argument gives an empty
        // string where the game shows a format error.
        while (mt.find()) {
            String rep;
            if (mt.group(2).equals("%")) rep = "%";
            else {
                int i = mt.group(1) != null ? Integer.parseInt(mt.group(1)) - 1 : next++;
                Object a = i < args.length ? args[i] : "";
                rep = a instanceof class_2561 t ? t.getString() : String.valueOf(a);
            }
            mt.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        mt.appendTail(sb);
        return sb.toString();
    }

    /** hasTranslation */ public static boolean method_4663(java.lang.String key) { return table(language).containsKey(key) || table("en_us").containsKey(key); }
}
