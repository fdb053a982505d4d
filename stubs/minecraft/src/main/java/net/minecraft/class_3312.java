package net.minecraft;

/** Stand-in for Minecraft's util/UserCache: profiles of players that have joined. */
public class class_3312 {
    private final net.minecraft.server.MinecraftServer server;
    private final java.util.Map<String, com.mojang.authlib.GameProfile> known = new java.util.HashMap<>();

    public class_3312(net.minecraft.server.MinecraftServer server) { this.server = server; }

    /** Remembers a profile. */
    public void add(com.mojang.authlib.GameProfile p) { known.put(p.getName().toLowerCase(java.util.Locale.ROOT), p); }
    /** findByName */ public java.util.Optional<com.mojang.authlib.GameProfile> method_14515(String name) {
        // Never looks a name up online, unlike Minecraft's cache.
        return java.util.Optional.ofNullable(known.get(name.toLowerCase(java.util.Locale.ROOT)));
    }
}
