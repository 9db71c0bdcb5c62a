// Stand-in for the phone's M3G (JSR-184), which MicroEmulator lacks. Not a renderer: it keeps each
// node's values for Graphics3D.render, with only the members the game calls.
package javax.microedition.m3g;

public class Node {
	float[] translation = {0.0F, 0.0F, 0.0F};
	float[] scale = {1.0F, 1.0F, 1.0F};
	// Row-major 3x3 rotation: world = rotation * local
	float[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
	boolean renderingEnabled = true;

	public void setTranslation(float x, float y, float z) {
		translation = new float[]{x, y, z};
	}

	public void setScale(float x, float y, float z) {
		scale = new float[]{x, y, z};
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		rotation = axisAngle(angle, ax, ay, az);
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		float[] r = axisAngle(angle, ax, ay, az);
		float[] m = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m[i * 3 + j] = rotation[i * 3] * r[j] + rotation[i * 3 + 1] * r[3 + j]
						+ rotation[i * 3 + 2] * r[6 + j];
		rotation = m;
	}

	// Rotation by angle degrees about the axis (Rodrigues' formula)
	private static float[] axisAngle(float angle, float x, float y, float z) {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		if (len == 0.0F)
			return new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
		x /= len;
		y /= len;
		z /= len;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1.0F - c;
		return new float[]{t * x * x + c, t * x * y - s * z, t * x * z + s * y,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c};
	}
}
