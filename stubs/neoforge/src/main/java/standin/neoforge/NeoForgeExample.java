package standin.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import net.minecraft.class_3965;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import standin.Client;
import standin.Host;

/**
 * Stand-in for NeoForge running the game: constructs the @Mod class of the mod neoforge.mods.toml declares with its
 * mod bus and container, fires the loading events on the mod bus, starts the host's integrated server, fires
 * NeoForge's events around it, connects the integrated client and serves the host's console.
 */
public final class NeoForgeExample {
    private static final IEventBus BUS = NeoForge.EVENT_BUS;
    private static IEventBus modBus;

    private NeoForgeExample() {
    }

    /** Loads the mod, starts the server and connects the player. */
    public static Host start(Path world, String player, int opLevel, PrintStream out) throws Exception {
        FMLPaths.setup(world.toAbsolutePath().getParent());
        FMLEnvironment.dist = Dist.CLIENT;
        return Host.start(world, player, opLevel, new Host.Hooks() {
            @Override public void loadMods() throws Exception { load(); }
            @Override public void starting(MinecraftServer s) {
                ServerLifecycleHooks.setCurrentServer(s);
                BUS.post(new ServerAboutToStartEvent(s));
                // The build context is an empty anonymous implementation, whereas NeoForge passes
                // one backed by the server's registries and enabled features.
                BUS.post(new RegisterCommandsEvent(s.method_3734().method_9235(), new CommandBuildContext() { }));
                BUS.post(new ServerStartingEvent(s));
            }
            @Override public void connect(Host h) throws Exception { connectClient(h, out); }
            @Override public void joined(ServerPlayer p) { BUS.post(new PlayerEvent.PlayerLoggedInEvent(p)); BUS.post(new OnDatapackSyncEvent(List.of(p))); }
            @Override public void tickStart(MinecraftServer s) {
                BUS.post(new ServerTickEvent.Pre(s));
                // Player tick events fire here for every online player around the whole server
                // tick, whereas NeoForge fires them from inside each player's own tick. The list
                // is copied so that a handler that changes who is online doesn't alter it
                // mid-loop.
                for (ServerPlayer p : List.copyOf(s.method_3760().method_14571())) BUS.post(new PlayerTickEvent.Pre(p));
            }
            @Override public void tickEnd(MinecraftServer s) {
                for (ServerPlayer p : List.copyOf(s.method_3760().method_14571())) BUS.post(new PlayerTickEvent.Post(p));
                BUS.post(new ServerTickEvent.Post(s));
            }
            @Override public boolean useBlock(ServerPlayer p, InteractionHand hand, class_3965 hit) {
                return BUS.post(new PlayerInteractEvent.RightClickBlock(p, hand, hit.method_17777())).isCanceled();
            }
            @Override public boolean beforeBreak(ServerPlayer p, BlockPos pos, BlockState st, BlockEntity be) {
                return !BUS.post(new BlockEvent.BreakEvent(p.method_37908(), pos, st, p)).isCanceled();
            }
            @Override public boolean useItem(ServerPlayer p, InteractionHand hand) {
                return BUS.post(new PlayerInteractEvent.RightClickItem(p, hand)).isCanceled();
            }
            @Override public boolean useEntity(ServerPlayer p, InteractionHand hand, Entity e) {
                return BUS.post(new PlayerInteractEvent.EntityInteract(p, hand, e)).isCanceled();
            }
            @Override public void died(LivingEntity e, DamageSource source) { BUS.post(new LivingDeathEvent(e, source)); }
            @Override public void damaged(LivingEntity e, DamageSource source, float amount) { BUS.post(new LivingDamageEvent.Pre(e, source, amount)); }
            @Override public void finishedUsing(LivingEntity e, ItemStack stack) { BUS.post(new LivingEntityUseItemEvent.Finish(e, stack)); }
            @Override public void leaving(ServerPlayer p) {
                // The client's LoggingOut event is posted here from the server's leaving hook with
                // no player, game mode or connection, whereas NeoForge fires it on the client with
                // all three.
                BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            }
            @Override public void stopped(MinecraftServer s) { BUS.post(new ServerStoppedEvent(s)); ServerLifecycleHooks.setCurrentServer(null); }
        }, out);
    }

    /** {@code [world-folder] [player] [op-level]}; console lines from stdin. */
    public static void main(String[] args) throws Exception {
        Host.main(args, NeoForgeExample::start);
    }

    /** Disconnects the player (the client leaves the world: its screen closes), stops the server and writes its saved data. */
    public static void stop(Host h) {
        h.stop();
    }

