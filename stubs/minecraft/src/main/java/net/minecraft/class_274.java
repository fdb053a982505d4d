package net.minecraft;

/** Stand-in for Minecraft's scoreboard/ScoreboardCriterion. */
public class class_274 {
    /** DUMMY */ public static final class_274 field_1468 = new class_274();

    /** Stand-in for Minecraft's scoreboard/ScoreboardCriterion$RenderType. */
    public static enum class_275 {
        field_1472;
    }
}
