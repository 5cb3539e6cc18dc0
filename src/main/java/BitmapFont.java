/*
 * Draws and measures text in four numbered font slots, each a custom bitmap font, a device font or
 * the default font, chosen by GameCanvas.fontKinds per slot (0 custom, 1 device, -1 default). The
 * static block fills metrics for device slots, and load(slot) fills metrics and glyph frames for a
 * custom slot from resources. stringWidth and drawStringColored branch on the same kind, and use
 * bitmap glyphs only while GameCanvas.bitmapFonts is set. A custom slot must be loaded before
 * drawing, or drawStringColored returns without drawing. All state is static arrays indexed by
 * slot.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer with four font slots; each slot is either a custom bitmap font loaded from a
 * resource or a device font, chosen by GameCanvas.fontKinds.
 */
public final class BitmapFont {

    /**
     * Glyph frames per slot; null until load completes, which is also what load and
     * drawStringColored test for.
     */
    private static ImageFrame[][] glyphs = new ImageFrame[4][];
    /**
     * Parallel to glyphs: glyphChars[slot][i] is the character that glyphs[slot][i] draws.
     */
    private static char[][] glyphChars = new char[4][];
    /**
     * Extra pixels added after each custom glyph.
     */
    private static int[] charSpacing = new int[4];
    /**
     * Full space width; text advances by half of it for a space or an unknown character.
     */
    public static int[] spaceWidth;
    public static int[] lineHeight = new int[4];
    public static int[] baseline;

    static {
        spaceWidth = new int[4];
        baseline = new int[4];
        // system font slots take their metrics from the device font
        for (int slot = 0; slot < 4; slot++) {
            if (GameCanvas.fontKinds[slot] == 1) {
                // colors holds two entries per slot (even: font id, odd: extra sheet resource used
                // by load), and fontOffsets two per font id; e.g. slot 2 reads colors[4], and font
                // id 3 reads fontOffsets[6] and fontOffsets[7].
                int fontId = GameCanvas.colors[slot << 1];
                int fontType = GameCanvas.fontOffsets[fontId << 1];
                int fontSize = GameCanvas.fontOffsets[(fontId << 1) + 1];
                // Both offsets are added to the device height, and the size offset also shifts the
                // baseline and the drawn text in drawStringColored.
                lineHeight[slot] = GameCanvas.fonts[fontId].getHeight() + fontSize + fontType;
                baseline[slot] = GameCanvas.fonts[fontId].getBaselinePosition() + fontSize;
                spaceWidth[slot] = GameCanvas.fonts[fontId].charWidth('W');

            }
        }
    }

    public static void load(int slot) {
        if (GameCanvas.fontKinds[slot] != 0) { // not custom
            return;
        }

        if (glyphs[slot] != null) { // already loaded
            return;
        }
        
        // Any exception leaves glyphs[slot] null, so the slot draws nothing, though header metrics
        // read before the failure stay set.
        try {
            // read the glyph table from the font resource
            int fontId = GameCanvas.colors[slot << 1];
            // fontResources holds two ids per font: even is the glyph sheet image, odd is this
            // glyph table.
            int tableId = GameCanvas.fontResources[(fontId << 1) + 1];
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadById(tableId)));
            charSpacing[slot] = dis.readByte();
            spaceWidth[slot] = dis.readByte();
            lineHeight[slot] = dis.readByte();
            // Stored as a distance up from the bottom; e.g. lineHeight 12 and 3 give baseline 9
            // from the top.
            byte fontBaseline = dis.readByte();
            baseline[slot] = lineHeight[slot] - fontBaseline;
            // Read unsigned, so up to 255 glyphs; the UTF string that follows lists their
            // characters in the same order as the widths and positions.
            int chars = dis.readByte() & 0xFF;
            String charsAsString = dis.readUTF();
            glyphChars[slot] = charsAsString.toCharArray();

            byte[] widths = new byte[chars]; 
            // Positions are interleaved, x at 2i and y at 2i+1, for glyph i.
            short[] coords = new short[chars << 1]; 

