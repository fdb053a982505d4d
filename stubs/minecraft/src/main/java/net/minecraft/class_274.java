package net.minecraft;

/** Stand-in for Minecraft's scoreboard/ScoreboardCriterion. */
public class class_274 {
    /** - */ public static class_274 field_1468;
    /** Stand-in for Minecraft's scoreboard/ScoreboardCriterion$RenderType. */
    public static enum class_275 {
        field_1472;
    }
}
