/*
 * Runs one puzzle level: it reads a level stream into a tile map with boxes, bots, doors, targets
 * and decor blocks, lets the player move a cursor to place and lift direction arrows, then plays
 * the level out. A run ends when every actor stands still, when a win is reached, or when the
 * player switches back to placing. Most of the state sits in static fields shared with GameCanvas
 * and the script runner. The rules for each cell live in the short array tileFlags, where bits
 * mark a cell's kind and state. start loads the level and then calls reset and pause; after that,
 * tick paces frames to about 70 ms and paint draws them. At each decision tick, planMove,
 * checkCollision and checkPush decide who moves, updateActorTile applies the cell under each
 * actor, settleTargets finishes target pushes, and updateTransition drives the fail and win
 * countdowns.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameLevel {

    /**
     * Third of the height of image 5, set by initView and added below the message lines when the
     * dialog height is computed.
     */
    private static int pad;
    /**
     * Line height of font 2, used to space message lines in the dialog.
     */
    private static int fontHeight;
    /**
     * Set by requestStop and returned from every tick, so a true return tells the caller the level
     * is over; loadLevel clears it.
     */
    private static boolean stopRequested = false;

    public boolean started;
    /**
     * tick reads this flag; only when it is set and the level is not paused does it add frame gaps
     * to accumulatedTime.
     */
    private boolean timingEnabled;
    /**
     * Sum of frame-to-frame gaps under 1000 ms, so a long stall such as a suspend adds nothing.
     */
    private long accumulatedTime;
    public long lastTickTime;
    private GameCanvas game;
    /**
     * When true, paint draws nothing, key events are dropped and tick skips the game update;
     * resume sets it and pause clears it.
     */
    private boolean paused;
    /**
     * Drops key events and blocks editing while set, unless a message is open so it can still be
     * closed; start sets it, and the first tick after frameCount passes 1 clears it.
     */
    public static boolean inputLocked;
    /**
     * Clock value read when a message opens or closes: timerStart captures it and elapsedTime
     * gains the span.
     */
    public static int currentTime;
    public static int frameCount;
    /**
     * Screen offsets that center the map when it is narrower or shorter than the view; both stay 0
     * for a larger map.
     */
    public static int offsetX;
    public static int offsetY;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Full screen height and Y offset captured by initView; centerView restores them before taking
     * the 16 px HUD strip off again.
     */
    public static int savedViewHeight;
    public static int savedOffsetY;
    public static int screenHeight;
    /**
     * Bit set of held actions from keyToAction: 1 right, 2 left, 4 up, 8 down, 16 action, 32 mode
     * toggle, 1024 hint. Many handlers clear it after acting so that one press acts once.
     */
    private static int heldActions;
    /**
     * Action of the most recent press; handleInput reads the action value 16 from here, not from
     * heldActions, and clears it after use.
     */
    private int pressedAction;
    /**
     * timerStart is non-zero while a message timer runs; pause, runScript and closing a message
     * add its span to elapsedTime and zero it.
     */
    public static long elapsedTime;
    public static long timerStart;
    /**
     * Set by requestStop; dispose clears the boxes array only when this is set.
     */
    private static boolean disposeRequested;
    /**
     * Pixels per tick the view center moves toward its target; a script value of 0 or less becomes
     * Integer.MAX_VALUE, so the camera jumps at once.
     */
    private static int cameraSpeed = 8;
    /**
     * Camera target source: 0 follows the selected actor, 1 follows the editing cursor, 2 holds a
     * point set by a script.
     */
    private static int cameraMode = 0;
    /**
     * Point the camera eases toward, in map pixels.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Map pixel that is drawn at the middle of the view; paint and drawCell subtract half the view
     * from it to get the map's screen origin.
     */
    private static int viewCenterX;
    private static int viewCenterY;
    /**
     * Clamp range for the view center, half a view in from each map edge, set at the end of
     * loadLevel.
     */
    private int minCenterX;
    private int minCenterY;
    private int maxCenterX;
    private int maxCenterY;
    /**
     * Actor the camera follows in mode 0: values below 16 index boxes, values from 16 index bots
     * at value minus 16.
     */
    private static int selectedActor;
    public static Frames map;
    /**
     * Actors read from the level; boxes[0] also anchors the cursor and camera on reset.
     */
    public static StreamRecord[] boxes;
    public static StreamRecord[] bots;
    /**
     * Decor sprites from the level; scripts can show, hide or animate them by index.
     */
    private static Sprite[] blocks;
    private static int extraSpriteCount;
    public static Sprite[] extraSprites;
    public static Sprite splashSprite;
    public static Sprite pistonSprite;
    public static Sprite player;
    /**
     * Door sprites; their cells get the 0x8000 flag in reset, and doors[0].raised decides whether
     * a win counts.
     */
    private Sprite[] doors;
    private int doorCount;
    /**
     * Sprites that actors push along; each remembers its start in startX and startY for
     * resetActors.
     */
    private Sprite[] targets;
    private int targetCount;
    public static int botCount;
    public static int boxCount;
    public static byte nextLevelFlag;
    public static GameLevel levelRunner;
    /**
     * Index of the first message line shown; it moves in steps of four.
     */
    private int messageScroll;
    /**
     * Wrapped lines of the open message, or null when none. While non-null and not script-blocked,
     * keys scroll and close the message instead of driving play.
     */
    public static String[] messageLines;
    /**
     * Cached dialog height in pixels; -1 makes paint compute it again.
     */
    private static int messageHeight = -1;
    /**
     * Current size of the opening dialog box, grown 20 px per draw until it reaches the full box.
     */
    public static int dialogGrow = 0;
    /**
     * Index into the game's levelData to restore on reset, or -1; loadState sets it and
     * loadWithRoutes resets it to -1.
     */
    public static int saveSlot = -1;
    private static byte skinIndex;
    /**
     * One byte array per level, filled by loadWithRoutes; allocRoutes sizes it first.
     */
    private byte[][] routes;

    /**
     * Triples of column, row and tile value written by setTile; changedTileCount counts the shorts
     * in use.
     */
    private static short[] changedTiles = new short[21];
    private static short changedTileCount;
    /**
     * Buffer read in full by loadState; allocRoutes sizes it to GameCanvas.tileData and fills it
     * from there.
     */
    public static byte[] saveData;

    /**
     * Kind of the first box, passed to randomChoice and showMessage when a run fails.
     */
    private static int robotKind;
    /**
     * Kind of the last door read, used by randomChoice when the level is won.
     */
    private int doorKind;
    /**
     * Pixels an actor moves per tick: reset picks 2, 4 or 8 from flag 96, and ticksPerTile is 16
     * divided by it.
     */
    public static int moveStep = 4;
    public static boolean moveStepChanged;

    /**
     * Eight pixels; alignCursor treats half-tile positions as aligned as well as full tiles.
     */
    private final int halfTile;
    /**
     * One short per map cell, row-major at row * mapWidth + col. Bit 0x1 marks a special cell, 0x6
     * holds a direction 0 to 3, 0x8 fixed, 0x10 set on arrows and alarm cells from the level file,
     * 0x20 used or opened, 0x40 pickup, 0x80 raised, 0x100 arrow, 0x200 and 0x400 gates, 0x800
     * alarm or piston cell, 0x1000 and 0x2000 plates, 0x4000 hole, 0x8000 door cell.
     */
    public static short[] tileFlags;
    /**
     * Arrows the player may still place, per direction: up, down, left, right match arrow
     * directions 0 to 3. The saved copies are restored by layHint.
     */
    public int countUp;
    public int countDown;
    public int countLeft;
    public int countRight;
    private int savedCountUp;
    private int savedCountDown;
    private int savedCountLeft;
    private int savedCountRight;
    /**
     * Plates read from the level: position, linked cell, and whether each is a toggle plate.
     */
    private byte plateCount;
    private boolean[] plateToggles;
    private byte[] plateX;
    private byte[] plateY;
    private byte[] plateLinkX;
    private byte[] plateLinkY;

    /**
     * True while actors run; toggleMode sets it, and tick clears it once every actor stands still.
     */
    private boolean playing;
    /**
     * True while the cursor is active for placing and lifting arrows.
     */
    private boolean editing;
    /**
     * Cursor is between cells; handleInput moves it 4 px a tick until it lands on a 16 px
     * boundary.
     */
    private boolean moving;
    /**
     * Cursor holds an arrow; the next direction press places an arrow of that direction.
     */
    private boolean carrying;
    /**
     * Direction of the cursor move in progress, using the action bit values: 1 right, 2 left, 4
     * up, 8 down.
     */
    public int moveDirection;
    /**
     * Pixels the cursor is drawn higher: 0 on flat ground, 5 on raised ground, stepped by one per
     * 4 px on ramps.
     */
    private int playerLift;
    public static int mapWidth;
    public static int mapHeight;
    public int worldWidth;
    public int worldHeight;

    /**
     * Frame of the pickup sprite, cycling 0 to 15.
     */
    private byte animTick;
    private Sprite keySprite;

    private Sprite dustSprite;
    /**
     * Widths and x offsets in image 4 for glyphs 0 to 10: the digits, then one glyph for any other
     * character.
     */
    public static byte[] digitWidths;
    public static byte[] digitOffsets;
    /**
     * animFrame cycles 0 to 11; animPhase is 1 for frames 6 to 11, making arrow tiles bob by one
     * pixel.
     */
    public int animFrame;
    public static int animPhase = 0;

    /**
     * Tick within the current tile step, 0 to ticksPerTile - 1; 0 is the decision tick, and -1
     * makes the next tick a decision tick.
     */
    private int stepTick;
    private int ticksPerTile;
    /**
     * True when no box or bot moved this tick; once a run goes still it ends.
     */
    private boolean allStill;
    /**
     * Hints laid so far on this level; layHint places that many hint arrows.
     */
    private byte hintsUsed;

    /**
     * Unit steps for directions 0 to 3; the bob code reads them crossed, so each arrow shifts
     * along its own axis.
     */
    private static final byte[] dirOffsetX = { 1, -1, 0, 0 };
    private static final byte[] dirOffsetY = { 0, 0, 1, -1 };
    /**
     * Width of each of the four HUD counters: (viewWidth - 16) / 4, e.g. 40 for a 176 px view.
     */
    private final int panelWidth;
    /**
     * Set when the cursor lifts an arrow or starts carrying, cleared when moveCooldown reaches
     * zero.
     */
    private boolean resting;
    public static byte hudOffset;
    /**
     * Ticks left after a pick, place or drop; it counts down only while not carrying.
     */
    private byte moveCooldown;

    public static boolean levelWon;
    /**
     * Transition countdown toward editing or the end of the level, run by updateTransition.
     */
    private boolean transitioning;
    private int transitionTimer;
    /**
     * Each slot is a short array: [0] read position (commands start at 4), [1] ticks left to wait,
     * [2] repeat count, [3] repeat limit, then command words.
     */
    public static short[][] scriptSlots;
    public static Object[] scriptArgs;
    /**
     * When set, a message stays open while play and scripts go on, and the next script step closes
     * it.
     */
    private static boolean scriptBlocked = false;
    /**
     * Script slots that start the level and end it; loadLevel sets all three to -1, and only
     * option type 0 sets startScript.
     */
    private static int startScript = 0;
    private static int endScriptA = 1;
    private static int endScriptB = 2;

    /**
     * Sets the view size and splits off a 16 px HUD strip at the bottom, so a 208 px screen leaves
     * viewHeight 192. The full height and Y offset are saved first so centerView can restore them.
     * When a level is loaded, the map is scrolled back to its origin.
     */
    public static final void initView(int width, int height, int mode) {
        pad = GMIDlet.imageHeight(5) / 3;
        fontHeight = BitmapFont.getFontHeight(2);
        viewWidth = width;
        viewHeight = height;
        screenHeight = height;
        savedViewHeight = viewHeight;
        savedOffsetY = offsetY;
        viewHeight -= 16;
        Frames.setViewport(viewWidth, viewHeight);
        if (GameCanvas.level != null) {
            GameLevel.map.redrawMask = -1073741824;
            GameLevel.map.scrollTo(0, 0);
        }
    }

    /**
     * Sets per-run defaults. ticksPerTile comes from the current moveStep, 16 / 4 = 4 ticks by
     * default, and panelWidth from viewWidth as it stands now, so initView should run before
     * construction.
     */
    public GameLevel(GameCanvas game) {
        this.halfTile = 8;
        this.playing = false;
        this.editing = false;
        this.moving = false;
        this.carrying = false;
        this.moveDirection = 0;
        this.animTick = 0;
        this.animFrame = 0;
        this.stepTick = 0;
        this.ticksPerTile = (16 / GameLevel.moveStep);
        this.panelWidth = GameLevel.viewWidth - 16 >> 2;
        this.moveCooldown = 0;
        this.game = game;
    }

    /**
     * Returns the loaded level to its start: rewinds each box, block, door, target and bot, marks
     * door cells in tileFlags, snapshots start positions, restores a chosen save, centers the view
     * on the first box, and puts the editing cursor one tile in front of that box.
     */
    public final void reset() {
        this.transitioning = false;
        GameLevel.levelWon = false;
        for (int i = 0; i < GameLevel.boxCount; ++i) {
            GameLevel.boxes[i].rewind();
        }
        for (int i = GameLevel.blocks.length - 1; i >= 0; --i) {
            Sprite block = GameLevel.blocks[i];
            block.rewind();
            block.resetState();
            block.animations[0][3] = 0;
            block.setAnimation(0, false);
        }
        for (int i = this.doorCount - 1; i >= 0; --i) {
            Sprite door = this.doors[i];
            door.rewind();
            door.resetState();
            // A door standing on raised ground (terrain 32) starts raised and is drawn 5 px up.
            if (GameLevel.map.terrainAt(door.x - 8, door.y - 14) == 32) {
                door.raised = true;
                door.lift = 5;
            }
            door.setAnimation(0, false);
            door.update();
            // Actor and door sprites sit 8 px right and 14 px below their cell's corner, so
            // subtracting gives the cell: a door at (40, 46) is column 2, row 2.
            int col = (door.x - 8) / 16;
            int row = (door.y - 14) / 16;
            // -32767 as a short is 0x8001: bit 0x1 plus the 0x8000 door bit that planMove and
            // checkPush test.
            GameLevel.tileFlags[row * GameLevel.mapWidth + col] = -32767;
        }
        for (int i = this.targetCount - 1; i >= 0; --i) {
            Sprite target = this.targets[i];
            target.rewind();
            target.resetState();
            target.startX = target.x;
            target.startY = target.y;
            target.setAnimation(0, false);
            target.update();
        }
        for (int i = 0; i < GameLevel.boxCount; ++i) {
            StreamRecord box = GameLevel.boxes[i];
            box.resetState();
            box.dx = 0;
            box.dy = 0;
            box.direction = box.startDirection;
            GameLevel.nextLevelFlag = 0;
            box.setAnimation(StreamRecord.mapIndex(box.direction), false);
            box.raised = false;
            box.lift = 0;
            // These start values are what restoreActor returns the actor to after each run.
            box.startX = box.x;
            box.startY = box.y;
            box.startRaised = box.raised;
            box.update();
        }
        for (int i = 0; i < GameLevel.botCount; ++i) {
            StreamRecord bot = GameLevel.bots[i];
            bot.rewind();
            bot.resetState();
            bot.dx = 0;
            bot.dy = 0;
            bot.direction = bot.startDirection;
            bot.setAnimation(StreamRecord.mapIndex(bot.direction), false);
            bot.raised = false;
            bot.lift = 0;
            bot.startX = bot.x;
            bot.startY = bot.y;
            bot.startRaised = bot.raised;
            bot.update();
        }
        // Restores the chosen save. loadWithRoutes sets saveSlot back to -1, so later resets skip
        // this step; read errors are ignored.
        if (GameLevel.saveSlot >= 0) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(this.game.levelData[GameLevel.saveSlot]));
            try {
                this.loadWithRoutes(stream);
                stream.close();
            } catch (Exception ex) {}
        }
        this.allStill = false;
        this.resting = false;
        this.worldWidth = GameLevel.mapWidth * 16;
        this.worldHeight = GameLevel.mapHeight * 16;
        this.editing = true;
        // Camera mode 1 follows the cursor while editing.
        GameLevel.cameraMode = 1;
        GameLevel.targetX = GameLevel.boxes[0].x;
        GameLevel.targetY = GameLevel.boxes[0].y;
        // A map no wider than the view gets a fixed centering offset; otherwise the view center
        // starts one pixel left of the first box.
        if (GameLevel.map.pixelWidth <= GameLevel.viewWidth) {
            GameLevel.offsetX = GameLevel.viewWidth - GameLevel.map.pixelWidth >> 1;
            GameLevel.viewCenterX = GameLevel.viewWidth >> 1;
        } else {
            GameLevel.offsetX = 0;
            GameLevel.viewCenterX = GameLevel.targetX - 1;
        }
        this.centerView();
        // Leaves the level paused; start calls pause right after this to let it run.
        this.paused = true;
        for (int i = 0; i < GameLevel.boxCount; ++i) {
            Sprite box = GameLevel.boxes[i];
            if (i == 0) {
                GameLevel.player.rewind();
                GameLevel.player.resetState();
                GameLevel.player.x = box.x - 8;
                GameLevel.player.y = box.y - 14;
                // The cursor goes to the cell the first box faces: direction 0 above, 1 right, 2
                // below, 3 left.
                switch (box.direction) {
                    case 0: {
                        GameLevel.player.y -= 16;
                        break;
                    }
                    case 1: {
                        GameLevel.player.x += 16;
                        break;
                    }
                    case 2: {
                        GameLevel.player.y += 16;
                        break;
                    }
                    case 3: {
                        GameLevel.player.x -= 16;
                        break;
                    }
                }
                if (box.raised) {
                    this.playerLift = 5;
                } else {
                    this.playerLift = 0;
                }
                this.alignCursor();
            }
            // Flag 96 picks the speed: value 2 gives 8 px a tick (2 ticks per tile), 1 gives 4,
            // anything else 2 (8 ticks per tile).
            if (GMIDlet.getFlag(96) == 2) {
                GameLevel.moveStep = 8;
            } else if (GMIDlet.getFlag(96) == 1) {
                GameLevel.moveStep = 4;
            } else {
                GameLevel.moveStep = 2;
            }
            // Reuses the outer loop counter.
            for (i = 0; i < GameLevel.scriptSlots.length; ++i) {
                // Zeroing the read position makes isActive false, so setSlot can start the slot
                // again; wait and repeat count are cleared too.
                final short[] slot = GameLevel.scriptSlots[i];
                slot[0] = 0;
                slot[1] = 0;
                slot[2] = 0;
            }
        }
    }

    /**
     * Recomputes the vertical layout from saved values. A map shorter than the view minus its 16
     * px HUD gets an offset that centers it, e.g. a 96 px map in a 176 px area gives offsetY 40;
     * otherwise the view center follows targetY.
     */
    public final void centerView() {
        viewHeight = savedViewHeight;
        offsetY = savedOffsetY;
        viewHeight -= 16;
        if (map.pixelHeight <= viewHeight) {
            offsetY = viewHeight - map.pixelHeight >> 1;
            viewCenterY = viewHeight >> 1;
            return;
        }
        GameLevel.viewCenterY = GameLevel.targetY - 1;
    }

    /**
     * Ends the level through requestStop.
     */
    public static final void quit() {
        GameLevel.requestStop();
    }

    /**
     * Lets the level run: drops held keys, clears the paused field, and if a message timer started
     * while no message is open, adds its span to elapsedTime.
     */
    public final void pause() {
        GameLevel.heldActions = 0;
        this.paused = false;
        if (GameLevel.timerStart > 0L && GameLevel.messageLines == null) {
            GameLevel.elapsedTime += GameLevel.currentTime - GameLevel.timerStart;
            GameLevel.timerStart = 0L;
        }
    }

    /**
     * Halts the level: drops held keys, sets paused so paint and tick skip their work, and starts
     * the message timer if none is running.
     */
    public final void resume() {
        GameLevel.heldActions = 0;
        this.paused = true;
        if (GameLevel.timerStart == 0L) {
            GameLevel.timerStart = GameLevel.currentTime;
        }
    }

    /**
     * Ignored while paused, or while input is locked with no message open, so a message can still
     * be closed under a lock. The action is kept for handleInput and added to the held set.
     */
    public final void pressKey(int keyCode) {
        if (this.paused || (GameLevel.inputLocked && GameLevel.messageLines == null)) {
            return;
        }
        this.pressedAction = this.keyToAction(keyCode);
        GameLevel.heldActions |= this.pressedAction;
    }

    /**
     * Clears only this key's action bit, so other held keys stay set.
     */
    public final void releaseKey(int keyCode) {
        if (this.paused || (GameLevel.inputLocked && GameLevel.messageLines == null)) {
            return;
        }
        final int action = this.keyToAction(keyCode);
        GameLevel.heldActions &= ~action;
    }

    /**
     * Maps a key code to an action bit. In play, configured keys from GMIDlet.keyCodes and the
     * keypad digits give 1 right, 2 left, 4 up, 8 down, 16 action and 32 mode; digits also give
     * 64, 128, 256, 512 and 1024 (the hint, on '0'). With a message open and not script-blocked,
     * only scroll back (2), scroll forward (1) and close (4) exist; others give 0.
     */
    public final int keyToAction(int keyCode) {
        if (GameLevel.messageLines == null || GameLevel.scriptBlocked) {
            if (keyCode == GMIDlet.keyCodes[9]) {
                return 2;
            }
            if (keyCode == GMIDlet.keyCodes[10]) {
                return 1;
            }
            if (keyCode == GMIDlet.keyCodes[7]) {
                return 4;
            }
            if (keyCode == GMIDlet.keyCodes[8]) {
                return 8;
            }
            if (keyCode == GMIDlet.keyCodes[3]) {
                return 16;
            }
            if (keyCode == GMIDlet.keyCodes[1]) {
                return 32;
            }
            // Keypad digits by character code: '2' up, '4' left, '6' right, '8' down, '5' action.
            switch (keyCode) {
                case 49: {
                    return 64;
                }
                case 50: {
                    return 4;
                }
                case 51: {
                    return 128;
                }
                case 52: {
                    return 2;
                }
                case 53: {
                    return 16;
                }
                case 54: {
                    return 1;
                }
                case 55: {
                    return 256;
                }
                case 56: {
                    return 8;
                }
                case 57: {
                    return 512;
                }
                case 48: {
                    return 1024;
                }
                default: {
                    return 0;
                }
            }
        } else {
            // Message mode: the up keys scroll back and the down keys scroll forward.
            if (keyCode == GMIDlet.keyCodes[7] || keyCode == 50) {
                return 2;
            }
            if (keyCode == GMIDlet.keyCodes[8] || keyCode == 56) {
                return 1;
            }
            // A confirm key closes the message; unless the level is won, it also clears the canvas
            // message and hint flags.
            if (keyCode == GMIDlet.keyCodes[1] || keyCode == GMIDlet.keyCodes[3] || keyCode == GMIDlet.keyCodes[4] || keyCode == 53) {
                if (!GameLevel.levelWon) {
                    GameCanvas.messageShown = false;
                    GameCanvas.pendingKey = 0;
                    GameCanvas.hintOffered = false;
                }
                return 4;
            }
            return 0;
        }
    }

    /**
     * Draws a box that grows from its center: each call adds 20 px to dialogGrow and uses that as
     * both width and height, capped to the given size. For width 171, nine calls give 180, capped
     * to 171. Two filled rectangles form a cross that leaves the corners free, then outer and
     * inner edge lines and four corner pieces from image 7 are drawn.
     */
    public static final void drawDialogBox(final int x, final int y, final int width, final int height) {
        GameLevel.dialogGrow += 20;
        int boxHeight = GameLevel.dialogGrow;
        int boxWidth = GameLevel.dialogGrow;
        if (boxHeight > height) {
            boxHeight = height;
        }
        if (boxWidth > width) {
            boxWidth = width;
        }
        final int left = x + (width - boxWidth >> 1);
        final int top = y + (height - boxHeight >> 1);
        // drawTile splits image 7 into a 2 by 2 grid of corner pieces, so half its width is one
        // corner.
        final int corner = GMIDlet.imageWidth(7) / 2;
        GMIDlet.graphics.setColor(16777215);
        GMIDlet.graphics.fillRect(left + corner, top,            boxWidth - (corner << 1), boxHeight);
        GMIDlet.graphics.fillRect(left, top + corner,            boxWidth, boxHeight - (corner << 1));
        GMIDlet.graphics.setColor(0);
        GMIDlet.graphics.drawLine(left + corner, top,             left + boxWidth - corner, top);
        GMIDlet.graphics.drawLine(left + corner, top + boxHeight, left + boxWidth - corner, top + boxHeight);
        GMIDlet.graphics.drawLine(left,            top + corner,  left,            top + boxHeight - corner);
        GMIDlet.graphics.drawLine(left + boxWidth, top + corner,  left + boxWidth, top + boxHeight - corner);
        GMIDlet.graphics.setColor(10395294);
        GMIDlet.graphics.drawLine(left + corner, top + 1,             left + boxWidth - corner, top + 1);             // top
        GMIDlet.graphics.drawLine(left + corner, top + boxHeight - 1, left + boxWidth - corner, top + boxHeight - 1); // bottom
        GMIDlet.graphics.drawLine(left + 1,            top + corner,  left + 1,            top + boxHeight - corner); // left
        GMIDlet.graphics.drawLine(left + boxWidth - 1, top + corner,  left + boxWidth - 1, top + boxHeight - corner); // right
        GMIDlet.drawTile(7, left,                     top,                      2, 2, 0, 0);
        GMIDlet.drawTile(7, left + boxWidth - corner, top,                      2, 2, 1, 0);
        GMIDlet.drawTile(7, left,                     top + boxHeight - corner, 2, 2, 0, 1);
        GMIDlet.drawTile(7, left + boxWidth - corner, top + boxHeight - corner, 2, 2, 1, 1);
    }

    /**
     * Draws one frame in layers: background fill when the map is smaller than the view, map,
     * splash, cell overlays, resting targets, cursor, sorted actors and doors, dust, HUD, message
     * dialog and bottom bar. originX and originY are the view center minus half the view, the map
     * pixel at the top left. An exception is printed and the frame stays as drawn so far.
     */
    public final void paint() {
        if (this.paused) {
            return;
        }
        final int originX = GameLevel.viewCenterX - (GameLevel.viewWidth >> 1);
        final int originY = GameLevel.viewCenterY - (GameLevel.viewHeight >> 1);
        try {
            if (GameLevel.offsetX > 0 || GameLevel.offsetY > 0) {
                GMIDlet.graphics.setColor(3247137);
                GMIDlet.graphics.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
            }
            // Moves the graphics origin to the map offset, undoing any earlier translation first.
            GMIDlet.graphics.translate(GameLevel.offsetX - GMIDlet.graphics.getTranslateX(), GameLevel.offsetY - GMIDlet.graphics.getTranslateY());
            GameLevel.map.paint(originX, originY);
            GMIDlet.graphics.setClip(0, 0, GameLevel.viewWidth, GameLevel.viewHeight);
            GameLevel.splashSprite.update();
            GameLevel.splashSprite.draw(-originX, -originY);
            this.drawMapTiles();
            for (int i = this.targetCount - 1; i >= 0; --i) {
                // Only targets at rest are drawn here, each followed by the shade of the cell
                // below it.
                if (this.targets[i].dx == 0 && this.targets[i].dy == 0) {
                    this.targets[i].draw(-originX, -originY);
                    this.drawCell(this.targets[i].x - 8, this.targets[i].y - 14 + 16, false);
                }
            }
            // The cursor shows only while editing with no message open.
            if (this.editing && GameLevel.messageLines == null) {
                this.drawCursor();
            }
            for (int i = this.doorCount - 1; i >= 0; --i) {
                this.doors[i].update();
            }
            this.drawSortedActors(originX, originY);
            if (this.dustSprite != null) {
                this.dustSprite.update();
                this.dustSprite.draw(-originX, -originY);
            }
            if (GameLevel.offsetX > 0 || GameLevel.offsetY > 0) {
                GMIDlet.graphics.translate(-GMIDlet.graphics.getTranslateX(), -GMIDlet.graphics.getTranslateY());
                GMIDlet.graphics.setClip(0, 0, GameLevel.viewWidth, GameLevel.viewHeight);
            }
            // HUD strip height; drawHud runs in either case below, and skips its counters when a
            // hint is offered.
            GameLevel.hudOffset = 16;
            if (!GameCanvas.hintOffered && GameLevel.hudOffset > 0) {
                this.drawHud();
            }
            if (GameCanvas.hintOffered) {
                this.drawHud();
            }
            if (GameLevel.messageLines != null) {
                GMIDlet.graphics.setClip(0, 0, GameLevel.viewWidth, GameLevel.viewHeight);
                GMIDlet.graphics.translate(-GMIDlet.graphics.getTranslateX(), -GMIDlet.graphics.getTranslateY());
                // At most four lines show at once.
                final int lines = Math.min(GameLevel.messageLines.length - this.messageScroll, 4);
                // Computed once per message or scroll: with fontHeight 10 and four lines, (10 + 2)
                // * 4 + 4 = 52, plus pad.
                if (GameLevel.messageHeight < 0) {
                    GameLevel.messageHeight = (GameLevel.fontHeight + 2) * lines + 4;
                    GameLevel.messageHeight += GameLevel.pad;
                }
                // The dialog sits 4 px above the bottom of the view area.
                final int boxY = GameLevel.viewHeight - (GameLevel.messageHeight + 4);
                int textY = 2 + (boxY + 2);
                drawDialogBox(2, boxY, GameLevel.viewWidth - 5, GameLevel.messageHeight);
                GMIDlet.graphics.setClip(0, boxY, GameLevel.viewWidth, GameLevel.viewHeight - boxY);
                // Text appears only once the box has grown to its full width.
                if (GameLevel.dialogGrow >= GameLevel.viewWidth - 5) {
                    textY += 2;
                    for (int i = this.messageScroll; i < this.messageScroll + lines; ++i) {
                        BitmapFont.drawString(2, GameLevel.messageLines[i], 5, textY, 20);
                        textY += GameLevel.fontHeight + 2;
                    }
                    final int centerX = GameLevel.viewWidth >> 1;
                    final int arrowWidth = GMIDlet.imageWidth(5);
                    // Back arrow when scrolled, forward arrow when lines remain past the next
                    // four; with both shown they sit side by side, a single one is centered.
                    if (this.messageScroll > 0) {
                        GMIDlet.drawTile(5, centerX + ((this.messageScroll < GameLevel.messageLines.length - 4) ? (-arrowWidth) : (-(arrowWidth >> 1))), boxY + GameLevel.messageHeight - 2 - GameLevel.pad, 1, 3, 0, 0);
                    }
                    if (this.messageScroll < GameLevel.messageLines.length - 4) {
                        GMIDlet.drawTile(5, centerX + ((this.messageScroll > 0) ? 0 : (-(arrowWidth >> 1))), boxY + GameLevel.messageHeight - GameLevel.pad, 1, 3, 0, 1);
                    }
                    // Close mark unless a hint prompt or a script-blocked message is up.
                    if (!GameCanvas.hintOffered && !GameLevel.scriptBlocked) {
                        GMIDlet.drawTile(5, GameLevel.viewWidth - 2 - arrowWidth - 3, boxY + GameLevel.messageHeight - 2 - GameLevel.pad, 1, 3, 0, 2);
                    }
                }
                // The hint prompt shows the two choice labels texts[23] and texts[24] at the
                // bottom corners.
                if (GameCanvas.hintOffered) {
                    GMIDlet.graphics.setClip(0, 0, GameLevel.viewWidth, GameLevel.screenHeight);
                    int labelHeight = BitmapFont.getFontHeight(3);
                    labelHeight += 2;
                    final int stringWidth = BitmapFont.getStringWidth(3, GameCanvas.texts[24]);
                    BitmapFont.drawString(3, GameCanvas.texts[23], 6, GameLevel.screenHeight - labelHeight, 0);
                    BitmapFont.drawString(3, GameCanvas.texts[24], GameLevel.viewWidth - 4 - stringWidth - 4, GameLevel.screenHeight - labelHeight, 0);
                }
            }
            final int barY = this.game.getHeight() - GMIDlet.imageHeight(6);
            final int iconX = GameLevel.viewWidth - 8;
            if (!GameCanvas.hintOffered) {
                GMIDlet.drawImageById(6, 0, barY, 20);
            }
            // Icon at the bottom right: a 9 px frame while playing, the 7 px frame at source x 9
            // otherwise; neither shows during a message.
            if (this.playing) {
                if (GameLevel.messageLines == null) {
                    GMIDlet.graphics.drawRegion(GMIDlet.images[20], 0, 0, 9, 9, 0, iconX, this.game.getHeight() - 12, 0);
                }
            } else if (GameLevel.messageLines == null) {
                GMIDlet.graphics.drawRegion(GMIDlet.images[20], 9, 0, 7, 9, 0, iconX, this.game.getHeight() - 12, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the shade strip of one cell. shadeAt gives a row of image 9, 8 px per row; the strip
     * goes in the 8 px above the cell's top edge, taken from the next cell when y is not on a
     * boundary. If the cell holds a raised, unused arrow, its top 8 px are redrawn clipped and the
     * cell below is handled the same way. With withTargets, a marker from image 8 is drawn over
     * any visible target on this cell.
     */
    public final void drawCell(final int x, final int y, final boolean withTargets) {
        final int shade = GameLevel.map.shadeAt(x, y);
        if (shade > 0) {
            final int srcY = shade << 3;
            final int col = x >> 4;
            final int row = y >> 4;
            final int cellX = col << 4;
            int cellY = row << 4;
            if (y % 16 != 0) {
                cellY += 16;
            }
            GMIDlet.graphics.drawRegion(GMIDlet.images[9], 0, srcY, 16, 8, 0, cellX - GameLevel.viewCenterX + (GameLevel.viewWidth >> 1), cellY - 8 - GameLevel.viewCenterY + (GameLevel.viewHeight >> 1), 20);
            if (col < GameLevel.mapWidth && col >= 0 && row < GameLevel.mapHeight && row >= 0) {
                final int index = row * GameLevel.mapWidth + col;
                short flags;
                // Arrow overlay: special cell (0x1), arrow (0x100), not used (0x20 clear) and
                // raised (0x80).
                if (((flags = GameLevel.tileFlags[index]) & 0x1) == 0x1) {
                    final int screenX = (col << 4) - GameLevel.viewCenterX + (GameLevel.viewWidth >> 1);
                    final int screenY = (row << 4) - GameLevel.viewCenterY + (GameLevel.viewHeight >> 1);
                    if ((flags & 0x100) >> 8 == 1 && (flags & 0x20) >> 5 == 0) {
                        final int dir = (flags & 0x6) >> 1;
                        final int fixed = (flags & 0x8) >> 3;
                        if ((flags & 0x80) >> 7 == 1) {
                            // Arrow art: fixed arrows start at source row 64, each direction is 16
                            // rows lower, and unfixed arrows with 0x10 use the set 128 rows lower;
                            // fixed 0, direction 2 with 0x10 gives 32 + 128 = 160.
                            int srcRow = (fixed << 4 << 2) + (dir << 4);
                            if (fixed == 0 && (flags & 0x10) >> 4 == 1) {
                                srcRow += 128;
                            }
                            int bobX = 0;
                            int bobY = 0;
                            // On the bob phase an arrow shifts one pixel along its axis: direction
                            // 0 down, 1 up, 2 right, 3 left.
                            if (GameLevel.animPhase == 1) {
                                bobX += GameLevel.dirOffsetY[dir];
                                bobY += GameLevel.dirOffsetX[dir];
                            }
                            // Clipping to the 8 px strip keeps the redraw to the part that sits
                            // above the cell; the clip is reset right after.
                            GMIDlet.graphics.setClip(screenX, screenY - 5, 16, 8);
                            GMIDlet.graphics.drawRegion(Frames.decorTiles, 0, srcRow, 16, 16, 0, screenX + bobX, screenY - 5 + bobY, 20);
                            GMIDlet.graphics.setClip(0, 0, this.game.getWidth(), this.game.getHeight());
                            // Recursion stops where the next cell has no shade or no raised arrow,
                            // and the bounds check stops it at the map edge.
                            this.drawCell(col << 4, row + 1 << 4, true);
                        }
                    }
                }
            }
        }
        // Targets are matched by cell corner, so a target in mid-push gets no marker.
        if (withTargets) {
            final int cellX = x >> 4 << 4;
            final int cellY = y >> 4 << 4;
            for (int i = this.targetCount - 1; i >= 0; --i) {
                if (this.targets[i].visible) {
                    int targetCellX = this.targets[i].x - 8;
                    int targetCellY = this.targets[i].y - 14;
                    if (cellX == targetCellX && cellY == targetCellY) {
                        GMIDlet.graphics.drawRegion(GMIDlet.images[8], 0, 352, 16, 8, 0, cellX - GameLevel.viewCenterX + (GameLevel.viewWidth >> 1), cellY - 4 - GameLevel.viewCenterY + (GameLevel.viewHeight >> 1), 20);
                    }
                }
            }
        }
    }

    /**
     * Draws cell overlays from tileFlags over the visible map area, row by row: arrows, pickups
     * and alarm or piston cells. After each arrow or pickup, the shade of the cell below is
     * redrawn through drawCell.
     */
    private void drawMapTiles() {
        final int firstCol = GameLevel.viewCenterX - (GameLevel.viewWidth >> 1) >> 4;
        final int firstRow = GameLevel.viewCenterY - (GameLevel.viewHeight >> 1) >> 4;
        final int startX = firstCol << 4;
        int cellX = startX;
        int cellY = firstRow << 4;
        for (int row = firstRow; row < firstRow + GameLevel.map.visibleRows; ++row) {
            for (int col = firstCol; col < firstCol + GameLevel.map.visibleColumns; ++col) {
                // Cells past the right or bottom map edge are skipped.
                if (col < GameLevel.mapWidth && row < GameLevel.mapHeight) {
                    final int index;
                    // A negative index, from a view origin above or left of the map, ends the
                    // whole pass.
                    if ((index = row * GameLevel.mapWidth + col) < 0) {
                        return;
                    }
                    final short flags;
                    if (((flags = GameLevel.tileFlags[index]) & 0x1) == 0x1) {
                        final int screenX = cellX - GameLevel.viewCenterX + (GameLevel.viewWidth >> 1);
                        final int screenY = cellY - GameLevel.viewCenterY + (GameLevel.viewHeight >> 1);
                        if ((flags & 0x100) >> 8 == 1 && (flags & 0x20) >> 5 == 0) {
                            final int dir = (flags & 0x6) >> 1;
                            final int fixed = (flags & 0x8) >> 3;
                            int raise = 0;
                            // Raised arrows are drawn 5 px up.
                            if ((flags & 0x80) >> 7 == 1) {
                                raise = -5;
                            }
                            int srcRow = (fixed << 4 << 2) + (dir << 4);
                            if (fixed == 0 && (flags & 0x10) >> 4 == 1) {
                                srcRow += 128;
                            }
                            int bobX = 0;
                            int bobY = 0;
                            if (GameLevel.animPhase == 1) {
                                bobX += GameLevel.dirOffsetY[dir];
                                bobY += GameLevel.dirOffsetX[dir];
                            }
                            GMIDlet.graphics.drawRegion(Frames.decorTiles, 0, srcRow, 16, 16, 0, screenX + bobX, screenY + raise + bobY, 20);
                            this.drawCell(col << 4, row + 1 << 4, true);
                        }
                        // Pickups not yet taken show the animated sprite at frame animTick, lifted
                        // 5 px on raised ground.
                        if ((flags & 0x40) >> 6 == 1 && (flags & 0x20) >> 5 == 0) {
                            int lift = 0;
                            if (GameLevel.map.terrainAt(col << 4, row << 4) == 32) {
                                lift = 5;
                            }
                            this.keySprite.setFrame(0, this.animTick);
                            this.keySprite.draw(screenX, screenY - lift);
                            this.drawCell(col << 4, row + 1 << 4, true);
                        }
                    }
                    // Alarm cells: 0x10 without 0x20 draws a still tile at source row 256 or 368
                    // by bit 0x2; 0x20 without 0x10 draws the piston sprite at its own position.
                    // loadLevel writes these cells with 0x10, and pressPlate writes the pushed
                    // cell with 0x20 and no 0x10.
                    if ((flags & 0x800) >> 11 == 1) {
                        final int screenX = cellX - GameLevel.viewCenterX + (GameLevel.viewWidth >> 1);
                        final int screenY = cellY - GameLevel.viewCenterY + (GameLevel.viewHeight >> 1);
                        final boolean open = (flags & 0x20) >> 5 == 1;
                        final boolean closed = (flags & 0x10) >> 4 == 1;
                        final boolean firstFrame = (flags & 0x2) >> 1 == 0;
                        int srcRow;
                        if (firstFrame) {
                            srcRow = 256;
                        } else {
                            srcRow = 368;
                        }
                        if (closed && !open) {
                            GMIDlet.graphics.drawRegion(Frames.decorTiles, 0, srcRow, 16, 16, 0, screenX, screenY, 20);
                        }
                        if (open && !closed) {
                            final int originX = GameLevel.viewCenterX - (GameLevel.viewWidth >> 1);
                            final int originY = GameLevel.viewCenterY - (GameLevel.viewHeight >> 1);
                            GameLevel.pistonSprite.update();
                            GameLevel.pistonSprite.draw(-originX, -originY);
                        }
                    }
                }
                cellX += 16;
            }
            cellY += 16;
            cellX = startX;
        }
        GMIDlet.graphics.setClip(0, 0, GameLevel.viewWidth, GameLevel.viewHeight);
    }

    /**
     * Tiles the HUD strip across the view, centered, with 8 px end caps, then, unless a hint is
     * offered, draws four counters: icon rows 0, 11, 22 and 33 of image 16 for up, down, left and
     * right, each with 'x' and its count. A 176 px view holds 11 tiles with margin 0 and gives
     * each counter 40 px.
     */
    private final void drawHud() {
        final int tiles = GameLevel.viewWidth >> 4;
        final int margin = GameLevel.viewWidth - (tiles << 4) >> 1;
        final int height = this.game.getHeight();
        GMIDlet.graphics.setClip(0, 0, GameLevel.viewWidth, height);
        int tileX = margin;
        for (int i = 0; i < tiles; ++i) {
            GMIDlet.graphics.drawRegion(Frames.decorTiles, 0, 434, 16, 16, 0, tileX, height - GameLevel.hudOffset, 20);
            tileX = tileX + 16;
        }
        GMIDlet.graphics.drawRegion(Frames.decorTiles, 0, 416, 8, 16, 0, 0, height - GameLevel.hudOffset, 20);
        GMIDlet.graphics.drawRegion(Frames.decorTiles, 8, 416, 8, 16, 0, GameLevel.viewWidth - 8, height - GameLevel.hudOffset, 20);
        if (GameCanvas.hintOffered) {
            return;
        }
        GMIDlet.graphics.setColor(16777215);
        int panelWidth = this.panelWidth;
        int panelX = 8;
        int iconY = 0;
        // k runs from 3 down so the up counter comes first at the left.
        for (int k = 3; k >= 0; --k) {
            this.drawIcon(iconY, panelX, height - (GameLevel.hudOffset - 3));
            String s = "x";
            switch (k) {
                case 0: {
                    s += this.countRight;
                    break;
                }
                case 1: {
                    s += this.countLeft;
                    break;
                }
                case 2: {
                    s += this.countDown;
                    break;
                }
                case 3: {
                    s += this.countUp;
                    break;
                }
            }
            this.drawDigits(s, panelX + 11 + 1, height - GameLevel.hudOffset + 3);
            panelX += panelWidth;
            iconY += 11;
        }
    }

    /**
     * Draws a string from the glyph strip in image 4, advancing by each glyph's width. Characters
     * other than '0' to '9', such as the leading 'x' or a minus sign, use glyph 10.
     */
    private final void drawDigits(final String s, final int x, final int y) {
        int drawX = x;
        for (int j = 0; j < s.length(); ++j) {
            int digit;
            if ((digit = s.charAt(j) - 48) < 0 || digit > 10) {
                digit = 10;
            }
            GMIDlet.graphics.drawRegion(GMIDlet.images[4], GameLevel.digitOffsets[digit], 0, GameLevel.digitWidths[digit], 10, 0, drawX, y, 0);
            drawX += GameLevel.digitWidths[digit];
        }
    }

    private final void drawIcon(final int srcY, final int x, final int y) {
        GMIDlet.graphics.drawRegion(GMIDlet.images[16], 0, srcY, 11, 11, 0, x, y, 20);
    }

    /**
     * Sets the cursor lift from the surface under it, 5 on raised (32) and 0 on flat (0), keeping
     * the value on ramps, then draws the cursor at its screen position raised by that lift.
     */
    private final void drawCursor() {
        if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 32) {
            this.playerLift = 5;
        }
        if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 0) {
            this.playerLift = 0;
        }
        GameLevel.player.update();
        GameLevel.player.draw(-GameLevel.viewCenterX + (GameLevel.viewWidth >> 1), -GameLevel.viewCenterY + (GameLevel.viewHeight >> 1) - this.playerLift);
    }

    /**
     * Cell index of a pixel point, with no bounds check: (40, 20) is row 1, column 2, index
     * mapWidth + 2.
     */
    private int tileIndex(int x, int y) {
        final int row = y >> 4;
        return row * GameLevel.mapWidth + (x >> 4);
    }

    /**
     * Reads a level from the stream in a fixed order: map, four arrow counts, options, blocks,
     * boxes, bots, doors, targets, plates, gates, pickups, holes, alarms and arrows. Each section
     * follows the last, so a change to any reader shifts every later field. tileFlags is rebuilt
     * empty and each section writes its cells, and the loading screen is repainted between
     * sections.
     */
    private final void loadLevel(final DataInputStream dataInputStream) throws IOException {
        GameLevel.stopRequested = false;
        this.hintsUsed = 0;
        GameLevel.messageLines = null;
        GameCanvas.messageShown = false;
        GameCanvas.hintOffered = false;
        GameLevel.moveStepChanged = false;
        GameLevel.map = new Frames(GameLevel.viewWidth, GameLevel.viewHeight);
        GameLevel.map.read(dataInputStream);
        GameLevel.map.setRange(0, 0, 1, 1);
        this.centerView();
        GameLevel.mapWidth  = GameLevel.map.columns;
        GameLevel.mapHeight = GameLevel.map.rows;
        GameLevel.tileFlags = new short[GameLevel.mapWidth * GameLevel.mapHeight];
        this.refreshCanvas();
        // Script slots default to none; only option type 0 sets the start script.
        GameLevel.startScript = -1;
        GameLevel.endScriptB = -1;
        GameLevel.endScriptA = -1;
        // Counts are signed bytes in the order up, down, left, right; copies are kept for layHint.
        this.countUp = dataInputStream.readByte();
        this.countDown = dataInputStream.readByte();
        this.countLeft = dataInputStream.readByte();
        this.countRight = dataInputStream.readByte();
        this.savedCountUp = this.countUp;
        this.savedCountDown = this.countDown;
        this.savedCountLeft = this.countLeft;
        this.savedCountRight = this.countRight;
        short optionCount = dataInputStream.readShort();
        // Options: type 0 carries a start script slot, type 1 one skipped byte; other types carry
        // nothing further.
        while (--optionCount >= 0) {
            switch (dataInputStream.readByte()) {
                case 0: {
                    GameLevel.startScript = dataInputStream.readByte();
                    break;
                }
                case 1: {
                    dataInputStream.readByte();
                    break;
                }
            }
        }
        final short blockCount;
        GameLevel.blocks = new Sprite[blockCount = dataInputStream.readShort()];
        for (int i = 0; i < blockCount; ++i) {
            final Sprite block = new Sprite();
            block.read(dataInputStream);
            block.prepare();
            GameLevel.blocks[i] = block;
        }
        this.game.repaint();
        GameLevel.boxCount = dataInputStream.readShort();
        GameLevel.boxes = new StreamRecord[GameLevel.boxCount];
        for (int i = 0; i < GameLevel.boxes.length; ++i) {
            final StreamRecord box;
            (box = new StreamRecord()).read(dataInputStream);
            box.visible = true;
            box.prepare();
            box.keys = 0;
            GameLevel.boxes[i] = box;
            // The first box's kind decides the failure messages.
            if (i == 0) {
                GameLevel.robotKind = box.kind;
            }
        }
        GameLevel.botCount = dataInputStream.readShort();
        GameLevel.bots = new StreamRecord[GameLevel.botCount];
        for (short i = 0; i < GameLevel.botCount; ++i) {
            final StreamRecord bot;
            (bot = new StreamRecord()).read(dataInputStream);
            bot.prepare();
            bot.keys = 0;
            GameLevel.bots[i] = bot;
        }
        this.refreshCanvas();
        this.doorCount = dataInputStream.readShort();
        this.doors = new Sprite[this.doorCount];
        for (int i = 0; i < this.doorCount; ++i) {
            final Sprite door;
            (door = new Sprite()).read(dataInputStream);
            door.prepare();
            // Each door overwrites doorKind, so the last door read decides the win messages.
            this.doorKind = door.kind;
            this.doors[i] = door;
        }
        this.targetCount = dataInputStream.readShort();
        this.targets = new Sprite[this.targetCount];
        for (int i = 0; i < this.targetCount; ++i) {
            final Sprite target;
            (target = new Sprite()).read(dataInputStream);
            target.prepare();
            this.targets[i] = target;
        }
        // The count is a short kept as a byte, so a stored count above 127 turns negative and no
        // plates are read.
        this.plateCount = (byte) dataInputStream.readShort();
        if (this.plateCount > 0) {
            this.plateToggles = new boolean[this.plateCount];
            this.plateX = new byte[this.plateCount];
            this.plateY = new byte[this.plateCount];
            this.plateLinkX = new byte[this.plateCount];
            this.plateLinkY = new byte[this.plateCount];
        }
        for (int i = 0; i < this.plateCount; ++i) {
            // Type byte 0 marks a toggle plate, 4097 (0x1001); any other value a plate that works
            // once per run, 8193 (0x2001). Each entry ends with a skipped short.
            if (dataInputStream.readByte() == 0) {
                this.plateToggles[i] = true;
            } else {
                this.plateToggles[i] = false;
            }
            this.plateX[i] = dataInputStream.readByte();
            this.plateY[i] = dataInputStream.readByte();
            this.plateLinkX[i] = dataInputStream.readByte();
            this.plateLinkY[i] = dataInputStream.readByte();
            dataInputStream.readShort();
            if (this.plateToggles[i]) {
                GameLevel.tileFlags[this.plateY[i] * GameLevel.mapWidth + this.plateX[i]] = 4097;
            } else {
                GameLevel.tileFlags[this.plateY[i] * GameLevel.mapWidth + this.plateX[i]] = 8193;
            }
        }
        this.refreshCanvas();
        // Gate types 0 and 1 write 0x201 and 0x203, types 2 and 3 write 0x401 and 0x403. The
        // second byte of the parameter pair is kept; a value of 1 adds 40 (0x28), the used and
        // fixed bits, so type 2 becomes 1065 (0x429) and starts open.
        final short gateCount = dataInputStream.readShort();
        for (int i = 0; i < gateCount; ++i) {
            final byte type = dataInputStream.readByte();
            final byte col = dataInputStream.readByte();
            final byte row = dataInputStream.readByte();
            final short paramCount = dataInputStream.readShort();
            byte param = 0;
            if (paramCount > 0) {
                dataInputStream.readByte();
                param = dataInputStream.readByte();
            }
            switch (type) {
                case 0: {
                    GameLevel.tileFlags[row * GameLevel.mapWidth + col] = 513;
                    break;
                }
                case 1: {
                    GameLevel.tileFlags[row * GameLevel.mapWidth + col] = 515;
                    break;
                }
                case 2: {
                    GameLevel.tileFlags[row * GameLevel.mapWidth + col] = 1025;
                    break;
                }
                case 3: {
                    GameLevel.tileFlags[row * GameLevel.mapWidth + col] = 1027;
                    break;
                }
            }
            if (param == 1) {
                GameLevel.tileFlags[row * GameLevel.mapWidth + col] += 40;
            }
        }
        // Pickup cells become 65 (0x41); each entry ends with a skipped short.
        final short pickupCount = dataInputStream.readShort();
        for (int i = 0; i < pickupCount; ++i) {
            final byte col = dataInputStream.readByte();
            final byte row = dataInputStream.readByte();
            dataInputStream.readShort();
            GameLevel.tileFlags[row * GameLevel.mapWidth + col] = 65;
        }
        // Each parameter pair overwrites param, so the last one counts. A final value of 1 becomes
        // 10, turning 0x4001 into 0x400B (direction 1, fixed), a hole that blocks actors until a
        // target fills it.
        final short holeCount = dataInputStream.readShort();
        for (int i = 0; i < holeCount; ++i) {
            final byte col = dataInputStream.readByte();
            final byte row = dataInputStream.readByte();
            final short paramCount = dataInputStream.readShort();
            byte param = 0;
            if (paramCount > 0) {
                for (int p = 0; p < paramCount; ++p) {
                    dataInputStream.readByte();
                    param = dataInputStream.readByte();
                }
                if (param == 1) {
                    param = 10;
                }
            }
            GameLevel.tileFlags[row * GameLevel.mapWidth + col] = (short) (16385 + param);
        }
        // Each alarm cell becomes 0x811 plus its direction in bits 1 and 2, e.g. direction 1 gives
        // 2067. The one shared piston sprite is placed at the last alarm read, at x = col * 16 + 8
        // and y = row * 16 + 16.
        final short alarmCount = dataInputStream.readShort();
        for (int i = 0; i < alarmCount; ++i) {
            final byte dir = dataInputStream.readByte();
            final byte col = dataInputStream.readByte();
            final byte row = dataInputStream.readByte();
            GameLevel.tileFlags[row * GameLevel.mapWidth + col] = (short) (2049 + (dir << 1) + 16);
            dataInputStream.readShort();
            if (GameLevel.pistonSprite == null) {
                GameLevel.pistonSprite = new Sprite(Sprite.templates[GameCanvas.pistonTemplate]);
            }
            GameLevel.pistonSprite.prepare();
            GameLevel.pistonSprite.rewind();
            GameLevel.pistonSprite.resetState();
            GameLevel.pistonSprite.x = col * 16 - 8 + 16;
            GameLevel.pistonSprite.y = row * 16 + 16;
        }
        this.refreshCanvas();
        // Types 0 to 3 are arrows of that direction; 4 to 7 are fixed (0x8) arrows of direction
        // type minus 4. All get 0x100 and 0x10, plus 0x80 on raised ground. Type 5 on flat ground
        // gives 256 + 2 + 8 + 16 + 1 = 283.
        final short arrowCount = dataInputStream.readShort();
        for (int i = 0; i < arrowCount; ++i) {
            final byte type = dataInputStream.readByte();
            final byte col = dataInputStream.readByte();
            final byte row = dataInputStream.readByte();
            dataInputStream.readShort();
            int flags = 256 + (type << 1) + 16;
            if (type >= 4) {
                flags = 256 + (type - 4 << 1) + 8 + 16;
            }
            if (GameLevel.map.terrainAt(col * 16, row * 16) == 32) {
                flags += 128;
            }
            GameLevel.tileFlags[row * GameLevel.mapWidth + col] = (short) (1 + flags);
        }
        GameLevel.selectedActor = 0;
        // The view center is kept half a view inside the map on each axis.
        this.minCenterX = GameLevel.viewWidth >> 1;
        this.minCenterY = GameLevel.viewHeight >> 1;
        this.maxCenterX = GameLevel.map.pixelWidth - (GameLevel.viewWidth >> 1);
        this.maxCenterY = GameLevel.map.pixelHeight - (GameLevel.viewHeight >> 1);
    }

    /**
     * Loads the selected level: shows the loading sprite, waits 2 s, reads resource "/" plus the
     * level number, creates the pickup, dust and splash sprites and picks the ground image for the
     * level's skin. It then calls reset and pause and locks input, which tick releases a few
     * frames later. Load errors are swallowed and reset still runs.
     */
    public final void start() {
        GameCanvas.loadingSprite.setAnimation(0, false);
        this.game.repaint();
        this.game.serviceRepaints();
        try {
            GameLevel.levelRunner = this;
            GameLevel.disposeRequested = false;
            this.game.serviceRepaints();
            try {
                GameLevel.skinIndex = GameCanvas.levelSkins[GameCanvas.selectedLevel];
                Frames.tileSet = Frames.frames[GameLevel.skinIndex];
                DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/" + GameCanvas.selectedLevel));
                try {
                    Thread.sleep(2000L);
                } catch (Exception ex) {
                }
                this.loadLevel(dataInputStream);
                dataInputStream.close();
                this.refreshCanvas();
                this.keySprite = new Sprite(Sprite.templates[GameCanvas.keyTemplate]);
                this.keySprite.prepare();
                this.keySprite.rewind();
                this.keySprite.resetState();
                this.keySprite.visible = true;
                this.keySprite.x = 0;
                this.keySprite.y = 2;
                this.dustSprite = new Sprite(Sprite.templates[GameCanvas.dustTemplate]);
                this.dustSprite.prepare();
                this.dustSprite.rewind();
                this.dustSprite.resetState();
                this.dustSprite.visible = true;
                this.dustSprite.x = -16;
                this.dustSprite.y = -16;
                this.dustSprite.setAnimation(0, false);
                Frames.groundImage = GMIDlet.images[26 + GameLevel.skinIndex];
                // Ground columns are the ground image width in 16 px tiles.
                Frames.groundColumns = Frames.groundImage.getWidth() / 16;
                this.refreshCanvas();
                if (GameLevel.splashSprite == null) {
                    GameLevel.splashSprite = new Sprite(Sprite.templates[GameCanvas.splashTemplate]);
                }
                GameLevel.splashSprite.prepare();
                this.refreshCanvas();
                GameCanvas.loadingSprite.setFrame(0, 19);
                this.game.repaint();
                this.game.serviceRepaints();
            } catch (Exception ex) {
            }
            this.reset();
            this.pause();
            this.game.repaint();
            GameLevel.elapsedTime = System.currentTimeMillis();
            GameLevel.frameCount = 0;
            this.started = false;
            // The welcome script in slot 4 is queued once per session, and only on levels before
            // lastLevel.
            if (!GameCanvas.welcomeShown && GameCanvas.selectedLevel < GameCanvas.lastLevel) {
                setSlot(4, null);
                GameCanvas.welcomeShown = true;
            }
            GameLevel.inputLocked = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Ends a run: puts boxes, bots and targets back at their starts, clears keys, points the
     * camera at the cursor over the first box and returns to editing. With restoreTiles, each
     * cell's used bit 0x20 ends cleared except on 0x400 gates carrying 0x8, which stay open; cells
     * equal to 2081 are emptied, holes return to their loaded state, and gate, plate and hole
     * cells are redrawn.
     */
    private final void resetActors(final boolean restoreTiles) {
        this.allStill = true;
        for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
            this.restoreActor(GameLevel.boxes[i]);
            GameLevel.boxes[i].keys = 0;
        }
        for (int i = GameLevel.botCount - 1; i >= 0; --i) {
            this.restoreActor(GameLevel.bots[i]);
            GameLevel.bots[i].keys = 0;
        }
        for (int i = this.targetCount - 1; i >= 0; --i) {
            final Sprite target = this.targets[i];
            target.visible = true;
            target.setVelocity(0, 0);
            target.x = target.startX;
            target.y = target.startY;
            target.raised = false;
            target.lift = 0;
            target.update();
        }
        GameLevel.cameraMode = 1;
        GameLevel.selectedActor = 0;
        if (GameLevel.pistonSprite != null) {
            GameLevel.pistonSprite.setFrame(0, 0);
        }
        GameLevel.player.x = GameLevel.boxes[0].x - 8;
        GameLevel.player.y = GameLevel.boxes[0].y - 14;
        this.editing = true;
        GameLevel.heldActions = 0;
        if (restoreTiles) {
            for (int j = GameLevel.mapWidth * GameLevel.mapHeight - 1; j >= 0; --j) {
                // A gate loaded as 1065 (0x429) keeps 0x20 here, while a 0x201 gate opened by a
                // key (0x221) goes back to 0x201 in the third test.
                if ((GameLevel.tileFlags[j] & 1024) >> 10 == 1 && (GameLevel.tileFlags[j] & 8) >> 3 == 1 && (GameLevel.tileFlags[j] & 32) >> 5 != 1) {
                    GameLevel.tileFlags[j] ^= 32;
                }
                if (GameLevel.tileFlags[j] == 2081) {
                    GameLevel.tileFlags[j] = 0;
                }
                if ((GameLevel.tileFlags[j] & 32) >> 5 == 1 && ((GameLevel.tileFlags[j] & 1024) >> 10 != 1 || (GameLevel.tileFlags[j] & 8) >> 3 != 1)) {
                    GameLevel.tileFlags[j] ^= 32;
                }
                // An unfixed hole an actor toggled to direction 1 goes back to 0 (0x4003 to
                // 0x4001); a fixed hole returns to 0x400B even after a target filled it.
                if ((GameLevel.tileFlags[j] & 16384) >> 14 == 1) {
                    final int dir = (GameLevel.tileFlags[j] & 6) >> 1;
                    final int fixed = (GameLevel.tileFlags[j] & 8) >> 3;
                    if (dir == 1 && fixed == 0) {
                        GameLevel.tileFlags[j] -= 2;
                    }
                    if (fixed == 1) {
                        GameLevel.tileFlags[j] = 16395;
                    }
                }
                // Gates, toggle plates and holes get their map cells redrawn so the reset shows.
                if ((GameLevel.tileFlags[j] & 512) >> 9 == 1 || (GameLevel.tileFlags[j] & 4096) >> 12 == 1 || (GameLevel.tileFlags[j] & 1024) >> 10 == 1 || (GameLevel.tileFlags[j] & 16384) >> 14 == 1) {
                    final int row = j / GameLevel.mapWidth;
                    GameLevel.map.refreshCell(j - row * GameLevel.mapWidth, row);
                }
            }
            GameLevel.map.refreshAll();
        }
    }

    /**
     * Advances one frame of about 70 ms and returns stopRequested. It steps animation counters,
     * and on the first tick after frameCount passes 1 unlocks input and starts scripts. With a
     * normal message open it only handles message keys. Otherwise it handles the hint and mode
     * keys, the transition timer, cursor input and actor selection; while playing it runs the
     * per-tile movement cycle, then moves pushed actors, updates sprites and eases the camera.
     */
    public final boolean tick() {
        ++this.animFrame;
        if (this.animFrame == 12) {
            this.animFrame = 0;
        }
        GameLevel.animPhase = 0;
        if (this.animFrame > 5) {
            GameLevel.animPhase = 1;
        }
        // The pickup sprite frame cycles 0 to 15.
        if (++this.animTick >= 16) {
            this.animTick = 0;
        }
        // Runs once per level: unlocks input, closes the menu and queues the start script; each
        // slot is then stepped once unless a normal message holds them.
        if (!this.started && GameLevel.frameCount > 1) {
            this.started = true;
            GameLevel.inputLocked = false;
            this.game.showMenu(null);
            this.game.serviceRepaints();
            if (GameLevel.startScript >= 0) {
                setSlot(GameLevel.startScript, null);
            }
            if (GameLevel.messageLines == null || GameLevel.scriptBlocked) {
                for (int i = 0; i < GameLevel.scriptSlots.length; ++i) {
                    runScript(i);
                }
            }
        }
        final long now = System.currentTimeMillis();
        ++GameLevel.frameCount;
        if (!this.paused) {
            if (GameLevel.messageLines != null) {
                if (!GameLevel.scriptBlocked) {
                    boolean close = false;
                    // Keys count only after the box has grown to twice the message height. An
                    // accepted press scrolls four lines or closes, then clears heldActions so it
                    // acts once: with 10 lines at scroll 4, forward gives 8, and forward again
                    // stays at 8 since 12 is not below 10.
                    if (GameLevel.heldActions != 0 && GameLevel.dialogGrow >= GameLevel.messageHeight << 1) {
                        if ((GameLevel.heldActions & 0x2) != 0x0) {
                            if ((this.messageScroll -= 4) < 0) {
                                this.messageScroll = 0;
                            }
                        } else if ((GameLevel.heldActions & 0x1) != 0x0) {
                            if (this.messageScroll + 4 < GameLevel.messageLines.length) {
                                this.messageScroll += 4;
                            }
                        } else if ((GameLevel.heldActions & 0x4) != 0x0) {
                            close = true;
                        }
                        GameLevel.messageHeight = -1;
                        GameLevel.heldActions = 0;
                    }
                    // Closing a message also adds its open time to elapsedTime.
                    if (close) {
                        GameLevel.messageLines = null;
                        this.messageScroll = 0;
                        GameLevel.messageHeight = -1;
                        if (GameLevel.timerStart > 0L) {
                            GameLevel.elapsedTime += GameLevel.currentTime - GameLevel.timerStart;
                            GameLevel.timerStart = 0L;
                        }
                    }
                    this.game.repaint();
                    this.game.serviceRepaints();
                    // Waits 70 ms and returns without the game update, so play is frozen under a
                    // normal message.
                    synchronized (this) {
                        try {
                            this.wait(70L);
                        } catch (Exception ex) {
                        }
                    }
                    return false;
                }
                // A script-blocked message lets play go on but drops any keys.
                GameLevel.heldActions = 0;
            }
            this.offerHint();
            // The mode key works only when input is unlocked, no win is shown, nothing is carried
            // and no transition runs.
            if (!GameLevel.inputLocked && (GameLevel.heldActions & 0x20) != 0x0 && !GameLevel.levelWon && !this.carrying && !this.transitioning) {
                this.toggleMode();
            }
            this.updateTransition();
            if (!GameLevel.inputLocked && this.editing) {
                this.alignCursor();
                this.handleInput();
            }
            // While playing, right and left cycle the camera's actor: with 2 boxes and 3 bots,
            // right from 1 jumps to 16, and from 18 wraps to 0; left from 0 wraps to 18, and from
            // 16 drops into the gap and is clamped to 1.
            if (this.playing) {
                if ((GameLevel.heldActions & 0x1) != 0x0) {
                    ++GameLevel.selectedActor;
                    if (GameLevel.selectedActor > GameLevel.boxCount - 1) {
                        if (GameLevel.botCount > 0) {
                            if (GameLevel.selectedActor < 16) {
                                GameLevel.selectedActor = 16;
                            } else if (GameLevel.selectedActor - 16 > GameLevel.botCount - 1) {
                                GameLevel.selectedActor = 0;
                            }
                        } else {
                            GameLevel.selectedActor = 0;
                        }
                    }
                    GameLevel.heldActions = 0;
                }
                if ((GameLevel.heldActions & 0x2) != 0x0) {
                    --GameLevel.selectedActor;
                    if (GameLevel.selectedActor < 0) {
                        if (GameLevel.botCount > 0) {
                            GameLevel.selectedActor = 16 + GameLevel.botCount - 1;
                        } else {
                            GameLevel.selectedActor = 0;
                        }
                    }
                    if (GameLevel.selectedActor < 16 && GameLevel.selectedActor > GameLevel.boxCount - 1) {
                        GameLevel.selectedActor = GameLevel.boxCount - 1;
                    }
                    GameLevel.heldActions = 0;
                }
            }
            // The cooldown runs only while not carrying; at zero resting ends.
            if (this.moveCooldown > 0 && !this.carrying) {
                --this.moveCooldown;
            }
            if (this.moveCooldown == 0) {
                this.resting = false;
            }
            // stepTick counts 0 to ticksPerTile - 1; with moveStep 4 that is 4 ticks of 4 px, one
            // 16 px tile. Decisions happen only at stepTick 0, when moving actors sit on cell
            // boundaries.
            if (this.playing && !GameLevel.levelWon) {
                ++this.stepTick;
                if (this.stepTick >= this.ticksPerTile) {
                    this.stepTick = 0;
                }
                // A speed change waits inside applyMoveStep until the next decision tick.
                if (GameLevel.moveStepChanged) {
                    this.applyMoveStep();
                }
                if (this.playing) {
                    // Cell effects under each actor run before planning, so an arrow can turn an
                    // actor before its next step is checked.
                    for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                        this.updateActorTile(GameLevel.boxes[i], i);
                    }
                    for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                        this.updateActorTile(GameLevel.bots[i], i);
                    }
                }
                // Targets pushed during the last tile stop here and their pushers restart.
                if (this.stepTick == 0) {
                    this.settleTargets();
                }
                this.allStill = true;
                for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                    final StreamRecord box = GameLevel.boxes[i];
                    boolean canGo = false;
                    if (this.stepTick == 0) {
                        // Push links are rebuilt each tile; planMove sets them again through
                        // checkPush.
                        box.carriedIndex = -1;
                        box.carryDx = 0;
                        box.carryDy = 0;
                        canGo = this.planMove(box, i, true);
                    }
                    // lift climbs one pixel a tick to at most 4 on an upward slope and falls back
                    // to 0 on a downward one.
                    if (box.slope > 0 && box.lift < 4) {
                        ++box.lift;
                    } else if (box.slope < 0 && box.lift > 0) {
                        --box.lift;
                    }
                    // A box starts only when planMove allowed it, it stands still and no actor
                    // blocks it.
                    if (canGo && !GameLevel.levelWon && box.dx == 0 && box.dy == 0 && box.blocker == null) {
                        this.startMove(box);
                    }
                    if (box.dx != 0 || box.dy != 0) {
                        this.allStill = false;
                    }
                    // A raised box in the sideways push animation is drawn at full lift 5.
                    if (box.animation == 11 && box.raised) {
                        box.lift = 5;
                    }
                }
                for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                    final StreamRecord bot = GameLevel.bots[i];
                    boolean canGo = false;
                    if (this.stepTick == 0) {
                        bot.carriedIndex = -1;
                        bot.carryDx = 0;
                        bot.carryDy = 0;
                        canGo = this.planMove(bot, i, false);
                    }
                    if (bot.slope > 0 && bot.lift < 4) {
                        ++bot.lift;
                    } else if (bot.slope < 0 && bot.lift > 0) {
                        --bot.lift;
                    }
                    // A bot starts only when its cell corner, from nextX and nextY when set, lies
                    // exactly on the 16 px grid.
                    if (canGo && !GameLevel.levelWon && bot.dx == 0 && bot.dy == 0 && bot.blocker == null) {
                        int cellX;
                        int cellY;
                        if (bot.nextX >= 0 && bot.nextY >= 0) {
                            cellX = bot.nextX - 8;
                            cellY = bot.nextY - 14;
                        } else {
                            cellX = bot.x - 8;
                            cellY = bot.y - 14;
                        }
                        if (cellX % 16 == 0 && cellY % 16 == 0) {
                            this.startMove(bot);
                        }
                    }
                    if (bot.dx != 0 || bot.dy != 0) {
                        this.allStill = false;
                    }
                }
            }
            // Pushed actors without a velocity of their own move by their pusher's carry step each
            // tick: a box pushing bot k (carriedIndex 16 + k) moves that bot by carryDx and
            // carryDy.
            for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                final Sprite box;
                if ((box = GameLevel.boxes[i]).carriedIndex >= 16 && GameLevel.bots[box.carriedIndex - 16].dx == 0 && GameLevel.bots[box.carriedIndex - 16].dy == 0) {
                    GameLevel.bots[box.carriedIndex - 16].x += box.carryDx;
                    GameLevel.bots[box.carriedIndex - 16].y += box.carryDy;
                }
            }
            // A bot's link may name a box (below 16) or another bot (16 and up).
            for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                final Sprite bot;
                if ((bot = GameLevel.bots[i]).carriedIndex >= 0) {
                    if (bot.carriedIndex < 16) {
                        if (GameLevel.boxes[bot.carriedIndex].dx == 0 && GameLevel.boxes[bot.carriedIndex].dy == 0) {
                            GameLevel.boxes[bot.carriedIndex].x += bot.carryDx;
                            GameLevel.boxes[bot.carriedIndex].y += bot.carryDy;
                        }
                    } else if (bot.carriedIndex >= 16 && GameLevel.bots[bot.carriedIndex - 16].dx == 0 && GameLevel.bots[bot.carriedIndex - 16].dy == 0) {
                        GameLevel.bots[bot.carriedIndex - 16].x += bot.carryDx;
                        GameLevel.bots[bot.carriedIndex - 16].y += bot.carryDy;
                    }
                }
            }
            // With nothing moving, stepTick goes to -1 so the next tick is a decision tick at 0.
            if (this.allStill) {
                this.stepTick = -1;
            }
            for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                GameLevel.bots[i].update();
            }
            for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                GameLevel.boxes[i].update();
            }
            for (int i = this.targetCount - 1; i >= 0; --i) {
                this.targets[i].update();
            }
            GameLevel.splashSprite.update();
            // Only an axis where the map is larger than the view scrolls. The center moves
            // cameraSpeed px toward its target, snapping when closer than that, and is clamped to
            // the center range: target 200, center 180, speed 8 gives 188.
            if (GameLevel.map.pixelWidth > GameLevel.viewWidth) {
                if (GameLevel.cameraMode == 0) {
                    if (GameLevel.selectedActor < 16) {
                        GameLevel.targetX = GameLevel.boxes[GameLevel.selectedActor].x;
                    } else {
                        GameLevel.targetX = GameLevel.bots[GameLevel.selectedActor - 16].x;
                    }
                } else if (GameLevel.cameraMode == 1) {
                    GameLevel.targetX = GameLevel.player.x;
                }
                final int deltaX;
                if ((deltaX = GameLevel.targetX - GameLevel.viewCenterX) != 0) {
                    if (Math.abs(deltaX) < GameLevel.cameraSpeed) {
                        GameLevel.viewCenterX = GameLevel.targetX;
                    } else if (deltaX > 0) {
                        GameLevel.viewCenterX += GameLevel.cameraSpeed;
                    } else {
                        GameLevel.viewCenterX -= GameLevel.cameraSpeed;
                    }
                    if (GameLevel.viewCenterX < this.minCenterX) {
                        GameLevel.viewCenterX = this.minCenterX;
                    } else if (GameLevel.viewCenterX > this.maxCenterX) {
                        GameLevel.viewCenterX = this.maxCenterX;
                    }
                }
            }
            // The vertical axis follows the same rules as the horizontal one.
            if (GameLevel.map.pixelHeight > GameLevel.viewHeight) {
                if (GameLevel.cameraMode == 0) {
                    if (GameLevel.selectedActor < 16) {
                        GameLevel.targetY = GameLevel.boxes[GameLevel.selectedActor].y;
                    } else {
                        GameLevel.targetY = GameLevel.bots[GameLevel.selectedActor - 16].y;
                    }
                } else if (GameLevel.cameraMode == 1) {
                    GameLevel.targetY = GameLevel.player.y;
                }
                final int deltaY;
                if ((deltaY = GameLevel.targetY - GameLevel.viewCenterY) != 0) {
                    if (Math.abs(deltaY) < GameLevel.cameraSpeed) {
                        GameLevel.viewCenterY = GameLevel.targetY;
                    } else if (deltaY > 0) {
                        GameLevel.viewCenterY += GameLevel.cameraSpeed;
                    } else {
                        GameLevel.viewCenterY -= GameLevel.cameraSpeed;
                    }
                    if (GameLevel.viewCenterY < this.minCenterY) {
                        GameLevel.viewCenterY = this.minCenterY;
                    } else if (GameLevel.viewCenterY > this.maxCenterY) {
                        GameLevel.viewCenterY = this.maxCenterY;
                    }
                }
            }
        }
        GameLevel.map.scrollTo(GameLevel.viewCenterX - (GameLevel.viewWidth >> 1), GameLevel.viewCenterY - (GameLevel.viewHeight >> 1));
        this.game.repaint();
        this.game.serviceRepaints();
        // When a run goes still with no win, a 78-tick transition starts; updateTransition shows
        // the failure message and resets.
        if (this.allStill && !this.transitioning && this.playing && !GameLevel.levelWon) {
            this.playing = false;
            this.transitioning = true;
            this.transitionTimer = 78;
        }
        long sleep;
        // Sleeps for what is left of 70 ms since the frame began, or yields when the frame ran
        // late.
        if ((sleep = now + 70L - System.currentTimeMillis()) > 0L) {
            synchronized (this) {
                try {
                    this.wait(sleep);
                } catch (Exception ex) {
                }
            }
        } else {
            Thread.yield();
        }
        // Gaps of a second or more are skipped but still move lastTickTime forward.
        if (this.timingEnabled && !this.paused) {
            long delta;
            if ((delta = now - this.lastTickTime) < 1000L) {
                this.accumulatedTime += delta;
            }
            this.lastTickTime = now;
        }
        return GameLevel.stopRequested;
    }

    /**
     * Picks a message index: for kind introStep, 1 on success or 0 or 1 at random otherwise; for
     * outroStep, 0 on success or 0 or 1 at random; for any other kind, 1 on success and 0
     * otherwise.
     */
    private final int randomChoice(final int kind, final boolean success) {
        if (kind == GameCanvas.introStep) {
            if (success) {
                return 1;
            }
            return 0 + Math.abs(GameCanvas.random.nextInt()) % 2;
        }
        if (kind == GameCanvas.outroStep) {
            if (success) {
                return 0;
            }
            return 0 + Math.abs(GameCanvas.random.nextInt()) % 2;
        }
        if (success) {
            return 1;
        }
        return 0;
    }

    /**
     * Draws boxes, bots and doors in order of y: each pass finds the undrawn one with the smallest
     * y, draws it if visible, then redraws the shade of the cell below it, and of neighbour cells
     * when it is between cells or in animation 11. Picks are coded 0 to 15 for boxes, 16 to 31 for
     * bots and 32 to 47 for doors; on equal y the first one found keeps the slot.
     */
    private final void drawSortedActors(final int originX, final int originY) {
        final int total = GameLevel.boxCount + GameLevel.botCount + this.doorCount;
        int drawnCount = 0;
        for (int i = 0; i < GameLevel.boxCount; ++i) {
            GameLevel.boxes[i].drawn = false;
        }
        for (int i = 0; i < GameLevel.botCount; ++i) {
            GameLevel.bots[i].drawn = false;
        }
        for (int i = 0; i < this.doorCount; ++i) {
            this.doors[i].drawn = false;
        }
        while (drawnCount < total) {
            int pick = -1;
            int lowestY = this.worldHeight;
            for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                if (!GameLevel.boxes[i].drawn) {
                    if (GameLevel.boxes[i].y < lowestY && pick < 48) {
                        pick = i;
                        lowestY = GameLevel.boxes[i].y;
                    }
                    if (pick >= 48 && (GameLevel.boxes[i].y < lowestY - 16 || GameLevel.boxes[i].y >= lowestY || !GameLevel.boxes[i].raised) && !GameLevel.boxes[i].raised) {
                        pick = i;
                        lowestY = GameLevel.boxes[i].y;
                    }
                }
            }
            for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                if (!GameLevel.bots[i].drawn) {
                    if (GameLevel.bots[i].y < lowestY && pick < 48) {
                        pick = i + 16;
                        lowestY = GameLevel.bots[i].y;
                        // Picking a bot here resets its nextX and nextY to -1, so tick then tests
                        // the bot's own position before starting it.
                        GameLevel.bots[i].nextX = -1;
                        GameLevel.bots[i].nextY = -1;
                    }
                    if (pick >= 48 && (GameLevel.bots[i].y < lowestY - 16 || GameLevel.bots[i].y >= lowestY || !GameLevel.bots[i].raised) && !GameLevel.bots[i].raised) {
                        pick = i + 16;
                        lowestY = GameLevel.bots[i].y;
                    }
                }
            }
            for (int i = this.doorCount - 1; i >= 0; --i) {
                if (!this.doors[i].drawn && this.doors[i].y < lowestY) {
                    pick = i + 32;
                    lowestY = this.doors[i].y;
                }
            }
            Sprite sprite = new Sprite();
            if (pick < 16) {
                sprite = GameLevel.boxes[pick];
            }
            if (pick >= 16 && pick < 32) {
                sprite = GameLevel.bots[pick - 16];
            }
            if (pick >= 32 && pick < 48) {
                sprite = this.doors[pick - 32];
            }
            if (pick >= 48) {
                sprite = this.targets[pick - 48];
            }
            if (sprite.visible) {
                sprite.draw(-originX, -originY);
            }
            if (!sprite.raised) {
                this.drawCell(sprite.x - 8, sprite.y - 14 + 16, true);
                // An actor between columns, or in the sideways push animation, also overlaps the
                // next column's shade.
                if ((sprite.x - 8) % 16 != 0 || sprite.animation == 11) {
                    this.drawCell(sprite.x - 8 + 16, sprite.y - 14 + 16, true);
                }
                if (sprite.animation == 11 && sprite.direction == 3) {
                    this.drawCell(sprite.x - 8 - 16, sprite.y - 14 + 16, true);
                }
                if (sprite.animation == 11 && sprite.direction == 1) {
                    this.drawCell(sprite.x - 8 + 32, sprite.y - 14 + 16, true);
                }
            }
            sprite.drawn = true;
            ++drawnCount;
        }
    }

    /**
     * Tests one actor's next step against one other actor; false means the actor must stop this
     * tile, true lets it go on. Actors on different levels, raised and not, never collide. Both
     * cells come from the sprite anchors, and each direction gives a 16 px step and a one-cell
     * unit vector.
     */
    private boolean checkCollision(final StreamRecord actor, final int actorIndex, final boolean isBox, final StreamRecord other, final int otherIndex) {
        if (actor.raised != other.raised) {
            return true;
        }
        final int x1 = actor.x - 8;
        final int y1 = actor.y - 14;
        final int x2 = other.x - 8;
        final int y2 = other.y - 14;
        int stepX1 = 0;
        int stepY1 = 0;
        int dirX1 = 0;
        int dirY1 = 0;
        int stepX2 = 0;
        int stepY2 = 0;
        int dirX2 = 0;
        int dirY2 = 0;
        switch (actor.direction) {
            case 0: {
                stepY1 = -16;
                dirY1 = -1;
                break;
            }
            case 1: {
                stepX1 = 16;
                dirX1 = 1;
                break;
            }
            case 2: {
                stepY1 = 16;
                dirY1 = 1;
                break;
            }
            case 3: {
                stepX1 = -16;
                dirX1 = -1;
                break;
            }
        }
        switch (other.direction) {
            case 0: {
                stepY2 = -16;
                dirY2 = -1;
                break;
            }
            case 1: {
                stepX2 = 16;
                dirX2 = 1;
                break;
            }
            case 2: {
                stepY2 = 16;
                dirY2 = 1;
                break;
            }
            case 3: {
                stepX2 = -16;
                dirX2 = -1;
                break;
            }
        }
        final int col1 = x1 >> 4;
        final int row1 = y1 >> 4;
        final int col2 = x2 >> 4;
        final int row2 = y2 >> 4;
        // Case 1: the actor faces the other's cell while the other moves; the actor waits, and if
        // they face each other head on both stop.
        if (x1 + stepX1 == x2 && y1 + stepY1 == y2 && (other.dx != 0 || other.dy != 0)) {
            actor.blocker = other;
            actor.setVelocity(0, 0);
            actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
            if (actor.direction == 0 && other.direction == 2 || actor.direction == 1 && other.direction == 3 || actor.direction == 3 && other.direction == 1
                    || actor.direction == 2 && other.direction == 0) {
                other.blocker = actor;
                other.setVelocity(0, 0);
                other.setAnimation(StreamRecord.mapIndex(other.direction), false);
            }
            return false;
        }
        // Case 2: both stand still with the actor facing the other's cell; both stop.
        if (x1 + stepX1 == x2 && y1 + stepY1 == y2 && actor.dx == 0 && actor.dy == 0 && other.dx == 0 && other.dy == 0) {
            actor.blocker = other;
            other.blocker = actor;
            actor.setVelocity(0, 0);
            other.setVelocity(0, 0);
            actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
            other.setAnimation(StreamRecord.mapIndex(other.direction), false);
            return false;
        }
        // Case 3: both aim at the same next cell, e.g. an actor at column 2 facing right and
        // another at column 4 facing left both aim at column 3; both stop.
        if (col1 + dirX1 == col2 + dirX2 && row1 + dirY1 == row2 + dirY2) {
            if ((dirX1 != 0 || dirY1 != 0) && (dirX2 != 0 || dirY2 != 0)) {
                actor.blocker = other;
                other.blocker = actor;
                actor.setVelocity(0, 0);
                other.setVelocity(0, 0);
                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                other.setAnimation(StreamRecord.mapIndex(other.direction), false);
                return false;
            }
        } else {
            // Otherwise, facing a still actor, or sharing the next position with a moving one, may
            // push it; checkPush decides.
            if (x1 + stepX1 == x2 && y1 + stepY1 == y2 && other.dx == 0 && other.dy == 0) {
                return this.checkPush(x1, stepX1, y1, stepY1, isBox, otherIndex, actor, dirX1, dirY1, other);
            }
            if (x1 + stepX1 == x2 + stepX2 && y1 + stepY1 == y2 + stepY2) {
                return this.checkPush(x1, stepX1, y1, stepY1, isBox, otherIndex, actor, dirX1, dirY1, other);
            }
        }
        return true;
    }

    /**
     * Decides whether actor can push other one cell on; beyondX and beyondY are the cell past
     * other. On flat ground beyond, the actor records other as its pushed actor with a carry step
     * of direction times moveStep, and any blocking test then clears that link and stops the
     * actor. Returns true while the link stands.
     */
    private boolean checkPush(final int x, final int stepX, final int y, final int stepY, final boolean isBox, final int index, final StreamRecord actor, final int dirX, final int dirY, final StreamRecord other) {
        final int beyondX = x + stepX + stepX;
        final int beyondY = y + stepY + stepY;
        final int beyondCol = beyondX >> 4;
        final int beyondRow = beyondY >> 4;
        final int terrain = GameLevel.map.terrainAt(beyondX, beyondY);
        // Other is already blocked and faces the same way, so the row cannot move.
        if (other.blocker != null && actor.direction == other.direction) {
            actor.blocker = other;
            actor.setVelocity(0, 0);
            other.setVelocity(0, 0);
            actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
            other.setAnimation(StreamRecord.mapIndex(other.direction), false);
            return false;
        }
        if (terrain == 0) {
            actor.carriedIndex = (byte) index;
            // A raised actor cannot push onto flat ground.
            if (actor.raised && terrain == 0) {
                actor.setVelocity(0, 0);
                actor.carryDx = 0;
                actor.carryDy = 0;
                actor.carriedIndex = -1;
                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                return false;
            }
            actor.carryDx = (byte) (dirX * GameLevel.moveStep);
            actor.carryDy = (byte) (dirY * GameLevel.moveStep);
            final int cell = beyondRow * GameLevel.mapWidth + beyondCol;
            // Door cell beyond: a bot pushing a box into it wins when doors[0] and the bot are on
            // the same level, and stops otherwise.
            if ((GameLevel.tileFlags[cell] & 0x8000) >> 15 == 1 && !isBox && index < GameLevel.boxCount) {
                if (this.doors[0].raised && actor.raised || !this.doors[0].raised && !actor.raised) {
                    this.winLevel();
                } else {
                    actor.setVelocity(0, 0);
                    actor.carryDx = 0;
                    actor.carryDy = 0;
                    actor.carriedIndex = -1;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                }
                return false;
            }
            // A bot pushing a bot toward a door cell stops.
            if ((GameLevel.tileFlags[cell] & 0x8000) >> 15 == 1 && !isBox && index >= GameLevel.boxCount) {
                actor.setVelocity(0, 0);
                actor.carryDx = 0;
                actor.carryDy = 0;
                actor.carriedIndex = -1;
                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                return false;
            }
            // An unfilled hole beyond stops the actor but does not return, so the tests below
            // still run.
            if ((GameLevel.tileFlags[cell] & 0x4000) >> 14 == 1 && (GameLevel.tileFlags[cell] & 0x20) >> 5 == 0) {
                actor.setVelocity(0, 0);
                actor.carryDx = 0;
                actor.carryDy = 0;
                actor.carriedIndex = -1;
                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
            }
            // Closed gate beyond: a 0x200 gate opens when the pushed actor holds a key, using one;
            // a 0x400 gate, or no key, stops the push.
            if (((GameLevel.tileFlags[cell] & 0x200) >> 9 == 1 || (GameLevel.tileFlags[cell] & 0x400) >> 10 == 1) && (GameLevel.tileFlags[cell] & 0x20) >> 5 != 1) {
                if (other.keys <= 0 || (GameLevel.tileFlags[cell] & 0x200) >> 9 != 1) {
                    actor.setVelocity(0, 0);
                    actor.carryDx = 0;
                    actor.carryDy = 0;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                other.keys--;
                GameLevel.tileFlags[cell] ^= 0x20;
                GameLevel.map.refreshCell(GameLevel.map.lastColumn, GameLevel.map.lastRow);
            }
            // A target or bot already in the cell beyond blocks the push.
            for (int i = this.targetCount - 1; i >= 0; --i) {
                final Sprite target;
                if ((target = this.targets[i]).x == other.x + stepX && target.y == other.y + stepY) {
                    actor.setVelocity(0, 0);
                    actor.carryDx = 0;
                    actor.carryDy = 0;
                    actor.pusherIndex = -1;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
            }
            for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                final Sprite bot;
                if ((bot = GameLevel.bots[i]).x == other.x + stepX && bot.y == other.y + stepY) {
                    actor.setVelocity(0, 0);
                    actor.carryDx = 0;
                    actor.carryDy = 0;
                    actor.pusherIndex = -1;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
            }
        }
        // On high ground with both actors raised, the push link is set as well.
        if (actor.raised && other.raised && terrain == 32) {
            actor.carriedIndex = (byte) index;
            actor.carryDx = (byte) (dirX * GameLevel.moveStep);
            actor.carryDy = (byte) (dirY * GameLevel.moveStep);
        }
        if (actor.carriedIndex >= 0) {
            return true;
        }
        actor.dx = 0;
        actor.dy = 0;
        actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
        return false;
    }

    /**
     * Decides at a decision tick whether actor may step into the cell it faces; true starts or
     * keeps it moving. Tests in order: map bounds, walls (terrain bit 1), special cells in
     * tileFlags, ramps that fix the axis and set raised, high ground, other actors through
     * checkCollision, and targets that may be pushed. Each refusal zeroes velocity and sets the
     * standing animation.
     */
    private boolean planMove(final StreamRecord actor, final int index, final boolean isBox) {
        final int x = actor.x - 8;
        final int y = actor.y - 14;
        int stepX = 0;
        int stepY = 0;
        int dirX = 0;
        int dirY = 0;
        switch (actor.direction) {
            case 0: {
                stepY = -16;
                dirY = -1;
                break;
            }
            case 1: {
                stepX = 16;
                dirX = 1;
                break;
            }
            case 2: {
                stepY = 16;
                dirY = 1;
                break;
            }
            case 3: {
                stepX = -16;
                dirX = -1;
                break;
            }
        }
        final int col = x >> 4;
        final int row = y >> 4;
        final int nextRow = row + dirY;
        final int nextCol = col + dirX;
        short flags = 0;
        boolean inside = false;
        // Flags of the next cell, read only when it lies inside the map.
        if (nextCol >= 0 && nextCol <= GameLevel.mapWidth - 1 && nextRow >= 0 && nextRow <= GameLevel.mapHeight - 1) {
            flags = GameLevel.tileFlags[nextRow * GameLevel.mapWidth + nextCol];
            inside = true;
        }
        if (col + dirX >= 0 && col + dirX < GameLevel.mapWidth && row + dirY >= 0 && row + dirY < GameLevel.mapHeight) {
            final int terrain = GameLevel.map.terrainAt(x + stepX, y + stepY);
            // No moves after a win.
            if (GameLevel.levelWon) {
                return false;
            }
            if ((terrain & 1) != 0) {
                actor.dx = 0;
                actor.dy = 0;
                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                actor.blocker = null;
                return false;
            }
            if ((flags & 1) == 1 && inside) {
                // A closed 0x400 gate blocks actors on low ground; raised actors pass over it.
                if ((flags & 0x400) >> 10 == 1 && (flags & 0x20) >> 5 == 0 && !actor.raised) {
                    actor.setVelocity(0, 0);
                    actor.blocker = null;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                // A closed 0x200 gate opens for an actor holding a key, using one key and playing
                // sound 9.
                if ((flags & 0x200) >> 9 == 1 && (flags & 0x20) >> 5 == 0 && !actor.raised) {
                    if (actor.keys > 0) {
                        GMIDlet.playSound(9);
                        actor.keys--;
                        GameLevel.tileFlags[nextRow * GameLevel.mapWidth + nextCol] ^= 0x20;
                        GameLevel.map.refreshCell(GameLevel.map.lastColumn, GameLevel.map.lastRow);
                        return true;
                    }
                    actor.dx = 0;
                    actor.dy = 0;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                // A box stepping onto a door cell wins when it and doors[0] are on the same level,
                // and stops otherwise; bots may not enter door cells.
                if ((flags & 0x8000) >> 15 == 1 && isBox) {
                    if (this.doors[0].raised && actor.raised || !this.doors[0].raised && !actor.raised) {
                        this.winLevel();
                    } else {
                        actor.setVelocity(0, 0);
                        actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    }
                    return false;
                }
                if ((flags & 0x8000) >> 15 == 1 && !isBox) {
                    actor.setVelocity(0, 0);
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                // An unfilled hole with direction 1 or 3 blocks; loaded unfixed holes start at
                // direction 0, and the first actor crossing toggles them to 1.
                if ((flags & 0x4000) >> 14 == 1 && (flags & 6) >> 1 == 1 && (flags & 0x20) >> 5 == 0) {
                    actor.setVelocity(0, 0);
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                if ((flags & 0x4000) >> 14 == 1 && (flags & 6) >> 1 == 3 && (flags & 0x20) >> 5 == 0) {
                    actor.setVelocity(0, 0);
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
            }
            boolean climbRight = false;
            boolean descendLeft = false;
            boolean climbLeft = false;
            boolean descendRight = false;
            // Terrain 8 and 16 are ramps entered only vertically: going up onto 8 raises the
            // actor, going down lowers it, and 16 is the reverse. Terrain -128 and 64 are entered
            // only horizontally: right onto -128 or left onto 64 climbs, the other way descends.
            // The climb and descend flags pick the push animations below.
            if (terrain == 8) {
                if (stepX != 0) {
                    actor.dx = 0;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                if (stepY > 0) {
                    actor.raised = false;
                } else if (stepY < 0) {
                    actor.raised = true;
                }
            }
            if (terrain == 16) {
                if (stepX != 0) {
                    actor.dx = 0;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                if (stepY > 0) {
                    actor.raised = true;
                } else if (stepY < 0) {
                    actor.raised = false;
                }
            }
            if (terrain == -128) {
                if (stepY != 0) {
                    actor.dy = 0;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                if (stepX > 0) {
                    actor.raised = true;
                    climbRight = true;
                } else if (stepX < 0) {
                    actor.raised = false;
                    descendLeft = true;
                }
            }
            if (terrain == 64) {
                if (stepY != 0) {
                    actor.dy = 0;
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                    return false;
                }
                if (stepX > 0) {
                    actor.raised = false;
                    descendRight = true;
                } else if (stepX < 0) {
                    actor.raised = true;
                    climbLeft = true;
                }
            }
            // High ground, with terrain bit 0x20 as in 32, can only be entered by a raised actor.
            if ((terrain & 0x20) != 0 && !actor.raised) {
                actor.dx = 0;
                actor.dy = 0;
                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                return false;
            }
            actor.blocker = null;
            // Boxes test against bots only; bots test against boxes and every other bot.
            if (isBox) {
                for (int i = 0; i < GameLevel.botCount; ++i) {
                    if (!this.checkCollision(actor, index, isBox, GameLevel.bots[i], i + 16)) {
                        return false;
                    }
                }
            } else {
                for (int i = 0; i < GameLevel.boxCount; ++i) {
                    if (!this.checkCollision(actor, index, isBox, GameLevel.boxes[i], i)) {
                        return false;
                    }
                }
                for (int i = 0; i < GameLevel.botCount; ++i) {
                    if (i != index && !this.checkCollision(actor, index, isBox, GameLevel.bots[i], i + 16)) {
                        return false;
                    }
                }
            }
            // Each target is made visible again at lift 0 unless it sank into a hole at lift -5;
            // raised targets sit at lift 5.
            for (int i = this.targetCount - 1; i >= 0; --i) {
                final Sprite target;
                if ((target = this.targets[i]).lift > -5) {
                    target.visible = true;
                    target.lift = 0;
                }
                if (target.raised) {
                    target.lift = 5;
                }
                final int blockX = target.x - 8;
                final int blockY = target.y - 14;
                // A visible target in the next cell: a raised actor over a low target passes above
                // it; otherwise the push needs a free cell beyond, with no door and no closed
                // gate, and a fitting terrain.
                if (x + stepX == blockX && y + stepY == blockY && target.visible) {
                    final int beyondX = blockX + stepX;
                    final int beyondY = blockY + stepY;
                    if (!target.raised && actor.raised) {
                        return true;
                    }
                    final int beyondRow = row + (dirY << 1);
                    final int beyondCol = col + (dirX << 1);
                    final short beyond = beyondCol >= 0 && beyondCol < GameLevel.mapWidth && beyondRow >= 0 && beyondRow < GameLevel.mapHeight ? GameLevel.tileFlags[beyondRow * GameLevel.mapWidth + beyondCol] : 0;
                    boolean free = true;
                    if ((beyond & 0x8000) >> 15 == 1) {
                        free = false;
                    }
                    if ((beyond & 0x200) >> 9 == 1 && (beyond & 0x20) >> 5 == 0) {
                        free = false;
                    }
                    if ((beyond & 0x400) >> 10 == 1 && (beyond & 0x20) >> 5 == 0) {
                        free = false;
                    }
                    final int beyondTerrain;
                    // Flat ground beyond: another target there, or a bot for a box, blocks.
                    // Otherwise the actor pushes, using the climb (17) or descend (19) animation
                    // when it is on a ramp itself, or pushCrate on level ground. pusherIndex
                    // records the pusher, 16 + index for bots, so settleTargets can restart it.
                    if ((beyondTerrain = GameLevel.map.terrainAt(beyondX, beyondY)) == 0 && free) {
                        for (int other = this.targetCount - 1; other >= 0; --other) {
                            if (this.targets[other].x - 8 == beyondX && this.targets[other].y - 14 == beyondY && (this.targets[other].visible || this.targets[other].carriedIndex > -1)
                                    && (!this.targets[i].raised || this.targets[other].raised)) {
                                actor.dx = 0;
                                actor.dy = 0;
                                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                                return false;
                            }
                        }
                        if (isBox) {
                            for (int other = GameLevel.botCount - 1; other >= 0; --other) {
                                if (GameLevel.bots[other].x - 8 == beyondX && GameLevel.bots[other].y - 14 == beyondY) {
                                    actor.dx = 0;
                                    actor.dy = 0;
                                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                                    return false;
                                }
                            }
                        }
                        if (climbRight) {
                            actor.setAnimation(17, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else if (descendLeft) {
                            actor.setAnimation(19, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else if (climbLeft) {
                            actor.setAnimation(17, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else if (descendRight) {
                            actor.setAnimation(19, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else {
                            this.pushCrate(actor, target);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        }
                        return true;
                    }
                    // High ground beyond is open only to a raised target.
                    if (beyondTerrain == 32 && target.raised && free) {
                        if (climbRight) {
                            actor.setAnimation(17, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else if (descendLeft) {
                            actor.setAnimation(19, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else if (climbLeft) {
                            actor.setAnimation(17, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else if (descendRight) {
                            actor.setAnimation(19, false);
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        } else {
                            this.pushCrate(actor, target);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                        }
                        return true;
                    }
                    // A ramp beyond changes the target's level: leftward onto -128 lowers a raised
                    // target and rightward raises a low one, 64 is the mirror, and vertical ramps
                    // 16 and 8 do the same by dy. Any other terrain beyond stops the actor.
                    if (beyondTerrain == -128) {
                        if (actor.dx < 0 && target.raised) {
                            actor.setAnimation(19, false);
                            target.raised = false;
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            return true;
                        }
                        if (actor.dx > 0 && !target.raised) {
                            actor.setAnimation(16, false);
                            target.raised = true;
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            return true;
                        }
                    } else if (beyondTerrain == 64) {
                        if (actor.dx > 0 && target.raised) {
                            actor.setAnimation(18, false);
                            target.raised = false;
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            return true;
                        }
                        if (actor.dx < 0 && !target.raised) {
                            actor.setAnimation(16, false);
                            target.raised = true;
                            target.visible = false;
                            target.setVelocity(actor.dx, actor.dy);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            return true;
                        }
                    } else if (beyondTerrain == 16) {
                        if (actor.dy < 0 && target.raised) {
                            target.raised = false;
                            this.pushCrate(actor, target);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            return true;
                        }
                        if (actor.dy > 0 && !target.raised) {
                            target.raised = true;
                            this.pushCrate(actor, target);
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            return true;
                        }
                    } else {
                        if (beyondTerrain != 8) {
                            actor.dx = 0;
                            actor.dy = 0;
                            actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                            return false;
                        }
                        if (actor.dy > 0 && target.raised) {
                            target.raised = false;
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            this.pushCrate(actor, target);
                            return true;
                        }
                        if (actor.dy < 0 && !target.raised) {
                            target.raised = true;
                            target.pusherIndex = (byte) index;
                            if (!isBox) {
                                target.pusherIndex += 16;
                            }
                            this.pushCrate(actor, target);
                            return true;
                        }
                    }
                }
            }
            // A raised actor may not step down onto flat ground except by a ramp.
            if (terrain == 0 && actor.raised) {
                actor.dx = 0;
                actor.dy = 0;
                actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                return false;
            }
            return true;
        }
        // A step out of the map stops the actor.
        actor.dx = 0;
        actor.dy = 0;
        actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
        return false;
    }

    /**
     * At a decision tick, rescales each moving actor's velocity to the new moveStep, keeping its
     * sign, and recomputes ticksPerTile: moveStep 8 gives 2 ticks per tile. Until then
     * moveStepChanged stays set and tick keeps calling this.
     */
    private void applyMoveStep() {
        if (this.stepTick == 0) {
            for (int i = 0; i < GameLevel.boxCount; ++i) {
                if (GameLevel.boxes[i].dx > 0) {
                    GameLevel.boxes[i].dx = GameLevel.moveStep;
                }
                else if (GameLevel.boxes[i].dx < 0) {
                    GameLevel.boxes[i].dx = -GameLevel.moveStep;
                }
                if (GameLevel.boxes[i].dy > 0) {
                    GameLevel.boxes[i].dy = GameLevel.moveStep;
                }
                else if (GameLevel.boxes[i].dy < 0) {
                    GameLevel.boxes[i].dy = -GameLevel.moveStep;
                }
            }
            for (int j = 0; j < GameLevel.botCount; ++j) {
                if (GameLevel.bots[j].dx > 0) {
                    GameLevel.bots[j].dx = GameLevel.moveStep;
                }
                else if (GameLevel.bots[j].dx < 0) {
                    GameLevel.bots[j].dx = -GameLevel.moveStep;
                }
                if (GameLevel.bots[j].dy > 0) {
                    GameLevel.bots[j].dy = GameLevel.moveStep;
                }
                else if (GameLevel.bots[j].dy < 0) {
                    GameLevel.bots[j].dy = -GameLevel.moveStep;
                }
            }
            GameLevel.moveStepChanged = false;
            this.ticksPerTile = 16 / GameLevel.moveStep;
        }
    }

    /**
     * Releases the level's sprites and clears the shared level references; boxes are cleared only
     * when disposeRequested is set.
     */
    public final void dispose() {
        for (int i = 0; i < GameLevel.boxes.length; ++i) {
            GameLevel.boxes[i].release();
        }
        for (int j = 0; j < this.doors.length; ++j) {
            this.doors[j].release();
        }
        for (int k = 0; k < GameLevel.botCount; ++k) {
            GameLevel.bots[k].release();
        }
        for (int l = 0; l < GameLevel.blocks.length; ++l) {
            GameLevel.blocks[l].release();
        }
        for (int i = 0; i < GameLevel.extraSpriteCount; ++i) {
            GameLevel.extraSprites[i].release();
        }
        this.keySprite.release();
        this.dustSprite.release();
        GameLevel.splashSprite.release();
        if (GameLevel.pistonSprite != null) {
            GameLevel.pistonSprite.release();
        }
        if (GameLevel.disposeRequested) {
            GameLevel.boxes = null;
        }
        GameLevel.bots = null;
        GameLevel.map = null;
        GameLevel.blocks = null;
        GameLevel.extraSprites = null;
        GameLevel.levelRunner = null;

        Thread.yield();
        GameLevel.levelRunner = null;
    }

    /**
     * Starts a run for one actor: clears its push link, turns it to its start direction and sets
     * it moving; the camera switches to following the selected actor.
     */
    private void startActor(final StreamRecord actor) {
        actor.carriedIndex = -1;
        actor.carryDx = 0;
        actor.carryDy = 0;
        GameLevel.cameraMode = 0;
        actor.direction = actor.startDirection;
        this.startMove(actor);
        GameLevel.heldActions = 0;
    }

    /**
     * Puts an actor back at its start position, direction and level; allStill is cleared if it was
     * still moving.
     */
    private final void restoreActor(final StreamRecord actor) {
        actor.direction = actor.startDirection;
        actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
        actor.x = actor.startX;
        actor.y = actor.startY;
        actor.raised = actor.startRaised;
        actor.pusherIndex = -1;
        actor.lift = 0;
        actor.slope = 0;
        if (actor.dx != 0 || actor.dy != 0) {
            this.allStill = false;
        }
        actor.dx = 0;
        actor.dy = 0;
    }

    /**
     * At a decision tick, applies the cell under the actor. Ramps set slope for the lift
     * animation, where tick uses only the sign: moving right on -128 gives 3, left gives -3.
     * Arrows, pickups, plates and holes then act in turn.
     */
    private void updateActorTile(final StreamRecord actor, final int index) {
        if (GameLevel.levelWon) {
            return;
        }
        if (this.stepTick == 0) {
            final int terrain = GameLevel.map.terrainAt(actor.x - 8, actor.y - 14);
            if (terrain == -128) {
                if (actor.dx > 0) {
                    actor.slope = 3;
                }
                if (actor.dx < 0) {
                    actor.slope = -3;
                }
            }
            if (terrain == 64) {
                if (actor.dx < 0) {
                    actor.slope = 4;
                }
                if (actor.dx > 0) {
                    actor.slope = -4;
                }
            }
            if (terrain == 8) {
                if (actor.dy < 0) {
                    actor.slope = 1;
                }
                if (actor.dy > 0) {
                    actor.slope = -1;
                }
            }
            if (terrain == 16) {
                if (actor.dy > 0) {
                    actor.slope = 2;
                }
                if (actor.dy < 0) {
                    actor.slope = -2;
                }
            }
            final int col = actor.x - 8 >> 4;
            final int row = actor.y - 14 >> 4;
            final int cell = row * GameLevel.mapWidth + col;
            final int isArrow = (GameLevel.tileFlags[cell] & 256) >> 8;
            final int used = (GameLevel.tileFlags[cell] & 32) >> 5;
            // An unused arrow turns the actor: direction 0 up, 1 down, 2 left, 3 right. A blocked
            // actor only turns and stands. Arrows without the fixed bit are then marked used, so
            // each works once per run.
            if ((GameLevel.tileFlags[cell] & 0x1) == 0x1 && used == 0 && isArrow == 1) {
                final int dir = (GameLevel.tileFlags[cell] & 0x6) >> 1;
                final int fixed = (GameLevel.tileFlags[cell] & 0x8) >> 3;
                int animation = 8;
                switch (dir) {
                    case 0: {
                        if (actor.blocker == null) {
                            actor.dx = 0;
                            actor.dy = -GameLevel.moveStep;
                            animation = 6;
                        }
                        actor.direction = 0;
                        break;
                    }
                    case 1: {
                        if (actor.blocker == null) {
                            actor.dx = 0;
                            actor.dy = GameLevel.moveStep;
                            animation = 4;
                        }
                        actor.direction = 2;
                        break;
                    }
                    case 2: {
                        if (actor.blocker == null) {
                            actor.dx = -GameLevel.moveStep;
                            actor.dy = 0;
                        }
                        actor.direction = 3;
                        break;
                    }
                    case 3: {
                        if (actor.blocker == null) {
                            actor.dx = GameLevel.moveStep;
                            actor.dy = 0;
                        }
                        actor.direction = 1;
                        break;
                    }
                }
                if (actor.blocker == null) {
                    actor.setAnimation(animation, false);
                }
                else {
                    actor.setVelocity(0, 0);
                    actor.setAnimation(StreamRecord.mapIndex(actor.direction), false);
                }
                if (fixed == 0) {
                    GameLevel.tileFlags[cell] ^= 32;
                }
            }
            // A pickup not yet taken adds one key to the actor, marks the cell used and plays the
            // dust effect there.
            if ((GameLevel.tileFlags[cell] & 64) >> 6 == 1 && (GameLevel.tileFlags[cell] & 32) >> 5 == 0) {
                GMIDlet.playSound(11);
                actor.keys++;
                GameLevel.tileFlags[cell] ^= 32;
                this.dustSprite.x = actor.x;
                this.dustSprite.y = actor.y;
                this.dustSprite.setAnimation(0, false);
            }
            // Toggle plates (0x1000) fire on every visit; other plates (0x2000) only while unused,
            // since && binds before ||.
            if ((GameLevel.tileFlags[cell] & 4096) >> 12 == 1 || (GameLevel.tileFlags[cell] & 8192) >> 13 == 1 && (GameLevel.tileFlags[cell] & 32) >> 5 == 0) {
                this.pressPlate(col, row);
            }
            // An unused hole flips direction bit 0x2, plays sound 10 and starts the splash at the
            // actor; loaded holes go from 0 to 1, which planMove then treats as blocking.
            if ((GameLevel.tileFlags[cell] & 16384) >> 14 == 1 && (GameLevel.tileFlags[cell] & 32) >> 5 == 0) {
                GMIDlet.playSound(10);
                GameLevel.tileFlags[cell] ^= 2;
                GameLevel.map.refreshCell(col, row);
                GameLevel.splashSprite.rewind();
                GameLevel.splashSprite.resetState();
                GameLevel.splashSprite.visible = true;
                GameLevel.splashSprite.x = actor.x;
                GameLevel.splashSprite.y = actor.y;
                GameLevel.splashSprite.setAnimation(0, false);
            }
        }
    }

    /**
     * Flips the plate's used bit and acts on each link from this plate. A 0x400 gate link toggles
     * open. A still-unused alarm link is marked used and writes a pushed cell, 2081 plus its
     * direction: direction 0 one row down, 1 one column left, others on the same cell. Boxes and
     * targets in that cell are shoved 16 px the same way.
     */
    private final void pressPlate(final int col, final int row) {
        GMIDlet.playSound(8);
        final int cell = row * GameLevel.mapWidth + col;
        GameLevel.tileFlags[cell] ^= 32;
        for (int i = this.plateCount - 1; i >= 0; --i) {
            if (this.plateX[i] == col && this.plateY[i] == row) {
                final byte linkedCol = this.plateLinkX[i];
                final byte linkedRow = this.plateLinkY[i];
                final short linked = GameLevel.tileFlags[linkedRow * GameLevel.mapWidth + linkedCol];
                GameLevel.map.refreshCell(col, row);
                if ((linked & 1024) >> 10 == 1) {
                    GameLevel.tileFlags[linkedRow * GameLevel.mapWidth + linkedCol] ^= 32;
                    GameLevel.map.refreshCell(linkedCol, linkedRow - 1);
                    GameLevel.map.refreshCell(linkedCol, linkedRow);
                }
                else if ((linked & 2048) >> 11 == 1 && (linked & 32) >> 5 == 0) {
                    final int dir = (GameLevel.tileFlags[linkedRow * GameLevel.mapWidth + linkedCol] & 6) >> 1;
                    int movedCol = linkedCol;
                    int movedRow = linkedRow;
                    if (dir == 0) {
                        ++movedRow;
                    }
                    else if (dir == 1) {
                        --movedCol;
                    }
                    GameLevel.tileFlags[linkedRow * GameLevel.mapWidth + linkedCol] ^= 32;
                    GameLevel.tileFlags[movedRow * GameLevel.mapWidth + movedCol] = 2081;
                    GameLevel.tileFlags[movedRow * GameLevel.mapWidth + movedCol] += dir << 1;
                    GameLevel.map.refreshCell(linkedCol, linkedRow);
                    GameLevel.map.refreshCell(movedCol, movedRow);
                    GameLevel.pistonSprite.setAnimation(dir, false);
                    for (int j = 0; j < GameLevel.boxCount; ++j) {
                        final int boxX = GameLevel.boxes[j].x - 8;
                        final int boxY = GameLevel.boxes[j].y - 14;
                        if (boxX >> 4 == movedCol && boxY >> 4 == movedRow) {
                            if (dir == 0) {
                                GameLevel.boxes[j].y += 16;
                            }
                            else if (dir == 1) {
                                GameLevel.boxes[j].x -= 16;
                            }
                        }
                    }
                    for (int l = 0; l < this.targetCount; ++l) {
                        final int targetCellX = this.targets[l].x - 8;
                        final int targetCellY = this.targets[l].y - 14;
                        if (targetCellX >> 4 == movedCol && targetCellY >> 4 == movedRow) {
                            if (dir == 0) {
                                this.targets[l].y += 16;
                            }
                            else if (dir == 1) {
                                this.targets[l].x -= 16;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On the hint key in editing, offers a hint. hintsUsed is raised only to test the limit and
     * then lowered again, since layHint does the real increment. Past the level's hint count
     * labelTexts[11] shows; otherwise a random one of labelTexts[4] to [6].
     */
    private void offerHint() {
        if (!GameLevel.inputLocked && (GameLevel.heldActions & 0x400) != 0x0 && !GameLevel.levelWon && !this.carrying && !this.transitioning && !this.playing) {
            if (GameCanvas.selectedLevel >= GameCanvas.lastLevel) {
                return;
            }
            if (++this.hintsUsed > GameCanvas.hintTypes[GameCanvas.selectedLevel].length) {
                --this.hintsUsed;
                showMessage(GameCanvas.labelTexts[11], -1);
                GameCanvas.messageShown = true;
                return;
            }
            GameCanvas.hintOffered = true;
            // nextInt() % 3 lies in -2 to 2, its absolute value in 0 to 2, giving 4, 5 or 6.
            final int textIndex = Math.abs(GameCanvas.random.nextInt() % 3) + 4;
            showMessage(GameCanvas.labelTexts[textIndex], -1);
            --this.hintsUsed;
        }
    }

    /**
     * Lays out the first hintsUsed hint arrows after a reset: clears each arrow the player placed,
     * neither fixed nor from the level file, restores the counts, writes each hint arrow and takes
     * it from its count, then moves camera and cursor to the last hint. Hint type 2 at column 5,
     * row 3 writes 261 (0x105) at index 3 * mapWidth + 5 and lowers countLeft.
     */
    public final void layHint() {
        ++this.hintsUsed;
        final byte[] types = GameCanvas.hintTypes[GameCanvas.selectedLevel];
        final byte[] columns = GameCanvas.hintColumns[GameCanvas.selectedLevel];
        final byte[] rows = GameCanvas.hintRows[GameCanvas.selectedLevel];
        this.resetActors(true);
        for (int i = GameLevel.mapWidth * GameLevel.mapHeight - 1; i >= 0; --i) {
            if ((GameLevel.tileFlags[i] & 0x1) != 0x0 && (GameLevel.tileFlags[i] & 0x100) != 0x0 && (GameLevel.tileFlags[i] & 0x8) == 0x0 && (GameLevel.tileFlags[i] & 0x10) == 0x0) {
                GameLevel.tileFlags[i] = 0;
            }
        }
        this.countUp    = this.savedCountUp;
        this.countDown  = this.savedCountDown;
        this.countLeft  = this.savedCountLeft;
        this.countRight = this.savedCountRight;
        for (int n = 0; n < this.hintsUsed; ++n) {
            final int cellX = columns[n] * 16;
            final int cellY = rows[n] * 16;
            final boolean raised = GameLevel.map.terrainAt(cellX, cellY) == 32;
            final int cell = rows[n] * GameLevel.mapWidth + columns[n];
            GameLevel.tileFlags[cell] = (short) (257 + (types[n] << 1));
            if (raised) {
                GameLevel.tileFlags[cell] += 128;
            }
            switch (types[n]) {
                case 0: {
                    --this.countUp;
                    break;
                }
                case 1: {
                    --this.countDown;
                    break;
                }
                case 2: {
                    --this.countLeft;
                    break;
                }
                case 3: {
                    --this.countRight;
                    break;
                }
            }
        }
        GameLevel.cameraMode = 1;
        GameLevel.targetX = (columns[this.hintsUsed - 1] << 4) - 8;
        GameLevel.targetY = (rows[this.hintsUsed - 1] << 4) - 14;
        GameLevel.player.x = columns[this.hintsUsed - 1] << 4;
        GameLevel.player.y = rows[this.hintsUsed - 1] << 4;
    }

    /**
     * Sets the cursor animation from what is under it, only at 8 px aligned positions: 1 over an
     * arrow; 2 over a level arrow (0x10), a cell with flags of 512 or more, a pickup, terrain
     * other than 0 or 32, or an actor, door or target; else 0, or -1 when the cursor shows 3.
     * While moving, the test point is one tile right or down, or half a tile left or up. While
     * carrying, nothing changes.
     */
    private final void alignCursor() {
        if ((GameLevel.player.x % 16 == 0 || GameLevel.player.x % 16 == this.halfTile) && (GameLevel.player.y % 16 == 0 || GameLevel.player.y % 16 == this.halfTile)) {
            final int current = GameLevel.player.animation;
            int animation = -1;
            int checkX = GameLevel.player.x;
            int checkY = GameLevel.player.y;
            if (this.moving) {
                switch (this.moveDirection) {
                    case 1: {
                        checkX += 16;
                        break;
                    }
                    case 2: {
                        checkX -= this.halfTile;
                        break;
                    }
                    case 4: {
                        checkY -= this.halfTile;
                        break;
                    }
                    case 8: {
                        checkY += 16;
                        break;
                    }
                }
            }
            if (current != 3) {
                animation = 0;
            }
            final int cell = this.tileIndex(checkX, checkY);
            final int closed = (GameLevel.tileFlags[cell] & 16) >> 4;
            final int pickup = (GameLevel.tileFlags[cell] & 64) >> 6;
            if ((GameLevel.tileFlags[cell] & 256) >> 8 == 1) {
                animation = 1;
            }
            if (closed == 1 || GameLevel.tileFlags[cell] >= 512 || pickup == 1) {
                animation = 2;
            }
            if (GameLevel.map.terrainAt(checkX, checkY) != 0 && GameLevel.map.terrainAt(checkX, checkY) != 32) {
                animation = 2;
            }
            for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                if (GameLevel.boxes[i].x - 8 == GameLevel.player.x && GameLevel.boxes[i].y - 14 == GameLevel.player.y) {
                    animation = 2;
                }
            }
            for (int j = GameLevel.botCount - 1; j >= 0; --j) {
                if (GameLevel.bots[j].x - 8 == GameLevel.player.x && GameLevel.bots[j].y - 14 == GameLevel.player.y) {
                    animation = 2;
                }
            }
            for (int k = this.doorCount - 1; k >= 0; --k) {
                if (this.doors[k].x - 8 == GameLevel.player.x && this.doors[k].y - 14 == GameLevel.player.y) {
                    animation = 2;
                }
            }
            for (int l = this.targetCount - 1; l >= 0; --l) {
                if (this.targets[l].x - 8 == GameLevel.player.x && this.targets[l].y - 14 == GameLevel.player.y) {
                    animation = 2;
                }
            }
            if (current != animation && !this.carrying) {
                GameLevel.player.setAnimation(animation, false);
            }
        }
    }

    /**
     * Cursor control in editing. With no move running, a direction places a carried arrow of that
     * direction if any remain, or else starts a one-tile move inside the map. The action key lifts
     * an arrow the player placed back into its count, or else toggles carrying; on blocked ground
     * it plays sound 13. A move advances 4 px a tick, one tile in 4 ticks, with playerLift
     * stepping on ramps.
     */
    private final void handleInput() {
        if (this.editing && !this.moving) {
            if ((GameLevel.heldActions & 0x1) != 0x0) {
                if (this.carrying) {
                    if (this.countRight > 0) {
                        GameLevel.hudOffset = 16;
                        final int cell = this.tileIndex(GameLevel.player.x, GameLevel.player.y);
                        // 263 is 0x107, a placed arrow of direction 3 without 0x10, so it can be
                        // lifted again; 128 more on raised ground.
                        GameLevel.tileFlags[cell] = 263;
                        if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 32) {
                            GameLevel.tileFlags[cell] += 128;
                        }
                        --this.countRight;
                        this.carrying = false;
                        this.resting = false;
                        this.moveCooldown = 16;
                        GameLevel.heldActions = 0;
                        GMIDlet.playSound(12);
                    }
                }
                else if (GameLevel.player.x < this.worldWidth - 16) {
                    this.moving = true;
                    this.moveDirection = 1;
                }
            }
            if ((GameLevel.heldActions & 0x2) != 0x0) {
                if (this.carrying) {
                    if (this.countLeft > 0) {
                        GameLevel.hudOffset = 16;
                        final int cell = this.tileIndex(GameLevel.player.x, GameLevel.player.y);
                        GameLevel.tileFlags[cell] = 261;
                        if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 32) {
                            GameLevel.tileFlags[cell] += 128;
                        }
                        --this.countLeft;
                        this.carrying = false;
                        this.resting = false;
                        this.moveCooldown = 16;
                        GameLevel.heldActions = 0;
                        GMIDlet.playSound(12);
                    }
                }
                else if (GameLevel.player.x > 0) {
                    this.moving = true;
                    this.moveDirection = 2;
                }
            }
            if ((GameLevel.heldActions & 0x4) != 0x0) {
                if (this.carrying) {
                    if (this.countUp > 0) {
                        GameLevel.hudOffset = 16;
                        final int cell = this.tileIndex(GameLevel.player.x, GameLevel.player.y);
                        GameLevel.tileFlags[cell] = 257;
                        if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 32) {
                            GameLevel.tileFlags[cell] += 128;
                        }
                        --this.countUp;
                        this.carrying = false;
                        this.resting = false;
                        this.moveCooldown = 16;
                        GameLevel.heldActions = 0;
                        GMIDlet.playSound(12);
                    }
                }
                else if (GameLevel.player.y > 0) {
                    this.moving = true;
                    this.moveDirection = 4;
                }
            }
            if ((GameLevel.heldActions & 0x8) != 0x0) {
                if (this.carrying) {
                    if (this.countDown > 0) {
                        GameLevel.hudOffset = 16;
                        final int cell = this.tileIndex(GameLevel.player.x, GameLevel.player.y);
                        GameLevel.tileFlags[cell] = 259;
                        if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 32) {
                            GameLevel.tileFlags[cell] += 128;
                        }
                        --this.countDown;
                        this.carrying = false;
                        this.resting = false;
                        this.moveCooldown = 16;
                        GameLevel.heldActions = 0;
                        GMIDlet.playSound(12);
                    }
                }
                else if (GameLevel.player.y < this.worldHeight - 16) {
                    this.moving = true;
                    this.moveDirection = 8;
                }
            }
            if (this.pressedAction == 16) {
                this.alignCursor();
                final int cell = this.tileIndex(GameLevel.player.x, GameLevel.player.y);
                final int closed = (GameLevel.tileFlags[cell] & 16) >> 4;
                final int fixed = (GameLevel.tileFlags[cell] & 8) >> 3;
                // Only placed arrows, with neither 0x10 nor 0x8, under a cursor showing animation
                // 1 can be lifted; the arrow's direction adds one to its count.
                if ((GameLevel.tileFlags[cell] & 0x1) == 0x1 && closed == 0 && fixed == 0 && GameLevel.player.animation == 1) {
                    switch ((GameLevel.tileFlags[cell] & 0x6) >> 1) {
                        case 0: {
                            ++this.countUp;
                            break;
                        }
                        case 1: {
                            ++this.countDown;
                            break;
                        }
                        case 2: {
                            ++this.countLeft;
                            break;
                        }
                        case 3: {
                            ++this.countRight;
                            break;
                        }
                    }
                    GameLevel.tileFlags[cell] = 0;
                    this.pressedAction = 0;
                    this.resting = true;
                    this.moveCooldown = 16;
                }
                else {
                    this.pressedAction = 0;
                    if (this.carrying) {
                        this.carrying = false;
                        this.resting = false;
                        this.moveCooldown = 16;
                        GameLevel.player.setAnimation(0, false);
                    }
                    else if (GameLevel.player.animation == 0) {
                        this.pressedAction = 0;
                        this.carrying = true;
                        this.resting = true;
                        this.moveCooldown = 16;
                        GameLevel.player.setAnimation(3, false);
                    }
                    else if (GameLevel.player.animation == 2) {
                        GMIDlet.playSound(13);
                    }
                }
            }
        }
        if (this.moving) {
            switch (this.moveDirection) {
                case 1: {
                    // Lift changes by one per 4 px step on ramps, tested half a tile ahead when
                    // moving sideways and at the cursor when moving up or down.
                    if (GameLevel.map.surfaceAt(GameLevel.player.x + this.halfTile, GameLevel.player.y) == -128) {
                        ++this.playerLift;
                    }
                    if (GameLevel.map.surfaceAt(GameLevel.player.x + this.halfTile, GameLevel.player.y) == 64) {
                        --this.playerLift;
                    }
                    GameLevel.player.x += 4;
                    if (GameLevel.player.x % 16 == 0) {
                        this.moving = false;
                        break;
                    }
                    break;
                }
                case 2: {
                    if (GameLevel.map.surfaceAt(GameLevel.player.x - this.halfTile, GameLevel.player.y) == -128) {
                        --this.playerLift;
                    }
                    if (GameLevel.map.surfaceAt(GameLevel.player.x - this.halfTile, GameLevel.player.y) == 64) {
                        ++this.playerLift;
                    }
                    GameLevel.player.x -= 4;
                    if (GameLevel.player.x % 16 == 0) {
                        this.moving = false;
                        break;
                    }
                    break;
                }
                case 4: {
                    if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 8) {
                        ++this.playerLift;
                    }
                    if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 16) {
                        --this.playerLift;
                    }
                    GameLevel.player.y -= 4;
                    if (GameLevel.player.y % 16 == 0) {
                        this.moving = false;
                        break;
                    }
                    break;
                }
                case 8: {
                    if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 8) {
                        --this.playerLift;
                    }
                    if (GameLevel.map.surfaceAt(GameLevel.player.x, GameLevel.player.y) == 16) {
                        ++this.playerLift;
                    }
                    GameLevel.player.y += 4;
                    if (GameLevel.player.y % 16 == 0) {
                        this.moving = false;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets velocity along the facing direction at moveStep and the walk animation: 6 up, 4 down, 8
     * sideways. Only the moving axis is written; the other keeps its value.
     */
    private final void startMove(final StreamRecord actor) {
        int animation = 8;

        switch (actor.direction) {
            case 0: {
                actor.dy = -GameLevel.moveStep;
                animation = 6;
                break;
            }
            case 1: {
                animation = 8;
                actor.dx = GameLevel.moveStep;
                break;
            }
            case 2: {
                actor.dy = GameLevel.moveStep;
                animation = 4;
                break;
            }
            case 3: {
                actor.dx = -GameLevel.moveStep;
                animation = 8;
                break;
            }
        }

        actor.setAnimation(animation, false);
    }

    /**
     * Makes the actor push block: starts the actor if it is still, picks animation 10 up, 9 down
     * or 11 sideways, hides the block and gives it the actor's velocity.
     */
    private final void pushCrate(final StreamRecord actor, final Sprite block) {
        if (actor.dx == 0 && actor.dy == 0) {
            this.startMove(actor);
        }

        int animation = 11;

        switch (actor.direction) {
            case 0: {
                animation = 10;
                break;
            }
            case 2: {
                animation = 9;
                break;
            }
        }

        actor.setAnimation(animation, false);
        block.visible = false;
        block.setVelocity(actor.dx, actor.dy);
    }

    /**
     * Freezes every box and bot, shows win animation 12, clears push links and starts the 48-tick
     * win countdown run by updateTransition.
     */
    public final void winLevel() {
        GMIDlet.playSound(2);
        GameLevel.levelWon = true;
        this.allStill = true;
        for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
            final StreamRecord box = GameLevel.boxes[i];
            box.setVelocity(0, 0);
            box.setAnimation(12, false);
            box.blocker = null;
            box.carriedIndex = -1;
        }
        for (int j = GameLevel.botCount - 1; j >= 0; --j) {
            final StreamRecord bot = GameLevel.bots[j];
            bot.setVelocity(0, 0);
            bot.blocker = null;
            bot.carriedIndex = -1;
            bot.setAnimation(12, false);
        }
        this.transitionTimer = 48;
    }

    /**
     * Marks the level for disposal and makes the next tick return true.
     */
    public static final void requestStop() {
        GameLevel.disposeRequested = true;
        GameLevel.stopRequested = true;
    }

    /**
     * Prepares for loadWithRoutes: one route slot per level, and saveData sized to and filled from
     * GameCanvas.tileData.
     */
    public final void allocRoutes() {
        this.routes = new byte[GameCanvas.levelCount][];
        if (GameLevel.saveData == null) {
            GameLevel.saveData = new byte[GameCanvas.tileData.length];
        }
        System.arraycopy(GameCanvas.tileData, 0, GameLevel.saveData, 0, GameCanvas.tileData.length);
    }

    /**
     * Reads a save header: level number, then an int, a long, a string and an int that are
     * skipped, the next-level flag, and exactly saveData.length bytes. With a null stream it only
     * clears lastSave.
     */
    public static final void loadState(final DataInputStream dataInputStream, final int slot) throws IOException {
        GameLevel.saveSlot = slot;
        if (dataInputStream == null) {
            GameCanvas.lastSave = 0L;
            System.currentTimeMillis();
            return;
        }
        GameCanvas.selectedLevel = (byte) dataInputStream.readShort();
        dataInputStream.readInt();
        dataInputStream.readLong();
        dataInputStream.readUTF();
        dataInputStream.readInt();
        GameLevel.nextLevelFlag = dataInputStream.readByte();
        dataInputStream.readFully(GameLevel.saveData);
    }

    /**
     * Detaches the clip from a sprite; when it has none, the queued nextClip is dropped instead.
     */
    public final void releaseSprite(final Sprite sprite) {
        if (sprite.clip == null) {
            sprite.nextClip = null;
            return;
        }
        sprite.animation = -1;
        sprite.clip = null;
    }

    /**
     * Starts a script slot unless it is out of range or already running: stores its argument, puts
     * the read position at 4, the first command word, and zeroes the wait and repeat count.
     */
    public static final void setSlot(final int slot, final Object arg) {
        if (slot >= 0 && slot < GameLevel.scriptSlots.length && !isActive(GameLevel.scriptSlots[slot])) {
            GameLevel.scriptArgs[slot] = arg;
            GameLevel.scriptSlots[slot][0] = 4;
            GameLevel.scriptSlots[slot][2] = 0;
            GameLevel.scriptSlots[slot][1] = 0;
        }
    }

    public static final boolean isActive(final short[] script) {
        return script != null && script[0] > 0;
    }

    /**
     * Steps one script slot. Each call lowers the wait in [1], and whenever it drops below zero
     * the next command runs, with its second word as the new wait: a wait of 0 runs the following
     * command in the same call, a wait of 3 skips three calls. At the end of the array the repeat
     * count [2] rises; once it reaches a positive limit [3] the slot stops, and stopping an end
     * script quits the level; otherwise the script restarts at 4.
     */
    public static final void runScript(final int slot) {
        final short[] script;
        if ((script = GameLevel.scriptSlots[slot]) != null && script[0] > 0) {
            while (--script[1] == -1) {
                // Any new command step closes a script-blocked message and adds its open time to
                // elapsedTime.
                if (GameLevel.scriptBlocked) {
                    GameLevel.messageLines = null;
                    GameLevel.scriptBlocked = false;
                    GameCanvas.tipHeight = -1;
                    if (GameLevel.timerStart > 0L) {
                        GameLevel.elapsedTime += GameLevel.currentTime - GameLevel.timerStart;
                        GameLevel.timerStart = 0L;
                    }
                }
                if (script[0] == script.length) {
                    if (++script[2] >= script[3] && script[3] > 0) {
                        script[0] = 0;
                        if (slot == GameLevel.endScriptA || slot == GameLevel.endScriptB) {
                            GameLevel.endScriptA = -1;
                            GameLevel.endScriptB = -1;
                            quit();
                        }
                        return;
                    }
                    script[0] = 4;
                    script[1] = 0;
                }
                final short command = script[script[0]++];
                script[1] = script[script[0]++];
                // Commands: 0 fixed camera point and speed, 1 follow actors at a speed, 2 lock
                // input and freeze boxes, 3 unlock, 6 message, 8 set tile, 52 show or hide a
                // block, 54 animate a block, 56 show or animate a canvas sprite, 57 advance the
                // canvas tip. Unknown commands take only the two header words.
                switch (command) {
                    case 0: {
                        GameLevel.cameraMode = 2;
                        GameLevel.targetX = script[script[0]++];
                        GameLevel.targetY = script[script[0]++];
                        GameLevel.cameraSpeed = script[script[0]++];
                        if (GameLevel.cameraSpeed <= 0) {
                            GameLevel.cameraSpeed = Integer.MAX_VALUE;
                        }
                        continue;
                    }
                    case 1: {
                        GameLevel.cameraMode = 0;
                        GameLevel.cameraSpeed = script[script[0]++];
                        if (GameLevel.cameraSpeed <= 0) {
                            GameLevel.cameraSpeed = Integer.MAX_VALUE;
                        }
                        continue;
                    }
                    case 2: {
                        GameLevel.inputLocked = true;
                        GameLevel.heldActions = 0;
                        for (int i = 0; i < GameLevel.boxCount; ++i) {
                            GameLevel.boxes[i].setAnimation(-1, false);
                            GameLevel.boxes[i].setVelocity(0, 0);
                        }
                        continue;
                    }
                    case 3: {
                        GameLevel.inputLocked = false;
                        continue;
                    }
                    // Message: a text id, then 1 to keep play running under it, then a word where
                    // -1 gives owner -1 and anything else introStep. Text id 0 picks the text by
                    // how far the level is past lastLevel.
                    case 6: {
                        final short textId = script[script[0]++];
                        switch (script[script[0]++]) {
                            case 0: {
                                GameLevel.scriptBlocked = false;
                                break;
                            }
                            case 1: {
                                GameLevel.scriptBlocked = true;
                                break;
                            }
                        }
                        byte owner;
                        if (script[script[0]++] == -1) {
                            owner = -1;
                        } else {
                            owner = GameCanvas.introStep;
                        }
                        int textIndex = textId;
                        if (textId == 0) {
                            textIndex = textId + GameCanvas.selectedLevel - GameCanvas.lastLevel;
                        }
                        showMessage(GameCanvas.hintTexts[textIndex], owner);
                        continue;
                    }
                    case 8: {
                        // Java evaluates the three reads left to right, so the words are column,
                        // row and tile value minus 3.
                        setTile(script[script[0]++], script[script[0]++], (byte) (script[script[0]++] + 3));
                        continue;
                    }
                    case 52: {
                        final short blockIndex = script[script[0]++];
                        final short value = script[script[0]++];
                        // Block commands ignore an index past the block array, and 54 also ignores
                        // an animation the block lacks.
                        if (GameLevel.blocks != null && blockIndex < GameLevel.blocks.length) {
                            GameLevel.blocks[blockIndex].visible = value == 0;
                        }
                        continue;
                    }
                    case 54: {
                        final short blockIndex = script[script[0]++];
                        final short animation = script[script[0]++];
                        if (GameLevel.blocks != null && blockIndex < GameLevel.blocks.length && animation < GameLevel.blocks[blockIndex].animations.length) {
                            GameLevel.blocks[blockIndex].setAnimation(animation, false);
                        }
                        continue;
                    }
                    case 56: {
                        final short spriteIndex = script[script[0]++];
                        final short animation;
                        if ((animation = script[script[0]++]) < 0) {
                            GameCanvas.sprites[spriteIndex].visible = false;
                            continue;
                        }
                        GameCanvas.sprites[spriteIndex].visible = true;
                        GameCanvas.sprites[spriteIndex].setAnimation(animation, false);
                        continue;
                    }
                    case 57: {
                        GameCanvas.textIndex++;
                        GameCanvas.layoutTip(null);
                        GameLevel.scriptBlocked = true;
                        GameCanvas.hintShown = true;
                        continue;
                    }
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Opens a message: wraps text to the view width minus 13 px, resets the cached height and
     * growth so the box animates open, drops held keys and starts the message timer if none runs.
     */
    public static final void showMessage(final String text, final int owner) {
        GameCanvas.messageShown = true;
        if (GameLevel.timerStart == 0L) {
            GameLevel.timerStart = GameLevel.currentTime;
        }
        GameLevel.messageHeight = -1;
        GameLevel.dialogGrow = 0;
        GameLevel.heldActions = 0;
        GameLevel.messageLines = MenuView.wrapText(text, GameLevel.viewWidth - 10 - 3, 2);
    }

    /**
     * Reads a save and then one route per level: a length short and that many bytes, or null for a
     * length of 0 or less. allocRoutes must have sized routes and saveData first.
     */
    public final void loadWithRoutes(final DataInputStream dataInputStream) throws IOException {
        loadState(dataInputStream, -1);
        for (int i = 0; i < this.routes.length; ++i) {
            short length;
            if ((length = dataInputStream.readShort()) > 0) {
                this.routes[i] = new byte[length];
                dataInputStream.readFully(this.routes[i]);
            }
            else {
                this.routes[i] = null;
            }
        }
    }

    /**
     * Writes a map tile and records it in changedTiles as a column, row and tile triple; an entry
     * already held for the same cell just takes the new tile.
     */
    private static final void setTile(final int col, final int row, final byte tile) {
        GameLevel.map.putTile(col, row, tile, false);
        final int length = GameLevel.changedTiles.length;
        for (int i = 0; i < length; i += 3) {
            if (GameLevel.changedTiles[i] == col && GameLevel.changedTiles[i + 1] == row) {
                if (GameLevel.changedTiles[i + 2] != tile) {
                    GameLevel.changedTiles[i + 2] = tile;
                }
                return;
            }
        }
        // When the count check fires, the array grows by six shorts and keeps its old entries.
        if (GameLevel.changedTileCount >= length / 3) {
            final short[] old = GameLevel.changedTiles;
            GameLevel.changedTiles = new short[length + 6];
            System.arraycopy(old, 0, GameLevel.changedTiles, 0, length);
        }
        GameLevel.changedTiles[GameLevel.changedTileCount++] = (short) col;
        GameLevel.changedTiles[GameLevel.changedTileCount++] = (short) row;
        GameLevel.changedTiles[GameLevel.changedTileCount++] = tile;
    }

    /**
     * Steps the loading sprite and repaints at once, so progress shows between load stages.
     */
    private void refreshCanvas() {
        GameCanvas.loadingSprite.update();
        this.game.repaint();
        this.game.serviceRepaints();
    }

    /**
     * The mode key. During a run it stops every actor, shows stop animation 14 and starts a
     * 48-tick transition back to editing with input locked. Otherwise it starts a run, launching
     * each box and bot from its start direction, with stepTick -1 so the first tick is a decision
     * tick.
     */
    private void toggleMode() {
        if (this.playing && !this.transitioning) {
            for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                final StreamRecord box = GameLevel.boxes[i];
                box.setAnimation(StreamRecord.mapIndex(box.direction), false);
                box.pusherIndex = -1;
                box.lift = 0;
                box.slope = 0;
                box.setVelocity(0, 0);
                box.keys = 0;
                box.carryDx = 0;
                box.carryDy = 0;
            }
            for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                final StreamRecord bot = GameLevel.bots[i];
                bot.setAnimation(StreamRecord.mapIndex(bot.direction), false);
                bot.pusherIndex = -1;
                bot.lift = 0;
                bot.slope = 0;
                bot.setVelocity(0, 0);
                bot.keys = 0;
                bot.carryDx = 0;
                bot.carryDy = 0;
            }
            for (int i = this.targetCount - 1; i >= 0; --i) {
                final Sprite target = this.targets[i];
                target.visible = true;
                target.setVelocity(0, 0);
            }
            GMIDlet.playSound(3);
            this.playing = false;
            this.transitioning = true;
            for (int i = this.targetCount - 1; i >= 0; --i) {
                this.targets[i].setVelocity(0, 0);
                this.targets[i].visible = true;
            }
            for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                GameLevel.boxes[i].setVelocity(0, 0);
                GameLevel.boxes[i].setAnimation(14, false);
            }
            for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                GameLevel.bots[i].setVelocity(0, 0);
                GameLevel.bots[i].setAnimation(14, false);
            }
            this.transitionTimer = 48;
            GameLevel.inputLocked = true;
            this.editing = false;
            GameLevel.heldActions = 0;
            return;
        }
        GMIDlet.playSound(7);
        for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
            this.startActor(GameLevel.boxes[i]);
        }
        for (int j = GameLevel.botCount - 1; j >= 0; --j) {
            this.startActor(GameLevel.bots[j]);
        }
        this.editing = false;
        GameLevel.heldActions = 0;
        this.playing = true;
        this.transitioning = false;
        this.allStill = false;
        this.stepTick = -1;
        this.ticksPerTile = 16 / GameLevel.moveStep;
    }

    /**
     * Counts the transition timer down once per tick, comparing after the decrement. For a run
     * that went still, 78 reaches 48 after 30 ticks, where actors freeze and input locks; at 31
     * the failure message shows if all stood still; at 30 animation 15 plays; past 0 actors and
     * tiles reset and editing resumes. A win counts from 48: success text at 31, animation 13 at
     * 30, and past 0 gameState becomes 3 and the level quits.
     */
    private void updateTransition() {
        if (this.transitioning && !GameLevel.levelWon) {
            if (this.transitionTimer-- <= 0) {
                this.transitioning = false;
                this.resetActors(true);
                GameLevel.inputLocked = false;
                this.editing = true;
            }
            if (this.transitionTimer == 48) {
                GMIDlet.playSound(3);
                for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                    GameLevel.boxes[i].setVelocity(0, 0);
                    GameLevel.boxes[i].setAnimation(14, false);
                }
                for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                    GameLevel.bots[i].setVelocity(0, 0);
                    GameLevel.bots[i].setAnimation(14, false);
                }
                GameLevel.inputLocked = true;
                this.editing = false;
                GameLevel.heldActions = 0;
            }
            if (this.transitionTimer == 31 && this.allStill) {
                GameLevel.scriptBlocked = false;
                final int choice = this.randomChoice(GameLevel.robotKind, false);
                showMessage(GameCanvas.menuTexts[choice], GameLevel.robotKind);
            }
            if (this.transitionTimer == 30) {
                for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                    GameLevel.boxes[i].setVelocity(0, 0);
                    GameLevel.boxes[i].setAnimation(15, false);
                }
                for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                    GameLevel.bots[i].setVelocity(0, 0);
                    GameLevel.bots[i].setAnimation(15, false);
                }
            }
        }
        if (GameLevel.levelWon) {
            if (this.transitionTimer-- <= 0) {
                GameLevel.inputLocked = false;
                GameCanvas.gameState = 3;
                quit();
            }
            if (this.transitionTimer == 31) {
                GameLevel.scriptBlocked = false;
                final int choice = this.randomChoice(this.doorKind, true);
                showMessage(GameCanvas.optionTexts[choice], GameLevel.robotKind);
            }
            if (this.transitionTimer == 30) {
                for (int i = GameLevel.boxCount - 1; i >= 0; --i) {
                    GameLevel.boxes[i].setVelocity(0, 0);
                    GameLevel.boxes[i].setAnimation(13, false);
                }
                for (int i = GameLevel.botCount - 1; i >= 0; --i) {
                    GameLevel.bots[i].setVelocity(0, 0);
                    GameLevel.bots[i].setAnimation(13, false);
                }
            }
        }
    }

    /**
     * At each decision tick, finishes target pushes: stops each target, restarts whoever pushed
     * it, presses a toggle plate under it, lowers it on flat ground unless stacked, sinks it into
     * an open hole and raises it on high ground.
     */
    private void settleTargets() {
        for (int i = this.targetCount - 1; i >= 0; --i) {
            final Sprite target;
            if (((target = this.targets[i]).dx != 0 || target.dy != 0) && target.lift > -5) {
                target.visible = true;
            }
            target.setVelocity(0, 0);
            final byte pusher;
            // Pusher codes below 16 are boxes, 16 and up bots at code minus 16, and -1 none.
            if ((pusher = target.pusherIndex) < 16 && pusher > -1) {
                this.startMove(GameLevel.boxes[pusher]);
            }
            if (pusher >= 16) {
                this.startMove(GameLevel.bots[pusher - 16]);
            }
            target.pusherIndex = -1;
            final int col = target.x - 8 >> 4;
            final int row = target.y - 14 >> 4;
            final int cell = row * GameLevel.mapWidth + col;
            // Only toggle plates (0x1000) react to targets.
            if ((GameLevel.tileFlags[cell] & 0x1000) >> 12 == 1) {
                this.pressPlate(col, row);
            }
            final int terrain;
            // On flat ground a target stays raised only when it shares its spot with another
            // target and is raised while that one is not.
            if ((terrain = GameLevel.map.terrainAt(target.x - 8, target.y - 14)) == 0 && target.visible) {
                boolean stacked = false;
                for (int other = this.targetCount - 1; other >= 0; --other) {
                    if (i != other) {
                        if (this.targets[i].x == this.targets[other].x && this.targets[i].y == this.targets[other].y) {
                            stacked = true;
                            if (!this.targets[i].raised || this.targets[other].raised) {
                                target.raised = false;
                                target.lift = 0;
                            }
                        }
                    }
                }
                if (!stacked) {
                    target.raised = false;
                    target.lift = 0;
                }
            }
            // A hole with direction 1 or more, not yet used, takes the target: it is marked used,
            // its direction drops by one, and the target is hidden at lift -5, which planMove
            // leaves hidden. 0x4003 becomes 0x4021.
            if ((GameLevel.tileFlags[cell] & 0x4000) >> 14 == 1 && (GameLevel.tileFlags[cell] & 6) >> 1 > 0 && (GameLevel.tileFlags[cell] & 0x20) >> 5 == 0) {
                GameLevel.tileFlags[cell] ^= 0x20;
                GameLevel.tileFlags[cell] -= 2;
                target.visible = false;
                target.lift = -5;
                GameLevel.map.refreshCell(col, row);
            }
            if (terrain == 32) {
                target.raised = true;
                target.lift = 5;
            }
        }
    }
}
