import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game: the level map, the camera, the hero, the enemies and the element list. Each frame
 * reads the keys, steps the hero, measures the world the hero stands in, scrolls, brings map
 * letters to life and draws. Everything is in screen pixels; the map is 16-pixel tiles.
 */
public final class Game {
  public static int screenWidth;
  public int screenHeight;
  public static int level = 1;
  /**
   * 2 is play; 9 is the fade that ends in loadLevel.
   */
  public static int gameState = 2;
  public static boolean onGround;
  public static boolean onClimbable;
  public static boolean nearLedge;
  public static boolean attackBlocked;
  public static Image mainSheet;
  public static Image effectSheet;
  public static Image objectSheet;
  /**
   * The enemy frames: x, y, width, height per frame, every frame drawn from the top left of its
   * enemy image. animStarts holds the first frame of each animation set.
   */
  public static short[] frameRects = new short[] {
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 32, 24,
      0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 40, 48, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 32, 32, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 24, 24,
      0, 0, 24, 24, 0, 0, 24, 24, 0, 0, 24, 24, 0, 0, 32, 32, 0, 0, 32, 32, 0, 0, 32, 32,
      0, 0, 32, 32, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 32, 24,
      0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 32, 24, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48,
      0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48, 0, 0, 40, 48,
      0, 0, 40, 48 };
  /** Draw offsets, x and y per frame; the placeholder frames all sit at the enemy's x and y. */
  public static byte[] frameOffsetsRight = new byte[79 * 2];
  public static byte[] frameOffsetsLeft = new byte[79 * 2];
  /**
   * Sets: 0 dying, 1 swordsman, 2 archer, 3 flyer, 4 crouching archer, 5 turret, 6 grabbed, 7
   * dropping hazard, 8 dropper, 9 block, 10 bat, 11 gunner, 12 pendulum, 13 bomber dying, 14
   * bomber.
   */
  public static byte[] animStarts = new byte[] { 0, 3, 11, 15, 22, 28, 29, 35, 39, 43, 47, 53,
      59, 72, 73 };
  /**
   * The map letters of elements and, by letter, the element's type, its x and y in its tile,
   * width, height, velX and velY.
   */
  private static final String ELEMENT_LETTERS = "ISXYRNTUVOQWJHZ";
  private static final int[][] ELEMENT_KINDS = new int[][] {
      { 8, 0, 0, 16, 0, 0, 4 }, { 9, 0, 0, 16, 16, 0, 0 }, { 10, 0, 0, 16, 16, 0, 0 },
      { 24, 4, 8, 8, 16, 0, 0 }, { 12, 8, 40, 34, 44, 1, 0 }, { 13, 0, 0, 39, 25, 0, 0 },
      { 21, 0, -11, 16, 27, 0, 0 }, { 22, 0, -6, 8, 22, 0, 0 }, { 23, 0, 0, 24, 24, 0, 12 },
      { 2, 0, 0, 16, 16, 0, 6 }, { 17, 0, 0, 16, 16, 0, 8 }, { 3, 0, 0, 16, 16, 0, 0 },
      { 14, 0, 0, 16, 16, 0, 0 }, { 15, 0, 0, 16, 16, 0, 0 }, { 16, 0, 0, 16, 16, 0, 4 } };
  /**
   * The map letters of enemies and, by letter, the enemy's type, width, height, hits to kill,
   * image slot and animation set.
   */
  private static final String ENEMY_LETTERS = "ABCDEFGKLMP";
  /**
   * Rows follow ENEMY_LETTERS, as ELEMENT_KINDS follows ELEMENT_LETTERS. A height of 24 keeps the
   * enemy at its tile top in spawnAt.
   */
  private static final int[][] ENEMY_KINDS = new int[][] {
      { 0, 40, 48, 1, 1, 1 }, { 1, 40, 48, 1, 2, 2 }, { 2, 32, 24, 1, 9, 3 },
      { 3, 40, 48, 1, 4, 4 }, { 10, 40, 48, 1, 10, 14 }, { 4, 32, 32, 1, 11, 5 },
      { 11, 40, 48, 1, 11, 11 }, { 7, 32, 32, 1, 12, 8 }, { 8, 40, 48, 3, 1, 9 },
      { 9, 32, 24, 1, 9, 10 }, { 12, 40, 48, 1, 12, 12 } };
  /**
   * Pressed and released bits latch until the frame ends, so a tap between two frames still counts
   * once.
   */
  private static int keysHeld;
  private static int keysDown;
  private static int keysUp;
  private static Random random = new Random();

