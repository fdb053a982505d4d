package com.mojang.datafixers.types;

/** Stand-in for DataFixerUpper's types/Type (a data-fixer type; only passed around, here as null). */
public abstract class Type<A> {
}
