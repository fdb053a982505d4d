package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/** Stand-in for Fabric API's SnapshotParticipant: keeps one snapshot per open transaction depth to roll back to. */
public abstract class SnapshotParticipant<T> {
    /** Index = nesting depth; null where no snapshot was taken at that depth. */
    private final List<T> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    protected abstract void readSnapshot(T snapshot);

    /** Runs once the outer transaction has committed with changes from this participant. */
    protected void onFinalCommit() {}

    /** Call before changing state: takes a snapshot for this transaction unless one exists. */
    public void updateSnapshots(TransactionContext transaction) {
        int d = transaction.nestingDepth();
        while (snapshots.size() <= d) snapshots.add(null);
        if (snapshots.get(d) == null) {
            snapshots.set(d, createSnapshot());
            transaction.addCloseCallback(this::onClose);
        }
    }

    private void onClose(TransactionContext transaction, TransactionContext.Result result) {
        int d = transaction.nestingDepth();
        // Snapshots are dropped without a release hook here; Fabric passes discarded ones to
        // releaseSnapshot.
        T snapshot = snapshots.set(d, null);
        if (result.wasAborted()) {
            readSnapshot(snapshot);
        } else if (d > 0) {
            // The parent keeps its own older snapshot if it has one; else it inherits this one.
            if (snapshots.get(d - 1) == null) {
                snapshots.set(d - 1, snapshot);
                transaction.getOpenTransaction(d - 1).addCloseCallback(this::onClose);
            }
        } else {
            transaction.addOuterCloseCallback(r -> onFinalCommit());
        }
    }
}
