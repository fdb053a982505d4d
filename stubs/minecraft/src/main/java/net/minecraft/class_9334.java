package net.minecraft;

/** Stand-in for Minecraft's component/DataComponentTypes. */
public class class_9334 {
    /** CONTAINER */ public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container", class_9288.CODEC);
    /** CUSTOM_DATA */ public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data", class_9279.CODEC);
    /** CUSTOM_NAME (saved as text JSON) */ public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name",
            com.mojang.serialization.Codec.STRING.xmap(j -> class_2561.class_2562.method_10877(j, null), t -> class_2561.class_2562.method_10867(t, null)));
    /** BUNDLE_CONTENTS */ public static final class_9331<class_9276> field_49650 = new class_9331<>("minecraft:bundle_contents", class_9276.CODEC);
}
