package src;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

/**
 * A world with its active camera, which turns by yaw and pitch in tenths of a degree.
 */
public final class Scene {
	World world;
	Camera camera;
	int yaw = 0;
	int pitch = 0;
	private int targetYaw;
	private int targetPitch;
	private int stepsLeft = 0;

	// One single-colour image per colour, shared by every sprite of that colour
	private static Hashtable images = new Hashtable();
	private static Appearance appearance = new Appearance();

	public Scene() {
		world = new World();
		camera = new Camera();
		world.addChild(camera);
		world.setActiveCamera(camera);
	}

	/**
	 * Turns the camera to yaw and pitch over the next steps ticks; at once when steps is 0.
	 */
	public void rotateTo(int yaw, int pitch, int steps) {
		targetYaw = yaw;
		targetPitch = pitch;
		stepsLeft = steps;
		if (steps <= 0)
			turn(yaw, pitch);
	}

	// One tick of the turn that rotateTo started
	public void step() {
		if (stepsLeft > 0) {
			turn(yaw + (targetYaw - yaw) / stepsLeft, pitch + (targetPitch - pitch) / stepsLeft);
			stepsLeft--;
		}
	}

	private void turn(int yaw, int pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
		camera.setOrientation(yaw / 10.0F, 0.0F, 1.0F, 0.0F);
		camera.postRotate(pitch / 10.0F, 1.0F, 0.0F, 0.0F);
	}

	public void paint(Graphics g) {
		Graphics3D g3d = Graphics3D.getInstance();
		g3d.bindTarget(g);
		g3d.render(world);
		g3d.releaseTarget();
	}

	// A sprite in one plain colour
	static Sprite3D sprite(int color) {
		Integer key = new Integer(color);
		Image2D image = (Image2D) images.get(key);
		if (image == null) {
			image = new Image2D(Image2D.RGBA, Image.createRGBImage(new int[]{0xFF000000 | color}, 1, 1, false));
			images.put(key, image);
		}
		return new Sprite3D(true, image, appearance);
	}
}
