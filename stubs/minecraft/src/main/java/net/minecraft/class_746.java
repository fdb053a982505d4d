package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's client/network/ClientPlayerEntity: the client's player, its messages kept for the host. */
public class class_746 extends class_1657 {
    private final class_299 recipeBook = new class_299();
    /** Every message shown to the player, as "kind: text" (chat, actionbar). */
    public final List<String> messages = new ArrayList<>();
    /** networkHandler */ public final class_634 field_3944;

    public class_746(class_638 world, com.mojang.authlib.GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    /** Copies the server player's inventory, selected slot, experience, game mode and position (the host's sync). */
    public void sync(class_1657 from) {
        class_1661 a = from.method_31548(), b = method_31548();
        for (int i = 0; i < a.field_7547.size(); i++) b.field_7547.set(i, a.field_7547.get(i).method_7972());
        for (int i = 0; i < a.armor.size(); i++) b.armor.set(i, a.armor.get(i).method_7972());
        b.field_7544.set(0, a.field_7544.get(0).method_7972());
        b.selectedSlot = a.selectedSlot;
        field_7520 = from.field_7520;
        experiencePoints = from.experiencePoints;
        totalExperience = from.totalExperience;
        creative = from.creative;
        setPos(from.method_23317(), from.method_23318(), from.method_23321());
    }

    /**
     * Records the message; Minecraft shows it on the action bar or in chat.
     */
    @Override public void method_7353(class_2561 message, boolean overlay) { messages.add((overlay ? "actionbar: " : "chat: ") + message.getString()); }
    /** getRecipeBook */ public class_299 method_3130() { return recipeBook; }
}
