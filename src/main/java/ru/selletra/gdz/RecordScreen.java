/*
 * Stores a record after SmsScreen reports a send. The record holds the send start time and a day
 * count parsed from the address. Dismissing the screen opens the main menu through the download
 * screen.
 */
package ru.selletra.gdz;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import unnamed.AppConfig;
import unnamed.ExpiryRecord;
import unnamed.SmsScreen;

/****************************************************************************
 * Class	: RecordScreen
 *--------------------------------------------------------------------------*/

public final class RecordScreen extends SmsScreen {
	
	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	public RecordScreen() {}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	onSent()
	 * OVERRIDE
	 *--------------------------------------------------------------------------*/
	
	public final void onSent() {
		// A non-numeric address throws NumberFormatException here, before the try, so no record is
		// written.
		int days = Integer.parseInt(getAddress());
		
		try {
			ExpiryRecord record = new ExpiryRecord(AppConfig.part(4));
			
			long now = getStartTime();
			
			// Each record is 12 bytes: the 8-byte start time followed by the 4-byte day count,
			// both big-endian as written by DataOutputStream.
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bStream);
			os.writeLong(now);
			os.writeInt(days);
			os.flush();
			os.close();
			
			byte[] data = bStream.toByteArray();
			// addRecord appends a new record on every send and does not replace an earlier one.
			record.getStore().addRecord(data, 0, data.length);
			
			record.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	onDismiss()
	 * OVERRIDE
	 *--------------------------------------------------------------------------*/
	
	public final void onDismiss() {
		SelleTraRuGdz.downloadScreen.openMenu();
	}
}
