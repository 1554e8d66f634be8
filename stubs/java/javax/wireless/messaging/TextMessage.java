/*
 * Stand-in for the WMA API (JSR 120) javax.wireless.messaging.TextMessage, which no registry
 * serves. Only what this project calls is here.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String text);
}
