/*
 * Drives the player character as a per-update state machine keyed on the action code. update()
 * first runs updateHero(), which turns Game key state into action changes and motion setup. It
 * then advances position, jump steps and animation frame for the resulting action, and finally
 * derives spriteIndex from animId and frame. draw() blits that spriteIndex from the static
 * heroImages sheets, taking the source rectangle from frameRects and a facing-specific pixel
 * offset from frameOffsetsRight or frameOffsetsLeft. Ammo counts, hangTimer, ledge coordinates,
 * attackPower, health and gameState live on the owning Game and are read and written here, and
 * projectiles are handed to it as GameElements.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero {
  /**
   * The owning game, dereferenced throughout update() and draw() for key-independent state such as
   * ammo, ledge position, hangTimer, health, attackPower, gameState and the enemy list.
   */
  private Game game;
  /**
   * World position in pixels. draw() adds the per-frame offset pair from the facing's offset table
   * and passes anchor 0, so this is a reference point shared by all frames, not the corner of any
   * one sprite.
   */
  public int posX;
  public int posY;
  /**
   * Used only to place the hero's screen column in game.heroScreenX and to start the health bar at
   * posX + 2 * halfWidth.
   */
  public int halfWidth;
  /**
   * Subtracted from posY when the ledge pull-up (action 16) completes, so the hero ends standing
   * on top of the ledge.
   */
  public int height;
  /**
   * updateHero only ever stores 1 or -1 here. Horizontal steps multiply by it, and the value 1
   * selects transform 0 and frameOffsetsRight while any other value selects transform 2 and
   * frameOffsetsLeft.
   */
  public  byte facing = (byte) 1;
  /**
   * Frame number inside the current animation; update() ends by setting spriteIndex to
   * frameIndexBase[animId] + frame. Actions that start at -1 let their first increment land on
   * frame 0.
   */
  public  byte frame;
  /**
   * Bow aim, clamped to 1..3 by updateHero. Bow stances copy it into frame each update, and that
   * frame then picks the launch angle (0, 25 or 60) and the arm layer drawn.
   */
  public  byte aimLevel = (byte) 1;
  /**
   * General sub-frame counter whose meaning depends on the action: idle pacing, landing delay,
   * recoil pacing, death timers, and the pole-roll rotation cycle.
   */
  public int frameTick;
  /**
   * Row index: frameRects holds four shorts (x, y, width, height) per row and each offset table
   * holds two bytes (dx, dy) per row.
   */
  public  byte spriteIndex;
  /**
   * Horizontal pixels added per update, times facing, during jumps, falls and the roll jump;
   * falling (action 6) resets it to 0 unless a direction key is held.
   */
  public  byte moveStep;
  /**
   * Used only by action 12: it rises once every nine updates and, once past 6, the game is
   * switched to state 9.
   */
  public  byte deathCounter;
  /**
   * stepCount counts 8-pixel rises and stepLimit caps them, so a jump climbs 8 * stepLimit pixels.
   * For example, a jump from idle starts with limit 2 (16 px), but holding key code 1 can raise it
   * to 4 (32 px) before the rise ends.
   */
  public int stepCount;
  public int stepLimit;
  /**
   * Set once stepCount reaches stepLimit; the rising actions test it on the next update to switch
   * to a fall or landing.
   */
  public boolean moveFinished;
  /**
   * Index into frameIndexBase, choosing which block of frames the current frame counts within.
   */
  public  byte animId = (byte) 0;
  /**
   * Consumed at the end of update(): when set, game.health drops by 2 and the flag is cleared, so
   * each setting costs exactly 2 health.
   */
  public boolean damagePending = false;
  /**
   * Drives the three-frame lead-in of the climbing jump (action 38); once frame wraps back to 1 it
   * becomes false and stays so.
   */
  private boolean alternateFrame;
  private byte drawPhase = (byte) 0;
  /**
   * When true, draw() adds a red bar beside the hero after the sprite.
   */
  public boolean showHpBar = false;
  /**
   * 0 means no ammo-backed weapon; 1, 2 and 3 are tied to game.bowAmmo, game.heavyBowAmmo and
   * game.fireballAmmo respectively and map to stance actions 11, 31 and 32.
   */
  public byte weaponType = (byte) 0;
  /**
   * Transform argument for drawRegion. update() sets it to 0 or the mirror value 2 from facing
   * before the action switch, and the pole-roll actions then overwrite it from rollTransforms.
   */
  private byte transform;
  /**
   * Set from rollOffsetModes only while spinning on the pole (action 28) and cleared to 0 when the
   * roll jump starts; draw() reads it only in action 28.
   */
  private byte offsetMode;
  /**
   * Marks that a shot was released. The bow stances clear it at the start of each updateHero pass,
   * while the fireball stance keeps it set until update() spawns the fireball.
   */
  public boolean shotFired;
  /**
   * Phase of the grab sequence (actions 35 and 14), stepping 0 to 4 and back to 0 when the hero
   * returns to idle.
   */
  private byte grabPhase;
  /**
   * In the pole-roll, swing and falling actions (28, 30, 6), switches the hero into a hurt drop of
   * 8 pixels per update that ends in the death action 5.
   */
  public boolean hurt;
  /**
   * Current state of the hero state machine; updateHero reads it to interpret keys, and update()
   * switches on it to move and animate.
   */
  public  byte action = (byte) 0;
  /**
   * Index into heroImages of the sheet that frameRects coordinates refer to for the current frame.
   */
  public  byte imageId;
  /**
   * Shared across all heroes and filled by loadImages(); draw() indexes it with imageId.
   */
  public static Image[] heroImages;
  /**
   * Width in pixels of the filled part of the health bar, drawn inside a 25-pixel outline.
   */
  public  byte hpBarWidth = (byte) 10;
  /**
   * drawRegion position-correction modes for the pole roll: row 0 is used when facing is 1 and row
   * 1 otherwise, and the column is (frameTick % 8) >> 1, so each entry lasts two roll ticks.
   */
  private  byte[][] rollOffsetModes = new byte[][] {
      new byte[] { 24, 20, 36, 40 }, new byte[] { 20, 24, 40, 36 } };
  /**
   * These are the drawRegion transform codes used by the pole roll, laid out the same way as
   * rollOffsetModes.
   */
  private  byte[][] rollTransforms = new byte[][] {
      new byte[] { 0, 6, 3, 5 }, new byte[] { 2, 7, 1, 4 } };
  /**
   * Per-row (dx, dy) pixel offsets added to posX and posY when facing is 1. For example, row 11
   * (jump frame 2) reads entries 22 and 23, giving (-2, 0).
   */
  private  byte[] frameOffsetsRight = new byte[] { 0, 0, 0, 1, -9, 11,
      -9, 12, -7, 13, -1, 12, -9, 11, -9, 11, -2, 12, -1, 0, -2, 0, -2,
      0, 0, 13, 0, 19, -1, 0, 0, 0, -1, -3, 18, 2, 9, 2, 15, -5, 8, -5, 4, -5,
      4, -5, 14, 10, 11, -1, 13, -10, 11, -3, 11, -3, 11, -4, 8, -5, 6, -20, 8,
      -25, 6, -38, -2, -19, -4, -2, 0, -11, 0, -1, 0, 8, -4, 1, -1, 11, -1, 39,
      -2, 5, -1, 3, -1, 1, -25, 19, -32, 16, -28, 17, -28, 17, -5, 0, 0, 0, 8,
      21, -2, 19, -7, 2, -6, -8, -20, 3, -20, 1, -3, -8, -3, -3, -5, 18, -5, 18,
      6, 8, 5, 9, 6, 8, -8, 5, -1, 5, 2, 5, -10, 0, -4, -10, -4, -1, -19, -3,
      -19, -3, 2, 12, 2, 12, -6, 14, 0, -1, -20, 6, 0, -9, 2, 20, -9, 13, -10,
      13, 4, 22, 7, 11, -23, -10, -41, 0, -34, 0, 0, 1, -33, 0, 0, 0, -13, 0,
      -16, -1, -4, -1, -15, -1, -1, 0, -2, -4, -1, -4, -1, -7, 3, -5, 1, -2, -1,
      -5, -1, -2, 0, -2, 0, 18, -8, 0, -8, 0, -2, -2, -2, -2, -2, -2, 0, 0, 0,
      0, -8, 1, -5, 2, -2, 3, -7, 2, -9, 1, -7, 2, -2, 3, -6, 3, -2, 10 };
  /**
   * These are the left-facing counterpart of frameOffsetsRight. They have the same layout and the
   * same length.
   */
  private  byte[] frameOffsetsLeft = new byte[] { 0, 0, 0, 1, -10, 11,
      -10, 9, -10, 10, -10, 11, -10, 10, -10, 10, -10, 11, 2, 0, -3, 0, -3,
      0, -1, 13, 3, 19, -6, 0, -8, 0, 1, -3, -6, 2, -10, 2, -8, -5, -9, -5, -7, -5,
      -7, -5, -12, 10, -9, -1, 3, -10, -1, -3, -1, -4, 0, -4, 0, -5, 5, -20, -6,
      -25, 5, -38, -12, -19, -6, -2, -22, -11, -44, -1, -44, 8, 0, 1, -5, 11,
      -35, 39, -3, 5, -3, 3, -1, 1, -25, 19, -32, 16, -28, 17, -28, 17, -5, 0, 0,
      0, 8, 21, -2, 19, -3, 2, -12, -8, -3, 3, -5, 1, -23, -8, -37, -1, -28, 19,
      -25, 19, 3, 11, -17, 12, 3, 11, -13, 8, -20, 8, -39, 8, -4, 1, -7, -9, -12,
      0, -5, -5, -5, -5, -18, 14, -12, 14, 0, 14, -5, -1, -3, 6, -25, -9, -3, 20,
      -3, 13, -3, 13, -24, 22, 7, 11, -23, -10, -41, 0, -34, 0, 0, 1, 3, 0, 0, 0,
      3, 0, -1, -1, -24, -1, -2, -1, -1, 0, -2, -4, -1, -4, -1, -7, 3, -5, 1, -2, -1,
      -5, -1, -2, 0, -2, 2, 18, -3, 0, -3, 0, -2, -2, -2, -2, -2, -2, 0, 0, 0,
      0, -3, 1, -2, 2, 0, 3, -1, 2, -3, 1, 1, 2, -1, 3, -1, 3, -3, 10 };
  /**
   * Source rectangles as (x, y, width, height) quadruples per spriteIndex within the image chosen
   * by imageId. For example, row 11 starts at entry 44 and is x 40, y 0, width 23, height 32.
   */
  public  short[] frameRects = new short[] {
      0, 0, 19, 53, 19, 1, 19, 52, 38, 11, 46, 42, 84, 11, 48, 42, 132, 10, 46, 43,
      178, 12, 40, 41, 218, 10, 48, 43, 266, 11, 48, 42, 314, 12, 41, 41, 0, 1, 17,
      31, 17, 5, 23, 27, 40, 0, 23, 32, 63, 7, 19, 25, 0, 3, 15, 19, 15, 3, 25, 19,
      40, 3, 26, 19, 66, 0, 18, 22, 0, 23, 6, 20, 7, 23, 19, 20, 26, 22, 11, 20,
      37, 22, 19, 20, 56, 22, 21, 10, 56, 32, 21, 15, 7, 44, 19, 4, 37, 42, 19, 10,
      77, 32, 9, 15, 0, 0, 14, 45, 14, 0, 15, 45, 29, 14, 14, 31, 43, 13, 17, 32,
      60, 13, 14, 32, 74, 14, 21, 31, 74, 14, 21, 31, 74, 14, 21, 31, 0, 9, 38, 60,
      38, 0, 50, 69, 88, 10, 72, 59, 160, 19, 72, 50, 0, 0, 22, 37, 30, 0, 22, 8,
      30, 9, 22, 8, 22, 4, 24, 33, 46, 2, 21, 35, 67, 0, 20, 37, 26, 7, 76, 56, 102,
      0, 82, 63, 0, 63, 77, 61, 77, 63, 79, 61, 156, 67, 36, 33, 0, 35, 26, 28, 156,
      100, 30, 24, 111, 3, 29, 41, 0, 10, 28, 37, 28, 0, 36, 47, 64, 11, 41, 36, 105,
      10, 43, 37, 148, 1, 44, 46, 63, 53, 65, 61, 128, 74, 53, 40, 181, 74, 61, 40,
      0, 117, 30, 50, 30, 118, 51, 49, 0, 117, 30, 50, 81, 114, 50, 53, 131, 114, 52,
      53, 183, 114, 70, 53, 0, 10, 38, 58, 38, 0, 35, 68, 73, 9, 40, 59, 113, 19, 49,
      49, 164, 19, 49, 49, 213, 22, 45, 46, 258, 22, 38, 46, 320, 14, 31, 38, 0, 23,
      33, 58, 33, 30, 51, 51, 84, 15, 48, 66, 132, 44, 29, 37, 132, 0, 40, 44, 172, 0,
      41, 44, 163, 46, 45, 35, 184, 47, 30, 28, 0, 0, 71, 87, 71, 7, 100, 80, 171, 1,
      82, 86, 283, 2, 26, 56, 0, 0, 38, 23, 38, 0, 18, 41, 1, 24, 27, 17, 48, 0, 18,
      43, 18, 0, 29, 36, 0, 0, 18, 41, 0, 4, 21, 54, 21, 0, 22, 58, 43, 10, 20, 48,
      63, 15, 21, 43, 84, 0, 22, 59, 106, 2, 23, 57, 129, 0, 22, 59, 151, 3, 23, 56,
      174, 3, 23, 56, 0, 4, 16, 20, 16, 2, 29, 22, 45, 2, 29, 22, 74, 0, 22, 24, 96,
      0, 22, 24, 96, 0, 22, 24, 0, 0, 18, 38, 18, 0, 18, 38, 36, 9, 29, 29, 65, 2, 25,
      36, 90, 3, 20, 35, 110, 2, 26, 36, 136, 9, 30, 29, 166, 2, 24, 36, 190, 3, 21,
      35, 211, 3, 25, 35, 236, 10, 23, 28 };
  /**
   * First row for each animId 0..25. For example, idle animId 24 starts at 107 so its frames 0 and
   * 1 are rows 107 and 108, and the run animId 25 starts at 109 so its frames 0..7 are rows
   * 109..116.
   */
  private  byte[] frameIndexBase = new byte[] { 0, 2, 9, 13, 26, 34,
      38, 41, 44, 51, 52, 60, 63, 66, 69, 73, 74, 81, 82, 85, 86, 89, 92, 101, 107,
      109 };

  /**
   * Only position, size, height, facing and the owning game are kept.
   */
  public Hero(int x, int y, int halfW, int height, int face, Game g) {
    this.game = g;
    this.posX = x;
    this.posY = y;
    this.halfWidth = halfW;
    this.height = height;
    // Every part of update() treats any facing other than 1 as the mirrored side, so callers pass
    // 1 or -1.
    this.facing = (byte) face;
  }

  /**
   * Must run before the first draw(). All loads share one try block, so a failing file stops
   * loading at that slot, leaving it and every later slot null, and the error is only printed.
   */
  public static void loadImages() {
    try {
      // Fifteen slots are allocated, but this method fills only those assigned below.
      heroImages = new Image[15];
      heroImages[0] = Image.createImage("/h_st_run.png");
      heroImages[1] = Image.createImage("/h_jump.png");
      heroImages[2] = Image.createImage("/h_bow_arrow.png");
      heroImages[3] = Image.createImage("/h_eg_hang.png");

      heroImages[5] = Image.createImage("/h_die.png");
      heroImages[7] = Image.createImage("/h_seq1.png");

      heroImages[11] = Image.createImage("/h_poleRoll.png");
      heroImages[12] = Image.createImage("/h_hang.png");

      heroImages[14] = Image.createImage("/h_fireball.png");
    } catch (Exception e) {
      System.out.println("Error in Hero Image Creation :" + e.toString());
    }
  }

  /**
   * Cycles the weapon 0 to 1 to 2 to 3 to 0, skipping any weapon whose ammo count is not positive,
   * and puts the hero into the matching stance at frame 1. For example, with only heavyBowAmmo
   * left, 0 goes to 2 (action 31), and the next call finds no fireballs and returns to 0 (action
   * 0).
   */
  private void equipWeapon() {
    try {
      // With all three counts at zero only weaponType is cleared; action and frame are left as
      // they were.
      if (this.game.bowAmmo > 0 || this.game.heavyBowAmmo > 0
          || this.game.fireballAmmo > 0) {
        switch (this.weaponType) {
          case 0:
            if (this.game.bowAmmo > 0) {
              this.weaponType = (byte) 1;
              this.action = (byte) 11;
              this.frame = (byte) 1;
              this.frameTick = 0;
            } else if (this.game.heavyBowAmmo > 0) {
              this.weaponType = (byte) 2;
              this.action = (byte) 31;
              this.frame = (byte) 1;
              this.frameTick = 0;
            } else {
              this.weaponType = (byte) 3;
              this.action = (byte) 32;
              this.frame = (byte) 1;
              this.frameTick = 0;
            }
            break;
          case 1:
            if (this.game.heavyBowAmmo > 0) {
              this.weaponType = (byte) 2;
              this.action = (byte) 31;
              this.frame = (byte) 1;
              this.frameTick = 0;
            } else if (this.game.fireballAmmo > 0) {
              this.weaponType = (byte) 3;
              this.action = (byte) 32;
              this.frame = (byte) 1;
              this.frameTick = 0;
            } else {
              this.weaponType = (byte) 0;
              this.action = (byte) 0;
              this.frame = (byte) 0;
              this.frameTick = 0;
            }
            break;
          case 2:
            if (this.game.fireballAmmo > 0) {
              this.weaponType = (byte) 3;
              this.action = (byte) 32;
              this.frame = (byte) 1;
              this.frameTick = 0;
            } else {
              this.weaponType = (byte) 0;
              this.action = (byte) 0;
              this.frame = (byte) 0;
              this.frameTick = 0;
            }
            break;
          // Leaving the last weapon always returns to no weapon, even when other ammo remains.
          case 3:
            this.weaponType = (byte) 0;
            this.action = (byte) 0;
            this.frame = (byte) 0;
            this.frameTick = 0;
            break;
        }

      } else {
        this.weaponType = (byte) 0;
      }
    } catch (Exception e) {
      System.out.println("err in setWeapon>>" + e);
    }
  }

  /**
   * Maps weaponType to its stance action. Callers set frame afterwards (0 for no weapon, 1
   * otherwise), which overrides the frame reset done here for type 3.
   */
  private void applyWeaponAction() {
    try {
      switch (this.weaponType) {
        case 0:
          this.action = (byte) 0;
          break;
        case 1:
          this.action = (byte) 11;
          break;
        case 2:
          this.action = (byte) 31;
          break;
        // The fireball stance also resets its cast animation and switches to its own sheet, slot
        // 14.
        case 3:
          this.action = (byte) 32;
          this.frame = (byte) 1;
          this.frameTick = 0;
          this.imageId = (byte) 14;
          break;
      }
    } catch (Exception e) {
      System.out.println("err in setWeaponAction>>" + e);
    }
  }

  /**
   * Input phase of each update: reads key state from Game and changes action plus the motion
   * parameters (stepLimit, moveStep, frame) that update() consumes later in the same call. It does
   * not move the hero, except for the snaps to the ledge position and small posY nudges that start
   * falls.
   */
  private void updateHero() {
    try {
      switch (this.action) {
        case 2:
          // holding the jump key raises the jump height
          if (Game.keyHeld(1) && this.stepLimit < 4) {
            this.stepLimit = this.stepLimit + 1;
          }
          break;
        case 34:
          if (Game.keyHeld(1) && this.stepLimit < 4) {
            this.stepLimit = this.stepLimit + 1;
          }
          break;

        // Running. A released direction drops the hero back to the weapon stance, but the held-key
        // checks that follow run in the same pass, so holding either direction keeps the run
        // going.
        case 1:
          if (Game.keyReleased(4) || Game.keyReleased(64)) {
            if (this.weaponType == 0) {
              applyWeaponAction();
              this.frame = (byte) 0;
            } else {
              applyWeaponAction();
              this.frame = (byte) 1;
            }
            this.frameTick = 0;
          }
          if (Game.keyHeld(4)) {
            this.action = (byte) 1;
            this.facing = (byte) 1;
          } else if (Game.keyHeld(64)) {
            this.action = (byte) 1;
            this.facing = (byte) -1;
          } else if (Game.keyPressed(16)) {
            this.action = (byte) 8;
          } else if (Game.keyPressed(256)) {
            // randomRange(26, 26) always yields 26, the attack action.
            this.action = (byte) Game.randomRange(26, 26);
            this.game.playSound(2);
            this.frame = -1;
          }
          // Key code 1 while running starts a forward jump (action 34) of three 8-pixel rises,
          // stepping 8 pixels per update.
          if (Game.keyPressed(1)) {
            this.action = (byte) 34;
            this.frame = -1;
            this.stepLimit = 3;
            this.stepCount = 0;
            this.moveFinished = false;

            this.moveStep = (byte) 8;
          }
          break;
        // Action 8 lasts only while key code 16 is held; releasing it or pressing key code 1
        // returns to the weapon stance.
        case 8:
          if ((Game.keyReleased(16) || Game.keyPressed(1))) {
            if (this.weaponType == 0) {
              this.applyWeaponAction();
              this.frame = 0;
            } else {
              this.applyWeaponAction();
              this.frame = 1;
            }
            this.frameTick = 0;
          }
          break;
        // Airborne steering: moveStep is cleared each update and set to 4 only while a direction
        // key is held, so the fall drifts 4 pixels per update in the held direction.
        case 6:
          this.moveStep = 0;
          if (Game.keyHeld(4) || Game.keyHeld(2)) {
            // Near a ledge, any direction grabs it: the hero snaps to game.ledgeX/ledgeY and
            // enters the hang (action 3).
            if (Game.nearLedge) {
              this.action = (byte) 3;
              this.posX = this.game.ledgeX;
              this.posY = this.game.ledgeY;
              this.frame = -1;
            }
            this.facing = (byte) 1;
            this.moveStep = (byte) 4;
          } else if (Game.keyHeld(64) || Game.keyHeld(128)) {
            if (Game.nearLedge) {
              this.action = (byte) 3;
              this.posX = this.game.ledgeX;
              this.posY = this.game.ledgeY;
              this.frame = -1;
            }
            this.facing = (byte) -1;
            this.moveStep = (byte) 4;
          }
          break;
        // Hanging. Key code 1 either pulls up (action 16) when a ledge is still reported or starts
        // the climb animation (action 4). Key code 16 or 16 updates of hangTimer drop the hero.
        case 3:
          if (Game.keyPressed(1)) {
            if (Game.nearLedge) {
              this.action = (byte) 16;
              this.posX = this.game.ledgeX;
              this.posY = this.game.ledgeY;
            } else {
              this.action = (byte) 4;
              this.frame = (byte) 0;
            }
          } else if (Game.keyPressed(16) || this.game.hangTimer == 16) {
            this.action = (byte) 6;
            this.posY = this.posY + 4;
          } else if ((this.facing > 0 && Game.keyPressed(64))) {
            this.action = (byte) 34;
            this.facing = -1;
            this.frame = -1;
            this.stepLimit = 4;
            this.stepCount = 0;
            this.moveStep = (byte) 4;
            this.moveFinished = false;
          } else if (this.facing < 0 && Game.keyPressed(4)) {
            this.action = (byte) 34;
            this.facing = 1;
            this.frame = -1;
            this.stepLimit = 4;
            this.stepCount = 0;
            this.moveStep = (byte) 4;
            this.moveFinished = false;
          }
          System.out.println("=================================" + this.spriteIndex);
          break;
        // Idle. A pressed direction only turns the hero, while a held direction starts running.
        // The later jump, attack and weapon checks can still override the action chosen here.
        case 0:
          if (Game.keyPressed(4)) {
            this.facing = (byte) 1;
          } else if (Game.keyPressed(64)) {
            this.facing = (byte) -1;
          } else if (Game.keyHeld(4)) {
            this.action = (byte) 1;
            this.facing = (byte) 1;
          } else if (Game.keyHeld(64)) {
            this.action = (byte) 1;
            this.facing = (byte) -1;
          } else if (Game.keyPressed(16)) {
            this.action = (byte) 8;
          }

          // Standing jump: action 2 rises only, with no horizontal step. Released at once, it
          // climbs 2 * 8 = 16 px. Held, the action-2 handler adds one to stepLimit per update up
          // to 4, so a full hold climbs 32 px.
          if (Game.keyPressed(1)) {
            this.action = (byte) 2;
            this.frame = -1;
            this.stepLimit = 2;
            this.stepCount = 0;
            this.moveStep = (byte) 8;
            this.moveFinished = false;
          } else if (Game.keyPressed(2)) {
            if (this.facing == 1) {
              this.action = (byte) 34;
              this.frame = -1;
              this.stepLimit = 3;
              this.stepCount = 0;
              this.moveFinished = false;
              this.facing = (Game.keyPressed(2) ? (byte) 1 : (byte) -1);
              this.moveStep = (byte) 8;
            } else {
              this.facing = 1;
            }
          } else if (Game.keyPressed(128)) {
            if (this.facing == -1) {
              this.action = (byte) 34;
              this.frame = -1;
              this.stepLimit = 3;
              this.stepCount = 0;
              this.moveFinished = false;
              this.facing = (Game.keyPressed(2) ? (byte) 1 : (byte) -1);
              this.moveStep = (byte) 8;
            } else {
              this.facing = -1;
            }
          } else if (Game.keyPressed(256)) {
            if (!Game.attackBlocked) {
              this.action = (byte) 26;
              this.game.playSound(2);
              this.frame = -1;
              this.frameTick = 0;
            }
          } else if (Game.keyPressed(2048)) {
            equipWeapon();
          }
          break;
        case 11:
          // bow: switch weapon, change aim level or shoot
          shotFired = false;
          // Weapon switching is disabled on level 11 while holding the bow stance.
          if (Game.level != 11 && Game.keyPressed(2048)) {
            equipWeapon();
          } else if (Game.keyPressed(1)) {
            if (this.aimLevel < 3) {
              this.aimLevel = (byte) (this.aimLevel + 1);
            }
          } else if (Game.keyPressed(16)) {
            if (this.aimLevel > 1) {
              this.aimLevel = (byte) (this.aimLevel - 1);
            }
          } else if (!this.shotFired && Game.keyPressed(256)) {
            if (!Game.attackBlocked) {
              this.game.bowAmmo--;
              this.shotFired = true;
              // frame equals aimLevel here, because update() copies the aim into frame every
              // update while in this stance.
              switch (this.frame) {
                case 1:
                  // The fifth and sixth arguments come from Game.cos and Game.sin of the angle,
                  // scaled by 16 and shifted right by 9 bits. The horizontal part is multiplied by
                  // facing, and the vertical part is negated, so a positive sine yields a negative
                  // value.
                  this.game.addElement(new GameElement(
                      this.posX + ((this.facing > 0) ? 28 : -8), this.posY + 8, 3, 3,
                      (16 * Game.cos(0) >> 9) * this.facing,
                      -(16 * Game.sin(0) >> 9), false, 0,
                      0, 0, this.game));
                  break;
                case 2:
                  this.game.addElement(new GameElement(
                      (this.posX + ((this.facing > 0) ? 24 : -4)), (this.posY - 0), 3, 3,
                      (16 * Game.cos(25) >> 9) * this.facing,
                      -(16 * Game.sin(25) >> 9), false, 0,
                      0, 0, this.game));
                  break;
                case 3:
                  this.game.addElement(new GameElement(
                      (this.posX + ((this.facing > 0) ? 17 : 3)), (this.posY - 7), 3, 3,
                      (16 * Game.cos(60) >> 9) * this.facing,
                      -(16 * Game.sin(60) >> 9), false, 0,
                      0, 0, this.game));
                  break;
              }
              this.game.playSound(3);
            } else {
              this.action = 7;
              this.frame = 0;
              this.frameTick = 0;
            }
          }
          // On level 11 the stance has its own movement: key code 4 walks with the weapon (action
          // 10), key code 8 switches to action 15, and key code 2 jumps (action 23). Elsewhere, a
          // direction press runs if the hero already faces that way and otherwise turns.
          if (Game.level == 11 && (Game.keyPressed(4) || Game.keyHeld(4))) {
            this.action = (byte) 10;
            this.facing = (byte) 1;
          } else if (Game.level != 11) {
            if (Game.keyPressed(4)) {
              if (this.facing == 1) {
                this.action = (byte) 1;
                this.facing = (byte) 1;
              } else {
                this.facing = (byte) 1;
              }
            } else if (Game.keyPressed(64)) {
              if (this.facing == -1) {
                this.action = (byte) 1;
                this.facing = (byte) -1;
              } else {
                this.facing = (byte) -1;
              }
            }
          } else if (Game.keyPressed(8)) {
            this.action = (byte) 15;
          } else if (Game.keyPressed(2)) {
            this.action = (byte) 23;
            this.frame = -1;
            this.stepLimit = 2;
            this.stepCount = 0;
            this.moveStep = (byte) 8;
            this.moveFinished = false;
          }
          break;
        // Heavy-bow stance. It matches the bow stance except that a press first tries
        // grabNearbyEnemy, and a successful grab replaces the shot and spends no ammo.
        case 31:
          shotFired = false;
          if (Game.keyPressed(2048)) {
            equipWeapon();
          } else if (Game.keyPressed(1)) {
            if (this.aimLevel < 3) {
              this.aimLevel = (byte) (this.aimLevel + 1);
            }
          } else if (Game.keyPressed(16)) {
            if (this.aimLevel > 1) {
              this.aimLevel = (byte) (this.aimLevel - 1);
            }
          } else if (!this.shotFired && Game.keyPressed(256)) {
            if (Game.attackBlocked) {
              this.action = 7;
              this.frame = 0;
              this.frameTick = 0;
            } else if (this.grabNearbyEnemy()) {
              this.action = 35;
              this.frame = -1;
            } else {
              this.shotFired = true;
              this.game.heavyBowAmmo--;
              switch (this.frame) {
                case 1:
                  this.game.addElement(new GameElement(
                      this.posX + ((this.facing > 0) ? 39 : -12), this.posY + 12, 3, 3,
                      (16 * Game.cos(0) >> 9) * this.facing,
                      -(16 * Game.sin(0) >> 9), false, 0,
                      0, 0, this.game));
                  break;
                case 2:
                  this.game.addElement(new GameElement(
                      (this.posX + ((this.facing > 0) ? 36 : -9)), (this.posY - 1), 3, 3,
                      (16 * Game.cos(25) >> 9) * this.facing,
                      -(16 * Game.sin(25) >> 9), false, 0,
                      0, 0, this.game));
                  break;
                case 3:
                  this.game.addElement(new GameElement(
                      this.posX + ((this.facing > 0) ? 24 : 3), (this.posY - 10), 3, 3,
                      (16 * Game.cos(60) >> 9) * this.facing,
                      -(16 * Game.sin(60) >> 9), false, 0,
                      0, 0, this.game));
                  break;
              }
              this.game.playSound(3);
            }
          }
          if (Game.level == 11 && (Game.keyPressed(4) || Game.keyHeld(4))) {
            this.action = (byte) 10;
            this.facing = (byte) 1;
          } else if (Game.level != 11) {
            if (Game.keyPressed(4)) {
              if (this.facing == 1) {
                this.action = (byte) 1;
                this.facing = (byte) 1;
              } else {
                this.facing = (byte) 1;
              }
            } else if (Game.keyPressed(64)) {
              if (this.facing == -1) {
                this.action = (byte) 1;
                this.facing = (byte) -1;
              } else {
                this.facing = (byte) -1;
              }
            }
          } else if (Game.keyPressed(8)) {
            this.action = (byte) 15;
          } else if (Game.keyPressed(2)) {
            this.action = (byte) 23;
            this.frame = -1;
            this.stepLimit = 2;
            this.stepCount = 0;
            this.moveStep = (byte) 8;
            this.moveFinished = false;
          }
          break;
        // Ends on release of key code 8 or a press of key code 2, always returning to the bow
        // stance (action 11) whatever the weapon.
        case 15:
          if (Game.keyReleased(8) || Game.keyPressed(2)) {
            this.action = (byte) 11;
            this.frame = (byte) 1;
            this.frameTick = 0;
          }
          break;
        // Walk with the weapon on level 11: releasing key code 4 returns to the bow stance, and
        // key code 1 starts the action-23 jump.
        case 10:
          if (Game.keyReleased(4)) {
            this.action = (byte) 11;
            this.frame = (byte) 1;
            this.frameTick = 0;

          } else if (Game.keyHeld(4)) {
            this.action = (byte) 10;
            this.facing = 1;
          }
          if (Game.keyPressed(1)) {
            this.action = (byte) 23;
            this.frame = -1;
            this.stepLimit = 2;
            this.stepCount = 0;
            this.moveStep = (byte) 8;
            this.moveFinished = false;
          }
          break;
        // Swinging. Key code 1, 4 or 64 lets go: facing is kept when frame is 1 and reversed
        // otherwise. The hero is moved 32 pixels that way and starts a two-step rise (action 2) at
        // frame 0, so it rises on the first update.
        case 30:
          if ((Game.keyPressed(1) || Game.keyPressed(4) || Game.keyPressed(64))) {
            this.facing = (byte) (this.frame == 1 ? this.facing : -this.facing);
            this.moveStep = (byte) 3;
            if (this.facing == 1) {
              this.posX += 32;
            } else {
              this.posX -= 32;
            }

            this.action = (byte) 2;
            this.frame = (byte) 0;
            this.stepLimit = 2;
            this.stepCount = 0;
            this.moveFinished = false;
          } else if (Game.keyPressed(16)) {
            this.action = 6;
            this.frame = 0;
            this.moveStep = 0;
            this.posY += 4;
          }

          break;
        // Pole roll launch. moveStep is signed so that moveStep * facing is +8 for key code 4 and
        // -8 for key code 64 whatever the facing. For example, facing -1 with moveStep -8 gives +8
        // per update. The rise is four 8-pixel steps.
        case 28:
          if (Game.keyPressed(4)) {
            if (this.facing == 1) {
              this.moveStep = (byte) 8;
              this.action = (byte) 29;
              this.frame = (byte) -1;
              this.stepLimit = 4;
              this.stepCount = 0;
              this.moveFinished = false;
            } else {
              this.moveStep = (byte) -8;
              this.action = (byte) 29;
              this.frame = (byte) -1;
              this.stepLimit = 4;
              this.stepCount = 0;
              this.moveFinished = false;
            }
            this.frameTick = 0;
            this.offsetMode = 0;
          } else if (Game.keyPressed(64)) {
            if (this.facing == 1) {
              this.moveStep = (byte) -8;
              this.action = (byte) 29;
              this.frame = (byte) -1;
              this.stepLimit = 4;
              this.stepCount = 0;
              this.moveFinished = false;
            } else {
              this.moveStep = (byte) 8;
              this.action = (byte) 29;
              this.frame = (byte) -1;
              this.stepLimit = 4;
              this.stepCount = 0;
              this.moveFinished = false;
            }
            this.frameTick = 0;
            this.offsetMode = 0;
          }
          break;
        // Fireball stance. A press while key code 1 or 16 is also pressed this update is ignored,
        // and shotFired left set from an earlier press blocks a new shot until update() releases
        // the fireball.
        case 32:
          if (Game.keyPressed(2048)) {
            equipWeapon();
          } else if (!Game.keyPressed(1) && !Game.keyPressed(16) && !shotFired
              && Game.keyPressed(256)) {
            if (Game.attackBlocked) {
              action = 7;
              frame = 0;
              frameTick = 0;
            } else {
              this.shotFired = true;

              // Ammo is spent at the press, but the projectile itself is created by update() a few
              // updates later.
              this.game.fireballAmmo--;

              this.game.playSound(3);
            }
          }

          if (Game.level == 11 && (Game.keyPressed(4) || Game.keyHeld(4))) {
            this.action = (byte) 10;
            this.facing = (byte) 1;
          } else if (Game.level != 11) {
            if (Game.keyPressed(4)) {
              if (this.facing == 1) {
                this.action = (byte) 1;
                this.facing = (byte) 1;
              } else {
                this.facing = (byte) 1;
              }
            } else if (Game.keyPressed(64)) {
              if (this.facing == -1) {
                this.action = (byte) 1;
                this.facing = (byte) -1;
              } else {
                this.facing = (byte) -1;
              }
            }
          } else if (Game.keyPressed(8)) {
            this.action = (byte) 15;
          } else if (Game.keyPressed(2)) {
            this.action = (byte) 23;
            this.frame = -1;
            this.stepLimit = 2;
            this.stepCount = 0;
            this.moveStep = (byte) 8;
            this.moveFinished = false;
          }
          break;
        // Moving along a climbable surface: releasing a direction stops on it (action 36), while
        // holding one keeps moving and sets facing.
        case 37:
          if (Game.keyReleased(4) || Game.keyReleased(64)) {
            this.action = (byte) 36;
            this.frame = (byte) 1;
          }
          if (Game.keyHeld(4)) {
            this.action = (byte) 37;
            this.facing = 1;
          } else if (Game.keyHeld(64)) {
            this.action = (byte) 37;
            this.facing = (byte) -1;
          }
          break;
        // Holding on a climbable surface. Key code 1 starts the climbing jump (action 38) and key
        // code 16 lets go 16 pixels lower (action 39). A direction press checked afterwards wins
        // over both.
        case 36:
          if (Game.keyPressed(1)) {
            this.action = (byte) 38;
            this.stepLimit = 4;
            this.stepCount = 0;
            this.moveFinished = false;
            this.frame = (byte) 1;
            this.alternateFrame = true;
          } else if (Game.keyPressed(16)) {
            this.action = (byte) 39;
            this.posY += 16;
          }

          if (Game.keyPressed(4)) {
            this.action = (byte) 37;
            this.facing = 1;
          } else if (Game.keyPressed(64)) {
            this.action = (byte) 37;
            this.facing = -1;
          }
          break;
        // Action 9 can only be left from input by a jump; update() also ends it by switching to a
        // fall once Game.onGround turns false.
        case 9:
          if (Game.keyPressed(1)) {
            action = (byte) 2;
            this.frame = -1;
            this.stepLimit = 2;
            this.stepCount = 0;
            this.moveStep = (byte) 8;
            this.moveFinished = false;
          }
          break;
      }
    } catch (Exception e) {
      System.out.println("err in updateHero>>" + e);
    }
  }

  /**
   * Runs once per game update and must precede draw(). It performs input handling, then
   * facing-dependent screen placement, then per-action movement and animation, then spriteIndex
   * derivation and pending damage.
   */
  public final void update() {
    try {
      updateHero();
      // The screen column depends on facing. For example, with screenWidth 240 and halfWidth 10,
      // heroScreenX is 110 when facing 1 and 120 otherwise.
      if (this.facing == 1) {
        this.transform = 0;
        this.game.heroScreenX = (Game.screenWidth >> 1) - halfWidth;
      } else {
        this.transform = 2;
        this.game.heroScreenX = Game.screenWidth >> 1;
      }
      switch (this.action) {
        // Standing jump rise. The first update only moves frame from -1 to 0, and each later
        // update rises 8 px and counts a step until stepLimit is reached. The next update then
        // switches to the fall at frame 2, nudged 4 px down.
        case 2:
          this.animId = 2;
          this.imageId = 1;
          if (this.moveFinished && !Game.onGround) {
            this.frame = 2;
            this.action = 6;
            this.posY = this.posY + 4;
          } else if (this.moveFinished && Game.onGround) {
            this.frame = 2;
            this.action = 6;
            this.posY = this.posY + 4;
          } else {
            if (this.stepCount < this.stepLimit) {
              if (this.frame < 1) {
                this.frame = (byte) (this.frame + 1);
              }
              if (this.frame != 0) {
                this.posY = this.posY - 8;
                this.stepCount = this.stepCount + 1;
              }
              if (this.stepCount >= this.stepLimit) {
                this.moveFinished = true;
              }
            }
          }
          break;
        // Forward jump: unlike action 2, it rises 8 px on every update from the first and steps
        // moveStep * facing horizontally each time. Once finished it becomes a fall, at frame 3 if
        // already on ground.
        case 34:
          this.animId = 2;
          this.imageId = 1;
          this.game.hangTimer = 0;

          this.posX = this.posX + this.moveStep * this.facing;
          if (this.moveFinished && !Game.onGround) {
            if (frame < 2) {
              frame = (byte) (frame + 1);
            }
            this.action = 6;
            this.posY = this.posY + 4;
          } else if (this.moveFinished && Game.onGround) {
            this.frame = 3;
            this.action = 6;
            this.posY = this.posY + 4;
          } else {
            if (this.stepCount < this.stepLimit) {
              if (this.frame <= 1) {
                this.frame = (byte) (this.frame + 1);
              }
              this.posY = this.posY - 8;
              this.stepCount = this.stepCount + 1;
              if (this.stepCount >= this.stepLimit) {
                this.moveFinished = true;
              }
            }
          }

          break;
        // Roll jump. frameTick cycles 3, 2, 1, 3 and so on, picking row-0 rotations 5, 3, 6
        // regardless of facing, while the hero rises four 8-pixel steps and moves 8 px per update.
        case 29:
          this.animId = 20;
          this.imageId = 11;
          this.frame = 2;
          this.frameTick = ((this.frameTick > 1) ? this.frameTick - 1 : 3);
          this.transform = this.rollTransforms[0][this.frameTick];
          this.posX = this.posX + this.moveStep * this.facing;
          if (this.moveFinished) {
            this.action = (byte) 6;
            this.posY = this.posY + 4;
          } else {
            if (this.stepCount < this.stepLimit) {
              this.posY = this.posY - 8;
              this.stepCount = this.stepCount + 1;
              if (this.stepCount >= this.stepLimit) {
                this.moveFinished = true;
              }
            }
          }
          break;
        case 28:

          // A hurt hero drops 8 px per update and goes to the death action 5 on landing; on level
          // 2 it does so at once, even in mid-air.
          if (this.hurt) {
            this.imageId = (byte) 5;
            this.animId = (byte) 6;
            this.frame = (byte) 0;
            this.posY = this.posY + 8;
            if (Game.onGround) {
              this.action = (byte) 5;
              System.out.println("is not here to come");
            }
            if (!Game.onGround && Game.level == 2) {
              this.action = (byte) 5;
              System.out.println("is here to come in pole roll");
            }
          } else {
            this.animId = 20;
            this.imageId = 11;
            this.frame = 0;
            // frameTick runs 1 through 8 then 0. For example, tick 5 gives frame 1 and column (5 %
            // 8) >> 1 = 2, so facing 1 yields offsetMode 36 and transform 3.
            this.frameTick = ((this.frameTick >= 8) ? 0 : ++this.frameTick);

            this.frame = (byte) (this.frameTick % 8 % 2);
            this.offsetMode = this.rollOffsetModes[(this.facing == 1) ? 0 : 1][this.frameTick % 8 >> 1];

            this.transform = this.rollTransforms[(this.facing == 1) ? 0 : 1][this.frameTick % 8 >> 1];
          }

          break;
        // Swinging has no movement of its own; only the hurt drop or the release handled in
        // updateHero move the hero.
        case 30:
          if (this.hurt) {
            this.imageId = (byte) 5;
            this.animId = (byte) 6;
            this.frame = (byte) 0;
            this.posY = this.posY + 8;
            if (Game.onGround) {
              this.action = (byte) 5;
              System.out.println("is not here to come");
            }
            if (!Game.onGround && Game.level == 2) {
              this.action = (byte) 5;
              System.out.println("is here to come in swing");
            }
          } else {
            this.imageId = 12;
            this.animId = 21;
          }
          break;
        // Climbing jump. Starting at frame 1 with alternateFrame set, frame steps 2, 3 and wraps
        // to 1, which clears alternateFrame. From then on frame stays 1 and the hero rises 8 px
        // per update until four steps (32 px) are done, then falls as action 39.
        case 38:
          this.animId = 22;
          this.imageId = 13;
          if (this.moveFinished && !Game.onGround) {
            this.frame = (byte) 1;
            this.action = (byte) 39;
            this.posY = this.posY + 4;
          } else if (this.moveFinished && Game.onGround) {
            this.frame = 1;
            this.action = (byte) 39;
            this.posY = this.posY + 4;
          } else {
            if (this.stepCount < this.stepLimit) {
              if (this.alternateFrame) {
                this.frame = (byte) (this.frame + 1);
                this.frame = ((this.frame < 4) ? this.frame : 1);
                this.alternateFrame = this.frame != 1;
              }
              if (this.frame == 1) {
                this.posY = this.posY - 8;
                this.stepCount = this.stepCount + 1;
              }
              if (this.stepCount >= this.stepLimit) {
                this.moveFinished = true;
              }
            }
          }
          break;
        // Falling off a climbable surface at 4 px per update. Touching a climbable surface catches
        // the hero (action 36) and takes precedence over the landing set just above.
        case 39:
          this.imageId = 13;
          this.animId = 22;
          if (Game.onGround) {
            this.moveFinished = false;
            this.moveStep = 0;
            this.action = 0;
            this.frame = 0;
            this.imageId = 0;
            this.animId = 24;
          }
          if (Game.onClimbable) {
            this.frame = 1;
            this.action = 36;
          } else if (!Game.onGround) {
            this.frame = 2;
            this.posY = this.posY + 4;
          }

          break;
        // Frames cycle 4, 5, 6 while the hero moves 6 px per update; leaving the climbable surface
        // starts the action-39 fall.
        case 37:
          this.animId = 22;
          this.frame = (byte) (this.frame + 1);
          this.imageId = 13;
          this.frame = (byte) ((this.frame < 4) ? 4 : this.frame);
          if (this.frame > 6) {
            this.frame = 4;
          }
          this.posX = this.posX + 6 * this.facing;
          if (!Game.onClimbable) {
            this.frame = 2;
            this.action = 39;
          }
          break;
        case 36:
          this.imageId = 13;
          this.animId = 22;
          if (!Game.onClimbable) {
            this.frame = 2;
            this.action = 39;
          }
          break;
        // Run cycle of 8 frames at 6 px per update; losing the ground turns it into a fall at
        // frame 2.
        case 1:
          this.animId = 25;
          this.frame = (byte) (this.frame + 1);
          this.imageId = 0;
          if (this.frame > 7) {
            this.frame = 0;
          }
          this.posX += 6 * this.facing;
          if (!Game.onGround) {
            this.imageId = 1;
            this.frame = 2;
            this.action = 6;
            this.animId = 2;
          }
          break;
        // Landing takes two updates on ground: the first forces frame 2, and the next, with frame
        // 2 and frameTick at least 1, ends the fall. The hero then enters the weapon stance via
        // applyWeaponAction, or idle when no weapon is set.
        case 6:
          this.game.hangTimer = 0;
          if (this.hurt) {
            this.imageId = (byte) 5;
            this.animId = (byte) 6;
            this.frame = (byte) 0;
            this.posY = this.posY + 8;
            if (Game.onGround) {
              this.action = (byte) 5;
              System.out.println("is not here to come");
            }
            if (!Game.onGround && Game.level == 2) {
              this.action = (byte) 5;
              System.out.println("is here to come");
            }
          } else {
            this.animId = 2;
            if (Game.onGround) {
              this.frameTick++;
              if (this.frame == 2 && this.frameTick >= 1) {
                this.moveFinished = false;
                this.moveStep = 0;
                this.frame = 0;
                this.imageId = 0;
                this.action = 0;
                this.animId = 24;
                if (this.weaponType == 0) {
                  this.applyWeaponAction();
                  this.frame = 0;
                  this.animId = 24;
                  this.imageId = 0;
                } else {
                  this.applyWeaponAction();
                  this.frame = 1;
                  this.animId = 3;
                  this.imageId = 2;
                }
                this.frameTick = 0;
              } else {
                this.imageId = 1;
                this.animId = 2;
                this.frame = 2;
              }
              // Leaves the whole switch so that the airborne movement below is skipped on a
              // landing update.
              break;
            }
            // Airborne: step sideways by moveStep, advance the fall frame up to 2, and drop 8 px
            // per update.
            this.posX += this.moveStep * this.facing;
            this.frameTick = 0;
            this.animId = 2;
            this.imageId = 1;
            if (this.frame < 2) {
              this.frame = (byte) (this.frame + 1);
            } else {
              this.frame = 2;
            }
            this.posY = this.posY + 8;
          }
          break;
        // Idle. Any update spent here clears weaponType, so the hero leaves its weapon whenever it
        // returns to action 0. The frame alternates 0 and 1, changing every fourth update.
        case 0:
          this.moveStep = 0;
          this.weaponType = 0;
          this.animId = 24;
          this.game.hangTimer = 0;
          this.frameTick++;
          if (this.frameTick > 3) {
            this.frame = (byte) (this.frame + 1);
            this.frameTick = 0;
          }
          this.imageId = 0;
          if (this.frame > 1) {
            this.frame = 0;
          }
          if (!Game.onGround) {
            this.imageId = 1;
            this.frame = 2;
            this.action = 6;
            this.animId = 2;
          }
          break;
        // Drifts 4 px sideways and 2 px down per update on frame 0 until the ground is lost.
        case 9:
          this.animId = 9;
          this.imageId = 1;
          this.frame = 0;
          this.posX = this.posX + 4 * this.facing;
          this.posY = this.posY + 2;

          if (!Game.onGround) {
            this.imageId = 1;
            this.frame = 2;
            this.action = 6;
            this.animId = 2;
          }
          break;
        // Attack animation: from frame -1 it shows frames 0..4, one per update, then returns to
        // idle on the sixth update.
        case 26:
          this.imageId = 7;
          this.animId = 10;
          this.frame = (byte) (frame + 1);
          if (this.frame > 4) {
            this.action = 0;
            this.imageId = 0;
            this.animId = 24;
            this.frame = 0;
          }
          break;
        // Actions 27 and 25 play frames up to 3 on their own sheets and then return to idle the
        // same way as the attack.
        case 27:
          this.imageId = 8;
          this.animId = 14;
          this.frame = (byte) (this.frame + 1);
          if (this.frame > 3) {
            this.action = 0;
            this.imageId = 0;
            this.animId = 24;
            this.frame = 0;
          }
          break;
        case 25:
          this.imageId = 4;
          this.animId = 5;
          this.frame = (byte) (this.frame + 1);
          if (this.frame > 3) {
            this.action = 0;
            this.imageId = 0;
            this.animId = 24;
            this.frame = 0;
          }
          break;
        // Death. A GameElement is added at posX - 10 on every update spent here, and after 15
        // updates the game moves to state 9 with a 32-step transition.
        case 5:
          this.imageId = (byte) 5;
          this.animId = (byte) 6;
          if (this.frameTick < 15) {
            this.frameTick++;
          }
          this.game.addElement(new GameElement(
              this.posX - 10, this.posY, 0, 0, 0, 0, false, 7, 0, 0,
              this.game));
          this.frame = (byte) 0;
          if (this.frameTick >= 15) {
            this.frame = 0;
            this.game.gameState = 9;
            this.game.transitionTimer = 0;
            this.game.transitionDuration = 32;
          }
          break;
        // deathCounter rises once every nine updates; after seven rises, about 63 updates, it is
        // capped at 6 and the game moves to state 9.
        case 12:
          this.animId = 8;
          this.frame = 0;
          this.imageId = 6;
          if (this.frameTick < 8) {
            this.frameTick++;
          } else {
            this.deathCounter = (byte) (this.deathCounter + 1);
            this.frameTick = 0;
          }
          if (this.deathCounter > 6) {
            this.deathCounter = 6;
            this.game.gameState = 9;
            this.game.transitionTimer = 0;
            this.game.transitionDuration = 32;
          }
          break;
        case 8:
          this.imageId = 0;
          this.animId = 15;
          this.frame = 0;
          break;
        // Recoil from a blocked attack: frame advances every second update, and after frame 2
        // (about six updates from frame 0) the hero returns to the weapon stance.
        case 7:
          this.imageId = 5;
          this.animId = 7;
          if (this.frameTick < 1) {
            this.frameTick++;
          } else {
            this.frame = (byte) (this.frame + 1);
            this.frameTick = 0;
          }
          if (this.frame > 2) {
            this.frame = 2;
            this.action = 0;
            if (this.weaponType == 0) {
              this.applyWeaponAction();
              this.frame = 0;
            } else {
              this.applyWeaponAction();
              this.frame = 1;
              this.animId = 3;
              this.imageId = 2;
            }
            this.frameTick = 0;
          }
          break;
        case 15:
          this.animId = 8;
          this.frame = 1;
          this.imageId = 6;
          break;
        // Heavy-bow stance. Off level 11, losing the ground starts a fall and running out of
        // heavy-bow ammo drops to idle. On level 11, losing the ground turns into the action-23
        // jump already finished, so it simply falls while moving 8 px per update.
        case 31:
          this.animId = 3;
          this.imageId = 2;
          this.frame = this.aimLevel;
          if (Game.level != 11 && !Game.onGround) {
            this.imageId = 1;
            this.frame = 2;
            this.action = 6;
            this.animId = 2;
          } else if (Game.level == 11 && !Game.onGround) {
            this.action = 23;
            this.moveStep = 8;
            this.moveFinished = true;
          }
          if (Game.level != 11) {
            if (this.game.heavyBowAmmo <= 0) {
              this.action = 0;
              this.weaponType = 0;
            }
          }
          break;
        // Fireball stance, with the same ground and level rules as the bow stances.
        case 32:
          this.animId = 23;
          this.imageId = 14;

          if (Game.level != 11 && !Game.onGround) {
            this.imageId = 1;
            this.frame = 2;
            this.action = 6;
            this.animId = 2;
          } else if (Game.level == 11 && !Game.onGround) {
            this.action = 23;
            this.moveStep = 8;
            this.moveFinished = true;
          }
          if (Game.level != 11) {
            // The !shotFired test keeps the stance alive after the last fireball is paid for, so
            // the pending cast can still spawn its projectile.
            if (this.game.fireballAmmo <= 0 && !shotFired) {
              this.action = 0;
              this.weaponType = 0;
            }
          }
          // the fireball leaves once the cast animation reaches frame 5
          if (shotFired) {
            if (frame >= 5) {
              // The fireball is offset 10 px when facing away from 1, and its fifth and sixth
              // arguments are a fixed ±6 by facing and -6.
              this.game.addElement(new GameElement(
                  this.posX + ((this.facing < 0) ? 10 : 0), this.posY + 5, 20, 6,
                  (this.facing < 0) ? -6 : 6, -6, false, 20, 0, 0,
                  this.game));
              shotFired = false;
              frame = 1;
            } else {
              frame++;
            }
          }
          break;
        case 11:
          this.animId = 3;
          this.imageId = 2;
          this.frame = this.aimLevel;
          if (Game.level != 11 && !Game.onGround) {
            this.imageId = 1;
            this.frame = 2;
            this.action = 6;
            this.animId = 2;
          } else if (Game.level == 11 && !Game.onGround) {
            this.action = 23;
            this.moveStep = 8;
            this.moveFinished = true;
          }
          if (Game.level != 11) {
            if (this.game.bowAmmo <= 0) {
              this.action = 0;
              this.weaponType = 0;
            }
          }
          break;
        // Level 11 walk: frames 0..3 at 6 px per update; on level 11, losing the ground turns it
        // into a finished action-23 jump.
        case 10:
          this.animId = 8;
          this.frame = (byte) (this.frame + 1);
          this.imageId = 6;

          if (this.frame > 3) {
            this.frame = 0;
          }
          this.posX += 6 * this.facing;

          if (Game.level == 11 && !Game.onGround) {
            this.action = 23;
            this.moveStep = (byte) 8;
            this.moveFinished = true;
          }
          break;
        // Level 11 jump, moving moveStep * facing per update. It rises like the standing jump,
        // then falls at 4 px per update. Landing after the rise always enters the bow stance at
        // frame 1.
        case 23:
          this.animId = 18;
          this.imageId = 10;

          this.posX += this.moveStep * this.facing;
          if (this.moveFinished && Game.onGround) {
            this.action = (byte) 11;
            this.animId = 3;
            this.imageId = 2;
            this.frame = 1;
            this.frameTick = 0;
          } else if (this.moveFinished && !Game.onGround) {
            this.frame = 2;
            this.posY = this.posY + 4;
          } else {
            if (this.stepCount < this.stepLimit) {
              if (this.frame < 1) {
                this.frame = (byte) (this.frame + 1);
              }
              if (this.frame != 0) {
                this.posY = this.posY - 8;
                this.stepCount = this.stepCount + 1;
              }
              if (this.stepCount >= this.stepLimit) {
                this.moveFinished = true;
              }
            }
          }
          break;
        // Hanging frame; hangTimer counts the updates spent here for the automatic drop in
        // updateHero.
        case 3:
          this.animId = 4;
          this.imageId = 3;
          this.game.hangTimer++;
          break;
        // Climb from the hang: after five frame increments from 0 the hero is lifted 32 px and
        // enters the fall, which lands it on the ledge.
        case 4:
          this.animId = 4;
          this.imageId = 3;
          this.game.hangTimer = 0;
          this.frame = (byte) (this.frame + 1);
          if (this.frame == 5) {
            this.action = 6;
            this.posY = this.posY - 32;
          }
          break;
        // Grab sequence from frame -1: frames 0..3, then phase 1 (frame 0), phase 2 (frame 0),
        // then phase 3 runs frames 3..7. At phase 4 (frame 3) the next update returns to idle and
        // halves attackPower.
        case 35:
        case 14:
          this.imageId = 9;
          this.animId = 16;
          this.frame = (byte) (this.frame + 1);
          if (this.frame > 2 && this.grabPhase == 0) {
            this.frame = 0;
            this.grabPhase = 1;
            break;
          }
          if (this.grabPhase == 1) {
            this.frame = 0;
            this.grabPhase = 2;
            break;
          }
          if (this.grabPhase == 2) {
            this.frame = 3;
            this.grabPhase = 3;
            break;
          }
          if (this.frame > 6 && this.grabPhase > 2) {
            this.frame = 3;
            this.grabPhase = 4;
            break;
          }
          if (this.grabPhase == 4) {
            this.action = 0;
            this.imageId = 0;
            this.animId = 24;
            this.frame = 0;
            this.grabPhase = 0;
            // This undoes the doubling made in grabNearbyEnemy.
            this.game.attackPower >>= 1;
          }
          break;
        // Ledge pull-up: frame advances one per update, continuing from whatever value it had when
        // the pull-up started, until it passes 4.
        case 16:
          this.animId = 4;
          this.imageId = 3;
          this.game.hangTimer = 0;
          System.out
              .println(this.posX + " " + this.frame + " " + this.posY);
          if (this.frame > 4) {
            this.action = (byte) 0;
            if (this.weaponType == 0) {
              this.applyWeaponAction();
              this.frame = 0;
              this.animId = 24;
              this.imageId = 0;
            } else {
              this.applyWeaponAction();
              this.frame = 1;
              this.animId = 3;
              this.imageId = 2;
            }
            this.frameTick = 0;
            // The hero finishes the ledge pull-up by rising height pixels and stepping 21 pixels
            // forward.
            this.posY = this.posY - this.height;
            this.posX += 21 * this.facing;
          } else {
            this.frame = (byte) (this.frame + 1);
          }
          break;
        // Snaps to the ledge each update while counting frame down; below 6 it becomes the hang
        // (action 3).
        case 17:
          this.animId = 4;
          this.imageId = 3;
          this.posX = this.game.ledgeX;
          this.posY = this.game.ledgeY;
          this.frame = (byte) (this.frame - 1);
          if (this.frame < 6) {
            this.action = 3;
          }
          break;
      }
      // Derived last so it matches the action, animId and frame left by the switch, including any
      // state change made in this update.
      this.spriteIndex = (byte) (this.frameIndexBase[this.animId] + this.frame);
      // Damage is applied after movement, at a fixed 2 health per flagged update.
      if (this.damagePending) {
        this.game.health -= 2;
        this.damagePending = false;
      }
    } catch (Exception e) {
      System.out.println("err in hero update>>" + this.action
          + " " + e);
    }
  }

  /**
   * Draws the current frame at posX/posY plus the facing-specific offset, with the transform
   * chosen in update(). Bow and fireball stances then draw extra layers, which leaves spriteIndex
   * pointing at the last layer until the next update() recomputes it.
   */
  public final void draw(Graphics g) {
    try {
      this.drawPhase = 0;
      if (this.drawPhase % 2 == 0 || this.action == 5
          || this.action == 14) {
        short shiftX = 0;
        short shiftY = 0;
        // Only the pole roll uses offsetMode corrections; every other action goes to the plain
        // draw below.
        if (this.action == 28) {
          // rotated pole-roll frames swap width and height
          if (this.transform >= 4) {
            shiftX = this.frameRects[this.spriteIndex * 4
                + 3];
            shiftY = this.frameRects[this.spriteIndex * 4
                + 2];
          } else {
            shiftX = this.frameRects[this.spriteIndex * 4
                + 2];
            shiftY = this.frameRects[this.spriteIndex * 4
                + 3];
          }
          // offsetMode holds one of the rollOffsetModes values (24, 36 or 40). Each value chooses
          // which axis, or both, is pulled back by the rotated size so that the turned frame stays
          // anchored.
          switch (this.offsetMode) {
            case 24:
              g.drawRegion(heroImages[this.imageId],
                  this.frameRects[this.spriteIndex * 4],
                  this.frameRects[this.spriteIndex * 4 + 1],
                  this.frameRects[this.spriteIndex * 4 + 2],
                  this.frameRects[this.spriteIndex * 4 + 3],
                  this.transform,
                  this.posX + ((this.facing == 1) ? this.frameOffsetsRight[this.spriteIndex * 2]
                      : this.frameOffsetsLeft[this.spriteIndex * 2])
                      - shiftX,
                  this.posY + (
                      (this.facing == 1)
                          ? this.frameOffsetsRight[this.spriteIndex * 2
                              + 1]
                          : this.frameOffsetsLeft[this.spriteIndex * 2
                              + 1]),
                  0);
              break;
            case 36:
              g.drawRegion(heroImages[this.imageId],
                  this.frameRects[this.spriteIndex * 4],
                  this.frameRects[this.spriteIndex * 4 + 1],
                  this.frameRects[this.spriteIndex * 4 + 2],
                  this.frameRects[this.spriteIndex * 4 + 3],
                  this.transform,
                  this.posX
                      + ((this.facing == 1)
                          ? this.frameOffsetsRight[this.spriteIndex * 2]
                          : this.frameOffsetsLeft[this.spriteIndex * 2]),
                  this.posY
                      + ((this.facing == 1)
                          ? this.frameOffsetsRight[this.spriteIndex * 2
                              + 1]
                          : this.frameOffsetsLeft[this.spriteIndex * 2
                              + 1])
                      - shiftY,
                  0);
              break;
            case 40:
              g.drawRegion(heroImages[this.imageId],
                  this.frameRects[this.spriteIndex * 4],
                  this.frameRects[this.spriteIndex * 4 + 1],
                  this.frameRects[this.spriteIndex * 4 + 2],
                  this.frameRects[this.spriteIndex * 4 + 3],
                  this.transform,
                  this.posX + ((this.facing == 1) ? this.frameOffsetsRight[this.spriteIndex * 2]
                      : this.frameOffsetsLeft[this.spriteIndex * 2])
                      - shiftX,
                  this.posY + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2 + 1]
                      : this.frameOffsetsLeft[this.spriteIndex * 2 + 1])
                      - shiftY,
                  0);
              break;
            default:
              g.drawRegion(heroImages[this.imageId],
                  this.frameRects[this.spriteIndex * 4],
                  this.frameRects[this.spriteIndex * 4 + 1],
                  this.frameRects[this.spriteIndex * 4 + 2],
                  this.frameRects[this.spriteIndex * 4 + 3],
                  this.transform,
                  this.posX
                      + ((this.facing == 1)
                          ? this.frameOffsetsRight[this.spriteIndex * 2]
                          : this.frameOffsetsLeft[this.spriteIndex * 2]),
                  this.posY
                      + ((this.facing == 1)
                          ? this.frameOffsetsRight[this.spriteIndex * 2
                              + 1]
                          : this.frameOffsetsLeft[this.spriteIndex * 2
                              + 1]),
                  0);
              break;
          }
        } else {
          // Plain draw: source rectangle from frameRects and destination at posX/posY plus the
          // offset pair for spriteIndex, all with anchor 0.
          g.drawRegion(heroImages[this.imageId],
              this.frameRects[this.spriteIndex * 4],
              this.frameRects[this.spriteIndex * 4 + 1],
              this.frameRects[this.spriteIndex * 4 + 2],
              this.frameRects[this.spriteIndex * 4 + 3],
              this.transform,
              this.posX
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2]
                      : this.frameOffsetsLeft[this.spriteIndex * 2]),
              this.posY
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2
                          + 1]
                      : this.frameOffsetsLeft[this.spriteIndex * 2
                          + 1]),
              0);
        }
        // Bow stances add two layers: the animation's first frame, then an arm frame chosen by aim
        // and shot state.
        if (this.action == 11 || this.action == 31) {
          this.spriteIndex = this.frameIndexBase[this.animId];
          g.drawRegion(heroImages[this.imageId],
              this.frameRects[this.spriteIndex * 4],
              this.frameRects[this.spriteIndex * 4 + 1],
              this.frameRects[this.spriteIndex * 4 + 2],
              this.frameRects[this.spriteIndex * 4 + 3],
              this.transform,
              this.posX
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2]
                      : this.frameOffsetsLeft[this.spriteIndex * 2]),
              this.posY
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2
                          + 1]
                      : this.frameOffsetsLeft[this.spriteIndex * 2
                          + 1]),
              0);

          // Each aim level has two rows, shot first then ready. For example, with animId 3 (base
          // 13) and aim 1, the ready arm is row 13 + 3 + 2 = 18 and the just-fired arm is row 17;
          // aim 3 gives rows 22 and 21.
          this.spriteIndex = (byte) (this.frameIndexBase[this.animId]
              + (this.shotFired ? 2 : 3) + this.frame * 2);
          g.drawRegion(heroImages[this.imageId],
              this.frameRects[this.spriteIndex * 4],
              this.frameRects[this.spriteIndex * 4 + 1],
              this.frameRects[this.spriteIndex * 4 + 2],
              this.frameRects[this.spriteIndex * 4 + 3],
              this.transform,
              this.posX
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2]
                      : this.frameOffsetsLeft[this.spriteIndex * 2]),
              this.posY
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2
                          + 1]
                      : this.frameOffsetsLeft[this.spriteIndex * 2
                          + 1]),
              0);
        }
        // The fireball stance layers the animation's first frame under the current cast frame.
        if (this.action == 32) {
          this.spriteIndex = this.frameIndexBase[this.animId];
          g.drawRegion(heroImages[this.imageId],
              this.frameRects[this.spriteIndex * 4],
              this.frameRects[this.spriteIndex * 4 + 1],
              this.frameRects[this.spriteIndex * 4 + 2],
              this.frameRects[this.spriteIndex * 4 + 3],
              this.transform,
              this.posX
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2]
                      : this.frameOffsetsLeft[this.spriteIndex * 2]),
              this.posY
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2
                          + 1]
                      : this.frameOffsetsLeft[this.spriteIndex * 2
                          + 1]),
              0);
          this.spriteIndex = (byte) (this.frameIndexBase[this.animId]
              + this.frame);
          g.drawRegion(heroImages[this.imageId],
              this.frameRects[this.spriteIndex * 4],
              this.frameRects[this.spriteIndex * 4 + 1],
              this.frameRects[this.spriteIndex * 4 + 2],
              this.frameRects[this.spriteIndex * 4 + 3],
              this.transform,
              this.posX
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2]
                      : this.frameOffsetsLeft[this.spriteIndex * 2]),
              this.posY
                  + ((this.facing == 1)
                      ? this.frameOffsetsRight[this.spriteIndex * 2
                          + 1]
                      : this.frameOffsetsLeft[this.spriteIndex * 2
                          + 1]),
              0);
        }
      }
      // Red outline 25 px wide and 4 px tall to the side of the hero, filled to hpBarWidth pixels.
      if (this.showHpBar) {
        g.setColor(16711680);
        g.drawRect(this.posX + this.halfWidth * 2, this.posY, 25, 4);
        g.fillRect(this.posX + this.halfWidth * 2, this.posY,
            this.hpBarWidth, 4);
      }
    } catch (Exception e) {
      System.out.println("err in hero draw>>" + e);
    }
  }

  /**
   * Looks for the first live enemy of type 0 or 1 that is horizontally within its width and
   * vertically within half its height of the hero, and on the side the hero faces. That enemy is
   * turned into type 5, placed just in front of the hero and turned to face it. game.attackPower
   * is doubled, and the method returns true.
   */
  private boolean grabNearbyEnemy() {
    for (int i = 0; i < this.game.enemies.length; ++i) {
      if (this.game.enemies[i] != null) {
        if (this.game.enemies[i].type <= 1) {
          if (!this.game.enemies[i].dying) {
            if (Math
                .abs(this.game.enemies[i].offsetX) < this.game.enemies[i].width) {
              if (Math.abs(this.game.enemies[i].offsetY) < (this.game.enemies[i].height >> 1)) {

                // An in-range enemy behind the hero is passed over and the scan continues.
                if (this.facing > 0 && this.game.enemies[i].offsetX > 0) {
                  this.game.enemies[i].actionTimer = 0;
                  this.game.enemies[i].type = 5;
                  this.game.enemies[i].animState = -1;
                  this.game.enemies[i].direction = -1;
                  // The captured enemy is placed 3 px beyond posX + 28 on the facing-1 side, or
                  // with its far edge 3 px short of posX on the other side.
                  this.game.enemies[i].x = this.posX + 28 + 3;
                  // The doubling lasts until the grab animation in update() reaches phase 4 and
                  // shifts attackPower back.
                  this.game.attackPower <<= 1;
                  return true;
                }

                else if (this.facing < 0
                    && this.game.enemies[i].offsetX < 0) {
                  this.game.enemies[i].actionTimer = 0;
                  this.game.enemies[i].type = 5;
                  this.game.enemies[i].animState = -1;
                  this.game.enemies[i].direction = 1;
                  this.game.enemies[i].x = this.posX
                      - this.game.enemies[i].width - 3;
                  this.game.attackPower <<= 1;
                  return true;
                }

              }
            }
          }
        }

      }
    }
    // No enemy qualified, so the heavy bow fires a normal shot instead.
    return false;
  }
}
