// Stand-in for the phone's M3G (JSR-184): keeps the values it is given; the stand-in renderer
// draws no blending or layers.
package javax.microedition.m3g;

public class Appearance {
	private CompositingMode compositingMode;
	int layer;

	public void setCompositingMode(CompositingMode mode) {
		compositingMode = mode;
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}
}
