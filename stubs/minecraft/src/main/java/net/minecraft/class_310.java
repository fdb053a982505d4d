package net.minecraft;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** Stand-in for Minecraft's client/MinecraftClient: the one client the host creates; its tasks run on the host's tick. */
public class class_310 implements class_1255, Executor {
    private static class_310 instance;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private final class_320 session;
    private final class_1041 window = new class_1041();
    private final class_374 toasts = new class_374();
    private final class_1144 sounds = new class_1144();
    private final class_1060 textures = new class_1060();
    private final class_3300 resources = new class_3300.ClassPath("assets");
    /** GLFW key codes the host holds down (read by the GLFW stand-in). */
    public final Set<Integer> heldKeys = new HashSet<>();
    /** Mouse buttons the host holds down (read by the GLFW stand-in). */
    public final Set<Integer> heldButtons = new HashSet<>();
    /** world (the host sets it with the player on joining) */ public class_638 field_1687;
    /** options */ public final class_315 field_1690 = new class_315();
    /** player */ public class_746 field_1724;
    /** currentScreen */ public class_437 field_1755;
    /** textRenderer */ public class_327 field_1772 = new class_327();

    /** Creates the client on the current thread and makes it the instance. */
    public class_310(class_320 session) {
        this.session = session;
        instance = this;
    }

    /** getInstance */ public static class_310 method_1551() { return instance; }

    /** setScreen: the old screen is removed, the new one sized to the window and initialised. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.width, window.height);
        if (screen != null && afterInit != null) afterInit.accept(screen);
    }

    /** Where the open menu's slot clicks go (the host sends them to the server's menu); null applies them here. */
    public SlotClicks slotClicks;
    /** Where a closed menu's sync id goes (the host closes the server's menu); null does nothing. */
    public java.util.function.IntConsumer menuClosed;
    /** Runs after a screen is set up (the loader's screen events). */
    public java.util.function.Consumer<class_437> afterInit;

    /** A slot click of a menu. */
    public interface SlotClicks {
        void click(int syncId, int slot, int button, class_1713 action);
    }

    /** One client tick: the queued tasks, the inventory key with no screen open, then the player's age. */
    public void tick() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
        // Reads the held state, not Minecraft's counted presses, so a screen closed while the key
        // is still down opens again on the next tick.
        if (field_1755 == null && field_1724 != null && field_1690.inventoryKey.method_1434()) method_1507(new class_490(field_1724));
        if (field_1724 != null) field_1724.field_6012++;
    }

    /** Queues the task for the next client tick. */
    @Override public void execute(Runnable r) { tasks.add(r); }
    @Override public boolean method_18854() { return Thread.currentThread() == thread; }
    /** getResourceManager */ public class_3300 method_1478() { return resources; }
    /** getSoundManager */ public class_1144 method_1483() { return sounds; }
    /** getTextureManager */ public class_1060 method_1531() { return textures; }
    /** getSession */ public class_320 method_1548() { return session; }
    /** getNetworkHandler */ public class_634 method_1562() { return field_1724 == null ? null : field_1724.field_3944; }
    /** getToastManager */ public class_374 method_1566() { return toasts; }
    /** getWindow */ public class_1041 method_22683() { return window; }
}
