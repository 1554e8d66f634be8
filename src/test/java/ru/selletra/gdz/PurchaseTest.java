/*
 * Drives the app through simulated key presses to test buying access by SMS and entering the key.
 * openPurchaseMenu starts without access and selects the first page's answer. writeRequest stores
 * a request record: an 8-byte stamp, then a 4-byte number, 12 bytes in all. openKeyBox opens the
 * menu, writes that record, and only then opens the key box. The tests check the sent SMS and
 * stored request, that a wrong key asks again and a good key works once, and that number 1121
 * grants one attempt instead of an expiry.
 */
package ru.selletra.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ExpiryRecord;
import unnamed.SmsScreen;

/** Jobs 6 and 7: buying access by SMS and entering the key. */
public class PurchaseTest {

    /** Starts without access and selects an answer, which opens the purchase menu. */
    static MainMenuScreen openPurchaseMenu() throws Exception {
        Phone.start();
        PageListTest.openPage(0);
        Phone.press(Phone.FIRE);
        return (MainMenuScreen) Phone.waitForScreen(MainMenuScreen.class);
    }

    /** The request record that the purchase SMS leaves in the key store: stamp and SMS number. */
    static void writeRequest(long stamp, int number) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(stamp);
        out.writeInt(number);
        // The layout is a long followed by an int, the same order in which the first test reads
        // the record back.
        Phone.addRecord(AppConfig.part(4), bytes.toByteArray());
    }

    /** Leaves a purchase request in the key store and opens the key box of the purchase menu. */
    static MainMenuScreen openKeyBox(long stamp, int number) throws Exception {
        MainMenuScreen menu = openPurchaseMenu();
        writeRequest(stamp, number);
        // DOWN then FIRE picks the second menu item, which the key test expects to be a TextBox.
        Phone.press(Phone.DOWN, Phone.FIRE);
        return menu;
    }

    @Test
    public void tariffSendsPurchaseSmsAndRecordsTheRequest() throws Exception {
        openPurchaseMenu();
        Phone.press(Phone.FIRE);
        assertEquals(AppConfig.text(38), Phone.field(Phone.current(), "headerText"));
        Phone.press(Phone.DOWN, Phone.FIRE);
        SmsScreen sms = (SmsScreen) Phone.waitForScreen(RecordScreen.class);
        // Polls until the screen's state field reaches 1 before checking whether the message went
        // out.
        Phone.waitFor(() -> ((Byte) Phone.field(sms, "state")) == 1);
        assertTrue(sms.sent);

        long stamp = SmsScreen.getStartTime();
        String sent = Phone.outbox();
        assertTrue(sent, sent.startsWith("to 4161: GDZ localhost:18080 ALG7 #"));
        // The stamp is kept out of the message text and is stored only in the key store record
        // read below.
        assertFalse(sent.contains(String.valueOf(stamp)));
        RecordStore keys = RecordStore.openRecordStore(AppConfig.part(4), false);
        // Exactly one record means the request is record 1, read by getRecord(1).
        assertEquals(1, keys.getNumRecords());
        DataInputStream request = new DataInputStream(new ByteArrayInputStream(keys.getRecord(1)));
        assertEquals(stamp, request.readLong());
        assertEquals(4161, request.readInt());

        Phone.press(Phone.FIRE);
        assertTrue(Phone.current() instanceof MainMenuScreen);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof DownloadScreen);
    }

    @Test
    public void wrongKeyAsksAgainAndGoodKeySetsExpiryOnce() throws Exception {
        // In these tests the accepted key is the request stamp written in decimal: 1234567890
        // here, and 42 in the answer-tariff test.
        MainMenuScreen menu = openKeyBox(1234567890L, 4161);
        assertEquals(AppConfig.text(37), ((TextBox) Phone.current()).getTitle());
        Phone.answer("999", menu, "okCommand");
        assertEquals(AppConfig.text(40), ((TextBox) Phone.current()).getTitle());

        // The expiry must fall between before plus seven days and now plus seven days, where 7 ×
        // 86400000 ms = 604800000 ms.
        long before = System.currentTimeMillis();
        Phone.answer("1234567890", menu, "okCommand");
        assertEquals(AppConfig.text(41), Phone.field(Phone.current(), "text"));
        assertTrue(MainMenu.isExpired());
        long expiry = (Long) Phone.field(SelleTraRuGdz.mainMenu, "expiry");
        assertTrue(expiry >= before + 7 * 86400000L && expiry <= System.currentTimeMillis() + 7 * 86400000L);

        // Redeeming the same key a second time returns false, so a key grants access once.
        assertFalse(new ExpiryRecord(AppConfig.getRecordName(4)).redeemKey("1234567890"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.current() instanceof DownloadScreen);
    }

    @Test
    public void keyOfAnAnswerTariffGivesOneAttempt() throws Exception {
        // The same flow with number 1121 instead of 4161 gives no expiry, just one attempt.
        MainMenuScreen menu = openKeyBox(42L, 1121);
        Phone.answer("42", menu, "okCommand");
        assertEquals(AppConfig.text(41), Phone.field(Phone.current(), "text"));
        assertFalse(MainMenu.isExpired());
        assertEquals(1, MainMenu.getAttempts());
    }
}