    /**
     * Constructs the mod with its bus and container, loads its configs, then fires its mod-bus events: registries
     * (blocks, items, the rest), capabilities, payload handlers and the client's registrations.
     */
    private static void load() throws Exception {
        URL toml = NeoForgeExample.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
        String modId = value(text, "modId");
        Map<String, String> mods = new java.util.HashMap<>(Map.of(modId, value(text, "displayName")));
        // A mod's stand-in on the class path is that mod installed.
        ClassLoader cl = NeoForgeExample.class.getClassLoader();
        if (cl.getResource("vazkii/botania/api/mana/ManaReceiver.class") != null) mods.put("botania", "Botania");
        if (cl.getResource("mekanism/api/chemical/IChemicalHandler.class") != null) mods.put("mekanism", "Mekanism");
        ModContainer container = ModList.setup(mods).get(modId);
        modBus = container.getEventBus();
        // Only a constructor taking exactly (IEventBus, ModContainer) is looked up. NeoForge also
        // accepts mod constructors that take fewer of these parameters, or a Dist, in any order.
        modClass(toml, modId).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        container.loadConfigs();
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.field_41175, BuiltInRegistries.ITEM));
        for (Registry<?> r : BuiltInRegistries.ALL.values()) if (!order.contains(r)) order.add(r);
        for (Registry<?> r : order) modBus.post(new RegisterEvent(r));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterClientReloadListenersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterItemDecorationsEvent());
    }

    /**
     * The integrated client: its world and player over the server's, payloads delivered both ways through their
     * codecs, menus opened as screens, NeoForge's client events, and the screen lines of the console.
     */
    private static void connectClient(Host h, PrintStream out) throws Exception {
        Client client = new Client(h, new Client.Hooks() {
            @Override public void loadClient(Minecraft mc) { modBus.post(new RegisterShadersEvent(mc.method_1478())); }
            // The scan code is always 0 here, where NeoForge passes the key's real GLFW scan code.
            @Override public boolean allowKey(Screen screen, int key, int mods) { return !BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, 0, mods)).isCanceled(); }
            // Mouse position and partial tick are fixed at 0 in this stub, unlike NeoForge, which
            // passes the cursor position and frame time.
            @Override public void beforeRender(Screen screen, GuiGraphics g) { BUS.post(new ScreenEvent.Render.Pre(screen, g, 0, 0, 0)); }
            @Override public void afterRender(Screen screen, GuiGraphics g) { BUS.post(new ScreenEvent.Render.Post(screen, g, 0, 0, 0)); }
            @Override public void worldKey(int key) {
                KeyMapping.setKeyPressed(InputConstants.Type.field_1668, key, true);
                BUS.post(new InputEvent.Key(key, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS));
            }
        }, out);
        Minecraft mc = client.mc;
        mc.field_1690.load(FMLPaths.GAMEDIR.get());
        NetworkRegistry.toClient = (sp, payload) -> mc.execute(() -> NetworkRegistry.receive(payload, mc.player, PacketFlow.CLIENTBOUND));
        NetworkRegistry.toServer = payload -> h.server.execute(() -> NetworkRegistry.receive(payload, h.player, PacketFlow.SERVERBOUND));
        mc.afterInit = screen -> BUS.post(new ScreenEvent.Init.Post(screen));
        ServerPlayer.menuOpened = (sp, provider) -> mc.execute(() -> openScreen(mc, client.player, sp, provider));
        // ClientTickEvent.Pre is never posted in this stub, while NeoForge posts both Pre and Post
        // around each client tick.
        h.client = client.console(() -> { }, () -> { BUS.post(new ClientTickEvent.Post()); });
    }

    /** Opens the client's copy of a menu the server opened, made from the data its openMenu wrote, as NeoForge's open-screen packet does. */
    private static void openScreen(Minecraft mc, LocalPlayer cp, ServerPlayer sp, MenuProvider provider) {
        AbstractContainerMenu menu = sp.field_7512;
        AbstractContainerMenu copy = menu.getType() instanceof IMenuTypeExtension<?> t
                ? t.create(menu.syncId, cp.method_31548(), new RegistryFriendlyByteBuf(sp.menuData, sp.method_56673()))
                : menu.getType().create(menu.syncId, cp.method_31548());
        cp.field_7512 = copy;
        mc.method_1507(MenuScreens.create(copy, cp.method_31548(), provider.method_5476()));
    }

    /** The class annotated @Mod(modId) beside neoforge.mods.toml, found as NeoForge finds it: by the annotation in its bytes. */
    private static Class<?> modClass(URL toml, String modId) throws Exception {
        List<String> names = new ArrayList<>();
        String url = toml.toString();
        if (url.startsWith("jar:file:")) {
            try (ZipFile jar = new ZipFile(Path.of(java.net.URI.create(url.substring(4, url.indexOf("!/")))).toFile())) {
                for (var e : java.util.Collections.list(jar.entries()))
                    if (e.getName().endsWith(".class") && mentionsMod(jar.getInputStream(e).readAllBytes())) names.add(e.getName());
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files::iterator)
                    if (f.toString().endsWith(".class") && mentionsMod(Files.readAllBytes(f))) names.add(root.relativize(f).toString());
            }
        }
        for (String n : names) {
            Class<?> c = Class.forName(n.replace('/', '.').replace('\\', '.').replaceAll("\\.class$", ""), false, NeoForgeExample.class.getClassLoader());
            if (c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)) return c;
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + toml);
    }

    private static boolean mentionsMod(byte[] classFile) {
        return new String(classFile, StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;");
    }

    /** A {@code key="value"} of neoforge.mods.toml's first mod. */
    private static String value(String toml, String key) {
        // Only a double-quoted value on a single line matches, and the first match in the text
        // wins. Values that a TOML parser would accept, such as single-quoted or multi-line
        // strings, end in the exception below.
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!m.find()) throw new IllegalStateException("neoforge.mods.toml has no " + key);
        return m.group(1);
    }
}
