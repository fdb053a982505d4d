package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's server/network/ServerPlayerEntity: a connected player whose messages are kept. */
public class class_3222 extends class_1657 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_2985 advancements = new class_2985();
    private final class_3442 stats = new class_3442();
    private final class_3441 recipeBook = new class_3441();
    /** The client's options (language). */
    public class_8791 clientOptions = new class_8791("en_us");
    /** Every message the player received, as "kind: text" (chat, actionbar). */
    public final List<String> messages = new ArrayList<>();
    /** The host's hook for a menu opened by the server, to open its screen on the client. */
    public static java.util.function.BiConsumer<class_3222, class_3908> menuOpened;
    /** networkHandler */ public final class_3244 field_13987 = new class_3244(this);

    public class_3222(net.minecraft.server.MinecraftServer server, class_3218 world, com.mojang.authlib.GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override protected int permissionLevel() { return server.opLevel(method_7334()); }
    @Override public net.minecraft.server.MinecraftServer method_5682() { return server; }
    @Override public void method_7353(class_2561 message, boolean overlay) { messages.add((overlay ? "actionbar: " : "chat: ") + message.getString()); }
    @Override public void method_43496(class_2561 message) { method_7353(message, false); }
    /** The data of the openMenu under way, for the host's client to build its menu from; null otherwise. */
    public class_2540 menuData;
    /** Forge's and NeoForge's openMenu with data for the client's menu: the data is written, then the menu opens. */
    public java.util.OptionalInt openMenu(class_3908 provider, java.util.function.Consumer<class_2540> extraData) {
        menuData = new class_2540(io.netty.buffer.Unpooled.buffer());
        extraData.accept(menuData);
        try {
            return method_17355(provider);
        } finally {
            menuData = null;
        }
    }
    /** getAdvancementTracker */ public class_2985 method_14236() { return advancements; }
    /** getStatHandler */ public class_3442 method_14248() { return stats; }
    @Override public int method_7254(java.util.Collection<class_8786<?>> recipes) { return recipeBook.unlockRecipes(recipes); }
    /** getRecipeBook */ public class_3441 method_14253() { return recipeBook; }
    /** getClientOptions */ public class_8791 method_53823() { return clientOptions; }
    /** Moves the player to another world. */
    public void setWorld(class_3218 world) { this.world = world; }
}
