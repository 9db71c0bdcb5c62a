package src;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Sprite3D;

/**
 * Screen 2: the level in play. GameCanvas draws the overlays.
 */
public final class GameScreen {
	static Scene scene = new Scene();
	static int[] flags = GameState.flags;
	// Vector of Ball
	static Vector balls = new Vector();
	// 0 none, 1 waiting, 2 launched
	static int launchState = 0;
	// Ticks waited at launchState 1
	static int launchTimer = 0;
	// Ticks since the level started
	static int levelTime = 0;
	static int levelNumber = 0;
	// The level was cleared before
	static boolean levelClearedBefore = false;
	// 0 none, 3 time left (barValue), 4 combo (barCount)
	static int barMode = 0;
	static float barValue = 400.0F;
	static int barCount = 0;
	// Ticks until the extra-ball button works again
	static int cooldown = 0;
	// A ball is dying, so rewinding can still save it
	static boolean highlightButton = false;
	static int blinkPhase = 0;
	static int backgroundColor = 0x000000;
	// The paddle's step in the last tick, which gives a released ball its spin
	static int paddleMove = 0;
	// Each level: its title, then its rows of brick letters, far wall first
	static Vector levels = new Vector();

	private static Sprite3D paddle = Scene.sprite(0xE0E0E0);
	// Ticks that can still be rewound, at most one per snapshot slot
	private static int snapshots = 0;

	static {
		String[] lines = Utils.readLines("/res/levels.txt");
		Vector level = new Vector();
		for (int i = 0; i <= lines.length; i++) {
			// Levels lie apart by a blank line
			if (i == lines.length || lines[i].trim().length() == 0) {
				if (level.size() > 0) {
					String[] rows = new String[level.size()];
					level.copyInto(rows);
					levels.addElement(rows);
					level = new Vector();
				}
			} else {
				level.addElement(lines[i]);
			}
		}
		paddle.setScale(Field.baseWidth, 6.0F, 1.0F);
		scene.world.addChild(paddle);
	}

	static void clear() {
		for (int i = 0; i < balls.size(); i++)
			scene.world.removeChild((Ball) balls.elementAt(i));
		balls.removeAllElements();
		for (int i = 0; i < GameState.bricks.size(); i++)
			scene.world.removeChild(((Brick) GameState.bricks.elementAt(i)).sprite);
		GameState.bricks.removeAllElements();
		GameState.clearParticles();
		for (int i = 0; i < flags.length; i++)
			flags[i] = 0;
		GameState.hitCount = 0;
		GameState.bounceCount = 0;
		GameState.missCount = 0;
		GameState.comboCount = 0;
		levelTime = 0;
		cooldown = 0;
		launchTimer = 0;
		// The slot that holds the launch snapshot counts too
		snapshots = 1;
		highlightButton = false;
		Ball.resetParams();
		Field.paddleHalf = Field.baseWidth / 2 + Ball.radius;
		Field.paddleY = 7 + Ball.radius;
		Field.playerX = 0;
		Field.ballCaught = false;
		placePaddle();
		Bounds.reset();
		Slot.index = 0;
		levelNumber = 0;
		levelClearedBefore = false;
		GameCanvas.canSkip = false;
		barMode = 0;
		launchState = 0;
		GameState.phase = 0;
	}

