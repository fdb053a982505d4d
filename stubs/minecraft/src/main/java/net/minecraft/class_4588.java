package net.minecraft;

/** Stand-in for Minecraft's client/render/VertexConsumer. */
public interface class_4588 {
    /** texture */ default class_4588 method_22913(float a0, float a1) { return null; }
    /** vertex */ default class_4588 method_22918(org.joml.Matrix4f a0, float a1, float a2, float a3) { return null; }
    /** color */ default class_4588 method_39415(int a0) { return null; }
}
