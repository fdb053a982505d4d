package net.minecraft;

/** Stand-in for Minecraft's client/gui/Drawable. */
public interface class_4068 {
    /** render */ void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
