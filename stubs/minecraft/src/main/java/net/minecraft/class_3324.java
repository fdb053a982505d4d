package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for Minecraft's server/PlayerManager: the players online. */
public class class_3324 {
    private final net.minecraft.server.MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(net.minecraft.server.MinecraftServer server) { this.server = server; }

    /** Connects a player: puts them in the overworld. */
    public class_3222 connect(com.mojang.authlib.GameProfile profile) {
        // Unlike Minecraft's join, no saved player data is loaded and no join message is
        // broadcast; the player always starts in the overworld.
        class_3222 p = new class_3222(server, server.method_30002(), profile);
        players.add(p);
        server.method_30002().method_8649(p);
        server.method_3793().add(profile);
        return p;
    }

    /** Disconnects a player. */
    public void remove(class_3222 p) { players.remove(p); p.method_37908().entities().remove(p); }
    /** getPlayer */ public class_3222 method_14566(String name) { return players.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    /** getPlayerList */ public List<class_3222> method_14571() { return players; }
    /** getPlayer */ public class_3222 method_14602(UUID id) { return players.stream().filter(p -> p.method_5667().equals(id)).findFirst().orElse(null); }
    /** broadcast */ public void method_43514(class_2561 message, boolean overlay) { for (class_3222 p : players) p.method_7353(message, overlay); }
}
