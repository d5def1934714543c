package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScreenBuilder {
	private static int[][] indexTable;
	private static String[] labels;
	private static String[] hints;
	short kind = -1;
	private static Vector pending;
	private int counter = 0;
	private LayoutGroup container;
	private Hashtable attributes;
	private ScreenBuilder parent;
	private ScreenBuilder next;
	private Vector items = new Vector();
	private Widget focusWidget;
	private Widget focus;
	private Renderer context;
	private Object data;
	private static final Hashtable blockCache; // layout data cache
	private LayoutGroup listView;
	private int flags2; // last pointer x
	private int mode; // last pointer y
	private int dragDistance;
	private static Widget focused;
	private static short counter2;

	/**
	 * Builds the screen with layout 46, fills it and pushes it on the stack.
	 *
	 * @param name
	 *            Title text.
	 * @param detail
	 *            Description text.
	 * @param nodes
	 *            Rows, each an Object[] of a name and an optional Integer.
	 * @param drops
	 *            User data for each row (can be null).
	 * @param itemData
	 *            Items for the item slots (can be null).
	 * @param rarity
	 *            Kind of the new screen.
	 * @param p
	 *            The PageNavigator the portrait is taken from.
	 * @param prv
	 *            The parent ScreenBuilder.
	 * @return The new ScreenBuilder, or null when there is nothing to show.
	 */
	public static ScreenBuilder createScreen(String name, String detail,
			Vector nodes, Vector drops, GameItem[] itemData, byte rarity,
			PageNavigator p, ScreenBuilder parent) {
		// Needs either rows or a description.
		if ((nodes != null && nodes.size() > 0) || !Util.isEmpty(detail)) {

			ScreenBuilder screen = forId(46);
			screen.parent = parent;
			screen.context = Renderers.create();
			screen.kind = rarity;

			screen.data = p;

			// Inject data into the named widgets.
			fillItems(screen, name, detail, nodes, drops, itemData);

			// Perform the layout calculation.
			screen.layout();

			// Add screen to active stack.
			push(screen);

			GameActions.showGuide(2);
			return screen;
		}
		return null;
	}

	public static final void populate(ScreenBuilder screen,
			String name, String detail, Vector nodes, Vector drops) {
		ScrollList l;
		if ((l = (ScrollList) screen.getChildById(6)) != null) {
			l.relayout();
		}
		fillItems(screen, name, detail, nodes, drops, null);
	}

	private static final void fillItems(ScreenBuilder screen, String name,
			String detail, Vector nodes, Vector drops, GameItem[] itemData) {

		try {
			LayoutGroup l;
			// Access the root container (Container ID 3).
			if ((l = (LayoutGroup) screen.getChildById(3)) == null)
				return;
			boolean isDrop = screen.kind == 15;
			ScrollList topInfoPanel = (ScrollList) screen.getChildById(6);
			// Template for the rows
			ScrollingTextWidget sourceRend = (ScrollingTextWidget) screen
					.getChildById(8);
			ScrollingTextWidget textRend;
			// Title
			if ((textRend = (ScrollingTextWidget) screen.getChildById(1)) != null) {
				textRend.setText(name);
			}

			AvatarView portrait;
			if ((portrait = (AvatarView) screen.getChildById(2)) != null) {
				// Fetch portrait from PageNavigator data context.
				PageNavigator pg = (PageNavigator) screen.data;
				Unit2 u = null;
				if (pg != null) {
					u = pg.getUnit();
				}
				if (u != null) {
					Sprite sl = u.getCurrentFrame();
					portrait.setAnimation(Sprite.derive(sl, true));
				}

				if (isDrop) {
					int slotX = 0;
					if (Sync.image != null) {
						// 居中
						slotX = (Sync.image.getWidth() - portrait
								.getWidth()) / 2 - 10;
						if (slotX < 0)
							slotX = 0;
					}
					portrait.setAnimation(Sprite.fromImage(
							Sync.image), true);
					portrait.setImageOffset(slotX, 0);
					portrait.setMirrored(false);
				}
			}
			LayoutGroup descGroup = (LayoutGroup) screen.getChildById(4);
			ScrollTextPanel descPanel;
			if ((descPanel = (ScrollTextPanel) screen.getChildById(5)) != null) {
				if ((itemData == null || itemData.length <= 0)
						&& nodes.size() <= 2 && sourceRend != null
						&& topInfoPanel != null) {
					int available = topInfoPanel.getAreaHeight()
							- (nodes.size() * sourceRend.getRowHeight());
					// Give the spare height to the description.
					if (available > 0) {
						descPanel.setAreaHeight(descPanel.getAreaHeight()
								+ available);
						descPanel.setClipHeight(descPanel.getAreaHeight());
					}
				}
				// 描述
				descPanel.setText(detail);
			}

			// Remove the description block when there is no description.
			if (Util.isEmpty(detail)) {
				descPanel.setAreaHeight(0);
				descPanel.setClipHeight(0);
				l.removeChild(descPanel, false);
			}
			ScrollList detailList;
			detailList = (ScrollList) screen.getChildById(7);
			if (itemData != null && itemData.length > 0) {
				for (int i = 0; i < detailList.getChildCount(); i++) {
					GameItem item = null;
					ScrollingTextWidget itemText = (ScrollingTextWidget) detailList
							.getChild(i);
					if (itemText != null && itemText.getId() == 9) {
						if (i >= itemData.length) {
							itemText.setImageIndex(0);
							itemText.setText("");
						} else {
							item = itemData[i];
							if (item != null) {
								itemText.setRenderer(item.getRenderer());
								itemText.setUserData(item);
							}
						}
					}
				}
				detailList.findChildById(0);
			} else {
				// No items: hide the whole block.
				detailList.setAreaHeight(0);
				detailList.setClipHeight(0);
				l.removeChild(detailList, false);
			}
			int total = 0;
			if (descGroup != null) {
				total += descGroup.getAreaHeight();
			}
			if (descPanel != null) {
				total += descPanel.getHeight();
			}
			if (detailList != null) {
				total += detailList.getAreaHeight();
			}

			// With many rows the list takes the rest of the screen height.
			if (nodes.size() > 2 && sourceRend != null && topInfoPanel != null) {
				total = MainCanvas.screenHeight - total - 30;
				topInfoPanel.setAreaHeight(total);

			}

			for (int i = 0; i < nodes.size(); i++) {
				Object[] entry = (Object[]) nodes.elementAt(i);
				if (entry == null)
					continue;
				ScrollingTextWidget row = (ScrollingTextWidget) sourceRend
						.copy();
				// 名称
				String uiString = (String) entry[0];
				int drawKey;
				if (isDrop && entry.length > 1 && (drawKey = (Integer) entry[1]) > 0) {
					uiString += "(" + drawKey + ")";
				}

				row.setText(uiString);
				if (entry.length > 1 && !isDrop) {
					row.setRating(((Integer) entry[1]).byteValue(), 1024);
				}

				Object userData = null;
				if (drops != null && drops.size() > 0) {
					userData = drops.elementAt(i);
				}
				row.setUserData(userData);

				topInfoPanel.addChild(row);
			}
			topInfoPanel.findChildById(0);
		} catch (Exception e) {
			// Layout errors are ignored.
		}
	}

	/**
	 * Creates a ScreenBuilder for a layout id and loads its layout.
	 *
	 * @param id
	 *            The layout id to load.
	 * @return The new ScreenBuilder; its container is null when loading
	 *         failed.
	 */
	public static ScreenBuilder forId(int id) {
		ScreenBuilder builder = new ScreenBuilder(true);
		builder.counter = id;
		builder.container = loadBlock(builder, id);

		return builder;
	}

	private static final LayoutGroup loadBlock(ScreenBuilder builder,
			int id) {
		try {
			Integer key;
			// Clear the cache once it holds 10 entries.
			if (blockCache.size() >= 10) {
				blockCache.clear();
			}

			byte[] data;
			data = (byte[]) blockCache.get(key = new Integer(id));
			if (data == null) {
				data = ResourceLoader.getUiImage(id);
				blockCache.put(key, data);
			}
			ByteArrayInputStream cache = new ByteArrayInputStream(data);
			DataInputStream is2 = new DataInputStream(cache);
			builder.items = MapReader.readList(builder, is2);
			// Construct the widget tree from the stream.
			return (LayoutGroup) MapReader.readNode(builder, is2);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Performs the layout.
	 * 1. Updates internal bounds of children.
	 * 2. Lays the container out.
	 * 3. Centers the container on the screen.
	 */
	public final void layout() {
		if (this.container == null)
			return;

		this.container.updateBounds();

		this.container.layout();

		LayoutGroup root;
		int width = (root = this.container).getWidth();
		int height = root.getHeight();
		// Default coordinates (top-left).
		int x = 0;
		int y = 0;
		// If the screen is wider than the layout, center horizontally.
		if (MainCanvas.screenWidth > width) {
			x = (MainCanvas.screenWidth - width) / 2;
		}

		// If the screen is taller than the layout, center vertically.
		if (MainCanvas.screenHeight > height) {
			y = (MainCanvas.screenHeight - height) / 2;
		}
		root.setPosition(x, y);
	}

	private static void updateDisplayState() {
		UiPainter.enabled = true;
		for (int i = 0; i < pending.size(); i++) {
			ScreenBuilder builder;
			if ((builder = (ScreenBuilder) pending.elementAt(i)) != null
					&& builder.getLevel() == 1) {
				UiPainter.enabled = false;
				return;
			}
		}
	}

	/**
	 * Pushes a screen on top of the screen stack.
	 *
	 * @param builder
	 *            The screen to push.
	 */
	public static void push(ScreenBuilder builder) {
		// Ignore null inputs.
		if (builder == null)
			return;
		// Add to the end of the stack (Top layer).
		pending.addElement(builder);

		updateDisplayState();
	}

	// Unregisters a specific widget tree from the active interface stack.

	public static void pop(ScreenBuilder builder) {
		if (builder == null)
			return;
		pending.removeElement(builder);

		if (pending.isEmpty()) {
			UiPainter.clearCaches();
			GlyphFont.clearCache();
			UiPainter.enabled = true;
		}

		updateDisplayState();
	}

	public static ScreenBuilder peek() {
		if (pending.isEmpty())
			return null;
		return (ScreenBuilder) pending.lastElement();
	}

	public static ScreenBuilder findById(int counter) {
		return findByIdAndType(counter, -1);
	}

	/**
	 * Finds the lowest screen on the stack with the given layout id and, unless
	 * kind is -1, the given kind.
	 */
	public static ScreenBuilder findByIdAndType(int counter, int kind) {
		if (pending.isEmpty())
			return null;
		for (int i = 0; i < pending.size(); i++) {
			ScreenBuilder c;
			if ((c = (ScreenBuilder) pending.elementAt(i)) != null
					&& c.counter == counter) {
				// If kind is specified, it must match
				if (kind != -1 && kind != c.kind) {
					continue;
				}
				return c;
			}
		}
		return null;
	}

	// Sends event 111 to the screen with layout 44.
	public static void handleBack(int i, int i0) {
		ScreenBuilder ui = null;
		if ((ui = findByIdAndType(44, -1)) != null) {
			ui.dispatchEvent(111);
		}
	}

	/**
	 * Checks if there is at least one screen currently active in the stack.
	 *
	 * @return boolean True if screen stack is not empty.
	 */
	public static boolean hasCurrent() {
		return peek() != null;
	}

	/**
	 * Removes every screen with layout id 16.
	 *
	 * @param dataKey
	 *            Not used.
	 */
	public static void removeByKey(int dataKey) {
		removeMatching(16, -1);
	}

	/**
	 * Iterates the stack (backwards) and removes any screen matching both ID and
	 * kind.
	 *
	 * @param screenId
	 *            The target UI ID to remove.
	 * @param screenKind
	 *            The target UI Kind to filter, or -1 for any.
	 */
	public static void removeMatching(int screenId, int screenKind) {
		if (pending.isEmpty())
			return;
		// Process stack from top (index n-1) down to bottom.
		for (int i = pending.size() - 1; i >= 0; i--) {
			ScreenBuilder ui = null;
			if ((ui = (ScreenBuilder) pending.elementAt(i)) != null
					&& ui.counter == screenId) {
				// Match ScreenId. Check Kind filter.
				if (screenKind != -1 && screenKind != ui.kind) {
					continue;
				}
				pop(ui);
			}
		}
	}

	/**
	 * Explicitly pops the top-most interface.
	 */
	public static void popCurrent() {
		if (pending.isEmpty())
			return;
		ScreenBuilder top = null;
		// Pop the absolute end of the list (Top layer).
		pop(top = (ScreenBuilder) pending
				.lastElement());
	}

	// Dismisses every screen on the stack, top first.
	public static void clearStack() {
		while (!pending.isEmpty()) {
			ScreenBuilder topUi = (ScreenBuilder) pending.lastElement();
			if (topUi != null) {
				switch (topUi.counter) {
				case 2:
				case 3:
				case 54:
				case 67:
					topUi.dispatchEvent(14);
					break;
				case 14:
				case 15:
				case 21:
					topUi.setFlag(true, 2);
					break;
				}
			}
			pop(topUi);
		}
	}

	/**
	 * Paints the layout, and the screen behind when flag 64 is set.
	 */
	public final void paint(Graphics g) {
		// If layout failed to load or hidden, exit immediately.
		if (container == null) {
			return;
		}
		if (!container.isVisible())
			return;
		container.render();
		if (hasFlag(64) && next != null) {
			next.paint(g);
		}
	}

	// Selects a widget in its parent list and does the same for each parent.
	public static final void handleItemEvent(Widget source) {
		if (source == null) {
			return;
		}
		if (!source.isFocusable()) {
			return;
		}
		LayoutGroup o = null;
		if ((o = source.getParent()) == null)
			return;
		if (o instanceof ScrollList) {
			((ScrollList) o).select(source);
		}
		handleItemEvent(o);
	}

	// Dispatches a key code to the interface logic tree.
	public final void handleKey(int keyCode) {
		if (container == null)
			return;
		// A key code of 0 takes the held key on screen 3.
		if (keyCode == 0) {
			if (MainCanvas.isKeyHeld()) {
				int initCode = 0;
				switch (this.counter) {
				case 3:
					initCode = MainCanvas.heldKey;
					break;
				}
				keyCode = initCode;
			}
			if (keyCode == 0)
				return;
		}
		switch (counter) {
		case 2:
		case 3:
		case 7:
		case 14:
		case 21:
		case 37:
		case 44:
		case 52:
		case 54:
		case 62:
		case 63:
		case 66:
		case 67:
		case 74:
		case 79:
		case 88:
		case 92:
		case 94:
		case 95:
		case 96:
		case 97:
		case 98:
		case 101:
		case 103:
		case 104:
		case 106:
		case 117:
		case 130:
		case 151:
		case 160:
		case 173:
		case 205:
		case 213:
		case 214:
		case 215:
		case 216:
		case 217:
			if (keyCode == -7) {
				dispatchEvent(1);
				return;
			}
			break;
		}
		LayoutGroup ti = null;
		// Map raw key code to a navigation action.
		switch (keyCode) {
		case -7:
			if (context != null) {
				try {
					context.onBack(this);
				} catch (Exception e) {
				}
			}
			break;
		case -6:
		case 53:
			dispatchEvent(0);
			break;
		case 35:
		case 42:
		case 48:
		case 49:
		case 51:
		case 55:
		case 57:
			if ((ti = container.findNestedTarget(true, 0)) != null) {
				ti.onKey(keyCode);
				dispatchEvent(0);
			}
			break;
		case 50:
			if ((ti = container.findNestedTarget(false, 256)) != null) {
				ti.moveUp();
			}
			break;
		case 52:
			if ((ti = container.findNestedTarget(false, 1024)) != null) {
				ti.moveLeft();
			}
			break;
		case 54:
			if ((ti = container.findNestedTarget(false, 2048)) != null) {
				ti.moveRight();
			}
			break;
		case 56:
			if ((ti = container.findNestedTarget(false, 512)) != null) {
				ti.moveDown();
			}
			break;
		}
		if (ti != null && ti instanceof ScrollList) {
			setCurrent(((ScrollList) ti).selected);
		}
		int keyToUse = keyCode;
		try {
			switch (this.container.getId()) {
			case 500:
			case 509:
			case 512:
			case 513:
			case 514:
			case 515: {
				Widget sel;
				if ((sel = this.focus) != null) {
					Widget owner;
					if (this.focusWidget != sel && (owner = sel.getOwner()) != null) {
						switch (owner.getId()) {
						case 30:
							swapItems(true);
							break;
						case 32:
							loadSlots(this, (SlotModel) this.container.getModel());
							ScrollList list = (ScrollList) getChildById(34);
							list.findChildById(0);
							swapItems(false);
							break;
						case 34:
							swapItems(false);
							break;
						case 240:
							if (this.container.getId() == 500 && getListChild(32) != null) {
								refreshSlots(this, this.container.getModel(), false);
							}
							return;
						default:
							return;
						}
						break;
					}
				}
				return;
			}
			case 502:
				dispatchSelect(false);
				return;
			case 504:
			case 508:
				if (null != ti && null != (ScrollList) ti) {
					Object ad = this.container.getData(0);
					if (ad != null && ad instanceof SelectionFrame) {
						ScrollList sel = this.getListChild(11);
						if (null != sel && null != sel.selected
								&& 16 != sel.selected.getId()) {
							((SelectionFrame) ad).active = false;
						}
					}
				}
				if (keyToUse == 50) {
					dispatchEvent(4);
					return;
				}
				if (keyToUse == 56) {
					dispatchEvent(5);
				}
				break;
			case 505:
				if (this.focus != null) {
					switch (this.focus.getId()) {
					case 3:
						updatePageCounter(this, 1, true);
						break;
					case 5:
						updatePageCounter(this, -1, false);
						break;
					case 6:
						updatePageCounter(this, 1, false);
						break;
					case 8:
						dispatchEvent(1);
						return;
					default:
						return;
					}
				} else {
					return;
				}
				break;
			case 507:
				dispatchSelect(true);
				return;
			case 511:
				if (keyToUse == 52) {
					dispatchEvent(2);
					return;
				}
				if (keyToUse == 54) {
					dispatchEvent(3);
					return;
				}
				break;
			case 516:
			case 12709:
			case 12817:
				return;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Clears the selection of one of the lists 34 and 30 and refreshes the
	 * view with the selection of the other one.
	 *
	 * @param highs0
	 *            true to clear list 34 and use list 30, false for the reverse.
	 */
	private void swapItems(boolean highs0) {
		ScrollList secondList = (ScrollList) this.getChildById(34);
		ScrollList firstList = (ScrollList) this.getChildById(30);
		Widget chosen;
		if (highs0) {
			if (secondList != null) {
				secondList.select((Widget) null);
			}
			chosen = firstList.selected;
		} else {
			if (firstList != null) {
				firstList.select((Widget) null);
			}
			chosen = secondList.selected;
		}

		refreshView(this, chosen);
	}

	/**
	 * Opens the attribute panel for the focused widget when its owner has id 2.
	 *
	 * @param inner
	 *            true for the detailed view.
	 */
	private void dispatchSelect(boolean inner) {
		Widget sel;
		if ((sel = this.focus) == null) {
			return;
		}
		if (this.focusWidget == sel) {
			return;
		}
		Widget owner;
		if ((owner = sel.getOwner()) == null)
			return;
		switch (owner.getId()) {
		case 2:
			if (inner) {
				AttributePanel.showEntityDetailed(this,
						this.container.getModel(), sel.getId(),
						true);
				return;
			}
			AttributePanel.showEntity(this,
					this.container.getModel(), sel.getId(),
					true);
			break;
		}
	}

	/**
	 * Runs one frame of the top screen.
	 * 1. Closes it when it has no layout, else updates the layout.
	 * 2. Handles pointer press, drag, release and hold.
	 * 3. Handles the pending key.
	 * 4. Removes the screen once it is marked closed.
	 */
	public static void update() {
		ScreenBuilder me; // Current screen
		if ((me = peek()) == null) {
			return;
		}

		if (me.container == null) {
			// Nothing to show: close the screen.
			me.setFlag(true, 2);
		} else if (me.container.isVisible()) {
			me.container.update();
		}
		if (!me.hasFlag(2) && me.hasFlag(1)) {
			int lockX, lockY;
			// Pointer pressed: find the scrollable under it and reset the drag state.
			if (me.container != null) {
				lockX = MainCanvas.pointerX(MainCanvas.pressPointer);
				lockY = MainCanvas.pointerY(MainCanvas.pressPointer);
				if (lockX != -1 && lockY != -1) {
					me.listView = null;
					me.setFlag(false, 4);
					Widget pressed;
					if ((pressed = me.container.findScrollableAt(lockX, lockY)) != null) {
						if (pressed instanceof LayoutGroup) {
							me.listView = (LayoutGroup) pressed;
						} else if (pressed instanceof Plot) {
							me.listView = ((Plot) pressed).getParent();
							me.setFlag(true, 4);
						}
					}
					me.flags2 = lockX;
					me.mode = lockY;
					me.dragDistance = 0;
					counter2 = 0;
					me.setFlag(false, 32);
					focused = null;
					MainCanvas.pressPointer = Integer.MIN_VALUE;
				}
			}

			// Pointer dragged: scroll the list under the pointer.
			if (me.container != null) {
				lockX = MainCanvas.pointerX(MainCanvas.dragPointer);
				lockY = MainCanvas.pointerY(MainCanvas.dragPointer);
				if (lockX != -1 && lockY != -1) {
					int slideDistance;
					int dx = Math.abs(slideDistance = lockY - me.mode)
							+ Math.abs(lockX - me.flags2);
					if (me.listView != null) {
						me.dragDistance += dx;
					}
					// A long enough drag is no longer a hold.
					if ((counter2 += dx) >= 30) {
						MainCanvas.cancelHold();
					}
					me.flags2 = lockX;
					me.mode = lockY;
					if (me.listView != null) {
						Plot scrollBar;
						int single;
						if ((scrollBar = me.listView.getScrollBar()) != null
								&& (single = scrollBar.getHeight() - 30) > 0) {
							slideDistance = slideDistance * scrollBar.getScrollRange()
									/ single;
						}
						if (me.hasFlag(4)) {
							slideDistance = -slideDistance;
						}
						me.listView.scrollBy(0, slideDistance);
					}
					MainCanvas.dragPointer = Integer.MIN_VALUE;
				}
			}

			// Pointer released: click.
			if (me.container != null) {
				lockX = MainCanvas.pointerX(MainCanvas.releasePointer);
				lockY = MainCanvas.pointerY(MainCanvas.releasePointer);

				if (lockX != -1 && lockY != -1) {
					UiPainter.markTouch(lockX, lockY, 1);
					me.setFlag(true, 8);

					Widget hit = me.container.findWidgetAt(lockX, lockY);
					Widget host;

					// On these screens a child widget wins when the pointer is inside it.
					if (me.counter == 64
							&& hit != null
							&& hit.getId() == 8
							&& (host = me.getChildById(4)) != null
							&& Util.contains(host.getX(), host.getY(), host
									.getWidth(), host.getHeight(), lockX, lockY)) {
						hit = host;
					}
					if (me.counter == 37 || me.counter == 119) {
						if (hit != null && hit.getId() == 11902
								&& (host = me.getChildById(11912)) != null
								&& Util.contains(host.getX(), host.getY(), host
										.getWidth(), host.getHeight(), lockX, lockY)) {
							hit = host;
						}
					}
					if (me.counter == 171 && hit != null && hit.getId() == 17104
							&& (host = me.getChildById(17109)) != null
							&& Util.contains(host.getX(), host.getY(), host
									.getWidth(), host.getHeight(), lockX, lockY)) {
						hit = host;
					}
					me.setCurrent(hit);
					if (hit == null) {
						// Pass the click to the screen behind.
						Widget behind;
						ScreenBuilder ui = me.next;
						if (ui == null) {
							behind = null;
						} else {
							LayoutGroup main = ui.container;
							if (main == null) {
								behind = null;
							} else {
								Widget found;
								if ((found = main.findWidgetAt(lockX, lockY)) == null) {
									behind = null;
								} else {
									me.next.setCurrent(found);
									me.next.dispatchEvent(0);
									behind = found;
								}
							}
						}

						// A click outside the layout goes back.
						if (behind == null
								&& me.dragDistance < 30
								&& me.hasFlag(16)
								&& !Util.contains(me.container.getX(),
										me.container.getY(),
										me.container.getWidth(),
										me.container.getHeight(), lockX, lockY)
								&& me.getLevel() != 1) {
							me.handleKey(-7);
						}
					} else if (hit instanceof Plot) {
						Plot scroller;
						LayoutGroup list;
						if (me.dragDistance <= 10
								&& (list = (scroller = (Plot) hit).getParent()) != null) {
							if (scroller.isUpperHit(lockX, lockY)) {
								list.pageUp();
							} else {
								list.pageDown();
							}
						}
					} else if (me.dragDistance < 30) {
						handleItemEvent(hit);
						if (hit.getId() == 998) {
							me.handleKey(-7);
						} else {
							me.handleKey(53);
						}
					}
				}
			}

			// Pointer held: pick the widget under it once.
			if (MainCanvas.isHolding()) {
				lockX = MainCanvas.pointerX(MainCanvas.holdPointer);
				lockY = MainCanvas.pointerY(MainCanvas.holdPointer);
				if (lockX != -1 && lockY != -1) {
					if (!me.hasFlag(32)) {
						focused = me.container.findHoldTargetAt(lockX, lockY);
						me.setFlag(true, 32);
					}

					if (focused != null) {
						me.setCurrent(focused);
						handleItemEvent(focused);
						me.dispatchEvent(0);
					}
				}
			}

			me.handleKey(MainCanvas.lastKey);

			// Input Flush.
			MainCanvas.lastKey = 0;
			if (MainCanvas.releasePointer != Integer.MIN_VALUE) {
				MainCanvas.clearRelease();
			}
		}

		// Remove the screen if it was marked for disposal.
		if (me.hasFlag(2)) {
			pop(me);
		}
	}
}
