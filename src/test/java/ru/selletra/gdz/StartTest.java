/*
 * Tests start-up, the paid-access header, the notice shown when the clock is moved back, and exit,
 * reading app fields by name. Progress records are written directly to set up each case.
 */
package ru.selletra.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.AppConfig;

/** Jobs 1, 2 and 10: start, the clock moved back, exit. */
public class StartTest {

    @Test
    public void mainMenuFollowsTheSplashWithFourItems() throws Exception {
        MainMenu menu = Phone.start();
        // Each item is itself a Vector whose first element is its label; index 3 is the fourth
        // item, which the exit test reaches with three DOWN presses.
        Vector<?> items = (Vector<?>) Phone.field(menu, "plainItems");
        assertEquals(4, items.size());
        assertEquals(AppConfig.text(3), ((Vector<?>) items.elementAt(3)).elementAt(0));
        assertTrue(((Vector<?>) Phone.field(menu, "headerLines")).isEmpty());

        MIDletAccess access = MIDletBridge.getMIDletAccess(SelleTraRuGdz.instance);
        // Pausing and resuming must leave the same menu object current.
        access.pauseApp();
        access.startApp();
        Phone.settle();
        assertSame(menu, Phone.current());
    }

    @Test
    public void paidAccessShowsValidUntil() throws Exception {
        Phone.launch();
        // Sets the expiry three days ahead, using 86400000 ms per day.
        long expiry = System.currentTimeMillis() + 86400000L * 3;
        Phone.writeProgress(1, 1, expiry, 0);
        MainMenu menu = Phone.menu();
        assertEquals(AppConfig.text(42) + " " + AppConfig.formatTime(expiry), Phone.field(menu, "headerText"));
    }

    @Test
    public void clockMovedBackShowsNoticeAndBackExits() throws Exception {
        Phone.launch();
        long later = System.currentTimeMillis() + 3600000L;
        // The second value is a launch time one hour in the future, later than the clock, which
        // brings up the notice instead of the menu.
        Phone.writeProgress(1, later, 0, 0);
        ExitOnBackScreen notice = (ExitOnBackScreen) Phone.waitForScreen(ExitOnBackScreen.class);
        assertEquals(AppConfig.text(3), Phone.field(notice, "rightLabel"));
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(SelleTraRuGdz.instance);
    }

    @Test
    public void exitSavesLaunchTimeAndEnds() throws Exception {
        Phone.start();
        long before = System.currentTimeMillis();
        // Three DOWN presses reach the fourth item, and FIRE on it ends the app.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertNull(SelleTraRuGdz.instance);
        RecordStore store = RecordStore.openRecordStore(AppConfig.part(3), false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Skips the first long; the second long is the launch time saved on exit.
        in.readLong();
        long lastLaunch = in.readLong();
        assertTrue(lastLaunch >= before && lastLaunch <= System.currentTimeMillis());
    }
}
