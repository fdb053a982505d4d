package net.fabricmc.fabric.api.transfer.v1.storage;

/** Stand-in for Fabric API's TransferVariant: an immutable resource (item or fluid with components). */
public interface TransferVariant<O> {
    boolean isBlank();
}
