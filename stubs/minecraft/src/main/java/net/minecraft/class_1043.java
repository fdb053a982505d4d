package net.minecraft;

/** Stand-in for Minecraft's client/texture/NativeImageBackedTexture: holds its image. */
public class class_1043 extends class_1044 {
    private final class_1011 image;

    /**
     * This only stores the image; Minecraft's constructor uploads it to a GPU texture.
     */
    public class_1043(class_1011 image) { this.image = image; }
}
