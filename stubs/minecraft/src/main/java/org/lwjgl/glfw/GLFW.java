package org.lwjgl.glfw;

import net.minecraft.class_310;

/** Stand-in for LWJGL's GLFW: key and mouse-button state read from what the host holds on the stand-in client. */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_Y = 89;

    private GLFW() {}

    /**
     * The window handle is ignored, unlike GLFW.
     */
    public static int glfwGetKey(long window, int key) {
        class_310 c = class_310.method_1551();
        return c != null && c.heldKeys.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        class_310 c = class_310.method_1551();
        return c != null && c.heldButtons.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
