/*
 * Shows a vertically scrollable page with an optional header image, centred title lines,
 * left-aligned body lines and centred notes lines, with a thin scrollbar on the right and softkeys
 * over the bottom. setTitle, setBody and setHeaderImage wrap the text into line vectors and call
 * recalcLayout, which recomputes contentHeight and thumbHeight and resets scrollY to 0. Key
 * presses move scrollY through clampScroll, and paint turns scrollY into both the text offset and
 * the thumb position. The two must be consistent: paint's line spacing has to match the heights
 * summed in recalcLayout.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableTextPage extends SoftkeyCanvas {
    private Image headerImage = null, footerImage = null, spareImage = null,
            extraImage = null;

    // numbers
    private int scrollY = 0, thumbHeight = 0, contentHeight = 0, textColor = 0xff0000;

    /**
     * Each vector holds already wrapped lines of String; an empty vector draws nothing.
     */
    private Vector titleLines, bodyLines, notesLines;

    public ScrollableTextPage() {
        // objects
        titleLines = new Vector();
        notesLines = new Vector();
        bodyLines = new Vector();

        // Empty labels make drawSoftkeys skip both key backgrounds, so the page starts with a bare
        // bar.
        leftLabel = "";
        rightLabel = "";

        System.gc();
    }

    public void setTitle(final String text) {
        if (text == null) {
            titleLines = new Vector();
        } else {
            // The wrap width leaves 3 px for the left margin and 4 px for the scrollbar strip on
            // the right.
            final String wrappedText = TextWrap.wrapText(text.trim(), screenWidth - 3 - 4, AppConfig.largeFont);
            titleLines = TextWrap.splitLines(wrappedText);
        }
        recalcLayout();
    }

    public final void setBody(final String text) {
        if (text == null) {
            bodyLines = new Vector();
        } else {
            final String wrappedText = TextWrap.wrapText(text.trim(), screenWidth - 3 - 4, AppConfig.smallFont);
            bodyLines = TextWrap.splitLines(wrappedText);
        }
        recalcLayout();
    }

    public final void setHeaderImage(final Image image) {
        headerImage = image;
        recalcLayout();
    }

    public void paint(final Graphics g) {
        // fill in background
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);

        int thumbPosition = 0;
        // scrollY is 0 or negative, so only a scrolled page moves the thumb off the top.
        if (scrollY < 0) { // moving down x% of the content, we show this by moving
            // the scroll thumb at the corresponding x% of the track.
            int scrollPercent = 0;
            try {
                // Percent is computed as 100000/range*|scrollY|/1000 to stay in integers; e.g.
                // contentHeight 500, screenHeight 200, scrollY -150 gives 333*150/1000 = 49. A
                // zero range would throw ArithmeticException and is caught, leaving the thumb at
                // 0.
                scrollPercent = 100000 / (contentHeight - screenHeight);
                scrollPercent *= Math.abs(scrollY);
                scrollPercent /= 1000;

                // not the entire content height, but the content that can still be
                // scrolled through
                final int adjustedTrackHeight = (screenHeight - thumbHeight);
                // Continuing the example with thumbHeight 78: track 122 gives 12200*49/10000 = 59
                // px.
                thumbPosition = (adjustedTrackHeight * 10000 / 100) * scrollPercent;
                thumbPosition /= 10000;
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Integer truncation can stop the percent short of 100, so near the end the thumb is
            // snapped to the bottom, 2 px above the edge.
            if (scrollPercent > 98) { // at the bottom
                thumbPosition = screenHeight - thumbHeight - 2;
            }

            // If the thumb would reach the screen bottom, scrollY is also pinned to the largest
            // allowed offset so text and thumb agree.
            if ((thumbPosition + thumbHeight) >= screenHeight) { // at the bottom
                scrollY = -(contentHeight - screenHeight);
                thumbPosition = screenHeight - thumbHeight - 2;
            }
        }

        // Drawing starts 2 px down, shifted by scrollY; the 3 px gaps and line pitches below
        // mirror those summed in recalcLayout.
        int y = 2 + scrollY;
        if (headerImage != null) {
            // Lines wholly above or below the screen are skipped, but y still advances by their
            // height.
            if ((y + headerImage.getHeight()) > 0)
                g.drawImage(headerImage, getWidth() >> 1, y,
                        Graphics.TOP | Graphics.HCENTER);
            y += headerImage.getHeight();
        }

        y += 3;
        if (titleLines.size() > 0) {
            g.setFont(AppConfig.largeFont);
            g.setColor(textColor);
            final Enumeration en = titleLines.elements();
            while (en.hasMoreElements()) {
                final String str = (String) en.nextElement();
                if (((y + AppConfig.largeFont.getHeight()) > 0) && y < getHeight()) {
                    g.drawString(str, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                }
                y += AppConfig.largeFont.getHeight() + 2;
            }
        }

        y += 3;
        if (bodyLines.size() > 0) {
            g.setFont(AppConfig.smallFont);
            g.setColor(0x000000);
            final Enumeration en = bodyLines.elements();
            while (en.hasMoreElements()) {
                final String str = (String) en.nextElement();
                if (((y + AppConfig.smallFont.getHeight()) > 0) && y < getHeight()) {
                    g.setColor(0x000000);
                    g.drawString(str, 3, y, Graphics.TOP | Graphics.LEFT);
                }
                y += AppConfig.smallFont.getHeight() + 2;
            }
        }

        y += 3;
        if (notesLines.size() > 0) {
            g.setFont(AppConfig.largeFont);
            g.setColor(textColor);
            final Enumeration en = notesLines.elements();
            while (en.hasMoreElements()) {
                final String str = (String) en.nextElement();
                if (((y + AppConfig.largeFont.getHeight()) > 0) && y < getHeight()) {
                    g.drawString(str, screenWidth / 2, y,
                            Graphics.TOP | Graphics.HCENTER);
                }
                y += AppConfig.largeFont.getHeight() + 2;
            }
        }
        // overlay the softkey bar
        drawSoftkeys(g);

        // overlay the track
        g.setClip(0, 0, screenWidth, screenHeight);

        // draw background
        g.setColor(0xbde0b8);
        // The 4 px strip is painted after the softkey bar, so the scrollbar covers the bar's right
        // edge.
        g
                .fillRect(screenWidth - 4, 0, 4,
                        screenHeight);

        // draw track
        g.setColor(0x26004E);
        g.drawLine((screenWidth - 4) - 1, 0, (screenWidth - 4) - 1,
                screenHeight);

        // draw thumb
        g.fillRect((screenWidth - 4) + 1, thumbPosition + 1, 2,
                thumbHeight);
    }

    private void recalcLayout() {
        scrollY = 0;
        int y = 2;
        // contentHeight also counts one softkey font height that paint never uses above the text,
        // which lets the last lines scroll up clear of the softkey bar drawn over the bottom.
        y += AppConfig.softkeyFont.getHeight();
        if (headerImage != null) {
            y += headerImage.getHeight();
        }
        y += 3;
        y += titleLines.size() * (AppConfig.largeFont.getHeight() + 2);
        y += 3;
        y += notesLines.size() * (AppConfig.largeFont.getHeight() + 2);
        y += bodyLines.size() * (AppConfig.smallFont.getHeight() + 2);
        y += AppConfig.largeFont.getHeight() >> 2;
        contentHeight = y;

        try {
            final int contentMax = (screenHeight - 2) * 100;
            final int actualContentHeight = contentHeight * 100;
            // Thumb height is the visible share of the track, scaled by 100 to keep integer
            // precision; e.g. screenHeight 200, contentHeight 500: 19800/(50000/198) = 19800/252 =
            // 78 px. Content shorter than the track gives a thumb taller than the track, which is
            // capped below.
            thumbHeight = contentMax / (actualContentHeight / (screenHeight - 2));
            if (thumbHeight > screenHeight - 2) {
                thumbHeight = getHeight() - 2;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // A division by zero falls back to a thumb of half the screen.
            thumbHeight = screenHeight >> 1;
        }
        // Repaint is requested only when the page is on screen; otherwise the next paint uses the
        // new layout.
        if (isShown()) {
            repaint();
        }
    }

    protected void keyPressed(final int key) {
        // Keys pass through AppConfig.mapKey first, so the switch sees the mapped codes.
        scrollByKey(AppConfig.mapKey(key));
    }

    protected void keyRepeated(final int key) {
        // Repeats scroll too, so holding a key keeps scrolling.
        scrollByKey(AppConfig.mapKey(key));
    }

    protected void keyReleased(final int key) {
    }

    /**
     * Adding to scrollY moves the content down toward its top; LEFT/4 and RIGHT/6 jump 80 px, UP/2
     * and DOWN/8 step 30 px. Other keys are ignored.
     */
    protected final void scrollByKey(final int key) {
        switch (key) {
            // fast scrolling
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                scrollY += 80;
                clampScroll();
                repaint();
                break;

            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                scrollY -= 80;
                clampScroll();
                repaint();
                break;

            case Canvas.UP:
            case Canvas.KEY_NUM2:
                scrollY += 30;
                clampScroll();
                repaint();
                break;

            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                scrollY -= 30;
                clampScroll();
                repaint();
                break;
        }
    }

    private void clampScroll() {
        // Content that fits on screen can't scroll at all.
        if (contentHeight <= screenHeight) {
            scrollY = 0;
            return;
        }
        // Allowed range is -(contentHeight - screenHeight) to 0; e.g. 500 px of content on a 200
        // px screen clamps scrollY to [-300, 0].
        if (scrollY > 0) {
            scrollY = 0;
        }
        if (Math.abs(scrollY) > Math.abs(contentHeight - screenHeight)) {
            scrollY = -(contentHeight - screenHeight);
        }
    }

}
