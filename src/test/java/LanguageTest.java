/*
 * With ms-multiLang set, the first dialog lists two English files; choosing the UK one loads
 * strings whose entry 122 is uk and entry 47 the pound sign.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class LanguageTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("ms-multiLang: 1");
    }

    @Test
    public void theChosenLanguageFileIsTheOneThatLoads() {
        assertArrayEquals(new String[] { "English (US)", "English (UK)" }, Phone.items(Phone.dialog(null)));
        Phone.choose("English (UK)");
        Phone.toMainMenu(false);
        assertEquals("uk", Phone.text(122));
        assertEquals("\u00a3", Phone.text(47));
    }
}
