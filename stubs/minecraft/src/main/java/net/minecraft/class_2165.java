package net.minecraft;

/** Stand-in for Minecraft's server/command/CommandOutput. */
public interface class_2165 {
    /** sendMessage */ void method_43496(class_2561 message);
}
