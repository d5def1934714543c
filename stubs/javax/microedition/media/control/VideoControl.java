/*
 * Stand-in for JSR-135's camera/video control, which MicroEmulator's jar lacks. It declares only the members that
 * CaptureForm calls. MicroEmulator's players hand out no such control, so CaptureForm reports that the phone has no
 * camera, as on a phone without one.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    int getSourceWidth();

    int getSourceHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
