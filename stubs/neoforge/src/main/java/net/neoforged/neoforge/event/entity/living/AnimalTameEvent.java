/*
 * Not cancellable in this stub, unlike NeoForge's AnimalTameEvent, where cancelling keeps the
 * animal untamed.
 */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's AnimalTameEvent: a player tames an animal. */
public class AnimalTameEvent extends LivingEvent {
    private final Player tamer;

    public AnimalTameEvent(Animal animal, Player tamer) {
        super(animal);
        this.tamer = tamer;
    }

    public Animal getAnimal() { return (Animal) getEntity(); }

    public Player getTamer() { return tamer; }
}
