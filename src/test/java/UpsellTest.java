/*
 * Starts with ms-upSell set to 1 and checks that the offer item heads the main menu. Choosing it
 * opens a dialog whose first row is t(125), both from the main menu and from the in-game menu
 * opened with the right soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpsellTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("ms-upSell: 1");
        Phone.toMainMenu(false);
        Phone.fastestFinger(false);
    }

    private static String t(int index) {
        return Phone.text(index);
    }

    @Test
    public void theItemInTheMainAndInGameMenusShowsTheOffer() {
        assertEquals(t(124), Game.mainMenu.items[0].text);
        Phone.choose(t(124));
        assertEquals(t(125), Phone.dialog(t(124)).items[0].text);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.play(0, 50);
        Phone.question();
        Phone.press(Phone.RIGHT_SOFT);
        // A null title accepts whichever dialog the right soft key opened.
        Phone.dialog(null);
        Phone.choose(t(124));
        assertEquals(t(125), Phone.dialog(t(124)).items[0].text);
    }
}