            for (int i = 0; i < chars; i++) {
                widths[i] = dis.readByte(); // width
            }

            for (int i = 0; i < (chars << 1); i++) {
                coords[i] = dis.readShort(); // position x, y
            }

            ImageFrame spriteImg = null;
            // -1 here means the sheet is used as stored.
            int charsDynPtr = GameCanvas.colors[(slot << 1) + 1];
            int charsPtr = GameCanvas.fontResources[fontId << 1];

            if (charsDynPtr == -1) {
                // glyph sheet used as stored
                spriteImg = new ImageFrame(ResourceLoader.loadById(charsPtr));
            } else {
                // glyph sheet combined with a second resource
                spriteImg = new ImageFrame(Utils.replaceSection(ResourceLoader.loadById(charsPtr), ResourceLoader.loadById(charsDynPtr)));
            }
            ImageFrame[] glyphArray = new ImageFrame[chars];
            for (int i = 0; i < glyphArray.length; i++) {
                byte width = widths[i];
                short x = coords[i << 1];
                short y = coords[(i << 1) + 1];
                // Each glyph is a lineHeight-tall cell sharing the sheet image.
                glyphArray[i] = new ImageFrame(spriteImg, x, y, width,
                        lineHeight[slot]);
            }
            // Assigned only after every glyph is built, so a partial failure never exposes a
            // half-filled array.
            glyphs[slot] = glyphArray;
            // close input stream
            dis.close();
        } catch (Exception e) {
        }
    }

    private static int findGlyph(int slot, char ch) {
        int index = -1;

        // The euro sign is looked up as '{', so both draw the same glyph.
        if (ch == '\u20ac') { // euro
            ch = '{';
        }
        
        // With bitmap fonts off, every lookup returns -1.
        if (GameCanvas.bitmapFonts) { // check charset
            // Linear search; the first matching entry wins.
            for (int i = 0; i < glyphChars[slot].length; i++) {
                if (ch == glyphChars[slot][i]) {
                    index = i;
                    break;
                }
            }
        }
        
        return index;
    }

    /**
     * Example with spacing 1, spaceWidth 8, 'A' 5 wide, 'B' 6 wide: "A B" gives 6 + 4 + 7 = 17,
     * minus the trailing spacing = 16. Unlike drawStringColored, no upper-case retry is made here.
     */
    public static int stringWidth(int slot, String string) {
        if (GameCanvas.fontKinds[slot] == -1) {
            return Font.getDefaultFont().stringWidth(string);
        } else if (GameCanvas.bitmapFonts && GameCanvas.fontKinds[slot] == 0) { // custom
            char[] characters = string.toCharArray();
            int width = 0;
            for (int i = 0; i < characters.length; i++) {
                char ch = characters[i];
                if (ch == ' ') {
                    width += spaceWidth[slot] >> 1; // half space
                } else {
                    int index = findGlyph(slot, ch);
                    if (index == -1) {
                        width += spaceWidth[slot] >> 1; // invalid char, but half space
                    } else {
                        width += glyphs[slot][index].width + charSpacing[slot];
                    }
                }
            }
            // Removes the spacing counted after the last glyph; an empty string therefore yields
            // -charSpacing.
            width -= charSpacing[slot];
            return width;
        } else {
            Font font = GameCanvas.fonts[GameCanvas.colors[slot << 1]];
            return font.stringWidth(string);
        }
    }
   
    public static int substringWidth(int slot, String string, int start, int len) {
        // Measures characters start to start+len-1.
        return stringWidth(slot, string.substring(start, start + len));
    }  
  
    public static void drawString(int slot, Graphics graphics, String string,
            int x, int y, int anchor) {
        // -1 selects white for device fonts; bitmap glyphs ignore the colour.
        drawStringColored(slot, graphics, string, x, y, anchor, -1);
    }

    public static void drawStringColored(int slot, Graphics graphics,
            String string, int x, int y, int anchor, int color) {
        // Slots marked -1 draw nothing here even though stringWidth still measures them with the
        // default font.
        if (GameCanvas.fontKinds[slot] == -1) {
            return;
        }
        if (GameCanvas.bitmapFonts && GameCanvas.fontKinds[slot] == 0) { // custom
            if (glyphs[slot] == null) {
                return;
            }
            int len = string.length();
            char[] characters = string.toCharArray();
            // Anchors are applied by shifting to a top-left origin; e.g. HCENTER at x 64 with
            // width 40 starts at 44.
            if ((anchor & Graphics.HCENTER) > 0) {
                x -= (stringWidth(slot, string) >> 1);
            } else if ((anchor & Graphics.RIGHT) > 0) {
                x -= stringWidth(slot, string);
            }
            // BOTTOM and BASELINE/VCENTER are tested separately, so combined flags subtract both.
            if ((anchor & Graphics.BOTTOM) > 0) {
                y -= lineHeight[slot];
            }
            if ((anchor & Graphics.BASELINE) > 0) {
                y -= baseline[slot];
            } else if ((anchor & Graphics.VCENTER) > 0) {
                y -= lineHeight[slot] >> 1;
            }
            
            // save paint area
            final int tmpX = graphics.getClipX();
            final int tmpY = graphics.getClipY();
            final int tmpWidth = graphics.getClipWidth();
            final int tmpHeight = graphics.getClipHeight();
            
            for (int i = 0; i < len; i++) {
                char ch = characters[i];
                if (ch == ' ') {
                    x += spaceWidth[slot] >> 1; // draw half space
                } else {
                    int index = findGlyph(slot, ch);
                    if (index == -1) {
                        // An unknown character is retried in upper case, except when that yields
                        // '¿'.
                        int upperCase = Character.toUpperCase(ch);
                        if (upperCase != '¿') {
                            ch = (char) upperCase;
                        }
                        index = findGlyph(slot, ch);
                    }
                    if (index == -1) {
                        // unknown char: draw a filled box half a space wide
                        graphics.setColor(0xffffff);
                        // White box inset by one pixel, advancing the same half space that
                        // stringWidth counts.
                        graphics.fillRect(x + 1, y + 1, (spaceWidth[slot] >> 1) - 1, lineHeight[slot] - 1);
                        x += spaceWidth[slot] >> 1;
                    } else {
                        ImageFrame character = glyphs[slot][index];
                        // clip to the glyph cell here and draw without the per-frame clip save
                        graphics.clipRect(x, y, character.width, lineHeight[slot]);
                        character.drawNoClip(graphics, x, y);
                        // Restoring before the next glyph matters: clipRect intersects with the
                        // current clip, so without it each glyph would be clipped to the previous
                        // cell.
                        graphics.setClip(tmpX, tmpY, tmpWidth, tmpHeight);
                        
                        x += character.width + charSpacing[slot];
                    }
                }
            }
        } else {
            // Same anchor arithmetic as the bitmap branch, measured with the device font.
            int fontId = GameCanvas.colors[slot << 1];
            Font font = GameCanvas.fonts[fontId];
            if ((anchor & Graphics.HCENTER) > 0) {
                x -= font.stringWidth(string) >> 1;
            } else if ((anchor & Graphics.RIGHT) > 0) {
                x -= font.stringWidth(string);
            }
            if ((anchor & Graphics.BOTTOM) > 0) {
                y -= lineHeight[slot];
            }
            if ((anchor & Graphics.BASELINE) > 0) {
                y -= baseline[slot];
            } else if ((anchor & Graphics.VCENTER) > 0) {
                y -= lineHeight[slot] >> 1;
            }
            if (color == -1) {
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(color);
            }
            graphics.setFont(font);
            // Drawn at top-left after the manual anchor shift, moved down by the font's size
            // offset.
            graphics.drawString(string, x, y + GameCanvas.fontOffsets[(fontId << 1) + 1], Graphics.TOP | Graphics.LEFT);
        }
    }
}
