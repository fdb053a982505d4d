package standin;

/**
 * Stand-in for the code a loader adds inside the game's methods (Fabric: the mods' mixin injectors): a stand-in
 * member a mod's mixin targets calls {@link #injector} at that injection point; the loader's example sets it.
 */
public final class Injections {
    /** Runs what is injected at a point ("HEAD", "TAIL", "INVOKE") of the target's method (Mojang name), given the method's arguments. */
    public interface Injector { void run(Object target, String method, String at, Object... args); }

    public static Injector injector = (target, method, at, args) -> { };

    private Injections() { }
}
