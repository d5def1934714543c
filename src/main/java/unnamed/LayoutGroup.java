/*
 * Arranges a tree of child widgets inside the rectangle held in the inherited data array.
 * layoutConfig[0] picks the mode: nested-only, a horizontal row, a vertical column that hides what
 * does not fit, two grid modes or a five-slot border layout. layout() runs the positioning pass
 * and then an alignment pass chosen by layoutConfig[3], and both recurse into nested groups.
 * updateBounds keeps each child's absolute coordinates in data[6] and data[7] current for the hit
 * tests. When content overflows, an attached Plot holds the scrollable extent in progress and the
 * current offset in level, and offsetChildren moves the children, clamps against those values and
 * recomputes the firstIndex..lastIndex range of shown children. Further tree walks deliver
 * refresh, paint and listener calls, find hit or focus targets and copy the group.
 */
package unnamed;

import java.util.Vector;

public class LayoutGroup extends Widget {
    /**
     * One monitor shared by all instances; the column layout holds it around one of its
     * setLayoutSize calls.
     */
    private static Object lock = new Object();
    /**
     * Child widgets in order; that order sets where the row, column and grid layouts place them,
     * and firstIndex..lastIndex index into it. addChild and insertChild set each child's parent to
     * this group.
     */
    public Vector children;
    /**
     * Bounds of the shown children, -1 when unknown (after construction, or when offsetChildren
     * finds none shown); the column and grid passes fill them in.
     */
    public int firstIndex, lastIndex;
    /**
     * Optional scroll indicator: layouts write the hidden extent to its progress and the visible
     * extent to its capacity, and offsetChildren keeps its level between 0 and progress.
     */
    Plot frame;
    /**
     * Read only by the column layout: when true a child overflows once its top passes the limit,
     * otherwise once its bottom does.
     */
    private boolean pinned;
    /**
     * Six settings: [0] the mode for layoutChildren; [1] and [2] the column and row gaps in the
     * row, column and grid modes; [3] the alignment mode for refresh; [4] and [5] the row and
     * column counts in mode 4, or the cell width and height in mode 8. The border mode uses [1] to
     * [4] as the gaps after its top, bottom, left and right slots.
     */
    public int[] layoutConfig;
    /**
     * Set by the column and grid layouts when not every child fits; scroll events and hit tests on
     * the frame are ignored while it is false.
     */
    public boolean overflowing;
    /**
     * marked and focusable are the two flags findNestedTarget searches for.
     */
    protected boolean marked;
    private boolean focusable;
    /**
     * Created on first addListener; notifyListeners calls refresh on each non-null entry.
     */
    public Vector listeners;

