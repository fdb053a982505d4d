package software.bernie.geckolib.animation;

/** Stand-in for GeckoLib's PlayState: a handler's answer. */
public enum PlayState {
    /**
     * GeckoLib also has STOP.
     */
    CONTINUE
}
