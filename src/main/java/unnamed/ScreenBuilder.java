package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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
            navigator.setEntity(entity);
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
            (scrollList = (ScrollList) panel.getChildById(2)).bindLabels((ScrollingTextWidget) panel.getChildById(1), labels, -1);
            scrollList.setUserData(userData);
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
            (scrollList = (ScrollList) panel.getChildById(2)).bindLabels((ScrollingTextWidget) panel.getChildById(1), labels, widthOverride);
            scrollList.setUserData(userData);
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
                            scrollList.bindLabelsAndIcons(text, items, null, icons, -1);
                        }
                        scrollList.setUserData(userData);
                    }
                    ScrollTextPanel titlePanel;
                    if ((titlePanel = (ScrollTextPanel) panel.getChildById(1)) != null) {
                        // With one or two entries the title grows to take up the list's unused height
                        if (items != null && items.length <= 2 && text != null && scrollList != null) {
                            int i = scrollList.getMinHeight() - items.length * text.getLineHeight();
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
            scrollList.setUserData(userData);
            id = scrollList.selectedIndex;
            if (scrollList.getScrollBar() != null) {
                i = scrollList.getScrollBar().getOffset();
            }
            scrollList.clearSelection();
            scrollList.setScrollPosition(0);
            scrollList.bindLabels(text, items, -1);
        }
        setTitle(panel, title);
        LayoutGroup list;
        if ((list = panel.container) != null) {
            list.setScrollPosition(0);
        }
        panel.layout();
        if (scrollList != null) {
            if (id >= scrollList.getItemCount()) {
                scrollList.setSelectedIndex(0);
                scrollList.focusItem(scrollList.selectedItem);
                return;
            }
            scrollList.setSelectedIndex(id);
            scrollList.scrollBy(0, -i);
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
            (scrollList = (ScrollList) panel.getChildById(2)).bindLabelsAndIcons((ScrollingTextWidget) panel.getChildById(1), labels, icons, hints, GameUtil.maxStringWidth(labels) + 30);
            scrollList.setEnabled(true);
            scrollList.setUserData(userData);
            int j = Config.screenHeight;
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
            boolean set = !Util.isSet(bit, flags);
            flags = Util.setBits(set, bit, flags);
        } else {
            for (int idx = 0; idx < activeIds[group].length; idx++) {
                if (activeIds[group][idx] >= 10050) {
                    flags = Util.setBits(false, 1 << activeIds[group][idx] - 10050, flags);
                }
            }

            if (option >= 10050) {
                flags = Util.setBits(true, bit, flags);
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
    private static Vector pending;
    private LayoutGroup listView;
    private int flags2;
    private int offsetX;
    private int offsetY;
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
}
