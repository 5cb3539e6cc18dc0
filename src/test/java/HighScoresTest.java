/*
 * Checks the high score table in three tests that run in name order, each building on what the one
 * before left. The table from the main menu has 20 items and LEFT switches its values to winnings
 * with the currency sign. A walked-away score is alerted, focused and stored in the hiscore
 * record. addScore places a score below an equal one and refuses zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order matters: b plays slot 0, and c uses the game object that b leaves in Utils.game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoresTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.fastestFinger(false);
    }

    @Test
    public void a_tableFromTheMenuSwitchesBetweenScoreAndWinnings() {
        Phone.choose(Phone.text(1));
        DialogScreen table = Phone.dialog(Phone.text(1));
        assertEquals(20, table.items.length);
        // Item 0 carries rank label 1 and the name, and item 1 the value, so an empty table shows
        // score 0.
        assertEquals("1", table.items[0].label);
        assertEquals("0", table.items[1].text);
        Phone.press(Phone.LEFT);
        table = Phone.dialog(Phone.text(1));
        assertEquals(Phone.text(47) + "0", table.items[1].text);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.mainMenu();
    }

    @Test
    public void b_aScoreThatEntersTheTableIsAlertedFocusedAndStored() throws Exception {
        Phone.play(0, 50);
        Phone.answer(true);
        Game game = Phone.question();
        int score = game.score;
        // After one right answer, RIGHT_SOFT opens the pause menu and string 7 walks away with
        // that score.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.dialog(null);
        Phone.choose(Phone.text(7));
        DialogScreen alert = Phone.dialog(Phone.text(24));
        // The alert fills format 25 with rank 1 and the score.
        assertEquals(Utils.format(25, new String[] { "1", "" + score }), alert.items[0].text);
        Phone.press(Phone.FIRE);
        DialogScreen table = Phone.dialog(Phone.text(1));
        assertEquals(0, table.selected);
        assertEquals(Profiles.names[0], table.items[0].text);
        assertEquals("" + score, table.items[1].text);

        // The record starts with the level 1 winnings, then the score, then the name; reading in
        // that order checks the layout.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(Utils.readRecord("hiscore")));
        assertEquals(Game.winnings[1], record.readInt());
        assertEquals(score, record.readInt());
        assertEquals(Profiles.names[0], record.readUTF());
        Phone.press(Phone.FIRE);
        Phone.mainMenu();
    }

    @Test
    public void c_aScoreRanksBelowAnEqualOne() throws Exception {
        Game game = Utils.game;
        Method addScore = Game.class.getDeclaredMethod("addScore", int.class);
        addScore.setAccessible(true);
        int[] values = { 9000, 5000, 3000, 0, 0, 0, 0, 0, 0, 0 };
        System.arraycopy(values, 0, game.scoreValues[0], 0, 10);
        // With 9000, 5000 and 3000 in the table, a new 5000 gets scoreRank 2, below the old 5000,
        // and 3000 moves from index 2 to 3.
        assertTrue((Boolean) addScore.invoke(game, 5000));
        assertEquals(2, game.scoreRank);
        assertEquals(5000, game.scoreValues[0][1]);
        assertEquals(3000, game.scoreValues[0][3]);
        // Zero is refused even though zeros fill the lower ranks.
        assertFalse("zero beats no rank", (Boolean) addScore.invoke(game, 0));
    }
}
