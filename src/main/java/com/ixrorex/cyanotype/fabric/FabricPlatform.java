/*
 * Implements IPlatform on Fabric Loader and Fabric API, so common code can query loaded mods,
 * register content, build block entity and menu types, send payloads and reach item and fluid
 * storages without touching the loader directly. Storage lookups return FabricStorage adapters,
 * and the machine's fluid interaction goes through FabricStorage.tank. The only state is the
 * static server handle, read by currentServer and sendToAllPlayers. It is never assigned in this
 * class, and sendToAllPlayers does nothing while it is null.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.api.CyanotypeEvents;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.platform.IPlatform;
import com.ixrorex.cyanotype.platform.PosMenuFactory;
import com.ixrorex.cyanotype.util.ItemHandler;
import com.ixrorex.cyanotype.util.ItemHandlerModifiable;
import com.ixrorex.cyanotype.util.WornExtras;

import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorageUtil;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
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

public final class FabricPlatform implements IPlatform {

    /** Server handle for {@link #sendToAllPlayers} / {@link #currentServer}. */
    static volatile MinecraftServer server;

    @Override public String loaderName() { return "fabric"; }

    @Override
    public boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    @Override
    public String modName(String id) {
        // Falls back to the id itself when no container is found, e.g. modName("trinkets") returns
        // "trinkets" if that mod is absent.
        return FabricLoader.getInstance().getModContainer(id)
                .map(c -> c.getMetadata().getName()).orElse(id);
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public @Nullable MinecraftServer currentServer() {
        return server;
    }

    @Override
    public boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType()
                == EnvType.CLIENT;
    }

    @Override
    public <R, T extends R> Supplier<T> register(class_2378<R> registry,
            String name, Supplier<T> factory) {
        // The factory runs once, immediately, and the value is registered under
        // Cyanotype.id(name); the returned supplier just hands back that same instance on every
        // call.
        T value = class_2378.method_10230(registry, Cyanotype.id(name), factory.get());
        return () -> value;
    }

    // ---- BlockEntity plumbing -------------------------------------------

    @Override
    public <T extends class_2586> class_2591<T> blockEntityType(
            BiFunction<class_2338, class_2680, T> factory, class_2248... blocks) {
        // The lambda adapts the BiFunction to the builder's factory type, and every block passed
        // in is listed as valid for the resulting type.
        return class_2591.class_2592.<T>method_20528((pos, state) -> factory.apply(pos, state),
                blocks).method_11034(null);
    }

    // ---- UI plumbing ----------------------------------------------------

    @Override
    public class_1761.class_7913 creativeTabBuilder() {
        return FabricItemGroup.builder();
    }

    @Override
    public <M extends class_1703> class_3917<M> menuType(
            PosMenuFactory<M> factory) {
        // The extra opening data is decoded with class_2338.field_48404, so the client factory
        // receives the position that openMenu sends as screen-opening data.
        return new ExtendedScreenHandlerType<>(
                (id, inv, pos) -> factory.create(id, inv, pos),
                class_2338.field_48404);
    }

    @Override
    public void openMenu(class_3222 player, class_3908 provider,
            class_2338 syncedPos) {
        // An anonymous extended factory delegates title and menu creation to provider and adds
        // syncedPos as opening data, matching the position codec declared in menuType.
        player.method_17355(new ExtendedScreenHandlerFactory<class_2338>() {
            @Override
            public class_2338 getScreenOpeningData(class_3222 p) {
                return syncedPos;
            }

            @Override
            public class_2561 method_5476() {
                return provider.method_5476();
            }

            @Override
            public class_1703 createMenu(int id, class_1661 inv, class_1657 p) {
                return provider.createMenu(id, inv, p);
            }
        });
    }

    // ---- Networking -----------------------------------------------------

    @Override public void sendToServer(class_8710 payload) {
        FabricClientNet.send(payload);
    }

    @Override public void sendToPlayer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override public void sendToAllPlayers(class_8710 payload) {
        // Read the volatile field once so the null check and the loop use the same server.
        MinecraftServer s = server;
        if (s == null) return;
        // Calls ServerPlayNetworking.send once per player in the server's player list.
        for (class_3222 p : s.method_3760().method_14571()) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    // ---- Mod event bus → api.CyanotypeEvents ----------------------------

    @Override public void postEvent(Object event) {
        CyanotypeEvents.post(event);
    }

    // ---- Capability adapters for IO ports --------------------------------

    @Override
    public @Nullable ItemHandler itemStorageAt(class_3218 level, class_2338 pos) {
        // Queries without a side (null direction); a found storage is wrapped into an extract-only
        // ItemHandler whose slots are fixed at lookup time.
        Storage<ItemVariant> s = ItemStorage.SIDED.find(level, pos, null);
        return s == null ? null : FabricStorage.wrap(s);
    }

    @Override
    public @Nullable ItemHandler itemStorageOf(class_1799 stack) {
        Storage<ItemVariant> s = ItemStorage.ITEM.find(
                stack, ContainerItemContext.withConstant(stack));
        return s == null ? null : FabricStorage.wrap(s);
    }

    @Override
    public @Nullable ItemHandlerModifiable wornExtras(class_3222 player) {
        // Each integration is asked only when its mod is loaded; a missing one passes null to
        // join.
        ItemHandlerModifiable trinkets = isModLoaded("trinkets")
                ? WornExtras.trinkets(player) : null;
        ItemHandlerModifiable accessories = isModLoaded("accessories")
                ? WornExtras.accessories(player) : null;
        return WornExtras.join(trinkets, accessories);
    }

    @Override
    public boolean interactFluid(class_1657 player,
            class_1268 hand,
            ResearchStationBE machine) {
        // The tank adapter only accepts insertion, so this interaction can move fluid into the
        // machine but never drain it.
        return FluidStorageUtil
                .interactWithFluidStorage(FabricStorage.tank(machine), player, hand);
    }

    @Override public class_2561 fluidDisplayName(
            class_3611 fluid) {
        // Uses a variant built from the bare fluid, so the name ignores any components.
        return FluidVariantAttributes
                .getName(
                        FluidVariant.of(fluid));
    }
}
