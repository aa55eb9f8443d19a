import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas (which makes itself current and starts its loop) and ends the
 * application when the game asks to exit.
 */
public final class cMidlet extends MIDlet {
  public GameCanvas canvas;

  public final void startApp() {
    if (canvas == null) {
      canvas = new GameCanvas(this);
    }
  }

  public final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
    // Clearing running ends the game loop in GameCanvas.run.
    if (canvas != null) {
      canvas.running = false;
    }
  }

  public final void exit() {
    destroyApp(true);
    notifyDestroyed();
  }
}
