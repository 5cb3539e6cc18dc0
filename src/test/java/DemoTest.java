/*
 * Runs the game in demo mode with a buy link in the JAD properties, then plays a new game from the
 * demo entry and answers every question right. Requests.listen is called before the phone starts,
 * so the later Requests.asked check can see the link being opened. The test checks that each level
 * asks fewer than three questions, that after level 4 the end dialog is the demo menu showing
 * string 230, and that its left soft key opens the buy link and returns to a running screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DemoTest {

    @BeforeClass
    public static void start() throws Exception {
        Requests.listen();
        // The demo mode property is what the first assertion checks through DemoScreen.isDemoMode.
        Phone.start("ms-demoMode: 2", "ms-demoUrl: http://buy.example/quiz");
        Phone.toMainMenu(false);
        // With fastest finger off, a new game goes straight to a level 0 question instead of the
        // ordering round.
        Phone.fastestFinger(false);
    }

    private static String t(int index) {
        return Phone.text(index);
    }

    @Test
    public void threeQuestionsALevelUpToTheFirstSafeLevelThenTheBuyScreen() {
        assertTrue(DemoScreen.isDemoMode());
        assertArrayEquals(new String[] { t(247), t(145), t(191), t(1), t(3), t(4), t(5), t(6) },
                Phone.items(Game.mainMenu));
        Phone.choose(t(145));
        // Menu item 145 leads to the demo screen, screen state 30.
        Phone.await("demo screen", () -> Utils.screenState == 30);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(Phone.items(Phone.dialog(t(193)))[0]);
        Phone.dialog(t(194));
        // Key 50 types the name for the new slot and the left soft key confirms it.
        Phone.press(50, Phone.LEFT_SOFT);
        final Game game = Utils.game;
        for (int level = 0; level < 5; level++) {
            Phone.question();
            assertEquals(level, Game.level);
            assertTrue(game.questionNumber < 3);
            Phone.answer(true);
            if (level < 4) {
                // Any of states 9, 1 or 2 counts as moving on, so the loop does not depend on
                // which one the game reaches first.
                Phone.await("next question", () -> game.state == 9 || game.state == 1 || game.state == 2);
            }
        }
        DialogScreen end = Phone.dialog(t(119));
        assertEquals(DemoScreen.menu, end);
        assertEquals(t(230), DemoScreen.form.text);
        // The soft key is pressed only once the banner has finished sliding in, Banner state 1.
        Phone.await("the question slid in", () -> DemoScreen.form.state == 1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("buy link", () -> Requests.asked("http://buy.example/quiz"));
        Phone.await("the game again", () -> Utils.screenState == 100);
    }
}
