package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's block/entity/AbstractFurnaceBlockEntity: input (0), fuel (1) and output (2) slots; cooks without fuel. */
public abstract class class_2609 extends class_2586 implements class_1263 {
    private final class_1277 inventory = new class_1277(3);
    @SuppressWarnings("rawtypes") private final class_3956 recipeType;
    private final int cookTimeTotal;
    /** Ticks the current input has cooked. */
    public int cookTime;

    protected class_2609(class_2591<?> type, class_2338 pos, class_2680 state, class_3956<?> recipeType, int cookTimeTotal) {
        super(type, pos, state);
        this.recipeType = recipeType;
        this.cookTimeTotal = cookTimeTotal;
    }

    /** tick: while a recipe of this furnace's type matches the input and the output has room, cooks; when done moves one input into the result. */
    public static void method_31651(class_1937 world, class_2338 pos, class_2680 state, class_2609 be) {
        class_1799 in = be.method_5438(0), out = be.method_5438(2);
        class_1799 result = in.method_7960() ? class_1799.field_8037 : be.result(world, in);
        boolean fits = out.method_7960() || class_1799.method_31577(out, result) && out.method_7947() + result.method_7947() <= out.method_7914();
        if (result.method_7960() || !fits) {
            be.cookTime = 0;
            return;
        }
        // The total is fixed per furnace; Minecraft takes it from the matched recipe's cooking
        // time.
        if (++be.cookTime < be.cookTimeTotal) return;
        be.cookTime = 0;
        // No used recipe is recorded, unlike Minecraft, so no experience builds up.
        in.method_7934(1);
        if (out.method_7960()) be.method_5447(2, result.method_7972());
        else out.method_7933(result.method_7947());
        be.method_5431();
    }

    @SuppressWarnings("unchecked")
    private class_1799 result(class_1937 world, class_1799 in) {
        Optional<?> r = world.method_8433().method_8132(recipeType, new class_9696(in), world);
        return r.isEmpty() ? class_1799.field_8037 : ((class_8786<?>) r.get()).comp_1933().method_8110(world.method_30349());
    }

    /**
     * Slots save as Slot0 to Slot2, not Minecraft's Items list.
     */
    @Override protected void method_11007(class_2487 nbt, class_7225.class_7874 reg) {
        super.method_11007(nbt, reg);
        for (int i = 0; i < 3; i++)
            if (!method_5438(i).method_7960()) nbt.method_10566("Slot" + i, method_5438(i).method_57358(reg));
        nbt.method_10569("CookTime", cookTime);
    }
    @Override protected void method_11014(class_2487 nbt, class_7225.class_7874 reg) {
        super.method_11014(nbt, reg);
        for (int i = 0; i < 3; i++)
            inventory.method_5447(i, nbt.method_10545("Slot" + i) ? class_1799.method_57360(reg, nbt.method_10580("Slot" + i)).orElse(class_1799.field_8037) : class_1799.field_8037);
        cookTime = nbt.method_10550("CookTime");
    }

    @Override public class_1799 method_5434(int slot, int amount) { class_1799 s = inventory.method_5434(slot, amount); method_5431(); return s; }
    @Override public class_1799 method_5438(int slot) { return inventory.method_5438(slot); }
    @Override public int method_5439() { return 3; }
    @Override public class_1799 method_5441(int slot) { class_1799 s = inventory.method_5441(slot); method_5431(); return s; }
    @Override public boolean method_5442() { return inventory.method_5442(); }
    /**
     * Always true; Minecraft checks the player's distance.
     */
    @Override public boolean method_5443(class_1657 player) { return true; }
    @Override public void method_5447(int slot, class_1799 stack) { inventory.method_5447(slot, stack); method_5431(); }
    @Override public void method_5448() { inventory.method_5448(); method_5431(); }
}
