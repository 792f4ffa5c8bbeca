/*
 * Plays the game without a screen, one frame at a time, and checks what the player would see
 * happen: walking, jumping, fighting, climbing, traps, pickups and changes of level. Each test
 * starts from a fresh Game on level 1. Most tests then swap in a small map through map(), drive
 * Game.frame through frames() and tap(), and read the hero, the enemies, the tiles and the score.
 * Keys and the level number are static in Game, so start() resets them before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/** Runs the game headless, frame by frame, through a Graphics that draws nothing. */
public class GameTest {
  /**
   * Overrides the drawing calls with empty bodies, so Game.frame can draw every frame while
   * nothing is shown.
   */
  static class NullGraphics extends Graphics {
    public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x,
        int y, int anchor) {
    }

    public void drawImage(Image image, int x, int y, int anchor) {
    }

    public void setColor(int rgb) {
    }

    public void setStrokeStyle(int style) {
    }

    public void fillRect(int x, int y, int w, int h) {
    }

    public void drawRect(int x, int y, int w, int h) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    }

    public void drawString(String s, int x, int y, int anchor) {
    }
  }

  private final Graphics g = new NullGraphics();
  private Game game;

  @Before
  public void start() {
    Game.level = 1;
    // Clears every held key bit left over from an earlier test. It also sets every released bit,
    // which the first frame sees and then clears at its end.
    Game.release(0xFFFF);
    // Loads the level-1 file but runs no frame, so no letter on that map has come to life yet.
    game = new Game(176, 176);
  }

  /** Rows 0 to 8 as given, rows 9 and 10 ground; the hero stands at x 32 when there is ground. */
  private void map(String... rows) {
    // Builds an 11-row, 40-column map. A given row is padded with '#' if it is row 9 or 10 and
    // with '.' above that. For example, a pit row "..........", given as row 9, becomes ten open
    // columns followed by ground.
    char[][] tiles = new char[11][];
    for (int r = 0; r < 11; r++) {
      String row = r < rows.length ? rows[r] : "";
      if (r >= 9 && row.length() == 0) {
        row = "########################################";
      }
      while (row.length() < 40) {
        row += r >= 9 ? '#' : '.';
      }
      tiles[r] = row.toCharArray();
    }
    game.tiles = tiles;
    game.hero.posX = 32;
    // Row 9 starts at y 144, so the hero's feet rest on the ground. With the 38-pixel hero this is
    // y 106, the value the jump tests expect.
    game.hero.posY = 144 - game.hero.height;
    // viewFirst and viewLast are still -1 from loadLevel, so this frame brings every letter in
    // view to life.
    frames(1);
  }

  private void frames(int n) {
    for (int i = 0; i < n; i++) {
      game.frame(g);
    }
  }

  /**
   * The pressed bit lasts for one frame only. The release then marks the key released, which the
   * next frame sees before it clears that bit.
   */
  private void tap(int bit) {
    Game.press(bit);
    frames(1);
    Game.release(bit);
  }

  /**
   * Returns the first live enemy of that type, or null. Game.frame empties a dead enemy's slot, so
   * null also means "killed and removed".
   */
  private Enemy enemy(int type) {
    for (int i = 0; i < game.enemies.length; i++) {
      if (game.enemies[i] != null && game.enemies[i].type == type) {
        return game.enemies[i];
      }
    }
    return null;
  }

  // The build, the start and the frame loop

  @Test
  public void level1LoadsWithTheHeroStandingOnTheGround() {
    assertEquals(11, game.tiles.length);
    frames(3);
    assertTrue(Game.onGround);
    assertEquals(144, game.hero.posY + game.hero.height);
    assertEquals(0, game.hero.action);
  }

  @Test
  public void phoneKeysBecomeTheBitsTheHeroReads() {
    // Checks one arrow code, one digit and FIRE. '7' is mapped to no bit.
    assertEquals(4, GameCanvas.keyBit(-4));
    assertEquals(64, GameCanvas.keyBit('4'));
    assertEquals(256, GameCanvas.keyBit(-5));
    assertEquals(2, GameCanvas.keyBit('3'));
    assertEquals(2048, GameCanvas.keyBit('0'));
    assertEquals(0, GameCanvas.keyBit('7'));
  }

  @Test
  public void holdingRightWalksAndScrollsWithTheHeroKeptAtItsScreenX() {
    map();
    Game.press(4);
    frames(20);
    assertEquals(1, game.hero.action);
    assertTrue(game.scrollX > 0);
    assertEquals(game.heroScreenX, game.hero.posX);
    Game.release(4);
    frames(2);
    assertEquals(0, game.hero.action);
  }

  @Test
  public void aJumpLeavesTheGroundAndLandsBackOnIt() {
    map();
    tap(1);
    int lowest = game.hero.posY;
    for (int i = 0; i < 6; i++) {
      frames(1);
      lowest = Math.min(lowest, game.hero.posY);
    }
    assertTrue(lowest < 106);
    frames(15);
    assertEquals(106, game.hero.posY);
    assertEquals(0, game.hero.action);
  }

  @Test
  public void aWallStopsTheWalkingHero() {
    map("", "", "", "", "", "........#", "........#", "........#", "........#");
    Game.press(4);
    frames(30);
    // The wall starts at column 8, x 128. The hero is stopped with its right edge against that x.
    assertEquals(128, game.hero.posX + game.scrollX + game.hero.halfWidth);
  }

  @Test
  public void downCrouchesAndThreeJumpsForwardToTheRight() {
    map();
    Game.press(16);
    frames(2);
    assertEquals(8, game.hero.action);
    Game.release(16);
    frames(2);
    int x = game.hero.posX + game.scrollX;
    tap(2);
    frames(12);
    assertTrue(game.hero.posX + game.scrollX >= x + 32);
    assertEquals(106, game.hero.posY);
  }

  // Enemies, weapons, damage and death

  @Test
  public void theSwordKillsASwordsmanForOneHundred() {
    map("", "", "", "", "", "", "", "", ".....A");
    assertEquals(0, enemy(0).type);
    tap(256);
    frames(5);
    assertEquals(100, game.score);
    frames(30);
    assertEquals(null, enemy(0));
    // Spawning turned 'A' into 'a'. After the death nothing puts the capital back.
    assertEquals('a', game.tiles[8][5]);
  }

  @Test
  public void anArcherShootsAndItsBoltCostsHealth() {
    map("", "", "", "", "", "", "", "", "........B");
    frames(30);
    assertTrue(game.health < 20);
  }

  @Test
  public void theSwordDestroysAnEnemyBolt() {
    map();
    // A 3x3 element of type 1, placed where the sword swing reaches it.
    GameElement bolt = new GameElement(60, 110, 3, 3, 0, 0, false, 1, 0, 0, game);
    game.addElement(bolt);
    game.hero.action = 26;
    game.hero.frame = 3;
    frames(1);
    assertTrue(bolt.finished);
    assertEquals(20, game.health);
  }

  @Test
  public void anArrowKillsAnArcher() {
    map("", "", "", "", "", "", "", "", "........B");
    tap(2048);
    assertEquals(1, game.hero.weaponType);
    tap(256);
    // loadLevel starts the bow with 10 arrows, so one shot leaves 9.
    assertEquals(9, game.bowAmmo);
    frames(6);
    assertTrue(enemy(1).dying);
    assertEquals(100, game.score);
  }

  @Test
  public void theHeavyBowGrabsANearbySwordsman() {
    map("", "", "", "", "", "", "", "", "...A");
    // With no arrows, the first press of '0' skips the bow and lands on weapon 2.
    game.bowAmmo = 0;
    tap(2048);
    assertEquals(2, game.hero.weaponType);
    tap(256);
    assertEquals(35, game.hero.action);
    // The grabbed swordsman is counted as type 5 from here on. No heavy-bow ammo is spent on it.
    assertEquals(5, enemy(5).type);
    assertEquals(5, game.heavyBowAmmo);
    frames(30);
    assertEquals(null, enemy(5));
    assertEquals(100, game.score);
  }

  @Test
  public void keyZeroCyclesTheWeaponsThatHaveAmmo() {
    map();
    // With the heavy bow empty, '0' goes from weapon 0 to 1, then 3, then back to 0. Once every
    // weapon is empty it stays on 0.
    game.heavyBowAmmo = 0;
    tap(2048);
    assertEquals(1, game.hero.weaponType);
    tap(2048);
    assertEquals(3, game.hero.weaponType);
    tap(2048);
    assertEquals(0, game.hero.weaponType);
    game.bowAmmo = 0;
    game.fireballAmmo = 0;
    tap(2048);
    assertEquals(0, game.hero.weaponType);
  }

  @Test
  public void theLastFireballIsThrownBeforeTheWeaponDropsBack() {
    map("", "", "", "", "", "", "", "", "......A");
    game.bowAmmo = 0;
    game.heavyBowAmmo = 0;
    game.fireballAmmo = 1;
    tap(2048);
    tap(256);
    assertEquals(3, game.hero.weaponType);
    frames(15);
    assertEquals(100, game.score);
    assertEquals(0, game.hero.weaponType);
  }

  @Test
  public void theHurtPeriodEnds() {
    map();
    game.hero.hurt = true;
    // map() has already run one frame. hurtTimer ends the hurt state on the 16th frame it counts,
    // so the hero is still hurt after 5 frames and no longer hurt after 20.
    frames(5);
    assertTrue(game.hero.hurt);
    frames(15);
    assertFalse(game.hero.hurt);
  }

  @Test
  public void noHealthKillsTheHeroAndTheLevelStartsAgainAsItBegan() {
    frames(1);
    // Writing a lower-case letter marks that tile as already used. Reloading from the file should
    // bring the capital back.
    game.tiles[8][8] = 'y';
    game.score = 30;
    game.health = 0;
    frames(1);
    assertEquals(5, game.hero.action);
    frames(15);
    assertEquals(9, Game.gameState);
    frames(32);
    assertEquals(2, Game.gameState);
    assertEquals(20, game.health);
    assertEquals('Y', game.tiles[8][8]);
    // loadLevel resets health, ammo and the map, but not the score.
    assertEquals(30, game.score);
    assertEquals(0, game.hero.action);
  }

  // Getting around

  /** Drops the hero beside a wall four tiles high, right held, and lets it take the ledge. */
  private void hangFromALedge() {
    // A block of wall fills columns 4 to 7 of rows 5 to 8. Its top is at y 80 and its left side at
    // x 64. The hero is dropped beside it in the falling action, with right held.
    map("", "", "", "", "", "....####", "....####", "....####", "....####");
    game.hero.posX = 40;
    game.hero.posY = 40;
    game.hero.action = 6;
    Game.press(4);
    frames(5);
    Game.release(4);
  }

  @Test
  public void aFallingHeroHangsFromALedgeAndPullsUpOntoIt() {
    hangFromALedge();
    assertEquals(3, game.hero.action);
    assertEquals(80, game.hero.posY);
    // The hero's right edge rests against the wall's left side at x 64.
    assertEquals(64, game.hero.posX + game.hero.halfWidth);
    tap(1);
    assertEquals(16, game.hero.action);
    frames(8);
    assertEquals(80, game.hero.posY + game.hero.height);
    assertTrue(game.hero.posX >= 64);
    assertEquals(0, game.hero.action);
  }

  @Test
  public void theHangTimerDropsTheHero() {
    hangFromALedge();
    frames(17);
    assertTrue(game.hero.action != 3 && game.hero.posY > 80);
  }

  @Test
  public void theRopeIsGrabbedSwungAndLeaptFrom() {
    // 'R' selects the element kind of type 12. It is placed 8 right and 40 down from its tile, so
    // at x 88, y 40, 34 by 44 pixels, which the falling hero at x 84, y 50 overlaps.
    map(".....R");
    game.hero.posX = 84;
    game.hero.posY = 50;
    game.hero.action = 6;
    frames(1);
    assertEquals(30, game.hero.action);
    int x = game.hero.posX;
    frames(4);
    assertTrue(game.hero.posX != x);
    tap(4);
    assertEquals(2, game.hero.action);
    frames(1);
    assertTrue(game.hero.action != 30);
  }

  @Test
  public void aJumpOntoALadderTakesHoldAndUpClimbs() {
    map("", "", "", "....|", "....|", "....|", "....|", "....|", "....|");
    game.hero.posX = 60;
    frames(1);
    tap(1);
    frames(1);
    assertEquals(36, game.hero.action);
    int y = game.hero.posY;
    tap(1);
    frames(8);
    assertTrue(game.hero.posY < y);
    y = game.hero.posY;
    tap(16);
    assertEquals(y + 16, game.hero.posY);
  }

  @Test
  public void aJumpToAPoleSpinsAndASideKeyLaunches() {
    // measure() snaps a hero that is in the air onto the '-' tile's row and centres the hero on
    // its column.
    map("", "", "", "", "", "....-");
    game.hero.posX = 62;
    frames(1);
    tap(1);
    frames(3);
    assertEquals(28, game.hero.action);
    int x = game.hero.posX + game.scrollX;
    tap(4);
    assertEquals(29, game.hero.action);
    frames(3);
    assertTrue(game.hero.posX + game.scrollX > x);
  }

  @Test
  public void aSlopeSlidesTheHeroDownToItsEnd() {
    // Four '\' tiles step down from column 4, row 5 to column 7, row 8. Below them the ground at y
    // 144 starts.
    map("", "", "", "", "", "####\\", "####.\\", "####..\\", "####...\\");
    game.hero.posX = 52;
    game.hero.posY = 80 - game.hero.height;
    frames(1);
    Game.press(4);
    frames(3);
    Game.release(4);
    assertEquals(9, game.hero.action);
    frames(20);
    assertEquals(0, game.hero.action);
    assertEquals(144, game.hero.posY + game.hero.height);
    assertTrue(game.hero.posX + game.scrollX > 112);
  }

  @Test
  public void runningUpARampFollowsItsSurfaceOntoTheBlockAndLettingGoSlidesBack() {
    // Three '/' tiles rise from column 4, row 8 to column 6, row 6. Next to them is a block whose
    // top is at y 96, starting at x 112.
    map("", "", "", "", "", "", "....../####", "...../.####", "..../..####");
    game.hero.posX = 30;
    Game.press(4);
    frames(7);
    Game.release(4);
    frames(1);
    assertEquals(9, game.hero.action);
    frames(10);
    Game.press(4);
    frames(14);
    assertEquals(96, game.hero.posY + game.hero.height);
    assertTrue(game.hero.posX + game.scrollX >= 112);
  }

  @Test
  public void aCrumblingBridgeGivesWayUnderTheHero() {
    // This map gives all 11 rows, so no ground is added below the bridge. Row 9 has '~' in columns
    // 1 to 6, with open air under it in row 10.
    map("", "", "", "", "", "", "", "", "", "#~~~~~~##", "#.......#");
    game.hero.posX = 40;
    frames(1);
    assertTrue(Game.onGround);
    frames(12);
    assertEquals('@', game.tiles[9][3]);
    frames(6);
    assertTrue(game.hero.posY > 106);
  }

  @Test
  public void fallingIntoAPitEndsInTheRestart() {
    // Only columns 0 to 9 are open, and the hero at x 32 falls through them. Once below y 176 the
    // hero's action becomes 12.
    map("", "", "", "", "", "", "", "", "", "..........", "..........");
    frames(10);
    assertEquals(12, game.hero.action);
    frames(70);
    assertEquals(9, Game.gameState);
  }

  @Test
  public void fireWithAWallInFrontRecoilsInsteadOfShooting() {
    // The wall in column 3 is right in front of the hero, so attackBlocked is set and no arrow is
    // used.
    map("", "", "", "", "", "", "", "...#", "...#");
    tap(2048);
    tap(256);
    assertEquals(7, game.hero.action);
    assertEquals(10, game.bowAmmo);
  }

  // Traps, pickups and levels

  @Test
  public void aFlyerThatFliesOffIsNotBackWhileItsTileIsInView() {
    // 'C' has the 24-pixel height, so the flyer spawns at the top of its tile. Its capital letter
    // is back in the tile, but spawn() skips the tile while its column stays in view.
    map("", "", "", "", "", "", "...C");
    frames(60);
    assertEquals('C', game.tiles[6][3]);
    assertEquals(null, enemy(2));
  }

  @Test
  public void aPickupAddsTen() {
    // 'Y' becomes an 8x16 element of type 24 at x 36, y 136, which overlaps the standing hero.
    map("", "", "", "", "", "", "", "", "..Y");
    frames(2);
    assertEquals(10, game.score);
  }

  @Test
  public void aPickupLeftBehindKeepsItsTileAndIsThereOnTheWayBack() {
    map("", "", "", "....Y");
    Game.press(4);
    frames(30);
    Game.release(4);
    frames(10);
    assertEquals('y', game.tiles[3][4]);
    Game.press(64);
    frames(30);
    game.hero.posX = 64;
    game.hero.posY = 48;
    frames(1);
    assertEquals(10, game.score);
  }

  @Test
  public void theLoopingElementRunsThroughItsFrames() {
    final boolean[] lastFrameDrawn = new boolean[1];
    // 'N' becomes a 39x25 element of type 13. The recorder waits for the main-sheet sprite drawn
    // from x 129.
    map("", "", "", "", "", "......N");
    Graphics recorder = new NullGraphics() {
      public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x,
          int y, int anchor) {
        lastFrameDrawn[0] |= image == Game.mainSheet && sx == 129 && w == 39 && h == 25;
      }
    };
    for (int i = 0; i < 5; i++) {
      game.frame(recorder);
    }
    assertTrue(lastFrameDrawn[0]);
  }

  @Test
  public void aDeadlyFloorKills() {
    // 'X' at column 3 becomes a 16x16 element of type 10, which the standing hero touches. With
    // health at 0, applyWorldRules switches the hero to action 5.
    map("", "", "", "", "", "", "", "", "...X");
    frames(2);
    assertEquals(0, game.health);
    assertEquals(5, game.hero.action);
  }

  @Test
  public void theColumnHurtsAtItsFoot() {
    // 'I' becomes a 16-wide, zero-high element of type 8, with velY 4, at the foot of the column.
    map("", "....####", "....####", "....####", "....I");
    game.hero.posX = 60;
    frames(20);
    assertEquals(13, game.health);
  }

  @Test
  public void walkingOffTheRightEndLoadsTheNextLevelAndTheLastLeadsToTheFirst() {
    // Puts the hero's map x at the map's width, which makes Game.frame load the next level.
    game.hero.posX = game.tiles[0].length * 16 - game.scrollX;
    frames(1);
    assertEquals(2, Game.level);
    Game.level = 11;
    game.loadLevel();
    game.hero.posX = game.tiles[0].length * 16 - game.scrollX;
    frames(1);
    // The test expects no file after level 11, so loadLevel falls back to level 1.
    assertEquals(1, Game.level);
  }

  @Test
  public void level11StartsWithTheBowAndRightWalks() {
    // loadLevel gives level 11 the bow and starts the hero in action 11 at frame 1.
    Game.level = 11;
    game.loadLevel();
    assertEquals(1, game.hero.weaponType);
    assertEquals(11, game.hero.action);
    Game.press(4);
    frames(10);
    assertEquals(10, game.hero.action);
    assertTrue(game.scrollX > 0);
  }
}
