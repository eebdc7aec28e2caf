import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Two candle flames at the sides of the screen that flicker, drawn with Graphics primitives over
 * each frame of the form and of the result.
 */
public class FlameAnimator {

    static final int[] FLAME_X = {40, 320};
    static final int FLAME_Y = 560;
    private final EpitaphScreen screen;
    private final Random random = new Random();
    private final int[] heights = {26, 26};
    private final int[] sways = new int[2];

    public FlameAnimator(EpitaphScreen screen) {
        this.screen = screen;
    }

    /**
     * Moves each flame one step of its flicker and draws it on the screen's current frame; called
     * on every frame.
     */
    public void start() {
        Graphics g = screen.screenGraphics;
        for (int i = 0; i < FLAME_X.length; i++) {
            heights[i] = Math.max(18, Math.min(34, heights[i] + random.nextInt(7) - 3));
            sways[i] = Math.max(-4, Math.min(4, sways[i] + random.nextInt(3) - 1));
            int x = FLAME_X[i];
            g.setColor(0xff6a00);
            g.fillArc(x - 8, FLAME_Y - 16, 16, 16, 0, 360);
            g.fillTriangle(x - 8, FLAME_Y - 8, x + 8, FLAME_Y - 8, x + sways[i], FLAME_Y - heights[i]);
            g.setColor(0xffe040);
            g.fillArc(x - 4, FLAME_Y - 10, 8, 8, 0, 360);
            g.fillTriangle(x - 4, FLAME_Y - 6, x + 4, FLAME_Y - 6, x + sways[i] / 2, FLAME_Y - heights[i] / 2 - 6);
        }
    }
}
