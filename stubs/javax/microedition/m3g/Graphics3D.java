// Stand-in for the phone's M3G (JSR-184). Not a renderer: render(World) draws each enabled Sprite3D
// as a filled rectangle in its image's colour, sized by its scale, at the perspective projection of
// its translation through the active camera, farther first. No meshes, lights, textures or alpha.
package javax.microedition.m3g;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;
	private Graphics target;

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void render(World world) {
		Camera camera = world.activeCamera;
		float[] r = camera.rotation;
		float[] c = camera.translation;
		float tan = (float) Math.tan(Math.toRadians(camera.projection[0] / 2));
		float aspect = camera.projection[1];
		int vx = target.getClipX(), vy = target.getClipY();
		int w = target.getClipWidth(), h = target.getClipHeight();

		// View-space positions, kept sorted farther (more negative z) first; equal depths keep
		// the world's order.
		Vector sprites = new Vector();
		Vector views = new Vector();
		collect(world, sprites);
		Vector sorted = new Vector();
		for (int i = 0; i < sprites.size(); i++) {
			Sprite3D s = (Sprite3D) sprites.elementAt(i);
			float dx = s.translation[0] - c[0], dy = s.translation[1] - c[1], dz = s.translation[2] - c[2];
			// Inverse of a rotation is its transpose
			float[] v = {r[0] * dx + r[3] * dy + r[6] * dz, r[1] * dx + r[4] * dy + r[7] * dz,
					r[2] * dx + r[5] * dy + r[8] * dz};
			if (v[2] >= -camera.projection[2] || v[2] <= -camera.projection[3])
				continue;
			int at = views.size();
			while (at > 0 && ((float[]) views.elementAt(at - 1))[2] > v[2])
				at--;
			views.insertElementAt(v, at);
			sorted.insertElementAt(s, at);
		}
		for (int i = 0; i < sorted.size(); i++) {
			Sprite3D s = (Sprite3D) sorted.elementAt(i);
			float[] v = (float[]) views.elementAt(i);
			float nx = v[0] / -v[2] / (tan * aspect);
			float ny = v[1] / -v[2] / tan;
			int sw = Math.max(1, (int) (s.scale[0] / -v[2] / (tan * aspect) * w / 2));
			int sh = Math.max(1, (int) (s.scale[1] / -v[2] / tan * h / 2));
			int x = vx + (int) ((nx + 1) * w / 2);
			int y = vy + (int) ((1 - ny) * h / 2);
			target.setColor(s.image.color);
			target.fillRect(x - sw / 2, y - sh / 2, sw, sh);
		}
	}

	private static void collect(Group group, Vector sprites) {
		for (int i = 0; i < group.children.size(); i++) {
			Node node = (Node) group.children.elementAt(i);
			if (!node.renderingEnabled)
				continue;
			if (node instanceof Sprite3D)
				sprites.addElement(node);
			else if (node instanceof Group)
				collect((Group) node, sprites);
		}
	}
}
