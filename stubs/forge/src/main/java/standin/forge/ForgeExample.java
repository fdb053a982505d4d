package standin.forge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
import net.minecraft.class_3965;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import standin.Host;

/**
 * Stand-in for Forge running the game: constructs the @Mod class of the mod mods.toml declares with its loading
 * context, fires the loading events on the mod bus, starts the host's integrated server, fires Forge's events around
 * it and serves the host's console.
 */
public final class ForgeExample {
    private static final IEventBus BUS = MinecraftForge.EVENT_BUS;
    private static boolean loaded;

    private ForgeExample() {
    }

    /** {@code [world-folder] [player] [op-level]}; console lines from stdin. */
    public static void main(String[] args) throws Exception {
        Host h = start(Path.of(args.length > 0 ? args[0] : "run/world"), args.length > 1 ? args[1] : "Dev",
                args.length > 2 ? Integer.parseInt(args[2]) : 4, System.out);
        h.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        stop(h);
    }

    /** Loads the mod, starts the server and connects the player. */
    public static Host start(Path world, String player, int opLevel, PrintStream out) throws Exception {
        URL toml = ForgeExample.class.getClassLoader().getResource("META-INF/mods.toml");
        String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
        String modId = value(text, "modId");
        FMLPaths.setup(world.toAbsolutePath().getParent());
        FMLEnvironment.dist = Dist.CLIENT;
        ModList.setup(Map.of(modId, value(text, "displayName")));
        // Mods load once per game; a second world in the same game only starts a new server.
        if (!loaded) load(modId, toml);
        loaded = true;
        Host h = new Host(world, player, opLevel, new Host.Hooks() {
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
        }, out);
        MinecraftServer s = h.server;
        ServerLifecycleHooks.setCurrentServer(s);
        BUS.post(new ServerAboutToStartEvent(s));
        BUS.post(new RegisterCommandsEvent(s.method_3734().method_9235(), new CommandBuildContext() { }));
        BUS.post(new ServerStartingEvent(s));
        ServerPlayer p = h.join();
        BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        BUS.post(new OnDatapackSyncEvent(List.of(p)));
        h.tick(1);
        return h;
    }

    /** Disconnects the player, stops the server and writes its saved data. */
    public static void stop(Host h) {
        BUS.post(new PlayerEvent.PlayerLoggedOutEvent(h.player));
        h.server.method_3760().remove(h.player);
        BUS.post(new ServerStoppedEvent(h.server));
        ServerLifecycleHooks.setCurrentServer(null);
        h.server.save();
        h.flush();
    }

    /** Constructs the mod with its loading context, loads its configs, then registers (blocks, items, the rest) and its capabilities. */
    private static void load(String modId, URL toml) throws Exception {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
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
