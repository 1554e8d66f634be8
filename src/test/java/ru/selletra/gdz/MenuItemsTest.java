/*
 * Covers two main-menu entries. The second opens the list of other books and shows a chosen book's
 * address in an Alert. The third asks for a phone number and sends a recommendation SMS, which the
 * headless phone appends to the outbox file that Phone reads back.
 */
package ru.selletra.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.SmsScreen;

/** Jobs 8 and 9: other books, and recommending the book by SMS. */
public class MenuItemsTest {

    @Test
    public void otherBookSelectionShowsItsAddress() throws Exception {
        MainMenu menu = Phone.start();
        Phone.press(Phone.DOWN, Phone.FIRE);
        MenuScreen books = (MenuScreen) Phone.waitForScreen(MenuScreen.class);
        assertEquals("Геометрия 7 класс", books.getItemText(0));
        assertEquals("Физика 7 класс", books.getItemText(2));
        // Choosing the second book puts its address in the alert text. Dismissing the alert
        // returns to the list, and back from there returns to the same menu.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Alert message = (Alert) Phone.current();
        assertEquals("http://localhost:18080/books/russian7.jad", message.getString());
        Phone.display().commandAction(Alert.DISMISS_COMMAND, message);
        Phone.waitForScreen(MenuScreen.class);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.current());
    }

    /** Opens "recommend", enters the number and waits for the send's result. */
    static SmsScreen recommend(MainMenu menu, String number) throws Exception {
        Phone.answer(number, menu, "okCommand");
        // The wait for state 1 ends whether or not the number was accepted, so callers must check
        // sent.
        SmsScreen sms = (SmsScreen) Phone.waitForScreen(ConfirmScreen.class);
        Phone.waitFor(() -> ((Byte) Phone.field(sms, "state")) == 1);
        return sms;
    }

    @Test
    public void recommendationChecksTheNumberAndSends() throws Exception {
        MainMenu menu = Phone.start();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(AppConfig.text(9), ((TextBox) Phone.current()).getTitle());
        // A ten-digit number starting with 8 is refused, and the box comes back with the title
        // text(8).
        Phone.answer("8916123456", menu, "okCommand");
        assertEquals(AppConfig.text(8), ((TextBox) Phone.current()).getTitle());

        SmsScreen sms = recommend(menu, "+79161234567");
        assertTrue(sms.sent);
        // The outbox line holds the number, text(10) and the book's address.
        assertEquals("to +79161234567: " + AppConfig.text(10) + " http://localhost:18080/books/algebra7.jad\n",
                Phone.outbox());
        Phone.press(Phone.FIRE);
        assertSame(menu, Phone.current());
    }

    @Test
    public void addressThatIsNoPhoneNumberIsNotSent() throws Exception {
        MainMenu menu = Phone.start();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        SmsScreen sms = recommend(menu, "*#0000000000");
        assertFalse(sms.sent);
    }
}
