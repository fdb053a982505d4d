package com.ixrorex.cyanotype.platform;

import java.util.ServiceLoader;

/**
 * Finds the running loader's implementation of a platform interface through {@link ServiceLoader}, as named in
 * that loader's {@code META-INF/services} file.
 */
public final class Services
{
    private Services()
    {
    }

    /** The first implementation found; fails when the loader ships none. */
    public static <T> T load(final Class<T> type)
    {
        // This class's loader is used, so the lookup finds the services files on the mod's own
        // class path. When several are listed, the first in ServiceLoader's order wins.
        return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName() + " found"));
    }
}
