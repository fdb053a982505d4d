/*
 * Feedback goes only to this source's own output, because the broadcast flag is ignored, unlike
 * Minecraft, which can also notify operators.
 */
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Stand-in for Minecraft's server/command/ServerCommandSource: who runs a command, where, at which level. */
public class class_2168 implements class_2172 {
    private final class_2165 output;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_1297 entity;
    private final boolean silent;

    public class_2168(class_2165 output, class_3218 world, int level, String name, class_1297 entity, boolean silent) {
        this.output = output;
        this.world = world;
        this.level = level;
        this.name = name;
        this.entity = entity;
        this.silent = silent;
    }

    /** The entity running the command, or null. */
    public class_1297 entity() { return entity; }
    /** withLevel */ public class_2168 method_9206(int l) { return new class_2168(output, world, l, name, entity, silent); }
    /** getPlayerOrThrow */ public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here")).create();
    }
    /** getServer */ public net.minecraft.server.MinecraftServer method_9211() { return world.method_8503(); }
    /** withSilent */ public class_2168 method_9217() { return new class_2168(output, world, level, name, entity, true); }
    /** getWorld */ public class_3218 method_9225() { return world; }
    /** sendFeedback */ public void method_9226(java.util.function.Supplier<class_2561> text, boolean broadcast) { if (!silent) output.method_43496(text.get()); }
    /** sendError */ public void method_9213(class_2561 text) { if (!silent) output.method_43496(text); }
    @Override public boolean method_9259(int l) { return level >= l; }
}
