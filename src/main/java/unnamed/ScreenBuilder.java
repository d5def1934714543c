package unnamed;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏界面管理器：按模板 ID 创建界面（窗口），并负责各类面板
 * （消息框、宝石镶嵌、技能面板、分页面板、章节列表等）的初始化与刷新。
 */
/**
 * 界面工厂类
 */
/*
 * 对界面中的一个弹出窗口对象的封装
 */
public final class ScreenBuilder {

    private Hashtable attributes;
    private LayoutGroup container;
    private int counter = 0;
    short kind = -1;
    private ScreenBuilder next;
    private Widget focused;
    private Widget previous;
    private Renderer context;
    private Object data;
    private ScreenBuilder parent;

    private ScreenBuilder(boolean overlay) {
        setFlag(false, 2);
        setFlag(true, 0x10);
        setFlag(true, 1);
    }

    public final Widget getCurrent() {
        return focused;
    }

    public final Widget getPrevious() {
        return previous;
    }

    public final void setCurrent(Widget stack) {
        previous = focused;
        focused = stack;
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public final void setFlag(boolean flag, int mask) {
        if (flag) {
            flags |= mask;
            return;
        } else {
            flags &= ~mask;
            return;
        }
    }

    public final void markActive() {
        setFlag(true, 2);
    }

    public static ScreenBuilder createSimpleItem(String labels[], Object userData, int widthOverride, Renderer action, short kind, ScreenBuilder parent) {
        return createSimpleItemAt(labels, userData, widthOverride, action, kind, parent, -1);
    }

    public final ScreenBuilder getParent() {
        return parent;
    }

    public final void setUserData(Object userData) {
        data = userData;
    }

    public final void setNext(ScreenBuilder prev) {
        next = prev;
    }

    public final void setHandler(Renderer handler) {
        context = handler;
    }

    public final void setKind(short kind) {
        this.kind = kind;
    }

    public final short getKind() {
        return kind;
    }

    public final PageNavigator getRenderer() {
        return data != null && (data instanceof PageNavigator) ? (PageNavigator) data : null;
    }

    public final Hashtable getChildMap() {
        return attributes;
    }

    public final int getSlot() {
        return counter;
    }

    public final void initHandler() {
        context = ActionHandler.getInstance();
    }

    public final void setParent(ScreenBuilder owner) {
        parent = owner;
    }

    public final Object getUserData() {
        return data;
    }

    public final void addChild(Widget child) {
        if (child == null) {
            return;
        }
        if (child.getExtraValue() < 0) {
            return;
        }
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(new Integer(child.getExtraValue()), child);
    }

    private void addChildWithId(Widget widget, int id) {
        if (widget == null) {
            return;
        }
        widget.setExtraValue(id);
        addChild(widget);
    }

    public final void copyChildren(ScreenBuilder source) {
        if (source == null) {
            return;
        }
        Hashtable hashtable;
        if ((hashtable = source.attributes) == null) {
            return;
        }
        Enumeration enumeration = hashtable.keys();
        while (enumeration.hasMoreElements()) {
            Widget widget = (Widget) hashtable.get((Integer) enumeration.nextElement());
            addChild(widget);
        }
    }

    public final Widget getChildById(int id) {
        if (attributes == null) {
            return null;
        }
        return (Widget) attributes.get(new Integer(id));
    }

    public final ScrollList getListChild(int id) {
        Widget stack;
        if ((stack = getChildById(id)) instanceof ScrollList) {
            return (ScrollList) stack;
        } else {
            return null;
        }
    }

    public final Widget getChild(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        } else {
            return (Widget) items.elementAt(index);
        }
    }

    public final LayoutGroup getView() {
        return container;
    }

    private int getViewHeight() {
        if (container != null) {
            return container.getKind();
        } else {
            return 0;
        }
    }

    public final void setCollapsed(boolean collapsed) {
        LayoutGroup panel;
        if ((panel = container) == null) {
            return;
        }
        if (!collapsed) {
            panel.setKind(3);
        }
    }

    public final Renderer getHandler() {
        return context;
    }

    // The business-card screens have an AttributePanel as their handler.
    public final AttributePanel getCardScreen() {
        return (AttributePanel) context;
    }

    public final void dispatchEvent(int id) {
        if (context == null) {
            return;
        }
        try {
            context.renderAt(this, id);
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    public static ScreenBuilder createListBox(String labels[], int icons[], int hints[], int x, int y, byte layout) {
        return createScrollList(labels, icons, hints, x, y, (byte) 1, null, GameMenuHandler.getInstance(), null);
    }

    public static ScreenBuilder createPlayerEntry(String labels[], Object userData, ScreenBuilder parent, Unit2 entity, String notes) {
        if (entity == null) {
            return null;
        }
        try {
            ScreenBuilder panel;
            (panel = forId(13)).context = ActionHandler.getInstance();
            panel.setParent(parent);
            PageNavigator navigator = PageNavigator.create(panel);
            navigator.setUnitHandler(entity);
            if (entity != null) {
                ScrollingTextWidget nameText;
                if ((nameText = (ScrollingTextWidget) panel.getChildById(3)) != null) {
                    nameText.setRenderer(entity.getId() != GameActions.getPlayerId() ? entity.getName() : GameActions.player.getName());
                }
                ScrollingTextWidget labelText;
                if ((labelText = (ScrollingTextWidget) panel.getChildById(4)) != null) {
                    labelText.setText(entity.getLabelText(true));
                } else if (nameText != null) {
                    nameText.setText(entity.getName() + entity.getLabelText(true));
                }
                ScrollingTextWidget noteText;
                if ((noteText = (ScrollingTextWidget) panel.getChildById(7)) != null) {
                    String s = entity.getLabel();
                    if (!Util.isBlank(s)) {
                        s = "\u5907\u6ce8: " + s;
                    }
                    noteText.setText(s);
                }
            }
            ScrollTextPanel notesPanel;
            if ((notesPanel = (ScrollTextPanel) panel.getChildById(5)) != null) {
                if (Util.isBlank(notes)) {
                    LayoutGroup list;
                    if ((list = (LayoutGroup) panel.getChildById(6)) != null) {
                        list.removeChild(notesPanel, false);
                    }
                } else {
                    notesPanel.setText(notes);
                }
            }
            ScrollList scrollList;
            (scrollList = (ScrollList) panel.getChildById(2)).populateItems((ScrollingTextWidget) panel.getChildById(1), labels, -1);
            scrollList.setTag(userData);
            panel.layout();
            push(panel);
            return panel;
        } catch (Exception ex) {
            return null;
        }
    }

    public static ScreenBuilder createSimpleItemAt(String labels[], Object userData, int widthOverride, Renderer action, short kind, ScreenBuilder parent, int i) {
        try {
            ScreenBuilder panel;
            (panel = forId(16)).context = action;
            panel.kind = kind;
            panel.parent = parent;
            ScrollList scrollList;
            (scrollList = (ScrollList) panel.getChildById(2)).populateItems((ScrollingTextWidget) panel.getChildById(1), labels, widthOverride);
            scrollList.setTag(userData);
            panel.layout();
            push(panel);
            return panel;
        } catch (Exception ex) {
            return null;
        }
    }

    public static ScreenBuilder createTitledMenu(String title, String items[], Object userData, Renderer handler, byte kind, ScreenBuilder parent) {
        return createTitledMenuWithIcons(title, items, userData, null, handler, kind, parent);
    }

    public static ScreenBuilder createTitledMenuWithIcons(String title, String items[], Object userData, int icons[], Renderer handler, byte kind, ScreenBuilder parent) {
        try {
            ScreenBuilder panel;
            (panel = forId(15)).context = handler;
            panel.kind = kind;
            panel.parent = parent;
            try {
                if (panel.container.getExtraValue() == 504) {
                    ScrollList scrollList = (ScrollList) panel.getChildById(2);
                    ScrollingTextWidget text = (ScrollingTextWidget) panel.getChildById(3);
                    if (scrollList != null) {
                        if (items != null) {
                            scrollList.populateItems(text, items, null, icons, -1);
                        }
                        scrollList.setTag(userData);
                    }
                    ScrollTextPanel titlePanel;
                    if ((titlePanel = (ScrollTextPanel) panel.getChildById(1)) != null) {
                        // With one or two entries the title grows to take up the list's unused height
                        if (items != null && items.length <= 2 && text != null && scrollList != null) {
                            int i = scrollList.getMinHeight() - items.length * text.getContentHeight();
                            if (i > 0) {
                                titlePanel.setMinHeight(titlePanel.getMinHeight() + i);
                                titlePanel.setMinWidth(titlePanel.getMinHeight());
                            }
                        }
                        setTitle(panel, title);
                    }
                    panel.layout();
                }
            } catch (Exception ex) {
            }
            panel.layout();
            push(panel);
            return panel;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void refreshList(ScreenBuilder panel, String title, String items[], Object userData) {
        ScrollList scrollList = (ScrollList) panel.getChildById(2);
        ScrollingTextWidget text = (ScrollingTextWidget) panel.getChildById(3);
        int id = 0;
        int i = 0;
        if (scrollList != null) {
            scrollList.setTag(userData);
            id = scrollList.selectedIndex;
            if (scrollList.getFrame() != null) {
                i = scrollList.getFrame().getLevel();
            }
            scrollList.removeAllChildren();
            scrollList.setScrollPosition(0);
            scrollList.populateItems(text, items, -1);
        }
        setTitle(panel, title);
        LayoutGroup list;
        if ((list = panel.container) != null) {
            list.setScrollPosition(0);
        }
        panel.layout();
        if (scrollList != null) {
            if (id >= scrollList.getChildCount()) {
                scrollList.findChildById(0);
                scrollList.scrollToChild(scrollList.selected);
                return;
            }
            scrollList.findChildById(id);
            scrollList.offsetChildren(0, -i);
        }
    }

    public static void setTitle(ScreenBuilder panel, String title) {
        if (panel == null) {
            return;
        }
        ScrollTextPanel titlePanel;
        if ((titlePanel = (ScrollTextPanel) panel.getChildById(1)) != null && !Util.isBlank(title)) {
            titlePanel.setText(title);
        }
    }

    public static ScreenBuilder createScrollList(String labels[], int icons[], int hints[], int x, int y, byte flags, ScreenBuilder parent, Renderer handler, Object userData) {
        try {
            ScreenBuilder panel;
            (panel = forId(16)).parent = parent;
            panel.kind = flags;
            panel.context = handler;
            ScrollList scrollList;
            (scrollList = (ScrollList) panel.getChildById(2)).populateItems((ScrollingTextWidget) panel.getChildById(1), labels, icons, hints, GameUtil.maxStringWidth(labels) + 30);
            scrollList.setEnabled(true);
            scrollList.setTag(userData);
            int j = MainCanvas.screenHeight;
            Widget stack;
            if (PathFinder.game != null && (stack = PathFinder.game.getChildById(50)) != null) {
                j -= stack.getTop();
            }
            int k = panel.container.getTop();
            if (y + k > j) {
                y = j - k;
            }
            panel.container.setPosition(x, y);
            panel.container.updateAndLayout();
            push(panel);
            return panel;
        } catch (Exception ex) {
            return null;
        }
    }

    private static int findGroup(int option) {
        for (int id = 0; id < activeIds.length; id++) {
            for (int idx = 0; idx < activeIds[id].length; idx++) {
                if (activeIds[id][idx] == option) {
                    return id;
                }
            }

        }

        return -1;
    }

    private static boolean isToggleGroup(int id) {
        if (activeIds[id].length != 2 || activeIds[id][1] != 0 && activeIds[id][1] != 1) {
            return false;
        } else {
            return true;
        }
    }

    // Options of a toggle group flip their bit; in other groups the chosen option's bit replaces the group's bits
    final static int applyOptionMask(int flags, int option) {
        int group;
        if ((group = findGroup(option)) < 0) {
            return flags;
        }
        int bit = 1 << option - 10050;
        if (isToggleGroup(group)) {
            boolean set = !Util.hasBit(bit, flags);
            flags = Util.setBit(set, bit, flags);
        } else {
            for (int idx = 0; idx < activeIds[group].length; idx++) {
                if (activeIds[group][idx] >= 10050) {
                    flags = Util.setBit(false, 1 << activeIds[group][idx] - 10050, flags);
                }
            }

            if (option >= 10050) {
                flags = Util.setBit(true, bit, flags);
            }
        }
        return flags;
    } 
    private int flags;

    private static int indexTable[][];
    private static String labels[];
    private static int subOptionIds[][];
    private static String hints[];
    private static int activeIds[][];
    private Vector items = new Vector();
    private static Vector pending; // all active screens
    private LayoutGroup listView;
    private int flags2; // last pointer x
    private int mode; // last pointer y
    private int dragDistance;
    private static final Hashtable blockCache = new Hashtable();
    private static Widget focus = null;
    private static short counter2 = 0;

    static {
        String options[][] = {
            {
                "\u663e\u793a\u540d\u5b57", "\u7b80\u5355"
            }, {
                "\u5c0f\u5730\u56fe", "\u7b80\u5355"
            }, {
                "\u663e\u793a\u73a9\u5bb6", "\u7b80\u5355"
            }, {
                "\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u624b\u52a8\u63a5\u53d7"
            }, {
                "\u5bf9\u65b9\u9080\u8bf7\u5165\u961f", "\u624b\u52a8\u63a5\u53d7"
            }, {
                "\u804a\u5929\u663e\u793a\u884c\u6570", "1\u884c"
            }, {
                "\u5bf9\u65b9\u62dc\u5e08", "\u624b\u52a8\u63a5\u53d7"
            }, {
                "\u5730\u56fe\u8d44\u6e90(\u8df3\u56fe\u751f\u6548)", "\u9ed8\u8ba4"
            }, {
                "\u52a8\u753b\u8d44\u6e90(\u8df3\u56fe\u751f\u6548)", "\u9ed8\u8ba4"
            }, {
                "\u89d2\u8272\u5f62\u8c61(\u8df3\u56fe\u751f\u6548)", "\u9ed8\u8ba4"
            }, {
                "\u73a9\u5bb6\u6570\u91cf(\u8df3\u56fe\u751f\u6548)", "\u5168\u90e8"
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "", ""
            }, {
                "\u5bf9\u65b9\u9080\u8bf7\u5165\u961f", "\u81ea\u52a8\u62d2\u7edd"
            }, {
                "\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u81ea\u52a8\u63a5\u53d7"
            }, {
                "\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u81ea\u52a8\u62d2\u7edd"
            }, {
                "\u4e16\u754c\u804a\u5929", "\u5173"
            }, {
                "\u533a\u57df\u804a\u5929", "\u5173"
            }, {
                "\u56fd\u5bb6\u804a\u5929", "\u5173"
            }, {
                "\u961f\u4f0d\u804a\u5929", "\u5173"
            }, {
                "\u79c1\u804a", "\u5173"
            }, {
                "\u5750\u9a91\u663e\u793a", "\u5173"
            }, {
                "\u5ba0\u7269\u663e\u793a", "\u5173"
            }, {
                "\u5ba0\u7269\u6218\u6597\u6307\u4ee4", "\u5173"
            }, {
                "\u804a\u5929\u663e\u793a\u884c\u6570", "\u4fdd\u7559"
            }, {
                "\u804a\u5929\u663e\u793a\u884c\u6570", "3\u884c"
            }, {
                "\u804a\u5929\u663e\u793a\u884c\u6570", "\u5173"
            }, {
                "\u5bf9\u65b9\u62dc\u5e08", "\u81ea\u52a8\u62d2\u7edd"
            }, {
                "\u7cbe\u7075\u52a9\u624b", "\u5173"
            }, {
                "\u76df\u56fd\u804a\u5929", "\u5173"
            }, {
                "", ""
            }, {
                "\u5c0f\u5730\u56fe", "\u8be6\u7ec6"
            }, {
                "\u5c0f\u5730\u56fe", "\u5173"
            }, {
                "\u663e\u793a\u540d\u5b57", "\u8be6\u7ec6"
            }, {
                "\u663e\u793a\u540d\u5b57", "\u5173"
            }, {
                "\u663e\u793a\u73a9\u5bb6", "\u4fdd\u7559"
            }, {
                "\u663e\u793a\u73a9\u5bb6", "\u8be6\u7ec6"
            }, {
                "\u663e\u793a\u73a9\u5bb6", "\u5173"
            }, {
                "\u5730\u56fe\u8d44\u6e90(\u8df3\u56fe\u751f\u6548)", "\u7b80\u5355"
            }, {
                "\u5730\u56fe\u8d44\u6e90(\u8df3\u56fe\u751f\u6548)", "\u5173\u95ed"
            }, {
                "\u52a8\u753b\u8d44\u6e90(\u8df3\u56fe\u751f\u6548)", "\u7b80\u5355"
            }, {
                "\u89d2\u8272\u5f62\u8c61(\u8df3\u56fe\u751f\u6548)", "\u7b80\u5355"
            }, {
                "\u73a9\u5bb6\u6570\u91cf(\u8df3\u56fe\u751f\u6548)", "50\u4eba"
            }, {
                "\u73a9\u5bb6\u6570\u91cf(\u8df3\u56fe\u751f\u6548)", "20\u4eba"
            }
        };
        indexTable = (new int[][]{
            {
                10051, 10033, 10052
            }, {
                10034, 10050
            }, {
                10036, 10064
            }, {
                10060, 0
            }, {
                10065, 0
            }, {
                10035, 10063
            }, {
                10053, 0
            }, {
                10054, 0
            }, {
                10055, 0
            }, {
                10056, 0
            }, {
                10057, 0
            }, {
                10066, 0
            }
        });
        labels = (new String[]{
            "\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u5bf9\u65b9\u9080\u8bf7\u5165\u961f", "\u5bf9\u65b9\u62dc\u5e08", "\u5f00: \u624b\u52a8\u4e0b\u8fbe\u5ba0\u7269\u6307\u4ee4\n\u5173: \u5ba0\u7269\u81ea\u52a8\u653b\u51fb", "\u5f00: \u663e\u793a\u7cbe\u7075\u52a9\u624b\n\u5173: \u5173\u95ed\u7cbe\u7075\u52a9\u624b", "\u804a\u5929\u663e\u793a\u884c\u6570", "\u4e16\u754c\u804a\u5929", "\u533a\u57df\u804a\u5929", "\u56fd\u5bb6\u804a\u5929", "\u961f\u4f0d\u804a\u5929", "\u79c1\u804a", "\u76df\u56fd\u804a\u5929"
        });
        subOptionIds = (new int[][]{
            {
                10030, 10070, 10071
            }, {
                10031, 10068, 10069
            }, {
                10032, 10073, 10074
            }, {
                10037, 10075, 10076
            }, {
                10038, 10077
            }, {
                10039, 10078
            }, {
                10040, 10079, 10080
            }
        });
        hints = (new String[]{
            "\u7b80\u5355: \u73a9\u5bb6\u540d\u5b57\u9ed8\u8ba4\u663e\u793a\n\u8be6\u7ec6: \u73a9\u5bb6\u540d\u5b57\u9ad8\u4eae\u663e\u793a/cff0000(\u5f71\u54cd\u6d41\u7545)/p\n\u5173: \u4e0d\u663e\u793a\u73a9\u5bb6\u540d\u5b57/c00ff00(\u6d41\u7545)/p", "\u7b80\u5355: \u4e0d\u663e\u793a\u602a\u7269\n\u5173: \u4e0d\u663e\u793a\u5c0f\u5730\u56fe/c00ff00(\u6d41\u7545)/p", "\u7b80\u5355: \u53ea\u663e\u793a\u81ea\u5df1\u5468\u56f4\u7684\u73a9\u5bb6\n\u8be6\u7ec6: \u663e\u793a\u5168\u90e8\u73a9\u5bb6/cff0000(\u5f71\u54cd\u6d41\u7545)/p\n \u5173: \u4e0d\u663e\u793a\u5176\u5b83\u73a9\u5bb6/c00ff00(\u6d41\u7545)/p", "\u9ed8\u8ba4: \u8c6a\u534e\u7684\u5730\u56fe\u8868\u73b0\n\u7b80\u5355: \u7b80\u5355\u7684\u5730\u56fe\u5143\u7d20/c00ff00(\u7701\u6d41\u91cf,\u6d41\u7545)/p\n \u5173: \u4e0d\u663e\u793a\u5730\u56fe\u5143\u7d20/c00ff00(\u7701\u6d41\u91cf,\u6d41\u7545)/p", "\u9ed8\u8ba4: \u4e30\u5bcc\u7684NPC,\u602a\u7269\u52a8\u753b\n\u7b80\u5355: \u8282\u7701\u7248\u7684\u52a8\u753b/c00ff00(\u7701\u6d41\u91cf,\u6d41\u7545)/p", "\u9ed8\u8ba4: \u4e30\u5bcc\u6362\u88c5\u7684\u5f62\u8c61\n\u7b80\u5355: \u5c0f\u6bd4\u4f8b,\u7b80\u5355\u52a8\u4f5c\u7684\u5f62\u8c61/c00ff00(\u7701\u5185\u5b58,\u6d41\u7545)/p", "\u5168\u90e8: \u5730\u56fe\u73a9\u5bb6\u5168\u52a0\u8f7d\n50\u621620\u4eba: \u52a0\u8f7d\u5730\u56fe\u4e0d\u8d85\u8fc750\u621620\u4e2a\u73a9\u5bb6(/c00ff00\u7701\u6d41\u91cf/p,/cff0000\u4f46\u5f71\u54cd\u4ea4\u4e92/p)\n\u4eba\u591a\u5e76\u9700\u8981\u4ea4\u4e92\u65f6,\u53ef\u4ee5\u8bbe\u7f6e<\u5168\u90e8>,\u5176\u5b83\u65f6\u5019\u63a8\u8350\u8bbe\u7f6e<50/20>\u4eba"
        });
        activeIds = indexTable;
        pending = new Vector();
    }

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
            screen.context = ActionHandler.getInstance();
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
                    u = pg.getUnitHandler();
                }
                if (u != null) {
                    Sprite sl = u.getGraphic();
                    portrait.setAnimation(Sprite.copyWithOverlay(sl, true));
                }

                if (isDrop) {
                    int slotX = 0;
                    if (UiPainter.pImage != null) {
                        // 居中
                        slotX = (UiPainter.pImage.getWidth() - portrait
                                .getLayoutWidth()) / 2 - 10;
                        if (slotX < 0)
                            slotX = 0;
                    }
                    portrait.setAnimationLooped(Sprite.fromImage(
                            UiPainter.pImage), true);
                    portrait.setOffset(slotX, 0);
                    portrait.setMirrored(false);
                }
            }
            LayoutGroup descGroup = (LayoutGroup) screen.getChildById(4);
            ScrollTextPanel descPanel;
            if ((descPanel = (ScrollTextPanel) screen.getChildById(5)) != null) {
                if ((itemData == null || itemData.length <= 0)
                        && nodes.size() <= 2 && sourceRend != null
                        && topInfoPanel != null) {
                    int available = topInfoPanel.getTop()
                            - (nodes.size() * sourceRend.getContentHeight());
                    // Give the spare height to the description.
                    if (available > 0) {
                        descPanel.setTop(descPanel.getTop()
                                + available);
                        descPanel.setMinHeight(descPanel.getTop());
                    }
                }
                // 描述
                descPanel.setText(detail);
            }

            // Remove the description block when there is no description.
            if (Util.isEmpty(detail)) {
                descPanel.setTop(0);
                descPanel.setMinHeight(0);
                l.removeChild(descPanel, false);
            }
            ScrollList detailList;
            detailList = (ScrollList) screen.getChildById(7);
            if (itemData != null && itemData.length > 0) {
                for (int i = 0; i < detailList.getChildCount(); i++) {
                    GameItem item = null;
                    ScrollingTextWidget itemText = (ScrollingTextWidget) detailList
                            .getChild(i);
                    if (itemText != null && itemText.getExtraValue() == 9) {
                        if (i >= itemData.length) {
                            itemText.clearPressed(0);
                            itemText.setText("");
                        } else {
                            item = itemData[i];
                            if (item != null) {
                                itemText.setRenderer(item.getDisplayName(true));
                                itemText.setTag(item);
                            }
                        }
                    }
                }
                detailList.findChildById(0);
            } else {
                // No items: hide the whole block.
                detailList.setTop(0);
                detailList.setMinHeight(0);
                l.removeChild(detailList, false);
            }
            int total = 0;
            if (descGroup != null) {
                total += descGroup.getTop();
            }
            if (descPanel != null) {
                total += descPanel.getTop();
            }
            if (detailList != null) {
                total += detailList.getTop();
            }

            // With many rows the list takes the rest of the screen height.
            if (nodes.size() > 2 && sourceRend != null && topInfoPanel != null) {
                total = MainCanvas.screenHeight - total - 30;
                topInfoPanel.setTop(total);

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
                row.setTag(userData);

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
        int width = (root = this.container).getLayoutWidth();
        int height = root.getTop();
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
                    && builder.getViewHeight() == 1) {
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
        container.dispatchChange();
        if (hasFlag(64) && next != null) {
            next.paint(g);
        }
    }

    // Selects a widget in its parent list and does the same for each parent.
    public static final void handleItemEvent(Widget source) {
        if (source == null) {
            return;
        }
        if (!source.isVisible()) {
            return;
        }
        LayoutGroup o = null;
        if ((o = source.getParent()) == null)
            return;
        if (o instanceof ScrollList) {
            ((ScrollList) o).setSelected(source);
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
                    initCode = MainCanvas.keyState;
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
                    context.render(this);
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
                ti.onViewportChanged(keyCode);
                dispatchEvent(0);
            }
            break;
        case 50:
            if ((ti = container.findNestedTarget(false, 256)) != null) {
                ti.onAttached();
            }
            break;
        case 52:
            if ((ti = container.findNestedTarget(false, 1024)) != null) {
                ti.onFocusGained();
            }
            break;
        case 54:
            if ((ti = container.findNestedTarget(false, 2048)) != null) {
                ti.onFocusLost();
            }
            break;
        case 56:
            if ((ti = container.findNestedTarget(false, 512)) != null) {
                ti.onDetached();
            }
            break;
        }
        if (ti != null && ti instanceof ScrollList) {
            setCurrent(((ScrollList) ti).selected);
        }
        int keyToUse = keyCode;
        try {
            switch (this.container.getExtraValue()) {
            case 500:
            case 509:
            case 512:
            case 513:
            case 514:
            case 515: {
                Widget sel;
                if ((sel = this.focused) != null) {
                    Widget owner;
                    if (this.previous != sel && (owner = sel.getParent()) != null) {
                        switch (owner.getExtraValue()) {
                        case 30:
                            swapItems(true);
                            break;
                        case 32:
                            applyListEntries(this, (Hero) this.container.getTag());
                            ScrollList list = (ScrollList) getChildById(34);
                            list.findChildById(0);
                            swapItems(false);
                            break;
                        case 34:
                            swapItems(false);
                            break;
                        case 240:
                            if (this.container.getExtraValue() == 500 && getListChild(32) != null) {
                                refreshQueryPanel(this, this.container.getTag(), false);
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
                    Object ad = this.container.getListener(0);
                    if (ad != null && ad instanceof SelectionFrame) {
                        ScrollList sel = this.getListChild(11);
                        if (null != sel && null != sel.selected
                                && 16 != sel.selected.getExtraValue()) {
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
                if (this.focused != null) {
                    switch (this.focused.getExtraValue()) {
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
                secondList.setSelected((Widget) null);
            }
            chosen = firstList.selected;
        } else {
            if (firstList != null) {
                firstList.setSelected((Widget) null);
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
        if ((sel = this.focused) == null) {
            return;
        }
        if (this.previous == sel) {
            return;
        }
        Widget owner;
        if ((owner = sel.getParent()) == null)
            return;
        switch (owner.getExtraValue()) {
        case 2:
            if (inner) {
                AttributePanel.showEntityDetailed(this,
                        this.container.getTag(), sel.getExtraValue(),
                        true);
                return;
            }
            AttributePanel.showEntity(this,
                    this.container.getTag(), sel.getExtraValue(),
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
            me.container.layoutFinished();
        }
        if (!me.hasFlag(2) && me.hasFlag(1)) {
            int lockX, lockY;
            // Pointer pressed: find the scrollable under it and reset the drag state.
            if (me.container != null) {
                lockX = MainCanvas.unpackX(MainCanvas.pressedPos);
                lockY = MainCanvas.unpackY(MainCanvas.pressedPos);
                if (lockX != -1 && lockY != -1) {
                    me.listView = null;
                    me.setFlag(false, 4);
                    Widget pressed;
                    if ((pressed = me.container.findTouchTarget(lockX, lockY)) != null) {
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
                    focus = null;
                    MainCanvas.pressedPos = Integer.MIN_VALUE;
                }
            }

            // Pointer dragged: scroll the list under the pointer.
            if (me.container != null) {
                lockX = MainCanvas.unpackX(MainCanvas.dragPos);
                lockY = MainCanvas.unpackY(MainCanvas.dragPos);
                if (lockX != -1 && lockY != -1) {
                    int slideDistance;
                    int dx = Math.abs(slideDistance = lockY - me.mode)
                            + Math.abs(lockX - me.flags2);
                    if (me.listView != null) {
                        me.dragDistance += dx;
                    }
                    // A long enough drag is no longer a hold.
                    if ((counter2 += dx) >= 30) {
                        MainCanvas.clearPress();
                    }
                    me.flags2 = lockX;
                    me.mode = lockY;
                    if (me.listView != null) {
                        Plot scrollBar;
                        int single;
                        if ((scrollBar = me.listView.getFrame()) != null
                                && (single = scrollBar.getTop() - 30) > 0) {
                            slideDistance = slideDistance * scrollBar.getTotal()
                                    / single;
                        }
                        if (me.hasFlag(4)) {
                            slideDistance = -slideDistance;
                        }
                        me.listView.offsetChildren(0, slideDistance);
                    }
                    MainCanvas.dragPos = Integer.MIN_VALUE;
                }
            }

            // Pointer released: click.
            if (me.container != null) {
                lockX = MainCanvas.unpackX(MainCanvas.releasePos);
                lockY = MainCanvas.unpackY(MainCanvas.releasePos);

                if (lockX != -1 && lockY != -1) {
                    UiPainter.showPopupAt(lockX, lockY, 1);
                    me.setFlag(true, 8);

                    Widget hit = me.container.hitTest(lockX, lockY);
                    Widget host;

                    // On these screens a child widget wins when the pointer is inside it.
                    if (me.counter == 64
                            && hit != null
                            && hit.getExtraValue() == 8
                            && (host = me.getChildById(4)) != null
                            && Util.contains(host.getWidth(), host.getHeight(), host
                                    .getLayoutWidth(), host.getTop(), lockX, lockY)) {
                        hit = host;
                    }
                    if (me.counter == 37 || me.counter == 119) {
                        if (hit != null && hit.getExtraValue() == 11902
                                && (host = me.getChildById(11912)) != null
                                && Util.contains(host.getWidth(), host.getHeight(), host
                                        .getLayoutWidth(), host.getTop(), lockX, lockY)) {
                            hit = host;
                        }
                    }
                    if (me.counter == 171 && hit != null && hit.getExtraValue() == 17104
                            && (host = me.getChildById(17109)) != null
                            && Util.contains(host.getWidth(), host.getHeight(), host
                                    .getLayoutWidth(), host.getTop(), lockX, lockY)) {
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
                                if ((found = main.hitTest(lockX, lockY)) == null) {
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
                                && !Util.contains(me.container.getWidth(),
                                        me.container.getHeight(),
                                        me.container.getLayoutWidth(),
                                        me.container.getTop(), lockX, lockY)
                                && me.getViewHeight() != 1) {
                            me.handleKey(-7);
                        }
                    } else if (hit instanceof Plot) {
                        Plot scroller;
                        LayoutGroup list;
                        if (me.dragDistance <= 10
                                && (list = (scroller = (Plot) hit).getParent()) != null) {
                            if (scroller.contains(lockX, lockY)) {
                                list.scrollBackward();
                            } else {
                                list.scrollForward();
                            }
                        }
                    } else if (me.dragDistance < 30) {
                        handleItemEvent(hit);
                        if (hit.getExtraValue() == 998) {
                            me.handleKey(-7);
                        } else {
                            me.handleKey(53);
                        }
                    }
                }
            }

            // Pointer held: pick the widget under it once.
            if (MainCanvas.isPressing()) {
                lockX = MainCanvas.unpackX(MainCanvas.pressedPos);
                lockY = MainCanvas.unpackY(MainCanvas.pressedPos);
                if (lockX != -1 && lockY != -1) {
                    if (!me.hasFlag(32)) {
                        focus = me.container.findClickTarget(lockX, lockY);
                        me.setFlag(true, 32);
                    }

                    if (focus != null) {
                        me.setCurrent(focus);
                        handleItemEvent(focus);
                        me.dispatchEvent(0);
                    }
                }
            }

            me.handleKey(MainCanvas.pendingKey);

            // Input Flush.
            MainCanvas.pendingKey = 0;
            if (MainCanvas.releasePos != Integer.MIN_VALUE) {
                MainCanvas.resetInput();
            }
        }

        // Remove the screen if it was marked for disposal.
        if (me.hasFlag(2)) {
            pop(me);
        }
    }

    /**
     * 显示宝石镶嵌选择对话框，列出可镶嵌到当前装备上的宝石。
     */
    public static void showInlayDialog(ScreenBuilder screen, Hero hero, String note, boolean choosingGem) {
        if (hero == null) {
            return;
        }
        try {
            GameItem equipment = (GameItem) screen.data;
            Inventory inventory;
            if ((inventory = hero.board) == null) {
                return;
            }
            Vector gems;
            if ((gems = inventory.getStackablesFor(equipment)) == null) {
                gems = new Vector<>();
            }
            gems.insertElementAt(null, 0);
            if (equipment.requiredLevel >= 20 && GameItem.isOddLevel(equipment.typeId)) {
                gems.insertElementAt(null, 1);
            }
            String[] options = GameActions.buildItemNames(gems, false);
            String text = GameUtil.fillPlaceholder("\u60a8\u5f53\u524d\u9576\u5d4c\u7684\u88c5\u5907\uff1a%U",
                    "\n" + equipment.getDisplayName(true) + "\n"
                            + ColorText.wrapColor(equipment.getEnhanceText(true), 65280));
            if (choosingGem) {
                if (equipment.isBroken()) {
                    text = text + "\n"
                            + ColorText.wrapColor("\u8be5\u88c5\u5907\u4e0a\u6b21\u9576\u5d4c\u5931\u8d25\uff0c\u5982\u679c\u7ee7\u7eed\u9576\u5d4c\uff0c\u539f\u9576\u5d4c\u5c5e\u6027\u5c06\u6e05\u7a7a\uff0c\u91cd\u65b0\u8ba1\u7b97\uff01",
                            16711680);
                }
                text = text + GameUtil.fillPlaceholder("\n\u8bf7\u9009\u62e9\u60a8\u8981\u9576\u5d4c\u7684\u5b9d\u77f3%U",
                        equipment.getSuccessRateText(choosingGem));
            }
            if (note != null) {
                text = text + "\n" + note;
            }
            if (!choosingGem) {
                text = text + equipment.getSuccessRateText(choosingGem);
            }
            refreshList(screen, text
                    + "\n\n/cffff00\u5f53\u88c5\u5907\u5b9d\u77f3\u57fa\u7840\u5c5e\u6027\u8d85\u8fc7/c00ff0020/p\u65f6\uff0c\u53ef\u7528\u5176\u4ed6\u5b9d\u77f3\u66ff\u6362\u3002/p",
                    options, gems);
        } catch (Exception ex) {
        }
    }

    public static final short showMessageBox(String title, String message) {
        return showMessageBox(title, message, 3);
    }

    public static final short showMessageBox(String title, String message, int boxType) {
        return showMessageBox(title, message, TextTable.getText(23), TextTable.getText(4), boxType);
    }

    /**
     * 显示消息框并阻塞等待其关闭，返回用户选择的结果；无结果时返回 20。
     */
    public static final short showMessageBox(String title, String message, String leftLabel, String rightLabel, int boxType) {
        ScreenBuilder screen;
        if ((screen = createMessageBox(title, message, leftLabel, rightLabel, boxType)) == null) {
            return 20;
        }
        screen.kind = (short) 1;
        MainCanvas.resetInput();
        MainCanvas.clearKeys();
        // 循环刷新画面，直到对话框设置关闭标志
        while (true) {
            MainCanvas.instance.tick();
            if (screen.hasFlag(2)) {
                break;
            }
            MainCanvas.instance.repaintCanvas();
            Util.sleep(50L);
        }
        if (screen.kind == 1) {
            return 20;
        }
        return screen.kind;
    }

    public static final ScreenBuilder createMessageBox(String title, String message, int boxType) {
        return buildMessageBox(title, message, 6, null, null, null);
    }

    public static final ScreenBuilder createMessageBox(String title, String message, String leftLabel, String rightLabel, int boxType) {
        return buildMessageBox(title, message, boxType, leftLabel, rightLabel, null);
    }

    public static final ScreenBuilder createMessageBox(String title, String message, String leftLabel, String rightLabel, long time, Object attachment) {
        return buildMessageBox(title, message, 3, leftLabel, rightLabel, attachment);
    }

    private static ScreenBuilder buildMessageBox(String title, String message, int boxType, String leftLabel, String rightLabel, Object attachment) {
        try {
            ScreenBuilder screen = forId(14);
            screen.context = ActionHandler.getInstance();
            screen.container.setTag(attachment);
            ScrollTextPanel textArea;
            if ((textArea = (ScrollTextPanel) screen.getChildById(1)) != null) {
                textArea.setText(message);
                textArea.findChildById(boxType);
            }
            ScrollingTextWidget leftText;
            if ((leftText = (ScrollingTextWidget) screen.getChildById(2)) != null && !Util.isEmpty(leftLabel)) {
                leftText.setText(leftLabel);
            }
            ScrollingTextWidget rightText;
            if ((rightText = (ScrollingTextWidget) screen.getChildById(3)) != null && !Util.isEmpty(rightLabel)) {
                rightText.setText(rightLabel);
            }
            ScrollingTextWidget titleText;
            if ((titleText = (ScrollingTextWidget) screen.getChildById(4)) != null && !Util.isEmpty(title)) {
                titleText.setText(title);
            }
            screen.layout();
            push(screen);
            return screen;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void setBusyHint() {
        MainCanvas.pendingText = TextTable.getText(24);
        GameActions.requestState(127);
    }

    public static ScreenBuilder showInfo(String text) {
        return showNotice(TextTable.getText(14), text, true);
    }

    public static ScreenBuilder showHint(String text) {
        return showNotice(TextTable.getText(57), text, true);
    }

    public static ScreenBuilder showAlert(String text) {
        return showNotice(TextTable.getText(15), text, true);
    }

    public static ScreenBuilder showNotice(String title, String text) {
        return showNotice(title, text, true);
    }

    public static ScreenBuilder showNotice(String title, String text, boolean cancelable) {
        return showNotice(title, text, 3, (byte) 0, cancelable);
    }

    public static ScreenBuilder showNotice(String title, String text, int boxType, boolean cancelable) {
        return showNotice(title, text, boxType, (byte) 0, true);
    }

    public static ScreenBuilder showNotice(String title, String text, byte initialResult, boolean cancelable) {
        return showNotice(title, text, 3, (byte) 5, true);
    }

    /**
     * 创建并显示提示框；正文为空时不显示并返回 null。
     */
    public static ScreenBuilder showNotice(String title, String text, int boxType, byte initialResult, boolean cancelable) {
        if (Util.isEmpty(text)) {
            return null;
        }
        try {
            ScreenBuilder screen = forId(7);
            screen.context = ActionHandler.getInstance();
            screen.kind = (short) initialResult;
            screen.setCollapsed(cancelable);
            LayoutGroup root = screen.container;
            ScrollingTextWidget titleText;
            if (title != null && title.length() != 0 && (titleText = (ScrollingTextWidget) screen.getChildById(1)) != null) {
                titleText.setText(title);
            }
            LayoutGroup body = (IconWidget) screen.getChildById(2);
            ScrollTextPanel textArea;
            (textArea = (ScrollTextPanel) screen.getChildById(3)).findChildById(boxType);
            textArea.setText(text);
            body.addChild(textArea);
            if (textArea.overflowing) {
                body.addChild(screen.getChildById(4));
            }
            root.addChild(body);
            updatePageCounter(screen, 0, false);
            screen.layout();
            push(screen);
            return screen;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 打开技能面板。
     *
     * @param sourceId 来源 ID，其类别为 1 时使用当前角色的副本
     * @param skills   技能列表
     * @param levels   技能 ID 到学习等级的映射
     */
    public static void openSkillPanel(int sourceId, Vector skills, Hashtable levels) {
        ScreenBuilder screen = forId(36);
        PageNavigator navigator = new PageNavigator(screen);
        screen.context = ActionHandler.getInstance();
        byte kind = GameTables.getZoneType(sourceId);
        Hero hero = GameActions.player;
        if (kind == 1) {
            hero = (Hero) hero.copy();
        }
        if (skills == null) {
            skills = new Vector<>();
        }
        navigator.setAllItems(skills);
        navigator.data = levels;
        navigator.setHeroHandler(hero);
        screen.container.addListener(new Tooltip((MainCanvas.screenWidth / 3 << 1) - 20, 2, true));
        refreshSkillPanel(screen, true);
        push(screen);
    }

    /**
     * 刷新所有已打开的技能面板（界面 36）。
     */
    public static void refreshSkillPanels() {
        for (int i = 0; i < pending.size(); i++) {
            ScreenBuilder screen = (ScreenBuilder) pending.elementAt(i);
            if (screen != null && screen.counter == 36) {
                refreshSkillPanel(screen, false);
            }
        }
    }

    /**
     * 刷新技能面板内容。
     *
     * @param flag true 时选中第一项，false 时恢复原选中项和滚动位置
     */
    public static void refreshSkillPanel(ScreenBuilder screen, boolean flag) {
        if (screen == null) {
            return;
        }

        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }

            // 获取英雄信息
            Hero hero = navigator.getHeroHandler();
            if (hero == null) {
                return;
            }

            // 查找技能列表
            ScrollList listGroup = (ScrollList) screen.getChildById(3601);
            if (listGroup == null) {
                return;
            }

            // 更新剩余点数
            ScrollingTextWidget changeGroupWidget = (ScrollingTextWidget) screen.getChildById(3602);
            if (changeGroupWidget != null) {
                changeGroupWidget.setText(hero.getAttribute(5) + "点");
            }

            applyLabelsMode(screen, GameActions.player, false);

            int changeGroup = listGroup.selectedIndex;
            int extraValue = 0;
            if (listGroup.selected != null) {
                extraValue = listGroup.selected.getOffsetY();
            }

            listGroup.removeAllChildren();

            IconWidget listGroupChild = (IconWidget) screen.getChildById(3603);
            IconWidget listGroupChild2 = (IconWidget) screen.getChildById(3605);
            IconWidget listGroupChild3 = (IconWidget) screen.getChildById(3615);

            if (listGroupChild == null || listGroupChild2 == null || listGroupChild3 == null) {
                return;
            }

            // 按技能类型分区填充
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 3, "主动技能");
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 1, "被动技能");
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 2, "自动技能");
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 4, "遗忘");

            // 布局
            screen.layout();

            if (flag) {
                // 选中第一个
                listGroup.findChildById(0);
            } else {
                // 恢复选中项
                listGroup.selectNearest(changeGroup);
                listGroup.offsetChildren(0, -extraValue);
            }

            // 更新技能栏槽位显示
            ScrollingTextWidget shortcutLabel = (ScrollingTextWidget) screen.getChildById(3614);
            if (shortcutLabel != null) {
                int count = 0;
                if (hero.items != null && hero.items.size() > 0) {
                    for (int i = 0; i < hero.items.size(); i++) {
                        SkillItem item = (SkillItem) hero.items.elementAt(i);
                        if (item != null && !item.isCostCleared()) {
                            if (!GameTables.isMidTierId((short) item.itemId)) {
                                count++;
                            }
                        }
                    }
                }
                shortcutLabel.setText(count + "/" + GameActions.player.skillSlots);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 向技能列表添加一个分区：先添加分区标题，再为该类型的每个技能添加一行。
     * 已达到最高等级的技能使用 maxedRowTemplate，其余使用 rowTemplate。
     */
    private static void fillSkillSection(PageNavigator navigator, ScrollList list, IconWidget headerTemplate,
            IconWidget rowTemplate, IconWidget maxedRowTemplate, Hero hero, byte skillType, String sectionTitle) {
        Vector skills;
        if ((skills = Hero.filterItems(navigator.getAllItems(), skillType)) != null && skills.size() > 0) {
            IconWidget header;
            ScrollingTextWidget headerText;
            if ((headerText = (ScrollingTextWidget) (header = (IconWidget) headerTemplate.copy()).findChildByTag(3604)) != null) {
                headerText.setText(sectionTitle);
            }
            list.addChild(header);
            int limitA = hero.getAttribute(71);
            int limitB = hero.getAttribute(72);
            for (int i = 0; i < skills.size(); i++) {
                SkillItem skill;
                if ((skill = (SkillItem) skills.elementAt(i)) != null) {
                    int skillLevel;
                    boolean maxed = (skillLevel = hero.getSkillLevel(skill.itemId)) >= skill.level;
                    IconWidget row;
                    if (maxed) {
                        row = (IconWidget) maxedRowTemplate.copy();
                    } else {
                        row = (IconWidget) rowTemplate.copy();
                    }
                    row.setTag(skill);
                    ScrollingTextWidget nameText;
                    if ((nameText = (ScrollingTextWidget) row.findChildByTag(3606)) != null) {
                        nameText.setText(skill.name + (hero.getRange() != skill.professionReq ? "(\u8de8\u804c)" : ""));
                        if (!SkillItem.isWeaponMatch(limitA, limitB, skill)) {
                            nameText.normalColor = 16711680;
                        }
                    }
                    ScrollingTextWidget maxLevelText;
                    if ((maxLevelText = (ScrollingTextWidget) row.findChildByTag(3612)) != null) {
                        maxLevelText.setText(GameUtil.fillPlaceholder(TextTable.getText(177), skill.level + ""));
                    }
                    ScrollingTextWidget levelText;
                    if ((levelText = (ScrollingTextWidget) row.findChildByTag(3607)) != null) {
                        levelText.setText("" + skill.levelReq);
                        if (hero.level < skill.levelReq) {
                            levelText.normalColor = 16711680;
                        }
                    }
                    ScrollingTextWidget costText;
                    if ((costText = (ScrollingTextWidget) row.findChildByTag(3608)) != null) {
                        costText.setText(skill.getPrimaryCost() + "");
                        if (GameActions.player.getAttribute(skill.getCostTypeCode()) < skill.getPrimaryCost()) {
                            costText.normalColor = 16711680;
                        }
                    }
                    StackSlot icon;
                    if ((icon = (StackSlot) row.findChildByTag(3609)) != null) {
                        icon.setIconIndex(skill.getCostKind());
                    }
                    ScrollingTextWidget progressText;
                    if ((progressText = (ScrollingTextWidget) row.findChildByTag(3610)) != null) {
                        Object learnLevel;
                        progressText.setText(skillLevel + "/" + (!(navigator.data instanceof Hashtable) ? "\u65e0"
                                : (learnLevel = ((Hashtable) navigator.data).get(new Integer(skill.itemId))) != null
                                && learnLevel instanceof Integer ? learnLevel.toString() : "\u65e0"));
                    }
                    list.addChild(row);
                }
            }
        }
    }

    /**
     * 打开分页界面。
     *
     * @param initialResult 初始结果值，为 0 时使用默认宽度
     * @param category      初始分页，不大于 0 时使用 12
     */
    public static ScreenBuilder openTabbedScreen(byte initialResult, int category) {
        ScreenBuilder screen = forId(37);
        PageNavigator.create(screen).data = null;
        screen.context = ActionHandler.getInstance();
        screen.kind = (short) initialResult;
        if (initialResult == 0) {
            screen.container.addListener(new Tooltip(Tooltip.defaultWidth, 2, true));
        }
        int selected = 12;
        if (category > 0) {
            selected = category;
            ScrollList tabs;
            if ((tabs = screen.getListChild(11)) != null) {
                tabs.setSelected(tabs.findChildByTag(category));
            }
        }
        ActionHandler.populate(screen, selected, null);
        screen.layout();
        push(screen);
        if (GameActions.hasFlag(2048)) {
            GameActions.setFlag(false, 2048);
            GameActions.trigger(4);
        }
        return screen;
    }

    /**
     * 按当前选中的分页切换显示的页面，必要时从模板加载该页面，然后刷新其内容。
     */
    public static void switchTab(ScreenBuilder screen, boolean flag) {
        if (screen == null) {
            return;
        }
        try {
            LayoutGroup root = screen.container;
            root.removeChild(screen.getChildById(14), false);
            root.removeChild(screen.getChildById(8109), false);
            root.removeChild(screen.getChildById(16901), false);
            root.removeChild(screen.getChildById(11913), false);
            root.removeChild(screen.getChildById(17001), false);
            int category = 12;
            ScrollList tabs;
            if ((tabs = screen.getListChild(11)) != null && tabs.selected != null) {
                category = tabs.selected.getExtraValue();
            }
            if (tabs != null) {
                tabs.setSelected(tabs.findChildByTag(category));
            }
            Widget page;
            switch (category) {
                case 12:
                    page = screen.getChildById(14);
                    root.addChild(page);
                    break;
                case 13:
                    {
                        Widget tabPage;
                        if ((tabPage = screen.getChildById(8109)) == null) {
                            screen.copyChildren(forId(81));
                            tabPage = screen.getChildById(8109);
                        }
                        root.addChild(tabPage);
                        break;
                    }
                case 16:
                    {
                        Widget tabPage;
                        if ((tabPage = screen.getChildById(16901)) == null) {
                            screen.copyChildren(forId(169));
                            tabPage = screen.getChildById(16901);
                        }
                        root.addChild(tabPage);
                        break;
                    }
                case 17:
                case 18:
                    {
                        Widget tabPage;
                        if ((tabPage = screen.getChildById(11913)) == null) {
                            screen.copyChildren(forId(119));
                            tabPage = screen.getChildById(11913);
                        }
                        root.addChild(tabPage);
                        break;
                    }
                case 19:
                    if ((page = screen.getChildById(17001)) == null) {
                        screen.copyChildren(forId(170));
                        page = screen.getChildById(17001);
                    }
                    root.addChild(page);
                    break;
                default:
                    break;
            }
            root.updateAndLayout();
            switch (category) {
                case 12:
                    updateQuestList(screen);
                    break;
                case 13:
                    {
                        if (screen == null) {
                            break;
                        }
                        try {
                            PageNavigator navigator;
                            ScrollList entryList;
                            if ((navigator = screen.getRenderer()) == null || (entryList = screen.getListChild(8102)) == null) {
                                break;
                            }
                            entryList.removeAllChildren();
                            IconWidget rowTemplate;
                            if ((rowTemplate = (IconWidget) screen.getChildById(8103)) == null
                                    || (navigator.data == null || !(navigator.data instanceof Vector))) {
                                break;
                            }
                            Vector entries = (Vector) navigator.data;
                            for (int i = 0; i < entries.size(); i++) {
                                Object element;
                                if ((element = entries.elementAt(i)) != null && element instanceof Quest) {
                                    Quest entry = (Quest) element;
                                    LayoutGroup row;
                                    (row = (IconWidget) rowTemplate.copy()).setTag(entry);
                                    ScrollingTextWidget titleText;
                                    if ((titleText = (ScrollingTextWidget) row.getChild(8104)) != null) {
                                        titleText.setRenderer(entry != null ? entry.name : "");
                                    }
                                    ScrollingTextWidget statusText;
                                    if ((statusText = (ScrollingTextWidget) row.getChild(8105)) != null) {
                                        if (entry != null && (entry.isCompleted() || entry.hasProgress())) {
                                            statusText.setVisible(false);
                                        } else {
                                            statusText.setVisible(true);
                                            statusText.setRenderer(entry != null ? entry.title : "");
                                        }
                                    }
                                    Widget marker;
                                    if ((marker = (ScrollingTextWidget) row.getChild(8108)) != null) {
                                        marker.setVisible(false);
                                    }
                                    Widget doneMark;
                                    if ((doneMark = (ScrollingTextWidget) row.getChild(8110)) != null && entry != null) {
                                        if (!entry.isCompleted() && !entry.hasProgress()) {
                                            doneMark.setVisible(false);
                                        } else {
                                            doneMark.setVisible(true);
                                        }
                                    }
                                    entryList.addChild(row);
                                }
                            }
                            entryList.updateAndLayout();
                            if (entryList.selected == null) {
                                entryList.findChildById(0);
                            }
                            break;
                        } catch (Exception ex) {
                            break;
                        }
                    }
                case 16:
                    refreshActivityInfo(screen);
                    break;
                case 17:
                case 18:
                    updateTaskList(screen);
                    break;
                case 19:
                    refreshChapterTab(screen);
                    break;
                default:
                    break;
            }
            screen.layout();
        } catch (Exception ex) {
        }
    }

    /**
     * 刷新章节列表：列出所有章，并在当前章下列出各节；
     * 当前章有未领取的奖励或尚未开启时，只显示一行提示。
     */
    public static void refreshChapterTab(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            if (GameActions.player == null) {
                return;
            }
            PageNavigator navigator;
            if ((navigator = screen.getRenderer()) == null) {
                return;
            }
            Chapter progress = navigator.getChapterInfo();
            if (null == progress) {
                return;
            }
            LayoutGroup list = screen.getListChild(17002);
            ScrollingTextWidget chapterTemplate = (ScrollingTextWidget) screen.getChildById(17003);
            IconWidget sectionTemplate = (IconWidget) screen.getChildById(17004);
            if (list != null) {
                list.removeAllChildren();
                if (progress != null && progress.chapters != null) {
                    for (int i = 0; i < progress.chapters.size(); i++) {
                        Chapter chapter = (Chapter) progress.chapters.elementAt(i);
                        if (null != chapter) {
                            ScrollingTextWidget chapterRow = (ScrollingTextWidget) chapterTemplate.copy();
                            if (null == chapterRow) {
                                break;
                            }
                            chapterRow.setTag(chapter);
                            String chapterLabel = GameUtil.fillPlaceholder("\u7b2c%U\u7ae0", GameUtil.toChineseNumber(chapter.number));
                            chapterRow.setText(chapterLabel + "." + chapter.title);
                            list.addChild(chapterRow);
                            if (progress.currentNumber == chapter.number && null != chapter.sections) {
                                for (int k = 0; k < chapter.sections.size(); k++) {
                                    Chapter section = (Chapter) chapter.sections.elementAt(k);
                                    if (null != section) {
                                        IconWidget sectionRow = (IconWidget) sectionTemplate.copy();
                                        if (null == sectionRow) {
                                            break;
                                        }
                                        String sectionLabel = GameUtil.fillPlaceholder("\u7b2c%U\u8282", GameUtil.toChineseNumber(section.sectionNumber));
                                        String stateText = "";
                                        switch (section.state) {
                                            case 0:
                                                stateText = ColorText.wrapColor("(\u672a\u5f00\u542f)", 11576954);
                                                break;
                                            case 2:
                                                stateText = ColorText.wrapColor("(\u5df2\u5b8c\u6210)", 65280);
                                                break;
                                            default:
                                                break;
                                        }
                                        boolean summaryOnly = false;
                                        String rowText;
                                        if (chapter.unlocked) {
                                            if (chapter.rewardCount > 0 && false == chapter.rewardClaimed) {
                                                rowText = "/c00FF00\u5df2\u5f00\u542f\uff0c\u8bf7\u9886\u53d6\u5956\u52b1/p";
                                                summaryOnly = true;
                                            } else {
                                                rowText = sectionLabel + "." + section.sectionTitle + stateText;
                                            }
                                            section.selectable = true;
                                        } else {
                                            rowText = GameUtil.fillTemplate(" /cFF0000%U\u7ea7/p\u5f00\u542f\u7b2c%U\u7ae0",
                                                    new String[]{chapter.requiredLevel + "",
                                                            GameUtil.toChineseNumber(chapter.number)});
                                            summaryOnly = true;
                                            section.selectable = false;
                                        }
                                        ScrollingTextWidget sectionText;
                                        if ((sectionText = (ScrollingTextWidget) sectionRow.getChild(17005)) != null) {
                                            sectionText.setRenderer(rowText);
                                        }
                                        if (summaryOnly) {
                                            ScrollingTextWidget rewardText;
                                            if ((rewardText = (ScrollingTextWidget) sectionRow.getChild(17006)) != null) {
                                                rewardText.setText("\u5956\u52b1");
                                                rewardText.setVisible(chapter.rewardCount > 0);
                                            }
                                            chapter.selectable = true;
                                            sectionRow.setTag(chapter);
                                        } else {
                                            sectionRow.setTag(section);
                                        }
                                        list.addChild(sectionRow);
                                        if (summaryOnly) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                list.updateAndLayout();
            }
        } catch (Exception ex) {
        }
    }

    public static void refreshActivityInfo(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            Hero player = GameActions.player;
            if (player == null)
                return;

            PageNavigator renderer = win.getRenderer();
            if (renderer == null)
                return;

            ActivityInfo info = null;
            int num = 0;
            info = renderer.getActivityInfo();

            LayoutGroup activityListArea = (LayoutGroup)win.getListChild(16902); //list
            IconWidget activityListRow = (IconWidget)win.getChildById(16903); //list row

            if (null != activityListArea)
            {
                activityListArea.removeAllChildren();

                if (null != info && null != info.rewards)
                {
                    for (int i = 0; i < info.rewards.size(); i++)
                    {
                        ActivityInfo shouItem = (ActivityInfo) info.rewards.elementAt(i);
                        if (null != shouItem)
                        {
                            IconWidget listItem = (IconWidget)activityListRow.copy();
                            if (null == listItem)
                                break;

                            listItem.setTag(shouItem);

                            StackSlot img = (StackSlot)listItem.findChildByTag(16904);

                            if (null != img)
                            {
                                img.setSelected2(true);
                                if (0 == shouItem.state)
                                    img.setIconIndex(28);
                                else if (1 == shouItem.state)
                                {
                                    img.setIconIndex(28);
                                    img.setSelected2(false);
                                    num++;
                                }
                                else if (2 == shouItem.state)
                                    img.setIconIndex(28);

                                img.setTag(shouItem);
                            }

                            ScrollingTextWidget text = (ScrollingTextWidget)listItem.findChildByTag(16905);
                            if (null != text)
                            {
                                if (0 == shouItem.state)
                                    text.setRenderer(ColorText.wrapColor(shouItem.taskId + "", 0xFF0000));
                                else if (1 == shouItem.state)
                                    text.setRenderer(ColorText.wrapColor("\u53ef\u9886\u53d6", 0xFF00) );
                                else if (2 == shouItem.state)
                                    text.setRenderer(ColorText.wrapColor("\u5df2\u9886\u53d6", 0xB0A67A) );
                            }

                            activityListArea.addChild(listItem);
                        }
                    }
                }

                activityListArea.updateAndLayout();
            }

            LayoutGroup taskListArea = (LayoutGroup)win.getListChild(16910);
            if(null != taskListArea)
            {
                IconWidget taskListRow = (IconWidget)win.getChildById(16911); //list row

                taskListArea.removeAllChildren();

                if (null != info && null != info.tasks)
                {
                    for (int i = 0; i < info.tasks.size(); i++)
                    {
                        ActivityInfo task = (ActivityInfo) info.tasks.elementAt(i);
                        if (null != task)
                        {
                            IconWidget listItem = (IconWidget)taskListRow.copy();
                            if (null == listItem)
                                break;

                            listItem.setTag(task);
                            boolean done = task.progress == task.target;
                            int color = 0xFADA89;
                            if(done)
                                color = 0x00ff00;

                            ScrollingTextWidget text;
                            text = (ScrollingTextWidget)listItem.findChildByTag(16912);
                            if (null != text)
                                text.setRenderer(ColorText.wrapColor(task.title, color) );
                            text = (ScrollingTextWidget)listItem.findChildByTag(16913);
                            if (null != text)
                                text.setRenderer(ColorText.wrapColor(new StringBuffer().append(task.progress).append("/").
                                        append(task.target).toString(), color) );

                            text = (ScrollingTextWidget)listItem.findChildByTag(16914);
                            if (null != text)
                                text.setRenderer(ColorText.wrapColor(task.rewardCount + "", color) );

                            text = (ScrollingTextWidget)listItem.findChildByTag(16915);
                            if (null != text)
                            {
                                text.setRenderer(ColorText.wrapColor(done ? "\u221a" : "", color) );
                            }

                            taskListArea.addChild(listItem);
                        }
                    }
                }

                taskListArea.updateAndLayout();
            }

            ScrollingTextWidget text = null;

            text = (ScrollingTextWidget)win.getChildById(16906);
            if(null != text)
            {
                text.setText(null != info ? GameUtil.fillPlaceholder("\u6d3b\u8dc3\u5ea6\uff1a%U", info.activeValue + ""):"");
            }

            text = (ScrollingTextWidget)win.getChildById(16909);
            if(null != text)
            {
                text.setSelected(num > 0);
            }

            text = (ScrollingTextWidget)win.getChildById(16907);
            if(null != text)
            {
                text.setText(null != info ? GameUtil.fillPlaceholder("%U+100", "VIP"):"");
            }

            Widget btn2pay = (ScrollingTextWidget)win.getChildById(16908);
            if(null != btn2pay)
            {
                btn2pay.setVisible(null != info);
            }
        } catch (Exception e) {

        }
    }

    private static void updateTaskList(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {

            PageNavigator renderer = win.getRenderer();
            if (renderer == null)
                return;

            ScrollList list = (ScrollList)win.getListChild(11901);
            if (list == null)
                return;

            list.removeAllChildren();

            IconWidget menuItem = (IconWidget)win.getChildById(11902);
            if (menuItem == null && (menuItem = (IconWidget)win.getChildById(11903)) == null)
                return;

            MapInfo mInfo = null;
            mInfo = renderer.getMapInfo();
            if (mInfo == null)
                return;

            Vector tasks = mInfo.entries;

            ScrollingTextWidget text = null;
            StackSlot img = null;

            for (int i = 0; i < tasks.size(); i++)
            {
                Object menuInfo = tasks.elementAt(i);
                if (null != menuInfo && menuInfo instanceof MapInfo)
                {
                    MapInfo taskInfo = (MapInfo)menuInfo;
                    IconWidget listItem = (IconWidget)menuItem.copy();
                    listItem.setTag(taskInfo);

                    text = (ScrollingTextWidget)listItem.findChildByTag(11905);
                    if (null != text)
                    {
                        text.setText(null != taskInfo ? taskInfo.name : "");
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(11906);
                    if (null != text)
                    {
                        text.setVisible(null != taskInfo);
                        String display = "";
                        if (null != taskInfo)
                            display = taskInfo.rank ==  2 ? "已完成" : "未完成";
                        text.setText(display);
                    }

                    img = (StackSlot)listItem.findChildByTag(11904);
                    if (null != img)
                    {
                        img.setVisible(null != taskInfo);
                        if (null != taskInfo)
                            img.setData(UiPainter.sheet111, taskInfo.rank == 1 ? 11 : taskInfo.minLevel > 11 ? 11 : taskInfo.minLevel, 0, 3);
                        img.clipEnabled = true;
                    }

                    img = (StackSlot)listItem.findChildByTag(11907);
                    if (null != img)
                    {
                        img.setVisible(null != taskInfo);
                        if (null != taskInfo && taskInfo.rank == 2)
                            img.setData(UiPainter.sheet111, 0, 0, 3);
                        img.clipEnabled = true;
                    }
                    list.addChild(listItem);
                }
            }

            list.updateAndLayout();
            if (null == list.selected)
                list.findChildById(0);

            if (null != list.selected)
            {
                showTaskInfo(win, (MapInfo)list.selected.getTag());
            }
        } catch (Exception e) {
        }
    }

    public static void showTaskInfo(ScreenBuilder win, MapInfo taskInfo)
    {
        ScrollingTextWidget text = null;
        text = (ScrollingTextWidget)win.getChildById(11908);
        if (null != text)
            text.setText(null != taskInfo ?
                         new StringBuffer().append("【").append(taskInfo.name).append("】").toString() :
                         "");

        ScrollTextPanel info = null;
        text = (ScrollingTextWidget)win.getChildById(11909);
        if (null != text)
        {
            String tips = "";
            if (taskInfo.reward > 0 && taskInfo.rank == 0)
                tips = taskInfo.name;
            else if (taskInfo.rank == 1)
                tips = GameUtil.fillPlaceholder("解锁等级%U级", taskInfo.type + "");
            text.setText(tips);
        }


        text = (ScrollingTextWidget)win.getChildById(11911);
        if (null != text)
        {
            String str = "";
            text.setVisible(null != taskInfo && taskInfo.reward > 0 && taskInfo.rank == 0);
            if (null != taskInfo && taskInfo.reward > 0 && taskInfo.rank == 0)
                str = "(点击传送)";

            text.setText(str);
        }


        if ( (info = (ScrollTextPanel)win.getChildById(11910)) != null) {
            info.setText(null != taskInfo ? taskInfo.description : "");
        }
    }

    /**
     * 加载连续签到奖励列表
     */
    public static void updateLoginRewards(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            Unit2 player = GameActions.player;
            if (player == null)
                return;

            PageNavigator renderer = win.getRenderer();
            if (renderer == null)
                return;

            ScrollList list = (ScrollList)win.getListChild(11303);
            if (list == null)
                return;

            list.removeAllChildren();

            IconWidget menuItem = (IconWidget)win.getChildById(11304);
            if (menuItem == null)
                return;

            if (renderer.getLoginReward() == null) {
                return;
            }


            LoginReward conLogin = renderer.getLoginReward();
            ScrollingTextWidget txt_title = (ScrollingTextWidget)win.getChildById(11302);
            if(txt_title != null)
            {
                txt_title.setRenderer(null == conLogin ? "" :
                                      GameUtil.fillPlaceholder("已连续登录/c00FF00%U/p天", "" + conLogin.loginDays));
            }

            Vector menuList = conLogin.rewards;
            LoginReward menuInfo;
            LayoutGroup listItem;
            ScrollingTextWidget text;

            for (int i = 0; i < menuList.size(); i++)
            {
                if (menuList.elementAt(i) instanceof LoginReward)
                {
                    menuInfo = (LoginReward)menuList.elementAt(i);
                    listItem = (IconWidget)menuItem.copy();

                    listItem.setTag(menuInfo);
                    text = (ScrollingTextWidget)listItem.findChildByTag(11305);
                    if (null != text && null != menuInfo)
                    {
                        GameItem eqItem = null;
                        if (menuInfo.itemCount > 0)
                        {
                            if (menuInfo.items.size() > 0)
                                eqItem = (GameItem)menuInfo.items.elementAt(0);

                            text.setRenderer(null != eqItem ? eqItem.getShortDescription() : "");
                            text.setVisible(true);
                        }
                        else
                            text.setVisible(false);
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(11309);
                    if (null != text && null != menuInfo)
                    {
                        if (menuInfo.itemCount <= 0 && menuInfo.gold > 0)
                        {
                            text.setText(null != menuInfo ? menuInfo.gold + "" : "");
                            text.setVisible(true);
                        }
                        else
                            text.setVisible(false);
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(11310);
                    if (null != text && null != menuInfo)
                    {
                        if (menuInfo.itemCount <= 0 && menuInfo.silver > 0)
                        {
                            text.setText(null != menuInfo ? menuInfo.silver + "" : "");
                            if (menuInfo.gold <= 0)
                                text.setPosition(6, 0);
                            text.setVisible(true);
                        }
                        else
                            text.setVisible(false);
                    }

                    //VIP
                    text = (ScrollingTextWidget)listItem.findChildByTag(11306);
                    if (null != text)
                    {
                        if (null != menuInfo)
                        {
                            text.setRenderer(GameUtil.fillPlaceholder( TextTable.getText(211),
                                ColorText.wrapColor(menuInfo.vipLevel + "", menuInfo.vipLevel > conLogin.loginDays ? 0xFF0000 : 0x00FF00)));

                            if (menuInfo.claimed)
                                text.setVisible(false);
                            else
                                text.setVisible(true);
                        }
                        else
                            text.setText("");
                    }

                    //战斗力
                    text = (ScrollingTextWidget)listItem.findChildByTag(11308);
                    if (null != text)
                    {
                        if (null != menuInfo)
                        {
                            text.setRenderer(GameUtil.fillPlaceholder( TextTable.getText(177),
                                ColorText.wrapColor(menuInfo.power + "", menuInfo.power > player.getPower() ? 0xFF0000 : 0x00FF00) ));

                            if (menuInfo.claimed)
                                text.setVisible(false);
                            else
                                text.setVisible(true);
                        }
                        else
                            text.setText("");
                    }

                    //已完成
                    text = (ScrollingTextWidget)listItem.findChildByTag(11313);
                    if (null != text)
                    {
                        if (null != menuInfo)
                        {
                            if (menuInfo.claimed)
                                text.setVisible(true);
                            else
                                text.setVisible(false);
                        }
                    }

                    list.addChild(listItem);
                }
            }

            list.updateAndLayout();
            if (null == list.selected)
                list.findChildById(0);

        } catch (Exception e) {
        }
    }

    public static void updateQuestList(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            ScrollingTextWidget header;
            ScrollingTextWidget text;
            ScrollList list;

            header = (ScrollingTextWidget)win.getChildById(15);
            list = (ScrollList)win.getListChild(1);
            if (list == null) {
                return;
            }

            int selectedIndex = list.selectedIndex;
            int offsetY = 0;
            if (null != list.getFrame())
                offsetY = list.getFrame().getOffsetY();

            list.setSelected((Widget) null);
            list.removeAllChildren();

            IconWidget menuItem = (IconWidget)win.getChildById(6);
            if (menuItem == null)
                return;

            Hero player = GameActions.player;
            if (player == null)
                return;

            boolean openChallenge = player.getPower() >= 30 && win.kind != 1;
            if (openChallenge) {
                Challenge challenge = Challenge.isRoleLocked();
                StringBuffer valueBuf = new StringBuffer();

                if (challenge != null) {

                    // Challenge header
                    if (header != null) {
                        String levelStr = "(" + challenge.level + "/" + challenge.quality + ")";
                        text = (ScrollingTextWidget)header.copy();
                        text.setText("挑战任务" + levelStr);
                        list.addChild(text);
                    }

                    LayoutGroup listItem = (IconWidget)menuItem.copy();
                    listItem.setTag(challenge);

                    text = (ScrollingTextWidget)listItem.findChildByTag(9); //status
                    if (text != null) {
                        switch (challenge.type) {

                            case 0: {
                                valueBuf.append(Challenge.formatSummary(challenge));
                                text.setText(TextTable.getText(79));
                                break;
                            }

                            case 1:
                            {
                                valueBuf.append(GameUtil.fillPlaceholder("%U(完成)", Challenge.formatSummary(challenge)));
                                text.setText(TextTable.getText(170));
                                break;
                            }

                            case 2: {
                                valueBuf.append("挑战任务(冷却中)");
                                text.setText(TextTable.getText(10));
                                text.setExtraValue(11029);
                                break;
                            }

                            case 3: {
                                valueBuf.append("挑战任务(可接)");
                                text.setText(TextTable.getText(172));
                                text.setExtraValue(11023);
                                break;
                            }

                            case 4:
                            {
                                valueBuf.append("全部完成");
                                text.setText(TextTable.getText(10));
                                text.setExtraValue(11023);
                                break;
                            }

                        }
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(7);     //label
                    if (text != null)
                        text.setText(valueBuf.toString());

                    list.addChild(listItem);
                }
            }

            Quest5[] quests = player.creatures;
            if (quests == null || quests.length < 0) {
                return;
            }

            if (header != null) {
                text = (ScrollingTextWidget)header.copy();
                text.setText("主线任务");
                list.addChild(text);
            }

            Quest5 quest;
            LayoutGroup listItem;

            for (int i = 0; i < quests.length; i++) {
                if ((quest = quests[i]) != null) {
                    listItem = (IconWidget)menuItem.copy();
                    listItem.setTag(quest);
                    text = (ScrollingTextWidget)listItem.findChildByTag(7);
                    if (text != null)
                        text.setRenderer(quest.name + (quest.meetsGoals(GameActions.player) ? ColorText.wrapColor("[完成]", 0xff00) : ""));
                    list.addChild(listItem);
                }
            }

            list.updateAndLayout();

            if (list.selected == null)
                list.findChildById(0);
            else {
                list.selectNearest(selectedIndex);
                list.offsetChildren(0, -offsetY);
            }
            showSelectedInfo(win, true);
        } catch (Exception e) {
        }
    }

    public static void showSelectedInfo(ScreenBuilder win, boolean showTooltip)
    {
        if (win == null)
            return;

        try {
            ScrollList list = (ScrollList)win.getListChild(1);
            if (list == null)
                return;

            Tooltip tip = null;
            if ( (tip = (Tooltip)win.container.getListener(0)) == null) {
                return;
            }

            if (list.selected == null) {
                tip.setCountdown(0);
                return;
            }

            Quest5 quest = (Quest5)list.selected.getTag();
            if (quest == null)
                return;

            String text = null;
            if (quest.isRepeatable())
                text = Challenge.formatSummary( (Challenge)quest);
            else
                text = quest.describeBrief(true);

            if (!showTooltip)
                text = null;

            tip.showNearSprite(text, list.selected, list.selected.getAbsoluteY() < MainCanvas.centerY, 2);
            tip.setCountdown(120);
        } catch (Exception e) {
        }
    }

    public static void refreshSection(ScreenBuilder win, Vector section)
    {
        if (win == null)
            return;

        try {
            PageNavigator renderer = (PageNavigator)win.data;
            if (renderer == null)
                return;

            ScrollList itemList = (ScrollList)win.getListChild(15301);
            updateList(itemList, section);

            applyLabelsMode(win, GameActions.player, false);

        } catch (Exception e) {
        }
    }

    public static void refreshSectionAlt(ScreenBuilder win, Vector section)
    {
        if (win == null)
            return;

        try {
            PageNavigator renderer = (PageNavigator)win.data;
            if (renderer == null)
                return;

            ScrollList itemList = (ScrollList)win.getListChild(15101);
            updateList(itemList, section);

            applyLabelsMode(win, GameActions.player, false);

        } catch (Exception e) {
        }
    }

    public static void updateFilterRows(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            ScrollList list = (ScrollList)win.getListChild(15001);
            if (list == null)
                return;

            if (null == list.selected)
                list.findChildById(0);

            String[] titles = {"\u786e\u8ba4", "\u54c1\u8d28", "\u7b49\u7ea7", "\u79cd\u7c7b", "\u540d\u79f0\u5339\u914d"};

            for (int i = 0; i < list.getChildCount(); i++)
            {
                LayoutGroup row = (LayoutGroup)list.getChild(i);
                if (row != null)
                {
                    Object value = row.getTag();
                    int rowId = row.getExtraValue();

                    ScrollingTextWidget title = (ScrollingTextWidget)row.getChild(0);
                    if (null != title)
                        title.setText(i < titles.length ? titles[i] : "");

                    ScrollingTextWidget text = (ScrollingTextWidget)row.getChild(1);
                    if (null != text)
                    {
                        String display = "";
                        switch (rowId)
                        {
                            case 15003:
                            {
                                if (value == null)
                                {
                                    value = new Byte((byte)3);
                                    row.setTag(value);
                                }
                                byte quality = (Byte)value;
                                text.normalColor = GameTables.getQualityColor((int)quality);
                                display = GameTables.getQualityName(quality, false);
                                break;
                            }
                            case 15004:
                                if (value == null)
                                {
                                    // default to the player's bracket of ten, rounded up
                                    byte power = GameActions.player.getPower();
                                    value = new Byte((byte)(power / 10 + (power % 10 > 0 ? 1 : 0)));
                                    row.setTag(value);
                                }
                                display = GameTables.getLevelRangeName(((Byte)value).byteValue());
                                break;
                            case 15005:
                                if (value == null)
                                {
                                    value = new Byte((byte)0);
                                    row.setTag(value);
                                }
                                display = GameTables.getItemCategoryName(((Byte)value).byteValue());
                                break;
                            case 15006:
                                if (value == null)
                                {
                                    value = new String("");
                                    row.setTag(value);
                                }
                                display = (String)value;
                                break;
                            default:
                                break;
                        }
                        text.setText(display);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void updateStatusLabels(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            PageNavigator renderer = (PageNavigator)win.data;
            if (renderer == null)
                return;

            ScrollingTextWidget text = null;
            if ( (text = (ScrollingTextWidget)win.getChildById(15005)) != null) {
                if (text.getTag() == null)
                    text.setTag(new Byte( (byte)0));
                text.setText(GameTables.getItemCategoryName( ( (Byte)text.getTag()).byteValue()));
            }

            if ( (text = (ScrollingTextWidget)win.getChildById(15003)) != null) {
                if (text.getTag() == null)
                    text.setTag(new Byte( (byte)3));

                int quality = ( (Byte)text.getTag()).byteValue();
                text.normalColor = GameTables.getQualityColor(quality);
                text.setText(GameTables.getQualityName( (byte)quality, false));
            }

            if ( (text = (ScrollingTextWidget)win.getChildById(15004)) != null) {
                if (text.getTag() == null)
                    text.setTag(new Byte( (byte)0));
                text.setText(GameTables.getLevelRangeName( ( (Byte)text.getTag()).byteValue()));
            }

            if ( (text = (ScrollingTextWidget)win.getChildById(15006)) != null) {
                if (text.getTag() == null)
                    text.setTag(new String(""));
                text.setText(text.getTag().toString());
            }

            renderer.data = EquipItem.readSearchForm(win, win.hasFlag(1024));
            renderer.setFlag(false, 2);
            renderer.setFlag(false, 4);

            renderer.reset();
        } catch (Exception e) {
        }
    }

    public static void openWindow(boolean mySelf)
    {
        GameActions.loadItemList(GameActions.player.getSpecialItems());

        int windowId = 68;
        if(mySelf)
            windowId = 207;

        ScreenBuilder win = forId(windowId);

        PageNavigator.create(win);

        win.context = ActionHandler.getInstance();
        win.layout();
        win.setFlag(mySelf, 1024);

        win.container.addListener(new Tooltip((MainCanvas.screenWidth / 3) << 1, 2, true));
        if (mySelf)
            handleAction(win, false);
        else
            handleAction(win, true);

        push(win);
    }

    public static void handleAction(ScreenBuilder screen, boolean isClick) {
        if (screen == null) return;    
        try {
            ScrollList tabList = (ScrollList)screen.getListChild(240);
            if (tabList == null) return;
            
            // 选中当前项
            tabList.findChildById(tabList.selectedIndex);
            
            ScrollingTextWidget tabLabel = (ScrollingTextWidget)tabList.selected;
            if (tabLabel == null) return;
            
            String panelType = tabLabel.getText();
            
            // 根据面板类型绑定按钮
            bindButtons(screen, panelType);
            
            ActionHandler.closeWindow(screen);
            
            boolean isSellMode = screen.hasFlag(1024);
            PageNavigator navigator = (PageNavigator)screen.data;
            if (navigator == null) return;
            
            LayoutGroup resultList = (ScrollList)screen.getChildById(20704);
            if (panelType.equals(TextTable.getText(62))) {
                if (isClick && resultList != null && isSellMode) {
                    navigator.setPageSize(resultList.getChildCount());
                    fillForm(screen, false, isSellMode);
                    navigator.reset();
                }
                fillForm(screen, true, screen.hasFlag(1024));
                return;
            }
            if (panelType.equals(TextTable.getText(113))) {
                refreshQueryPanel(screen, (Object) GameActions.player, true);
                return;
            }
            if (panelType.equals(TextTable.getText(114))) {
                fillMaterialSlots(screen, panelType);
                refreshQueryPanel(screen, (Object) GameActions.player, true);
                if (isClick && isSellMode) {
                    navigator.setItem((GameItem) null);
                    ActionHandler.requestPanel(screen, panelType);
                    return;
                }
            } else if (panelType.equals(TextTable.getText(115))) {
                fillMaterialSlots(screen, panelType);
                fillItemInfo(screen, true);
                if (isClick && isSellMode) {
                    navigator.setItem((GameItem) null);
                    ActionHandler.requestPanel(screen, panelType);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 根据面板类型绑定按钮
     */
    public static void bindButtons(ScreenBuilder screen, String panelType) {
        LayoutGroup group = screen.container;
        if (group == null) return;
        
        // 移除所有按钮
        IconWidget searchButton = (IconWidget)screen.getChildById(6811);
        group.removeChild(searchButton, false);
        
        IconWidget cancelQueryButton = (IconWidget)screen.getChildById(6812);
        group.removeChild(cancelQueryButton, false);
        
        IconWidget backpackButton = (IconWidget)screen.getChildById(39);
        // 缺少时从模板屏幕补全组件
        if (backpackButton == null) {
            ScreenBuilder template = forId(67);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (screen.attributes.get(key) == null) {
                        // 添加组件
                        screen.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
        }
        group.removeChild(backpackButton, false);
        
        IconWidget cancelBackpackButton = (IconWidget)screen.getChildById(44);
        IconWidget orderListButton = (IconWidget)screen.getChildById(42);
        // 缺少时从模板屏幕补全组件
        if (cancelBackpackButton == null) {
            ScreenBuilder template = forId(2);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (screen.attributes.get(key) == null) {
                        // 添加组件
                        screen.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
        }
        group.removeChild(cancelBackpackButton, false);
        group.removeChild(orderListButton, false);
        
        IconWidget viewOrderButton = (IconWidget)screen.getChildById(6817);
        IconWidget publishOrderButton = (IconWidget)screen.getChildById(6820);
        // 缺少时从模板屏幕补全组件
        if (viewOrderButton == null || publishOrderButton == null) {
            ScreenBuilder template = forId(70);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (screen.attributes.get(key) == null) {
                        // 添加组件
                        screen.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
        }
        group.removeChild(viewOrderButton, false);
        group.removeChild(publishOrderButton, false);
        
        IconWidget publishListButton = (IconWidget)screen.getChildById(6827);
        group.removeChild(publishListButton, false);
        
        // 根据面板类型添加对应的按钮
        if (panelType.equals(TextTable.getText(62))) {
            group.addChild(searchButton);
        } else if (panelType.equals(TextTable.getText(119))) {
            group.addChild(cancelQueryButton);
        } else if (panelType.equals(TextTable.getText(113))) {
            group.addChild(backpackButton);
            group.addChild(cancelBackpackButton);
        } else if (panelType.equals(TextTable.getText(114))) {
            group.addChild(viewOrderButton);
            group.addChild(cancelBackpackButton);
        } else if (panelType.equals(TextTable.getText(115))) {
            group.addChild(viewOrderButton);
            group.addChild(publishOrderButton);
        } else if (panelType.equals(TextTable.getText(120))) {
            group.addChild(publishListButton);
        }
        
        screen.layout();
    }

    /**
     * 填充表单
     */
    public static void fillForm(ScreenBuilder screen, boolean isClick, boolean isSellMode) {
        if (screen == null) return;
        try {
            readText(screen, 6802, true);
            byte qualityIndex = 0;
            
            // 设置品质
            ScrollingTextWidget qualityLabel = (ScrollingTextWidget)screen.getChildById(6804);
            if (qualityLabel != null) {
                if (qualityLabel.getTag() == null) {
                    qualityLabel.setTag(new Byte((byte)3));
                }
                qualityIndex = ((Byte)qualityLabel.getTag()).byteValue();
                int color = GameTables.getQualityColor((int) qualityIndex);
                qualityLabel.normalColor = color;
                qualityLabel.setText(GameTables.getQualityName(qualityIndex, false));
            }
            
            // 设置等级范围
            ScrollingTextWidget levelLabel = (ScrollingTextWidget)screen.getChildById(6806);
            if (levelLabel != null) {
                if (levelLabel.getTag() == null) {
                    levelLabel.setTag(new Byte((byte) 0));
                }
                levelLabel.setText(GameTables.getLevelRangeName(((Byte)levelLabel.getTag()).byteValue()));
            }
            
            // 根据模式填充不同的数据
            if (isSellMode) {
                // 摆摊模式
                ScrollingTextWidget categoryLabel = (ScrollingTextWidget)screen.getChildById(20701);
                if (categoryLabel != null) {
                    Byte defaultCategory = new Byte((byte) 0);
                    if (categoryLabel.getTag() == null) {
                        categoryLabel.setTag(defaultCategory);
                    }
                    categoryLabel.setText(GameTables.getItemCategoryName(((Byte)categoryLabel.getTag()).byteValue()));
                }
                
                PageNavigator navigator = (PageNavigator)screen.data;
                if (navigator == null) return;
                
                // 设置列表数据
                LayoutGroup resultList = screen.getListChild(20704);
                if (resultList == null) return;
                
                navigator.setPageSize(resultList.getChildCount());
                navigator.data = EquipItem.readSearchForm(screen, isSellMode);
                
                // 设置摊位名称
                String stallName = TextTable.getText(166);
                ScrollingTextWidget nameInput = (ScrollingTextWidget)screen.getChildById(6802);
                if (nameInput != null) {
                    if (!Util.isBlank(nameInput.getText())) {
                        stallName = nameInput.getText();
                    }
                    nameInput.setText("");
                }
                
                ScrollingTextWidget stallNameLabel = (ScrollingTextWidget)screen.getChildById(20706);
                if (stallNameLabel != null) {
                    stallNameLabel.setText(stallName);
                }
                
                // 配置显示选项
                navigator.setFlag(false, 2);
                navigator.setFlag(false, 4);
                
                navigator.reset();
                return;
            }
            if (!isClick) return;

            // 普通模式
            ScrollList slotList = (ScrollList)screen.getListChild(6801);
            if (slotList != null) {
                slotList.findChildById(slotList.selectedIndex);
                
                int count = slotList.getChildCount();
                for (int i = 0; i < count; i++) {
                    StackSlot slot = (StackSlot)slotList.getChild(i);
                    if (slot == null) continue;
                    
                    int category = i + 1;
                    slot.setTag(new Byte((byte) category));
                    slot.setText(GameTables.getItemCategoryName(category));
                    slot.setIndexAndScroll(GameTables.getRequiredLevel(i), qualityIndex < 0 ? 0 : (int) qualityIndex);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 填充物品信息
     */
    public static void fillItemInfo(ScreenBuilder screen, boolean isClick) {
        if (screen == null) return;
        try {
            // 获取物品列表
            ScrollList itemList = (ScrollList)screen.getListChild(6825);
            if (itemList == null) return;
            
            if (isClick) {
                int count = itemList.getChildCount();
                for (int i = 0; i < count; i++) {
                    GameItem item = null;                                        
                    if (!Util.isOutOfRange(i, GameActions.sceneItems)) {
                        item = (EquipItem)GameActions.sceneItems.elementAt(i);
                    }
                    
                    // 设置物品图标
                    IconWidget button = (IconWidget)itemList.getChild(i);
                    if (button != null) {
                        button.setTag(item);
                        
                        // 设置物品名称
                        ScrollingTextWidget nameLabel = (ScrollingTextWidget)button.findChildByTag(6809);
                        if (nameLabel != null) {
                            nameLabel.setText(item != null ? (item.itemName) : ("无物品"));
                        }
                        
                        StackSlot slot = (StackSlot)button.findChildByTag(6810);
                        if (slot != null) {
                            int colorIndex = item != null ? ((int) (item.colorIndex)) : ((int) (-1));
                            int quality = item != null ? ((int) (item.quality)) : ((int) (-1));
                            slot.setIndexAndScroll((int) colorIndex, (int) quality);
                        }
                    }
                }
                
                if (itemList.selected == null) {
                    itemList.findChildById(itemList.selectedIndex);
                }
                
                // 设置排序按钮标签
                LayoutGroup sortButtons = (LayoutGroup)screen.getListChild(6826);
                if (sortButtons != null) {
                    ((ScrollingTextWidget)sortButtons.getChild(0)).setText(TextTable.getText(123));
                    ((ScrollingTextWidget)sortButtons.getChild(1)).setText(TextTable.getText(124));
                }
            }
            
            // 更新物品信息
            EquipItem selectedItem = (EquipItem)itemList.selected.getTag();
            
            // 设置物品数量
            ScrollingTextWidget countLabel = (ScrollingTextWidget)screen.getChildById(6821);
            if (countLabel != null) {
                countLabel.setText(selectedItem != null ? (new StringBuffer().append(selectedItem.usedCount).append("/").append(selectedItem.category).toString()) : (""));
            }
            
            // 设置剩余时间
            ScrollingTextWidget timeLabel = (ScrollingTextWidget)screen.getChildById(6822);
            if (timeLabel != null) {
                timeLabel.setText(selectedItem != null ? (GameUtil.formatMinutes((int) (selectedItem.expireTime), true)) : (""));
            }
            
            // 设置金币
            ScrollingTextWidget goldLabel = (ScrollingTextWidget)screen.getChildById(6823);
            if (goldLabel != null) {
                goldLabel.setText(selectedItem != null ? (new StringBuffer().append(selectedItem.goldCoins).append("").toString()) : (""));
            }
            
            // 设置铜币
            ScrollingTextWidget copperLabel = (ScrollingTextWidget)screen.getChildById(6824);
            if (copperLabel != null) {
                copperLabel.setText(selectedItem != null ? (new StringBuffer().append(selectedItem.copperCoins).append("").toString()) : (""));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 按所选技能类型刷新列表
     */
    public static void updateSkillListing(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.data;
            if (navigator == null) return;
            
            ScrollingTextWidget skillLabel = (ScrollingTextWidget)screen.getChildById(20702);
            if (skillLabel != null && skillLabel.getTag() != null) {
                // 更新技能类型文本
                skillLabel.setText(GameTables.getSkillTypeName(((Byte)skillLabel.getTag()).byteValue()));
                
                navigator.setAllItems((Vector) EquipItem.fetchItemList(((Byte) skillLabel.getTag()).byteValue())[0]);
                
                // 配置显示选项
                navigator.setFlag(true, 2);
                navigator.setFlag(false, 4);
            }
            
            navigator.reset();
        } catch (Exception ex) {
        }
    }

    /**
     * 更新发布的技能类型
     */
    public static void updateSkillPublish(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.data;
            if (navigator == null) return;
            
            navigator.setItem((GameItem) null);
            
            ScrollingTextWidget skillLabel = (ScrollingTextWidget)screen.getChildById(20703);
            if (skillLabel != null && skillLabel.getTag() != null) {
                // 更新技能类型文本
                skillLabel.setText(GameTables.getSkillTypeName(((Byte)skillLabel.getTag()).byteValue()));
                
                navigator.mode = ((Byte)skillLabel.getTag()).byteValue();
                navigator.subMode = 114;
                navigator.reset();
            }
        } catch (Exception ex) {
        }
    }

    private static void fillMaterialSlots(ScreenBuilder screen, String panelType) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.data;
            if (navigator == null) return;
            
            navigator.setItem((GameItem) null);
            
            ScrollList slotList = (ScrollList)screen.getListChild(6818);
            if (slotList == null) return;
            
            slotList.findChildById(slotList.selectedIndex);
            
            int count = slotList.getChildCount();
            for (int i = 0; i < count; i++) {
                IconWidget button = (IconWidget)slotList.getChild(i);
                if (button == null) continue;
                
                int index = i + 1;
                button.setTag(new Byte(GameTables.getAreaCode(index)));
                
                // 设置名称
                ScrollingTextWidget nameLabel = (ScrollingTextWidget)button.findChildByTag(6809);
                if (nameLabel != null) {
                    nameLabel.setText(GameTables.getSkillTypeName((byte) index));
                }
                
                StackSlot slot = (StackSlot)button.findChildByTag(6810);
                if (slot != null) {
                    slot.setIndexAndScroll(GameTables
                        .getPetSkillId(i), 0);
                }
            }
            ScrollingTextWidget actionLabel = 
                    (ScrollingTextWidget)screen.getChildById(6819);
            if (actionLabel == null) return;
            
            // 设置按钮文字
            if (panelType.equals(TextTable.getText(114))) {
                actionLabel.setText("查看订单");
            } else if (panelType.equals(TextTable.getText(115))) {
                actionLabel.setText("发布订单");
            }
        } catch (Exception ex) {
        }
    }

    public static void openInfoPanel() {
        ScreenBuilder cg = forId(212);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }

    public static void openLoginPanel() {
        ScreenBuilder cg = forId(215);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
        cg.setFlag(false, 16);
        
        fillLoginInfo(cg);
    }

    public static void openSelectPanel() {
        ScreenBuilder cg = forId(213);
        cg.context = ActionHandler.getInstance();
        ScrollList list = (ScrollList)cg.getListChild(21301);
        if (list != null) list.findChildById(0);
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }

    public static void openRoleSelection() {
        // 创建默认角色
        Vector profiles = new Vector();
        PlayerProfile swordsman = new PlayerProfile();
        swordsman.setSide((byte) (0));
        swordsman.setRelation((byte) (Util.randomInt(0, 2)));
        swordsman.setName("无名侠客");
        profiles.addElement(swordsman);
        
        PlayerProfile mage = new PlayerProfile();
        mage.setSide((byte) (1));
        mage.setRelation((byte) (Util.randomInt(0, 2)));
        mage.setName("无名法师");
        profiles.addElement(mage);
        
        // 为渲染器设置数据
        ScreenBuilder cg = forId(107);
        PageNavigator.create(cg).data = profiles;
        fillPlayerList(cg);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }

    private static void fillPlayerList(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.getRenderer();
            if (navigator == null) return;
            
            // 获取数据
            Vector profiles = (Vector)navigator.data;
            if (profiles == null) return;
            
            ScrollList playerList = (ScrollList)screen.getListChild(10701);
            if (playerList == null) return;
            
            if (playerList.selected == null) {
                playerList.findChildById(0);
            }
            
            // 更新角色信息
            for (int i = 0; i < playerList.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup)playerList.getChild(i);
                if (row == null) continue;
                PlayerProfile profile = (PlayerProfile)profiles.elementAt(i);
                if (profile == null) continue;
                // 绑定数据
                row.setTag(profile);
                profile.packFields();
                profile.refresh();
                
                // 设置头像
                AvatarView avatar = (AvatarView)row.findChildByTag(10703);
                if (avatar != null) {
                    Sprite portrait = profile.portrait;
                    avatar.setAnimation(Sprite.copyWithOverlay(portrait, true));
                }
                
                // 设置名称
                ScrollingTextWidget nameLabel = 
                    (ScrollingTextWidget)row.findChildByTag(10704);
                if (nameLabel != null) {
                    nameLabel.setText(profile.getName());
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void openTitleList() {
        GameActions.refreshNotifications();
        ScreenBuilder cg = forId(104);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        fillTitleList(cg);
        
        // 添加到窗口列表
        push(cg);
    }

    public static void fillTitleList(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            ScrollList titleList = (ScrollList)screen.getListChild(10401);
            if (titleList == null) return;

            // 记录当前滚动位置
            int offset = 0;
            if (titleList.selected != null) offset = titleList.selected.getOffsetY();
            
            // 清空列表
            titleList.removeAllChildren();
            
            // 获取列表项模板
            LayoutGroup template = (LayoutGroup)screen.getChildById(10402);
            if (template == null) return;
            
            Vector entryList = GameActions.activeList;
            for (int i = 0; i < entryList.size(); i++) {
                Quest3 entry = (Quest3)entryList.elementAt(i);
                if (entry == null) continue;
                // 创建列表项
                LayoutGroup row = (LayoutGroup)template.copy();
                row.setTag(entry);
                
                // 设置名称
                ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(10403);
                if (nameLabel != null) {
                    nameLabel.setText(new StringBuffer().append("[").append(entry.members).append("]").append(entry.title).toString());
                }
                
                titleList.addChild(row);
            }
            
            // 刷新列表
            titleList.updateAndLayout();
            titleList.findChildById(titleList.selectedIndex);
            if (titleList.selected == null) {
                titleList.findChildById(0);
            }
            titleList.offsetChildren(0, -offset);
        } catch (Exception ex) {
        }
    }

    public static void openPayment(Navigator source) {
        if(null == source){
            return;
        }
        // 获取充值方案
        Navigator payInfo = Navigator.queryPayInfo(source, false, source.checked);
        if (payInfo == null) {
            showAlert("充值功能出错!");
            return;
        }
         
        // 为渲染器设置数据
        ScreenBuilder cg = forId(102);
        PageNavigator.create(cg).setNavigator(payInfo);
        fillRowList(cg, true);
        cg.context = ActionHandler.getInstance();
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }

    public static void openRechargeMenu() {
        if (GameActions.promptGuestRegister()) {
            return;
        }
        
        Navigator payInfo = null;
        // 获取充值方案
        payInfo = Navigator.queryPayInfo(null, true, true);
        if (payInfo == null) {
            showAlert("充值功能出错!");
            return;
        }
         
        // 为渲染器设置数据
        ScreenBuilder cg = forId(102);
        PageNavigator.create(cg).setNavigator(payInfo);
        fillRowList(cg, true);
        cg.context = ActionHandler.getInstance();
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }

    private static void fillRowList(ScreenBuilder screen, boolean fullList) {
        if (screen == null) return;
        try {
            Hero player = GameActions.player;
            
            // 应用标签模式
            applyLabelsMode(screen, player, false);
            
            // 获取数据
            Navigator payInfo = screen.getRenderer().getNavigator();
            if (payInfo == null) return;
            
            // 获取列表
            ScrollList rowList = (ScrollList)screen.getListChild(10201);
            if (rowList == null) return;
            
            // 清空列表
            rowList.removeAllChildren();
            
            // 获取列表项模板
            LayoutGroup template = (LayoutGroup)screen.getChildById(10202);
            if (template == null) return;
            
            Vector options = payInfo.getOrders();
            if (options == null || options.size() <= 0) return;
            
            // 设置列表项数据
            for (int i = 0; i < options.size(); i++) {
                Navigator option = (Navigator) options.elementAt(i);
                if (option == null) continue;
                // 创建列表项
                LayoutGroup row = (LayoutGroup)template.copy();
                row.setTag(option);
                
                // 设置名称
                ScrollingTextWidget nameLabel = 
                    (ScrollingTextWidget)row.findChildByTag(10203);
                if (nameLabel != null) {
                    nameLabel.setText(option.getTitle());
                }
                
                // 设置价格
                Widget priceWidget = row.findChildByTag(10204);
                if (priceWidget != null) {
                    String s = option.getInfo();
                    if (priceWidget instanceof ScrollingTextWidget) {
                        ((ScrollingTextWidget)priceWidget).setText(s);
                    } else if (priceWidget instanceof ScrollTextPanel) {
                        ((ScrollTextPanel)priceWidget).setText(s);
                    }
                }
                
                rowList.addChild(row);
            }
            
            if (rowList.selected == null) {
                rowList.findChildById(0);
            }
        } catch (Exception ex) {
        }
    }

    public static ScreenBuilder openMailAttachments(byte mode, ScreenBuilder d, Object t) {
        // 检查安全锁
        if (!SecurityQuestion.verifyLock()) return null;

        // 构建邮箱附件屏幕
        ScreenBuilder cg = forId(96);
        cg.kind = (short)mode;
        cg.parent = d;
        cg.container.setTag(GameActions.player);
        
        // 确保有必要的组件
        LayoutGroup group = (LayoutGroup)cg.getChildById(44);
        if (group == null) {
            ScreenBuilder template = forId(2);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (cg.attributes.get(key) == null) {
                        // 添加组件
                        cg.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
            group = (LayoutGroup)cg.getChildById(44);
            if (group == null) {
                showAlert("背包操作容器不存在!");
                return cg;
            }
            cg.container.addChild(group);
        }
        
        // 初始化文本框
        ScrollingTextWidget titleLabel = (ScrollingTextWidget)cg.getChildById(9601);
        ScrollingTextWidget actionLabel = (ScrollingTextWidget)cg.getChildById(38);
        if (mode == 0) {
            if (titleLabel != null) titleLabel.setText("邮件附件选择");
            if (actionLabel != null) {
                actionLabel.setText("插入");
                actionLabel.setExtraValue(11150);
            }
            
            Inventory.applyToAll(GameActions.player, 1);
            
            // 选中指定的物品
            if (t != null) {
                GameItem[] items = (GameItem[]) ((GameItem[])t);
                for (int i = 0; items != null && i < items.length; i++) {
                    if (items[i] == null) continue;
                    GameActions.player.board.getItemAt(items[i].kind).setMarkedFlag(true);
                }
            }
        } else if (mode == 1) {
            if (titleLabel != null) titleLabel.setText("我要供应物品");
        } else if (mode == 2) {
            if (titleLabel != null) titleLabel.setText("插入物品");
            if (actionLabel != null) {
                actionLabel.setText("插入");
                actionLabel.setExtraValue(11150);
            }
        }
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        refreshMailDetail(cg, true);

        // 添加到窗口列表
        push(cg);
        
        return cg;
    }

    public static void refreshMailDetail(ScreenBuilder cg, boolean doClick) {
        if (cg == null) return;
        try {
            // 获取背包列表
            ScrollList bagList = (ScrollList)cg.getChildById(34);
            if (bagList == null) return;
            
            if (bagList.selected == null) {
                bagList.findChildById(0);
            }
            
            if (doClick) {
                // 应用列表项
                applyListEntries(cg, GameActions.player);
            }
            
            // 获取选中的物品
            GameItem item = (GameItem)bagList.selected.getTag();
            
            // 设置物品描述
            ScrollTextPanel description = (ScrollTextPanel)cg.getChildById(9602);
            if (description == null) return;
            
            description.setText(item != null ? (item.describeFull(GameActions.player, description.getLayoutWidth() - 14, true)) : (""));
            
            Widget marker = (IconWidget)cg.getChildById(11356);
            if (marker != null) {
                marker.setVisible(false);
            }
        } catch (Exception ex) {
        }
    }

    public static ScreenBuilder build(byte type, Hero hero) {
        if (hero == null) {
            return null;
        }
        if (hero.board == null) {
            return null;
        }

        ScreenBuilder screen = forId(95);
        screen.kind = (short)type;
        screen.container.setTag(hero);
        PageNavigator nav = PageNavigator.create(screen);
        nav.setHeroHandler(hero);
        screen.setFlag(false, 8192);
        Kingdom kingdom = new Kingdom(GameActions.player.getCount());
        nav.setKingdomHandler(kingdom);
        LayoutGroup bag = (LayoutGroup)screen.getChildById(44);
        if (bag == null) {
            // copy the widgets this screen lacks from screen 2
            ScreenBuilder source = forId(2);
            Enumeration enumeration = source.attributes.keys();
            while (enumeration.hasMoreElements()) {
                Integer integer = (Integer)enumeration.nextElement();
                if (screen.attributes.get(integer) == null) {
                    screen.addChild((Widget)source.attributes.get(integer));
                }
            }
            bag = (LayoutGroup)screen.getChildById(44);
            if (bag == null) {
                showAlert("仓库背包容器不存在!");
                return null;
            }
            screen.container.addChild(bag);
        }
        ScrollingTextWidget title = (ScrollingTextWidget)screen.getChildById(9504);
        if (title == null) {
            showAlert("仓库标题不存在!");
            return null;
        }
        if (type == 0) {
            if (!GameActions.loadItemList(hero)) {
                showAlert("打开仓库失败!");
                return null;
            }
            title.setText("个人仓库"); }
        else if (type == 3) {
            title.setText("个人仓库"); }
        else if (type == 1) {
            if (!kingdom.loadItems(false)) {
                return null;
            }
            title.setText("国家仓库"); }
        else if (type == 2) {
            if (!kingdom.loadItems(true)) {
                return null;
            }
            title.setText("国家福利"); }
        else if (type == 4) {
            String s1 = "VIP仓库";
            if (!GameActions.openWarehouse(hero)) {
                return null;
            }
            title.setText(s1); }
        else if (type == 5) {
            title.setText("VIP仓库");
        }
        screen.context = ActionHandler.getInstance();
        screen.layout();
        GameActions.submitItemIds(hero.getSpecialItems());
        refreshQuery(screen, true);
        push(screen);
        return screen;
    }

    public static void refreshQuery(ScreenBuilder screen, boolean flag) {
        if (screen == null) {
            return;
        }
        try {
            short type = screen.kind;
            PageNavigator nav = (PageNavigator)screen.data;
            if (nav == null)
                return;
            Hero hero = nav.getHeroHandler();
            if (hero == null)
                return;
            Kingdom kingdom = nav.getKingdomHandler();
            if (kingdom == null)
                return;

            ScrollList slots = (ScrollList)screen.getChildById(9502);
            if (slots == null)
                return;
            if (flag) {
                // slots past the first 60 are cloned from the slot template
                if (type == 1) {
                    StackSlot template = (StackSlot)screen.getChildById(9503);
                    if (template != null && kingdom.slotLimit > 60) {
                        for (int z = 60; z < kingdom.slotLimit; z++) {
                            slots.addChild((StackSlot)template.copy());
                        }
                        slots.updateAndLayout();
                    }
                }

                if (type == 4 || type == 5) {
                    StackSlot template = (StackSlot)screen.getChildById(9503);
                    if (template != null) {
                        for (int z = 60; z < 90; z++) {
                            slots.addChild((StackSlot)template.copy());
                        }
                        slots.updateAndLayout();
                    }
                }
            }

            for (int index = 0; index < slots.getChildCount(); index++) {
                StackSlot slot = (StackSlot)slots.getChild(index);
                boolean unlocked = false;
                GameItem item = null;
                if (type != 0 && type != 3) {
                    if (type == 1 || type == 2) {
                        unlocked = kingdom.isSlotAvailable(index);
                        item = kingdom.getItem(index);
                    }
                    else if (type == 4 || type == 5) {
                        // VIP warehouse slots start at board index 150
                        int id = index + 150;
                        unlocked = hero.board.isBankSlot(id);
                        item = hero.board.getItemAt(id);
                    }
                }
                else {
                    // personal warehouse slots start at board index 90
                    int id = index + 90;
                    unlocked = hero.board.isPackSlot(id);
                    item = hero.board.getItemAt(id);
                }
                if (!unlocked) {
                    slot.setSelected2(true);
                }
                else {
                    applyItemToSlot(item, slot, screen.hasFlag(8192));
                }
            }
            if (flag) {
                slots.findChildById(0);
                slots.setMarked(true);
                slots.setAllHighlights(true);
                refreshView(screen, slots.selected);
            }
            applyListEntries(screen, nav.getHeroHandler());
            ScrollingTextWidget queryLabel = (ScrollingTextWidget)screen.getChildById(11316);
            if (queryLabel != null) {
                if (screen.hasFlag(8192)) {
                    queryLabel.setText("关闭查询");
                }
                else {
                    queryLabel.setText("查询");
                }
            }
            IconWidget icon = (IconWidget)screen.getChildById(11356);
            if (icon != null) {
                icon.setEnabled(false);
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void openServerList() {
        if (TreeNode.ALL_NODES == null || TreeNode.ALL_NODES.size() <= 0) {
            showAlert("没有服务器列表可以进入!");
            return;
        }
        ScreenBuilder screen = forId(214);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        ScrollingTextWidget rootLabel = (ScrollingTextWidget)screen.getChildById(21401);
        if (rootLabel != null)
            rootLabel.setText(TreeNode.formatRootName());
        if (!fillServerList(screen, true))
            return;
        push(screen);
    }

    public static boolean fillServerList(ScreenBuilder screen, boolean defaultVisibility) {
        if (screen == null) {
            return false;
        }
        try {
            Vector vector = TreeNode.ALL_NODES;
            ScrollList topList = screen.getListChild(21411);
            ScrollList restList = screen.getListChild(21412);
            if (topList != null || restList != null) {
                Widget tpl = screen.getChildById(21413);
                Widget tpl2 = screen.getChildById(21414);
                Widget tpl3 = screen.getChildById(21415);
                Widget tpl4 = screen.getChildById(21416);
                if (topList != null) {
                    topList.removeAllChildren();
                    // the first two nodes go to the top list
                    for (int i = 0; i < vector.size() && i <= 1; i++) {
                        TreeNode node = (TreeNode)vector.elementAt(i);
                        if (node == null)
                            continue;
                        ScrollingTextWidget entry;
                        if (node.type == 3) {
                            if (tpl2 == null)
                                continue;
                            entry = (ScrollingTextWidget)tpl2.copy();
                            entry.setTag(node);
                        }
                        else if (node.type == 2) {
                            if (tpl3 == null)
                                continue;
                            entry = (ScrollingTextWidget)tpl3.copy();
                            entry.setTag(node);
                        }
                        else if (node.type != 4 && node.type != 6) {
                            if (tpl4 == null)
                                continue;
                            entry = (ScrollingTextWidget)tpl4.copy();
                            entry.setTag(node);
                        }
                        else {
                            if (tpl == null)
                                continue;
                            entry = (ScrollingTextWidget)tpl.copy();
                            entry.setTag(node);
                        }
                        entry.setText(node.name);
                        entry.setExtraValue(21414);
                        topList.addChild(entry);
                    }
                    if (topList.selected == null) {
                        topList.findChildById(topList.selectedIndex);
                    }
                }
                if (restList != null) {
                    int itemOffset = 0;
                    if (restList.selected != null) {
                        itemOffset = restList.selected.getOffsetY();
                    }
                    restList.removeAllChildren();
                    for (int i = 0; i < vector.size(); i++) {
                        if (i > 1) {
                            TreeNode node = (TreeNode)vector.elementAt(i);
                            if (node == null)
                                continue;
                            ScrollingTextWidget entry;
                            if (node.type == 3) {
                                if (tpl2 == null)
                                    continue;
                                entry = (ScrollingTextWidget)tpl2.copy();
                                entry.setTag(node);
                            }
                            else if (node.type == 2) {
                                if (tpl3 == null)
                                    continue;
                                entry = (ScrollingTextWidget)tpl3.copy();
                                entry.setTag(node);
                            }
                            else if (node.type != 4 && node.type != 6) {
                                if (tpl4 == null)
                                    continue;
                                entry = (ScrollingTextWidget)tpl4.copy();
                                entry.setTag(node);
                            }
                            else {
                                if (tpl == null)
                                    continue;
                                entry = (ScrollingTextWidget)tpl.copy();
                                entry.setTag(node);
                            }
                            entry.setText(node.name);
                            entry.setExtraValue(21415);
                            restList.addChild(entry);
                        }
                    }
                    if (restList.selected == null) {
                        restList.findChildById(restList.selectedIndex);
                    }
                    if (!defaultVisibility) {
                        restList.offsetChildren(0, -itemOffset);
                    }
                }
                screen.layout();
                return true;
            }

            ScrollList list = screen.getListChild(21402);
            if (list == null)
                return false;
            if (defaultVisibility && list.getTag() == null) {
                list.setTag(vector.elementAt(0));
            }
            LayoutGroup nodeTemplate = (LayoutGroup)screen.getChildById(21403);
            if (nodeTemplate == null)
                return false;
            LayoutGroup childTemplate = (LayoutGroup)screen.getChildById(21407);
            if (childTemplate == null)
                return false;
            int selectedOffset = 0;

            if (list.selected != null) {
                selectedOffset = list.selected.getOffsetY();
            }

            list.removeAllChildren();

            for (int i = 0; i < vector.size(); i++) {
                TreeNode node = (TreeNode)vector.elementAt(i);
                if (node != null) {
                    LayoutGroup row = (LayoutGroup)nodeTemplate.copy();
                    row.setTag(node);
                    ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(21404);
                    if (nameLabel != null) {
                        StringBuffer sb2 = new StringBuffer();
                        sb2.append(node.name);
                        sb2.append(node.getTitle());
                        nameLabel.setText(sb2.toString());
                    }
                    ScrollingTextWidget flagLabel = (ScrollingTextWidget)row.findChildByTag(21405);
                    if (flagLabel != null) {
                        StringBuffer sb1 = new StringBuffer();
                        sb1.append(node.flag);
                        sb1.append("");
                        flagLabel.setText(sb1.toString());
                    }
                    ScrollingTextWidget detailLabel = (ScrollingTextWidget)row.findChildByTag(21406);

                    if (detailLabel != null) {
                        detailLabel.setText(node.getDetail());
                    }
                    list.addChild(row);

                    // the selected node is expanded with its children
                    if (node.matchesId(list.getTag())) {
                        list.setSelected(row);
                        if (!node.isLeaf()) {
                            Vector children = node.getChildren();
                            if (children != null && children.size() > 0) {
                                for (int j = 0; j < children.size(); j++) {
                                    TreeNode childNode = (TreeNode)children.elementAt(j);
                                    if (childNode != null) {
                                        LayoutGroup childRow = (LayoutGroup)childTemplate.copy();
                                        childRow.setTag(childNode);
                                        ScrollingTextWidget childName = (ScrollingTextWidget)childRow.findChildByTag(21408);
                                        if (childName != null) {
                                            childName.setText(childNode.name);
                                        }
                                        ScrollingTextWidget childDetail = (ScrollingTextWidget)childRow.findChildByTag(21409);
                                        if (childDetail != null) {
                                            childDetail.setText(childNode.getDetail());
                                        }
                                        list.addChild(childRow);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (list.selected == null) {
                list.findChildById(list.selectedIndex);
            }
            screen.layout();
            if (!defaultVisibility) {
                list.offsetChildren(0, -selectedOffset);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static void openAchievements(Unit2 unit, boolean flag) {
        if (unit == null)
            return;
        ScreenBuilder screen = forId(206);
        PageNavigator nav = PageNavigator.create(screen);

        LayoutGroup list = screen.getListChild(20606);
        if (list == null)
            return;
        nav.setPageSize(list.getChildCount());
        Achievement achievement = new Achievement();
        achievement.setCode(unit.getId());
        if (flag)
            achievement.setState((byte)2);
        else
            achievement.setState((byte)1);
        nav.setAchievement(achievement);
        nav.reload();

        screen.context = ActionHandler.getInstance();
        screen.layout();
        ScrollingTextWidget titleLabel = (ScrollingTextWidget)screen.getChildById(20601);
        if (titleLabel != null) {
            titleLabel.setText(GameUtil.fillPlaceholder("%U的成就", unit.getName()));
        }
        fillAchievements(screen);
        push(screen);
    }

    public static void fillAchievements(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator nav = screen.getRenderer();
            if (nav == null)
                return;
            Achievement achievement = nav.getAchievement();
            if (achievement == null)
                return;

            ScrollingTextWidget modeLabel = (ScrollingTextWidget)screen.getChildById(20604);
            if (modeLabel != null && achievement != null) {
                if (achievement.category == 1) {
                    modeLabel.setText("所有成就");
                }
                else {
                    modeLabel.setText("成就对比");
                }
            }
            ScrollList tabs = screen.getListChild(20610);
            if (tabs != null && tabs.selected == null) {
                tabs.findChildById(0);
            }
            ScrollList list = screen.getListChild(20606);
            if (list == null)
                return;
            if (list.selected == null) {
                list.findChildById(0);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup)list.getChild(i);
                if (row != null) {
                    Achievement entry = achievement.getChild(i);

                    row.setTag(entry);

                    ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(20608);
                    if (nameLabel != null) {
                        String s1 = "";
                        if (entry != null) {
                            s1 = entry.getDisplayName();
                        }
                        nameLabel.setText(s1);
                    }

                    ScrollingTextWidget pointsLabel = (ScrollingTextWidget)row.findChildByTag(20609);
                    if (pointsLabel != null) {
                        String s1 = "";
                        if (entry != null) {
                            StringBuffer sb1 = new StringBuffer();
                            sb1.append(entry.getPoints());
                            sb1.append("");
                            s1 = GameUtil.fillPlaceholder("%U点", sb1.toString());
                        }
                        pointsLabel.setText(s1);
                    }
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void openTitleManager() {
        Achievement achievement = Achievement.loadDefault();
        if (achievement == null) {
            showAlert("无法获取称号管理数据!");
            return;
        }
        ScreenBuilder screen = forId(91);
        PageNavigator.create(screen).setAchievement(achievement);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        fillRanking(screen);
        push(screen);
    }

    public static void fillRanking(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator nav = screen.getRenderer();
            if (nav == null)
                return;
            Achievement achievement = nav.getAchievement();

            ScrollList tabs = screen.getListChild(240);
            if (tabs != null && tabs.selected == null) {
                tabs.findChildById(0);
            }
            ScrollingTextWidget titleLabel = (ScrollingTextWidget)screen.getChildById(9101);
            if (titleLabel != null) {
                titleLabel.setText(achievement.getTitle());
            }
            ScrollingTextWidget rankLabel = (ScrollingTextWidget)screen.getChildById(9104);
            if (rankLabel != null) {
                StringBuffer sb2 = new StringBuffer();
                sb2.append(achievement.getRank());
                sb2.append("");
                rankLabel.setText(sb2.toString());
            }
            ScrollingTextWidget limitLabel = (ScrollingTextWidget)screen.getChildById(9105);
            if (limitLabel != null) {
                limitLabel.setText(achievement.getLimitText());
            }
            ScrollingTextWidget scoreLabel = (ScrollingTextWidget)screen.getChildById(9106);
            if (scoreLabel != null) {
                StringBuffer sb4 = new StringBuffer();
                sb4.append(achievement.getScore());
                sb4.append("");
                scoreLabel.setText(sb4.toString());
            }
            ScrollList list = screen.getListChild(9103);
            if (list == null)
                return;
            if (list.selected == null) {
                list.findChildById(0);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup)list.getChild(i);

                row.setTag(new Integer(Achievement.getTier(i)));

                ScrollingTextWidget categoryLabel = (ScrollingTextWidget)row.findChildByTag(9108);
                if (categoryLabel != null) {
                    categoryLabel.setText(Achievement.getCategoryName(i));
                }
                ScrollingTextWidget progressLabel = (ScrollingTextWidget)row.findChildByTag(9109);
                if (progressLabel != null) {
                    progressLabel.setText(achievement.getProgressText(i));
                }
                StackSlot slot = (StackSlot)row.findChildByTag(9110);
                if (slot != null) {
                    slot.setLevel(achievement.getTarget(i));
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void openDetail(Achievement achie, ScreenBuilder owner) {
        if (achie == null)
            return;
        ScreenBuilder screen = forId(92);
        screen.parent = owner;
        PageNavigator nav = PageNavigator.create(screen).setAchievement(achie);
        nav.mode = 0;
        nav.subMode = 0;
        nav.state = achie.getAchievementId();
        screen.context = ActionHandler.getInstance();
        screen.layout();
        LayoutGroup tabs = screen.getListChild(240);
        if (tabs == null)
            return;
        int limit = achie.getTarget(achie.getAchievementId() - 1);
        if (limit <= 0) {
            tabs.removeChild(tabs.getChild(0), false);
        }
        LayoutGroup list = screen.getListChild(9201);
        if (list == null)
            return;
        int pageSize = list.getChildCount();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            nav.initPages(Achievement.toTierIndex(tabs.getChild(i).getExtraValue()), pageSize, 0, null);
        }
        fillDetailList(screen, (Vector)null, true);
        push(screen);
    }

    public static void fillDetailList(ScreenBuilder screen, Vector vector, boolean flag2) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator nav = screen.getRenderer();
            if (nav == null)
                return;
            ScrollList tabs = screen.getListChild(240);
            if (tabs == null)
                return;
            if (tabs.selected == null) {
                tabs.findChildById(0);
            }
            int tier = Achievement.toTierIndex(tabs.selected.getExtraValue());

            ScrollList list = screen.getListChild(9201);
            if (list == null)
                return;
            if (list.selected == null) {
                list.findChildById(0);
            }
            if (flag2) {
                Widget toggle = screen.getChildById(9202);
                if (toggle != null) {
                    toggle.setEnabled(tier == 1);
                }
                nav.mode = tier;
                nav.loadPage(tier, false);
                return;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                Achievement entry = null;
                if (!Util.isOutOfRange(i, vector)) {
                    entry = (Achievement)vector.elementAt(i);
                }
                LayoutGroup row = (LayoutGroup)list.getChild(i);

                row.setTag(entry);

                ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(9204);
                if (nameLabel != null) {
                    nameLabel.setText(entry != null ? entry.getDisplayName() : "");
                }
                ScrollingTextWidget descriptionLabel = (ScrollingTextWidget)row.findChildByTag(9205);
                if (descriptionLabel != null) {
                    descriptionLabel.setText(entry != null ? entry.getDescription() : "");
                }
                StackSlot slot = (StackSlot)row.findChildByTag(9206);
                if (slot != null) {
                    slot.setEnabled(entry != null && !entry.isClaimed());
                    if (entry != null) {
                        slot.setLevel(entry.getPoints());
                    }
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void openTeamTasks() {
        if (!SecurityQuestion.verifyLock())
            return;
        ScreenBuilder screen = forId(112);
        PageNavigator nav = PageNavigator.create(screen);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        LayoutGroup list = screen.getListChild(11201);
        if (list == null)
            return;
        nav.setPageSize(list.getChildCount());
        if (!nav.reload()) {
            showAlert("没有队伍正在执行任务!");
            return;
        }
        push(screen);
    }

    public static void fillTeamTasks(ScreenBuilder screen, Vector vector) {
        if (screen == null) {
            return;
        }
        try {
            ScrollList list = screen.getListChild(11201);
            if (list == null)
                return;
            if (list.selected == null) {
                list.findChildById(0);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                TaskUnit task = null;
                if (!Util.isOutOfRange(i, vector)) {
                    task = (TaskUnit)vector.elementAt(i);
                }
                LayoutGroup row = (LayoutGroup)list.getChild(i);

                row.setTag(task);

                ScrollingTextWidget leaderLabel = (ScrollingTextWidget)row.findChildByTag(11203);
                if (leaderLabel != null) {
                    String s1 = "";
                    if (task != null) {
                        s1 = task.getLeaderName();
                    }
                    leaderLabel.setText(s1);
                }
                Widget actionLabel = (ScrollingTextWidget)row.findChildByTag(11204);
                if (actionLabel != null) {
                    actionLabel.setEnabled(task != null);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void openTeamMissions() {
        if (!SecurityQuestion.verifyLock())
            return;
        ScreenBuilder screen = forId(89);
        PageNavigator nav = PageNavigator.create(screen);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        LayoutGroup list = screen.getListChild(8901);
        if (list == null)
            return;
        nav.setPageSize(list.getChildCount());
        if (!nav.reload()) {
            showAlert("没有队伍正在执行任务!");
            return;
        }
        push(screen);
    }

    public static void fillTeamMissions(ScreenBuilder screen, Vector vector) {
        if (screen == null) {
            return;
        }
        try {
            ScrollList list = screen.getListChild(8901);
            if (list == null)
                return;
            if (list.selected == null) {
                list.findChildById(0);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                TaskUnit task = null;
                if (!Util.isOutOfRange(i, vector)) {
                    task = (TaskUnit)vector.elementAt(i);
                }
                LayoutGroup row = (LayoutGroup)list.getChild(i);

                row.setTag(task);

                ScrollingTextWidget leaderLabel = (ScrollingTextWidget)row.findChildByTag(8903);
                if (leaderLabel != null) {
                    String s1 = "";
                    if (task != null) {
                        s1 = task.getLeaderName();
                    }
                    leaderLabel.setText(s1);
                }
                Widget actionLabel = (ScrollingTextWidget)row.findChildByTag(8904);
                if (actionLabel != null) {
                    actionLabel.setEnabled(task != null);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void showTeams(Unit2[] units, byte mode) {
        ScreenBuilder screen = forId(93);
        screen.kind = (short)mode;
        ScrollingTextWidget titleText = (ScrollingTextWidget)screen.getChildById(9303);
        if(mode == 0) {
            if(titleText != null) {
                titleText.setText("押镖队伍");
            }
        } else if(mode == 1 && titleText != null) {
            titleText.setText("军队队伍");
        }

        screen.context = ActionHandler.getInstance();
        screen.layout();
        if(screen != null) {
            try {
                ScrollList list;
                if(units != null && units.length > 0 && (list = screen.getListChild(9301)) != null) {
                    if(list.selected == null) {
                        list.findChildById(0);
                    }

                    for(int index = 0; index < list.getChildCount(); ++index) {
                        Unit2 unit = null;
                        if(index >= 0 && index <= units.length - 1) {
                            unit = units[index];
                        }

                        LayoutGroup row = (LayoutGroup)list.getChild(index);
                        row.setTag(unit);
                        fillDetail(row, unit, 0);
                    }
                }
            } catch (Exception e) {
            }
        }

        push(screen);
    }

    private static void updateList(ScrollList list, Vector entries) {
        if(list == null) {
            return;
        } else {
            if(list.selected == null) {
                list.findChildById(0);
            }

            for(int index = 0; index < list.getChildCount(); ++index) {
                GameItem item = null;
                if(!Util.isOutOfRange(index, entries)) {
                    item = (GameItem)entries.elementAt(index);
                }

                LayoutGroup row = (LayoutGroup)list.getChild(index);
                row.setTag(item);
                fillRow(row, item);
            }

        }
    }

    private static void fillRow(LayoutGroup row, GameItem item) {
        if(row == null) {
            return;
        } else {
            if(item != null && item.hasFlagBit(512)) {
                item = null;
            }

            ScrollingTextWidget nameText = (ScrollingTextWidget)row.findChildByTag(918);
            String name;
            if(nameText != null) {
                if(item != null) {
                    name = item.itemName;
                    if(item.advanced) {
                        name = name + ColorText.wrapColor("(进阶)", 16776960);
                    }
                } else {
                    name = "";
                }

                nameText.setRenderer(name);
            }

            StackSlot iconSlot = (StackSlot)row.findChildByTag(917);
            if(iconSlot != null) {
                iconSlot.setVisible(true);
                iconSlot.setIndexAndScroll(item != null?(int)item.colorIndex:-1, item != null?(int)item.quality:-1);
                iconSlot.setLevel(item != null?(int)item.category:-1);
                boolean soldOut = false;
                if(item instanceof EquipItem && ((EquipItem)item).stock == 0) {
                    soldOut = true;
                }

                iconSlot.setSelected2(soldOut);
            }

            if(item instanceof EquipItem || item == null) {
                EquipItem equip = (EquipItem)item;
                ScrollingTextWidget valueText = (ScrollingTextWidget)row.findChildByTag(911);
                if(valueText != null) {
                    valueText.setText(equip != null?equip.goldCoins + "":"");
                }

                Widget coinIcon = (StackSlot)row.findChildByTag(914);
                if(coinIcon != null) {
                    coinIcon.setVisible(true);
                }

                ScrollingTextWidget copperText = (ScrollingTextWidget)row.findChildByTag(913);
                if(copperText != null) {
                    copperText.setText(equip != null?equip.copperCoins + "":"");
                }

                coinIcon = (StackSlot)row.findChildByTag(916);
                if(coinIcon != null) {
                    coinIcon.setVisible(true);
                }

                valueText = (ScrollingTextWidget)row.findChildByTag(961);
                if(valueText != null) {
                    valueText.setText(equip != null?equip.getPrice() + "":"");
                }

                StackSlot limitSlot = (StackSlot)row.findChildByTag(962);
                if(limitSlot != null) {
                    limitSlot.setIconIndex(equip != null?equip.getStackLimit():-1);
                }

            }
        }
    }

    private static void fillDetail(LayoutGroup row, Unit2 unit, int mode) {
        if(row == null) {
            return;
        } else {
            AvatarView avatar = (AvatarView)row.findChildByTag(30000);
            if(avatar != null) {
                if(unit != null) {
                    Sprite graphic = unit.getGraphic();
                    avatar.setAnimation(Sprite.copyWithOverlay(graphic, true));
                }

                avatar.setVisible(unit != null);
            }

            ScrollingTextWidget nameText = (ScrollingTextWidget)row.findChildByTag(30001);
            if(nameText != null) {
                nameText.setFlag2(16384, false);
                if(unit != null && unit instanceof PlayerProfile) {
                    nameText.setRating(unit.getStance(), 16384);
                }

                nameText.setText(unit != null?unit.getName():"");
                if(unit instanceof ItemBox && mode == 2) {
                    int color = GameTables.getQualityColor((int)((ItemBox)unit).quality);
                    nameText.normalColor = color;
                }
            }

            String powerText = "";
            String jobText = "";
            if(unit != null) {
                powerText = GameUtil.fillPlaceholder(TextTable.getText(177), unit.getPower() + "");
                jobText = GameTables.getJobName(unit.getRange());
            }

            ScrollingTextWidget label = (ScrollingTextWidget)row.findChildByTag(30002);
            if(label != null) {
                label.setText(powerText);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30003);
            if(label != null) {
                label.setText(jobText);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30004);
            if(label != null) {
                label.setText(powerText + jobText);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30005);
            String text;
            if(label != null) {
                text = "";
                if(unit != null) {
                    if(unit.getType() == 5) {
                        text = TextTable.getText(88);
                    } else if(unit.getType() == 3) {
                        if(unit.isOwnSlot()) {
                            text = "队长";
                        } else if(unit.isDisplaced()) {
                            text = "队员";
                        }
                    }
                }

                label.setText(text);
            }

            GaugeBar gauge = (GaugeBar)row.findChildByTag(30006);
            if(gauge != null) {
                if(unit != null) {
                    if(mode == 0) {
                        gauge.setValue(((Hero)unit).cacheA, ((Hero)unit).attack);
                    } else {
                        gauge.setValue(unit.getAttribute(29), unit.getAttribute(2));
                    }
                }

                gauge.setVisible(unit != null);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30007);
            if(label != null) {
                if(unit != null) {
                    if(mode == 0) {
                        label.setText(((Hero)unit).attack + "/" + ((Hero)unit).cacheA);
                    } else {
                        label.setText(unit.getAttribute(2) + "/" + unit.getAttribute(29));
                    }
                }

                label.setVisible(unit != null);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30027);
            if(label != null) {
                label.setText(unit != null?(Util.isBlank(unit.getCaption())?"--":unit.getCaption()):"");
            }

            label = (ScrollingTextWidget)row.findChildByTag(30028);
            if(label != null) {
                label.setText(unit != null?unit.getLabelText(false) + "":"");
            }

            label = (ScrollingTextWidget)row.findChildByTag(30029);
            if(label != null) {
                label.setText(unit != null?GameTables.getRaceName((int)unit.getLevel()):"");
            }

            label = (ScrollingTextWidget)row.findChildByTag(30030);
            if(label != null) {
                label.setText(unit != null?(Util.isBlank(unit.getTitle())?"--":unit.getTitle()):"");
            }

            label = (ScrollingTextWidget)row.findChildByTag(30031);
            if(label != null) {
                label.setText(unit != null?GameTables.getRankName(unit.getKind()):"");
            }

            label = (ScrollingTextWidget)row.findChildByTag(30038);
            if(label != null) {
                text = "";
                if(unit != null) {
                    switch(unit.getKind()) {
                    case 8:
                        text = "士兵";
                        break;
                    case 9:
                        text = "援军";
                    }
                }

                label.setText(text);
            }

            label = (ScrollingTextWidget)row.findChildByTag(11192);
            if(label != null) {
                text = "";
                if(unit != null) {
                    if(unit.hasState(16)) {
                        text = "挂售中";
                    } else {
                        text = "未出售";
                    }
                }

                label.setText(text);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30037);
            if(label != null) {
                if(!(unit instanceof Hero) && !(unit instanceof PlayerProfile)) {
                    label.setText("");
                } else {
                    label.setText(((PlayerProfile)unit).contribution + "");
                }
            }

            label = (ScrollingTextWidget)row.findChildByTag(30032);
            if(label != null) {
                if(!(unit instanceof Hero) && !(unit instanceof PlayerProfile)) {
                    label.setText("");
                } else {
                    label.setText(((Hero)unit).rangeBonus + "");
                }
            }

            label = (ScrollingTextWidget)row.findChildByTag(30033);
            if(label != null) {
                if(unit instanceof PlayerProfile) {
                    label.setText(GameUtil.fillPlaceholder("指令书X%U", ((PlayerProfile)unit).stars + ""));
                } else {
                    label.setText("");
                }
            }

            label = (ScrollingTextWidget)row.findChildByTag(30034);
            if(label != null) {
                if(unit instanceof PlayerProfile) {
                    label.setText(((PlayerProfile)unit).getOnlineStatusText());
                } else {
                    label.setText("");
                }
            }

            label = (ScrollingTextWidget)row.findChildByTag(30035);
            if(label != null) {
                label.setVisible(unit != null);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30036);
            if(label != null) {
                label.setVisible(unit != null);
            }

            // whether the hireling or pet is currently fighting for the player
            boolean fighting = false;
            if(unit instanceof Hireling) {
                fighting = GameActions.player.findEquipment(((Hireling)unit).itemId) != null;
            } else if(unit instanceof ItemBox) {
                fighting = GameActions.player.getAttached() == unit;
            }

            Widget fightingIcon = (StackSlot)row.findChildByTag(30014);
            if(fightingIcon != null) {
                fightingIcon.setVisible(fighting);
            }

            label = (ScrollingTextWidget)row.findChildByTag(30025);
            if(label != null) {
                label.setText(fighting?"出战中":"休息中");
                label.setVisible(unit != null);
                if(mode == 4) {
                    label.setVisible(false);
                }
            }

            label = (ScrollingTextWidget)row.findChildByTag(30023);
            if(label != null) {
                if(unit instanceof Hireling) {
                    label.setText(GameTables.getMercenaryFightName(((Hireling)unit).category2));
                } else {
                    label.setText("");
                }
            }

            label = (ScrollingTextWidget)row.findChildByTag(30022);
            if(label != null) {
                if(unit instanceof Hireling) {
                    label.setText(((Hireling)unit).formatTimeLeft(mode == 4));
                } else {
                    label.setText("");
                }
            }

            GaugeBar tierGauge = (GaugeBar)row.findChildByTag(30024);
            if(tierGauge != null) {
                tierGauge.setVisible(true);
                if(unit instanceof Hireling) {
                    tierGauge.setValue(100, ((Hireling)unit).tier2);
                } else {
                    tierGauge.setVisible(false);
                }

                if(mode == 3) {
                    tierGauge.setVisible(false);
                }
            }

            LayoutGroup group = (LayoutGroup)row.findChildByTag(30015);
            if(group != null) {
                group.setVisible(true);
                if(mode == 6) {
                    if(unit == null || unit != null && !unit.hasState(16)) {
                        group.setVisible(false);
                    } else {
                        label = (ScrollingTextWidget)group.findChildByTag(11193);
                        if(label != null) {
                            if(unit instanceof PlayerProfile) {
                                label.setText("" + ((PlayerProfile)unit).price);
                            } else {
                                label.setText("");
                            }
                        }
                    }
                } else if(unit instanceof Hireling) {
                    fillRange(new int[]{((Hireling)unit).goldA, ((Hireling)unit).goldB, ((Hireling)unit).copper}, group, false);
                } else {
                    group.setVisible(false);
                }
            }

            // pets not owned by the player cannot be managed
            boolean foreignPet = false;
            if(unit != null && unit instanceof ItemBox) {
                Hero owner = ((ItemBox)unit).owner3;
                if(owner == null || owner != GameActions.player) {
                    foreignPet = true;
                }
            }

            group = (LayoutGroup)row.findChildByTag(30026);
            if(group != null) {
                group.setVisible(unit != null);
                ScrollingTextWidget sealButton = (ScrollingTextWidget)group.getChild(1);
                if(sealButton != null) {
                    sealButton.setVisible(true);
                    if(foreignPet) {
                        sealButton.setVisible(false);
                    } else {
                        sealButton.setText("封印");
                        sealButton.setExtraValue(11365);
                    }
                }

                ScrollingTextWidget renameButton = (ScrollingTextWidget)group.getChild(0);
                if(renameButton != null) {
                    renameButton.setVisible(true);
                    if(foreignPet) {
                        renameButton.setVisible(false);
                    } else {
                        renameButton.setText("改名");
                        renameButton.setExtraValue(11130);
                    }
                }
            }

            group = (LayoutGroup)row.findChildByTag(30008);
            if(group == null) {
                return;
            } else {
                group.setVisible(unit != null);
                if(unit == null) {
                    return;
                } else {
                    ScrollingTextWidget firstButton = (ScrollingTextWidget)group.getChild(0);
                    ScrollingTextWidget secondButton = (ScrollingTextWidget)group.getChild(1);
                    ScrollingTextWidget thirdButton = (ScrollingTextWidget)group.getChild(2);
                    switch(mode) {
                    case 0:
                        if(firstButton != null) {
                            firstButton.setText(TextTable.getText(79));
                            firstButton.setExtraValue(11010);
                        }
                        break;
                    case 1:
                        boolean ownSlot = GameActions.player.isOwnSlot();
                        if(firstButton != null) {
                            firstButton.setVisible(ownSlot);
                            firstButton.setText(TextTable.getText(21));
                            firstButton.setExtraValue(11015);
                        }

                        if(secondButton != null) {
                            secondButton.setVisible(ownSlot);
                            secondButton.setText(TextTable.getText(20));
                            secondButton.setExtraValue(11014);
                        }

                        if(thirdButton != null) {
                            thirdButton.setText(TextTable.getText(79));
                            thirdButton.setExtraValue(11010);
                        }
                        break;
                    case 2:
                        if(firstButton != null) {
                            firstButton.setText(fighting?"休息":"出战");
                            firstButton.setExtraValue(fighting?11132:11131);
                            firstButton.setVisible(!foreignPet);
                        }

                        if(secondButton != null) {
                            secondButton.setText("详细");
                            secondButton.setExtraValue(11133);
                        }

                        if(thirdButton != null) {
                            thirdButton.setVisible(!foreignPet);
                            thirdButton.setText("放生");
                            thirdButton.setExtraValue(11134);
                        }
                        break;
                    case 3:
                        if(firstButton != null) {
                            firstButton.setText(fighting?"休息":"出战");
                            firstButton.setExtraValue(fighting?11132:11131);
                        }

                        if(secondButton != null) {
                            secondButton.setText("详细");
                            secondButton.setExtraValue(11133);
                        }

                        if(thirdButton != null) {
                            thirdButton.setText("解雇");
                            thirdButton.setExtraValue(11134);
                        }
                        break;
                    case 4:
                        if(firstButton != null) {
                            firstButton.setVisible(false);
                        }

                        if(secondButton != null) {
                            secondButton.setText("详细");
                            secondButton.setExtraValue(11133);
                        }

                        if(thirdButton != null) {
                            thirdButton.setText("雇佣");
                            thirdButton.setExtraValue(11136);
                        }
                        break;
                    case 5:
                        if(firstButton != null) {
                            firstButton.setText(TextTable.getText(79));
                            firstButton.setExtraValue(11010);
                        }
                        break;
                    case 6:
                        if(firstButton != null) {
                            if(unit.hasState(16)) {
                                firstButton.setText("角色下架");
                                firstButton.setExtraValue(11191);
                            } else {
                                firstButton.setText("挂售角色");
                                firstButton.setExtraValue(11190);
                            }
                        }
                    }

                }
            }
        }
    }

    // Shows the first positive amount and the next positive one after it, each with its position as icon index.
    private static void fillRange(int[] amounts, LayoutGroup group, boolean showZero) {
        if(group == null) {
            return;
        } else {
            int firstIndex = 0;
            int secondIndex = amounts.length - 1;

            int index;
            for(index = 0; index < amounts.length; ++index) {
                if(amounts[index] > 0) {
                    firstIndex = index;
                    break;
                }
            }

            if(firstIndex != secondIndex) {
                for(index = firstIndex + 1; index < amounts.length; ++index) {
                    if(amounts[index] > 0) {
                        secondIndex = index;
                        break;
                    }
                }
            } else {
                firstIndex = 0;
            }

            int firstAmount = amounts[firstIndex];
            int firstIcon = firstIndex;
            int secondAmount = amounts[secondIndex];
            int secondIcon = secondIndex;
            ScrollingTextWidget amountText = (ScrollingTextWidget)group.findChildByTag(30016);
            StackSlot iconSlot = (StackSlot)group.findChildByTag(30019);
            boolean shown;
            if(amountText != null || iconSlot != null) {
                shown = firstAmount > 0 || showZero;
                amountText.setVisible(shown);
                iconSlot.setVisible(shown);
                if(shown) {
                    amountText.setText(firstAmount + "");
                    iconSlot.setIconIndex(firstIcon);
                }
            }

            amountText = (ScrollingTextWidget)group.findChildByTag(30017);
            iconSlot = (StackSlot)group.findChildByTag(30020);
            if(amountText != null || iconSlot != null) {
                shown = secondAmount > 0 || showZero;
                amountText.setVisible(shown);
                iconSlot.setVisible(shown);
                if(shown) {
                    amountText.setText(secondAmount + "");
                    iconSlot.setIconIndex(secondIcon);
                }
            }

        }
    }

    public static void refreshGrid(boolean rebuild) {
        try {
            ScreenBuilder screen = GameActions.getCurrentScene();
            if(screen == null) {
                return;
            }

            PageNavigator navigator = (PageNavigator)screen.data;
            if(navigator == null) {
                return;
            }

            TaskUnit task = navigator.getTaskUnit();
            if(task == null) {
                return;
            }

            ScrollList list = screen.getListChild(9001);
            if(list == null) {
                return;
            }

            if(list.selected == null) {
                list.findChildById(0);
            }

            if(rebuild) {
                byte[][] terrain = task.getTerrain();

                for(int row = 0; row < terrain.length; ++row) {
                    for(int column = 0; column < terrain[row].length; ++column) {
                        if(terrain[row][column] < 0) {
                            // the grid list holds four cells per row
                            Widget cell = list.getChild((row << 2) + column);
                            cell.clearMarks();
                        }
                    }
                }

                PlayerProfile myUnit;
                if((myUnit = task.getMyUnit()) != null) {
                    Widget cell = list.getChild(task.indexOf(myUnit));
                    TaskUnit.centerOn(cell.getAbsoluteX(), cell.getAbsoluteY(), cell.getLayoutWidth(), cell.getTop(), myUnit);
                }

                PlayerProfile enemyUnit;
                if((enemyUnit = task.getEnemyUnit()) != null) {
                    Widget cell = list.getChild(task.indexOf(enemyUnit));
                    TaskUnit.centerOn(cell.getAbsoluteX(), cell.getAbsoluteY(), cell.getLayoutWidth(), cell.getTop(), enemyUnit);
                }

                Widget anchor = screen.getChildById(9004);
                task.setPosition(anchor.getAbsoluteX() + 2, anchor.getAbsoluteY() + 2);
            }

            for(int index = 0; index < list.getChildCount(); ++index) {
                StackSlot slot = (StackSlot)list.getChild(index);
                if(slot != null) {
                    slot.setData(task.getImage(), task.getCell(index), 0, 3);
                }
            }

        } catch (Exception e) {
        }
    }

    public static void refreshLayout(boolean reposition) {
        try {
            ScreenBuilder screen = GameActions.getCurrentScene();
            if(screen == null) {
                return;
            }

            PageNavigator navigator = (PageNavigator)screen.data;
            if(navigator == null) {
                return;
            }

            BattleTeam team = (BattleTeam)navigator.getTaskUnit();
            if(team == null) {
                return;
            }

            ScrollList list = screen.getListChild(9001);
            if(list == null) {
                return;
            }

            if(list.selected == null) {
                list.findChildById(0);
            }

            if(reposition) {
                Widget anchor = screen.getChildById(9004);
                if(anchor != null) {
                    team.setPosition(anchor.getAbsoluteX() + 2, anchor.getAbsoluteY() + 2);
                }
            }

            Widget coordsSlot = (StackSlot)screen.getChildById(9002);
            if(coordsSlot != null) {
                team.coords[1][0] = coordsSlot.getLayoutWidth();
                team.coords[1][1] = coordsSlot.getTop();
                team.coords[2][0] = screen.container.getOffsetX();
                team.coords[2][1] = screen.container.getOffsetY();
            }

        } catch (Exception e) {
        }
    }

    public static void showInfo(Unit2 unit, BusinessCard card) {
        ScreenBuilder screen = forId(94);
        screen.context = ActionHandler.getInstance();
        PageNavigator navigator = new PageNavigator(screen);
        navigator.setUnitHandler(unit);
        navigator.setBusinessCard(card);
        screen.layout();
        BusinessCard info = card;

        try {
            ScrollingTextWidget label = (ScrollingTextWidget)screen.getChildById(9405);
            if(label != null) {
                label.setText(info.email);
            }

            label = (ScrollingTextWidget)screen.getChildById(9408);
            if(label != null) {
                label.setText(GameUtil.fillPlaceholder(TextTable.getText(177), info.iconId + ""));
            }

            label = (ScrollingTextWidget)screen.getChildById(9409);
            if(label != null) {
                label.setText(GameTables.getJobName(info.layout));
            }

            label = (ScrollingTextWidget)screen.getChildById(9412);
            if(label != null) {
                label.setText(info.address);
            }

            label = (ScrollingTextWidget)screen.getChildById(9407);
            if(label != null) {
                label.setText(info.motto);
            }

            AvatarView avatar = (AvatarView)screen.getChildById(9403);
            if(avatar != null) {
                avatar.setAnimation(info.getBounds());
            }

            avatar = (AvatarView)screen.getChildById(9404);
            if(avatar != null) {
                avatar.setAnimation(info.getPreview());
            }

            ScrollTextPanel panel = (ScrollTextPanel)screen.getChildById(9411);
            if(panel != null) {
                panel.setText(info.name);
            }

            panel = (ScrollTextPanel)screen.getChildById(9413);
            if(panel != null) {
                panel.setText(info.getTextLines());
            }

            label = (ScrollingTextWidget)screen.getChildById(9414);
            if(label != null) {
                label.setText(info.title);
            }

            label = (ScrollingTextWidget)screen.getChildById(9415);
            if(label != null) {
                label.setText(info.phone);
            }
        } catch (Exception e) {
        }

        push(screen);
    }

    public static void openSetup(byte mode) {
        ScreenBuilder screen = forId(209);
        PageNavigator navigator = PageNavigator.create(screen);
        navigator.setLuckyDrawState(new LuckyDrawState());
        screen.context = ActionHandler.getInstance();
        screen.kind = 0;
        screen.layout();
        screen.copyChildren(forId(210));
        ScrollList list = screen.getListChild(20901);
        if(list == null) {
            return;
        } else {
            list.findChildById(0);
            LayoutGroup wheel = screen.getListChild(20911);
            Widget pageWidget = screen.getChildById(20902);
            if(pageWidget != null && wheel != null) {
                navigator.initPages(pageWidget.getExtraValue(), wheel.getChildCount(), 0, null);
            }

            LayoutGroup view = screen.getListChild(21005);
            pageWidget = screen.getChildById(20903);
            if(pageWidget != null && view != null) {
                navigator.initPages(pageWidget.getExtraValue(), view.getChildCount(), 0, null);
            }

            ActionHandler.handleLotteryCommand(screen, list.selected.getExtraValue());
            push(screen);
        }
    }

    private static void refreshPlayerRows(ScreenBuilder screen, Vector rows, boolean shouldReset) {
        if (screen == null) {
            return;
        }
        try {
            int i;
            PageNavigator pageNav = (PageNavigator) screen.data;
            if (pageNav == null) {
                return;
            }
            Unit2 self = GameActions.player;
            if (self == null) {
                return;
            }
            ScrollList list = screen.getListChild(7302);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            String modeToggle = TextTable.getText(40);
            ScrollList rankMode = screen.getListChild(240);
            if (rankMode != null) {
                if (rankMode.selected == null) {
                    rankMode.findChildById(0);
                }
                modeToggle = ((ScrollingTextWidget) rankMode.selected).getText();
            }
            if (shouldReset) {
                i = list.getChildCount() - 1;
                while (i >= 0) {
                    list.removeChild(list.getChild(i), false);
                    --i;
                }
                Vector players = new Vector();
                if (modeToggle.equals(TextTable.getText(40))) {
                    players = GameActions.getPlayers(pageNav.mode);
                    LayoutGroup rowTemplate = (LayoutGroup) screen.getChildById(7306);
                    i = 0;
                    while (i < pageNav.getPageSize()) {
                        list.addChild(rowTemplate.copy());
                        ++i;
                    }
                } else if (modeToggle.equals(TextTable.getText(105))) {
                    players = GameActions.getPlayers(7);
                    LayoutGroup memberTemplate = (LayoutGroup) screen.getChildById(7307);
                    i = 0;
                    while (i < 4) {
                        list.addChild(memberTemplate.copy());
                        ++i;
                    }
                }
                screen.layout();
                pageNav.setAllItems(players);
                pageNav.reload();
                return;
            }
            ScrollingTextWidget statusDot = (ScrollingTextWidget) screen.getChildById(7301);
            if (statusDot != null) {
                if (modeToggle.equals(TextTable.getText(40))) {
                    statusDot.setEnabled(true);
                    statusDot.setText(GameTables.getNearbyActionName(pageNav.mode));
                } else if (modeToggle.equals(TextTable.getText(105))) {
                    if (self.isActive()) {
                        statusDot.setEnabled(true);
                        statusDot.setText(TextTable.getText(self.isOwnSlot() ? 19 : 17));
                    } else {
                        statusDot.setEnabled(false);
                    }
                }
            }
            i = 0;
            while (i < list.getChildCount()) {
                Unit2 row = null;
                if (!Util.isOutOfRange(i, rows)) {
                    row = (Unit2) rows.elementAt(i);
                }
                LayoutGroup rowView = (LayoutGroup) list.getChild(i);
                rowView.setTag(row);
                if (modeToggle.equals(TextTable.getText(40))) {
                    ScrollingTextWidget nameLabel = (ScrollingTextWidget) rowView.findChildByTag(7303);
                    if (nameLabel != null) {
                        String nameText = "";
                        nameLabel.setFlag2(8192, false);
                        nameLabel.setFlag2(16384, false);
                        nameLabel.setFlag2(32768, false);
                        if (row != null) {
                            if (row.hasState(262144)) {
                                nameLabel.setExtraIcon((byte) 1, 32768);
                            } else if (row.hasState(65536)) {
                                nameLabel.setExtraIcon((byte) 0, 32768);
                            } else {
                                nameLabel.setStatusIcon(row.getStance(), 16384);
                            }
                            if (row.hasState(32768)) {
                                nameLabel.setStatusIcon((byte) 6, 8192);
                            }
                            if (row.isCategoryOne()) {
                                nameText = row.detail;
                            } else {
                                String playerName = row.getName();
                                if (!Util.isEmpty(row.getLabel())) {
                                    playerName = row.getLabel();
                                }
                                nameText = new StringBuffer().append(playerName).append("(").append(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(row.getPower()).append("").toString())).append(GameTables.getJobName(row.getRange())).append(")").toString();
                            }
                        }
                        nameLabel.setText(nameText);
                    }
                    ScrollingTextWidget activityLabel = (ScrollingTextWidget) rowView.findChildByTag(7305);
                    String activity;
                    if (row != null) {
                        StringBuffer names = new StringBuffer();
                        if (row.isActive()) {
                            if (row.isOwnSlot()) {
                                names.append("(\u961f\u957f)");
                            } else if (row.isActive()) {
                                names.append("(\u961f\u5458)");
                            }
                        }
                        switch (row.getCategory()) {
                            case 51: 
                            case 50: {
                                names.append("\u6218\u6597");
                                break;
                            }
                            case 52: {
                                names.append(TextTable.getText(22));
                                break;
                            }
                            case 53: {
                                names.append(TextTable.getText(181));
                                break;
                            }
                            case 1: {
                                if (1 == row.getFlag()) {
                                    names.append("\u9644\u9b54");
                                    break;
                                }
                                if (0 != row.getFlag()) break;
                                names.append(TextTable.getText(117));
                            }
                        }
                        if (Util.isEmpty(names.toString())) {
                            names.append("\u7a7a\u95f2");
                        }
                        activity = names.toString();
                    } else {
                        activity = "";
                    }
                    activityLabel.setText(activity);
                    Widget onlineMark = (ScrollingTextWidget) rowView.findChildByTag(7304);
                    if (onlineMark != null) {
                        onlineMark.setEnabled(row != null);
                    }
                } else if (modeToggle.equals(TextTable.getText(105))) {
                    fillDetail(rowView, row, 1);
                }
                ++i;
            }
            refreshSelectedAvatar((Unit2) list.selected.getTag(), screen);
        }
        catch (Exception e) {
            return;
        }
    }

    public static void refreshSelectedAvatar(Unit2 avatar, ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            int show = 0;
            ScrollList rankMode = screen.getListChild(240);
            if (rankMode != null && rankMode.selected != null) {
                String mode = ((ScrollingTextWidget) rankMode.selected).getText();
                if (mode.equals(TextTable.getText(40))) {
                    show = 1;
                }
            }
            boolean shouldShow = show != 0;
            AvatarView avatarImg = (AvatarView) screen.getChildById(7313);
            if (avatarImg == null) {
                return;
            }
            if (avatar == null || !shouldShow) {
                avatarImg.setEnabled(false);
                return;
            }
            avatarImg.setAnimation(avatar.createGraphic(false));
            avatarImg.setEnabled(true);
        }
        catch (Exception e) {
            return;
        }
    }

    public static void openGameSettings(Unit2 handler) {
        int mode = 0;
        if (handler != null) {
            mode = handler.getMask();
        } else {
            mode = Data.getMainFlags();
        }
        ScreenBuilder screen = ScreenBuilder.forId(88);
        PageNavigator pageNav = PageNavigator.create(screen);
        pageNav.setUnitHandler(handler);
        pageNav.mode = mode;
        ScreenBuilder source = ScreenBuilder.forId(108);
        Enumeration keys = source.attributes.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            if (screen.attributes.get(key) != null) continue;
            screen.addChild((Widget) source.attributes.get(key));
        }
        if (handler == null) {
            Widget closeButton = screen.getChildById(8806);
            if (closeButton != null) {
                closeButton.setEnabled(false);
            }
        }
        if (!ScreenBuilder.bindTabComponents(screen, true)) {
            ScreenBuilder.showAlert("\u521b\u5efa\u6e38\u620f\u8bbe\u5b9aUI\u5931\u8d25!");
            return;
        }
        screen.context = ActionHandler.getInstance();
        screen.layout();
        ScreenBuilder.push(screen);
    }

    public static boolean bindTabComponents(ScreenBuilder screen, boolean bRebind) {
        if (screen == null) {
            return false;
        }
        try {
            int i;
            PageNavigator pageNav = screen.getRenderer();
            if (pageNav == null) {
                return false;
            }
            ScrollList tabList = screen.getListChild(240);
            if (tabList == null) {
                return false;
            }
            tabList.findChildById(tabList.selectedIndex);
            int selectedId = tabList.selected.getExtraValue();
            if (bRebind) {
                activeIds = null;
                if (selectedId == 8806) {
                    activeIds = indexTable;
                } else if (selectedId == 8807) {
                    activeIds = subOptionIds;
                } else {
                    return false;
                }
                LayoutGroup rowContainer = screen.container;
                if (rowContainer == null) {
                    return false;
                }
                LayoutGroup tab1 = (LayoutGroup) screen.getChildById(8808);
                if (tab1 == null) {
                    return false;
                }
                LayoutGroup tab2 = (LayoutGroup) screen.getChildById(8809);
                if (tab2 == null) {
                    return false;
                }
                rowContainer.removeChild(tab1, false);
                rowContainer.removeChild(tab2, false);
                LayoutGroup targetTab = null;
                if (selectedId == 8806) {
                    targetTab = tab1;
                } else if (selectedId == 8807) {
                    targetTab = tab2;
                }
                if (targetTab == null) {
                    return false;
                }
                rowContainer.addChild(targetTab);
                rowContainer.updateAndLayout();
            }
            // ids from 10050 upward stand for bits of the mode mask
            int bitmask = pageNav.mode;
            i = 0;
            while (i < activeIds.length) {
                int j = 0;
                while (j < activeIds[i].length) {
                    boolean hasGroup;
                    boolean selected;
                    Widget toggle = screen.getChildById(activeIds[i][j]);
                    if (toggle != null) {
                        int currentId = activeIds[i][j];
                        int mask = bitmask;
                        int group = ScreenBuilder.findGroup(currentId);
                        if (group < 0) {
                            selected = false;
                        } else if (ScreenBuilder.isToggleGroup(group)) {
                            selected = Util.hasBit(1 << currentId - 10050, mask);
                            if (activeIds[group][1] == 0) {
                                selected = !selected;
                            }
                        } else if (currentId < 10050) {
                            hasGroup = true;
                            int k = 0;
                            while (k < activeIds[group].length) {
                                if (activeIds[group][k] >= 10050 && Util.hasBit(1 << activeIds[group][k] - 10050, mask)) {
                                    hasGroup = false;
                                    break;
                                }
                                ++k;
                            }
                            selected = hasGroup;
                        } else {
                            selected = Util.hasBit(1 << currentId - 10050, mask);
                        }
                        toggle.setSelected(selected);
                    }
                    if (ScreenBuilder.isToggleGroup(i)) break;
                    ++j;
                }
                ++i;
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void openSystemMenu() {
        ScreenBuilder screen = ScreenBuilder.forId(87);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        if (!ScreenBuilder.buildMainMenu(screen, true, true)) {
            return;
        }
        ScreenBuilder.push(screen);
    }

    public static boolean buildMainMenu(ScreenBuilder screen, boolean shouldClear, boolean shouldBind) {
        if (screen == null) {
            return false;
        }
        try {
            Vector entryVec = new Vector();
            Vector actionVec = new Vector();
            String[] entries = null;
            int[] actions2 = null;
            if (!shouldClear) {
                return true;
            }
            if (screen.getChildById(11244) == null) {
                entryVec.addElement("\u5145\u503c");
                actionVec.addElement(new Integer(11244));
            }
            entryVec.addElement("\u6e38\u620f\u8bbe\u7f6e");
            actionVec.addElement(new Integer(11256));
            if (GameActions.player != null && GameActions.player.getAttribute(106) >= 10) {
                if (screen.getChildById(11227) == null) {
                    entryVec.addElement("\u6e38\u620f\u516c\u544a");
                    actionVec.addElement(new Integer(11227));
                }
                if (screen.getChildById(11216) == null) {
                    entryVec.addElement("\u6e38\u620f\u6d3b\u52a8");
                    actionVec.addElement(new Integer(11216));
                }
                if (screen.getChildById(11217) == null) {
                    entryVec.addElement("\u6e38\u620f\u653b\u7565");
                    actionVec.addElement(new Integer(11217));
                }
                if (screen.getChildById(11288) == null) {
                    entryVec.addElement("\u5b89\u5168\u9501");
                    actionVec.addElement(new Integer(11288));
                }
                if (screen.getChildById(11287) == null) {
                    entryVec.addElement("\u6392\u884c\u699c");
                    actionVec.addElement(new Integer(11287));
                }
            }
            entryVec.addElement("\u5237\u65b0");
            actionVec.addElement(new Integer(11232));
            entryVec.addElement("\u8bf7\u6c42\u5217\u8868");
            actionVec.addElement(new Integer(11249));
            entryVec.addElement("\u7ed1\u5b9a\u90ae\u7bb1");
            actionVec.addElement(new Integer(11301));
            entryVec.addElement("\u7ed1\u5b9a\u624b\u673a");
            actionVec.addElement(new Integer(11258));
            entryVec.addElement("\u7ed1\u5b9a\u8eab\u4efd\u8bc1");
            actionVec.addElement(new Integer(11337));
            entryVec.addElement("\u89d2\u8272\u5217\u8868");
            actionVec.addElement(new Integer(11228));
            entryVec.addElement("\u8131\u79bb\u5361\u6b7b");
            actionVec.addElement(new Integer(11230));
            if (Util.hasBit(64, GameActions.features)) {
                entryVec.addElement("\u4ea4\u6613\u5e73\u53f0");
                actionVec.addElement(new Integer(11339));
                entryVec.addElement("\u51fa\u552e\u89d2\u8272");
                actionVec.addElement(new Integer(11338));
            }
            if (Util.hasBit(128, GameActions.features)) {
                entryVec.addElement("\u9080\u8bf7\u7801");
                actionVec.addElement(new Integer(11340));
            }
            if (Lottery.isOpen()) {
                entryVec.addElement("\u767b\u5f55\u62bd\u5956");
                actionVec.addElement(new Integer(11344));
            }
            if (GameActions.isEntry11353Shown()) {
                entryVec.addElement("\u5145\u503c\u6d3b\u52a8");
                actionVec.addElement(new Integer(11353));
            }
            if (IdentityVerification.enabled) {
                entryVec.addElement("\u8eab\u4efd\u9a8c\u8bc1");
                actionVec.addElement(new Integer(11362));
            }
            entryVec.addElement("\u79bb\u5f00\u6e38\u620f");
            actionVec.addElement(new Integer(11231));
            entries = Util.toStringArray(entryVec);
            actions2 = Util.toIntArray(actionVec);
            if (entries == null || entries.length <= 0) {
                return false;
            }
            Widget menuBox = screen.getChildById(8703);
            if (menuBox == null) {
                return false;
            }
            LayoutGroup itemRow = (LayoutGroup) screen.getChildById(8701);
            ScrollList list = null;
            if (itemRow == null) {
                return false;
            }
            if (!shouldBind) {
                return true;
            }
            list = screen.getListChild(8702);
            if (list != null) {
                int i = 0;
                while (i < entries.length) {
                    ScrollingTextWidget entry = (ScrollingTextWidget) menuBox.copy();
                    entry.setText(entries[i]);
                    entry.setTag(entries[i]);
                    list.addChild(entry);
                    ++i;
                }
                list.setTag((Object) actions2);
                list.updateAndLayout();
                list.findChildById(0);
                return true;
            }
        }
        catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void openPopularityRanking() {
        ScreenBuilder screen = ScreenBuilder.forId(84);
        PageNavigator pageNav = PageNavigator.create(screen);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        LayoutGroup list = screen.getListChild(8403);
        if (list == null) {
            return;
        }
        pageNav.setPageSize(list.getChildCount());
        pageNav.mode = 0;
        pageNav.subMode = -1;
        pageNav.data = "";
        ScreenBuilder.updateRankRows(screen, null, true);
        ScreenBuilder.push(screen);
    }

    public static void showRankRows(ScreenBuilder screen, Vector entries) {
        ScreenBuilder.updateRankRows(screen, entries, false);
    }

    private static void updateRankRows(ScreenBuilder screen, Vector rows, boolean shouldFresh) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator pageNav = (PageNavigator) screen.data;
            if (pageNav == null) {
                return;
            }
            if (shouldFresh) {
                pageNav.reload();
                return;
            }
            ScrollList richList = screen.getListChild(8410);
            if (richList != null && richList.selected == null) {
                richList.findChildById(0);
            }
            ScrollingTextWidget statPoint = (ScrollingTextWidget) screen.getChildById(8411);
            if (statPoint != null) {
                switch (pageNav.mode) {
                    case 3: {
                        statPoint.setText("\u672c\u65e5\u4eba\u6c14");
                        break;
                    }
                    case 4: {
                        statPoint.setText("\u6700\u65b0\u4e0a\u4f20");
                        break;
                    }
                    default: {
                        statPoint.setText("\u4eba\u6c14\u6392\u884c");
                    }
                }
            }
            ScrollList list = screen.getListChild(8403);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            int i = 0;
            while (i < list.getChildCount()) {
                Unit2 row = null;
                if (!Util.isOutOfRange(i, rows)) {
                    row = (Unit2) rows.elementAt(i);
                }
                LayoutGroup rowView = (LayoutGroup) list.getChild(i);
                rowView.setTag(row);
                ScrollingTextWidget iconPraise = (ScrollingTextWidget) rowView.findChildByTag(8404);
                iconPraise.setFlag2(16384, false);
                if (row != null) {
                    iconPraise.setStatusIcon(row.getStance(), 16384);
                }
                if (iconPraise != null) {
                    iconPraise.setText(row != null ? new StringBuffer().append(pageNav.getAbsoluteIndex(i)).append("\u3001").append(row.getName()).toString() : "");
                }
                Widget voteMark = (ScrollingTextWidget) rowView.findChildByTag(8405);
                if (voteMark != null) {
                    voteMark.setEnabled(row != null);
                }
                ++i;
            }
        }
        catch (Exception e) {
            return;
        }
    }

    public static void openComments(Unit2 owner, ScreenBuilder screen) {
        if (owner != null && screen != null) {
            ScreenBuilder detail = ScreenBuilder.forId(83);
            PageNavigator pageNav = PageNavigator.create(detail);
            detail.parent = screen;
            detail.context = ActionHandler.getInstance();
            detail.layout();
            detail.setFlag(true, 2048);
            ScrollingTextWidget title = (ScrollingTextWidget) detail.getChildById(8301);
            if (title != null) {
                String titleText = GameUtil.fillPlaceholder("%U\u7684\u8bc4\u8bba", owner.getName());
                if (owner.getId() == GameActions.getPlayerId()) {
                    titleText = "\u6211\u7684\u8bc4\u8bba";
                }
                title.setText(titleText);
            }
            LayoutGroup list = detail.getListChild(8303);
            if (list == null) {
                return;
            }
            pageNav.setPageSize(list.getChildCount());
            pageNav.setFlag(true, 4);
            pageNav.setUnitHandler(owner);
            pageNav.setPhotoItem(screen.getRenderer().getPhotoItem());
            if (!ScreenBuilder.buildCommentRows(detail, null, true)) {
                ScreenBuilder.showAlert("\u6682\u65f6\u8fd8\u6ca1\u6709\u8be5\u73a9\u5bb6\u76f8\u518c\u7684\u8bc4\u8bba\uff01");
                return;
            }
            ScreenBuilder.push(detail);
        }
    }

    public static boolean buildCommentRows(ScreenBuilder screen, Vector rows, boolean shouldReset) {
        if (screen == null) {
            return false;
        }
        try {
            PageNavigator pageNav = (PageNavigator) screen.data;
            if (pageNav == null) {
                return false;
            }
            if (shouldReset) {
                return pageNav.reload();
            }
            Unit2 owner = pageNav.getUnitHandler();
            if (owner == null) {
                return false;
            }
            ScrollList list = screen.getListChild(8303);
            if (list == null) {
                return false;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            int i = 0;
            while (i < list.getChildCount()) {
                Unit2 comment = null;
                if (!Util.isOutOfRange(i, rows)) {
                    comment = (Unit2) rows.elementAt(i);
                }
                LayoutGroup commentRow = (LayoutGroup) list.getChild(i);
                commentRow.setTag(comment);
                if (comment != null) {
                    if (comment.hasBits(0x100000)) {
                        ((ScrollTextPanel) commentRow).setText("\u8be5\u8bc4\u8bba\u5185\u5bb9\u5df2\u88ab\u9690\u85cf\u3002");
                    } else {
                        ((ScrollTextPanel) commentRow).setText(GameUtil.fillTemplate("%U\u697c\u3001%U\uff1a%U", new String[]{new StringBuffer().append(pageNav.getAbsoluteIndex(i)).append("").toString(), comment.getName(), comment.getSubtitle()}));
                    }
                } else {
                    ((ScrollTextPanel) commentRow).setText("");
                }
                Widget deleteButton = (StackSlot) commentRow.findChildByTag(11300);
                if (deleteButton != null) {
                    if (owner.getId() == GameActions.getPlayerId() && comment != null) {
                        deleteButton.setEnabled(true);
                    } else {
                        deleteButton.setEnabled(false);
                    }
                }
                ++i;
            }
            ScreenBuilder.refreshPhotoStats(screen);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void openAlbum(Unit2 avatar) {
        if (avatar == null) {
            return;
        }
        PageNavigator info = PhotoItem.createPhotoView(avatar);
        if (info == null) {
            return;
        }
        ScreenBuilder screen = ScreenBuilder.forId(86);
        screen.data = info;
        screen.context = ActionHandler.getInstance();
        screen.layout();
        ScreenBuilder.refreshAlbum(screen, true);
        ScreenBuilder.push(screen);
    }

    public static void refreshAlbum(ScreenBuilder screen, boolean shouldReset) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator pageNav = screen.getRenderer();
            if (pageNav == null) {
                return;
            }
            Vector entries = (Vector) pageNav.data;
            ScrollList list = screen.getListChild(8602);
            if (list == null) {
                return;
            }
            if (shouldReset) {
                Unit2 owner = pageNav.getUnitHandler();
                ScrollingTextWidget title = (ScrollingTextWidget) screen.getChildById(8601);
                if (title != null) {
                    String titleText = GameUtil.fillPlaceholder("%U\u7684\u7167\u7247", owner.getName());
                    if (owner.getId() == GameActions.getPlayerId()) {
                        titleText = "\u6211\u7684\u76f8\u518c";
                    }
                    title.setText(titleText);
                }
                int i = 0;
                while (i < list.getChildCount()) {
                    Widget cell = list.getChild(i);
                    if (Util.isOutOfRange(i, entries)) {
                        cell.setEnabled(false);
                    } else {
                        cell.setTag(entries.elementAt(i));
                    }
                    ++i;
                }
                i = list.getChildCount() - 1;
                while (i >= 0) {
                    Widget cell = list.getChild(i);
                    if (!cell.isVisible()) {
                        list.removeChild(cell, false);
                    }
                    --i;
                }
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            Image photo = null;
            if (list.selected != null) {
                PhotoItem photoInfo = (PhotoItem) list.selected.getTag();
                photo = photoInfo.photo;
            }
            AvatarView img = (AvatarView) screen.getChildById(8608);
            if (img != null) {
                img.setImage(GameUtil.scaleImage(photo, img.getLayoutWidth(), img.getTop(), true));
            }
            ScreenBuilder.refreshPhotoStats(screen);
        }
        catch (Exception e) {
            return;
        }
    }

    private static void refreshPhotoStats(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        PageNavigator pageNav = (PageNavigator) screen.data;
        if (pageNav == null) {
            return;
        }
        PhotoItem gc = pageNav.getPhotoItem();
        if (gc == null) {
            return;
        }
        int forwardCnt = gc.getPraiseCount();
        int refuseCnt = gc.getTrampleCount();
        int courageCnt = gc.getShareCount();
        int cent = gc.getCommentCount();
        StackSlot stat1 = (StackSlot) screen.getChildById(11031);
        if (stat1 != null) {
            stat1.setLevel(forwardCnt);
        }
        StackSlot stat2 = (StackSlot) screen.getChildById(11032);
        if (stat2 != null) {
            stat2.setLevel(refuseCnt);
        }
        StackSlot stat3 = (StackSlot) screen.getChildById(11033);
        if (stat3 != null) {
            stat3.setLevel(courageCnt);
        }
        StackSlot stat4 = (StackSlot) screen.getChildById(11035);
        if (stat4 != null) {
            stat4.setLevel(cent);
        }
    }

    public static void openMonsterDetail(Unit2 player, PhotoItem photo, ScreenBuilder parent) {
        if(photo == null) return ;
        PhotoItem.refreshItem(photo);
        ScreenBuilder screen = ScreenBuilder.forId(85);
        PageNavigator binder = new PageNavigator(screen);
        binder.setPhotoItem(photo);
        binder.setUnitHandler(player);
        screen.parent = parent;
        screen.context = ActionHandler.getInstance();
        screen.layout();
        if(screen != null) {
            try {
                PageNavigator current = (PageNavigator)screen.data;
                PhotoItem shown;
                if(current != null && (shown = current.getPhotoItem()) != null) {
                    AvatarView picture = (AvatarView)screen.getChildById(8501); // 怪物图片
                    if(picture != null)    picture.setImage(GameUtil.scaleImage(shown.photo, picture.getLayoutWidth(), picture.getTop(), true));
                    ScrollingTextWidget info = (ScrollingTextWidget)screen.getChildById(8503); // 怪物信息
                    if(info != null) {
                        info.setText(shown.getInfoText());
                    }
                }
            } catch(Exception e) {
            }
        }
        ScreenBuilder.push(screen);
    }

    public static void openMainScreen() {
        ScreenBuilder screen = ScreenBuilder.forId(82);
        PageNavigator binder = new PageNavigator(screen);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        screen.container.addListener(new Tooltip(Tooltip.defaultWidth, 2, true));
        binder.mode = 1;
        LayoutGroup list = screen.getListChild(8201);
        if (list == null) {
            return;
        }
        binder.setPageSize(list.getChildCount());
        binder.reload();
        ScreenBuilder.push(screen);
    }

    /**
     * 刷新列表
     * @param renderer 渲染器
     */
    public static void refreshList(ScreenBuilder renderer) {
        updateItems(renderer, (Vector)null, false);
    }

    /**
     * 更新列表数据
     * @param renderer
     * @param data  关联数据
     */
    public static void updateWithItems(ScreenBuilder renderer, Vector data) {
        updateItems(renderer, data, true);
    }

    private static void updateItems(ScreenBuilder renderer, Vector data, boolean reload) {
        if (renderer == null) {
            return;
        }
        try {
            PageNavigator binder = (PageNavigator) renderer.data;
            if (binder == null) {
                return;
            }
            ScrollList list = renderer.getListChild(8201);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            if (reload) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    PlayerProfile entry = null;
                    if (!Util.isOutOfRange(i, data)) {
                        entry = (PlayerProfile)data.elementAt(i);
                    }
                    LayoutGroup row = (LayoutGroup)list.getChild(i);
                    if (row == null) {
                        continue;
                    }
                    row.setTag(entry);
                    ScrollingTextWidget label = (ScrollingTextWidget) row.findChildByTag(8203);
                    if (label != null) {
                        label.setText(((entry != null) ? (entry.partnerId + ".   ") + ((entry.isOnline()) ? entry.getName() : "？？？") : ""));
                    }
                    label = (ScrollingTextWidget) row.findChildByTag(8204);
                    if (label != null) {
                        label.setText(entry != null ? (entry.isOnline() ? entry.mapName : "？？？") : "");
                    }
                }
                ScrollingTextWidget label = (ScrollingTextWidget) renderer.getChildById(8206);
                if (label != null) {
                    int per = 0;
                    if (binder.maxValue != 0) {
                        per = binder.extraValue * 100 / binder.maxValue;
                    }
                    label.setText(per + "%");
                }
                label = (ScrollingTextWidget) renderer.getChildById(8207);
                if (label != null) {
                    label.setText(binder.mode == 1 ? "怪物图鉴" : "怪物图鉴(已完成)");
                }
            }
            if (reload) {
                return;
            }
            Tooltip session = (Tooltip) renderer.container.getListener(0);
            if (session == null) {
                return;
            }
            PlayerProfile entry = (PlayerProfile) list.selected.getTag();
            if (entry == null || !PlayerProfile.fetchDetail(entry)) {
                session.reset();
                return;
            }
            String content = GameUtil.fillTemplate("%U\n技能描述:%U", new String[]{entry.offlineTask, entry.remark});
            boolean up = list.selectedIndex < list.getChildCount() / 2;
            session.showNearSprite(content, list.selected, up, 2);
            session.setContent(entry.image, up ? 0 : 1);
            if (entry.image != null) session.setArrowOffset(1, ((Image)entry.image).getWidth());
            session.setCountdown(60);
        } catch (Exception e) {
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------
    /**
     * 打开分页列表
     * @param data
     * @param mode
     * @param param
     */
    public static void openPagedList(Vector data, int mode, int param) {
        ScreenBuilder screen = ScreenBuilder.forId(203);
        PageNavigator binder = PageNavigator.create(screen);
        binder.data = data;
        binder.minValue = mode;
        binder.maxValue = param;
        screen.context = ActionHandler.getInstance();
        screen.layout();
        populateItems(screen);
        ScreenBuilder.push(screen);
    }

    public static void populateItems(ScreenBuilder screen) {
        if(screen == null) return ;
        try {
            PageNavigator binder = screen.getRenderer();
            if(binder == null) return ;
            Vector data = (Vector)binder.data;
            ScrollList list = screen.getListChild(20301);
            if (list == null) return ;
            LayoutGroup prototype = screen.getListChild(20302);
            if(prototype == null)  return ;
            int index = list.selectedIndex;
            int scrollDelta = 0;
            if(list.selected != null) {
                scrollDelta = list.selected.getOffsetY();
            }  // 上一相对位移
            list.removeAllChildren();
            Object obj = null;
            for(int i = 0;i < data.size();i ++) {
                Unit2 p = null;
                if(!Util.isOutOfRange(i, data)) {
                    p = (Unit2)data.elementAt(i);
                }
                LayoutGroup row = (LayoutGroup)prototype.copy();
                list.addChild(row);
                row.setTag(p);
                AvatarView picture = (AvatarView)row.findChildByTag(30000);
                if(picture != null)  picture.visible = false;
                ScreenBuilder.fillDetail(row, p, 6);
            }
            list.updateAndLayout();
            if(list.selected == null) { list.findChildById(0); return ; }

            list.findChildById(index);
            list.offsetChildren(0, -scrollDelta);
        } catch(Exception e) {
        }
    }

    //--------------------------------------------------------------------------------------------
    //----------------------------------------------------------------
    /**
     * 打开出售界面
     */
    public static void openSaleScreen() {
        ScreenBuilder screen = ScreenBuilder.forId(204);
        PageNavigator binder = PageNavigator.create(screen);
        LayoutGroup row = screen.getListChild(20408);
        if(row == null) return ;
        binder.setPageSize(row.getChildCount());
        binder.setProfileHandler(new PlayerProfile());
        boolean ret = binder.reload();
        if(ret == false) {
            ScreenBuilder.showAlert("暂无角色挂售");
            return ;
        }
        screen.layout();
        screen.context = ActionHandler.getInstance();
        updateRoleInfo(screen, true);
        ScreenBuilder.push(screen);
    }

    public static void updateRoleInfo(ScreenBuilder screen, boolean update) {
        if(screen == null) return ;
        try {
            PageNavigator binder = screen.getRenderer();
            if(binder == null)  return ;
            PlayerProfile r = binder.getProfileHandler();
            if(r == null) return ;
            ScrollingTextWidget label = (ScrollingTextWidget)screen.getChildById(20403);
            if(label != null)  label.setText(update ? "职业" : r.getLevelFilterName());
            label = (ScrollingTextWidget)screen.getChildById(20405);
            if(label != null)  label.setText(update ? "性别" : r.getPriceFilterName());
            label = (ScrollingTextWidget)screen.getChildById(20407);
            if(label != null)  label.setText(update ? "排序" : PlayerProfile.getSortName((int) r.sortIndex));

            ScrollList list = screen.getListChild(20408);
            if(list == null)   return ;
            if(list.selected == null) list.findChildById(0);
            if(update == true) return ;
            for(int i = 0;i < list.getChildCount();i ++) {
                LayoutGroup row = (LayoutGroup)list.getChild(i);
                if(row == null) continue ;
                PlayerProfile r1 = r.getShopItem(i);
                row.setTag(r1);
                boolean present = false;
                String sn = "";
                String vn = "";
                if(r1 == null) {
                    present = false;
                } else {
                    present = true;
                    sn = TextTable.getText(177);
                    sn = GameUtil.fillPlaceholder(sn, r1.getVipLevel() + "");
                    vn = GameTables.formatQuality(r1.typeCode);
                }
                label = (ScrollingTextWidget)row.findChildByTag(20410);
                if(label != null)  label.setText(present ? r1.getName() + "(" + sn + vn + ")" : "");
                label = (ScrollingTextWidget)row.findChildByTag(20411);
                if(label != null)  label.setText(present ? r1.level + "" : "");
                StackSlot marker = (StackSlot)row.findChildByTag(20412);
                if(marker != null)  {
                    marker.setSelected2(true);
                    if(r1 == null)  marker.setSelected2(false);
                }
            }
            Hero player = GameActions.player;
            applyLabelsMode(screen, player, false);
            r = (PlayerProfile)list.selected.getTag();
            if(screen != null) {
                AvatarView picture = (AvatarView)screen.getChildById(30000);
                if(picture != null) {
                    if(r != null) {
                        picture.setImage(r.getPortraitImage(false));
                    }
                    picture.setVisible(r != null);
                }
            }
        } catch(Exception e) {
        }
    }

    //--------------------------------------------------------------------------------------------
    //----------------------------------------------------------------
    public static void openItemSelect() {
        ScreenBuilder screen = ScreenBuilder.forId(202);
        PageNavigator binder = PageNavigator.create(screen);
        LayoutGroup row = screen.getListChild(20209);
        if(row == null) return ;
        binder.setPageSize(row.getChildCount());
        RankEntry entry = RankEntry.requestRanking();
        if(entry == null) return ;
        binder.setRankEntry(entry);
        binder.reload();
        screen.layout();
        screen.context = ActionHandler.getInstance();
        ScreenBuilder.push(screen);
    }

    public static void updateItemInfo(ScreenBuilder screen) {
        if(screen == null) return ;
        try {
            PageNavigator binder = screen.getRenderer();
            if(binder == null)  return ;
            RankEntry entry = binder.getRankEntry();
            if(entry == null) return ;
            ScrollingTextWidget label = (ScrollingTextWidget)screen.getChildById(20203);
            if(label != null) {
                label.setText(entry.getEntryName(entry.selectedIndex));
            }
            label = (ScrollingTextWidget)screen.getChildById(20205);
            if(label != null) {
                RankEntry sub = entry.getEntry(entry.selectedIndex);
                label.setText((sub.subNames != null && sub.subNames.length > 0)
                                     ? (Util.isOutOfRange(entry.subIndex, sub.subNames) ? "无" : sub.subNames[entry.subIndex])
                                     : "无");
            }
            label = (ScrollingTextWidget)screen.getChildById(20207);
            if(label != null) {
                label.setText(entry.getChildName(0));
            }
            label = (ScrollingTextWidget)screen.getChildById(20208);
            if(label != null) {
                label.setText(entry.getChildName(1));
            }
            ScrollList list = screen.getListChild(20209);
            if(list == null)   return ;
            if(list.selected == null) {
                list.findChildById(0);
            }
            for(int i = 0;i < list.getChildCount();i ++) {
                RankEntry r1 = entry.getChild(i);
                LayoutGroup row = (LayoutGroup)list.getChild(i);
                if(row == null)  continue ;
                row.setTag(r1);
                label = (ScrollingTextWidget)row.findChildByTag(20211);
                if(label != null)  {
                    label.setFlag2(16384, false);
                    label.setFlag2(8192, false);
                    if(r1 != null) {
                        label.setRating(r1.extraValue, 16384);
                        if(r1.hasFlag(1)) label.setRating((byte)6, 8192);
                    }
                    label.setText(r1 != null ? r1.getTip(0) : "");
                }
                label = (ScrollingTextWidget)row.findChildByTag(20212);
                if(label != null)  {
                    label.setText(r1 != null ? r1.getTip(1) : "");
                }
            }
        } catch(Exception e) {
        }
    }

    //----------------------------------------------------------------
    /**
     * 打开攻略
     * @param type
     */
    public static void openGuide(byte type) {
        ScreenBuilder screen = ScreenBuilder.forId(81);
        PageNavigator binder = new PageNavigator(screen);
        screen.kind = 1;
        screen.context = ActionHandler.getInstance();
        screen.layout();
        ScrollingTextWidget title = (ScrollingTextWidget)screen.getChildById(8101);
        if(title == null)  return ;
        ScrollingTextWidget header = (ScrollingTextWidget)screen.getChildById(8106);
        ScrollingTextWidget footer = (ScrollingTextWidget)screen.getChildById(8107);
        if(header == null || footer == null)  return ;
        Vector data = new Vector();
        data = null;
        title.setText("攻略指南");
        header.setText("标题");
        footer.setText("");
        Object[] objs = RankEntry.requestList(0);
        data = (Vector)objs[0];
        binder.mode = ((Integer)objs[1]).intValue();
        if(data == null || data.size() <= 0) {
            ScreenBuilder.showAlert("暂时没有攻略！");
            return ;
        }
        updateGuideList(screen, data);
        ScreenBuilder.push(screen);
    }

    public static void updateGuideList(ScreenBuilder screen, Vector data) {
        if(screen == null) return ;
        try {
            PageNavigator binder = (PageNavigator)screen.data;
            if(binder == null)  return ;
            short kind = screen.kind;
            ScrollingTextWidget label = null;
            if(kind == 1) {
                label = (ScrollingTextWidget)screen.getChildById(8101);
                if(label != null) {
                    String s1 = "攻略指南";
                    if(binder.data != null && binder.data instanceof String) {
                        String title = (String)binder.data;
                        if(Util.isBlank(title) == false) s1 = title;
                    }
                    label.setText(s1);
                }
            }
            ScrollList list = screen.getListChild(8102);
            if(list == null)  return ;
            LayoutGroup prototype = (LayoutGroup)screen.getChildById(8103);
            if(prototype == null)  return ;
            list.removeAllChildren();
            if(data != null && data.size() > 0) {
                for(int i = 0;i < data.size();i ++) {
                    Object obj = null;
                    Quest quest = null;
                    RankEntry entry = null;
                    if(Util.isOutOfRange(i, data) == false) {
                        obj = (Object)data.elementAt(i);
                        if(obj != null) {
                            if(obj instanceof Quest) quest = (Quest)obj;
                            if(obj instanceof RankEntry) entry = (RankEntry)obj;
                        }
                    }
                    if(obj == null) continue ;
                    LayoutGroup row = (LayoutGroup)prototype.copy();
                    row.setTag(obj);
                    label = (ScrollingTextWidget)row.findChildByTag(8104);
                    if(label != null) {
                        if(quest != null) {
                            label.setRenderer(quest.name);
                        } else if(entry != null) {
                            label.setVisible(false);
                        }
                    }
                    label = (ScrollingTextWidget)row.findChildByTag(8105);
                    if(label != null) {
                        if(quest != null) {
                            if(quest.isCompleted() == false && quest.hasProgress() == false) {
                                label.setVisible(true);
                                label.setRenderer(quest.title);
                            } else label.setVisible(false);
                        } else if(entry != null) {
                            label.setVisible(false);
                        }
                    }
                    label = (ScrollingTextWidget)row.findChildByTag(8108);
                    if(label != null) {
                        if(quest != null) {
                            label.setVisible(false);
                        } else if(entry != null) {
                            label.setRenderer(entry.title);
                        }
                    }
                    ScrollingTextWidget marker = (ScrollingTextWidget)row.findChildByTag(8110);
                    if(marker != null) {
                        if(quest != null && (quest.isCompleted() || quest.hasProgress())) {
                            marker.setVisible(true);
                        } else {
                            marker.setVisible(false);
                        }
                    }
                    list.addChild(row);
                }
                if(kind == 1) {
                    prototype = (LayoutGroup)prototype.copy();
                    prototype.setTag(new Integer(binder.mode));
                    label = (ScrollingTextWidget)prototype.findChildByTag(8104);
                    label.setVisible(false);
                    label = (ScrollingTextWidget)prototype.findChildByTag(8105);
                    label.setVisible(false);
                    label = (ScrollingTextWidget)prototype.findChildByTag(8108);
                    if(label != null)  label.setRenderer(binder.mode != -1 ? "返回上一页" : "离开");
                    ScrollingTextWidget marker = (ScrollingTextWidget)prototype.findChildByTag(8110);
                    if(marker != null) marker.setVisible(false);
                    list.addChild(prototype);
                }
            }
            screen.layout();
            if(list.selected == null) {
                list.findChildById(0);
            }
        } catch(Exception e) {
        }
    }

    //------------------------------------------------------------------------------------
    public static void openMonsterBook() {
        ScreenBuilder screen = ScreenBuilder.forId(66);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        ScreenBuilder.push(screen);
        Hero player = GameActions.player;
        updateMenuState(screen, player);
    }

    public static void updateMenuState(ScreenBuilder screen, Hero player) {
        if(screen == null || player == null) return ;
        try {
            LayoutGroup list = screen.getListChild(1);
            if(list == null)  return ;
            int count = list.getChildCount();
            for(int i = 0;i < count;i ++) {
                LayoutGroup item = (LayoutGroup)list.getChild(i);
                if(item != null && item.getState() == '2') {
                    ScrollingTextWidget label = (ScrollingTextWidget)item.findChildByTag(3);
                    if(label != null)  label.setText(TextTable.countries[i]);
                    label = (ScrollingTextWidget)item.findChildByTag(4);
                    if(label != null) {
                        if(player.hasMask(TextTable.sizes[i])) {
                            label.setEnabled(false);
                        } else {
                            label.setEnabled(true);
                        }
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    //--------------------------------------------------------------------
    public static void openSubMenu(int resIndex) {
        GameActions.updateFlags(GameActions.player, 32768, false);
        ScreenBuilder screen = ScreenBuilder.forId(64);
        PageNavigator.create(screen);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        ScrollList list = screen.getListChild(5);
        if(list == null) return ;
        list.setScrollPosition(0);
        populateFilteredList(screen, (ChatMessage)null, resIndex);
        ScreenBuilder.push(screen);
    }

    public static void openFilteredList(ScreenBuilder screen, int index) {
        populateFilteredList(screen, (ChatMessage)null, index);
    }

    /**
     * 填充过滤后的列表
     * @param screen
     * @param added
     * @param addIndex
     */
    public static void populateFilteredList(ScreenBuilder screen, ChatMessage added, int addIndex) {
        if(screen == null)  return ;
        try {
            Vector names = new Vector();
            Vector values = new Vector();
            ChatMessage.addChannelTabs(names, values);
            if(names.size() <= 0 || values.size() <= 0) return ;
            if(names.size() != values.size()) return ;
            ScrollList list = screen.getListChild(5);
            if(list == null)  return ;
            list.setItems(Util.toStringArray(names), values, addIndex);
            list.updateNavButtons(screen);
            if(list.selected == null) {
                list.findChildById(0);
            }
            int tag = -1;
            Object obj = list.selected.getTag();
            if(obj != null && obj instanceof Integer) tag = ((Integer)obj).intValue(); // 过滤
            if(tag == -1)  return ;
            list.setTag(new Integer(tag));
            //-----------------------------------------------------
            list = screen.getListChild(1);
            if(list == null)  return ;
            Widget prototype = screen.getChildById(8);
            if(prototype == null)  return ;
            if(prototype instanceof ScrollingTextWidget) {
                ((ScrollingTextWidget)prototype).setFlag2(2, true);
                ((ScrollingTextWidget)prototype).setFlag2(16, true);
            }
            if(added == null) {
                list.removeAllChildren();
                Vector entries = ChatMessage.listForChannel(tag);
                for(int i = 0;i < entries.size();i ++) {
                    ChatMessage action = (ChatMessage)entries.elementAt(i);
                    if(action == null)  continue ;
                    if(tag != 10 && action.channel != tag) continue ;
                    Widget ui = prototype.copy();
                    ui.setTag(action);
                    if(ui instanceof ScrollingTextWidget) {
                        ((ScrollingTextWidget)ui).setRenderer(action.getDisplayText());
                    } else if(ui instanceof ScrollTextPanel) {
                        ((ScrollTextPanel)ui).setText(action.getDisplayText());
                    }
                    list.addChild(ui);
                }
                list.updateAndLayout();
                list.findChildById(0);
                return ;
            }
            if(tag != 10 && tag != added.channel) return ;
            int gap = 0;
            if(list.selected != null)  gap = list.selected.getOffsetY();
            Widget ui = prototype.copy();
            ui.setTag(added);
            if(ui instanceof ScrollingTextWidget) {
                ((ScrollingTextWidget)ui).setRenderer(added.getDisplayText());
            } else if(ui instanceof ScrollTextPanel) {
                ((ScrollTextPanel)ui).setText(added.getDisplayText());
            }
            list.insertChild(ui, 0);
            int count = list.getChildCount();
            if(count > 20) list.removeChild(list.getChild(count - 1), false);
            list.selected.setSelected(false);
            list.updateAndLayout();
            if(count > 1) {
                list.findChildById(list.selectedIndex < 19 ? list.selectedIndex + 1 : 19);
                list.offsetChildren(0, -gap);
                return ;
            }
            list.findChildById(0);
        } catch(Exception e) {
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    /**
     * @param entity 实体
     * @param tile
     * @param parent 父对象
     */
    public static void openMapScreen(Hireling entity, short tile, ScreenBuilder parent) {
        if(entity == null) return ;
        ScreenBuilder screen = ScreenBuilder.forId(62);
        screen.context = new AttributePanel(entity);
        screen.kind = tile;
        screen.parent = parent;
        screen.data = entity;
        AttributePanel.showEntityDetailed(screen, entity, -1, true);
        AttributePanel.handleWorkerAction(screen, entity);
        screen.layout();
        ScreenBuilder.push(screen);
    }

    public static void build(Hero hero, byte mode) {
        ScreenBuilder screen = forId(61);
        PageNavigator nav = PageNavigator.create(screen);
        nav.setHeroHandler(hero);
        screen.kind = mode;
        screen.context = ActionHandler.getInstance();
        
        ScrollingTextWidget title = (ScrollingTextWidget) screen.getChildById(6104);
        if (title == null) return;
        
        Widget rowShell = screen.getListChild(240);
        if (rowShell == null) return;
        

        if (mode == 2 || mode == 4) {
            title.setText("\u5ba0\u7269\u5217\u8868");
            title.setVisible(false);
            nav.setFlag(true, 2);
            nav.setFlag(true, 4);
            Unit2.updateRoster(hero);
        } else if (mode == 1) {
            title.setText("\u4f63\u5175\u5217\u8868");
            title.setVisible(false);
            nav.setFlag(true, 2);
            nav.setFlag(true, 4);
            Unit2.updateRoster(hero);
        } else if (mode == 0) {
            title.setText("\u4f63\u5175\u5546\u5e97");
            if (rowShell != null) rowShell.setVisible(false);
        }
        
        LayoutGroup listHost = screen.getListChild(6101);  
        if (listHost == null) return;

        nav.setPageSize(listHost.getChildCount());

        Vector loaded = null;
        String msg = null;
        String t = null;
        
        if (mode == 1) {
            loaded = Hireling.listCandidates(hero);
            if (loaded == null) {
                msg = "您还未拥有属于自已的佣兵！"; 
                t = "佣兵列表";
                showNotice(t, msg, true);
                return;
            }
            if (loaded.size() <= 0) {}
            nav.items = loaded;
        } else if (mode == 2) {
            Vector pets = ItemBox.getPetsOf(hero);  
            nav.items = Hireling.listCandidates(hero);
            if ((pets == null || pets.size() <= 0) && (nav.items == null || nav.items.size() <= 0)) {

                msg = "你还未拥有自已的宠物或佣兵！"; 
                t = "宠物和佣兵列表";
                showNotice(t, msg, true);
                return;
            }
        } else if (mode == 4) {
            ItemBox.getPetsOf(hero);
            Widget statePane = screen.getChildById(11213); 
            if (statePane != null) statePane.setVisible(false);
        }

        
        if (!validateInternal(screen, null, true)) return;

        screen.layout();
        push(screen);
    }

    public static boolean isReady(ScreenBuilder screen) {
        return validateInternal(screen, null, true);
    }

    public static boolean validateWith(ScreenBuilder screen, Vector overrides) {
        return validateInternal(screen, overrides, false);
    }

    // Either rebuilds the list source (refreshList) or fills the rows from the given units.
    private static boolean validateInternal(ScreenBuilder screen, Vector externalData, boolean refreshList) {
        if (screen == null) return false;

        try {
            ScreenBuilder svc = screen;
            short state = svc.kind;
            PageNavigator nav = svc.getRenderer();
            if (nav == null) return false;

            ScrollList rowList = screen.getListChild(6101);
            if (rowList == null) return false;

            if (rowList.selected == null) {
                rowList.findChildById(0);
            }

            ScrollList tabHost = screen.getListChild(240);
            int tabTag = 0;
            if (tabHost != null && state != 0) {
                if (tabHost.selected == null) {
                    tabHost.findChildById(0);
                }
                tabTag = tabHost.selected.getExtraValue();
                if (tabTag == 11203) {
                    state = (short) ((state == 4) ? 4 : 2);
                } else if (tabTag == 11213) {
                    state = 1;
                }
            }

            if (!refreshList) {
                int roleType = 0;
                switch (state) {
                    case 2:
                    case 4:
                        roleType = 2;
                        break;
                    case 1:
                        roleType = 3;
                        break;
                    case 0:
                        roleType = 4;
                        break;
                }
                Vector unitsToRender = externalData;
                Unit2 unit = null;
                for (int i1 = 0; i1 < rowList.getChildCount(); i1++) {
                    unit = null;
                    if (!Util.isOutOfRange(i1, unitsToRender)) {
                        unit = (Hero) unitsToRender.elementAt(i1);
                    }
                    if (unit != null && (unit.hasBits(64) )) {

                        unit = null;
                    }
                    LayoutGroup btn = (LayoutGroup) rowList.getChild(i1);
                    btn.setTag(unit);
                    fillDetail(btn, unit, roleType);
                }

                return true;
            }

            Vector listData = null;
            Widget listTemplate = null;

            if (state == 2 || state == 4) {
                listTemplate = screen.getChildById(6103);
            } else if (state == 1 || state == 0) {
                listTemplate = screen.getChildById(6102);
            }
            if (listTemplate == null) return false;
            rowList.replaceChildren(listTemplate);

            if (state == 1) {
                listData = nav.items;
            } else if (state == 2) {
                listData = ItemBox.getPetsOf(GameActions.player);
            } else if (state == 4) {
                listData = ItemBox.getPetsOf(nav.getHeroHandler());
            }
            nav.setAllItems(listData);

            ScrollingTextWidget tag = (ScrollingTextWidget) screen.getChildById(6106);
            if ((state != 2) && (state != 1) && (state != 4)) {
                if (tag != null) tag.setText("\u5b9e\u529b");
            } else if (tag != null) {
                tag.setText("\u72b6\u6001");
            }

            if (!nav.reload() && state == 0) {
                showAlert("佣兵商店暂时没有可以雇佣的佣兵!");
                return false;
            }
            return true;
        } catch (Exception ignored) {
        }
        return true;
    }

    public static void openShop(byte mode) {
        
        ScreenBuilder screen = forId(201);
        screen.kind = mode;
        PageNavigator nav = PageNavigator.create(screen);
        nav.data = new Vector();

        LayoutGroup listHost = screen.getListChild(20102);
        if (listHost == null) return;

        nav.setPageSize(listHost.getChildCount());
        
        Vector data = null;
        boolean needTip = false;

        if (mode == 0 || mode == 5 || mode == 6) {
            data = GameActions.loadShopItems();
            if (data == null || data.isEmpty()) return;
            GameActions.submitItemIds(data);
            nav.setAllItems(data);
            nav.setFlag(true, 2);
            needTip = true;
            nav.setItem((GameItem) null);
            nav.setEquipItem((EquipItem) null);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            data = GameActions.loadUpgradeItems();
            if (data == null || data.isEmpty()) return;
            GameActions.submitItemIds(data);
            nav.setAllItems(data);
            nav.setFlag(true, 2);
            needTip = true;
        } else if (mode == 4) {
            data = Recipe.loadRecipes();
            if (data == null || data.isEmpty()) return;
            nav.setAllItems(data);
            nav.setFlag(true, 2);
            needTip = true;
        }

        if (needTip) {
            screen.container.addListener(new Tooltip((MainCanvas.screenWidth / 3)<<1 , 2, true));
        }
        refreshShops(screen, true);
        nav.reload();
        screen.context = ActionHandler.getInstance();

        screen.layout();
        push(screen);
    }

    public static void refreshShops(ScreenBuilder screen, boolean refreshList) {
        if (screen == null) return;

        try {
            ScreenBuilder svc = screen;
            short kind = svc.kind;
            PageNavigator nav = svc.getRenderer();
            if (nav == null) return;

            if (refreshList) {
                Widget pointsPane = screen.getChildById(20104);
                if (pointsPane != null) pointsPane.setVisible(false);
                Widget craftPane = screen.getChildById(20103);
                if (craftPane != null) craftPane.setVisible(false);
                Widget arenaPane = screen.getChildById(20109);
                if (arenaPane != null) arenaPane.setVisible(false);
                Widget skyPane = screen.getChildById(20110);
                if (skyPane != null) skyPane.setVisible(false);

                ScrollingTextWidget tag = (ScrollingTextWidget) screen.getChildById(20101);
                ScrollingTextWidget action = (ScrollingTextWidget) screen.getChildById(20105);

                switch (kind) {
                    case 0: // synthesis shop
                    case 5: // enchanting item shop
                        if (tag != null) {
                            tag.setText("合成商店");
                            if (5 == kind) tag.setText("附魔道具商店");
                        }
                        if (action != null) {
                            action.setText("合成");
                            screen.addChildWithId(action, 11183);
                        }
                        craftPane.setVisible(true);
                        break;

                    case 1: // points shop
                        if (tag != null) tag.setText("积分商店");
                        if (action != null) {
                            action.setText("兑换");
                            screen.addChildWithId(action, 11187);
                        }
                        pointsPane.setVisible(true);
                        break;

                    case 2: // arena shop
                        if (tag != null) tag.setText("竞技商店");
                        if (action != null) {
                            action.setText("兑换");
                            screen.addChildWithId(action, 11187);
                        }
                        arenaPane.setVisible(true);
                        break;

                    case 3: // sky shop
                        if (tag != null) tag.setText("天空商店");
                        if (action != null) {
                            action.setText("兑换");
                            screen.addChildWithId(action, 11187);
                        }
                        skyPane.setVisible(true);
                        break;

                    case 4: // pet synthesis shop
                        if (tag != null) tag.setText("宠物合成商店");
                        if (action != null) {
                            action.setText("合成");
                            screen.addChildWithId(action, 11195);
                        }
                        craftPane.setVisible(true);
                        break;

                    case 6: // advancement shop
                        if (tag != null) tag.setText("进阶商店");
                        if (action != null) {
                            action.setText("进阶");
                            screen.addChildWithId(action, 11183);
                        }
                        craftPane.setVisible(true);
                        break;
                }
            }
            
            if (kind == 4) {
                ScreenBuilder self = screen;
                if (self == null) return;
                try {
                    PageNavigator shopNav = self.getRenderer();
                    if (shopNav == null) return;
                    Vector data = (Vector) shopNav.data;
                    if (data == null || data.size() <= 0) return;
                    ScrollList rowHost = self.getListChild(20102);
                    if (rowHost == null) return;
                    self.getChildById(15104);
        
                    for (int i1 = 0; i1 < rowHost.getChildCount(); i1++) {
                        LayoutGroup row = (LayoutGroup) rowHost.getChild(i1);
                        if (row == null) continue;
                        Recipe item = null;
                        if (!Util.isOutOfRange(i1, data)) item = (Recipe) data.elementAt(i1);
                        row.setTag(item);
                        fillSlot(row, item);
                    }
        
                    if (rowHost.selected == null) rowHost.findChildById(0);
                    LayoutGroup detailRow = null;
                    Sprite avatar = null;
        
                    Widget selected = rowHost.selected;
                    Object tag = selected.getTag();
                    if (tag != null) {
                        Recipe item = (Recipe) selected.getTag();
                        detailRow = (LayoutGroup) self.getChildById(20107);
                        fillSlot(detailRow, item);

                        // Place the tooltip beside the selected recipe
                        if (self.container != null) {
                            Object listener = self.container.getListener(0);
                            if (listener != null && listener instanceof Tooltip) {
                                Tooltip tip = (Tooltip) listener;
                                Recipe shown = null;
                                Widget shownWidget = rowHost.selected;
                                if (shownWidget != null) shown = (Recipe) rowHost.selected.getTag();
                                boolean upperHalf = rowHost.selectedIndex < rowHost.getChildCount() / 2;
                                String desc = null;
                                if (shown != null) desc = shown.template.getDetail();
                                tip.showNearSprite(desc, shownWidget, upperHalf, 2);
                                tip.setCountdown(Tooltip.estimateHeight(desc));
                            }
                        }
        
                        if (item != null && item.template != null) {
                            avatar = Sprite.loadTile(item.template.getCode(), false);
                        }
                    }
        
                    AvatarView view = (AvatarView) self.getChildById(20111);
                    if (view != null) {
                        view.setAnimation(avatar);
                        view.setVisible(avatar != null);
                    }
        
                    applyLabelsMode(self, GameActions.player, false);
                } catch (Exception ex) {
                }
                return;
            }

            Vector data = (Vector) nav.data;

            ScrollList rowHost = screen.getListChild(20102);
            if (rowHost == null) return;

            for (int i1 = 0; i1 < rowHost.getChildCount(); i1++) {
                LayoutGroup row = (LayoutGroup) rowHost.getChild(i1);
                if (row == null) continue;
                EquipItem item = null;
                if (!Util.isOutOfRange(i1, data)) item = (EquipItem) data.elementAt(i1);
                row.setTag(item);
                fillRow(row, item);
            }

            if (rowHost.selected == null) rowHost.findChildById(0);

            Widget selected = rowHost.selected;
            GameItem item = (EquipItem) selected.getTag();
            LayoutGroup detailRow = (LayoutGroup) screen.getChildById(20107);
            fillRow(detailRow, item);

            updateTitle(screen, rowHost);

            boolean hasEquip = item != null && item.isEquipType();
            AvatarView view = (AvatarView) screen.getChildById(20111);
            if (view != null) {
                if (hasEquip) view.setAnimation(Hero.makeVariant(GameActions.player, item));
                view.setVisible(hasEquip);
            }

            applyLabelsMode(screen, GameActions.player, false);
        } catch (Exception ex) {
        }
    }

    private static void updateTitle(ScreenBuilder screen, ScrollList rowHost) {
        if (screen == null || rowHost == null || screen.container == null) return;
        Object listener = screen.container.getListener(0);
        if (listener == null || !(listener instanceof Tooltip)) return;

        Tooltip tip = (Tooltip) listener;
        GameItem item = null;

        Widget selected = rowHost.selected;
        if (selected != null) item = (GameItem) rowHost.selected.getTag();

        rowHost.getChildCount();

        String desc = null;
        if (item != null) desc = item.describe(GameActions.player, tip.getParam(8));

        Widget focus = screen.focused;
        if (focus == null) return;

        int extra = focus.getExtraValue();

        if (extra == 20108) {
            showAlert(desc);
        }
    }

    private static void fillSlot(LayoutGroup slot, Recipe item) {
        if (slot == null) return;

        ScrollingTextWidget nameText = (ScrollingTextWidget) slot.findChildByTag(918);
        if (nameText != null) nameText.setText(item != null ? item.template.getName() : "");

        StackSlot cell = (StackSlot) slot.findChildByTag(917);
        if (cell != null) {
            cell.setVisible(true);
            if (item != null) {
                cell.setIndexAndScroll((int) item.amount, item.template != null ? (int) item.template.flag : -1);
            } else {
                cell.setIndexAndScroll(-1, -1);
            }
        }

        Widget marker = (StackSlot) slot.findChildByTag(962);
        if (marker != null) marker.setVisible(false);

        Widget stateText = (ScrollingTextWidget) slot.findChildByTag(961);
        if (stateText != null) stateText.setVisible(false);
    }

    public static void openRecruit(Vector candidates, Object owner, int mode) {
        boolean hasHire = false;
        boolean hasRecruit = false;
        if (mode == 0) {
            boolean needOwner = GameTables.isRange2000(GameActions.craftType);
            if (needOwner && (GameActions.player == null || GameActions.player.board == null)) return;
            if (needOwner) {
                GameItem item = GameActions.player.board.getItemAt(17);
                if (item != null) {
                    if (GameActions.player.getVipLevel() <= 0 || (item.expireTime - System.currentTimeMillis()) <= 0L) hasHire = true;
                }
            }
            if (GameTables.isRange2021(GameActions.craftType)) hasRecruit = true;
        }

        ScreenBuilder screen = forId(42);
        PageNavigator nav = new PageNavigator(screen);
        screen.setFlag(hasHire, 4096);
        screen.setFlag(hasRecruit, 32768);

        screen.context = ActionHandler.getInstance();

        screen.kind = (byte) mode;
        screen.layout();

        nav.setUnitHandler((Unit2) owner);
        nav.setFlag(true, 2);
        nav.setFlag(true, 4);

        nav.items = candidates;

        LayoutGroup listObj = (ScrollList) screen.getChildById(4212);
        if (listObj == null) return;

        nav.setPageSize(listObj.getChildCount());

        LayoutGroup tabList = screen.getListChild(240);
        if (tabList == null) return;

        String[][] titles = TextTable.pairs;
        String[] currentTitles = titles[screen.kind];

        for (int i1 = 0; i1 < tabList.getChildCount(); i1++) {
            ScrollingTextWidget tab = (ScrollingTextWidget) tabList.getChild(i1);
            if (tab == null) continue;
            String name = "";
            if (!Util.isOutOfRange(i1, currentTitles)) name = currentTitles[i1];
            tab.setText(name);
        }

        int height = ((MainCanvas.screenWidth / 3) << 1);
        screen.container.addListener(new Tooltip(height, 2, true));

        refreshSlots(screen, null, true);
        push(screen);
    }

    public static void refreshSlots(ScreenBuilder screen, Vector data) {
        if (screen == null) return;

        try {
            ScreenBuilder self = screen;
            PageNavigator nav = (PageNavigator) self.data;
            if (nav == null) return;

            ScrollList slotList = null;
            slotList = (ScrollList) self.getChildById(34);
            if (slotList == null) return;

            LayoutGroup slotGroup = self.getListChild(4102);
            if (slotGroup == null) return;

            StackSlot cell = null;
            for (int i1 = 0; i1 < slotGroup.getChildCount(); i1++) {
                cell = (StackSlot) slotGroup.getChild(i1);
                GameItem item = null;
                if (!Util.isOutOfRange(i1, data)) item = (GameItem) data.elementAt(i1);
                applyItemToSlot(item, cell, false);
            }

            applyListEntries(self, GameActions.player);
        } catch (Exception ex) {

        }
    }

    public static void validateAll(ScreenBuilder screen) {
        validateInternal(screen, null, true);
    }

    public static void validateSilently(ScreenBuilder screen, Vector data) {
        validateInternal(screen, data, false);
    }

    public static void refreshSlots(ScreenBuilder sb, Vector src, boolean isUrl) {

        if (sb == null) {
            return;
        }
        try {
            boolean noUse = sb.hasFlag(1024);
            PageNavigator nav = sb.getRenderer();
            if (nav == null) {
                return;
            }
            ScrollList vc = sb.getListChild(240);
            if (vc == null) {
                return;
            }
            if (vc.selected == null) {
                vc.findChildById(0);
            }
            String text = ((ScrollingTextWidget) vc.selected).getText();
            if ((isUrl) && (sb.counter == 42)) {
                if (text.equals(TextTable.getText(101))) {
                    return;
                }
                Vector list = null;
                if ((text.equals(TextTable.getText(62))) || (text.equals(TextTable.getText(100)))) {
                    list = nav.items;
                } else if (text.equals(TextTable.getText(99))) {
                    Hero role = GameActions.player;
                    if (role == null) {
                        list = null;
                    } else {
                        Inventory bag = role.board;
                        if (bag == null) {
                            list = null;
                        } else {
                            Vector item = new Vector();
                            for (int inx = 30; inx <= bag.slotLimit; inx++) {
                                GameItem bagItem = bag.getItemAt(inx);
                                if (bagItem != null) {
                                    item.addElement(bagItem);
                                }
                            }
                            list = item;
                        }
                    }
                    if (EquipItem.dataLoaded) {
                        ItemBatch.receiveItems();
                        EquipItem.dataLoaded = false;
                    }
                }
                nav.setAllItems(list);
                nav.reload();
                return;
            }
            int vitalityWithBonus = 4212;
            if (noUse) {
                if (text.equals(TextTable.getText(62))) {
                    vitalityWithBonus = 20704;
                }
            }
            ScrollList vc2 = (ScrollList) sb.getChildById(vitalityWithBonus);
            if (vc2 == null) {
                return;
            }
            if (vc2.selected == null) {
                vc2.findChildById(0);
            }
            for (int i3 = 0; i3 < vc2.getChildCount(); i3++) {
                GameItem item2 = null;
                if (!Util.isOutOfRange(i3, src)) {
                    item2 = (GameItem) src.elementAt(i3);
                    if (item2.hasFlagBit(512)) {
                        item2 = null;
                    }
                }
                LayoutGroup icon = (IconWidget) vc2.getChild(i3);
                icon.setTag(item2);

                ScrollingTextWidget nameText = (ScrollingTextWidget) icon.findChildByTag(4218);
                if (nameText != null) {
                    String name = "";
                    if (item2 != null) {
                        name = item2.itemName;

                        if (item2.advanced) {
                            name += ColorText.wrapColor("(进阶)", 0xffff00);
                        }

                    }
                    nameText.setRenderer(name);
                }

                StackSlot lightFX = (StackSlot) icon.findChildByTag(4219);
                if (lightFX != null) {
                    lightFX.setIndexAndScroll(item2 == null ? -1 : item2.colorIndex,
                        item2 == null ? -1 : item2.quality);
                    lightFX.setLevel(item2 == null || item2.category <= 1 ? 0 : item2.category);

                    boolean cond = false;

                    if (item2 instanceof EquipItem) {

                        EquipItem soEquip = (EquipItem) item2;

                        if (soEquip.stock == 0) {

                            cond = true;

                        }
                    }
                    lightFX.setSelected2(cond);
                }

                Widget wizard = (StackSlot) icon.findChildByTag(4230);
                Widget reborn = (StackSlot) icon.findChildByTag(4231);
                if ((wizard != null) && (reborn != null)) {
                    wizard.setVisible(false);
                    reborn.setVisible(false);
                    if (item2 instanceof EquipItem) {
                        if (((EquipItem) item2).level == 1) {
                            wizard.setVisible(true);
                        } else if (((EquipItem) item2).level == 2) {
                            reborn.setVisible(true);
                        }
                    }
                }

                StackSlot ta = (StackSlot) icon.findChildByTag(4224);

                if (ta != null) {
                    if (sb.counter == 68 || sb.counter == 207) {
                        ta.setIconIndex(item2 == null || ((EquipItem) item2).goldCoins <= 0 ? -1 : 0);
                    } else
                        ta.setIconIndex(item2 == null || item2.getPrice() <= 0 ? -1 : item2.getStackLimit());
                }

                ScrollingTextWidget av = (ScrollingTextWidget) icon.findChildByTag(4217);

                if (av != null) {

                    if (sb.counter == 68 || sb.counter == 207) {
                        av.setText(item2 == null || ((EquipItem) item2).goldCoins <= 0 ? ""
                            : new StringBuffer().append(((EquipItem) item2).goldCoins).append("").toString());
                    } else
                        av.setText(item2 == null || item2.getPrice() <= 0 ? ""
                            : new StringBuffer().append(item2.getPrice()).append("").toString());
                }

                if (sb.counter == 68 || sb.counter == 207) {

                    ta = (StackSlot) icon.findChildByTag(4227);

                    if (ta != null) {
                        ta.setIconIndex(item2 == null || ((EquipItem) item2).copperCoins <= 0 ? -1 : 2);
                    }
                    av = (ScrollingTextWidget) icon.findChildByTag(4226);

                    if (av != null) {
                        av.setText(item2 == null || ((EquipItem) item2).copperCoins <= 0 ? ""
                            : new StringBuffer().append(((EquipItem) item2).copperCoins).append("").toString());
                    }
                }

                if ((sb.counter == 68) || (sb.counter == 207)) {
                    Widget icBox = (ScrollingTextWidget) icon.findChildByTag(4210);
                    if (icBox != null) {
                        if (item2 == null) {
                            icBox.setVisible(false);
                        } else {
                            icBox.setVisible(true);
                        }
                    }
                }

            }
            fillItemInfo(sb, text, (GameItem) vc2.selected.getTag());
            Hero role = GameActions.player;
            applyLabelsMode(sb, role, false);

        } catch (Exception ex) {
        }
    }

    public static void fillItemInfo(ScreenBuilder sb, String text, GameItem item) {
        if ((sb.counter == 68) || (sb.counter == 207)) {
            ScrollingTextWidget ttw = (ScrollingTextWidget) sb.getChildById(6816);
            if (ttw != null) {
                ttw.setText(text);
            }
            ttw = (ScrollingTextWidget) sb.getChildById(6828);
            if (ttw != null) {
                ttw.setVisible(item != null && item.isSkillItem());
            }
            ttw = (ScrollingTextWidget) sb.getChildById(20707);
            if (ttw != null) {
                ttw.setVisible(item != null && item.isSkillItem());
            }

            Widget con = null;

            con = (IconWidget) sb.getChildById(11121);

            if (con != null) {

                if (sb.counter == 207)
                    con.setVisible(true);
                else
                    con.setVisible(false);
            }

            con = (IconWidget) sb.getChildById(11090);

            if (con != null) {

                if (sb.counter == 207)
                    con.setVisible(true);
                else
                    con.setVisible(false);
            }

            con = (ScrollingTextWidget) sb.getChildById(6813);
            if (con != null) {
                con.setVisible(false);
            }
            con = (ScrollingTextWidget) sb.getChildById(6814);
            if (con != null) {
                con.setVisible(false);
            }
        }
        if (sb == null)
            return;
        boolean noUse = sb.hasFlag(1024);
        if (item != null) {
            if (item instanceof EquipItem) {
                item = (EquipItem) item;
            }
        }
        boolean cond = ((item != null) && (item.isEquipType()));
        ScrollTextPanel cmp;
        cmp = (ScrollTextPanel) sb.getChildById(4228);
        if (noUse)
            if (text.equals(TextTable.getText(62))) {
                cmp = (ScrollTextPanel) sb.getChildById(20705);
            }
        if (cmp != null) {
            cmp.setVisible(cond);
            cmp.setText((cond) ? Hero.getCompareInfo(GameActions.player, item) : null);
        }
        IconWidget frame = (IconWidget) sb.getChildById(4229);
        if (frame != null) {
            frame.setPosition((cmp != null && cond) ? cmp.getWidth() + cmp.getLayoutWidth() : 3, frame.getHeight());
        }

        ScrollingTextWidget av = (ScrollingTextWidget) sb.getChildById(4206);
        if (av != null) {
            String str = "";
            if (item != null) {
                str = new StringBuffer().append(item.getPrice()).append("").toString();
                if (item.category > 0) {
                    str = new StringBuffer().append(item.getPrice() * item.category).append("").toString();
                }
            }

            av.setText(str);
        }

        StackSlot ta = (StackSlot) sb.getChildById(4207);
        if (ta != null) {
            ta.setIndexAndScroll(item == null ? -1 : item.colorIndex, item == null ? -1 : item.quality);
        }

        ScrollingTextWidget ttw = (ScrollingTextWidget) sb.getChildById(4209);
        if (ttw != null) {
            ttw.setText(item == null ? "" : item.itemName);
        }
        ta = (StackSlot) sb.getChildById(4223);
        if (ta != null) {
            ta.setIconIndex(item == null ? -1 : item.getStackLimit());
        }

        LayoutGroup vc = sb.getListChild(4225);
        av = (ScrollingTextWidget) sb.getChildById(4208);
        ScrollingTextWidget av2 = (ScrollingTextWidget) sb.getChildById(4210);
        ScrollingTextWidget av3 = (ScrollingTextWidget) sb.getChildById(4211);
        if (vc != null) {
            vc.removeAllChildren();
            if (item != null) {
                if (text.equals(TextTable.getText(62))) {
                    if (item.useLimit > 1) {
                        vc.addChild(av);
                        av.setText(TextTable.getText(59));
                        vc.addChild(av2);
                        av2.setText(TextTable.getText(60));
                        vc.addChild(av3);
                        av3.setText(TextTable.getText(61));
                    } else {
                        vc.addChild(av3);
                        av3.setText(TextTable.getText(62));
                    }
                } else if (text.equals(TextTable.getText(99))) {
                    if (item.useLimit > 1) {
                        vc.addChild(av2);
                        av2.setText(TextTable.getText(38));
                        vc.addChild(av3);
                        av3.setText(TextTable.getText(36));
                    } else {
                        vc.addChild(av3);
                        av3.setText(TextTable.getText(63));
                    }
                } else if (text.equals(TextTable.getText(100))) {
                    if (item.isSkillItem()) {
                        vc.addChild(av2);
                        av2.setText(TextTable.getText(79));
                    }
                    vc.addChild(av3);

                    if (3 == sb.kind) {
                        av3.setText("选择装备");
                    } else {
                        av3.setText(TextTable.getText(62));
                    }
                }
            }
        }

        Tooltip tip = (Tooltip) sb.container.getListener(0);
        if (tip != null) {
            ScrollList vc2 = sb.getListChild(4212);
            if (noUse) {
                if (text.equals(TextTable.getText(62))) {
                    vc2 = sb.getListChild(20704);
                }
            }
            if (vc2 == null) {
                return;
            }
            LayoutGroup icon = (IconWidget) vc2.getChild(vc2.selectedIndex);
            if (icon == null) {
                return;
            }
            ta = (StackSlot) icon.findChildByTag(4219);
            if (ta == null) {
                return;
            }
            vc2.getChildCount();

            String tooltipW = "";

            if (sb.hasFlag(4096) && text.equals(TextTable.getText(62))) {

                tooltipW = ColorText.wrapColor(
                    GameUtil.fillPlaceholder("%U\u624d\u53ef\u8d2d\u4e70\n", "VIP"), 0xff0000);

            }

            if (sb.hasFlag(32768) && text.equals(TextTable.getText(62))) {
                Unit2 player = GameActions.player;

                if (player != null) {

                    if (player.getReady() > 0) {

                        tooltipW = "/cFF0000该价格已享受超Q会员9折优惠。/p\n";

                    } else {

                        tooltipW = "/cFF0000超Q会员可享受9折优惠。/p\n";

                    }
                }
            }
            String s = ((item != null)
                ? new StringBuffer().append(tooltipW).append(item.describe(GameActions.player, tip.getParam(8)))
                    .toString()
                : null);
            if (sb.focused == null) {
                return;
            }
            int tag = sb.focused.getExtraValue();
            if (tag == 4222) {
                showAlert(s);
            }
        }
    }

    public static void openItemPicker(Hero player, byte kind, GameItem selItem, ItemBox initialPet, ScreenBuilder parentSb) {
        try {
            Inventory bag = player.board;
            if (bag == null) {
                return;
            }
            Vector items = null;
            if (kind == 0) {
                items = bag.getEquippableItems(1);
            } else if (kind == 1) {
                items = bag.getUsableItems();
            } else if (kind == 3) {
                items = bag.getItemsWithCode40004();
            } else if (kind == 2) {
                items = bag.getItemsWithCode40015();
            } else if (kind == 4) {
                items = bag.getTradeItems();
            } else if (kind == 5) {
                items = bag.getBoundItems();
            }
            if ((items == null) || (items.size() <= 0)) {
                if (kind != 3 && kind != 2 && kind != 4 && kind != 5) {
                    showAlert("\u80cc\u5305\u4e2d\u6ca1\u6709\u53ef\u5728\u4e16\u754c\u4e2d\u4f7f\u7528\u7684\u9053\u5177\uff01");
                    return;
                }
                // offer to open the shop when the needed item is missing
                short m;
                if ((m = showMessageBox(TextTable.getText(15),
                    "\u60a8\u8eab\u4e0a\u6ca1\u6709\u8be5\u9053\u5177\uff0c\u53ef\u4ee5\u8fdb\u5165\u5546\u5e97\u8d2d\u4e70\uff0c\u662f\u5426\u8fdb\u5165?",
                    3)) == 10) {
                    GameActions.openScreen((short) 3, (Quest2) null);
                }
                return;
            }
            ScreenBuilder sb = forId(35);
            PageNavigator nav = PageNavigator.create(sb);
            nav.setItem(selItem);
            nav.setPetHandler(initialPet);
            sb.kind = kind;
            sb.context = ActionHandler.getInstance();
            sb.layout();
            sb.parent = parentSb;
            push(sb);
            refreshItemPicker(sb, player);
        } catch (Exception ex) {
        }
    }

    public static void refreshItemPicker(ScreenBuilder sb, Hero fromPlayer) {
        if (sb == null)
            return;
        try {
            short kind = sb.kind;
            if (fromPlayer == null) {
                return;
            }
            Inventory bag = fromPlayer.board;
            if (bag == null) {
                return;
            }
            Vector m = null;
            if (kind == 0) {

                Vector items = bag.getEquippableItems(1);
                if (items != null && items.size() > 0) {

                    // extra first entry that uses recovery items automatically
                    GameItem item = new GameItem();
                    item.itemName = "一键恢复";
                    item.itemId = -10000;
                    item.colorIndex = 0x11;
                    item.quality = 1;
                    item.setExtraText("自动使用背包回复药,回复生命。");

                    items.insertElementAt(item, 0);
                }

                m = items;

            } else if (kind == 1) {
                m = bag.getUsableItems();
            } else if (kind == 2) {
                m = bag.getItemsWithCode40015();
            } else if (kind == 3) {
                m = bag.getItemsWithCode40004();
            } else if (kind == 4) {
                m = bag.getTradeItems();
            } else if (kind == 5) {
                m = bag.getBoundItems();
            }
            if ((m == null) || (m.size() <= 0)) {
                m = new Vector();
            }
            ScrollList vc = sb.getListChild(5);
            if (vc == null) {
                return;
            }
            if (vc.selected == null) {
                vc.findChildById(0);
            }
            int tempSelectedIndex = vc.selectedIndex;
            int theY = 0;
            if (vc.selected != null) {

                theY = vc.selected.getOffsetY();
            }
            vc.removeAllChildren();
            IconWidget icon = (IconWidget) sb.getChildById(4);
            if (icon == null) {
                return;
            }
            for (int n = 0; n < m.size(); n++) {
                GameItem item = (GameItem) m.elementAt(n);
                if (item == null) {
                    continue;
                }
                LayoutGroup icon2 = (IconWidget) icon.copy();
                icon2.setTag(item);
                ScrollingTextWidget ttw = (ScrollingTextWidget) icon2.findChildByTag(6);
                if (ttw != null) {
                    String tname = item.itemName;
                    if (item.category > 0) {
                        tname = new StringBuffer().append(tname).append(TextTable.getText(64)).append(item.category)
                            .toString();
                    }

                    ttw.setText(tname);
                }
                vc.addChild(icon2);
            }
            sb.layout();
            if (tempSelectedIndex >= vc.getChildCount()) {
                vc.selectNearest(tempSelectedIndex);
                vc.offsetChildren(0, -theY);
            } else {
                vc.findChildById(tempSelectedIndex);
                vc.offsetChildren(0, -theY);
            }

            GameItem item = null;
            Widget selected = (IconWidget) vc.selected;
            if (selected != null) {
                item = (GameItem) selected.getTag();
            }

            applyItemInfo(sb, item, null);

        } catch (Exception ex) {
        }
    }

    public static void applyItemInfo(ScreenBuilder sb, GameItem item, String tooltipW) {
        if (sb == null) {
            return;
        }
        ScrollTextPanel tip = (ScrollTextPanel) sb.getChildById(2);
        if (tip != null) {
            if (item != null) {
                String s = item.getExtraText();
                if (Util.isEmpty(s)) {
                    s = item.getShortDescription();
                }
                if (tooltipW != null) {
                    tip.setText(new StringBuffer().append(tooltipW).append("\n").append(s).toString());
                    return;
                }
                tip.setText(s);
            } else {
                tip.setText("");
            }
        }
        StackSlot sl = (StackSlot) sb.getChildById(1);
        if (sl != null) {
            if (item != null) {
                sl.setIndexAndScroll(item.colorIndex, item.quality);
            } else {
                sl.setIconIndex(-1);
            }
        }
    }

    public static ScreenBuilder openHeroInfo(Hero hero, int selectedTabIdx) {
        if (hero == null) {
            return null;
        }
        ScreenBuilder sb = forId(3);
        PageNavigator nav = PageNavigator.create(sb);
        nav.setHeroHandler(hero);
        AttributePanel panel = new AttributePanel(hero);
        sb.context = panel;
        sb.layout();
        AttributePanel.showEntity(sb, hero, selectedTabIdx, true);
        push(sb);
        GameActions.updateFlags(hero, 0x4000, false);

        if (GameActions.hasFlag(32768)) {
            GameActions.setFlag(false, 0x8000);
            GameActions.showGuide(21);
            sb.setFlag(true, 128);
        }

        return sb;
    }

    public static void openPetInfo(ItemBox pet, ScreenBuilder parentSb) {
        openPetInfo(pet, parentSb, (byte) 0);
    }

    public static void openPetInfo(ItemBox pet, ScreenBuilder parentSb, byte mode) {
        if (pet == null) {
            return;
        }

        ScreenBuilder sb = forId(52);
        sb.context = new AttributePanel(pet);
        sb.parent = parentSb;
        sb.data = pet;
        sb.kind = mode;
        if (mode == 1) {

            Widget con = sb.getChildById(31);

            if (con != null) {
                con.setVisible(false);
            }
        }

        AttributePanel.handlePetAction(sb, pet);
        AttributePanel.showEntityDetailed(sb, pet, -1, true);
        sb.layout();
        push(sb);
    }

    public static void refreshTradeSlots(ScreenBuilder sb, boolean sortMode) {
        if (sb == null) {
            return;
        }
        try {
            short kind = sb.kind;
            PageNavigator nav = sb.getRenderer();
            if (nav == null) {
                return;
            }
            Unit2 o = nav.getUnitHandler();
            if (o == null) {
                return;
            }
            LayoutGroup slots = sb.getListChild(41);
            if (slots == null) {
                return;
            }
            Vector in = null;
            if (kind == 1) {
                in = GameActions.sceneItems;
            } else if (kind == 2) {
                in = GameActions.decomposeSlots;
            } else if (kind == 3) {
                in = GameActions.pendingRequests;
            } else if (kind == 4) {
                in = GameActions.sceneItems;
            }
            for (int i = 0; i < slots.getChildCount(); i++) {
                StackSlot sl = (StackSlot) slots.getChild(i);
                if (sl == null) {
                    continue;
                }
                GameItem item = null;
                if (!Util.isOutOfRange(i, in)) {
                    item = (GameItem) in.elementAt(i);
                }
                applyItemToSlot(item, sl, false);
            }
            ScrollingTextWidget ttw = (ScrollingTextWidget) sb.getChildById(6701);
            if (ttw != null) {
                if (kind == 1 || kind == 4) {
                    if (o.isCategoryOne()) {
                        ttw.setText("菜单");
                    } else {
                        ttw.setText("摆摊");
                    }
                } else if (kind == 2) {
                    ttw.setText(TextTable.getText(159));
                } else if (kind == 3) {
                    ttw.setText("吸收");
                }
            }
            applyListEntries(sb, (Hero) o);

        } catch (Exception ex) {
        }
    }

    public static void openBag(Hero hero, int tag) {
        if (hero == null) {
            return;
        }
        if (hero.board == null) {
            showAlert("背包为空");
            return;
        }
        // another player's bag hides some of the tabs
        boolean needC = (hero != GameActions.player);

        GameActions.submitItemIds(hero.getSpecialItems());
        ScreenBuilder sb = forId(2);
        sb.context = ActionHandler.getInstance();
        sb.layout();
        push(sb);

        sb.setFlag(false, 1024);

        ScrollList menuList = (ScrollList) sb.getChildById(240);
        if (menuList != null) {
            menuList.findChildById(tag);

            ScrollingTextWidget ttw = null;
            if (GameActions.isDecomposeEnabled() && (!needC)) {
                ttw = null;
            } else {
                int count = menuList.getChildCount();
                for (int i = 0; i < count; i++) {
                    ttw = (ScrollingTextWidget) menuList.getChild(i);
                    if (null == ttw) {
                        continue;
                    }
                    String name = ttw.getText();
                    if (name.equals(TextTable.getText(159))) {
                        ttw.setVisible(false);
                        break;
                    }
                }
            }
            if ((false == EnchantOps.isStallReady()) || (needC)) {
                int count = menuList.getChildCount();
                for (int i = 0; i < count; i++) {
                    ttw = (ScrollingTextWidget) menuList.getChild(i);
                    if (null == ttw) {
                        continue;
                    }
                    String name = ttw.getText();
                    if (name.equals("附魔")) {
                        ttw.setVisible(false);
                        break;
                    }
                }

            }
            if (needC) {
                Widget con = menuList.getChild(1);
                if (con != null) {
                    con.setVisible(false);
                }
            }

        }
        if (!hero.isCategoryOne()) {
            GameActions.sceneItems = null;
        }

        GameActions.decomposeSlots = null;
        GameActions.pendingRequests = null;

        refreshQueryPanel(sb, (Object) hero, true);

        if (GameActions.hasFlag(4096)) {
            GameActions.setFlag(false, 4096);
            GameActions.showGuide(8);
        }
    }

    public static ScreenBuilder openItemList(String title, String confirmText, Vector soldItems, Vector unsoldItems,
            GameItem[] idleItems, byte mode, PageNavigator nav) {
        return createScreen(title, confirmText, soldItems, unsoldItems, idleItems, mode, nav, null);
    }

    public static void paintAll(Graphics g) {
        int total = pending.size();

        for(int i = 0; i < total; i++) {
            ScreenBuilder screen = (ScreenBuilder) pending.elementAt(i);
            if(screen == null)
                continue;
            
            // 紧邻的上层屏幕为全屏或弹出窗口时, 该屏幕被遮挡, 不绘制
            boolean paint = true;
            for(int j = i + 1; j < total; j++){
                
                ScreenBuilder ontop = (ScreenBuilder) pending.elementAt(i + 1);
                int t = ontop.getViewHeight();
                if(t == 1 || t == 3) {
                    paint = false;
                    break;
                }
            }
            
            if(paint) {
                if(i == 0 && screen.getViewHeight() == 1)
                    UiPainter.clearScreen(g);
    
                screen.paint(g);
            }
        }
    }

    public static void fillLoginInfo(ScreenBuilder screen) {
        if(screen == null)
            return;
        
        try {
            ScrollingTextWidget lb;
            
            // 用户名
            lb = (ScrollingTextWidget) screen.getChildById(1);
            if(lb != null) 
                lb.setText(GameActions.userName);

            // 密码
            lb = (ScrollingTextWidget) screen.getChildById(3);
            if(lb != null) {
                String pw = GameActions.password;
                if(!Util.isEmpty(pw))
                    pw = "******";
                    
                lb.setText(pw);
            }
            
            // 自动登录: 有图标时用图标, 否则用文字
            lb = (ScrollingTextWidget) screen.getChildById(2);
            if(lb != null) {
                if (lb.getIcon() != null) {
                    lb.setSelected(GameActions.autoLogin);
                } else {
                    lb.setText(GameActions.autoLogin? "√" :"");
                }
            }
            
            // 服务器名
            lb = (ScrollingTextWidget) screen.getChildById(6);
            if(lb != null) {				
                lb.setText(TreeNode.formatRootName());
            }

            
        }catch(Exception ex) {
        }
    }

    public static void fillGridItems(ScreenBuilder screen) {
        if(screen == null)
            return;
        
        try {
            Widget comp = screen.getChildById(2);
            if(comp != null) {
                if (MainCanvas.pageCount < 2) {
                    comp.setVisible(false);
                } else {
                    comp.setVisible(true);
                }
            }
            
            // 角色格子列表
            ScrollList list = screen.getListChild(1);
            if(list == null)
                return;
            
            if(list.selected == null)
                list.findChildById(0);
            
            int[][] positions = new int[4][2];
            for(int i = 0; i < list.getChildCount(); i++){
                AvatarView chosen = (AvatarView) list.getChild(i);
                if(chosen != null) {
                    positions[i][0] = chosen.getWidth();
                    positions[i][1] = chosen.getHeight();
                    
                    Unit2 role = MainCanvas.getPageItem(i);
                    if(role == null) {
                        chosen.setAnimation((Sprite) null);
                        chosen.setAnimation(Sprite.fromImage(GameUtil.loadImage("/common/300.png")));
                    }else{
                        Sprite p = role.createGraphic(false);

                        chosen.setAnimation(p);
                        chosen.setAutoPlay(true);
                    }
                }
            }
            list.setPositions(positions);
            
            refreshRoleDeleteStatus(screen, MainCanvas.getPageItem(list.selectedIndex));
        }catch(Exception e){
        }
    }

    public static final void refreshRoleDeleteStatus(ScreenBuilder screen, PlayerProfile role) {
        try {
            ScrollTextPanel del = (ScrollTextPanel) screen.getChildById(5);
            if(del == null)
                return;
            
            if(role == null) {
                del.setText("");
            }else{
                String buttonText = PlayerProfile.buildDetailText(role);
                del.setText(buttonText);
                
                ScrollingTextWidget label = (ScrollingTextWidget) screen.getChildById(4);
                if(label == null)
                    return;
                
                if(role.hasState(4)) {
                    label.setText("恢复删除");
                }else{
                    label.setText("删除角色");
                }
            }
        } catch (Exception e) {
        }
    }

    // 填充角色类型、所招募武将、等级、属性点、特技及头像
    public static void fillRoleDetail(ScreenBuilder screen, PlayerProfile role) {
        if(screen == null)
            return;
        if(role == null)
            return;
        
        try {
            screen.container.setTag(role);
            ScrollList prop;
            
            // 角色类型
            prop = (ScrollList) screen.getChildById(2);
            if(prop != null)	prop.findChildById(role.getSide());
            
            // 所招募武将
            prop = (ScrollList) screen.getChildById(3);
            if(prop != null)	prop.findChildById(role.relationBase);

            // 所达到的等级
            prop = (ScrollList) screen.getChildById(4);
            if(prop != null) {
                byte general = role.relationBase;
                for(int i = 0; i < prop.getChildCount(); i++) {
                    ScrollingTextWidget label = (ScrollingTextWidget) prop.getChild(i);
                    byte value = GameTables.getRelation(general, i);
                    label.setText(GameTables.getJobName(value));

                    if(value == role.getRange())
                        prop.setSelected(label);
                }
            }
            
            // 属性点
            prop = (ScrollList) screen.getChildById(5);
            if(prop != null) {
                prop.findChildById(role.getRelation());
            }
            
            // 达到等级对应的特技
            ScrollTextPanel b = (ScrollTextPanel) screen.getChildById(7);
            if(b != null) {
                b.setText(GameTables.getJobInfo(role.getRange()));
            }
            
            // 玩家名、国家、头像
            role.packFields();
            role.updateGraphic();
            AvatarView gi = (AvatarView) screen.getChildById(1);
            if(gi != null) {
                Sprite p = role.getGraphic();
                gi.setAnimation(Sprite.copyWithOverlay(p,true));
            }
            
            // 初始化说明
            ScrollList list = (ScrollList) screen.getChildById(8);
            if(list != null) {
                if(list.selected == null)
                    list.findChildById(0);
            }
        }catch(Exception e){
        }
    }

    public static final void showMessage(ScreenBuilder screen, String message,
            boolean showIcon) {
        if (screen == null)
            return;

        try {
            if (showIcon) {
                ScrollTextPanel b = (ScrollTextPanel) screen.getChildById(1);
                if (b != null)
                    b.setText(TextTable.getWelcomeText());

                AvatarView gi = (AvatarView) screen.getChildById(2);
                if (gi != null)
                    gi.setAnimation(Sprite.loadLast());
            }

            ScrollingTextWidget lb = (ScrollingTextWidget) screen.getChildById(3);
            if (lb != null)
                lb.setText(message);
        } catch (Exception e) {
        }
    }

    public static void fillBindingRow(ScreenBuilder screen, Object target, Object value, boolean showIcon) {
        if(screen == null || target == null || value == null)
            return;
        
        try {
            // 1. 显示参数控件
            LayoutGroup w = (LayoutGroup) screen.getChildById(501);
            w.setState(0);
            
            ScrollList pValue = (ScrollList) screen.getChildById(4);
            if(pValue != null) {
                pValue.setTag(value);
            }
            
            Widget pr1 = screen.getChildById(7);
            int reserve = 0;
            if(pr1 != null)
                reserve = pr1.getTop();
            w.removeChild(pr1, false);
            if(showIcon) {
                w.insertChild(pr1, 0);
            }else {
                w.removeChild(pr1, false);
            }
            
            Widget pr2 = screen.getChildById(998);
            w.removeChild(pr2, false);
            
            // 2. 更新显示内容
            GameItem suite = null;
            if(value instanceof GameItem)
                suite = (GameItem) value;
            
            Hero content = null;
            if(target instanceof Hero) 
                content = (Hero) target;
            
            ScrollTextPanel sign = (ScrollTextPanel) screen.getChildById(2);
            if(sign != null) {
                if(pValue != null && pValue.layoutConfig[0] == 2) {
                    if(showIcon)
                        sign.setTop(sign.getTop());
                    else
                        sign.setTop(sign.getTop() + reserve);
                }
                sign.setMinHeight(sign.getTop());
                
                String param = null;
                if(showIcon) {
                    if(content.board != null) {
                        byte better = (byte)0;
                        param = GameItem.buildCompareText(suite, Inventory.findItemOfType(content.board, suite.typeId), better);
                        
                        AvatarView mi = (AvatarView) screen.getChildById(9);
                        if(mi != null) {
                            Sprite prt = Hero.makeVariant(content, suite);
                            mi.setAnimation(prt);
                        }
                    }
                }else{
                    String h = suite.getDisplayName(true);
                    if(suite.typeId != 17) {
                        h += TextTable.getText(64) + (suite.category) + "  " + ColorText.imageTagAt(2, 2) + suite.price;
                    }
                    
                    param = h + "\n" + suite.describe(content, sign.getLayoutWidth() - 14);
                }
                
                sign.setText(param);
                sign.refresh();
                

            }
            
            // 3. 刷新屏幕
            screen.layout();
            
            if(pr2 != null) {
                w.addChild(pr2);

                int locateX = w.getLayoutWidth() - pr2.getLayoutWidth();
                
                if(!showIcon && sign != null && sign.overflowing && sign.getFrame() != null) 
                    locateX -= sign.getFrame().getLayoutWidth();
                
                pr2.setPosition(locateX, 0);
            }
        } catch (Exception e) {
        }
    }

    /** @说明	打开邮箱系统主页面
     */
    public static void openMailScreen(byte mailKind) {
        ScreenBuilder screen = ScreenBuilder.forId(43);
        
        // 各分类的未读邮件数
        Mail mails = new Mail();
        PacketBuffer packet = PacketBuilder.buildPlainRequestAJ();
        if (PacketBuilder.sendBlocking(packet)) {
            PacketBuffer data = PacketBuilder.getLastPacket();
            if (data != null) {
                mails.counters[0] = Util.parseInt(data.readString());
                mails.counters[1] = Util.parseInt(data.readString());
                mails.counters[2] = Util.parseInt(data.readString());
                mails.counters[3] = Util.parseInt(data.readString());
                mails.counters[4] = Util.parseInt(data.readString());
            }
        }
            
        PageNavigator binder = PageNavigator.create(screen);
        binder.setMail(mails);
        
        screen.kind = 0;
        
        // 显示邮件列表
        fillMailList(screen);
        
        screen.context = ActionHandler.getInstance();
        
        screen.layout();

        ScreenBuilder.push(screen);
        
        GameActions.updateFlags(GameActions.player, 8192, false);
    }

    /** @说明	填充当前邮件列表
     * 
     * @param	界面内容容器
     */
    public static void fillMailList(ScreenBuilder screen) {
        try {
            Mail view = screen.getRenderer().getMail();
            
            short type = screen.kind;
            
            ScrollingTextWidget tl = (ScrollingTextWidget) screen.getChildById(6);
            if(tl != null && type == 0)
                tl.setText("邮件系统");
            
            ScrollList pt = screen.getListChild(1);
            if(pt == null)
                return;
            
            pt.removeAllChildren();
            
            // 分组标题模板
            ScrollingTextWidget source = (ScrollingTextWidget) screen.getChildById(2);
            if(source == null)
                return;
            
            // 邮件行模板
            LayoutGroup ir = (LayoutGroup) screen.getChildById(3);
            if(ir == null)
                return;
            
            if(type == 0) {
                addMailHeader(pt, source, 55); 
                addMailRow(pt, ir, -1, 68, "写信", 11271);
                addMailRow(pt, ir, -1, 56, "写信", 11272);
                
                addMailHeader(pt, source, 43);
                addMailRow(pt, ir, view.counters[0], 48, "查看", 11273);
                addMailRow(pt, ir, view.counters[1], 46, "查看", 11274);
                addMailRow(pt, ir, view.counters[2], 45, "查看", 11275);
                addMailRow(pt, ir, view.counters[3], 47, "查看", 11276);
                
                addMailHeader(pt, source, 70);
                addMailRow(pt, ir, -1, 53, "查看", 11277);
                addMailRow(pt, ir, view.counters[4], 49, "查看", 11278);
            }
            
            pt.updateAndLayout();
        }catch(Exception e){
        }
    }

    // 复制标题模板并加入列表
    private static void addMailHeader(ScrollList pt, ScrollingTextWidget src, int id){
        ScrollingTextWidget item = (ScrollingTextWidget) src.copy();
        item.setText(TextTable.getText(id));
        pt.addChild(item);
    }

    // 复制邮件行模板并加入列表, 有未读数时附加在命令文字之后
    private static void addMailRow(ScrollList pt, LayoutGroup src, int unread, int id, String command, int action){
        LayoutGroup o = (LayoutGroup) src.copy();
        
        // 4 标题
        ScrollingTextWidget lb4 = (ScrollingTextWidget) o.findChildByTag(4);
        lb4.setText(TextTable.getText(id));
        
        // 5 命令及数目
        ScrollingTextWidget lb5 = (ScrollingTextWidget) o.findChildByTag(5);
        if(unread > 0) {
            command = command + " " + ColorText.wrapColor("(" + unread + ")", 16776960);
        }
        lb5.setRenderer(command);
        
        o.setExtraValue(action);
        pt.addChild(o);
    }

    /** @说明	打开信箱中的邮件列表
     */
    public static void openMailBox(byte box, int type, String title, ScreenBuilder from) {
        ScreenBuilder ctrl = ScreenBuilder.forId(44);
        ctrl.kind = 0;
        ctrl.parent = from;
        
        PageNavigator binder = new PageNavigator(ctrl);
        binder.setMail(from.getRenderer().getMail());
        binder.mode = type;
        
        ctrl.context = ActionHandler.getInstance();
        ctrl.layout();
        
        ScrollingTextWidget tl = (ScrollingTextWidget) ctrl.getChildById(1);
        if(tl != null)
            tl.setText(title);
        
        ScrollingTextWidget header = (ScrollingTextWidget) ctrl.getChildById(8);
        LayoutGroup row = (LayoutGroup) ctrl.getChildById(10);
        if(header != null)
            header.setText("邮件标题");
        
        Widget firstOption = ctrl.getChildById(9);
        Widget sentOption = ctrl.getChildById(15);
        Widget lastOption = ctrl.getChildById(16);
        if(Mail.isSendableFlag(type)) {
            if(firstOption != null)
                firstOption.setVisible(false);
            if(lastOption != null)
                lastOption.setVisible(false);
        } else {
            if(sentOption != null)
                sentOption.setVisible(false);
            if(type == 16 || type == 18) {
                if(firstOption != null)
                    firstOption.setVisible(false);
            } else if(lastOption != null) {
                lastOption.setVisible(false);
            }
        }
        
        if(row == null)
            return;
        
        ScrollList list = ctrl.getListChild(2);
        if(list == null)
            return;
        
        list.replaceChildren(row);
        binder.setPageSize(list.getChildCount());
        if(!binder.reload()) {
            showNotice(title, "信箱中没有邮件！", true);
            return;
        }
        
        ScreenBuilder.push(ctrl);
    }

    /** @说明	用邮件数据填充信箱列表各行
     */
    public static void fillMailBoxList(ScreenBuilder screen, Vector mails) {
        ScrollList list = screen.getListChild(2);
        if(list == null)
            return;
        
        if(list.selected == null)
            list.findChildById(0);
        
        for(int i = 0; i < list.getChildCount(); i++) {
            Mail mail = null;
            if(!Util.isOutOfRange(i, mails))
                mail = (Mail) mails.elementAt(i);
            
            LayoutGroup row = (LayoutGroup) list.getChild(i);
            if(row != null) {
                row.setTag(mail);
                
                ScrollingTextWidget subject = (ScrollingTextWidget) row.findChildByTag(6);
                if(subject != null)
                    subject.setText(mail != null ? mail.flags : "");
                
                ScrollingTextWidget time = (ScrollingTextWidget) row.findChildByTag(7);
                if(time != null)
                    time.setText(mail != null ? mail.getStatusText() : "");
            }
        }
    }

    /** @说明	显示邮件内容
     * 
     * @param	邮件数据
     * @param	邮件类型
     */
    public static void openMailDetail(String command, byte tab) {
        ScreenBuilder ctrl = ScreenBuilder.forId(54);
        ctrl.context = ActionHandler.getInstance();
        ctrl.layout();
        
        Mail mail = new Mail();
        mail.sendType = tab;
        mail.setRecipient(command);
        PageNavigator b = PageNavigator.create(ctrl);
        b.setMail(mail);
        
        fillContentObject(ctrl);
        
        // 显示屏幕
        ScreenBuilder.push(ctrl);
    }

    /** @说明	填充邮件内容
     * 
     * @param	界面内容容器
     */
    public static void fillContentObject(ScreenBuilder ctrl) {
        if(ctrl == null)
            return;
        
        try {
            PageNavigator b = ctrl.getRenderer();
            if(b == null)
                return;
            
            Mail con = b.getMail();
            if(con == null)
                return;
            
            ScrollingTextWidget source = (ScrollingTextWidget) ctrl.getChildById(5);
            if(source != null)
                source.setText(con.getRecipientDisplay(true));
            
            ScrollingTextWidget gold = (ScrollingTextWidget) ctrl.getChildById(7);
            if(gold != null)
                gold.setText(con.goldGift + "");
            
            ScrollingTextWidget honor = (ScrollingTextWidget) ctrl.getChildById(8);
            if(honor != null)
                honor.setText(con.goldLeafGift + "");
            
            ScrollingTextWidget credit = (ScrollingTextWidget) ctrl.getChildById(2);
            if(credit != null)
                credit.setText(con.copperGift + "");
            
            ScrollingTextWidget reputation = (ScrollingTextWidget) ctrl.getChildById(3);
            if(reputation != null)
                reputation.setText(con.goldFee + "");
            
            // 正文
            ScrollTextPanel body = (ScrollTextPanel) ctrl.getChildById(9);
            if(body != null)
                body.setText(con.getContentDisplay(true));
            
            // 附件
            ScrollList pt = ctrl.getListChild(1);
            if(pt != null) {
                if(pt.selected == null)
                    pt.findChildById(0);
                
                int i = 0;
                for(int k = 0; k < pt.getChildCount(); k++) {
                    Widget comp = pt.getChild(k);
                    if(comp == null)
                        continue;
                    
                    if(!(comp instanceof LayoutGroup) || 
                            !(comp.getExtraValue() == 11 || 
                            comp.getExtraValue() == 16 || 
                            comp.getExtraValue() == 17 || 
                            comp.getExtraValue() == 18)) {
                        continue;
                    }
                    
                    GameItem ti = null;
                    if(con.attachments != null && i >= 0 && i < con.attachments.length) {
                        ti = con.attachments[i++];
                    }
                    
                    // data
                    comp.setTag(ti);
                    LayoutGroup iw = (LayoutGroup) comp;
                    
                    // imager
                    StackSlot gi = (StackSlot) iw.findChildByTag(12);
                    if(gi != null) {
                        int hor = ti != null? ti.colorIndex : -1;
                        int ver = ti != null? ti.quality : -1;
                        int count = ti != null && ti.category > 1? ti.category: 0;
                        gi.setIndexAndScroll(hor, ver);
                        gi.setCounter(count, 1);
                    }
                    
                    // text
                    ScrollingTextWidget tl = (ScrollingTextWidget) iw.findChildByTag(13);
                    if(tl != null) {
                        String text = "<添加道具>";
                        if(ti != null) {
                            text = ti.itemName;
                            if(ti.advanced) {
                                String go = "(进阶)";
                                text += ColorText.wrapColor(go, 16776960);
                            }
                        }
                        tl.setRenderer(text);
                    }
                    
                    // active
                    comp = (ScrollingTextWidget) iw.findChildByTag(14);
                    if(comp != null){
                        comp.setVisible(ti != null);
                    }
                }
            }
            
        }catch(Exception e){
        }
    }

    /** @说明   打开城市信息界面
     */
    public static void openInfoScreen(CityInfo b) {
        if(b == null)
            return;
        
        ScreenBuilder screen = ScreenBuilder.forId(63);
        PageNavigator.create(screen).setCityInfo(b);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        
        ScreenBuilder.push(screen);
        
        applyRecordDetails(screen, b, true);
    }

    /** @说明	打开国家物资需求界面
     * 
     * @param	builder	上级屏幕
     * @param	country	国家
     * @param	kind	0 - 建设, 1 - 兑换
     */
    public static void openRequirements(ScreenBuilder builder, Kingdom country, byte kind) {
        if(!SecurityQuestion.verifyLock())
            return;
        
        if(country == null)
            return;
        
        ScreenBuilder b = ScreenBuilder.forId(103);
        PageNavigator.create(b).setKingdomHandler(country);
        
        b.kind = kind;
        b.parent = builder;
        
        b.context = ActionHandler.getInstance();
        b.layout();
        
        if(kind == 0) {
            country.loadTitles();
        }else if(kind == 1) {
            country.loadStats();
        }
        
        setRequirementList(b, true);
        
        ScreenBuilder.push(b);
    }

    /** @说明	更新国家物资需求列表及国家资源
     * 
     * @param	screen	待填充的控件树
     * @param	refresh	是否重建需求列表
     */
    public static void setRequirementList(ScreenBuilder screen, boolean refresh) {
        if(screen == null)
            return;
        
        try {
            short kind = screen.kind;
            
            Kingdom country = screen.getRenderer().getKingdomHandler();
            if(country == null)
                return;
            
            if(refresh) {
                ScrollList pt = screen.getListChild(240);
                if(pt == null)
                    return;
                
                if(kind == 1) {
                    pt.findChildByTag(10301).setVisible(false);
                    pt.findChildByTag(10302).setVisible(false);
                }
                
                if(pt.selected == null)
                    pt.findChildById(0);
                
                ScrollingTextWidget title = (ScrollingTextWidget) screen.getChildById(10306);
                int level = pt.selected.getExtraValue();
                String[][] material = null;
                int[][] progress = null;
                if(kind == 0) {
                    material = country.getMenuNames(level);
                    progress = country.getMenuValues(level);
                }else if(kind == 1) {
                    material = country.getRewardNames(level);
                    progress = country.getRewardValues(level);
                    if(title != null)
                        title.setText("兑换");
                }
                
                if(material == null)
                    return;
                
                if(progress == null)
                    return;
                
                ScrollList pp = screen.getListChild(10307);
                if(pp == null)
                    return;
                
                pp.removeAllChildren();
                
                // 物资行模板
                LayoutGroup mr = (LayoutGroup) screen.getChildById(10308);
                if(mr == null)
                    return;
                
                for(int i = 0; i < material.length; i++) {
                    LayoutGroup w = (LayoutGroup) mr.copy();
                    w.setTag(progress[i]);
                    
                    ScrollingTextWidget name = (ScrollingTextWidget) w.findChildByTag(10309);
                    if(name != null)
                        name.setText(material[i][0]);
                    
                    ScrollingTextWidget value = (ScrollingTextWidget) w.findChildByTag(10310);
                    if(value != null)
                        value.setText(material[i][1]);
                    
                    pp.addChild(w);
                }
                
                if(pp.selected == null)
                    pp.findChildById(0);
                pp.updateAndLayout();
            }
            
            ScrollingTextWidget gold = (ScrollingTextWidget) screen.getChildById(10311);
            if(gold != null)
                gold.setText(Util.formatValue(country.gold, 1));
            
            ScrollingTextWidget honor = (ScrollingTextWidget) screen.getChildById(10312);
            if(honor != null)
                honor.setText(Util.formatValue(country.copper, 1));
            
            ScrollingTextWidget wood = (ScrollingTextWidget) screen.getChildById(10313);
            if(wood != null)
                wood.setText(Util.formatValue(country.wood, 1));
            
            ScrollingTextWidget stone = (ScrollingTextWidget) screen.getChildById(10314);
            if(stone != null)
                stone.setText(Util.formatValue(country.stone, 1));
            
            ScrollingTextWidget iron = (ScrollingTextWidget) screen.getChildById(10315);
            if(iron != null)
                iron.setText(Util.formatValue(country.iron, 1));
        }catch(Exception e) {
        }
    }

    /** 设置任务列表
     * 
     * @param country
     * @param kinds	0 - 今日任务, 2 - 今日任务, 1 - 明日任务
     */
    public static void openTimedMissions(Kingdom country, byte kinds) {
        if (country == null) {
            showAlert("国家对象不存在!");
            return;
        }
        ScreenBuilder ctrl = ScreenBuilder.forId(76);

        PageNavigator binder = PageNavigator.create(ctrl);
        binder.setKingdomHandler(country);

        ctrl.kind = (short)kinds;

        ctrl.context = ActionHandler.getInstance();
        ctrl.layout();
    
        
        ScrollingTextWidget title = (ScrollingTextWidget) ctrl.getChildById(7609);
        if(kinds == 0) {
             Kingdom.loadKingdomWith(country, (byte) 3);
             if(title != null) {
                 title.setText("今日任务");
             }
        } else if(kinds == 2) {
            Kingdom.loadMemberList(country);
             if(title != null) {
                 title.setText("今日任务");
             }
        } else if(kinds == 1) {
            Kingdom.loadMemberData(country);
             if(title != null) {
                 title.setText("明日任务");
             }
        }
        
        applyUnitList(ctrl, country);

        ScreenBuilder.push(ctrl);
    }

    /**
     * 
     * @param country
     * @param parent
     * @param method
     * @param locate
     */
    public static void openUnionMembers(Kingdom country, ScreenBuilder parent, int method, int locate) {
        if(!SecurityQuestion.verifyLock())
            return;
        
        if(country == null)
            return;
        
         country.resetCache();
        
        ScreenBuilder ctrl = ScreenBuilder.forId(98);
        ctrl.parent = parent;

        
        
        LayoutGroup group = ctrl.getListChild(9805);
        if(group == null)
            return;
        
        PageNavigator binder = PageNavigator.create(ctrl);
        binder.setKingdomHandler(country);
        binder.mode = method;
        binder.state = locate;
        binder.setFlag(false, 4);
        binder.setPageSize(group.getChildCount());
        
        if(!binder.reload()) {
            showAlert("服务器指派成员数据出异常!");
            return;
        }
        
        ctrl.context = ActionHandler.getInstance();
        ctrl.layout();
        
        ScreenBuilder.push(ctrl);
    }

    /**
     * 刷新成员列表及已选数量
     * @param screen
     * @param members
     */
    public static void refreshMemberList(ScreenBuilder screen, Vector members) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator renderer;
            if ((renderer = screen.getRenderer()) == null) {
                return;
            }
            
            Kingdom slot;
            if ((slot = renderer.getKingdomHandler()) == null) {
                return;
            }
            
            ScrollList listBox;
            if ((listBox = screen.getListChild(9805)) == null) {
                return;
            }
            
            if (listBox.selected == null) {
                listBox.findChildById(0);
            }
            
            for (int i = 0; i < listBox.getChildCount(); i++) {
                Unit2 entity = null;
                if (!Util.isOutOfRange(i, members)) {
                    entity = (Unit2) members.elementAt(i);
                }
                
                LayoutGroup entry;
                (entry = (LayoutGroup) listBox.getChild(i)).setTag(entity);
                fillDetail(entry, entity, -1);
                
                // 选中标记
                ScrollingTextWidget label;
                if ((label = (ScrollingTextWidget) entry.findChildByTag(9807)) != null) {
                    label.setEnabled(entity != null);
                    label.setSelected(slot.isAssigned((Unit2) entity));
                }
            }
            
            // 已选数量/上限
            ScrollingTextWidget label;
            if ((label = (ScrollingTextWidget) screen.getChildById(9801)) != null) {
                label.setText(GameUtil.fillPlaceholder("\u5df2\u9009%U",
                        slot.memberMap.size() + "/" + renderer.subMode));
            }
        } catch (Exception err) {
        }
    }

    /**
     * 打开一个任务操作面板
     * @param slot
     * @param screen 父界面
     * @param type 0 : 设置任务点上限, 1 : 提升等级
     * @param op
     */
    public static final void sendTaskAction(Kingdom slot, ScreenBuilder screen, byte type, int op) {
        if (slot == null)
            return;
        
        if (type == 0) { // 升级任务点
            // 验证密码
            if (!SecurityQuestion.verifyLock()) {
                return;
            }
            
            slot.loadQuests(op);
        } else if (type == 1) {
            slot.refreshQuests();
        } else {
             // 非法操作
            return;
        }
        
        ScreenBuilder child = forId(97);
        child.parent = screen;
        child.kind = type;
        
        // 获取控制器:
        PageNavigator renderer = PageNavigator.create(child);
        renderer.setKingdomHandler(slot);
        renderer.mode = slot.spyLevel;
        renderer.subMode = op;
        
        refreshTaskItems(child);
        child.context = ActionHandler.getInstance();
        child.layout();
        ScreenBuilder.push(child);
    }

    private static final void refreshTaskItems(ScreenBuilder screen) {
        if (screen == null)
            return;
        
        short range = screen.kind;
        
        try {
            PageNavigator renderer = screen.getRenderer();
            if (renderer == null)
                return;
            
            Kingdom slot = renderer.getKingdomHandler();
            if (slot == null)
                return;
            
            // 列表更新:
            LayoutGroup entry1;
            if ((entry1 = (LayoutGroup) screen.getChildById(9710)) == null) {
                return;
            }
            
            LayoutGroup entry2;
            if ((entry2 = (LayoutGroup) screen.getChildById(9711)) == null) {
                return;
            }
            
            ScrollingTextWidget label;
            ScrollingTextWidget label2;
            Widget label3 = null;

            LayoutGroup entry = null;
            label = (ScrollingTextWidget) screen.getChildById(9706);
            label2 = (ScrollingTextWidget) screen.getChildById(9718);
            label3 = (ScrollingTextWidget) screen.getChildById(9709);
            
            if (range == 0) {
                // 设置进度:
                if (label != null) {
                    label.setText(GameUtil.fillPlaceholder("\u4efb\u52a1\u70b9:%U", 
                            slot.spyLevel + "/" + slot.sealLevel));
                }
                
                if (label2 != null) {
                    label2.setText(GameTables.getBuildingOwnerName(renderer.subMode));
                }
                
                if (label3 != null) {
                    label3.setEnabled(true);
                }
                
                entry = entry1;
            } else if (range == 1) {
                if (label != null) {
                    label.setText("指派任务");
                }
                
                if (label2 != null) {
                    label2.setText("指派任务");
                }
                
                if (label3 != null) {
                    label3.setEnabled(false);
                }
                
                entry = entry2;
            }
            
            ScrollList listBox;
            if ((listBox = screen.getListChild(9701)) == null) {
                return;
            }
            int selIx = 0;

            if (listBox.selected != null)
                selIx = listBox.selectedIndex;
            
            listBox.removeAllChildren();
            
            // 取得任务列表
            Vector cacheList = slot.roleEntries;
            Quest3 quest;
            LayoutGroup taskEntry;
            for (int i = 0; cacheList != null && i < cacheList.size(); i++) {
                if ((quest = (Quest3) cacheList.elementAt(i)) != null) {
                    taskEntry = (LayoutGroup) entry.copy();
                    taskEntry.setTag(quest);
                    
                    // 任务ID
                    if ((label = (ScrollingTextWidget) taskEntry.findChildByTag(9712)) != null) {
                        label.setText(quest.getOwner().getQuestId() + "(" + quest.kind + ")");
                    }
                    
                    // 限量:
                    if ((label = (ScrollingTextWidget) taskEntry.findChildByTag(9713)) != null) {
                        int t = quest.maxValue;
                        
                        label.setText(t == -1 ? "无上限" : GameUtil.fillPlaceholder("%U次", t + ""));
                    }
                    
                    // 范围:
                    if ((label = (ScrollingTextWidget) taskEntry.findChildByTag(9717)) != null) {
                        label.setText(quest.getRangeText());
                    }
                    
                    StackSlot slot2;
                    if ((slot2 = (StackSlot) taskEntry.findChildByTag(9715)) != null) {
                        slot2.setSelected(quest.hasFlag(1));
                    }
                    
                    listBox.addChild(taskEntry);
                }
            }
            listBox.updateAndLayout();
            listBox.findChildById(listBox.selectedIndex);
            
            if (listBox.selected == null) {
                listBox.findChildById(0); // 默认选中第0个元素
            }
            
            listBox.offsetChildren(0, -selIx);
        } catch (Exception err) {
            
        }
    }

    /**
     * 打开操作界面
     */
    public static final void sendMailAction(Kingdom slot, ScreenBuilder screen, byte act) {
        if (slot == null) {
            return;
        }
        
        ScreenBuilder child = forId(74);
        child.kind = act;
        child.parent = screen;
        PageNavigator rd = PageNavigator.create(child);
        rd.setKingdomHandler(slot);
        
        child.context = ActionHandler.getInstance();
        child.layout();
        
        if (act == 0) {
            // 玩家不在其中时隐藏以下按钮:
            if (!slot.isMember(GameActions.player)) {
                Widget label = child.getChildById(7406);
                if (label != null) {
                    label.setEnabled(false);
                }
                label = child.getChildById(7407);
                if (label != null) {
                    label.setEnabled(false);
                }
            }
        } else if(act == 1) {
            Widget label = child.getChildById(7404); 
            if (label != null) {
                label.setEnabled(false);
            }
            
            label = child.getChildById(7406);
            if (label != null) {
                label.setEnabled(false);
            }
            
            label = child.getChildById(7407);
            if (label != null) {
                label.setEnabled(false);
            }
        } 		
        
        applyUnitStats(child, slot, true);
        
        ScreenBuilder.push(child);
    }

    /**
     * 执行指定动作
     * @param slot
     * @param act
     */
    public static final void sendMailOperation(Kingdom slot, byte act) {
        if (act == 0) {
            ScreenBuilder.clearStack();
        }
        ScreenBuilder child = forId(79);
        child.kind = act;
        PageNavigator renderer = PageNavigator.create(child);
        renderer.setKingdomHandler(slot);
        child.context = ActionHandler.getInstance();
        child.layout();
        CityInfo structure = null;
        if (act == 0) {
            if (null != (structure = CityInfo.fetch(GameActions.getPlayerId()))) {
                ScrollList listBox = child.getListChild(7442);
                Widget selChild = child.getChildById(7449);
                if (listBox != null) {
                    listBox.setSelected(selChild);
                }
            }
            
            renderer.setCityInfo(structure);
            
            refreshKingdomTabs(child, slot, true);
        } else if (act == 2) {
            ScrollList listBox2 = child.getListChild(7442);
            Widget child3 = child.getChildById(7443);
            if (listBox2 != null) {
                int count = listBox2.getChildCount();
                for (int i = 0; i < count; i++) {
                    (listBox2.getChild(i)).setEnabled(false);
                }
                
                child3.setEnabled(true);
                listBox2.setSelected(child3);
            }
            
            refreshKingdomTabs(child, slot, true);
        } else if (act == 1 || act == 3) {	
            // 解锁
            if (!SecurityQuestion.verifyLock()) {
                return;
            }
            ScrollList listBox2 = child.getListChild(7442);
            Widget child3 = child.getChildById(7444);
            if (listBox2 != null) {
                int count = listBox2.getChildCount();
                for (int i = 0; i < count; i++) {
                    (listBox2.getChild(i)).setEnabled(false);
                }
                
                child3.setEnabled(true);
                listBox2.setSelected(child3);
            }
            
            refreshKingdomTabs(child, slot, true);
            
            if (!renderer.reload() && renderer.getPageItems() == null) {
                return;
            }
        } 
        ScreenBuilder.push(child);
    }

    public static final void showMailSummary(Mail msg) {
        if (msg == null)
            return;
        
        ScreenBuilder screen = forId(114);
        PageNavigator ns;
        ns = new PageNavigator(screen);
        ns.setMail(msg);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        
        Mail msg2 = msg;
        ScreenBuilder screen2 = screen;
        
        if (screen2 != null && msg2 != null) {
            try {
                // 邮件标题
                ScrollTextPanel label;
                if ((label = (ScrollTextPanel) screen2.getChildById(11401)) != null) {
                    label.setText(msg2.note);
                }
                
                // 邮件内容
                if ((label = (ScrollTextPanel) screen2.getChildById(11402)) != null) {
                    label.setText(msg2.getContent());
                }			
            } catch (Exception err){
                
            }
        }
        ScreenBuilder.push(screen);
    }

    /**
     * 显示邮件详情
     * @param msg
     */
    public static final void showMailDetail(Mail msg) {
        if (msg == null)
            return;
        
        ScreenBuilder screen = forId(55);
        PageNavigator ns;
        ns = new PageNavigator(screen);
        ns.setMail(msg);
        screen.context = ActionHandler.getInstance();
        screen.layout();
        
        Mail msg2 = msg;
        ScreenBuilder screen2 = screen;
        
        if (screen2 != null) {
            try {
                // 联系人
                ScrollingTextWidget label;
                if ((label = (ScrollingTextWidget) screen2.getChildById(5503)) != null) {
                    label.setText(msg2.getRecipient());
                }
                
                Widget label2;
                if ((label2 = (ScrollingTextWidget) screen2.getChildById(11298)) != null) {
                    if (!msg2.hasFlag(32)) {
                        label2.setEnabled(false);
                    }
                }
                
                // 邮件标题
                if ((label = (ScrollingTextWidget) screen2.getChildById(5509)) != null) {
                    if (msg2.hasFlag(1)) {
                        label.setText("取回邮件");
                    } else if (msg2.hasFlag(64)) {
                        label.setText("退还邮件");
                    } else if (msg2.hasFlag(128)) {
                        label.setText("回执邮件");
                    } else {
                        label.setText("收邮件");
                    }
                }
                
                if ((label = (ScrollingTextWidget) screen2.getChildById(5502)) != null) {
                    if (msg2.hasFlag(1)) {
                        label.setExtraValue(11082); // 设置图标
                    }
                }
                
                if ((label = (ScrollingTextWidget) screen2.getChildById(5510)) != null) {
                    if (msg2.hasFlag(1)) {
                        label.setText("收件人:");
                    } else {
                        label.setText("发件人:");
                    }
                }
                
                // 附件
                ScrollList listBox;
                if ((listBox = screen2.getListChild(5501)) != null) {
                    if (listBox.selected == null) {
                        listBox.findChildById(0);
                    }
                    
                    IconWidget item;
                    StackSlot slot;
                    GameItem equip;
                    for (int i = 0, index = 0; msg2.attachments != null && i < msg2.attachments.length; i++) {
                        equip = msg2.attachments[i];
                        if (equip == null) {
                            continue;
                        }
                        item = (IconWidget) listBox.getChild(index++);
                        if (item == null)
                            continue;
                        
                        // 图标
                        item.setTag(equip);
                        
                        if ((slot = (StackSlot) item.findChildByTag(5506)) != null) {
                            slot.setIndexAndScroll(equip.colorIndex, equip.quality);
                            
                            // 设置数量
                            if (equip.category > 1) {
                                slot.setLevel(equip.category);
                            }
                        }
                        
                        // 其名称
                        if ((label = (ScrollingTextWidget) item.findChildByTag(5507)) != null) {
                            String renderer = equip.itemName;
                            if (equip.advanced) {
                                renderer = renderer + ColorText.wrapColor("(进阶)", 0xffff00);
                            }

                            label.setRenderer(renderer);
                        }
                    }
                    
                    fillRange(new int[]{msg2.goldGift, msg2.goldLeafGift, msg2.copperGift}, 
                            (LayoutGroup) screen2.getChildById(5512), true);
                    
                    fillRange(new int[]{msg2.goldFee, msg2.goldLeafFee, msg2.copperFee},
                            (LayoutGroup) screen2.getChildById(5513), true);
                    
                    ScrollTextPanel textArea;
                    if ((textArea = (ScrollTextPanel) screen2.getChildById(5504)) != null) {
                        textArea.setText(msg2.getContent());
                    }
                                
                    // 更新动作按钮
                    if ((listBox = screen2.getListChild(
                                    5511)) != null) {
                        Vector socialTypes = new Vector();
                        Vector ids = new Vector();
                        Mail message;
                        message = (Mail) msg2;
                        if (message != null) {
                            if (message.hasFlag(32)) {
                                socialTypes.addElement(TextTable.getText(58));
                                ids.addElement(new Integer(11080));
                            }
                            
                            if (message.hasFlag(256) && Navigator.verbose) {
                                socialTypes.addElement("继续充值");
                                ids.addElement(new Integer(11364));
                            }
                            
                            if (message.hasContents()) {
                                if (message.hasFlag(1)) {
                                    socialTypes.addElement(TextTable.getText(54));
                                    ids.addElement(new Integer(11082));
                                } else {
                                    if (message.hasFlag(32)) {
                                        socialTypes.addElement(TextTable.getText(76));
                                        ids.addElement(new Integer(11081));
                                    }
                                    socialTypes.addElement(TextTable.getText(51));
                                    ids.addElement(new Integer(11083));
                                }
                            } else {
                                socialTypes.addElement(TextTable.getText(52));
                                ids.addElement(new Integer(11084));
                            }
                            
                            
                            int count3 = 0;
                            // 激活按钮:(反向)
                            for (int i = listBox.getChildCount() - 1; i >= 0; i--) {
                                if ((label = (ScrollingTextWidget) listBox.getChild(i)) != null) {
                                    if (Util.isOutOfRange(count3, socialTypes)) {
                                        label.setEnabled(false);
                                    } else {
                                        String text = (String) socialTypes.elementAt(count3);
                                        Integer value = (Integer) ids.elementAt(count3);
                                        
                                        label.setText(text);
                                        label.setTag(value);
                                        
                                        count3++;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception err){
                
            }
        }
        ScreenBuilder.push(screen);
    }

    /**
     * 翻页并更新页码:
     * @param screen
     * @param delta 大于0下一页, 小于0上一页
     * @param overflow 在最后一页继续翻页时触发事件1
     */
    private static final void updatePageCounter(ScreenBuilder screen, int delta, boolean overflow) {
        try {
            ScrollTextPanel textArea;
            textArea = (ScrollTextPanel) screen.getChildById(3);
            
            if (delta > 0) { // 下一页
                if (overflow && (textArea.pageIndex + 1 == textArea.pageCount)) {
                    // 最终页
                    screen.dispatchEvent(1);
                    return;
                }
                
                textArea.detachChildren();
            } else if (delta < 0) { // 上一页
                textArea.layoutChildren();
            }
            
            // 当前的页码
            StyledItem label;
            if ((label = (StyledItem) screen.getChildById(7)) != null) {
                label.setText(textArea.pageIndex + 1 + "/" + textArea.pageCount);					
            }
        } catch (Exception err) {
            
        }
    }

    /**
     * 刷新已打开的背包界面(界面 2), 例如摆摊开始或结束之后
     */
    public static void refreshScreen() {
        ScreenBuilder bag;
        if ((bag = findById(2)) == null || bag.container == null) {
            return;
        }
        refreshQueryPanel(bag, bag.container.getTag(), false);
        // the chosen slot's item may be gone (worn, used, dropped): the name (31) says what the slot holds now
        if (bag.getCurrent() instanceof StackSlot) {
            refreshView(bag, bag.getCurrent());
        }
    }

    public static final void refreshQueryPanel(ScreenBuilder screen, Object item, boolean idle) {
        
        if (screen == null)
            return;
        
        if ((item != null) && !(item instanceof Hero)) {
            return;
        }
        
        try {
            Hero creature = (Hero) item;
            Inventory slots;

            if ((slots = creature.board) == null) {
                return;
            }
            
            Hero player = GameActions.player;
            if (null == player) {
                return;
            }
            
            LayoutGroup faceWidget;
            if ((faceWidget = screen.container) == null) {
                return;
            }
            
            faceWidget.setTag(creature);
            
            // 图标显示
            IconWidget faceWidget2;
            if ((faceWidget2 = (IconWidget) screen.getChildById(39)) == null) {
                // 本界面没有时从模板界面取得
                faceWidget2 = (IconWidget) forId(67).getChildById(39);
                screen.addChild(faceWidget2);
                screen.addChild(faceWidget2.findChildByTag(41));
                screen.addChild(faceWidget2.findChildByTag(43));
            }
            
            faceWidget.removeChild(faceWidget2, false);
            
            // 便签
            ScrollList notes = screen.getListChild(30);
            faceWidget.removeChild(notes, false);
            
            IconWidget tabDetails = (IconWidget) screen.getChildById(42);
            faceWidget.removeChild(tabDetails, false);
            
            ScrollingTextWidget label0;					
            ScrollingTextWidget label;
            
            // 当前标签
            String tag = null;
            ScrollList listBox;
            if ((listBox = (ScrollList) screen.getChildById(
                    240)) != null) {
                listBox.findChildById(listBox.selectedIndex);
                tag = ((ScrollingTextWidget) listBox.selected).getText();
            }
            
            if (tag == null) {
                tag = TextTable.getText(0);
            }
            
            if ((label0 = (ScrollingTextWidget) screen.getChildById(38)) != null) {
                label0.setEnabled(true);
            }
            
            if ((label = (ScrollingTextWidget) screen.getChildById(43)) != null) {
                label.setEnabled(true);
            }
            
            if (tag.equals(TextTable.getText(0))) {
                faceWidget.addChild(notes);
                
                AvatarView spriteView;
                if ((spriteView = (AvatarView) screen
                        .getChildById(33)) != null) {
                    spriteView.setAnimation(Sprite.copyWithOverlay(creature.sprite, true));
                }
                
                refreshEquipSlots(screen, creature.board); // 装备
                
                if (label0 != null) {
                    label0.setText(TextTable.getText(82));
                    // 查看他人时不可用
                    if (creature != GameActions.player) {
                        label0.setEnabled(false);
                    }
                }
            } else if (tag.equals(TextTable.getText(117))
                    || tag.equals(TextTable.getText(113))
                    || tag.equals(TextTable.getText(159))
                    || tag.equals("附魔")) {
                faceWidget.addChild(faceWidget2);
                
                Vector sourceSlots = GameActions.sceneItems;
                if (tag.equals(TextTable.getText(159))) {
                    sourceSlots = GameActions.decomposeSlots;
                } else if (tag.equals("附魔")) {
                    // 附魔栏
                    sourceSlots = GameActions.pendingRequests;
                }
                
                ScrollList slotGroup;	
                if ((slotGroup = screen
                        .getListChild(41)) != null) {
                    int count = slotGroup.getChildCount();
                    
                    StackSlot slot;
                    GameItem equip;
                    for (int i = 0; i < count; i++) {
                        if ((slot = (StackSlot) slotGroup.getChild(i)) != null) {
                            equip = null;
                            
                            if (!Util.isOutOfRange(i, sourceSlots)) {
                                equip = (GameItem) sourceSlots.elementAt(i);
                            }
                            
                            applyItemToSlot(equip, slot, screen
                                    .hasFlag(8192));
                        }
                    }
                }
                
                
                if (label0 != null) {
                    if (tag.equals(TextTable.getText(117))) {
                        label0.setText(TextTable.getText(98));
                    } else if (tag.equals(TextTable.getText(113))) {
                        label0.setText(TextTable.getText(113));
                    } else if (tag.equals(TextTable.getText(159)) || tag.equals("附魔")) {
                        label0.setEnabled(false);
                    }
                }
                if (label != null) {
                    if (tag.equals(TextTable.getText(117))) {
                        label.setText(TextTable
                                .getText(creature.isCategoryOne() ? 84 : 83));
                    } else if (tag.equals(TextTable.getText(113))) {
                        label.setText(TextTable
                                .getText(118));
                    } else if (tag.equals(TextTable.getText(159))) {
                        label.setText(TextTable
                                .getText(160));
                    } else if (tag.equals("附魔")) {
                        label.setText("吸收装备");
                    } 
                }
            } else if (tag.equals(TextTable.getText(114)) && label0 != null) {
                label0.setText(TextTable.getText(114));
            }
            
            faceWidget.addChild(tabDetails);
            
            applyListEntries(screen, creature);
            
            ScrollList optionGroup;
            if ((optionGroup = (ScrollList) screen.getChildById(
                    34)) == null) {
                return;
            }
            
            // 自动选中第一条目
            if (idle) {
                optionGroup.findChildById(0);
                refreshView(screen, optionGroup.getChild(0));
            }
            
            Widget nextPageButton;
            if ((nextPageButton = (ScrollingTextWidget) screen
                    .getChildById(11316)) != null) {
                if (screen.hasFlag(8192)) {
                    ((ScrollingTextWidget) nextPageButton)
                            .setText("关闭查询");
                } else { 
                    ((ScrollingTextWidget) nextPageButton)
                            .setText("查询");
                }
            }
            
            
            if (player.isCategoryOne()) {
                if (0 == player.getFlag()) {
                    screen.setFlag(false, 262144);
                } else {
                    screen.setFlag(true, 262144);
                }
            }
            
            // 摆摊按钮 根据标签不同而不同
            IconWidget optionWidget;
            if ((optionWidget = (IconWidget) screen.getChildById(11356)) != null) {
                if (tag.equals(TextTable.getText(117)) && EnchantOps.isStallReady()) {
                    optionWidget.setEnabled(true);
                } else {
                    optionWidget.setEnabled(false);
                }
                
                ScrollingTextWidget optionLabel;
                
                if (null != (optionLabel = (ScrollingTextWidget) optionWidget.findChildByTag(11357))) {
                    optionLabel.setEnabled(true);
                    if (screen.hasFlag(262144)) {
                        optionLabel.setText("附魔摆摊");
                    } else {
                        optionLabel.setText("普通摆摊");
                    }
                }
            }
            
            screen.layout();
        } catch (Exception err) {
        }
    }

    /**
     * 刷新装备位
     * @param screen
     * @param slots
     */
    public final static void refreshEquipSlots(ScreenBuilder screen, Inventory slots) {
        if (slots == null)
            return;
        
        StackSlot slot;
        GameItem equip;
        
        // 为重复出现的值分配标记序号
        int index = 0;
        int count = 0;
        int value = 0;
        Hashtable locks = new Hashtable();
        for (int i = 0; i <= 17; i++) {
            if ((equip = slots.getItemAt(i)) != null) {
                value = equip.getAbilityLevel();
                count = slots.countWithValue(value);
                if (count > 1 && locks.get(new Integer(value)) == null) {
                    locks.put(new Integer(value), new Integer(index));
                    index++;
                }
            }
        }
        
        for (int i = 0; i <= 17; i++) {
            if ((slot = (StackSlot) screen.getChildById(i)) != null) {
                // 同步图标
                applyItemToSlot(equip = slots.getItemAt(i), 
                        slot, screen.hasFlag(8192));
                if (equip != null) {
                    slot.setHighlight(-0x01);
                    value = equip.getAbilityLevel();
                    Object index2;
                    if ((index2 = locks.get(new Integer(value))) != null) {
                        slot.setHighlight(((Integer) index2).intValue());
                    }
                }
            }
        }
        
        // 特殊检测饰品是否过期
        if ((slot = (StackSlot) screen.getChildById(17)) != null) {
            if ((equip = slots.getItemAt(17)) != null) {
                if (equip.expireTime - System.currentTimeMillis() <= 0) {
                    slot.setSelected2(true);
                    return;
                }
                slot.setSelected2(false);
            }
        }
    }

    /**
     * 使用物品刷新格子
     * @param item
     * @param slot
     * @param showLock 是否显示附加数值
     */
    private static final void applyItemToSlot(GameItem item, StackSlot slot, boolean showLock) {
        if (slot == null)
            return;
        
        short colorIndex = -1;
        byte color = -1;
        short c = 0;
        
        boolean disabled = false;
        if (item != null) {
            colorIndex = item.colorIndex;
            color 		= item.quality;
            if (item.category > 1) {
                c = item.category;
            }
            
            // 此范围中的都是特殊物品:
            disabled = item.isLocked() || ((item.flags & 0x800) > 0) || item.isMarked();
        }
        
        if (item instanceof EquipItem 
                && ((EquipItem) item).stock == 0) {
            disabled = true;
        }

        // 画图标
        
        slot.setIndexAndScroll(colorIndex, color);
        
        // 设置数量
        slot.setLevel(c);
        
        slot.setTag(item);
        slot.updateMarquee();
        
        if (item != null && showLock) {
            int value = item.starOrigin > 0 && item.starValue > 0 ? item.starValue : -0x01;
            if (value >= 0) {
                slot.setCounter(value, 1);
            }
            
            value = item.gemCount;
            if (value > 0) {
                slot.setCounter(value, 0);
            }
        }
        
        slot.setSelected2(disabled);
    }

    public static final void refreshView(ScreenBuilder builder, Widget source)
    {
        if(source == null)
            return;
        if(builder.container != null)
        {
            Object listener = builder.container.getListener(0);
            if(listener != null && (listener instanceof SelectionFrame))
                ((SelectionFrame)listener).layoutFrom(source);
        }
        Object tag = source.getTag();
        Widget titleWidget = builder.getChildById(31);
        if(titleWidget == null)
            return;
        if(!(titleWidget instanceof ScrollingTextWidget))
            return;
        ScrollingTextWidget title = (ScrollingTextWidget)titleWidget;
        if(tag != null && (tag instanceof GameItem))
        {
            GameItem gameitem = (GameItem)tag;
            String suffix = "";
            if(gameitem.advanced)
                suffix = ColorText.wrapColor("(\u8FDB\u9636)", 0xffff00);
            title.setRenderer(gameitem.itemName + suffix + TextTable.getText(64) + (gameitem.category < 1 ? 1 : (int)gameitem.category));
        } else
        {
            title.setRenderer("--");
        }
        switch(builder.counter)
        {
        case 41:
            try
            {
                if(builder == null)
                    return;
                Object listener = null;
                if((listener = builder.container.getListener(1)) == null || !(listener instanceof Tooltip))
                    return;
                Tooltip tooltip = (Tooltip)listener;
                ScrollList shopList = builder.getListChild(0x1006);
                if(shopList == null || !(shopList.selected != null))
                {
                    tooltip.reset();
                    return;
                }
                Widget wi = shopList.selected;
                if(wi == null || wi.getTag() == null)
                {
                    tooltip.reset();
                    return;
                }
                GameItem gameitem1 = (GameItem)wi.getTag();
                if(!gameitem1.isOffensive() || gameitem1.extraCode <= 0)
                {
                    tooltip.reset();
                    return;
                }
                Sprite sprite = Hero.makeVariant(GameActions.player, gameitem1);
                Widget first = shopList.getChild(0);
                int i = first.getAbsoluteX();
                int j = first.getAbsoluteY();
                if(wi.getAbsoluteX() < MainCanvas.centerX)
                    i = MainCanvas.centerX;
                tooltip.showImage(i, j, sprite);
                return;
            }
            catch(Exception exception)
            {
            }
            break;

        case 96:
            refreshMailDetail(builder, false);
            return;

        default:
            break;
        }
    }

    public static String readText(ScreenBuilder screen, int id, boolean flag)
    {
        Widget w = screen.getChildById(id);
        String text = "";
        if(w != null && w.getTag() != null)
        {
            Object tag = w.getTag();
            if(tag instanceof String)
                text = (String)w.getTag();
            else
            if(tag instanceof Integer)
                text = ((Integer)w.getTag()).intValue() + "";
        }
        if(text != null && flag)
        {
            if(w instanceof ScrollingTextWidget)
                ((ScrollingTextWidget)w).setText(text);
            if(w instanceof ScrollTextPanel)
                ((ScrollTextPanel)w).setText(text);
        }
        return text;
    }

    public static void applyLabels(ScreenBuilder s, Hero hero)
    {
        applyLabelsMode(s, hero, false);
    }

    public static void applyLabelsMode(ScreenBuilder s, Hero hero, boolean withUnit)
    {
        if(s == null || hero == null)
            return;
        int i = 907;
        int j = 908;
        int k = 909;
        if(withUnit)
        {
            i = 954;
            j = 955;
            k = 956;
        }
        boolean allowSub = false;
        LayoutGroup rowGroup = null;
        if(s.counter == 68 || s.counter == 207)
            allowSub = true;
        if(allowSub)
        {
            ScrollList rowList = s.getListChild(240);
            if(rowList == null)
                return;
            ScrollingTextWidget wi = (ScrollingTextWidget)rowList.selected;
            if(wi == null)
                return;
            boolean fastRow = s.hasFlag(0x400);
            String tabName = wi.getText();
            if(tabName.equals(TextTable.getText(62)))
            {
                if(fastRow)
                    rowGroup = (LayoutGroup)s.getChildById(20709);
                else
                    rowGroup = (LayoutGroup)s.getChildById(20710);
            } else
            if(tabName.equals(TextTable.getText(114)))
            {
                rowGroup = (LayoutGroup)s.getChildById(20710);
                LayoutGroup sheet = (LayoutGroup)s.getChildById(45);
                applyButtonLabels(sheet, hero, i, j, k);
            } else
            if(tabName.equals(TextTable.getText(115)))
                rowGroup = (LayoutGroup)s.getChildById(20711);
            if(rowGroup != null)
                applyButtonLabels(rowGroup, hero, i, j, k);
        }
        
        if(rowGroup == null)
        {
            ScrollingTextWidget sw;
            sw = (ScrollingTextWidget)s.getChildById(i);
            if(sw != null)
                sw.setText(Util.formatValue(hero.getAttribute(11), 1));
            
            sw = (ScrollingTextWidget)s.getChildById(j);
            if(sw != null)
                sw.setText(Util.formatValue(hero.getAttribute(12), 1));
            
            sw = (ScrollingTextWidget)s.getChildById(k);
            if(sw != null)
                sw.setText(Util.formatValue(hero.getAttribute(13), 1));
        }

        ScrollingTextWidget w = (ScrollingTextWidget)s.getChildById(960);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(68), 1));
        w = (ScrollingTextWidget)s.getChildById(963);
        if(w != null)
            w.setText(Util.formatValue(hero.bonusU, 1));
        w = (ScrollingTextWidget)s.getChildById(965);
        if(w != null)
            w.setText(Util.formatValue(hero.bonusW, 1));
    }

    private static final void applyButtonLabels(LayoutGroup buttons, Hero hero, int firstTag, int cardinalTag, int bludgeonTag)
    {
        if(buttons == null)
            return;
        ScrollingTextWidget w = null;
        w = (ScrollingTextWidget)buttons.findChildByTag(firstTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(11), 1));
        w = (ScrollingTextWidget)buttons.findChildByTag(cardinalTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(12), 1));
        w = (ScrollingTextWidget)buttons.findChildByTag(bludgeonTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(13), 1));
    }

    public static void applyListEntries(ScreenBuilder s, Hero h)
    {
        ScrollList list = null;
        if((list = (ScrollList)s.getChildById(32)) == null)
            return;
        int i = list.selectedIndex;
        if(i < 0 || i >= 2)
            return;
        list.findChildById(list.selectedIndex);
        LayoutGroup slots = null;
        if((slots = (ScrollList)s.getChildById(34)) == null)
            return;
        int k = 30 + i * 30;
        for(int i1 = 0; i1 < slots.getChildCount(); i1++)
        {
            StackSlot slot = (StackSlot)slots.getChild(i1);
            applyItemToSlot(h.board.getItemAt(k + i1), slot, s.hasFlag(0x2000));
        }

        applyLabelsMode(s, h, false);
    }

    public static void applyRecordDetails(ScreenBuilder s, CityInfo cityinfo, boolean newCity)
    {
        if(s == null)
            return;
        if(cityinfo == null)
            return;
        try
        {
            if(newCity && GameActions.hasFlag(0x20000) && !Data.hasSessionFlag(1) && cityinfo.cityId == GameActions.getPlayerId())
            {
                Data.setSessionFlag(true, 1);
                Data.saveSettings();
                Widget adsbar = null;
                if((adsbar = s.getChildById(0x2b87)) != null)
                {
                    int k = adsbar.getAbsoluteX() + adsbar.getLayoutWidth() / 2;
                    int l = adsbar.getAbsoluteY();
                    Tooltip tp = new Tooltip(1);
                    tp.updateText("\u6309\u8FD9\u91CC\u53EF\u76F4\u63A5\u8FDB\u5165\u57CE\u5E02", k, l, 4);
                    s.container.addListener(tp);
                    if((adsbar = s.getChildById(0x3e6)) != null)
                        adsbar.setEnabled(false);
                    s.getRenderer().setFlag(true, 16);
                }
            }
            ScrollingTextWidget w = (ScrollingTextWidget)s.getChildById(1);
            if(w != null)
                w.setText(cityinfo.name);
            w = (ScrollingTextWidget)s.getChildById(3);
            if(w != null)
                w.setText(cityinfo.founder);
            w = (ScrollingTextWidget)s.getChildById(4);
            if(w != null)
                w.setText("" + cityinfo.level);
            w = (ScrollingTextWidget)s.getChildById(5);
            if(w != null)
                w.setText("" + cityinfo.population);
            w = (ScrollingTextWidget)s.getChildById(6);
            if(w != null)
                w.setText("" + cityinfo.gold);
            w = (ScrollingTextWidget)s.getChildById(7);
            if(w != null)
                w.setText(cityinfo.ownerName);
            w = (ScrollingTextWidget)s.getChildById(8);
            if(w != null)
                w.setText("" + cityinfo.rank);
            AvatarView avatarview = (AvatarView)s.getChildById(9);
            if(avatarview != null)
                avatarview.setAnimation(cityinfo.getTile());
            ScrollTextPanel scrolltextpanel = (ScrollTextPanel)s.getChildById(10);
            if(scrolltextpanel != null)
                scrolltextpanel.setText(cityinfo.signature);
            w = (ScrollingTextWidget)s.getChildById(13);
            if(w != null)
                w.setText(Util.isBlank(cityinfo.announcement) ? "\u65E0" : cityinfo.announcement);
            w = (ScrollingTextWidget)s.getChildById(14);
            if(w != null)
                w.setText(Util.isBlank(cityinfo.intro) ? "\u65E0" : cityinfo.intro);
            w = (ScrollingTextWidget)s.getChildById(15);
            if(w != null)
                w.setText("" + cityinfo.gold);
            w = (ScrollingTextWidget)s.getChildById(16);
            if(w != null)
                w.setText("" + cityinfo.food);
            w = (ScrollingTextWidget)s.getChildById(17);
            if(w != null)
                w.setText("" + cityinfo.iron);
            boolean ownCity = cityinfo.cityId == GameActions.getPlayerId();
            w = (ScrollingTextWidget)s.getChildById(11140);
            if(w != null)
                w.setEnabled(ownCity);
            w = (ScrollingTextWidget)s.getChildById(11141);
            if(w != null)
                w.setEnabled(ownCity);
            w = (ScrollingTextWidget)s.getChildById(11142);
            if(w != null)
                w.setEnabled(ownCity);
        }
        catch(Exception exception)
        {
            return;
        }
    }

    public static void applyUnitStats(ScreenBuilder s, Kingdom kingdom, boolean setupOnly)
    {
        if(s == null)
            return;
        try
        {
            LayoutGroup view = s.container;
            if(setupOnly)
            {
                view.removeChild(s.getChildById(7401), false);
                view.removeChild(s.getChildById(7901), false);
                view.removeChild(s.getChildById(7501), false);
                view.removeChild(s.getChildById(7701), false);
                view.removeChild(s.getChildById(10509), false);
            }
            ScrollList leftList = s.getListChild(7402);
            int kindId = 7403;
            if(leftList != null && leftList.selected != null)
                kindId = leftList.selected.getExtraValue();
            Widget w = null;
            if(setupOnly)
            {
                switch(kindId)
                {
                case 7403: 
                    view.addChild(s.getChildById(7401));
                    break;

                case 7404: 
                    if((w = s.getChildById(7501)) == null)
                        s.copyChildren(forId(75));
                    view.addChild(s.getChildById(7501));
                    break;

                case 7405: 
                    if((w = s.getChildById(7701)) == null)
                        s.copyChildren(forId(77));
                    view.addChild(s.getChildById(7701));
                    break;

                case 7406: 
                    if((w = s.getChildById(10509)) == null)
                    {
                        s.copyChildren(forId(105));
                        w = s.getChildById(10509);
                    }
                    view.addChild(w);
                    break;

                case 7407: 
                    if((w = s.getChildById(7901)) == null)
                        s.copyChildren(forId(78));
                    view.addChild(s.getChildById(7901));
                    break;
                }
                view.updateAndLayout();
            }
            switch(kindId)
            {
            case 7403: 
                ScrollingTextWidget wi = (ScrollingTextWidget)s.getChildById(7408);
                if(wi != null)
                    wi.setText(kingdom.name);
                wi = (ScrollingTextWidget)s.getChildById(7409);
                if(wi != null)
                    wi.setText(GameUtil.fillPlaceholder(TextTable.getText(177), (kingdom.level + 1) + ""));
                wi = (ScrollingTextWidget)s.getChildById(7410);
                if(wi != null)
                    wi.setText(kingdom.kingName);
                wi = (ScrollingTextWidget)s.getChildById(7411);
                if(wi != null)
                    wi.setText(kingdom.getAllianceName());
                wi = (ScrollingTextWidget)s.getChildById(7412);
                if(wi != null)
                    wi.setText("" + kingdom.militaryPower);
                wi = (ScrollingTextWidget)s.getChildById(7413);
                if(wi != null)
                    wi.setText(kingdom.prosperity + " / " + kingdom.capacity);
                wi = (ScrollingTextWidget)s.getChildById(7435);
                if(wi != null)
                    wi.setText(kingdom.scrollCount + "");
                wi = (ScrollingTextWidget)s.getChildById(7414);
                if(wi != null)
                    wi.setText("" + kingdom.defense);
                wi = (ScrollingTextWidget)s.getChildById(7415);
                if(wi != null)
                    wi.setText(kingdom.morale + "%");
                wi = (ScrollingTextWidget)s.getChildById(7416);
                if(wi != null)
                    wi.setText("" + kingdom.maxStorage);
                wi = (ScrollingTextWidget)s.getChildById(7417);
                if(wi != null)
                    wi.setText(kingdom.multiplier + "/" + kingdom.production);
                wi = (ScrollingTextWidget)s.getChildById(7450);
                if(wi != null)
                    wi.setText(kingdom.cost + "");
                wi = (ScrollingTextWidget)s.getChildById(7418);
                if(wi != null)
                    wi.setText("" + kingdom.freeLand);
                wi = (ScrollingTextWidget)s.getChildById(7420);
                if(wi != null)
                    wi.setText(kingdom.capital + "%");
                wi = (ScrollingTextWidget)s.getChildById(7421);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.entryGold, 1));
                wi = (ScrollingTextWidget)s.getChildById(7422);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.entryCopper, 1));
                wi = (ScrollingTextWidget)s.getChildById(7423);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.gold, 1));
                wi = (ScrollingTextWidget)s.getChildById(7448);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.grain, 1));
                wi = (ScrollingTextWidget)s.getChildById(7424);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.copper, 1));
                wi = (ScrollingTextWidget)s.getChildById(7425);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.wood, 1));
                wi = (ScrollingTextWidget)s.getChildById(7426);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.stone, 1));
                wi = (ScrollingTextWidget)s.getChildById(7427);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.iron, 1));
                ScrollTextPanel scrolltextpanel = (ScrollTextPanel)s.getChildById(7428);
                if(scrolltextpanel != null)
                    scrolltextpanel.setText(kingdom.notice);
                wi = (ScrollingTextWidget)s.getChildById(7429);
                if(wi != null)
                    wi.setEnabled(kingdom.isKing((Unit2)GameActions.player));
                wi = (ScrollingTextWidget)s.getChildById(7431);
                if(wi != null)
                {
                    boolean ownKingdom = kingdom.kingdomId == GameActions.player.getCount();
                    if(ownKingdom)
                    {
                        wi.setText("\u6350\u8D60\u7269\u8D44");
                        wi.setExtraValue(0x1d17);
                    } else
                    {
                        // 申请入国 on another's kingdom (its own id, 7431: Kingdom.requestJoin)
                        wi.setText("\u7533\u8BF7\u5165\u56FD");
                    }
                }
                break;

            case 7404: 
                applyStepList(s, kingdom);
                break;

            case 7406: 
                applyTaskList(s, kingdom);
                break;

            case 7405: 
                fillMemberList(s, kingdom, setupOnly);
                break;

            case 7407: 
                fillActionPanel(s, kingdom, setupOnly);
                break;
            }
            if(leftList != null)
                leftList.selectNearest(leftList.findIndex(kindId));
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private static void applyTaskList(ScreenBuilder s, Kingdom kingdom)
    {
        if(s == null || kingdom == null)
            return;
        Hero hero = GameActions.player;
        Widget w = (ScrollingTextWidget)s.getChildById(0x2907);
        if(w != null)
            w.setEnabled(kingdom.canManageBuildings(hero));
        ScrollList xlist = null;
        if((xlist = s.getListChild(0x2908)) == null)
            return;
        xlist.removeAllChildren();
        LayoutGroup template = null;
        if((template = (LayoutGroup)s.getChildById(0x2909)) == null)
            return;
        for(int i = 0; i < kingdom.tradeRoutes.size(); i++)
        {
            int route[] = null;
            if((route = (int[])((int [])kingdom.tradeRoutes.elementAt(i))) == null)
                continue;
            LayoutGroup row = null;
            row = (LayoutGroup)template.copy();
            row.setTag(route);
            ScrollingTextWidget wi = (ScrollingTextWidget)row.findChildByTag(0x290b);
            if(wi != null)
                wi.setText(GameTables.getBuildingOwnerName(route[0]) + "(" + route[1] + ")");
            w = (ScrollingTextWidget)row.findChildByTag(0x290c);
            if(w != null)
                w.setEnabled(kingdom.canDemolish(hero));
            xlist.addChild(row);
        }

        xlist.updateAndLayout();
        if(xlist.selected == null)
            xlist.findChildById(0);
        ScrollingTextWidget wi = (ScrollingTextWidget)s.getChildById(0x290a);
        if(wi != null)
            wi.setText(GameUtil.fillPlaceholder("\u4EFB\u52A1\u70B9:%U", kingdom.spyLevel + "/" + kingdom.sealLevel));
    }

    private static void applyStepList(ScreenBuilder screen, Kingdom kingdom)
    {
        int i = kingdom.countBuiltSlots();
        int j = kingdom.pendingBuild + i;
        Hero hero = GameActions.player;
        ScrollList xlist = (ScrollList)screen.getChildById(0x1d50);
        IconWidget iconwidget = (IconWidget)screen.getChildById(0x1d51);
        if(xlist != null && iconwidget != null)
        {
            int k = 0;
            if(xlist.selected != null)
                k = xlist.selected.getOffsetY();
            xlist.removeAllChildren();
            for(int l = 0; l < kingdom.getBuildingCount(); l++)
            {
                int i1 = kingdom.getBuildingValue(l, 0);
                int j1 = kingdom.getBuildingValue(l, 1);
                boolean buildable = Kingdom.canBuild(i1, j1);
                ScrollingTextWidget label = null;
                LayoutGroup group = (IconWidget)iconwidget.copy();
                if((label = (ScrollingTextWidget)group.findChildByTag(0x1d52)) != null)
                    label.setRenderer(Kingdom.buildingLabel(i1, j1));
                label = (ScrollingTextWidget)group.findChildByTag(0x1d53);
                if(label != null)
                    label.setEnabled(buildable && kingdom.isCouncilOf(hero));
                label = (ScrollingTextWidget)group.findChildByTag(0x1d54);
                if(label != null)
                {
                    if(j1 <= 0)
                        label.setText(TextTable.getText(142));
                    else
                        label.setText(TextTable.getText(140));
                    label.setEnabled(kingdom.isOfficialOf(hero));
                }
                xlist.addChild(group);
            }

            xlist.updateAndLayout();
            if(xlist.selected == null)
                xlist.findChildById(0);
            xlist.offsetChildren(0, -k);
        }
        ScrollingTextWidget summary = (ScrollingTextWidget)screen.getChildById(0x1d4e);
        if(summary != null)
            summary.setText(kingdom.freeLand + "");
        summary = (ScrollingTextWidget)screen.getChildById(0x1d4f);
        if(summary != null)
            summary.setText(i + "/" + j);
    }

    public static void applyUnitList(ScreenBuilder s, Kingdom kingdom)
    {
        if(kingdom == null)
            return;
        try
        {
            ScrollList xlist = null;
            if((xlist = s.getListChild(7602)) == null)
                return;
            LayoutGroup titleBar = null;
            if((titleBar = (LayoutGroup)s.getChildById(7603)) == null)
                return;
            LayoutGroup rankBar = null;
            if((rankBar = (LayoutGroup)s.getChildById(7604)) == null)
                return;
            LayoutGroup row = null;
            if((row = (LayoutGroup)s.getChildById(7605)) == null)
                return;
            int i = 0;
            if(xlist.selected != null)
                i = xlist.selected.getOffsetY();
            xlist.removeAllChildren();
            xlist.addChild(titleBar);
            fillOperationRows(s, xlist, row, kingdom.titles, kingdom);
            xlist.addChild(rankBar);
            fillOperationRows(s, xlist, row, kingdom.ranks, kingdom);
            xlist.updateAndLayout();
            if(xlist.selected == null)
                xlist.findChildById(0);
            xlist.offsetChildren(0, -i);
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private static void fillOperationRows(ScreenBuilder screen, ScrollList xlist, LayoutGroup template, Vector titles, Kingdom kingdom)
    {
        Hero h = GameActions.player;
        short st = screen.kind;
        for(int i = 0; titles != null && i < titles.size(); i++)
        {
            Quest3 entry;
            Quest5 quest;
            if((entry = (Quest3)titles.elementAt(i)) == null || (quest = entry.getOwner()) == null)
                continue;
            if(st == 2 && kingdom.joinable && Quest5.isMarkedDone(h, quest.getQuestId()))
                continue;
            LayoutGroup row = (LayoutGroup)template.copy();
            row.setTag(entry);
            ScrollingTextWidget label = (ScrollingTextWidget)row.findChildByTag(7606);
            if(label != null)
                label.setText(quest.title + "(" + entry.kind + ")");
            if(screen.counter == 76)
                label.setFlag2(1024, quest.isUnlockedFor(h));
            ScrollingTextWidget status = (ScrollingTextWidget)row.findChildByTag(7607);
            if(status != null)
                status.setText(entry.getRangeText());
            ScrollingTextWidget action = (ScrollingTextWidget)row.findChildByTag(7608);
            if(action != null)
            {
                action.setTag(entry);
                if(st == 2 && kingdom.joinable)
                    action.setText("\u64CD\u4F5C");
                else
                    action.setText("\u67E5\u770B");
            }
            xlist.addChild(row);
        }
    }

    /**
     * Fills the member list of a kingdom; when rebuilding, the row template depends on the view mode.
     */
    public static void fillMemberList(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (kingdom == null) {
            return;
        }
        boolean reviewMode = kingdom.mode == 3;
        IconWidget template = null;
        if (rebuild) {
            Widget normalTab = (IconWidget) screen.getChildById(7716);
            if (normalTab != null) {
                normalTab.setVisible(!reviewMode);
            }
            Widget reviewTab = (IconWidget) screen.getChildById(7717);
            if (reviewTab != null) {
                reviewTab.setVisible(reviewMode);
            }
            if (reviewMode) {
                template = (IconWidget) screen.getChildById(7704);
            } else {
                template = (IconWidget) screen.getChildById(7703);
            }
        }
        ScrollList list = (ScrollList) screen.getChildById(7702);
        if (list == null) {
            return;
        }
        list.replaceChildren(template);
        PageNavigator navigator = screen.getRenderer();
        if (navigator == null) {
            return;
        }
        navigator.setPageSize(list.getChildCount());
        navigator.setFlag(false, 4);
        Vector members = kingdom.members;
        if (members == null) {
            return;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            PlayerProfile member = null;
            // flagged members are shown as empty rows
            if (!Util.isOutOfRange(i, members) && (member = (PlayerProfile) members.elementAt(i)).hasFlag(64)) {
                member = null;
            }
            LayoutGroup row = (LayoutGroup) list.getChild(i);
            if (row != null) {
                row.setTag(member);
                fillDetail(row, member, -1);
            }
        }
        if (list.selected == null) {
            list.findChildById(0);
        }
        ScrollingTextWidget countLabel = (ScrollingTextWidget) screen.getChildById(7713);
        if (countLabel != null) {
            countLabel.setText(GameUtil.fillPlaceholder("%U\u4eba", new StringBuffer().append(navigator.getTotalCount()).append("").toString()));
        }
        ScrollingTextWidget filterLabel = (ScrollingTextWidget) screen.getChildById(7715);
        if (filterLabel != null) {
            String filterText = "\u7b5b\u9009";
            if (kingdom.subMode > 0) {
                filterText = GameTables.serverFilters[kingdom.subMode];
            }
            filterLabel.setText(filterText);
        }
        ScrollList tabs = screen.getListChild(7724);
        if (tabs != null) {
            tabs.findChildById(kingdom.mode);
        }
        Widget manageButton;
        if (!kingdom.isKing((Unit2) GameActions.player) && tabs != null && (manageButton = tabs.findChildByTag(7721)) != null) {
            manageButton.setVisible(false);
        }
    }

    /**
     * Fills the kingdom action list with cooldown states and the kingdom's counters.
     */
    private static void fillActionPanel(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (rebuild) {
            ScrollList list = (ScrollList) screen.getChildById(7907);
            IconWidget template = (IconWidget) screen.getChildById(7908);
            if (list != null && template != null) {
                list.removeAllChildren();
                if (list.getFrame() != null) {
                    list.setScrollPosition(0);
                }
                byte[] actions = Kingdom.defaultSequence();
                for (int i = 0; i < actions.length; i++) {
                    IconWidget row = (IconWidget) template.copy();
                    ScrollingTextWidget nameLabel = (ScrollingTextWidget) row.findChildByTag(7909);
                    if (nameLabel != null) {
                        nameLabel.setText(GameTables.getCountryBookName(actions[i]));
                    }
                    // each cooldown entry holds the cooling flag and the remaining time
                    Object[] cooldown = null;
                    boolean coolingDown = false;
                    if (kingdom.useCounts != null && i >= 0 && i < kingdom.useCounts.length) {
                        coolingDown = (Boolean) (cooldown = kingdom.useCounts[i])[0];
                    }
                    ScrollingTextWidget stateLabel = (ScrollingTextWidget) row.findChildByTag(7910);
                    if (stateLabel != null) {
                        stateLabel.setText(coolingDown ? "\u51b7\u5374\u4e2d" : "\u6267\u884c");
                    }
                    ScrollingTextWidget timeLabel = (ScrollingTextWidget) row.findChildByTag(7911);
                    if (timeLabel != null) {
                        timeLabel.setVisible(cooldown != null);
                        if (cooldown != null) {
                            String duration = GameUtil.formatMinutes(((Integer) cooldown[1]).intValue(), true);
                            timeLabel.setText(coolingDown ? GameUtil.fillPlaceholder("\u5269\u4f59%U", duration) : GameUtil.fillPlaceholder("%U\u51b7\u5374", duration));
                        }
                    }
                    row.setTag(new Boolean(coolingDown));
                    list.addChild(row);
                }
                list.updateAndLayout();
                if (list.selected == null) {
                    list.findChildById(0);
                }
            }
        }
        ScrollingTextWidget percentLabel = (ScrollingTextWidget) screen.getChildById(7912);
        if (percentLabel != null) {
            percentLabel.setText(new StringBuffer().append(kingdom.capital).append("%").toString());
        }
        ScrollingTextWidget activityLabel = (ScrollingTextWidget) screen.getChildById(7435);
        if (activityLabel != null) {
            activityLabel.setText(new StringBuffer().append(kingdom.scrollCount).append("").toString());
        }
        ScrollingTextWidget stockLabel = (ScrollingTextWidget) screen.getChildById(7913);
        if (stockLabel != null) {
            stockLabel.setText(new StringBuffer().append("").append(kingdom.grain).toString());
        }
        ScrollingTextWidget treasuryLabel = (ScrollingTextWidget) screen.getChildById(7914);
        if (treasuryLabel != null) {
            treasuryLabel.setText(new StringBuffer().append("").append(kingdom.gold).toString());
        }
        ScrollingTextWidget flagIcon = (ScrollingTextWidget) screen.getChildById(7903);
        if (flagIcon != null) {
            if (flagIcon.getIcon() != null) {
                flagIcon.setSelected(kingdom.recruitOpen);
            } else {
                flagIcon.setText(GameActions.showMarkers ? "X" : "");
            }
        }
        ScrollingTextWidget emblemIcon = (ScrollingTextWidget) screen.getChildById(8012);
        if (emblemIcon != null) {
            if (emblemIcon.getIcon() != null) {
                emblemIcon.setSelected(kingdom.publicOpen);
            } else {
                emblemIcon.setText(GameActions.showMarkers ? "X" : "");
            }
        }
        ScrollingTextWidget cooldownLabel = (ScrollingTextWidget) screen.getChildById(7902);
        if (cooldownLabel != null) {
            cooldownLabel.setText(kingdom.status <= 0 ? "\u53ef\u6267\u884c"
                    : GameUtil.fillPlaceholder("%U\u5929\u51b7\u5374", new StringBuffer().append(kingdom.status).append("").toString()));
        }
    }

    /**
     * Shows the page of the selected kingdom tab and fills it.
     */
    public static void refreshKingdomTabs(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }
            CityInfo warInfo = navigator.getCityInfo();
            LayoutGroup container = screen.container;
            if (rebuild) {
                container.removeChild(screen.getChildById(19), false);
                container.removeChild(screen.getChildById(7445), false);
                container.removeChild(screen.getChildById(8001), false);
            }
            ScrollList tabs = screen.getListChild(7442);
            int tabId = 7443;
            if (tabs != null && tabs.selected != null) {
                tabId = tabs.selected.getExtraValue();
            }
            if (rebuild) {
                switch (tabId) {
                    case 7443:
                        container.addChild(screen.getChildById(7445));
                        break;
                    case 7444:
                        if (screen.getChildById(8001) == null) {
                            screen.copyChildren(forId(80));
                        }
                        container.addChild(screen.getChildById(8001));
                        break;
                    case 7449:
                        {
                            Widget warPanel;
                            if ((warPanel = screen.getChildById(19)) == null) {
                                screen.copyChildren(forId(63));
                                warPanel = screen.getChildById(19);
                            }
                            if (warInfo != null) {
                                container.addChild(warPanel);
                            }
                            break;
                        }
                    default:
                        break;
                }
                container.updateAndLayout();
            }
            switch (tabId) {
                case 7443:
                    {
                        if (kingdom != null) {
                            Widget pendingPanel;
                            if ((pendingPanel = screen.getChildById(7438)) != null) {
                                LayoutGroup infoPage;
                                if ((infoPage = (LayoutGroup) screen.getChildById(7445)) != null && infoPage.findChildByTag(7438) == null) {
                                    infoPage.addChild(pendingPanel);
                                    infoPage.updateAndLayout();
                                }
                                pendingPanel.setVisible(kingdom.isPending());
                            }
                            Widget detailsPanel;
                            if ((detailsPanel = screen.getChildById(7436)) != null) {
                                detailsPanel.setVisible(!kingdom.isPending());
                            }
                            Widget actionsPanel;
                            if ((actionsPanel = screen.getChildById(7437)) != null) {
                                actionsPanel.setVisible(!kingdom.isPending());
                            }
                            if (kingdom.isPending()) {
                                ScrollingTextWidget pendingName;
                                if ((pendingName = (ScrollingTextWidget) screen.getChildById(7446)) != null && kingdom.name != null) {
                                    pendingName.setText(kingdom.name);
                                }
                                break;
                            }
                            Widget manageButton;
                            if ((manageButton = screen.getChildById(7432)) != null) {
                                manageButton.setVisible(kingdom.getWarState() == 2);
                            }
                            ScrollingTextWidget titleLabel;
                            if ((titleLabel = (ScrollingTextWidget) screen.getChildById(7408)) != null) {
                                titleLabel.setText(new StringBuffer().append(kingdom.name).append("(")
                                        .append(GameUtil.fillPlaceholder(TextTable.getText(177),
                                        new StringBuffer().append(kingdom.level + 1).append("").toString())).append(")")
                                        .toString());
                            }
                            Hero leader = GameActions.player;
                            if (kingdom.hero != null) {
                                leader = kingdom.hero;
                            }
                            ScrollingTextWidget leaderName;
                            if ((leaderName = (ScrollingTextWidget) screen.getChildById(7434)) != null) {
                                leaderName.setText(leader.getName());
                            }
                            ScrollingTextWidget leaderPoints;
                            if ((leaderPoints = (ScrollingTextWidget) screen.getChildById(7433)) != null) {
                                leaderPoints.setText(new StringBuffer().append("").append(leader.contribution).toString());
                            }
                            ScrollingTextWidget populationLabel;
                            if ((populationLabel = (ScrollingTextWidget) screen.getChildById(7435)) != null) {
                                populationLabel.setText(new StringBuffer().append("").append(kingdom.scrollCount).toString());
                            }
                            ScrollingTextWidget percentLabel;
                            if ((percentLabel = (ScrollingTextWidget) screen.getChildById(7420)) != null) {
                                percentLabel.setText(new StringBuffer().append(kingdom.capital).append("%").toString());
                            }
                            ScrollTextPanel noticeBox;
                            if ((noticeBox = (ScrollTextPanel) screen.getChildById(7428)) != null) {
                                noticeBox.setText(kingdom.notice);
                            }
                        }
                        break;
                    }
                case 7444:
                    fillSubRows(screen, kingdom);
                    break;
                case 7449:
                    applyRecordDetails(screen, warInfo, rebuild);
                    break;
                default:
                    break;
            }
            if (tabs != null) {
                tabs.setSelected(tabs.findChildByTag(tabId));
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Fills the rows of the kingdom's rival list.
     */
    private static void fillSubRows(ScreenBuilder screen, Kingdom kingdom) {
        short kind = screen.kind;
        if (kingdom == null) {
            return;
        }
        ScrollList scrollList = (ScrollList) screen.getChildById(8009);
        IconWidget iconWidget = (IconWidget) screen.getChildById(8008);
        if (scrollList == null) {
            return;
        }
        scrollList.replaceChildren(iconWidget);
        PageNavigator pageNavigator = screen.getRenderer();
        if (pageNavigator != null) {
            pageNavigator.setPageSize(scrollList.getChildCount());
        }
        Vector vector = kingdom.members;
        if (vector == null) {
            return;
        }
        ScrollingTextWidget scrollingTextWidget = (ScrollingTextWidget) screen.getChildById(8003);
        if (scrollingTextWidget != null) {
            scrollingTextWidget.setText(GameTables.getBuildingLevelName((int) kingdom.category));
        }
        int size = scrollList.getChildCount();
        for (int i = 0; i < size; i++) {
            LayoutGroup row = (LayoutGroup) scrollList.getChild(i);
            if (row != null) {
                Kingdom rival = null;
                if (!Util.isOutOfRange(i, vector)) {
                    rival = (Kingdom) vector.elementAt(i);
                }
                ScrollingTextWidget scrollingTextWidget1 = (ScrollingTextWidget) row.findChildByTag(8006);
                if (scrollingTextWidget1 != null) {
                    scrollingTextWidget1.setVisible(rival != null);
                }
                ScrollingTextWidget scrollingTextWidget2 = (ScrollingTextWidget) row.findChildByTag(8007);
                if (scrollingTextWidget2 != null) {
                    scrollingTextWidget2.setVisible(rival != null);
                    if (kind == 1 || kind == 3) {
                        scrollingTextWidget2.setText("\u5ba3\u6218");
                        scrollingTextWidget2.setExtraValue(8010);
                    }
                }
                StackSlot stackSlot = (StackSlot) row.findChildByTag(8011);
                if (stackSlot != null) {
                    stackSlot.setVisible(false);
                    if (rival != null) {
                        stackSlot.setVisible(rival.selected);
                    }
                }
                if (rival != null) {
                    ScrollingTextWidget scrollingTextWidget3 = (ScrollingTextWidget) row.findChildByTag(8004);
                    if (scrollingTextWidget3 != null) {
                        scrollingTextWidget3.setText(rival.name);
                    }
                    ScrollingTextWidget scrollingTextWidget4 = (ScrollingTextWidget) row.findChildByTag(8005);
                    if (scrollingTextWidget4 != null) {
                        scrollingTextWidget4.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(rival.getLevelFor(kingdom.category)).append("").toString()));
                    }
                }
            }
        }
        if (scrollList.selected == null) {
            scrollList.findChildById(0);
        }
    }

    /**
     * Builds the start screen, numbers its slots and pushes it.
     */
    public static ScreenBuilder createStartScreen() {
        ScreenBuilder screen = forId(106);
        try {
            ScrollList li = (ScrollList) screen.getChildById(10601);
            if (li == null) {
                return null;
            }
            for (int i = 0; i < li.getChildCount(); i++) {
                StackSlot stackSlot = (StackSlot) li.getChild(i);
                if (stackSlot != null) {
                    stackSlot.setIconIndex(i);
                }
            }
            if (li.selected == null) {
                li.findChildById(0);
            }
        } catch (Exception e) {
        }
        screen.initHandler();
        push(screen);
        return screen;
    }

    public static void showStateFour() {
        MainCanvas.queueFlag(4, true);
    }

    /**
     * Fills the stat panel of the current hero and, if requested, of the partner.
     */
    public static void updateStatsPanel(ScreenBuilder screen, byte layout, boolean showPartner) {
        if (screen == null) {
            return;
        }
        Hero hero = GameActions.player;
        if (hero == null) {
            return;
        }
        Unit2 partner = hero.getAttached();
        try {
            if (layout != 2) {
                AvatarView portrait = (AvatarView) screen.getChildById(922);
                if (portrait != null) {
                    portrait.setAnimation(Unit2.sprite);
                }
                LabelWidget statLabel = (LabelWidget) screen.getChildById(923);
                if (statLabel != null) {
                    statLabel.setText(String.valueOf(hero.getAttribute(106)));
                }
            }
            LabelWidget extraLabel = (LabelWidget) screen.getChildById(966);
            if (extraLabel != null) {
                extraLabel.setText(String.valueOf(hero.getAttribute(118)));
            }
            StackSlot badgeSlot = (StackSlot) screen.getChildById(11323);
            if (badgeSlot != null) {
                badgeSlot.setData(UiPainter.badgeStyle, GameActions.buildBadge(false, (byte) 0), 0, 3);
            }
            int primaryValue;
            int secondaryValue;
            if (layout == 0) {
                GaugeBar mainGauge = (GaugeBar) screen.getChildById(957);
                if (mainGauge != null) {
                    mainGauge.setValue(hero.getAttribute(1), hero.getAttribute(0));
                }
                primaryValue = hero.getAttribute(2);
                secondaryValue = hero.getAttribute(3);
            } else {
                primaryValue = hero.getAttribute(91);
                secondaryValue = hero.getAttribute(92);
            }
            GaugeBar primaryGauge = (GaugeBar) screen.getChildById(924);
            if (primaryGauge != null) {
                primaryGauge.setValue(hero.getAttribute(29), primaryValue);
            }
            GaugeBar secondaryGauge = (GaugeBar) screen.getChildById(925);
            if (secondaryGauge != null) {
                secondaryGauge.setValue(hero.getAttribute(30), secondaryValue);
            }
            Widget partnerPanel = screen.getChildById(931);
            if (partnerPanel == null) {
                return;
            }
            if (partner == null || !showPartner) {
                partnerPanel.setVisible(false);
                return;
            }
            partnerPanel.setVisible(showPartner);
            LabelWidget partnerLabel;
            if (layout != 2 && (partnerLabel = (LabelWidget) screen.getChildById(927)) != null) {
                partnerLabel.setText(String.valueOf(partner.getAttribute(106)));
            }
            int partnerPrimary;
            int partnerSecondary;
            if (layout == 0) {
                GaugeBar partnerMainGauge = (GaugeBar) screen.getChildById(958);
                if (partnerMainGauge != null) {
                    partnerMainGauge.setValue(partner.getAttribute(1), partner.getAttribute(0));
                }
                partnerPrimary = partner.getAttribute(2);
                partnerSecondary = partner.getAttribute(3);
            } else {
                partnerPrimary = partner.getAttribute(91);
                partnerSecondary = partner.getAttribute(92);
            }
            GaugeBar partnerPrimaryGauge = (GaugeBar) screen.getChildById(928);
            if (partnerPrimaryGauge != null) {
                partnerPrimaryGauge.setValue(partner.getAttribute(29), partnerPrimary);
            }
            GaugeBar partnerSecondaryGauge = (GaugeBar) screen.getChildById(929);
            if (partnerSecondaryGauge != null) {
                partnerSecondaryGauge.setValue(partner.getAttribute(30), partnerSecondary);
            }
        } catch (Exception e) {
        }
    }

    public static void showStateTwo() {
        MainCanvas.queueFlag(2, true);
    }

    /**
     * Updates which menu buttons are visible.
     */
    public static void updateMenuButtons(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            Hero hero = GameActions.player;
            if (hero == null) {
                return;
            }
            boolean show938 = hero.hasSecondaryBonus();
            Inventory inventory = hero.board;
            boolean show937 = inventory.describeLowItems(false, null);
            boolean show936 = hero.hasFlag(8192);
            boolean show935 = hero.hasFlag(16384);
            boolean show942 = hero.hasFlag(32768);
            boolean show11284 = hero.hasPendingInvite() || hero.hasPendingApply() || hero.getPendingRequest() != null;
            boolean show941 = GameActions.isEntry941Shown();
            boolean show11224 = hero.isCategoryOne();
            boolean show11318 = GameActions.isEntry11318Shown();
            boolean show11347 = GameActions.isEntry11347Shown();
            boolean show11348 = GameActions.isEntry11348Shown();
            boolean show11349 = GameActions.isEntry11349Shown();
            boolean show11344 = GameActions.isEntry11344Shown();
            boolean show11353 = GameActions.isEntry11353Shown();
            boolean show11355 = GameActions.isEntry11355Shown();
            boolean show11321 = GameActions.isEntry11321Shown();
            Widget w = screen.getChildById(11284);
            if (w != null) {
                w.setVisible(show11284);
            }
            w = screen.getChildById(938);
            if (w != null) {
                w.setVisible(show938);
            }
            w = screen.getChildById(937);
            if (w != null) {
                w.setVisible(show937);
            }
            w = screen.getChildById(936);
            if (w != null) {
                w.setVisible(show936);
            }
            w = screen.getChildById(935);
            if (w != null) {
                w.setVisible(show935);
            }
            w = screen.getChildById(941);
            if (w != null) {
                w.setVisible(show941);
            }
            w = screen.getChildById(942);
            if (w != null) {
                w.setVisible(show942);
            }
            w = screen.getChildById(11224);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.getChildById(11236);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.getChildById(11235);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.getChildById(11319);
            if (w != null) {
                w.setVisible(GameActions.busy);
            }
            w = screen.getChildById(11318);
            if (w != null) {
                w.setVisible(show11318);
            }
            w = screen.getChildById(11347);
            if (w != null) {
                w.setVisible(show11347);
            }
            w = screen.getChildById(11344);
            if (w != null) {
                w.setVisible(show11344);
            }
            w = screen.getChildById(11348);
            if (w != null) {
                w.setVisible(show11348);
            }
            w = screen.getChildById(11349);
            if (w != null) {
                w.setVisible(show11349);
            }
            w = screen.getChildById(11321);
            if (w != null) {
                w.setVisible(show11321);
            }
            StackSlot ss = (StackSlot) screen.getChildById(11323);
            if (ss != null) {
                ss.setData(UiPainter.badgeStyle, GameActions.buildBadge(false, (byte) 0), 0, 3);
            }
            w = screen.getChildById(11325);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(51);
            if (w != null) {
                w.setVisible(MainCanvas.channelRecordShown);
            }
            w = screen.getChildById(11353);
            if (w != null) {
                w.setVisible(show11353);
            }
            w = screen.getChildById(11355);
            if (w != null) {
                w.setVisible(show11355);
            }
            w = screen.getChildById(11358);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(11359);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(54);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(11366);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(11367);
            if (w != null) {
                w.setVisible(MainCanvas.battleController != null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the height of the panel widget, or 0 when it is missing.
     */
    public static int getPanelHeight(ScreenBuilder screen) {
        if (screen == null) {
            return 0;
        }
        Widget panel = screen.getChildById(921);
        if (panel != null) {
            return panel.getHeight();
        }
        return 0;
    }

    /**
     * Shows the player's photo, scaled to its view.
     */
    public static void updatePhoto(ScreenBuilder screen) {
        try {
            if (screen == null || !MainCanvas.channelRecordShown) {
                return;
            }
            screen.getChildById(51);
            AvatarView photoView = (AvatarView) screen.getChildById(52);
            if (photoView != null) {
                Image img = null;
                if (MainCanvas.channelRecord != null) {
                    img = GameUtil.createRecoloredImage(MainCanvas.channelRecord.data, null);
                }
                photoView.setImage(GameUtil.scaleImage(img, photoView.getWidth(), photoView.getHeight(), true));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens an option dialog for an item; the third option is left out in mode 2.
     */
    public static void openDialog(ScreenBuilder owner, GameItem listItem, Hero hero, ScreenBuilder dialog, GameItem targetItem, int dialogMode, String title) {
        if (dialog == null) {
            dialog = createTitledMenu(null, null, null, ActionHandler.getInstance(), (byte) 17, owner);
        }
        PageNavigator pageNavigator = PageNavigator.create(dialog);
        pageNavigator.setItem(targetItem);
        pageNavigator.setHeroHandler(hero);
        pageNavigator.mode = dialogMode;
        Vector vector = new Vector();
        vector.addElement(TextTable.getText(4));
        vector.addElement(TextTable.getText(152));
        if (dialogMode != 2) {
            vector.addElement(TextTable.getText(153));
        }
        refreshList(dialog, title, Util.toStringArray(vector), listItem);
    }

    /**
     * Fills the arena list with the players of the current arena.
     */
    public static void refreshArena(ScreenBuilder screen, boolean storePositions) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }
            ArenaManager arena = navigator.getArenaManager();
            if (arena == null) {
                return;
            }
            if (storePositions) {
                Widget marker = (ScrollingTextWidget) screen.getChildById(20504);
                if (marker != null) {
                    arena.rects[0][0] = marker.getWidth();
                    arena.rects[0][1] = marker.getHeight();
                }
                marker = (ScrollingTextWidget) screen.getChildById(20505);
                if (marker != null) {
                    arena.rects[1][0] = marker.getWidth();
                    arena.rects[1][1] = marker.getHeight();
                }
            }
            ScrollList li = screen.getListChild(20501);
            if (li == null) {
                return;
            }
            if (li.selected == null) {
                li.findChildById(0);
            }
            ScrollingTextWidget label = (ScrollingTextWidget) screen.getChildById(20518);
            if (label != null) {
                if (navigator.mode == 0) {
                    label.setText("\u5207\u6362\u89c2\u6218");
                } else {
                    label.setText("\u5207\u6362\u6311\u6218");
                }
            }
            for (int i = 0; i < li.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup) li.getChild(i);
                LayoutGroup playerPanel;
                if (row != null && (playerPanel = (LayoutGroup) row.findChildByTag(20507)) != null) {
                    Hero h = arena.getOpponent(i);
                    row.setTag(h);
                    label = (ScrollingTextWidget) row.findChildByTag(20513);
                    if (label != null) {
                        if (h != null) {
                            label.setVisible(true);
                            if (h.flagByte == 0) {
                                label.setText(TextTable.getText(215));
                            } else if (h.flagByte == ArenaManager.STATE_ACTIVE) {
                                label.setText(TextTable.getText(181));
                            } else {
                                label.setText("");
                            }
                        } else {
                            label.setVisible(false);
                        }
                    }
                    if (h == null) {
                        playerPanel.setVisible(false);
                    } else {
                        playerPanel.setVisible(true);
                        AvatarView iv = (AvatarView) playerPanel.findChildByTag(20508);
                        if (iv != null) {
                            Sprite icon = Sprite.loadIconFresh(h.getCode());
                            icon.setLocked(true);
                            iv.setAnimation(icon);
                        }
                        LabelWidget lw = (LabelWidget) playerPanel.findChildByTag(20509);
                        if (lw != null) {
                            lw.setText(String.valueOf(h.getLevel()));
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20510);
                        if (label != null) {
                            label.setText(GameTables.getJobName(h.getRange()));
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20511);
                        if (label != null) {
                            label.setText(new StringBuffer().append(h.wins).append("").toString());
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20512);
                        if (label != null) {
                            label.setText(new StringBuffer().append(h.winRate).append("%").toString());
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20514);
                        if (label != null) {
                            label.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(h.getLevel()).append("").toString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private static void fillList(Vector items, ScrollList list, LayoutGroup template, ScrollingTextWidget headerTemplate, String headerText) {
        int i;
        if (items == null || items.size() <= 0) {
            return;
        }
        final ScrollingTextWidget header = (ScrollingTextWidget)headerTemplate.copy();
        header.setText(headerText);
        list.addChild(header);
        for (i = 0; i < items.size(); ++i) {
            final UnitCard card = (UnitCard)items.elementAt(i);
            if (card != null) {
                final LayoutGroup row = (LayoutGroup)template.copy();
                row.setTag(card);
                final ScrollingTextWidget name = (ScrollingTextWidget)row.findChildByTag(13503);
                if (name != null) {
                    name.setRenderer(card.getTitle());
                }
                list.addChild(row);
            }
        }
    }

    public static void openBattleView(final WarBattle war) {
        if (war == null) {
            return;
        }
        war.prepare();
        final ScreenBuilder screen = forId(143);
        PageNavigator.create(screen).setWarBattle(war);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        fillDetailView(screen);
        push(screen);
    }

    public static void fillDetailView(final ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            final PageNavigator pager = screen.getRenderer();
            if (pager == null) {
                return;
            }
            final WarBattle war = pager.getWarBattle();
            if (war == null) {
                return;
            }
            final ScrollList modeList = screen.getListChild(14305);
            if (modeList == null) {
                return;
            }
            if (modeList.selected == null) {
                modeList.findChildById(0);
            }
            final int mode = modeList.selected.getExtraValue();
            final ScrollList list = screen.getListChild(14304);
            if (list == null) {
                return;
            }
            list.removeAllChildren();
            final ScrollingTextWidget t1 = (ScrollingTextWidget)screen.getChildById(14301);
            final ScrollingTextWidget t2 = (ScrollingTextWidget)screen.getChildById(14302);
            final ScrollingTextWidget t3 = (ScrollingTextWidget)screen.getChildById(14303);
            if (mode == 14306) {
                if (t1 != null) {
                    t1.setText("\u4f4d\u7f6e");
                }
                if (t2 != null) {
                    t2.setText("\u8010\u4e45");
                }
                if (t3 != null) {
                    t3.setText("\u519b\u961f/\u58eb\u5175");
                }
                final LayoutGroup template = (LayoutGroup)screen.getChildById(14308);
                if (template == null) {
                    return;
                }
                for (int j = 0; j < war.fortresses.length; ++j) {
                    final LayoutGroup row = (LayoutGroup)template.copy();
                    final UnitStats en = war.fortresses[j];
                    if (en == null) {
                        continue;
                    }
                    final ScrollingTextWidget place = (ScrollingTextWidget)row.findChildByTag(14309);
                    if (place != null) {
                        place.setText(en.typeName);
                    }
                    final ScrollingTextWidget status = (ScrollingTextWidget)row.findChildByTag(14310);
                    if (status != null) {
                        status.setText(en.getHpText());
                    }
                    final ScrollingTextWidget hp = (ScrollingTextWidget)row.findChildByTag(14311);
                    if (hp != null) {
                        hp.setText(en.rank + "/" + en.kind);
                    }
                    list.addChild(row);
                }
            }
            else if (mode == 14316) {
                if (t1 != null) {
                    t1.setText("\u56de\u5408\u6218\u51b5");
                }
                if (t2 != null) {
                    t2.setText("");
                }
                if (t3 != null) {
                    t3.setText("");
                }
                final ScrollTextPanel template2 = (ScrollTextPanel)screen.getChildById(14317);
                if (template2 == null) {
                    return;
                }
                if (war.logLines == null) {
                    return;
                }
                for (int k = 0; k < war.logLines.size(); ++k) {
                    final String line = (String)war.logLines.elementAt(k);
                    if (!Util.isEmpty(line)) {
                        final ScrollTextPanel item = (ScrollTextPanel)template2.copy();
                        item.setText(line);
                        list.addChild(item);
                    }
                }
            }
            else if (mode == 14307) {
                if (t1 != null) {
                    t1.setText("\u4f4d\u7f6e");
                }
                if (t2 != null) {
                    t2.setText("\u51fa\u6218\u519b");
                }
                if (t3 != null) {
                    t3.setText("");
                }
                final LayoutGroup template3 = (LayoutGroup)screen.getChildById(14312);
                if (template3 == null) {
                    return;
                }
                if (war.armies == null) {
                    return;
                }
                for (int l = 0; l < war.armies.size(); ++l) {
                    final Roster roster = (Roster)war.armies.elementAt(l);
                    if (roster == null) {
                        continue;
                    }
                    final LayoutGroup row = (LayoutGroup)template3.copy();
                    row.setTag(roster);
                    final ScrollingTextWidget t4 = (ScrollingTextWidget)row.findChildByTag(14313);
                    if (t4 != null) {
                        final String sidePrefix = "\u3010" + WarBattle.getPositionName(roster.type, true) + "\u3011";
                        final String name = GameUtil.fillTemplate("\u3010%U\u4eba\u3011%U", new String[] { roster.mode + "", (roster.leader != null) ? roster.leader.getName() : "\u672a\u77e5" });
                        t4.setText(sidePrefix + " " + name);
                    }
                    list.addChild(row);
                }
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            list.updateAndLayout();
        }
        catch (Exception ex) {}
    }

    public static void openOfficerView() {
        final Kingdom kingdom = Kingdom.loadSelf();
        if (kingdom == null) {
            return;
        }
        final ScreenBuilder screen = forId(136);
        PageNavigator.create(screen).setKingdomHandler(kingdom);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        bindOfficerDetail(screen, kingdom, true);
        push(screen);
    }

    public static void bindOfficerDetail(final ScreenBuilder screen, final Kingdom kingdom, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            Widget page = null;
            final LayoutGroup groupHost = screen.container;
            groupHost.removeChild(screen.getChildById(13631), false);
            groupHost.removeChild(screen.getChildById(13809), false);
            groupHost.removeChild(screen.getChildById(13906), false);
            int mode = 13623;
            final ScrollList tabList = screen.getListChild(13630);
            if (tabList != null && tabList.selected != null) {
                mode = tabList.selected.getExtraValue();
            }
            if (tabList != null) {
                tabList.setSelected(tabList.findChildByTag(mode));
            }
            switch (mode) {
                case 13623: {
                    page = screen.getChildById(13631);
                    groupHost.addChild(page);
                    break;
                }
                case 13624: {
                    page = screen.getChildById(13809);
                    if (page == null) {
                        // the page is built on first use
                        final ScreenBuilder builder = forId(138);
                        screen.copyChildren(builder);
                        page = screen.getChildById(13809);
                    }
                    groupHost.addChild(page);
                    break;
                }
                case 13625: {
                    page = screen.getChildById(13906);
                    if (page == null) {
                        final ScreenBuilder builder = forId(139);
                        screen.copyChildren(builder);
                        page = screen.getChildById(13906);
                    }
                    groupHost.addChild(page);
                    break;
                }
            }
            switch (mode) {
                case 13623: {
                    fillOfficerStats(screen, kingdom);
                    break;
                }
                case 13625: {
                    bindTroopList(screen, kingdom, true);
                    break;
                }
                case 13624: {
                    bindFilterView(screen, kingdom);
                    break;
                }
            }
            screen.layout();
        }
        catch (Exception ex) {}
    }

    public static void bindFilterView(final ScreenBuilder screen, final Kingdom kingdom) {
        if (screen == null || kingdom == null) {
            return;
        }
        try {
            final PageNavigator pager = screen.getRenderer();
            if (pager == null) {
                return;
            }
            final boolean byField = kingdom.mode != 1;
            final LayoutGroup buttonsByField = (LayoutGroup)screen.getChildById(13802);
            if (buttonsByField != null) {
                buttonsByField.setVisible(!byField);
            }
            final LayoutGroup buttonsByRange = (LayoutGroup)screen.getChildById(13804);
            if (buttonsByRange != null) {
                buttonsByRange.setVisible(byField);
            }
            final ScrollList rangeList = screen.getListChild(13813);
            if (rangeList != null) {
                rangeList.findChildById(kingdom.mode - 1);
            }
            final ScrollingTextWidget filterText = (ScrollingTextWidget)screen.getChildById(13803);
            if (filterText != null) {
                String filterDesc = "\u7b5b\u9009";
                if (kingdom.subMode >= 0) {
                    filterDesc = GameTables.getRankName(kingdom.subMode);
                }
                filterText.setText(filterDesc);
            }
            final LayoutGroup listTemplate = byField ? ((LayoutGroup)screen.getChildById(13808)) : ((LayoutGroup)screen.getChildById(13807));
            final ScrollList officerList = screen.getListChild(13801);
            if (officerList != null) {
                officerList.replaceChildren(listTemplate);
                pager.setPageSize(officerList.getChildCount());
                for (int y = 0; y < officerList.getChildCount(); ++y) {
                    PlayerProfile officer = kingdom.getOfficial(y);
                    if (officer != null && officer.hasFlag(64)) {
                        officer = null;
                    }
                    final LayoutGroup item = (LayoutGroup)officerList.getChild(y);
                    if (item != null) {
                        item.setTag(officer);
                    }
                    fillDetail(item, officer, -1);
                }
                if (officerList.selected == null) {
                    officerList.findChildById(0);
                }
            }
        }
        catch (Exception ex) {}
    }

    public static void bindTroopList(final ScreenBuilder screen, final Kingdom kingdom, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            fillOfficerStats(screen, kingdom);
            final ScrollList list = screen.getListChild(13901);
            if (list != null) {
                for (int y = 0; y < list.getChildCount(); ++y) {
                    final UnitStats unit = kingdom.getHeroAt(y);
                    if (unit == null) {
                        continue;
                    }
                    final LayoutGroup item = (LayoutGroup)list.getChild(y);
                    if (item == null) {
                        continue;
                    }
                    item.setTag(unit);
                    final ScrollingTextWidget name = (ScrollingTextWidget)item.findChildByTag(13903);
                    if (name != null) {
                        name.setText((unit != null) ? unit.getLabel() : "");
                    }
                    final ScrollingTextWidget small = (ScrollingTextWidget)item.findChildByTag(13905);
                    if (small != null) {
                        small.setVisible(unit != null && unit.successor != null);
                    }
                    final ScrollingTextWidget large = (ScrollingTextWidget)item.findChildByTag(13904);
                    if (large != null) {
                        large.setVisible(unit != null);
                    }
                }
                if (list.selected == null) {
                    list.findChildById(0);
                }
            }
        }
        catch (Exception ex) {}
    }

    public static void fillOfficerStats(final ScreenBuilder screen, final Kingdom kingdom) {
        if (screen == null) {
            return;
        }
        if (kingdom == null) {
            return;
        }
        try {
            Widget w = null;
            w = screen.getChildById(13601);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.name);
            }
            w = screen.getChildById(13602);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.kingName);
            }
            w = screen.getChildById(13603);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(GameUtil.fillPlaceholder(TextTable.getText(177), kingdom.age + ""));
            }
            w = screen.getChildById(13604);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getAllianceName());
            }
            w = screen.getChildById(13605);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.unionLevel + "");
            }
            w = screen.getChildById(13606);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.militaryPower + "");
            }
            w = screen.getChildById(13607);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.heroCount + "");
            }
            w = screen.getChildById(13608);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.soldiers + " / " + kingdom.horses);
            }
            w = screen.getChildById(13609);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.carts + " / " + kingdom.ships);
            }
            w = screen.getChildById(13610);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.defense + "");
            }
            w = screen.getChildById(13611);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.morale + "%");
            }
            w = screen.getChildById(13612);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getEnemyName());
            }
            w = screen.getChildById(13613);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getWarTimeLeft());
            }
            w = screen.getChildById(13614);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getGoldStakeText());
            }
            w = screen.getChildById(13615);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getCopperStakeText());
            }
            w = screen.getChildById(13617);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getGoldText());
            }
            w = screen.getChildById(13618);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getGrainText());
            }
            w = screen.getChildById(13619);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getCopperText());
            }
            w = screen.getChildById(13620);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getWoodText());
            }
            w = screen.getChildById(13621);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getStoneText());
            }
            w = screen.getChildById(13622);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getIronText());
            }
            w = screen.getChildById(13632);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.scrollCount + "");
            }
        }
        catch (Exception ex) {}
    }

    public static void openNationView(final ScreenBuilder anchor, final UnitStats en) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (en == null || en.successor == null) {
            return;
        }
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        Util.addOption(labels, TextTable.getText(140), ids, 30103);
        Util.addOption(labels, TextTable.getText(4), ids, -1);
        createTitledMenu(en.successor.describe(true), Util.toStringArray(labels), ids, ActionHandler.getRenderer(), (byte)21, anchor);
    }

    public static void fillFilterOptions(final ScreenBuilder anchor) {
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        labels.addElement("\u5168\u90e8");
        ids.addElement(new Integer(-1));
        Util.addOption(labels, GameTables.getRankName((byte)10), ids, 10);
        Util.addOption(labels, GameTables.getRankName((byte)11), ids, 11);
        Util.addOption(labels, GameTables.getRankName((byte)5), ids, 5);
        Util.addOption(labels, GameTables.getRankName((byte)6), ids, 6);
        Util.addOption(labels, GameTables.getRankName((byte)7), ids, 7);
        Util.addOption(labels, GameTables.getRankName((byte)9), ids, 9);
        Util.addOption(labels, TextTable.getText(4), ids, -1);
        createSimpleItem(Util.toStringArray(labels), ids, -1, ActionHandler.getRenderer(), (short)29, anchor);
    }

    public static void openCityView() {
        final Unit2 player = GameActions.player;
        if (player == null) {
            return;
        }
        final ScreenBuilder screen = forId(141);
        final PageNavigator pager = PageNavigator.create(screen);
        final Kingdom kingdom = new Kingdom(player.getCount());
        pager.setKingdomHandler(kingdom);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        screen.copyChildren(forId(142));
        final ScrollList command = screen.getListChild(14101);
        if (command == null) {
            return;
        }
        command.findChildById(0);
        if (command.selected == null) {
            return;
        }
        LayoutGroup gp = null;
        final LayoutGroup gp2 = screen.getListChild(14205);
        Widget w = screen.getChildById(14103);
        if (w != null && gp2 != null) {
            pager.initPages(w.getExtraValue(), gp2.getChildCount(), 0, null);
        }
        w = screen.getChildById(14104);
        if (w != null && gp2 != null) {
            pager.initPages(w.getExtraValue(), gp2.getChildCount(), 0, null);
        }
        w = screen.getChildById(14105);
        if (w != null && (gp = screen.getListChild(14206)) != null) {
            pager.initPages(w.getExtraValue(), gp.getChildCount(), 0, null);
        }
        ActionHandler.onTabSelected(screen, command.selected.getExtraValue());
        push(screen);
    }

    public static void bindFactionView(final ScreenBuilder screen, final Kingdom k, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            final LayoutGroup groupHost = screen.container;
            if (needLayout) {
                groupHost.removeChild(screen.getChildById(14201), false);
                groupHost.removeChild(screen.getChildById(14207), false);
                groupHost.removeChild(screen.getChildById(14205), false);
                groupHost.removeChild(screen.getChildById(14206), false);
            }
            int mode = 14102;
            final ScrollList tabList = screen.getListChild(14101);
            if (tabList != null && tabList.selected != null) {
                mode = tabList.selected.getExtraValue();
            }
            if (tabList != null) {
                tabList.setSelected(tabList.findChildByTag(mode));
            }
            if (needLayout) {
                switch (mode) {
                    case 14102: {
                        groupHost.addChild(screen.getChildById(14201));
                        groupHost.addChild(screen.getChildById(14207));
                        break;
                    }
                    case 14103:
                    case 14104: {
                        groupHost.addChild(screen.getChildById(14205));
                        break;
                    }
                    case 14105: {
                        groupHost.addChild(screen.getChildById(14206));
                        break;
                    }
                }
            }
            switch (mode) {
                case 14102: {
                    // own faction: member list when the kingdom belongs to one, else the creation hint
                    try {
                        final LayoutGroup newRow = (LayoutGroup)screen.getChildById(14106);
                        if (newRow != null) {
                            newRow.setVisible(false);
                        }
                        final boolean inFaction = k.allianceId > 0L;
                        final LayoutGroup memberPanel = (LayoutGroup)screen.getChildById(14201);
                        if (memberPanel != null) {
                            memberPanel.setVisible(inFaction);
                        }
                        final LayoutGroup noFactionPanel = (LayoutGroup)screen.getChildById(14207);
                        if (noFactionPanel != null) {
                            noFactionPanel.setVisible(!inFaction);
                        }
                        if (inFaction) {
                            final ScrollingTextWidget factionName = (ScrollingTextWidget)screen.getChildById(14203);
                            if (factionName != null) {
                                factionName.setText(k.allianceName);
                            }
                            final LayoutGroup rowTemplate = (LayoutGroup)screen.getChildById(14215);
                            final ScrollList memberList = screen.getListChild(14202);
                            if (memberList != null && rowTemplate != null) {
                                memberList.removeAllChildren();
                                for (int m = 0; k.vassals != null && m < k.vassals.size(); ++m) {
                                    if (Util.isOutOfRange(m, k.vassals)) {
                                        continue;
                                    }
                                    final Kingdom member = (Kingdom)k.vassals.elementAt(m);
                                    if (member == null) {
                                        continue;
                                    }
                                    final LayoutGroup row = (LayoutGroup)rowTemplate.copy();
                                    row.setTag(member);
                                    final ScrollingTextWidget memberName = (ScrollingTextWidget)row.findChildByTag(14216);
                                    if (memberName != null) {
                                        memberName.setText(member.getNameWithStatus());
                                    }
                                    final ScrollingTextWidget lastSeen = (ScrollingTextWidget)row.findChildByTag(14217);
                                    if (lastSeen != null) {
                                        lastSeen.setVisible(!member.isApplyingWar());
                                        lastSeen.setText(Kingdom.getStatusName(member.getWarState()));
                                    }
                                    final ScrollingTextWidget onlineMark = (ScrollingTextWidget)row.findChildByTag(14218);
                                    if (onlineMark != null) {
                                        onlineMark.setVisible(member.isApplyingWar());
                                    }
                                    final ScrollingTextWidget onlineText = (ScrollingTextWidget)row.findChildByTag(14219);
                                    if (onlineText != null) {
                                        onlineText.setVisible(member.isApplyingWar());
                                    }
                                    memberList.addChild(row);
                                }
                                memberList.updateAndLayout();
                                if (memberList.selected == null) {
                                    memberList.findChildById(0);
                                }
                            }
                        }
                        else {
                            final ScrollTextPanel hint = (ScrollTextPanel)screen.getChildById(14208);
                            if (hint != null) {
                                hint.setText(GameUtil.fillTemplate("\u60a8\u7684\u56fd\u5bb6\u5e76\u4e0d\u5c5e\u4e8e\u4efb\u4f55\u52bf\u529b\u3002\u60a8\u53ef\u4ee5\u521b\u5efa\u81ea\u5df1\u7684\u52bf\u529b\uff0c\u6216\u8005\u901a\u8fc7\u201c\u5176\u5b83\u52bf\u529b\u201d\u9009\u62e9\u4e00\u4e2a\u9002\u5408\u81ea\u5df1\u7684\u52bf\u529b\u52a0\u5165\u3002\uff08\u52a0\u5165\u52bf\u529b\u9700\u8981\u56fd\u5bb6\u7b49\u7ea7\u8fbe\u52305\u7ea7\u6216\u4ee5\u4e0a\uff09\n\n\u521b\u5efa\u52bf\u529b\u9700\u56fd\u5bb6\u56fd\u5e93\u652f\u4ed8\uff1a\uff08\u56fd\u5bb6\u7b49\u7ea78\u7ea7\u6216\u4ee5\u4e0a\uff09\n%U\u6307\u4ee4\u4e66%U",
                                        new String[] {
                                            ColorText.wrapColor("\u9ec4\u91d1" + 100, 16776960) + "  "
                                                    + ColorText.wrapColor("\u94dc\u5e01" + 1000000, 12867346) + "  ",
                                            5 + "" }));
                            }
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 14103: {
                    fillFactionList(screen, k.candidates);
                    break;
                }
                case 14104: {
                    fillFactionList(screen, k.minions);
                    break;
                }
                case 14105: {
                    refreshSlots(screen, k);
                    break;
                }
            }
            if (needLayout) {
                screen.layout();
            }
        }
        catch (Exception ex) {}
    }

    private static void fillFactionList(final ScreenBuilder screen, final Vector factions) {
        if (screen == null) {
            return;
        }
        try {
            final LayoutGroup newRow = (LayoutGroup)screen.getChildById(14106);
            if (newRow != null) {
                newRow.setVisible(true);
            }
            final ScrollList list = screen.getListChild(14205);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            LayoutGroup item = null;
            for (int i = 0; i < list.getChildCount(); ++i) {
                item = (LayoutGroup)list.getChild(i);
                if (item == null) {
                    continue;
                }
                final Kingdom faction = Util.isOutOfRange(i, factions) ? null : ((Kingdom)factions.elementAt(i));
                item.setTag(faction);
                for (int j = 0; j < item.getChildCount(); ++j) {
                    item.getChild(j).setVisible(faction != null);
                }
                if (faction == null) {
                    continue;
                }
                final ScrollingTextWidget t = (ScrollingTextWidget)item.findChildByTag(14211);
                if (t != null) {
                    t.setText(faction.attackerName);
                }
                final ScrollingTextWidget t2 = (ScrollingTextWidget)item.findChildByTag(14213);
                if (t2 != null) {
                    t2.setText(faction.defenderName);
                }
                final ScrollingTextWidget t3 = (ScrollingTextWidget)item.findChildByTag(14214);
                if (t3 == null) {
                    continue;
                }
                t3.setText(faction.timeText);
            }
        }
        catch (Exception ex) {}
    }

    private static void refreshSlots(ScreenBuilder presenter, Kingdom entry) {
        if (presenter == null) {
            return;
        }
        try {
            LayoutGroup root = (LayoutGroup) presenter.getChildById(14106);
            if (root != null) {
                root.setVisible(true);
            }
            ScrollList list = presenter.getListChild(14206);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            for (int idx = 0; idx < list.getChildCount(); ++idx) {
                LayoutGroup child = (LayoutGroup) list.getChild(idx);
                if (child == null) continue;
                Kingdom item = null;
                if (!Util.isOutOfRange(idx, entry.alliances)) {
                    item = (Kingdom) entry.alliances.elementAt(idx);
                }
                child.setTag(item);
                ScrollingTextWidget label = (ScrollingTextWidget) child.findChildByTag(14222);
                if (label != null) {
                    label.setText(item != null ? item.getDescription() : "");
                }
                ScrollingTextWidget icon = (ScrollingTextWidget) child.findChildByTag(14223);
                if (icon != null) {
                    icon.setVisible(item != null);
                }
                ScrollingTextWidget status = (ScrollingTextWidget) child.findChildByTag(14224);
                if (status == null) continue;
                status.setVisible(item != null);
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void showDiplomacyMenu(Kingdom entry, ScreenBuilder parentMenu) {
        byte stance;
        String title = "";
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        if (entry != null) {
            stance = entry.getWarState();
            title = entry.getStatusText();
            Util.addOption(labels, entry.name, values, 14220);
            if (stance == 2 || stance == 3) {
                String hostile = GameUtil.fillPlaceholder("%U(\u654c)", entry.enemyName);
                Util.addOption(labels, hostile, values, 14290);
            }
            if (stance == 2) {
                Util.addOption(labels, "\u7533\u8bf7\u63f4\u519b", values, 30110);
            }
            if (!entry.hasFlag(4194304)) {
                if (GameActions.isPlayerBusy((byte) 1)) {
                    Util.addOption(labels, "\u8e22\u51fa\u52bf\u529b", values, 30107);
                    Util.addOption(labels, "\u8f6c\u8ba9\u76df\u4e3b", values, 30108);
                }
            } else {
                Util.addOption(labels, "\u540c\u610f\u7533\u8bf7", values, 14218);
                Util.addOption(labels, "\u62d2\u7edd\u7533\u8bf7", values, 14219);
            }
        }
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createTitledMenu(title, Util.toStringArray(labels), values, ActionHandler.getInstance(), (byte) 23, parentMenu);
    }

    public static void showTargetList(Kingdom entry) {
        if (entry == null) {
            return;
        }
        if (entry.vassals == null || entry.vassals.isEmpty()) {
            return;
        }
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        for (int idx = 0; idx < entry.vassals.size(); ++idx) {
            Kingdom vassal = (Kingdom) entry.vassals.elementAt(idx);
            if (vassal == null) continue;
            Util.addOption(labels, vassal.getNameWithStatus(), values, vassal.kingdomId);
        }
        ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1, ActionHandler.getInstance(), (short) 31, null);
    }

    public static void showAttackDefendMenu(Kingdom entry, ScreenBuilder parentMenu) {
        if (entry == null) {
            return;
        }
        if (parentMenu == null) {
            return;
        }
        PageNavigator pager = parentMenu.getRenderer();
        if (pager == null) {
            return;
        }
        String title = entry.describeWarDetail();
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, GameUtil.fillPlaceholder("%U (\u653b)", entry.attackerName), values, entry.attackerId);
        Util.addOption(labels, GameUtil.fillPlaceholder("%U (\u5b88)", entry.defenderName), values, entry.targetId);
        if (entry.targetId > 0) {
            labels.addElement("\u7533\u8bf7\u63f4\u519b");
            values.addElement(new Integer(-10));
        }
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createTitledMenu(title, Util.toStringArray(labels), values, ActionHandler.getInstance(), (byte) 24, parentMenu);
    }

    public static void showWarDeclare(ScreenBuilder parentMenu, Kingdom entry) {
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, "\u6b63\u5f0f\u5ba3\u6218", values, 30111);
        Util.addOption(labels, "\u56fd\u6218\u6f14\u4e60", values, 30112);
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder output = ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1, ActionHandler.getInstance(), (short) 33, parentMenu);
        PageNavigator pager = PageNavigator.create(output);
        pager.setKingdomHandler(entry);
    }

    public static void openPage(byte pageType) {
        ScreenBuilder presenter = ScreenBuilder.forId(140);
        PageNavigator pager = PageNavigator.create(presenter);
        presenter.kind = pageType;
        pager.setKingdomHandler(new Kingdom(-1));
        LayoutGroup slots = presenter.getListChild(14007);
        if (slots == null) {
            return;
        }
        ScrollList tabs = presenter.getListChild(14001);
        if (tabs == null) {
            return;
        }
        if (pageType == 1) {
            Widget tip = tabs.findChildByTag(14003);
            if (tip != null) {
                tip.setVisible(false);
            }
            if ((tip = tabs.findChildByTag(14004)) != null) {
                tip.setVisible(false);
            }
            tabs.setSelected(tabs.findChildByTag(14002));
        }
        int capacity = slots.getChildCount();
        for (int idx = 0; idx < tabs.getChildCount(); ++idx) {
            int tabId = tabs.getChild(idx).getExtraValue();
            pager.initPages(tabId, capacity, 0, null);
        }
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
        if (tabs.selected == null) {
            tabs.findChildById(0);
        }
        ActionHandler.executeMenuCommand(presenter, tabs.selected.getExtraValue());
    }

    public static void refreshSubList(ScreenBuilder screen, Kingdom entry, boolean dirty) {
        if (screen == null) {
            return;
        }
        try {
            LayoutGroup root = screen.container;
            if (dirty) {
                root.removeChild(screen.getChildById(14005), false);
                root.removeChild(screen.getChildById(14006), false);
            }
            int selectedTab = 14002;
            ScrollList tabs = screen.getListChild(14001);
            if (tabs != null && tabs.selected != null) {
                selectedTab = tabs.selected.getExtraValue();
            }
            if (tabs != null) {
                tabs.setSelected(tabs.findChildByTag(selectedTab));
            }
            if (dirty) {
                switch (selectedTab) {
                    case 14003: 
                    case 14002: {
                        root.addChild(screen.getChildById(14005));
                        break;
                    }
                    case 14004: {
                        root.addChild(screen.getChildById(14006));
                        break;
                    }
                }
                root.updateAndLayout();
            }
            switch (selectedTab) {
                case 14002:
                case 14003: {
                    if (entry != null) {
                        try {
                            ScrollList slots = screen.getListChild(14007);
                            if (slots == null) {
                                break;
                            }
                            Vector members = null;
                            if (selectedTab == 14002) {
                                members = entry.memberList;
                            } else if (selectedTab == 14003) {
                                members = entry.officeList;
                            }
                            for (int idx = 0; idx < slots.getChildCount(); ++idx) {
                                PlayerProfile info = null;
                                if (!Util.isOutOfRange(idx, members)) {
                                    info = (PlayerProfile) members.elementAt(idx);
                                }
                                LayoutGroup cell = (LayoutGroup) slots.getChild(idx);
                                if (cell == null) continue;
                                cell.setTag(info);
                                ScrollingTextWidget primaryTag = (ScrollingTextWidget) cell.findChildByTag(14009);
                                if (primaryTag != null) {
                                    primaryTag.setText(info != null ? info.getName() : "");
                                }
                                ScrollingTextWidget subTag = (ScrollingTextWidget) cell.findChildByTag(14010);
                                if (subTag != null) {
                                    subTag.setText(info != null ? info.progressText : "");
                                }
                            }
                            if (slots.selected == null) {
                                slots.findChildById(0);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case 14004: {
                    if (entry != null) {
                        try {
                            ScrollList slots = screen.getListChild(14007);
                            if (slots == null) {
                                break;
                            }
                            Vector territories = entry.territoryList;
                            for (int idx = 0; idx < slots.getChildCount(); ++idx) {
                                Kingdom node = null;
                                if (!Util.isOutOfRange(idx, territories)) {
                                    node = (Kingdom) territories.elementAt(idx);
                                }
                                LayoutGroup cell = (LayoutGroup) slots.getChild(idx);
                                if (cell == null) continue;
                                cell.setTag(node);
                                ScrollingTextWidget primaryTag = (ScrollingTextWidget) cell.findChildByTag(14009);
                                if (primaryTag != null) {
                                    primaryTag.setText(node != null ? node.name + "( " + GameUtil.fillPlaceholder(TextTable.getText(177), node.getLevelPlusOne() + "") + " )" : "");
                                }
                                ScrollingTextWidget subTag = (ScrollingTextWidget) cell.findChildByTag(14010);
                                if (subTag != null) {
                                    subTag.setText(node != null ? node.guardLabel : "");
                                }
                            }
                            if (slots.selected == null) {
                                slots.findChildById(0);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
            }
            if (dirty) {
                screen.layout();
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void showNationMenu(ScreenBuilder parentMenu, Kingdom entry) {
        if (parentMenu == null) {
            return;
        }
        if (entry == null) {
            return;
        }
        PageNavigator pager = parentMenu.getRenderer();
        if (pager == null) {
            return;
        }
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, "\u67e5\u770b\u56fd\u5bb6", values, 14090);
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1, ActionHandler.getInstance(), (short) 34, parentMenu);
    }

    public static void openProfile(MailItem entry) {
        ScreenBuilder presenter = ScreenBuilder.forId(116);
        if (entry == null || presenter.container == null) {
            ScreenBuilder.openRechargeMenu();
            return;
        }
        PageNavigator pager = PageNavigator.create(presenter);
        pager.setMailItem(entry);
        Tooltip tip = new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true);
        presenter.container.setTag(tip);
        ScreenBuilder.refreshDetail(presenter, 0, false);
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
    }

    public static void refreshDetail(ScreenBuilder presenter, int widgetId, boolean showTip) {
        if (presenter == null) {
            return;
        }
        try {
            PageNavigator pager = presenter.getRenderer();
            if (pager == null) {
                return;
            }
            Hero player = GameActions.player;
            if (player == null) {
                return;
            }
            MailItem mission = pager.getMailItem();
            Vector missionList = mission.entries;
            MailItem firstMission = null;
            if (!missionList.isEmpty()) {
                firstMission = (MailItem) missionList.elementAt(0);
            }
            GameItem getGrowRideItem = mission.attachment;
            GameItem getTowrideItem = mission.returnAttachment;
            ItemBox petItem = mission.icon;
            ScrollingTextWidget missionName = (ScrollingTextWidget) presenter.getChildById(11601);
            if (missionName != null) {
                missionName.setText(mission != null ? mission.name : "");
            }
            ScrollingTextWidget missionDesc = (ScrollingTextWidget) presenter.getChildById(11609);
            if (missionDesc != null) {
                missionDesc.setText(mission != null ? mission.description : "");
            }
            ScrollTextPanel rewardName = (ScrollTextPanel) presenter.getChildById(11614);
            if (rewardName != null) {
                rewardName.setText(mission != null ? mission.name : "");
            }
            ScrollTextPanel rewardDesc = (ScrollTextPanel) presenter.getChildById(11615);
            if (rewardDesc != null) {
                rewardDesc.setText(mission != null ? mission.description : "");
            }
            ScrollingTextWidget rewardCoin = (ScrollingTextWidget) presenter.getChildById(11606);
            if (rewardCoin != null) {
                rewardCoin.setText(mission.id + " \u5143");
            }
            ScrollingTextWidget rewardExp = (ScrollingTextWidget) presenter.getChildById(11607);
            if (rewardExp != null) {
                if (mission.level == 0) {
                    if (firstMission != null) {
                        rewardExp.setText(mission.id + " / " + firstMission.entryValue);
                    } else {
                        rewardExp.setText(mission.id + " /" + " --");
                    }
                } else if (mission.level > 0) {
                    if (firstMission != null) {
                        rewardExp.setText(mission.id + " / " + firstMission.entryValue);
                    } else {
                        rewardExp.setText(mission.id + " / " + mission.level);
                    }
                }
            }
            ScrollingTextWidget rewardInfo = (ScrollingTextWidget) presenter.getChildById(11608);
            if (rewardInfo != null) {
                if (firstMission != null && mission.id >= firstMission.entryValue && firstMission.entryValue > 0) {
                    rewardInfo.setText("\u9886\u5956");
                } else {
                    rewardInfo.setText("\u5f85\u9886\u5956");
                }
            }
            ScrollingTextWidget rewardState = (ScrollingTextWidget) presenter.getChildById(11610);
            if (rewardState != null) {
                rewardState.setVisible(true);
            }
            ScrollingTextWidget progressLabel = (ScrollingTextWidget) presenter.getChildById(11622);
            if (progressLabel != null) {
                progressLabel.setText(mission != null ? mission.price + "" : "");
            }
            ScrollingTextWidget progressValue = (ScrollingTextWidget) presenter.getChildById(11624);
            if (progressValue != null) {
                String extra = " --";
                if (mission.count > 0) {
                    extra = mission.count + "";
                }
                progressValue.setText(mission != null ? mission.id + " /" + extra : "");
            }
            GaugeBar progressBar = (GaugeBar) presenter.getChildById(11623);
            if (progressBar != null) {
                progressBar.setValue(mission.count, mission.id);
            }
            LayoutGroup slotList = presenter.getListChild(11602);
            if (slotList == null) {
                return;
            }
            LayoutGroup slotGroup = (LayoutGroup) slotList.getChild(1);
            if (slotGroup != null) {
                Hero hero = player;
                AvatarView slotIcon = (AvatarView) slotGroup.findChildByTag(11604);
                if (slotIcon != null && getGrowRideItem != null) {
                    Sprite slotTile = Hero.makeVariant(hero, getGrowRideItem);
                    slotIcon.setAnimation(slotTile);
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup.findChildByTag(11613);
                if (slotText != null && getGrowRideItem != null) {
                    slotText.setText("\u5750\u9a91");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup.findChildByTag(11605);
                if (slotTitle != null && getGrowRideItem != null) {
                    slotTitle.setText(getGrowRideItem.itemName);
                }
            }
            LayoutGroup slotGroup2 = (LayoutGroup) slotList.getChild(0);
            if (slotGroup2 != null) {
                AvatarView slotIcon = (AvatarView) slotGroup2.findChildByTag(11604);
                if (slotIcon != null && petItem != null && petItem.getCode() > 0) {
                    Sprite slotTile = Sprite.loadTile(petItem.getCode(), false);
                    if (slotTile != null) {
                        slotIcon.setAnimation(slotTile);
                    }
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup2.findChildByTag(11613);
                if (slotText != null && petItem != null) {
                    slotText.setText("\u5ba0\u7269");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup2.findChildByTag(11605);
                if (slotTitle != null && petItem != null) {
                    slotTitle.setText(petItem.getName());
                }
            }
            LayoutGroup slotGroup3 = (LayoutGroup) slotList.getChild(2);
            if (slotGroup3 != null) {
                AvatarView slotIcon = (AvatarView) slotGroup3.findChildByTag(11604);
                if (slotIcon != null && getTowrideItem != null) {
                    Sprite slotTile = Hero.makeVariant(player, getTowrideItem);
                    slotIcon.setAnimation(slotTile);
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup3.findChildByTag(11613);
                if (slotText != null && getTowrideItem != null) {
                    slotText.setText("\u65f6\u88c5");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup3.findChildByTag(11605);
                if (slotTitle != null && getTowrideItem != null) {
                    slotTitle.setText(getTowrideItem.itemName);
                }
            }
            ScrollList rewardList = presenter.getListChild(11616);
            if (rewardList != null) {
                for (int idx = 0; idx < mission.items.size(); ++idx) {
                    LayoutGroup rewardRow = (LayoutGroup) rewardList.getChild(idx);
                    MailItem rewardItem = (MailItem) mission.items.elementAt(idx);
                    if (rewardRow == null) continue;
                    rewardRow.setTag(rewardItem);
                    StackSlot icon = (StackSlot) rewardRow.findChildByTag(11618);
                    if (icon != null) {
                        GameItem item = null;
                        if (rewardItem != null) {
                            item = rewardItem.extra;
                        }
                        icon.setIndexAndScroll(item != null ? (int) item.colorIndex : -1, item != null ? (int) item.quality : -1);
                        icon.setLevel(item != null ? (int) item.category : -1);
                        icon.setSelected2(rewardItem.isTypeTwo());
                    }
                    icon = (StackSlot) rewardRow.findChildByTag(11620);
                    if (icon != null) {
                        boolean first = false;
                        if (rewardItem != null) {
                            first = rewardItem.isTypeOne();
                        }
                        icon.setVisible(first);
                    }
                    icon = (StackSlot) rewardRow.findChildByTag(11621);
                    if (icon != null) {
                        boolean second = false;
                        if (rewardItem != null) {
                            second = rewardItem.isTypeTwo();
                        }
                        icon.setVisible(second);
                    }
                    ScrollingTextWidget rewardText = (ScrollingTextWidget) rewardRow.findChildByTag(11619);
                    if (rewardText == null) continue;
                    rewardText.setText("");
                }
                if (rewardList.selected == null) {
                    rewardList.findChildById(0);
                }
            }
            if (!showTip) {
                return;
            }
            Tooltip host = (Tooltip) presenter.container.getListener(0);
            if (host == null) {
                return;
            }
            ScrollList slotList2 = presenter.getListChild(11602);
            if (slotList2 == null) {
                return;
            }
            IconWidget selectedSlot = (IconWidget) slotList2.getChild(slotList2.selectedIndex);
            if (selectedSlot != null) {
                String tipText = null;
                if (widgetId == 11611) {
                    tipText = getGrowRideItem != null ? getGrowRideItem.describe(GameActions.player, host.getParam(8)) : null;
                }
                if (widgetId == 11603) {
                    tipText = petItem != null ? petItem.resetHistory() : null;
                }
                if (widgetId == 11612) {
                    tipText = getTowrideItem != null ? getTowrideItem.describe(GameActions.player, host.getParam(8)) : null;
                }
                ScreenBuilder.showAlert(tipText);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    public static void openSlotList() {
        ScreenBuilder presenter = ScreenBuilder.forId(115);
        PageNavigator pager = PageNavigator.create(presenter);
        Achievement data = new Achievement();
        pager.setAchievement(data);
        LayoutGroup slots = presenter.getListChild(11501);
        if (slots == null) {
            return;
        }
        pager.setPageSize(slots.getChildCount());
        pager.reload();
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
    }

    public static void refreshSlotList(ScreenBuilder presenter) {
        if (presenter == null) {
            return;
        }
        try {
            PageNavigator pager = presenter.getRenderer();
            if (pager == null) {
                return;
            }
            Achievement model = pager.getAchievement();
            if (model == null) {
                return;
            }
            ScrollList list = presenter.getListChild(11501);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            ScrollingTextWidget textWidget = null;
            for (int idx = 0; idx < list.getChildCount(); ++idx) {
                LayoutGroup child = (LayoutGroup) list.getChild(idx);
                if (child == null) continue;
                Achievement entry = model.getOther(idx);
                child.setTag(entry);
                textWidget = (ScrollingTextWidget) child.findChildByTag(11503);
                if (textWidget != null) {
                    if (entry != null) {
                        int color = 16776960;
                        if (!entry.needRecharge) {
                            color = 16765054;
                        }
                        textWidget.setRenderer(ColorText.wrapColor(entry.getDisplayName() + entry.info, color));
                        textWidget.setVisible(true);
                    } else {
                        textWidget.setText("");
                        textWidget.setVisible(false);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11504);
                if (textWidget != null) {
                    textWidget.setText(entry != null ? GameUtil.fillPlaceholder("\u6210\u5c31\u70b9:%U", entry.getPoints() + "") : "");
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11505);
                if (textWidget != null) {
                    textWidget.setVisible(false);
                    if (entry != null) {
                        if (entry.category == 109 && entry.hasExtra && entry.extraInfo != null) {
                            textWidget.setRenderer(ColorText.wrapColor(entry.extraInfo.getName(), GameTables.getQualityColor(entry.extraInfo.quality)));
                            textWidget.setVisible(true);
                        } else if (entry.getRewardItem() != null) {
                            textWidget.setRenderer(ColorText.wrapColor(entry.getRewardItem().itemName, GameTables.getQualityColor(entry.getRewardItem().quality)));
                            textWidget.setVisible(true);
                        }
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11508);
                if (textWidget != null) {
                    textWidget.setText(entry != null ? GameUtil.fillPlaceholder("\u7ecf\u9a8c:%U", entry.getExp() + "") : "");
                }
                Widget textTip = (StackSlot) child.findChildByTag(11509);
                if (textTip != null) {
                    textTip.setVisible(false);
                    if (entry != null && entry.getHonor() > 0) {
                        textTip.setVisible(true);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11510);
                if (textWidget != null) {
                    textWidget.setText(entry != null && entry.getHonor() > 0 ? entry.getHonor() + "" : "");
                }
                textTip = (StackSlot) child.findChildByTag(11511);
                if (textTip != null) {
                    textTip.setVisible(false);
                    if (entry != null && entry.getPrestige() > 0) {
                        textTip.setVisible(true);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11512);
                if (textWidget != null) {
                    textWidget.setText(entry != null && entry.getPrestige() > 0 ? entry.getPrestige() + "" : "");
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11514);
                if (textWidget != null) {
                    textWidget.setVisible(entry != null);
                }
                textTip = (ScrollingTextWidget) child.findChildByTag(11513);
                if (textTip != null) {
                    textTip.setVisible(false);
                }
                StackSlot icon = (StackSlot) child.findChildByTag(11507);
                if (icon != null) {
                    icon.setVisible(false);
                    if (entry != null) {
                        if (entry.category == 109) {
                            if (!entry.hasExtra && entry.getRewardItem() != null && entry.hasRewardItem) {
                                icon.setIndexAndScroll(entry.getRewardItem().colorIndex, entry.getRewardItem().quality);
                                icon.setLevel(entry.getRewardItem().category > 1 ? (int) entry.getRewardItem().category : 0);
                                icon.setVisible(true);
                                if (textTip != null) {
                                    textTip.setVisible(true);
                                }
                            }
                        } else if (entry.getRewardItem() != null && entry.hasRewardItem && entry.getRewardItem().typeId != 11 && entry.getRewardItem().typeId != 12) {
                            icon.setIndexAndScroll(entry.getRewardItem().colorIndex, entry.getRewardItem().quality);
                            icon.setLevel(entry.getRewardItem().category > 1 ? (int) entry.getRewardItem().category : 0);
                            icon.setVisible(true);
                            if (textTip != null) {
                                textTip.setVisible(true);
                            }
                        }
                    }
                }
                AvatarView avatar = (AvatarView) child.findChildByTag(11506);
                if (avatar == null) continue;
                avatar.setAnimation((Sprite) null);
                avatar.setVisible(false);
                if (entry == null) continue;
                if (entry.category == 109) {
                    if (!entry.hasExtra || entry.extraInfo == null) continue;
                    avatar.setAnimation(Sprite.loadTile(entry.extraInfo.getCode(), false));
                    avatar.setVisible(true);
                    continue;
                }
                if (entry.getRewardItem() == null || !entry.hasRewardItem || entry.getRewardItem().typeId != 11 && entry.getRewardItem().typeId != 12) continue;
                avatar.setAnimation(Hero.makeVariant(GameActions.player, entry.getRewardItem()));
                avatar.setVisible(true);
            }
        } catch (Exception ex) {
            return;
        }
    }

  public static void updateDetailPanel(ScreenBuilder renderer, boolean flag){
        if(renderer == null)
            return;
        try {
            PageNavigator nav = renderer.getRenderer();
            if (nav == null)
                return;
            TowerChallenge challenge = nav.getTowerChallenge();
            if (challenge == null)
                return;
            Unit2 hero = GameActions.player;
            if (hero == null)
                return;
            Object spare = null;
            ScrollingTextWidget txt = (ScrollingTextWidget) renderer.getChildById(11701);
            if (txt != null)
                txt.setText(challenge.mapData != null ? challenge.mapData.getName() : "");
            txt = (ScrollingTextWidget) renderer.getChildById(11702);
            if(txt != null)
                txt.setText(challenge.mapData != null ? GameTables.getJobName(challenge.mapData.getRange()) : "");
            txt = (ScrollingTextWidget) renderer.getChildById(11703);
            if (txt != null)
                txt.setText(challenge.mapData != null ? challenge.mapData.bonusW + "" : "");
            AvatarView avatar = (AvatarView) renderer.getChildById(11704);
            if (avatar != null) {
                if (flag) {
                    if (hero.canMove()){
                        Sprite g = challenge.mapData != null ? Sprite.copyWithOverlay(challenge.mapData.createGraphic(false), true) : null;
                        avatar.setAnimation(g);
                    }
                    else
                        avatar.setAnimation(Sprite.copyWithOverlay(hero.getGraphic(), true));
                }
                avatar.setEnabled(challenge.mapData != null);
            }
            txt = (ScrollingTextWidget) renderer.getChildById(11705);
            if (txt != null)
                txt.setText(challenge.name);
            txt = (ScrollingTextWidget) renderer.getChildById(11706);
            if (txt != null)
                txt.setText(GameTables.getJobName(challenge.job));
            txt = (ScrollingTextWidget) renderer.getChildById(11707);
            if (txt != null)
                txt.setText(challenge.score + "");
            avatar = (AvatarView) renderer.getChildById(11708);
            if (avatar != null && flag) {
                // Builds a temporary hero only to render its appearance
                Unit2 hero2 = new Hero();
                hero2.setLevel(challenge.level);
                hero2.setCount(challenge.count);
                hero2.setCode(challenge.code);
                Sprite g = Sprite.copyWithOverlay(hero2.createGraphic(false), true);
                avatar.setAnimation(g);
            }
            txt = (ScrollingTextWidget) renderer.getChildById(11712);
            if (txt != null)
                txt.setText(GameUtil.fillPlaceholder("第%U层守护者", challenge.currentFloor + ""));
        } catch (Exception e) {
            return;
        }
    }

  public static void populateEntries(ListEntry group) {
        ScreenBuilder renderer = forId(118);
        ScreenBuilder _renderer = renderer;
        ScreenBuilder scrn = _renderer;
        renderer.context = ActionHandler.getInstance();
        _renderer.layout();
        ListEntry selectedEntry = group;
        if (scrn != null) {
            try {
                ScrollTextPanel tab = (ScrollTextPanel) scrn.getChildById(11806);
                if (tab != null)
                    tab.setText(selectedEntry != null ? selectedEntry.title : "");

                ScrollingTextWidget txt = null;
                Object c = null;
                txt = (ScrollingTextWidget) scrn.getChildById(11807);
                if (txt != null)
                    txt.setText("开通VIP");
                txt = (ScrollingTextWidget) scrn.getChildById(11805);
                if (txt != null)
                    txt.setText("开通VIP");

                ScrollList list = scrn.getListChild(11801);
                if (list != null) {
                    if (list.selected == null)
                        list.findChildById(0);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LayoutGroup row = (LayoutGroup) list.getChild(i);
                        if (row == null) continue;
                        GameItem item = null;
                        item = (GameItem) selectedEntry.items.elementAt(i);
                        if (item != null) {
                            row.setTag(item);
                        }
                        StackSlot slot = (StackSlot) row.findChildByTag(11803);
                        if (slot != null)
                            slot.setIndexAndScroll(item != null ? (int) item.colorIndex : -1, item != null ? (int) item.quality : -1);
                        txt = (ScrollingTextWidget) row.findChildByTag(11804);
                        if (txt != null)
                            txt.setText(item != null ? item.itemName : "");
                    }
                }
            } catch (Exception e) {
            }
        }
        push(_renderer);
    }

  public static void setupComposePanel(ItemBox pet) {
        if (pet == null)
            return;
        ScreenBuilder renderer = forId(121);
        PageNavigator nav = PageNavigator.create(renderer);
        nav.data = new Vector();
        LayoutGroup group = renderer.getListChild(12101);
        if (group == null)
            return;
        nav.setPageSize(group.getChildCount());
        Recipe item2 = null;

        item2 = Recipe.loadDetail(pet);
        if (item2 == null)
            return;
        Vector materials = item2.materials;
        if (materials == null)
            return;
        nav.setAllItems(materials);
        nav.setFlag(true, 2);
        nav.setItem2(item2);
        nav.mode = item2.requiredCount;
        nav.reload();
        renderer.context = ActionHandler.getInstance();
        renderer.layout();
        push(renderer);
    }

  public static void refreshComposeRows(ScreenBuilder renderer) {
        if(renderer == null)
            return;
        try {
            PageNavigator nav = renderer.getRenderer();
            if (nav == null)
                return;
            Recipe item2 = nav.getItem2();
            Vector allItems2 = (Vector) nav.data;
            ScrollList list = renderer.getListChild(12101);
            if (list == null)
                return;
            if (list.selected == null)
                list.findChildById(0);
            StackSlot slot = null;
            ScrollingTextWidget c = null;
            c = (ScrollingTextWidget) renderer.getChildById(12107);
            if (c != null) {
                String header = "";
                if (item2 != null) {
                    String cs2 = item2.requiredCount + "";
                    cs2 = "" + " × " + cs2;
                    int haveCount = 0;
                    if (item2.materials != null && item2.materials.size() > 0) {
                        for (int i = 0; i < item2.materials.size(); i++) {
                            Recipe mat = (Recipe) item2.materials.elementAt(i);
                            if (mat != null && mat.owned)
                                haveCount++;
                        }
                        if (haveCount > 0) {
                            int color = 0xff00;
                            if (haveCount != item2.requiredCount)
                                color = 0xff0000;
                            cs2 += " (" + ColorText.wrapColor(haveCount + "", color) + ")";
                        }
                    }
                    header = GameUtil.fillPlaceholder("选择合成材料 %U", cs2);
                }
                c.setRenderer(header);
            }
            Widget button = (ScrollingTextWidget) renderer.getChildById(12106);
            if (button != null) {
                boolean enabled = item2 != null ? item2.hasEnoughMaterials() : false;
                button.setEnabled(enabled);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup) list.getChild(i);
                if (row == null)
                    continue;
                Recipe i2 = null;
                if (!Util.isOutOfRange(i, allItems2))
                    i2 = (Recipe) allItems2.elementAt(i);

                row.setTag(i2);

                slot = (StackSlot) row.findChildByTag(12103);
                if (slot != null) {
                    boolean selected = i2 != null ? i2.owned : false;
                    slot.setSelected2(selected);
                    slot.setEnabled(i2 != null);
                }
                c = (ScrollingTextWidget) row.findChildByTag(12104);
                if (c != null) {
                    String content = "";
                    if (i2 != null) {
                        content = GameUtil.fillPlaceholder(TextTable.getText(177), i2.kind + "");
                        content += "  " + ColorText.wrapColor(i2.name, GameTables.getQualityColor((int) i2.grade));
                    }
                    c.setRenderer(content);
                }
                button = (ScrollingTextWidget) row.findChildByTag(12105);
                if (button != null) {
                    button.setEnabled(i2 != null);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void setupSelectPage() {
        ScreenBuilder renderer = forId(123);
        PageNavigator pn = PageNavigator.create(renderer);
        ScrollList list = renderer.getListChild(12301);
        if(list == null)
            return;
        pn.setPageSize(list.getChildCount());
        pn.setListing(new Listing());
        renderer.context = ActionHandler.getInstance();
        renderer.layout();
        if(!pn.reload())
            return;
        push(renderer);
    }

    public static void refreshSelectRows(ScreenBuilder renderer) {
        if(renderer == null)
            return;
        try {
            PageNavigator nav = renderer.getRenderer();
            if (nav == null)
                return;
            Listing listing = null;
            listing = nav.getListing();
            if (listing == null)
                return;
            ScrollingTextWidget c = null;
            Object c2 = null;
            ScrollList list = renderer.getListChild(12301);
            if (list == null)
                return;
            if (list.selected == null)
                list.findChildById(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup) list.getChild(i);
                if (row == null)
                    continue;
                Listing rowListing = null;
                rowListing = listing.entries != null && !listing.entries.isEmpty()
                        ? (Util.isOutOfRange(i, listing.entries) ? null : (Listing) listing.entries.elementAt(i))
                        : null;
                row.setTag(rowListing);
                c = (ScrollingTextWidget) row.findChildByTag(12303);
                if (c != null) {
                    String content = "";
                    if (rowListing != null && rowListing.detail != null)
                        content = rowListing.detail.getName();
                    c.setText(content);
                }
                c = (ScrollingTextWidget) row.findChildByTag(12304);
                if (c != null) {
                    String content = "";
                    if (rowListing != null && rowListing.detail != null)
                        content = GameTables.getJobName(rowListing.detail.petType);
                    c.setText(content);
                }
            }
            AvatarView avatar = (AvatarView) renderer.getChildById(12305);
            if (avatar != null) {
                Listing selected = null;
                if (list.selected != null && (selected = (Listing) list.selected.getTag()) != null) {
                    if (selected.detail != null) {
                        Unit2 hero2 = selected.detail;
                        Sprite g = Sprite.copyWithOverlay(hero2.createGraphic(false), false);
                        avatar.setAnimation(g);
                    }
                }
                avatar.setEnabled(selected != null);
            }
            c = (ScrollingTextWidget) renderer.getChildById(12308);
            if (c != null) {
                String content = "";
                if (listing != null) {
                    Vector v = listing.getSlotNames();
                    Listing selected = listing;
                    content = Util.isOutOfRange(selected.kind, v) ? "" : (String) v.elementAt(selected.kind);
                }
                c.setText(content);
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void setupLevelRangePage() {
        ScreenBuilder renderer = forId(124);
        PageNavigator nav = PageNavigator.create(renderer);
        LayoutGroup group = renderer.getListChild(12401);
        if(group == null)
            return;
        nav.setPageSize(group.getChildCount());
        nav.setLevelRange(new LevelRange());
        renderer.context = ActionHandler.getInstance();
        renderer.layout();
        if(!nav.reload())
            return;
        push(renderer);
    }

    public static void refreshLevelRangeRows(ScreenBuilder renderer) {
        if(renderer == null)
            return;
        try {
            PageNavigator nav = renderer.getRenderer();
            if (nav == null)
                return;
            LevelRange range = nav.getLevelRange();
            if (range == null)
                return;
            AvatarView avatar = null;
            ScrollingTextWidget c = null;
            Object c2 = null;
            ScrollList list = renderer.getListChild(12401);
            if(list == null)
                return;
            if(list.selected == null)
                list.findChildById(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup) list.getChild(i);
                if(row == null)
                    continue;
                LevelRange r = null;
                r = range.getEntry(i);
                row.setTag(r);
                c = (ScrollingTextWidget) row.findChildByTag(12403);
                if (c != null) {
                    String content = "";
                    if (r != null && r.detail != null)
                        content = r.detail.itemName;
                    c.setText(content);
                }
                c = (ScrollingTextWidget) row.findChildByTag(12404);
                if (c != null) {
                    String content = "";
                    if (r != null && r.detail != null)
                        content = GameUtil.fillPlaceholder(TextTable.getText(177), r.detail.requiredLevel + "");
                    c.setText(content);
                }
            }
            avatar = (AvatarView) renderer.getChildById(12405);
            if (avatar != null) {
                avatar.setEnabled(false);
                LevelRange selected = null;
                if (list.selected != null && (selected = (LevelRange) list.selected.getTag()) != null && selected.detail != null) {
                    Hero player = GameActions.player;
                    Sprite g = Hero.makeVariant(player, selected.detail);
                    avatar.setAnimation(g);
                    avatar.setEnabled(true);
                }
            }
            c = (ScrollingTextWidget) renderer.getChildById(12408);
            if (c != null) {
                c.setText(range != null ? range.getLabel() : "");
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void setupPlayerInfoPage() {
        Unit2 hero = GameActions.player;
        if(hero == null)
            return;
        ScreenBuilder renderer = forId(125);
        PageNavigator nav = PageNavigator.create(renderer);
        nav.data = new Vector();
        LayoutGroup group = renderer.getListChild(12501);
        if(group == null)
            return;
        nav.setPageSize(group.getChildCount());
        PlayerInfo pi = new PlayerInfo();
        pi.slot = hero.getRange();
        nav.setPlayerInfo(pi);
        renderer.context = ActionHandler.getInstance();
        renderer.layout();
        if(!nav.reload() && pi.parent == null)
            return;
        push(renderer);
    }

    public static void refreshPlayerInfoRows(ScreenBuilder renderer) {
        if(renderer == null)
            return;
        try {
            PageNavigator nav = renderer.getRenderer();
            if (nav == null)
                return;
            PlayerInfo taicang = nav.getPlayerInfo();
            if (taicang == null)
                return;
            Sprite sprite = null;
            AvatarView avatar = null;
            StackSlot slot = null;
            ScrollingTextWidget c = null;
            Object c2 = null;
            LabelWidget b = null;
            LayoutGroup g = null;
            c = (ScrollingTextWidget) renderer.getChildById(12514);
            if(c != null) {
                String name = "";
                if(taicang != null && taicang.parent != null)
                    name = taicang.parent.ownerName;
                c.setText(name);
            }
            slot = (StackSlot) renderer.getChildById(12521);
            if(slot != null && taicang != null && taicang.parent != null) {
                int oc = GameActions.gradeIconIndex(true, taicang.parent.rank);
                slot.setData(UiPainter.sheet2, oc, 0, 3);
            }
            avatar = (AvatarView) renderer.getChildById(12515);
            if(avatar != null) {
                sprite = null;
                if(taicang != null && taicang.parent != null) {
                    sprite = Sprite.load(taicang.parent.ownerId);
                    sprite.setLooping(true);
                    avatar.setAnimation(sprite);
                }
                avatar.setEnabled(sprite != null);
            }
            c = (ScrollingTextWidget) renderer.getChildById(12517);
            if(c != null) {
                String name = "";
                if(taicang != null && taicang.parent != null)
                    name = GameTables.getJobName(taicang.parent.kind);
                c.setText(name);
            }
            c = (ScrollingTextWidget) renderer.getChildById(12518);
            if(c != null) {
                String name = "";
                if(taicang != null && taicang.parent != null)
                    name = taicang.parent.title;
                c.setText(name);
            }
            c = (ScrollingTextWidget) renderer.getChildById(12519);
            if(c != null) {
                String name = "";
                if(taicang != null && taicang.parent != null)
                    name = taicang.parent.flag + "";
                c.setText(name);
            }
            b = (LabelWidget) renderer.getChildById(12516);
            if(b != null) {
                b.setEnabled(false);
                if(taicang != null && taicang.parent != null){
                    b.setText(String.valueOf(taicang.parent.count));
                    b.setEnabled(true);
                }
            }
            b = (LabelWidget) renderer.getChildById(12520);
            if(b != null) {
                b.setEnabled(false);
                if(taicang != null && taicang.parent != null){
                    b.setText(String.valueOf(taicang.parent.rank));
                    b.setEnabled(true);
                }
            }
            slot = (StackSlot) renderer.getChildById(12523);
            if(slot != null) {
                slot.setEnabled(taicang != null && taicang.parent != null);
                if(taicang != null && taicang.parent != null)
                    slot.setLevel(taicang.parent.flag);
            }
            c = (ScrollingTextWidget) renderer.getChildById(12524);
            if(c != null)
                c.setEnabled(taicang != null && taicang.parent != null);
            g = (LayoutGroup) renderer.getChildById(12522);
            if(g != null)
                g.setEnabled(taicang != null);
            c = (ScrollingTextWidget) renderer.getChildById(12526);
            if(c != null) {
                String content = "";
                if(taicang != null) {
                    Vector v = taicang.getSlotNames();
                    PlayerInfo selected = taicang;
                    content = Util.isOutOfRange(selected.slot, v) ? "" : (String) v.elementAt(selected.slot);
                }
                c.setText(content);
            }
            ScrollList list = renderer.getListChild(12501);
            if (list == null)
                return;
            if (list.selected == null)
                list.findChildById(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup) list.getChild(i);
                if (row == null)
                    continue;
                PlayerInfo r = null;
                r = taicang.children == null || taicang.children.isEmpty() ? null : (Util.isOutOfRange(i, taicang.children) ? null : (PlayerInfo) taicang.children.elementAt(i));
                row.setTag(r);
                slot = (StackSlot) row.findChildByTag(12509);
                if(slot != null) {
                    slot.setEnabled(r != null);
                    if(r != null)
                        slot.setLevel(r.flag);
                }
                c = (ScrollingTextWidget) row.findChildByTag(12510);
                if(c != null) {
                    c.setEnabled(r != null);
                }
                g = (LayoutGroup) row.findChildByTag(12513);
                if((g != null)) {
                    g.setEnabled(r != null);
                    c = (ScrollingTextWidget) g.findChildByTag(12503);
                    if(c != null) {
                        String name = "";
                        if(r != null)
                            name = r.ownerName;
                        c.setText(name);
                    }
                    c = (ScrollingTextWidget) g.findChildByTag(12506);
                    if(c != null) {
                        String name = "";
                        if(r != null)
                            name = GameTables.getJobName(r.kind);
                        c.setText(name);
                    }
                    c = (ScrollingTextWidget) g.findChildByTag(12507);
                    if(c != null) {
                        String name = "";
                        if(r != null)
                            name = r.title;
                        c.setText(name);
                    }
                    b = (LabelWidget) g.findChildByTag(12505);
                    if(b != null) {
                        b.setText(String.valueOf(r != null ? (int) r.count : 0));
                        b.setEnabled((r != null));
                    }
                    b = (LabelWidget) g.findChildByTag(12511);
                    if(b != null) {
                        b.setText(String.valueOf(r != null ? (int) r.rank : 0));
                        b.setEnabled((r != null));
                    }
                    avatar = (AvatarView) g.findChildByTag(12504);
                    if(avatar != null) {
                        sprite = null;
                        if(r != null) {
                            sprite = Sprite.load(r.ownerId);
                            sprite.setLooping(true);
                            avatar.setAnimation(sprite);
                        }
                        avatar.setEnabled(sprite != null);
                    }
                    slot = (StackSlot) g.findChildByTag(12512);
                    if(slot != null) {
                        if(r != null) {
                            int oc2 = GameActions.gradeIconIndex(true, r.rank);
                            slot.setData(UiPainter.sheet2, oc2, 0, 3);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void setupServerEntryPage(PlayerInfo ht, ScreenBuilder renderer) {
        if(ht == null || renderer == null)
            return;
        ScreenBuilder r2 = forId(126);
        PageNavigator nav = PageNavigator.create(r2);
        nav.data = new Vector();
        LayoutGroup group = r2.getListChild(12601);
        if(group == null)
            return;
        nav.setPageSize(group.getChildCount());
        ServerEntry se = new ServerEntry();
        se.id = ht.index;
        se.type = ht.kind;
        se.name = ht.ownerName;
        nav.setServerEntry(se);
        r2.parent = renderer;
        r2.context = ActionHandler.getInstance();
        r2.layout();
        nav.reload();
        push(r2);
    }

    public static void refreshEntryRows(ScreenBuilder renderer) {
        if(renderer == null)
            return;
        try {
            PageNavigator nav = renderer.getRenderer();
            if (nav == null)
                return;
            ServerEntry entry = nav.getServerEntry();
            if (entry == null)
                return;
            ScrollingTextWidget c = null;
            Object req = null;
            c = (ScrollingTextWidget) renderer.getChildById(12603);
            if (c != null) {
                String cs1 = "";
                if (entry != null)
                    cs1 = entry.name;
                c.setText(cs1);
            }
            ScrollTextPanel b3 = (ScrollTextPanel) renderer.getChildById(12604);
            if (b3 != null) {
                String cs1 = "";
                if (entry != null)
                    cs1 = entry.message;
                b3.setText(cs1);
            }
            ScrollList list = renderer.getListChild(12601);
            if (list == null)
                return;
            if (list.selected == null)
                list.findChildById(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup) list.getChild(i);
                if (row == null) continue;

                ServerEntry e = null;
                e = entry.getItem(i);
                row.setTag(e);
                if (e != null) {
                    String cs0 = nav.getAbsoluteIndex(i) + "";
                    String cs1 = GameUtil.fillTemplate("%U楼、%U：%U",
                            new String[]{cs0, e.title, e.author});
                    b3 = (ScrollTextPanel) row;
                    b3.setText(cs1);
                }
                else
                    ((ScrollTextPanel)row).setText("");
            }
        } catch (Exception e) {
            return;
        }
    }

  public static ScreenBuilder createPage(Hero ti, int index) {
   
    ScreenBuilder renderer = forId(127);
    PageNavigator.create(renderer).setHeroHandler(ti);
    AttributePanel as = new AttributePanel(ti);
    renderer.context = as;
    renderer.layout();
    LayoutGroup group = renderer.container;
    group.addListener(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
    AttributePanel.showEntityCard(renderer, ti, -1, true);
    push(renderer);
    GameActions.updateFlags(ti, 16384, false);
    return renderer;
  }

    public static void setupRefinePage(ItemUse info) {
        if (null == info)
            return;
        ScreenBuilder renderer = forId(128);
        PageNavigator.create(renderer).setRefineInfo(info);
        renderer.context = ActionHandler.getInstance();
        renderer.layout();
        fillRecord(renderer, true);
        push(renderer);
    }

    public static void fillRecord(ScreenBuilder layout, boolean hasDetail) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemUse info = renderer.getRefineInfo();
            if (null == info) {
                return;
            }
            ScrollingTextWidget icon = null;
            ScrollingTextWidget text2 = null;
            ScrollingTextWidget name = null;
            ScrollingTextWidget lv = (ScrollingTextWidget) layout.getChildById(12802);
            if (null != lv) lv.setText(new StringBuffer().append(
              info.kind).append("/").append(
              info.quality).toString());
            ScrollingTextWidget mainJob = (ScrollingTextWidget) layout.getChildById(12803);
            if (null != mainJob) mainJob.setText(new StringBuffer().append(
              info.kind).append("/").append(
              info.quality).toString());
            ScrollingTextWidget faction = (ScrollingTextWidget) layout.getChildById(12801);
            if (null != faction) faction.setText(new StringBuffer().append(
              info.count).append("/").append(
              info.maxCount).toString());
            GaugeBar hpVal = (GaugeBar) layout.getChildById(12804);
            if (null != hpVal) {
              hpVal.setValue(info.quality, info.kind);
            }
            icon = (ScrollingTextWidget) layout.getChildById(12805);
            if (null != icon) icon.setText(new StringBuffer().append(
              info.exp).append("").toString());
            text2 = (ScrollingTextWidget) layout.getChildById(12806);
            if (null != text2) text2.setText(new StringBuffer().append(
              info.stage).append("").toString());

            name = (ScrollingTextWidget) layout.getChildById(12810);
            if (null != name) name.setText(info.desc);

            StackSlot slotIcon = (StackSlot) layout.getChildById(12809);
            if (null != slotIcon) {
              boolean flag = null != info.equip;
              slotIcon.setVisible(flag);
              slotIcon.setIndexAndScroll(
                flag ? info.equip.colorIndex : 0xFFFFFFFF, 
                flag ? info.equip.quality : 0xFFFFFFFF);
            }

            if (hasDetail) {
                lv = (ScrollingTextWidget) layout.getChildById(12813);
                ScrollList scrollList = layout.getListChild(12811);
                if ((null != scrollList) && (null != lv)) {
                    scrollList.removeAllChildren();
                    scrollList.setScrollPosition(0);
                    Widget w = null;
                    ItemUse info2 = null;
                    if (info.speed > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.speed).
                            append("铜币").toString());
                        info2 = new ItemUse();
                        info2.selected = 2;
                        info2.amount = info.speed;
                        w.setTag(info2);
                        scrollList.addChild(w);
                    }
                    if (info.power > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.power).
                            append("金叶").toString());
                        info2 = new ItemUse();
                        info2.selected = 1;
                        info2.amount = info.power;
                        w.setTag(info2);
                        scrollList.addChild(w);
                    }
                    if (info.defense > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.defense).
                            append("黄金").toString());
                        info2 = new ItemUse();
                        info2.selected = 0;
                        info2.amount = info.defense;
                        w.setTag(info2);
                        scrollList.addChild(w);
                    }
                    if (null == scrollList.selected) {
                        scrollList.findChildById(0);
                    }
                    scrollList.updateAndLayout();
                }
            }
            IconWidget iw = (IconWidget) layout.getChildById(12814);
                ScrollList sl = layout.getListChild(12812);
                if (null != sl && null != iw) {
                    sl.removeAllChildren();
                    sl.setScrollPosition(0);
                    CertificateInfo ac = null;
                    IconWidget w = null;
                    if (null != info.items &&  info.items.size() > 0) {
                        for (int n = 0; n < info.items.size(); n++) {
                            w = (IconWidget) iw.copy();
                            ac = (CertificateInfo) (info.items.elementAt(n));
                            if (null != ac) {
                                // A slot icon shows the state; otherwise a check mark is appended to the label
                                boolean flag = false;
                                StackSlot slot = (StackSlot) w.findChildByTag(12815);
                                if (null != slot) {
                                    flag = true;
                                    slot.setData(
                                            UiPainter.certificateIcons,
                                            ac.certType - 1,
                                            0, 3);
                                    slot.clipEnabled = true;
                                    slot.setSelected2(!ac.approved);
                                }
                                lv = (ScrollingTextWidget) w.findChildByTag(12816);
                                if (null != lv) {
                                    String approved = "";
                                    if (!flag && ac.approved) {
                                        approved = " √";
                                    }
                                    lv.setText(new StringBuffer()
                                        .append(ac.certNumber)
                                        .append(approved)
                                        .toString());
                                }
                                w.setTag(ac);
                                sl.addChild(w);
                            }
                        }
                    }
                    sl.updateAndLayout();
                    if (null == sl.selected) {
                        if (-1 != sl.selectedIndex) {
                            sl.findChildById(sl.selectedIndex);
                        } else {
                            sl.findChildById(0);
                        }
                    }
                    applyLabelsMode(
                            layout,
                            GameActions.player, false);
                }
        } catch (Exception ex) {
        }
    }

    public static void showList(Vector equipList) {
        if (null == equipList) {
            return;
        }
        if (-1 >= equipList.size()) {
            return;
        }
        ScreenBuilder temp = forId(129);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = equipList;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        
        if (null != temp) {
            ScrollingTextWidget fname = null;
            try {
                renderer = temp.getRenderer();
                if (null != renderer) {
                    ScrollList sdCardList = temp.getListChild(12901);
                    if (null != sdCardList) {
                        IconWidget template = (IconWidget) temp.getChildById(12902);
                        if ((null != template) && (null != (equipList = (Vector) renderer.data)) && (0 < equipList.size())) {
                            ItemUse b = null;
                            sdCardList.removeAllChildren();
                            sdCardList.setScrollPosition(0);
                            for (int n = 0; n < equipList.size(); n++) {
                                b = (ItemUse) (equipList.elementAt(n));
                                if (null != b) {
                                    IconWidget file = (IconWidget) template.copy();
                                    if (null == file) {
                                        break;
                                    }
                                    fname = (ScrollingTextWidget) file.findChildByTag(12903);
                                    if (null != fname) {
                                        fname.setText(GameUtil.fillPlaceholder("%U档", new StringBuffer().append(b.stage).append("").toString()));
                                    }
                                    StackSlot slot = (StackSlot) file.findChildByTag(12904);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(0);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildByTag(12905);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(1);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildByTag(12906);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(2);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildByTag(12907);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(3);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }
                                    sdCardList.addChild(file);
                                }
                            }

                            sdCardList.updateAndLayout();
                            if (null == sdCardList.selected) {
                                sdCardList.findChildById(0);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        push(temp);
    }

    public static void selectItem(ScreenBuilder layout, int nIndex) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            Lottery lotteryGame = renderer.getLottery();
            if (null == lotteryGame) {
                return;
            }
            ScrollingTextWidget textWidget = null;

            ScrollTextPanel titlePanel = (ScrollTextPanel) layout.getChildById(16018);
            if (null != titlePanel) titlePanel.setText(lotteryGame.title);
            textWidget = (ScrollingTextWidget) layout.getChildById(16019);
            if (null != textWidget) textWidget.setText(lotteryGame.subtitle);
            textWidget = (ScrollingTextWidget) layout.getChildById(16021);
            if (null != textWidget) textWidget.setText(GameUtil.fillPlaceholder("抽奖次数：%U",
                new StringBuffer().append(lotteryGame.remaining).append("/").append(lotteryGame.progress).toString()));
            textWidget = (ScrollingTextWidget) layout.getChildById(16022);
            if (null != textWidget) textWidget.setText(lotteryGame.prize);
            textWidget = (ScrollingTextWidget) layout.getChildById(16023);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeTag);
            textWidget = (ScrollingTextWidget) layout.getChildById(16024);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeImage);
            textWidget = (ScrollingTextWidget) layout.getChildById(16025);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeNote);
            textWidget = (ScrollingTextWidget) layout.getChildById(16026);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeLink);
            textWidget = (ScrollingTextWidget) layout.getChildById(16027);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeDetail);

            ScrollList scrollList = layout.getListChild(16001);
            if (null != scrollList) {
                    StackSlot slot = null;
                    for (int n = 0; n < scrollList.getChildCount(); n++) {
                        slot = (StackSlot) scrollList.getChild(n);
                        if (null != slot) {
                            Lottery cell = lotteryGame.getEntry(n);
                            if (null != cell) {
                                if (cell.won) {
                                    if (null != cell.reward) {
                                        slot.setIndexAndScroll(
                                                cell.reward.colorIndex,
                                                cell.reward.quality);
                                        slot.setLevel(cell.reward.category);
                                    }
                                } else {
                                    slot.setData(
                                            UiPainter.lotteryIcons,
                                            cell.level - 1,
                                            0, 3);
                                }
                                slot.setTag(cell);
                            }
                            if (n == nIndex) {
                                scrollList.findChildById(n);
                            }
                        }

                    }

                    if (null == scrollList.selected) {
                        scrollList.findChildById(0);
                    }
                
            }
        } catch (Exception ex) {
        }
    }

    public static void showEntries(Vector back_vetor) {
        if (null == back_vetor) {
            return;
        }
        if (-1 >= back_vetor.size()) {
            return;
        }
        
        boolean created = false;
        int n = 161;
        // Reuse the screen when findScreen returns one, else create it and push it at the end
        ScreenBuilder temp = findByIdAndType(161, -1);
        if (null == temp) {
            temp = forId(161);
            created = true;
        }
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = back_vetor;
        temp.context = ActionHandler.getInstance();

        temp.layout();

        if (null != temp) {
            ScrollingTextWidget textWidget = null;
            try {
                renderer = temp.getRenderer();
                if (null != renderer) {
                    ScrollList list2 = temp.getListChild(16101);
                    if (null != list2) {
                        IconWidget template = (IconWidget) temp.getChildById(16102);
                        if ((null != template) && (null != (back_vetor = (Vector) renderer.data)) && (0 < back_vetor.size())) {
                            MessageEntry msgEntry = null;
                            list2.removeAllChildren();
                            list2.setScrollPosition(0);
                            for (n = 0; n < back_vetor.size(); n++) {
                                msgEntry = (MessageEntry) (back_vetor.elementAt(n));
                                if (null != msgEntry) {
                                    IconWidget file = (IconWidget) template.copy();
                                    if (null == file) {
                                        break;
                                    }
                                    StackSlot slot = (StackSlot) file.findChildByTag(16103);
                                    if (null != slot) {
                                        slot.setVisible(msgEntry.valid);
                                        slot.clipEnabled = true;
                                    }
                                    slot = (StackSlot) file.findChildByTag(16105);
                                    if (null != slot) {
                                        slot.clipEnabled = true;
                                    }
                                    textWidget = (ScrollingTextWidget) file.findChildByTag(16104);
                                    if (null != textWidget) {
                                        String n2 = "";
                                        if (null != msgEntry.info) {
                                            n2 = ColorText.wrapColor(msgEntry.info.getName(),
                                              ChatMessage.colorFor(msgEntry.info.getSide()));
                                        }
                                        textWidget.setRenderer(n2);
                                    }
                                    file.setTag(msgEntry);
                                    list2.addChild(file);
                                }
                            }

                            list2.updateAndLayout();
                            if (null == list2.selected) {
                                list2.findChildById(0);
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        if (created) {
            push(temp);
        }
    }

    public static void showBoard() {
        if (null == TimedBonus.instance) {
            return;
        }
        ScreenBuilder board = forId(162);
        PageNavigator renderer = PageNavigator.create(board);
        renderer.data = TimedBonus.instance;
        board.context = ActionHandler.getInstance();
        board.layout();
        fillBoardInfo(board);
        push(board);
    }

    public static void fillBoardInfo(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            TimedBonus pack = (TimedBonus) renderer.data;
            if (null == pack) {
                return;
            }
            StackSlot iconSlot = (StackSlot) layout.getChildById(16201);
            if (null != iconSlot) {
                if (null != pack.info) {
                    iconSlot.setIndexAndScroll(pack.info.colorIndex, pack.info.quality);
                    iconSlot.setLevel(pack.info.category);
                } else {
                    iconSlot.setIndexAndScroll(0xFFFFFFFF, 0xFFFFFFFF);
                    iconSlot.setLevel(0);
                }
            }
            ScrollingTextWidget reasonText = (ScrollingTextWidget) layout.getChildById(16202);
            if (null != reasonText) {
                reasonText.setRenderer(null != pack.info
                  ? ColorText.wrapColor(pack.info.itemName, GameTables.getQualityColor((int) pack.info.quality)) : "");
            }
            Widget opWidget_ = null;
            ScrollingTextWidget reasonText_ = null;
            opWidget_ = (ScrollingTextWidget) layout.getChildById(16203);
            if (null != opWidget_) {
                reasonText_ = (ScrollingTextWidget) opWidget_;
            }
            if (null != reasonText_) {
                if (null != pack.info) {
                    reasonText_.setText(pack.info.itemName);
                } else {
                    reasonText_.setText("");
                }
            }
            reasonText = (ScrollingTextWidget) layout.getChildById(16204);
            if (null != reasonText) {
                reasonText.setVisible(0 < (pack.endTime-System.currentTimeMillis()));
                reasonText.setText(pack.getRemainingText());
            }
            Widget claimWidget = (ScrollingTextWidget) layout.getChildById(16205);
            if (null != claimWidget) {
                claimWidget.setVisible(!(0 < (pack.endTime-System.currentTimeMillis())) && null != pack.info);
            }
        } catch (Exception ex) {
        }
    }

    public static void showDetail(ArmyRecord squad) {
        if (null == squad) {
            return;
        }
        ScreenBuilder temp = forId(163);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = squad;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        fillDetail(temp);
        push(temp);
    }

    public static void fillDetail(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ArmyRecord squad = (ArmyRecord) renderer.data;
            if (null == squad) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16301);
            if (null == scrollList) {
                return;
            }
                Sprite anim = null;
                AvatarView pv = null;
                for (int n = 0; n < scrollList.getChildCount(); n++) {
                    pv = (AvatarView) scrollList.getChild(n);
                    if (null != pv) {
                        pv.setAnimation((Sprite) null);
                        Hero hero = null == squad.entries
                          ? null
                          : Util.isOutOfRange(n, squad.entries)
                          ? null : (ItemBox) squad.entries.elementAt(n);
                        if (null != hero && hero.getCode() > 0
                          && null != (anim = Sprite.loadTile(hero.getCode(), false))) {
                            pv.setAnimation(anim);
                        }
                        pv.setTag(hero);
                    }
                }
                if (null == scrollList.selected) {
                    scrollList.findChildById(0);
                }
                ItemBox pet = null;
                if (null != scrollList.selected) {
                    pet = (ItemBox) scrollList.selected.getTag();
                }
                ScrollingTextWidget textWidget = null;
                textWidget = (ScrollingTextWidget) layout.getChildById(16304);
                if (null != textWidget) {
                    textWidget.setRenderer(null != pet
                            ? ColorText.wrapColor(pet.getName(), GameTables.getQualityColor((int) pet.quality)) : "");
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16305);
                if (null != textWidget) {
                    textWidget.setText(null != pet ? GameTables.getBuildingOwnerName(pet.getStage()) : "");
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16306);
                if (null != textWidget) {
                    textWidget.setRenderer(null != pet
                            ? ColorText.wrapColor(GameTables.toCoordinateName(pet.quality, true), GameTables.getQualityColor((int) pet.quality)) : "");
                }
                GaugeBar vw = (GaugeBar) layout.getChildById(16307);
                if (null != vw) {
                    vw.setValue(100, null != pet ? (int) pet.growth : 0);
                }
                vw = (GaugeBar) layout.getChildById(16308);
                if (null != vw) {
                    vw.setValue(100, null != pet ? (int) pet.insight : 0);
                }
        } catch (Exception ex) {
        }
    }

    public static void showSummary(ItemList invList_) {
        if (null == invList_) {
            return;
        }
        ScreenBuilder temp = forId(164);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = invList_;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        fillSummary(temp);
        push(temp);
    }

    public static void fillSummary(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            Hero player = null;
            player = GameActions.player;
            if (null == player) {
                return;
            }
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemList invList2 = (ItemList) renderer.data;
            if (null == invList2) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16401);
            if (null == scrollList) {
                return;
            }
            AvatarView pv = null;
            int n = 0;
            GameItem item = null;
            ScrollingTextWidget textWidget = null;
                for (n = 0; n < scrollList.getChildCount(); n++) {
                    pv = (AvatarView) scrollList.getChild(n);
                    if (null != pv) {
                        pv.setAnimation((Sprite) null);
                        item = null == invList2.items
                          ? null
                          : Util.isOutOfRange(n, invList2.items)
                          ? null
                          : (GameItem) invList2.items.elementAt(n);
                        if (null != item) {
                            pv.setAnimation(Hero.makeVariant(player, item));
                        }
                        pv.setTag(item);
                    }
                }
                if (null == scrollList.selected) {
                    scrollList.findChildById(0);
                }
                item = null;
                if (null != scrollList.selected) {
                    item = (GameItem) scrollList.selected.getTag();
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16404);
                if (null != textWidget) {
                    textWidget.setRenderer(null != item
                      ? ColorText.wrapColor(item.itemName,
                      GameTables.getQualityColor((int) item.quality)) : "");
                }
                ScrollTextPanel scroolText = (ScrollTextPanel) layout.getChildById(16405);
                if (null != scroolText) {
                    scroolText.setText(null != item
                      ? item.describeFull((Hero) null, -1, false) : "");
                }
        } catch (Exception ex) {
        }
    }

    public static void showCoinInfo(PhotoInfo photo) {
        if (null == photo) {
            return;
        }
        ScreenBuilder temp = forId(165);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = (Object) photo;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        if (null != temp) {
            try {
                if (null != GameActions.player) {
                    renderer = temp.getRenderer();
                    if (null != renderer) {
                        photo = (PhotoInfo) renderer.data;
                        if (null != photo) {
                            LayoutGroup layout = temp.getListChild(16501);
                            if (null != layout) {
                                    Sprite slot = null;
                                    AvatarView pv = null;
                                    for (int n = 0; n < layout.getChildCount(); n++) {
                                        pv = (AvatarView) layout.getChild(n);
                                        if (null != pv) {
                                            pv.setAnimation((Sprite) null);
                                            if (0 == n) {
                                                slot = Sprite.loadTile( photo.score,false);
                                                if (null != slot) {
                                                    pv.setAnimation(slot);
                                                }
                                            } else if (1 == n) {
                                                slot = Sprite.loadTile(photo.size, false);
                                                if (null != slot) {
                                                    pv.setAnimation(slot);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    ScrollingTextWidget textWidget = (ScrollingTextWidget) temp.getChildById(16504);
                                    if (null != textWidget) {
                                        textWidget.setText(new StringBuffer()
                                         .append(photo.userId)
                                          .append("铜币").toString());
                                    }
                                    textWidget = (ScrollingTextWidget) temp.getChildById(16505);
                                    if (null != textWidget) {
                                        textWidget.setRenderer(
                                          ColorText.wrapColor(photo.photoUrl,
                                          GameTables.getQualityColor((int) photo.type)));
                                    }
                                    textWidget = (ScrollingTextWidget) temp.getChildById(16506);
                                    if (null != textWidget) {
                                        textWidget.setRenderer(
                                          ColorText.wrapColor(photo.name,
                                          GameTables.getQualityColor((int) photo.state)));
                                    }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        push(temp);
    }

    public static void showTotal(ItemBatch result) {
        if (null == result) {
            return;
        }
        ScreenBuilder temp = forId(166);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = (Object) result;
        temp.context = ActionHandler.getInstance();

        fillTotal(temp);
        temp.layout();
        push(temp);
    }

    public static void fillTotal(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            Hero player = GameActions.player;
            if (null == player) {
                return;
            }
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemBatch result = (ItemBatch) renderer.data;
            if (null == result) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16601);
            if (null == scrollList) {
                return;
            }
            scrollList.setScrollPosition(0);
            scrollList.removeAllChildren();

            ScrollingTextWidget scrollingText = null;
            int n = 0;

            ScrollingTextWidget stwAvatar = null;
            GameItem item = null;
            IconWidget iw = null;

            scrollingText = (ScrollingTextWidget) layout.getChildById(16605);
            if (null != scrollingText) {
                scrollingText.setText(GameUtil.fillPlaceholder("总价：%U铜币", new StringBuffer().append(result.total).append("").toString()));
            }

            if (null == result.items || result.items.size() < 1) {
                return;
            }
            IconWidget template = (IconWidget) layout.getChildById(16602);
            if (null == template) {
                return;
            }
            int size = result.items.size();

            for (n = 0; n < size; n++) {
                iw = (IconWidget) template.copy();
                item = (GameItem) (result.items.elementAt(n));
                if (null != item) {
                    stwAvatar = (ScrollingTextWidget) iw.findChildByTag(16603);
                    if (null != stwAvatar) {
                        stwAvatar.setRenderer(
                          new StringBuffer()
                          .append(item.getDisplayName(true))
                          .append("X")
                          .append(item.category).toString());
                    }
                    StackSlot slot = (StackSlot) iw.findChildByTag(16604);
                    if (null != slot) {
                        slot.clipEnabled = true;
                    }
                    iw.setTag(item);
                    scrollList.addChild(iw);
                }
            }
            scrollList.updateAndLayout();

            if (null == scrollList.selected) {
                scrollList.findChildById(0);
            }
        } catch (Exception ex) {
        }
    }

    public static void showRoster(RewardGroup rg) {
        if (null == rg) {
            return;
        }
        ScreenBuilder temp = forId(167);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = (Object) rg;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        push(temp);
        
        fillItemList(temp);
    }

    public static void fillItemList(ScreenBuilder view)
    {
        if (null == view)
        {
            return;
        }

        try
        {
            if (null == GameActions.player)
            {
                return;
            }

            PageNavigator binder;
            if (null == (binder = view.getRenderer()))
            {
                return;
            }

            RewardGroup marketList;
            if (null == (marketList = (RewardGroup)binder.data))
            {
                return;
            }

            ScrollList listView;
            if (null == (listView = view.getListChild(16701)))
            {
                return;
            }

            LayoutGroup listItem = null;
            StackSlot itemImage = null;
            ScrollingTextWidget itemNameLabel = null;
            ScrollingTextWidget itemPriceLabel = null;
            RewardGroup goodsItem = null;
            for (int i = 0; i < listView.getChildCount(); i++)
            {
                if (null != (listItem = (LayoutGroup)listView.getChild(i)))
                {

                    goodsItem = marketList.getItem(i);

                    if (null != (itemImage = (StackSlot)listItem.findChildByTag(16703)))
                    {
                        if (null != goodsItem && null != goodsItem.item)
                        {
                            itemImage.setIndexAndScroll(goodsItem.item.colorIndex, goodsItem.item.quality);
                            itemImage.setCounter(goodsItem.item.category, 1);
                            itemImage.setSelected2(!(goodsItem.status == 1));
                        }
                        else
                        {
                            itemImage.setIndexAndScroll(-1, -1);
                            itemImage.setCounter(0, 1);
                            itemImage.setSelected2(true);
                        }
                    }

                    if (null != (itemNameLabel = (ScrollingTextWidget)listItem.findChildByTag(16704)))
                    {
                        if (null != goodsItem)
                        {
                            itemNameLabel.setText(goodsItem.getName());
                        }
                        else
                        {
                            itemNameLabel.setText("");
                        }

                    }

                    if (null != (itemPriceLabel = (ScrollingTextWidget)listItem.findChildByTag(16705)))
                    {
                        if (null != goodsItem)
                        {
                            itemPriceLabel.setText(goodsItem.price + "元");
                        }
                        else
                        {
                            itemPriceLabel.setText("");
                        }
                    }

                    listItem.setTag(goodsItem);
                }
            }

            if (null == listView.selected)
            {
                listView.findChildById(0);
            }

            GaugeBar pageView = (GaugeBar)view.getChildById(16709);
            if (null != pageView)
            {
                pageView.setValue(marketList.targetRecharge, marketList.totalRecharge);
            }

            ScrollTextPanel totalMoneyLabel = (ScrollTextPanel)view.getChildById(16707);
            if (null != totalMoneyLabel)
            {
                totalMoneyLabel.setText(GameUtil.fillPlaceholder("累计充值%U元", marketList.totalRecharge + ""));
            }

            ScrollTextPanel downloadLabel = (ScrollTextPanel)view.getChildById(16710);
            if (null != downloadLabel)
            {
                downloadLabel.setText(marketList.description);
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showSlotScreen(EnchantOps acquisition)
    {
        if (null == acquisition || null == acquisition.items || null == acquisition.owner)
        {
            return;
        }

        ScreenBuilder view = forId(168);
        PageNavigator binder = PageNavigator.create(view);
        binder.data = new Vector();
        binder.setEnchantOps(acquisition);

        LayoutGroup vidget;
        if ((vidget = view.getListChild(20102)) == null)
        {
            return;
        }

        binder.setPageSize(vidget.getChildCount());
        binder.setAllItems(acquisition.items);
        binder.setFlag(true, 2);
        view.container.addListener(new Tooltip(MainCanvas.screenWidth/3 << 1, 2, true));
        refreshItemSlots(view);
        binder.reload();

        view.context = ActionHandler.getInstance();
        view.layout();
        push(view);
    }

    public static void refreshItemSlots(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            PageNavigator binder;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            Vector attributes = (Vector)binder.data;
            ScrollList vidget;
            if ((vidget = view.getListChild(20102)) == null)
            {
                return;
            }

            LayoutGroup tab;
            GameItem record = null;
            for (int i = 0; i < vidget.getChildCount(); i++)
            {
                if ((tab = (LayoutGroup)vidget.getChild(i)) != null)
                {
                    record = null;
                    if (!Util.isOutOfRange(i, attributes))
                    {
                        record = (GameItem)attributes.elementAt(i);
                    }
                    tab.setTag(record);
                    fillRow(tab, record);
                }
            }

            if (vidget.selected == null)
            {
                vidget.findChildById(0);
            }

            record = (GameItem)vidget.selected.getTag();
            fillRow((LayoutGroup)view.getChildById(20107), record);
            updateTitle(view, vidget);

            // 根据当前选中的条目来刷新按钮状态
            boolean flag = (record != null && record.isEquipType() == true);
            AvatarView button;
            if ((button = (AvatarView)view.getChildById(20111)) != null)
            {
                if (flag)
                {
                    // 根据实际的道具属性来改变按钮文字
                    button.setAnimation(Hero.makeVariant(GameActions.player, record));
                }
                button.setVisible(flag);
            }

            applyLabelsMode(view, GameActions.player, false);
        }
        catch (Exception e)
        {
        }
    }

    public static void showTaskScreen()
    {
        MapInfo data = MapInfo.loadEntries((byte)1);

        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(119);

        PageNavigator binder = PageNavigator.create(view);
        binder.setMapInfo(data);
        updateTaskList(view);

        view.context = ActionHandler.getInstance();
        view.layout();
        push(view);
    }

    public static void showLoginReward(LoginReward data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(171);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = data;

        view.context = ActionHandler.getInstance();
        view.layout();

        if (null != view)
        {
            try
            {
                Hero player = GameActions.player;
                if (null != player)
                {
                    PageNavigator viewBinder = view.getRenderer();
                    if (null != viewBinder)
                    {
                        LoginReward loginData = (LoginReward)viewBinder.data;
                        if (null != loginData)
                        {
                            LayoutGroup dateList = view.getListChild(17103);
                            LayoutGroup listItem = (LayoutGroup)view.getChildById(17104);
                            ScrollTextPanel toHelpButton = (ScrollTextPanel)view.getChildById(17102);

                            if (null != toHelpButton)
                            {
                                String awardName = "";
                                if (null != loginData.days)
                                {
                                    LoginReward lastDate = (LoginReward)loginData.days.lastElement();
                                    if (null != lastDate && null != lastDate.rewards)
                                    {
                                        GameItem item = (GameItem)lastDate.rewards.elementAt(0);
                                        if (null != item)
                                        {
                                            awardName = ColorText.wrapColor(item.itemName, GameTables.getQualityColor((int)item.quality));
                                        }
                                    }
                                }

                                String sprite = null;
                                if (null != loginData.item)
                                {
                                    String title = loginData.item.getDisplayName(true);
                                    if (loginData.item.typeId != 17)
                                    {
                                        title += TextTable.getText(64) + loginData.item.category + "  " + ColorText.imageTagAt(2, 2) + loginData.item.price;
                                    }
                                    sprite = title + "\n" + loginData.item.describe(loginData.owner, toHelpButton.getWidth() - 14);
                                }
                                String btnText = GameUtil.fillTemplate("%U\n登录天数%U\n登录天数不同获得的奖励也不同，累积/cFFFF00%U天/p更能获得%U哦！",
                                        new String[]{
                                                sprite + "",
                                                ColorText.wrapColor(loginData.loginDays + "/" + loginData.requiredDays,
                                                        loginData.loginDays >= loginData.requiredDays ? 0x00ff00 : 0xff0000),
                                                loginData.requiredDays + "",
                                                awardName
                                        });

                                toHelpButton.setText(btnText);
                            }

                            // 每日签到
                            if (dateList != null)
                            {
                                dateList.removeAllChildren();
                                if (null != loginData && null != loginData.days)
                                {
                                    for (int i = 0; i < loginData.days.size(); i++)
                                    {
                                        LayoutGroup dateItem = (LayoutGroup)listItem.copy();
                                        if (null == dateItem)
                                        {
                                            break;
                                        }
                                        LoginReward date = (LoginReward)loginData.days.elementAt(i);
                                        if (null != date)
                                        {
                                            GameItem item = null;
                                            // 获取该天第一个奖励的图标
                                            if (null != date.rewards)
                                            {
                                                item = (GameItem)date.rewards.elementAt(0);
                                            }
                                            StackSlot itemImage = (StackSlot)dateItem.findChildByTag(17105);
                                            if (null != itemImage)
                                            {
                                                itemImage.clipEnabled = true;
                                                if (null != item)
                                                {
                                                    itemImage.setIndexAndScroll(item.colorIndex, item.quality);
                                                }
                                                else
                                                {
                                                    itemImage.setIndexAndScroll(-1, -1);
                                                }

                                                if (!date.claimed)
                                                {
                                                    itemImage.setSelected2(true);
                                                }
                                                else
                                                {
                                                    itemImage.setSelected2(false);
                                                }
                                            }

                                            // 签到标签第几天
                                            ScrollingTextWidget dateLabel = (ScrollingTextWidget)dateItem.findChildByTag(17106);
                                            if (null != dateLabel)
                                            {
                                                int labelColor = 0xffff00;
                                                if (date.claimed)
                                                {
                                                    labelColor = 0x00ff00;
                                                }
                                                else if (date.day < loginData.loginDays)
                                                {
                                                    labelColor = 0xb0a67a;
                                                }
                                                dateLabel.setRenderer(ColorText.wrapColor(GameUtil.fillPlaceholder("第%U天", date.day + ""), labelColor));
                                            }

                                            dateItem.setTag(date);
                                            dateList.addChild(dateItem);
                                        }
                                    }
                                }
                                dateList.updateAndLayout();
                            }

                            // 开宝箱
                            LayoutGroup dateButtonList = view.getListChild(17107);
                            ScrollingTextWidget dateButtonText = (ScrollingTextWidget)view.getChildById(17108);
                            if (null != dateButtonList && null != dateButtonText)
                            {
                                dateButtonList.removeAllChildren();
                                for (int i = 0; i < 2; i++)
                                {
                                    ScrollingTextWidget buttonText = (ScrollingTextWidget)dateButtonText.copy();
                                    if (null == buttonText)
                                    {
                                        break;
                                    }

                                    if (null == loginData.owner || player != loginData.owner)
                                    {
                                        buttonText.setText(TextTable.getText(4));
                                        buttonText.setExtraValue(998);
                                        dateButtonList.addChild(buttonText);
                                        break;
                                    }
                                    if (0 == i)
                                    {
                                        buttonText.setText("开启宝箱");
                                        buttonText.setExtraValue(17109);
                                        dateButtonList.addChild(buttonText);
                                    }
                                }
                                dateButtonList.updateAndLayout();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        push(view);
    }

    public static void fillChallengeList(ScreenBuilder view, Vector opponents)
    {
        if (null == view)
        {
            return;
        }

        try
        {
            if (null == GameActions.player)
            {
                return;
            }

            PageNavigator binder = view.getRenderer();
            if (null == binder)
            {
                return;
            }

            ChallengeState challenge = binder.getChallengeState();
            if (null == challenge)
            {
                return;
            }

            Widget selfAnchor = (ScrollingTextWidget)view.getChildById(17302);
            if (null != selfAnchor)
            {
                challenge.grid[0][0] = selfAnchor.getWidth();
                challenge.grid[0][1] = selfAnchor.getHeight();
            }

            ScrollingTextWidget powerLabel = (ScrollingTextWidget)view.getChildById(17303);
            if (null != powerLabel)
            {
                powerLabel.setText("战力值:" + challenge.power);
            }

            ScrollingTextWidget rankLabel = (ScrollingTextWidget)view.getChildById(17304);
            if (null != rankLabel)
            {
                rankLabel.setText("排名:" + challenge.rank);
            }

            ScrollingTextWidget scoreLabel = (ScrollingTextWidget)view.getChildById(17321);
            if (null != scoreLabel)
            {
                scoreLabel.setText("积分:" + challenge.maxLevel);
            }

            Widget targetAnchor = (ScrollingTextWidget)view.getChildById(17317);
            if (null != targetAnchor)
            {
                challenge.grid[1][0] = targetAnchor.getWidth();
                challenge.grid[1][1] = targetAnchor.getHeight();
            }

            LayoutGroup opponentList = view.getListChild(17307);
            if (null != opponentList)
            {
                for (int i = 0; i < opponentList.getChildCount(); i++)
                {
                    LayoutGroup entry;
                    if ((entry = (LayoutGroup)opponentList.getChild(i)) != null)
                    {
                        ChallengeState opponent = null;
                        if (!Util.isOutOfRange(i, opponents))
                        {
                            opponent = (ChallengeState)opponents.elementAt(i);
                        }
                        entry.setTag(opponent);

                        LayoutGroup detail = (LayoutGroup)entry.findChildByTag(17308);
                        ScrollingTextWidget challengeLabel;
                        if ((challengeLabel = (ScrollingTextWidget)entry.findChildByTag(17314)) != null)
                        {
                            String text = "";
                            if (opponent != null)
                            {
                                if (opponent.refreshable)
                                {
                                    text = "超前挑战";
                                }
                                else
                                {
                                    text = "挑战";
                                }
                            }
                            challengeLabel.setText(text);
                            challengeLabel.setVisible(opponent != null);
                        }

                        if (detail != null)
                        {
                            if (opponent == null)
                            {
                                detail.setVisible(false);
                            }
                            else
                            {
                                detail.setVisible(true);

                                AvatarView portraitButton;
                                if ((portraitButton = (AvatarView)detail.findChildByTag(17309)) != null)
                                {
                                    Sprite portrait;
                                    (portrait = Sprite.load(opponent.portraitId)).setLooping(true);
                                    portraitButton.setAnimation(portrait);
                                }

                                LabelWidget levelLabel;
                                if ((levelLabel = (LabelWidget)detail.findChildByTag(17310)) != null)
                                {
                                    levelLabel.setText(String.valueOf(opponent.maxLevel));
                                }

                                LabelWidget vipLabel = (LabelWidget)detail.findChildByTag(17311);
                                if (vipLabel != null)
                                {
                                    vipLabel.setText(String.valueOf(opponent.vipLevel));
                                }

                                ScrollingTextWidget infoLabel;
                                if ((infoLabel = (ScrollingTextWidget)detail.findChildByTag(17312)) != null)
                                {
                                    infoLabel.setText("排名:" + opponent.rank + " " + "战力值:" + "" + opponent.power);
                                }

                                ScrollingTextWidget nameLabel;
                                if ((nameLabel = (ScrollingTextWidget)detail.findChildByTag(17313)) != null)
                                {
                                    nameLabel.setText(GameTables.getJobName(opponent.tier) + "  " + opponent.name);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showIdentityScreen(IdentityVerification data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(174);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = data;

        view.context = ActionHandler.getInstance();
        view.layout();
        fillIdentityFields(view);
        push(view);
    }

    public static void fillIdentityFields(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            PageNavigator binder;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            IdentityVerification akeyRealData = (IdentityVerification)binder.data;
            if (null == akeyRealData)
            {
                return;
            }

            ScrollingTextWidget label = null;
            ScrollingTextWidget statusLabel = null;
            ScrollTextPanel explainLabel = null;

            // 标题
            if (null != (label = (ScrollingTextWidget)view.getChildById(17402)))
            {
                String titleString = "身份验证";
                if (akeyRealData.verified)
                {
                    if (akeyRealData.pendingReview)
                    {
                        titleString = "上传新的身份验证";
                    }
                    else
                    {
                        titleString = "修改身份验证";
                    }
                }
                label.setText(titleString);
            }

            if (null != (statusLabel = (ScrollingTextWidget)view.getChildById(17406)))
            {
                if (statusLabel.getTag() == null)
                {
                    statusLabel.setTag(new Byte((byte)0));
                }

                statusLabel.normalColor = 0xe5e5e5;
                statusLabel.setText(IdentityVerification.getCertTypeText((short)akeyRealData.certType, true));
            }

            if (null != (label = (ScrollingTextWidget)view.getChildById(17403)))
            {
                label.normalColor = 0xe5e5e5;
                label.setText(akeyRealData.certNumber);
            }

            if (null != (label = (ScrollingTextWidget)view.getChildById(17404)))
            {
                label.normalColor = 0xe5e5e5;
                label.setText(akeyRealData.expiryDate);
            }

            // 说明
            if (null != (explainLabel = (ScrollTextPanel)view.getChildById(17405)))
            {
                String explainString = "";
                explainString = IdentityVerification.getCertTypeText((short)akeyRealData.certType, false);
                if (akeyRealData.verified)
                {
                    explainString += "\n注意：修改流程是先填写当前已通过审核的信息并将照片上传，成功后再进行修改。";
                }
                explainLabel.setText(explainString);
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showRankScreen(ViewData3 rankData)
    {
        byte type = 0;
        if (null != rankData)
        {
            ViewData3 rank = rankData.getEntry(0);
            if (null != rank)
            {
                type = rank.type;

            }
        }

        ScreenBuilder view = forId(175);
        PageNavigator binder = PageNavigator.create(view);
        LayoutGroup tab;
        if ((tab = view.getListChild(17502)) == null)
        {
            return;
        }

        binder.setPageSize(tab.getChildCount());
        binder.setViewData3(rankData);
        binder.mode = type;

        view.context = ActionHandler.getInstance();
        if (false == binder.reload())
        {
            return;
        }
        view.layout();
        push(view);
    }

    public static void showScoreRewardScreen(ScoreReward data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(176);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = data;

        view.context = ActionHandler.getInstance();
        view.layout();

        if (null != view)
        {
            try
            {
                if (null != GameActions.player)
                {
                    PageNavigator viewBinder = view.getRenderer();
                    if (null != viewBinder)
                    {
                        ScoreReward rewardData = (ScoreReward)viewBinder.data;
                        if (null != rewardData)
                        {
                            ScrollList listView = view.getListChild(17602);
                            if (null != listView)
                            {
                                listView.removeAllChildren();
                                listView.setScrollPosition(0);

                                ScrollingTextWidget titleLabel;
                                if ((titleLabel = (ScrollingTextWidget)view.getChildById(17611)) != null)
                                {
                                    titleLabel.setText("积分奖励");
                                }

                                LayoutGroup template = (LayoutGroup)view.getChildById(17603);
                                if (null != template && null != rewardData.rewards)
                                {
                                    for (int i = 0; i < rewardData.rewards.size(); i++)
                                    {
                                        LayoutGroup listItem = (LayoutGroup)template.copy();
                                        ScoreReward entry = (ScoreReward)rewardData.rewards.elementAt(i);
                                        if (null != entry)
                                        {
                                            listItem.setTag(entry);
                                            boolean hasItem = entry.items != null && entry.items.size() > 0;

                                            ScrollingTextWidget itemLabel = (ScrollingTextWidget)listItem.findChildByTag(17607);
                                            if (null != itemLabel)
                                            {
                                                GameItem item = null;
                                                if (hasItem)
                                                {
                                                    if ((item = (GameItem)entry.items.firstElement()) != null)
                                                    {
                                                        itemLabel.setRenderer(item != null ? item.getDisplayName(true) : "");
                                                        itemLabel.setVisible(true);
                                                    }
                                                }
                                                else
                                                {
                                                    itemLabel.setVisible(false);
                                                }
                                                itemLabel.setTag(item);
                                            }

                                            ScrollingTextWidget amountLabel = (ScrollingTextWidget)listItem.findChildByTag(17613);
                                            if (null != amountLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    amountLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    amountLabel.setText(entry.amount + "");
                                                    amountLabel.setVisible(true);
                                                }
                                            }

                                            ScrollingTextWidget extraLabel = (ScrollingTextWidget)listItem.findChildByTag(17609);
                                            if (null != extraLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    extraLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    extraLabel.setText(entry.extraAmount + "");
                                                    extraLabel.setVisible(true);
                                                }
                                            }

                                            ScrollingTextWidget bonusLabel = (ScrollingTextWidget)listItem.findChildByTag(17610);
                                            if (null != bonusLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    bonusLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    bonusLabel.setText(entry.bonusAmount + "");
                                                    bonusLabel.setVisible(true);
                                                }
                                            }

                                            // 按领取状态显示对应的标记
                                            Widget firstStateMark = (ScrollingTextWidget)listItem.findChildByTag(17605);
                                            if (null != firstStateMark)
                                            {
                                                if (entry.state == 1)
                                                {
                                                    firstStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    firstStateMark.setVisible(false);
                                                }
                                            }

                                            Widget secondStateMark = (ScrollingTextWidget)listItem.findChildByTag(17612);
                                            if (null != secondStateMark)
                                            {
                                                if (entry.state == 2)
                                                {
                                                    secondStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    secondStateMark.setVisible(false);
                                                }
                                            }

                                            Widget thirdStateMark = (ScrollingTextWidget)listItem.findChildByTag(17606);
                                            if (null != thirdStateMark)
                                            {
                                                if (entry.state == 3)
                                                {
                                                    thirdStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    thirdStateMark.setVisible(false);
                                                }
                                            }

                                            ScrollingTextWidget scoreLabel = (ScrollingTextWidget)listItem.findChildByTag(17604);
                                            if (null != scoreLabel)
                                            {
                                                scoreLabel.setText(entry.requiredScore + "");
                                            }

                                            listView.addChild(listItem);
                                        }
                                    }
                                    listView.updateAndLayout();
                                    if (null == listView.selected)
                                    {
                                        listView.findChildById(0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        push(view);
    }

    public static void fillRankList(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            PageNavigator binder = null;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            ViewData3 awardDataList;
            if ((awardDataList = binder.getViewData3()) == null)
            {
                return;
            }

            ScrollList awardListView;
            if ((awardListView = view.getListChild(17502)) == null)
            {
                return;
            }

            if (awardListView.selected == null)
            {
                awardListView.findChildById(0);
            }

            LayoutGroup awardItem = null;
            ScrollingTextWidget text = null;

            // 标题名称
            if ((text = (ScrollingTextWidget)view.getChildById(17511)) != null)
            {
                text.setText("王者争霸竞技场排行榜");
            }

            if ((text = (ScrollingTextWidget)view.getChildById(17509)) != null)
            {
                ViewData3 awardData = awardDataList;
                String rankString = "";
                if (null != awardData.rankList)
                {
                    ViewData3 aRankData = awardData.getEntry(awardData.ownIndex);
                    if (null != aRankData)
                    {
                        rankString = aRankData.rankText;
                    }
                }
                text.setText(rankString);
            }

            if ((text = (ScrollingTextWidget)view.getChildById(17512)) != null)
            {
                text.setText("名称");
            }

            if ((text = (ScrollingTextWidget)view.getChildById(17513)) != null)
            {
                text.setText(awardDataList.scoreTitle);
            }

            ViewData3 awardData = null;
            for (int i = 0; i < awardListView.getChildCount(); i++)
            {
                if ((awardItem = (LayoutGroup)awardListView.getChild(i)) != null)
                {
                    // 从排行数据中取出当前条目对应的数据
                    awardData = null == awardDataList.pageEntries
                            ? null
                            : ((awardDataList.pageEntries.size() < 1)
                                    ? null
                                    : (Util.isOutOfRange(i, awardDataList.pageEntries) ? null : (ViewData3)awardDataList.pageEntries.elementAt(i)));

                    awardItem.setTag(awardData);

                    if ((text = (ScrollingTextWidget)awardItem.findChildByTag(17504)) != null)
                    {
                        text.setText((awardData != null ? (awardData.rank + "  " + awardData.playerName) : ""));
                        text.setFlag2(8 << 11, false);
                        if(null != awardData)
                        {
                            text.setRating(awardData.nameStyle, 8 << 11);
                        }
                    }

                    if ((text = (ScrollingTextWidget)awardItem.findChildByTag(17506)) != null)
                    {
                        text.setText((awardData != null ? (awardData.score + "") : ""));
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showSecurityQuestion(SecurityQuestion aifValue, short aifIndex)
    {
        if (null == aifValue)
        {
            return;
        }

        ScreenBuilder view = forId(177);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = aifValue;

        view.kind = aifIndex;

        view.context = ActionHandler.getInstance();
        view.layout();
        fillSecurityQuestion(view);
        push(view);
    }

    // Parses SecurityQuestion data and binds questions/answers to list views
    public static void fillSecurityQuestion(ScreenBuilder cg1) {
        if (null == cg1) {
            return;
        }

        try {
            PageNavigator pageNav = cg1.getRenderer();
            if (null == pageNav) {
                return;
            }
            SecurityQuestion data = (SecurityQuestion) pageNav.data;
            if (null == data) {
                return;
            }
            ScreenBuilder cg2 = cg1;
            short kind = cg1.kind;
            Object unused1 = null;
            String title = "安全锁问题设置";
            if (1 == kind) {
                title = "安全锁问题回答";
            }
            ScrollingTextWidget label1 = (ScrollingTextWidget) cg1.getChildById(0x4527);
            if (null != label1) {
                label1.setText(title);
            }
            ScrollingTextWidget label2 = (ScrollingTextWidget) cg1.getChildById(0x4528);
            if (null != label2) {
                label2.setText(title);
            }
            ScrollList list = cg1.getListChild(0x4526);
            if (null == list) {
                return;
            }

            list.removeAllChildren();
            list.relayout();
            IconWidget rowTemplate = (IconWidget) cg1.getChildById(0x4529);
            if (null == rowTemplate) {
                return;
            }
            IconWidget valueTemplate = (IconWidget) cg1.getChildById(0x452d);
            if (null == valueTemplate) {
                return;
            }
            if (null == data.questions) {
                return;
            }
            for (int i = 0; i < data.questions.size(); i++) {
                IconWidget row = (IconWidget) rowTemplate.copy();
                if (null == row) {
                    return;
                }
                IconWidget row2 = (IconWidget) valueTemplate.copy();
                if (null == row2) {
                    return;
                }
                SecurityQuestion question = (SecurityQuestion) data.questions.elementAt(i);
                if (null != question) {
                    ScrollingTextWidget titleLabel = (ScrollingTextWidget) row.findChildByTag(0x452a);
                    if (null != titleLabel) {
                        titleLabel.setText(new StringBuffer().append("问题").append(i + 1).toString());
                    }
                    ScrollingTextWidget answerLabel = (ScrollingTextWidget) row.findChildByTag(0x452c);
                    if (null != answerLabel) {
                        answerLabel.setText("");
                        if (question.questions != null) {
                            SecurityQuestion selected = (SecurityQuestion) question.questions.elementAt(question.type);
                            if (null != selected) {
                                question.question = selected.question;
                                answerLabel.setText(selected.question);
                            }
                        }
                    }
                    ScrollingTextWidget idLabel = (ScrollingTextWidget) row2.findChildByTag(0x452e);
                    if (null != idLabel) {
                        idLabel.setText(question.answer);
                    }
                    row.setTag(question);
                    row2.setTag(question);
                    list.addChild(row);
                    list.addChild(row2);
                }
            }
            list.updateAndLayout();
            if (null == list.selected) {
                list.findChildById(data.id);
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // 填充决定视图
    public static void fillDecisionView(ScreenBuilder cg1, boolean z1) {
        if (null == cg1) {
            return;
        }
        Object unused1 = null;
        Object unused2 = null;
        Object unused3 = null;
        Object unused4 = null;
        Object unused5 = null;
        PageNavigator pageNav = cg1.getRenderer();
        if (null == pageNav) {
            return;
        }
        Quest4 quest = pageNav.getQuest4();
        if (null == quest) {
            return;
        }
        if (z1) {
            Widget bs1;
            if ((bs1 = (ScrollingTextWidget) cg1.getChildById(0x4788)) != null) {
                quest.positions[0][0] = bs1.getAbsoluteX();
                quest.positions[0][1] = bs1.getAbsoluteY();
            }
            Widget bs2;
            if ((bs2 = (ScrollingTextWidget) cg1.getChildById(0x4787)) != null) {
                quest.positions[1][0] = bs2.getAbsoluteX();
                quest.positions[1][1] = bs2.getAbsoluteY();
            }
        }
        StackSlot slot1 = (StackSlot) cg1.getChildById(0x4781);
        if (null == slot1) {
            return;
        }

        ScrollingTextWidget titleLabel = (ScrollingTextWidget) cg1.getChildById(0x4785);
        if (null != titleLabel) {
            titleLabel.setText(quest.title);
        }
        ScrollTextPanel panel1 = (ScrollTextPanel) cg1.getChildById(0x478a);
        if (null != panel1) {
            panel1.setText(quest.description);
        }
        ScrollingTextWidget statusLabel = (ScrollingTextWidget) cg1.getChildById(0x4784);
        if (null != statusLabel) {
            int i = 0;
            if (null != quest.groups) {
                i = quest.groups.size();
            }
            statusLabel.setText("决定");
            if (i - 1 == quest.currentGroup) {
                statusLabel.setText("完成");
            }
        }
        LayoutGroup list1 = cg1.getListChild(0x477e);
        if (null != list1) {
            list1.removeAllChildren();
            list1.relayout();
            if (null != quest.groups) {
                Quest4 group = quest.getGroup(quest.currentGroup);
                if (null != group && null != group.items && group.items.size() > 0) {
                    for (int i = 0; i < group.items.size(); i++) {
                        Quest4 item = (Quest4) group.items.elementAt(i);
                        if (null != item) {
                            StackSlot slot2 = (StackSlot) slot1.copy();
                            if (null == slot2) {
                                break;
                            }
                            slot2.setTag(item);
                            if (quest.active) {
                                slot2.setIndexAndScroll(item.targetX, item.targetY);
                            } else {
                                slot2.setIndexAndScroll(35, -1);
                            }
                            list1.addChild(slot2);
                        }
                    }
                }
            }
            list1.updateAndLayout();
        }
        StackSlot slot3 = (StackSlot) cg1.getChildById(0x4782);
        if (null == slot3) {
            return;
        }
        LayoutGroup list2 = cg1.getListChild(0x477f);
        if (null != list2) {
            list2.removeAllChildren();
            list2.relayout();
            if (null != quest.groups) {
                Quest4 group = quest.getGroup(quest.currentGroup);
                if (null != group && null != group.items && group.items.size() > 0) {
                    for (int i = 0; i < group.items.size(); i++) {
                        Quest4 item = (Quest4) group.items.elementAt(i);
                        if (null != item) {
                            StackSlot slot4 = (StackSlot) slot3.copy();
                            if (null == slot4) {
                                break;
                            }
                            slot4.setTag(item);
                            slot4.setIndexAndScroll(item.currentX, item.currentY);
                            list2.addChild(slot4);
                        }
                    }
                }
            }
            list2.updateAndLayout();
        }
        StackSlot slot5 = (StackSlot) cg1.getChildById(0x4783);
        if (null == slot5) {
            return;
        }
        LayoutGroup list3 = cg1.getListChild(0x4780);
        if (null != list3) {
            list3.removeAllChildren();
            list3.relayout();
            if (null != quest.rewards && quest.rewards.size() > 0) {
                for (int i = 0; i < quest.rewards.size(); i++) {
                    Quest4 reward = (Quest4) quest.rewards.elementAt(i);
                    if (null != reward) {
                        StackSlot slot6 = (StackSlot) slot5.copy();
                        if (null == slot6) {
                            break;
                        }
                        slot6.setTag(reward);
                        slot6.setIndexAndScroll(reward.targetX, reward.targetY);
                        list3.addChild(slot6);
                    }
                }
            }
            list3.updateAndLayout();
        }
    }

    // 打开活动
    public static void openActivity(RewardEntry bd1) {
        if (null == bd1) {
            return;
        }
        ScreenBuilder cg1;
        PageNavigator ce1;
        (ce1 = PageNavigator.create(cg1 = forId(184))).setRewardEntry(bd1);
        ScreenBuilder cg2 = cg1;
        cg1.context = ActionHandler.getInstance();
        cg1.layout();
        fillActivityRewards(cg1);
        push(cg1);
    }

    // 填充活动奖励
    public static void fillActivityRewards(ScreenBuilder cg1) {
        if (cg1 == null) {
            return;
        }

        try {
            PageNavigator ce1;
            if ((ce1 = cg1.getRenderer()) == null) {
                return;
            }

            RewardEntry bd1;
            if ((bd1 = ce1.getRewardEntry()) == null) {
                return;
            }

            Object unused1 = null;
            Object unused2 = null;
            Object unused3 = null;
            Object unused4 = null;
            Object unused5 = null;
            String s1 = new StringBuffer().append("").append("黄金").append(bd1.groupId).append("  ").toString();
            s1 = new StringBuffer().append(s1).append("金叶").append(bd1.rowIndex).append("  ").toString();
            s1 = new StringBuffer().append(s1).append("铜币").append(bd1.columnIndex).append("  ").toString();

            ScrollTextPanel panel1;
            if ((panel1 = (ScrollTextPanel) cg1.getChildById(0x47e3)) != null) {
                panel1.setText(GameUtil.fillTemplate("活动时间：%U 到 %U \n 活动期间您在指定商店累计消费总金额：\n%U",
                        new String[]{bd1.title, bd1.description, s1}));
            }
            LayoutGroup list1;
            if ((list1 = cg1.getListChild(0x47e4)) == null) {
                return;
            }

            IconWidget rowTemplate = (IconWidget) cg1.getChildById(0x47e5);
            if (null != list1) {
                list1.removeAllChildren();
                list1.relayout();
                if (bd1.entries != null && bd1.entries.size() > 0) {
                    for (int i = 0; i < bd1.entries.size(); i++) {
                        IconWidget row = (IconWidget) rowTemplate.copy();
                        if (null != row) {
                            RewardEntry entry = (RewardEntry) bd1.entries.elementAt(i);
                            if (null != entry) {
                                row.setTag(entry);
                                StackSlot slot1 = (StackSlot) row.findChildByTag(0x47e6);
                                if (null != slot1) {
                                    if (entry.itemCount > 0 && null != entry.item) {
                                        slot1.setIndexAndScroll(entry.item.colorIndex, entry.item.quality);
                                        slot1.setLevel(entry.item.category > 1 ? (int) entry.item.category : 0);
                                    } else {
                                        slot1.setData(UiPainter.sheet2, -entry.itemCount - 1, 0, 3);
                                    }
                                }

                                ScrollingTextWidget indexLabel;
                                if ((indexLabel = (ScrollingTextWidget) row.findChildByTag(0x47eb)) != null) {
                                    indexLabel.setText(new StringBuffer().append(i + 1).append("").toString());
                                }
                                StackSlot slot2 = (StackSlot) row.findChildByTag(0x47e8);
                                if (null != slot2) {
                                    slot2.setData(UiPainter.sheet2, -entry.kind - 1, 0, 3);
                                }
                                ScrollingTextWidget kindLabel = (ScrollingTextWidget) row.findChildByTag(0x47e7);
                                if (null != kindLabel) {
                                    kindLabel.setText("需求");
                                }
                                ScrollingTextWidget amountLabel;
                                if ((amountLabel = (ScrollingTextWidget) row.findChildByTag(0x47e9)) != null) {
                                    amountLabel.setText(new StringBuffer().append(entry.amount).append("").toString());
                                }
                                ScrollingTextWidget statusLabel = (ScrollingTextWidget) row.findChildByTag(0x47ea);
                                if (null != statusLabel) {
                                    String s4 = "未达到";
                                    if (bd1.containsFlag((byte) entry.packId)) {
                                        s4 = "不可领";
                                    } else if (entry.quality == 0) {
                                        if (entry.kind == -1 && entry.amount <= entry.groupId) {
                                            s4 = "已领取";
                                        }
                                        if (entry.kind == -2 && entry.amount <= entry.rowIndex) {
                                            s4 = "已领取";
                                        }
                                        if (entry.kind == -3 && entry.amount <= entry.columnIndex) {
                                            s4 = "已领取";
                                        }
                                    } else if (entry.quality == 1) {
                                        s4 = "可领取";
                                    }
                                    statusLabel.setText(s4);
                                }
                                list1.addChild(row);
                            }
                        }
                    }
                }
                list1.updateAndLayout();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // 填充棋盘视图
    public static void fillRewardView(ScreenBuilder cg1, boolean z1) {
        if (null == cg1) {
            return;
        }
        try {
            Object unused1 = null;
            Object unused2 = null;
            Object unused3 = null;
            Object unused4 = null;
            Object unused5 = null;
            LayoutGroup list1 = null;
            Object unused6 = null;
            Object unused7 = null;
            PageNavigator ce1 = cg1.getRenderer();
            if (null == ce1) {
                return;
            }

            BoardCell cell = ce1.getBoardCell();
            if (null == cell) {
                return;
            }
            if (z1) {
                Widget bs1;
                if ((bs1 = (ScrollingTextWidget) cg1.getChildById(0x4850)) != null) {
                    cell.counts[0][0] = bs1.getAbsoluteX();
                    cell.counts[0][1] = bs1.getAbsoluteY();
                }
                Widget bs2;
                if ((bs2 = (ScrollingTextWidget) cg1.getChildById(0x484a)) != null) {
                    cell.counts[1][0] = bs2.getAbsoluteX();
                    cell.counts[1][1] = bs2.getAbsoluteY();
                }
            }
            StackSlot slot1 = (StackSlot) cg1.getChildById(0x4849);
            StackSlot slot2 = (StackSlot) cg1.getChildById(0x484f);
            if (null == slot1 || null == slot2) {
                return;
            }

            ScrollingTextWidget titleLabel = (ScrollingTextWidget) cg1.getChildById(0x4845);
            if (null != titleLabel) {
                titleLabel.setText(cell.title);
            }
            ScrollTextPanel panel1 = (ScrollTextPanel) cg1.getChildById(0x484b);
            if (null != panel1) {
                panel1.setText(cell.description);
            }
            if (cell.width == 5) {
                list1 = cg1.getListChild(0x4846);
                Widget bs1 = cg1.getListChild(0x4847);
                if (null != bs1) {
                    bs1.setEnabled(false);
                }
            } else if (cell.width == 7) {
                list1 = cg1.getListChild(0x4847);
                Widget bs1 = cg1.getListChild(0x4846);
                if (null != bs1) {
                    bs1.setEnabled(false);
                }
            }

            if (null != list1) {
                for (int i = 0; i < list1.getChildCount(); i++) {
                    StackSlot slot3 = (StackSlot) list1.getChild(i);
                    if (null != slot3) {
                        BoardCell cell2 = cell.cellAt(i);
                        slot3.setTag(cell2);
                        if (cell2 != null) {
                            if (cell2.done) {
                                slot3.setData(UiPainter.sheet317, cell2.tileId - 1, 0, 3);
                            } else {
                                slot3.setData(UiPainter.sheet316, cell2.tileId - 1, 0, 3);
                            }
                        }
                    }
                }
            }
            ScrollList list2;
            if ((list2 = cg1.getListChild(0x4848)) == null) {
                return;
            }

            StackSlot slot4 = (StackSlot) cg1.getChildById(0x4849);
            if (null != list2) {
                list2.removeAllChildren();
                list2.relayout();
                if (cell.cells != null && cell.cells.size() > 0) {
                    int i = 0;
                    for (int i1 = 0; i1 < cell.cells.size(); i1++) {
                        StackSlot slot5 = (StackSlot) slot4.copy();
                        StackSlot slot6 = (StackSlot) slot2.copy();
                        if (null == slot5 || null == slot6) {
                            break;
                        }
                        BoardCell cell3 = (BoardCell) cell.cells.elementAt(i1);
                        if (null != cell3) {
                            if (i >= 4) {
                                break;
                            }
                            slot5.setTag(cell3);
                            slot5.setData(UiPainter.sheet316, cell3.tileId - 1, 0, 3);
                            list2.addChild(slot5);
                            if (i < 3) {
                                list2.addChild(slot6);
                            }
                            i++;
                        }
                    }
                }
                list2.updateAndLayout();
                if (null == list2.selected) {
                    ScrollList list3 = list2;
                    list2.findChildById(0);
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static void applyDisplayMode(ScreenBuilder dialog, boolean flag)
    {
        try
        {
            if(dialog == null)
                return;
            ScrollList property = null;
            LayoutGroup widget = dialog.container;
            Widget component1;
            if(flag)
            {
                widget.removeChild(dialog.getChildById(20912), false);
                widget.removeChild(dialog.getChildById(21001), false);
            }
            int j = 20902;
            if((property = dialog.getListChild(20901)) != null && property.selected != null)
                j = property.selected.getExtraValue();
            if(property != null)
                property.selectNearest(property.findIndex(j));
            if(flag)
            {
                switch(j)
                {
                case 20902:
                    component1 = dialog.getChildById(20912);
                    widget.addChild(component1);
                    break;

                case 20903:
                    component1 = dialog.getChildById(21001);
                    if(component1 == null)
                    {
                        dialog.copyChildren(forId(210));
                        component1 = dialog.getChildById(21001);
                    }
                    widget.addChild(component1);
                    break;
                }
                widget.updateAndLayout();
            }
            switch(j)
            {
            case 20902:
                dialog.kind = 0;
                fillPlayerInfo(dialog);
                break;

            case 20903:
                dialog.kind = 1;
                if(dialog == null)
                    return;
                ScrollList property1 = null;
                ScrollingTextWidget label1 = null;
                ScrollingTextWidget label2 = null;
                property1 = (ScrollList)dialog.getChildById(21005);
                if(property1 == null)
                    return;
                LayoutGroup widget1 = null;
                if(property1.selected == null)
                    property1.findChildById(0);
                PageNavigator binder1 = dialog.getRenderer();
                if(binder1 == null)
                    return;
                LuckyDrawState luckyDrawState = binder1.getLuckyDrawState();
                if(luckyDrawState == null)
                    return;
                for(int k = 0; k < property1.getChildCount(); k++)
                {
                    if((widget1 = (LayoutGroup)property1.getChild(k)) == null)
                        continue;
                    Unit2 unit2 = luckyDrawState.getAltRewardEntry(k);
                    widget1.setTag(unit2);
                    if((label1 = (ScrollingTextWidget)widget1.findChildByTag(21003)) != null)
                        label1.setText(unit2 == null ? "" : unit2.getName());
                    if((label2 = (ScrollingTextWidget)widget1.findChildByTag(21004)) != null)
                        label2.setText(unit2 == null ? "" : unit2.detail);
                }

                break;
            }
        }
        catch(Exception exception) { }
    }

    public static void fillPlayerInfo(ScreenBuilder dialog)
    {
        try {
            if(dialog == null)
                return;
            ScrollList property = null;
            ScrollingTextWidget label = null;
            ScrollingTextWidget label1 = null;
            property = (ScrollList)dialog.getChildById(20911);
            if(property == null)
                return;
            LayoutGroup widget = null;
            if(property.selected == null)
                property.findChildById(0);
            PageNavigator binder1 = dialog.getRenderer();
            if(binder1 == null)
                return;
            LuckyDrawState luckyDrawState = binder1.getLuckyDrawState();
            if(luckyDrawState == null)
                return;
            if((label = (ScrollingTextWidget)dialog.getChildById(20913)) != null)
                label.setText(luckyDrawState.lastResult);
            if((label = (ScrollingTextWidget)dialog.getChildById(20904)) != null)
                label.setText((new StringBuffer()).append(luckyDrawState.ticketNumber).append("").toString());
            if((label = (ScrollingTextWidget)dialog.getChildById(20905)) != null)
                if(luckyDrawState.rewardItem != null)
                    label.setRenderer(luckyDrawState.rewardItem.getDisplayName(true));
                else
                    label.setText("");
            if((label = (ScrollingTextWidget)dialog.getChildById(20906)) != null)
                label.setText((new StringBuffer()).append(luckyDrawState.prizeTier).append("").toString());
            if((label = (ScrollingTextWidget)dialog.getChildById(20907)) != null)
                label.setText((new StringBuffer()).append(luckyDrawState.prizePool).append("").toString());
            for(int k = 0; k < property.getChildCount(); k++)
            {
                if((widget = (LayoutGroup)property.getChild(k)) == null)
                    continue;
                Unit2 unit2 = luckyDrawState.getRewardEntry(k);
                widget.setTag(unit2);
                if((label = (ScrollingTextWidget)widget.findChildByTag(20909)) != null)
                    label.setText(unit2 == null ? "" : unit2.getName());
                if((label1 = (ScrollingTextWidget)widget.findChildByTag(20910)) != null)
                    if(unit2 != null)
                        label1.setVisible(true);
                    else
                        label1.setVisible(false);
            }

        } catch(Exception exception) { }
    }

    public static void openPlayerMenu()
    {
        ScreenBuilder dialog = null;
        PageNavigator binder = null;
        binder = PageNavigator.create(dialog = forId(208));
        LayoutGroup widget = null;
        if((widget = dialog.getListChild(20809)) == null)
            return;
        binder.setPageSize(widget.getChildCount());
        binder.setProfileHandler(new PlayerProfile());
        binder.reload();
        dialog.layout();
        dialog.context = ActionHandler.getInstance();
        fillPlayerDetail(dialog, true);
        push(dialog);
    }

    public static void fillPlayerDetail(ScreenBuilder dialog, boolean flag)
    {
        try
        {
            Unit2 player2 = GameActions.player;
            if(dialog == null || player2 == null)
                return;
            PageNavigator binder = null;
            binder = dialog.getRenderer();
            if(binder == null)
                return;
            PlayerProfile unit2 = null;
            unit2 = binder.getProfileHandler();
            if(unit2 == null)
                return;
            ScrollingTextWidget label = null;
            if((label = (ScrollingTextWidget)dialog.getChildById(11304)) != null && player2.getLevel() < 40)
                label.setText("\u6211\u8981\u62DC\u5E08");
            if((label = (ScrollingTextWidget)dialog.getChildById(20801)) != null)
                label.setText(flag ? "\u804C\u4E1A" : unit2.getLevelChoiceName());
            if((label = (ScrollingTextWidget)dialog.getChildById(20803)) != null)
                label.setText(unit2.getOnlineChoiceName());
            ScrollList property = null;
            if((property = dialog.getListChild(20809)) == null)
                return;
            LayoutGroup widget = null;
            if(property.selected == null)
                property.findChildById(0);
            if(flag)
                return;
            for(int i = 0; i < property.getChildCount(); i++)
            {
                if((widget = (LayoutGroup)property.getChild(i)) == null)
                    continue;
                PlayerProfile unit2_1 = unit2.getApprentice(i);
                widget.setTag(unit2_1);
                String s = "";
                if(unit2_1 != null)
                {
                    String s1 = TextTable.getText(177);
                    s1 = GameUtil.fillPlaceholder(s1, (new StringBuffer()).append(unit2_1.getLevel()).append("").toString());
                    s1 = (new StringBuffer()).append(s1).append(GameTables.getJobName(unit2_1.subLevel)).toString();
                    s = s1;
                }
                ScrollingTextWidget label1 = (ScrollingTextWidget)widget.findChildByTag(20806);
                ScrollingTextWidget label2 = (ScrollingTextWidget)widget.findChildByTag(20808);
                if(label1 != null)
                {
                    label1.setVisible(true);
                    if(label2 != null)
                    {
                        label2.setFlag2(16384, false);
                        label2.setFlag2(8192, false);
                        label2.setVisible(false);
                    }
                    String s2 = "";
                    label1.setFlag2(16384, false);
                    label1.setFlag2(8192, false);
                    if(unit2_1 != null)
                    {
                        label1.setRating(unit2_1.getStance(), 16384);
                        if(Util.hasBit(1, unit2_1.flags4))
                            label1.setStatusIcon((byte)6, 8192);
                        s2 = unit2_1.getName();
                        if(!unit2_1.hasState(1))
                        {
                            label1.setVisible(false);
                            if(label2 != null)
                            {
                                label2.setVisible(true);
                                label2.setRating(unit2_1.getStance(), 16384);
                                if(Util.hasBit(1, unit2_1.flags4))
                                    label2.setStatusIcon((byte)6, 8192);
                            }
                        }
                    }
                    label1.setText(s2);
                    if(label2 != null)
                        label2.setText(s2);
                }
                if((label = (ScrollingTextWidget)widget.findChildByTag(20807)) != null)
                    label.setText(unit2_1 == null ? "" : s);
            }

        }
        catch(Exception exception) { }
    }

    public static void openSubmenu(byte byte0, ScreenBuilder dialog)
    {
        PageNavigator binder = null;
        ScreenBuilder dialog1 = null;
        dialog1 = forId(60);
        binder = new PageNavigator(dialog1);
        dialog1.context = ActionHandler.getInstance();
        dialog1.kind = byte0;
        dialog1.parent = dialog;
        dialog1.layout();
        ScrollList property = null;
        if((property = dialog1.getListChild(240)) == null)
            return;
        property.detachChildren();
        LayoutGroup widget = dialog1.getListChild(6001);
        if(widget == null)
            return;
        binder.setPageSize(widget.getChildCount());
        fillItemList(dialog1, null, true);
        push(dialog1);
    }

    public static void refreshList(ScreenBuilder dialog, Vector vector)
    {
        fillItemList(dialog, vector, false);
    }

    public static void initList(ScreenBuilder dialog)
    {
        fillItemList(dialog, null, true);
    }

    private static void fillItemList(ScreenBuilder dialog, Vector vector, boolean flag)
    {
        try
        {
            if(dialog == null)
                return;
            PageNavigator binder = null;
            binder = (PageNavigator)dialog.data;
            if(binder == null)
                return;
            ScrollList property = null;
            if((property = dialog.getListChild(240)) == null)
                return;
            if(property.selected == null)
                property.findChildById(0);
            String as1[] = TextTable.names;
            property.setItems(as1, null, -1);
            property.updateNavButtons(dialog);
            String s1;
            if(Util.isEmpty(s1 = ((ScrollingTextWidget)property.selected).getText()))
                return;
            if(flag)
            {
                Widget component = dialog.getChildById(6005);
                if(component != null)
                    component.setVisible(s1.equals(TextTable.getText(126)));
                if(s1.equals(TextTable.getText(145)))
                {
                    binder.setFlag(true, 2);
                    binder.setAllItems(ChatMessage.recentContacts);
                } else
                {
                    binder.setFlag(false, 2);
                    binder.setFlag(false, 4);
                }
                binder.reload();
                return;
            }
            ScrollList property1 = null;
            if((property1 = dialog.getListChild(6001)) == null)
                return;
            if(property1.selected == null)
                property1.findChildById(0);
            boolean flag1 = s1.equals(TextTable.getText(145));
            int i = property1.getChildCount();
            for(int j = 0; j < i; j++)
            {
                Unit2 unit2 = null;
                // Entries flagged with bit 64 are only listed on the tab of string 145
                if(!Util.isOutOfRange(j, vector) && (unit2 = (Unit2)vector.elementAt(j)) != null && unit2.hasBits(64) && !flag1)
                    unit2 = null;
                LayoutGroup itemRow = null;
                if((itemRow = (LayoutGroup)property1.getChild(j)) == null)
                    continue;
                itemRow.setTag(unit2);
                ScrollingTextWidget label1 = (ScrollingTextWidget)itemRow.findChildByTag(6002);
                ScrollingTextWidget label3 = (ScrollingTextWidget)itemRow.findChildByTag(6006);
                if(label1 != null)
                {
                    label1.setFlag2(16384, false);
                    label1.setFlag2(32768, false);
                    label1.setVisible(true);
                    if(label3 != null)
                    {
                        label3.setFlag2(16384, false);
                        label3.setFlag2(32768, false);
                        label3.setVisible(false);
                    }
                    String s2 = "";
                    if(flag1 && unit2 != null)
                    {
                        s2 = unit2.getName();
                        label1.setRating(unit2.getStance(), 16384);
                    } else
                    if(unit2 != null)
                    {
                        if(unit2 instanceof PlayerProfile)
                        {
                            if(((PlayerProfile)unit2).hasFlag2(4))
                                label1.setExtraIcon((byte)1, 32768);
                            else
                            if(((PlayerProfile)unit2).hasFlag2(2))
                                label1.setExtraIcon((byte)0, 32768);
                            else
                                label1.setRating(unit2.getStance(), 16384);
                            s2 = ((PlayerProfile)unit2).getDisplayName(true);
                            if(!unit2.hasState(1))
                            {
                                label1.setVisible(false);
                                if(label3 != null)
                                {
                                    label3.setVisible(true);
                                    label3.setRating(unit2.getStance(), 16384);
                                }
                            }
                        } else
                        {
                            s2 = unit2.getName();
                        }
                    }
                    boolean flag2 = false;
                    if(unit2 instanceof Unit2)
                    {
                        String s3 = unit2.getLabel();
                        if(!Util.isEmpty(s3))
                            flag2 = true;
                    }
                    if(flag2)
                    {
                        label1.setRenderer(ColorText.wrapColor(s2, 0xffff00));
                    } else
                    {
                        label1.setRenderer(s2);
                    }
                    if(label3 != null)
                        label3.setText(s2);
                }
                ScrollingTextWidget label2 = (ScrollingTextWidget)itemRow.findChildByTag(6003);
                if(label2 != null)
                    label2.setVisible(unit2 != null);
                ScrollingTextWidget label4 = (ScrollingTextWidget)itemRow.findChildByTag(6004);
                if(label4 != null)
                    label4.setVisible(unit2 != null);
            }

        }
        catch(Exception exception) { }
    }

    public static void openRoleView(Hero unit2, int i)
    {
        ScreenBuilder dialog = null;
        dialog = forId(72);
        dialog.data = unit2;
        dialog.context = ActionHandler.getInstance();
        dialog.layout();
        dialog.container.addListener(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
        fillRoleDetail(dialog, true, i);
        push(dialog);
    }

    public static void refreshRoleView(ScreenBuilder dialog)
    {
        fillRoleDetail(dialog, false, -1);
    }

    private static void fillRoleDetail(ScreenBuilder dialog, boolean flag, int i)
    {
        try
        {
            if(dialog == null)
                return;
            Hero unit2 = null;
            unit2 = (Hero)dialog.data;
            if(unit2 == null)
                return;
            ScrollList property = null;
            if((property = dialog.getListChild(30)) == null)
                return;
            if(flag)
            {
                ScrollingTextWidget label = null;
                if((label = (ScrollingTextWidget)dialog.getChildById(7202)) != null)
                    label.setText((new StringBuffer()).append(unit2.getName()).append(unit2.getLabelText(true)).toString());
                if((label = (ScrollingTextWidget)dialog.getChildById(7203)) != null)
                    label.setText((new StringBuffer()).append(unit2.getLevel()).append("").toString());
                if((label = (ScrollingTextWidget)dialog.getChildById(7204)) != null)
                    label.setText(GameTables.getJobName(unit2.subLevel));
                if((label = (ScrollingTextWidget)dialog.getChildById(7205)) != null)
                    label.setText(Util.isEmpty(unit2.nickname) ? "\u65E0" : unit2.nickname);
                if((label = (ScrollingTextWidget)dialog.getChildById(7206)) != null)
                    label.setText(unit2.remark);
                if((label = (ScrollingTextWidget)dialog.getChildById(7207)) != null)
                {
                    String s3 = unit2.getTitle();
                    if(Util.isEmpty(s3))
                        s3 = "\u65E0";
                    label.setText(s3);
                }
                if((label = (ScrollingTextWidget)dialog.getChildById(7208)) != null)
                    label.setText(unit2.getWinRate());
                if((label = (ScrollingTextWidget)dialog.getChildById(7209)) != null)
                    label.setText((new StringBuffer()).append(unit2.manaA).append("").toString());
                if((label = (ScrollingTextWidget)dialog.getChildById(7211)) != null)
                {
                    String s4 = unit2.getSkillName();
                    if(Util.isEmpty(s4))
                        s4 = "\u65E0";
                    label.setText(s4);
                }
                if((label = (ScrollingTextWidget)dialog.getChildById(7212)) != null)
                {
                    String s5 = TextTable.getText(177);
                    s5 = GameUtil.fillPlaceholder(s5, (new StringBuffer()).append(unit2.getLevel()).append("").toString());
                    s5 = (new StringBuffer()).append(s5).append(GameTables.getJobName(unit2.subLevel)).toString();
                    label.setText(s5);
                }
                if((label = (ScrollingTextWidget)dialog.getChildById(7213)) != null)
                {
                    String s6 = GameUtil.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(unit2.getArmor()).append("").toString());
                    label.setText(s6);
                }
                AvatarView listItem = null;
                if((listItem = (AvatarView)dialog.getChildById(33)) != null)
                {
                    Sprite portrait = unit2.getGraphic();
                    portrait = Sprite.copyWithOverlay(portrait, true);
                    listItem.setAnimation(portrait);
                }
                applyUnitList(dialog, unit2.country);
                if(property.selected == null)
                    property.findChildById(0);
                LayoutGroup widget1 = null;
                if((widget1 = dialog.getListChild(7210)) != null)
                {
                    Vector vector = PlayerProfile.buildMenuItems(unit2, i);
                    Widget button = null;
                    for(int j = 0; j < widget1.getChildCount(); j++)
                    {
                        (button = (ScrollingTextWidget)widget1.getChild(j)).setVisible(false);
                    }

                    int k = 0;
                    do
                    {
                        if(k >= vector.size())
                            break;
                        int l;
                        if((l = ((Integer)vector.elementAt(k)).intValue()) != 11011)
                        {
                            if((button = widget1.findChildByTag(l)) != null)
                            {
                                button.setVisible(true);
                                button.setTag(new Integer(l));
                            }
                        } else
                        {
                            // Action 11011 reuses the remove-friend or unblock button, depending on the view mode
                            String s = null;
                            if(i == 2)
                            {
                                button = widget1.findChildByTag(11001);
                                s = "\u5220\u9664\u597D\u53CB";
                            } else
                            if(i == 3)
                            {
                                button = widget1.findChildByTag(11002);
                                s = "\u53D6\u6D88\u5C4F\u853D";
                            }
                            if(button != null)
                            {
                                button.setVisible(true);
                                ((ScrollingTextWidget)button).setText(s);
                                button.setTag(new Integer(l));
                            }
                        }
                        k++;
                    } while(true);
                }
            }
            if(!flag)
            {
                Object component;
                if((component = dialog.container.getChild(0)) instanceof Tooltip)
                {
                    Tooltip session = (Tooltip)component;
                    Widget selected;
                    if((selected = property.selected) == null)
                        return;
                    GameItem item2 = null;
                    String s1 = null;
                    item2 = (GameItem)selected.getTag();
                    s1 = item2 != null ? item2.describeFull(unit2, session.getParam(8), true) : null;
                    showAlert(s1);
                }
            } else
            {
                Object component1;
                if((component1 = dialog.container.getChild(0)) == null || !(component1 instanceof SelectionFrame))
                    return;
                Widget selected = property.getChild(property.selectedIndex);
                ((SelectionFrame)component1).layoutFrom(selected);
            }
        }
        catch(Exception exception) { }
    }

    public static void refreshQueryButton(ScreenBuilder dialog)
    {
        if(dialog == null)
            return;
        Hero unit2 = null;
        unit2 = (Hero)dialog.data;
        if(unit2 == null)
            return;
        ScrollingTextWidget label = null;
        if((label = (ScrollingTextWidget)dialog.getChildById(11316)) != null)
        {
            if(dialog.hasFlag(8192))
                label.setText("\u5173\u95ED\u67E5\u8BE2");
            else
                label.setText("\u67E5\u8BE2");
            applyUnitList(dialog, unit2.country);
        }
    }

    public static void fillSelectedList(ScreenBuilder dialog, boolean flag)
    {
        try
        {
            if(dialog == null)
                return;
            PageNavigator binder = null;
            binder = dialog.getRenderer();
            if(binder == null)
                return;
            Vector vector = null;
            if((vector = (Vector)binder.data) == null || vector.size() <= 0)
                return;
            ScrollList property = null;
            if((property = dialog.getListChild(15401)) == null)
                return;
            if(property.selected == null)
                property.findChildById(0);
            LayoutGroup widget = null;
            Unit2 unit2 = null;
            if(flag)
            {
                // Move the hosting unit to the front of the list
                for(int i = 0; i < vector.size(); i++)
                {
                    if((unit2 = (Unit2)vector.elementAt(i)) == null || !unit2.isHostingUnit())
                        continue;
                    vector.removeElement(unit2);
                    vector.insertElementAt(unit2, 0);
                    break;
                }

                for(int j = 0; j < property.getChildCount(); j++)
                {
                    unit2 = null;
                    if(!Util.isOutOfRange(j, vector))
                        unit2 = (Unit2)vector.elementAt(j);
                    (widget = (LayoutGroup)property.getChild(j)).setTag(unit2);
                    fillDetail(widget, unit2, -1);
                }

            }
            widget = (LayoutGroup)dialog.getChildById(15403);
            unit2 = (Unit2)property.selected.getTag();
            fillDetail(widget, unit2, -1);
        }
        catch(Exception exception) { }
    }

    public static void openNearbyPlayers(int i)
    {
        if(GameActions.activeActors.size() <= 0)
        {
            String s = "\u9644\u8FD1\u6CA1\u6709\u5176\u4ED6\u73A9\u5BB6\uFF01";
            String s1 = "\u5468\u56F4\u73A9\u5BB6";
            showNotice("\u5468\u56F4\u73A9\u5BB6", s, true);
            return;
        }
        ScreenBuilder dialog = null;
        PageNavigator binder = null;
        dialog = forId(73);
        binder = new PageNavigator(dialog);
        binder.setFlag(true, 2);
        binder.setFlag(true, 4);
        binder.mode = 0;
        dialog.context = ActionHandler.getInstance();
        dialog.layout();
        LayoutGroup widget = null;
        if((widget = dialog.getListChild(7302)) == null)
            return;
        binder.setPageSize(widget.getChildCount());
        ScrollList property = null;
        if((property = dialog.getListChild(240)) != null)
            property.findChildById(i);
        refreshPlayerRows(dialog, null, true);
        push(dialog);
    }

    public static void refreshNearbyPlayers(ScreenBuilder dialog)
    {
        refreshPlayerRows(dialog, null, true);
    }

    public static void updateNearbyPlayers(ScreenBuilder dialog, Vector vector)
    {
        refreshPlayerRows(dialog, vector, false);
    }

    /**父控件 */


    public static void applyBattleLayout(ScreenBuilder dlg, boolean update) {
        if (dlg == null) {
            return;
        }
        try {
            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return;
            }
            TeamDungeon wnd = renderer.getTeamDungeon();
            if (wnd == null) {
                return;
            }
            ScrollList monster = dlg.getListChild(20001);

            if (update && monster != null) {
                if (monster.selected == null) monster.findChildById(0);
                wnd.teamRects = new int[monster.getChildCount()][4];
                for (int i = 0; i < monster.getChildCount(); i++) {
                    Widget mview = monster.getChild(i);
                    if (mview != null) {
                        wnd.teamRects[i][0] = mview.getWidth();
                        wnd.teamRects[i][1] = mview.getHeight();
                        wnd.teamRects[i][2] = mview.getLayoutWidth();
                        wnd.teamRects[i][3] = mview.getTop();
                    }
                }

                Widget comp;
                if ((comp = (ScrollingTextWidget) dlg.getChildById(20004)) != null) {
                    wnd.textRects[0][0] = comp.getWidth();
                    wnd.textRects[0][1] = comp.getHeight();
                }
                if ((comp = (ScrollingTextWidget) dlg.getChildById(20005)) != null) {
                    wnd.textRects[1][0] = comp.getWidth();
                    wnd.textRects[1][1] = comp.getHeight();
                }
                if ((comp = (ScrollingTextWidget) dlg.getChildById(20006)) != null) {
                    wnd.textRects[2][0] = comp.getWidth();
                    wnd.textRects[2][1] = comp.getHeight();
                }

                for (int i = 0; i < monster.getChildCount(); i++) {
                    if ((comp = (StackSlot)monster.getChild(i)) != null) {
                        Stats mg = wnd.getArmy(i);
                        if (mg != null) {
                            mg.variant = (byte)i;
                            comp.setTag(mg);
                            comp.setVisible(true);
                        } else {
                            comp.setVisible(false);
                        }
                    }
                }
            }
            if (monster != null) {
                for (int i = 0; i < monster.getChildCount(); i++) {
                    StackSlot indicator = (StackSlot)monster.getChild(i);
                    if (indicator == null) {
                        continue;
                    }
                    Stats mg = (Stats) indicator.getTag();

                    indicator.setData(wnd.resources,
                                mg == null ? 4 :
                                (mg.health > 0 ? (mg.flags <= 30 ? 3
                                                         : (mg.flags <= 40 ? 2
                            : (mg.flags <= 50 ? 1 : 0))) : 4), 0, 3);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void applyStatBars(ScreenBuilder dlg, boolean update) {
        if (dlg == null) {
            return;
        }
        try {
            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return;
            }
            SiegeBattle fortress = renderer.getSiegeBattle();
            if (fortress == null) {
                return;
            }
            Widget comp;
            // readState's ten ints are five loot amounts (gold..stone) and then five limits (read as food..attack):
            // each bar is a limit against its looted amount, the label what is left
            if ((comp = (GaugeBar) dlg.getChildById(12005)) != null) {
                ((GaugeBar) comp).setValue(fortress.food, fortress.gold);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12006)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.food - fortress.gold) + "");
            }
            if ((comp = (GaugeBar) dlg.getChildById(12007)) != null) {
                ((GaugeBar) comp).setValue(fortress.level, fortress.copper);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12008)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.level - fortress.copper) + "");
            }
            if ((comp = (GaugeBar) dlg.getChildById(12009)) != null) {
                ((GaugeBar) comp).setValue(fortress.speed, fortress.iron);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12010)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.speed - fortress.iron) + "");
            }
            if ((comp = (GaugeBar) dlg.getChildById(12011)) != null) {
                ((GaugeBar) comp).setValue(fortress.defense, fortress.wood);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12012)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.defense - fortress.wood) + "");
            }

            ScrollList monsters = dlg.getListChild(12001);
            if (update && monsters != null) {
                if (monsters.selected == null) 
                    monsters.findChildById(0);
                fortress.zones = new int[monsters.getChildCount()][4];
                for (int i = 0; i < monsters.getChildCount(); i++) {
                    Widget cmp = monsters.getChild(i);
                    if (cmp != null) {
                        fortress.zones[i][0] = cmp.getWidth();
                        fortress.zones[i][1] = cmp.getHeight();
                        fortress.zones[i][2] = cmp.getLayoutWidth();
                        fortress.zones[i][3] = cmp.getTop();
                    }
                }

                if ((comp = (ScrollingTextWidget) dlg.getChildById(12004)) != null) {
                    fortress.labelPositions[0][0] = comp.getWidth();
                    fortress.labelPositions[0][1] = comp.getHeight();
                }
            }

            if (monsters != null) {
                for (int i = 0; i < monsters.getChildCount(); i++) {
                    Widget pos = (StackSlot) monsters.getChild(i);
                    if (pos == null) {
                        continue;
                    }
                    Stats mg = fortress.getEnemy(i);
                    if (mg != null) {
                        pos.setTag(mg);
                        pos.setVisible(true);
                    } else {
                        pos.setVisible(false);
                    }
                }
                for (int i = 0; i < monsters.getChildCount(); i++) {
                    Widget cmp = monsters.getChild(i);
                    if (cmp == null) {
                        continue;
                    }
                    Stats mg = (Stats) ( (StackSlot) cmp).
                            getTag();

                    if (mg == null || mg.health <= 0) {
                        ( (StackSlot) cmp).setData(fortress.assets, 4, 0, 3);
                    } else {
                        ( (StackSlot) cmp).setData(fortress.assets, mg.flags, 0, 3);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean applyFormationLayout(ScreenBuilder dlg, boolean updateLayout) {
        if (dlg == null) {
            return false;
        }

        try {
            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return false;
            }
            WarBattle wnd = renderer.getWarBattle();
            if (wnd == null) {
                return false;
            }
            ScrollList monster = dlg.getListChild(13001);
            if (updateLayout) {
                // 记录各阵位控件的位置和大小
                if (monster != null && monster.selected == null)
                    monster.findChildById(0);
                for (int i = 0; monster != null && i < monster.getChildCount(); i++) {
                    Widget mview = monster.getChild(i);
                    if (mview == null) {
                        continue;
                    }
                    int pos = mview.getExtraValue() - 1;
                    if (pos < 0 || pos >= 12) {
                        continue;
                    }
                    wnd.fortressRects[pos][0] = mview.getWidth();
                    wnd.fortressRects[pos][1] = mview.getHeight();
                    wnd.fortressRects[pos][2] = mview.getLayoutWidth();
                    wnd.fortressRects[pos][3] = mview.getTop();
                }

                Widget htd;
                if ((htd = (ScrollingTextWidget) dlg.getChildById(13005)) != null) {
                    wnd.textPositions[0][0] = htd.getWidth() + 2;
                    wnd.textPositions[0][1] = htd.getHeight() + 2;
                }
                if ((htd = (ScrollingTextWidget) dlg.getChildById(13006)) != null) {
                    wnd.textPositions[1][0] = htd.getWidth();
                    wnd.textPositions[1][1] = htd.getHeight();
                }
                if ((htd = (ScrollingTextWidget) dlg.getChildById(13007)) != null) {
                    wnd.textPositions[2][0] = htd.getWidth();
                    wnd.textPositions[2][1] = htd.getHeight();
                }
            }

            if (monster != null && wnd.fortresses != null) {
                // 按阵位状态选择图标帧
                for (int i = 0; i < monster.getChildCount(); i++) {
                    StackSlot icon = (StackSlot) monster.getChild(i);
                    if (icon == null) {
                        continue;
                    }
                    int pos = icon.getExtraValue() - 1;

                    int angle;
                    UnitStats fortr = wnd.findFortress(pos);
                    if (fortr == null || fortr.isDestroyed()) {
                        angle = 4;
                    } else if (pos == 0) {
                        angle = 0;
                    } else if (pos == 6) {
                        angle = 11;
                    } else if (!wnd.isAvailable(pos)) {
                        angle = 5;
                    } else {
                        boolean var = wnd.hasFlag(2);
                        boolean isSelf = WarBattle.isAttackPosition(pos);

                        if (!var && isSelf) {
                            angle = 3;
                        } else if (var && !isSelf) {
                            angle = 3;
                        } else {
                            switch (pos) {
                                case 1:
                                case 2:
                                case 7:
                                case 8:
                                    angle = 1;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 9:
                                case 10:
                                case 11:
                                    angle = 2;
                                    break;
                                default:
                                    angle = 4;
                                    break;
                            }
                        }
                    }
                    icon.setData(wnd.images, angle, 0, 3);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void sendDispatchOrder(WarBattle registry, byte
                                         battleType, int enemyCount,
                                         int battleMode) {
        if (registry == null) {
            return;
        }
        ScreenBuilder dlg = forId(131);

        dlg.context = ActionHandler.getInstance();

        dlg.layout();
        dlg.kind = battleType;
        PageNavigator renderer = PageNavigator.create(dlg);
        renderer.mode = -1;

        renderer.subMode = enemyCount;
        renderer.setWarBattle(registry);

        LayoutGroup previewContainer;
        if ( (previewContainer = dlg.getListChild(13104)) != null) {
            renderer.setPageSize(previewContainer.getChildCount());
        }

        ScrollList offenseMap = dlg.getListChild(13110);
        if (offenseMap == null) {
            return;
        }
        Widget offenseBtn;
        if ( (offenseBtn = offenseMap.findChildByTag(battleMode)) != null) {
            offenseMap.setSelected(offenseBtn);
        } else {
            offenseMap.findChildById(0);
        }
        refreshMemberList(dlg, true);

        push(dlg);
    }

    public static boolean refreshMemberList(ScreenBuilder dlg, boolean updateLayout) {
        if (dlg == null) {
            return false;
        }

        try {
            short battleType = dlg.kind;

            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return false;
            }
            WarBattle wnd = renderer.getWarBattle();
            if (wnd == null) {
                return false;
            }

            ScrollList offenseOptions = dlg.getListChild(13110);
            if (offenseOptions == null) {
                return false;
            }
            if (offenseOptions.selected == null) {
                // 默认选中第一个
                offenseOptions.findChildById(0);
            }
            int offenseMode = offenseOptions.selected.getExtraValue();

            if (updateLayout) {
                ScrollingTextWidget stanceLabel = (ScrollingTextWidget) dlg.
                                        getChildById(13102);
                ScrollingTextWidget stanceBtn = (ScrollingTextWidget) dlg.
                                        getChildById(13103);
                if (offenseMode == 13111) {
                    if (battleType == 0) {
                        UnitStats fortr = wnd.findFortress(
                                renderer.subMode);
                        if (stanceLabel != null) {
                            if (fortr != null) {
                                stanceLabel.setText(
                                        GameUtil.
                                        fillTemplate("%U  耐久度:%U",
                                                     new String[] {
                                             fortr.typeName,
                                             fortr.hp + ""}));
                            }
                        }
                        if (stanceBtn != null) {
                            stanceBtn.setVisible(true);
                            stanceBtn.setText("加入军队");
                            dlg.addChildWithId(stanceBtn, 30050);
                        }
                        renderer.mode = renderer.subMode;
                    } else if (battleType == 1) {
                        if (stanceLabel != null) {
                            stanceLabel.setText("");
                        }
                        if (stanceBtn != null) {
                            stanceBtn.setVisible(true);
                            stanceBtn.setText("筛选");
                            dlg.addChildWithId(stanceBtn, 30058);
                        }
                        renderer.mode = -2;
                    }
                } else if (offenseMode == 13112) {
                    if (stanceLabel != null) {
                        stanceLabel.setText("预备军加入出战军后才可战斗！");
                    }
                    if (stanceBtn != null) {
                        stanceBtn.setVisible(false);
                    }
                    renderer.mode = -1;
                }
                renderer.reload();
                return true;
            }

            ScrollingTextWidget titleWidget;
            if (battleType == 1 &&
                (titleWidget = (ScrollingTextWidget) dlg.getChildById(30058)) != null) {
                titleWidget.setText(renderer.mode < 0 ?
                        "筛选" :
                        WarBattle.getPositionName(renderer.mode, true));
            }

            ScrollList ownerContactList = dlg.getListChild(13104);
            if (ownerContactList == null) {
                return false;
            }

            if (ownerContactList.selected == null) {
                // 默认选中第一个
                ownerContactList.findChildById(0);
            }

            for (int i = 0; i < ownerContactList.getChildCount(); ++i) {
                LayoutGroup itemView = (LayoutGroup)
                                                       ownerContactList.getChild(i);
                if (itemView == null) {
                    continue;
                }

                // 取出武将数据
                Roster general;
                if (wnd.roster == null ||
                    wnd.roster.isEmpty()) {
                    general = null;
                } else {
                    if (i >= 0 && i < wnd.roster.size()) {
                        general = (Roster) wnd.
                                      roster.elementAt(
                                i);

                        if (general != null
                                && Util.hasBit(1, general.state)) {
                            general = null;
                        }
                    } else {
                        general = null;
                    }
                }

                itemView.setTag(general);

                // 名字和等级
                ScrollingTextWidget nameTxt;
                if ( (nameTxt = (ScrollingTextWidget) itemView.findChildByTag(13106)) !=
                    null) {
                    nameTxt.setVisible(false);
                    if (general != null) {
                        {
                            Roster g = general;
                            String text = GameUtil.
                                    fillTemplate("【%U人】%U",
                                    new String[] {
                                    g.countEntries() + "",
                                    g.firstEntryName()});

                            if (g.type >= 0) {
                                text = "【" +
                                              WarBattle.
                                              getPositionName(
                                        g.type, true) +
                                              "】" +
                                              text;
                            }

                            // 设置颜色
                            if (general.hasOwnEntry()) {
                                text = ColorText.
                                        wrapColor(text, 0x00FF00);
                            }
                            nameTxt.setVisible(true);
                            nameTxt.setRenderer(text);
                        }
                    }
                }

                // 更新按钮
                Vector labels = new Vector();
                Vector actions = new Vector();
                Roster.buildMenu(general, labels, actions,
                                  offenseMode, false);

                ScrollingTextWidget cmd1;
                if ( (cmd1 = (ScrollingTextWidget)
                           itemView.
                           findChildByTag(13107)) != null) {
                    String text = null;
                    if (!labels.isEmpty()) {
                        text = (String) labels.elementAt(0);
                    }
                    cmd1.setText(text);
                    cmd1.setVisible(text != null);
                }

                ScrollingTextWidget cmd2;
                if ( (cmd2 = (ScrollingTextWidget)
                           itemView.
                           findChildByTag(13108)) != null) {
                    String text = null;
                    if (!labels.isEmpty()) {
                        text = (String) labels.elementAt(1);
                    }
                    cmd2.setText(text);
                    cmd2.setVisible(text != null);
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static void showUnitDetails(ScreenBuilder parent, WarBattle registry,
                                       int position) {
        if (registry == null) {
            return;
        }
        UnitStats fortress = registry.findFortress(position);
        if (fortress == null) {
            return;
        }

        Vector labels = new Vector();
        Vector actions = new Vector();

        // stance info
        boolean isInEnemySide = registry.isOpposingSide(position);
        String describ = isInEnemySide ? "进攻" : "驻守";
        Util.addOption(labels, describ + WarBattle.getPositionName(position, false),
                            actions, 30050);

        String btnLabel = (WarBattle.isOfficerRank(
                GameActions.player)) ?
                                "管理军队" : "查看军队";
        Util.addOption(labels, btnLabel, actions, 30069);

        //返回
        Util.addOption(labels, TextTable.getText(4), actions,
                                 -1);

        UnitStats fortr = fortress;
        StringBuffer sb = new StringBuffer();

        sb.append(GameUtil.
                  fillTemplate("(%U级)\n耐久度：%U\n军队：%U\n士兵：%U\n",
                               new String[] {fortr.level + "",
                               fortr.hp +
                               "",
                               fortr.rank +
                               "",
                               fortr.kind +
                               ""}));

        // 要塞效果说明
        WarBattle battle = MainCanvas.warBattle;
        String effectText;
        if (battle == null) {
            effectText = "";
        } else {
            StringBuffer effects = new StringBuffer();
            if (fortr.selfEffectId != 0 && fortr.selfEffectValue != 0) {
                effects.append(ColorText.wrapColor(GameTables.describeEffect(fortr.selfEffectId, fortr.selfEffectValue),
                        fortr.selfEffectValue > 0 ? 0x00FF00 : 0xFF0000) + "  ");
            }
            if (fortr.selfEffect2Id != 0 && fortr.selfEffect2Value != 0) {
                effects.append(ColorText.wrapColor(GameTables.describeEffect(fortr.selfEffect2Id, fortr.selfEffect2Value),
                        fortr.selfEffect2Value > 0 ? 0x00FF00 : 0xFF0000) + "  ");
            }
            if (Util.isEmpty(effects.toString())) {
                effectText = "";
            } else {
                String side = battle.isOpposingSide(fortr.type) ? "敌方" : "我方";
                effectText = GameUtil.fillTemplate("在%U的%U下，你的%U",
                        new String[] {side, WarBattle.getPositionName(fortr.type, false), effects.toString()});
            }
        }
        sb.append(effectText);

        ScreenBuilder.createTitledMenu(sb.toString()
                                     , Util.toStringArray(
                labels)
                                     , actions,
                                     ActionHandler.getInstance(),
                                     (byte) 19,
                                     parent);
    }

    public static void showCommandInfo(ScreenBuilder parent, Roster general) {
        if (parent == null || general == null) {
            return;
        }

        Vector labels = new Vector();
        Vector actions = new Vector();

        // stance info
        int stance = 13111;
        ScrollList offenseMap = parent.getListChild(13110);
        if (offenseMap != null && offenseMap.selected != null) {
            stance = offenseMap.selected.getExtraValue();
        }
        Roster.buildMenu(general, labels, actions, stance, true);

        //返回
        Util.addOption(labels, TextTable.getText(4), actions,
                                 -1);

        String[] content = Util.toStringArray(labels);

        ScreenBuilder.createSimpleItem(content, actions, -1
                                   , ActionHandler.getInstance(),
                                   (short) 27,
                                   parent);
    }

    public static void showWarMenu(ScreenBuilder dlg) {
        Vector labels = new Vector();
        Vector actions = new Vector();

        Util.addOption(labels, "视察战况", actions, 30059);
        Util.addOption(labels, "战场军队", actions, 30053);
        Util.addOption(labels, "军事谋略", actions, 30061);
        Util.addOption(labels, "战场排行", actions, 30054);
        Util.addOption(labels, "国家信息", actions, 30070);
        Util.addOption(labels, TextTable.getText(4), actions, -1);
        String[] content = Util.toStringArray(labels);
        ScreenBuilder.createSimpleItem(content, actions, -1, ActionHandler.getInstance(),
                                           (short) 26,
                                           dlg);
    }

    // 过滤列表
    public static void showFilterMenu(ScreenBuilder dlg) {
        Vector labels = new Vector();
        Vector actions = new Vector();

        labels.addElement("全部");
        actions.addElement(new Integer(-2));
        for (int i = 0; i < 12; i++) {
            labels.addElement(WarBattle.getPositionName(i, true));
            actions.addElement(new Integer(i));
        }

        labels.addElement(TextTable.getText(4));
        actions.addElement(null);
        String[] content = Util.toStringArray(labels);
        ScreenBuilder.createSimpleItem(content, actions, -1, ActionHandler.getInstance(),
                                           (short) 28,
                                           dlg);
    }

    public static void sendTeamFormation(WarBattle registry) {
        if (!GameActions.player.isActive()) {
            ScreenBuilder.showAlert("你还没有开始组队呢，军队中只有你一人！");
            return;
        }

        ScreenBuilder dlg = ScreenBuilder.forId(133);

        // 设置battle对象
        PageNavigator renderer = PageNavigator.create(dlg);
        renderer.setWarBattle(registry);

        dlg.context = ActionHandler.getInstance();

        dlg.layout();

        // 设置武将状态
        if (dlg != null) {
            try {
                ScrollList pioContainer = dlg.getListChild(13301);
                if (pioContainer != null) {
                    if (pioContainer.selected == null) pioContainer.findChildById(0);
                    Vector piolist = GameActions.getPlayers(7);
                    for (int i = 0; i < pioContainer.getChildCount(); ++i) {
                        Unit2 pio = null;
                        if (!Util.isOutOfRange(i,
                             piolist)) {
                            int slot = i;
                            pio = (Unit2)
                                      piolist.elementAt(
                                             slot);
                        }
                        LayoutGroup widget = (LayoutGroup)
                                                   pioContainer.getChild(i);
                        widget.setTag(pio);
                        ScreenBuilder.fillDetail(widget, pio, 5);
                    }
                }
            } catch (Exception e) {
            }
        }

        // 显示窗口
        ScreenBuilder.push(dlg);
    }

    public static void sendCommanderOrder(WarBattle registry, Roster general, ScreenBuilder dlg) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (registry == null || general == null) {
            return;
        }

        ScreenBuilder cmDlg = ScreenBuilder.forId(132);

        // 设置里面的内容
        cmDlg.parent = dlg;
        PageNavigator renderer = PageNavigator.create(cmDlg);
        renderer.setWarBattle(registry);
        renderer.setArmy(general);

        // 其余数据
        cmDlg.context = ActionHandler.getInstance();

        cmDlg.layout();

        ScrollList tlv = cmDlg.getListChild(13201);
        if (tlv != null) {
            tlv.findChildById(0);
        }

        // 显示到外面
        ScreenBuilder.push(cmDlg);
    }

    /**
     * 向服务器请求战场计谋列表，成功后显示计谋列表窗口
     * @param registry WarBattle
     */
    public static void requestStrategyList(WarBattle registry) {
        if (registry == null) {
            return;
        }


        // 发送请求
        boolean valid = true;
        if (registry == null) {
            valid = false;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.
                buildPlainRequestV())) {
            valid = false;
        } else {
            PacketBuffer packet = PacketBuilder.getLastPacket();
            if (packet == null) {
                valid = false;
            } else {
                packet.readByte();
                packet.readShort();
                packet.readShort();
                registry.selection = packet.readShort() ;
                short eh;
                eh = (short) packet.readByte();
                registry.entryList = new Vector();
                for (short l = 0; l < eh; l++) {
                    registry.entryList.addElement(UnitCard.parse(packet));
                }

                eh = (short) packet.readByte();
                registry.recordList = new Vector();
                for (short l = 0; l < eh; l++) {
                    registry.recordList.addElement(UnitCard.parse(packet));
                }
                valid = true;
            }
        }

        if (!valid) {
            ScreenBuilder.showAlert("获取战场计谋列表出错");
            return;
        }
        ScreenBuilder dlg;
        dlg = ScreenBuilder.forId(135);

        // 计谋列表
        PageNavigator renderer = PageNavigator.create(dlg);
        renderer.setWarBattle(registry);

        dlg.context = ActionHandler.getInstance();
        dlg.layout();

        if (dlg != null) {
            try {
                PageNavigator renderer1 = dlg.getRenderer();
                WarBattle wnd;
                ScrollList container;
                if (renderer1 != null
                        && (wnd = renderer1.getWarBattle()) != null
                        && (container = dlg.getListChild(13501)) != null) {
                    container.removeAllChildren();

                    LayoutGroup wnd2;
                    ScrollingTextWidget lbl_number;
                    if ( (wnd2 = (LayoutGroup) dlg.getChildById(13502)) != null
                            && (lbl_number = (ScrollingTextWidget) dlg.getChildById(13506)) != null) {
                        ScreenBuilder.fillList(wnd.entryList,
                                       container, wnd2,
                                       lbl_number,
                                       GameUtil.fillPlaceholder("指令%U", "1"));
                        ScreenBuilder.fillList(wnd.recordList,
                                       container, wnd2,
                                       lbl_number,
                                       GameUtil.fillPlaceholder("指令%U", "2"));

                        if (container.selected == null) {
                            // 默认选中第一个
                            container.findChildById(0);
                        }
                        container.updateAndLayout();
                    }
                }
            } catch (Exception e) {
            }
        }

        ScreenBuilder.push(dlg);
    }
}
