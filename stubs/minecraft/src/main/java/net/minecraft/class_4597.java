package net.minecraft;

/** Stand-in for Minecraft's client/render/VertexConsumerProvider: buffers that drop what they are given. */
public interface class_4597 {
    /** getBuffer (not obfuscated) */ class_4588 getBuffer(class_1921 layer);

    /** Stand-in for Minecraft's client/render/VertexConsumerProvider$Immediate. */
    class class_4598 implements class_4597 {
        private static final class_4588 NONE = new class_4588() { };

        @Override public class_4588 getBuffer(class_1921 layer) { return NONE; }
    }
}
