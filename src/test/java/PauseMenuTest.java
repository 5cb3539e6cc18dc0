/*
 * Drives the pause menu that RIGHT_SOFT opens during a question. At level 0 it has no walk-away
 * item, and Resume returns to the question. After one right answer item 1 becomes walk away: the
 * game ends with the level 1 prize in the score banner, passes alert 24 and the table, and adds
 * one game and the level 1 winnings to slot 0. Last, hideNotify pauses the countdown until
 * showNotify.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.fastestFinger(false);
    }

    private static String t(int index) {
        return Phone.text(index);
    }

    @Test
    public void resumeWalkAwayHideAndQuit() {
        Phone.play(0, 50);
        final Game game = Phone.question();
        Phone.press(Phone.RIGHT_SOFT);
        DialogScreen menu = Phone.dialog(null);
        assertArrayEquals("no walking away at level 0", new String[] { t(130), t(1), t(3), t(4), t(5), t(147) },
                Phone.items(menu));
        Phone.choose(t(130));
        Phone.game(2);

        Phone.answer(true);
        Phone.question();
        Phone.press(Phone.RIGHT_SOFT);
        menu = Phone.dialog(null);
        assertEquals(t(7), menu.items[1].text);
        Phone.choose(t(7));
        Phone.await("walked away", () -> game.state == 10);
        // Walking away at level 1 keeps the prize of that level.
        assertEquals(Game.prizes[1], game.scoreBanners[0].text);
        Phone.dialog(t(24));
        Phone.press(Phone.FIRE);
        Phone.dialog(t(1));
        Phone.press(Phone.FIRE);
        Phone.mainMenu();
        assertEquals(1, Profiles.gamesPlayed[0]);
        assertEquals(Game.winnings[1], Profiles.totalWinnings[0]);

        Phone.play(0);
        Phone.question();
        Main.instance.canvas.hideNotify();
        assertTrue(Utils.paused);
        // timeLeft is read before the half-second wait; an unchanged value after it shows the
        // countdown held while hidden.
        int left = game.timeLeft;
        Phone.sleep(500);
        assertEquals("the countdown stops while hidden", left, game.timeLeft);
        Main.instance.canvas.showNotify();
        Phone.await("countdown", () -> game.timeLeft < left);

        Phone.quitGame();
    }
}
