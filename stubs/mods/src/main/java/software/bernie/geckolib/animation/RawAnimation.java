package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for GeckoLib's RawAnimation: a list of named animation stages. */
public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Appends a looping stage. */
    public RawAnimation thenLoop(String animationName) {
        stages.add(animationName);
        return this;
    }

    String last() {
        return stages.isEmpty() ? null : stages.get(stages.size() - 1);
    }
}
