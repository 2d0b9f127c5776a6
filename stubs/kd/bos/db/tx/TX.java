// Plain stand-in for the hosting platform: units of work over the in-memory store.
package kd.bos.db.tx;

import kd.bos.orm.MemoryStore;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle(MemoryStore.snapshot());
    }

    public static TXHandle notSupported() {
        return new TXHandle(null);
    }
}
