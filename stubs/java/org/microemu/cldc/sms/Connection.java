/*
 * Stand-in for the phone's SMS sending: the emulator's sms:// connection, found by MicroEmulator's
 * Connector as org.microemu.cldc.<scheme>.Connection. send() hands the number and the text to a
 * local outbox, the file named by the system property sms.outbox (default sms-outbox.txt in the
 * working folder), and prints them. An address that is not a phone number fails the send. This is
 * a billing channel and nothing ever answers, so no key comes back.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!number.matches("\\+?[0-9]+")) {
            throw new IOException("not a phone number: " + number);
        }
        String line = "to " + number + ": " + ((TextMessage) message).getPayloadText();
        try (Writer outbox = new OutputStreamWriter(
                new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), StandardCharsets.UTF_8)) {
            outbox.write(line + "\n");
        }
        System.out.println("SMS " + line);
    }

    public void close() {
    }
}
