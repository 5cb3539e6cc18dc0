/*
 * Drives one profile through two games in a fixed order, so the second test depends on the
 * profile, question shuffle and statistics that the first leaves behind. The class setup starts
 * the phone, reaches the main menu and plays the fastest-finger round once. The first test types a
 * profile name, scores a right answer and then loses to a wrong one, checking the recorded
 * statistics. The second enters a key sequence that moves the selection onto the right answer and
 * checks that the profile's counts do not change. firstQuestion carries the first question's
 * number from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NAME_ASCENDING makes a_ run before b_, which reads the static field and profile counts that a_
 * set.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Static because JUnit builds a new instance for each test method.
     */
    private static int firstQuestion;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.fastestFinger(false);
    }

    @Test
    public void a_newProfileNamedThenRightAnswerScoresAndWrongAnswerEndsTheGame() {
        Phone.choose(Phone.text(131));
        Phone.choose(Phone.items(Phone.dialog(Phone.text(193)))[0]);
        Phone.dialog(Phone.text(194));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("an empty name is refused", 0, TextInput.mode);
        // Keys 50 and 51 are the keypad digits 2 and 3, giving A then D. Each press is followed by
        // a sleep longer than the multi-tap window, so the next press starts a new letter instead
        // of cycling the current one.
        Phone.press(50);
        Phone.sleep(1100);
        Phone.press(51);
        Phone.sleep(1100);
        // the right soft key deletes the last letter once the multi-tap window has closed
        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);

        Game game = Phone.question();
        assertEquals("A", Profiles.names[0]);
        assertEquals(0, Game.level);
        firstQuestion = game.questionNumber;
        // Answer selections start at index 4, the same offset that selectedIndex shows in the
        // cheat test.
        Phone.pick(4 + game.question.answerIndex);
        Phone.await("score", () -> game.state == 8);
        assertEquals(1, Game.level);
        // time bonus, three unused lifelines, nothing for level 0
        assertEquals(1000 + 800 * game.timeLeft / game.timeLimit + 3000, game.score);
        assertEquals(Game.prizes[1], game.scoreBanners[0].text);

        Phone.answer(false);
        assertEquals(10, game.state);
        assertEquals("no safe level reached", 0, Game.level);
        assertEquals(0, game.score);
        Phone.mainMenu();
        assertEquals(1, Profiles.gamesPlayed[0]);
        assertEquals(1, Profiles.bestStreak[0]);
        assertEquals(Game.winnings[2], Profiles.moneyLost[0]);
    }

    @Test
    public void b_cheatCodeFocusesTheRightAnswerAndTheGameCountsForNothing() {
        Phone.play(0);
        Game game = Phone.question();
        assertNotEquals("the level's shuffle goes on to another question", firstQuestion, game.questionNumber);
        int answer = game.question.answerIndex;
        // Key codes for the digits 1, 2, 3, 7, 8, 9 and 0, pressed while a question is showing.
        Phone.press(49, 50, 51, 55, 56, 57, 48);
        assertEquals(answer + 4, game.selectedIndex);
        assertTrue(game.cheated);
        Phone.press(Phone.FIRE);
        Phone.await("score", () -> game.state == 8);
        Phone.answer(false);
        Phone.mainMenu();
        // The counts are the same as after a_, so the cheated game is not recorded in the profile.
        assertEquals(1, Profiles.gamesPlayed[0]);
        assertEquals(1, Profiles.bestStreak[0]);
        assertSame(Game.mainMenu, Utils.currentScreen);
    }
}
