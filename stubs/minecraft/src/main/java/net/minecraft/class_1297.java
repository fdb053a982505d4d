package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Minecraft's entity/Entity: position, world, identity and command source; no physics. */
public abstract class class_1297 implements class_5568, class_1275, class_2165, class_9015 {
    private static int nextId;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    protected final class_1299<?> type;
    public class_1937 world;
    public double x, y, z;
    protected class_243 velocity = new class_243(0, 0, 0);
    private final Set<String> tags = new HashSet<>();
    protected boolean removed;
    /** Whether the entity sneaks (set by the host). */
    public boolean sneaking;
    /** age */ public int field_6012;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** Moves the entity. */
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** getVelocity */ public class_243 method_18798() { return velocity; }
    /** setVelocity */ public void method_18799(class_243 v) { velocity = v; }
    /** getPos */ public class_243 method_19538() { return new class_243(x, y, z); }
    /** getX */ public double method_23317() { return x; }
    /** getY */ public double method_23318() { return y; }
    /** getZ */ public double method_23321() { return z; }
    /** discard */ public void method_31472() { removed = true; if (world != null) world.entities.remove(this); }
    /** getWorld */ public class_1937 method_37908() { return world; }
    /** squaredDistanceTo */ public double method_5649(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    /** getRegistryManager */ public class_5455 method_56673() { return world.method_30349(); }
    /** getCommandSource */ public class_2168 method_5671() {
        return new class_2168(this, world instanceof class_3218 w ? w : null, permissionLevel(), method_5476().getString(), this, false);
    }
    /** The permission level this entity's commands run at. */
    protected int permissionLevel() { return 0; }
    /** getServer */ public net.minecraft.server.MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    /** hasPermissionLevel */ public boolean method_5687(int level) { return permissionLevel() >= level; }
    /** isSneaking */ public boolean method_5715() { return sneaking; }
    /** raycast: the block the entity looks at (the host sets it). */ public class_239 method_5745(double max, float delta, boolean fluids) { return lookingAt; }
    /** What the entity looks at, set by the host. */
    public class_239 lookingAt;
    /** getCommandTags */ public Set<String> method_5752() { return tags; }
    /** isAlive */ public boolean method_5805() { return !removed; }
    /** refreshPositionAndAngles */ public void method_5808(double px, double py, double pz, float yaw, float pitch) { setPos(px, py, pz); }
    /** getUuidAsString */ public String method_5845() { return uuid.toString(); }
    /** squaredDistanceTo */ public double method_5858(class_1297 e) { return method_5649(e.x, e.y, e.z); }
    /** getType */ public class_1299<?> method_5864() { return type; }
    /** isSpectator */ public boolean method_7325() { return false; }
    @Override public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    @Override public int method_5628() { return id; }
    @Override public UUID method_5667() { return uuid; }
    /**
     * Every entity gets a 0.6 by 1.8 box here; Minecraft sizes it by entity type.
     */
    @Override public class_238 method_5829() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
    @Override public class_2561 method_5476() { return type == null ? class_2561.method_43470("entity") : type.method_5897(); }
    @Override public void method_43496(class_2561 message) { }
}
