import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Receives the phone's keys as the bits Game tests, and runs the frame loop: about 15 frames a
 * second, each painted through Game.
 */
public final class GameCanvas extends Canvas implements Runnable {
  public boolean running = true;
  private Game game;

  /** Bit of a key code: arrows and FIRE, and the digits 0 to 9. */
  static int keyBit(int keyCode) {
    switch (keyCode) {
      // Digits 2, 6, 8, 4 and 5 give the arrows' and FIRE's bits; other keys give 0, which changes
      // no bit.
      case -1: case '2': return 1;
      case '3': return 2;
      case -4: case '6': return 4;
      case '9': return 8;
      case -2: case '8': return 16;
      case -3: case '4': return 64;
      case '1': return 128;
      case -5: case '5': return 256;
      case '0': return 2048;
      default: return 0;
    }
  }

  protected void keyPressed(int keyCode) {
    Game.press(keyBit(keyCode));
  }

  protected void keyReleased(int keyCode) {
    Game.release(keyBit(keyCode));
  }

  public void run() {
    while (this.running) {
      long start = System.currentTimeMillis();
      repaint();
      serviceRepaints();
      // 66 ms a frame is about 15 a second; a late frame still sleeps 1 ms.
      long rest = 66 - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(rest > 0 ? rest : 1);
      } catch (InterruptedException e) {
        System.out.println("err in game loop>>" + e);
      }
    }
  }

  protected void paint(Graphics g) {
    // Game is built on the first paint, from the canvas size then.
    if (this.game == null) {
      this.game = new Game(getWidth(), getHeight());
    }
    this.game.frame(g);
  }
}
