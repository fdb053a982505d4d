package standin.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.Injections;

/**
 * Stand-in for the Mixin runtime's injectors, at the injection points the stand-in game reaches: the {@code @Inject}
 * handlers of the mixin classes that fabric.mod.json's mixin configs list run with the target object as {@code this}.
 * Mixin merges each handler into its target class; here ASM turns the handler into a static method whose first
 * argument is {@code this} (a mixin class of its own loader), so the handler's own code runs as the injected call runs it.
 */
final class MixinInjectors implements Injections.Injector {
    /** A handler: the methods and point it injects at, whether it may cancel, and the method to call. */
    private record Handler(List<?> methods, String at, boolean cancellable, Method m) { }

    /** Mixin class name → its targets (internal names); its handlers once a target of it is reached. */
    private final Map<String, List<String>> targets = new HashMap<>();
    private final Map<String, List<Handler>> handlers = new HashMap<>();

    MixinInjectors(JsonObject mod) throws IOException {
        for (JsonElement c : mod.getAsJsonArray("mixins")) {
            JsonObject cfg;
            try (InputStream in = resource(c.getAsString())) { cfg = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(); }
            for (String side : new String[]{"mixins", "client"}) {
                if (!cfg.has(side)) continue;
                for (JsonElement n : cfg.getAsJsonArray(side)) {
                    String name = cfg.get("package").getAsString() + "." + n.getAsString();
                    // Only @Mixin(SomeClass.class) targets; string targets (other mods' classes) aren't reached here.
                    List<?> value = (List<?>) value(find(node(name).invisibleAnnotations, "Mixin"), "value");
                    List<String> t = new ArrayList<>();
                    if (value != null) for (Object v : value) t.add(((Type) v).getInternalName());
                    targets.put(name, t);
                }
            }
        }
    }

    @Override public void run(Object target, String method, String at, Object... args) {
        targets.forEach((mixin, ts) -> {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                if (!ts.contains(Type.getInternalName(c))) continue;
                for (Handler h : handlers.computeIfAbsent(mixin, MixinInjectors::load)) {
                    if (!h.at.equals(at) || h.methods.stream().noneMatch(m -> m.equals(method) || ((String) m).startsWith(method + "("))) continue;
                    Class<?>[] p = h.m.getParameterTypes();
                    Object[] a = new Object[p.length];
                    a[0] = target;
                    System.arraycopy(args, 0, a, 1, p.length - 2);
                    a[p.length - 1] = p[p.length - 1] == CallbackInfoReturnable.class
                            ? new CallbackInfoReturnable<>(method, h.cancellable) : new CallbackInfo(method, h.cancellable);
                    try { h.m.invoke(null, a); } catch (ReflectiveOperationException e) { throw new IllegalStateException(mixin + ": " + e.getCause(), e); }
                }
            }
        });
    }

    /** The mixin's instance @Inject handlers, made static with {@code this} first, in a class loader of its own. */
    @SuppressWarnings("unchecked")
    private static List<Handler> load(String mixin) {
        ClassNode cn = node(mixin);
        List<MethodNode> made = new ArrayList<>();
        for (MethodNode m : cn.methods) {
            if ((m.access & Opcodes.ACC_STATIC) != 0 || find(m.visibleAnnotations, "injection/Inject") == null) continue;
            m.access |= Opcodes.ACC_STATIC;
            m.desc = "(Ljava/lang/Object;" + m.desc.substring(1);
            made.add(m);
        }
        // Frames are worked out anew: {@code this} is an Object now.
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        cn.accept(w);
        byte[] bytes = w.toByteArray();
        Class<?> c = new ClassLoader(MixinInjectors.class.getClassLoader()) {
            Class<?> define() { return defineClass(mixin, bytes, 0, bytes.length); }
        }.define();
        List<Handler> hs = new ArrayList<>();
        for (MethodNode m : made) {
            AnnotationNode inject = find(m.visibleAnnotations, "injection/Inject");
            Method method = List.of(c.getDeclaredMethods()).stream().filter(x -> x.getName().equals(m.name)).findFirst().orElseThrow();
            method.setAccessible(true);
            hs.add(new Handler((List<?>) value(inject, "method"), (String) value(((List<AnnotationNode>) value(inject, "at")).get(0), "value"),
                    Boolean.TRUE.equals(value(inject, "cancellable")), method));
        }
        return hs;
    }

    private static InputStream resource(String path) { return MixinInjectors.class.getClassLoader().getResourceAsStream(path); }

    private static ClassNode node(String name) {
        try (InputStream in = resource(name.replace('.', '/') + ".class")) {
            ClassNode cn = new ClassNode();
            new ClassReader(in).accept(cn, 0);
            return cn;
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** The annotation of that type (org.spongepowered.asm.mixin.&lt;type&gt;), or null. */
    private static AnnotationNode find(List<AnnotationNode> as, String type) {
        if (as != null) for (AnnotationNode a : as) if (a.desc.equals("Lorg/spongepowered/asm/mixin/" + type + ";")) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a != null && a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }
}
