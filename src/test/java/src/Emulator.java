package src;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet the way the emulator does, without a window, and drives its canvas.
 */
final class Emulator {
	static GameCanvas canvas;

	static GameCanvas start() {
		Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320",
				"src.BriX4D"});
		waitUntil("canvas shown", () -> BriX4D.instance != null
				&& Display.getDisplay(BriX4D.instance).getCurrent() != null);
		canvas = (GameCanvas) Display.getDisplay(BriX4D.instance).getCurrent();
		return canvas;
	}

	// Starts the MIDlet and goes past the intro to the main menu
	static void startAtMenu() {
		start();
		key(53);
		waitUntil("main menu", () -> MenuScreen.state == 1);
	}

	// Waits for the game loop to bring the condition about
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void key(int code) {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static void drag(int x0, int y0, int x1, int y1) {
		canvas.pointerPressed(x0, y0);
		canvas.pointerDragged((x0 + x1) / 2, (y0 + y1) / 2);
		canvas.pointerDragged(x1, y1);
		canvas.pointerReleased(x1, y1);
	}

	// Dismisses the open message once its guard time has passed
	static void dismiss() {
		waitUntil("message guard", () -> GameCanvas.messageTimer == 0);
		key(53);
		assertTrue(GameCanvas.messageLines == null);
	}

	/**
	 * Loads a level without its title, then keeps the loop on the menu, which draws another scene,
	 * so the test runs the game's tick itself.
	 */
	static void holdLevel(int number, int mode) {
		GameScreen.loadLevel(number, false, mode, true);
		GameCanvas.screen = 1;
		sleep(100);
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++)
			GameScreen.update();
	}

	// The brick at column c and row r of the level file (row 1 is the far wall)
	static Brick brickAt(int c, int r) {
		for (int i = 0; i < GameState.bricks.size(); i++) {
			Brick brick = (Brick) GameState.bricks.elementAt(i);
			if (brick.position[0] == -70 + c * 20 && brick.position[1] == 212 - r * 12)
				return brick;
		}
		return null;
	}

	static Ball ball(int i) {
		return (Ball) GameScreen.balls.elementAt(i);
	}

	// What the canvas, or with game true only the game's scene, paints now: RGB of the whole screen
	static int[] screenshot(boolean game) {
		Image image = Image.createImage(GameCanvas.width, GameCanvas.height);
		if (game)
			GameScreen.paint(image.getGraphics());
		else
			canvas.paint(image.getGraphics());
		int[] argb = new int[GameCanvas.width * GameCanvas.height];
		image.getRGB(argb, 0, GameCanvas.width, 0, 0, GameCanvas.width, GameCanvas.height);
		return argb;
	}

	static int pixel(int[] screen, int x, int y) {
		return screen[y * GameCanvas.width + x] & 0xFFFFFF;
	}
}
