import java.util.Vector;

import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: keeps the messages MicroEmulator shows, where it reports the MIDlet's platform
 * requests.
 */
public final class Requests implements MessageListener {

    public static final Vector<String> shown = new Vector<String>();

    public static void listen() {
        Message.addListener(new Requests());
    }

    public void showMessage(int level, String title, String text, Throwable throwable) {
        shown.addElement(text);
    }

    public static boolean asked(String url) {
        for (String text : shown) {
            if (text.endsWith(url)) {
                return true;
            }
        }
        return false;
    }
}
