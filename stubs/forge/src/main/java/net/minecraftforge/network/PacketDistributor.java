package net.minecraftforge.network;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Stand-in for Forge's PacketDistributor: where a payload goes. */
public final class PacketDistributor<A> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>();
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget noArg() {
        return new PacketTarget(this == SERVER ? null : ServerLifecycleHooks.getCurrentServer().method_3760().method_14571());
    }

    public PacketTarget with(A player) {
        return new PacketTarget(List.of((ServerPlayer) player));
    }

    /** The players a payload goes to; null for the server. */
    public record PacketTarget(List<ServerPlayer> players) {
    }
}
