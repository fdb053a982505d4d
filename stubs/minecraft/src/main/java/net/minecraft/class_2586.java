package net.minecraft;

/** Stand-in for Minecraft's block/entity/BlockEntity. */
public abstract class class_2586 {
    /** getWorld */ public class_1937 method_10997() { return null; }
    /** writeNbt */ public void method_11007(class_2487 a0, class_7225.class_7874 a1) {  }
    /** getCachedState */ public class_2680 method_11010() { return null; }
    /** readNbt */ public void method_11014(class_2487 a0, class_7225.class_7874 a1) {  }
    /** getPos */ public class_2338 method_11016() { return null; }
    /** toInitialChunkDataNbt */ public class_2487 method_16887(class_7225.class_7874 a0) { return null; }
    /** toUpdatePacket */ public class_2596 method_38235() { return null; }
    /** createNbt */ public class_2487 method_38244(class_7225.class_7874 a0) { return null; }
    /** markDirty */ public void method_5431() {  }
    /** world */ public class_1937 field_11863;
    /** pos */ public class_2338 field_11867;
}
