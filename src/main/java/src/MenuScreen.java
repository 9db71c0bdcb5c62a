package src;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 1: the main menu ("menu0") and the level map ("menu11"), items standing around the
 * camera. GameCanvas draws the scroller, the status frame and the touch overlays.
 */
public final class MenuScreen {
	// 0 until the first menu is built, then 1
	static int state = 0;
	// Compared with == by GameCanvas, so only these literals: "menu0" main, "menu11" level map
	static String currentMenu = "menu0";
	// Vector of MenuItem
	static Vector items = new Vector();
	static int selectedIndex = 0;
	static Scene scene = new Scene();
	// No popup is ever opened; GameCanvas tests it
	static Object popup = null;
	// The Help text while it is open
	static String[] scrollerLines = null;
	static int scrollerY = 0;
	static int scrollerTop = 0;
	static int scrollerBottom = 0;
	static int scrollerDrag = 0;
	// 100, 75 or 50 percent of the screen
	static int renderScale = 100;
	// 0 classic, 1 time, 2 combo
	static int gameMode = 0;
	static int screenHeight = GameCanvas.height;
	// Per level as getItemStatus gives it: 1 cleared, 2 locked, 0 open; only the first is open
	static int[] levelStatus = new int[GameScreen.levels.size()];

	private static final String[] mainItems = {"classic", "time", "combo", "help", "effects",
			"quality", "exit"};

	static {
		for (int i = 1; i < levelStatus.length; i++)
			levelStatus[i] = 2;
	}

	static void openMenu(String name) {
		for (int i = 0; i < items.size(); i++)
			scene.world.removeChild(((MenuItem) items.elementAt(i)).sprite);
		items.removeAllElements();
		currentMenu = name;
		if (name == "menu0") {
			for (int i = 0; i < mainItems.length; i++)
				items.addElement(new MenuItem(Language.get(mainItems[i]), -300 * i, 0, 0x4060C0));
		} else {
			for (int i = 0; i < GameScreen.levels.size(); i++)
				items.addElement(new MenuItem(((String[]) GameScreen.levels.elementAt(i))[0], -300 * i,
						0, 0x40A0A0));
		}
		for (int i = 0; i < items.size(); i++)
			scene.world.addChild(((MenuItem) items.elementAt(i)).sprite);
		selectedIndex = 0;
		MenuItem item = (MenuItem) items.elementAt(0);
		scene.rotateTo(item.position[0], item.position[1] + 30, 0);
		state = 1;
		GameCanvas.screen = 1;
	}

	// Keeps the pitch within range and turns the camera to scene.yaw / pitch
	static void applyRotation() {
		scene.pitch = Math.max(-600, Math.min(600, scene.pitch));
		scene.rotateTo(scene.yaw, scene.pitch, 0);
	}

	static void handleKey(int code, boolean touch) {
		if (GameCanvas.messageLines != null) {
			if (code == 5 || code == 14 || code == 9)
				GameCanvas.clearMessage();
			return;
		}
		if (scrollerLines != null) {
			if (code == 5 || code == 14 || code == 9)
				scrollerLines = null;
			return;
		}
		if (code == 4 || code == 12) {
			selectedIndex = Math.max(0, selectedIndex - 1);
		} else if (code == 6 || code == 13) {
			selectedIndex = Math.min(items.size() - 1, selectedIndex + 1);
		} else if (code == 5 || code == 14) {
			choose();
			return;
		} else if (code == 9 && currentMenu == "menu11") {
			openMenu("menu0");
			return;
		}
		MenuItem item = (MenuItem) items.elementAt(selectedIndex);
		scene.rotateTo(item.position[0], item.position[1] + 30, 30);
	}

	private static void choose() {
		if (currentMenu == "menu11") {
			if (getItemStatus(selectedIndex) == 2)
				GameCanvas.showMessage(0xFF0000, Language.get("locked"), Language.get("locked_text"));
			else
				GameScreen.loadLevel(selectedIndex, getItemStatus(selectedIndex) == 1, gameMode, false);
		} else if (selectedIndex <= 2) {
			gameMode = selectedIndex;
			openMenu("menu11");
		} else if (selectedIndex == 3) {
			scrollerLines = Utils.wrapText(Language.get("help_text"), '§', GameCanvas.font,
					(GameCanvas.width * 3) >> 2);
			scrollerTop = GameCanvas.unit * 2;
			scrollerBottom = screenHeight - GameCanvas.unit * 2;
			scrollerY = scrollerBottom;
		} else if (selectedIndex == 4) {
			Settings.effectsEnabled = !Settings.effectsEnabled;
		} else if (selectedIndex == 5) {
			renderScale = renderScale == 100 ? 75 : renderScale == 75 ? 50 : 100;
			GameCanvas.rebuildLayout();
		} else {
			BriX4D.instance.notifyDestroyed();
		}
	}

	// menu11: 1 cleared, 2 locked, 0 open; 0 elsewhere
	static int getItemStatus(int i) {
		return currentMenu == "menu11" ? levelStatus[i] : 0;
	}

	static void paint(Graphics g) {
		int w = g.getClipWidth();
		int h = g.getClipHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		scene.paint(g);
		if (state == 0 || scrollerLines != null)
			return;
		g.setFont(GameCanvas.font);
		g.setColor(0xFFFFFF);
		g.drawString(Language.get(currentMenu), w >> 1, 4, Graphics.TOP | Graphics.HCENTER);
		String label = ((MenuItem) items.elementAt(selectedIndex)).label;
		// The two settings show their current value
		if (currentMenu == "menu0" && selectedIndex == 4)
			label += ": " + Language.get(Settings.effectsEnabled ? "on" : "off");
		else if (currentMenu == "menu0" && selectedIndex == 5)
			label += ": " + renderScale + "%";
		g.drawString(label, w >> 1, (h * 3) >> 2, Graphics.TOP | Graphics.HCENTER);
	}

	static void update() {
		if (state == 0)
			openMenu("menu0");
		scene.step();
		// Rises a pixel a tick plus what dragging adds; from the bottom again once all has passed
		// the top
		if (scrollerLines != null) {
			scrollerY += scrollerDrag - 1;
			scrollerDrag = 0;
			if (scrollerY + scrollerLines.length * GameCanvas.fontHeight < scrollerTop)
				scrollerY = scrollerBottom;
		}
	}
}
