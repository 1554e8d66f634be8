/*
 * Sends one SMS for the owning SmsScreen on a background thread. It opens a MessageConnection to
 * AppConfig text 30 followed by the screen's address, sends the screen's message as a text
 * message, and records the result in the screen's sent flag. The finally block closes whatever
 * connection the screen holds.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SendTask implements Runnable {

    private final SmsScreen owner;

    SendTask(SmsScreen screen) {
        owner = screen;
    }

    public final void run() {
        String address = (new StringBuffer()).append(AppConfig.text(30))
        .append(SmsScreen.readAddress(owner)).toString();
        try {
            SmsScreen.setConnection(owner, (MessageConnection) Connector
                .open(address));
            TextMessage smsMessage = (TextMessage) SmsScreen.getConnection(owner)
                .newMessage("text");
            smsMessage.setPayloadText(SmsScreen.readMessage(owner));
            SmsScreen.getConnection(owner).send(smsMessage);
            // Set true only once send has returned. Each catch below sets it false.
            owner.sent = true;
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
            owner.sent = false;
        } catch (SecurityException e) {
            e.printStackTrace();
            owner.sent = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            owner.sent = false;
        } catch (Exception e) {
            e.printStackTrace();
            owner.sent = false;
        } finally {
            try {
                if (SmsScreen.getConnection(owner) != null)
                	SmsScreen.getConnection(owner).close();
            } catch (Exception e) {
                e.printStackTrace();
            	// A failure while closing also counts as a failed send, even if send itself
            	// returned.
            	owner.sent = false;
            }
        }
        // Clearing sendThread last lets a later startSend begin a new send.
        synchronized (this) {
            SmsScreen.setSendThread(owner, null);
        }
    }
}
