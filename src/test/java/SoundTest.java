/*
 * Checks sound cues through AudioClip.playing, the clip last started and not stopped. The menu
 * loop starts at the main menu, stops when the canvas is hidden, and restarts when it is shown
 * again. Turning sound off in settings keeps a new game silent, and turning it back on from the
 * in-game menu plays a cue once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.util.AudioClip;
import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
    }

    /**
     * Sound's table: cue 0 (menu) is resource 7 and loops, cue 3 (new game) is resource 6, cue 5
     * (right) is resource 2.
     */
    private static void playing(int resource, int loops) {
        // A clip keeps only its bytes, so the cue is identified by comparing them with the loaded
        // resource.
        Phone.await("clip " + resource, () -> AudioClip.playing != null
                && java.util.Arrays.equals(ResourceLoader.loadById(resource), AudioClip.playing.data));
        assertEquals(loops, AudioClip.playing.loops);
    }

    @Test
    public void cuesPlayThroughTheClipRestartAfterAnInterruptionAndTheSettingSilencesThem() {
        playing(7, 0);
        // Hiding the canvas stops the clip, and showing it again restarts the menu loop.
        Main.instance.canvas.hideNotify();
        assertNull(AudioClip.playing);
        Main.instance.canvas.showNotify();
        playing(7, 0);

        Phone.choose(Phone.text(3));
        DialogScreen settings = Phone.dialog(Phone.text(3));
        Phone.choose(settings.items[0].text);
        Phone.await("silence", () -> AudioClip.playing == null && settings.state == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.mainMenu();
        Phone.play(0, 50);
        Phone.question();
        // With sound off, the start of a new game plays nothing.
        assertNull(AudioClip.playing);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.dialog(null);
        Phone.choose(Phone.text(3));
        DialogScreen fromGame = Phone.dialog(Phone.text(3));
        Phone.choose(fromGame.items[0].text);
        // Turning sound back on from the in-game menu plays resource 2 once, not the looping menu
        // clip.
        playing(2, 1);
        assertTrue(GameCanvas.settings[0]);
    }
}
