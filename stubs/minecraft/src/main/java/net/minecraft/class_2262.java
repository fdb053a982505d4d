package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Minecraft's command/argument/BlockPosArgumentType: three whole or ~relative coordinates. */
public class class_2262 implements ArgumentType<class_2262.Coords> {
    /** Parsed coordinates, each relative to the source when marked. */
    public record Coords(int[] v, boolean[] rel) {
        class_2338 resolve(class_2168 src) {
            class_2338 o = src.entity() == null ? new class_2338(0, 0, 0) : src.entity().method_24515();
            int[] base = {o.method_10263(), o.method_10264(), o.method_10260()};
            return new class_2338(v[0] + (rel[0] ? base[0] : 0), v[1] + (rel[1] ? base[1] : 0), v[2] + (rel[2] ? base[2] : 0));
        }
    }

    @Override public Coords parse(StringReader r) throws CommandSyntaxException {
        int[] v = new int[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) r.expect(' ');
            // Caret local coordinates are not accepted here, unlike Minecraft.
            if (r.canRead() && r.peek() == '~') {
                r.skip();
                rel[i] = true;
                v[i] = r.canRead() && r.peek() != ' ' ? r.readInt() : 0;
            } else v[i] = r.readInt();
        }
        return new Coords(v, rel);
    }

    /** getLoadedBlockPos */ public static class_2338 method_9696(CommandContext<class_2168> c, String name) throws CommandSyntaxException {
        // Resolves without checking that the position is loaded or inside the world, where
        // Minecraft throws.
        return c.getArgument(name, Coords.class).resolve(c.getSource());
    }
    /** blockPos */ public static class_2262 method_9698() { return new class_2262(); }
}