    /**
     * Duplicates are kept, so a listener added twice is refreshed twice per notification.
     */
    public final void addListener(Refreshable2 r) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(r);
    }

    /**
     * Returns null rather than throwing when there is no list or the index is outside 0..size-1.
     */
    public final Object getListener(int i) {
        if (listeners == null) {
            return null;
        }
        return (i < 0 || i >= listeners.size() ? null
                : listeners.elementAt(i));
    }

    /**
     * a becomes this group's data through the Widget constructor; layoutConfig starts as six
     * zeros, which means mode 0 (no positioning) and alignment 0 until setLayoutConfig is called.
     */
    public LayoutGroup(int [] a)
	 {
        super(a);
        children = new Vector();
        firstIndex = -1;
        lastIndex = -1;
        layoutConfig = new int[6];
        // While movable, the row and column modes compute this group's own size, and the
        // equal-share alignment stretches row children to their full share.
        setMovable(true);
        setState(50);
    }

    /**
     * Empties the whole subtree, not just this level, and then resets the frame.
     */
    public final void relayout() {
        detachChildren();
        notifyParent();
    }

    /**
     * Shallow: nested groups keep their own children. Walking from the end keeps the indices still
     * to visit valid while elements are removed.
     */
    public final void removeAllChildren() {
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget w;
            if ((w = (Widget) children.elementAt(i)) != null){
                removeChild(w, false);
           }
        }
        notifyParent();
    }

    private void notifyParent() {
        if (frame != null) {
            frame.reset();
        }
    }

    /**
     * A null w is ignored. With b true a removed group is also emptied recursively. If the removed
     * widget is the selected item of the ScrollList from getRootScreen, that selection is cleared
     * so it does not point at a removed widget.
     */
    public final void removeChild(Widget w, boolean b) {
        if (w == null) {
            return;
        }
        children.removeElement(w);
        if (b) {
            if (w instanceof LayoutGroup) {
                LayoutGroup lg;
                ScrollList sl;
                lg = (LayoutGroup) w;
                sl = lg.getRootScreen();
                lg.detachChildren();
                if ((sl != null) && (sl.selected == lg)) {
                    sl.selected = null;
                }
            }
        }
        ScrollList list = w.getRootScreen();
        if ((list != null) && (list.selected == w)) {
            list.selected = null;
        }
    }

    /**
     * Walks backward for the same reason as removeAllChildren; the true flag makes each removal
     * recurse through nested groups.
     */
    private void detachChildren() {
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget w;
            if ((w = (Widget) children.elementAt(i)) != null) {
                removeChild(w, true);
            }
        }
    }

    /**
     * Matches the child's index field, not its position in the Vector; the first match wins and
     * null means none.
     */
    private Widget findChildById(int i) {
        int i2 = children.size();
        for (int i3 = 0; i3 < i2; i3++) {
            Widget w;
            if (((w = (Widget) children.elementAt(i3)) != null)
                    && (w.index == i)) {
                return w;
            }
        }
        return null;
    }

    /**
     * Fourth setBounds argument used by the layouts: getMinWidth(), raised to getTop() when the
     * state is '4', then capped at i only when i is positive, so 0 means uncapped. Example: 30 is
     * raised to a top of 50 and then cut to 40 when i is 40.
     */
    private static int getMainSize(Widget w, int i) {
        if (w == null) {
            return 0;
        }
        int i2 = w.getMinWidth();
        if ((w.getState() == '4') && (w.getTop() > i2)) {
            i2 = w.getTop();
        }
        if ((i2 > i) && (i > 0)) {
            i2 = i;
        }
        return i2;
    }

    /**
     * Counterpart used as the third setBounds argument: getHeightHint(), raised to
     * getLayoutWidth() in state '4' and capped by a positive i in the same way.
     */
    private static int getCrossSize(Widget w, int i) {
        if (w == null) {
            return 0;
        }
        int i2 = w.getHeightHint();
        if ((w.getState() == '4') && (w.getLayoutWidth() > i2)) {
            i2 = w.getLayoutWidth();
        }
        if ((i2 > i) && (i > 0)) {
            i2 = i;
        }
        return i2;
    }

    /**
     * In mode 8 this counts how many cells of width layoutConfig[4] fit with gap layoutConfig[1]
     * between them; one gap is added to the inner width because n cells need only n-1 gaps.
     * Example: inner width 100, gap 4 and cell 20 give 104 / 24 = 4. Other modes return
     * layoutConfig[5] as set.
     */
    public final int getColumnCount() {
        if (layoutConfig[0] == 8) {
            int i3 = data[4] - data[8] - data[10];
            return (i3 + layoutConfig[1])
                    / (layoutConfig[4] + layoutConfig[1]);
        }
        return layoutConfig[5];
    }

    /**
     * Places children row by row in a grid of i8 columns and i7 visible rows with cells i5 by i6,
     * centred in the area at (i, i2) of size i3 by i4. Children past i8 * i7 are hidden, and the
     * extra rows become the frame's scroll extent.
     */
    private void layoutGrid(int i, int i2, int i3, int i4, int i5,
                            int i6, int i7, int i8) {
        // Left edge of the centred grid: the area width less i8 cells with their gaps, halved.
        // Each cell later adds half a gap, so the gaps are split evenly at both ends.
        int i9 = i + (i3 - (layoutConfig[1] + i5) * i8) / 2;
        int i10 = i2 + (i4 - (layoutConfig[2] + i6) * i7) / 2;
        int i11 = children.size();
        // Rows needed, rounded up: 10 children in 3 columns need 4 rows.
        int i12 = i11 / i8;
        if (i11 % i8 > 0) {
            i12++;
        }
        for (int i13 = 0; i13 < i12; i13++) {
            for (int i14 = 0; i14 < i8; i14++) {
                int i15;
                // The last row may be only partly filled, so indices past the end are skipped.
                if ((i15 = i13 * i8 + i14) <= i11 - 1) {
                    int i16 = (layoutConfig[1] + i5) * i14
                            + i9 + (layoutConfig[1] / 2);
                    int i17 = (layoutConfig[2] + i6) * i13
                            + i10 + (layoutConfig[2] / 2);
                    Widget w;
                    // Movable children are stretched to the cell; the others keep their own
                    // data[4] and data[5] size and are centred in it.
                    if ((w = (Widget) children.elementAt(i15))
                            .isMovable()) {
                        w.setBounds(i16, i17, i5, i6);
                    } else {
                        w.setBounds(i16 + (i5 - w.data[4]) / 2, i17
                                + (i6 - w.data[5]) / 2, w.data[4],
                                w.data[5]);
                    }
                }
            }
        }
        int i18;
        // Example: 10 children, 3 columns, 2 rows, row gap 4 and cell height 20 give anchorX = (4
        // - 2) * 24 = 48 and capacity 48, the range 0..5, and children 6..9 hidden.
        if ((i18 = children.size()) > i8 * i7) {
            overflowing = true;
            anchorX = (i12 - i7)
                    * (layoutConfig[2] + i6);
            if (frame != null) {
                frame.progress = anchorX;
                frame.capacity = i7
                        * (layoutConfig[2] + i6);
            }
            firstIndex = 0;
            lastIndex = i8 * i7 - 1;
            for (int i19 = i8 * i7; i19 < i18; i19++) {
                Widget w;
                (w = (Widget) children.elementAt(i19))
                        .setHidden(true);
            }
        } else {
            // When everything fits, every child is shown and the frame's progress drops to 0, so
            // no scroll range remains.
            overflowing = false;
            if (frame != null) {
                frame.progress = 0;
            }
            firstIndex = 0;
            lastIndex = i18 - 1;
            for (int i19 = 0; i19 < i18; i19++) {
                Widget w;
                (w = (Widget) children.elementAt(i19))
                        .setHidden(false);
            }
        }
    }

    /**
     * Positions children by layoutConfig[0], laying out nested groups before their sizes are read
     * by the outer pass; any other mode value does nothing.
     */
    private void layoutChildren() {
        switch (layoutConfig[0]) {
            // Mode 0 moves nothing and only lays out nested groups whose isSelectable() is false.
            case 0: {
                for (int i = 0; i < children.size(); i++) {
                    Widget w;
                    if (((w = (Widget) children.elementAt(i)) != null)
                            && (!w.isSelectable())
                            && (w instanceof LayoutGroup)) {
                        LayoutGroup lg = (LayoutGroup) w;
                        lg.layoutChildren();
                    }
                }
                break;
            }

            // Mode 1, a horizontal row: each child goes at x j and top data[9], j advances by the
            // child's width plus the gap, and k keeps the tallest child.
            case 1: {
                int maxvalue = this.children.size();
                int i3 = 0;
                int j = data[8];
                int k = 0;
                for (int l = 0; l < maxvalue; l++) {
                    Widget w;
                    if (!(w = (Widget) this.children.elementAt(l))
                            .isSelectable()) {
                        if (w instanceof LayoutGroup) {
                            ((LayoutGroup) w).layoutChildren();
                        }
                        int Width = getCrossSize(w, 0);
                        int Height = getMainSize(w, 0);
                        w.setBounds(j, data[9], Width, Height);
                        j += (layoutConfig[1] + Width);
                        if (Height > k) {
                            k = Height;
                        }
                    }
                }
                // A movable group fits itself to the row: the last gap is taken off and data[10]
                // and data[11] are added. The width is held between getHeightHint() and
                // getWidthHint(), and the height between getMinWidth() and getMinHeight().
                // Example: data[8] 2, widths 10 and 20 and gap 4 leave j at 40, so the width is 36
                // plus data[10].
                if (this.isMovable()) {
                    i3 = j + data[10]
                            - layoutConfig[1];
                    int j3 = data[9]
                            + k + data[11];
                    if (i3 < getHeightHint()) {
                        i3 = getHeightHint();
                    } else if (i3 > getWidthHint()) {
                        i3 = getWidthHint();
                    }
                    if (j3 < getMinWidth()) {
                        j3 = getMinWidth();
                    } else if (j3 > getMinHeight()) {
                        j3 = getMinHeight();
                    }
                    setLayoutSize(i3, j3);
                    setLayoutSize(i3, j3);
                }
                break;
            }

            // Mode 2, a vertical column: children stack from data[9] with gap layoutConfig[2]. The
            // first child that runs past getMinHeight() less data[11] starts the overflow, and
            // that child and every later one are hidden.
            case 2: {
                int i = children.size();
                int j = data[9];
                int k = 0;
                int l = 0;
                int i3 = layoutConfig[2];
                // 65535 marks an index that has not been determined yet
                firstIndex = 65535;
                lastIndex = 65535;
                boolean b2 = false;
                // Each child is unhidden first, undoing an earlier pass, before the overflow test
                // decides again.
                for (int j3 = 0; j3 < i; j3++) {
                    Widget w;
                    (w = (Widget) children.elementAt(j3))
                            .setHidden(false);
                    if (!w.isSelectable()) {
                        if (w instanceof LayoutGroup) {
                            ((LayoutGroup) w).layoutChildren();
                        }
                        int i5 = getCrossSize(w, 0);
                        int j5 = getMainSize(w, 0);
                        w.setBounds(data[8], j, i5, j5);
                        // The test runs only until the first overflow; once b2 is set it stays set
                        // for the rest of the loop.
                        if (l == 0) {
                            if (pinned) {
                                if (j > getMinHeight() - data[11]) {
                                    b2 = true;
                                }
                            } else if (j + j5 > getMinHeight() - data[11]) {
                                b2 = true;
                            }
                        }
                        if (b2) {
                            w.setHidden(true);
                        }
                        // At the first overflowing child the shown range ends at the previous
                        // child, and l records the visible height, the y at which content is cut.
                        if (b2 && (l == 0)) {
                            if (firstIndex == 65535) {
                                firstIndex = 0;
                            }
                            if (lastIndex == 65535) {
                                lastIndex = j3 - 1;
                            }
                            l = j;
                            // When getMinWidth() equals getMinHeight() and the child starts above
                            // the limit, it stays shown and the cut moves to the limit. Example:
                            // limit 100, children 40 high, gap and data[9] 0: the third child at y
                            // 80 overflows, and l becomes 100 here instead of 80.
                            if ((getMinWidth() == getMinHeight())
                                    && (j < getMinWidth()
                                    - data[11])) {
                                w.setHidden(false);
                                l = getMinWidth() - data[11];
                            }
                        }
                        j += i3
                                + j5;
                        if (i5 > k) {
                            k = i5;
                        }
                    }
                }
                // Nothing overflowed, so every child is in range.
                if (firstIndex == 65535) {
                    firstIndex = 0;
                }
                if (lastIndex == 65535) {
                    lastIndex = i - 1;
                }
                // anchorY is the full content height: the trailing gap is dropped and data[11] is
                // added.
                anchorY = j - i3
                        + data[11];
                // anchorX becomes the height beyond the cut. Three 40-high children cut at 80 give
                // 120 - 80 = 40. j is then cut to l, so the group's own size uses only the visible
                // part.
                if (l > 0) {
                    overflowing = true;
                    anchorX = j - l;
                    if (frame != null) {
                        frame.progress = anchorX;
                        frame.capacity = l;
                    }
                    j = l;
                } else {
                    overflowing = false;
                }
                // A movable group sizes itself. The width is the widest child plus data[8] and
                // data[10], held between getHeightHint() and getWidthHint(). The height is the
                // stacked content, held between getMinWidth() and getMinHeight() once data[11] is
                // added.
                if (isMovable()) {
                    int i4 = j - i3;
                    int j4;
                    if ((j4 = data[8]
                            + k + data[10]) < getHeightHint()) {
                        j4 = getHeightHint();
                    } else if (j4 > getWidthHint()) {
                        j4 = getWidthHint();
                    }
                    if (i4 + data[11] > getMinHeight()) {
                        i4 = getMinHeight() - data[11];
                    } else if (i4 + data[11] < getMinWidth()) {
                        i4 = getMinWidth() - data[11];
                    }
                    synchronized (lock) {
                        setLayoutSize(j4, i4
                                + data[11]);
                    }
                    setLayoutSize(j4, i4
                            + data[11]);
                }
                break;
            }

            // Mode 4, a fixed grid of layoutConfig[4] rows and layoutConfig[5] columns whose cells
            // share the inner area. Example: inner width 100, 4 columns and gap 4 give cells 104 /
            // 4 - 4 = 22 wide, and four cells with their gaps fill exactly 104. A zero row or
            // column count skips the layout.
            case 4: {
                int i = layoutConfig[4];
                int j = layoutConfig[5];
                int k = layoutConfig[1];
                int l = layoutConfig[2];
                if ((i > 0) && (j > 0)) {
                    int i3;
                    int i4 = (k + (i3 = data[4] - data[8] - data[10])) / j - k;
                    int j3;
                    int j4 = (l + (j3 = data[5] - data[9] - data[11])) / i - l;
                    layoutGrid(data[8], data[9], i3, j3, i4, j4, i, j);
                }
                break;
            }

            // Mode 8, fixed cells of layoutConfig[4] by layoutConfig[5]: as many columns and rows
            // as fit, counted as in getColumnCount, are passed to layoutGrid.
            case 8: {
                int i = layoutConfig[4];
                int j = layoutConfig[5];
                int k = layoutConfig[1];
                int l = layoutConfig[2];
                int i3 = data[4] - data[8] - data[10];
                int i4 = (i3 + k) / (i + k);
                int j3 = data[5] - data[9] - data[11];
                int j4 = (j3 + l) / (j + l);
                layoutGrid(data[8], data[9], i3, j3, i, j, j4, i4);
                break;
            }

            case 17: {
                // children with ids 0..4 fill the top, bottom, left, right and centre slots
                int i = data[8];
                int j = data[9];
                int k = data[4] - data[8] - data[10];
                int l = data[5] - data[9] - data[11];
                Widget w0 = findChildById(0);
                Widget w1 = findChildById(1);
                Widget up = findChildById(2);
                Widget down = findChildById(3);
                Widget w4 = findChildById(4);
                // Top slot: forced to the full inner width and laid out, then given a height
                // capped by what is left. The remaining area then starts below it and its gap
                // layoutConfig[1].
                if (w0 != null) {
                    w0.data[4] = k;
                    if ((w0 instanceof LayoutGroup) && !w0.isSelectable()) {
                        ((LayoutGroup) w0).layoutChildren();
                    }
                    w0.setBounds(i, j, k, getMainSize(w0, l));
                    j += w0.data[5] + layoutConfig[1];
                    l = l - w0.data[5] - layoutConfig[1];
                }
                // The bottom slot is pinned to the lower edge; only the remaining height l
                // shrinks, by its height and layoutConfig[2], because the top y j stays where it
                // is.
                if (w1 != null) {
                    w1.data[4] = k;
                    if ((w1 instanceof LayoutGroup) && !w1.isSelectable()) {
                        ((LayoutGroup) w1).layoutChildren();
                    }
                    int i5 = getMainSize(w1, l);
                    w1.setBounds(i, data[5] - i5 - data[11], k, i5);
                    l = l - w1.data[5] - layoutConfig[2];
                }
                // The left slot takes the remaining height and a width capped by k, and the
                // remaining area then starts to its right after gap layoutConfig[3]. If no height
                // is left, the slot's own uncapped height is used.
                if (up != null) {
                    if ((up instanceof LayoutGroup) && !up.isSelectable()) {
                        ((LayoutGroup) (up)).layoutChildren();
                    }
                    int i5 = getCrossSize(up, k);
                    if (l == 0) {
                        l = getMainSize(up, l);
                    }
                    up.setBounds(i, j, i5, l);
                    i += up.data[4]
                            + layoutConfig[3];
                    k = k - up.data[4] - layoutConfig[3];
                }
                // The right slot is pinned to the right edge, and k shrinks by its width and
                // layoutConfig[4].
                if (down != null) {
                    if ((down instanceof LayoutGroup) && !down.isSelectable()) {
                        ((LayoutGroup) (down)).layoutChildren();
                    }
                    int i5 = getCrossSize((down), k);
                    if (l == 0) {
                        l = getMainSize(down, l);
                    }
                    down.setBounds(data[4] - i5 - data[10], j, i5, l);
                    k = k - down.data[4]
                            - layoutConfig[4];
                }
                // The centre gets the rectangle that is left. Its bounds are set before its nested
                // layout so that pass works with them, and set again afterwards so the slot size
                // stands even if the nested pass resized it.
                if (w4 != null) {
                    w4.setBounds(i, j, k, l);
                    if (w4 instanceof LayoutGroup) {
                        if (!(w4).isSelectable()) {
                            ((LayoutGroup) (w4)).layoutChildren();
                        }
                    }
                    w4.setBounds(i, j, k, l);
                }
                // With no width left, the group asks for the largest of the top width, the bottom
                // width, and the left, right and centre widths summed with their two gaps.
                // Example: top 50, sides 10 and 10, centre 30 and gaps 2 and 2 give 54.
                if (k == 0) {
                    int i6 = 0;
                    if (w0 != null) {
                        i6 = w0.data[4];
                    }
                    if ((w1 != null) && (i6 < w1.data[4])) {
                        i6 = w1.data[4];
                    }
                    int i7 = layoutConfig[3] + layoutConfig[4];
                    if (up != null) {
                        i7 += up.data[4];
                    }
                    if (down != null) {
                        i7 += down.data[4];
                    }
                    if (w4 != null) {
                        i7 += w4.data[4];
                    }
                    if (i6 < i7) {
                        i6 = i7;
                    }
                    setLayoutWidth(i6);
                }
                // Likewise, with no height left, setTop receives the tallest of the left, right
                // and centre slots plus the top and bottom heights and both gaps.
                if (l == 0) {
                    int i6 = 0;
                    if (up != null) {
                        i6 = up.data[5];
                    }
                    if ((down != null)
                            && (i6 < down.data[5])) {
                        i6 = down.data[5];
                    }
                    if ((w4 != null)
                            && (i6 < w4.data[5])) {
                        i6 = w4.data[5];
                    }
                    int i7 = i6
                            + (layoutConfig[1]
                            + layoutConfig[2]);
                    if (w0 != null) {
                        i7 += w0.data[5];
                    }
                    if (w1 != null) {
                        i7 += w1.data[5];
                    }
                    setTop(i7);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * The order matters: the alignment pass in refresh moves children that layoutChildren has just
     * placed, and then positions the frame.
     */
    public final void layout() {
        layoutChildren();
        refresh();
    }

    /**
     * Alignment pass chosen by layoutConfig[3]. Any value other than 0, 256, 512 or 1024 moves no
     * children, but the frame is repositioned in every case.
     */
    private void refresh() {
        int i = children.size();
        switch (layoutConfig[3]) {
            case 0: {
                for (int i2 = 0; i2 < i; i2++) {
                    Widget w;
                    if (((w = (Widget) children.elementAt(i2)) != null)
                            && (!w.isSelectable())
                            && (w instanceof LayoutGroup)) {
                        ((LayoutGroup) w).refresh();
                    }
                }
                break;
            }

            // 256, equal shares: in a column each child is stretched to the inner width; in a row
            // the inner width less the n-1 gaps is split evenly. Example: inner width 100, three
            // children and gap 5 give shares of 30 at x offsets 0, 35 and 70 from data[8].
            case 256: {
                int i2 = 0;
                if (this.layoutConfig[0] == 1 && i > 0)
                    i2 = (data[4] - data[8] - data[10] - (i - 1)
                            * layoutConfig[1])/i;
                for (int i3 = 0; i3 < i; i3++) {
                    Widget childTop;
                    if (((childTop = (Widget) children.elementAt(i3)) != null)
                            && (!childTop.isSelectable())) {
                        switch (layoutConfig[0]) {
                            case 2:
                                childTop.setBounds(childTop.data[2],
                                        childTop.data[3],
                                        data[4] - data[8] - data[10],
                                        childTop.data[5]);
                                break;
                            case 1:
                                int i4 = data[8]
                                        + (layoutConfig[1] + i2) * i3;
                                int i5 = i2;
                                // A group that is not movable keeps each child's own width and
                                // centres it within its share.
                                if (!this.isMovable()) {
                                    i5 = childTop.data[4];
                                    i4 += (i2 - i5)/2;
                                }
                                childTop.setBounds(i4,
                                        childTop.data[3], i5,
                                        childTop.data[5]);
                                break;
                        }
                        if (childTop instanceof LayoutGroup) {
                            ((LayoutGroup) childTop).refresh();
                        }
                    }
                }
                break;
            }
            // 512 centres each child horizontally in the inner width by adding half the spare
            // width to its current x; 1024 below does the same vertically with the inner height.
            case 512:
                for (int i3 = 0; i3 < i; i3++) {
                    Widget childMiddle;
                    if (((childMiddle = (Widget) children
                            .elementAt(i3)) != null)
                            && (!childMiddle.isSelectable())) {
                        int i2 = data[4] - data[8]
                                - data[10];
                        childMiddle.setPosition(childMiddle.data[2]
                                + (i2 - childMiddle.data[4])/2,
                                childMiddle.data[3]);
                        if (childMiddle instanceof LayoutGroup) {
                            ((LayoutGroup) childMiddle)
                                    .refresh();
                        }
                    }
                }
                break;
            case 1024:
                for (int i3 = 0; i3 < i; i3++) {
                    Widget childBottom;
                    if (((childBottom = (Widget) children
                            .elementAt(i3)) != null)
                            && (!childBottom.isSelectable())) {
                        int i2 = data[5] - data[9]
                                - data[11];
                        int i4 = childBottom.data[3]
                                + (i2 - childBottom.data[5])/2;
                        childBottom.setPosition(childBottom.data[2],
                                i4);
                        if (childBottom instanceof LayoutGroup) {
                            ((LayoutGroup) childBottom)
                                    .refresh();
                        }
                    }
                }
                break;
        }
        updateFrame();
    }

    /**
     * Brings back the child before the first shown one. All children move down by the distance
     * between the two tops, plus the current first child's getTop() when the child revealed is
     * child 0, and offsetChildren clamps the move.
     */
    public void scrollBackward() {
        if ((firstIndex > -1) && (firstIndex > 0)) {
            int prev = firstIndex - 1;
            Widget w1 = (Widget) children.elementAt(prev);
            Widget w2 = (Widget) children.elementAt(firstIndex);
            int i = w2.data[3] - w1.data[3];
            if (prev == 0) {
                i += w2.getTop();
            }
            offsetChildren(0, i);
        }
    }

    /**
     * Mirror of scrollBackward: the negative distance from the last shown child's top to the next
     * child's top moves content up, and the next child's getTop() is also subtracted when it is
     * the final child.
     */
    public void scrollForward() {
        int i = children.size();
        if ((lastIndex > -1)
                && (lastIndex + 1 < i)) {
            Widget w1 = (Widget) children
                    .elementAt(lastIndex);
            Widget w2 = (Widget) children
                    .elementAt(lastIndex + 1);
            int j = w1.data[3] - w2.data[3];
            if (lastIndex + 1 == i - 1) {
                j -= w2.getTop();
            }
            offsetChildren(0, j);
        }
    }

    /**
     * Only the vertical amount j is applied, and only while content overflows and a frame exists.
     */
    public void onScrollChanged(int i, int j) {
        if (!overflowing) {
            return;
        }
        if (frame != null) {
            offsetChildren(0, j);
        }
    }

    public void onViewportChanged(int i) {
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void onFocusGained() {
    }

    public void onFocusLost() {
    }

    /**
     * Refreshes this group if it is Refreshable, then every shown and visible descendant; the
     * subtree of a hidden or invisible child is skipped.
     */
    public final void layoutFinished() {
        if (this instanceof Refreshable) {
            ((Refreshable) this).refresh();
        }
        dispatchLayoutFinished();
    }

    private void dispatchLayoutFinished() {
        int shortIndex = children.size();
        for (int j = 0; j < shortIndex; j++) {
            Widget w;
            if (!(w = (Widget) children.elementAt(j)).isHidden()) {
                if (w.isVisible()) {
                    if (w instanceof Refreshable) {
                        ((Refreshable) w).refresh();
                    }
                    if (w instanceof LayoutGroup) {
                        LayoutGroup lg;
                        lg = (LayoutGroup) w;
                        lg.dispatchLayoutFinished();
                    }
                }
            }
        }
    }

    private void notifyListeners() {
        if (listeners == null) {
            return;
        }
        for (int j = 0; j < listeners.size(); j++) {
            Object obj;
            if ((obj = listeners.elementAt(j)) != null) {
                ((Refreshable2) obj).refresh();
            }
        }
    }

    /**
     * Paints this group, then its shown and visible descendants, then notifies listeners; the
     * listeners of nested groups run before this group's own.
     */
    public final void dispatchChange() {
        if (this instanceof Drawable) {
            ((Drawable) this).paint();
        }
        dispatchChangeToChildren();
        notifyListeners();
    }

    private void dispatchChangeToChildren() {
        int i = children.size();
        for (int j = 0; j < i; j++) {
            Widget w;
            if ((!(w = (Widget) children.elementAt(j)).isHidden())
                    && (w.isVisible())) {
                if (w instanceof Drawable) {
                    ((Drawable) w).paint();
                }
                if (w instanceof LayoutGroup) {
                    LayoutGroup lg;
                    (lg = (LayoutGroup) w)
                            .dispatchChangeToChildren();
                    lg.notifyListeners();
                }
            }
        }
        if (frame != null) {
            if (overflowing) {
                if (frame instanceof Drawable) {
                    frame.paint();
                }
            }
        }
    }

    /**
     * Compares by identity. Returns -1 for a widget that is not a child, and also for null,
     * because null entries are skipped.
     */
    public final int indexOfChild(Widget w) {
        for (int j = 0; j < children.size(); j++) {
            Widget w2;
            if (((w2 = (Widget) children.elementAt(j)) != null)
                    && (w2 == w)) {
                return j;
            }
        }
        return -1;
    }

    public final Widget getChild(int i) {
        if ((i < 0) || (i >= children.size())) {
            return null;
        }
        return (Widget) children.elementAt(i);
    }

    // index of the child whose id (extra value) is j, or -1
    public final int findIndex(int j) {
        return indexOfChild(findChildByTag(j));
    }

    /**
     * Returns the first child whose getExtraValue() equals j, or null when there is none.
     */
    public final Widget findChildByTag(int j) {
        if ((children == null) || (children.size() <= 0)) {
            return null;
        }
        for (int j2 = 0; j2 < children.size(); j2++) {
            Widget w2;
            if (((w2 = (Widget) children.elementAt(j2)) != null)
                    && (w2.getExtraValue() == j)) {
                return w2;
            }
        }
        return null;
    }

    public final int getChildCount() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    public final Plot getFrame() {
        return frame;
    }

    /**
     * Vector.insertElementAt throws when j is negative or beyond the current size. Neither
     * insertChild nor addChild repositions anything until layout() runs.
     */
    public final void insertChild(Widget w, int j) {
        if (w == null) {
            return;
        }
        children.insertElementAt(w, j);
        w.parent = this;
    }

    public final void addChild(Widget w) {
        if (w == null) {
            return;
        }
        children.addElement(w);
        w.parent = this;
    }

    /**
     * The frame's parent becomes this group; updateFrame and setPosition place it, and
     * updateBounds refreshes its absolute coordinates.
     */
    public final void setFrame(Plot e) {
        frame = e;
        if (e != null) {
            e.parent = this;
        }
    }

    /**
     * Adds j copies of the template w. Text widgets get text b[k] or an empty string, each copy
     * gets position (a[2k], a[2k+1]) when both exist and extra value c[k] when present, so copy 2
     * uses a[4] and a[5]. Each copy also goes to s when s is given. Nothing is added if w, a, b or
     * c is null.
     */
    public final void populate(ScreenBuilder s, Widget w, int j,
			       int [] a, String [] b, int [] c) {
        if ((w == null) || (a == null) || (b == null)
                || (c == null)) {
            return;
        }
        for (int j2 = 0; j2 < j; j2++) {
            Widget w2;
            if ((w2 = w.copy())
                    instanceof ScrollingTextWidget) {
                ScrollingTextWidget r2;
                (r2 = (ScrollingTextWidget) w2)
                        .setText("");
                if (j2 < b.length) {
                    r2.setText(b[j2]);
                }
            } else if (w2 instanceof ScrollTextPanel) {
                ScrollTextPanel r;
                (r = (ScrollTextPanel) w2).setText("");
                if (j2 < b.length) {
                    r.setText(b[j2]);
                }
            }
            if ((j2 << 1) + 1 < a.length) {
                w2.setPosition(a[j2 << 1], a[(j2 << 1) + 1]);
            }
            if (j2 < c.length) {
                w2.setExtraValue(c[j2]);
            }
            addChild(w2);
            if (s != null) {
                s.addChild(w2);
            }
        }
    }

    /**
     * Point (j2, j3) hits the frame only while overflowing and when the frame carries flag j; the
     * frame's x is taken as data[6] plus data[17].
     */
    private boolean isInFrame(int j, int j2, int j3) {
        if (!overflowing) {
            return false;
        }
        if (frame == null) {
            return false;
        }
        if (!frame.hasFlag(j)) {
            return false;
        }
        return Util.contains(frame.data[6]
                        + frame.data[17],
                frame.data[7],
                frame.data[4],
                frame.data[5],
                j2, j3);
    }

    /**
     * Returns the first widget with flag 64 under the point: the frame first, then this group
     * itself, then the children depth first, so earlier children win over later overlapping ones.
     * Each nested group checks its own visibility.
     */
    public final Widget hitTest(int j, int j2) {
        if (!isVisible()) {
            return null;
        }
        if (isHidden()) {
            return null;
        }
        if (isInFrame(64, j, j2)) {
            return frame;
        }
        if ((hasFlag(64))
                && (Util.contains(data[6], data[7],
                data[4], data[5], j,
                j2))) {
            return this;
        }
        int j3 = children.size();
        for (int j4 = 0; j4 < j3; j4++) {
            Widget w;
            if ((w = (Widget) children.elementAt(j4)) != null) {
                if (w instanceof LayoutGroup) {
                    Widget w2;
                    LayoutGroup r;
                    if ((w2 = (r = (LayoutGroup) w)
                            .hitTest(j, j2)) != null) {
                        return w2;
                    }
                } else if ((w.hasFlag(64))
                        && (w.isVisible())
                        && (!w.isHidden())
                        && (Util.contains(w.data[6], w.data[7],
                        w.data[4], w.data[5], j,
                        j2))) {
                    return w;
                }
            }
        }
        return null;
    }

    public final Widget findTouchTarget(int j, int j2) {
        return findChildAtFlags(j, j2, 4096);
    }

    public final Widget findClickTarget(int j, int j2) {
        return findChildAtFlags(j, j2, 32);
    }

    /**
     * Like hitTest, but a match also needs isPressed() and flag j3, and this group is tried after
     * its children, so a matching child takes precedence.
     */
    private Widget findChildAtFlags(int j, int j2, int j3) {
        if (!isVisible()) {
            return null;
        }
        if (isHidden()) {
            return null;
        }
        if (isInFrame(j3, j, j2)) {
            return frame;
        }
        int j4 = children.size();
        for (int j5 = 0; j5 < j4; j5++) {
            Widget w;
            if ((w = (Widget) children.elementAt(j5)) != null) {
                if (w instanceof LayoutGroup) {
                    Widget w2;
                    LayoutGroup r;
                    if ((w2 = (r = (LayoutGroup) w)
                            .findChildAtFlags(j, j2, j3)) != null) {
                        return w2;
                    }
                } else if ((w.isPressed())
                        && (w.hasFlag(j3))
                        && (w.isVisible())
                        && (!w.isHidden())
                        && (Util.contains(w.data[6], w.data[7],
                        w.data[4], w.data[5], j,
                        j2))) {
                    return w;
                }
            }
        }
        if ((isPressed()) && (hasFlag(j3))
                && (Util.contains(data[6], data[7],
                data[4], data[5], j, j2))) {
            return this;
        }
        return null;
    }

    /**
     * Moves every child by (j, j2) and rebuilds the shown range. With a frame, level is the scroll
     * offset held between 0 and progress, and j2 is cut to what that range allows. Example:
     * progress 40, level 30 and j2 -20 give j2 -10 and level 40; level 10 and j2 25 give j2 10 and
     * level 0.
     */
    public final void offsetChildren(int j, int j2) {
        Widget w;
        firstIndex = -1;
        lastIndex = -1;
        if (frame != null) {
            if (frame.level - j2
                    <= frame.progress) {
                int i = frame.level;
                frame.level -= j2;
                if (frame.level < 0) {
                    frame.level = 0;
                    j2 = i;
                }
            } else {
                j2 = frame.level - frame.progress;
                frame.level = frame.progress;
            }
        }
        int j3 = children.size();
        for (int j4 = 0; j4 < j3; j4++) {
            if ((w = (Widget) children.elementAt(j4)) != null) {
                w.setPosition(w.data[2] + j,
                        w.data[3] + j2);
                // A child is shown when it overlaps the inner area inside data[8] to data[11].
                // firstIndex is the first such child, and lastIndex is the child before the first
                // hidden one after it, or the final child when that one is shown; only the first
                // run of shown children is recorded.
                boolean b = Util.intersects(data[8],
                        data[9],
                        data[4] - data[8]
                                - data[10],
                        data[5] - data[9]
                                - data[11],
                        w.data[2],
                        w.data[3],
                        w.data[4],
                        w.data[5]);
                if (b) {
                    w.setHidden(false);
                    if (firstIndex == -1) {
                        firstIndex = j4;
                    }
                    if ((j4 == j3 - 1) && (lastIndex == -1)) {
                        lastIndex = j4;
                    }
                } else {
                    w.setHidden(true);
                    if ((lastIndex == -1) && (firstIndex != -1)) {
                        lastIndex = j4 - 1;
                    }
                }
            }
        }
        // Absolute coordinates are recomputed so the hit tests match the new positions.
        updateBounds();
    }

    public final void updateAndLayout() {
        updateBounds();
        layout();
    }

    /**
     * Recomputes data[6] and data[7] from getAbsoluteX() and getAbsoluteY() for every descendant
     * and every nested frame. hitTest and the flag searches read these values, so this has to
     * follow any change of position.
     */
    public final void updateBounds() {
        int i = children.size();
        for (int j = 0; j < i; j++) {
            Widget w;
            if ((w = (Widget) children.elementAt(j)) != null) {
                w.data[6] = w.getAbsoluteX();
                w.data[7] = w.getAbsoluteY();
                if (w instanceof LayoutGroup) {
                    LayoutGroup lg;
                    (lg = (LayoutGroup) w)
                            .updateBounds();
                    if (lg.frame != null) {
                        lg.frame.data[6] = lg.frame
                                .getAbsoluteX();
                        lg.frame.data[7] = lg.frame
                                .getAbsoluteY();
                    }
                }
            }
        }
    }

    /**
     * Replaces all six settings at once; nothing is moved until layout() runs.
     */
    public final void setLayoutConfig(int a, int b, int c, int d,
				      int e, int f) {
        layoutConfig[0] = a;
        layoutConfig[1] = b;
        layoutConfig[2] = c;
        layoutConfig[3] = d;
        layoutConfig[4] = e;
        layoutConfig[5] = f;
    }

    /**
     * After the move, the descendants' absolute coordinates are refreshed and the frame is placed
     * by its value: 2 puts it at data[4] less its getHeightHint(), 1 centres it, and any other
     * value puts it at 0.
     */
    public final void setPosition(int j, int j2) {
        super.setPosition(j, j2);
        updateBounds();
        if (frame == null) {
            return;
        }
        int j3 = 0;
        switch (frame.value) {
            case 2:
                j3 = data[4] - frame.getHeightHint();
                break;
            case 1:
                j3 = (data[4] - frame.getHeightHint())/2;
                break;
        }
        frame.setPosition(j3, 0);
    }

    // scrolls the children so that the content shows from pos pixels below its top
    public final void setScrollPosition(int pos) {
        if (frame == null) {
            return;
        }
        // The offset level - pos leaves level at pos unless clamped: level 30 and pos 50 move the
        // children by -20.
        offsetChildren(0, frame.level - pos);
    }

    /**
     * Acts only when there is a scroll range. level is reset to 0 before adjustScroll measures
     * from child 0.
     */
    public final void scrollToChild(Widget w) {
        if ((frame != null) && (frame.progress > 0)) {
            frame.level = 0;
            if (children.size() <= 0) {
                return;
            }
            adjustScroll((Widget) children.elementAt(0), w);
        }
    }

    /**
     * Scrolls so that w2 comes into view, with w as the reference child. b marks w2 crossing the
     * top edge data[9] or the lower edge data[5] - data[11]; a w2 that is shown and crosses
     * neither edge needs no move.
     */
    public final void adjustScroll(Widget w, Widget w2) {
        if (w == w2) {
            return;
        }
        if (w2 == null) {
            return;
        }
        try {
            int i = data[9];
            int j = data[5] - data[11];
            boolean b = false;
            if ((w2.data[3] < i)
                    && (w2.data[3] + w2.data[5] > i)) {
                b = true;
            }
            if ((!b) && (w2.data[3] < j)
                    && (w2.data[3] + w2.data[5] > j)) {
                b = true;
            }
            if ((!w2.isHidden()) && (!b)) {
                return;
            }
            int i2 = 0;
            Widget w3 = (Widget) children
                    .elementAt(firstIndex);
            Widget w4 = (Widget) children
                    .elementAt(lastIndex);
            // Child 0 is reached by undoing the whole offset (level). The final child's bottom is
            // lined up with the smaller of the lower edge and the bottom of the last shown child.
            // Other targets are lined up with the top or lower edge, depending on whether they lie
            // above or below w.
            if (children.elementAt(0) != w2) {
                if (w2 == children.elementAt(children.size() - 1)) {
                    i2 = Math.min(w4.data[3]
                                    + w4.data[5], j)
                            - (w2.data[3] + w2.data[5]);
                } else if (w2.data[3] < w.data[3]) {
                    if (!w.isHidden()) {
                        if (b) {
                            i2 = i - w2.data[3];
                        } else {
                            i2 = Math.max(w3.data[3],
                                    i)
                                    - w2.data[3];
                        }
                    } else if (w2.data[3] < w.data[3]) {
                        i2 = w3.data[3]
                                + w3.data[5]
                                - w2.data[3];
                    }
                } else if (!w.isHidden()) {
                    if (b) {
                        i2 = j - (w2.data[3]
                                + w2.data[5]);
                    } else {
                        i2 = Math.min(w4.data[3]
                                        + w4.data[5], j)
                                - (w2.data[3] + w2.data[5]);
                    }
                } else if (w2.data[3] > w.data[3]) {
                    i2 = -w.data[3] + w3.data[3];
                }
            } else if (frame != null) {
                i2 = frame.level;
            }
            offsetChildren(0, i2);
        } catch (Exception ex) {
            // visible range indices may be stale; leave the scroll position unchanged
        }
    }

    /**
     * Keeps the absolute coordinates and the frame in step with the new bounds.
     */
    public void setBounds(int i, int j, int k, int l) {
        super.setBounds(i, j, k, l);
        updateBounds();
        updateFrame();
    }

    /**
     * The frame spans this group's data[5] height with width getHeightHint(), at the x chosen by
     * its value as in setPosition.
     */
    private void updateFrame() {
        Plot e;
        if ((e = frame) == null) {
            return;
        }
        int i = 0;
        switch (e.value) {
            case 2:
                i = data[4] - e.getHeightHint();
                break;
            case 1:
                i = (data[4] - e.getHeightHint())/2;
                break;
        }
        e.setBounds(i, 0, e.getHeightHint(),
                data[5]);
    }

    public final void setMarked(boolean b) {
        marked = b;
    }

    public final boolean isMarked() {
        return marked;
    }

    public final void setFocusTarget(boolean b) {
        focusable = b;
    }

    /**
     * Depth-first search for a group that is focusable (b true) or marked and carrying flag i (b
     * false): this group first, then visible child groups in order, each tried before its own
     * descendants.
     */
    public final LayoutGroup findNestedTarget(boolean b,
						     int i) {
        if ((this instanceof LayoutGroup)) {
            if (b) {
                if (focusable) {
                    return this;
                }
            } else if ((marked)
                    && (hasFlag(i))) {
                return this;
            }
        }
        int n1 = children.size();
        for (int n2 = 0; n2 < n1; n2++) {
            Widget w;
            if (((w = (Widget) children.elementAt(n2)) != null)
                    && (w.isVisible())
                    && ((w instanceof LayoutGroup))) {
                LayoutGroup o;
                LayoutGroup n;
                if (b) {
                    if ((n = (o = (LayoutGroup) w))
                            .focusable) {
                        return n;
                    }
                } else if ((n = (o = (LayoutGroup) w))
                        .marked) {
                    if (n.hasFlag(i)) {
                        return n;
                    }
                }
                LayoutGroup object5;
                if ((object5 = o
                        .findNestedTarget(b, i)) != null) {
                    return object5;
                }
            }
        }
        return null;
    }

    /**
     * Widget state is copied by the superclass method and the group state by copyStateTo.
     */
    public Widget copy() {
        LayoutGroup lg = new LayoutGroup(copyData());
        super.copyStateTo((Widget) lg);
        this.copyStateTo(lg);
        return lg;
    }

    /**
     * The frame and each child are duplicated through their own copy(), and layoutConfig through
     * Util.copyArray. addChild makes the new group the parent of the copied children. Listeners
     * and the focusable flag are not carried over.
     */
    protected final void copyStateTo(LayoutGroup lg) {
        lg.firstIndex = firstIndex;
        lg.lastIndex = lastIndex;
        if (frame != null) {
            lg.frame = (Plot) frame.copy();
        }
        lg.pinned = pinned;
        lg.layoutConfig = Util
                .copyArray(layoutConfig);
        lg.overflowing = overflowing;
        lg.marked = marked;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            lg.addChild(((Widget) children
                    .elementAt(i)).copy());
        }
    }
}
