/*
 * Stand-in for the WMA API (JSR 120) javax.wireless.messaging.MessageConnection, which no registry
 * serves. Only what this project calls is here.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
