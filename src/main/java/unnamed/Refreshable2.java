/*
 * Declares a single no-argument refresh callback for implementing classes.
 */
package unnamed;

public interface Refreshable2 {
	void refresh();
}
