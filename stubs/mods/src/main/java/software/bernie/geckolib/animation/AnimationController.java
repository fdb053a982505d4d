package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Stand-in for GeckoLib's AnimationController: keeps the animation its handler picked, plays nothing. */
public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;

    /**
     * Ignores animatable and transitionTicks, which GeckoLib uses to blend between animations.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /** Runs the handler once, as a rendered frame would. */
    public PlayState process() {
        return handler.handle(new AnimationState<>(this));
    }

    /** The last stage of the animation set, or null. */
    public String getCurrentAnimationName() {
        return current == null ? null : current.last();
    }

    void setAnimation(RawAnimation animation) {
        current = animation;
    }

    /** Picks the animation on each frame. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
