/*
 * Seeds the second profile slot with a name and statistics and saves them. It then opens the
 * statistics menu, sees a notice for a slot that still has the default name, reads the seeded
 * numbers, and resets that profile. The reset is checked through the Profiles arrays: the counts
 * go back to zero and the name goes back to the default label shown for an unnamed slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfilesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
    }

    private static String t(int index) {
        return Phone.text(index);
    }

    @Test
    public void statisticsAreShownAndResetAndAnUnnamedProfileGetsANotice() {
        // a player who has played with the second profile before
        Profiles.names[1] = "BOB";
        Profiles.gamesPlayed[1] = 3;
        Profiles.bestScore[1] = 1234;
        // The seeded values are written out before any menu is opened.
        Profiles.save();

        Phone.choose(t(191));
        assertArrayEquals(new String[] { t(199), t(202) }, Phone.items(Phone.dialog(t(191))));
        Phone.choose(t(199));
        Phone.dialog(t(199));
        Phone.choose(t(192));
        DialogScreen notice = Phone.dialog(t(192));
        assertEquals(t(204), notice.items[0].text);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.dialog(t(199));
        Phone.choose("BOB");
        DialogScreen stats = Phone.dialog("BOB");
        // The statistics text is wrapped into lines, so joining them with spaces lets one check
        // span a wrap.
        String text = String.join(" ", stats.items[0].lines);
        // The 3 games come from the seed, and the next figure is 0 because it was never seeded.
        assertTrue(text, text.startsWith(t(207) + " 3 " + t(208) + " 0"));
        assertTrue(text, text.contains(t(211) + " 1234"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.dialog(t(199));
        Phone.press(Phone.RIGHT_SOFT);

        Phone.dialog(t(191));
        Phone.choose(t(202));
        Phone.dialog(t(202));
        Phone.choose("BOB");
        Phone.dialog(t(203));
        // Confirming the dialog is what performs the reset; backing out would leave the statistics
        // in place.
        Phone.choose(t(161));
        Phone.dialog(t(202));
        assertEquals(0, Profiles.gamesPlayed[1]);
        assertEquals(0, Profiles.bestScore[1]);
        assertEquals(t(192), Profiles.names[1]);
    }
}
