/*
 * Static entry point that hands each call to the one IPlatform implementation loaded on the
 * classpath, so the rest of the mod never touches loader types. Every method reads the same IMPL
 * instance, which is resolved once when this class is initialized. Most methods forward their
 * arguments unchanged and return the implementation's result as is, including its nulls. Only
 * fluidName adds work of its own, turning the display name into plain text.
 */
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

/**
 * Entry point for loader-specific services. Forwards every call to the {@link IPlatform} found on the
 * classpath, so the rest of the mod can stay independent of the loader it runs on.
 */
public final class Platform
{
    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private Platform()
    {
    }

    /**
     * Services.load runs once during class initialization, and every method below reads this same
     * instance. The field is public, so callers can also reach the implementation directly.
     */
    public static final IPlatform IMPL = Services.load(IPlatform.class);

    public static String loaderName()
    {
        return IMPL.loaderName();
    }

    public static boolean isModLoaded(final String modId)
    {
        return IMPL.isModLoaded(modId);
    }

    public static String modName(final String modId)
    {
        return IMPL.modName(modId);
    }

    public static Path configDir()
    {
        return IMPL.configDir();
    }

    /**
     * Returns null when no server is running, as IPlatform declares, so callers must check before
     * use even though this signature carries no annotation.
     */
    public static MinecraftServer currentServer()
    {
        return IMPL.currentServer();
    }

    public static boolean isClient()
    {
        return IMPL.isClient();
    }

    public static <R, T extends R> Supplier<T> register(final class_2378<R> registry, final String name, final Supplier<T> factory)
    {
        return IMPL.register(registry, name, factory);
    }

    public static <T extends class_2586> class_2591<T> blockEntityType(final BiFunction<class_2338, class_2680, T> f, final class_2248... blocks)
    {
        return IMPL.blockEntityType(f, blocks);
    }

    public static class_1761.class_7913 creativeTabBuilder()
    {
        return IMPL.creativeTabBuilder();
    }

    public static <M extends class_1703> class_3917<M> menuType(final PosMenuFactory<M> f)
    {
        return IMPL.menuType(f);
    }

    /**
     * The position is sent along so that a PosMenuFactory on the client can tell which block's
     * menu is being opened.
     */
    public static void openMenu(final class_3222 p, final class_3908 provider, final class_2338 pos)
    {
        IMPL.openMenu(p, provider, pos);
    }

    public static void sendToServer(final class_8710 p)
    {
        IMPL.sendToServer(p);
    }

    public static void sendToPlayer(final class_3222 to, final class_8710 p)
    {
        IMPL.sendToPlayer(to, p);
    }

    /**
     * Chunked.toAll calls this once for each piece, so every piece of a message goes to every
     * connected player.
     */
    public static void sendToAllPlayers(final class_8710 p)
    {
        IMPL.sendToAllPlayers(p);
    }

    public static void postEvent(final Object event)
    {
        IMPL.postEvent(event);
    }

    /**
     * Returns null when the block exposes no item inventory, as IPlatform declares.
     */
    public static ItemHandler itemStorageAt(final class_3218 level, final class_2338 pos)
    {
        return IMPL.itemStorageAt(level, pos);
    }

    public static ItemHandler itemStorageOf(final class_1799 stack)
    {
        return IMPL.itemStorageOf(stack);
    }

    /**
     * Returns null when the player has no extra worn-item inventory.
     */
    public static ItemHandlerModifiable wornExtras(final class_3222 p)
    {
        return IMPL.wornExtras(p);
    }

    public static boolean interactFluid(final class_1657 player, final class_1268 hand,
            final ResearchStationBE machine)
    {
        return IMPL.interactFluid(player, hand, machine);
    }

    public static class_2561 fluidDisplayName(final class_3611 fluid)
    {
        return IMPL.fluidDisplayName(fluid);
    }

    /** Plain (unstyled) fluid name. */
    public static String fluidName(final class_3611 fluid)
    {
        // Takes the same component that fluidDisplayName returns and calls getString, which drops
        // the styling, so the plain and styled names always match.
        return IMPL.fluidDisplayName(fluid).getString();
    }
}
