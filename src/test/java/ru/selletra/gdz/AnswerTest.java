/*
 * Checks opening an answer image in the headless MIDlet: the view's state, its scrolling and zoom,
 * and the attempt count kept in the launch record. Each test writes that record with writeProgress
 * while the splash is still up, then opens the first entry of page position 0 in chapter 1001. Of
 * the four cases, only the full image without paid access spends the attempt.
 */
package ru.selletra.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Job 5: an answer's image, while access is paid or attempts remain. */
public class AnswerTest {

    static ImageViewCanvas openAnswer() throws Exception {
        PageListTest.openPage(0);
        Phone.press(Phone.FIRE);
        ImageViewCanvas view = (ImageViewCanvas) Phone.waitForScreen(ImageViewCanvas.class);
        Phone.waitFor(() -> ImageViewCanvas.getState() != 4);
        Phone.settle();
        return view;
    }

    static int width(ImageViewCanvas view) throws Exception {
        return ((Image) Phone.field(view, "pageImage")).getWidth();
    }

    @Test
    public void imageOpensScrollsZoomsAndUsesTheLastAttempt() throws Exception {
        Phone.launch();
        Phone.writeProgress(1, 1, 0, 1);
        Phone.menu();
        ImageViewCanvas view = openAnswer();
        // The expected path ends in the MD5 hex of "answer:8", padded to 32 digits by %032x; 8 is
        // the first entry of that page's list, which PageListTest sees as 8 to 12.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("answer:8".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://localhost:18080/img/algebra7/" + String.format("%032x", new BigInteger(1, md5)) + ".png",
                ImageViewCanvas.getPagePath());
        // The paid-until time 0 is in the past, so a successful open (state 6) spends the record's
        // one attempt and leaves 0.
        assertEquals(6, ImageViewCanvas.getState());
        assertEquals(0, MainMenu.getAttempts());

        // DOWN and RIGHT each move the picture by 50 pixels, so both offsets become -50.
        Phone.press(Phone.DOWN, Phone.RIGHT);
        assertEquals(-50, Phone.field(view, "offsetY"));
        assertEquals(-50, Phone.field(view, "offsetX"));
        // FIRE toggles the zoom: the width of 240 doubles to 480 and offsetY goes back to 0. A
        // second FIRE restores 240.
        Phone.press(Phone.FIRE);
        assertEquals(480, width(view));
        assertEquals(0, Phone.field(view, "offsetY"));
        Phone.press(Phone.FIRE);
        assertEquals(240, width(view));

        // With no attempt left, back returns to the page list, and the next entry chosen there
        // leads to a MainMenuScreen.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(SelleTraRuGdz.downloadScreen, Phone.current());
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.current() instanceof MainMenuScreen);
    }

    @Test
    public void pageTooBigIsHandedToThePhoneAndUsesNoAttempt() throws Exception {
        Phone.launch();
        Phone.writeProgress(1, 1, 0, 1);
        Phone.menu();
        List<String> requests = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> requests.add(text));
        PageListTest.openPage(0);
        // The server is swapped only after the list has downloaded. Only the image request then
        // gets a declared length of Integer.MAX_VALUE and no body.
        Phone.serveShort(Integer.MAX_VALUE, new byte[0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> ImageViewCanvas.getState() != 4);
        assertEquals(7, ImageViewCanvas.getState());
        assertEquals(1, MainMenu.getAttempts());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !requests.isEmpty());
        assertTrue(requests.get(0).endsWith(ImageViewCanvas.getPagePath()));
    }

    @Test
    public void imageCutShortIsAnErrorAndUsesNoAttempt() throws Exception {
        Phone.launch();
        Phone.writeProgress(1, 1, 0, 1);
        Phone.menu();
        PageListTest.openPage(0);
        byte[] png = Files.readAllBytes(new File("stubs/content/img/algebra7/0282b17e93b74467f6de0a7280ce3828.png").toPath());
        // Declares the full PNG length but sends half the bytes. This ends in state 5 with error
        // code 4, and no attempt is spent.
        Phone.serveShort(png.length, Arrays.copyOf(png, png.length / 2));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> ImageViewCanvas.getState() != 4);
        ImageViewCanvas view = (ImageViewCanvas) Phone.current();
        assertEquals(5, ImageViewCanvas.getState());
        assertEquals(4, Phone.field(view, "errorCode"));
        assertEquals(1, MainMenu.getAttempts());
    }

    @Test
    public void paidAccessUsesNoAttempt() throws Exception {
        Phone.launch();
        // A paid-until time one day (86400000 ms) ahead lets the image open without using the one
        // attempt.
        Phone.writeProgress(1, 1, System.currentTimeMillis() + 86400000L, 1);
        Phone.menu();
        openAnswer();
        assertEquals(6, ImageViewCanvas.getState());
        assertEquals(1, MainMenu.getAttempts());
    }
}
