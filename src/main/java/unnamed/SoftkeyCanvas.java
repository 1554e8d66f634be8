/*
 * Base full-screen canvas that records the screen size once and draws a bottom softkey bar.
 * setSoftkeys stores the two labels, and subclasses call drawSoftkeys at the end of their paint so
 * the bar sits over their content.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SoftkeyCanvas extends Canvas {
    protected String leftLabel = "", rightLabel = "";

    protected int screenWidth, screenHeight;

    public SoftkeyCanvas() {
        // Full-screen mode is set before reading the size, since the canvas dimensions change with
        // it.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    protected void paint(final Graphics g) {
    }

    public final void setSoftkeys(final String left, final String right) {
        leftLabel = left;
        rightLabel = right;
    }

    protected final void drawSoftkeys(final Graphics g) {
        final Font f = AppConfig.softkeyFont;
        g.setFont(f);
        g.setColor(0xFFFFFF);
        final int fontHeight = f.getHeight();
        final int top = screenHeight - fontHeight, bottom = screenHeight, left = 0;

        int width = screenWidth - 4;
        // The bar is cleared to white across the width minus the 4 px scrollbar strip; the height
        // is given as screenHeight and is cut off at the screen edge.
        g.fillRect(left, top, width, bottom);

        width = screenWidth;

        // draw the filled backgrounds  
        g.setColor(0xbde0b8);
        // An empty label gets no rounded background or text.
        if ((leftLabel == null) || !leftLabel.equals(""))
            g.fillRoundRect(left + 3, top, f.stringWidth(leftLabel) + 6 + 3, bottom, 10, 10); // left softkey

        final int s = f.stringWidth(rightLabel);
        if ((rightLabel == null) || !rightLabel.equals("")) {
            // The right pill is placed from the right edge: x = width - 12 - s, width s + 3, so
            // its length follows the label's measured width.
            g.fillRoundRect(width - 12 - s, top, s + 3, bottom, 10, 10); // right softkey
        }

        g.setColor(0x26004E);
        if ((leftLabel == null) || !leftLabel.equals("")) {
            g.drawString(leftLabel, left + 6, top, Graphics.TOP | Graphics.LEFT);
            g.drawRoundRect(left + 3, top, f.stringWidth(leftLabel) + 6 + 3, bottom, 10, 10); // left
        }
        if ((rightLabel == null) || !rightLabel.equals("")) {
            // The right text starts at width - 9 - s, 3 px inside its pill.
            g.drawString(rightLabel, width - 6 - s - 3, top, Graphics.TOP | Graphics.LEFT);
            g.drawRoundRect(width - 12 - s, top, s + 3, bottom, 10, 10); // right softkey
        }
    }
}
