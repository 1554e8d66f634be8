/*
 * Wraps one named MIDP record store: the constructor keeps the name, open() opens the store
 * (creating it if absent), and getRecordCount, getStore and close act on the store that open()
 * produced. Open and close failures are printed rather than thrown, so store stays null after a
 * failed open; getRecordCount and getStore need a successful open() first.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreHandle {
    private String name;

    private RecordStore store;

    RecordStoreHandle(final String name) {
        this.name = name;
    }

    protected void open() {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (final RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final int getRecordCount() {
        try {
            return store.getNumRecords();
        } catch (final RecordStoreNotOpenException e) {
            // getNumRecords declares a checked exception; sneakyThrow passes it on unchecked, so
            // this method needs no throws clause.
            throw sneakyThrow(e);
        }
    }

    public final void close() {
        if (store != null) // only if the record store was opened
        {
            try {
                store.closeRecordStore();
            } catch (final RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public final RecordStore getStore() {
        return store;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
