/*
 * A full-screen game canvas that holds shared static settings, routes sound and platform-link
 * requests, and turns key codes into bit masks for the game's input. The constructor records the
 * Main MIDlet and sets a fixed screen size. showNotify and hideNotify keep Game's paused and
 * interrupted flags in step with visibility, and hiding also stops sound through runAction. Sound
 * playback is gated by featureEnabled[0] in handleAction, vibration by featureEnabled[1] in
 * vibrate2, and paint draws nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends GameCanvas {

    public static boolean soundEnabled = true;
    public static final Font[] fonts = new Font[]{Font.getFont(0, 1, 8), Font.getFont(0, 1, 8), Font.getFont(0, 0, 8)};
    public static final int[] offsets = new int[]{0, -4, 0, 0, 0, -4, 0, 0, 0, -4, 0, 0, 0, -4, 0, 0};
    public static int[] phases = new int[]{0, 1, 1, 1};
    public static final int[] toggles = new int[]{0, 1, 0, 1, 0, 1, 0, 1};
    public static final int[] deltas = new int[]{2, -1, 2, -1, 0, -1, 0, -1};
    public static final byte[] thresholds = new byte[]{5, 11, 17, 17, 17, 17};
    public static int baseWidth = 0;
    public static int baseHeight = 0;
    public javax.microedition.lcdui.Display display;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static boolean[] featureEnabled = new boolean[]{true, true, true, true};
    public static String[] keyNames;
    public static Main mainApp;
    public static int menuOffsetX;
    public static int menuOffsetY;

    public static boolean ready;

    static {
        // Builds a SoundManager once, when the class is loaded, before any GameScreen is
        // constructed.
        new SoundManager();
        menuOffsetX = -11;
        menuOffsetY = -8;
        ready = true;
        String[] keyDigits = {"2", "8", "4", "6", "1", "3", "7", "9"};
    }

    public GameScreen(Main midlet) {
        super(false);
        // Passing false to GameCanvas leaves the normal key event callbacks active instead of
        // suppressing them.
        setFullScreenMode(true);
        mainApp = midlet;
        // The size is a constant 176x204 rather than the canvas's reported size, and the base
        // dimensions start equal to it.
        screenWidth = 176;
        screenHeight = 204;
        baseWidth = screenWidth;
        baseHeight = screenHeight;
    }

    public final void setScreen(Displayable screen) {
        // A null target is ignored, and the display is only switched when the target differs from
        // the current screen, so repeating a call does nothing.
        if (screen == null) {
            return;
        }
        Displayable current = this.display.getCurrent();
        if (current != screen) {
            this.display.setCurrent(screen);
        }
    }

    public void showNotify() {
        if (Game.activeView != null) {
            Game.activeView.resume();
        }
        Game.paused = false;
    }

    public void hideNotify() {
        // Sound is stopped before the flags are set, so the game is silent whenever the canvas is
        // hidden.
        runAction(1);
        Game.interrupted = true;
        Game.paused = true;
    }

    public void paint(Graphics g) {
    }

    public static void vibrate2(int duration) {
        try {
            if (featureEnabled[1]) {
                // Any exception from the display lookup or the vibration is swallowed, so a
                // failure never reaches the caller.
                javax.microedition.lcdui.Display.getDisplay(Main.instance).vibrate(duration);
            }
        } catch (Exception ignored) {
        }

    }

    public static int runAction(int action) {
        return handleAction(action, 0);
    }

    // Sound actions: 0 start, 1 stop, 2 query playing state, 3 play the given sound if enabled.
    public static int handleAction(int action, int param) {
        switch (action) {
            case 0:
                SoundManager.start();
                break;
            case 1:
                SoundManager.stop();
                break;
            case 2:
                // Only action 2 returns a real value, 1 while playing and 0 otherwise; every other
                // action returns 0.
                return SoundManager.isPlaying() ? 1 : 0;
            case 3:
                if (featureEnabled[0]) {
                    SoundManager.play(param);
                }
                break;
            default:
                return 0;
        }

        return 0;
    }

    public static int handleLinkAction(int action, String link) throws Exception {
        switch (action) {
            case 0:
                ((MIDlet) Game.midlet).platformRequest(link);
                return 0;
            case 1:
                soundEnabled = link.equals("1");
                return 0;
            default:
                return 0;
        }
    }

    // Maps a key code to the game's key bit; soft keys 21/22 swap when swapSoftKeys is set.
    public final int mapKeyToMask(int keyCode) {
        // Key codes here are digit key characters: 53 ('5') is fire 16, and 50, 56, 52 and 54
        // ('2', '8', '4', '6') give up 1, down 2, left 4 and right 8.
        if (keyCode == 53) {
            return 16;
        } else if (keyCode == 21 || keyCode == -21) {
            return Game.swapSoftKeys ? 128 : 64;
        } else if (keyCode == 22 || keyCode == -22) {
            return Game.swapSoftKeys ? 64 : 128;
        } else if (keyCode == 50) {
            return 1;
        } else if (keyCode == 56) {
            return 2;
        } else if (keyCode == 52) {
            return 4;
        } else if (keyCode == 54) {
            return 8;
        } else if (keyCode == 49) {
            return 256;
        } else if (keyCode == 51) {
            return 512;
        } else if (keyCode == 55) {
            return 1024;
        } else if (keyCode == 57) {
            return 2048;
        } else if (keyCode == 42) {
            return 4096;
        } else {
            // Other codes fall back to MIDP game actions, which map onto the same bits: for
            // example LEFT (2) gives 4, just like key '4'. Anything unrecognised gives 8192.
            switch (getGameAction(keyCode)) {
                case 1:
                    return 1;
                case 2:
                    return 4;
                case 5:
                    return 8;
                case 6:
                    return 2;
                case 8:
                    return 16;
                default:
                    return 8192;
            }
        }
    }
}
