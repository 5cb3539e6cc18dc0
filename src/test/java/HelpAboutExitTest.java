/*
 * Walks three main menu entries in one test. Help lists three topics, and topic 15's text is
 * format 128 filled three times with the select key name, string 104. About shows format 126 with
 * the MIDlet-Version that Phone writes into the JAD. Exit asks with string 103, then its left soft
 * key stops the game loop and MicroEmulator no longer holds this MIDlet as current.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpAboutExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
    }

    private static String t(int index) {
        return Phone.text(index);
    }

    private static String shown(DialogScreen dialog) {
        // Joins the wrapped lines with spaces, so comparing against a format whose newlines become
        // spaces checks that wrapping kept every word.
        return String.join(" ", dialog.items[0].lines);
    }

    @Test
    public void helpTopicsNameTheSelectKeyAboutShowsTheVersionAndExitEnds() {
        Phone.choose(t(4));
        assertArrayEquals(new String[] { t(14), t(15), t(16) }, Phone.items(Phone.dialog(t(4))));
        Phone.choose(t(15));
        DialogScreen help = Phone.dialog(t(15));
        String key = t(104);
        // The help text is compared before wrapping, through the item's text rather than its
        // lines.
        assertEquals(Utils.format(128, new String[] { key, key, key }), help.items[0].text);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.dialog(t(4));
        Phone.press(Phone.RIGHT_SOFT);

        Phone.mainMenu();
        Phone.choose(t(5));
        assertEquals(Utils.format(126, new String[] { "1.0.0" }).replace('\n', ' '), shown(Phone.dialog(t(5))));
        Phone.press(Phone.RIGHT_SOFT);

        Phone.mainMenu();
        Phone.choose(t(6));
        assertEquals(t(103), shown(Phone.dialog(t(6))));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the MIDlet ends", () -> !Utils.running);
        Phone.await("the emulator drops it", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != Main.instance);
        assertNotSame(Main.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
