/*
 * A list widget that shows a window of items in a fixed set of child slots and moves a single
 * selection among pressed, visible children. firstIndex and lastIndex mark which items the slots
 * show, and count is the total item count. pageUp and pageDown shift that window by one
 * slot-count, while setItems refills slot texts and tags. The four navigation handlers, gated by
 * marked and a flag bit, move the selection cyclically through all children or, for layout types 4
 * and 8, through one row or column, using setSelected.
 */
package unnamed;

import java.util.Vector;

public final class ScrollList extends IconWidget {
	public Widget selected;
	public int selectedIndex;
	/**
	 * Index of the selection held before the latest setSelected call.
	 */
	public int lastIndex2;
	/**
	 * Total number of items, which can exceed the number of child slots.
	 */
	private byte count;
	/**
	 * Per-slot lookup values matched by onViewportChanged; populateItems sets this to its flags
	 * argument.
	 */
	private int[] indices;
	private int[][] positions;

	public final void detachChildren() {
		if (children == null) {
			return;
		}
		layoutChildren();
	}

	/**
	 * Shows the first page: slot 0 holds item 0, and the window spans as many items as there are
	 * slots.
	 */
	private void layoutChildren() {
		firstIndex = 0;
		lastIndex = children.size() - 1;
	}

	public ScrollList(int[] values) {
		super(values);
		// marked must be true for the navigation handlers to do anything.
		setState(53);
		setMarked(true);
	}

	/**
	 * Collects the non-null children in the selected item's column (vertical) or row, remembers
	 * the selection's position in that subset, and steps cyclically within it. With 3 columns and
	 * selectedIndex 4 (row 1, column 1), a vertical move considers children 1, 4, 7 and so on.
	 */
	private void selectInColumn(boolean vertical, boolean forward) {
		if (selectedIndex < 0) {
			return;
		}
		int columns = getColumnCount();
		int row = selectedIndex / columns;
		int col = selectedIndex % columns;
		int pos = 0;
		int counter = 0;
		Vector vector = new Vector();
		for (int j = 0; j < children.size(); j++) {
			Widget w;
			if ((w = (Widget) children.elementAt(j)) != null) {
				if (vertical ? (j % columns) == col : (j / columns) == row) {
					vector.addElement(w);
					if (j == selectedIndex) {
						pos = counter;
					}
					counter++;
				}
			}
		}
		if (forward) {
			searchForward(vector, pos);
		} else {
			searchBackward(vector, pos);
		}
		if (selected != null && selected != vector.elementAt(0)) {
			vector.elementAt(vector.size() - 1);
		}
	}

