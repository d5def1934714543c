/*
 * Callbacks that render a ScreenBuilder, either directly or with an addr value.
 */
package unnamed;

public interface Renderer {
    public void render(ScreenBuilder screen);
    public void renderAt(ScreenBuilder screen, int addr);
}
