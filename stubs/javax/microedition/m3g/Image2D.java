// Stand-in for the phone's M3G (JSR-184): keeps only the colour of the image's centre pixel, which
// is all the stand-in renderer draws.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D {
	public static final int RGBA = 100;

	int color;

	public Image2D(int format, Object image) {
		Image img = (Image) image;
		int[] pixel = new int[1];
		img.getRGB(pixel, 0, 1, img.getWidth() / 2, img.getHeight() / 2, 1, 1);
		color = pixel[0] & 0xFFFFFF;
	}
}
