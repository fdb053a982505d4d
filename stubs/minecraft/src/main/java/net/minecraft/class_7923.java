package net.minecraft;

/** Stand-in for Minecraft's registry/Registries. */
public class class_7923 {
    /** SOUND_EVENT */ public static class_2378 field_41172;
    /** FLUID */ public static class_7922 field_41173;
    /** STATUS_EFFECT */ public static class_2378 field_41174;
    /** BLOCK */ public static class_7922 field_41175;
    /** ENTITY_TYPE */ public static class_7922 field_41177;
    /** ITEM */ public static class_7922 field_41178;
    /** BLOCK_ENTITY_TYPE */ public static class_2378 field_41181;
    /** SCREEN_HANDLER */ public static class_2378 field_41187;
    /** RECIPE_TYPE */ public static class_2378 field_41188;
    /** ATTRIBUTE */ public static class_2378 field_41190;
    /** STAT_TYPE */ public static class_2378 field_41193;
    /** VILLAGER_PROFESSION */ public static class_7922 field_41195;
    /** ITEM_GROUP */ public static class_2378 field_44687;
}
