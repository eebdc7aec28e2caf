import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that a TickTimer updates and repaints. Keys reach the screen as bytes: the
 * MIDP game actions and 27 / 29 for the left / right soft keys. Text is drawn in sprite fonts of
 * one glyph a character from ' ' to '~', or in the system font where none is set.
 */
public abstract class GameScreen extends Canvas {

    final ClockOfLifeMIDlet host;
    /**
     * Frames a second; TickTimer reads it on each tick.
     */
    int frameRate = 10;
    /**
     * Key bytes as bits (1 << key): presses queued for the next update, this update's presses and
     * the keys held now.
     */
    private int queuedKeys;
    private int updateKeys;
    private int heldKeys;
    private Sprite[] font;
    private Font systemFont;
    private Image alphaImage;
    private int alphaArgb;

    public GameScreen(ClockOfLifeMIDlet midlet) {
        host = midlet;
        setFullScreenMode(true);
    }

    public void initScreen(int screenId) {
        Display.getDisplay(host).setCurrent(this);
    }

    public abstract void update();

    public abstract void renderScreen(Graphics g);

    protected void paint(Graphics g) {
        renderScreen(g);
    }

    public void setFrameRate(int framesPerSecond) {
        frameRate = framesPerSecond;
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    public int getCanvasWidth() {
        return getWidth();
    }

    public int getCanvasHeight() {
        return getHeight();
    }

    private byte toKey(int keyCode) {
        if (keyCode == -6) {
            return 27;
        }
        if (keyCode == -7) {
            return 29;
        }
        return (byte) getGameAction(keyCode);
    }

    public void keyPressed(int keyCode) {
        byte key = toKey(keyCode);
        if (key != 0) {
            heldKeys |= 1 << key;
            pushKey(key);
        }
    }

    public void keyReleased(int keyCode) {
        heldKeys &= ~(1 << toKey(keyCode));
    }

    /**
     * Queues a press for the next update; the pointer code calls it from the event thread.
     */
    public synchronized void pushKey(byte key) {
        queuedKeys |= 1 << key;
    }

    /**
     * Makes the queued presses this update's.
     */
    public synchronized void updateKeys() {
        updateKeys = queuedKeys;
        queuedKeys = 0;
    }

    public boolean hasKey(byte key) {
        return (updateKeys & (1 << key)) != 0;
    }

    public void clearKey(byte key) {
        updateKeys &= ~(1 << key);
    }

    public int getKeyState() {
        return heldKeys;
    }

    public void setFont(Sprite[] glyphs) {
        font = glyphs;
    }

    public Sprite[] getFont() {
        return font;
    }

    /**
     * Readies the current font for charWidth: where no sprite font is set, the system font.
     */
    public void prepareFont() {
        if (systemFont == null) {
            systemFont = Font.getDefaultFont();
        }
    }

    private Sprite glyph(char c) {
        return font[c < ' ' || c > '~' ? 0 : c - ' '];
    }

    public int charWidth(char c) {
        return font == null ? systemFont.charWidth(c) : glyph(c).getWidth();
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (font == null) {
            g.drawString(text, x, y, anchor);
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            int width = 0;
            for (int i = 0; i < text.length(); i++) {
                width += charWidth(text.charAt(i));
            }
            x -= width / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            Sprite glyph = glyph(text.charAt(i));
            glyph.draw(g, x, y, 0);
            x += glyph.getWidth();
        }
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor) {
        drawString(g, String.valueOf(c), x, y, anchor);
    }

    public void drawBuffer(Graphics g, StringBuffer text, int x, int y, int anchor) {
        drawString(g, text.toString(), x, y, anchor);
    }

    /**
     * Fills the rectangle with g's colour at alpha out of 255, drawn as an ARGB image; the image
     * is kept for the next fill of the same size and colour.
     */
    public void fillAlphaRect(Graphics g, int x, int y, int width, int height, int alpha) {
        int argb = (alpha << 24) | (g.getColor() & 0xffffff);
        if (alphaImage == null || alphaImage.getWidth() != width || alphaImage.getHeight() != height
                || alphaArgb != argb) {
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            alphaImage = Image.createRGBImage(pixels, width, height, true);
            alphaArgb = argb;
        }
        g.drawImage(alphaImage, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
