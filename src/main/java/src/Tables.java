package src;

public final class Tables {
	// Ticks that a special ball type lasts; index 0 is unused.
	static final int[] ballDelays = {0, 300, 200};

	// Brick kinds, one letter each in /res/levels.txt: plain with 1, 2 and 3 hits, a moving one,
	// then one per effect (see Brick.destroy).
	static final String brickKinds = "abcdBCRPMXFGLSQWE";
	static final int[] brickHits = {1, 2, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	static final int[] brickColors = {0x3080FF, 0x30C0C0, 0x8080A0, 0xC06020, 0xFFFFFF, 0xFF80FF,
			0x80FF80, 0xFFC040, 0xFF4040, 0x40FFFF, 0xFF8000, 0xA040FF, 0x60A060, 0x606060,
			0xFFFF80, 0x8080FF, 0xFFD0A0};
	// The GameState flag each effect brick sets, and to what: bounce-back charges, then ticks of
	// catch, reversed swipes, push, magnet and repel. -1 where the kind sets no flag.
	static final int[] effectFlags = {-1, -1, -1, -1, 2, 3, 16, 22, 24, 25, -1, -1, -1, -1, -1, -1, -1};
	static final int[] effectValues = {0, 0, 0, 0, 3, 500, 300, 200, 300, 300, 0, 0, 0, 0, 0, 0, 0};
}
