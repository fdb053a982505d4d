package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_1924 {
    /** getPlayers */ default java.util.List method_18456() { return null; }
    /** getNonSpectatingEntities */ default java.util.List method_18467(java.lang.Class a0, class_238 a1) { return null; }
    /** getOtherEntities */ default java.util.List method_8333(class_1297 a0, class_238 a1, java.util.function.Predicate a2) { return null; }
    /** getEntitiesByClass */ default java.util.List method_8390(java.lang.Class a0, class_238 a1, java.util.function.Predicate a2) { return null; }
}
