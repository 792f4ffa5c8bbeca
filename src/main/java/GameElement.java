/*
 * Models one short-lived world object (shots, bursts, hazards, a swing rope, pickups) whose
 * behaviour is chosen entirely by the numeric type field. Each draw call is one frame step: it
 * advances that type's motion or animation, paints it, ends or keeps it when off screen, and then
 * runs checkCollision. checkCollision applies the type's effect on the hero (health,
 * damagePending, position), on the game's enemies and score, or on the element itself. phase,
 * frame, timer and the anchor, pivot, angle and gap fields are reused with different meanings per
 * type, so a type's state only makes sense inside its own cases. An element flags its end through
 * finished and spawns others through game.addElement; steerToward and isPlayerHit serve the arcing
 * shots and hits from the hero's attack frames.
 */
import javax.microedition.lcdui.Graphics;

public final class GameElement {

    private Game game;

    // position & movement
    public int posX, posY;
    /**
     * Hit-box size; type 8 grows and shrinks height between 0 and 64 as its column extends, and
     * type 23 uses height to respawn just above the top edge.
     */
    public int width, height;
    /**
     * Per-call step in pixels for most moving types; type 5 reads velX as a side selector, type 12
     * as swing direction, and steerToward overwrites both for types 18 and 20.
     */
    public byte velX, velY;
    /**
     * Facing sign for types 16, 18, 20 and 23 (picks left or right offset tables), and bob
     * direction for type 13.
     */
    public byte dir;

    // flags & animation
    public boolean finished;
    /**
     * Second state per type: burst after a hit for 2, 17, 18, 20, hero riding for 12, respawn
     * sequence for 23.
     */
    public boolean activated;
    public byte type;
    /**
     * Animation step; its range and whether it loops depend on the type.
     */
    private byte phase = 0;
    /**
     * Per-type counter: burst frame for type 2, rise in pixels for 3, 4, 14 and 15, call count for
     * 11 and 16, and arc stage (0 arcing, 1 straight) for 18 and 20.
     */
    public byte frame;

    /**
     * Type-specific: hold counter for 8 and 9, downward slide for 11, rope length for 12, arc
     * half-width for 18 and 20.
     */
    private int timer;
    /**
     * Type 23 advances its hit animation only while this is 0.
     */
    private byte waitTimer;
    /**
     * tick and bobOffset drive the slow counter of type 13.
     */
    private byte tick = 0;
    private byte bobOffset = 0;
    /**
     * Either a sprite number or a ready index into a rect table; mainRects holds four ints per
     * sprite and objectRects six, so the index is shifted or multiplied accordingly.
     */
    private int spriteIndex;
    /**
     * Current direction of the type 8 and 9 ping-pong; for types 18 and 20 it marks that the arc
     * has been set up.
     */
    private boolean reversed;

    // tile coordinates
    public int col, row;

    // misc
    public int anchorX, anchorY;
    /**
     * Rope free end for type 12; previous drawn position for types 18 and 20.
     */
    public int pivotX, pivotY;
    /**
     * Rope angle, kept in 45..135 once set; for types 18 and 20 the horizontal offset from the arc
     * centre.
     */
    public int angle;
    /**
     * Aim point for types 18 and 20, then the absolute distances written by steerToward.
     */
    public int gapX, gapY;

    /**
     * Every element starts with activated false.
     * Velocities are cast to byte, so values outside -128..127 wrap.
     */
    public GameElement(int x, int y, int w, int h, int vx, int vy,
                       boolean finished, int kind, int column, int rowIdx, Game gm) {
        // draw always calls game.isOnScreen and checkCollision reads game.hero, so game must not
        // be null.
        this.game     = gm;
        this.posX     = x;
        this.posY     = y;
        this.width    = w;
        this.height   = h;
        this.velX     = (byte) vx;
        this.velY     = (byte) vy;
        this.finished = finished;
        // Types 8 to 11 read and write game.tiles[row][col] through these.
        this.col      = column;
        this.row      = rowIdx;
        this.type     = (byte) kind;
    }

    // rendering

