package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

/** Stand-in for Minecraft's client/util/math/MatrixStack: a stack of JOML transforms. */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new class_4665(new Matrix4f())); }

    /** push */ public void method_22903() { stack.push(new class_4665(new Matrix4f(stack.peek().position))); }
    /** scale */ public void method_22905(float x, float y, float z) { stack.peek().position.scale(x, y, z); }
    /** pop */ public void method_22909() { stack.pop(); }
    /** peek */ public class_4587.class_4665 method_23760() { return stack.peek(); }
    /** translate */ public void method_46416(float x, float y, float z) { stack.peek().position.translate(x, y, z); }

    /** Stand-in for Minecraft's MatrixStack.Entry: one level's transform. */
    public static class class_4665 {
        /**
         * Position only; Minecraft's entry also carries a normal matrix.
         */
        private final Matrix4f position;

        class_4665(Matrix4f position) { this.position = position; }

        /** getPositionMatrix */ public Matrix4f method_23761() { return position; }
    }
}
