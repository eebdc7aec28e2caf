import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. The first start makes the epitaph screen; a later start, after
 * a pause or an ad, shows currentScreen again.
 */
public class ClockOfLifeMIDlet extends MIDlet {

    /**
     * The screen to come back to; EpitaphScreen sets it before it asks for an ad.
     */
    GameScreen currentScreen;
    /**
     * Set once the MIDlet ends; the screen's TickTimer stops on it.
     */
    boolean destroyed;

    protected void startApp() {
        if (currentScreen == null) {
            EpitaphScreen screen = new EpitaphScreen(this);
            currentScreen = screen;
            screen.initScreen(0);
        } else {
            Display.getDisplay(this).setCurrent(currentScreen);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        destroyed = true;
        notifyDestroyed();
    }
}
