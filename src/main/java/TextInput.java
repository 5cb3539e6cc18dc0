/*
 * Edits a name of up to 8 characters with multi-tap phone keys. setText fills the char buffer and
 * resets the cursor and tap timer; update, called once per tick, rebuilds the text, returns it
 * when key flag 64 confirms a non-empty entry, maps keys 2 to 9 through appendKey to cycle letters
 * from a string table, and deletes on key flag 128. paint draws the text centred with a blinking
 * underline at the cursor. All state is static, so only one entry exists at a time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextInput {

    private final static int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
    Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9};

    private static String text;
    private static char[] chars;
    private static int length;
    private static int cursor;
    private static int repeatCount;
    private static int repeatTimer;
    private static int lastKey;

    /**
     * What the entry is for: -1 while closed, 0 for a profile name.
     */
    public static int mode = -1;
    public static boolean isEmpty = false;
    public static boolean dirty = false;

    public static void clear() {
        mode = -1;
        setText(null);
    }

    public static void setText(String text) {

        // The buffer is always 8 chars; unused slots stay 0 and are dropped by trim when the text
        // is rebuilt.
        chars = new char[8];
        TextInput.text = text;
        dirty = true;
        isEmpty = true;

        if (text != null) {
            text = text.trim();
            if (text.length() >= 8) {
                text = text.substring(0, 8);
            }

            for (int i = 0; i < text.length(); i++) {
                chars[i] = text.charAt(i);
            }

            length = text.length();
            // The cursor rests after the last letter but never past index 7: "ANNA" gives 4, eight
            // letters give 7.
            cursor = Math.min(length, 7);
        } else {
            length = 0;
            cursor = 0;
        }

        lastKey = 0;
        repeatTimer = 0;
        repeatCount = 0;
        Utils.clearKeys();
    }

    public static String update() {

        if (dirty) {
            text = new String(chars).trim();
        }

        // An empty buffer, or one equal to string 192, counts as empty and blocks confirmation.
        if (dirty && (length == 0 || text.equals(Utils.strings[192]))) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (Utils.isKeyPressed(64) && !isEmpty) {
            chars = null; // explicit dispose
            return text;
        }

        // check repeat timer
        repeatTimer -= 60;
        // Each tick takes 60 from the 1000 multi-tap timeout, so 17 ticks without a press end the
        // tap and move the cursor past the letter.
        if (repeatTimer < 0) {

            if (cursor < length && cursor < 7) {
                cursor++;
            }

            repeatTimer = 0;
        }

        // check input keys
        if (Utils.lastKey != 0) {

            // Keys match by index, 0 for KEY_NUM2 through 7 for KEY_NUM9; any other key only marks
            // the text dirty.
            int i = keys.length;
            while (i-- != 0) {
                if (Utils.lastKey == keys[i]) {

                    // update chars array
                    appendKey(i);
                    break;
                }
            }

            dirty = true;
            Utils.lastKey = 0;
        }

        if (Utils.isKeyPressed(128)) {

            // Deleting with nothing typed leaves entry and returns to the main menu.
            if (cursor <= 0 && length <= 0) {
                clear();
                Utils.show(Game.mainMenu);
                return null;
            }

            if (cursor >= 0) {

                // Deletion acts only when no multi-tap letter is pending.
                if (repeatTimer == 0) {
                    // In the last slot, the letter there is cleared first; a later press steps
                    // back and clears the one before.
                    if (cursor == chars.length - 1) {

                        if (chars[cursor] != 0) {
                            chars[cursor] = 0;
                        } else {
                            cursor--;
                            chars[cursor] = 0;
                            length--;
                        }
                    } else {
                        // The cursor sits after the last letter, so it steps back onto it first.
                        if (cursor > 0) {
                            cursor--;
                        }
                        chars[cursor] = 0;
                        if (length > 0) {
                            length--;
                        }
                    }
                }

                dirty = true;
            }
        }

        return null;
    }

    private static void appendKey(int keyIndex) {

        // The same key within the timeout cycles to the next letter of its string, wrapping to the
        // first; otherwise a new letter starts, advancing the cursor and a length capped at 7.
        if (repeatTimer > 0 && keyIndex == lastKey) {
            repeatCount++;
            if (repeatCount >= Utils.strings[174 + keyIndex].length()) {
                repeatCount = 0;
            }
        } else {
            repeatCount = 0;
            if (cursor < length && cursor < 7) {
                cursor++;
            }
            if (length < 7) {
                length++;
            }
        }

        final char character = Utils.strings[174 + keyIndex].charAt(repeatCount);
        chars[cursor] = character;
        lastKey = keyIndex;

        // multi-tap timeout
        repeatTimer = 1000;
    }

    public static void paint(Graphics g, int y) {
        final String currentText = new String(chars).trim();

        if (!isEmpty) {
            Utils.drawSoftKeys(g, 2);
            Utils.drawSoftKeys(g, 16);

        } else {
            Utils.drawSoftKeys(g, 1);
        }

        // Text is centred on x 64; the underline sits under the cursor slot and shows when bit 3
        // of frameCount is set.
        final int x = 64 - (BitmapFont.stringWidth(0, currentText) >> 1);

        final int marginX = BitmapFont.substringWidth(0, currentText, 0, cursor);
        g.setColor(0xFFFFFF);
        BitmapFont.drawString(0, g, currentText, x, y, Graphics.TOP | Graphics.LEFT);
        if ((Utils.frameCount & 8) > 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(x + marginX, y + BitmapFont.lineHeight[0], BitmapFont.spaceWidth[0], 2);
        }
    }
}
