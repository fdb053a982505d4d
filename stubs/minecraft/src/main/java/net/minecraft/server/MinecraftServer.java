/*
 * Resource reload here only returns a finished future and loads nothing, unlike Minecraft, which
 * reloads the named data packs.
 */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import net.minecraft.*;

/** Stand-in for Minecraft's server/MinecraftServer: one overworld in a world folder, ticked by the host on its thread. */
public class MinecraftServer implements class_1255, class_8599, java.util.concurrent.Executor {
    private final Path worldDir;
    private final class_3218 overworld;
    private final class_3324 players = new class_3324(this);
    private final class_2170 commands = new class_2170();
    private final class_1863 recipes = new class_1863();
    private final class_2995 scoreboard = new class_2995();
    private final class_3312 userCache = new class_3312(this);
    private final class_3283 dataPacks = new class_3283();
    private final class_2989 advancements = new class_2989();
    private final class_3300 resources = new class_3300.ClassPath("data");
    private final Map<String, Integer> ops = new HashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread = Thread.currentThread();
    /** Ticks run so far. */
    public int ticks;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new class_3218(this, class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld")), worldDir.resolve("data"));
    }

    /** Sets a player's operator level. */
    public void setOp(String name, int level) { ops.put(name, level); }
    /** A player's operator level (0 for none). */
    public int opLevel(GameProfile p) { return ops.getOrDefault(p.getName(), 0); }

    /** One tick: queued tasks, then the world. */
    public void tick() {
        ticks++;
        runTasks();
        overworld.tick();
    }

    /** Runs the queued tasks. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** Writes every world's saved data. */
    public void save() { overworld.method_17983().save(); }

    /**
     * A task is always queued until runTasks or the next tick, even on the server thread, where
     * Minecraft's executor runs it at once.
     */
    @Override public void execute(Runnable r) { tasks.add(r); }
    @Override public int method_3788() { return players.method_14571().size(); }
    @Override public boolean method_18854() { return Thread.currentThread() == thread; }
    /** getSavePath */ public Path method_27050(class_5218 p) { return worldDir.resolve(p.relative()); }
    /** getSaveProperties */ public class_5219 method_27728() { return overworld::method_8407; }
    /** reloadResources */ public CompletableFuture<Void> method_29439(Collection<String> packs) { return CompletableFuture.completedFuture(null); }
    /** getOverworld */ public class_3218 method_30002() { return overworld; }
    /** getRegistryManager */ public class_5455.class_6890 method_30611() { return class_5455.field_40585; }
    /** getResourceManager */ public class_3300 method_34864() { return resources; }
    /** getCommandManager */ public class_2170 method_3734() { return commands; }
    /** getPlayerManager */ public class_3324 method_3760() { return players; }
    /** getRecipeManager */ public class_1863 method_3772() { return recipes; }
    /** getUserCache */ public class_3312 method_3793() { return userCache; }
    /** getDataPackManager */ public class_3283 method_3836() { return dataPacks; }
    /** getScoreboard */ public class_2995 method_3845() { return scoreboard; }
    /** getAdvancementLoader */ public class_2989 method_3851() { return advancements; }
    /** getReloadableRegistries */ public class_9383.class_9385 method_58576() { return new class_9383.class_9385(); }
}