	static void loadLevel(int number, boolean cleared, int mode, boolean restart) {
		clear();
		String[] rows = (String[]) levels.elementAt(number);
		// Eight columns of 20 units across the field, rows 12 units apart from the far wall down
		for (int r = 1; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length(); c++) {
				int kind = Tables.brickKinds.indexOf(rows[r].charAt(c));
				if (kind >= 0) {
					Brick brick = new Brick(kind, -70 + c * 20, 212 - r * 12);
					GameState.bricks.addElement(brick);
					scene.world.addChild(brick.sprite);
				}
			}
		}
		levelNumber = number;
		levelClearedBefore = cleared;
		// A level cleared before may be skipped
		GameCanvas.canSkip = cleared;
		barMode = mode == 1 ? 3 : mode == 2 ? 4 : 0;
		barValue = 400.0F;
		barCount = 0;
		launchState = 1;
		GameState.phase = 1;
		levelTime = 0;
		GameCanvas.screen = 2;
		if (!restart)
			GameCanvas.showMessage(0xFFFFFF, Language.get("level") + " " + (number + 1), rows[0]);
	}

	// n new balls on the paddle
	static void launch(int n) {
		for (int k = 0; k < n; k++) {
			Ball ball = new Ball(balls.size() % Assets.frameNames.length);
			// After the constructor, whose -500 snapshot marks the ball as not yet launched
			ball.position[0] = Field.playerX;
			ball.position[1] = Field.paddleY;
			ball.setTranslation(ball.position[0], ball.position[1], 5.0F);
			balls.addElement(ball);
			scene.world.addChild(ball);
		}
		launchState = 2;
		GameState.phase = 2;
		launchTimer = 0;
	}

	// Top-left: restarts the level, through the loop's reload
	static void leftButton() {
		if (levelTime >= 100)
			GameCanvas.needsReload = true;
	}

	// Top-right: one extra ball
	static void rightButton() {
		if (levelTime >= 50 && cooldown == 0 && balls.size() < 8) {
			launch(1);
			cooldown = 250;
		}
	}

	private static void placePaddle() {
		// Its top edge is at 7, where a ball of any radius rests at paddleY
		paddle.setTranslation(Field.playerX, 4.0F, 5.0F);
	}

	static void update() {
		// A cleared level's message has been dismissed
		if (GameState.phase == 3) {
			clear();
			MenuScreen.openMenu("menu11");
			return;
		}
		levelTime++;
		blinkPhase = (blinkPhase + 1) % 19;
		if (cooldown > 0)
			cooldown--;
		// Every timer counts down but the bounce-back charges and the rewind switch
		for (int i = 0; i < flags.length; i++)
			if (flags[i] > 0 && i != 2 && i != 30)
				flags[i]--;

		boolean[] keys = GameCanvas.keysDown;
		// A held touch in a side zone, the zones GameCanvas highlights
		boolean zone = GameCanvas.pointerDown
				&& Math.abs(GameCanvas.pointerStartY - (GameCanvas.height >> 1)) < GameCanvas.unit * 3 / 2;
		int move = 0;
		if (keys[4] || keys[12] || zone && GameCanvas.pointerStartX < GameCanvas.unit * 3)
			move = -4;
		else if (keys[6] || keys[13] || zone && GameCanvas.pointerStartX > GameCanvas.width - GameCanvas.unit * 3)
			move = 4;
		int limit = 80 - Field.baseWidth / 2;
		int x = Math.max(-limit, Math.min(limit, Field.playerX + move));
		paddleMove = x - Field.playerX;
		Field.playerX = x;
		placePaddle();

		// Balls are iterated from the end, as they may recycle themselves
		if (levelTime >= 5 && (keys[7] || GameCanvas.bottomLeftHeld) && snapshots > 0) {
			flags[30] = 1;
			for (int i = balls.size() - 1; i >= 0; i--) {
				Ball ball = (Ball) balls.elementAt(i);
				ball.updateImage();
				ball.restoreState();
			}
			Slot.index = (Slot.index + 59) % 60;
			snapshots--;
		} else {
			if (flags[30] != 0) {
				flags[30] = 0;
				for (int i = 0; i < balls.size(); i++)
					((Ball) balls.elementAt(i)).updateImage();
			}
			// While flags[23] is above 0 the balls wait
			if (flags[23] == 0) {
				Slot.index = (Slot.index + 1) % 60;
				snapshots = Math.min(60, snapshots + 1);
				for (int i = balls.size() - 1; i >= 0; i--) {
					Ball ball = (Ball) balls.elementAt(i);
					ball.update();
					ball.saveState();
				}
			}
			for (int i = 0; i < GameState.bricks.size(); i++) {
				Brick brick = (Brick) GameState.bricks.elementAt(i);
				if (brick.state == 0)
					brick.move();
			}
			GameState.stepParticles();
		}

		highlightButton = false;
		for (int i = 0; i < balls.size(); i++)
			if (((Ball) balls.elementAt(i)).deadTicks > 0)
				highlightButton = true;

		if (barMode == 3 && GameState.phase == 2 && --barValue <= 0) {
			GameCanvas.showMessage(0xFF0000, Language.get("timeup"), Language.get("timeup_text"));
			GameCanvas.needsReload = true;
		}
		if (barMode == 4)
			barCount = GameState.comboCount;

		// With no launch for 250 ticks the ball goes by itself
		if (launchState == 1 && balls.size() == 0 && ++launchTimer > 250)
			launch(1);

		for (int i = 0; i < GameState.bricks.size(); i++)
			if (((Brick) GameState.bricks.elementAt(i)).state == 0)
				return;
		GameState.phase = 3;
		launchState = 0;
		MenuScreen.levelStatus[levelNumber] = 1;
		if (levelNumber + 1 < levels.size() && MenuScreen.levelStatus[levelNumber + 1] == 2)
			MenuScreen.levelStatus[levelNumber + 1] = 0;
		GameCanvas.showMessage(0x00FF00, Language.get("cleared"), Language.get("hits") + ": "
				+ GameState.hitCount + "§" + Language.get("bounces") + ": " + GameState.bounceCount
				+ "§" + Language.get("misses") + ": " + GameState.missCount);
	}

	static void paint(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		scene.paint(g);
	}
}
