/*
 * Plays the game's rules through the emulator: titles, paddle control, launching, balls against
 * bricks and paddle, effect bricks, catching, misses, clearing a level and the drawn scene. Tests
 * that need exact steps hold the loop with holdLevel and call ticks; the rest let the running loop
 * act and wait with waitUntil. Bricks are found by column and row with brickAt, so the asserts
 * depend on the layouts of levels 0, 1 and 2.
 */
package src;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static src.Emulator.*;

public class GameTest {
	@BeforeClass
	public static void startPastIntro() {
		startAtMenu();
	}

	@Before
	public void noMessage() {
		GameCanvas.messageLines = null;
		// Effects are switched back on before each test because one test turns them off.
		Settings.effectsEnabled = true;
	}

	@Test
	public void aLevelLoadsWithItsTitleAndTheBallsWaitAfterIt() {
		GameScreen.loadLevel(0, false, 0, false);
		assertEquals(2, GameCanvas.screen);
		// Warm-up: 8 + 6 + 4 bricks
		assertEquals(18, GameState.bricks.size());
		assertEquals("Warm-up", GameCanvas.messageLines[0]);
		// Keys scroll the message, a tap inside the guard time does not dismiss it
		key(56);
		tap(120, 160);
		assertNotNull(GameCanvas.messageLines);
		waitUntil("message guard", () -> GameCanvas.messageTimer == 0);
		tap(120, 160);
		assertNull(GameCanvas.messageLines);
		assertTrue(GameScreen.flags[23] > 0);
	}

	@Test
	public void thePaddleMovesWithKeysAndSideTouchesInsideTheWalls() {
		GameScreen.loadLevel(0, false, 0, true);
		canvas.keyPressed(52);
		// Held key 4 moves the paddle left until it stops at x -64.
		waitUntil("left wall", () -> Field.playerX == -64);
		canvas.keyReleased(52);
		// Pressing near the right edge moves the paddle right; after the release it stays put for
		// 200 ms.
		canvas.pointerPressed(235, 160);
		waitUntil("moves right", () -> Field.playerX > 0);
		canvas.pointerReleased(235, 160);
		int x = Field.playerX;
		sleep(200);
		assertEquals(x, Field.playerX);
	}

	@Test
	public void fireTapSwipeOrTheWaitLaunchesABall() {
		GameScreen.loadLevel(0, false, 0, true);
		key(53);
		assertEquals(1, GameScreen.balls.size());
		assertEquals(2, GameScreen.launchState);
		GameScreen.loadLevel(0, false, 0, true);
		tap(120, 160);
		assertEquals(1, GameScreen.balls.size());
		GameScreen.loadLevel(0, false, 0, true);
		drag(120, 200, 120, 120);
		assertEquals(1, GameScreen.balls.size());
		// Reversed swipes: up does nothing, down launches
		GameScreen.loadLevel(0, false, 0, true);
		GameScreen.flags[16] = 100;
		drag(120, 200, 120, 120);
		assertEquals(0, GameScreen.balls.size());
		drag(120, 120, 120, 200);
		assertEquals(1, GameScreen.balls.size());
		GameScreen.loadLevel(0, false, 0, true);
		// With the launch timer set to 240, the running loop launches a ball with no input.
		GameScreen.launchTimer = 240;
		waitUntil("launched by itself", () -> GameScreen.balls.size() == 1);
	}

	@Test
	public void theBallBreaksABrickAndBouncesOffThePaddle() {
		holdLevel(0, 0);
		GameScreen.launch(1);
		Ball ball = ball(0);
		// Bounded at 100 ticks, so a ball that never bounces fails the assert instead of looping
		// forever.
		for (int i = 0; i < 100 && GameState.bounceCount == 0; i++)
			ticks(1);
		// The first brick in its way is the speed brick of row 3
		assertEquals(1, brickAt(4, 3).state);
		assertEquals(7, Ball.speed);
		assertTrue(ball.velocity[1] < 0);
		// The player follows the ball, which comes back up off the paddle
		for (int i = 0; i < 100 && ball.velocity[1] < 0; i++) {
			// Putting the paddle under the ball every tick makes the first paddle hit certain.
			Field.playerX = (int) ball.position[0];
			ticks(1);
		}
		assertEquals(1, GameState.hitCount);
		assertTrue(ball.velocity[1] > 0);
	}

	@Test
	public void hitsCountDownUnlessTheBallIsSpecial() {
		holdLevel(2, 0);
		GameScreen.launch(1);
		Ball ball = ball(0);
		Brick two = brickAt(0, 2);
		two.hit(ball);
		// The two-hit brick survives its first hit with state 0 and breaks on the second with
		// state 1.
		assertEquals(0, two.state);
		two.hit(ball);
		assertEquals(1, two.state);
		ball.setSpecial(1);
		brickAt(0, 1).hit(ball);
		assertEquals(1, brickAt(0, 1).state);
		// Special ball 2 breaks a brick without bouncing off it
		ball.setSpecial(2);
		// Brick (1, 3) sits at x -70 + 20 = -50 and y 212 - 36 = 176, so the ball at y 170 moving
		// up by 6 reaches it in one tick.
		ball.position[0] = -50;
		ball.position[1] = 170;
		ball.velocity = new float[]{0, 6};
		ticks(1);
		assertEquals(1, brickAt(1, 3).state);
		assertTrue(ball.velocity[1] > 0);
	}

