package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Stand-in for Minecraft's command/argument/EntityArgumentType for players: a name, @s, @a or @p. */
public class class_2186 implements ArgumentType<class_2186.Selector> {
    private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType ONLY_ONE = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private final boolean single;

    private class_2186(boolean single) { this.single = single; }

    /** A parsed selector or name. */
    public record Selector(String text) {
        List<class_3222> resolve(class_2168 src) {
            List<class_3222> all = src.method_9211().method_3760().method_14571();
            return switch (text) {
                case "@s" -> src.entity() instanceof class_3222 p ? List.of(p) : List.of();
                case "@a" -> new ArrayList<>(all);
                // With no entity running the command, every player ties at zero and the first
                // listed wins, where Minecraft measures from the source's position.
                case "@p" -> all.stream().min(Comparator.comparingDouble(p -> src.entity() == null ? 0 : p.method_5858(src.entity()))).map(List::of).orElse(List.of());
                default -> all.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(text)).toList();
            };
        }
    }

    @Override public Selector parse(StringReader r) throws CommandSyntaxException {
        if (r.canRead() && r.peek() == '@') {
            int start = r.getCursor();
            r.skip();
            String kind = r.canRead() ? String.valueOf(r.read()) : "";
            // Accepts only @s, @a and @p, with no bracketed options, whereas Minecraft also takes
            // @r, @e and options such as [distance=..].
            if (!List.of("s", "a", "p").contains(kind)) { r.setCursor(start); throw new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type '@" + kind + "'")).createWithContext(r); }
            if (single && kind.equals("a")) { r.setCursor(start); throw ONLY_ONE.createWithContext(r); }
            return new Selector("@" + kind);
        }
        return new Selector(r.readUnquotedString());
    }

    /** player */ public static class_2186 method_9305() { return new class_2186(true); }
    /** players */ public static class_2186 method_9308() { return new class_2186(false); }
    /** getPlayers */ public static Collection<class_3222> method_9312(CommandContext<class_2168> c, String name) throws CommandSyntaxException {
        List<class_3222> l = c.getArgument(name, Selector.class).resolve(c.getSource());
        if (l.isEmpty()) throw NOT_FOUND.create();
        return l;
    }
    /** getPlayer */ public static class_3222 method_9315(CommandContext<class_2168> c, String name) throws CommandSyntaxException {
        return method_9312(c, name).iterator().next();
    }
}
