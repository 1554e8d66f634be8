/*
 * Sends an SMS on background threads and shows the animation while sending, then the result.
 * startSend or startSendById sets address and message and starts SendTask to send, AnimationTask
 * to cycle frames, and SendWaitTask to call onSendFinished. onSendFinished waits for the send to
 * end, stops the threads, calls onSent when sent is true, and switches state from 0 to 1.
 * Subclasses react through onDismiss and onSent. The static accessors give the task classes access
 * to private fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;

public class SmsScreen extends SoftkeyCanvas {
  /**
   * Written by SendTask. In state 1, paint shows text 27 when it is true and text 28 when it is
   * false.
   */
  public boolean sent;
    
    private boolean stopRequested;
    private boolean sendDone;
    /**
     * 0 while the send is running, 1 once the result is shown. paint and handleKey branch on it.
     */
    private byte state;
    /**
     * Cell of the frame strip in AppConfig.images[0], from 0 to frameCount - 1.
     */
    private int frameIndex;
    private int cellWidth;
    private int frameCount;
    /**
     * Frames per row of the image: frameIndex % columns gives the column and frameIndex / columns
     * gives the row.
     */
    private int columns;
    private int cellHeight;
    /**
     * sendThread runs sendTask. While it is non-null, startSend and startSendById ignore further
     * calls.
     */
    private volatile Thread sendThread;
    private volatile Thread animThread = null;
    private volatile Thread waitThread = null;
    private String address;
    private String message;
    private MessageConnection connection = null;
    /**
     * Static, so getStartTime returns the timestamp from the last startSendById on any screen.
     */
    private static long startTime;
    private Runnable sendTask = new SendTask(this);
    private Runnable animTask = new AnimationTask(this);
    private Runnable waitTask = new SendWaitTask(this);

    public SmsScreen() {
        stopRequested = false;
        sendDone = false;
        cellWidth = 14;
        frameCount = 7;
        columns = 7;
        // cellHeight stays 0 when there is no image. paint then draws nothing for state 0.
        if (AppConfig.images[0] != null)
            cellHeight = AppConfig.images[0].getHeight();
        state = 0;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int textX;
        int textY;
        switch (state) {
        case 0:
            if (AppConfig.images[0] != null) {
                if (frameCount > 1) {
                    // Centres the frame cell a quarter of the way across the screen and halfway
                    // down.
                    textX = (screenWidth >> 2) - (cellWidth >> 1);
                    textY = (screenHeight >> 1) - (cellHeight >> 1);
                    // Moves the image so the wanted cell falls inside the clip. Frame 3 with 7
                    // columns is column 3 in row 0, so the image shifts 42 pixels left.
                    int x = textX - (frameIndex % columns) * cellWidth;
                    int y = textY - (frameIndex / columns) * cellHeight;
                    g.setClip(textX, textY, cellWidth, cellHeight);
                    g.drawImage(AppConfig.images[0], x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    textX = (screenWidth >> 2) - (AppConfig.images[0].getWidth() >> 1);
                    textY = (screenHeight >> 1) - (AppConfig.images[0].getHeight() >> 1);
                    g.drawImage(AppConfig.images[0], textX, textY, Graphics.TOP | Graphics.LEFT);
                }
                // Restores the full clip so the text is not cut to the frame cell.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setFont(AppConfig.textFont);
                g.setColor(0);
                // The text starts two cell widths right of the frame's left edge.
                g.drawString(AppConfig.text(26), textX + (cellWidth << 1), textY, Graphics.TOP | Graphics.LEFT);
                setSoftkeys("", AppConfig.text(5));
                drawSoftkeys(g);
            }
            break;

        case 1:
            String text;
            if (sent) {
                text = AppConfig.text(27);
            } else {
                text = AppConfig.text(28);
            }
            setSoftkeys(AppConfig.text(20), "");
            g.setColor(0);
            g.drawString(text, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            drawSoftkeys(g);
            break;

        default:
            break;
        }
    }

    /**
     * Ignored while a send is running. Otherwise it clears the result and returns to state 0
     * before starting the threads.
     */
    public final void startSend(String address, String message) {
        if (sendThread == null) {
            this.message = message;
            this.address = address;
            sent = false;
            state = 0;
            startThreads();
        }
    }

    public final void startSendById(String id) {
        if (sendThread == null) {
            address = id;
            startTime = AppConfig.createTimestamp();
            // A non-numeric id makes Integer.parseInt throw before any thread starts.
            String code = AppConfig.makeCode(startTime, Integer.parseInt(id));
            
            // Joins settings 5, 0 and 7 and text 45, with spaces where shown, and then appends the
            // code made from startTime and the id.
            message = new StringBuffer().append(AppConfig.getSetting(5)).append(AppConfig.getSetting(0)).append(" ").append(
                AppConfig.getSetting(7)).append(" ").append(AppConfig.text(45)).append(code).toString();
            sent = false;
            state = 0;
            startThreads();
        }
    }

    public final String getAddress() {
        return address;
    }

    /**
     * Creates each thread only when its field is null. stopRequested and sendDone are cleared
     * first so that the new animation and wait loops run.
     */
    private void startThreads() {
        if (sendThread == null) {
            sendThread = new Thread(sendTask);
            sendThread.start();
        }
        if (animThread == null) {
            stopRequested = false;
            animThread = new Thread(animTask);
            animThread.start();
        }
        if (waitThread == null) {
            sendDone = false;
            waitThread = new Thread(waitTask);
            waitThread.start();
        }
    }

    /**
     * Only clears the fields and sets the flags. The animation thread exits at its next loop
     * check, after its current sleep.
     */
    private synchronized void stopThreads() {
        if (sendThread != null) {
            sendThread = null;
        }
        if (animThread != null) {
            stopRequested = true;
            animThread = null;
        }
        if (waitThread != null) {
            sendDone = true;
            waitThread = null;
        }
        System.gc();
    }

    public final void onSendFinished() {
        try {
            // Runs on the wait thread and blocks until SendTask ends, so sent holds its final
            // value. If SendTask has already cleared sendThread, the resulting exception is caught
            // and the method carries on.
            sendThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopThreads();
        if (sent)
            onSent();
        // State 1 makes paint show the result text and changes which keys dismiss the screen.
        state = 1;
        repaint();
    }

    protected void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
        handleKey(keyCode);
    }

    private void handleKey(int keyCode) {
        int gameAction = AppConfig.mapKey(keyCode);
        switch (state) {
        case 0:
            switch (gameAction) {
            // Codes come from AppConfig.mapKey. In state 0 these two codes dismiss; in state 1
            // FIRE, KEY_NUM5 or 1000002 dismiss.
            case 1000001:
            case 1000003:
                onDismiss();
                break;

            default:
                break;
            }
            break;

        case 1:
            switch (gameAction) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
            case 1000002:
                onDismiss();
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Empty hook for subclasses, called when a dismissing key is pressed.
     */
    protected void onDismiss() {
    }

    /**
     * Empty hook for subclasses, called from onSendFinished when sent is true.
     */
    protected void onSent() {
    }

    public static long getStartTime() {
    	return startTime;
    }
    
    /**
     * This and the following static accessors let the task classes read and write private fields.
     */
    static String readAddress(SmsScreen screen) {
        return screen.address;
    }

    static MessageConnection setConnection(SmsScreen screen, MessageConnection messageConnection) {
        return screen.connection = messageConnection;
    }

    static MessageConnection getConnection(SmsScreen screen) {
        return screen.connection;
    }

    static String readMessage(SmsScreen screen) {
        return screen.message;
    }

    static Thread setSendThread(SmsScreen screen, Thread thread) {
        return screen.sendThread = thread;
    }

    static boolean isStopRequested(SmsScreen screen) {
        return screen.stopRequested;
    }

    static int setFrameIndex(SmsScreen screen, int frame) {
        return screen.frameIndex = frame;
    }

    static int getFrameIndex(SmsScreen screen) {
        return screen.frameIndex;
    }

    static int getFrameCount(SmsScreen screen) {
        return screen.frameCount;
    }

    static boolean isSendDone(SmsScreen screen) {
        return screen.sendDone;
    }

    static boolean setSendDone(SmsScreen screen, boolean flag) {
        return screen.sendDone = flag;
    }
}
