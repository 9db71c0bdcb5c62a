package src;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static src.Emulator.*;

// In a JVM of its own: after Exit the canvas is never shown again
public class ExitTest {
	@Test
	public void exitItemDestroysTheMidlet() {
		startAtMenu();
		assertEquals(BriX4D.instance, MIDletBridge.getCurrentMIDlet());
		for (int i = 0; i < 6; i++)
			key(54);
		key(53);
		assertNotEquals(BriX4D.instance, MIDletBridge.getCurrentMIDlet());
	}
}
