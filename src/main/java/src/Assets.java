package src;

public final class Assets {
	// One frame of /res/Ball.png per name, left to right, one per ball colour.
	static final String[] frameNames = {"red", "green", "blue", "yellow"};
}
