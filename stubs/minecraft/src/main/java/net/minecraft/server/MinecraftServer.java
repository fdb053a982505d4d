package net.minecraft.server;

import net.minecraft.*;

/** Stand-in for Minecraft's server/MinecraftServer. */
public class MinecraftServer {
    /** getSavePath */ public java.nio.file.Path method_27050(class_5218 a0) { return null; }
    /** getSaveProperties */ public class_5219 method_27728() { return null; }
    /** reloadResources */ public java.util.concurrent.CompletableFuture method_29439(java.util.Collection a0) { return null; }
    /** getOverworld */ public class_3218 method_30002() { return null; }
    /** getRegistryManager */ public class_5455.class_6890 method_30611() { return null; }
    /** getResourceManager */ public class_3300 method_34864() { return null; }
    /** getCommandManager */ public class_2170 method_3734() { return null; }
    /** getPlayerManager */ public class_3324 method_3760() { return null; }
    /** getRecipeManager */ public class_1863 method_3772() { return null; }
    /** getUserCache */ public class_3312 method_3793() { return null; }
    /** getDataPackManager */ public class_3283 method_3836() { return null; }
    /** getScoreboard */ public class_2995 method_3845() { return null; }
    /** getAdvancementLoader */ public class_2989 method_3851() { return null; }
    /** getReloadableRegistries */ public class_9383.class_9385 method_58576() { return null; }
}
