package src;

public final class Slot {
	// Current rewind snapshot slot, 0..59, as Ball's 60 snapshot slots need.
	static int index = 0;
}
