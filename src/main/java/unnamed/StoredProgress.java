/*
 * Keeps a progress record of three longs and one byte (sessionStart, lastPlayed, elapsed, stage;
 * 25 bytes) in record 1 of its store. open() either reads that record or, for an empty store,
 * writes a fresh one with sessionStart set to AppConfig.now() and the other fields zero. The
 * setters only change memory; save() writes all four fields back to record 1, so open() must run
 * before save(). Checked exceptions from both are rethrown unchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class StoredProgress extends RecordStoreHandle {
    private long sessionStart, lastPlayed, elapsed;

    private byte stage;

    public StoredProgress(final String name) {
        super(name);
    }

    public final void open() {
        try {
            super.open();
            if (getRecordCount() > 0) {
                // Reads record ID 1; in an empty store the first addRecord below gets ID 1, since
                // MIDP record IDs start at 1.
                final byte[] temp = getStore().getRecord(1);
                // Fields are read in the same order and widths as save() writes them.
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(temp, 0, temp.length));

                sessionStart = dis.readLong();
                lastPlayed = dis.readLong();
                elapsed = dis.readLong();
                stage = dis.readByte();
            } else { // create empty one
                final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                final DataOutputStream out = new DataOutputStream(bout);
                byte[] temp;
                // Only a new record gets a start time; lastPlayed, elapsed and stage are still
                // their default zero here.
                sessionStart = AppConfig.now();
                out.writeLong(sessionStart);
                out.writeLong(lastPlayed);
                out.writeLong(elapsed);
                out.writeByte(stage);
                out.flush();
                out.close();
                temp = bout.toByteArray();
                getStore().addRecord(temp, 0, temp.length);
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final long getSessionStart() {
        return sessionStart;
    }

    public final long getLastPlayed() {
        return lastPlayed;
    }

    public final long getElapsed() {
        return elapsed;
    }

    public final byte getStage() {
        return stage;
    }

    public final void markPlayed() {
        lastPlayed = AppConfig.now();
    }

    public final void setElapsed(final long elapsed) {
        this.elapsed = elapsed;
    }

    public final void addStage(final int delta) {
        // stage is a byte, so the sum wraps: 127 + 1 stores -128.
        stage += delta;
    }

    public final void save() {
        try {
            // The buffer starts at 12 bytes and grows to hold the 25 written.
            final ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream(12);
            final DataOutputStream dataOutputStream = new DataOutputStream(bytesOutputStream);

            dataOutputStream.writeLong(sessionStart);
            dataOutputStream.writeLong(lastPlayed);
            dataOutputStream.writeLong(elapsed);
            dataOutputStream.writeByte(stage);

            dataOutputStream.close();
            final byte[] buf = bytesOutputStream.toByteArray();
            // setRecord replaces record 1, which exists only after open() has read or created it.
            getStore().setRecord(1, buf, 0, buf.length);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
