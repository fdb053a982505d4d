package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** Stand-in for GeckoLib's GeoAnimatable: something with animation controllers. */
public interface GeoAnimatable {
    /** Adds the animation controllers. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** The cache made with GeckoLibUtil.createInstanceCache. */
    AnimatableInstanceCache getAnimatableInstanceCache();
}
