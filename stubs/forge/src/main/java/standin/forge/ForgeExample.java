package standin.forge;

import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import com.mojang.blaze3d.platform.InputConstants;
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
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.lwjgl.glfw.GLFW;
import standin.Client;
import standin.Host;

/**
 * Stand-in for Forge running the game: constructs the @Mod class of the mod mods.toml declares with its loading
 * context, fires the loading events on the mod bus, starts the host's integrated server and client, fires Forge's
 * events around them and serves the host's console.
 */
public final class ForgeExample {
    private static final IEventBus BUS = MinecraftForge.EVENT_BUS;
    private static IEventBus modBus;

    private ForgeExample() {
    }

    /** Loads the mod, starts the server and connects the player. */
    public static Host start(Path world, String player, int opLevel, PrintStream out) throws Exception {
        URL toml = ForgeExample.class.getClassLoader().getResource("META-INF/mods.toml");
        String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the first modId line of mods.toml is read, so one mod loads, whereas Forge loads
        // every mod the file declares.
        String modId = value(text, "modId");
        FMLPaths.setup(world.toAbsolutePath().getParent());
        // The dist is fixed to CLIENT here, whereas Forge takes it from the launch, so a dedicated
        // server gets DEDICATED_SERVER.
        FMLEnvironment.dist = Dist.CLIENT;
        ModList.setup(Map.of(modId, value(text, "displayName")));
        return Host.start(world, player, opLevel, new Host.Hooks() {
            @Override public void loadMods() throws Exception { load(modId, toml); }
            @Override public void starting(MinecraftServer s) {
                ServerLifecycleHooks.setCurrentServer(s);
                BUS.post(new ServerAboutToStartEvent(s));
                BUS.post(new RegisterCommandsEvent(s.method_3734().method_9235(), new CommandBuildContext() { }));
                BUS.post(new ServerStartingEvent(s));
            }
            @Override public void connect(Host h) throws Exception { connectClient(h, out); Channel.clientPlayer = h.player; }
            @Override public void joined(ServerPlayer p) { BUS.post(new PlayerEvent.PlayerLoggedInEvent(p)); BUS.post(new OnDatapackSyncEvent(List.of(p))); }
            @Override public void tickStart(MinecraftServer s) {
                BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, s));
                for (ServerPlayer p : List.copyOf(s.method_3760().method_14571())) BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            }
            @Override public void tickEnd(MinecraftServer s) {
                for (ServerPlayer p : List.copyOf(s.method_3760().method_14571())) BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
                BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, s));
            }
            @Override public boolean useBlock(ServerPlayer p, InteractionHand hand, class_3965 hit) {
                return BUS.post(new PlayerInteractEvent.RightClickBlock(p, hand, hit.method_17777()));
            }
            @Override public boolean beforeBreak(ServerPlayer p, BlockPos pos, BlockState st, BlockEntity be) {
                return !BUS.post(new BlockEvent.BreakEvent(p.method_37908(), pos, st, p));
            }
            @Override public boolean useItem(ServerPlayer p, InteractionHand hand) {
                return BUS.post(new PlayerInteractEvent.RightClickItem(p, hand));
            }
            @Override public boolean useEntity(ServerPlayer p, InteractionHand hand, Entity e) {
                return BUS.post(new PlayerInteractEvent.EntityInteract(p, hand, e));
            }
            @Override public void died(LivingEntity e, DamageSource source) { BUS.post(new LivingDeathEvent(e, source)); }
            @Override public void damaged(LivingEntity e, DamageSource source, float amount) { BUS.post(new LivingDamageEvent(e, source, amount)); }
            @Override public void finishedUsing(LivingEntity e, ItemStack stack) { BUS.post(new LivingEntityUseItemEvent.Finish(e, stack)); }
            @Override public void leaving(ServerPlayer p) {
                BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                Channel.clientPlayer = null;
                BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            }
            @Override public void stopped(MinecraftServer s) { BUS.post(new ServerStoppedEvent(s)); ServerLifecycleHooks.setCurrentServer(null); }
        }, out);
    }

    /**
     * The integrated client: its world and player over the server's, the client's mod-bus events (once), menus opened
     * with their data shown as screens, and the screen lines (payloads go through the channel once connect sets its player).
     */
    private static void connectClient(Host h, PrintStream out) throws Exception {
        Client client = new Client(h, new Client.Hooks() {
            @Override public void loadClient(Minecraft mc) {
                modBus.post(new RegisterKeyMappingsEvent());
                modBus.post(new RegisterClientReloadListenersEvent());
                modBus.post(new EntityRenderersEvent.RegisterRenderers());
                modBus.post(new RegisterShadersEvent(mc.method_1478()));
                modBus.post(new FMLClientSetupEvent());
                modBus.post(new RegisterItemDecorationsEvent());
            }
            // The scan code is always 0 here, whereas Forge passes the key's real GLFW scan code.
            @Override public boolean allowKey(Screen screen, int key, int mods) { return !BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, 0, mods)); }
            // Mouse position and partial tick are always 0 in both render events, whereas Forge
            // passes the cursor position and the frame's partial tick.
            @Override public void beforeRender(Screen screen, GuiGraphics g) { BUS.post(new ScreenEvent.Render.Pre(screen, g, 0, 0, 0)); }
            @Override public void afterRender(Screen screen, GuiGraphics g) { BUS.post(new ScreenEvent.Render.Post(screen, g, 0, 0, 0)); }
            @Override public void worldKey(int key) {
                KeyMapping.setKeyPressed(InputConstants.Type.field_1668, key, true);
                BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS));
            }
        }, out);
        Minecraft mc = client.mc;
        mc.field_1690.load(FMLPaths.GAMEDIR.get());
        mc.afterInit = screen -> BUS.post(new ScreenEvent.Init.Post(screen));
        ServerPlayer.menuOpened = (sp, factory) -> {
            FriendlyByteBuf data = sp.menuData == null ? null : new FriendlyByteBuf(sp.menuData.copy());
            mc.execute(() -> openScreen(mc, client.player, sp, factory, data));
        };
        h.client = client.console(() -> { BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START)); }, () -> { BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)); });
    }

    /** Opens the client's copy of a menu the server opened, built from the data sent with it, as Forge's open-screen packet does. */
    @SuppressWarnings("unchecked")
    private static void openScreen(Minecraft mc, LocalPlayer cp, ServerPlayer sp, MenuProvider factory, FriendlyByteBuf data) {
        AbstractContainerMenu menu = sp.field_7512;
        MenuType<AbstractContainerMenu> type = (MenuType<AbstractContainerMenu>) menu.getType();
        AbstractContainerMenu copy = data != null && type.factory() instanceof IContainerFactory<AbstractContainerMenu> f
                ? f.create(menu.syncId, cp.method_31548(), data) : type.create(menu.syncId, cp.method_31548());
        cp.field_7512 = copy;
        mc.method_1507(MenuScreens.create(copy, cp.method_31548(), factory.method_5476()));
    }

    /** {@code [world-folder] [player] [op-level]}; console lines from stdin. */
    public static void main(String[] args) throws Exception {
        Host.main(args, ForgeExample::start);
    }

    /** Disconnects the player (the client leaves the world: its screen closes), stops the server and writes its saved data. */
    public static void stop(Host h) {
        h.stop();
    }

    /** Constructs the mod with its loading context, loads its configs, then registers (blocks, items, the rest) and its capabilities. */
    private static void load(String modId, URL toml) throws Exception {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
        modBus = context.getModEventBus();
        modClass(toml, modId).getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        context.loadConfigs();
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.field_41175, BuiltInRegistries.ITEM));
        for (Registry<?> r : BuiltInRegistries.ALL.values()) if (!order.contains(r)) order.add(r);
        for (Registry<?> r : order) context.getModEventBus().post(new RegisterEvent(r));
        context.getModEventBus().post(new RegisterCapabilitiesEvent());
    }

    /** The class annotated @Mod(modId) beside mods.toml, found as Forge finds it: by the annotation in its bytes. */
    private static Class<?> modClass(URL toml, String modId) throws Exception {
        String url = toml.toString();
        try (FileSystem jar = url.startsWith("jar:") ? FileSystems.newFileSystem(Path.of(URI.create(url.substring(4, url.indexOf("!/"))))) : null) {
            Path root = jar != null ? jar.getPath("/") : Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    // A class is a candidate when the @Mod type descriptor appears anywhere in its
                    // bytes, and reflection then checks the value, whereas Forge reads annotations
                    // from its own scan of the mod file.
                    if (!f.toString().endsWith(".class") || !new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod;")) continue;
                    String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                    Class<?> c = Class.forName(name, false, ForgeExample.class.getClassLoader());
                    if (c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)) return c;
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + toml);
    }

    /** A {@code key="value"} of mods.toml's first mod. */
    private static String value(String toml, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!m.find()) throw new IllegalStateException("mods.toml has no " + key);
        return m.group(1);
    }
}
