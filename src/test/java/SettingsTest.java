/*
 * Tests the settings dialog. In the first test, toggling sound and mode updates each item's label,
 * stops the playing clip and stores a one-byte settings record. In the second, a question-pack
 * record is written and registered directly, which adds a pack entry to the dialog. Switching to
 * that pack is confirmed, choosing it again shows a different notice, and the next game offers
 * both packs and asks the pack's level-0 question. The tests run in name order, so b_ starts with
 * both toggles left off by a_.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
    }

    private static String t(int index) {
        return Phone.text(index);
    }

    @Test
    public void a_soundAndModeTogglesShowTheirStateAndAreKept() throws Exception {
        Phone.choose(t(3));
        final DialogScreen settings = Phone.dialog(t(3));
        // Each toggle's label joins its name to a state word: t(21) while on and t(22) once off.
        assertArrayEquals("no pack entry without packs", new String[] { t(17) + " " + t(21), t(20) + " " + t(21) },
                Phone.items(settings));
        Phone.choose(settings.items[0].text);
        // Waiting for the dialog's state to return to 1 as well as for the flag means the next
        // choose hits a dialog that is ready again.
        Phone.await("sound off", () -> !GameCanvas.settings[0] && settings.state == 1);
        assertEquals(t(17) + " " + t(22), settings.items[0].text);
        assertNull(com.samsung.util.AudioClip.playing);
        Phone.choose(settings.items[1].text);
        Phone.await("mode off", () -> !GameCanvas.settings[1] && settings.state == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.mainMenu();
        // With both toggles off, the stored settings record is the single byte 0.
        assertArrayEquals(new byte[] { 0 }, Utils.readRecord("settings"));
    }

    /**
     * A pack record as the question-pack download leaves it: 16 blocks of int size and data,
     * block 0 for the fastest-finger round and 1 + level for each level.
     */
    private static byte[] pack() throws Exception {
        // Each block holds a question count of 1, the question and four answers. Level blocks add
        // two bytes; the first is the right answer's index, as the play check on answerIndex 2
        // shows.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int block = 0; block < 16; block++) {
            ByteArrayOutputStream questions = new ByteArrayOutputStream();
            DataOutputStream q = new DataOutputStream(questions);
            q.writeInt(1);
            q.writeUTF("Pack question " + block + "?");
            for (int answer = 0; answer < 4; answer++) {
                q.writeUTF("Answer " + answer);
            }
            if (block > 0) {
                q.writeByte(2);
                q.writeByte(1);
            }
            // The block's byte length is written ahead of its data.
            out.writeInt(questions.size());
            out.write(questions.toByteArray());
        }
        return bytes.toByteArray();
    }

    @Test
    public void b_anInstalledPackIsListedSwitchedToAndPlayed() throws Exception {
        // Same record-name prefix as saved games, followed by the pack name.
        Utils.writeRecord(t(122) + "Extra", pack());
        // Registering the name puts the pack in the lists without any download.
        Utils.installedPacks.addElement("Extra");
        // as after an earlier game with the bundled questions
        Utils.currentPack = t(206);
        Utils.writeSettings(0);

        Phone.choose(t(3));
        DialogScreen settings = Phone.dialog(t(3));
        // A third settings item, t(195), appears only when a pack is installed.
        assertEquals(t(195), settings.items[2].text);
        Phone.choose(t(195));
        assertArrayEquals(new String[] { "Extra" }, Phone.items(Phone.dialog(t(195))));
        Phone.choose("Extra");
        Phone.dialog(t(203));
        Phone.choose(t(161));
        Phone.dialog(t(3));
        assertEquals("Extra", Utils.currentPack);
        assertNotNull(Utils.packData);

        Phone.choose(t(195));
        Phone.dialog(t(195));
        Phone.choose("Extra");
        // Choosing the pack that is already current shows t(233) instead of the switch
        // confirmation.
        Phone.dialog(t(233));
        Phone.press(Phone.LEFT_SOFT);
        Phone.dialog(t(3));
        Phone.press(Phone.RIGHT_SOFT);

        Phone.play(0, 50);
        // With a pack installed, starting a game first asks which question set to use.
        assertArrayEquals(new String[] { t(206), "Extra" }, Phone.items(Phone.dialog(t(142))));
        Phone.choose("Extra");
        Game game = Phone.question();
        // Level 0 uses block 1, because block 0 belongs to the fastest-finger round.
        assertEquals("Pack question 1?", game.question.text);
        assertEquals(2, game.question.answerIndex);
        // The mode setting is still off from a_.
        assertFalse(GameCanvas.settings[1]);
    }
}
