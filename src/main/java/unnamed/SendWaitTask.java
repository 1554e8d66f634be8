/*
 * Runs on its own thread and calls onSendFinished, which waits for the send thread to end. The
 * finally block sets sendDone, so the loop body runs once.
 */
package unnamed;

final class SendWaitTask implements Runnable {

    private final SmsScreen owner;

    SendWaitTask(SmsScreen screen) {
        owner = screen;
    }

    public final void run() {
        synchronized (this) {
            while (!SmsScreen.isSendDone(owner)) {
                try {
                    owner.onSendFinished();
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                } finally {
                    SmsScreen.setSendDone(owner, true);
                }
            }
        }
    }
}
