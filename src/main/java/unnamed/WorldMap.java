/*
 * A pannable world map that shows location nodes on a single static instance. open fetches the
 * node list, builds the instance and changes the game state, and tick and paint do nothing until
 * that has happened. tick feeds key and touch input into node selection and dragging, and eases
 * the map offset toward its target. Choosing a node that is already selected, or tapping near one,
 * requests that node's entries and pushes them in popup 109. renderAt turns choices in that popup
 * into a titled menu, and handles the menu's action as a server request.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * World map overlay screen.
 * Shows locations as nodes on a map; selecting a node opens a popup listing its entries.
 */
public final class WorldMap implements Renderer {

    /**
     * Set by open once a node-list reply arrives, and cleared by close.
     */
    private static WorldMap instance = null;

    /**
     * Overlay screen 110. It can be null, so every use checks it first.
     */
    private ScreenBuilder dialog;

    // ---- Map image ----

    private Image mapImage;

    // ---- Map node data ----

    // Command2.x/y = position, Command2.title = label, Command2.id = node ID
    private Vector nodes = new Vector();

    // Currently selected node
    private Quest3 selected;

    // Icon frame used when drawing node markers
    private byte kind;

    // ---- Geometry ----

    private int screenWidth = 320;
    /**
     * Map extent used as the bounds for selection and camera clamping, so centerX and centerY
     * start at 160 and 240.
     */
    private int screenHeight = 480;
    private int centerX = screenWidth / 2;
    private int centerY = screenHeight / 2;
    /**
     * Screen position of the map origin: a node is drawn at its world position plus this offset.
     * Dragging keeps it between minX and 0.
     */
    private int offsetX;
    private int offsetY;

    // ---- Scroll / drag state ----

    private int targetX;
    /**
     * Position the offset moves toward each tick. setTarget sets it, and dragging sets it equal to
     * the offset so smoothing does not pull the map back.
     */
    private int targetY;
    /**
     * With a 240-wide device, minX = 240 - 320 = -80, so offsetX can drag between -80 and 0. A
     * value of zero or more turns dragging off on that axis.
     */
    private int minX;
    private int minY;
    private int touchX;
    private int touchY;
    /**
     * Sum of the x and y movement since the last press. A release only counts as a tap while this
     * is below 30.
     */
    private int dragDistance;

    // =========================================================
    // Static lifecycle
    // =========================================================

    public static void open() {
        // Request map node list
        PacketBuffer request = PacketBuilder.buildPlainRequestR();
        // If the send fails or no reply arrives, no new map is built and instance keeps its old
        // value.
        if (!PacketBuilder.sendBlocking(request)) {
            return;
        }

        PacketBuffer response = PacketBuilder.getLastPacket();
        if (response == null) {
            return;
        }

        // The constructor loads the image and attaches dialog 110 before the node list is read.
        WorldMap map = new WorldMap();
        instance = map;

        Vector nodes = map.nodes;
        nodes.removeAllElements();

        // Each record holds an unsigned byte id, a title string, x and y shorts and a flags byte.
        int count = response.readByte();
        int i = 0;

        while (i < count) {
            short pageId = Util.toUnsigned(response.readByte());
            String title = response.readString();
            short nodeX = response.readShort();
            short nodeY = response.readShort();
            byte flags = response.readByte();

            // Later code reads these back as minValue for the id, maxValue and step for x and y,
            // and members for the title.
            Quest3 node = Quest3.createRange(pageId, nodeX, nodeY, title, flags);
            nodes.addElement(node);

            i++;
        }

        // The state changes only after every node has been parsed.
        GameActions.requestState(60);
    }

    protected WorldMap() {
        mapImage = GameUtil.loadImage("/common/wm.png");
        kind = 2;
        dialog = ScreenBuilder.forId(110);
        if (dialog != null) {
            dialog.setUserData(this);
            dialog.layout();
            DialogManager.attach(dialog, false);
        }
        // Snaps the view straight to the map centre, with no easing on the first frame.
        setTarget(centerX, centerY, true);
        // Negative when the map is larger than the screen; limits dragging
        minX = MainCanvas.screenWidth - screenWidth;
        minY = MainCanvas.screenHeight - screenHeight;
    }