    public final void draw(Graphics g) {
        // A bad table index or null sheet inside any case only prints a message; the off-screen
        // check and checkCollision below still run for this call.
        try {
            // Types outside 0..25 fall to default and draw nothing.
            switch (type) {

            case 0: {
                // bolt with a trail, hits enemies
                posX += velX;
                posY += velY;
                g.setColor(0xADADAD);
                g.fillRect(posX, posY, width, height);
                g.setColor(0xB8A300);
                g.drawLine(posX,     posY,     posX - 2*velX, posY - 2*velY);
                g.setColor(0x4E1A00);
                g.drawLine(posX + 1, posY + 1, posX - 2*velX + 1, posY - 2*velY + 1);
                break;
            }

            case 1: {
                // bolt with a trail, hits the hero
                posX += velX;
                posY += velY;
                g.setColor(0xADADAD);
                g.fillRect(posX, posY, width, height);
                g.setColor(0xB8A300);
                g.drawLine(posX,     posY,     posX - 2*velX, posY - 2*velY);
                g.setColor(0x4E1A00);
                g.drawLine(posX + 1, posY + 1, posX - 2*velX + 1, posY - 2*velY + 1);
                break;
            }

            case 2: {
                // falls until activated, then plays a double burst
                if (activated) {
                    // frame 0..3 picks sprites 6 to 9, e.g. frame 2 reads mainRects 32 to 35; two
                    // copies are drawn 16 pixels apart.
                    spriteIndex = 6 + frame;
                    g.drawRegion(Game.mainSheet, game.mainRects[spriteIndex<<2],
                            game.mainRects[(spriteIndex<<2)+1], game.mainRects[(spriteIndex<<2)+2],
                            game.mainRects[(spriteIndex<<2)+3], 0, posX + 16, posY, 0);
                    g.drawRegion(Game.mainSheet, game.mainRects[spriteIndex<<2],
                            game.mainRects[(spriteIndex<<2)+1], game.mainRects[(spriteIndex<<2)+2],
                            game.mainRects[(spriteIndex<<2)+3], 0, posX, posY, 0);
                    // frame is used before this increment, so sprites 6 to 9 show once each and
                    // finished is set on the call that drew sprite 9.
                    if (++frame > 3) finished = true;
                } else {
                    spriteIndex = 5;
                    g.drawRegion(Game.mainSheet, game.mainRects[spriteIndex<<2],
                            game.mainRects[(spriteIndex<<2)+1], game.mainRects[(spriteIndex<<2)+2],
                            game.mainRects[(spriteIndex<<2)+3], 0, posX, posY, 0);
                    // Falls after drawing; checkCollision hurts the hero only in this state
                    // because it also requires !activated.
                    posY += velY;
                }
                break;
            }

            case 3:
            case 4: {
                // types 3 and 4 differ only in the rising sprite
                if (game.hero.frame == 1 && phase == 0) {
                    spriteIndex = 3; phase = 1;
                } else {
                    spriteIndex = 13;
                }
                g.drawRegion(Game.effectSheet, game.objectRects[spriteIndex*6+0],
                        game.objectRects[spriteIndex*6+1], game.objectRects[spriteIndex*6+2],
                        game.objectRects[spriteIndex*6+3], 0, posX, posY - 3, 0);
                if (spriteIndex == 13) {
                    spriteIndex = (type == 3) ? 5 : 6;
                    // Inside the parentheses - binds tighter than >>, so the offset is (16 -
                    // width) >> 1, e.g. a 6-pixel sprite is centred in a 16-pixel cell at posX +
                    // 5.
                    g.drawRegion(Game.objectSheet, game.objectRects[spriteIndex*6+0],
                            game.objectRects[spriteIndex*6+1], game.objectRects[spriteIndex*6+2],
                            game.objectRects[spriteIndex*6+3], 0, posX + (16 - game.objectRects[spriteIndex*6+2]>>1), posY - frame, 0);
                    // Drawn at posY - frame before the increment: heights 0, 2, ... 16 over nine
                    // calls, with finished set when frame reaches 18.
                    if ((frame += 2) > 16) finished = true;
                }
                break;
            }

            case 5: {
                // burst drawn to the left and/or right depending on velX
                spriteIndex = (7 + phase) * 6;
                // velX 0 draws both halves, 1 only the unmirrored half ending at posX, -1 only the
                // mirrored half (transform 2) starting at posX, each centred vertically on posY;
                // any other value draws nothing but still ends after three calls.
                if (velX == 0 || velX == 1)
                    g.drawRegion(Game.objectSheet, game.objectRects[spriteIndex+0],
                            game.objectRects[spriteIndex+1], game.objectRects[spriteIndex+2],
                            game.objectRects[spriteIndex+3], 0, posX - game.objectRects[spriteIndex+2], posY - (game.objectRects[spriteIndex+3]>>1), 0);
                if (velX == 0 || velX == -1)
                    g.drawRegion(Game.objectSheet, game.objectRects[spriteIndex+0],
                            game.objectRects[spriteIndex+1], game.objectRects[spriteIndex+2],
                            game.objectRects[spriteIndex+3], 2, posX, posY - (game.objectRects[spriteIndex+3]>>1), 0);
                if (++phase > 2) finished = true;
                break;
            }

            case 6: {
                // horizontally moving sprite
                spriteIndex = (29 + phase) * 4;
                g.drawRegion(Game.mainSheet, game.mainRects[spriteIndex],
                        game.mainRects[spriteIndex+1], game.mainRects[spriteIndex+2],
                        game.mainRects[spriteIndex+3], 0, posX, posY, 0);
                posX += velX;
                break;
            }

            case 7: {
                // hit burst over the hero
                if (++phase > 2) finished = true;
                switch (phase) {
                    case 0:
                        System.out.println("in hereeee");
                        Game.drawSprite(g, game.hero.posX - 5, game.hero.posY - 10, Game.effectSheet, 180, 0,  35, 25); break;
                    case 1:
                        Game.drawSprite(g, game.hero.posX - 5, game.hero.posY - 10, Game.effectSheet, 180, 25, 35, 25); break;
                    case 2:
                        Game.drawSprite(g, game.hero.posX - 5, game.hero.posY - 10, Game.effectSheet, 180, 50, 35, 25); break;
                    default:
                        Game.drawSprite(g, game.hero.posX - 5, game.hero.posY - 10, Game.effectSheet, 180, 0,  35, 25); phase = 0; break;
                }
                break;
            }

            case 8:
            case 9:
            case 10: {
                // type 8 = extending column, type 9 = cycling frames, type 10 = static frame
                if (type == 8) {
                    if (timer == 0) {
                        if (reversed) {
                            if ((height -= velY) <= 0) { reversed = false; timer++; }
                        } else {
                            if ((height += velY) >= 64) { reversed = true; timer++; }
                        }
                    } else {
                        timer = (timer < 10) ? timer + 1 : 0;
                    }
                } else if (type == 9) {
                    // phase steps 0, 1, 2 and back with an eight-call hold at each end (timer 1 to
                    // 8, then 0); type 10 changes neither timer nor phase here.
                    if (timer == 0) {
                        if (reversed) {
                            if (--phase <= 0) { reversed = false; timer++; }
                        } else {
                            if (++phase >= 2) { reversed = true; timer++; }
                        }
                    } else {
                        timer = (timer < 8) ? timer + 1 : 0;
                    }
                }

                if (type == 8) {
                    // The body is tiled downward in strips velY pixels tall, taken from the top of
                    // sprite 31 + phase, then the end sprite is drawn at posY + height; velY must
                    // be positive or this loop never advances.
                    spriteIndex = (31 + phase) * 4;
                    for (int yi = 0; yi < height; yi += velY)
                        g.drawRegion(Game.mainSheet, game.mainRects[spriteIndex],
                                game.mainRects[spriteIndex+1], game.mainRects[spriteIndex+2],
                                velY, 0, posX, posY + yi, 0);
                    spriteIndex = (32 + phase) * 4;
                    g.drawRegion(Game.mainSheet, game.mainRects[spriteIndex],
                            game.mainRects[spriteIndex+1], game.mainRects[spriteIndex+2],
                            game.mainRects[spriteIndex+3], 0, posX, posY + height, 0);
                } else {
                    // Index 104 is sprite 26's entry; its x moves one frame width per phase, so
                    // phases 0, 1, 2 read three side-by-side frames, e.g. a 16-wide frame at x 100
                    // uses x 100, 116 and 132.
                    spriteIndex = 104;
                    g.drawRegion(Game.mainSheet,
                            game.mainRects[spriteIndex] + game.mainRects[spriteIndex+2]*phase,
                            game.mainRects[spriteIndex+1], game.mainRects[spriteIndex+2],
                            game.mainRects[spriteIndex+3], 0, posX, posY + height, 0);
                }
                break;
            }

            case 11: {
                // marks its '~' tile and spreads to a neighbouring '~' tile
                spriteIndex = (33 + phase) * 4;
                // Calls 1 and 2 draw nothing; calls 3 to 7 draw sprites 33 to 37, each sliding
                // further down by timer, which grows by velY per drawn call.
                if (++frame >= 3) {
                    // The tile is marked one call before the neighbour check, so the neighbour
                    // spawned next finds this tile as '@' and cannot spread back.
                    if (game.tiles[row][col] == '~') game.tiles[row][col] = '@';
                    g.drawRegion(Game.mainSheet, game.mainRects[spriteIndex],
                            game.mainRects[spriteIndex+1], game.mainRects[spriteIndex+2],
                            game.mainRects[spriteIndex+3], 0, posX, posY + timer, 0);
                    timer += velY; phase++;
                }
                if (frame == 4) {
                    // Only one neighbour is spawned, 16 pixels over with velY 4 and its own
                    // counters at 0, preferring the right side.
                    if (game.tiles[row][col + 1] == '~') {
                        game.addElement(new GameElement(posX + 16, posY, 16, 16, 0, 4, false, 11, col + 1, row, game));
                    } else if (game.tiles[row][col - 1] == '~') {
                        game.addElement(new GameElement(posX - 16, posY, 16, 16, 0, 4, false, 11, col - 1, row, game));
                    }
                } else if (phase > 4) {
                    frame = 0;
                    finished = true;
                }
                break;
            }

            case 12: {
                // swing rope
                final int ROPE_LEN = 40;
                timer     = ROPE_LEN;
                anchorX   = posX;
                anchorY   = posY - timer;
                // angle is 0 only before the first call, since every later path clamps it to at
                // least 45, so this sets the starting angle.
                if (angle == 0) angle = 85;
                // The anchor sits 40 pixels above posY; the trig lookups are divided by 255,
                // treated as fractions scaled by 255, so the free end lies up to 40 pixels from
                // the anchor on each axis.
                pivotX    = anchorX + timer * Game.cosOf(angle) / 255;
                pivotY    = anchorY + timer * Game.sinOf(angle) / 255;

                // While riding, the hero is pinned to the rope end every call and the swing runs
                // eight times faster over 45..135, flipping velX at each limit; e.g. velX 1 from
                // 85 reaches 45 after five calls.
                if (activated && game.hero.action == 30) {
                    game.hero.posX = pivotX;
                    game.hero.posY = pivotY;
                    angle -= 8 * velX;
                    if (angle > 135)      { angle = 135; velX *= -1; }
                    else if (angle < 45)  { angle = 45;  velX *= -1; }
                    // Below 90 gives hero frame 1 when facing 1, otherwise 2; above 100 the
                    // reverse; 90 to 100 gives frame 0.
                    if (angle < 90)
                        game.hero.frame = (byte)(game.hero.facing == 1 ? 1 : 2);
                    else if (angle > 100)
                        game.hero.frame = (byte)(game.hero.facing == 1 ? 2 : 1);
                    else
                        game.hero.frame = 0;
                } else {
                    // Without a rider it sways by velX per call between 85 and 95; with velX 0 it
                    // stays still until a grab sets velX to the hero's facing.
                    angle -= velX;
                    if (angle > 95)       { angle = 95; velX *= -1; }
                    else if (angle < 85)  { angle = 85; velX *= -1; }
                }
                // Three one-pixel lines side by side make the rope three pixels thick; the dotted
                // line (stroke style 1) lays a lighter pattern over the middle one.
                g.setStrokeStyle(0);
                g.setColor(0x000000); g.drawLine(anchorX - 1, anchorY, pivotX - 1, pivotY);
                g.setColor(0x342C00); g.drawLine(anchorX,     anchorY, pivotX,     pivotY);
                g.setColor(0x515500); g.drawLine(anchorX + 1, anchorY, pivotX + 1, pivotY);
                g.setStrokeStyle(1);
                g.setColor(0x787200); g.drawLine(anchorX, anchorY, pivotX, pivotY);
                break;
            }

            case 13: {
                // looping animation with a slow bobbing counter
                switch (phase++) {
                    case 0: Game.drawSprite(g, posX + 2, posY,     Game.mainSheet, 0,   0, 25, 13); break;
                    case 1: Game.drawSprite(g, posX - 1, posY,     Game.mainSheet, 26,  0, 29, 14); break;
                    case 2: Game.drawSprite(g, posX - 3, posY - 1, Game.mainSheet, 56,  0, 32, 17); break;
                    case 3: Game.drawSprite(g, posX - 7, posY - 1, Game.mainSheet, 89,  0, 39, 21); break;
                    default:
                        Game.drawSprite(g, posX - 7, posY - 1, Game.mainSheet, 129, 0, 39, 25);
                        phase = 0; break;
                }
                // Every fifth call bobOffset moves one step in dir, bouncing at 20 and below 0
                // (where it restarts at 1); dir starts at 0, which takes the downward branch.
                if (++tick > 4) {
                    if (dir == 1) {
                        if (++bobOffset > 20) { bobOffset = 20; dir = -1; }
                    } else {
                        if (--bobOffset < 0)  { bobOffset = 1;  dir = 1;  }
                    }
                    tick = 0;
                }
                break;
            }

            case 14: {
                // base sprite with a rising sprite above it
                spriteIndex = 3;
                g.drawRegion(Game.objectSheet, game.objectRects[spriteIndex*6+0],
                        game.objectRects[spriteIndex*6+1], game.objectRects[spriteIndex*6+2],
                        game.objectRects[spriteIndex*6+3], 0, posX, posY + 16, 0);
                spriteIndex = 6;
                g.drawRegion(Game.objectSheet, game.objectRects[spriteIndex*6+0],
                        game.objectRects[spriteIndex*6+1], game.objectRects[spriteIndex*6+2],
                        game.objectRects[spriteIndex*6+3], 0, posX + (16 - game.objectRects[spriteIndex*6+2]>>1), posY - frame + 8, 0);
                if ((frame += 2) > 16) finished = true;
                break;
            }

            case 15: {
                // like types 3/4, with a different rising sprite
                if (game.hero.frame == 1 && phase == 0) {
                    spriteIndex = 3; phase = 1;
                } else {
                    spriteIndex = 13;
                }
                g.drawRegion(Game.effectSheet, game.objectRects[spriteIndex*6+0],
                        game.objectRects[spriteIndex*6+1], game.objectRects[spriteIndex*6+2],
                        game.objectRects[spriteIndex*6+3], 0, posX, posY - 3, 0);
                if (spriteIndex == 13) {
                    Game.drawSprite(g, posX, posY - frame, Game.effectSheet, 169, 122, 12, 11);
                    if ((frame += 2) > 16) finished = true;
                }
                break;
            }

            case 16: {
                // short wind-up, then spawns a type 4 element
                if (++frame < 3) {
                    spriteIndex = 172; posY += velY;
                    g.drawRegion(Enemy.images[8], Game.frameRects[spriteIndex],
                            Game.frameRects[spriteIndex+1], Game.frameRects[spriteIndex+2],
                            Game.frameRects[spriteIndex+3], 0, posX, posY, 0);
                } else if (frame < 4) {
                    spriteIndex = 176; posY -= velY;
                    g.drawRegion(Enemy.images[8], Game.frameRects[spriteIndex],
                            Game.frameRects[spriteIndex+1], Game.frameRects[spriteIndex+2],
                            Game.frameRects[spriteIndex+3], 0,
                            posX + Game.frameOffsetsLeft[88], posY + Game.frameOffsetsLeft[89], 0);
                } else {
                    // The spawn point uses the left or right offset table by dir sign, and its
                    // size is the width and height stored for region 180.
                    game.addElement(new GameElement(posX + (dir < 0 ? Game.frameOffsetsLeft[90] : Game.frameOffsetsRight[90]),
                            posY + (dir < 0 ? Game.frameOffsetsLeft[87] : Game.frameOffsetsRight[87]),
                            Game.frameRects[182], Game.frameRects[183], 0, 16, false, 4, 0, 0, game));
                    finished = true;
                }
                break;
            }

            case 17: {
                // falling object, scatters into random pieces once activated
                if (activated) {
                    // Eight copies of region 184 are drawn in one call with random transforms and
                    // offsets around posX, posY, then the element ends, so the scatter lasts a
                    // single frame.
                    spriteIndex = 184;
                    for (int pi = 0; pi < 8; pi++)
                        g.drawRegion(Enemy.images[8], Game.frameRects[spriteIndex],
                                Game.frameRects[spriteIndex+1], Game.frameRects[spriteIndex+2],
                                Game.frameRects[spriteIndex+3], Game.randomRange(0, 7),
                                posX + Game.randomRange(-width>>1, width), posY + Game.randomRange(-height>>1, height>>1), 0);
                    finished = true;
                } else {
                    // Falls before drawing; checkCollision sets activated on contact with the
                    // hero.
                    posY += velY;
                    spriteIndex = 180;
                    g.drawRegion(Enemy.images[8], Game.frameRects[spriteIndex],
                            Game.frameRects[spriteIndex+1], Game.frameRects[spriteIndex+2],
                            Game.frameRects[spriteIndex+3], 0, posX, posY, 0);
                }
                break;
            }

            case 18:
            case 20: {
                // arcing shot: type 18 hurts the hero, type 20 hits enemies
                int arcH = 50;
                // One-time setup: the arc runs from the start to a landing point on the same row;
                // anchorX is its middle, timer its half-width and angle the offset from the
                // middle, starting at -timer (moving right) or +timer (moving left), so the first
                // position is posX itself.
                if (!reversed) {
                    dir    = (byte)(velX < 0 ? -1 : 1);
                    // The landing point is width*2 right of the hero when moving left, width left
                    // of it when moving right.
                    pivotX = game.hero.posX + (dir < 0 ? width * 2 : -width);
                    pivotY = posY;
                    // E.g. posX 200 and landing x 100 moving left give timer 50, anchorX 150 and
                    // angle 50; distances under 32 still get timer 16.
                    timer  = Math.abs(posX - pivotX) >> 1;
                    if (timer < 16) timer = 16;
                    // Type 18 peaks at half of timer, so its arc grows with distance; type 20
                    // always rises 50.
                    if (type == 18) arcH = timer >> 1;
                    anchorX = posX + (dir < 0 ? -timer : timer);
                    anchorY = posY;
                    angle   = (dir < 0) ? timer : -timer;
                    reversed = true;
                    // The aim point is hero.height below the shot's row near the hero; steerToward
                    // then sets velX/velY at speed 3 for the straight flight after the arc,
                    // heading from the landing point toward it.
                    gapX = game.hero.posX + (dir < 0 ? width : 0);
                    gapY = posY + game.hero.height;
                    steerToward(pivotX, pivotY, gapX, gapY, 3);
                    pivotX = posX;
                }
                switch (frame) {
                    case 0:
                        // pivot holds the last drawn position, so any change to posX/posY made
                        // outside draw since the last call is added to the arc centre and the arc
                        // shifts with it.
                        anchorX += posX - pivotX;
                        anchorY += posY - pivotY;
                        posX = anchorX + angle;
                        // A parabola in angle: the offset is 0 at angle ±timer and -arcH at 0.
                        // With timer 50 and arcH 50, angle 25 gives 50*625/2500 - 50 = -38.
                        posY = anchorY + arcH * angle * angle / (timer * timer) - arcH;
                        if (dir == -1) {
                            // Stepping 5 per call, the arc takes about 2*timer/5 calls (about 20
                            // for timer 50) before frame 1 switches to straight flight at velX,
                            // velY.
                            if ((angle -= 5) < -timer) frame = 1;
                        } else {
                            if ((angle += 5) > timer)  frame = 1;
                        }
                        break;
                    case 1:
                        if (!activated) { posX += velX; posY += velY; }
                        break;
                }
                // The small trail region is drawn at the previous position, before pivot is
                // updated to the current one.
                g.drawRegion(Game.effectSheet, 169, 122, 12, 11, 0, pivotX, pivotY, 0);
                pivotX = posX; pivotY = posY;

                // After a hit four explosion frames play, one per call, and the fourth sets
                // finished; the shot image is not drawn meanwhile, and in stage 1 it stops moving.
                if (activated) {
                    switch (phase) {
                        case 0: g.drawRegion(Game.effectSheet,  0, 89, 26, 28, 0, posX, posY, 0); phase++; break;
                        case 1: g.drawRegion(Game.effectSheet, 26, 89, 26, 28, 0, posX, posY, 0); phase++; break;
                        case 2: g.drawRegion(Game.effectSheet, 52, 89, 26, 28, 0, posX, posY, 0); phase++; break;
                        case 3: g.drawRegion(Game.effectSheet, 78, 89, 26, 28, 0, posX, posY, 0); phase = 0; finished = true; break;
                    }
                } else {
                    g.drawRegion(Game.effectSheet, 100, 83, 8, 7, 0, posX, posY, 0);
                    // Keeps phase at 0 while flying, so an explosion starts on its first frame.
                    if (type == 20) phase = 0;
                }
                break;
            }

            case 19: {
                // horizontal shot
                posX += velX;
                g.drawRegion(Game.effectSheet, 1, 46, 7, 2, 0, posX, posY, 0);
                break;
            }

            case 21: {
                // random flicker frame
                switch (phase = (byte) Game.randomRange(0, 2)) {
                    case 0: g.drawRegion(Game.mainSheet, 41, 95, 16, 27, 0, posX, posY, 0); break;
                    case 1: g.drawRegion(Game.mainSheet, 58, 95, 16, 27, 0, posX, posY, 0); break;
                    case 2: g.drawRegion(Game.mainSheet, 75, 95, 16, 27, 0, posX, posY, 0); break;
                }
                break;
            }

            case 22: {
                // random flicker frame, larger variant in game state 4
                switch (phase = (byte) Game.randomRange(0, 2)) {
                    case 0:
                        // Game state 4 uses 16x32 frames; any other state uses 8x22 frames.
                        if (Game.gameState == 4) g.drawRegion(Game.effectSheet, 104, 93, 16, 32, 0, posX, posY, 0);
                        else                     g.drawRegion(Game.effectSheet, 104, 34,  8, 22, 0, posX, posY, 0);
                        break;
                    case 1:
                        if (Game.gameState == 4) g.drawRegion(Game.effectSheet, 121, 93, 16, 32, 0, posX, posY, 0);
                        else                     g.drawRegion(Game.effectSheet, 112, 34,  8, 22, 0, posX, posY, 0);
                        break;
                    case 2:
                        if (Game.gameState == 4) g.drawRegion(Game.effectSheet, 138, 93, 16, 32, 0, posX, posY, 0);
                        else                     g.drawRegion(Game.effectSheet, 120, 34,  8, 22, 0, posX, posY, 0);
                        break;
                }
                break;
            }

            case 23: {
                // drops from above; once hit it animates and respawns above its column
                if (activated) {
                    if (waitTimer == 0) {
                        // After a hit phase runs 1 to 3, one per call, and the next call resets
                        // it: not activated, at its column's screen x (col * 16 - scrollX) and
                        // height above the top, e.g. col 10 with scrollX 40 gives x 120.
                        if (++phase > 3) { phase = 0; anchorY = 0; activated = false; posX = col * 16 - game.scrollX; posY = -height; }
                    }
                } else {
                    // Falls 12 pixels per call; checkCollision runs here and again after the
                    // switch, and the damagePending test keeps the second run from hurting twice.
                    posY += 12;
                    anchorX = posX + (width >> 1);
                    anchorY = 0;
                    // The break skips this call's drawing; the checkCollision after the switch
                    // still runs.
                    if (isPlayerHit()) { activated = true; game.score += 100; break; }
                    checkCollision();
                }
                // The frame is animStarts[7] + phase; frameRects holds four ints and the offset
                // tables two per frame, taken from the right table when dir is 1.
                byte frameIdx = (byte)(Game.animStarts[7] + phase);
                g.drawRegion(Game.effectSheet, Game.frameRects[frameIdx*4], Game.frameRects[frameIdx*4+1],
                        Game.frameRects[frameIdx*4+2], Game.frameRects[frameIdx*4+3], 0,
                        posX + (dir == 1 ? Game.frameOffsetsRight[frameIdx*2] : Game.frameOffsetsLeft[frameIdx*2]),
                        posY + (dir == 1 ? Game.frameOffsetsRight[frameIdx*2+1] : Game.frameOffsetsLeft[frameIdx*2+1]), 0);
                break;
            }

            case 24: {
                // collectible sparkle
                if (Game.gameState == 2) {
                    switch (phase) {
                        case 0: Game.drawSprite(g, posX, posY, Game.effectSheet, 100, 70, 5, 5); phase++; break;
                        case 1: Game.drawSprite(g, posX, posY, Game.effectSheet, 107, 70, 5, 5); phase++; break;
                        case 2: Game.drawSprite(g, posX, posY, Game.effectSheet, 114, 70, 5, 5); phase++; break;
                        case 3: Game.drawSprite(g, posX, posY, Game.effectSheet, 121, 70, 5, 5); phase = 0; break;
                    }
                } else {
                    Game.drawSprite(g, posX, posY, Game.effectSheet, Game.randomRange(0, 3) * 7, 0, 7, 7);
                }
                break;
            }

            case 25: {
                // hit spark
                spriteIndex = (10 + phase) * 6;
                g.drawRegion(Game.objectSheet, game.objectRects[spriteIndex+0], game.objectRects[spriteIndex+1],
                        game.objectRects[spriteIndex+2], game.objectRects[spriteIndex+3], 0,
                        posX + game.objectRects[spriteIndex+4], posY + game.objectRects[spriteIndex+5], 0);
                if (++phase > 2) finished = true;
                break;
            }

            default:
                break;
            }

        } catch (Exception ex) {
            System.out.println(phase + "err in Elements draw " + type + " type>>" + ex);
        }

        // off-screen cleanup: a pickup stays alive and keeps its tile; the rest end, and the map
        // letters among them give their tile back so they can come to life again
        if (!game.isOnScreen(posX, posY, width, height) && type != 11) {
            // For type 24 finished is forced false here, though its pickup in the checkCollision
            // call below can still end it.
            if (type == 24) finished = false;
            else            finished = true;
            // The tile drops by 32, which turns a lowercase ASCII letter into its uppercase form,
            // e.g. 'c' (99) to 'C' (67).
            if (type == 8 || type == 9 || type == 10)
                game.tiles[row][col] -= 32;
        }

        // Runs after every draw, including calls where the switch threw, using the position just
        // drawn.
        checkCollision();
    }

