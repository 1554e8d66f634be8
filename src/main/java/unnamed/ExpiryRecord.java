/*
 * Finds the record whose stored long key matches a given id, turns that record's item index into
 * an expiry time, and then deletes the record. Each record holds a long key followed by an int
 * index. The index is looked up as a string in MainMenuScreen.itemTable, and the element after it
 * is read as a day count. getExpiry returns 0 until a redeemKey call has succeeded, and after that
 * it keeps the last computed value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

import ru.selletra.gdz.MainMenuScreen;

public final class ExpiryRecord extends RecordStoreHandle {

    public ExpiryRecord(String storeId) {
        super(storeId);
        open();
    }

    public final boolean redeemKey(String gid) {
    	byte[] rec = null;
    	DataInputStream din = null;
    	int count;
        try {
        	count = getStore().getNextRecordID();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
        // Tries every id below the next record id. Ids with no record throw
        // InvalidRecordIDException and are skipped, as is any record that fails to parse or look
        // up.
        for (int i=0;i<count;i++) {
            try {
        		rec = getStore().getRecord(i);
        		din = new DataInputStream(new ByteArrayInputStream(rec, 0, rec.length));
        		recordKey = din.readLong();
        		index = din.readInt();
				if (gid.equals(String.valueOf(recordKey))) {
		            // Converts days to milliseconds in long arithmetic because of 1000L: a table
		            // value of "30" gives 30 * 1000 * 86400 = 2,592,000,000 ms.
		            expiry = (Integer.parseInt((String) MainMenuScreen.itemTable
		                    .elementAt(MainMenuScreen.itemTable
		                            .indexOf(String.valueOf(index)) + 1)))
		                    * 1000L * 86400;
		            expiry += AppConfig.currentTime();
		            // After deletion, a later call with the same id finds no match in this record.
		            getStore().deleteRecord(i);
		            return true;
				}
            } catch (InvalidRecordIDException e) {
                // deleted record ids are skipped
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public final long getExpiry() {
        return expiry;
    }
    
	private long recordKey;
    private int index;
    private long expiry;
    
}
