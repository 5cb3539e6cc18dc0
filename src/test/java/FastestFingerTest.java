/*
 * Checks the fastest-finger round, which is on by default and is the level 15 question. Picking in
 * correctOrder scores 2000 times the fraction of time left; that score becomes the safe score and
 * slot 0's best fastest, and level 0 follows. Reverse order shows string 102 and scores 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class FastestFingerTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
    }

    private static Game round() {
        Game game = Phone.question();
        assertEquals(15, Game.level);
        return game;
    }

    @Test
    public void rightOrderScoresByTimeLeftAndCarriesIntoTheGameWrongOrderScoresNothing() {
        assertTrue("the mode is on by default", GameCanvas.settings[1]);
        Phone.play(0, 50);
        Game game = round();
        for (int k = 0; k < 3; k++) {
            // Options sit at focus indexes 4 to 7, so 4 plus each correctOrder entry picks them in
            // sequence.
            Phone.pick(4 + game.correctOrder[k]);
        }
        DialogScreen result = Phone.dialog(null);
        // For example 30 ticks left of 60 gives 1000.
        int score = 2000 * game.timeLeft / game.timeLimit;
        assertTrue(score > 0);
        assertEquals(Utils.format(101, new String[] { "" + score }), result.items[0].text);
        Phone.press(Phone.FIRE);
        Phone.question();
        assertEquals(0, Game.level);
        assertEquals(score, game.safeScore);
        assertEquals(score, Profiles.bestFastest[0]);

        Phone.quitGame();

        Phone.play(0);
        // Slot 0 already has a name, so starting it shows dialog 196 instead of the naming step.
        Phone.dialog(Phone.text(196));
        Phone.choose(Phone.text(162));
        game = round();
        for (int k = 2; k >= 0; k--) {
            Phone.pick(4 + game.correctOrder[k]);
        }
        result = Phone.dialog(null);
        assertEquals(Phone.text(102), result.items[0].text);
        assertEquals(0, game.score);
    }
}
