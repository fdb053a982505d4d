package net.minecraft;

/** Stand-in for Minecraft's screen/ScreenHandlerType: makes the client's menu when the server opens one. */
public class class_3917<T extends class_1703> {
    private final Factory<T> factory;

    /** For subclasses that make their menus otherwise (Fabric's ExtendedScreenHandlerType). */
    protected class_3917() { this(null); }

    public class_3917(Factory<T> factory) { this.factory = factory; }

    /** create: the menu for this sync id and player inventory. */
    public T create(int syncId, class_1661 inventory) { return factory.create(syncId, inventory); }

    /** The factory (Forge's client menu takes the open's data when it is an IContainerFactory). */
    public Factory<T> factory() { return factory; }

    /** Makes a menu of this type. */
    @FunctionalInterface
    public interface Factory<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
