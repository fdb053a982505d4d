package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.ExtraTaskEvents;
import com.ixrorex.cyanotype.fabric.LootFilter;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports an eaten or drunk item when its use completes, and brackets the death drops so the loot
 * gate knows whose drops they are and who made the kill.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    /** Just before the stack is used up, so the task sees the item as it was. */
    @Inject(method = "completeUsingItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;"
            + "finishUsingItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/item/ItemStack;"))
    private void cyanotype$used(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        // This fires for every living entity, not only players.
        ExtraTaskEvents.onFinishUse(self, self.method_6030());
    }

    @Inject(method = "dropAllDeathLoot", at = @At("HEAD"))
    private void cyanotype$lootBegin(class_3218 level, class_1282 source, CallbackInfo ci) {
        // begin and end bracket the whole drop call, so each spawn inside it is judged against
        // this entity and its killer.
        LootFilter.begin((class_1309) (Object) this, source.method_5529());
    }

    @Inject(method = "dropAllDeathLoot", at = @At("TAIL"))
    private void cyanotype$lootEnd(class_3218 level, class_1282 source, CallbackInfo ci) {
        // This pairs with begin above, and both must stay on the same method so every begin has
        // its end.
        LootFilter.end();
    }
}
