package net.minecraft;

/** Stand-in for Minecraft's world/EntityView. */
public interface class_1924 {
    /** getPlayers */ java.util.List<? extends class_1657> method_18456();
    /** getNonSpectatingEntities */ <T extends class_1297> java.util.List<T> method_18467(Class<T> cls, class_238 box);
    /** getOtherEntities */ java.util.List<class_1297> method_8333(class_1297 except, class_238 box, java.util.function.Predicate<? super class_1297> p);
    /** getEntitiesByClass */ <T extends class_1297> java.util.List<T> method_8390(Class<T> cls, class_238 box, java.util.function.Predicate<? super T> p);
}
