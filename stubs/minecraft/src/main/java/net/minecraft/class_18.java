package net.minecraft;

/** Stand-in for Minecraft's world/PersistentState. */
public abstract class class_18 {
    /** writeNbt */ public class_2487 method_75(class_2487 a0, class_7225.class_7874 a1) { return null; }
    /** markDirty */ public void method_80() {  }
    /** Stand-in for Minecraft's world/PersistentState$Type. */
    public static class class_8645<T extends class_18> {
    }
}
