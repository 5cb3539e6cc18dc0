/*
 * Uses all three lifelines on the first question and checks that each lifeline's icon turns to
 * frame 2. 50:50 leaves text only on the right answer and the decoy. Phoning a friend, after RIGHT
 * switches the picker from string 225 to 226, puts the right answer's letter into the question
 * banner, fitted to its lines. The audience chart holds 100 votes, none on removed answers and at
 * least 70 on the right one. A right answer then scores 1000 plus 800 times the fraction of time
 * left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LifelinesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.fastestFinger(false);
    }

    @Test
    public void fiftyFiftyPhoneAndAudienceAreEachSpentOnce() {
        Phone.play(0, 50);
        Game game = Phone.question();
        Question question = game.question;

        // Focus index 0 is 50:50, 1 phone a friend and 2 the audience.
        Phone.pick(0);
        Phone.game(2);
        for (int i = 0; i < 4; i++) {
            if (i == question.answerIndex || i == question.decoyIndex) {
                assertNotNull(game.answerBanners[i].text);
            } else {
                assertNull(game.answerBanners[i].text);
            }
        }
        assertEquals(2, game.lifelines[0].currentIndex);

        Phone.pick(1);
        DialogScreen picker = Phone.dialog(Phone.text(218));
        assertEquals(Phone.text(225), picker.items[0].text);
        Phone.press(Phone.RIGHT);
        picker = Phone.dialog(Phone.text(218));
        assertEquals(Phone.text(226), picker.items[0].text);
        Phone.press(Phone.FIRE);
        Phone.await("friend's reply", () -> game.state == 6 && game.step == 2);
        // Answer index 0 is letter A, so index 2 gives C.
        String letter = String.valueOf((char) ('A' + question.answerIndex));
        assertEquals(Utils.format(133, new String[] { letter }), game.questionBanner.text);
        String shown = String.join(" ", game.questionBanner.lines);
        // The reply must fit within maxLines and show the letter as its own word, after a space.
        assertTrue(shown, game.questionBanner.lines.length <= game.questionBanner.maxLines && shown.contains(" " + letter));
        Phone.press(Phone.FIRE);
        Phone.game(2);
        assertEquals(2, game.lifelines[1].currentIndex);

        Phone.pick(2);
        Phone.await("audience chart", () -> game.state == 7 && game.showAudience);
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += game.audienceVotes[i];
            // A removed answer has null text and must get no votes.
            if (game.answerBanners[i].text == null) {
                assertEquals(0, game.audienceVotes[i]);
            }
        }
        assertEquals(100, sum);
        assertTrue(game.audienceVotes[question.answerIndex] >= 70);
        Phone.press(Phone.FIRE);
        Phone.game(2);
        assertEquals(2, game.lifelines[2].currentIndex);

        Phone.pick(4 + question.answerIndex);
        Phone.await("score", () -> game.state == 8);
        // For example 20 ticks left of 40 gives 1400.
        assertEquals("no bonus for spent lifelines", 1000 + 800 * game.timeLeft / game.timeLimit, game.score);
    }
}
