/**
 * The screen's loop: from its construction it updates and then repaints the screen at the
 * screen's frame rate, read on each tick, until the MIDlet ends.
 */
public class TickTimer implements Runnable {

    private final GameScreen screen;

    public TickTimer(GameScreen screen) {
        this.screen = screen;
        new Thread(this, "TickTimer").start();
    }

    public void run() {
        while (!screen.host.destroyed) {
            long start = System.currentTimeMillis();
            screen.update();
            screen.repaint();
            screen.serviceRepaints();
            long wait = 1000 / screen.frameRate - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
