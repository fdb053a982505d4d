package mekanism.api;

/** Stand-in for Mekanism's Action: whether a transfer happens or is only simulated. */
public enum Action {
    EXECUTE, SIMULATE
}
