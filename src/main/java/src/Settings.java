package src;

public final class Settings {
	// Gates the particle effects; the main menu's Effects item toggles it.
	static boolean effectsEnabled = true;
}
