package net.minecraft;

/** Stand-in for Minecraft's client/render/VertexConsumer: every call is taken and dropped. */
public interface class_4588 {
    /** texture */ default class_4588 method_22913(float u, float v) { return this; }
    /** vertex */ default class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) { return this; }
    /** color */ default class_4588 method_39415(int argb) { return this; }
}