    public static void close() {
        instance = null;
    }

    public static void tick(int frame) {
        WorldMap map = instance;
        if (map == null) {
            return;
        }

        WorldMap m = map;

        // ---- Keyboard input ----
        m.handleKey(frame);

        // ---- Touch input ----

        // Touch down: record start position
        int tx = MainCanvas.unpackX(MainCanvas.pressedPos);
        int ty = MainCanvas.unpackY(MainCanvas.pressedPos);
        if (tx != -1 && ty != -1) {
            m.touchX = tx;
            m.touchY = ty;
            m.dragDistance = 0;
            MainCanvas.pressedPos = Integer.MIN_VALUE;
        }

        // Touch move: drag the map
        int mx = MainCanvas.unpackX(MainCanvas.dragPos);
        int my = MainCanvas.unpackY(MainCanvas.dragPos);
        if (mx != -1 && my != -1) {
            // The delta runs from the last touch point, not from the press, because touchX and
            // touchY are updated after each move.
            int deltaX = mx - m.touchX;
            int deltaY = my - m.touchY;
            m.dragDistance += Math.abs(deltaX) + Math.abs(deltaY);

            if (m.minX < 0) {
                m.offsetX = Util.addClamped(m.offsetX, deltaX, m.minX, 0);
                m.targetX = m.offsetX;
            }
            if (m.minY < 0) {
                m.offsetY = Util.addClamped(m.offsetY, deltaY, m.minY, 0);
                m.targetY = m.offsetY;
            }

            m.touchX = mx;
            m.touchY = my;
            MainCanvas.dragPos = Integer.MIN_VALUE;
        }

        // Touch up: click (if not a drag)
        int ux = MainCanvas.unpackX(MainCanvas.releasePos);
        int uy = MainCanvas.unpackY(MainCanvas.releasePos);
        if (ux != -1 && uy != -1) {
            // A press followed by moves of 12 and 10 pixels totals 22, so the release still
            // selects. A total of 30 or more treats it as a drag and ignores the release.
            if (m.dragDistance < 30) {
                boolean handled = false;

                if (m.dialog != null) {
                    LayoutGroup view = m.dialog.getView();
                    if (view != null) {
                        // The dialog gets the tap first. A hit with extra value 998 goes to
                        // handleKey(-7), which leaves the screen, and any other hit forwards key 0
                        // to the dialog.
                        Widget hit = view.findClickTarget(ux, uy);
                        if (hit != null) {
                            m.dialog.handleItemEvent(hit);

                            // Special: back button
                            if (hit.getExtraValue() == 998) {
                                m.handleKey(-7);
                            } else {
                                m.dialog.handleKey(0);
                            }

                            handled = true;
                        }
                    }
                }

                if (!handled) {
                    // World-space coordinate relative to the map origin
                    m.selectNearestWithin(ux - m.offsetX, uy - m.offsetY, null, true);
                }
            }
        }

        // ---- PacketBuilder heartbeat ----
        PacketBuilder.heartbeat();

        // ---- Camera smoothing ----
        if (m.targetX != m.offsetX || m.targetY != m.offsetY) {
            m.offsetX = Util.approach(m.offsetX, m.targetX, false);
            m.offsetY = Util.approach(m.offsetY, m.targetY, false);
        }
    }

