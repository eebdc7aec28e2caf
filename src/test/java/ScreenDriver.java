import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Makes the MIDlet and its screen on MicroEmulator's headless device as the host does, and drives
 * them as a user would: key codes, taps, updates and frames rendered into an image. The screen's
 * own loop ends before its first tick, so the test alone drives the screen.
 */
public abstract class ScreenDriver {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int GAME_B = '3';

    ClockOfLifeMIDlet midlet;
    EpitaphScreen screen;
    Image frame;

    private static int deviceWidth;

    static void device(int width, int height) {
        if (deviceWidth != width) {
            Headless.main(new String[] {"--resizableDevice", "" + width, "" + height});
            deviceWidth = width;
        }
    }

    @Before
    public void portraitDevice() {
        device(360, 640);
    }

    void start() throws InterruptedException {
        midlet = new ClockOfLifeMIDlet();
        // Marked ended, the MIDlet's TickTimer stops before its first tick.
        midlet.destroyed = true;
        midlet.startApp();
        joinTickTimers();
        midlet.destroyed = false;
        screen = (EpitaphScreen) midlet.currentScreen;
        frame = Image.createImage(screen.getWidth(), screen.getHeight());
    }

    static void joinTickTimers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("TickTimer")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    /**
     * Starts the app and opens the form with fire on the intro screen; row 2 is selected.
     */
    void startForm() throws InterruptedException {
        start();
        updates(102);
        key(FIRE);
        screen.update();
        assertEquals(0, screen.state);
    }

    void updates(int count) {
        for (int i = 0; i < count; i++) {
            screen.update();
        }
    }

    void key(int keyCode) {
        screen.keyPressed(keyCode);
        screen.update();
        screen.keyReleased(keyCode);
    }

    void tap(int x, int y) {
        screen.pointerPressed(x, y);
        screen.update();
        screen.pointerReleased(x, y);
    }

    /**
     * Taps the middle of a form row, as frame 16 places it.
     */
    void tapRow(int row) {
        tap(screen.positions[row * 4 + 1] + 40, screen.positions[row * 4 + 2] + 22);
    }

    void render(int frames) {
        for (int i = 0; i < frames; i++) {
            screen.renderScreen(frame.getGraphics());
        }
    }

    int pixel(int x, int y) {
        return pixel(frame, x, y);
    }

    static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xffffff;
    }

    /**
     * Tells whether a pixel has the light colour of a font's glyph.
     */
    static boolean light(int rgb) {
        return (rgb & 0xff) > 0xc0 && ((rgb >> 16) & 0xff) > 0xc0;
    }

    boolean inked(int x, int y, int width, int height) {
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if (light(pixel(i, j))) {
                    return true;
                }
            }
        }
        return false;
    }
}