  public Hero hero;
  public Enemy[] enemies = new Enemy[10];
  private Vector elements = new Vector();
  public char[][] tiles;
  public int scrollX;
  public int heroScreenX;
  public int ledgeX;
  public int ledgeY;
  public int hangTimer;
  public int bowAmmo;
  public int heavyBowAmmo;
  public int fireballAmmo;
  public int attackPower = 1;
  public int health;
  public int score;
  public int transitionTimer;
  public int transitionDuration;
  private int hurtTimer;
  /** The map columns that were in view last frame; their letters came to life then or before. */
  private int viewFirst;
  private int viewLast;
  /** Sprites of the main sheet, 4 values a sprite. */
  public short[] mainRects = new short[] {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 30, 16, 16, 16, 30, 16, 16, 32, 30, 16, 16, 48, 30, 16, 16, 64, 30, 16, 16,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 100, 30, 16, 8, 0, 0, 0, 0, 0, 0, 0, 0, 150, 30, 8, 3,
      0, 0, 0, 0, 0, 50, 16, 16, 16, 50, 16, 16, 32, 50, 16, 16, 48, 50, 16, 16,
      64, 50, 16, 16, 80, 50, 16, 16, 96, 50, 16, 16 };
  /** Sprites of the object sheet, 6 values an entry: x, y, width, height, x offset, y offset. */
  public short[] objectRects = new short[] {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 130, 16, 16, 0, 0, 0, 0, 0, 0, 0, 0, 20, 130, 8, 8, 0, 0,
      30, 130, 8, 8, 0, 0, 40, 130, 12, 12, 0, 0, 52, 130, 12, 12, 0, 0,
      64, 130, 12, 12, 0, 0, 80, 130, 10, 10, -5, -5, 90, 130, 10, 10, -5, -5,
      100, 130, 10, 10, -5, -5, 0, 0, 0, 0, 0, 0, 120, 130, 16, 16, 0, 0 };
  /** Sprites of the effect sheet, 4 values a sprite; only the turret's 27 and 28 are drawn. */
  public short[] effectRects = new short[] {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      200, 140, 16, 8, 220, 140, 12, 12 };

  public Game(int width, int height) {
    screenWidth = width;
    this.screenHeight = height;
    try {
      mainSheet = Image.createImage("/g_main.png");
      effectSheet = Image.createImage("/g_effect.png");
      objectSheet = Image.createImage("/g_object.png");
    } catch (Exception e) {
      System.out.println("Error in Game Image Creation :" + e.toString());
    }
    Hero.loadImages();
    loadLevel();
  }