    public static void paint(Graphics g) {
        WorldMap map = instance;
        if (map == null) {
            return;
        }

        WorldMap m = map;
        UiPainter.clearScreen(g);

        // Draw the map image anchored to the current offset
        GameUtil.drawAnchored(g, m.mapImage, m.offsetX, m.offsetY, 20);

        // Draw all map nodes
        Vector nodes = m.nodes;
        for (int i = 0; i < nodes.size(); i++) {
            Quest3 node = (Quest3) nodes.elementAt(i);
            if (node == null) {
                continue;
            }

            int screenX = node.maxValue + m.offsetX;
            int screenY = node.step + m.offsetY;
            String title = node.members;

            // The 8-pixel dot is centred on the node by drawing it from 4 pixels up and to the
            // left.
            int dotLeft = screenX - 4;
            int dotTop = screenY - 4;

            g.setColor(16762368);
            g.fillArc(dotLeft, dotTop, 8, 8, 0, 360);

            // Selected node: highlight ring and label below
            if (node == m.selected) {
                // The ring only shows on frames where blink is 1, so it flashes. The label is
                // centred below the dot (anchor 17 is TOP|HCENTER).
                if (MainCanvas.blink == 1) {
                    g.setColor(65488);
                    g.fillArc(dotLeft - 1, dotTop - 1, 10, 10, 0, 360);
                }
                UiPainter.drawOutlinedText(g, 0, 0xFFFFFF, title, screenX, screenY + 8, 17);
            }

            // Badge drawn above the marker
            switch (node.getFlags()) {
                case 1: {
                    ByteTable star = UiPainter.sheet11;
                    if (star != null) {
                        star.paint(g, m.kind, screenX, dotTop - 2 - MainCanvas.blink, false, 0, 33);
                    }
                    break;
                }

                case 2:
                    g.setColor(10551283);
                    g.drawString("(完成)", screenX, dotTop, 33);
                    break;

                default:
                    break;
            }
        }

        // Overlay dialog on top
        if (m.dialog != null) {
            // The dialog is drawn last so it covers the map and the markers.
            m.dialog.paintAll(g);
        }
    }

    // =========================================================
    // Private — navigation helpers
    // =========================================================

    /** Calls selectNearestWithin with isSelect=false (keyboard / navigation). */
    private void selectNearest(int cursorX, int cursorY, Quest3 exclude) {
        selectNearestWithin(cursorX, cursorY, exclude, false);
    }

    /**
     * Find the nearest node to (cursorX, cursorY) in world space.
     * When isSelect is true, or the nearest node is already selected, its popup is opened.
     */
    private void selectNearestWithin(int cursorX, int cursorY, Quest3 exclude, boolean isSelect) {
        // Points outside the 320x480 map are ignored, so moving the cursor 50 past a node at the
        // edge selects nothing.
        if (!Util.contains(0, 0, screenWidth, screenHeight, cursorX, cursorY)) {
            return;
        }

        Quest3 nearest = null;
        // Distance is measured as x difference plus y difference.
        int nearestDist = 9999;

        for (int i = 0; i < nodes.size(); i++) {
            Quest3 node = (Quest3) nodes.elementAt(i);
            if (node != null && (exclude == null || node != exclude)) {
                int nodeX = node.maxValue;
                int nodeY = node.step;
                int dist = Math.abs(nodeX - cursorX) + Math.abs(nodeY - cursorY);

                // In select mode, only consider nodes within a distance of 80
                boolean eligible = !isSelect || dist < 80;
                // With isSelect, a tap at (100,100) passes over a node at (150,140), because 50 +
                // 40 = 90 is not below 80. When navigating there is no radius limit.
                if (eligible && dist < nearestDist) {
                    nearestDist = dist;
                    nearest = node;
                }
            }
        }

        if (nearest == null) {
            return;
        }

        // In select mode nearest is made selected before the comparison, so every tap near a node
        // opens it. When navigating it opens only if the nearest node is already the selection,
        // and otherwise only moves the selection.
        if (isSelect) {
            selected = nearest;
        }

        if (selected == nearest) {
            // Selecting the already-selected node opens it
            WorldMap map = this;
            if (map.selected != null) {
                int targetId = map.selected.minValue;
                String targetTitle = map.selected.members;

                // The reply holds a count byte, then for each entry a short id, two strings and
                // two bytes.
                PacketBuffer request = PacketBuilder.buildIntRequestF(targetId);
                if (PacketBuilder.sendBlocking(request)) {
                    PacketBuffer response = PacketBuilder.getLastPacket();
                    if (response != null) {
                        PacketBuffer pkt = response;

                        // Parse sub-node list for the popup
                        Vector subNodes = new Vector();
                        int count = pkt.readByte();

                        for (int i = 0; i < count; i++) {
                            short subId = pkt.readShort();
                            String subTitle = pkt.readString();
                            String subDesc = pkt.readString();
                            byte subCost = pkt.readByte();
                            byte subFlag = pkt.readByte();

                            subNodes.addElement(Quest3.createNamed(subId, subTitle, subDesc, subCost, subFlag));
                        }

                        // The popup is attached and filled before layout and push, so the rows
                        // exist when it is measured.
                        ScreenBuilder popup = ScreenBuilder.forId(109);
                        popup.setUserData(map);
                        DialogManager.attach(popup, false);
                        map.populateNodeDetails(popup, targetTitle, subNodes);
                        popup.layout();
                        ScreenBuilder.push(popup);
                    }
                }
            }
        } else {
            selected = nearest;
        }

        // Scroll towards the selected node
        if (selected != null) {
            // A tap snaps the view to the node, while key navigation lets tick ease there.
            setTarget(selected.maxValue, selected.step, isSelect);
        }
    }

