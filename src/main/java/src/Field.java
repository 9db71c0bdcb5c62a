package src;

import javax.microedition.m3g.Camera;

public final class Field {
	// Paddle centre x
	static int playerX = 0;
	static int baseWidth = 32;
	static int paddleHalf = baseWidth / 2 + Ball.radius;
	static int paddleY = 7 + Ball.radius;
	// A ball is held on the paddle
	static boolean ballCaught = false;

	/**
	 * Places GameScreen's camera straight in front of the field (x -80..80, y -10..230, z 5), as
	 * near as lets it all fit the camera's field of view and aspect.
	 */
	static void layout() {
		Camera camera = GameScreen.scene.camera;
		float[] projection = new float[4];
		camera.getProjection(projection);
		float tan = (float) Math.tan(Math.toRadians(projection[0] / 2));
		float distance = Math.max(120.0F / tan, 80.0F / (tan * projection[1]));
		camera.setTranslation(0.0F, 110.0F, 5.0F + distance);
	}
}
