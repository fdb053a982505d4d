package net.minecraft;

/** Stand-in for Minecraft's command/CommandSource. */
public interface class_2172 {
    /** hasPermissionLevel */ default boolean method_9259(int a0) { return false; }
    /** suggestMatching */ public static java.util.concurrent.CompletableFuture method_9265(java.lang.Iterable a0, com.mojang.brigadier.suggestion.SuggestionsBuilder a1) { return null; }
}
