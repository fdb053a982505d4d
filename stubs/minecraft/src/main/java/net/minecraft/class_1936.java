package net.minecraft;

/** Stand-in for Minecraft's world/WorldAccess. */
public interface class_1936 extends class_4538 {
    /** playSound */ void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);
    /** getLocalDifficulty */ class_1266 method_8404(class_2338 pos);
    /** getDifficulty */ class_1267 method_8407();
}
