/*
 * Fabric API declares Transaction as an interface. Here it is a final class, and each thread's
 * innermost open transaction is kept in a ThreadLocal.
 */
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Fabric API's Transaction: changes are kept on commit and rolled back on abort or close. */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> INNERMOST = new ThreadLocal<>();
    private final Transaction parent;
    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<OuterCloseCallback> outerCloseCallbacks;
    private boolean open = true;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
        this.outerCloseCallbacks = parent == null ? new ArrayList<>() : parent.outerCloseCallbacks;
        INNERMOST.set(this);
    }

    /** Throws when this thread already has an open transaction. */
    public static Transaction openOuter() {
        if (INNERMOST.get() != null) throw new IllegalStateException("A transaction is already open");
        return new Transaction(null);
    }

    public static Transaction openNested(TransactionContext parent) {
        return parent.openNested();
    }

    @Override
    public Transaction openNested() {
        checkInnermost();
        return new Transaction(this);
    }

    public void commit() {
        close(Result.COMMITTED);
    }

    public void abort() {
        close(Result.ABORTED);
    }

    /** Aborts unless already committed or aborted. */
    @Override
    public void close() {
        if (open) abort();
    }

    private void close(Result result) {
        checkInnermost();
        for (int i = closeCallbacks.size() - 1; i >= 0; i--) closeCallbacks.get(i).onClose(this, result);
        open = false;
        INNERMOST.set(parent);
        if (parent == null) {
            for (int i = 0; i < outerCloseCallbacks.size(); i++) outerCloseCallbacks.get(i).afterOuterClose(result);
        }
    }

    private void checkInnermost() {
        if (!open || INNERMOST.get() != this) throw new IllegalStateException("Not the innermost open transaction");
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public Transaction getOpenTransaction(int nestingDepth) {
        if (nestingDepth < 0 || nestingDepth > depth) throw new IndexOutOfBoundsException(nestingDepth);
        Transaction t = this;
        while (t.depth > nestingDepth) t = t.parent;
        return t;
    }

    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
        if (!open) throw new IllegalStateException("Transaction is closed");
        closeCallbacks.add(closeCallback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
        outerCloseCallbacks.add(outerCloseCallback);
    }
}
