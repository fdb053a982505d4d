package dev.emi.emi.api.recipe;

/** Stand-in for EMI's EmiRecipeCategory (only its class is used, reflectively). */
public class EmiRecipeCategory {
}
