package net.minecraft;

/** Stand-in for Minecraft's advancement/Advancement: its display and the criteria it needs. */
public record class_161(java.util.Optional<class_185> comp_1913, java.util.List<String> criteria) {
}
