package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: one GameCanvas for the whole run.
 */
public final class BriX4D extends MIDlet {
	static BriX4D instance;
	// The on-screen arrows exist only with touch buttons, so they follow the pointer
	boolean touchButtons = false;
	private GameCanvas canvas;

	protected void startApp() {
		if (instance == null) {
			instance = this;
			canvas = new GameCanvas();
			// Set before the canvas is shown, so its first paint lays out with it
			touchButtons = canvas.hasPointerEvents();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