	@Test
	public void effectBricksDoWhatTheySay() {
		holdLevel(1, 0);
		GameScreen.launch(1);
		// Breaking column c of row 1 in level 1 sets flags[flagOf[c]]; flags[2] comes out at 3.
		int[] flagOf = {2, 3, 16, 22, 24, 25};
		for (int c = 0; c < 6; c++) {
			brickAt(c, 1).destroy();
			assertTrue(GameScreen.flags[flagOf[c]] > 0);
		}
		assertEquals(3, GameScreen.flags[2]);
		brickAt(6, 1).destroy();
		assertEquals(1, ball(0).specialType);
		brickAt(7, 1).destroy();
		assertEquals(2, ball(0).specialType);

		holdLevel(0, 0);
		brickAt(3, 3).destroy();
		assertEquals(5, Ball.radius);
		// The brick that makes the ball radius 5 also sets the paddle's half-width to half the
		// base width plus 5.
		assertEquals(Field.baseWidth / 2 + 5, Field.paddleHalf);
		brickAt(4, 3).destroy();
		assertEquals(7, Ball.speed);
		holdLevel(2, 0);
		brickAt(1, 2).destroy();
		assertEquals(3, Ball.radius);
		brickAt(3, 2).destroy();
		assertEquals(5, Ball.speed);
		brickAt(5, 2).destroy();
		assertEquals(1, GameScreen.balls.size());
		// Flags run out, but for the bounce-back charges
		holdLevel(1, 0);
		brickAt(0, 1).destroy();
		brickAt(1, 1).destroy();
		ticks(200);
		assertEquals(300, GameScreen.flags[3]);
		assertEquals(3, GameScreen.flags[2]);
	}

	@Test
	public void aCaughtBallRidesThePaddleUntilReleasedWithSpin() {
		GameScreen.loadLevel(0, false, 0, true);
		key(53);
		Ball ball = ball(0);
		// With flag 3 set high the paddle catches the ball, which is turned to come down onto it.
		GameScreen.flags[3] = 10000;
		ball.velocity = new float[]{0, -6};
		waitUntil("caught", () -> Field.ballCaught);
		canvas.keyPressed(54);
		waitUntil("rides the paddle", () -> Field.playerX > 20);
		assertEquals(Field.playerX + ball.catchOffset, ball.position[0], 0.01);
		// Released while the paddle moves right, it curves right
		key(53);
		canvas.keyReleased(54);
		assertFalse(Field.ballCaught);
		assertTrue(ball.velocity[1] > 0);
		float x = ball.velocity[0];
		waitUntil("curves", () -> ball.position[1] > 80);
		assertTrue(ball.velocity[0] > x + 0.5);
	}

	@Test
	public void aMissedBallIsRecycledAndThePlayerLaunchesAgain() {
		holdLevel(0, 0);
		GameScreen.launch(1);
		Ball ball = ball(0);
		ball.position[1] = -5;
		ball.velocity = new float[]{0, -6};
		// One tick takes the ball past the paddle: a miss is counted, and the ball starts its dead
		// ticks with particles.
		ticks(1);
		assertEquals(1, GameState.missCount);
		assertTrue(ball.deadTicks > 0);
		assertTrue(GameState.particles.size() > 0);
		ticks(60);
		assertEquals(0, GameScreen.balls.size());
		assertEquals(1, GameScreen.launchState);
		assertEquals(1, GameState.phase);
		// Particles have all vanished, and with Effects off none come
		assertEquals(0, GameState.particles.size());
		Settings.effectsEnabled = false;
		GameScreen.launch(1);
		ticks(5);
		assertEquals(0, GameState.particles.size());
	}

	@Test
	public void aClearedLevelIsSkippedThenShowsItsCountsAndOpensTheNext() {
		// Marking level 0 as cleared lets key 0 skip it.
		MenuScreen.levelStatus[0] = 1;
		GameScreen.loadLevel(0, true, 0, true);
		key(48);
		waitUntil("cleared", () -> GameState.phase == 3);
		assertEquals("Paddle hits: 0", GameCanvas.messageLines[0]);
		dismiss();
		waitUntil("level map", () -> MenuScreen.currentMenu == "menu11");
		assertEquals(1, MenuScreen.getItemStatus(0));
		assertEquals(0, MenuScreen.getItemStatus(1));
		assertEquals(2, MenuScreen.getItemStatus(2));
		// Not on a level never cleared
		GameScreen.loadLevel(1, false, 0, true);
		drag(120, 120, 120, 200);
		sleep(100);
		assertTrue(GameState.phase != 3);
	}

	@Test
	public void theScreenShowsBricksPaddleAndBall() {
		holdLevel(0, 0);
		GameScreen.launch(1);
		int[] screen = screenshot(true);
		// Row 1, column 3 is a two-hit brick; the paddle below the ball, both at x 0
		assertEquals(Tables.brickColors[1], pixel(screen, 107, 40));
		assertEquals(0xE0E0E0, pixel(screen, 105, 302));
		assertEquals(Utils.sparkColors[0], pixel(screen, 120, 290));
	}
}
