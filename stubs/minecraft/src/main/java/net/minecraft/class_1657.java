package net.minecraft;

import java.util.OptionalInt;

/** Stand-in for Minecraft's entity/player/PlayerEntity: inventory, experience, game mode and open menu. */
public abstract class class_1657 extends class_1309 {
    private final com.mojang.authlib.GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    /** Whether the player is in creative mode. */
    public boolean creative;
    /** Experience points toward the next level. */
    public int experiencePoints;
    /** Every experience point gained. */
    public int totalExperience;
    private int syncId;
    /** currentScreenHandler */ public class_1703 field_7512;
    /** experienceLevel */ public int field_7520;

    protected class_1657(class_1937 world, com.mojang.authlib.GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        this.uuid = profile.getId();
        for (class_6880.class_6883<class_1320> a : class_7923.field_41190.method_40270().toList()) method_6127().add(a, a.comp_349().defaultValue);
    }

    /** openHandledScreen */ public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        // Sync ids only count up here; Minecraft's server player wraps them within 1 to 100 and
        // first closes a menu already open.
        class_1703 menu = factory.createMenu(++syncId, inventory, this);
        if (menu == null) return OptionalInt.empty();
        field_7512 = menu;
        if (this instanceof class_3222 sp && class_3222.menuOpened != null) class_3222.menuOpened.accept(sp, factory);
        return OptionalInt.of(syncId);
    }
    /** getInventory */ public class_1661 method_31548() { return inventory; }
    /** getBlockInteractionRange */ public double method_55754() { return 4.5; }
    /** unlockRecipes */ public int method_7254(java.util.Collection<class_8786<?>> recipes) { return 0; }
    /** addExperience */ public void method_7255(int points) {
        // Unlike Minecraft, which tracks a float progress, clamps the total at zero and loses
        // levels on negative points, this stub keeps whole points and never lowers the level.
        totalExperience += points;
        experiencePoints += points;
        while (experiencePoints >= nextLevelExperience()) {
            experiencePoints -= nextLevelExperience();
            field_7520++;
        }
    }
    private int nextLevelExperience() {
        int l = field_7520;
        return l >= 30 ? 112 + (l - 30) * 9 : l >= 15 ? 37 + (l - 15) * 5 : 7 + l * 2;
    }
    /** addExperienceLevels */ public void method_7316(int levels) { field_7520 = Math.max(0, field_7520 + levels); }
    /** getGameProfile */ public com.mojang.authlib.GameProfile method_7334() { return profile; }
    /** isCreative */ public boolean method_7337() { return creative; }
    /** sendMessage */ public void method_7353(class_2561 message, boolean overlay) { }
    @Override public class_2561 method_5476() { return class_2561.method_43470(profile.getName()); }
    @Override public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case MAINHAND -> inventory.method_7391();
            case OFFHAND -> inventory.field_7544.get(0);
            default -> inventory.armor.get(slot.armorIndex);
        };
    }
    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case MAINHAND -> inventory.field_7547.set(inventory.selectedSlot, stack);
            case OFFHAND -> inventory.field_7544.set(0, stack);
            default -> inventory.armor.set(slot.armorIndex, stack);
        }
    }
}
