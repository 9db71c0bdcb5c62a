/*
 * Drives the menus through the emulator: the main menu's items by keys, taps and swipes, the help
 * scroller, the Effects and Quality settings and the turning level map. Before each test any
 * message is dropped and the main menu is opened, and select counts from item 0 with key 6.
 */
package src;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static src.Emulator.*;

public class MenuTest {
	@BeforeClass
	public static void startPastIntro() {
		startAtMenu();
	}

	@Before
	public void mainMenu() {
		GameCanvas.messageLines = null;
		MenuScreen.openMenu("menu0");
	}

	// Steps to a main menu item with key 6
	private static void select(int index) {
		for (int i = 0; i < index; i++)
			key(54);
		assertEquals(index, MenuScreen.selectedIndex);
	}

	@Test
	public void keysTapsAndSwipesStepAndChooseAModeOpensTheLevelMap() {
		key(54);
		// Key 6 selects item 1, and a tap on the right side steps on to item 2.
		tap(230, 160);
		assertEquals(2, MenuScreen.selectedIndex);
		key(52);
		// A swipe to the right steps back, the view turns to the item
		drag(60, 100, 160, 100);
		assertEquals(0, MenuScreen.selectedIndex);
		tap(235, 315);
		assertEquals("menu0", MenuScreen.currentMenu);
		select(1);
		// Choosing item 1 opens the level map in game mode 1 and item 2 in mode 2; key 9 and the
		// bottom-right tap go back.
		tap(120, 100);
		assertEquals("menu11", MenuScreen.currentMenu);
		assertEquals(1, MenuScreen.gameMode);
		key(57);
		assertEquals("menu0", MenuScreen.currentMenu);
		select(2);
		key(53);
		assertEquals(2, MenuScreen.gameMode);
		tap(235, 315);
		assertEquals("menu0", MenuScreen.currentMenu);
	}

	@Test
	public void helpScrollsByItselfAndByDragAndClosesOnNine() {
		select(3);
		key(53);
		assertNotNull(MenuScreen.scrollerLines);
		int y = MenuScreen.scrollerY;
		waitUntil("scrolls by itself", () -> MenuScreen.scrollerY < y - 5);
		drag(120, 200, 120, 100);
		waitUntil("drag applied", () -> MenuScreen.scrollerY < y - 90);
		key(57);
		assertNull(MenuScreen.scrollerLines);
	}

	@Test
	public void effectsToggles() {
		select(4);
		key(53);
		assertTrue(!Settings.effectsEnabled);
		tap(120, 100);
		assertTrue(Settings.effectsEnabled);
	}

	@Test
	public void qualityDrawsTheMenuSmallerAndCentred() {
		select(5);
		key(53);
		// At scale 75 the 240x320 screen draws into a 180x240 buffer placed at (30, 40), so x 20
		// falls in the grey border and x 40 inside.
		assertEquals(75, MenuScreen.renderScale);
		int[] screen = screenshot(false);
		// Grey around the 180x240 buffer, the menu's black inside it
		assertEquals(0x222222, pixel(screen, 20, 100));
		assertEquals(0x000000, pixel(screen, 40, 100));
		key(53);
		assertEquals(50, MenuScreen.renderScale);
		key(53);
		assertEquals(100, MenuScreen.renderScale);
		assertEquals(0x000000, pixel(screenshot(false), 20, 100));
	}

	@Test
	public void levelMapTurnsShowsStatusRefusesLockedAndStartsALevel() {
		MenuScreen.openMenu("menu11");
		key(54);
		waitUntil("turned to level 2", () -> MenuScreen.scene.yaw == -300);
		// A locked level shows the red frame, and FIRE on it only shows a message
		assertEquals(0xFF0000, pixel(screenshot(false), 1, 1));
		key(53);
		assertNotNull(GameCanvas.messageLines);
		dismiss();
		assertEquals(1, GameCanvas.screen);
		canvas.pointerPressed(120, 100);
		canvas.pointerDragged(140, 120);
		// A 20-pixel drag turns the map by 15 per pixel: yaw -300 - 300 = -600 and pitch 30 + 300
		// = 330.
		assertEquals(-600, MenuScreen.scene.yaw);
		assertEquals(330, MenuScreen.scene.pitch);
		canvas.pointerReleased(140, 120);
		waitUntil("turned back", () -> MenuScreen.scene.yaw == -300 && MenuScreen.scene.pitch == 30);
		key(52);
		// Back on level 1 and marked cleared, the level shows a green frame, and FIRE starts level
		// 0 with skipping allowed.
		MenuScreen.levelStatus[0] = 1;
		assertEquals(0x00FF00, pixel(screenshot(false), 1, 1));
		key(53);
		assertEquals(2, GameCanvas.screen);
		assertEquals(0, GameScreen.levelNumber);
		assertTrue(GameCanvas.canSkip);
		assertTrue(GameState.bricks.size() > 0);
	}
}
