package net.minecraft;

/** Stand-in for Minecraft's world/WorldView. */
public interface class_4538 extends class_1922 {
    /** getBiome */ class_6880<class_1959> method_23753(class_2338 pos);
    /** getRegistryManager */ default class_5455 method_30349() { return method_8503() == null ? class_5455.field_40585 : method_8503().method_30611(); }
    /** getServer */ net.minecraft.server.MinecraftServer method_8503();
}
