/*
 * Stand-in for the WMA API (JSR 120) javax.wireless.messaging.Message, which no registry serves.
 * Only what this project calls is here.
 */
package javax.wireless.messaging;

public interface Message {
}
