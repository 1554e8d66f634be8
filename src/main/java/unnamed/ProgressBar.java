/*
 * Draws a rounded progress bar with an optional centred label. It uses the position, size,
 * percentage and visibility set through its methods. reset shows the bar again with zero progress
 * and an empty label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {

    private int x;
    private int y;
    private int width;
    private int height;
    private int progress;
    private boolean visible;
    private String label;

    public ProgressBar() {
        visible = false;
        label = "";
        // reset sets visible to true, so each new bar starts out visible.
        reset();
        x = 20;
        y = 115;
        width = 10;
        height = 5;
    }

    public ProgressBar(int x, int y, int width, int height) {
        visible = false;
        label = "";
        reset();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void reset() {
        label = "";
        progress = 0;
        visible = true;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void hide() {
        visible = false;
    }

    public final void setLabel(String text) {
        label = text;
    }

    public final void draw(Graphics g) {
        if (visible) {
            g.setColor(0xbde0b8);
            // Progress is a percentage: width 10 at 50 gives 500 / 100 = 5 pixels. The division is
            // skipped when the product is 0 or negative.
            int pw = width * progress;
            if (pw > 0)
                pw /= 100;
            // The fill sits one pixel inside the outline drawn next.
            g.fillRoundRect(x + 1, y + 1, pw - 1, height - 1, height, height);
            g.setColor(0x26004e);
            g.drawRoundRect(x, y, width, height, height, height);
            if (!label.equals("")) {
                g.setFont(AppConfig.labelFont);
                // The label is centred two pixels below the top edge.
                g.drawString(label, x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
