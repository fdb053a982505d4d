package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.event.ResearchFunctionEvent;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.slf4j.Logger;

/**
 * Runs a named function for a player.
 * Named functions live in config/cyanotype/functions/<name>.cyan. A function
 * is a list of directives:
 *
 *   msg / actionbar / broadcast <text>   (& color codes)
 *   give <item> [count]
 *   xp <amount>[P]              levels, or points with a P suffix
 *   effect <effect_id> [seconds] [amplifier]
 *   sound <sound_id>
 *   stage <name>                grants a stage
 *   once                        on anything but the player's first research in
 *                               the world, the function stops here
 *   cmd <server command>        runs a command silently; a leading "/" is
 *                               ignored, %uuid% is the player's UUID
 *   event <id>                  posts a ResearchFunctionEvent{id, player, tree,
 *                               node, firstInWorld}
 *
 * Context: %player%, %tree%, %node% are substituted in every directive's
 * arguments. # comments ok. A missing function file is a silent no-op (the
 * event still fires). A present file runs AFTER its posted event.
 */
public final class FunctionRunner {
    private static final Logger LOGGER = LogUtils.getLogger();

    private FunctionRunner() {}

    public static Path dir() {
        return Platform.configDir()
                .resolve("cyanotype").resolve("functions");
    }

    /**
     * Posts ResearchFunctionEvent(id), then runs the named function file if
     * one exists. With worldFirstOnly set, nothing happens unless this is the
     * player's first research in the world.
     */
    public static void run(class_3222 p, String id,
                           String treeId, String nodeId, boolean firstInWorld,
                           boolean worldFirstOnly) {
        // Blank ids do nothing at all, not even the event.
        id = id.trim(); if (id.isEmpty()) return;
        if (worldFirstOnly && !firstInWorld) return;
        // The event fires before the id is validated, so listeners see ids that will never map to
        // a file.
        Platform.postEvent(
                new ResearchFunctionEvent(
                        id, p, treeId, nodeId, firstInWorld));
        // Only ids of 1 to 64 safe characters without ".." map to a file, which keeps the path
        // inside the functions directory.
        if (!id.matches("[a-zA-Z0-9_\\-/.]{1,64}") || id.contains("..")) return;
        Path f = dir().resolve(id + ".cyan");
        if (!Files.isRegularFile(f)) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(f, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Could not read function {}", f, e);
            return;
        }
        for (String raw : lines) {
            String line = raw.strip();
            // Lines are stripped first, so an indented "#" still counts as a comment.
            if (line.isEmpty() || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            String cmd = (sp < 0 ? line : line.substring(0, sp)).toLowerCase(Locale.ROOT);
            // Placeholders are substituted in the arguments only, never in the directive word
            // itself.
            String rest = sp < 0 ? "" : line.substring(sp + 1).strip()
                    .replace("%player%", p.method_7334().getName())
                    .replace("%tree%", treeId)
                    .replace("%node%", nodeId);
            // `once` ends the function on a repeat research.
            if (cmd.equals("once")) { if (!firstInWorld) return; continue; }
            // A failing directive is logged and the rest of the file still runs.
            try { exec(p, cmd, rest, treeId, nodeId, firstInWorld); }
            catch (RuntimeException e) { LOGGER.error("Function {}: error in '{}': {}", id, line, e.getMessage()); }
        }
    }

    /** Raw text as a component, & color codes. */
    private static class_2561 text(String s) {
        return class_2561.method_43470(s.replace('&', '§'));
    }

    private static void exec(class_3222 p, String cmd, String rest,
                             String treeId, String nodeId, boolean first) {
        // Splitting an empty rest yields one empty element, so a[0] exists; an empty id then fails
        // to resolve and nothing happens.
        String[] a = rest.split("\\s+");
        switch (cmd) {
            case "msg" -> p.method_43496(text(rest));
            case "actionbar" -> p.method_7353(text(rest), true);
            case "broadcast" -> p.method_5682().method_3760()
                    .method_43514(text(rest), false);
            case "give" -> {
                class_2960 rl = class_2960.method_12829(a[0]);
                class_1792 item = rl == null ? null : class_7923.field_41178
                        .method_17966(rl).orElse(null);
                if (item != null) RewardService.giveStack(p,
                        new class_1799(item), a.length > 1 ? Math.max(1, parse(a[1], 1)) : 1);
            }
            case "xp" -> {
                String v = a[0].toUpperCase(Locale.ROOT);
                // Non-digits are stripped, so "30P" gives 30 points and "-5" gives 5 levels; an
                // empty result gives 0.
                int n = parse(v.replaceAll("[^0-9]", ""), 0);
                if (v.endsWith("P")) p.method_7255(n);
                else p.method_7316(n);
            }
            case "effect" -> {
                class_2960 rl = class_2960.method_12829(a[0]);
                Optional<class_6880.class_6883<class_1291>> h = rl == null
                        ? Optional.empty() : class_7923.field_41174.method_55841(rl);
                h.ifPresent(e -> p.method_6092(new class_1293(e,
                        20 * (a.length > 1 ? parse(a[1], 30) : 30),
                        a.length > 2 ? parse(a[2], 0) : 0)));
            }
            case "sound" -> {
                class_2960 rl = class_2960.method_12829(a[0]);
                if (rl != null) class_7923.field_41172.method_17966(rl).ifPresent(s ->
                        p.method_37908().method_8396(null, p.method_24515(),
                                s, class_3419.field_15248, 1.0F, 1.0F));
            }
            // Uses the whole argument string, so a stage name may contain spaces.
            case "stage" -> ResearchService.grantStagePublic(p, rest);
            case "cmd" -> {
                // Only one leading slash is removed.
                String c = rest.startsWith("/") ? rest.substring(1) : rest;
                SilentCmd.run(p,
                        c.replace("%uuid%", p.method_5845()),
                        treeId + "/" + nodeId);
            }
            case "event" -> Platform.postEvent(
                    new ResearchFunctionEvent(
                            rest, p, treeId, nodeId, first));
            default -> LOGGER.warn("Unknown function directive '{}'", cmd);
        }
    }

    private static int parse(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

}
