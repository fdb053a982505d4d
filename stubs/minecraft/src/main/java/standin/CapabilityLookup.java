package standin;

/**
 * Stand-in for the capability look-ups Forge and NeoForge patch onto Minecraft's block entities and stacks: the
 * loader's capability object answers for the object it is asked about.
 */
public interface CapabilityLookup<R> {
    /** What the capability gives for this object on this side (null when the look-up has no side). */
    R find(Object owner, Object side);
}
