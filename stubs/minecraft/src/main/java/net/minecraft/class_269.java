package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's scoreboard/Scoreboard: objectives and a score per holder. */
public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();

    /** addObjective */ public class_266 method_1168(String name, class_274 criterion, class_2561 display, class_274.class_275 render, boolean autoUpdate, class_9022 format) {
        class_266 o = new class_266(name, display);
        // Replaces an objective of the same name. Minecraft throws on a duplicate.
        objectives.put(name, o);
        return o;
    }
    /** getNullableObjective */ public class_266 method_1170(String name) { return objectives.get(name); }
    /** getOrCreateScore */ public class_9014 method_1180(class_9015 holder, class_266 o) {
        String key = holder.method_5476().getString() + "/" + o.name();
        return v -> scores.put(key, v);
    }
    /** A holder's score in an objective (0 when unset). */
    public int score(String holder, String objective) { return scores.getOrDefault(holder + "/" + objective, 0); }
}
