/*
 * Draws a blinking three-ring highlight around a rectangle taken from a widget's data. layoutFrom
 * must set a positive size before refresh draws anything, and refresh draws only while active is
 * set, advancing its animation once per drawn call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionFrame implements Refreshable2 {

    boolean active;
    private int left;
    private int top;
    private int boxWidth;
    private int boxHeight;
    private int blinkTick;

    public final void layoutFrom(Widget widget) {

        if (widget == null) {
            return;
        }

        // Position is the sum of two data entries per axis; size comes from entries 4 and 5.
        int[] data = widget.getData();

        this.left = data[17] + data[6];
        this.top = data[18] + data[7];

        this.boxWidth = data[4];
        this.boxHeight = data[5];
    }

    public final void refresh() {
        Graphics g = MainCanvas.screenGraphics;

        if (this.boxWidth <= 0 || this.boxHeight <= 0) {
            return;
        }
        if (!active) {
            return;
        }

        blinkTick = blinkTick + 1;

        // The tick runs 1 to 14 and then wraps, so the step is 0 for ticks 1 to 4, 1 for 5 to 9
        // and 2 for 10 to 14; the reset comes after the step is taken, so tick 14 is still drawn
        // at step 2.
        int blinkStep = blinkTick / 5;
        if (blinkTick == 14) {
            blinkTick = 0;
        }

        // the frame pulses between shrinking and growing around the box
        int inset = 1 - blinkStep;
        // Step 0 gives inset 1 and grow -2, one pixel inside the box; step 1 matches the box; step
        // 2 reaches one pixel outside.
        int grow = (blinkStep << 1) - 2;
        int x = this.left + inset;
        int y = this.top + inset;
        int width = this.boxWidth + grow;
        int height = this.boxHeight + grow;
        int innerColor = 14810623;
        int outerColor = 16716288;

        g.setColor(outerColor);
        g.drawRect(x, y, width, height);
        // Two outer rings two pixels apart, with the inner colour drawn between them.
        g.drawRect(x - 2, y - 2, width + 4, height + 4);
        g.setColor(innerColor);
        g.drawRect(x - 1, y - 1, width + 2, height + 2);

    }
}