    // collision detection

    private void checkCollision() {
        // Types not listed have no effect. Most hero damage is gated by hero.damagePending, which
        // these cases only set, never clear; exceptions print and are ignored.
        try {
            switch (type) {

            // The hero box is the middle third of halfWidth, e.g. halfWidth 12 gives a 4-pixel
            // strip starting 4 in, tested against an 8x16 area; a pickup scores 10.
            case 24:
                // collectible: pick up
                if (Game.rectsOverlap(game.hero.posX + game.hero.halfWidth / 3, game.hero.posY,
                        game.hero.halfWidth / 3, game.hero.height, posX, posY, 8, 16)) {
                    finished = true;
                    game.score += 10;
                }
                break;

            // The grab uses the hero's upper half against a 34x44 area and is skipped while
            // already riding (action 30).
            case 12:
                // swing rope: grab
                if (game.hero.action != 30 && Game.rectsOverlap(
                        game.hero.posX + game.hero.halfWidth / 3, game.hero.posY,
                        game.hero.halfWidth / 3, game.hero.height >> 1, posX, posY, 34, 44)) {
                    // Any touch cancels the hero's current move and sets its x to posX -
                    // halfWidth/2; the posX = 0 just before is overwritten.
                    game.hero.moveFinished = true;
                    game.hero.posX = 0;
                    game.hero.moveStep = 0;
                    game.hero.posX = posX - game.hero.halfWidth / 2;
                    // Attaching needs the hero no higher than 16 above posY; the swing then starts
                    // in the hero's facing direction.
                    if (game.hero.posY >= posY - 16) {
                        velX = game.hero.facing;
                        game.hero.action = 30;
                        game.hero.posX = posX;
                        game.hero.posY = posY;
                        activated = true;
                    }
                }
                break;

            // Damage uses a 16-pixel strip below the column's end against the hero's upper half,
            // or, in action 8, a quarter-height band starting halfway down.
            case 8:
                // damage the hero when touching the bottom of the column
                if (!game.hero.damagePending && !finished && !activated &&
                        Game.rectsOverlap(posX, posY + height, width, 16,
                                game.hero.posX, game.hero.posY + (game.hero.action == 8 ? game.hero.height / 2 : 0),
                                game.hero.halfWidth, game.hero.height / (game.hero.action == 8 ? 4 : 2))) {
                    game.hero.damagePending = true;
                    game.health -= 5;
                }
                // block hero from walking through the column
                if (Game.rectsOverlap(game.hero.posX, game.hero.posY, game.hero.halfWidth, game.hero.height,
                        posX, posY, width, height + 16)) {
                    if (game.hero.posX < posX) game.hero.posX = posX - game.hero.halfWidth;
                    else                       game.hero.posX = posX + width;
                }
                break;

            // Only phase 0 of the cycle hurts; in action 8 only the hero's lower half is tested.
            case 9:
                // damage only on phase 0
                if (!game.hero.damagePending && !finished && phase == 0 &&
                        Game.rectsOverlap(posX, posY, width, height,
                                game.hero.posX, game.hero.posY + (game.hero.action == 8 ? game.hero.height / 2 : 0),
                                game.hero.halfWidth, game.hero.height / (game.hero.action == 8 ? 2 : 1))) {
                    game.hero.damagePending = true;
                    game.health -= 5;
                }
                break;

            // Contact sets health straight to 0 instead of subtracting.
            case 10:
                // touching drops health to zero
                if (!game.hero.damagePending && !finished &&
                        Game.rectsOverlap(posX, posY, width, height,
                                game.hero.posX, game.hero.posY + (game.hero.action == 8 ? game.hero.height / 2 : 0),
                                game.hero.halfWidth, game.hero.height / (game.hero.action == 8 ? 2 : 1))) {
                    game.health = 0;
                }
                break;

            // The enemy box is shrunk, e.g. a 60x40 enemy at 100, 50 is tested as 35x28 at 116,
            // 60; the loop stops at the first overlap, so one bolt hits at most one enemy.
            case 0: {
                // damage enemies
                for (int ei = 0; ei < game.enemies.length; ei++) {
                    if (game.enemies[ei] == null || game.enemies[ei].dying) continue;
                    if (Game.rectsOverlap(posX, posY, width, height,
                            game.enemies[ei].x + 16, game.enemies[ei].y + 10,
                            game.enemies[ei].width - 25, game.enemies[ei].height - 12)) {
                        // Each hit adds 10; reaching maxDamage marks dying (later bolts skip it),
                        // scores 100 and sets animState 0 for types below 2, 4 for type 3,
                        // unchanged otherwise.
                        game.enemies[ei].damageTaken += 10;
                        if (game.enemies[ei].damageTaken >= game.enemies[ei].maxDamage) {
                            game.enemies[ei].dying = true;
                            game.score += 100;
                            if (game.enemies[ei].type < 2)
                                game.enemies[ei].animState = 0;
                            else if (game.enemies[ei].type == 3)
                                game.enemies[ei].animState = 4;
                            game.enemies[ei].animTick = 0;
                        }
                        // A type 25 spark is spawned at the impact point and the bolt ends even if
                        // the enemy survives.
                        game.addElement(new GameElement(posX, posY, 0, 0, 0, 0, false, 25, 0, 0, game));
                        finished = true;
                        break;
                    }
                }
                break;
            }

            // The hero box loses 6 pixels on the left and uses only the lower half in actions 8
            // and 15; contact sets damagePending and replaces the shot with a type 7 burst,
            // without changing health here.
            case 1:
            case 6:
                // hit hero, or get destroyed by the hero's attack
                if (!game.hero.damagePending && !finished && !activated &&
                        Game.rectsOverlap(posX, posY, width + 4, height,
                                game.hero.posX + 6,
                                game.hero.posY + (game.hero.action != 8 && game.hero.action != 15 ? 0 : game.hero.height / 2),
                                game.hero.halfWidth - 6,
                                game.hero.height / (game.hero.action != 8 && game.hero.action != 15 ? 1 : 2))) {
                    game.hero.damagePending = true;
                    finished = true;
                    game.addElement(new GameElement(posX, posY, 0, 0, 0, 0, false, 7, 0, 0, game));
                }
                // The hero's attack frames also destroy it; the !finished test stops a second
                // burst when contact already ended it this call.
                if (!finished && isPlayerHit()) {
                    finished = true;
                    game.addElement(new GameElement(posX, posY, 0, 0, 0, 0, false, 7, 0, 0, game));
                }
                break;

            // Only the falling stage hurts; once activated it is only a burst.
            case 2:
                // hit hero
                if (!game.hero.damagePending && !finished && !activated &&
                        Game.rectsOverlap(posX, posY, width, height,
                                game.hero.posX, game.hero.posY, game.hero.halfWidth, game.hero.height)) {
                    game.hero.damagePending = true;
                    game.health -= 5;
                }
                break;

            case 17:
                // hit hero, then scatter
                if (!finished && !activated &&
                        Game.rectsOverlap(posX, posY, width, height,
                                game.hero.posX, game.hero.posY + (game.hero.action == 8 ? game.hero.height / 2 : 0),
                                game.hero.halfWidth, game.hero.height / (game.hero.action == 8 ? 2 : 1))) {
                    // activated makes the next draw scatter the object and end it.
                    activated = true;
                    game.hero.damagePending = true;
                    game.health -= 5;
                }
                break;

            // Uses the full enemy box; activated, which stops the shot and starts its explosion,
            // is set only by a kill, so a non-fatal hit leaves it flying and adds 10 again on each
            // later overlapping call.
            case 20:
                // hit enemies on impact
                for (int ei2 = 0; ei2 < game.enemies.length; ei2++) {
                    if (game.enemies[ei2] == null || game.enemies[ei2].dying) continue;
                    if (Game.rectsOverlap(posX, posY, width, height,
                            game.enemies[ei2].x, game.enemies[ei2].y,
                            game.enemies[ei2].width, game.enemies[ei2].height)) {
                        game.enemies[ei2].damageTaken += 10;
                        if (game.enemies[ei2].damageTaken >= game.enemies[ei2].maxDamage) {
                            activated = true;
                            game.enemies[ei2].dying = true;
                            game.score += 100;
                            if (game.enemies[ei2].type < 2)
                                game.enemies[ei2].animState = 0;
                            else if (game.enemies[ei2].type == 3)
                                game.enemies[ei2].animState = 4;
                            game.enemies[ei2].animTick = 0;
                        }
                        break;
                    }
                }
                break;

            case 18:
                // hit hero
                if (!finished && !activated &&
                        Game.rectsOverlap(posX, posY, width, height,
                                game.hero.posX, game.hero.posY + (game.hero.action == 8 ? game.hero.height / 2 : 0),
                                game.hero.halfWidth, game.hero.height / (game.hero.action == 8 ? 2 : 1))) {
                    // activated starts the explosion in draw and keeps this case from hitting
                    // twice.
                    game.hero.damagePending = true;
                    game.health -= 5;
                    activated = true;
                }
                break;

            case 19:
                // hit hero
                if (!finished &&
                        Game.rectsOverlap(posX, posY, width, height,
                                game.hero.posX, game.hero.posY, game.hero.halfWidth, game.hero.height) &&
                        game.hero.action != 8) {
                    game.addElement(new GameElement(posX, posY, 0, 0, 0, 0, false, 7, 0, 0, game));
                    game.hero.damagePending = true;
                    finished = true;
                }
                break;

            case 23:
                // hit hero
                if (!game.hero.damagePending &&
                        Game.rectsOverlap(game.hero.posX, game.hero.posY, game.hero.halfWidth, game.hero.height,
                                posX + (dir == 1 ? Game.frameOffsetsRight[46] : Game.frameOffsetsLeft[46]),
                                posY + (dir == 1 ? Game.frameOffsetsRight[47] : Game.frameOffsetsLeft[47]), 24, 24)) {
                    game.hero.damagePending = true;
                    game.health -= 10;
                    activated = true;
                }
                break;
            }

        } catch (Exception ex) {
            System.out.println("err in elements type " + type + " checkCollison>>" + ex);
        }
    }

