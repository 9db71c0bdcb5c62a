package src;

import java.util.Vector;
import javax.microedition.m3g.Sprite3D;

public final class GameState {
	// Effect timers and switches, the same array as GameScreen.flags
	static int[] flags = new int[32];
	// Vector of Brick
	static Vector bricks = new Vector();
	// Paddle touches, brick contacts, misses
	static int hitCount = 0;
	static int bounceCount = 0;
	static int missCount = 0;
	static int comboCount = 0;
	// 0 no level, 1 waiting for a launch, 2 balls in play, 3 cleared
	static int phase = 0;
	// Vector of Particle
	static Vector particles = new Vector();

	private static final class Particle {
		Sprite3D sprite;
		float[] velocity;
		float[] position;
		float size;
		int life;
		int age = 0;
		boolean shrink;
		boolean gravity;
	}

	static boolean hasCombo() {
		return GameScreen.barMode == 4;
	}

	/**
	 * Takes the ball out of play. When the last one goes and the level is not cleared, the player
	 * launches again.
	 */
	static void recycleBall(Ball ball) {
		GameScreen.balls.removeElement(ball);
		GameScreen.scene.world.removeChild(ball);
		if (ball.caught)
			Field.ballCaught = false;
		// A missed ball ends the combo
		if (ball.deadTicks > 0)
			comboCount = 0;
		if (GameScreen.balls.size() == 0 && phase != 3) {
			GameScreen.launchState = 1;
			phase = 1;
			comboCount = 0;
		}
	}

	/**
	 * A small sprite that moves by its velocity for life ticks, shrinking when asked; with gravity
	 * its vz drops by 1 each tick.
	 */
	static void spawnParticle(int color, int life, boolean shrink, float vx, float vy, float vz,
			float x, float y, float z, float size, boolean gravity) {
		Particle p = new Particle();
		p.sprite = Scene.sprite(color);
		p.velocity = new float[]{vx, vy, vz};
		p.position = new float[]{x, y, z};
		p.size = size;
		p.life = life;
		p.shrink = shrink;
		p.gravity = gravity;
		p.sprite.setScale(size, size, size);
		p.sprite.setTranslation(x, y, z);
		particles.addElement(p);
		GameScreen.scene.world.addChild(p.sprite);
	}

	// One tick of every particle; spent ones leave the scene
	static void stepParticles() {
		for (int i = particles.size() - 1; i >= 0; i--) {
			Particle p = (Particle) particles.elementAt(i);
			if (++p.age >= p.life) {
				particles.removeElementAt(i);
				GameScreen.scene.world.removeChild(p.sprite);
				continue;
			}
			for (int k = 0; k < 3; k++)
				p.position[k] += p.velocity[k];
			if (p.gravity)
				p.velocity[2] -= 1.0F;
			p.sprite.setTranslation(p.position[0], p.position[1], p.position[2]);
			if (p.shrink) {
				float size = p.size * (p.life - p.age) / p.life;
				p.sprite.setScale(size, size, size);
			}
		}
	}

	static void clearParticles() {
		for (int i = 0; i < particles.size(); i++)
			GameScreen.scene.world.removeChild(((Particle) particles.elementAt(i)).sprite);
		particles.removeAllElements();
	}
}
