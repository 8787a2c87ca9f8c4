import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*
 * The Squirrel midlet
 */
public final class SquirrelMIDlet extends MIDlet {
  private static boolean started = false;
  private SquirrelCanvas screen;

  public SquirrelMIDlet() {
    screen = new SquirrelCanvas(this);
    Display.getDisplay(this).setCurrent(screen);
    // The game thread starts in the constructor, before startApp is first called.
    screen.startGameThread();
  }

  protected void startApp() throws MIDletStateChangeException {
    if (!started) {
      started = true;
    }
    initApp();
  }

  public void destroyApp(boolean unconditional) {
    // The platform may call this directly, so the canvas and its loop are released here too.
    screen.releaseResources();
    notifyDestroyed();
  }

  public void exitApp() {
    // Resources are released before the display is cleared and the midlet reports itself
    // destroyed.
    screen.releaseResources();
    Display.getDisplay(this).setCurrent(null);
    destroyApp(true);
  }

  public void initApp() {
  }

  public void pauseApp() {
  }
}
