import javax.microedition.lcdui.Graphics;

/**
 * Base screen with empty hooks; subclasses override what they need. Size is fixed at 128 by 140.
 */
public class Screen {

    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;
    /**
     * Shared across screens; -99 stands for no position recorded yet.
     */
    public static int lastX = -99;
    public static int lastY = -99;
    public static Utils game;

    public Screen(Utils game) {
        Screen.game = game;
        this.width = 128;
        this.height = 140;
        this.halfWidth = this.width >> 1;
        this.halfHeight = this.height >> 1;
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
