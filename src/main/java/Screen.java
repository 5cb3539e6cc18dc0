/*
 * Base for game screens: a fixed 128x140 area with precomputed halves, and empty lifecycle, tick,
 * render and event hooks that subclasses override. The canvas and pointer position are static, so
 * they are shared by every screen.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {

    public int screenWidth;
    public int screenHeight;
    public int halfWidth;
    public int halfHeight;
    /**
     * -99 places the pointer off screen until a position is stored.
     */
    public static int pointerX = -99;
    public static int pointerY = -99;
    public static Utils canvas;

    public Screen(Utils game) {
        Screen.canvas = game;
        this.screenWidth = 128;
        this.screenHeight = 140;
        this.halfWidth = this.screenWidth >> 1;
        this.halfHeight = this.screenHeight >> 1;
    }

    public void update() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onTick() throws Exception {
    }

    public void render(Graphics g) {
    }

    public void handleEvent(DialogScreen screen, int code, String text, byte index) throws Exception {
    }
}