    /** Set scroll target, clamped to canvas limits. If snap is true, jump immediately. */
    private void setTarget(int targetX, int targetY, boolean snap) {
        // Clamps against both the map size and the device size, so the view does not scroll past
        // the map edge.
        this.targetX = Util.clampCamera(targetX, screenWidth, MainCanvas.screenWidth, MainCanvas.centerX);
        this.targetY = Util.clampCamera(targetY, screenHeight, MainCanvas.screenHeight, MainCanvas.centerY);
        if (snap) {
            offsetX = this.targetX;
            offsetY = this.targetY;
        }
    }

    /** Populate a sub-node popup dialog with a list of entries. */
    private void populateNodeDetails(ScreenBuilder popup, String title, Vector subNodes) {
        if (popup == null) {
            return;
        }

        // A child of the wrong type throws ClassCastException here. The exception is swallowed,
        // which can leave the popup partly filled.
        try {
            // Header label
            ScrollingTextWidget header = (ScrollingTextWidget) popup.getChildById(10906);
            if (header != null) {
                header.setText(title);
            }

            // List container (ID 10902)
            ScrollList list = (ScrollList) popup.getChildById(10902);
            if (list == null) {
                return;
            }

            // Row template (ID 10903)
            LayoutGroup template = (LayoutGroup) popup.getChildById(10903);
            if (template == null) {
                return;
            }

            for (int i = 0; i < subNodes.size(); i++) {
                Quest3 node = (Quest3) subNodes.elementAt(i);
                if (node != null) {
                    String nodeTitle = node.members;

                    // Each row is a fresh copy of template 10903. The node stored as the row tag
                    // is what renderAt's case 109 reads back from the selected row.
                    LayoutGroup row = (LayoutGroup) template.copy();
                    ScrollingTextWidget rowLabel = (ScrollingTextWidget) row.findChildByTag(10905);

                    if (rowLabel != null) {
                        rowLabel.setText(nodeTitle);
                        if (node.getFlags() == 1) {
                            // Entries with flag 1 get the same icon frame that marks flag-1 nodes
                            // on the map.
                            rowLabel.setRating(kind, 1024);
                        }
                    }

                    row.setTag(node);
                    list.addChild(row);
                }
            }

            // Select the first item
            if (list.selected == null) {
                list.findChildById(0);
            }
        } catch (Exception e) {
        }
    }

    // =========================================================
    // Private — key handling
    // =========================================================

    private void handleKey(int key) {
        // Back key exits the screen
        if (key == -7) {
            GameActions.requestState(20);
            return;
        }

        // Directional keys move selection cursor
        int cursorX = centerX;
        int cursorY = centerY;
        if (selected != null) {
            cursorX = selected.maxValue;
            cursorY = selected.step;
        }

        switch (key) {
            case -6:
            case 53:
                // Nothing is excluded, so the selected node itself is nearest at distance 0 and
                // its popup opens.
                selectNearest(cursorX, cursorY, null);
                return;

            // Navigate "up"
            case 50:
                // The cursor moves 50 and the current node is excluded, so a node at (100,200)
                // moves the search point to (100,150) and picks the closest other node to it.
                selectNearest(cursorX, cursorY - 50, selected);
                return;

            // Navigate "left"
            case 52:
                selectNearest(cursorX - 50, cursorY, selected);
                return;

            // Navigate "right"
            case 54:
                selectNearest(cursorX + 50, cursorY, selected);
                return;

            // Navigate "down"
            case 56:
                selectNearest(cursorX, cursorY + 50, selected);
                break;

            default:
                break;
        }
    }

