import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A row or box of text that slides in and out: menu items, dialog texts, questions and answers.
 * State 0 slides in and becomes 1 (shown), 2 is focused, 3 pressed or used, 4 flashes and 5 lights
 * the correct answer, 6 slides out and becomes 7 (gone). Type 0 is one line on a row of the frame
 * sprite; type 1 wraps its text in its height.
 */
public final class Banner {

    public static Font font;
    /**
     * Row background, one frame per look: plain, focused, pressed, flash and lit.
     */
    public static Sprite frame;
    /**
     * Drawn between the label and the text of style 1 rows.
     */
    public static Sprite ellipse;

    public String label;
    public String text;
    public String[] lines;
    public int maxLines;
    public int firstLine;
    public byte state;
    public int x;
    public int y;
    public int width;
    public int height;
    public int style;
    public byte type;
    /**
     * Set while the dialog shows its side arrows.
     */
    public boolean pointer;
    public Sprite icon;
    /**
     * Horizontal shift of the slide animation: the width when it starts to slide in, 0 when in
     * place, minus the width when slid out.
     */
    private int offset;

    public static void init() throws Exception {
        font = GameCanvas.fonts[GameCanvas.colors[0]];
        frame = new Sprite("banner");
    }

    public Banner(String label, String text, int x, int y, int style, byte type, int height, Screen owner) {
        this.x = x;
        this.y = y;
        this.style = style;
        this.type = type;
        this.width = owner.screenWidth - 2 * x;
        this.height = type == 0 ? frame.getHeight() : height;
        icon = new Sprite(frame);
        setText(label, text, 0);
    }

    /**
     * Type 0 keeps the text object itself as its only line, so listeners can compare it by
     * reference. reserved keeps that many pixels free at the bottom of a type 1 box.
     */
    public final void setText(String label, String text, int reserved) {
        this.label = label;
        this.text = text;
        firstLine = 0;
        if (text == null) {
            lines = new String[0];
        } else if (type == 0) {
            lines = new String[] { text };
        } else {
            lines = Utils.wrapText(text, width - 8, 0);
        }
        maxLines = type == 0 ? 1 : (height - reserved - 4) / BitmapFont.lineHeight[0];
    }

    public final void setState(byte state) {
        this.state = state;
        if (state == 0) {
            offset = width;
        } else if (state < 6) {
            offset = 0;
        }
        icon.setFrame(state == 2 ? 1 : state == 3 ? 2 : state == 4 ? 3 : state == 5 ? 4 : 0);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * One animation tick: a slide moves a quarter of the width, a flash swaps its two looks.
     */
    public final void update() {
        if (state == 0) {
            offset -= width / 4;
            if (offset <= 0) {
                offset = 0;
                state = 1;
            }
        } else if (state == 6) {
            offset -= width / 4;
            if (offset <= -width) {
                state = 7;
            }
        } else if (state == 4) {
            icon.setFrame(icon.currentIndex == 3 ? 4 : 3);
        }
    }

    public final void paint(Graphics g) {
        if (state == 7) {
            return;
        }
        int left = x + offset;
        if (type == 0) {
            icon.paint(g, left, y);
        } else {
            g.setColor(0x10204a);
            g.fillRect(left, y, width, height);
        }
        if (text == null) {
            return;
        }
        int color = 0xffffff;
        if (state == 2) {
            color = 0xffd800;
        } else if (state == 3) {
            color = 0xff8000;
        } else if (state == 5 || state == 4 && icon.currentIndex == 4) {
            color = 0x40ff40;
        }
        int lineHeight = BitmapFont.lineHeight[0];
        if (type == 0) {
            int top = y + (height - lineHeight) / 2;
            if (label == null) {
                BitmapFont.drawStringColored(0, g, text, left + width / 2, top, Graphics.HCENTER | Graphics.TOP, color);
                return;
            }
            BitmapFont.drawStringColored(0, g, label, left + 4, top, Graphics.LEFT | Graphics.TOP, color);
            int textX = left + 7 + BitmapFont.stringWidth(0, label);
            if (style == 1 && ellipse != null) {
                ellipse.paintFrame(g, 0, textX, y + (height - ellipse.getHeight()) / 2);
                textX += ellipse.getWidth() + 3;
            }
            BitmapFont.drawStringColored(0, g, text, textX, top, Graphics.LEFT | Graphics.TOP, color);
            return;
        }
        int last = Math.min(lines.length, firstLine + maxLines);
        for (int i = firstLine; i < last; i++) {
            BitmapFont.drawStringColored(0, g, lines[i], left + width / 2, y + 2 + (i - firstLine) * lineHeight,
                    Graphics.HCENTER | Graphics.TOP, color);
        }
    }
}
