/*
 * Holds a fluid, a mutable amount and a component patch, as an item stack does, and converts
 * itself to and from NBT through a record codec. It counts as empty when the fluid is the empty
 * fluid or the amount is zero or less. save encodes with registry-aware ops and throws on failure,
 * parse returns an Optional, and parseOptional falls back to EMPTY.
 */
package com.ixrorex.cyanotype.util;

import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_5699;
import net.minecraft.class_6862;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9326;

/** Fluid-plus-components-plus-amount, mirroring ItemStack. */
public final class ResFluid {
    /**
     * A single shared instance, returned by copyWithAmount and the parse fallbacks.
     */
    public static final ResFluid EMPTY = new ResFluid(class_3612.field_15906, 0, class_9326.field_49588);
    // the fluid id must not be minecraft:empty
    private static final Codec<class_3611> NON_EMPTY_FLUID =
        class_7923.field_41173.method_39673().validate(f -> f == class_3612.field_15906
            ? DataResult.error(() -> "Fluid must not be minecraft:empty")
            : DataResult.success(f));
    /**
     * Encodes id, amount and an optional components field that defaults to the empty patch.
     * Because the id codec rejects the empty fluid, an empty value cannot be encoded.
     */
    public static final Codec<ResFluid> CODEC = RecordCodecBuilder.create(i -> i.group(
        NON_EMPTY_FLUID.fieldOf("id").forGetter(ResFluid::getFluid),
        class_5699.field_33442.fieldOf("amount").forGetter(ResFluid::getAmount),
        class_9326.field_49589.optionalFieldOf("components", class_9326.field_49588)
            .forGetter(f -> f.patch)
    ).apply(i, ResFluid::new));

    private final class_3611 fluid;
    private int amount;
    private final class_9326 patch;

    public ResFluid(class_3611 fluid, int amount) { this(fluid, amount, class_9326.field_49588); }

    public ResFluid(class_3611 fluid, int amount, class_9326 patch) {
        this.fluid = fluid;
        this.amount = amount;
        this.patch = patch;
    }

    /**
     * Reports the empty fluid whenever the amount is zero or less, even if a real fluid is stored,
     * so an emptied value encodes as empty.
     */
    public class_3611 getFluid() { return isEmpty() ? class_3612.field_15906 : fluid; }
    public int getAmount() { return amount; }
    public boolean isEmpty() { return fluid == class_3612.field_15906 || amount <= 0; }
    public class_9326 getPatch() { return patch; }

    public void grow(int n) { amount += n; }

    public void shrink(int n) { amount -= n; }

    public void setAmount(int n) { amount = n; }

    public ResFluid copy() { return new ResFluid(fluid, amount, patch); }

    /**
     * Any n of zero or less gives EMPTY rather than a zero-amount copy of this fluid.
     */
    public ResFluid copyWithAmount(int n) { return n <= 0 ? EMPTY : new ResFluid(fluid, n, patch); }

    public class_2561 getHoverName() { return Platform.fluidDisplayName(getFluid()); }

    public boolean is(class_3611 f) { return fluid == f; }
    public boolean is(class_6862<class_3611> tag) { return fluid.method_40178().method_40220(tag); }

    /**
     * Amounts are ignored. Any two empty values match, whatever fluid they hold, and an empty
     * value never matches a non-empty one.
     */
    public static boolean isSameFluidSameComponents(ResFluid a, ResFluid b) {
        if (a.isEmpty()) return b.isEmpty();
        return !b.isEmpty() && a.fluid == b.fluid && Objects.equals(a.patch, b.patch);
    }

    public class_2520 save(class_7225.class_7874 reg) {
        // Because of getOrThrow, saving an empty value throws, since its id encodes as
        // minecraft:empty.
        return CODEC.encodeStart(reg.method_57093(class_2509.field_11560), this).getOrThrow();
    }

    public static Optional<ResFluid> parse(class_7225.class_7874 reg, class_2520 tag) {
        return CODEC.parse(reg.method_57093(class_2509.field_11560), tag).result();
    }

    /** Tolerant counterpart of parse(): an empty tag parses to EMPTY, a broken one degrades to
     *  EMPTY as well. */
    public static ResFluid parseOptional(class_7225.class_7874 reg, class_2487 tag) {
        // An empty compound skips decoding entirely. A failed decode gives EMPTY instead of an
        // error.
        return tag.method_33133() ? EMPTY : parse(reg, tag).orElse(EMPTY);
    }

    @Override public String toString() {
        // Uses the stored fluid, not getFluid(), so a zero amount still prints its real fluid id,
        // e.g. "0 mB minecraft:water".
        return amount + " mB " + class_7923.field_41173.method_10221(fluid);
    }
}
