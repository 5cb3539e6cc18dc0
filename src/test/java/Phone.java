import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the quiz MIDlet in MicroEmulator without a window, with the JAD properties a
 * test gives, and drives it the way a player does, with keys and taps on its canvas.
 */
public final class Phone {

    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    public static void start(String... properties) throws Exception {
        File jad = File.createTempFile("quiz", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Quiz, , Main\nMIDlet-Name: Quiz\nMIDlet-Vendor: Quiz\nMIDlet-Version: 1.0.0\n");
        for (String property : properties) {
            out.write(property + "\n");
        }
        out.close();
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "128", "160",
                "Main", "--propertiesjad", jad.getPath() });
        await("the first screen", () -> Utils.screenState == 100 && Utils.currentScreen != null);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // the game thread writes plain fields: the lock makes each round read them anew
            synchronized (Phone.class) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /**
     * Presses and releases each key, two game ticks apart so that each is handled alone.
     */
    public static void press(int... keys) {
        for (int key : keys) {
            Main.instance.canvas.keyPressed(key);
            Main.instance.canvas.keyReleased(key);
            sleep(150);
        }
    }

    public static void tap(int x, int y) {
        Main.instance.canvas.pointerPressed(x, y);
        sleep(150);
    }

    public static String text(int index) {
        return Utils.strings[index];
    }

    /**
     * Waits until the dialog with this title (null for none) is shown and takes keys.
     */
    public static DialogScreen dialog(final String title) {
        await("dialog " + title, () -> Utils.screenState == 100 && Utils.currentScreen instanceof DialogScreen
                && ((DialogScreen) Utils.currentScreen).state == 1 && String.valueOf(titleOf((DialogScreen) Utils.currentScreen)).equals(String.valueOf(title)));
        return (DialogScreen) Utils.currentScreen;
    }

    private static String titleOf(DialogScreen dialog) {
        return dialog.title == null ? null : dialog.title.text;
    }

    public static String[] items(DialogScreen dialog) {
        String[] texts = new String[dialog.items.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = dialog.items[i].text;
        }
        return texts;
    }

    /**
     * Moves the highlight of the shown dialog down to the item and confirms it.
     */
    public static void choose(String item) {
        DialogScreen dialog = (DialogScreen) Utils.currentScreen;
        for (int i = 0; i < dialog.items.length && !item.equals(dialog.items[dialog.selected].text); i++) {
            press(DOWN);
        }
        assertEquals(item, dialog.items[dialog.selected].text);
        press(FIRE);
    }

    /**
     * Answers the sound prompt, waits through the brand screen to the splash, and presses a key
     * for the main menu.
     */
    public static void toMainMenu(boolean sound) {
        // the game fills the array after it assigns it: the last string marks the whole file read
        await("the strings", () -> Utils.strings != null && Utils.strings[Utils.strings.length - 1] != null);
        dialog(text(156));
        choose(text(sound ? 161 : 162));
        await("splash", () -> Utils.screenState == 2);
        press(FIRE);
        mainMenu();
    }

    public static DialogScreen mainMenu() {
        await("main menu", () -> Utils.currentScreen == Game.mainMenu && Game.mainMenu.state == 1);
        return Game.mainMenu;
    }

    /**
     * Opens Settings from the main menu and sets the fastest-finger mode.
     */
    public static void fastestFinger(boolean on) {
        mainMenu();
        choose(text(3));
        DialogScreen settings = dialog(text(3));
        if (GameCanvas.settings[1] != on) {
            choose(settings.items[1].text);
            await("toggle", () -> GameCanvas.settings[1] == on && settings.state == 1);
        }
        press(RIGHT_SOFT);
        mainMenu();
    }

    /**
     * Plays from the main menu: Play, the profile slot, and for an unnamed slot the name typed
     * with these digit keys.
     */
    public static void play(int slot, int... nameKeys) {
        mainMenu();
        choose(text(131));
        DialogScreen profiles = dialog(text(193));
        choose(profiles.items[slot].text);
        if (nameKeys.length > 0) {
            dialog(text(194));
            for (int key : nameKeys) {
                press(key);
                // lets the multi-tap window close so the next key starts a new letter
                sleep(1100);
            }
            press(LEFT_SOFT);
        }
    }

    /**
     * Opens the in-game menu with the right soft key and confirms its quit-game item.
     */
    public static void quitGame() {
        press(RIGHT_SOFT);
        dialog(null);
        choose(text(147));
        dialog(text(147));
        press(LEFT_SOFT);
        mainMenu();
    }

    /**
     * Waits until the game shows its phase with all banners in place.
     */
    public static Game game(final int state) {
        final Game game = Utils.game;
        await("game state " + state, () -> Utils.currentScreen == game && game.state == state && game.bannersIn);
        return game;
    }

    /**
     * Waits for the next question and ends its reading phase when it has one.
     */
    public static Game question() {
        final Game game = Utils.game;
        await("question", () -> Utils.currentScreen == game && (game.state == 1 || game.state == 2) && game.bannersIn);
        if (game.state == 1) {
            press(FIRE);
        }
        return game(2);
    }

    /**
     * Moves the focus down to index (0-2 lifelines, 4-7 answers) and confirms it; a final-answer
     * prompt is answered yes.
     */
    public static void pick(int index) {
        Game game = Utils.game;
        for (int i = 0; i < 8 && game.selectedIndex != index; i++) {
            press(DOWN);
        }
        assertEquals(index, game.selectedIndex);
        press(FIRE);
        // the on-screen button shows its press for a few ticks before the game acts on it
        await("confirm button", () -> !game.confirmPressed);
        sleep(150);
        if (game.state == 5) {
            press(LEFT, FIRE);
        }
    }

    /**
     * Answers the shown question right or wrong, and waits for the answer to be revealed.
     */
    public static void answer(boolean right) {
        Game game = question();
        int answer = game.question.answerIndex;
        pick(4 + (right ? answer : (answer + 1) % 4));
        await("reveal", () -> game.state != 3 && game.state != 2 && game.state != 5);
    }
}