	/**
	 * True when items lie before the window, so pageUp can move.
	 */
	private boolean refresh() {
		if (firstIndex > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when items remain past the window; with count 10 and lastIndex 9 it is false.
	 */
	private boolean dispatchLayoutFinished() {
		if (lastIndex < count - 1) {
			return true;
		}
		return false;
	}

	public final void pageUp(boolean z) {
		if (!refresh()) {
			return;
		}
		// The selection moves before the window shifts; searching backward from slot 0 wraps to
		// the last eligible slot.
		searchBackward(children, 0);
		// Shifts by one slot-count and clamps; with 4 slots and a window of 6..9 over 10 items,
		// pageUp gives 2..5.
		firstIndex -= children.size();
		if (firstIndex < 0) {
			firstIndex = 0;
		}
		lastIndex = firstIndex + children.size() - 1;
		if (lastIndex > count - 1) {
			lastIndex = count - 1;
		}
	}

	public final void pageDown(boolean z) {
		if (!dispatchLayoutFinished()) {
			return;
		}
		searchForward(children, children.size() - 1);
		// With 4 slots and a window of 0..3 over 10 items, pageDown gives 4..7. The next pageDown
		// gives 6..9, because lastIndex clamps to 9 and firstIndex follows it.
		lastIndex += children.size();
		if (lastIndex > count - 1) {
			lastIndex = count - 1;
		}
		firstIndex = lastIndex - children.size() + 1;
		if (firstIndex < 0) {
			firstIndex = 0;
		}
	}

	public final void setItems(String[] texts, Vector values, int selectValue) {
		if (texts == null) {
			return;
		}
		int length = texts.length;
		ScrollList list = this;
		list.count = (byte) length;
		if (list.children == null) {
			return;
		}
		// i1 becomes 1 only when selectValue appears in values. The window is then reset to the
		// first page so the loop below can page forward to it.
		int i1 = 0;
		if (selectValue != -1) {
			for (int i2 = 0; i2 < values.size(); i2++) {
				Object o;
				if ((o = values.elementAt(i2)) != null) {
					int intValue;
					if ((intValue = ((Integer) o).intValue()) == selectValue) {
						i1 = 1;
						layoutChildren();
						break;
					}
				}
			}
		}
		int i2 = 0;
		while (true) {
			for (int i3 = 0; i3 < list.children.size(); i3++) {
				ScrollingTextWidget label = (ScrollingTextWidget) list.getChild(i3);
				// Slot i3 shows item i3 + firstIndex. Slots past the end get null text and are
				// disabled, and tags come from values at the same absolute index.
				int i4 = i3 + list.firstIndex;
				String s = null;
				if (i4 >= 0 && i4 <= texts.length - 1) {
					s = texts[i4];
				}
				label.setText(s);
				if (!Util.isOutOfRange(i4, values)) {
					Object o = values.elementAt(i4);
					label.setTag(o);
					int intValue;
					if (o != null && (intValue = ((Integer) o).intValue()) == selectValue) {
						i2 = 1;
						list.setSelected(label);
					}
				}
				label.setEnabled(s != null);
			}
			// Stops after one fill unless the wanted value exists but was not on this page. Paging
			// also ends when no later page remains.
			if (i1 == 0 || i2 == 1) {
				return;
			}
			if (!list.dispatchLayoutFinished()) {
				return;
			}
			list.pageDown(true);
		}
	}

	public final void updateNavButtons(ScreenBuilder screen) {
		Widget prev;
		// Children 905 and 906 are enabled only when a previous or next page exists.
		if ((prev = (ScrollingTextWidget) screen.getChildById(905)) != null) {
			prev.setEnabled(refresh());
		}
		Widget next;
		if ((next = (ScrollingTextWidget) screen.getChildById(906)) != null) {
			next.setEnabled(dispatchLayoutFinished());
		}
	}

	public final void setItemCount(int n) {
		count = (byte) n;
	}

	public final void setIndices(int[] indices) {
		this.indices = indices;
	}

	// screen position (x, y) of each child, recorded by the screen after layout
	public final void setPositions(int[][] positions) {
		this.positions = positions;
	}

	public final void onViewportChanged(int position) {
		if (indices == null) {
			return;
		}
		// The position is mapped through GameUtil.keyCodeToIndex, and the first slot whose indices
		// entry equals the result is selected. No match leaves the selection unchanged.
		int index = GameUtil.keyCodeToIndex(position);
		for (int i1 = 0; i1 < indices.length; i1++) {
			if (indices[i1] == index) {
				setSelected(getChild(i1));
				return;
			}
		}
	}

	public final void onAttached() {
		if (!marked) {
			return;
		}
		if (!hasFlag(256)) {
			return;
		}
		// With bit 256 set, layout types 4 and 8 move backward within the current column; other
		// layouts step backward through all children.
		switch (layoutConfig[0]) {
		case 4:
		case 8:
			selectInColumn(true, false);
			break;
		default:
			dispatchChangeToChildren();
			break;
		}
	}

	public final void onDetached() {
		if (!marked) {
			return;
		}
		// Bit 512 moves forward, within the current column for layout types 4 and 8.
		if (!hasFlag(512)) {
			return;
		}
		switch (layoutConfig[0]) {
		case 4:
		case 8:
			selectInColumn(true, true);
			break;
		default:
			notifyListeners();
			break;
		}
	}

	public final void onFocusGained() {
		if (!marked) {
			return;
		}
		// Bits 1024 and 2048 move backward and forward within the current row for layout types 4
		// and 8.
		if (!hasFlag(1024)) {
			return;
		}
		switch (layoutConfig[0]) {
		case 4:
		case 8:
			selectInColumn(false, false);
			break;
		default:
			dispatchChangeToChildren();
			break;
		}
	}

	public final void onFocusLost() {
		if (!marked) {
			return;
		}
		if (!hasFlag(2048)) {
			return;
		}
		switch (layoutConfig[0]) {
		case 4:
		case 8:
			selectInColumn(false, true);
			break;
		default:
			notifyListeners();
			break;
		}
	}

	private void notifyListeners() {
		searchForward(children, selectedIndex);
	}

	/**
	 * Cyclic scan that starts after i and stops before returning to it. With 5 children and i 3,
	 * it checks 4, 0, 1, 2 and selects the first pressed, visible one; no match keeps the
	 * selection.
	 */
	private void searchForward(Vector vector, int i) {
		if (vector == null) {
			return;
		}
		int size = vector.size();
		for (int i1 = 1; i1 <= size - 1; i1++) {
			int i2;
			Widget w;
			if ((i2 = (i + i1) % size) >= 0) {
				if (i2 < size) {
					if ((w = (Widget) vector.elementAt(i2)) != null) {
						if (w.isPressed() && w.isVisible()) {
							setSelected(w);
							return;
						}
					}
				}
			}
		}
	}

	private void dispatchChangeToChildren() {
		searchBackward(children, selectedIndex);
	}

	private void searchBackward(Vector vector, int i) {
		if (vector == null) {
			return;
		}
		int size;
		// A single child is the only candidate, so it is selected if eligible instead of being
		// skipped as the start position.
		if ((size = vector.size()) == 1) {
			Widget w;
			if ((w = (Widget) vector.elementAt(0)) == null) {
				return;
			}
			if (w.isPressed() && w.isVisible()) {
				setSelected(w);
				return;
			}
			return;
		} else {
			// Scans backward with wrap-around; with 5 children and i 1, it checks 0, 4, 3, 2.
			for (int i1 = 1; i1 <= size - 1; i1++) {
				int i2;
				Widget w;
				if ((i2 = (i - i1 + size) % size) >= 0 && i2 < size && (w = (Widget) vector.elementAt(i2)) != null) {
					if (w.isPressed() && w.isVisible()) {
						setSelected(w);
						return;
					}
				}
			}
			return;
		}
	}

	/**
	 * position counts only pressed, visible children, so position 0 picks the first eligible one,
	 * and lastIndex2 is then made equal to selectedIndex. Out-of-range positions change nothing.
	 */
	public final void findChildById(int position) {
		ScrollList list = this;
		Vector vector = new Vector();
		for (int i1 = 0; i1 < list.children.size(); i1++) {
			Widget w;
			if ((w = (Widget) list.children.elementAt(i1)) != null) {
				if (w.isPressed() && w.isVisible()) {
					vector.addElement(w);
				}
			}
		}
		Vector vector1 = vector;
		if (vector.size() <= 0) {
			return;
		} else {
			if (position >= 0 && position < vector1.size()) {
				list.setSelected((Widget) vector1.elementAt(position));
				list.lastIndex2 = list.selectedIndex;
				return;
			}
			return;
		}
	}

	public final void selectNearest(int i) {
		Widget w;
		// Child i is taken when it is pressed, without a visibility check. Otherwise the search
		// falls back to earlier children, wrapping around.
		if ((w = getChild(i)) != null && w.isPressed()) {
			setSelected(w);
			return;
		}
		searchBackward(children, i);
	}

	public final void setSelected(Widget widget) {
		Widget previous = selected;
		selected = widget;
		lastIndex2 = selectedIndex;
		selectedIndex = indexOfChild(widget);
		// The parent adjusts its scroll only when there was a previous selection and the frame
		// reports progress above zero.
		if (previous != null && selected != null && selected.parent != null && frame != null) {
			if (frame.progress > 0) {
				selected.parent.adjustScroll(previous, widget);
			}
		}
		// Deselecting before selecting keeps a reselected widget in the selected state.
		applySelection(previous, false);
		applySelection(selected, true);
	}

	private static void applySelection(Widget widget, boolean on) {
		if (widget == null) {
			return;
		}
		widget.setSelected(on);
	}

	public final void populateItems(ScrollingTextWidget template, String[] texts, int offset) {
		populateItems(template, texts, null, null, offset);
	}

	public final void populateItems(ScrollingTextWidget template, String[] texts, int[] values, int[] flags, int offset) {
		if (template == null) {
			return;
		}
		if (texts == null) {
			return;
		}
		// The frame's height hint is added to shortened items before layout, and it is subtracted
		// from every child after layout when the list overflows.
		int i1 = 0;
		if (frame != null) {
			i1 = frame.getHeightHint();
		}
		int[] flagsCopy = flags;
		ScrollList list = this;
		list.indices = flagsCopy;
		for (int i2 = 0; i2 < texts.length; i2++) {
			String s = texts[i2];
			ScrollingTextWidget label;
			(label = (ScrollingTextWidget) template.copy()).setText(s);
			label.setRenderer(s);
			label.setTag(s);
			if (!Util.isOutOfRange(i2, values) && values[i2] >= 0) {
				label.setExtraValue(values[i2]);
			}
			if (!Util.isOutOfRange(i2, flags) && flags[i2] >= 0) {
				label.setRating((byte) flags[i2], 2048);
			}
			if (offset > 0) {
				// A positive offset smaller than the template's height makes the label's height
				// the offset plus the frame hint.
				if (offset < label.getHeightHint()) {
					label.setHeightHint(offset + i1);
				}
			}
			list.addChild(label);
		}
		list.layout();
		if (list.overflowing && list.getFrame() != null) {
			for (int i2 = 0; i2 < list.getChildCount(); i2++) {
				Widget w;
				(w = list.getChild(i2)).setHeightHint(w.getHeightHint() - i1);
			}
		}
		ScrollList list2 = this;
		// Selects the first pressed, visible child once the items are built.
		list2.findChildById(0);
	}

	public final boolean replaceChildren(Widget widget) {
		if (widget == null) {
			return false;
		}
		int childCount;
		// Removes children from the end so earlier indices stay valid, then adds the same number
		// of copies of the given widget.
		for (int i = (childCount = getChildCount()) - 1; i >= 0; i--) {
			removeChild(getChild(i), false);
		}

		for (int i = 0; i < childCount; i++) {
			addChild(widget.copy());
		}

		updateAndLayout();
		return true;
	}

	public final Widget copy() {
		// Builds a new list from copyData and copies state at each of the three class levels.
		int[] values = copyData();
		ScrollList list = new ScrollList(values);
		copyStateTo((Widget) list);
		copyStateTo((LayoutGroup) list);
		copyStateTo((IconWidget) list);
		return list;
	}
}
