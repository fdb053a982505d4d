package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

/** Stand-in for Fabric API's ResourceManagerHelper: reload listeners per resource type. */
public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);
    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {}

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /** Ids must be unique within a resource type. */
    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        for (SimpleSynchronousResourceReloadListener l : listeners) {
            if (l.getFabricId().equals(listener.getFabricId())) {
                // A duplicate id throws here; Fabric logs a warning and skips the second listener.
                throw new IllegalStateException("Duplicate reload listener id " + listener.getFabricId());
            }
        }
        listeners.add(listener);
    }

    /** Called by the host on a resource reload: runs every listener of this type in order. */
    public void reload(class_3300 manager) {
        for (SimpleSynchronousResourceReloadListener l : listeners) l.method_14491(manager);
    }
}
