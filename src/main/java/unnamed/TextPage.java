/*
 * Shows one message in the large font, wrapped to the screen and drawn from the vertical middle
 * downward, with the softkey bar over the bottom. FIRE, key 5 or the mapped code 1000002 switch
 * the display to SelleTraRuGdz.downloadScreen; other keys do nothing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.selletra.gdz.SelleTraRuGdz;

public final class TextPage extends SoftkeyCanvas {
    private String text;

    private Vector wrappedLines;

    public TextPage() {
        text = "";
        wrappedLines = new Vector();
    }

    public final void setText(final String text) {
        // No repaint is requested; the new text appears on the next paint.
        this.text = text;
    }

    public final void paint(final Graphics g) {
        // fill in background
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // The first line starts at half the screen height, so longer text runs downward from the
        // middle.
        int y = screenHeight / 2;
        final int lineHeight = AppConfig.largeFont.getHeight();
        // The text is wrapped again on every paint, so a new text or size needs no extra step.
        final String wrappedText = TextWrap.wrapText(text, screenWidth - 3 - 4, AppConfig.largeFont);
        wrappedLines = TextWrap.splitLines(wrappedText);
        if (wrappedLines.size() > 0) {
            g.setFont(AppConfig.largeFont);
            g.setColor(0, 0, 0);
            final Enumeration en = wrappedLines.elements();
            while (en.hasMoreElements()) {
                final String str = (String) en.nextElement();
                if (((y + lineHeight) > 0) && y < getHeight()) {
                    g.drawString(str, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                }
                y += lineHeight + 2;
            }
        }
        drawSoftkeys(g);
    }

    protected final void keyPressed(final int key) {
        final int c = AppConfig.mapKey(key);
        switch (c) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
            case 1000002:
                SelleTraRuGdz.display.setCurrent(SelleTraRuGdz.downloadScreen);
                break;
        }
    }
}
