/*
 * Tests resuming a saved game. save writes a record in the same layout the game uses, so a test
 * can start directly at a chosen level, score and lifeline state. resume starts a game for the
 * first profile and accepts the resume prompt. The tests run in name order, and c_ checks profile
 * totals that include b_'s result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * c_'s total winnings include the level-5 amount that b_ falls back to.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResumeTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.fastestFinger(false);
    }

    private static String saveName() {
        // The record name includes the profile name, so each profile keeps its own save.
        return Phone.text(122) + "save" + Profiles.names[0];
    }

    /**
     * Writes a saved game the way Game.saveGame lays it out: bit i of unused marks lifeline i unused.
     */
    private static void save(int level, int unused, int score, int safeScore) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(level);
        out.writeByte(0);
        out.writeByte(unused);
        out.writeInt(score);
        out.writeInt(safeScore);
        // Pack name written as Phone.text(206), the name SettingsTest uses for the bundled
        // questions.
        out.writeUTF(Phone.text(206));
        Utils.writeRecord(saveName(), bytes.toByteArray());
    }

    private static Game resume() {
        Phone.play(0);
        Phone.dialog(Phone.text(196));
        Phone.choose(Phone.text(161));
        return Phone.question();
    }

    private static void assertNoSave() {
        try {
            // Reading a record that does not exist throws; any exception counts as the save being
            // gone.
            Utils.readRecord(saveName());
            fail("the save is removed");
        } catch (Exception expected) {
        }
    }

    @Test
    public void a_gameSavedAtEveryQuestionResumesAtItsLevel() {
        Phone.play(0, 50);
        Phone.answer(true);
        Game game = Phone.question();
        int score = game.score;
        // Quitting after the first right answer leaves a save at level 1, which resume picks up.
        Phone.quitGame();

        game = resume();
        assertEquals(1, Game.level);
        assertEquals(score, game.score);
        assertEquals(0, game.lifelines[0].currentIndex);
        Phone.answer(false);
        assertNoSave();
        Phone.mainMenu();
    }

    @Test
    public void b_wrongAnswerFallsBackToTheLastSafeLevel() throws Exception {
        // unused is 0, so every lifeline is spent; lifeline 2 therefore resumes at index 2.
        save(7, 0, 20000, 9000);
        final Game game = resume();
        assertEquals(7, Game.level);
        assertEquals(2, game.lifelines[2].currentIndex);
        Phone.answer(false);
        // The wrong answer at level 7 drops play to safe level 5, and the score becomes the saved
        // safeScore of 9000.
        assertEquals(5, Game.level);
        assertEquals(9000, game.score);
        assertNoSave();
        Phone.dialog(Phone.text(24));
        Phone.press(Phone.FIRE);
        Phone.dialog(Phone.text(1));
        Phone.press(Phone.FIRE);
        Phone.mainMenu();
    }

    @Test
    public void c_rightAnswerOnTheLastLevelWinsTheGame() throws Exception {
        // unused 7 sets bits 0 to 2, so all three lifelines are unused even though b_'s game spent
        // them.
        save(14, 7, 50000, 30000);
        final Game game = resume();
        assertEquals("the last game's spent lifelines are unused in this save", 0, game.lifelines[1].currentIndex);
        Phone.answer(true);
        Phone.await("cheque", () -> game.state == 13);
        assertTrue(game.wonGame);
        Phone.await("win", () -> game.state == 10 && game.showWinLabel);
        assertEquals(1, Profiles.wins[0]);
        // Profile 0's total is winnings[5] from b_ plus winnings[15] from this win.
        assertEquals(Game.winnings[15], Profiles.totalWinnings[0] - Game.winnings[5]);
        Phone.dialog(Phone.text(24));
        assertNoSave();
    }
}
