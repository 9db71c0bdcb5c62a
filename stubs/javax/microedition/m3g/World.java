// Stand-in for the phone's M3G (JSR-184): the scene root and its active camera.
package javax.microedition.m3g;

public class World extends Group {
	Camera activeCamera;

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}
}
