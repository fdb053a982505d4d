package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Stand-in for GeckoLib's AnimatableManager: an animatable's controllers by name. */
public class AnimatableManager {
    private final ControllerRegistrar controllers = new ControllerRegistrar();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(controllers);
    }

    /** The controller of that name, or null. */
    public AnimationController<?> getController(String name) {
        return controllers.byName.get(name);
    }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> byName = new LinkedHashMap<>();

        public ControllerRegistrar add(AnimationController<?> controller) {
            byName.put(controller.getName(), controller);
            return this;
        }
    }
}
