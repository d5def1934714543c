/*
 * A widget that keeps a level, a progress and a capacity, and paints them as a slider or a
 * progress bar according to its kind byte. create fills a 21-slot data array, sets the height hint
 * from the type and stores the score. paint reads its position and size from fixed data slots and
 * hands the drawing to UiPainter. reset, onTrigger and refresh change the counters between paints,
 * and copy clones every field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Progress bar / slider component.
 */
public final class Plot extends Widget implements Refreshable, Drawable {

    /**
     * Chooses the painter: 2 draws a slider, 1 a progress bar, and any other value draws nothing.
     * The constructor sets 2 and create replaces it with typeId.
     */
    private byte kind;

    int value;
    int progress;
    int capacity;
    private boolean active;
    int level;
    private int ticks;

    public Plot(int[] data) {
        super(data);
        setState(6);
        kind = 2;
    }

    public final void refresh() {
        ticks++;
    }

    public final int getTotal() {
        Plot m = this;
        return m.progress + m.capacity;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * Clears level, ticks, progress and capacity but leaves value and active untouched.
     */
    public final void reset() {
        Plot m = this;
        m.level = 0;
        m.ticks = 0;
        m.progress = 0;
        m.capacity = 0;
    }

    public final void onTrigger(int arg) {
        Plot m = this;
        // Ignores arg and clears only level.
        m.level = 0;
    }

    public final Widget copy() {
        int[] d = copyData();
        // The constructor resets state and kind, so copyStateTo and the assignments below must run
        // after it to give the copy the source's kind and counters.
        Plot copy = new Plot(d);
        super.copyStateTo(copy);
        copy.kind = kind;
        copy.value = value;
        copy.progress = progress;
        copy.capacity = capacity;
        copy.active = active;
        copy.level = level;
        copy.ticks = ticks;
        return copy;
    }

    // Hit target: only the top half of the component
    public final boolean contains(int x, int y) {
        Plot m = this;
        // Integer division rounds the hit height down, so a height of 41 gives 20 rows.
        return Util.contains(m.data[6], m.data[7], m.data[4], m.data[5] / 2, x, y);
    }

    /**
     * Create a component of the given type.
     *
     * typeId 1 offsets the index by 4; typeId 2 offsets it by UiPainter.gridSpacing.
     */
    public static Plot create(byte typeId, int colCount, int totalScore, int titleLen, int titleStart) {
        // Allocate component data array
        int[] d = new int[21];
        Plot m = new Plot(d);
        m.setFlag(32, true);
        m.setFlag(64, true);

        m.kind = typeId;

        // Any typeId other than 1 or 2 adds nothing, so typeId 1 with colCount 10 gives a height
        // hint of 14, and typeId 0 gives 10.
        int typeOffset = 0;
        switch (typeId) {
            case 1:
                typeOffset = 4;
                break;
            case 2:
                typeOffset = UiPainter.gridSpacing;
                break;
            default:
                break;
        }
        m.setHeightHint(typeOffset + colCount);
        m.setOffset(titleLen, titleStart);
        m.value = totalScore;
        return m;
    }

    public final void paint() {
        Graphics g;
        // Canvas buffer
        (g = MainCanvas.screenGraphics).setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        int sx = data[17] + data[6];
        int sy = data[18] + data[7];
        int sw = data[4];
        // data[18] is added to y and taken twice from the height, so it insets both top and
        // bottom: a height of 40 with data[18] = 5 draws 30 rows starting 5 below data[7].
        int sh = data[5] - (data[18] << 1);

        if (this.kind == 2) {
            UiPainter.drawSlider(g, sx, sy, sw, sh, this.level, this.progress, this.capacity);
        } else if (this.kind == 1) {
            UiPainter.drawProgressBar(g, sx, sy, sw, sh, this.level, this.progress, this.capacity);
        }
        // Restores the full-screen clip after the painter has drawn.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
}
