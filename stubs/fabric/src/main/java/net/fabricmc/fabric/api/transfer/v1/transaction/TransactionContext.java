package net.fabricmc.fabric.api.transfer.v1.transaction;

/** Stand-in for Fabric API's TransactionContext: an open transaction as seen by storages. */
public interface TransactionContext {
    Transaction openNested();

    /** 0 for the outer transaction, parent depth + 1 for a nested one. */
    int nestingDepth();

    Transaction getOpenTransaction(int nestingDepth);

    /** Called when this transaction is committed or aborted. */
    void addCloseCallback(CloseCallback closeCallback);

    /** Called once the outer transaction has closed. */
    void addOuterCloseCallback(OuterCloseCallback outerCloseCallback);

    enum Result {
        ABORTED, COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }

        public boolean wasCommitted() {
            return this == COMMITTED;
        }
    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }
}
