/*
 * Acts as the full-screen MIDP canvas and as a holder of static state shared across the game:
 * font, color and delay tables, the settings flags and the base screen size. Sound control goes
 * through numbered actions that playSound passes to Sound. setOption handles the two string
 * options. keyToAction turns a device key code into a single power-of-two flag, so callers can
 * test keys with bit masks. Hiding the canvas stops the sound and sets Utils.paused and
 * Utils.stalled, and showing it again refreshes Utils.currentScreen and clears paused.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    public Display display;
    public static int screenX;
    public static int screenY;
    public static Main midlet;
    public static int baseWidth;
    public static int baseHeight;
    /**
     * Computed once at class load as 70 plus Utils.random(5) minus 3, and fixed after that.
     */
    public static final int menuBase;
    public static final Font[] fonts;
    public static final int[] fontOffsets;
    public static int[] fontKinds;
    public static final int[] fontResources;
    public static final int[] colors;
    public static final byte[] delays;
    public static boolean bitmapFonts;
    /**
     * Four flags, all true at start; index 0 decides whether playSound action 3 passes a sound on
     * to Sound.
     */
    public static boolean[] settings;
    public static int leftOffset;
    public static int topOffset;
    public static boolean active;
    public static String[] settingNames;

    static {
        bitmapFonts = true;
        fonts = new Font[] { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) };
        fontOffsets = new int[] { -1, 0, -1, 1, -1, 1 };
        fontKinds = new int[] { 0, 1, 1, 1 };
        fontResources = new int[] { 65590, 65591, 65590, 65591, 65590, 65591, 65590, 65591 };
        colors = new int[] { 2, -1, 0, 16777215, 0, -1, 0, -1 };
        delays = new byte[] { 3, 7, 11, 11, 11, 11 };
        settings = new boolean[] { true, true, true, true };
        menuBase = 70 + Utils.random(5) - 3;
        new Sound();
        leftOffset = -11;
        topOffset = -8;
        active = true;
    }

    public GameCanvas(final Main midlet) {
        GameCanvas.midlet = midlet;
        GameCanvas.baseWidth = 128;
        GameCanvas.baseHeight = 140;
        GameCanvas.screenX = GameCanvas.baseWidth;
        GameCanvas.screenY = GameCanvas.baseHeight;
        this.display = Display.getDisplay(midlet);
        // The game draws its own soft-key labels, and the soft keys reach keyPressed only in full
        // screen mode.
        setFullScreenMode(true);
        // Both commands have a blank label and are kept in Utils; this constructor does not add
        // them to the canvas.
        Utils.leftCommand = new Command(" ", Command.OK, 1);
        Utils.rightCommand = new Command(" ", Command.BACK, 1);
    }

    /**
     * Ignores null, and calls setCurrent only when the displayable is not already current, so
     * asking again for the shown screen does nothing.
     */
    public final void setScreen(final Displayable displayable) {
        if (displayable == null) {
            return;
        }
        final Displayable current;
        if ((current = this.display.getCurrent()) != displayable) {
            this.display.setCurrent(displayable);
        }
    }

    /**
     * The current screen is refreshed before paused is cleared, so it is up to date when play
     * resumes; Utils.stalled, set in hideNotify, is left as it is.
     */
    public void showNotify() {
        if (Utils.currentScreen != null) {
            Utils.currentScreen.update();
        }
        Utils.paused = false;
    }

    /**
     * Stops the sound whenever the canvas is hidden, and marks the game paused until showNotify
     * clears it.
     */
    public void hideNotify() {
        handleCommand(1);
        Utils.stalled = true;
        Utils.paused = true;
    }

    public void paint(final Graphics graphics) {
    }

    /**
     * Same as playSound with argument 0: 0 initializes Sound, 1 stops it, 2 reports whether it
     * started, and 3 plays sound 0 when settings[0] is set.
     */
    public static int handleCommand(final int command) {
        return playSound(command, 0);
    }

    /**
     * Returns 0 for every action except 2, which gives 1 when Sound.ensureStarted is true; an
     * unknown action does nothing and returns 0.
     */
    public static int playSound(final int action, final int argument) {
        switch (action) {
            case 0: {
                Sound.init();
                break;
            }
            case 1: {
                Sound.stop();
                break;
            }
            case 2: {
                return Sound.ensureStarted() ? 1 : 0;
            }
            case 3: {
                // Sounds are passed to Sound only while the first enabled flag is set;
                // otherwise they are dropped silently.
                if (GameCanvas.settings[0]) {
                    Sound.play(argument);
                    break;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Option 0 hands the value to the MIDlet's platformRequest, whose exceptions pass to the
     * caller; any option other than 0 or 1 is ignored, and the result is always 0.
     */
    public static int setOption(final int option, final String value) throws Exception {
        switch (option) {
            case 0: {
                midlet.platformRequest(value);
                break;
            }
            case 1: {
                // Only the exact string "1" turns the bitmap fonts on; any other value, including
                // "true", turns them off, and null throws.
                GameCanvas.bitmapFonts = value.equals("1");
                break;
            }
        }
        return 0;
    }

    /**
     * Results are single bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 64 and 128 soft keys, 256
     * to 4096 for keys 1, 3, 7, 9 and star. Direct key checks run first, so key 2 gives 1 even
     * where the device maps it to another game action.
     */
    public final int keyToAction(final int keyCode) {
        if (keyCode == -6) {
            // The two soft keys swap their results when mirrorKeys is set.
            return Utils.mirrorKeys ? 128 : 64;
        }
        if (keyCode == -7) {
            return Utils.mirrorKeys ? 64 : 128;
        }
        if (keyCode == KEY_NUM5) {
            return 16;
        }
        if (keyCode == KEY_NUM2) {
            return 1;
        }
        if (keyCode == KEY_NUM8) {
            return 2;
        }
        if (keyCode == KEY_NUM4) {
            return 4;
        }
        if (keyCode == KEY_NUM6) {
            return 8;
        }
        if (keyCode == KEY_NUM1) {
            return 256;
        }
        if (keyCode == KEY_NUM3) {
            return 512;
        }
        if (keyCode == KEY_NUM7) {
            return 1024;
        }
        if (keyCode == KEY_NUM9) {
            return 2048;
        }
        if (keyCode == KEY_STAR) {
            return 4096;
        }
        // Reached only for keys not matched above; a key with no game action makes getGameAction
        // return 0, which falls to default and gives 8192.
        switch (this.getGameAction(keyCode)) {
            case UP: {
                return 1;
            }
            case DOWN: {
                return 2;
            }
            case LEFT: {
                return 4;
            }
            case RIGHT: {
                return 8;
            }
            case FIRE: {
                return 16;
            }
            default: {
                return 8192;
            }
        }
    }
}
