// Plain stand-in for the hosting platform: close() keeps the changes unless markRollback() was called.
package kd.bos.db.tx;

import kd.bos.orm.MemoryStore;

public class TXHandle implements AutoCloseable {

    private final String snapshot;
    private boolean rollback;

    TXHandle(String snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback && snapshot != null) {
            MemoryStore.restore(snapshot);
        }
    }
}
