import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One rectangle of an image, drawn with its top left corner at a point.
 */
public class Sprite {

    private final Image image;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Sprite(Image image, int x, int y, int width, int height) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * transform is one of the javax.microedition.lcdui.game.Sprite transforms; 0 draws as is.
     */
    public void draw(Graphics g, int atX, int atY, int transform) {
        g.drawRegion(image, x, y, width, height, transform, atX, atY, Graphics.TOP | Graphics.LEFT);
    }
}
