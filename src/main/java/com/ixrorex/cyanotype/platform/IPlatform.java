package com.ixrorex.cyanotype.platform;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.util.ItemHandler;
import com.ixrorex.cyanotype.util.ItemHandlerModifiable;

import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3611;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Loader services this mod needs, implemented once per loader.
 *
 * <p>{@link Platform} finds the implementation with {@link Services#load(Class)} and forwards calls, so the
 * rest of the mod is loader-agnostic.
 */
public interface IPlatform
{
    /** Name of the running mod loader. */
    String loaderName();

    /** Whether the given mod is present. */
    boolean isModLoaded(String modId);

    /** Display name of a mod. */
    String modName(String modId);

    /** The loader's configuration directory. */
    Path configDir();

    /** The running server, or {@code null} when there is none. */
    @Nullable
    MinecraftServer currentServer();

    /** Whether this is a client environment. */
    boolean isClient();

    /**
     * Registers a value into a registry and hands back a supplier for it.
     */
    <R, T extends R> Supplier<T> register(class_2378<R> registry, String name, Supplier<T> factory);

    /** Builds a block entity type whose factory receives the position and state. */
    <T extends class_2586> class_2591<T> blockEntityType(BiFunction<class_2338, class_2680, T> factory,
            class_2248... blocks);

    /** Starts a creative-mode tab builder. */
    class_1761.class_7913 creativeTabBuilder();

    /** Builds a menu type whose factory also receives the opening block position. */
    <M extends class_1703> class_3917<M> menuType(PosMenuFactory<M> factory);

    /** Opens {@code provider}'s menu for {@code player}, sending {@code pos} for the client-side factory. */
    void openMenu(class_3222 player, class_3908 provider, class_2338 pos);

    /** Sends a client-to-server payload. */
    void sendToServer(class_8710 payload);

    /** Sends a server-to-client payload to a single player. */
    void sendToPlayer(class_3222 player, class_8710 payload);

    /** Sends a server-to-client payload to every connected player. */
    void sendToAllPlayers(class_8710 payload);

    /** Posts an event onto the loader's event bus, where one exists. */
    void postEvent(Object event);

    /**
     * The item inventory of the block at {@code pos}, as our loader-agnostic {@link ItemHandler}, or
     * {@code null} when the block exposes none.
     */
    @Nullable
    ItemHandler itemStorageAt(class_3218 level, class_2338 pos);

    /**
     * The item storage of a stack, as our {@link ItemHandler}, or {@code null} when the stack exposes none.
     */
    @Nullable
    ItemHandler itemStorageOf(class_1799 stack);

    /**
     * An extra worn-item inventory for {@code player}, or {@code null} where there is none.
     */
    @Nullable
    ItemHandlerModifiable wornExtras(class_3222 player);

    /**
     * Lets the held item interact with {@code machine}'s fluid storage. Returns whether it handled the
     * interaction.
     */
    boolean interactFluid(class_1657 player, class_1268 hand, ResearchStationBE machine);

    /** Display name for a fluid. */
    class_2561 fluidDisplayName(class_3611 fluid);
}
