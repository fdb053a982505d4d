/*
 * Walks every mixin listed in the three mixin configs and checks the refmap against what each one
 * writes. Each @Inject or @ModifyVariable method name, each injection target and each @Accessor
 * name must have an entry on its mixin's class. The entry must sit on the mixin's target class,
 * map argument and return types one for one, and match the accessor's type. Two pieces of state
 * persist across the whole walk. classes records the mapping of each Mojang class, so one class
 * mapped two ways anywhere fails. used records each lookup, so that at the end every refmap entry
 * must have been read.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** On Fabric every Mojang name a mixin writes must reach the game's intermediary names through the refmap. */
class MixinRefmapTest {
    private final Map<String, String> classes = new HashMap<>(); // Mojang class -> intermediary, as the entries map them
    /**
     * Each entry read, as "mixin written", compared at the end with every key the refmap holds.
     */
    private final Set<String> used = new HashSet<>();

    @Test
    void everyWrittenTargetHasAnEntryOnItsClass() throws Exception {
        JsonObject refmap = json("cyanotype.refmap.json");
        JsonObject mappings = refmap.getAsJsonObject("mappings");
        // The top-level mappings must equal the named:intermediary data block, so checking one
        // covers both.
        assertEquals(mappings, refmap.getAsJsonObject("data").getAsJsonObject("named:intermediary"));
        for (String config : List.of("cyanotype.mixins.json", "cyanotype.fabric.mixins.json", "cyanotype.compat.mixins.json")) {
            JsonObject c = json(config);
            // A config with no "mixins" or no "client" array contributes nothing for that side.
            for (String side : List.of("mixins", "client")) for (JsonElement n : c.has(side) ? c.getAsJsonArray(side) : List.<JsonElement>of()) {
                // The config's package plus the listed name, with dots turned into slashes, is the
                // internal name. It serves as both the class resource path and the refmap key.
                String name = (c.get("package").getAsString() + "." + n.getAsString()).replace('.', '/');
                ClassNode node = new ClassNode();
                // @Mixin is read from the class bytes with ASM, from invisibleAnnotations, and
                // SKIP_CODE is enough because only annotations are needed.
                new ClassReader(getClass().getResourceAsStream("/" + name + ".class")).accept(node, ClassReader.SKIP_CODE);
                // ASM stores annotation values as a flat name, value, name, value list, so a key's
                // value sits at indexOf(key) + 1.
                List<Object> mixin = node.invisibleAnnotations.stream()
                        .filter(a -> a.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().get().values;
                // A mixin with remap set to false needs no refmap, so it skips every check below,
                // the config check included.
                if (mixin.indexOf("remap") >= 0 && Boolean.FALSE.equals(mixin.get(mixin.indexOf("remap") + 1))) continue;
                // Any other mixin's config must name this refmap; a config without a "refmap" key
                // gives null and fails.
                assertEquals("cyanotype.refmap.json", c.has("refmap") ? c.get("refmap").getAsString() : null, config);
                // Only the first class in the @Mixin value is taken as the target.
                String target = ((Type) ((List<?>) mixin.get(mixin.indexOf("value") + 1)).get(0)).getInternalName();
                JsonObject entries = mappings.getAsJsonObject(name);
                // The class is loaded without being initialized, only to read its run-time
                // annotations by reflection.
                for (Method m : Class.forName(name.replace('/', '.'), false, getClass().getClassLoader()).getDeclaredMethods()) {
                    Inject inject = m.getAnnotation(Inject.class);
                    ModifyVariable variable = m.getAnnotation(ModifyVariable.class);
                    String[] methods = inject != null ? inject.method() : variable != null ? variable.method() : new String[0];
                    for (String s : methods) {
                        String to = entry(entries, name, s);
                        // Mapped members are fully qualified, so for a target a/B the entry must
                        // begin with "La/B;".
                        assertEquals("L" + target + ";", to.substring(0, to.indexOf(';') + 1), name + " " + s);
                        sameDescriptor(s, to);
                    }
                    // @ModifyVariable has one @At, wrapped in an array so both annotations share
                    // the loop.
                    for (At at : inject != null ? inject.at() : variable != null ? new At[] {variable.at()} : new At[0]) {
                        // A point with no target, such as HEAD, has nothing to map.
                        if (at.target().isEmpty()) continue;
                        String to = entry(entries, name, at.target());
                        // The owner is the text between the leading L and the first ';' on each
                        // side.
                        sameClass(at.target().substring(1, at.target().indexOf(';')), to.substring(1, to.indexOf(';')));
                        sameDescriptor(at.target(), to);
                    }
                    Accessor accessor = m.getAnnotation(Accessor.class);
                    if (accessor != null) {
                        // A setter takes the field's type as its one parameter and a getter
                        // returns it. The refmap holds "name:descriptor", so for an int field
                        // "field_1:I" yields "I".
                        Class<?> type = m.getParameterCount() == 1 ? m.getParameterTypes()[0] : m.getReturnType();
                        assertEquals(Type.getDescriptor(type), entry(entries, name, accessor.value()).split(":")[1], name + " " + accessor.value());
                    }
                }
            }
        }
        Set<String> all = new HashSet<>(); // and no entry is left over
        mappings.entrySet().forEach(e -> e.getValue().getAsJsonObject().keySet().forEach(k -> all.add(e.getKey() + " " + k)));
        // Set equality fails both when an entry is missing from used and when one was never read.
        assertEquals(all, used);
    }

    private JsonObject json(String resource) throws Exception {
        return JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/" + resource))).getAsJsonObject();
    }

    private String entry(JsonObject entries, String mixin, String written) {
        // The use is recorded before the lookup, so a failing lookup still counts as read.
        used.add(mixin + " " + written);
        JsonElement to = entries == null ? null : entries.get(written);
        assertNotNull(to, mixin + " has no refmap entry for " + written);
        return to.getAsString();
    }

    /** Each Mojang class the written strings name maps to one intermediary class. */
    private void sameClass(String mojang, String intermediary) {
        // computeIfAbsent keeps the first mapping seen for a class; a later, different one returns
        // the kept value and fails.
        assertEquals(intermediary, classes.computeIfAbsent(mojang, k -> intermediary), mojang);
    }

    /** A written descriptor maps type for type (arguments, then the return type). */
    private void sameDescriptor(String written, String mapped) {
        // Names without "(" are plain names or fields and carry no descriptor to compare.
        if (!written.contains("(")) return;
        Type[] w = types(written), t = types(mapped);
        assertEquals(w.length, t.length, written);
        for (int i = 0; i < w.length; i++) {
            // Class types differ by design between the two namings, so they only need to map
            // consistently; every other sort must match exactly.
            if (w[i].getSort() == Type.OBJECT && t[i].getSort() == Type.OBJECT) sameClass(w[i].getInternalName(), t[i].getInternalName());
            else assertEquals(w[i], t[i], written);
        }
    }

    private static Type[] types(String member) {
        // The descriptor starts at '('. For "name(ILa/B;)V" the result is [I, La/B;, V], with the
        // return type last.
        Type m = Type.getMethodType(member.substring(member.indexOf('(')));
        Type[] all = Arrays.copyOf(m.getArgumentTypes(), m.getArgumentTypes().length + 1);
        all[all.length - 1] = m.getReturnType();
        return all;
    }
}
