/*
 * Starts the MIDlet, answers yes to the sound prompt, and checks that sound is on and that the
 * main menu lists its seven items in a fixed order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void soundPromptThenSplashThenMainMenu() {
        Phone.toMainMenu(true);
        assertTrue(GameCanvas.settings[0]);
        assertArrayEquals(new String[] { Phone.text(131), Phone.text(191), Phone.text(1), Phone.text(3), Phone.text(4),
                Phone.text(5), Phone.text(6) }, Phone.items(Game.mainMenu));
    }
}
