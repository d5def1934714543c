/*
 * Shows short on-screen tips and recent chat events through one shared instance. The instance
 * holds three Marquee queues (center, bottom and top) and a queue of events with their start
 * times, all drawn by static methods. Only the head of each tip queue is painted, and expireTips
 * removes a head once it has expired, so tips appear one at a time. Events are drawn in a panel
 * whose bounds updateLayout takes from widget 948 of a screen, or else a default strip along the
 * bottom. getInstance must run before the other static methods, which use instance directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatLog
{
    /**
     * Created lazily by getInstance. The static methods dereference it without a null check.
     */
    private static ChatLog instance;
    private Vector centerTips;
    private Vector bottomTips;
    private Vector topTips;
    private Vector events;
    /**
     * Runs parallel to events: entry i holds, as a Long, the time event i started showing.
     */
    private Vector eventTimes;
    private static final short screenWidth = ((short) MainCanvas.screenWidth);
    /**
     * rowHeight is four font rows, and bottomY puts a panel of that height at the screen's bottom
     * edge. For example, a 12-pixel font on a 320-pixel screen gives rowHeight 48 and bottomY 272.
     */
    private static final short rowHeight = ((short) (GameUtil.fontHeight << 2));
    private static final short bottomY = ((short) (MainCanvas.screenHeight - rowHeight));
    private static short panelWidth;
    private static short panelHeight;
    private static short panelX;
    private static short panelY;
    /**
     * chatX and chatY anchor moving top tips, and barX and barY anchor fixed center tips.
     * updateLayout sets both pairs.
     */
    private static short chatX;
    private static short chatY;
    private static short barX;
    private static short barY;

    static {
        ChatLog.instance = null;
        ChatLog.panelWidth = ChatLog.screenWidth;
        ChatLog.panelHeight = ChatLog.rowHeight;
        ChatLog.panelX = 0;
        ChatLog.panelY = ChatLog.bottomY;
        ChatLog.chatX = 0;
        ChatLog.chatY = 0;
        ChatLog.barX = 0;
        ChatLog.barY = 0;
    }

    /**
     * Removes at most one expired head from each queue per call. An expired tip behind a live head
     * stays until it reaches the front.
     */
    public static void expireTips()
    {
        if((instance.centerTips.size() > 0) && ((Marquee) ChatLog.instance.centerTips.elementAt(0)).isExpired()) {
            instance.centerTips.removeElementAt(0);
        }

        if((instance.bottomTips.size() > 0) && ((Marquee) instance.bottomTips.elementAt(0)).isExpired()) {
            instance.bottomTips.removeElementAt(0);
        }

        if((instance.topTips.size() > 0) && ((Marquee) instance.topTips.elementAt(0)).isExpired()) {
            instance.topTips.removeElementAt(0);
        }
    }

    /**
     * Checks only the center queue; bottom and top tips are ignored.
     */
    public static boolean hasNoTips()
    {
        if(ChatLog.instance.centerTips.size() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Blank text is ignored. The marquee takes barX and barY as they are now, so a later layout
     * change does not move it.
     */
    public static void addTip(String marquee)
    {
        if(Util.isBlank(marquee)) {
            return;
        }

        Marquee marq;
        ChatLog.instance.centerTips.addElement((Marquee) (marq = Marquee.createFixed(marquee, ChatLog.barX, ChatLog.barY)));
    }

    public static void clearTips()
    {
        ChatLog.instance.centerTips.removeAllElements();
    }

    /**
     * Besides the bottom tip, the same text is added to the chat as a type-6 message with id -1.
     */
    public static void addChatTip(String msgPrefix)
    {
        if(Util.isBlank(msgPrefix)) {
            return;
        }

        ChatLog.instance.bottomTips.addElement(Marquee.createStatic(msgPrefix));
        ChatMessage.addMessage(new ChatMessage(6, -1, "", msgPrefix, (byte) 0), false);
    }

    public static void addTopTip(String part1, int part2)
    {
        if(Util.isBlank(part1)) {
            return;
        }

        // If the anchor is off screen on either axis, the tip falls back to a wrapped marquee; for
        // example, chatX of -1 takes this path. Otherwise the tip moves from chatX and chatY.
        if((ChatLog.chatX < 0) || (ChatLog.chatX > MainCanvas.screenWidth) || ((ChatLog.chatY < 0) || (ChatLog.chatY > MainCanvas.screenHeight))) {
            ChatLog.instance.topTips.addElement(Marquee.createWrapped(part1, 0));
            return;
        }

        ChatLog.instance.topTips.addElement(Marquee.createMoving(part1, ChatLog.chatX, ChatLog.chatY));
    }

    private ChatLog(int height)
    {
        this.centerTips = new Vector();
        this.bottomTips = new Vector();
        this.topTips = new Vector();
        this.events = new Vector();
        this.eventTimes = new Vector();
    }

    public static ChatLog getInstance()
    {
        if(ChatLog.instance == null) {
            ChatLog.instance = new ChatLog(MainCanvas.screenHeight - 10);
        }

        return ChatLog.instance;
    }

    /**
     * An event is dropped if it is null, if a tip panel is open, or if the player has mask 8192.
     * Once ten events are queued, both lists are cleared, so the next event starts a new queue
     * rather than pushing out only the oldest.
     */
    public static void recordEvent(ChatMessage event)
    {
        if(event == null) {
            return;
        }

        if(MainCanvas.tipPanel != null) {
            return;
        }

        if(MainCanvas.tipPanel != null) {
            return;
        }

        Hero player = GameActions.player;
        if(player != null && player.hasMask(8192))
            return;

        if(ChatLog.instance.events.size() >= 10) {
            ChatLog.instance.events.removeAllElements();
            ChatLog.instance.eventTimes.removeAllElements();
        }

        ChatLog.instance.events.addElement(event);
        ChatLog.instance.eventTimes.addElement(new Long(System.currentTimeMillis()));
    }

    /**
     * Draws only the head event, laid out to the panel's size. Returns the height it filled, or 0
     * if the head or its layout is null.
     */
    private final int drawEvent(Graphics graphics, int offsetX, int offsetY)
    {
        ChatMessage blog;
        if((blog = (ChatMessage) this.events.elementAt(0)) == null) {
            return 0;
        }

        ColorText[] lines;
        if((lines = blog.layoutSegments(ChatLog.panelWidth, ChatLog.panelHeight)) == null) {
            return 0;
        }

        // getTotalWidth serves here as the content height, for both the background and the bottom
        // alignment.
        int contentHeight = blog.getTotalWidth();
        short x = ChatLog.panelX;
        int y;
        // below the threshold the text is aligned to the panel's bottom edge
        if((y = ChatLog.panelY) > MainCanvas.centerY) {
            // For example, with panelY 272 and panelHeight 48, content 30 high starts at 290.
            // Content 60 high would start at 260, which is above the panel, so it is clamped to
            // 272.
            if((y = ChatLog.panelY + ChatLog.panelHeight - contentHeight) < ChatLog.panelY) {
                y = ChatLog.panelY;
            }
        }

        // Drawing is clipped to the panel, and the background covers only the content height. The
        // clip is reset to the full screen afterwards so later drawing is not cut off.
        graphics.setClip(x, y, ChatLog.panelWidth, ChatLog.panelHeight);
        UiPainter.fillRectColor(graphics, -1424870314, x, y, ChatLog.panelWidth, contentHeight);
        graphics.setColor(16709814);
        for(int index = 0; index < lines.length; index++) {
            ColorText line;
            if((line = lines[index]) != null) {
                line.draw(graphics, x, y, 0);
                y += line.getHeight();
            }
        }

        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        return contentHeight;
    }

    public static void addEventText(String message) {
        ChatMessage event;
        ChatLog.recordEvent(event = new ChatMessage(6, -1, "", message, (byte) 0));
    }


    /**
     * Nothing is drawn while a tip panel is open. Each pass looks only at the head: if it has
     * shown for less than 3 seconds it is drawn and the loop stops; otherwise its segments are
     * cleared and it is removed. The loop runs at most as many times as there were events at
     * entry.
     */
    public static void drawRecentEvents(Graphics graphics)
    {
        if(MainCanvas.tipPanel != null) {
            return;
        }

        ChatLog chatInstance = instance;
        Graphics g = graphics;
        // events shown for 3 seconds are dropped and the next one's timer restarts
        for(int i = 0, size = instance.events.size(); i < size; i++) {
            if((System.currentTimeMillis() - ((Long) chatInstance.eventTimes.elementAt(0)).longValue()) < 3000L) {
                chatInstance.drawEvent(g, 0, 0);
                break;
            }

            ChatMessage blog;
            if((blog = (ChatMessage) chatInstance.events.elementAt(0)) != null) {
                blog.clearSegments();
            }

            chatInstance.events.removeElementAt(0);
            chatInstance.eventTimes.removeElementAt(0);
            if(chatInstance.eventTimes.size() > 0) {
                chatInstance.eventTimes.removeElementAt(0);
                chatInstance.eventTimes.insertElementAt(new Long(System.currentTimeMillis()), 0);
            }
        }
    }

    /**
     * Paints the top, center and bottom heads in that order, so later ones cover earlier ones
     * where they overlap.
     */
    public static void drawTips(Graphics graphics)
    {
        if(ChatLog.instance.topTips.size() > 0) {
            ((Marquee) ChatLog.instance.topTips.elementAt(0)).paint(graphics);
        }

        if(ChatLog.instance.centerTips.size() > 0) {
            ((Marquee) ChatLog.instance.centerTips.elementAt(0)).paint(graphics);
        }

        if(ChatLog.instance.bottomTips.size() > 0) {
            ((Marquee) ChatLog.instance.bottomTips.elementAt(0)).paint(graphics);
        }
    }

    /**
     * A height or width of zero or less falls back to rowHeight or the full screen width. The
     * panel is then shifted to fit the screen; for example, y 300 with height 48 on a 320-pixel
     * screen becomes 272. A negative x is set to 0 and returns before the right-edge check.
     */
    private static void setBounds(int x, int y, int width, int height)
    {
        ChatLog.panelX = (short) x;
        ChatLog.panelY = (short) y;
        ChatLog.panelWidth = (short) width;
        ChatLog.panelHeight = (short) height;
        if(ChatLog.panelHeight <= 0) {
            ChatLog.panelHeight = ChatLog.rowHeight;
        }

        if(ChatLog.panelWidth <= 0) {
            ChatLog.panelWidth = ChatLog.screenWidth;
        }

        if(ChatLog.panelY < 0) {
            ChatLog.panelY = 0;
        }
        else if(ChatLog.panelY + ChatLog.panelHeight > MainCanvas.screenHeight) {
            ChatLog.panelY = (short) (MainCanvas.screenHeight - ChatLog.panelHeight);
        }

        if(ChatLog.panelX < 0) {
            ChatLog.panelX = 0;
            return;
        }

        if(ChatLog.panelX + ChatLog.panelWidth > MainCanvas.screenWidth) {
            ChatLog.panelX = (short) (MainCanvas.screenWidth - ChatLog.panelWidth);
        }
    }

    /**
     * When creatingWithAction is true, only the anchors are read, from widgets 950 and 951, and
     * the panel is left unchanged. Otherwise widget 948 gives the panel bounds, and without a
     * screen or that widget the default bottom strip is used. Each widget that is found is
     * disabled.
     */
    public static void updateLayout(ScreenBuilder card, boolean creatingWithAction)
    {
        boolean applied = false;
        Widget component;
        if(card != null) {
            if(creatingWithAction) {
                if((component = card.getChildById(950)) != null) {
                    component.setEnabled(false);
                    // The widget's width and height values are stored here as anchor coordinates.
                    int posX = component.getWidth();
                    int posY = component.getHeight();
                    ChatLog.chatX = (short) posX;
                    ChatLog.chatY = (short) posY;
                }

                if((component = card.getChildById(951)) != null) {
                    component.setEnabled(false);
                    int posX = component.getWidth();
                    int posY = component.getHeight();
                    ChatLog.barX = (short) posX;
                    ChatLog.barY = (short) posY;
                }

                return;
            }

            if((component = card.getChildById(948)) != null) {
                component.setEnabled(false);
                // Passes the widget's width and height as the position, getLayoutWidth as the
                // width and getTop as the height.
                ChatLog.setBounds(component.getWidth(), component.getHeight(), component.getLayoutWidth(), component.getTop());
                applied = true;
            }
        }

        if(!applied) {
            ChatLog.setBounds(0, ChatLog.bottomY, ChatLog.screenWidth, ChatLog.rowHeight);
        }
    }
}