  /**
   * Reads /level<N>.txt, one line a row of tiles, or starts again at level 1 past the last file,
   * then puts the hero on the ground near the left end with full health and ammo.
   */
  public void loadLevel() {
    try {
      // No file means the last level is passed, so numbering starts again at 1.
      InputStream in = getClass().getResourceAsStream("/level" + level + ".txt");
      if (in == null) {
        level = 1;
        in = getClass().getResourceAsStream("/level1.txt");
      }
      Vector rows = new Vector();
      StringBuffer row = new StringBuffer();
      int c;
      // '\r' is dropped so CRLF files read the same; a last line without '\n' is kept below.
      while ((c = in.read()) != -1) {
        if (c == '\n') {
          rows.addElement(row.toString());
          row = new StringBuffer();
        } else if (c != '\r') {
          row.append((char) c);
        }
      }
      in.close();
      if (row.length() > 0) {
        rows.addElement(row.toString());
      }
      this.tiles = new char[rows.size()][];
      for (int i = 0; i < this.tiles.length; i++) {
        this.tiles[i] = ((String) rows.elementAt(i)).toCharArray();
      }
    } catch (Exception e) {
      System.out.println("err in loadLevel>>" + e);
    }
    Enemy.loadImages();
    // Score and level are kept; health, ammo, enemies, elements and scroll start over.
    gameState = 2;
    this.scrollX = 0;
    this.elements.removeAllElements();
    this.enemies = new Enemy[10];
    this.health = 20;
    this.bowAmmo = 10;
    this.heavyBowAmmo = 5;
    this.fireballAmmo = 5;
    this.hurtTimer = 0;
    // -1 makes every column in view next frame count as new, so its letters spawn.
    this.viewFirst = this.viewLast = -1;
    int groundRow = 0;
    // Searches column 2, where x 32 falls, for the first solid tile. Ground in row 9 puts the hero
    // at 9*16 - 38 = 106.
    while (groundRow < this.tiles.length - 1 && !isSolid(this.tiles[groundRow][2])) {
      groundRow++;
    }
    this.hero = new Hero(32, groundRow * 16 - 38, 18, 38, 1, this);
    if (level == 11) {
      this.hero.weaponType = 1;
      this.hero.action = 11;
      this.hero.frame = 1;
    }
    onGround = true;
  }

  public static void press(int bit) {
    keysHeld |= bit;
    keysDown |= bit;
  }

  public static void release(int bit) {
    keysHeld &= ~bit;
    keysUp |= bit;
  }

  public static boolean keyPressed(int bit) {
    return (keysDown & bit) != 0;
  }

  public static boolean keyHeld(int bit) {
    return (keysHeld & bit) != 0;
  }

  public static boolean keyReleased(int bit) {
    return (keysUp & bit) != 0;
  }

  /**
   * Inclusive: randomRange(2, 4) gives 2, 3 or 4; max below min throws.
   */
  public static int randomRange(int min, int max) {
    return min + random.nextInt(max - min + 1);
  }

  /** Fixed point, 512 for 1.0; angles in degrees. */
  public static int cos(int angle) {
    // Truncates: cos(60) is 256, cos(90) is 0.
    return (int) (Math.cos(Math.toRadians(angle)) * 512);
  }

  public static int sin(int angle) {
    return (int) (Math.sin(Math.toRadians(angle)) * 512);
  }

  /** Fixed point, 255 for 1.0; angles in degrees. */
  public static int cosOf(int angle) {
    return (int) (Math.cos(Math.toRadians(angle)) * 255);
  }

  public static int sinOf(int angle) {
    return (int) (Math.sin(Math.toRadians(angle)) * 255);
  }

  public static void drawSprite(Graphics g, int x, int y, Image image, int sx, int sy, int w,
      int h) {
    g.drawRegion(image, sx, sy, w, h, 0, x, y, 0);
  }

