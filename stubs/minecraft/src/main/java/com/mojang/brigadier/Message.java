package com.mojang.brigadier;

/** Stand-in for Brigadier's Message: any text that can be shown as a plain string. */
public interface Message {
    String getString();
}
