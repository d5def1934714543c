package unnamed;

import static org.junit.Assert.fail;

/** The game's menus as a player reaches them from the world: entries chosen by their text. */
class Menus {
    /** The HUD's left soft key opens the game's menu; a category, then one of its entries. */
    static void open(String category, String entry) throws Exception {
        GameDriver.key(GameDriver.LEFT_SOFT);
        ScreenBuilder categories = top(16);
        choose(category);
        // The entry is chosen only once another screen is on top. Choosing earlier would look up
        // the entry's text in the categories' list.
        GameDriver.waitFor("the entries of " + category, 10000, () -> ScreenBuilder.peek() != categories);
        choose(entry);
    }

    /**
     * Runs, on the game's thread from a one-line menu, what an entry these jobs have no screen for runs: the business
     * card's 称号 and a chat sender's VIP续期 (other jobs' screens).
     */
    static void fromOtherJob(String label, Runnable action) throws Exception {
        // A one-entry menu pushed on the game's thread. Choosing its entry sends key 0 to
        // renderAt, which runs the action there.
        ScreenBuilder.createSimpleItem(new String[] { label }, null, 80, new Renderer() {
            public void render(ScreenBuilder screen) {
                screen.markActive();
            }

            public void renderAt(ScreenBuilder screen, int key) {
                if (key == 0) {
                    screen.markActive();
                    action.run();
                }
            }
        }, (short) 0, null);
        choose(label);
    }

    /** Closes the screens one by one with the right soft key, back to the world. */
    static void closeAll() throws Exception {
        // Capped at 10 keys, so a screen that never closes cannot hang the test.
        for (int i = 0; i < 10 && ScreenBuilder.peek() != null; i++)
            GameDriver.key(GameDriver.RIGHT_SOFT);
    }

    /** Taps the entry of that text in the list (2) of the menu on top (layouts 15 and 16). */
    static void choose(String text) throws Exception {
        // The entry is looked up again for the tap, since the widget found while waiting may be
        // replaced as the menu rebuilds.
        GameDriver.waitFor("a menu with " + text, 10000, () -> entry(text) != null);
        GameDriver.tap(entry(text));
    }

    static Widget entry(String text) {
        ScreenBuilder top = ScreenBuilder.peek();
        // No screen on top gives null, which waitFor keeps polling on.
        ScrollList list = top == null ? null : top.getListChild(2);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (list.getChild(i) instanceof ScrollingTextWidget
                    && text.equals(((ScrollingTextWidget) list.getChild(i)).getText()))
                return list.getChild(i);
        return null;
    }

    /** The screen on top, once it is the one of that layout. */
    static ScreenBuilder top(int id) throws Exception {
        GameDriver.waitFor("screen " + id + " on top", 15000,
                () -> ScreenBuilder.peek() != null && ScreenBuilder.peek().getSlot() == id);
        return ScreenBuilder.peek();
    }

    static String text(ScreenBuilder screen, int id) {
        Widget w = screen.getChildById(id);
        // Fails with the screen's slot and the widget's id instead of a NullPointerException in
        // the cast.
        if (w == null)
            fail("no widget " + id + " on screen " + screen.getSlot());
        return ((ScrollingTextWidget) w).getText();
    }

    /** The text of a ScrollTextPanel (the confirm box's question, a notice's body). */
    static String panelText(ScreenBuilder screen, int id) throws Exception {
        // The panel keeps its text in a private field, so it is read by reflection.
        java.lang.reflect.Field text = ScrollTextPanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(screen.getChildById(id));
    }
}
