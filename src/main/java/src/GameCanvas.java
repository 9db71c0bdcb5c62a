/*
 * Runs the whole game on one canvas. A thread started by the constructor loops in run(): it asks
 * for a repaint, waits until paint() has finished, calls update(), then sleeps so each frame lasts
 * about 40 ms. The static field screen picks which screen class paints, updates and receives input
 * (0 IntroScreen, 1 MenuScreen, 2 GameScreen, 3 PauseScreen over the game). Key and pointer events
 * are turned into internal codes 0 to 14 and recorded in keysDown. A non-null messageLines shows a
 * scrolling message box on top; while it is up, update() only scrolls it. rebuildLayout() derives
 * every size and button icon from the screen dimensions, and paint() calls it on the first paint
 * and on each width change.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {


    /**
     * Set to true before the thread starts; run() keeps looping while it stays true.
     */
    private boolean running = false;
    /**
     * run() sets this before each repaint and then spins until paint() clears it, so update()
     * never runs while a frame is being drawn. It is volatile because the two methods run on
     * different threads.
     */
    private volatile boolean waitingForPaint = true;
    static boolean showFps = false;

    /**
     * When true, key 0 and a vertical swipe in play call Ball.skip().
     */
    static boolean canSkip = false;

    /* Touch screen */
    static int width, height;
    /**
     * Width divided by height, worked out in rebuildLayout(); a value below 1 means portrait.
     */
    static float aspectRatio;

    /**
     * Pointer movement smaller than this on both axes counts as a tap. rebuildLayout() replaces
     * the starting value with the screen scale divided by 35.
     */
    private static int touchSlop = 12;
    /**
     * Base size for buttons and margins. rebuildLayout() resets it to the corner icon size plus 6,
     * and almost every touch zone and drawn offset is a multiple or fraction of it.
     */
    static int unit = 30;
    /**
     * Horizontal drag distance that steps the menu by one item. rebuildLayout() sets it to the
     * screen scale divided by 10.
     */
    private static int dragThreshold = 105;

    /**
     * Chooses the screen that paint(), update() and the input handlers serve. The switches handle
     * values 0 to 3.
     */
    static int screen = 0;

    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int fontHeight = Utils.getFontHeight(font);

    /**
     * Fifteen flags indexed by internal key code: 0 to 9 for the digits, 10 to 13 for up, down,
     * left and right, and 14 for fire. keyPressed sets them and keyReleased clears them.
     */
    static boolean[] keysDown = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Set when the bottom-left corner is touched during play, and cleared by any pointer release.
     */
    static boolean bottomLeftHeld = false;

    /**
     * Start of the current press, used to measure drags and taps. The value -10 keeps it off
     * screen until the first press.
     */
    static int pointerStartX = -10;
    static int pointerStartY = -10;
    /**
     * Time of the last press that started tracking. A release counts as a tap or swipe only if it
     * comes within 500 ms of this.
     */
    private static double pressTime = 0;
    static boolean pointerDown = false;

    /**
     * Last pointer position seen. Drags use the change from it for scrolling and rotation.
     */
    static int lastX = -10;
    static int lastY = -10;


    /**
     * The two colour ends blended to make the blinking bottom-left button in play.
     */
    private static int[] dimColor = {128, 128, 128};
    private static int[] brightColor = {255, 255, 255};


    /**
     * Offscreen image at MenuScreen.renderScale percent of the screen size, drawn centred and
     * unscaled. rebuildLayout() creates it only when the scale is not 100.
     */
    private static Image backBuffer = null;
    private static Graphics backGraphics = null;

    /**
     * Translucent corner buttons drawn during play; rebuildLayout() creates all four.
     */
    static Image iconBottomLeft;
    static Image iconTopLeft;
    static Image iconTopRight;
    static Image iconBottomRight;


    private boolean pointerSupported = hasPointerEvents();

    /**
     * Wrapped lines of the current message, or null when no message is shown. While non-null,
     * update() and most input act on the message box.
     */
    static String[] messageLines = null;
    private static String messageTitle = "";
    /**
     * Dark and mid colours derived from the message colour by showMessage(). They are used for the
     * box gradient and the title bar.
     */
    private static int shadowColor = 0;
    private static int barColor = 0;
    /**
     * Placeholder sizes; rebuildLayout() replaces them with values based on the screen size.
     */
    private static int messageHeight = 180 - 30;
    private static int messageWidth = 320 - 30;
    /**
     * scrollTarget is where the message text should sit and scrollOffset is where it is drawn.
     * Each paint moves the offset a quarter of the way toward the target.
     */
    private static int scrollTarget = unit * 2;
    private static int scrollOffset = unit * 2;
    /**
     * Number of updates during which clearMessage() ignores requests. It is set to 30 when a
     * message opens and counts down only while the message is shown.
     */
    static int messageTimer = 0;

    private static Image leftArrow;
    private static Image rightArrow;
    /**
     * Set by touch controls so paint() can highlight them: -1 for the left side button, 1 for the
     * right, and 2 for the bottom-right menu button. 0 means none. Every pointer release resets it
     * to 0.
     */
    private static short swipeDirection = 0;

    /**
     * Time by which frames have run over 50 ms, added up. Once it passes 50, run() does one extra
     * update to catch up.
     */
    private static long lagFix = 0;
    private static double lastFrameTime;
    private static float fps;

    /**
     * When set, run() reloads the current level after the next update and then clears the flag.
     */
    static boolean needsReload = false;


    /**
     * Wraps the message to three quarters of the screen width, passing '§' to Utils.wrapText as
     * well. It upper-cases the title and derives the box colours.
     */
    public static void showMessage(int color, String title, String message) {
        messageLines = Utils.wrapText(message, '§', font, (width * 3) >> 2);

        messageTitle = title.toUpperCase();

        int[] rgb = Utils.toRgb(color);

        // A white message gets a shadow at a quarter of each channel (255 becomes 63) instead of
        // an eighth, so its gradient starts lighter. The bar is at half brightness in both cases,
        // so white gives 127.
        if (color == 0xFFFFFF) {
            shadowColor = Utils.rgb(rgb[0] >> 2, rgb[1] >> 2, rgb[2] >> 2);
            barColor = Utils.rgb(rgb[0] >> 1, rgb[1] >> 1, rgb[2] >> 1);
        } else {
            shadowColor = Utils.rgb(rgb[0] >> 3, rgb[1] >> 3, rgb[2] >> 3);
            barColor = Utils.rgb(rgb[0] >> 1, rgb[1] >> 1, rgb[2] >> 1);
        }

        // The text starts far below the box and slides up toward the middle. For example, with
        // unit 30 and messageHeight 150, the offset starts at (60+150)*2 = 420 and the target is
        // 60+75 = 135.
        scrollOffset = (unit * 2 + messageHeight) << 1;
        scrollTarget = unit * 2 + (messageHeight >> 1);
        messageTimer = 30;
    }


    public GameCanvas() {
        Language.load("en");

        // Full-screen mode is set before reading the size, because it changes the area the canvas
        // reports.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();

        pointerSupported = hasPointerEvents();

        IntroScreen.init();

        // The first repaint happens before the thread starts; paint() sees that no icons exist yet
        // and runs rebuildLayout().
        repaint();


        // Force init
        new MenuScreen();
        // Building one instance of each screen class forces its static setup to run before the
        // loop uses it.
        new GameScreen();

        Thread t = new Thread(this);
        // running must be true before start(), or run() would leave its loop at once.
        running = true;
        t.start();
    }


    /**
     * Paints the current screen and then the overlays shared by all screens: the FPS readout and
     * the message box. At the end it clears waitingForPaint so run() can go on to update().
     */
    protected final void paint(Graphics g) {

        // Only a width change counts as a resize. The first paint lays out too: the constructor has
        // already set width, but no icons exist yet.
        if (width != getWidth() || iconTopLeft == null) {
            // height is read again only here, so a change in height alone does not rebuild the
            // layout.
            width = getWidth();
            height = getHeight();
            rebuildLayout();
        }

        switch (screen) {
            case 0:
                IntroScreen.paint(g);
                break;

            case 1:

                if (MenuScreen.renderScale == 100)
                    MenuScreen.paint(g);
                else {
                    // With a render scale other than 100, the menu is drawn into the smaller back
                    // buffer and shown centred on a dark grey fill.
                    MenuScreen.paint(backGraphics);
                    g.setColor(0x222222);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(backBuffer, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }

                // On "menu11", the screen gets a double border: green when the selected item's
                // status is 1, red for any other non-zero status. The red border is not drawn for
                // item 52.
                if (MenuScreen.currentMenu == "menu11") {
                    int itemStatus = MenuScreen.getItemStatus(MenuScreen.selectedIndex);

                    if (itemStatus != 0) {
                        g.setColor(itemStatus == 1 ? 0x00ff00 : 0xff0000);

                        if (MenuScreen.selectedIndex != 52 || itemStatus == 1) {
                            g.drawRect(1, 1, width - 3, height - 3);
                            g.drawRect(3, 3, width - 7, height - 7);
                        }
                    }
                }


                // While a plain drag is in progress, a bar 2*dragThreshold wide centred on the
                // press point shows how far to drag before the menu steps. On "menu11" a matching
                // vertical bar is drawn on the left edge as well.
                if (pointerDown && MenuScreen.scrollerLines == null && messageLines == null) {
                    /* Drag range indicators */

                    g.setColor(0xCCCCCC);
                    g.drawRect(pointerStartX - dragThreshold, height - (unit >> 3) - 2, dragThreshold << 1, (unit >> 3));

                    if (MenuScreen.currentMenu == "menu11") {
                        g.setColor(0xCCCCCC);
                        g.drawRect(1, pointerStartY - dragThreshold, unit >> 3, dragThreshold << 1);
                    }
                }

                // Bottom-right button made of two offset triangles. At rest it is a dim filled
                // triangle with an outlined one to its left; while key 9 is held or the button was
                // touched, the white fill and outline swap places.
                if (!keysDown[9] && swipeDirection != 2) {
                    g.setColor(0x444444);
                    g.fillTriangle(width - (unit >> 2), height - (unit >> 2), width - (unit >> 2), height - (unit >> 2) - (unit >> 1), width - (unit >> 2) - (unit >> 1), height - (unit >> 2) - (unit >> 2));
                    drawTriangle(width - (unit >> 2) - (unit >> 2), height - (unit >> 2), width - (unit >> 2) - (unit >> 2), height - (unit >> 2) - (unit >> 1), width - (unit >> 2) - (unit >> 2) - (unit >> 1), height - (unit >> 2) - (unit >> 2), g);
                } else {
                    g.setColor(0xFFFFFF);
                    drawTriangle(width - (unit >> 2), height - (unit >> 2), width - (unit >> 2), height - (unit >> 2) - (unit >> 1), width - (unit >> 2) - (unit >> 1), height - (unit >> 2) - (unit >> 2), g);
                    g.fillTriangle(width - (unit >> 2) - (unit >> 2), height - (unit >> 2), width - (unit >> 2) - (unit >> 2), height - (unit >> 2) - (unit >> 1), width - (unit >> 2) - (unit >> 2) - (unit >> 1), height - (unit >> 2) - (unit >> 2));
                }


                if (pointerSupported) {
                    /* Highlight the side button that is held */

                    if (MenuScreen.scrollerLines == null) {
                        // The left side button lights up for keys 4 or 12 or a left touch
                        // (swipeDirection -1). The right one is checked only when the left is not
                        // lit, and lights for keys 6, 13 or swipeDirection 1.
                        if (!keysDown[4] && !keysDown[12] && swipeDirection != -1) {
                            if (!keysDown[6] && !keysDown[13] && swipeDirection != 1)
                                ;
                            else {
                                g.setColor(0x000000);

                                // The same size as the arrow icons built in rebuildLayout(); with
                                // unit 30 it is 45. The white blocks fill the inside of the arrow
                                // shape so the held button looks solid.
                                int iconSize2 = unit * 3 / 2;

                                g.setColor(0xffffff);
                                g.fillRect(width - iconSize2 - 1 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, iconSize2 - 3 - 3 - iconSize2 / 6);
                                g.fillRect((iconSize2 >> 1) + width - iconSize2 - 1 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + (iconSize2 >> 1) - (iconSize2 >> 2) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6);
                            }
                        } else {
                            g.setColor(0x000000);

                            int iconSize2 = unit * 3 / 2;

                            g.setColor(0xffffff);
                            g.fillRect(6 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + (iconSize2 >> 1) - (iconSize2 >> 2) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6);
                            g.fillRect((iconSize2 >> 1) + 6 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, iconSize2 - 3 - 3 - iconSize2 / 6);
                        }
                    }


                    drawArrows(g);
                }


                /* Menu/credits scroller */
                if (MenuScreen.scrollerLines != null) {

                    g.setColor(0xffffff);
                    g.setFont(font);

                    // Scroller lines are laid out from scrollerY downward, one fontHeight apart.
                    // Only lines lying wholly between scrollerTop and scrollerBottom are drawn,
                    // and firstLine and lastLine record the visible range.
                    int yPos = MenuScreen.scrollerY;
                    int lineCount = MenuScreen.scrollerLines.length;
                    int firstLine = -1;
                    int lastLine = -1;

                    for (int linei = 0; linei < lineCount; linei++) {
                        if (yPos > MenuScreen.scrollerTop && (yPos + fontHeight) < MenuScreen.scrollerBottom) {
                            if (firstLine == -1) firstLine = linei;
                            lastLine = linei;

                            if (MenuScreen.scrollerLines[linei] != null)
                                g.drawString(MenuScreen.scrollerLines[linei], width >> 1, yPos, Graphics.TOP | Graphics.HCENTER);
                        }

                        yPos += fontHeight;
                    }

                    // If no line is visible, firstLine is set past the end, so the top fade below
                    // looks up the last line.
                    if (firstLine == -1) firstLine = MenuScreen.scrollerLines.length;

                    // Fade the partly visible lines at the edges
                    try {
                        int brightness = 255 - (int) (255f * ((float) (MenuScreen.scrollerTop - (MenuScreen.scrollerY + fontHeight * (firstLine - 1))) / fontHeight));

                        g.setColor(Utils.rgb(brightness, brightness, brightness));
                        g.drawString(MenuScreen.scrollerLines[firstLine - 1], width >> 1, MenuScreen.scrollerY + fontHeight * (firstLine - 1), Graphics.TOP | Graphics.HCENTER);
                    } catch (Exception e) {
                    }


                    try {
                        // The line just below the range gets the fraction of its height that still
                        // lies above scrollerBottom, times 255. Past the last line, the
                        // out-of-range index ends in the catch.
                        int brightness = (int) (255f * ((float) (MenuScreen.scrollerBottom - (MenuScreen.scrollerY + fontHeight * (lastLine + 1))) / fontHeight));

                        g.setColor(Utils.rgb(brightness, brightness, brightness));
                        g.drawString(MenuScreen.scrollerLines[lastLine + 1], width >> 1, MenuScreen.scrollerY + fontHeight * (lastLine + 1), Graphics.TOP | Graphics.HCENTER);
                    } catch (Exception e) {
                    }
                }
                else if (pointerSupported) {
                    drawArrows(g);
                }

                break;

            case 2:
                // Play is drawn at full size or through the scaled back buffer, as in the menu,
                // but over the level's own background colour.
                if (MenuScreen.renderScale == 100)
                    GameScreen.paint(g);
                else {
                    GameScreen.paint(backGraphics);
                    g.setColor(GameScreen.backgroundColor);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(backBuffer, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }

                // Progress bar across the middle half of the top edge. In mode 3 barValue is
                // capped at 400 and fills in proportion: with width 240, a value of 200 gives 60
                // of the 120 px. In mode 4, barCount is measured against 64.
                if (GameScreen.barMode == 3) {
                    GameScreen.barValue = Math.min(GameScreen.barValue, 400f);
                    g.setColor(0x000000);
                    g.fillRect((width >> 1) - (width >> 2) - 1, 2, (width >> 1) + 2, 7);
                    g.setColor(0x888888);
                    g.fillRect((width >> 1) - (width >> 2), 3, (int) ((GameScreen.barValue) * (width >> 1) / 400f), 5);
                }
                else if (GameScreen.barMode == 4) {
                    g.setColor(0x000000);
                    g.fillRect((width >> 1) - (width >> 2) - 1, 2, (width >> 1) + 2, 7);
                    g.setColor(0x888888);
                    g.fillRect((width >> 1) - (width >> 2), 3, (GameScreen.barCount * (width >> 1) / 64), 5);
                }

                /* Corner button backgrounds */
                if (GameScreen.levelTime < 5) {
                    // Black squares behind the translucent corner icons. The bottom-left square is
                    // black for the first 5 ticks of levelTime.
                    g.setColor(0x000000);
                    g.fillRect(2, height - unit - 1 + 4 - 1, unit + 1 - 7 + 2, unit + 1 - 7 + 2);
                } else if (GameScreen.highlightButton) {
                    // After that, while highlightButton is set, the square blinks. The blend
                    // weight |blinkPhase-9|*2 out of 18 goes from 18 at phase 0 to 0 at phase 9
                    // and back up.
                    g.setColor(Utils.blend((Math.abs(GameScreen.blinkPhase - 9)) << 1, 18, brightColor, dimColor));
                    g.fillRect(2, height - unit - 1 + 4 - 1, unit + 1 - 7 + 2, unit + 1 - 7 + 2);
                }

                g.setColor(0x000000);

                // The top-left square stays black until levelTime reaches 100. The top-right
                // square is black before 50, during a cooldown, or with 8 or more balls in play.
                if (GameScreen.levelTime < 100) g.fillRect(2, 2, unit + 1 - 7 + 2, unit + 1 - 7 + 2);
                if (GameScreen.levelTime < 50 || GameScreen.cooldown > 0 || GameScreen.balls.size() >= 8)
                    g.fillRect(width - unit - 1 + 4 - 1, 2, unit + 1 - 7 + 2, unit + 1 - 7 + 2);

                // The icons are anchored 3 px in from each corner so they match the unit-sized
                // touch squares that handlePointer checks.
                g.drawImage(iconBottomLeft, 2 + 1, height - 3, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(iconTopLeft, 2 + 1, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(iconTopRight, width - 3, 3, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(iconBottomRight, width - 3, height - 3, Graphics.BOTTOM | Graphics.RIGHT);


                /* Paddle control */
                if (pointerSupported) {
                    /* Highlight the side button that is held or touched */

                    if (!keysDown[4] && !keysDown[12] && (!pointerDown || pointerStartX >= (unit * 3) || Math.abs(pointerStartY - (height >> 1)) >= unit * 3 / 2)) {
                        // In play, a side button also lights up while the pointer is down where
                        // the press started: within 3*unit of that edge and within 1.5*unit of the
                        // vertical centre. The left test comes first, so only one side is lit at a
                        // time.
                        if (!keysDown[6] && !keysDown[13] && (!pointerDown || pointerStartX <= (width - unit * 3) || Math.abs(pointerStartY - (height >> 1)) >= unit * 3 / 2))
                            ;
                        else {
                            g.setColor(0x000000);

                            int iconSize2 = unit * 3 / 2;

                            g.setColor(0xffffff);
                            g.fillRect(width - iconSize2 - 1 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, iconSize2 - 3 - 3 - iconSize2 / 6);
                            g.fillRect((iconSize2 >> 1) + width - iconSize2 - 1 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + (iconSize2 >> 1) - (iconSize2 >> 2) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6);
                        }
                    } else {
                        g.setColor(0x000000);

                        int iconSize2 = unit * 3 / 2;

                        g.setColor(0xffffff);
                        g.fillRect(6 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + (iconSize2 >> 1) - (iconSize2 >> 2) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6);
                        g.fillRect((iconSize2 >> 1) + 6 + iconSize2 / 12, (height >> 1) - (iconSize2 >> 1) + 3 + iconSize2 / 12, (iconSize2 >> 1) - 3 - 3 - iconSize2 / 6, iconSize2 - 3 - 3 - iconSize2 / 6);
                    }


                    drawArrows(g);
                }

                break;

            case 3:
                if (MenuScreen.renderScale == 100)
                    GameScreen.paint(g);
                else {
                    GameScreen.paint(backGraphics);
                    g.setColor(GameScreen.backgroundColor);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(backBuffer, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }

                // The pause screen draws over a frozen frame of the game, painted the same way as
                // in play.
                PauseScreen.paint(g);

                break;
        }


        if (showFps) {
            g.setColor(0x333333);
            g.drawString("FPS: " + fps, 4, 50, Graphics.TOP | Graphics.LEFT);
        }


        if (messageLines != null) {
            g.setFont(font);

            // The target is clamped so the text cannot scroll past either end. With unit 30,
            // messageHeight 150, fontHeight 12 and 20 lines, the upper limit is 60+150-60 = 150
            // and the lower limit is 60+48-240 = -132.
            scrollTarget = Math.max(Math.min(scrollTarget, (unit * 2) + messageHeight - fontHeight * 5), (unit * 2) + (fontHeight << 2) - fontHeight * messageLines.length);
            // Eases toward the target by a quarter of the gap per paint: an offset of 420 with
            // target 135 moves by 285>>2 = 71 to 349.
            scrollOffset -= (scrollOffset - (scrollTarget)) >> 2;

            // Shadow
            g.setColor(0x000000);
            // The shadow height is rounded down to a multiple of 10 so it matches the ten gradient
            // strips drawn below, each messageHeight/10 tall.
            g.fillRect((unit >> 1) - 1, (unit * 2) - 1, messageWidth + 2, ((messageHeight / 10) * 10) + 2);

            // Title background
            g.fillRect(unit + 2, 2, width - (unit * 2) - 4, fontHeight + 7);
            g.setColor(barColor);
            g.fillRect(unit + 3, 3, width - (unit * 2) - 6, fontHeight + 5);

            // Message background gradient
            for (int i = 0; i < 10; i++) {
                // Strip i of 10 blends step i of 9 between the shadow and bar colours, so the box
                // shades from one to the other top to bottom.
                g.setColor(Utils.blend(i, 9, Utils.toRgb(shadowColor), Utils.toRgb(barColor)));
                g.fillRect(unit >> 1, (unit * 2) + ((messageHeight / 10) * i), messageWidth, messageHeight / 10);
            }


            g.setColor(0xffffff);
            g.drawString(messageTitle, width >> 1, fontHeight + 8, Graphics.BOTTOM | Graphics.HCENTER);

            for (int i = 0, n = messageLines.length; i < n; i++) {
                int yPos = scrollOffset + i * fontHeight;

                // A line is drawn only when its top lies between the top of the box and 1.5 lines
                // above its bottom, so text never spills outside the box.
                if (yPos >= unit * 2 && yPos <= unit * 2 + messageHeight - ((fontHeight * 3) >> 1))
                    g.drawString(messageLines[i], width >> 1, yPos, Graphics.TOP | Graphics.HCENTER);
            }
        }


        // Releases run(), which is spinning on this flag, so it can call update().
        waitingForPaint = false;
    }


    private static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, Graphics g) {
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x3, y3);
        g.drawLine(x3, y3, x1, y1);
    }


    /**
     * Arrow images sit at the left and right edges, centred vertically over the zones that
     * handlePointer treats as side buttons.
     */
    private static void drawArrows(Graphics g) {
        g.drawImage(leftArrow, 3, height >> 1, Graphics.LEFT | Graphics.VCENTER);
        g.drawImage(rightArrow, width - 5 + 1, height >> 1, Graphics.RIGHT | Graphics.VCENTER);
    }


    /**
     * Opens the pause screen when the canvas is hidden during play; on other screens nothing
     * changes.
     */
    protected final void hideNotify() {
        if (screen == 2) PauseScreen.open();
    }


    /**
     * Does nothing while messageTimer is still counting down, so a message cannot be dismissed in
     * its first 30 updates. When closing a message in play, it raises GameScreen.flags[23] to at
     * least 15.
     */
    public static void clearMessage() {
        if (messageTimer <= 0) {
            messageLines = null;

            if (screen == 2)
                GameScreen.flags[23] = Math.max(15, GameScreen.flags[23]);
        }
    }


    public final void run() {
        while (running) {
            long startTime = System.currentTimeMillis();

            // The frame rate is taken from the gap between the starts of this frame and the last
            // one. On the first pass lastFrameTime is 0, so the value is close to zero.
            fps = (float) (1000.0 / (startTime - lastFrameTime));

            waitingForPaint = true;
            repaint();

            // Waits with 1 ms sleeps until paint() clears the flag, so update() runs strictly
            // after each frame is drawn.
            while (waitingForPaint)
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    Utils.log("GameCanvas.run(): " + e);
                }

            update();

            if (needsReload) {
                // The level number and cleared flag are read before GameScreen.clear() runs and
                // are then passed to loadLevel() to reload the same level.
                boolean wasCleared = GameScreen.levelClearedBefore;
                int savedLevel = GameScreen.levelNumber;
                GameScreen.clear();

                GameScreen.loadLevel(savedLevel, wasCleared, MenuScreen.gameMode, true);
                GameScreen.levelTime = 0;

                needsReload = false;
            }

            long duration = System.currentTimeMillis() - startTime;

            // Frames shorter than 40 ms sleep out the rest, capping speed at about 25 updates a
            // second. Frames longer than 50 ms add their overshoot to lagFix; for example, three
            // 70 ms frames add 20 each, and on the third the total of 60 passes 50 and one extra
            // update runs.
            if (duration < 40) {
                try {
                    Thread.sleep(40 - duration);
                } catch (Exception e) {
                    Utils.log("Brix run: " + e);
                }

            } else if (duration > 50) {

                lagFix += duration - 50;

                if (lagFix < 0)
                    lagFix = 0;

                // Catch up with an extra update when running behind
                if (lagFix > 50) {
                    lagFix = 0;
                    update();
                }

            }

            lastFrameTime = startTime;
        }
    }


    /**
     * With no message, hands the frame to the current screen's update. The intro and menu return
     * early and the game and pause break out, so both paths end here.
     */
    private static void update() {
        if (messageLines == null) {
            switch (screen) {
                case 0:
                    IntroScreen.update();
                    return;
                case 1:
                    MenuScreen.update();
                    return;
                case 2:
                    GameScreen.update();
                    break;
                case 3:
                    PauseScreen.update();
                    break;
            }

            return;
        }

        // While a message is shown, the screen's own update is skipped. The timer counts down and
        // held direction keys move the text by a quarter unit per update (7 px with unit 30): keys
        // 2, 6, 10 and 13 move it down, keys 8, 4, 11 and 12 move it up.
        if (messageTimer > 0) messageTimer--;

        if (keysDown[2] || keysDown[6] || keysDown[10] || keysDown[13])
            scrollTarget += unit >> 2;

        if (keysDown[8] || keysDown[4] || keysDown[11] || keysDown[12])
            scrollTarget -= unit >> 2;
    }


    /**
     * Recomputes every size that depends on the screen. It rebuilds the back buffer, sets the
     * camera perspective, lays out the field, redraws the arrow and corner icons, and resizes the
     * message box. Touch sizes are worked out first because unit depends on them.
     */
    public static void rebuildLayout() {
        backBuffer = null;


        if (MenuScreen.renderScale != 100) {
            // At renderScale 50 a 240x320 screen gets a 120x160 buffer, which paint() draws
            // centred without stretching.
            backBuffer = Image.createImage(width * MenuScreen.renderScale / 100, height * MenuScreen.renderScale / 100);
            backGraphics = backBuffer.getGraphics();
        }


        float scale = Utils.screenScale(width, height);
        // The cast applies before the divide, so the integer scale is divided: a scale of 420
        // gives touchSlop 12 and dragThreshold 42.
        touchSlop = (int) scale / 35;
        dragThreshold = (int) scale / 10;

        aspectRatio = ((float) width) / height;

        int fieldOfView = 70;

        if (aspectRatio < 1) {
            // Narrow portrait screens get a wider view: aspect 0.75 adds 20 degrees, giving 90.
            fieldOfView += (int) ((1f - aspectRatio) * 80);
        }

        GameScreen.scene.camera.setPerspective(fieldOfView, ((float) width) / height, 1f, 5000f);
        MenuScreen.scene.camera.setPerspective(fieldOfView, ((float) width) / height, 1f, 5000f);

        Field.layout();


        // For the touch screen
        int border = (BriX4D.instance.touchButtons ? (((touchSlop << 1) + 6 + 1) >> 3) + 1 : ((touchSlop << 1) + 6 + 1) >> 3);
        // border is (2*touchSlop+7)>>3, plus 1 when touch buttons are on. With touchSlop 12 that
        // is 3, then 4. fsize is 8*border-1, so 31, and unit becomes 37.
        int fsize = (border << 3) - 1;

        // Cross sizes
        // barGap and barWidth are forced odd so each glyph bar centres on the middle pixel. border 4
        // gives barGap 3, barWidth 5 and inset 3.
        int barGap = (border - 1) >> 1 << 1;
        barGap++;

        int inset = border - 1;
        int barWidth = border >> 1 << 1;
        barWidth++;

        // Every button size and touch zone follows from this value, so it must be set before the
        // arrows below are built and before the message box is sized.
        unit = fsize + 6;


        if (BriX4D.instance.touchButtons) {
            // Left arrow button
            int iconSize = unit * 3 / 2;
            // Each arrow is drawn on a red square that is then keyed out. With unit 37 the square
            // is 55 px.
            Image arrowImage = Image.createImage(iconSize, iconSize);
            Graphics g = arrowImage.getGraphics();

            g.setColor(0xff0000);
            g.fillRect(0, 0, iconSize, iconSize);
            g.setColor(0x000000);

            // The left arrow is a half-height block on the left beside a full-height block on the
            // right. Each is a black outline with a white inside inset by iconSize/12.
            g.fillRect(2, (iconSize / 2) - (iconSize / 4) + 2, (iconSize / 2) - 4, (iconSize / 2) - 4);
            g.fillRect((iconSize / 2) + 2, 2, (iconSize / 2) - 4, iconSize - 4);

            g.setColor(0xffffff);
            g.fillRect(2 + iconSize / 12, (iconSize / 2) - (iconSize / 4) + 2 + iconSize / 12, (iconSize / 2) - 4 - iconSize / 6, (iconSize / 2) - 4 - iconSize / 6);
            g.fillRect((iconSize / 2) + 2 + iconSize / 12, 2 + iconSize / 12, (iconSize / 2) - 4 - iconSize / 6, iconSize - 4 - iconSize / 6);


            // Turn the red background transparent
            leftArrow = Utils.replaceColor(arrowImage, 0xffff0000, 0x00ffffff);

            // Make black and white translucent
            leftArrow = Utils.replaceColor(leftArrow, 0xff000000, 0x44000000);
            // Only exact opaque black and white pixels become translucent, so anything drawn in
            // other colours would stay opaque.
            leftArrow = Utils.replaceColor(leftArrow, 0xffffffff, 0x44ffffff);


            // Right arrow button
            arrowImage = Image.createImage(iconSize, iconSize);
            g = arrowImage.getGraphics();

            g.setColor(0xff0000);
            g.fillRect(0, 0, iconSize, iconSize);
            g.setColor(0x000000);

            // The right arrow mirrors the left: the full-height block on the left and the
            // half-height block on the right.
            g.fillRect(2, 2, (iconSize / 2) - 4, iconSize - 4);
            g.fillRect((iconSize / 2) + 2, (iconSize / 2) - (iconSize / 4) + 2, (iconSize / 2) - 4, (iconSize / 2) - 4);

            g.setColor(0xffffff);
            g.fillRect(2 + iconSize / 12, 2 + iconSize / 12, (iconSize / 2) - 4 - iconSize / 6, iconSize - 4 - iconSize / 6);
            g.fillRect((iconSize / 2) + 2 + iconSize / 12, (iconSize / 2) - (iconSize / 4) + 2 + iconSize / 12, (iconSize / 2) - 4 - iconSize / 6, (iconSize / 2) - 4 - iconSize / 6);


            // Turn the red background transparent
            rightArrow = Utils.replaceColor(arrowImage, 0xffff0000, 0x00ffffff);

            // Make black and white translucent
            rightArrow = Utils.replaceColor(rightArrow, 0xff000000, 0x44000000);
            rightArrow = Utils.replaceColor(rightArrow, 0xffffffff, 0x44ffffff);
        }


        // Create the corner icons

        // Bottom left
        Image leftCross = Image.createImage(fsize, fsize);
        // Each corner icon is an fsize square: a white frame border px wide, a black
        // inside, then a white glyph, all made translucent.
        Graphics g = leftCross.getGraphics();

        // Each icon starts as a white square with a black inside inset by border px, then gets a
        // white glyph clipped to the inner area by inset.
        g.setColor(0xffffff);
        g.fillRect(0, 0, fsize, fsize);
        g.setColor(0x000000);
        g.fillRect(border, border, fsize - (border << 1), fsize - (border << 1));

        g.setColor(0xffffff);
        // Bottom-left glyph: a triangle pointing left from the inner left edge to the centre, with
        // a bar of width barWidth just right of the centre.
        g.fillTriangle(border + inset, fsize >> 1, fsize >> 1, border + inset, fsize >> 1, fsize - border - inset);
        g.fillRect((fsize >> 1) + inset + 1, border + inset, barWidth, fsize - (border << 1) - (inset << 1));

        leftCross = Utils.replaceColor(leftCross, 0xff000000, 0x44000000);
        leftCross = Utils.replaceColor(leftCross, 0xffffffff, 0x44ffffff);

        iconBottomLeft = leftCross;


        // Top left
        Image topLeftCross = Image.createImage(fsize, fsize);
        g = topLeftCross.getGraphics();

        g.setColor(0xffffff);
        g.fillRect(0, 0, fsize, fsize);
        g.setColor(0x000000);
        g.fillRect(border, border, fsize - (border << 1), fsize - (border << 1));

        g.setColor(0xffffff);
        // Top-left glyph: two upright bars, each barWidth wide, set apart by barGap and centred on
        // the middle pixel.
        g.fillRect((fsize >> 1) - (barGap >> 1) - barWidth, border + inset, barWidth, fsize - (border << 1) - (inset << 1));
        g.fillRect((fsize >> 1) + (barGap >> 1) + 1, border + inset, barWidth, fsize - (border << 1) - (inset << 1));

        topLeftCross = Utils.replaceColor(topLeftCross, 0xff000000, 0x44000000);
        topLeftCross = Utils.replaceColor(topLeftCross, 0xffffffff, 0x44ffffff);

        iconTopLeft = topLeftCross;


        // Top right
        Image topRightCross = Image.createImage(fsize, fsize);
        g = topRightCross.getGraphics();

        g.setColor(0xffffff);
        g.fillRect(0, 0, fsize, fsize);
        g.setColor(0x000000);
        g.fillRect(border, border, fsize - (border << 1), fsize - (border << 1));

        g.setColor(0xffffff);
        // Top-right glyph: a plus sign made from one vertical and one horizontal bar of width
        // barWidth through the centre.
        g.fillRect((fsize >> 1) - (barWidth >> 1), border + inset, barWidth, fsize - (border << 1) - (inset << 1));
        g.fillRect(border + inset, (fsize >> 1) - (barWidth >> 1), fsize - (border << 1) - (inset << 1), barWidth);

        topRightCross = Utils.replaceColor(topRightCross, 0xff000000, 0x44000000);
        topRightCross = Utils.replaceColor(topRightCross, 0xffffffff, 0x44ffffff);

        iconTopRight = topRightCross;


        // Bottom right
        Image rightCross = Image.createImage(fsize, fsize);
        g = rightCross.getGraphics();

        g.setColor(0xffffff);
        g.fillRect(0, 0, fsize, fsize);
        g.setColor(0x000000);
        g.fillRect(border, border, fsize - (border << 1), fsize - (border << 1));

        g.setColor(0xffffff);
        // Bottom-right glyph: an L-shape starting at the centre, with one arm running right and
        // one running down, each fsize/2 long.
        g.fillRect((fsize >> 1) - (barWidth >> 1), (fsize >> 1) - (barWidth >> 1), fsize >> 1, barWidth);
        g.fillRect((fsize >> 1) - (barWidth >> 1), (fsize >> 1) - (barWidth >> 1), barWidth, fsize >> 1);

        rightCross = Utils.replaceColor(rightCross, 0xff000000, 0x44000000);
        rightCross = Utils.replaceColor(rightCross, 0xffffffff, 0x44ffffff);

        iconBottomRight = rightCross;


        // The message box leaves two units above and below and half a unit on each side. The
        // scroll is reset so an open message starts again at the top of the box.
        messageHeight = height - unit * 4;
        messageWidth = width - unit;
        scrollTarget = unit * 2;
        scrollOffset = unit * 2;


        MenuScreen.screenHeight = height;
    }


    /**
     * Handles touches on fixed buttons and reports whether one was hit. pointerPressed starts drag
     * tracking only when it returns false. Screens other than 1 and 2 fall through with true.
     */
    private static boolean handlePointer(int x, int y) {
        boolean consumed = true;

        switch (screen) {
            case 1:

                // Menu side zones are 3*unit in from each edge and within 1.5*unit of the vertical
                // centre. A press there sends key 4 or 6 when the menu state is 1. A press in the
                // middle of that band is not consumed, so it can start a drag or tap.
                if (Math.abs(y - (height >> 1)) < unit * 3 / 2 && messageLines == null) {
                    if (x < unit * 3) {
                        if (MenuScreen.state == 1  && messageLines == null) {
                            MenuScreen.handleKey(4, false);
                            swipeDirection = -1;
                        }
                    } else if (x > width - (unit * 3)) {
                        if (MenuScreen.state == 1  && messageLines == null) {
                            MenuScreen.handleKey(6, false);
                            swipeDirection = 1;
                        }
                    }
                    else
                        consumed = false;
                } else if (x > width - (unit * 3 / 2) && y > height - (unit * 3 / 2)) {
                    // The bottom-right 1.5*unit square sends key 9. It is checked only outside the
                    // central side band.
                    if (MenuScreen.state == 1) {
                        MenuScreen.handleKey(9, false);
                        swipeDirection = 2;
                    }
                }
                else
                    consumed = false;

                break;

            case 2:

                // In play each corner has a unit-sized square: top-left and top-right call the
                // button actions, bottom-left marks itself held, and bottom-right pauses. None of
                // them respond while a message is shown.
                if (x < unit && y < unit && messageLines == null)
                    GameScreen.leftButton();
                else if (x > width - unit && y < unit && messageLines == null)
                    GameScreen.rightButton();
                else if (x < unit && y > height - unit && messageLines == null)
                    bottomLeftHeld = true;
                else if (x > width - unit && y > height - unit && messageLines == null)
                    PauseScreen.open();
                else
                    consumed = false;

                break;
        }

        return consumed;
    }


    protected final void keyPressed(int key) {
        int keycode = -1;

        // The game action is mapped first, to 10 to 14. The switch below then overrides it for
        // soft keys, the pound key and digits, so a digit key that also maps to a game action ends
        // up with its digit code.
        int action = getGameAction(key);

        if (action == Canvas.UP)
            keycode = 10;
        if (action == Canvas.DOWN)
            keycode = 11;
        if (action == Canvas.LEFT)
            keycode = 12;
        if (action == Canvas.RIGHT)
            keycode = 13;
        if (action == Canvas.FIRE)
            keycode = 14;


        switch (key)  {

            case -6:
                keycode = 7;
                break;
            case -7:
                keycode = 9;
                break;

            case -13:
                keycode = 1;
                break;
            case -14:
                keycode = 3;
                break;

            case Canvas.KEY_POUND:
                keycode = 9;
                break;

            case Canvas.KEY_NUM0:
                // Key 0 skips the ball as it is pressed, when skipping is allowed, whatever the
                // screen.
                if (canSkip) Ball.skip();
                keycode = 0;
                break;
            case Canvas.KEY_NUM1:
                keycode = 1;
                break;
            case Canvas.KEY_NUM3:
                keycode = 3;
                break;
            case Canvas.KEY_NUM4:
                keycode = 4;
                break;
            case Canvas.KEY_NUM5:
                keycode = 5;
                break;
            case Canvas.KEY_NUM6:
                keycode = 6;
                break;
            case Canvas.KEY_NUM7:
                keycode = 7;
                break;
            case Canvas.KEY_NUM8:
                keycode = 8;
                break;
            case Canvas.KEY_NUM9:
                keycode = 9;
                break;

            case Canvas.KEY_NUM2:
                keycode = 2;
                break;

        }

        switch (screen) {
            case 0:

                IntroScreen.keyPressed(keycode);
                break;

            case 1:

                // While a message is open, the menu receives only keys 9, 5 and 14.
                if (MenuScreen.state == 1)
                    if (messageLines == null || keycode == 9 || keycode == 5 || keycode == 14)
                        MenuScreen.handleKey(keycode, false);
                break;

            /* Game running */
            case 2:

                // Fire (5 or 14) launches the first ball when the game is waiting to launch, no
                // ball exists and no message is up. It then moves launchState to 2 and restarts
                // launchTimer.
                if (GameScreen.launchState == 1) {
                    if (keycode == 5 || keycode == 14) {
                        if (GameScreen.balls.size() == 0 && messageLines == null) {
                            GameScreen.launch(1);

                            GameScreen.launchState = 2;
                            GameScreen.launchTimer = 0;
                        }
                    }
                }

                // Fire also releases a caught ball. With a message up, it tries to dismiss the
                // message instead, which clearMessage() refuses until its timer runs out.
                if (keycode == 5 || keycode == 14) {
                    if (Field.ballCaught && messageLines == null)
                        Ball.release();

                    if (messageLines != null)
                        clearMessage();
                }

                if (messageLines == null) {
                    if (keycode == 1)
                        GameScreen.leftButton();
                    if (keycode == 3)
                        GameScreen.rightButton();

                    if (keycode == 9)
                        PauseScreen.open();
                }

                break;

            case 3:
                PauseScreen.keyPressed(keycode);
                break;

        }

        // The key is marked held only after dispatch, so the handlers above still see the state
        // from before this press.
        if (keycode != -1)
            keysDown[keycode] = true;
    }


    /**
     * Uses the same mapping as keyPressed so that every press is cleared by its release. It does
     * nothing else.
     */
    protected final void keyReleased(int key) {
        int keycode = -1;

        int action = getGameAction(key);

        if (action == Canvas.UP)
            keycode = 10;
        if (action == Canvas.DOWN)
            keycode = 11;
        if (action == Canvas.LEFT)
            keycode = 12;
        if (action == Canvas.RIGHT)
            keycode = 13;
        if (action == Canvas.FIRE)
            keycode = 14;


        switch (key)  {

            case -6:
                keycode = 7;
                break;
            case -7:
                keycode = 9;
                break;

            case -13:
                keycode = 1;
                break;
            case -14:
                keycode = 3;
                break;

            case Canvas.KEY_POUND:
                keycode = 9;
                break;

            case Canvas.KEY_NUM0:
                keycode = 0;
                break;
            case Canvas.KEY_NUM1:
                keycode = 1;
                break;
            case Canvas.KEY_NUM3:
                keycode = 3;
                break;
            case Canvas.KEY_NUM4:
                keycode = 4;
                break;
            case Canvas.KEY_NUM5:
                keycode = 5;
                break;
            case Canvas.KEY_NUM6:
                keycode = 6;
                break;
            case Canvas.KEY_NUM7:
                keycode = 7;
                break;
            case Canvas.KEY_NUM8:
                keycode = 8;
                break;
            case Canvas.KEY_NUM9:
                keycode = 9;
                break;

            case Canvas.KEY_NUM2:
                keycode = 2;
                break;
        }


        if (keycode != -1)
            keysDown[keycode] = false;
    }


    /* Pointer */
    protected final void pointerPressed(int sx, int sy) {

        // Only the menu and play track presses for drags, taps and swipes. They do so only when
        // handlePointer did not use the touch as a button. Intro and pause handle their own.
        switch (screen) {
            case 0:
                IntroScreen.pointerPressed(sx, sy);
                break;

            case 1:

                if (!handlePointer(sx, sy)) {
                    pointerStartX = sx;
                    pointerStartY = sy;
                    lastX = sx;
                    lastY = sy;
                    pointerDown = true;
                    pressTime = System.currentTimeMillis();
                }
                break;

            case 2:

                if (!handlePointer(sx, sy)) {
                    pointerStartX = sx;
                    pointerStartY = sy;
                    lastX = sx;
                    lastY = sy;
                    pointerDown = true;
                    pressTime = System.currentTimeMillis();
                }
                break;

            case 3:
                PauseScreen.pointerPressed(sx, sy);
                break;
        }
    }


    protected final void pointerDragged(int x, int y) {

        if (screen == 1) {
            // On the menu, a drag scrolls an open message first, or else the scroller. In these
            // cases it only updates the last position.
            if (messageLines != null) {
                /* For scrolling */
                scrollTarget += y - lastY;
                lastX = x;
                lastY = y;
                return;
            } else if (MenuScreen.scrollerLines != null) {
                /* For scrolling */
                MenuScreen.scrollerDrag += y - lastY;
                lastX = x;
                lastY = y;

                return;
            }

            if (swipeDirection == 0) {
                if (MenuScreen.currentMenu == "menu11" && MenuScreen.popup == null) {
                    /* Rotation when not attempting to swipe */
                    if (MenuScreen.state == 1) {

                        // Rotate
                        int yawAmount, pitchAmount;

                        // On "menu11" with no popup, a drag rotates the scene by 15 per pixel:
                        // horizontal movement changes yaw and vertical movement changes pitch.
                        yawAmount = (x - lastX) * 15;
                        pitchAmount = (y - lastY) * 15;

                        MenuScreen.scene.yaw -= yawAmount;
                        MenuScreen.scene.pitch += pitchAmount;

                        lastX = x;
                        lastY = y;

                        MenuScreen.applyRotation();

                        return;
                    }
                } else if (Math.abs(x - pointerStartX) >= dragThreshold) {
                    // Dragging right sends code 12 and dragging left sends 13. The start point
                    // then moves by dragThreshold, so a long drag steps once per threshold: with
                    // 42, a 100 px drag steps twice. lastX is not updated on this path.
                    int keyToSet = ((x - pointerStartX) > 0 ? 12 : 13);


                    if (MenuScreen.state == 1) {
                        MenuScreen.handleKey(keyToSet, true);
                        pressTime -= 500; // Avoid triggering enter

                        // Moving the start point by the threshold means the next step needs
                        // another full threshold of travel in the same direction.
                        pointerStartX += keyToSet == 12 ? dragThreshold : -dragThreshold;
                    }

                    return;
                }
            }
        } else if ((x > unit || y > unit) && (x < width - unit || y > unit) && (x > unit || y < height - unit) && (x < width - unit || y < height - unit)) {

            // Outside the menu, drag movement is tracked only away from the four unit-sized corner
            // squares. Within that area an open message scrolls with the finger.
            if (screen == 1 && MenuScreen.scrollerLines != null)
                MenuScreen.scrollerY += y - lastY;

            if (messageLines != null)
                scrollTarget += y - lastY;

            lastX = x;
            lastY = y;
            pointerDown = true;
        }
    }


    /* Pointer */
    protected final void pointerReleased(int x, int y) {
        bottomLeftHeld = false;
        swipeDirection = 0;
        lastX = x;
        lastY = y;
        pointerDown = false;

        if (screen == 1) {
            /* Rotation when not attempting to swipe */
            if (MenuScreen.currentMenu == "menu11" && MenuScreen.popup == null) {
                MenuItem selectedItem = (MenuItem) MenuScreen.items.elementAt(MenuScreen.selectedIndex);
                // Releasing on "menu11" with no popup swings the scene back toward the selected
                // item's stored position.
                MenuScreen.scene.rotateTo(selectedItem.position[0], selectedItem.position[1] + 30, 30);
            }

            // A release there that moved at least touchSlop on either axis was a rotation, so it
            // ends without selecting anything.
            if (MenuScreen.currentMenu == "menu11" && MenuScreen.popup == null && (Math.abs(lastX - pointerStartX) >= touchSlop || Math.abs(lastY - pointerStartY) >= touchSlop)) {
                return;
            }


            int dx = lastX - pointerStartX;
            int dy = lastY - pointerStartY;
            int adx = Math.abs(dx);
            int ady = Math.abs(dy);

            int keycode = -1;


            // A tap is movement under touchSlop on both axes. It selects (code 14) only in menu
            // state 1 and only within 500 ms of the press; a drag step that took 500 ms off
            // pressTime fails this.
            if (adx < touchSlop && ady < touchSlop)
                keycode = 14;


            if (MenuScreen.state == 1 && keycode != -1 && (System.currentTimeMillis() - pressTime) < 500)
                MenuScreen.handleKey(14, true);
        } else if (screen == 2) {
            // In play, only releases within 500 ms of the press count as taps or swipes; longer
            // holds do nothing here.
            if ((System.currentTimeMillis() - pressTime) < 500) {

                int dx = lastX - pointerStartX;
                int dy = lastY - pointerStartY;
                int adx = Math.abs(dx);
                int ady = Math.abs(dy);

                // A tap first dismisses a message, subject to its timer. Otherwise, unless a side
                // key is held or the tap is inside a side zone, it launches the first ball and
                // releases a caught one.
                if (adx < touchSlop && ady < touchSlop) {
                    if (messageLines != null) {
                        clearMessage();
                        return;
                    }


                    /* Side button areas */
                    boolean isLeft = keysDown[4] || keysDown[12] || (x < (unit * 3) && Math.abs(y - (height >> 1)) < unit * 3 / 2);
                    // A held side key blocks the tap action even when the tap is in the middle of
                    // the field.
                    boolean isRight = keysDown[6] || keysDown[13] || (x > (width - unit * 3) && Math.abs(y - (height >> 1)) < unit * 3 / 2);

                    if (!isLeft && !isRight) {
                        if (GameScreen.launchState == 1 && GameScreen.balls.size() == 0) {
                            GameScreen.launch(1);
                            GameScreen.launchState = 2;
                        }

                        if (Field.ballCaught)
                            Ball.release();
                    }

                    return;
                }

                // A swipe counts as vertical when it goes past touchSlop and moves more up or down
                // than sideways.
                if ((adx > touchSlop || ady > touchSlop) && ady > adx) {
                    /* Vertical swipe */

                    if (GameScreen.flags[16] > 0) {
                        // When GameScreen.flags[16] is positive, swiping down launches or releases
                        // and swiping up skips. The else branch swaps these directions.
                        if (lastY > pointerStartY + touchSlop) {
                            if (GameScreen.launchState == 1 && GameScreen.balls.size() == 0) {
                                GameScreen.launch(1);
                                GameScreen.launchState = 2;
                            }

                            if (Field.ballCaught)
                                Ball.release();
                        } else if (lastY < pointerStartY - touchSlop) {
                            if (canSkip) Ball.skip();
                        }
                    } else {
                        if (lastY < pointerStartY - touchSlop) {
                            if (GameScreen.launchState == 1 && GameScreen.balls.size() == 0) {
                                GameScreen.launch(1);
                                GameScreen.launchState = 2;
                            }

                            if (Field.ballCaught)
                                Ball.release();
                        } else if (lastY > pointerStartY + touchSlop) {
                            if (canSkip) Ball.skip();
                        }
                    }
                }
            }

            return;
        }
    }
}
