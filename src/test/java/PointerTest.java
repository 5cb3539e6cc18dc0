/*
 * Checks that touch input works like keys. Taps land on a main-menu row, a lifeline icon and an
 * answer banner, and each gives the same screen change or selection that a key would. tap aims at
 * the centre of a banner's bounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PointerTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.fastestFinger(false);
    }

    private static void tap(Banner banner) {
        Phone.tap(banner.x + banner.width / 2, banner.y + banner.height / 2);
    }

    @Test
    public void tapsPickDialogRowsLifelinesAndAnswers() {
        DialogScreen menu = Phone.mainMenu();
        // Without pointer support on the canvas, the taps below would not reach the game.
        assertTrue(Main.instance.canvas.hasPointerEvents());
        tap(menu.items[2]);
        Phone.dialog(Phone.text(1));
        Phone.press(Phone.RIGHT_SOFT);

        Phone.play(0, 50);
        final Game game = Phone.question();
        int width = game.lifelines[0].getWidth();
        // Three icons plus 2 pixels are centred across the screen, and the tap hits the middle of
        // the first icon. For example, a 176-pixel screen with 40-pixel icons gives (176 - 120 -
        // 2) / 2 + 20 = 47.
        Phone.tap((game.screenWidth - width * 3 - 2) / 2 + width / 2, game.lifelineY + game.lifelines[0].getHeight() / 2);
        // A lifeline's currentIndex of 2 marks it as spent, and 0 marks it as unused.
        Phone.await("50:50", () -> game.lifelines[0].currentIndex == 2);
        Phone.game(2);

        int answer = game.question.answerIndex;
        tap(game.answerBanners[answer]);
        Phone.await("answer locked", () -> game.state == 3);
        assertEquals(answer + 4, game.selectedIndex);
        Phone.await("score", () -> game.state == 8);
    }
}
