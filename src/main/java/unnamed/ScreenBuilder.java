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
            scrollList.setSelected((Widget) null);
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
                    Sprite sl = u.getCurrentFrame();
                    portrait.setAnimation(Sprite.derive(sl, true));
                }

                if (isDrop) {
                    int slotX = 0;
                    if (Sync.image != null) {
                        // 居中
                        slotX = (Sync.image.getWidth() - portrait
                                .getLayoutWidth()) / 2 - 10;
                        if (slotX < 0)
                            slotX = 0;
                    }
                    portrait.setAnimation(Sprite.fromImage(
                            Sync.image), true);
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
                            itemText.setImageIndex(0);
                            itemText.setText("");
                        } else {
                            item = itemData[i];
                            if (item != null) {
                                itemText.setRenderer(item.getRenderer());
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
        if (!source.isFocusable()) {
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
            if ((gems = inventory.getGemsFor(equipment)) == null) {
                gems = new Vector<>();
            }
            gems.insertElementAt(null, 0);
            if (equipment.requiredLevel >= 20 && GameItem.isInlayable(equipment.typeId)) {
                gems.insertElementAt(null, 1);
            }
            String[] options = GameActions.buildItemNames(gems, false);
            String text = GameUtil.fillPlaceholder("\u60a8\u5f53\u524d\u9576\u5d4c\u7684\u88c5\u5907\uff1a%U",
                    "\n" + equipment.getDisplayName(true) + "\n"
                            + ColorText.wrapColor(equipment.getDescription(true), 65280));
            if (choosingGem) {
                if (equipment.isInlayFailed()) {
                    text = text + "\n"
                            + ColorText.wrapColor("\u8be5\u88c5\u5907\u4e0a\u6b21\u9576\u5d4c\u5931\u8d25\uff0c\u5982\u679c\u7ee7\u7eed\u9576\u5d4c\uff0c\u539f\u9576\u5d4c\u5c5e\u6027\u5c06\u6e05\u7a7a\uff0c\u91cd\u65b0\u8ba1\u7b97\uff01",
                            16711680);
                }
                text = text + GameUtil.fillPlaceholder("\n\u8bf7\u9009\u62e9\u60a8\u8981\u9576\u5d4c\u7684\u5b9d\u77f3%U",
                        equipment.describeInlay(choosingGem));
            }
            if (note != null) {
                text = text + "\n" + note;
            }
            if (!choosingGem) {
                text = text + equipment.describeInlay(choosingGem);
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
                shortcutLabel.setText(count + "/" + MainCanvas.maxSlots);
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
            if ((headerText = (ScrollingTextWidget) (header = (IconWidget) headerTemplate.copy()).getChild(3604)) != null) {
                headerText.setText(sectionTitle);
            }
            list.addChild(header);
            int limitA = hero.getAttribute(71);
            int limitB = hero.getAttribute(72);
            for (int i = 0; i < skills.size(); i++) {
                SkillItem skill;
                if ((skill = (SkillItem) skills.elementAt(i)) != null) {
                    int skillLevel;
                    boolean maxed = (skillLevel = hero.getSkillLevel(skill.itemId)) >= skill.maxLevel;
                    IconWidget row;
                    if (maxed) {
                        row = (IconWidget) maxedRowTemplate.copy();
                    } else {
                        row = (IconWidget) rowTemplate.copy();
                    }
                    row.setTag(skill);
                    ScrollingTextWidget nameText;
                    if ((nameText = (ScrollingTextWidget) row.getChild(3606)) != null) {
                        nameText.setText(skill.name + (hero.getRange() != skill.jobId ? "(\u8de8\u804c)" : ""));
                        if (!SkillItem.isAllowed(limitA, limitB, skill)) {
                            nameText.normalColor = 16711680;
                        }
                    }
                    ScrollingTextWidget maxLevelText;
                    if ((maxLevelText = (ScrollingTextWidget) row.getChild(3612)) != null) {
                        maxLevelText.setText(GameUtil.fillPlaceholder(TextTable.getText(177), skill.maxLevel + ""));
                    }
                    ScrollingTextWidget levelText;
                    if ((levelText = (ScrollingTextWidget) row.getChild(3607)) != null) {
                        levelText.setText("" + skill.requiredLevel);
                        if (hero.level < skill.requiredLevel) {
                            levelText.normalColor = 16711680;
                        }
                    }
                    ScrollingTextWidget costText;
                    if ((costText = (ScrollingTextWidget) row.getChild(3608)) != null) {
                        costText.setText(skill.getCost() + "");
                        if (GameActions.player.getAttribute(skill.getCostAttribute()) < skill.getCost()) {
                            costText.normalColor = 16711680;
                        }
                    }
                    StackSlot icon;
                    if ((icon = (StackSlot) row.getChild(3609)) != null) {
                        icon.setIcon(skill.getIcon());
                    }
                    ScrollingTextWidget progressText;
                    if ((progressText = (ScrollingTextWidget) row.getChild(3610)) != null) {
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
                                if ((element = entries.elementAt(i)) != null && element instanceof ListEntry) {
                                    ListEntry entry = (ListEntry) element;
                                    LayoutGroup row;
                                    (row = (IconWidget) rowTemplate.copy()).setTag(entry);
                                    ScrollingTextWidget titleText;
                                    if ((titleText = (ScrollingTextWidget) row.getChild(8104)) != null) {
                                        titleText.setRenderer(entry != null ? entry.title : "");
                                    }
                                    ScrollingTextWidget statusText;
                                    if ((statusText = (ScrollingTextWidget) row.getChild(8105)) != null) {
                                        if (entry != null && (entry.isCompleted() || entry.isExpired())) {
                                            statusText.setVisible(false);
                                        } else {
                                            statusText.setVisible(true);
                                            statusText.setRenderer(entry != null ? entry.subtitle : "");
                                        }
                                    }
                                    Widget marker;
                                    if ((marker = (ScrollingTextWidget) row.getChild(8108)) != null) {
                                        marker.setVisible(false);
                                    }
                                    Widget doneMark;
                                    if ((doneMark = (ScrollingTextWidget) row.getChild(8110)) != null && entry != null) {
                                        if (!entry.isCompleted() && !entry.isExpired()) {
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
                                    text.setRenderer(ColorText.wrapColor(shouItem.requiredActivity + "", 0xFF0000));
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
                            boolean done = task.progress == task.goal;
                            int color = 0xFADA89;
                            if(done)
                                color = 0x00ff00;

                            ScrollingTextWidget text;
                            text = (ScrollingTextWidget)listItem.findChildByTag(16912);
                            if (null != text)
                                text.setRenderer(ColorText.wrapColor(task.name, color) );
                            text = (ScrollingTextWidget)listItem.findChildByTag(16913);
                            if (null != text)
                                text.setRenderer(ColorText.wrapColor(new StringBuffer().append(task.progress).append("/").
                                        append(task.goal).toString(), color) );

                            text = (ScrollingTextWidget)listItem.findChildByTag(16914);
                            if (null != text)
                                text.setRenderer(ColorText.wrapColor(task.points + "", color) );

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
                text.setText(null != info ? GameUtil.fillPlaceholder("\u6d3b\u8dc3\u5ea6\uff1a%U", info.activity + ""):"");
            }

            text = (ScrollingTextWidget)win.getChildById(16909);
            if(null != text)
            {
                text.setVisible(num > 0);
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

            IconWidget menuItem = (IconWidget)win.getChildById(6);
            if (menuItem == null)
                return;

            Hero player = GameActions.player;
            if (player == null)
                return;

            boolean openChallenge = player.getPower() >= 30 && win.kind != 1;
            if (openChallenge) {
                Challenge challenge = Challenge.getCurrent();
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
                                valueBuf.append(challenge.rewardText);
                                text.setText(TextTable.getText(79));
                                break;
                            }

                            case 1:
                            {
                                valueBuf.append(GameUtil.fillPlaceholder("%U(完成)", challenge.rewardText));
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

            renderer.data = EquipItem.getStallProps(win, win.hasFlag(1024));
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
                navigator.data = EquipItem.getStallProps(screen, isSellMode);
                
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
                
                navigator.setAllItems((Vector) EquipItem.getListingVectors(((Byte) skillLabel.getTag()).byteValue())[0]);
                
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
                        .getBuffName(i), 0);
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
                profile.refreshDisplay();
                
                // 设置头像
                AvatarView avatar = (AvatarView)row.findChildByTag(10703);
                if (avatar != null) {
                    Sprite portrait = profile.getPortrait();
                    avatar.setAnimation(Sprite.copyWithOverlay(portrait, true));
                }
                
                // 设置名称
                ScrollingTextWidget nameLabel = 
                    (ScrollingTextWidget)row.findChildByTag(10704);
                if (nameLabel != null) {
                    nameLabel.setText(profile.getDisplayName());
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
                    GameActions.player.board.getItemAt(items[i].kind).setSelected(true);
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
            if (!kingdom.requestOpen(false)) {
                return null;
            }
            title.setText("国家仓库"); }
        else if (type == 2) {
            if (!kingdom.requestOpen(true)) {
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
                        unlocked = kingdom.isInRange(index);
                        item = kingdom.getItemAt(index);
                    }
                    else if (type == 4 || type == 5) {
                        // VIP warehouse slots start at board index 150
                        int id = index + 150;
                        unlocked = hero.board.isPlaced(id);
                        item = hero.board.getItemAt(id);
                    }
                }
                else {
                    // personal warehouse slots start at board index 90
                    int id = index + 90;
                    unlocked = hero.board.isReserved(id);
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
                    label.setText(((PlayerProfile)unit).title2 + "");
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
                    label.setText(((PlayerProfile)unit).resetHistory());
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
                    label.setText(GameTables.getMercenaryFightName(((Hireling)unit).typeCode));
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
                    fillRange(new int[]{((Hireling)unit).costGoldA, ((Hireling)unit).costGoldB, ((Hireling)unit).costCopper}, group, false);
                } else {
                    group.setVisible(false);
                }
            }

            // pets not owned by the player cannot be managed
            boolean foreignPet = false;
            if(unit != null && unit instanceof ItemBox) {
                PlayerProfile owner = ((ItemBox)unit).owner3;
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
                    TaskUnit.centerOn(cell.getAbsoluteX(), cell.getAbsoluteY(), cell.getOffsetX(), cell.getTop(), myUnit);
                }

                PlayerProfile enemyUnit;
                if((enemyUnit = task.getEnemyUnit()) != null) {
                    Widget cell = list.getChild(task.indexOf(enemyUnit));
                    TaskUnit.centerOn(cell.getAbsoluteX(), cell.getAbsoluteY(), cell.getOffsetX(), cell.getTop(), enemyUnit);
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
                team.coords[1][0] = coordsSlot.getOffsetX();
                team.coords[1][1] = coordsSlot.getTop();
                team.coords[2][0] = screen.container.getOffsetX();
                team.coords[2][1] = screen.container.getTop();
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
                        switch (row.getKind()) {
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
                rowContainer.relayout();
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
                        toggle.setVisible(selected);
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
                    if (!cell.isFocusable()) {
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
                    if(picture != null)    picture.setImage(GameUtil.scaleImage(shown.image, picture.getLayoutWidth(), picture.getTop(), true));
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
                    Unit2 entry = null;
                    if (!Util.isOutOfRange(i, data)) {
                        entry = (Unit2)data.elementAt(i);
                    }
                    LayoutGroup row = (LayoutGroup)list.getChild(i);
                    if (row == null) {
                        continue;
                    }
                    row.setTag(entry);
                    ScrollingTextWidget label = (ScrollingTextWidget) row.findChildByTag(8203);
                    if (label != null) {
                        label.setText(((entry != null) ? (entry.serial + ".   ") + ((entry.getDiscoverCount() > 0) ? entry.getName() : "？？？") : ""));
                    }
                    label = (ScrollingTextWidget) row.findChildByTag(8204);
                    if (label != null) {
                        label.setText(entry != null ? (entry.getDiscoverCount() > 0 ? entry.code : "？？？") : "");
                    }
                }
                ScrollingTextWidget label = (ScrollingTextWidget) renderer.getChildById(8206);
                if (label != null) {
                    int per = 0;
                    if (binder.subMode != 0) {
                        per = binder.mode * 100 / binder.subMode;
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
            Unit2 entry = (Unit2) list.selected.getTag();
            if (entry == null || !entry.hasDescription()) {
                session.reset();
                return;
            }
            String content = GameUtil.fillTemplate("%U\n技能描述:%U", new String[]{entry.getDisplayName(), entry.getSkillDescription()});
            boolean up = list.selectedIndex < list.getChildCount() / 2;
            session.showNearSprite(content, list.selected, up, 2);
            session.setContent(entry.icon, up ? 0 : 1);
            if (entry.icon != null) session.setArrowOffset(1, ((Image)entry.icon).getWidth());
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
        binder.mode = mode;
        binder.subMode = param;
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
        binder.setUnit(new Unit2());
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
            Unit2 r = binder.getUnitHandler();
            if(r == null) return ;
            ScrollingTextWidget label = (ScrollingTextWidget)screen.getChildById(20403);
            if(label != null)  label.setText(update ? "职业" : r.getJobName());
            label = (ScrollingTextWidget)screen.getChildById(20405);
            if(label != null)  label.setText(update ? "性别" : r.getGenderName());
            label = (ScrollingTextWidget)screen.getChildById(20407);
            if(label != null)  label.setText(update ? "排序" : Unit2.getSortName((int) r.sortType));

            ScrollList list = screen.getListChild(20408);
            if(list == null)   return ;
            if(list.selected == null) list.findChildById(0);
            if(update == true) return ;
            for(int i = 0;i < list.getChildCount();i ++) {
                LayoutGroup row = (LayoutGroup)list.getChild(i);
                if(row == null) continue ;
                Unit2 r1 = r.getEntry(i);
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
                    vn = GameTables.formatQuality(r1.getQuality());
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
            r = (Unit2)list.selected.getTag();
            if(screen != null) {
                AvatarView picture = (AvatarView)screen.getChildById(30000);
                if(picture != null) {
                    if(r != null) {
                        picture.setImage(r.portrait);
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
                label.setText(entry.getLabel(entry.selectedIndex));
            }
            label = (ScrollingTextWidget)screen.getChildById(20205);
            if(label != null) {
                RankEntry sub = entry.getEntry(entry.subIndex);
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
                    label.setFlag(16384, false);
                    label.setFlag(8192, false);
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
                                label.setRenderer(quest.description);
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
                ScrollList item = (ScrollList)list.getChild(i);
                if(item != null && item.getState() == 2) {
                    ScrollingTextWidget label = (ScrollingTextWidget)item.findChildByTag(3);
                    if(label != null)  label.setText(TextTable.menuTitles[i]);
                    label = (ScrollingTextWidget)item.findChildByTag(4);
                    if(label != null) {
                        if(player.hasRecord(TextTable.menuKeys[i])) {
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
                ((ScrollingTextWidget)prototype).setFlag(2, true);
                ((ScrollingTextWidget)prototype).setFlag(16, true);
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
            list.selected.setSelectedIndex(0);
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
                                if (shown != null) desc = shown.template.getDescription();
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
                fillSlot(row, item);
            }

            if (rowHost.selected == null) rowHost.findChildById(0);

            Widget selected = rowHost.selected;
            GameItem item = (EquipItem) selected.getTag();
            LayoutGroup detailRow = (LayoutGroup) screen.getChildById(20107);
            fillSlot(detailRow, item);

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
            boolean needOwner = GameTables.getBuildingOwnerName(GameActions.craftType);
            if (needOwner && (GameActions.player == null || GameActions.player.board == null)) return;
            if (needOwner) {
                GameItem item = GameActions.player.board.getAt(17);
                if (item != null) {
                    if (GameActions.player.getPendingCount() <= 0 || (item.expireTime - System.currentTimeMillis()) <= 0L) hasHire = true;
                }
            }
            if (GameTables.toFlagBit(GameActions.craftType)) hasRecruit = true;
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

        validateInternal(screen, null, true);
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

    private static void refreshSlots(ScreenBuilder sb, Vector src, boolean isUrl) {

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
                        ItemSync.refresh();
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
        ComparePanel cmp;
        cmp = (ComparePanel) sb.getChildById(4228);
        if (noUse)
            if (text.equals(TextTable.getText(62))) {
                cmp = (ComparePanel) sb.getChildById(20705);
            }
        if (cmp != null) {
            cmp.setVisible(cond);
            cmp.setCompareTarget((cond) ? Hero.getCompareInfo(GameActions.player, item) : null);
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
                ? new StringBuffer().append(tooltipW).append(item.getTooltip(GameActions.player, tip.getParam(8)))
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

        AttributePanel.showPet(sb, pet);
        AttributePanel.showPetDetail(sb, pet, -1, true);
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
            refreshItemSlots(sb, nav.getUnitHandler());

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

        GameActions.loadItemList(hero.getSpecialItems());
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
}