  public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2,
      int h2) {
    // Rectangles that only share an edge never overlap.
    return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
  }

  public void addElement(GameElement element) {
    this.elements.addElement(element);
  }

  /** The rectangle overlaps the screen, give or take a tile. */
  public boolean isOnScreen(int x, int y, int w, int h) {
    return rectsOverlap(x, y, w, h, -16, -16, screenWidth + 32, this.screenHeight + 32);
  }

  /** Sets a falling enemy on the top of the ground under its centre. */
  public void landOnGround(Enemy enemy) {
    int top = surfaceBelow(enemy.x + (enemy.width >> 1), enemy.y + enemy.height - 12,
        enemy.y + enemy.height, false, 0);
    if (top != Integer.MAX_VALUE) {
      enemy.y = top - enemy.height;
    }
  }

  public void playSound(int id) {
    try {
      // MIDI note 72 for id 2, else 84; 60 ms at volume 60.
      Manager.playTone(id == 2 ? 72 : 84, 60, 60);
    } catch (Exception e) {
      System.out.println("err in playSound>>" + e);
    }
  }

  /** The tile at a screen point; outside the map is empty. */
  private char tileAt(int x, int y) {
    // Screen y is map y; only x scrolls. x 10 at scrollX 40 is column 3. Bounds are tested before
    // indexing, per row, as rows may differ in length.
    int row = y >> 4;
    int col = (x + this.scrollX) >> 4;
    if (y < 0 || row >= this.tiles.length || x + this.scrollX < 0
        || col >= this.tiles[row].length) {
      return '.';
    }
    return this.tiles[row][col];
  }

  /** The hero's x standing against the tile at screen x, on its left side or its right. */
  private int againstWall(int x, boolean leftSide) {
    // Moving right into a tile at x 130 (scroll 0) gives 128 - halfWidth, the hero's right side on
    // the wall; moving left gives 144.
    int wall = ((x + this.scrollX) >> 4 << 4) - this.scrollX;
    return leftSide ? wall - this.hero.halfWidth : wall + 16;
  }

  private static boolean isSolid(char tile) {
    return tile == '#' || tile == '~';
  }

  /**
   * The highest ground top at column x between from and to (screen y), solid tops and slopes, or
   * slopes alone; a slope may also be up to rise above from. Integer.MAX_VALUE if there is none.
   */
  private int surfaceBelow(int x, int from, int to, boolean slopesOnly, int rise) {
    int best = Integer.MAX_VALUE;
    // '\\' falls to the right: at in-tile x 4 in row 5 its top is 84, a '/' there 91. Solid tops
    // must lie at or below from; slopes may be up to rise above it, so a walker climbs as far as
    // it moved sideways.
    for (int row = Math.max(0, (from - rise) >> 4); row <= to >> 4; row++) {
      char tile = tileAt(x, row << 4);
      int top = Integer.MAX_VALUE;
      if (tile == '\\') {
        top = (row << 4) + ((x + this.scrollX) & 15);
      } else if (tile == '/') {
        top = (row << 4) + 15 - ((x + this.scrollX) & 15);
      } else if (isSolid(tile) && !slopesOnly) {
        top = row << 4;
      }
      if (top >= from - (isSolid(tile) ? 0 : rise) && top <= to && top < best) {
        best = top;
      }
    }
    return best;
  }

  /** One frame: keys, the hero, the world rules, the camera, spawning, then drawing. */
  public void frame(Graphics g) {
    // The black band grows from the top, 88 of 176 rows half way; transitionDuration must be above
    // zero. Keys are cleared so nothing pressed during the fade carries over.
    if (gameState == 9) {
      drawTiles(g);
      this.hero.draw(g);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, this.screenHeight * this.transitionTimer
          / this.transitionDuration);
      if (++this.transitionTimer >= this.transitionDuration) {
        loadLevel();
      }
      keysDown = keysUp = 0;
      return;
    }
    int lastX = this.hero.posX;
    int lastY = this.hero.posY;
    this.hero.update();
    applyWorldRules(lastX, lastY);
    // Past the map's right end: the next level, which loadLevel wraps.
    if (this.hero.posX + this.scrollX >= this.tiles[0].length * 16) {
      level++;
      loadLevel();
    }
    // Rules use the scrollX the hero moved against; measure and spawn read positions after the
    // scroll.
    scroll();
    measure();
    spawn();
    drawTiles(g);
    for (int i = 0; i < this.elements.size(); i++) {
      GameElement element = (GameElement) this.elements.elementAt(i);
      element.draw(g);
      if (element.type == 2 && !element.activated
          && isSolid(tileAt(element.posX + (element.width >> 1), element.posY + element.height))) {
        element.activated = true;
      }
    }
    for (int i = 0; i < this.enemies.length; i++) {
      if (this.enemies[i] != null) {
        this.enemies[i].render(g);
      }
    }
    this.hero.draw(g);
    drawStatus(g);
    // Backwards, so a removal doesn't shift entries still to visit.
    for (int i = this.elements.size() - 1; i >= 0; i--) {
      if (((GameElement) this.elements.elementAt(i)).finished) {
        this.elements.removeElementAt(i);
      }
    }
    for (int i = 0; i < this.enemies.length; i++) {
      if (this.enemies[i] != null && this.enemies[i].dead) {
        this.enemies[i] = null;
      }
    }
    keysDown = keysUp = 0;
  }

  /**
   * Walls stop the hero, the ground stops a falling hero on its top, falling below the map or
   * running out of health starts a death, and the hurt period ends.
   */
  private void applyWorldRules(int lastX, int lastY) {
    Hero h = this.hero;
    // These actions place the hero themselves; walls and ground leave them alone.
    boolean held = h.action == 3 || h.action == 4 || h.action == 16 || h.action == 17
        || h.action == 30;
    if (!held && h.posX != lastX) {
      // Probed at three heights, the lowest 12 above the feet, so a solid tile only in the bottom
      // 12 pixels doesn't stop the hero.
      int edge = (h.posX > lastX) ? h.posX + h.halfWidth - 1 : h.posX;
      if (isSolid(tileAt(edge, h.posY + 2)) || isSolid(tileAt(edge, h.posY + (h.height >> 1)))
          || isSolid(tileAt(edge, h.posY + h.height - 12))) {
        h.posX = againstWall(edge, h.posX > lastX);
      }
    }
    if (h.posX + this.scrollX < 0) {
      h.posX = -this.scrollX;
    }
    onGround = false;
    // Only when not rising, so a jump passes up through tops. Tops more than 4 above the old feet
    // are ignored and the hero drops onto one up to 8 below; a 3-pixel sideways move lets a slope
    // be 3 higher.
    if (!held && h.posY >= lastY) {
      int feet = h.posY + h.height;
      int from = lastY + h.height - 4;
      int rise = Math.abs(h.posX - lastX);
      // Sliding (action 9) is held by slopes under the centre alone; otherwise by the highest top
      // under the centre or either foot.
      int top = surfaceBelow(h.posX + (h.halfWidth >> 1), from, feet + 8, h.action == 9, rise);
      if (h.action != 9) {
        top = Math.min(top, surfaceBelow(h.posX + 3, from, feet + 8, false, rise));
        top = Math.min(top, surfaceBelow(h.posX + h.halfWidth - 4, from, feet + 8, false, rise));
      }
      if (top != Integer.MAX_VALUE) {
        h.posY = top - h.height;
        onGround = true;
      }
    }
    // A fall below the map wins over no health; neither restarts a death already under way.
    if (h.posY > this.tiles.length * 16 && h.action != 12) {
      h.action = 12;
      h.frameTick = 0;
      h.deathCounter = 0;
    } else if (this.health <= 0 && h.action != 5 && h.action != 12) {
      h.action = 5;
      h.frame = 0;
      h.frameTick = 0;
    }
    // The counter passes 15 on the 16th frame, so hurt lasts 16 frames.
    if (h.hurt && ++this.hurtTimer > 15) {
      h.hurt = false;
      this.hurtTimer = 0;
    }
  }

  /** Keeps the hero at heroScreenX, within the map, moving everything else with the map. */
  private void scroll() {
    // A 640-pixel map on a 176 screen gives 464. The lower clamp comes second, so a map narrower
    // than the screen keeps scrollX at 0.
    int d = this.hero.posX - this.heroScreenX;
    int last = this.tiles[0].length * 16 - screenWidth;
    if (this.scrollX + d > last) {
      d = last - this.scrollX;
    }
    if (this.scrollX + d < 0) {
      d = -this.scrollX;
    }
    if (d == 0) {
      return;
    }
    this.scrollX += d;
    this.hero.posX -= d;
    for (int i = 0; i < this.enemies.length; i++) {
      if (this.enemies[i] != null) {
        this.enemies[i].x -= d;
      }
    }
    for (int i = 0; i < this.elements.size(); i++) {
      ((GameElement) this.elements.elementAt(i)).posX -= d;
    }
  }

  /**
   * Measures what the hero is beside and starts what nothing else starts: taking hold of a
   * climbable tile or a pole, sliding down a slope, a bridge crumbling under the hero.
   */
  private void measure() {
    Hero h = this.hero;
    int centre = h.posX + (h.halfWidth >> 1);
    int feet = h.posY + h.height;
    int front = (h.facing > 0) ? h.posX + h.halfWidth + 3 : h.posX - 4;
    onClimbable = tileAt(centre, h.posY + (h.height >> 1)) == '|';
    attackBlocked = isSolid(tileAt(front, h.posY + (h.height >> 1)));
    nearLedge = false;
    // A ledge: a solid tile at the top of a row holding posY + 7 to posY + 16, with no solid tile
    // above it or one tile back. ledgeX and ledgeY keep the last row tried when none matches.
    for (int row = (h.posY + 7) >> 4; row <= (h.posY + 16) >> 4 && !nearLedge; row++) {
      int top = row << 4;
      nearLedge = isSolid(tileAt(front, top)) && !isSolid(tileAt(front, top - 16))
          && !isSolid(tileAt(front - 16 * h.facing, top));
      this.ledgeX = againstWall(front, h.facing > 0);
      this.ledgeY = top;
    }
    // A ladder wins over a pole; a hurt hero grabs neither.
    boolean airborne = h.action == 2 || h.action == 34 || h.action == 6;
    if (airborne && onClimbable && !h.hurt) {
      h.action = 36;
      h.frame = 1;
    } else if (airborne && tileAt(centre, h.posY) == '-' && !h.hurt) {
      h.action = 28;
      h.frame = 0;
      h.frameTick = 0;
      // Snaps to the pole's tile top, centring the hero on its column: a centre anywhere in map x
      // 64 to 79 goes to 72.
      h.posY = h.posY >> 4 << 4;
      h.posX = ((centre + this.scrollX) >> 4 << 4) + 8 - this.scrollX - (h.halfWidth >> 1);
    }
    char under = tileAt(centre, feet);
    // A slope holds the hero by its higher foot: the back one on '\\', the front one on '/'.
    char slope = (tileAt(h.posX + 3, feet) == '\\') ? '\\'
        : tileAt(h.posX + h.halfWidth - 4, feet);
    byte down = (byte) ((slope == '\\') ? 1 : -1);
    // && binds first: standing, or walking with facing downhill.
    if (onGround && (h.action == 0 || h.action == 1 && h.facing == down)
        && (slope == '\\' || slope == '/')) {
      h.action = 9;
      h.frame = 0;
      h.facing = down;
    }
    // The search keeps one type 11 element per '~' tile.
    if (onGround && under == '~') {
      int col = (centre + this.scrollX) >> 4;
      int row = feet >> 4;
      for (int i = 0; i < this.elements.size(); i++) {
        GameElement element = (GameElement) this.elements.elementAt(i);
        if (element.type == 11 && element.col == col && element.row == row) {
          return;
        }
      }
      addElement(new GameElement(col * 16 - this.scrollX, row * 16, 16, 16, 0, 4, false, 11,
          col, row, this));
    }
  }

  /**
   * Brings each capital letter to life as its tile comes into view; the tile then holds the
   * lower-case letter. A letter put back while its tile stays in view waits for the next time.
   */
  private void spawn() {
    // One column left of the screen is included; only columns out of view last frame spawn.
    int first = Math.max(0, (this.scrollX - 16) >> 4);
    int last = (this.scrollX + screenWidth - 1) >> 4;
    for (int row = 0; row < this.tiles.length; row++) {
      for (int col = first; col <= last && col < this.tiles[row].length; col++) {
        char tile = this.tiles[row][col];
        if (tile >= 'A' && tile <= 'Z' && (col < this.viewFirst || col > this.viewLast)
            && spawnAt(tile, col * 16 - this.scrollX, row * 16, col, row)) {
          // Lower-cased ('A' to 'a') only when spawnAt took the letter, so an enemy with no free
          // slot is tried at its next entry into view.
          this.tiles[row][col] = (char) (tile + 32);
        }
      }
    }
    this.viewFirst = first;
    this.viewLast = last;
  }

  private boolean spawnAt(char tile, int x, int y, int col, int row) {
    int[] kind;
    // Element letters come first; a letter in neither list stays capital.
    int element = ELEMENT_LETTERS.indexOf(tile);
    if (element >= 0) {
      kind = ELEMENT_KINDS[element];
      addElement(new GameElement(x + kind[1], y + kind[2], kind[3], kind[4], kind[5], kind[6],
          false, kind[0], col, row, this));
      return true;
    }
    int enemy = ENEMY_LETTERS.indexOf(tile);
    if (enemy < 0) {
      return false;
    }
    kind = ENEMY_KINDS[enemy];
    for (int i = 0; i < this.enemies.length; i++) {
      if (this.enemies[i] == null) {
        // Flyers and bats keep to the air; the rest stand on the bottom of their tile.
        int top = (kind[2] == 24) ? y : y + 16 - kind[2];
        this.enemies[i] = new Enemy(x, top, kind[1], kind[2], -1, kind[3], kind[0], kind[4],
            kind[5], this, col, row, tile);
        return true;
      }
    }
    return false;
  }

  private void drawTiles(Graphics g) {
    g.setColor(0x5080C0);
    g.fillRect(0, 0, screenWidth, this.screenHeight);
    for (int row = 0; row < this.tiles.length; row++) {
      // One column past the right edge covers a partial tile; letters and '.' draw nothing.
      for (int col = this.scrollX >> 4; col <= (this.scrollX + screenWidth) >> 4
          && col < this.tiles[row].length; col++) {
        int x = col * 16 - this.scrollX;
        int y = row * 16;
        switch (this.tiles[row][col]) {
          case '#':
            g.setColor(0x6B4A2A);
            g.fillRect(x, y, 16, 16);
            break;
          case '~':
            g.setColor(0xA07840);
            g.fillRect(x, y, 16, 5);
            break;
          case '|':
            g.setColor(0x7A5A20);
            g.drawLine(x + 3, y, x + 3, y + 15);
            g.drawLine(x + 12, y, x + 12, y + 15);
            g.drawLine(x + 3, y + 8, x + 12, y + 8);
            break;
          case '-':
            g.setColor(0x404040);
            g.fillRect(x, y + 2, 16, 3);
            break;
          case '\\':
            g.setColor(0x6B4A2A);
            g.fillTriangle(x, y, x, y + 16, x + 16, y + 16);
            break;
          case '/':
            g.setColor(0x6B4A2A);
            g.fillTriangle(x + 16, y, x + 16, y + 16, x, y + 16);
            break;
        }
      }
    }
  }

  /** Health, score, the current weapon's ammo and the level number. */
  private void drawStatus(Graphics g) {
    int ammo = 0;
    if (this.hero.weaponType == 1) {
      ammo = this.bowAmmo;
    } else if (this.hero.weaponType == 2) {
      ammo = this.heavyBowAmmo;
    } else if (this.hero.weaponType == 3) {
      ammo = this.fireballAmmo;
    }
    g.setColor(0xFFFFFF);
    g.drawString("HP " + this.health + " SC " + this.score + " AM "
        + (this.hero.weaponType == 0 ? "-" : String.valueOf(ammo)) + " L" + level, 2, 2,
        Graphics.TOP | Graphics.LEFT);
  }
}