    // helpers

    private boolean isPlayerHit() {
        // True only on the active frame of an attack (frame 2 for actions 25 and 27, frame 4 for
        // 26). The box is two halfWidths wide, 8 higher than the hero, in front of it: halfWidth
        // 10 at posX 100 covers x 110..130 facing right, 80..100 otherwise.
        switch (game.hero.action) {
            case 25:
                if (game.hero.frame == 2)
                    return Game.rectsOverlap(
                            game.hero.facing > 0 ? game.hero.posX + game.hero.halfWidth : game.hero.posX - (game.hero.halfWidth << 1),
                            game.hero.posY - 8, game.hero.halfWidth << 1, game.hero.height,
                            posX, posY, width, height);
                break;
            case 26:
                if (game.hero.frame == 4)
                    return Game.rectsOverlap(
                            game.hero.facing > 0 ? game.hero.posX + game.hero.halfWidth : game.hero.posX - (game.hero.halfWidth << 1),
                            game.hero.posY - 8, game.hero.halfWidth << 1, game.hero.height,
                            posX, posY, width, height);
                break;
            case 27:
                if (game.hero.frame == 2)
                    return Game.rectsOverlap(
                            game.hero.facing > 0 ? game.hero.posX + game.hero.halfWidth : game.hero.posX - (game.hero.halfWidth << 1),
                            game.hero.posY - 8, game.hero.halfWidth << 1, game.hero.height,
                            posX, posY, width, height);
                break;
        }
        return false;
    }

