package src;

/**
 * Extent the balls have reached.
 */
public final class Bounds {
	static int minX = 0;
	static int maxX = 0;
	static int maxY = 0;

	static void reset() {
		minX = 0;
		maxX = 0;
		maxY = 0;
	}
}
