/*
 * Checks the corner buttons, the pause screen and the level bars in a headless emulator. The class
 * starts the MIDlet once and leaves it at the main menu. Each test then loads a level and does one
 * of two things: it lets the running game loop answer keys and taps, polling with waitUntil, or it
 * holds the loop with holdLevel and steps the game itself with ticks.
 */
package src;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static src.Emulator.*;

public class ButtonsTest {
	@BeforeClass
	public static void startPastIntro() {
		startAtMenu();
	}

	@Before
	public void noMessage() {
		// A message left open by an earlier test would take the first key or tap, so it is dropped
		// before each test.
		GameCanvas.messageLines = null;
	}

	@Test
	public void topLeftRestartsTheLevelFromTime100() {
		GameScreen.loadLevel(0, false, 0, true);
		key(53);
		brickAt(0, 1).destroy();
		// Key 1 before time 100 must not flag a reload.
		key(49);
		assertFalse(GameCanvas.needsReload);
		waitUntil("time 100", () -> GameScreen.levelTime >= 100);
		tap(5, 5);
		// A reload shows as launch state 1 with the level time begun again below 100.
		waitUntil("reloaded", () -> GameScreen.launchState == 1 && GameScreen.levelTime < 100);
		assertEquals(0, brickAt(0, 1).state);
		assertEquals(1, GameScreen.launchState);
	}

	@Test
	public void topRightAddsABallAfterTime50WithACooldown() {
		GameScreen.loadLevel(0, false, 0, true);
		key(53);
		key(51);
		assertEquals(1, GameScreen.balls.size());
		waitUntil("time 50", () -> GameScreen.levelTime >= 50);
		// After time 50, key code -14 adds a second ball and starts a cooldown of 250.
		key(-14);
		assertEquals(2, GameScreen.balls.size());
		assertEquals(250, GameScreen.cooldown);
		// A tap in the top-right corner adds nothing during the cooldown; once the cooldown is set
		// to 0, the same tap adds a third ball.
		tap(235, 5);
		assertEquals(2, GameScreen.balls.size());
		GameScreen.cooldown = 0;
		tap(235, 5);
		assertEquals(3, GameScreen.balls.size());
		GameScreen.launch(5);
		GameScreen.cooldown = 0;
		key(51);
		assertEquals(8, GameScreen.balls.size());
	}

	@Test
	public void holdingSevenRewindsTheBallsGray() {
		holdLevel(0, 0);
		GameScreen.launch(1);
		Ball ball = ball(0);
		ticks(10);
		float y = ball.position[1];
		// Key 7 on the menu, where the loop is held, only marks the key as down
		canvas.keyPressed(55);
		ticks(5);
		assertEquals(1, GameScreen.flags[30]);
		assertTrue(ball.position[1] < y);
		int[] screen = screenshot(true);
		// Field positions map to pixels at 4/3 scale around field point (0, 110), so a ball at
		// (30, 140) lands on pixel (160, 120); while rewinding the ball is drawn grey.
		assertEquals(0xA0A0A0, pixel(screen, 120 + (int) (ball.position[0] * 4 / 3),
				160 - (int) ((ball.position[1] - 110) * 4 / 3)));
		// Back to its launch, the ball goes away
		ticks(10);
		assertEquals(0, GameScreen.balls.size());
		assertEquals(1, GameScreen.launchState);
		canvas.keyReleased(55);

		// A missed ball blinks the corner and comes back
		GameScreen.launch(1);
		ball = ball(0);
		ticks(5);
		ball.position[1] = -5;
		ball.velocity = new float[]{0, -6};
		ticks(3);
		assertTrue(GameScreen.highlightButton);
		// Held for four ticks, key 7 undoes the miss: the ball is alive again and the corner stops
		// blinking.
		canvas.keyPressed(55);
		ticks(4);
		canvas.keyReleased(55);
		assertEquals(0, ball.deadTicks);
		assertFalse(GameScreen.highlightButton);
		ticks(1);
		assertEquals(0, GameScreen.flags[30]);
	}

	@Test
	public void theBottomLeftCornerHeldRewinds() {
		GameScreen.loadLevel(0, false, 0, true);
		key(53);
		waitUntil("time 5", () -> GameScreen.levelTime >= 5);
		canvas.pointerPressed(5, 315);
		waitUntil("rewinding", () -> GameScreen.flags[30] == 1);
		canvas.pointerReleased(5, 315);
		waitUntil("playing", () -> GameScreen.flags[30] == 0);
	}

	@Test
	public void pauseOffersResumeAndMenuByKeysAndTaps() {
		GameScreen.loadLevel(0, false, 0, true);
		key(57);
		assertEquals(3, GameCanvas.screen);
		key(57);
		assertEquals(2, GameCanvas.screen);
		tap(235, 315);
		assertEquals(3, GameCanvas.screen);
		// The first pause item lies two font heights above the screen's middle; with a 16-pixel
		// font that is y 128, and the tap lands 2 pixels into it.
		int line = (GameCanvas.height >> 1) - GameCanvas.fontHeight * 2;
		tap(120, line + 2);
		assertEquals(2, GameCanvas.screen);
		// Leaving the canvas pauses a running game
		canvas.hideNotify();
		assertEquals(3, GameCanvas.screen);
		key(56);
		key(53);
		assertEquals(1, GameCanvas.screen);
		assertEquals("menu11", MenuScreen.currentMenu);
		assertEquals(0, GameState.bricks.size());
		GameScreen.loadLevel(0, false, 0, true);
		key(35);
		tap(120, line + GameCanvas.fontHeight * 2 + 2);
		assertEquals("menu11", MenuScreen.currentMenu);
	}

	@Test
	public void theTimeBarRunsDownAndRestartsTheLevelAtZero() {
		holdLevel(0, 1);
		assertEquals(3, GameScreen.barMode);
		ticks(10);
		assertEquals(400, GameScreen.barValue, 0);
		GameScreen.launch(1);
		ticks(10);
		// With a ball out, the bar loses one per tick, so 10 ticks take 400 to 390; a broken brick
		// fills it again.
		assertEquals(390, GameScreen.barValue, 0);
		brickAt(0, 1).destroy();
		assertEquals(400, GameScreen.barValue, 0);
		GameScreen.barValue = 2;
		ticks(2);
		assertNotNull(GameCanvas.messageLines);
		waitUntil("restarted", () -> GameScreen.balls.size() == 0 && brickAt(0, 1).state == 0);
		assertEquals(400, GameScreen.barValue, 0);
	}

	@Test
	public void theComboBarFollowsBrokenBricksUntilAMiss() {
		holdLevel(0, 2);
		assertTrue(GameState.hasCombo());
		GameScreen.launch(1);
		brickAt(0, 1).destroy();
		brickAt(1, 1).destroy();
		ticks(1);
		assertEquals(2, GameScreen.barCount);
		ball(0).position[1] = -5;
		ball(0).velocity = new float[]{0, -6};
		ticks(62);
		assertEquals(0, GameScreen.barCount);
	}
}
