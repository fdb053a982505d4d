package dev.emi.emi.api;

/** Stand-in for EMI's EmiPlugin. */
public interface EmiPlugin {
    /** Called by EMI on each reload. */
    void register(EmiRegistry registry);
}
