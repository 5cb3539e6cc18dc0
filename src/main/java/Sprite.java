import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite: a set of frames plus an animation sequence.
 */
public final class Sprite {

    /**
     * list of frames in sprite
     */
    public ImageFrame[] frames;
    /**
     * frame sequence - animation
     */
    public byte[] sequence;
    /**
     * current frame index in sequence
     */
    public short currentIndex = 0;
    /**
     * x position
     */
    public short x = 0;
    /**
     * y position
     */
    public short y = 0;
    /**
     * set to true if sprite should draw itself
     */
    public boolean visible = true;
    /**
     * cell width
     */
    public int cellWidth;
    /**
     * cell height
     */
    public int cellHeight;
    /**
     * x origin
     */
    public int originX = 0;
    /**
     * y origin
     */
    public int originY = 0;

    /**
     * Reads cell size, frame count and per-frame entries from the .sprite file; if the sheet PNG
     * cannot be used, frames come from separate PNG files instead.
     */
    public Sprite(String resName) throws Exception {
        // load sprite definition from file
        InputStream stream = ResourceLoader.open(resName + ".sprite");

        // get number of frames in sprite
        byte numFrames = (byte) stream.read();

        // get sprite cell width and height
        int cellW = stream.read();
        int cellH = stream.read();
        this.cellWidth = cellW;
        this.cellHeight = cellH;

        // array to store frames
        this.frames = new ImageFrame[numFrames];

        // load frames from image sheet
        try {
            // load sprite image if possible
            ImageFrame sheet = new ImageFrame(resName + ".png");

            // calculate number of columns and rows
            int cols = sheet.width / cellW;
            int rows = sheet.height / cellH;

            // create temporary array of sprite frames
            ImageFrame[] temp = new ImageFrame[cols * rows];

            // save all cells from image sheet
            int index = 0;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    temp[index++] = new ImageFrame(sheet, x * cellW, y * cellH,
                            cellW, cellH);
                }
            }

            // sort image frames to frames array
            for (int i = 0; i < numFrames; i++) {
                index = stream.read();
                int b = stream.read();
                // A zero flag shares the sheet cell; otherwise a copy of that cell's frame is
                // made.
                if (b == 0) {
                    this.frames[i] = temp[index];
                } else {
                    this.frames[i] = new ImageFrame(temp[index]);
                }
            }
        } catch (Exception e) {
            // load image sheet failed - load individual frame files
            for (int i = 0; i < numFrames; i++) {
                int index = stream.read();
                int b = stream.read();
                if (b == 0) {
                    frames[i] = new ImageFrame(resName + "_" + index + ".png");
                } else {
                    // Copies an earlier frame, so the index must point at one already loaded
                    // above.
                    frames[i] = new ImageFrame(frames[index]);
                }
            }
        }
        // read frame x and y offset
        this.originX = (byte) stream.read();
        this.originY = (byte) stream.read();

        // read frame cell width and height
        this.cellWidth = (byte) stream.read();
        this.cellHeight = (byte) stream.read();

        // close input stream
        stream.close();

        // create default sprite sequence
        sequence = new byte[numFrames];
        // Default sequence plays frames in stored order.
        for (byte i = 0; i < numFrames; i++) {
            sequence[i] = i;
        }
    }

    /**
     * Shares frames and sequence arrays with the source; only position and state fields are
     * separate.
     */
    public Sprite(Sprite sprite) {
        this.frames = sprite.frames;
        this.sequence = sprite.sequence;
        this.currentIndex = sprite.currentIndex;
        this.x = sprite.x;
        this.y = sprite.y;
        this.visible = sprite.visible;
        this.cellWidth = sprite.cellWidth;
        this.cellHeight = sprite.cellHeight;
        this.originX = sprite.originX;
        this.originY = sprite.originY;
    }

    public final short getFrameCount() {
        return (short) frames.length;
    }

    public final short getWidth() {
        return (short) frames[sequence[currentIndex]].width;
    }

    public final short getHeight() {
        return (short) frames[sequence[currentIndex]].height;
    }

    public final void setFrame(int frame) {
        if (frame < sequence.length) {
            // Narrowed through byte, so frames past 127 wrap to negative; negatives are not
            // rejected.
            currentIndex = (short) ((byte) frame);
        }
    }

    /**
     * Set position of the sprite
     * @param   {number} x X axis position
     * @param   {number} y Y axis position
     */
    public final void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    /**
     * Set sprite to next frame
     */
    public final void nextFrame() {
        // Wraps back to the first sequence entry after the last.
        if (++currentIndex >= sequence.length) {
            currentIndex = 0;
        }
    }

    /**
     * Set sprite sequence
     * @param   {Byte Array} newSequence New sequence data
     */
    public final void setSequence(byte[] newSequence) {
        // Resets the position in the sequence so the old index cannot overrun a shorter array.
        sequence = newSequence;
        currentIndex = 0;
    }

    /**
     * Paint sprite frame by sprite.currentIndex
     * @param   {Graphics} g Graphics (canvas context)
     * @param   {number} x X axis position
     * @param   {number} y Y axis position
     */
    public final void paint(Graphics g, int x, int y) {
        if (visible) {
            x += this.x;
            y += this.y;
            frames[sequence[currentIndex]].paint(g, x, y);
        }
    }

    /**
     * Paint sprite by frame index
     * @param   {Graphics} g Graphics (canvas context)
     * @param   {number} f Frame index
     * @param   {number} x X axis position
     * @param   {number} y Y axis position
     */
    public final void paintFrame(Graphics g, int f, int x, int y) {
        if (visible) {
            x += this.x;
            y += this.y;
            frames[f].paint(g, x, y);
        }
    }
}
