package net.minecraft;

/** Stand-in for Minecraft's world/entity/EntityLike. */
public interface class_5568 {
    /** getBlockPos */ class_2338 method_24515();
    /** getId */ int method_5628();
    /** getUuid */ java.util.UUID method_5667();
    /** getBoundingBox */ class_238 method_5829();
}
