// Stand-in for the phone's M3G (JSR-184): a screen-facing image, drawn by Graphics3D.render as a
// rectangle in its image's colour.
package javax.microedition.m3g;

public class Sprite3D extends Node {
	Image2D image;
	private Appearance appearance;

	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
		this.image = image;
		this.appearance = appearance;
	}

	public void setImage(Image2D image) {
		this.image = image;
	}

	public Appearance getAppearance() {
		return appearance;
	}
}
