// Stand-in for the phone's M3G (JSR-184): keeps the values it is given; the stand-in renderer
// draws no blending or depth buffer.
package javax.microedition.m3g;

public class CompositingMode {
	public static final int ALPHA = 64;
	int blending;
	boolean depthWrite = true;

	public void setBlending(int mode) {
		blending = mode;
	}

	public void setDepthWriteEnable(boolean enable) {
		depthWrite = enable;
	}
}
