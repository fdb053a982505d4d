package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/** Stand-in for Fabric API's ItemVariant: an item with its components, without a count. */
public final class ItemVariant implements TransferVariant<class_1792> {
    /** A one-item copy of the stack this variant was made from. */
    private final class_1799 prototype;

    private ItemVariant(class_1799 prototype) {
        this.prototype = prototype;
    }

    /**
     * Two variants of one stack are unequal here; Fabric's are equal.
     */
    public static ItemVariant of(class_1799 stack) {
        return new ItemVariant(stack.method_46651(1));
    }

    @Override
    public boolean isBlank() {
        return prototype.method_7960();
    }

    public class_1792 getItem() {
        return prototype.method_7909();
    }

    /** Same item and components as the stack. */
    public boolean matches(class_1799 stack) {
        return class_1799.method_31577(prototype, stack);
    }

    public class_1799 toStack(int count) {
        return prototype.method_46651(count);
    }
}
