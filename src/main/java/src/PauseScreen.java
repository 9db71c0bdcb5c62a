/*
 * Pause overlay: paint draws the two choices in a black box at mid-height, update advances the
 * blink, and keys or taps pick a line. Resume returns to screen 2 with the level untouched; Menu
 * clears the level and opens the level map.
 */
package src;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 3, drawn over the game: Resume or Menu.
 */
public final class PauseScreen {
	private static final String[] lines = {"resume", "menu"};
	private static int selected = 0;
	private static int blink = 0;

	static void open() {
		selected = 0;
		GameCanvas.screen = 3;
	}

	// The lines' tops; each line is two font heights tall
	private static int top() {
		return (GameCanvas.height >> 1) - GameCanvas.fontHeight * 2;
	}

	static void paint(Graphics g) {
		int lineHeight = GameCanvas.fontHeight * 2;
		g.setColor(0x000000);
		g.fillRect(GameCanvas.unit, top(), GameCanvas.width - GameCanvas.unit * 2, lineHeight * 2);
		g.setFont(GameCanvas.font);
		for (int i = 0; i < lines.length; i++) {
			// The selection blinks
			g.setColor(i == selected && blink < 10 ? 0xFFFFFF : 0x888888);
			g.drawString(Language.get(lines[i]), GameCanvas.width >> 1,
					top() + i * lineHeight + (lineHeight >> 2), Graphics.TOP | Graphics.HCENTER);
		}
	}

	static void update() {
		// Cycles 0..19, so the selected line is white for 10 ticks, then grey for 10.
		blink = (blink + 1) % 20;
	}

	/**
	 * Code 9 always resumes, whatever line is selected.
	 */
	static void keyPressed(int code) {
		if (code == 2 || code == 10)
			selected = 0;
		else if (code == 8 || code == 11)
			selected = 1;
		else if (code == 5 || code == 14)
			choose(selected);
		else if (code == 9)
			choose(0);
	}

	static void pointerPressed(int x, int y) {
		// Division truncates toward zero, so a tap just above the box also gives 0. With top 80
		// and fontHeight 10, y 75 gives -5/20 = 0; the y >= top() test rejects it.
		int line = (y - top()) / (GameCanvas.fontHeight * 2);
		if (y >= top() && line < lines.length)
			choose(line);
	}

	private static void choose(int line) {
		if (line == 0) {
			GameCanvas.screen = 2;
		} else {
			GameScreen.clear();
			MenuScreen.openMenu("menu11");
		}
	}
}