    // =========================================================
    // Renderer implementation
    // =========================================================

    public final void renderAt(ScreenBuilder dialog, int eventType) {
        if (dialog == null) {
            return;
        }

        switch (dialog.getSlot()) {
            // ---- Menu opened for a sub-node ----
            case 15: {
                if (eventType == 0) {
                    ScrollList itemList = (ScrollList) dialog.getChildById(2);
                    if (itemList != null) {
                        ScrollingTextWidget selectedItem = (ScrollingTextWidget) itemList.selected;
                        if (selectedItem != null) {
                            String label = selectedItem.getText();
                            if (label != null) {
                                Quest3 cmd = (Quest3) itemList.getTag();
                                if (cmd != null) {
                                    dialog.markActive();

                                    // The option matched here is the same TextTable 157 text that
                                    // case 109 adds as the second menu item.
                                    if (label.equals(TextTable.getText(157))) {
                                        // Nothing is sent unless SecurityQuestion.verifyLock
                                        // passes.
                                        if (SecurityQuestion.verifyLock() && cmd != null) {
                                            int pageId = cmd.minValue;

                                            PacketBuffer req = PacketBuilder.buildIntAnd64RequestB(pageId);
                                            if (PacketBuilder.sendBlocking(req)) {
                                                PacketBuffer resp = PacketBuilder.getLastPacket();
                                                if (resp != null) {
                                                    PacketBuffer pkt = resp;
                                                    // A first reply byte of 1 means success and is
                                                    // followed by a short slot and an int item id.
                                                    boolean success = (pkt.readByte() == 1);

                                                    if (success) {
                                                        short slot = pkt.readShort();
                                                        int itemId = pkt.readInt();

                                                        Hero player = GameActions.player;
                                                        if (player == null || player.board == null) {
                                                            return;
                                                        }

                                                        GameItem item = player.board.getItemAt((int) slot);
                                                        // If the local item at that slot is missing or has a
                                                        // different id, defaultRole is set to STATE_ERROR.
                                                        // The stack is reduced by one either way.
                                                        if (item == null || item.itemId != itemId) {
                                                            PacketBuilder.defaultRole = PacketBuilder.STATE_ERROR;
                                                        }

                                                        player.board.reduceStack(slot, 1);
                                                    }

                                                    // Runs for every reply, successful or not.
                                                    PacketBuilder.handleEventReply(pkt);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            // ---- Sub-node detail popup ----
            case 109: {
                if (eventType == 0) {
                    ScrollList list = (ScrollList) dialog.getChildById(10902);
                    if (list != null) {
                        Widget selectedRow = list.selected;
                        if (selectedRow != null) {
                            Quest3 node = (Quest3) selectedRow.getTag();
                            if (node != null) {
                                Widget current = dialog.getCurrent();
                                if (current != null) {
                                    // Only the widgets with extra value 10903 or 10904 open the
                                    // menu. The menu receives the node, this renderer and the
                                    // popup.
                                    switch (current.getExtraValue()) {
                                        case 10903:
                                        case 10904: {
                                            if (node != null) {
                                                Vector items = new Vector();
                                                items.addElement(TextTable.getText(4));
                                                items.addElement(TextTable.getText(157));

                                                String body = node.title;
                                                if (node.getFlags() == 1) {
                                                    // Appends a coloured note using the /c…/p text
                                                    // markup to entries with flag 1.
                                                    body = body + "\n/cFFFF00(需要传送石头)/p";
                                                }

                                                ScreenBuilder.createTitledMenu(
                                                        body,
                                                        Util.toStringArray(items),
                                                        node, this, (byte) -1, dialog);
                                            }
                                            break;
                                        }

                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }

            // ---- Main map dialog (no action needed) ----
            case 110:
                return;

            default:
                break;
        }
    }

    public final void render(ScreenBuilder dialog) {
        // Only marks the dialog active.
        dialog.markActive();
    }
}
