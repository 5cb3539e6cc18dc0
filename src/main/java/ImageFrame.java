import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image frame: a region of a shared image.
 */
public final class ImageFrame {

    /**
     * image
     */
    public Image image;
    /**
     * image width
     */
    public int width;
    /**
     * image height
     */
    public int height;
    /**
     * image offset x
     */
    public int offsetX;
    /**
     * image offset y
     */
    public int offsetY;

    /**
     * Shares the sheet image; x and y select where in it this frame starts.
     */
    public ImageFrame(ImageFrame imageFrame, int x, int y, int width, int height) {
        // copy image reference from sprite sheet and cutUp frame image
        this.image = imageFrame.image;
        this.width = width;
        this.height = height;
        this.offsetX = x;
        this.offsetY = y;
    }

    public ImageFrame(byte[] imageData) {
        this.loadImage(imageData);
    }

    private void loadImage(byte[] imageData) {
        try {
            image = Image.createImage(imageData, 0, imageData.length);
            // On decode failure image stays null and sizes stay zero, with no error raised.
            width = image.getWidth();
            height = image.getHeight();
        } catch (Exception e) {
        }
    }

    public ImageFrame(ImageFrame imageFrame) {
        this.image = imageFrame.image;
        this.offsetX = imageFrame.offsetX;
        this.offsetY = imageFrame.offsetY;
        this.width = imageFrame.width;
        this.height = imageFrame.height;
    }

    public ImageFrame(String imageName) throws Exception {
        byte[] bytes = ResourceLoader.load(imageName);
        image = Image.createImage(bytes, 0, bytes.length);
        width = image.getWidth();
        height = image.getHeight();
    }

    public final void paint(Graphics graphics, int x, int y) {
        // save paint area
        final int tmpX = graphics.getClipX();
        final int tmpY = graphics.getClipY();
        final int tmpWidth = graphics.getClipWidth();
        final int tmpHeight = graphics.getClipHeight();
        
        // paint
        graphics.clipRect(x, y, width, height);
        // The image is shifted back by the offset so only the clipped region shows at x, y.
        graphics.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
        
        // restore paint area
        graphics.setClip(tmpX, tmpY, tmpWidth, tmpHeight);
    }

    public final void paintWithAlpha(Graphics graphics, int x, int y, int alpha) {
        // clip is reset to the full screen afterwards
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, alpha);
        // Resets to the full screen instead of restoring the caller's clip.
        graphics.setClip(0, 0, 128, 140);
    }

    public final void drawNoClip(Graphics graphics, int x, int y) {
        // It is responsibility for developer to save graphics and restore paint area
        graphics.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
    }

    public final ImageFrame[] split(int count) {
        // A horizontal strip of count frames: each cell is width / count wide and full height.
        return splitGrid(width / count, height);
    }

    /**
     * Cut image frames
     * NOTE: it returns a list of image references - clipped sprite sheet
     *
     * @param cellWidth cell width
     * @param cellHeight cell height
     * @return list of image frames
     */
    private ImageFrame[] splitGrid(int cellWidth, int cellHeight) {
        int cols = width / cellWidth;
        int rows = height / cellHeight;
        ImageFrame[] cuttedImages = new ImageFrame[cols * rows];
        int index = 0;

        // cut images
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                cuttedImages[index++] = new ImageFrame(this, x * cellWidth, y
                        * cellHeight, cellWidth, cellHeight);
            }
        }
        return cuttedImages;
    }
}
