package vazkii.botania.api.mana;

/** Stand-in for Botania's ManaReceiver: a block that mana bursts can fill. */
public interface ManaReceiver {
    void receiveMana(int mana);

    int getCurrentMana();
}
