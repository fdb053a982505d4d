package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Minecraft's client/network/ClientPlayNetworkHandler: the connection's player list, recipes, advancements and worlds. */
public class class_634 {
    private final class_632 advancements = new class_632();
    private final class_1863 recipes = new class_1863();
    private final Map<UUID, class_640> players = new LinkedHashMap<>();
    private final Set<class_5321<class_1937>> worldKeys = new LinkedHashSet<>();

    /** A connection to a server with these worlds. */
    public class_634(Set<class_5321<class_1937>> worldKeys) { this.worldKeys.addAll(worldKeys); }

    /** Lists a player as online (the host's part). */
    public void addPlayer(com.mojang.authlib.GameProfile profile) { players.put(profile.getId(), new class_640(profile)); }
    /** Lists a player as gone. */
    public void removePlayer(UUID id) { players.remove(id); }

    /** getAdvancementHandler */ public class_632 method_2869() { return advancements; }
    /** getPlayerListEntry */ public class_640 method_2871(UUID id) { return players.get(id); }
    /** getRecipeManager */ public class_1863 method_2877() { return recipes; }
    /** getRegistryManager */ public class_5455.class_6890 method_29091() { return class_5455.field_40585; }
    /** getWorldKeys */ public Set<class_5321<class_1937>> method_29356() { return worldKeys; }
}