    /**
     * Sets velX/velY to a step moving from (tx, ty) toward (ax, ay) and stores the absolute
     * distances in gapX/gapY; returns true without changing velocity when both distances fit
     * within one current step times speed.
     */
    private boolean steerToward(int tx, int ty, int ax, int ay, int speed) {
        gapX = Math.abs(tx - ax);
        gapY = Math.abs(ty - ay);
        if (gapX <= Math.abs(velX * speed) && gapY <= Math.abs(velY * speed)) return true;

        velX = velY = 0;
        // The gap ratio picks the step shape, each part times speed: equal gaps 3:3, a minor gap
        // over a tenth of the major 3:2, a smaller nonzero one 4:1, zero 4:0; e.g. gaps 100 and 30
        // at speed 3 give 9 and 6.
        if (gapX == gapY) {
            velX = velY = (byte)(3 * speed);
        } else if (gapX > gapY) {
            if      (gapY > gapX / 10) { velX = (byte)(3 * speed); velY = (byte)(2 * speed); }
            else if (gapY != 0)        { velX = (byte)(4 * speed); velY = (byte)(1 * speed); }
            else                       { velX = (byte)(4 * speed); velY = (byte)(0 * speed); }
        } else {
            if      (gapX > gapY / 10) { velY = (byte)(3 * speed); velX = (byte)(2 * speed); }
            else if (gapX != 0)        { velY = (byte)(4 * speed); velX = (byte)(1 * speed); }
            else                       { velY = (byte)(4 * speed); velX = (byte)(0 * speed); }
        }

        // Signs point toward (ax, ay): x positive when ax is at or right of tx, y negative when ay
        // is at or above ty; on a tie that axis's component is already 0, so its sign does not
        // matter.
        if      (ax >= tx && ay <= ty) { velX *= 1;  velY *= -1; }
        else if (ax >= tx && ay >= ty) { velX *= 1;  velY *= 1;  }
        else if (ax <= tx && ay >= ty) { velX *= -1; velY *= 1;  }
        else if (ax <= tx && ay <= ty) { velX *= -1; velY *= -1; }
        // false means the velocity was just recomputed.
        return false;
    }
}
