package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for NeoForge's LivingDamageEvent: a living entity takes damage. */
public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() { return source; }

    /** Before the damage is applied; listeners may change the amount. */
    public static class Pre extends LivingDamageEvent {
        private float damage;

        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source);
            this.damage = damage;
        }

        public float getNewDamage() { return damage; }

        public void setNewDamage(float damage) { this.damage = damage; }
    }
}
