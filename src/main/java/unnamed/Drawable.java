/*
 * Declares a single no-argument paint callback for objects that draw themselves.
 */
package unnamed;

public interface Drawable
{
    void paint();
}
