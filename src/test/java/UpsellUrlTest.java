/*
 * Registers Requests before start-up so the emulator's platform-request messages are captured.
 * With an offer URL set, choosing the item asks the platform to open that URL, and the MIDlet then
 * leaves.
 */
import org.junit.BeforeClass;
import org.junit.Test;

public class UpsellUrlTest {

    @BeforeClass
    public static void start() throws Exception {
        Requests.listen();
        Phone.start("ms-upSell: 2", "ms-upSellUrl: http://more.example/games");
        Phone.toMainMenu(false);
    }

    @Test
    public void withAUrlTheItemOpensItAndLeaves() {
        Phone.choose(Phone.text(124));
        Phone.await("link", () -> Requests.asked("http://more.example/games"));
        Phone.await("the emulator drops the MIDlet", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != Main.instance);
    }
}
