package com.hz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameMIDletStartTest {

    /**
     * Starts the MIDlet on MicroEmulator's headless host, as the phone would, and waits for MainCanvas's loop to
     * go through the logo (1) and loading (2) states to the login or register screen (5). MicroEmulator loads the MIDlet through its own class
     * loader, so the state is read from that loader's MainCanvas. A loop that stopped on an exception would have put
     * its error form on the display in place of the canvas. The register screen is then open, as laid out by /ui/5.pd.
     */
    @Test
    public void startsAndGetsPastLoading() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "com.hz.GameMIDlet" });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Class canvas = midlet.getClass().getClassLoader().loadClass("unnamed.MainCanvas");
        int state = 0;
        for (int i = 0; i < 300 && state != 5 && state != 99; i++) {
            Thread.sleep(50);
            state = canvas.getField("currentState").getInt(null);
        }
        assertTrue("MainCanvas state " + state, state == 5);
        Thread.sleep(500);
        assertTrue(canvas.isInstance(Display.getDisplay(midlet).getCurrent()));
        // the register screen (layout 213 of /ui/5.pd) is open, with its account field and its button
        Class screens = midlet.getClass().getClassLoader().loadClass("unnamed.ScreenBuilder");
        Object register = screens.getMethod("findById", new Class[] { int.class }).invoke(null, new Object[] { new Integer(213) });
        assertNotNull(register);
        Method child = screens.getMethod("getChildById", new Class[] { int.class });
        assertNotNull(child.invoke(register, new Object[] { new Integer(1) }));
        assertNotNull(child.invoke(register, new Object[] { new Integer(4) }));
    }
}
