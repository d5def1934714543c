package unnamed;

/**
 * Attaches a screen that its owner paints and drives itself, outside the screen stack
 * (the world map's screen 110): the screen's events go to the owner it holds as user data.
 */
final class DialogManager {

	private DialogManager() {
	}

	public static void attach(ScreenBuilder screen, boolean collapsed) {
		Object owner = screen.getUserData();
		if (owner instanceof Renderer) {
			screen.setHandler((Renderer) owner);
		}
		screen.setCollapsed(collapsed);
	}
}
