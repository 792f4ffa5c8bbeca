/*
 * Defines a side-scrolling game enemy whose behaviour is chosen by its numeric type. Each frame
 * the game calls render, which runs the private update: the type's movement, attack, hit and death
 * logic, then the shared flip and frame selection. render then draws the chosen frame from the
 * static images array, skipping odd deathTimer values so dying enemies blink. Enemies read and
 * change shared Game state: the hero's position and hurt flag, score, health, the element list and
 * the tile map. loadImages must fill images before the first render, because every draw indexes
 * that array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy {
    /**
     * Owning game. Every hero check, score and health change, and spawned element goes through it.
     */
    private Game game;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Horizontal distance from the enemy's centre to a point half a hero half-width right of
     * hero.posX. A positive value means the enemy is right of the hero, so facing code turns it to
     * -1. Recomputed only by the cases that use it.
     */
    public int offsetX;
    public int offsetY;
    /**
     * +1 or -1: picks the mirror transform in flip and chooses frameOffsetsRight or
     * frameOffsetsLeft when positioning sprites and hit boxes.
     */
    public byte direction;
    public byte type;
    /**
     * Used only by type 12, as the sign that moves animState up or down between 0 and 12.
     */
    public byte facing = 1;
    /**
     * dead marks the enemy as finished and is left for the game to act on. dying means a death or
     * reset sequence is playing and normal behaviour is skipped.
     */
    public boolean dead;
    public boolean dying;
    /**
     * Reused per type: type 0 uses it as the walk-cycle direction, type 10 as "attack in
     * progress".
     */
    public boolean charging;
    /**
     * Type 0: signed distance walked from the start point, kept below 32 in magnitude. Type 7
     * overwrites it with its centre x. Type 11 adds it to its extra draw x.
     */
    private int patrolOffset;
    /**
     * Type 0 pause counter, 0 to 6. Walking resumes, with a turn, only when it wraps back to 0.
     */
    private int turnCount;
    /**
     * Type 2 bob phase 0 to 3. Type 4 reuses it as an index into game.effectRects.
     */
    private int phase;
    /**
     * Damage needed to kill. Hits add hitDamage, or 1 for type 10, to damageTaken until it reaches
     * this.
     */
    public byte maxDamage = 1;
    public byte damageTaken;
    /**
     * Index into images. Some types overwrite it, for example 0 for death sprites or 5 and 12 for
     * fixed sheets.
     */
    private byte imageIndex;
    /**
     * drawRegion transform: 2, the MIDP mirror transform, when direction is 1, otherwise 0.
     */
    private byte flip;
    public byte animState;
    public byte animTick;
    /**
     * Global frame index, animStarts[animSet] + animState. It selects four values in frameRects
     * and two in each offset table. It is set at the end of update, so hit tests inside update use
     * the previous tick's frame.
     */
    private byte frame;
    /**
     * General per-type counter for attack cycles, cooldowns and timed spawns. Its range differs
     * per case.
     */
    public byte actionTimer;
    /**
     * Step vector written by aimAt. Case 9 only applies pathY.
     */
    public byte pathX;
    public byte pathY;
    public byte animSet;
    /**
     * Damage of the hero attack that checkPlayerAttack last detected.
     */
    private byte hitDamage;
    /**
     * Death countdown. render draws the main sprite only on even values, which makes dying enemies
     * flicker.
     */
    private byte deathTimer;
    /**
     * Map cell this enemy came from. tileMark is written back there when the enemy leaves the
     * screen, and type 7 respawns above tileX.
     */
    public int tileX;
    public int tileY;
    public char tileMark;
    public static Image[] images;
    /**
     * Absolute distances to the target, last computed by aimAt.
     */
    public int deltaX;
    public int deltaY;

    /**
     * Narrowing casts to byte wrap values outside -128..127. facing starts at 1 and all counters
     * start at 0.
     */
    public Enemy(int x, int y, int width, int height, int direction, int maxDamage, int type, int imageIndex, int animSet, Game game, int tileX, int tileY, char tileMark) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.direction = (byte)direction;
        this.type = (byte)type;
        this.imageIndex = (byte)imageIndex;
        this.animSet = (byte)animSet;
        this.maxDamage = (byte)maxDamage;
        this.tileX = tileX;
        this.tileY = tileY;
        this.tileMark = tileMark;
    }

    /**
     * Fills the shared sprite array. Slots that are not assigned stay null. When Game.level is 11,
     * only slot 4 is loaded.
     */
    public static void loadImages() {
        try {
            // 13 slots so that every imageIndex used by the types, including 12, stays in bounds.
            images = new Image[13];
            if (Game.level != 11) {
                Enemy.images[0] = Image.createImage("/e_die.png");
                Enemy.images[1] = Image.createImage("/e_A_sword.png");
                Enemy.images[2] = Image.createImage("/e_B_bowStand.png");
                Enemy.images[9] = Image.createImage("/e_bat_M.png");
                Enemy.images[10] = Image.createImage("/e_bomber_E.png");
                Enemy.images[11] = Image.createImage("/e_gun_G.png");
                Enemy.images[12] = Image.createImage("/e_hit_pendulum.png");
            }
            Enemy.images[4] = Image.createImage("/e_D_bowHalf.png");
        }
        catch (Exception ex) {
            // Any load failure is only printed. Slots not loaded before the failure stay null, and
            // later draws from them throw inside the render and update catch blocks.
            System.out.println("Error in Enemy Image Creation :" + ex.toString());
        }
    }

    // Per-type behaviour; some types also draw extra sprites here.
    private void update(Graphics graphics) {
        try {
            // Types without a case only get flip and frame updated below.
            switch (this.type) {
                // Type 0: patrols 32 pixels each way, pauses and turns, and swings at the hero
                // when close.
                case 0: {
                    this.offsetX = this.x + (this.width >> 1) - (this.game.hero.posX + (this.game.hero.halfWidth >> 1));
                    this.offsetY = this.y - this.game.hero.posY;
                    // Death: switches to images[0] and animSet 0, and advances animState every 4
                    // ticks up to 2. deathTimer then counts once per tick and dead is set after it
                    // passes 10, so about 8 ticks of animation are followed by an 11-tick flicker.
                    if (this.dying) {
                        if (this.deathTimer > 10) {
                            this.dead = true;
                        }
                        else if (this.animState == 2) {
                            ++this.deathTimer;
                        }
                        this.imageIndex = 0;
                        this.animSet = 0;
                        ++this.animTick;
                        if (this.animTick > 3) {
                            this.animTick = 0;
                            ++this.animState;
                            if (this.animState >= 3) {
                                this.animState = 2;
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        this.separateFromPlayer();
                        // Engagement box: vertically within half the enemy height, horizontally
                        // closer than hero.halfWidth + 1.5 × width. For example, halfWidth 10 and
                        // width 20 give |offsetX| < 40.
                        if (Math.abs(this.offsetY) < this.height >> 1 && Math.abs(this.offsetX) < this.game.hero.halfWidth + this.width * 3 / 2) {
                            this.direction = (byte)((this.offsetX > 0) ? -1 : 1);
                            // Swing cycle: animState climbs 2, 3, 4, 5, one step per tick, with
                            // values below 2 lifted to 2. At 5 actionTimer counts up, and past 10
                            // the swing restarts at 2.
                            if (this.animState != 5 && this.actionTimer == 0) {
                                this.animState = (byte)((this.animState > 5) ? 2 : this.animState + 1);
                                this.animState = ((this.animState < 2) ? 2 : this.animState);
                            }
                            else {
                                ++this.actionTimer;
                                if (this.actionTimer > 10) {
                                    this.actionTimer = 0;
                                    this.animState = 2;
                                }
                            }
                            // The strike lands only on the swing frame 5 and only if the hero is
                            // not already hurt. The hero box is widened by 3, and the sword box
                            // comes from the previous tick's frame rectangle.
                            if (this.animState == 5 && !this.game.hero.hurt && Game.rectsOverlap(this.game.hero.posX, this.game.hero.posY, this.game.hero.halfWidth + 3, this.game.hero.height, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2] : Game.frameOffsetsLeft[this.frame * 2]), this.y + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2 + 1] : Game.frameOffsetsLeft[this.frame * 2 + 1]), Game.frameRects[this.frame * 4 + 2], Game.frameRects[this.frame * 4 + 3])) {
                                // Counting the hit here brings the reset at actionTimer > 10 one
                                // tick closer.
                                ++this.actionTimer;
                                this.game.hero.hurt = true;
                                this.game.addElement(new GameElement(this.game.hero.posX, this.game.hero.posY, 0, 0, 0, 0, false, 7, 0, 0, this.game));
                            }
                        }
                        else if (Math.abs(this.patrolOffset) < 32 && this.turnCount == 0) {
                            this.patrolOffset += 2 * this.direction;
                            this.x += 2 * this.direction;
                            // Walk frames ping-pong: forward steps jump over 1–5, so 0→6→7, and
                            // then charging flips. Backward goes 7→6→5, and 5 is clamped to 0,
                            // giving the loop 0,6,7,6,0.
                            if (this.charging) {
                                this.animState = (byte)((this.animState > 0) ? this.animState - 1 : 7);
                                this.animState = ((this.animState >= 1 && this.animState <= 5) ? 0 : this.animState);
                                if (this.animState <= 0) {
                                    this.charging = false;
                                }
                            }
                            else {
                                this.animState = (byte)((this.animState < 7) ? this.animState + 1 : 0);
                                this.animState = ((this.animState >= 1 && this.animState <= 5) ? 6 : this.animState);
                                if (this.animState >= 7) {
                                    this.charging = true;
                                }
                            }
                        }
                        else {
                            ++this.animTick;
                            if (this.animTick <= 2) {
                                break;
                            }
                            this.animTick = 0;
                            this.animState = (byte)((this.animState == 1) ? 0 : 1);
                            this.turnCount = (this.turnCount > 5) ? 0 : this.turnCount + 1;
                            // On the wrap, the direction reverses and the enemy moves 4 pixels
                            // back inside the limit. For example, patrolOffset 32 with direction 1
                            // becomes direction -1 and patrolOffset 28, so the walk branch is
                            // taken next tick.
                            if (this.turnCount == 0) {
                                this.direction *= -1;
                                this.patrolOffset += 4 * this.direction;
                                this.x += 4 * this.direction;
                            }
                        }
                    }
                    // Hit check runs after the behaviour, whether or not the enemy is engaged. It
                    // can count again on any tick the hero's strike frame still overlaps.
                    if (this.checkPlayerAttack()) {
                        this.damageTaken += this.hitDamage;
                        if (this.damageTaken >= this.maxDamage) {
                            this.dying = true;
                            this.game.score += 100;
                            this.animState = 0;
                            this.animTick = 0;
                        }
                        // Hit element is placed on the hero's attacking side, 2 × halfWidth right
                        // or halfWidth left of posX, at half the hero's height.
                        this.game.addElement(new GameElement(this.game.hero.posX + ((this.game.hero.facing == 1) ? (this.game.hero.halfWidth << 1) : (-this.game.hero.halfWidth)), this.game.hero.posY + (this.game.hero.height >> 1), 0, 0, 0, 0, false, 5, 0, 0, this.game));
                        break;
                    }
                    break;
                }
                // Type 1: always faces the hero and fires a horizontal shot when the hero is in
                // range and the cooldown is clear.
                case 1: {
                    this.offsetX = this.x + (this.width >> 1) - (this.game.hero.posX + (this.game.hero.halfWidth >> 1));
                    this.offsetY = this.y - this.game.hero.posY;
                    if (this.dying) {
                        if (this.deathTimer > 10) {
                            this.dead = true;
                        }
                        else if (this.animState == 2) {
                            ++this.deathTimer;
                        }
                        this.imageIndex = 0;
                        this.animSet = 0;
                        ++this.animTick;
                        if (this.animTick > 3) {
                            this.animTick = 0;
                            ++this.animState;
                            if (this.animState >= 3) {
                                this.animState = 2;
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        this.separateFromPlayer();
                        this.direction = (byte)((this.offsetX > 0) ? -1 : 1);
                        // Range is the same vertical band as type 0 but horizontally 3 widths. A
                        // nonzero actionTimer, the cooldown, forces the idle branch.
                        if (Math.abs(this.offsetY) < this.height >> 1 && Math.abs(this.offsetX) < this.game.hero.halfWidth + this.width * 3 && this.actionTimer == 0) {
                            ++this.animTick;
                            // Every 5th tick toggles frames 2/3. Switching into 3 fires and starts
                            // the cooldown by setting actionTimer to 1.
                            if (this.animTick > 4) {
                                this.animTick = 0;
                                this.animState = (byte)((this.animState == 3) ? 2 : 3);
                                if (this.animState == 3) {
                                    ++this.actionTimer;
                                    this.animTick = 0;
                                    // Shot leaves 39 pixels right of x or 12 left. Its x speed is
                                    // (16 × Game.cos(0)) >> 9 times direction, and its y speed
                                    // comes from Game.sin(0) the same way.
                                    this.game.addElement(new GameElement(this.x + ((this.direction > 0) ? 39 : -12), this.y + 12, 3, 3, ((16 * Game.cos(0)) >> 9) * this.direction, (16 * Game.sin(0) >> 9), false, 1, 0, 0, this.game));
                                }
                            }
                        }
                        else {
                            // Idle: toggles frames 0/1 every 3 ticks. While cooling down,
                            // actionTimer advances once per toggle and clears after passing 5,
                            // about 15 ticks after a shot.
                            ++this.animTick;
                            if (this.animTick > 2) {
                                this.animTick = 0;
                                this.animState = (byte)((this.animState == 0) ? 1 : 0);
                                if (this.actionTimer != 0) {
                                    ++this.actionTimer;
                                }
                                if (this.actionTimer > 5) {
                                    this.actionTimer = 0;
                                    this.animState = 3;
                                }
                            }
                        }
                    }
                    if (this.checkPlayerAttack()) {
                        this.damageTaken += this.hitDamage;
                        if (this.damageTaken >= this.maxDamage) {
                            this.dying = true;
                            this.game.score += 100;
                            this.animState = 0;
                            this.animTick = 0;
                        }
                        this.game.addElement(new GameElement(this.game.hero.posX + ((this.game.hero.facing == 1) ? (this.game.hero.halfWidth << 1) : (-this.game.hero.halfWidth)), this.game.hero.posY + (this.game.hero.height >> 1), 0, 0, 0, 0, false, 5, 0, 0, this.game));
                        break;
                    }
                    break;
                }
                // Type 2: drifts left 2 pixels per tick with a 4-tick bob, shoots when the hero is
                // to its left, and hurts on contact.
                case 2: {
                    if (this.dying) {
                        this.animState = 2;
                    }
                    else {
                        this.offsetX = this.x + (this.width >> 1) - (this.game.hero.posX + (this.game.hero.halfWidth >> 1));
                        // Shoots only while the hero is left of the enemy by more than
                        // hero.halfWidth plus half the enemy width. Otherwise the cycle resets.
                        if (this.offsetX > this.game.hero.halfWidth + (this.width >> 1)) {
                            // Nine-tick cycle: ticks 1–2 show frame 0, ticks 3–5 frame 1 with the
                            // shot fired on 5, and ticks 6–8 frame 0. Tick 9 resets the counter to
                            // 0.
                            ++this.actionTimer;
                            if (this.actionTimer < 3) {
                                this.animState = 0;
                            }
                            else if (this.actionTimer < 6) {
                                this.animState = 1;
                                if (this.actionTimer == 5) {
                                    this.game.addElement(new GameElement(this.x + ((this.direction > 0) ? 11 : -11), this.y + 12, 3, 3, ((16 * Game.cos(0)) >> 9) * this.direction, (16 * Game.sin(0) >> 9), false, 1, 0, 0, this.game));
                                }
                            }
                            else {
                                this.animState = 0;
                                if (this.actionTimer > 8) {
                                    this.actionTimer = 0;
                                }
                            }
                        }
                        else {
                            this.animState = 0;
                            this.actionTimer = 0;
                        }
                        // Contact box is a strip only 5 pixels wide at the enemy's x edge. A touch
                        // costs 5 health and marks the hero hurt.
                        if (!this.game.hero.hurt && Game.rectsOverlap(this.x, this.y, 5, this.height, this.game.hero.posX, this.game.hero.posY, this.game.hero.halfWidth, this.game.hero.height)) {
                            this.game.hero.hurt = true;
                            this.game.health -= 5;
                        }
                    }
                    // Phase runs 1,2,3,0. The y step below is +1,+1,-1,-1, so the bob nets to zero
                    // every 4 ticks.
                    this.phase = (this.phase > 2) ? 0 : this.phase + 1;
                    // animTick is reused here as a frame index for an extra sprite, phase + 3
                    // frames past the set's start, so it no longer counts ticks for this type.
                    this.animTick = (byte)(Game.animStarts[this.animSet] + this.phase + 3);
                    this.x -= 2;
                    this.y += ((this.phase == 1 || this.phase == 2) ? 1 : -1);
                    if (Enemy.images[this.imageIndex] == null) {
                        System.out.println(this.imageIndex + " image[imageNo] is null");
                    }
                    // Extra sprite is raised by 1, 2, 1, 0 pixels over the phase cycle and drawn
                    // before render's main sprite, so it lies underneath.
                    graphics.drawRegion(Enemy.images[this.imageIndex], Game.frameRects[this.animTick * 4], Game.frameRects[this.animTick * 4 + 1], Game.frameRects[this.animTick * 4 + 2], Game.frameRects[this.animTick * 4 + 3], this.flip, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.animTick * 2] : Game.frameOffsetsLeft[this.animTick * 2]), this.y - ((this.phase == 3) ? 1 : this.phase) + ((this.direction == 1) ? Game.frameOffsetsRight[this.animTick * 2 + 1] : Game.frameOffsetsLeft[this.animTick * 2 + 1]), 0);
                    // Removed once it is 3 widths past the left edge.
                    if (this.x < -this.width * 3) {
                        this.dead = true;
                        break;
                    }
                    break;
                }
                // Type 3: archer that picks one of three aim frames by horizontal distance and
                // fires once per cycle while it is above the hero.
                case 3: {
                    // Death: animState is raised to at least 4 and steps up every 7 ticks to 5.
                    // deathTimer then counts each tick, and dead is set after it passes 10.
                    if (this.dying) {
                        this.animState = ((this.animState < 4) ? 4 : this.animState);
                        if (this.deathTimer > 10) {
                            this.dead = true;
                        }
                        else if (this.animState >= 5) {
                            ++this.deathTimer;
                        }
                        ++this.animTick;
                        if (this.animTick > 6) {
                            this.animTick = 0;
                            ++this.animState;
                            if (this.animState >= 5) {
                                this.animState = 5;
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        this.offsetX = this.x + (this.width >> 1) - (this.game.hero.posX + (this.game.hero.halfWidth >> 1));
                        this.offsetY = this.y - this.game.hero.posY;
                        this.direction = (byte)((this.offsetX > 0) ? -1 : 1);
                        // Level 11 uses a 14-tick cycle (0..13) and wider distance bands. Other
                        // levels use 22 ticks. For halfWidth 10 and width 20, level 11 gives close
                        // < 60 and mid < 120; elsewhere close < 15 and mid < 60.
                        if (Game.level == 11) {
                            this.actionTimer = (byte)((this.actionTimer > 12) ? 0 : this.actionTimer + 1);
                            if (this.actionTimer < 10 && Math.abs(this.offsetX) < (this.game.hero.halfWidth << 1) + (this.width << 1)) {
                                this.animState = 2;
                            }
                            else if (this.actionTimer < 10 && Math.abs(this.offsetX) < (this.game.hero.halfWidth << 2) + (this.width << 2)) {
                                this.animState = 1;
                            }
                            else if (this.actionTimer < 10) {
                                this.animState = 0;
                            }
                            else if (this.offsetY < 0) {
                                this.animState = 3;
                            }
                        }
                        else {
                            this.actionTimer = (byte)((this.actionTimer > 20) ? 0 : this.actionTimer + 1);
                            if (this.actionTimer < 10 && Math.abs(this.offsetX) < (this.game.hero.halfWidth >> 1) + (this.width >> 1)) {
                                this.animState = 2;
                            }
                            else if (this.actionTimer < 10 && Math.abs(this.offsetX) < (this.game.hero.halfWidth << 1) + (this.width << 1)) {
                                this.animState = 1;
                            }
                            else if (this.actionTimer < 10) {
                                this.animState = 0;
                            }
                            else if (this.offsetY < 0) {
                                this.animState = 3;
                            }
                        }
                        // Fires on tick 9 only. By then the first three branches have set
                        // animState to 0, 1 or 2, so one of the cases below always runs.
                        if (this.actionTimer == 9 && this.offsetY < 0) {
                            switch (this.animState) {
                                case 0: {
                                    // Each aim frame has its own launch point and
                                    // Game.cos/Game.sin argument (155, 145, 120). The x speed is
                                    // negated before the direction sign is applied.
                                    this.game.addElement(new GameElement(this.x + ((this.direction > 0) ? 29 : 0), this.y + 19, 3, 3, -((16 * Game.cos(155)) >> 9) * this.direction, (16 * Game.sin(155) >> 9), false, 1, 0, 0, this.game));
                                    break;
                                }
                                case 1: {
                                    this.game.addElement(new GameElement(this.x + ((this.direction > 0) ? 24 : 5), this.y + 21, 3, 3, -((16 * Game.cos(145)) >> 9) * this.direction, (16 * Game.sin(145) >> 9), false, 1, 0, 0, this.game));
                                    break;
                                }
                                case 2: {
                                    this.game.addElement(new GameElement(this.x + ((this.direction > 0) ? 16 : 13), this.y + 24, 3, 3, -((16 * Game.cos(120)) >> 9) * this.direction, (16 * Game.sin(120) >> 9), false, 1, 0, 0, this.game));
                                    break;
                                }
                            }
                        }
                        // Level 11 removes the enemy here, once it is fully 16 pixels past the
                        // left edge, because the general off-screen check below skips that level.
                        if (Game.level == 11 && this.x + this.width <= -16) {
                            this.dead = true;
                            break;
                        }
                        break;
                    }
                }
                // Type 4: draws from the shared effect sheet and launches a projectile every 22
                // ticks. animState is not changed by this case, so it fixes which effect rects are
                // used.
                case 4: {
                    this.phase = (27 + this.animState) * 4;
                    graphics.drawRegion(Game.effectSheet, this.game.effectRects[this.phase], this.game.effectRects[this.phase + 1], this.game.effectRects[this.phase + 2], this.game.effectRects[this.phase + 3], 0, this.x + 9, this.y - 2, 0);
                    // During ticks 16–21 a second effect is drawn at the enemy's position. On tick
                    // 22 an 8×3 element moving -8 per tick is spawned and the cycle restarts.
                    ++this.actionTimer;
                    if (this.actionTimer > 15 && this.actionTimer < 22) {
                        this.phase = (28 + this.animState) * 4;
                        graphics.drawRegion(Game.effectSheet, this.game.effectRects[this.phase], this.game.effectRects[this.phase + 1], this.game.effectRects[this.phase + 2], this.game.effectRects[this.phase + 3], 0, this.x, this.y, 0);
                    }
                    if (this.actionTimer == 22) {
                        this.game.addElement(new GameElement(this.x - 4, this.y, 8, 3, -8, 0, false, 6, 0, 0, this.game));
                        this.actionTimer = 0;
                        break;
                    }
                    break;
                }
                // Type 5: a fixed timed sequence on images[5] and animSet 6. Frames advance during
                // ticks 1–3, then show 3 on tick 4, 4 on the remaining ticks and 5 on tick 8.
                case 5: {
                    this.imageIndex = 5;
                    this.animSet = 6;
                    ++this.actionTimer;
                    if (this.actionTimer < 4) {
                        ++this.animState;
                    }
                    else if (this.actionTimer == 4) {
                        this.animState = 3;
                    }
                    else if (this.actionTimer > 4 && this.actionTimer != 8) {
                        this.animState = 4;
                    }
                    else if (this.actionTimer == 8) {
                        this.animState = 5;
                    }
                    // After tick 10, deathTimer counts, so the render flickers. dead is set when
                    // deathTimer reaches 11 on tick 21, and that awards 100 points.
                    if (this.actionTimer > 10) {
                        this.dead = ++this.deathTimer > 10;
                    }
                    if (this.dead) {
                        this.game.score += 100;
                        break;
                    }
                    break;
                }
                // Type 7: falls 12 pixels per tick and, when destroyed or after touching the hero,
                // plays a short sequence and respawns above its spawn column.
                case 7: {
                    if (this.dying) {
                        // animState advances only on ticks where animTick is 0, since this case
                        // never increments animTick. After frame 3 it resets and reappears at y =
                        // -height, just above the top, at tileX × 16 − game.scrollX. It is never
                        // marked dead here, so it keeps respawning.
                        if (this.animTick == 0) {
                            ++this.animState;
                            if (this.animState > 3) {
                                this.animState = 0;
                                this.turnCount = 0;
                                this.dying = false;
                                this.x = this.tileX * 16 - this.game.scrollX;
                                this.y = -this.height;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        this.y += 12;
                        this.patrolOffset = this.x + (this.width >> 1);
                        this.turnCount = 0;
                        if (this.checkPlayerAttack()) {
                            this.dying = true;
                            this.game.score += 100;
                            break;
                        }
                        // Called after the fall step and the hit check, and before the contact
                        // check.
                        this.game.landOnGround(this);
                        // Contact costs 2 health and also starts the respawn sequence.
                        if (!this.game.hero.hurt && Game.rectsOverlap(this.game.hero.posX, this.game.hero.posY, this.game.hero.halfWidth, this.game.hero.height, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2] : Game.frameOffsetsLeft[this.frame * 2]), this.y + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2 + 1] : Game.frameOffsetsLeft[this.frame * 2 + 1]), Game.frameRects[this.frame * 4 + 2], Game.frameRects[this.frame * 4 + 3])) {
                            this.game.hero.hurt = true;
                            this.game.health -= 2;
                            this.dying = true;
                            break;
                        }
                        break;
                    }
                }
                // Type 8: a solid, stationary obstacle that blocks the hero and breaks after
                // enough hits.
                case 8: {
                    if (this.dying) {
                        // Every 3 ticks animState advances. Reaching 4 sets dead and holds the
                        // last frame, 3.
                        ++this.animTick;
                        if (this.animTick > 2) {
                            this.animTick = 0;
                            ++this.animState;
                            this.dead = (this.animState >= 4);
                            this.animState = (this.dead ? 3 : this.animState);
                            break;
                        }
                        break;
                    }
                    else {
                        this.animState = 0;
                        // Blocking uses the previous tick's frame rectangle for overlap, but
                        // pushes the hero against x and width.
                        if (Game.rectsOverlap(this.game.hero.posX, this.game.hero.posY, this.game.hero.halfWidth, this.game.hero.height, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2] : Game.frameOffsetsLeft[this.frame * 2]), this.y + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2 + 1] : Game.frameOffsetsLeft[this.frame * 2 + 1]), Game.frameRects[this.frame * 4 + 2], Game.frameRects[this.frame * 4 + 3])) {
                            if (this.game.hero.posX < this.x) {
                                this.game.hero.posX = this.x - this.game.hero.halfWidth;
                            }
                            else {
                                this.game.hero.posX = this.x + this.width;
                            }
                        }
                        if (this.checkPlayerAttack()) {
                            this.damageTaken += this.hitDamage;
                            if (this.damageTaken >= this.maxDamage) {
                                this.direction = (byte)((this.offsetX > 0) ? -1 : 1);
                                this.dying = true;
                                this.game.score += 100;
                                this.animTick = 0;
                            }
                            this.game.addElement(new GameElement(this.x, this.y, 0, 0, 0, 0, false, 1, 0, 0, this.game));
                            break;
                        }
                        break;
                    }
                }
                // Type 9: flies horizontally 4 pixels per tick, bouncing off the screen edges. It
                // swoops vertically toward the hero when near.
                case 9: {
                    if (this.dying) {
                        // Death is brief: frame 5, and dead once animTick passes 1.
                        this.animState = 5;
                        ++this.animTick;
                        if (this.animTick > 1) {
                            this.dead = true;
                            break;
                        }
                        break;
                    }
                    else {
                        this.offsetX = this.x + (this.width >> 1) - (this.game.hero.posX + (this.game.hero.halfWidth >> 1));
                        this.offsetY = this.y - this.game.hero.posY;
                        this.animState = (byte)((this.animState < 3) ? this.animState + 1 : 0);
                        this.x += 4 * this.direction;
                        // Only within 2 × hero.halfWidth horizontally. offsetX × -direction > 0
                        // means the hero is ahead: direction 1 with offsetX -30 gives 30.
                        if (Math.abs(this.offsetX) <= this.game.hero.halfWidth * 2) {
                            if (this.offsetX * -this.direction > 0) {
                                // Steers only y, using pathY from aimAt at speed 2 toward the
                                // hero's upper body. While still off target, a second animState
                                // step doubles the flap rate.
                                if (!this.aimAt(this.x, this.y, this.game.hero.posX + (this.game.hero.halfWidth >> 1), this.game.hero.posY + (this.game.hero.height >> 3), 2)) {
                                    this.animState = (byte)((this.animState < 3) ? this.animState + 1 : 0);
                                    this.y += this.pathY;
                                }
                                // Contact shows frame 4 and marks the hero hurt. This type does
                                // not change health here.
                                if (!this.game.hero.hurt && Game.rectsOverlap(this.game.hero.posX, this.game.hero.posY, this.game.hero.halfWidth, this.game.hero.height, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2] : Game.frameOffsetsLeft[this.frame * 2]), this.y + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2 + 1] : Game.frameOffsetsLeft[this.frame * 2 + 1]), Game.frameRects[this.frame * 4 + 2], Game.frameRects[this.frame * 4 + 3])) {
                                    this.animState = 4;
                                    this.game.hero.hurt = true;
                                }
                            }
                            else if (this.offsetX * -this.direction < 0 && this.offsetY < this.height && !this.aimAt(this.x, this.y, this.game.hero.posX + (this.game.hero.halfWidth >> 1), this.game.hero.posY - (this.game.hero.height >> 2), 2)) {
                                this.y += this.pathY;
                            }
                        }
                        if (this.checkPlayerAttack()) {
                            this.game.addElement(new GameElement(this.x, this.y, 0, 0, 0, 0, false, 1, 0, 0, this.game));
                            this.dying = true;
                            this.game.score += 100;
                            break;
                        }
                        // Bounces only when moving outward past an edge, so an enemy already
                        // heading back inward is not flipped again.
                        if ((this.x < 0 && this.direction < 0) || (this.x + this.width > Game.screenWidth && this.direction > 0)) {
                            this.direction *= -1;
                            break;
                        }
                        break;
                    }
                }
                // Type 10: stands, faces the hero, randomly starts an 11-tick throw, and takes
                // damage from a specific hero pose instead of checkPlayerAttack.
                case 10: {
                    this.offsetX = this.x + (this.width >> 1) - (this.game.hero.posX + (this.game.hero.halfWidth >> 1));
                    if (this.dying) {
                        // Same death timing as type 0. It starts from animState 4, which the first
                        // advance clamps down to 2.
                        if (this.deathTimer > 10) {
                            this.dead = true;
                            this.imageIndex = 0;
                            this.animSet = 13;
                        }
                        else if (this.animState == 2) {
                            ++this.deathTimer;
                        }
                        ++this.animTick;
                        if (this.animTick > 3) {
                            this.animTick = 0;
                            ++this.animState;
                            if (this.animState >= 3) {
                                this.animState = 2;
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        this.separateFromPlayer();
                        // Hurt when the hero is on frame 3, within hero.halfWidth + width/2
                        // horizontally, and with the hero's mid-height inside the enemy's vertical
                        // span. Each such tick adds 1 damage.
                        if (Math.abs(this.offsetX) <= this.game.hero.halfWidth + (this.width >> 1) && this.game.hero.frame == 3 && this.game.hero.posY + (this.game.hero.height >> 1) > this.y && this.game.hero.posY + (this.game.hero.height >> 1) < this.y + this.height) {
                            ++this.damageTaken;
                            if (this.damageTaken >= this.maxDamage) {
                                this.dying = true;
                                this.game.score += 100;
                                this.animState = 4;
                                this.animTick = 0;
                            }
                            this.game.addElement(new GameElement(this.game.hero.posX + ((this.game.hero.facing == 1) ? (this.game.hero.halfWidth << 1) : (-this.game.hero.halfWidth)), this.game.hero.posY + (this.game.hero.height >> 1), 0, 0, 0, 0, false, 5, 0, 0, this.game));
                            break;
                        }
                        if (!this.charging) {
                            this.direction = (byte)((this.offsetX > 0) ? -1 : 1);
                            // Each idle tick has a 1 in 16 chance, from Game.randomRange(0, 15), of
                            // starting an attack.
                            this.charging = (0 == Game.randomRange(0, 15));
                            ++this.animTick;
                            if (this.animTick > 1) {
                                this.animTick = 0;
                                this.animState = 0;
                                break;
                            }
                            break;
                        }
                        else {
                            // Attack: actionTimer runs 1..10 and wraps to 0, so charging clears
                            // after 11 ticks. Frames show 2 for ticks 1–3 and 3 afterwards, and
                            // the 20×6 element is thrown on tick 3.
                            this.actionTimer = (byte)((this.actionTimer < 10) ? this.actionTimer + 1 : 0);
                            this.animState = (byte)((this.actionTimer < 4) ? 2 : 3);
                            if (this.actionTimer == 3) {
                                // Spawn point is 13 pixels left of x, or 10 past the right edge.
                                // The throw speed is ±1 horizontally and -6 vertically.
                                this.game.addElement(new GameElement(this.x + ((this.direction < 0) ? -13 : (this.width + 10)), this.y, 20, 6, (this.direction < 0) ? -1 : 1, -6, false, 18, 0, 0, this.game));
                            }
                            this.charging = (this.actionTimer != 0);
                            break;
                        }
                    }
                }
                // Type 11: faces the hero and cycles frames 0,1,2 for 12 ticks each, firing once
                // per 36-tick cycle.
                case 11: {
                    this.offsetX = this.x + (this.width >> 1) - (this.game.hero.posX + (this.game.hero.halfWidth >> 1));
                    this.offsetY = this.y - this.game.hero.posY;
                    if (this.dying) {
                        // Death: frames stay at 4 or above while animTick cycles 0..3, and after
                        // deathTimer passes 10 the frame is 5. dead is set once deathTimer exceeds
                        // 20 on a tick where animTick did not wrap.
                        ++this.deathTimer;
                        this.animState = ((this.animState < 4) ? 4 : this.animState);
                        ++this.animTick;
                        if (this.animTick > 3) {
                            this.animTick = 0;
                        }
                        else if (this.deathTimer > 20) {
                            this.dead = true;
                            break;
                        }
                        if (this.deathTimer > 10) {
                            this.animState = (byte)((this.animState < 4) ? this.animState + 1 : 5);
                        }
                        // Extra sprite is drawn with the previous tick's frame, shifted by
                        // patrolOffset.
                        graphics.drawRegion(Enemy.images[this.imageIndex], Game.frameRects[this.frame * 4], Game.frameRects[this.frame * 4 + 1], Game.frameRects[this.frame * 4 + 2], Game.frameRects[this.frame * 4 + 3], this.flip, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2] : Game.frameOffsetsLeft[this.frame * 2]) + this.patrolOffset, this.y + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2 + 1] : Game.frameOffsetsLeft[this.frame * 2 + 1]), 0);
                        break;
                    }
                    this.separateFromPlayer();
                    this.direction = (byte)((this.offsetX > 0) ? -1 : 1);
                    // animTick counts 0..11, so each animState lasts 12 ticks before advancing. It
                    // wraps from 3 to 0.
                    if (this.animTick > 10) {
                        this.animTick = 0;
                        ++this.animState;
                    }
                    else {
                        ++this.animTick;
                    }
                    if (this.animState >= 3) {
                        this.animState = 0;
                    }
                    // Fires on tick 10 of frame 1: a 2×6 element with speed 10 × direction,
                    // leaving 20 pixels right of x or 7 left.
                    if (this.animState == 1 && this.animTick == 10) {
                        this.game.addElement(new GameElement(this.x + ((this.direction == -1) ? -7 : 20), this.y + 11, 2, 6, 10 * this.direction, 0, false, 19, 0, 0, this.game));
                    }
                    if (this.checkPlayerAttack()) {
                        this.damageTaken += this.hitDamage;
                        if (this.damageTaken >= this.maxDamage) {
                            this.dying = true;
                            this.game.score += 100;
                            // Frame 2 here is raised to 4 by the death branch on the next tick.
                            this.animState = 2;
                            this.animTick = 0;
                        }
                        this.game.addElement(new GameElement(this.game.hero.posX + ((this.game.hero.facing == 1) ? (this.game.hero.halfWidth << 1) : (-this.game.hero.halfWidth)), this.game.hero.posY + (this.game.hero.height >> 1), 0, 0, 0, 0, false, 5, 0, 0, this.game));
                        break;
                    }
                    break;
                }
                // Type 12: a swinging hazard whose animState ping-pongs 0..12 using facing, a
                // 24-tick period. It can hurt the hero only at the end frame 12.
                case 12: {
                    this.imageIndex = 12;
                    this.animSet = 12;
                    if (this.animState == 12) {
                        this.facing = -1;
                        // Hit test uses the previous tick's frame, the one for animState 11, as
                        // the hazard box.
                        if (!this.game.hero.hurt && Game.rectsOverlap(this.game.hero.posX, this.game.hero.posY, this.game.hero.halfWidth, this.game.hero.height, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2] : Game.frameOffsetsLeft[this.frame * 2]), this.y + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2 + 1] : Game.frameOffsetsLeft[this.frame * 2 + 1]), Game.frameRects[this.frame * 4 + 2], Game.frameRects[this.frame * 4 + 3])) {
                            ++this.actionTimer;
                            this.game.hero.hurt = true;
                            this.game.addElement(new GameElement(this.game.hero.posX, this.game.hero.posY, 0, 0, 0, 0, false, 7, 0, 0, this.game));
                        }
                    }
                    else if (this.animState == 0) {
                        this.facing = 1;
                    }
                    if (this.facing == 1) {
                        ++this.animState;
                        break;
                    }
                    --this.animState;
                    break;
                }
            }
            // Mirror when facing +1, since the offset tables are chosen by the same test.
            if (this.direction == 1) {
                this.flip = 2;
            }
            else {
                this.flip = 0;
            }
            // Computed after the type logic, so the render in the same call draws it but the hit
            // tests in the next update use it.
            this.frame = (byte)(Game.animStarts[this.animSet] + this.animState);
        }
        catch (Exception ex) {
            // Any exception in the per-type code is printed and the tick still continues to the
            // off-screen check. Examples are a null image or an out-of-range table index.
            System.out.println("err in Enemy update in " + this.type + " type>>" + ex);
        }
        // Off-screen enemies are removed and their map tile restored.
        if (!this.dead && !this.game.isOnScreen(this.x, this.y, this.height, this.width) && Game.level != 11) {
            this.dead = true;
            this.game.tiles[this.tileY][this.tileX] = this.tileMark;
        }
    }

    /**
     * Per-frame entry point: update runs first, so any extra sprites it draws lie under the main
     * sprite. An odd deathTimer skips the main draw, producing the death flicker.
     */
    public final void render(Graphics graphics) {
        try {
            this.update(graphics);
            if (this.deathTimer % 2 == 0) {
                graphics.drawRegion(Enemy.images[this.imageIndex], Game.frameRects[this.frame * 4], Game.frameRects[this.frame * 4 + 1], Game.frameRects[this.frame * 4 + 2], Game.frameRects[this.frame * 4 + 3], this.flip, this.x + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2] : Game.frameOffsetsLeft[this.frame * 2]), this.y + ((this.direction == 1) ? Game.frameOffsetsRight[this.frame * 2 + 1] : Game.frameOffsetsLeft[this.frame * 2 + 1]), 0);
            }
        }
        catch (Exception ex) {
            System.out.println("err in Enemy in type>>" + this.type + " frame>>" + this.animState + " draw>>" + ex);
        }
    }

    // Sets pathX/pathY as a step toward the target; returns true once within one step of it.
    private boolean aimAt(int currentX, int currentY, int targetX, int targetY, int speed) {
        // Early exit uses the previous step scaled again by speed. For pathY 4 and speed 2, the
        // target counts as reached within 8 pixels vertically.
        this.deltaX = Math.abs(currentX - targetX);
        this.deltaY = Math.abs(currentY - targetY);
        if (this.deltaX <= Math.abs(this.pathX * speed) && this.deltaY <= Math.abs(this.pathY * speed)) {
            return true;
        }
        this.pathX = 0;
        this.pathY = 0;
        // Step size comes from the ratio of the distances. Equal gives 3:3. Over a tenth gives 3:2
        // along the larger axis. A nonzero minor axis up to a tenth gives 4:1, and zero gives 4:0.
        // Each value is multiplied by speed and must fit in a byte.
        if (this.deltaX == this.deltaY) {
            this.pathX = (this.pathY = (byte)(3 * speed));
        }
        else if (this.deltaX > this.deltaY) {
            if (this.deltaY > this.deltaX / 10) {
                this.pathX = (byte)(3 * speed);
                this.pathY = (byte)(2 * speed);
            }
            else if (this.deltaY != 0) {
                this.pathX = (byte)(4 * speed);
                this.pathY = (byte)(1 * speed);
            }
            else {
                this.pathX = (byte)(4 * speed);
                this.pathY = (byte)(0 * speed);
            }
        }
        else if (this.deltaX > this.deltaY / 10) {
            this.pathY = (byte)(3 * speed);
            this.pathX = (byte)(2 * speed);
        }
        else if (this.deltaX != 0) {
            this.pathY = (byte)(4 * speed);
            this.pathX = (byte)(1 * speed);
        }
        else {
            this.pathY = (byte)(4 * speed);
            this.pathX = (byte)(0 * speed);
        }
        // Signs are set by quadrant. For example, from (0,0) to (50,10) at speed 2: 10 > 50/10, so
        // 3:2 gives (6,4). The target is right and below, so the result stays (6,4) and false is
        // returned.
        if (targetX >= currentX && targetY <= currentY) {
            this.pathX *= 1;
            this.pathY *= -1;
        }
        else if (targetX >= currentX && targetY >= currentY) {
            this.pathX *= 1;
            this.pathY *= 1;
        }
        else if (targetX <= currentX && targetY >= currentY) {
            this.pathX *= -1;
            this.pathY *= 1;
        }
        else if (targetX <= currentX && targetY <= currentY) {
            this.pathX *= -1;
            this.pathY *= -1;
        }
        return false;
    }

    /**
     * Hero actions 25 and 27 strike on frame 2, action 26 on frame 4. The strike box is 2 ×
     * halfWidth wide, directly in front of the hero and 8 pixels higher. Each hit is worth 1
     * damage, and the check is true on every tick those conditions hold.
     */
    private boolean checkPlayerAttack() {
        switch (this.game.hero.action) {
            case 25: {
                if (this.game.hero.frame == 2 && Game.rectsOverlap(this.game.hero.facing > 0 ? (this.game.hero.posX + this.game.hero.halfWidth) : (this.game.hero.posX - (this.game.hero.halfWidth << 1)), this.game.hero.posY - 8, this.game.hero.halfWidth << 1, this.game.hero.height, this.x, this.y, this.width, this.height)) {
                    this.hitDamage = 1;
                    return true;
                }
                break;
            }
            case 26: {
                if (this.game.hero.frame == 4 && Game.rectsOverlap(this.game.hero.facing > 0 ? (this.game.hero.posX + this.game.hero.halfWidth) : (this.game.hero.posX - (this.game.hero.halfWidth << 1)), this.game.hero.posY - 8, this.game.hero.halfWidth << 1, this.game.hero.height, this.x, this.y, this.width, this.height)) {
                    this.hitDamage = 1;
                    return true;
                }
                break;
            }
            case 27: {
                if (this.game.hero.frame == 2 && Game.rectsOverlap(this.game.hero.facing > 0 ? (this.game.hero.posX + this.game.hero.halfWidth) : (this.game.hero.posX - (this.game.hero.halfWidth << 1)), this.game.hero.posY - 8, this.game.hero.halfWidth << 1, this.game.hero.height, this.x, this.y, this.width, this.height)) {
                    this.hitDamage = 1;
                    return true;
                }
                break;
            }
        }
        return false;
    }

    // Pushes the player out of the enemy's bounds horizontally.
    private void separateFromPlayer() {
        // Hero box is taken as posX, posY with width halfWidth. The hero is snapped to the enemy's
        // left edge if it stands left of x, otherwise to its right edge.
        if (Game.rectsOverlap(this.game.hero.posX, this.game.hero.posY, this.game.hero.halfWidth, this.game.hero.height, this.x, this.y, this.width, this.height)) {
            if (this.game.hero.posX < this.x) {
                this.game.hero.posX = this.x - this.game.hero.halfWidth;
            }
            else {
                this.game.hero.posX = this.x + this.width;
            }
        }
    }
}
