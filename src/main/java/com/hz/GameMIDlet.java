package com.hz;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * Main MIDlet entry point for the game.
 * Creates the main canvas and runs it on its own thread.
 */
public class GameMIDlet extends MIDlet {
    public static Display display;
    public static GameMIDlet instance;

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * startApp runs again after every resume, so the null check keeps it to one canvas and one
     * canvas thread.
     */
    public void startApp() {
        if (MainCanvas.instance == null) {
            MainCanvas canvas = new MainCanvas();
            MainCanvas.instance = canvas;
            display.setCurrent(canvas);
            new Thread(canvas).start();
        }
    }
}
