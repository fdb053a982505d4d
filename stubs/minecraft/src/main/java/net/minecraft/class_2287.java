package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Stand-in for Minecraft's command/argument/ItemStackArgumentType: an item id from the item registry. */
public class class_2287 implements ArgumentType<class_2290> {
    @Override public class_2290 parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        while (r.canRead() && r.peek() != ' ') r.skip();
        // Takes the id up to the next space, with no bracketed component list as Minecraft allows.
        String s = r.getString().substring(start, r.getCursor());
        class_2960 id = class_2960.method_12829(s);
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            r.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown item '" + s + "'")).createWithContext(r);
        }
        return new class_2290(class_7923.field_41178.method_10223(id));
    }

    /** itemStack */ public static class_2287 method_9776(class_7157 access) { return new class_2287(); }
    /** getItemStackArgument */ public static class_2290 method_9777(CommandContext<class_2168> c, String name) { return c.getArgument(name, class_2290.class); }
}
