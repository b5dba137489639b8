/*
 * MIDlet entry point that builds GameScreen during construction and shows it through Display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet
    extends MIDlet {

  GameScreen screen = new GameScreen(this);

  public GameMidlet() {
    Display.getDisplay(this).setCurrent(screen);
  }

  protected void startApp() throws MIDletStateChangeException {

  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    // Destruction is handed to the screen's returnToMainMenu.
    screen.returnToMainMenu();
  }

}
