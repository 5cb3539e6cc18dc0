import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it creates the Utils canvas once, which runs the game thread.
 */
public final class Main extends MIDlet {

    public static Main instance;
    public Utils canvas;

    public Main() {
        instance = this;
    }

    public void startApp() {
        if (canvas == null) {
            // GameCanvas' static block draws menuBase from Utils.random, which Utils' own class
            // init creates, so GameCanvas is loaded on its own before Utils.
            GameCanvas.midlet = this;
            canvas = new Utils(this);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
