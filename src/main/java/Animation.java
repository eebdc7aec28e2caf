import javax.microedition.lcdui.Graphics;

/**
 * Plays a sequence of a sprite sheet's frames, one step an update; a sequence stays on its last
 * frame.
 */
public class Animation {

    private final SpriteSheet sheet;
    private int[] sequence;
    private int ticks;

    public Animation(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    public void setSequence(int id) {
        sequence = sheet.sequences[id];
        ticks = 0;
    }

    private int step() {
        return Math.min(1 + ticks / sequence[0], sequence.length - 1);
    }

    /**
     * Steps the sequence and tells whether it still plays. keyState, the keys held, changes
     * none of the sequences here.
     */
    public boolean update(int keyState) {
        if (step() == sequence.length - 1) {
            return false;
        }
        ticks++;
        return true;
    }

    public void draw(Graphics g, int x, int y, int transform) {
        sheet.drawFrame(g, getFrameIndex(), x, y, transform);
    }

    public int getFrameIndex() {
        return sequence[step()];
    }
}
