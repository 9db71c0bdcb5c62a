package src;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 0: the title, until a key, a tap or about 4 s opens the main menu.
 */
public final class IntroScreen {
	private static int ticks = 0;

	static void init() {
		ticks = 0;
	}

	static void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		g.setFont(GameCanvas.font);
		g.setColor(0xFFFFFF);
		g.drawString(Language.get("title"), GameCanvas.width >> 1, GameCanvas.height >> 1,
				Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(0x888888);
		g.drawString(Language.get("prompt"), GameCanvas.width >> 1,
				(GameCanvas.height >> 1) + GameCanvas.fontHeight, Graphics.TOP | Graphics.HCENTER);
	}

	// 100 ticks of 40 ms
	static void update() {
		if (++ticks >= 100)
			GameCanvas.screen = 1;
	}

	static void keyPressed(int code) {
		GameCanvas.screen = 1;
	}

	static void pointerPressed(int x, int y) {
		GameCanvas.screen = 1;
	}
}
