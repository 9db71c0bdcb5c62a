/*
 * Starts the MIDlet in a fresh emulator and checks the intro: it fills the 240x320 screen, draws a
 * white title and moves to the main menu by itself after at least 3.5 seconds.
 */
package src;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static src.Emulator.*;

public class StartTest {
	@Test
	public void introShowsThenKeyTapOrTimeOpensTheMainMenu() {
		long started = System.currentTimeMillis();
		start();
		assertEquals(0, GameCanvas.screen);
		// The canvas fills the 240x320 screen, and the intro draws its title in white
		assertEquals(240, GameCanvas.width);
		assertEquals(320, GameCanvas.height);
		int[] screen = screenshot(false);
		boolean white = false;
		for (int y = 140; y < 160; y++)
			for (int x = 0; x < 240; x++)
				white |= pixel(screen, x, y) == 0xFFFFFF;
		assertTrue("title drawn", white);

		waitUntil("main menu by itself", () -> MenuScreen.state == 1);
		assertEquals("menu0", MenuScreen.currentMenu);
		assertTrue(System.currentTimeMillis() - started >= 3500);

		// Resetting the intro and setting screen 0 replays it without a restart, so key 1 and then
		// a tap can each be shown to leave it at once.
		IntroScreen.init();
		GameCanvas.screen = 0;
		key(49);
		assertEquals(1, GameCanvas.screen);
		IntroScreen.init();
		GameCanvas.screen = 0;
		tap(120, 160);
		assertEquals(1, GameCanvas.screen);
	}
}
