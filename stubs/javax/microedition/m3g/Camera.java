// Stand-in for the phone's M3G (JSR-184): keeps the perspective that Graphics3D.render projects by.
package javax.microedition.m3g;

public class Camera extends Node {
	public static final int PERSPECTIVE = 49;
	// Field of view in degrees, aspect ratio, near and far plane
	float[] projection = {60.0F, 1.0F, 1.0F, 1000.0F};

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		projection = new float[]{fovy, aspectRatio, near, far};
	}

	public int getProjection(float[] params) {
		System.arraycopy(projection, 0, params, 0, 4);
		return PERSPECTIVE;
	}
}
