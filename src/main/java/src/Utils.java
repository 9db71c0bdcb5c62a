package src;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Utils {
	// One spark colour per frame of /res/Ball.png, in Assets.frameNames order.
	static final int[] sparkColors = {0xFF4040, 0x40FF40, 0x4080FF, 0xFFFF40};

	private static final Random random = new Random();

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			log("Utils.loadImage(" + path + "): " + e);
			return null;
		}
	}

	// Square frame k of a strip, alpha kept
	public static Image cropFrame(Image sheet, int k, boolean horizontal) {
		int size = horizontal ? sheet.getHeight() : sheet.getWidth();
		int[] argb = new int[size * size];
		sheet.getRGB(argb, 0, size, horizontal ? k * size : 0, horizontal ? 0 : k * size, size, size);
		return Image.createRGBImage(argb, size, size, true);
	}

	// The lines of a UTF-8 text resource; none when it cannot be read
	public static String[] readLines(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = Utils.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			for (int start = 0; start < text.length(); ) {
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				String line = text.substring(start, end);
				lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
				start = end + 1;
			}
		} catch (Exception e) {
			log("Utils.readLines(" + path + "): " + e);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static int getFontHeight(Font font) {
		return font.getHeight();
	}

	public static void log(String text) {
		System.out.println(text);
	}

	public static float magnitude(float x, float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	// In [-n, n] when signed, else in [0, n]
	public static float randomOffset(int n, boolean signed) {
		float r = random.nextFloat() * n;
		return signed ? r * 2 - n : r;
	}

	// Every ARGB pixel equal to from becomes to, in a new image with alpha
	public static Image replaceColor(Image img, int from, int to) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] argb = new int[w * h];
		img.getRGB(argb, 0, w, 0, 0, w, h);
		for (int i = 0; i < argb.length; i++)
			if (argb[i] == from)
				argb[i] = to;
		return Image.createRGBImage(argb, w, h, true);
	}

	public static int rgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	public static int[] toRgb(int color) {
		return new int[]{(color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF};
	}

	// Colour a at step 0 and b at step steps, linear between
	public static int blend(int step, int steps, int[] a, int[] b) {
		return rgb(a[0] + (b[0] - a[0]) * step / steps, a[1] + (b[1] - a[1]) * step / steps,
				a[2] + (b[2] - a[2]) * step / steps);
	}

	// The screen's diagonal in pixels
	public static float screenScale(int w, int h) {
		return magnitude(w, h);
	}

	/**
	 * Splits at breakChar, then wraps each part at spaces so no line is wider than maxWidth (a
	 * single longer word keeps a line of its own).
	 */
	public static String[] wrapText(String text, char breakChar, Font font, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(breakChar, start);
			if (end < 0)
				end = text.length();
			String part = text.substring(start, end);
			StringBuffer line = new StringBuffer();
			int pos = 0;
			while (true) {
				int space = part.indexOf(' ', pos);
				String word = part.substring(pos, space < 0 ? part.length() : space);
				if (line.length() > 0 && font.stringWidth(line + " " + word) > maxWidth) {
					lines.addElement(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0)
					line.append(' ');
				line.append(word);
				if (space < 0)
					break;
				pos = space + 1;
			}
			lines.addElement(line.toString());
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
