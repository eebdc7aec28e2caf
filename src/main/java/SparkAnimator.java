import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A few sparks that rise from the flames and fade, drawn with Graphics primitives over each frame
 * of the form and of the result.
 */
public class SparkAnimator {

    private static final int LIFE = 40;
    private final EpitaphScreen screen;
    private final Random random = new Random();
    private final int[] x = new int[8];
    private final int[] y = new int[8];
    private final int[] life = new int[8];

    public SparkAnimator(EpitaphScreen screen) {
        this.screen = screen;
    }

    /**
     * Moves each spark one step up, restarts a spent one at a flame's tip and draws them on the
     * screen's current frame; called on every frame.
     */
    public void start() {
        Graphics g = screen.screenGraphics;
        for (int i = 0; i < life.length; i++) {
            if (--life[i] <= 0) {
                life[i] = LIFE / 2 + random.nextInt(LIFE / 2);
                x[i] = FlameAnimator.FLAME_X[i % FlameAnimator.FLAME_X.length] + random.nextInt(9) - 4;
                y[i] = FlameAnimator.FLAME_Y - 30;
            }
            x[i] += random.nextInt(3) - 1;
            y[i] -= 2;
            int fade = life[i] * 255 / LIFE;
            g.setColor((fade << 16) | ((fade * fade / 300) << 8));
            g.fillRect(x[i], y[i], 2, 2);
        }
    }
}
