package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's command/CommandSource. */
public interface class_2172 {
    /** hasPermissionLevel */ boolean method_9259(int level);
    /** suggestMatching */ public static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder b) {
        // Matches only at the candidate's start, where Minecraft also matches after each
        // underscore.
        for (String c : candidates) if (c.toLowerCase(java.util.Locale.ROOT).startsWith(b.getRemainingLowerCase())) b.suggest(c);
        return b.buildFuture();
    }
}
