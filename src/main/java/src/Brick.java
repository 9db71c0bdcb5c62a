package src;

import javax.microedition.m3g.Sprite3D;

public final class Brick {
	// 0 standing, 1 broken
	int state = 0;
	// x, y of the centre; z of the near side
	int[] position;
	// Moved by it every tick
	int[] speed = {0, 0};
	int[] halfSize = {9, 5, 10};
	Sprite3D sprite;
	// Index into Tables' brick kinds
	private int kind;
	private int hits;

	public Brick(int kind, int x, int y) {
		this.kind = kind;
		hits = Tables.brickHits[kind];
		if (Tables.brickKinds.charAt(kind) == 'd')
			speed[0] = 1;
		position = new int[]{x, y, 0};
		sprite = Scene.sprite(Tables.brickColors[kind]);
		sprite.setScale(halfSize[0] * 2, halfSize[1] * 2, 1.0F);
		place();
	}

	// The sprite stands where the ball meets it, at z 5
	private void place() {
		sprite.setTranslation(position[0], position[1], 5.0F);
	}

	// Steps by speed; a moving brick turns at the side walls
	void move() {
		position[0] += speed[0];
		position[1] += speed[1];
		if (Math.abs(position[0]) + halfSize[0] >= 80)
			speed[0] = position[0] > 0 ? -Math.abs(speed[0]) : Math.abs(speed[0]);
		place();
	}

	// Takes one hit, or all of them from special ball 1
	void hit(Ball ball) {
		hits = ball.specialType == 1 ? 0 : hits - 1;
		if (hits <= 0)
			destroy();
	}

	void destroy() {
		state = 1;
		sprite.setRenderingEnable(false);
		GameState.comboCount++;
		if (GameScreen.barMode == 3)
			GameScreen.barValue = Math.min(400.0F, GameScreen.barValue + 20);
		if (Settings.effectsEnabled) {
			for (int i = 0; i < 5; i++) {
				GameState.spawnParticle(Tables.brickColors[kind], 10, true, Utils.randomOffset(3, true),
						Utils.randomOffset(3, true), Utils.randomOffset(6, false), position[0],
						position[1], 5.0F, 4.0F, true);
			}
		}
		if (Tables.effectFlags[kind] >= 0)
			GameState.flags[Tables.effectFlags[kind]] = Tables.effectValues[kind];
		char letter = Tables.brickKinds.charAt(kind);
		switch (letter) {
			case 'F':
			case 'G':
				for (int i = 0; i < GameScreen.balls.size(); i++)
					((Ball) GameScreen.balls.elementAt(i)).setSpecial(letter == 'F' ? 1 : 2);
				break;
			case 'L':
			case 'S':
				Ball.adjustSize(letter == 'L');
				// Balls already in play take the new size too
				for (int i = 0; i < GameScreen.balls.size(); i++)
					((Ball) GameScreen.balls.elementAt(i)).setScale(Ball.radius * 3, Ball.radius * 3,
							Ball.radius * 3);
				break;
			case 'Q':
			case 'W':
				Ball.adjustSpeed(false, letter == 'Q');
				break;
			case 'E':
				GameScreen.launch(1);
				break;
		}
	}
}
