/*
 * Advances the owning SmsScreen's animation frame and repaints it every 100 ms on its own thread,
 * until the screen's stop flag is set.
 */
package unnamed;

final class AnimationTask implements Runnable {

    private final SmsScreen owner;

    AnimationTask(SmsScreen screen) {
        owner = screen;
    }

    public final void run() {
        try {
            while (!SmsScreen.isStopRequested(owner)) {
                // Wraps to 0 after the last frame, so with frameCount 7 index 6 becomes 0 and
                // indices stay in 0 to 6.
                SmsScreen.setFrameIndex(owner, 
                    SmsScreen.getFrameIndex(owner) < SmsScreen.getFrameCount(owner) - 1 ? 
                        SmsScreen.getFrameIndex(owner) + 1 : 0);
                owner.repaint();
                Thread.sleep(100L);
            }
        } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
