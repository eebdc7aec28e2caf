import javax.microedition.lcdui.Graphics;

/**
 * Frames built from the pieces of a sprite set, and the sequences of frames that an Animation
 * plays.
 */
public class SpriteSheet {

    private final SpriteFrame[] frames;
    /**
     * By sequence id: the updates each frame shows, then the sheet's frame indexes in order.
     */
    final int[][] sequences;
    private Sprite[] sprites;

    public SpriteSheet(SpriteFrame[] frames, int[][] sequences) {
        this.frames = frames;
        this.sequences = sequences;
    }

    public void setSprites(Sprite[] sprites) {
        this.sprites = sprites;
    }

    public SpriteFrame getFrame(int index) {
        return frames[index];
    }

    /**
     * Draws the frame's parts at their offsets from x, y.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        int[] parts = frames[frame].parts;
        for (int i = 0; i < parts.length; i += 3) {
            sprites[parts[i]].draw(g, x + parts[i + 1], y + parts[i + 2], transform);
        }
    }
}
