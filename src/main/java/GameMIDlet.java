import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game: shows the canvas, which runs the frame loop. */
public final class GameMIDlet extends MIDlet {
  private GameCanvas canvas;

  protected void startApp() {
    // startApp can run again after a pause; this keeps one canvas and one loop thread.
    if (this.canvas == null) {
      this.canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(this.canvas);
      new Thread(this.canvas).start();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    if (this.canvas != null) {
      this.canvas.running = false;
    }
  }
}
