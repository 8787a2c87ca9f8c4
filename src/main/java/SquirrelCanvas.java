/*
 * Runs a grid-based block-pushing game on a MIDP canvas. startGameThread starts run, which ticks
 * about every 100 ms: it advances gameState through the intro, menus, play, stage-clear, picture,
 * failure and pause screens, and calls repaint and then serviceRepaints. keyPressed only records
 * the last key, and the tick acts on it. During play the level is an 8-row by 14-column byte grid
 * read from floorPanel.zdfy, enemies come from bugbear.zdfy, and pushed blocks slide one cell per
 * tick until they stop, crushing enemies or breaking into items. paint both draws and completes
 * some state changes, so the order of logic and drawing within a tick matters.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid cell (row, column) maps to pixels as x = column * 18 + 4 and y = row * 12 + 16, and back as
 * (x - 4) / 18 and (y - 16) / 12. Every method that mixes pixels and cells uses this pair: for
 * example x 112, y 76 is column 6, row 5.
 */
public final class SquirrelCanvas extends Canvas implements Runnable
{
    /**
     * Its exitApp is called once the loop in run has ended, whether through exitRequested or the
     * error screen.
     */
    public SquirrelMIDlet midlet;
    private Thread gameThread;
    /**
     * Shared by item drops and enemy turns. Each draw is made non-negative with << 1 >>> 1, which
     * clears the sign bit, before the % that picks a value.
     */
    private Random random;
    /**
     * Selects which per-world slot loadStageImages cuts from the packed strips. It is set to
     * stageIndex / 4 just before that call, and resetPlayer sets it back to 0, so it only holds a
     * meaningful value while stage images are being loaded.
     */
    private int worldIndex;//世界計數
    private Image introImage;
    private Image menuBackgroundImage;
    /**
     * Thirteen player sprites: index facing * 3 + frame gives the live sprite (0-11), and 12 is
     * the hit pose.
     */
    private Image[] squirrelImages;
    /**
     * Each of the four enemy kinds has nine frames: walk frames at frame + direction * 2 (0-7) and
     * index 8 for the crushed pose. Enemy field 4 chooses among the apple, banana, orange and
     * watermelon arrays.
     */
    private Image[] appleImages;
    private Image[] bananaImages;
    private Image[] orangeImages;
    private Image[] watermelonImages;
    /**
     * Item sprites, indexed by item type 0-4.
     */
    private Image[] propImages;
    /**
     * Indices 0 and 2 draw grid values 3 and 4; indices 1 and 3 draw the breaking forms 13 and 14.
     */
    private Image[] flowerpotImages;
    /**
     * Halves of the block tile, each 18x6: 0 and 2 are the upper halves of value-1 and value-2
     * blocks, and 1 and 3 are the matching lower halves.
     */
    private Image[] brickImages;
    private Image floorImage;
    /**
     * Drawn for exactly one paint on a cell whose value-1 block is breaking (grid value 11).
     */
    private Image cataclasmImage;
    /**
     * Index 1 is a 4-pixel-wide side strip. Index 2 is drawn at the screen origin after the floor,
     * so it lies over it. loadStageImages replaces this array with one of three entries.
     */
    private Image[] backgroundImages;
    /**
     * Index 0 is used beside value-1 blocks and index 1 beside value-2 blocks; bottomShadowImages
     * follows the same split.
     */
    private Image[] sideShadowImages;
    private Image[] bottomShadowImages;
    /**
     * 50x50 reward picture for the current world, shown on the picture screen after every fourth
     * stage.
     */
    private Image pictureImage;
    /**
     * Ten keypad pieces for help page 2. The array is set to null when help is left, so
     * loadHelpImages must run before each time the help pages are shown.
     */
    private Image[] helpImages;
    /**
     * Drawn in the status bar. altIcon replaces it for the single paint after a life is lost.
     */
    private Image normalIcon;
    private Image bugbearIconImage;
    /**
     * 8 rows by 14 columns. 0 is empty, and any value of 1 or more blocks movement. 1 and 2 are
     * blocks (2 drops an item when it breaks), 3 and 4 are flowerpots, and adding 10 marks a cell
     * as breaking (11, 13, 14). drawTiles shows a breaking cell once and then clears it to 0.
     */
    private byte[][] floorGrid;//地图數據
    /**
     * True while pushQueue holds a sliding block. run calls moveBlocks on each play tick only
     * while this is set, and moveBlocks clears it when the queue empties.
     */
    private boolean pushPending;//推動標記
    /**
     * Sliding blocks, each stored as {row, column, direction}. The row and column are advanced
     * along with the block, so they always name the cell the block currently occupies.
     */
    private int[][] pushQueue;//移動隊列
    private int pushCount;//移動物體數量
    /**
     * Indices used: 0 lives, 1 x pixel, 2 y pixel, 3 status (0 alive, 1 hit), 4 facing (0 left, 1
     * right, 2 up, 3 down), 5 animation frame (0 or 1, or 2 for the push pose), 6 score, 7 blink
     * ticks left. While blink ticks remain, the sprite flickers and enemy contact is not checked.
     */
    private int[] playerState;//小白兔狀態
    /**
     * Start cell {column, row} for each of the 16 stages, read by resetPlayer through stageIndex.
     */
    private final int[][] stageLayouts;//地图信息
    /**
     * Counts how many score thresholds (10000, 50000, 150000, 450000, 999999) have already granted
     * an extra life. collectFruit only tests the next threshold.
     */
    private int bonusLevel;//獎勵等級
    /**
     * Up to 21 enemies, each {row, column, state, direction, kind, frame}. State 0 walks, 1 has
     * been shoved by a block and no longer walks, and 2 is crushed: it is drawn once and then
     * removed.
     */
    private int[][] bugbearData;//禍害數據
    /**
     * Number of live entries in bugbearData; when it reaches 0 during play, the stage ends.
     */
    private int bugbearCount;//禍害數量
    /**
     * Counts play ticks. Enemies step when it reaches 4, so once every fourth tick, and not at all
     * while stunTimer runs.
     */
    private int bugbearTimer;//AI計數
    /**
     * Up to ten dropped items, each {type, row, column}. Type 4 stuns enemies, and types 0-3 index
     * scoreValues.
     */
    private int[][] fruitItems;//掉落物代碼
    private int fruitCount;//掉落物數
    /**
     * Points for item types 0-3; type 4 never reads this table.
     */
    private int[] scoreValues;//(=8000, 5000, 3000, 10000)
    /**
     * Horizontal view offset, subtracted from every playfield x. The grid spans pixels 4 to 256,
     * which is wider than the 176-pixel screen.
     */
    private int scrollX;
    private int stageIndex;//關卡計數
    /**
     * Ticks left during which enemies do not move; a type-4 item sets it to 30.
     */
    private int stunTimer;
    private static final Font gameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Set to a step number when execution enters run (1), handleHeldKey (2), loadImages (3),
     * loadStageImages (5), loadBugbears (6), loadFloorPanel (7), resetPlayer (9) or loadHelpImages
     * (10). The error screen (state 999) prints it, showing the last of these steps reached before
     * an exception.
     */
    public int debugStep;
    private boolean soundEnabled;//聲音
    /**
     * States used: 0 intro, 1 one-time loading, 2 start of play, 3 playing, 4 mission failed, 6
     * menus, 7 stage clear, 8 picture, 10 pause menu, -100 paused play, 999 error. run advances
     * logic by this value and paint draws by it.
     */
    private int gameState;//遊戲狀態
    /**
     * Page shown in state 6: 0 is the main list, 1 the help pages chosen by subMenuIndex (0-2),
     * and 2 the sound setting.
     */
    private int menuPage;
    private int subMenuIndex;
    /**
     * The main entry (0-2) that the confirm key acts on. It moves in step with mainMenuSelection,
     * which only drives the rotating display.
     */
    private int mainMenuIndex;
    /**
     * The pause entry (0-3) that the confirm key acts on; it moves in step with
     * pauseMenuSelection.
     */
    private int pauseMenuIndex;
    /**
     * Ticks of input lockout. On non-play screens, handleHeldKey acts only when this is 0 and then
     * sets it to 1, and run decrements it at the end of the same tick, so each such screen takes
     * at most one action per tick. The values 15 and 20, set when a stage ends or the game is
     * lost, hold input off for that many ticks.
     */
    private int transitionTimer;
    private boolean keyHeld;
    /**
     * Volatile because keyPressed writes it on the UI thread while the game thread reads and
     * clears it. Handlers set it to 0 once an action is used, so holding that key does not repeat
     * the action.
     */
    private volatile int lastKeyCode;
    private volatile boolean exitRequested;
    /**
     * Intro tick counter; paint changes images at 20, 35 and 55.
     */
    private byte introFrame;
    /**
     * Set when help was opened from the pause menu, so leaving help returns to state 10 rather
     * than to the main list.
     */
    private boolean returnToMenuFlag;
    /**
     * The state that the pause menu's first entry resumes: 1 play, 2 stage clear, 3 picture.
     */
    private int returnTarget;
    /**
     * Playfield rows are drawn this many pixels lower than their grid y, leaving room above for
     * the score.
     */
    private int offsetY;
    private String[] mainMenuItems;
    private int mainMenuSelection;
    private String[] pauseMenuItems;
    private int pauseMenuSelection;
    private Image altIcon;
    /**
     * A single strip holding the glyphs 0-9 side by side in equal widths. The digit drawers clip
     * to one glyph cell and shift the strip so the wanted digit shows through.
     */
    private Image scoreDigitsImage;
    /**
     * Set by resetPlayer when a life is lost; drawBackground uses it for one paint and then clears
     * it.
     */
    private boolean showAltIcon;
    private Image leftSoftKeyImage;
    private Image rightSoftKeyImage;
    private Image blueImage;//裝飾
    private Image placeholderImage;//裝飾
    /**
     * Set while the canvas is hidden. run skips the body of its tick while this is true.
     */
    private volatile boolean paused;


    /**
     * Only fixed tables and the always-visible soft-key and decoration images are set up here.
     * Sprites, stage images and game arrays are created later, by initGame in state 1 and by the
     * new-game path, so the thread must be started before the canvas can show a game.
     */
    public SquirrelCanvas(SquirrelMIDlet midlet)
    {
        // Example: stage 0 starts at column 6, row 5, which resetPlayer turns into x = 6 * 18 + 4
        // = 112 and y = 5 * 12 + 16 = 76.
        this.stageLayouts = new int[][]
        {
            new int[]
            {
                6, 5
            },
            new int[]
            {
                7, 4
            },
            new int[]
            {
                6, 0
            },
            new int[]
            {
                13, 2
            },
            new int[]
            {
                2, 3
            },
            new int[]
            {
                6, 3
            },
            new int[]
            {
                6, 4
            },
            new int[]
            {
                6, 5
            },
            new int[]
            {
                6, 3
            },
            new int[]
            {
                6, 7
            },
            new int[]
            {
                5, 3
            },
            new int[]
            {
                7, 3
            },
            new int[]
            {
                6, 3
            },
            new int[]
            {
                6, 3
            },
            new int[]
            {
                2, 4
            },
            new int[]
            {
                0, 3
            }
        };
        // Indexed by item type; the order here fixes how many points each of the first four item
        // sprites is worth.
        this.scoreValues = new int[]
        {
            8000, 5000, 3000, 10000
        };
        // Full-screen fills and clips use these fields. All other positions are literal pixels
        // for this size, so changing the fields alone doesn't move anything.
        this.screenWidth = 176;
        this.screenHeight = 220;
        // Added to every playfield y, so grid row 0 is drawn at y 16 + 32 - 4 for block tops.
        this.offsetY = 32;
        // The order matters: in handleMainMenuInput, index 0 starts a game, 1 opens help and 2
        // exits.
        this.mainMenuItems = new String[]
        {
            "新的游戏", "游戏帮助", "游戏退出"
        };
        this.mainMenuSelection = 0;
        // The order matches handlePauseMenuInput: index 0 resumes, 1 opens help, 2 returns to the
        // main menu and 3 exits.
        this.pauseMenuItems = new String[]
        {
            "返回游戏", "游戏帮助", "返回主页", "游戏退出"
        };
        this.pauseMenuSelection = 0;
        this.paused = false;
        // Full-screen mode lets the soft-key labels and images at y 190-192 be drawn by this
        // canvas rather than by the system.
        this.setFullScreenMode(true);
        this.random = new Random();
        this.worldIndex = 0;
        this.introImage = null;
        this.menuBackgroundImage = null;
        this.squirrelImages = new Image[13];
        this.appleImages = new Image[9];
        this.bananaImages = new Image[9];
        this.orangeImages = new Image[9];
        this.watermelonImages = new Image[9];
        this.propImages = new Image[5];
        this.flowerpotImages = new Image[4];
        this.brickImages = new Image[4];
        this.floorImage = null;
        this.cataclasmImage = null;
        this.backgroundImages = new Image[2];
        this.sideShadowImages = new Image[2];
        this.bottomShadowImages = new Image[2];
        this.pictureImage = null;
        this.helpImages = new Image[10];
        this.normalIcon = null;
        this.altIcon = null;
        this.bugbearIconImage = null;
        this.pushPending = false;
        this.pushCount = 0;
        // Only a starting value; loadBugbears replaces it with the stage's enemy count before any
        // play tick reads it.
        this.bugbearCount = 14;
        this.bugbearTimer = 0;
        this.scrollX = 0;
        this.stageIndex = 0;
        this.stunTimer = 0;
        this.soundEnabled = false;
        this.transitionTimer = 0;
        this.exitRequested = false;
        this.introFrame = 0;
        this.returnToMenuFlag = false;
        this.returnTarget = 0;
        this.midlet = midlet;

        // All four images share one try, so if one file fails to load, that image and every image
        // after it stay null.
        try
        {
            this.leftSoftKeyImage = Image.createImage("/menuImage.png");
            this.rightSoftKeyImage = Image.createImage("/menuImage2.png");
            this.blueImage = Image.createImage("/blue.png");
            this.placeholderImage = Image.createImage("/xxx.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    protected void showNotify()
    {
        // Lets run resume its ticks once the canvas is visible again.
        this.paused = false;
    }


    protected void hideNotify()
    {
        // Stops tick processing and forgets any held key, so a key pressed before the canvas was
        // hidden is not acted on after it returns.
        this.paused = true;
        this.keyHeld = false;
        this.lastKeyCode = 0;
    }

    //初始化
    private final void initGame()
    {
        // Runs from run in state 1, before the menu first appears. Sprites, the title image and
        // the game arrays all have to exist before paint can draw state 3.
        this.loadImages();
        this.loadTitleImage();
        this.initArrays();
        this.soundEnabled = true;
    }

    //遊戲執行線程

    public final void startGameThread()
    {
        // run executes on this new thread, so every game tick and every serviceRepaints call
        // happen there, apart from the key callbacks.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }


    /**
     * Drops image references so the garbage collector can reclaim them, and ends the game loop.
     */
    public final void releaseResources()
    {
        // The loop in run checks this flag between ticks, then ends and calls the MIDlet's
        // exitApp.
        this.exitRequested = true;
        this.squirrelImages = null;
        this.appleImages = null;
        this.bananaImages = null;
        this.orangeImages = null;
        this.watermelonImages = null;
        this.propImages = null;
        this.flowerpotImages = null;
        this.brickImages = null;
        this.floorImage = null;
        this.cataclasmImage = null;
        this.backgroundImages = null;
        this.sideShadowImages = null;
        this.bottomShadowImages = null;
        this.pictureImage = null;
        this.gameThread = null;
        System.gc();
    }

    //繪製函數

    protected final void paint(Graphics graphics)
    {
        // Draws the screen for the current gameState. run calls repaint and then serviceRepaints,
        // which waits for this method to finish. The state changes made here therefore complete
        // before the next tick's logic: the intro's switch to state 1, the blink countdown,
        // removal of crushed enemies, clearing of breaking cells and the hit handling in
        // drawPlayer.
        graphics.setFont(SquirrelCanvas.gameFont);

        switch (this.gameState)
        {
        // Intro. introFrame rises by one per tick in run, so frames 0-19 show the first image,
        // 20-34 the second, and 35-54 the third with a loading bar. Each image is loaded on every
        // frame and released after drawing.
        case 0:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

            if (this.introFrame < 20)
            {
                try
                {
                    Image tomImage = Image.createImage("/tom.png");
                    graphics.drawImage(tomImage, (this.screenWidth - tomImage.getWidth()) / 2, 50, 0);
                    tomImage = null;
                }
                catch (Exception e)
                {
                    System.out.println("load image of tom.png error: " + e);
                }

                break;
            }

            if (this.introFrame < 35)
            {
                try
                {
                    Image boxImage = Image.createImage("/box.png");
                    graphics.drawImage(boxImage, (this.screenWidth - boxImage.getWidth()) / 2, 40, 0);
                    boxImage = null;
                }
                catch (Exception e)
                {
                    System.out.println("load image of tom.png error: " + e);
                }

                break;
            }

            if (this.introFrame < 55)
            {
                try
                {
                    Image zdfyImage = Image.createImage("/zdfy.png");
                    graphics.drawImage(zdfyImage, (this.screenWidth - zdfyImage.getWidth()) / 2, 70, 0);
                    graphics.setColor(0, 255, 0);
                    graphics.drawRect((this.getWidth() - zdfyImage.getWidth()) / 2, (this.getHeight() - zdfyImage.getHeight()) / 2 + zdfyImage.getHeight() + 10, zdfyImage.getWidth(), 8);
                    graphics.setColor(255, 0, 0);
                    // The bar grows from 0 to the image width minus 2 over frames 35-54. For a
                    // 100-pixel image at frame 45 it is 98 * 10 / 20 = 49 pixels wide.
                    graphics.fillRect((this.getWidth() - zdfyImage.getWidth()) / 2 + 1, (this.getHeight() - zdfyImage.getHeight()) / 2 + zdfyImage.getHeight() + 11, (zdfyImage.getWidth() - 2) * (this.introFrame - 35) / 20, 6);
                    zdfyImage = null;
                }
                catch (Exception e)
                {
                    System.out.println("load image of tom.png error: " + e);
                }

                break;
            }

            // At frame 55 the title is drawn once and the state moves to 1, where run loads the
            // game and then sets introImage back to null.
            if (introImage == null)
            {
                try
                {
                    introImage = Image.createImage("/title.png");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            System.gc();
            graphics.drawImage(this.introImage, 0, 0, 20);
            this.gameState = 1;
            break;
        // The draw order sets the layering: floor and lower block halves first, then items,
        // enemies and the player, and the upper block halves last, so sprites look tucked behind
        // blocks.
        case 3:
            System.gc();

            //繪製背景
            this.drawBackground(graphics);

            //繪製方塊
            this.drawBricks(graphics);

            //繪製掉落物
            if (this.fruitCount > 0)
            {
                this.drawFruitItems(graphics);
            }

            //繪製禍害
            this.drawBugbears(graphics);


            // While blink ticks remain, the player is drawn only when field 5 is 0, and the field
            // flips on each paint, so the sprite flickers. A push pose (2) counts as a hidden
            // frame and is reset to 0. Each paint uses up one blink tick, so a value of 30 lasts
            // about 30 ticks.
            if (this.playerState[7] > 0)
            {
                if (this.playerState[5] == 0)
                {
                    this.drawPlayer(graphics);
                }

                if (this.playerState[5] == 2)
                {
                    this.playerState[5] = 0;
                }
                else
                {
                    this.playerState[5] ^= 1;
                }

                --this.playerState[7];
            }
            else
            {
                this.drawPlayer(graphics);
            }


            this.drawTiles(graphics);
            break;
        // Menus are drawn over a fill of 38400 (0x009600, green); menuPage picks the page.
        case 6:
            graphics.setColor(38400);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

            switch (this.menuPage)
            {
            // The three rows show the previous, current and next entries, found with (selection +
            // offset + length) % length so the list wraps. With selection 0 and three items they
            // are 2, 0 and 1. The clip to y 147-162 shows the middle row and hides most of the
            // other two.
            case 0:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                graphics.setColor(255, 255, 255);
                graphics.setClip(0, 147, 176, 16);

                if ((this.mainMenuSelection - 1 + this.mainMenuItems.length) % this.mainMenuItems.length != 1)
                {
                    // Anchor 17 is HCENTER | TOP, so x 88 centres the text on the 176-pixel
                    // screen.
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection - 1 + this.mainMenuItems.length) % this.mainMenuItems.length], 88, 130, 17);
                }
                else if (this.soundEnabled)
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection - 1 + this.mainMenuItems.length) % this.mainMenuItems.length] + " ", 88, 130, 17);
                }
                else
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection - 1 + this.mainMenuItems.length) % this.mainMenuItems.length] + " ", 88, 130, 17);
                }

                // This colour does not reach the text, because drawOutlinedText sets its own
                // colours before drawing.
                graphics.setColor(0, 0, 0);

                if ((this.mainMenuSelection + this.mainMenuItems.length) % this.mainMenuItems.length != 1)
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection + this.mainMenuItems.length) % this.mainMenuItems.length], 88, 146, 17);
                }
                else if (this.soundEnabled)
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection + this.mainMenuItems.length) % this.mainMenuItems.length] + " ", 88, 146, 17);
                }
                else
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection + this.mainMenuItems.length) % this.mainMenuItems.length] + " ", 88, 146, 17);
                }

                graphics.setColor(255, 255, 255);

                if ((this.mainMenuSelection + this.mainMenuItems.length + 1) % this.mainMenuItems.length != 1)
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection + this.mainMenuItems.length + 1) % this.mainMenuItems.length], 88, 162, 17);
                }
                else if (this.soundEnabled)
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection + this.mainMenuItems.length + 1) % this.mainMenuItems.length] + " ", 88, 162, 17);
                }
                else
                {
                    this.drawOutlinedText(graphics, this.mainMenuItems[(this.mainMenuSelection + this.mainMenuItems.length + 1) % this.mainMenuItems.length] + " ", 88, 162, 17);
                }

                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(255, 255, 255);
                break;
            // subMenuIndex picks one of three help pages; each heading shows its page number.
            case 1:
                switch (this.subMenuIndex)
                {
                case 0:
                    drawShadowText(graphics, "确定", 6, 190, 0, 16699766);
                    drawShadowText(graphics, "返回", 140, 190, 0, 16699766);
                    drawShadowText(graphics, "游戏简介 (1)", 6, 7, 0, 16699766);
                    graphics.setColor(16777215);
                    this.drawOutlinedText(graphics, "小白兔为了找回被兔兔", 2, 27, 20);
                    this.drawOutlinedText(graphics, "家族丢失的宝物启程了", 2, 45, 20);
                    this.drawOutlinedText(graphics, "，玩家控制小白兔推动", 2, 63, 20);
                    this.drawOutlinedText(graphics, "箱子来夹死阻止它的动", 2, 81, 20);
                    this.drawOutlinedText(graphics, "物。记住不要让它们咬", 2, 99, 20);
                    this.drawOutlinedText(graphics, "到。", 2, 117, 20);
                    break;
                case 1:
                    graphics.setColor(38400);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    drawShadowText(graphics, "游戏操作 (2)", 6, 7, 0, 16699766);
                    graphics.setColor(16777215);
                    this.drawOutlinedText(graphics, "左键/操作杆中间键:确定", 4, 130, 20);
                    this.drawOutlinedText(graphics, "右键:返回", 4, 150, 20);
                    // Pieces 1-4 sit directly above, left of, right of and below piece 0, and
                    // pieces 5-8 sit one step further out in the same directions. The positions
                    // are fixed pixels for the 176x220 layout.
                    graphics.drawImage(helpImages[0], 54, 78, 20);
                    graphics.drawImage(helpImages[1], 54, 64, 20);
                    graphics.drawImage(helpImages[2], 40, 78, 20);
                    graphics.drawImage(helpImages[3], 68, 78, 20);
                    graphics.drawImage(helpImages[4], 54, 91, 20);
                    graphics.drawImage(helpImages[5], 54, 51, 20);
                    graphics.drawImage(helpImages[6], 27, 78, 20);
                    graphics.drawImage(helpImages[7], 83, 78, 20);
                    graphics.drawImage(helpImages[8], 54, 106, 20);
                    graphics.drawImage(helpImages[9], 67, 91, 20);
                    this.drawOutlinedText(graphics, "推箱子或确定", 80, 111, 20);
                    drawShadowText(graphics, "确定", 6, 190, 0, 16699766);
                    drawShadowText(graphics, "返回", 140, 190, 0, 16699766);
                    break;
                case 2:
                    drawShadowText(graphics, "确定", 6, 190, 0, 16699766);
                    drawShadowText(graphics, "返回", 140, 190, 0, 16699766);
                    drawShadowText(graphics, "关于 (3)", 6, 7, 0, 16699766);
                    graphics.setColor(16777215);
                    this.drawOutlinedText(graphics, "示例游戏工作室", 0, 25, 20);
                    this.drawOutlinedText(graphics, "出品", 2, 43, 20);
                    this.drawOutlinedText(graphics, "客服电话：", 2, 61, 20);
                    this.drawOutlinedText(graphics, "01000", 2, 79, 20);
                    this.drawOutlinedText(graphics, "000000", 2, 97, 20);
                    this.drawOutlinedText(graphics, "客服邮箱：", 2, 115, 20);
                    this.drawOutlinedText(graphics, "service@", 2, 133, 20);
                    this.drawOutlinedText(graphics, "studio.example", 2, 151, 20);
                default:

                }
                break;
            // The current setting is drawn in the highlight colour 16699766 and the other choice
            // in 15658734 (0xEEEEEE, grey).
            case 2:
                drawShadowText(graphics, "声音设置", 6, 7, 0, 16699766);
                drawShadowText(graphics, "确定", 6, 190, 0, 16699766);
                drawShadowText(graphics, "返回", 140, 190, 0, 16699766);

                if (this.soundEnabled)
                {
                    drawShadowText(graphics, "开启声音", 60, 46, 0, 16699766);
                }
                else
                {
                    drawShadowText(graphics, "开启声音", 60, 46, 0, 15658734);
                }

                if (!this.soundEnabled)
                {
                    drawShadowText(graphics, "关闭声音", 60, 62, 0, 16699766);
                }
                else
                {
                    drawShadowText(graphics, "关闭声音", 60, 62, 0, 15658734);
                }
            }

            break;
        // Stage-clear screen. The number shown is stageIndex + 1 because stageIndex counts from 0.
        case 7:
            graphics.setColor(38400);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            this.drawOutlinedText(graphics, "恭喜你过了第" + (this.stageIndex + 1) + "关", 35, 50, 20);

            if (stageIndex == 15)
            {
                drawOutlinedText(graphics, "完成", 5, 190, 20);
            }
            else
            {
                drawOutlinedText(graphics, "请按5键继续", 40, 190, 20);
            }

            break;
        // Failure screen. handleMissionFailedInput leaves it once the 15-tick lockout set by
        // resetPlayer has run out.
        case 4:
            graphics.setColor(38400);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            drawOutlinedText(graphics, "小白兔任务失败！", 20, 50, 20);
            drawOutlinedText(graphics, "确定", 5, 190, 20);
            break;
        // Picture screen shown after every fourth stage. stageIndex / 4 + 1 numbers the world: for
        // example, stage index 7 shows picture 2.
        case 8:
            graphics.setColor(38400);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("拼图" + (this.stageIndex / 4 + 1), 49, 24, 20);
            graphics.drawImage(this.pictureImage, 39, 39, 20);
            graphics.drawString("确定", 5, 200, 20);
            break;
        // Pause menu, using the same rotating three-row layout over four entries. With selection
        // 0, the rows show entries (0 - 1 + 4) % 4 = 3, then 0 and 1.
        case 10:
            graphics.setColor(38400);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 147, 176, 16);

            if ((this.pauseMenuSelection - 1 + this.pauseMenuItems.length) % this.pauseMenuItems.length != 2)
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection - 1 + this.pauseMenuItems.length) % this.pauseMenuItems.length], 88, 130, 17);
            }
            else if (this.soundEnabled)
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection - 1 + this.pauseMenuItems.length) % this.pauseMenuItems.length] + " ", 88, 130, 17);
            }
            else
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection - 1 + this.pauseMenuItems.length) % this.pauseMenuItems.length] + " ", 88, 130, 17);
            }

            graphics.setColor(0, 0, 0);

            if ((this.pauseMenuSelection + this.pauseMenuItems.length) % this.pauseMenuItems.length != 2)
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection + this.pauseMenuItems.length) % this.pauseMenuItems.length], 88, 146, 17);
            }
            else if (this.soundEnabled)
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection + this.pauseMenuItems.length) % this.pauseMenuItems.length] + " ", 88, 146, 17);
            }
            else
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection + this.pauseMenuItems.length) % this.pauseMenuItems.length] + " ", 88, 146, 17);
            }

            graphics.setColor(255, 255, 255);

            if ((this.pauseMenuSelection + this.pauseMenuItems.length + 1) % this.pauseMenuItems.length != 2)
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection + this.pauseMenuItems.length + 1) % this.pauseMenuItems.length], 88, 162, 17);
            }
            else if (this.soundEnabled)
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection + this.pauseMenuItems.length + 1) % this.pauseMenuItems.length] + " ", 88, 162, 17);
            }
            else
            {
                this.drawOutlinedText(graphics, this.pauseMenuItems[(this.pauseMenuSelection + this.pauseMenuItems.length + 1) % this.pauseMenuItems.length] + " ", 88, 162, 17);
            }

            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            break;
        // Error screen, drawn after run catches an exception; the number tells which loading or
        // input step was entered last.
        case 999:
            this.drawOutlinedText(graphics, String.valueOf(this.debugStep), 20, 40, 20);
            break;

        }
    }


    /**
     * Draws the text nine times: grey two pixels out in each direction, dark blue one pixel out,
     * then light blue on top. The caller's current colour therefore never shows in the result, and
     * the text reads as outlined on any background.
     */
    private void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int anchor)
    {
        graphics.setColor(100, 100, 100);
        graphics.drawString(text, x - 2, y, anchor);
        graphics.drawString(text, x + 2, y, anchor);
        graphics.drawString(text, x, y - 2, anchor);
        graphics.drawString(text, x, y + 2, anchor);
        graphics.setColor(0, 0, 129);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(199, 218, 243);
        graphics.drawString(text, x, y, anchor);
    }


    public final void run()
    {
        // Each pass through the loop handles the current state, then applies a held key, counts
        // transitionTimer down and sleeps, so each tick takes at least 100 ms. A state change made
        // by a key handler takes effect in the next tick's switch.
        this.debugStep = 1;
        long time = 0L;
        long passTime = 0L;

        try
        {
            //游戏循环线程
            while (!this.exitRequested)
            {
                //运行
                if (!this.paused)
                {
                    // The tick's start time, compared after the sleep to decide whether to wait
                    // longer.
                    time = System.currentTimeMillis();

                    switch (this.gameState)
                    {
                    // Paused play: only the resume key is checked and nothing is repainted, so the
                    // last game frame stays on screen.
                    case -100:
                        this.handlePausedInput();
                        break;
                    case 0:
                        this.introFrame++;
                        this.repaint();
                        this.serviceRepaints();
                        break;
                    // Runs once, after the intro. It loads everything, shows the menu, and only
                    // then drops introImage, after the first menu paint has finished.
                    case 1:
                        this.initGame();
                        this.gameState = 6;
                        this.repaint();//更新畫面
                        this.serviceRepaints();//刷新畫面
                        introImage = null;
                        System.gc();
                        break;
                    // Entered after a new game is set up, so play begins on the following tick
                    // with the stage already loaded.
                    case 2:
                        this.gameState = 3;
                        break;
                    // Play tick: pushed blocks slide first, then enemies step every fourth tick
                    // unless stunned, and then the stage-end check runs. Because blocks move
                    // before enemies, an enemy already crushed or shoved this tick no longer
                    // walks.
                    case 3:
                        if (this.pushPending)
                        {
                            this.moveBlocks();
                        }

                        // While stunned, the enemy step counter is frozen rather than reset, so
                        // movement resumes mid-count when the stun ends.
                        if (this.stunTimer == 0)
                        {
                            this.bugbearTimer++;

                            if (this.bugbearTimer == 4)
                            {
                                this.moveBugbears();
                                this.bugbearTimer = 0;
                            }
                        }
                        else
                        {
                            this.stunTimer--;
                        }

                        // All enemies are gone, so the stage ends. Stage indices 3, 7, 11 and 15,
                        // where (stageIndex + 1) % 4 == 0, first show the world picture. The
                        // 20-tick lockout stops a key still held from skipping the next screen at
                        // once.
                        if (this.bugbearCount == 0)
                        {

                            if ((this.stageIndex + 1) % 4 == 0)
                            {
                                this.gameState = 8;
                            }
                            else
                            {
                                this.gameState = 7;
                            }

                            this.transitionTimer = 20;
                        }

                        this.repaint();
                        this.serviceRepaints();
                        break;
                    case 6:
                        this.repaint();
                        this.serviceRepaints();
                        break;
                    case 10:
                        this.repaint();
                        this.serviceRepaints();
                        break;
                    case 7:
                    case 8:
                    case 4:
                        this.repaint();
                        this.serviceRepaints();
                        break;
                    }

                    // A held key is applied on every tick, after the state's own work. Handlers
                    // that do not reset lastKeyCode, such as walking and pushing, therefore repeat
                    // on every tick while the key is down.
                    if (this.keyHeld)
                    {
                        this.handleHeldKey();
                    }

                    if (this.transitionTimer > 0)
                    {
                        --this.transitionTimer;
                    }

                    // The 100 ms sleep sets the pace: enemies step about every 400 ms, blocks
                    // slide one cell per tick, and 30 blink or stun ticks last about three
                    // seconds.
                    System.gc();
                    Thread.sleep(100L);
                    passTime = System.currentTimeMillis() - time;

                    if (passTime < 100L)
                    {
                        Thread.sleep(100L - passTime);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception thrown during a tick ends the loop and switches to the error screen,
            // which shows debugStep.
            System.out.println("1. game error: " + e);
            System.out.println("2. error: " + this.debugStep);
            this.gameState = 999;
            this.repaint();
            this.serviceRepaints();

            // Waits for the 0 key before falling through to exitApp.
            while (this.lastKeyCode != Canvas.KEY_NUM0)
            {
            }
        }

        //退出
        this.midlet.exitApp();
    }


    protected final void keyPressed (final int keyCode)
    {
        // Runs on the UI thread and only records the key; the game thread acts on it during its
        // next tick. A second key pressed before the first has been handled replaces it.
        this.keyHeld = true;
        this.lastKeyCode = keyCode;
    }


    protected final void keyReleased(final int keyCode)
    {
        // Clearing keyHeld stops run from calling handleHeldKey. lastKeyCode is kept, and
        // handlePausedInput still reads it.
        this.keyHeld = false;
    }


    private final void handleHeldKey()
    {
        // Sends the held key to the handler for the current state. Play input runs on every tick;
        // the other screens act only when transitionTimer is 0 and then set it to 1, which run
        // clears at the end of the same tick.
        this.debugStep = 2;

        switch (this.gameState)
        {
        case 3:
            // Walking switches the sprite between frames 0 and 1 on each tick the key is held.
            // While blinking, paint drives the frame instead.
            if (this.playerState[7] <= 0)
            {
                this.playerState[5] ^= 1;
            }

            this.handlePlayerInput();
            break;
        case 4:
            if (this.transitionTimer == 0)
            {
                this.transitionTimer = 1;
                this.handleMissionFailedInput();
            }

            break;
        case 6:
            if (this.transitionTimer == 0)
            {
                this.transitionTimer = 1;
                this.handleMainMenuInput();
            }

            break;
        case 7:
            if (this.transitionTimer == 0)
            {
                this.transitionTimer = 1;
                this.handleStageClearInput();
            }

            break;
        case 8:
            if (this.transitionTimer == 0)
            {
                this.transitionTimer = 1;
                this.handlePuzzleInput();
            }

            break;
        case 10:
            if (this.transitionTimer == 0)
            {
                this.transitionTimer = 1;
                this.handlePauseMenuInput();
            }

            break;
        }
    }

    //拼图按键处理

    private void handlePuzzleInput()
    {
        // The -6 soft key opens the pause menu and records this screen as target 3. Confirm moves
        // on to the stage-clear screen with a fresh 20-tick lockout, so the same press does not
        // also advance the stage.
        if (this.lastKeyCode == -6)
        {
            this.lastKeyCode = 0;
            this.pauseMenuIndex = 0;
            this.gameState = 10;
            this.returnTarget = 3;
        }
        else
        {
            if (this.lastKeyCode == -10 || this.lastKeyCode == '5')
            {
                this.gameState = 7;
                this.transitionTimer = 20;
            }
        }
    }

    //暂停按键处理

    private void handlePausedInput()
    {
        // Called on every tick in state -100, whether or not a key is held. Only -7 resumes play,
        // and it is cleared so the next play tick does not read it again.
        switch (this.lastKeyCode)
        {

        case -7:
            this.lastKeyCode = 0;
            this.gameState = 3;
            break;
        }
    }

    //关卡过渡按键处理

    private void handleStageClearInput()
    {
        // Confirm advances stageIndex. Once it reaches 6, the game returns to the menu. Otherwise
        // the next stage is loaded in order: the world index, the images at the start of each
        // four-stage world, the enemies, the grid, and finally resetPlayer. resetPlayer must come
        // last because it reads stageLayouts for the new stage and sets worldIndex back to 0.
        switch (this.lastKeyCode)
        {
        case -10:
        case '5':
            this.lastKeyCode = 0;
            this.stageIndex++;

            if (stageIndex >= 6)
            {
                this.releaseStageImages();
                this.gameState = 6;
                this.loadTitleImage();
            }
            else
            {
                this.gameState = 3;
                // Example: going from stage index 3 to 4 gives worldIndex 1, and since 4 % 4 == 0
                // the second world's tiles are loaded.
                this.worldIndex = this.stageIndex / 4;

                if (this.stageIndex % 4 == 0)
                {
                    this.loadStageImages();
                }

                this.loadBugbears();
                this.loadFloorPanel();
                this.resetPlayer();
            }

            break;
        // The left soft key opens the pause menu and records the stage-clear screen as target 2.
        case -6:
            this.lastKeyCode = 0;
            this.pauseMenuIndex = 0;
            this.gameState = 10;
            this.returnTarget = 2;
        }
    }

    //主控按键处理

    private void handlePlayerInput()
    {

        // Handles one key for a living player; while field 3 is 1 (hit), nothing happens until
        // drawPlayer resets it. Direction keys turn the player that way and step one cell if
        // canMove allows. Confirm pushes or breaks what lies in front, and the soft keys open the
        // pause menu or pause play. After each completed step the player collects any item on the
        // new cell and, unless blinking, is checked for contact with an enemy.
        switch (this.playerState[3])
        {
        case 0:
            switch (this.lastKeyCode)
            {
            // Right: x grows by one 18-pixel column. The view follows in 18-pixel steps up to 78,
            // but stays at 0 while the player is left of x 88. Example: from x 112 with scrollX
            // 24, one step gives x 130 and scrollX 42.
            case '6':
            case -4:
                this.playerState[4] = 1;

                if (this.canMove((byte) 1))
                {
                    this.playerState[1] += 18;

                    if (this.playerState[1] > 334)
                    {
                        this.playerState[1] = 334;
                    }

                    this.scrollX += 18;

                    if (this.scrollX > 78)
                    {
                        this.scrollX = 78;
                    }

                    if (this.playerState[1] < 88)
                    {
                        this.scrollX = 0;
                    }
                    else if (this.playerState[1] > 264)
                    {
                        this.scrollX = 176;
                    }

                    if (this.fruitCount > 0)
                    {
                        this.collectFruit();
                    }

                    if (this.playerState[7] <= 0)
                    {
                        // Collision here only runs when the player is not blinking.
                        this.checkBugbearCollision();
                    }
                }

                break;
            // Up: rows are 12 pixels, so y drops by 12. The view does not scroll vertically.
            case '2':
            case -1:
                this.playerState[4] = 2;

                if (this.canMove((byte) 2))
                {
                    this.playerState[2] -= 12;

                    if (this.playerState[2] < 0)
                    {
                        this.playerState[2] = 0;
                    }

                    if (this.fruitCount > 0)
                    {
                        this.collectFruit();
                    }

                    if (this.playerState[7] <= 0)
                    {
                        this.checkBugbearCollision();
                    }
                }

                break;
            case '8':
            case -2:
                this.playerState[4] = 3;

                if (this.canMove((byte) 3))
                {
                    this.playerState[2] += 12;

                    if (this.playerState[2] > 196)
                    {
                        this.playerState[2] = 196;
                    }

                    if (this.fruitCount > 0)
                    {
                        this.collectFruit();
                    }

                    if (this.playerState[7] <= 0)
                    {
                        this.checkBugbearCollision();
                    }
                }

                break;
            // Left: the view scrolls back by 18 only while x is below 148, clamps at 0, and snaps
            // to 0 once the player is left of x 88.
            case '4':
            case -3:
                this.playerState[4] = 0;

                if (this.canMove((byte) 0))
                {
                    this.playerState[1] -= 18;

                    if (this.playerState[1] < 0)
                    {
                        this.playerState[1] = 0;
                    }

                    if (this.playerState[1] < 148)
                    {
                        this.scrollX -= 18;
                    }

                    if (this.scrollX < 0)
                    {
                        this.scrollX = 0;
                    }

                    if (this.playerState[1] < 88)
                    {
                        this.scrollX = 0;
                    }
                    else if (this.playerState[1] > 264)
                    {
                        this.scrollX = 176;
                    }

                    if (this.fruitCount > 0)
                    {
                        this.collectFruit();
                    }

                    if (this.playerState[7] <= 0)
                    {
                        this.checkBugbearCollision();
                    }
                }

                break;
            // The left soft key opens the pause menu and records play as target 1.
            case -6:
                this.lastKeyCode = 0;
                this.pauseMenuIndex = 0;
                this.gameState = 10;
                this.returnTarget = 1;
                break;
            case -10:
            case -5:
            case '5':
                // The player's cell is worked out from the pixel position; the push acts on the
                // neighbour cell in the facing direction.
                int column = (this.playerState[1] - 4) / 18;
                final int row = (this.playerState[2] - 16) / 12;

                switch (this.playerState[4])
                {
                case 0:

                    // Pose 2 shows the push sprite for one paint, after which drawPlayer sets it
                    // back to 0.
                    this.playerState[5] = 2;

                    // There is nothing to push when the neighbour cell is empty or the player
                    // stands at the left edge.
                    if (this.canMove((byte) 0) || column == 0)
                    {
                        break;
                    }

                    // If the cell beyond the neighbour is occupied, or the neighbour is in column
                    // 0 against the edge, the neighbour cannot slide and breaks in place. A
                    // value-2 block becomes a random item on its cell, and other values gain 10
                    // and show as breaking on the next paint. Otherwise the neighbour is queued to
                    // slide left. Example: the player is in column 5 facing left with a 1 in
                    // column 4. If column 3 is also occupied, column 4 becomes 11; if column 3 is
                    // empty, {row, 4, 0} is queued instead.
                    if (column - 2 >= 0 && this.floorGrid[row][column - 2] >= 1 || column == 1)
                    {
                        if (this.floorGrid[row][column - 1] == 2)
                        {
                            // Clearing the sign bit before % 5 keeps the item type in 0-4 even
                            // when nextInt returns a negative value.
                            final int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                            this.fruitItems[this.fruitCount][0] = fruitType;
                            this.fruitItems[this.fruitCount][1] = row;
                            this.fruitItems[this.fruitCount][2] = column - 1;
                            ++this.fruitCount;
                            this.floorGrid[row][column - 1] = 0;
                        }
                        else
                        {
                            this.floorGrid[row][column - 1] += 10;
                        }
                    }
                    else
                    {
                        // pushQueue has three slots, so this requires fewer than three blocks to
                        // be sliding already.
                        this.pushPending = true;
                        this.pushQueue[this.pushCount][0] = row;
                        this.pushQueue[this.pushCount][1] = column - 1;
                        this.pushQueue[this.pushCount][2] = 0;
                        ++this.pushCount;
                    }

                    break;
                // The same as facing left, mirrored: column 13 is the right edge, and column 12 is
                // the position whose neighbour sits against it.
                case 1:
                    this.playerState[5] = 2;

                    if (this.canMove((byte) 1) || column == 13)
                    {
                        break;
                    }

                    if (column + 2 <= 13 && this.floorGrid[row][column + 2] >= 1 || column == 12)
                    {
                        if (this.floorGrid[row][column + 1] == 2)
                        {
                            final int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                            this.fruitItems[this.fruitCount][0] = fruitType;
                            this.fruitItems[this.fruitCount][1] = row;
                            this.fruitItems[this.fruitCount][2] = column + 1;
                            ++this.fruitCount;
                            this.floorGrid[row][column + 1] = 0;
                        }
                        else
                        {
                            this.floorGrid[row][column + 1] += 10;
                        }
                    }
                    else
                    {
                        this.pushPending = true;
                        this.pushQueue[this.pushCount][0] = row;
                        this.pushQueue[this.pushCount][1] = column + 1;
                        this.pushQueue[this.pushCount][2] = 1;
                        ++this.pushCount;
                    }

                    break;
                // Vertical version of the same push: row 0 is the top edge, and row 1 is the
                // position whose upper neighbour sits against it.
                case 2:
                    this.playerState[5] = 2;

                    if (this.canMove((byte) 2) || row == 0)
                    {
                        break;
                    }

                    if (row - 2 >= 0 && this.floorGrid[row - 2][column] >= 1 || row == 1)
                    {
                        if (this.floorGrid[row - 1][column] == 2)
                        {
                            final int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                            this.fruitItems[this.fruitCount][0] = fruitType;
                            this.fruitItems[this.fruitCount][1] = row - 1;
                            this.fruitItems[this.fruitCount][2] = column;
                            ++this.fruitCount;
                            this.floorGrid[row - 1][column] = 0;
                        }
                        else
                        {
                            this.floorGrid[row - 1][column] += 10;
                        }
                    }
                    else
                    {
                        this.pushPending = true;
                        this.pushQueue[this.pushCount][0] = row - 1;
                        this.pushQueue[this.pushCount][1] = column;
                        this.pushQueue[this.pushCount][2] = 2;
                        ++this.pushCount;
                    }

                    break;
                // Pushing down: row 7 is the bottom edge, and row 6 is the position whose lower
                // neighbour sits against it.
                case 3:
                    this.playerState[5] = 2;

                    if (this.canMove((byte) 3) || row == 7)
                    {
                        break;
                    }

                    if (row + 2 <= 7 && this.floorGrid[row + 2][column] >= 1 || row == 6)
                    {
                        if (this.floorGrid[row + 1][column] == 2)
                        {
                            final int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                            this.fruitItems[this.fruitCount][0] = fruitType;
                            this.fruitItems[this.fruitCount][1] = row + 1;
                            this.fruitItems[this.fruitCount][2] = column;
                            ++this.fruitCount;
                            this.floorGrid[row + 1][column] = 0;
                        }
                        else
                        {
                            this.floorGrid[row + 1][column] += 10;
                        }
                    }
                    else
                    {
                        this.pushPending = true;
                        this.pushQueue[this.pushCount][0] = row + 1;
                        this.pushQueue[this.pushCount][1] = column;
                        this.pushQueue[this.pushCount][2] = 3;
                        ++this.pushCount;
                    }
                }

                break;
            // The right soft key pauses play (state -100) and turns sound off; handlePausedInput
            // resumes play on the same key.
            case -7:
                this.lastKeyCode = 0;

                switch (this.gameState)
                {
                case -100:
                    this.soundEnabled = true;
                    this.createMusic();
                    this.unusedHook();
                    this.gameState = 2;
                    break;
                case 3:
                    this.gameState = -100;
                    this.soundEnabled = false;

                }
            }
        }
    }

    //暂停菜单按键处理

    private void handlePauseMenuInput()
    {
        // Confirm, which includes the -6 soft key, acts on pauseMenuIndex. Up and down move both
        // the index, wrapping over 0-3, and the displayed selection, so the two stay aligned.
        switch (this.lastKeyCode)
        {

        case -10:
        case '5':
        case -5:
        case -6:
            this.lastKeyCode = 0;

            // Resume returns to whichever screen opened the menu, as recorded in returnTarget.
            if (this.pauseMenuIndex == 0)
            {
                if (this.returnTarget == 1)
                {
                    this.gameState = 3;
                }
                else if (this.returnTarget == 2)
                {
                    this.gameState = 7;
                }
                else if (this.returnTarget == 3)
                {
                    // The picture screen resumes with a 10-tick lockout, so the confirm press does
                    // not carry over into it.
                    this.gameState = 8;
                    this.transitionTimer = 10;
                }
            }
            else if (this.pauseMenuIndex == 1)
            {
                // Help reuses the main-menu help pages. returnToMenuFlag makes the back key return
                // to this menu.
                this.gameState = 6;
                this.menuPage = 1;
                this.subMenuIndex = 0;
                this.loadHelpImages();
                this.returnToMenuFlag = true;
            }
            else if (this.pauseMenuIndex == 2)
            {
                // Back to the main menu: the stage images are freed and the title image is
                // reloaded, because the new-game path set it to null.
                this.pauseMenuSelection = 0;
                this.releaseStageImages();
                this.loadTitleImage();
                this.gameState = 6;
            }
            else if (this.pauseMenuIndex == 3)
            {
                this.exitRequested = true;
            }

            break;
        case -1:
        case '2':
            // Example: with selection 0, up gives (0 - 1 + 4) % 4 = 3, and the index wraps from 0
            // to 3 as well.
            this.pauseMenuSelection = (this.pauseMenuSelection - 1 + this.pauseMenuItems.length) % this.pauseMenuItems.length;
            this.lastKeyCode = 0;

            if (this.pauseMenuIndex == 0)
            {
                this.pauseMenuIndex = 3;
            }
            else
            {
                --this.pauseMenuIndex;
            }

            break;
        case -2:
        case '8':
            this.pauseMenuSelection = (this.pauseMenuSelection + 1 + this.pauseMenuItems.length) % this.pauseMenuItems.length;
            this.lastKeyCode = 0;

            if (this.pauseMenuIndex == 3)
            {
                this.pauseMenuIndex = 0;
            }
            else
            {
                ++this.pauseMenuIndex;
            }

        }
    }

    //主菜单按键处理(新的游戏,游戏帮助,游戏退出)

    private void handleMainMenuInput()
    {
        switch (this.menuPage)
        {
        // Help: -7 leaves help, returning to the pause menu if help was opened from there, and
        // drops helpImages. Up goes to the previous page, and down or -6 to the next, wrapping
        // over pages 0-2.
        case 1:
            if (this.lastKeyCode == -7)
            {
                if (this.returnToMenuFlag)
                {
                    this.gameState = 10;
                    this.returnToMenuFlag = false;
                    this.menuPage = 0;
                }
                else
                {
                    this.menuPage = 0;
                }

                this.helpImages = null;
                System.gc();
            }
            else if (this.lastKeyCode != '2' && this.lastKeyCode != -1)
            {
                if (this.lastKeyCode == '8' || this.lastKeyCode == -2 || this.lastKeyCode == -6)
                {
                    this.lastKeyCode = 0;

                    if (this.subMenuIndex == 2)
                    {
                        this.subMenuIndex = 0;
                    }
                    else
                    {
                        ++this.subMenuIndex;
                    }
                }
            }
            else
            {
                this.lastKeyCode = 0;

                if (this.subMenuIndex == 0)
                {
                    this.subMenuIndex = 2;
                }
                else
                {
                    --this.subMenuIndex;
                }
            }

            break;
        // Sound page: any up or down key flips the setting, and -7 returns to the main list.
        case 2:
            if (this.lastKeyCode == -7)
            {
                this.menuPage = 0;
            }
            else if (this.lastKeyCode == '2' || this.lastKeyCode == -1 || this.lastKeyCode == '8' || this.lastKeyCode == -2)
            {
                if (this.soundEnabled)
                {
                    this.soundEnabled = false;
                }
                else
                {
                    this.soundEnabled = true;
                }
            }
            break;
        // Main list: up and down move both the index and the displayed selection, wrapping over
        // three entries, and confirm acts on mainMenuIndex.
        case 0:
            if (this.lastKeyCode == '2' || this.lastKeyCode == -1)
            {
                this.mainMenuSelection = (this.mainMenuSelection - 1 + this.mainMenuItems.length) % this.mainMenuItems.length;
                this.lastKeyCode = 0;

                if (this.mainMenuIndex == 0)
                {
                    this.mainMenuIndex = 2;
                }
                else
                {
                    --this.mainMenuIndex;
                }
            }
            else if (this.lastKeyCode == '8' || this.lastKeyCode == -2)
            {
                this.mainMenuSelection = (this.mainMenuSelection + 1 + this.mainMenuItems.length) % this.mainMenuItems.length;
                this.lastKeyCode = 0;

                if (this.mainMenuIndex == 2)
                {
                    this.mainMenuIndex = 0;
                }
                else
                {
                    ++this.mainMenuIndex;
                }
            }
            else if (this.lastKeyCode == '5' || this.lastKeyCode == -6 || this.lastKeyCode == -10 || this.lastKeyCode == -5)
            {
                this.lastKeyCode = 0;

                switch (this.mainMenuIndex)
                {
                // New game. State 2 lets run start play on the next tick, and the title image is
                // dropped to free memory before the stage images load. initArrays must come before
                // resetPlayer, loadBugbears and loadFloorPanel, which fill the new arrays. Since
                // stageIndex is 0 and the new playerState is all zeros, resetPlayer also sets
                // three lives and a zero score.
                case 0:
                    this.gameState = 2;
                    this.menuBackgroundImage = null;
                    System.gc();
                    this.loadStageImages();

                    if (this.soundEnabled)
                    {
                        this.createMusic();
                    }

                    this.stageIndex = 0;
                    this.initArrays();
                    this.resetPlayer();
                    this.loadBugbears();
                    this.loadFloorPanel();
                    return;
                case 1:
                    // Help pages start at page 0, and their images are loaded here because leaving
                    // help sets them to null.
                    this.menuPage = 1;
                    this.subMenuIndex = 0;
                    this.loadHelpImages();
                    return;
                case 2:
                    this.exitRequested = true;
                }
            }
        default:

        }
    }

    //小白兔任务失败按键处理

    private void handleMissionFailedInput()
    {
        // Any confirm key, including the left soft key, returns to the menu after freeing the
        // stage images.
        if (this.lastKeyCode == -6 || this.lastKeyCode == -10 || this.lastKeyCode == '5')
        {
            this.lastKeyCode = 0;
            this.releaseStageImages();
            this.gameState = 6;
            this.loadTitleImage();
        }
    }

    //绘制分数

    private void drawScore(final Graphics graphics)
    {
        // Draws the score's five lowest digits into glyph cells 3-7, counted from x 80, with top y
        // 11. For each digit the clip is one glyph wide and the whole strip is drawn shifted left
        // by digit * glyph width, so only that digit shows. Example: with 8-pixel glyphs, a 7 in
        // cell 3 is clipped to x 104-111 and the strip is drawn at 24 - 56 + 80 = 48.
        final int left = 80;
        final int top = 10;
        int digit = this.playerState[6] / 10000 % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 3 + left, 1 + top, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 3 - digit * this.scoreDigitsImage.getWidth() / 10 + left, 1 + top, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        digit = this.playerState[6] / 1000 % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 4 + left, 1 + top, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 4 - digit * this.scoreDigitsImage.getWidth() / 10 + left, 1 + top, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        digit = this.playerState[6] / 100 % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 5 + left, 1 + top, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 5 - digit * this.scoreDigitsImage.getWidth() / 10 + left, 1 + top, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        digit = this.playerState[6] / 10 % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 6 + left, 1 + top, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 6 - digit * this.scoreDigitsImage.getWidth() / 10 + left, 1 + top, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        digit = this.playerState[6] % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 7 + left, 1 + top, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 7 - digit * this.scoreDigitsImage.getWidth() / 10 + left, 1 + top, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    //绘制小白兔生命数

    private void drawLivesCounter(final Graphics graphics)
    {
        // Uses the same clipped-strip method to draw the two lowest digits of the life count, in
        // glyph cells 6 and 7 shifted 8 pixels right (-10 + 18), at y 173.
        final int tens = this.playerState[0] / 10 % 10;

        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 6 - 10+18, 173, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 6 - tens * this.scoreDigitsImage.getWidth() / 10 - 10+18, 173, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        final int ones = this.playerState[0] % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 7 - 10+18, 173, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 7 - ones * this.scoreDigitsImage.getWidth() / 10 - 10+18, 173, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    //绘制禍害数量

    private void drawBugbearCount(final Graphics graphics)
    {
        // Uses the same clipped-strip method to draw the two lowest digits of the remaining enemy
        // count, in glyph cells 6 and 7 shifted 82 pixels right, at y 173.
        final int tens = this.bugbearCount / 10 % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 6 + 50+32, 173, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 6 - tens * this.scoreDigitsImage.getWidth() / 10 + 50+32, 173, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        final int ones = this.bugbearCount % 10;
        graphics.setClip((this.scoreDigitsImage.getWidth() / 10) * 7 + 50+32, 173, this.scoreDigitsImage.getWidth() / 10, this.scoreDigitsImage.getHeight());
        graphics.drawImage(this.scoreDigitsImage, (this.scoreDigitsImage.getWidth() / 10) * 7 - ones * this.scoreDigitsImage.getWidth() / 10 + 50+32, 173, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    //初始化图片

    private void loadImages()
    {
        // Loads the sprite sets used in every stage. Each frame loads in its own try, so a missing
        // file leaves only that entry null. The icons and the digit strip share one try, so a
        // failure there skips the rest of that group.
        this.debugStep = 3;
        this.squirrelImages = new Image[13];
        this.appleImages = new Image[9];
        this.bananaImages = new Image[9];
        this.orangeImages = new Image[9];
        this.watermelonImages = new Image[9];
        this.propImages = new Image[5];
        this.flowerpotImages = new Image[4];
        this.normalIcon = null;
        this.altIcon = null;
        this.bugbearIconImage = null;

        int i;
        for (i = 0; i < this.squirrelImages.length; ++i)
        {
            try
            {
                this.squirrelImages[i] = Image.createImage("/squirrel" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        for (i = 0; i < this.appleImages.length; ++i)
        {
            try
            {
                this.appleImages[i] = Image.createImage("/apple" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        for (i = 0; i < this.bananaImages.length; ++i)
        {
            try
            {
                this.bananaImages[i] = Image.createImage("/banana" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        for (i = 0; i < this.orangeImages.length; ++i)
        {
            try
            {
                this.orangeImages[i] = Image.createImage("/orange" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        for (i = 0; i < this.watermelonImages.length; ++i)
        {
            try
            {
                this.watermelonImages[i] = Image.createImage("/watermelon" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        for (i = 0; i < this.propImages.length; ++i)
        {
            try
            {
                this.propImages[i] = Image.createImage("/prop" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        for (i = 0; i < this.flowerpotImages.length; ++i)
        {
            try
            {
                this.flowerpotImages[i] = Image.createImage("/flowerpot" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            this.normalIcon = Image.createImage("/icon1.png");
            this.altIcon = Image.createImage("/icon2.png");
            this.bugbearIconImage = Image.createImage("/bugbearIcon.png");
            this.scoreDigitsImage = Image.createImage("/score.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    private void loadStageImages()
    {
        // Builds the world-specific images for worldIndex. Most of the loose PNGs loaded first are
        // replaced by pieces cut from the packed strips in wukong2.zdfy. Each strip holds one slot
        // per world side by side, for the four worlds, and a fifth slot that is used for value-2
        // blocks and their shadows in every world.
        this.debugStep = 5;
        this.brickImages = new Image[4];
        this.floorImage = null;
        this.cataclasmImage = null;
        this.backgroundImages = new Image[3];
        this.sideShadowImages = new Image[2];
        this.bottomShadowImages = new Image[2];
        this.pictureImage = null;

        int i;
        for (i = 0; i < this.brickImages.length; ++i)
        {
            try
            {
                this.brickImages[i] = Image.createImage("/brick" + i + ".png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
                System.out.println("fdfds");
            }
        }

        try
        {
            this.floorImage = Image.createImage("/floor.png");
            this.cataclasmImage = Image.createImage("/cataclasm.png");
            this.backgroundImages[0] = Image.createImage("/background0.png");
            this.backgroundImages[1] = Image.createImage("/background1.png");
            this.backgroundImages[2] = Image.createImage("/background0.png");
            this.sideShadowImages[0] = Image.createImage("/shadow10.png");
            this.sideShadowImages[1] = Image.createImage("/shadow11.png");
            this.bottomShadowImages[0] = Image.createImage("/shadow20.png");
            this.bottomShadowImages[0] = Image.createImage("/shadow21.png");
            this.pictureImage = Image.createImage("/picture.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        Image[] parts = new Image[7];


        try
        {
            // byte lengths of the PNG parts packed in wukong2.zdfy
            final int[] partSizes =
            {
                343, 433, 546, 627, 262, 357, 2295
            };
            // Only the counters are declared here; the part offsets are accumulated in offset.
            int row = 0;
            int offset = 0;

            try
            {
                InputStream in = this.getClass().getResourceAsStream("/wukong2.zdfy");
                // The buffer length is the sum of partSizes (4863), and readFully needs the
                // resource to hold at least that many bytes.
                byte[] data = new byte[4863];
                new DataInputStream(in).readFully(data);
                in.close();

                // Part n starts at the sum of the sizes before it: part 2, for example, begins at
                // 343 + 433 = 776.
                for (int index = 0; index < partSizes.length; ++index)
                {
                    parts[index] = Image.createImage(data, offset, partSizes[index]);
                    offset += partSizes[index];
                }

                System.gc();
            }
            catch (IOException e)
            {
            }

            System.gc();
            // Value-1 block tile: the 18x12 slot for this world is split into an upper half (brick
            // 0) and a lower half, drawn 6 pixels up, (brick 1). For world 2 the slot starts at x
            // 36.
            Image part = this.cropImage(null, parts[0], this.worldIndex * 18, 18, 12);
            this.brickImages[0] = Image.createImage(18, 6);
            this.brickImages[0].getGraphics().drawImage(part, 0, 0, 20);
            System.gc();
            this.brickImages[1] = Image.createImage(18, 6);
            this.brickImages[1].getGraphics().drawImage(part, 0, -6, 20);
            System.gc();
            // Value-2 blocks use slot 4 (x 72 = 4 * 18) in every world.
            part = this.cropImage(part, parts[0], 72, 18, 12);
            this.brickImages[2] = Image.createImage(18, 6);
            this.brickImages[2].getGraphics().drawImage(part, 0, 0, 20);
            System.gc();
            this.brickImages[3] = Image.createImage(18, 6);
            this.brickImages[3].getGraphics().drawImage(part, 0, -6, 20);
            System.gc();
            // The floor tile for this world is repeated over 14 columns and 8 rows at the grid's
            // pixel positions. The 176-pixel-wide image cuts off partway through column 9, which
            // is why drawBackground draws the image twice.
            part = this.cropImage(null, parts[1], this.worldIndex * 18, 18, 12);
            this.floorImage = Image.createImage(176, 220);
            Graphics partGraphics = this.floorImage.getGraphics();

            for (row = 0; row < 8; ++row)
            {
                for (int column = 0; column < 14; ++column)
                {
                    partGraphics.drawImage(part, column * 18, 16 + row * 12, 20);
                }
            }

            partGraphics = null;
            part = null;
            System.gc();
            // The breaking-block image is a 21x15 slot at worldIndex * 21.
            this.cataclasmImage = this.cropImage(this.cataclasmImage, parts[2], this.worldIndex * 21, 21, 15);
            // One 18x24 background tile is repeated 10 times across (180 pixels, covering 176)
            // into the top strip, and 9 times down (216 pixels) into the 4-pixel side strip.
            part = this.cropImage(null, parts[3], this.worldIndex * 18, 18, 24);
            this.backgroundImages[0] = Image.createImage(176, 63);
            partGraphics = this.backgroundImages[0].getGraphics();
            int columnCount = 10;

            for (int column = 0; column < columnCount; ++column)
            {
                partGraphics.drawImage(part, column * 18, 0, 20);
            }

            partGraphics = null;
            System.gc();
            this.backgroundImages[1] = Image.createImage(4, 220);
            partGraphics = this.backgroundImages[1].getGraphics();
            int rowCount = 9;

            for (int index = 0; index < rowCount; ++index)
            {
                partGraphics.drawImage(part, 0, index * 24, 20);
            }

            part = null;
            partGraphics = null;
            System.gc();
            // The side shadows are 3x13 slots at worldIndex * 3, with slot 4 (x 12) for value-2
            // blocks. The bottom shadows are 20x3 rows stacked vertically in the same way, at y
            // worldIndex * 3 and 12.
            this.sideShadowImages[0] = this.cropImage(this.sideShadowImages[0], parts[4], this.worldIndex * 3, 3, 13);
            this.sideShadowImages[1] = this.cropImage(this.sideShadowImages[1], parts[4], 12, 3, 13);
            this.bottomShadowImages[0] = Image.createImage(20, 3);
            this.bottomShadowImages[0].getGraphics().drawImage(parts[5], 0, -this.worldIndex * 3, 20);
            System.gc();
            this.bottomShadowImages[1] = Image.createImage(20, 3);
            this.bottomShadowImages[1].getGraphics().drawImage(parts[5], 0, -12, 20);
            System.gc();


            // Worlds 0 and 1 take their 50x50 picture from the first row of the picture strip, and
            // later worlds from the row below (y offset -50).
            if (this.worldIndex <= 1)
            {
                this.pictureImage = this.cropImage(this.pictureImage, parts[6], this.worldIndex * 50, 50, 50);
            }
            else
            {
                this.pictureImage = Image.createImage(50, 50);
                this.pictureImage.getGraphics().drawImage(parts[6], (this.worldIndex - 2) * 50, -50, 20);
                System.gc();
            }

            System.gc();
        }
        catch (Exception e)
        {
            System.out.println("create image error -- createImagePart!");
        }
    }

    // 加载帮助图片

    private void loadHelpImages()
    {
        // Cuts the ten help pieces from wukong4.zdfy in the same way: the buffer is 1932 bytes,
        // the sum of sizes, and each piece starts where the previous one ended. A read failure is
        // swallowed and leaves the entries null.
        this.debugStep = 10;
        this.helpImages = new Image[10];

        try
        {
            // byte lengths of the PNG parts packed in wukong4.zdfy
            final int[] sizes =
            {
                201, 201, 198, 201, 201, 183, 181, 182, 177, 207
            };
            int offset = 0;

            try
            {
                InputStream in = this.getClass().getResourceAsStream("/wukong4.zdfy");
                byte[] data = new byte[1932];
                new DataInputStream(in).readFully(data);
                in.close();

                for (int index = 0; index < sizes.length; ++index)
                {
                    this.helpImages[index] = Image.createImage(data, offset, sizes[index]);
                    offset += sizes[index];
                }

                System.gc();
            }
            catch (IOException e)
            {
            }

            System.gc();
        }
        catch (Exception e)
        {
            System.out.println("create image error---create help image!");
        }
    }


    private Image cropImage(Image previous, final Image source, final int offsetX, final int width, final int height)
    {
        // Returns a new width x height image showing source from x offsetX, y 0. Drawing the
        // source at -offsetX moves the wanted slot to the new image's origin, and everything
        // outside is cut off. Example: offsetX 36 with width 18 copies source columns 36-53.
        Image cropped = Image.createImage(width, height);
        cropped.getGraphics().drawImage(source, -offsetX, 0, 20);
        System.gc();
        return cropped;
    }

    //重新开始一局游戏

    private void resetPlayer()
    {
        // Places the player for a new stage when field 3 is 0, or spends a life after a hit when
        // it is 1. In both cases it then clears the push queue, items and stun, and sets
        // worldIndex to 0.
        this.debugStep = 9;

        switch (this.playerState[3])
        {
        case 0:
            // Stage 0 means a new game: three lives, and the score and bonus thresholds start
            // again.
            if (this.stageIndex == 0)
            {
                this.playerState[0] = 3;
                this.playerState[6] = 0;
                this.bonusLevel = 0;
            }

            // Converts the stage's start cell to pixels; the player faces down and blinks for 30
            // ticks on arrival.
            this.playerState[1] = this.stageLayouts[this.stageIndex][0] * 18 + 4;
            this.playerState[2] = this.stageLayouts[this.stageIndex][1] * 12 + 16;
            this.playerState[3] = 0;
            this.playerState[4] = 3;
            this.playerState[5] = 0;
            this.playerState[7] = 30;
            // Centres the view on the player (88 is half the screen width), then pins it to 0 near
            // the left edge. Stage 0 has x 112, which gives scrollX 24.
            this.scrollX = this.playerState[1] - 88;

            if (this.playerState[1] < 88)
            {
                this.scrollX = 0;
            }
            else if (this.playerState[1] > 264)
            {
                this.scrollX = 176;
            }

            // Stage 3 replaces the table start with x 220, y 16 (column 12, row 0) and view 78;
            // the table entry {13, 2} would have given x 238.
            if (this.stageIndex == 3)
            {
                this.playerState[1] = 220;
                this.playerState[2] = 16;
                this.scrollX = 78;
            }
            break;

        // A life is lost. At 0 lives the failure screen opens with a 15-tick lockout; otherwise
        // the player stays on the same cell, faces down and blinks for 30 ticks.
        case 1:
            this.showAltIcon = true;
            --this.playerState[0];

            if (this.playerState[0] <= 0)
            {
                this.gameState = 4;
                this.transitionTimer = 15;
            }
            else
            {
                this.playerState[3] = 0;
                this.playerState[4] = 3;
                this.playerState[5] = 0;
                this.playerState[7] = 30;
            }

            break;
        }

        this.worldIndex = 0;
        this.pushPending = false;
        this.pushCount = 0;
        this.bugbearTimer = 0;
        this.fruitCount = 0;
        this.stunTimer = 0;
    }

    //加载禍害及其移动轨迹

    private void loadBugbears()
    {
        // bugbear.zdfy holds, for each stage in order, an int count followed by count records of
        // six ints. Earlier stages are skipped by reading each count and skipping count * 24
        // bytes. The records fill bugbearData rows in the field order row, column, state,
        // direction, kind, frame, and the count must not exceed 21.
        this.debugStep = 6;
        InputStream in = null;
        DataInputStream stream = null;
        String path = "/bugbear.zdfy";


        try
        {
            in = this.getClass().getResourceAsStream(path);
            stream = new DataInputStream(in);
            int intSize = 4;
            this.bugbearCount = stream.readInt();

            int index;

            // Example for stage 2: read count0, skip count0 * 24 bytes, read count1, skip count1 *
            // 24 bytes, and leave count2 in bugbearCount for the loop below.
            for (index = 0; index < this.stageIndex; ++index)
            {
                stream.skipBytes(intSize * this.bugbearCount * 6);
                this.bugbearCount = stream.readInt();
            }

            for (index = 0; index < this.bugbearCount; ++index)
            {
                for (int field = 0; field < 6; ++field)
                {
                    this.bugbearData[index][field] = stream.readInt();
                }
            }

            stream.close();
        }
        catch (IOException e)
        {
            System.out.println("init_bugbear error");
            System.out.println(e.toString());
        }

        System.gc();
    }

    //驱动禍害移动

    private void moveBugbears()
    {
        // Steps each walking enemy (state 0) one cell in its direction. A move blocked by an edge
        // or an occupied cell makes the enemy pick a new direction instead; a successful move may
        // also change direction at random. After each enemy moves, the player is checked for
        // contact, and the enemy's walk frame flips.
        for (int index = 0; index < this.bugbearCount; ++index)
        {
            int column = this.bugbearData[index][1];
            int row = this.bugbearData[index][0];

            switch (this.bugbearData[index][2])
            {
            case 0:
                switch (this.bugbearData[index][3])
                {
                case 0:
                    // Equivalent to column > 0 with an empty cell to the left. The same pattern,
                    // with 13 and 7, handles the right and bottom edges.
                    if (column != 0 && (column <= 0 || this.floorGrid[row][column - 1] <= 0))
                    {
                        --this.bugbearData[index][1];
                        this.maybeTurnBugbear(index);
                    }
                    else
                    {
                        this.pickBugbearDirection(index);
                    }

                    break;
                case 1:
                    if (column != 13 && (column >= 13 || this.floorGrid[row][column + 1] <= 0))
                    {
                        ++this.bugbearData[index][1];
                        this.maybeTurnBugbear(index);
                    }
                    else
                    {
                        this.pickBugbearDirection(index);
                    }

                    break;
                case 2:
                    if (row != 0 && (row <= 0 || this.floorGrid[row - 1][column] <= 0))
                    {
                        --this.bugbearData[index][0];
                        this.maybeTurnBugbear(index);
                    }
                    else
                    {
                        this.pickBugbearDirection(index);
                    }

                    break;
                case 3:
                    if (row != 7 && (row >= 7 || this.floorGrid[row + 1][column] <= 0))
                    {
                        ++this.bugbearData[index][0];
                        this.maybeTurnBugbear(index);
                    }
                    else
                    {
                        this.pickBugbearDirection(index);
                    }
                }

                // Checking after every single enemy step means contact is caught even when a later
                // enemy moves away again.
                if (this.playerState[7] <= 0)
                {
                    this.checkBugbearCollision();
                }

                // Switches between walk frames 0 and 1, which drawBugbears adds to direction * 2.
                this.bugbearData[index][5] ^= 1;
            }
        }

        System.gc();
    }

    //碰撞箱

    private void checkBugbearCollision()
    {
        // Compares the player's cell with each enemy's cell. A match marks the player as hit
        // (field 3 = 1), which drawPlayer handles on the next paint. Setting index to bugbearCount
        // stops the loop after the first match.
        int column = (this.playerState[1] - 4) / 18;
        int row = (this.playerState[2] - 16) / 12;

        for (int index = 0; index < this.bugbearCount; ++index)
        {
            if (column == this.bugbearData[index][1] && row == this.bugbearData[index][0])
            {
                this.playerState[3] = 1;
                index = this.bugbearCount;
            }
        }
    }

    //选择禍害方向

    private void pickBugbearDirection(final int index)
    {
        // Draws a random direction 0-3. If it equals the current direction, the next one is taken
        // (3 wraps to 0), so the enemy always turns away from the heading that was blocked.
        final int direction = (this.random.nextInt() << 1 >>> 1) % 4;

        if (direction == this.bugbearData[index][3])
        {
            ++this.bugbearData[index][3];

            if (this.bugbearData[index][3] == 4)
            {
                this.bugbearData[index][3] = 0;
            }
        }
        else
        {
            this.bugbearData[index][3] = direction;
        }
    }

    //改变禍害方向(50%)

    private void maybeTurnBugbear(final int index)
    {
        // On an even draw, a random direction 0-3 is chosen, and it may equal the current one. A
        // real turn therefore happens in about 1/2 * 3/4 = 3/8 of steps.
        if ((this.random.nextInt() << 1 >>> 1) % 2 == 0)
        {
            final int direction = (this.random.nextInt() << 1 >>> 1) % 4;

            if (direction != this.bugbearData[index][3])
            {
                this.bugbearData[index][3] = direction;
            }
        }
    }

    //判断小白兔能否向该方向移动

    private boolean canMove(byte direction)
    {
        // True when the neighbour cell in the given direction (0 left, 1 right, 2 up, 3 down) lies
        // inside the 14x8 grid and holds a value below 1. At an edge the grid is not read, so no
        // index outside 0-13 or 0-7 is used.
        boolean movable = true;
        int column = (this.playerState[1] - 4) / 18;
        int row = (this.playerState[2] - 16) / 12;

        switch (direction)
        {
        case 0:
            if (column == 0 || this.floorGrid[row][column - 1] >= 1)
            {
                movable = false;
            }

            break;

        case 1:
            if (column == 13 || this.floorGrid[row][column + 1] >= 1)
            {
                movable = false;
            }

            break;

        case 2:
            if (row == 0 || this.floorGrid[row - 1][column] >= 1)
            {
                movable = false;
            }

            break;

        case 3:
            if (row == 7 || this.floorGrid[row + 1][column] >= 1)
            {
                movable = false;
            }
        }

        return movable;
    }

    //箱子移动时推动或夹死路径上的禍害

    private void markBugbearsOnPath(final int column, final int row, final int direction)
    {
        // Called when a block at (row, column) is about to move one cell in direction. An enemy on
        // the cell the block enters is shoved one cell further and set to state 1 if that cell is
        // open (inside the grid and below 1). Against an edge or an occupied cell it is set to
        // state 2, crushed.
        for (int index = 0; index < this.bugbearCount; ++index)
        {
            switch (direction)
            {
            case 0:
                if (this.bugbearData[index][0] == row && this.bugbearData[index][1] == column - 1)
                {
                    // Example: a block in column 5 moves left onto an enemy in column 4. The enemy
                    // goes to column 3 if that cell is empty, and is crushed otherwise; with the
                    // block in column 1, the enemy sits in column 0 against the edge and is
                    // crushed.
                    if (column != 1 && (column == 1 || this.floorGrid[row][column - 2] <= 0))
                    {
                        this.bugbearData[index][2] = 1;
                        --this.bugbearData[index][1];
                    }
                    else
                    {
                        this.bugbearData[index][2] = 2;
                    }
                }
                break;

            case 1:
                if (this.bugbearData[index][0] == row && this.bugbearData[index][1] == column + 1)
                {
                    if (column != 12 && (column == 12 || this.floorGrid[row][column + 2] <= 0))
                    {
                        this.bugbearData[index][2] = 1;
                        ++this.bugbearData[index][1];
                    }
                    else
                    {
                        this.bugbearData[index][2] = 2;
                    }
                }
                break;

            case 2:
                if (this.bugbearData[index][0] == row - 1 && this.bugbearData[index][1] == column)
                {
                    if (row != 1 && (row == 1 || this.floorGrid[row - 2][column] <= 0))
                    {
                        this.bugbearData[index][2] = 1;
                        --this.bugbearData[index][0];
                    }
                    else
                    {
                        this.bugbearData[index][2] = 2;
                    }
                }
                break;

            case 3:
                if (this.bugbearData[index][0] == row + 1 && this.bugbearData[index][1] == column)
                {
                    if (row != 6 && (row == 6 || this.floorGrid[row + 2][column] <= 0))
                    {
                        this.bugbearData[index][2] = 1;
                        ++this.bugbearData[index][0];
                    }
                    else
                    {
                        this.bugbearData[index][2] = 2;
                    }
                }
            }
        }
    }

    //移动箱子

    private void moveBlocks()
    {
        // Advances each queued block one cell per play tick. When the next cell is free, any enemy
        // there is handled first, then the grid value moves along and the entry's position is
        // updated. When the block is stopped, value 1 simply ends, value 2 turns into a random
        // item in place, and flowerpots 3 and 4 gain 10 to break; each of these removes the entry
        // by shifting later entries down. Any other value stays queued.
        for (int index = 0; index < this.pushCount; ++index)
        {
            int column = this.pushQueue[index][1];
            int row = this.pushQueue[index][0];

            switch (this.pushQueue[index][2])
            {
            case 0:
                // The block is stopped at column 0 or when the cell to its left holds 1 or more.
                if (column == 0 || column > 0 && this.floorGrid[row][column - 1] >= 1)
                {
                    switch (this.floorGrid[row][column])
                    {
                    case 1:
                        // After the shift the loop index still moves on, so the entry that slid
                        // into this slot is handled on the next tick.
                        for (int j = index; j < this.pushCount - 1; ++j)
                        {
                            this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                            this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                            this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                        }

                        --this.pushCount;
                        continue;
                    case 2:
                        int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                        this.fruitItems[this.fruitCount][0] = fruitType;
                        this.fruitItems[this.fruitCount][1] = row;
                        this.fruitItems[this.fruitCount][2] = column;
                        ++this.fruitCount;
                        this.floorGrid[row][column] = 0;

                        for (int j = index; j < this.pushCount - 1; ++j)
                        {
                            this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                            this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                            this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                        }

                        --this.pushCount;
                        continue;
                    case 3:
                    case 4:
                        this.floorGrid[row][column] += 10;

                        for (int j = index; j < this.pushCount - 1; ++j)
                        {
                            this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                            this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                            this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                        }

                        --this.pushCount;
                        continue;
                    default:
                        continue;
                    }
                }

                this.markBugbearsOnPath(column, row, 0);
                this.floorGrid[row][column - 1] = this.floorGrid[row][column];
                this.floorGrid[row][column] = 0;
                --this.pushQueue[index][1];
                break;
            case 1:
                // Right and down test the free case first; the condition reduces to column < 13
                // with an empty cell to the right.
                if (column != 13 && (column == 13 || this.floorGrid[row][column + 1] < 1))
                {
                    this.markBugbearsOnPath(column, row, 1);
                    this.floorGrid[row][column + 1] = this.floorGrid[row][column];
                    this.floorGrid[row][column] = 0;
                    ++this.pushQueue[index][1];
                    break;
                }

                switch (this.floorGrid[row][column])
                {
                case 1:
                    for (int j = index; j < this.pushCount - 1; ++j)
                    {
                        this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                        this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                        this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                    }

                    --this.pushCount;
                    continue;
                case 2:
                    int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                    this.fruitItems[this.fruitCount][0] = fruitType;
                    this.fruitItems[this.fruitCount][1] = row;
                    this.fruitItems[this.fruitCount][2] = column;
                    ++this.fruitCount;
                    this.floorGrid[row][column] = 0;

                    for (int j = index; j < this.pushCount - 1; ++j)
                    {
                        this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                        this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                        this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                    }

                    --this.pushCount;
                    continue;
                case 3:
                case 4:
                    this.floorGrid[row][column] += 10;

                    for (int j = index; j < this.pushCount - 1; ++j)
                    {
                        this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                        this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                        this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                    }

                    --this.pushCount;
                    continue;
                default:
                }

                break;
            case 2:
                if (row == 0 || row > 0 && this.floorGrid[row - 1][column] >= 1)
                {
                    switch (this.floorGrid[row][column])
                    {
                    case 1:
                        for (int j = index; j < this.pushCount - 1; ++j)
                        {
                            this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                            this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                            this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                        }

                        --this.pushCount;
                        continue;
                    case 2:
                        int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                        this.fruitItems[this.fruitCount][0] = fruitType;
                        this.fruitItems[this.fruitCount][1] = row;
                        this.fruitItems[this.fruitCount][2] = column;
                        ++this.fruitCount;
                        this.floorGrid[row][column] = 0;

                        for (int j = index; j < this.pushCount - 1; ++j)
                        {
                            this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                            this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                            this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                        }

                        --this.pushCount;
                        continue;
                    case 3:
                    case 4:
                        this.floorGrid[row][column] += 10;

                        for (int j = index; j < this.pushCount - 1; ++j)
                        {
                            this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                            this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                            this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                        }

                        --this.pushCount;
                        continue;
                    default:
                        continue;
                    }
                }

                this.markBugbearsOnPath(column, row, 2);
                this.floorGrid[row - 1][column] = this.floorGrid[row][column];
                this.floorGrid[row][column] = 0;
                --this.pushQueue[index][0];
                break;
            case 3:
                if (row != 7 && (row == 7 || this.floorGrid[row + 1][column] < 1))
                {
                    this.markBugbearsOnPath(column, row, 3);
                    this.floorGrid[row + 1][column] = this.floorGrid[row][column];
                    this.floorGrid[row][column] = 0;
                    ++this.pushQueue[index][0];
                    break;
                }

                switch (this.floorGrid[row][column])
                {
                case 1:
                    for (int j = index; j < this.pushCount - 1; ++j)
                    {
                        this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                        this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                        this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                    }

                    --this.pushCount;
                    continue;
                case 2:
                    int fruitType = (this.random.nextInt() << 1 >>> 1) % 5;
                    this.fruitItems[this.fruitCount][0] = fruitType;
                    this.fruitItems[this.fruitCount][1] = row;
                    this.fruitItems[this.fruitCount][2] = column;
                    ++this.fruitCount;
                    this.floorGrid[row][column] = 0;

                    for (int j = index; j < this.pushCount - 1; ++j)
                    {
                        this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                        this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                        this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                    }

                    --this.pushCount;
                    continue;
                case 3:
                case 4:
                    this.floorGrid[row][column] += 10;

                    for (int j = index; j < this.pushCount - 1; ++j)
                    {
                        this.pushQueue[j][0] = this.pushQueue[j + 1][0];
                        this.pushQueue[j][1] = this.pushQueue[j + 1][1];
                        this.pushQueue[j][2] = this.pushQueue[j + 1][2];
                    }

                    --this.pushCount;
                    continue;
                default:
                }
            }
        }

        // Once no block is sliding, the play tick stops calling this method until the next push
        // sets pushPending.
        if (this.pushCount == 0)
        {
            this.pushPending = false;
        }

        System.gc();
    }

    //收集掉落物

    private void collectFruit()
    {
        // Picks up the item on the player's cell, if there is one. Type 4 freezes enemies for 30
        // ticks; types 0-3 add points from scoreValues, capped at 999999, and may pass the next
        // bonus threshold for an extra life and 30 blink ticks. The item is removed by shifting
        // the list, and setting index to the new count stops the loop after one pickup.
        final int row = (this.playerState[2] - 16) / 12;
        final int column = (this.playerState[1] - 4) / 18;

        for (int index = 0; index < this.fruitCount; ++index)
        {
            if (column == this.fruitItems[index][2] && row == this.fruitItems[index][1])
            {
                if (this.fruitItems[index][0] == 4)
                {
                    this.stunTimer = 30;
                }
                else
                {
                    this.playerState[6] += this.scoreValues[this.fruitItems[index][0]];

                    if (this.playerState[6] > 999999)
                    {
                        this.playerState[6] = 999999;
                    }

                    // Example: a score of 8000 at bonus level 0 plus a 3000 item gives 11000,
                    // which passes 10000, so lives rise by one and bonusLevel becomes 1; the next
                    // extra life needs 50000.
                    switch (this.bonusLevel)
                    {
                    case 0:
                        if (this.playerState[6] >= 10000)
                        {
                            ++this.playerState[0];
                            this.playerState[7] = 30;
                            ++this.bonusLevel;
                        }

                        break;
                    case 1:
                        if (this.playerState[6] >= 50000)
                        {
                            ++this.playerState[0];
                            this.playerState[7] = 30;
                            ++this.bonusLevel;
                        }

                        break;
                    case 2:
                        if (this.playerState[6] >= 150000)
                        {
                            ++this.playerState[0];
                            this.playerState[7] = 30;
                            ++this.bonusLevel;
                        }

                        break;
                    case 3:
                        if (this.playerState[6] >= 450000)
                        {
                            ++this.playerState[0];
                            this.playerState[7] = 30;
                            ++this.bonusLevel;
                        }

                        break;
                    case 4:
                        if (this.playerState[6] >= 999999)
                        {
                            ++this.playerState[0];
                            this.playerState[7] = 30;
                            ++this.bonusLevel;
                        }

                        break;
                    }
                }

                for (int j = index; j < this.fruitCount - 1; ++j)
                {
                    this.fruitItems[j][0] = this.fruitItems[j + 1][0];
                    this.fruitItems[j][1] = this.fruitItems[j + 1][1];
                    this.fruitItems[j][2] = this.fruitItems[j + 1][2];
                }

                --this.fruitCount;
                index = this.fruitCount;
            }
        }
    }

    //绘制背景

    private void drawBackground(final Graphics graphics)
    {
        // Draws everything behind the sprites plus the status bar: the side strip, the floor image
        // twice, the overlay at the origin, the status icons, the three counters and the soft-key
        // images.
        if (this.gameState == -100)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 100, 176, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString("暂停游戏，右软键返回", 88, 0, 17);
        }

        // The side strip is drawn at the left edge only when the view is fully left (0), and at x
        // 176 when the view is at 78.
        if (this.scrollX == 0)
        {
            graphics.drawImage(this.backgroundImages[1], 0, 0 + this.offsetY, 20);
        }

        if (this.scrollX == 78)
        {
            graphics.drawImage(this.backgroundImages[1], 176, 0 + this.offsetY, 20);
        }

        //绘制地圖
        graphics.drawImage(this.floorImage, 4 - this.scrollX, 0 + this.offsetY, 20);
        // The floor image is 176 pixels wide but the grid spans x 4 to 256, so a second copy at
        // 128 covers the rest; both copies move with scrollX.
        graphics.drawImage(this.floorImage, 128 - this.scrollX, 0 + this.offsetY, 20);
        graphics.drawImage(this.backgroundImages[2], 0, 0, 0);
        graphics.setColor(0);
        //裝飾
        graphics.drawImage(this.placeholderImage, 57, 175, 20);
        graphics.drawImage(this.placeholderImage, 133, 175, 20);
        graphics.drawImage(this.blueImage, 96, 166, 20);
        graphics.drawImage(this.bugbearIconImage, 103, 170, 20);

        // The hit icon shows for one paint only, because the flag is cleared as soon as it is
        // used.
        if (this.showAltIcon)
        {
            graphics.drawImage(this.altIcon, 22, 170, 20);
            this.showAltIcon = false;
        }
        else
        {
            graphics.drawImage(this.normalIcon, 22, 170, 20);
        }

        //绘制分数
        this.drawScore(graphics);
        //绘制小白兔生命数
        this.drawLivesCounter(graphics);
        //绘制禍害数量
        this.drawBugbearCount(graphics);
        graphics.drawImage(this.leftSoftKeyImage, 4, 192, 0);
        graphics.drawImage(this.rightSoftKeyImage, 150, 192, 0);
    }

    //绘制砖块

    private void drawBricks(final Graphics graphics)
    {
        // First pass over the grid, before items and sprites. It draws the lower half of each
        // block 6 pixels down, a bottom shadow where the cell below is empty or at the bottom
        // edge, and flowerpots clipped to their 18x12 cell. Cells whose on-screen x falls outside
        // -18 to 194 are skipped.
        for (int row = 0; row < 8; ++row)
        {
            for (int column = 0; column < 14; ++column)
            {
                if (this.floorGrid[row][column] >= 1)
                {
                    if (column * 18 + 4 - this.scrollX >= -18 && 4 + column * 18 - this.scrollX <= 194)
                    {
                        switch (this.floorGrid[row][column])
                        {
                        case 1:
                            // Example: a block at column 2, row 3, with scrollX 0 and offsetY 32,
                            // is drawn at x = -2 + 40 = 38 and y = 16 + 36 - 4 + 6 + 32 = 86.
                            graphics.drawImage(this.brickImages[1], -2 + (18 * column + 4) - this.scrollX, 16 + row * 12 - 4 + 6 + this.offsetY, 20);

                            if (row == 7 || this.floorGrid[row + 1][column] == 0)
                            {
                                graphics.drawImage(this.bottomShadowImages[0], -2 + (18 * column + 4) - this.scrollX + 1, 16 + 12 * (row + 1) - 4 + 1 + this.offsetY, 20);
                            }

                            break;
                        case 2:
                            graphics.drawImage(this.brickImages[3], -2 + (18 * column + 4) - this.scrollX, 16 + row * 12 - 4 + 6 + this.offsetY, 20);

                            if (row == 7 || this.floorGrid[row + 1][column] == 0)
                            {
                                graphics.drawImage(this.bottomShadowImages[1], -2 + (18 * column + 4) - this.scrollX + 1, 16 + 12 * (row + 1) - 4 + 1 + this.offsetY, 20);
                            }

                            break;

                        case 3:
                            graphics.setClip(-2 + (4 + 18 * column) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12 + 12, 18, 12);
                            graphics.drawImage(this.flowerpotImages[0], -2 + (18 * column + 4) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12 + 12, 20);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            break;

                        case 4:
                            graphics.setClip(-2 + (4 + 18 * column) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12 + 12, 18, 12);
                            graphics.drawImage(this.flowerpotImages[2], -2 + (18 * column + 4) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12 + 12, 20);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            break;
                        }
                    }
                }
            }
        }
    }

    //绘制地面砖块

    private void drawTiles(final Graphics graphics)
    {
        // Second pass, after the sprites. It draws the upper block halves so sprites beneath them
        // appear behind, and adds a side shadow where the right neighbour is empty or at the right
        // edge. Breaking cells (11, 13, 14) are drawn for exactly one paint and then cleared to 0,
        // which frees the cell for movement.
        for (int row = 0; row < 8; ++row)
        {
            for (int column = 0; column < 14; ++column)
            {
                if (this.floorGrid[row][column] >= 1)
                {
                    if (column * 18 + 4 - this.scrollX >= -18 && 4 + column * 18 - this.scrollX <= 194)
                    {
                        switch (this.floorGrid[row][column])
                        {
                        case 1:
                            graphics.drawImage(this.brickImages[0], -2 + (18 * column + 4) - this.scrollX, 16 + 12 * row - 4 + this.offsetY, 20);

                            if (column == 13 || this.floorGrid[row][column + 1] == 0)
                            {
                                graphics.drawImage(this.sideShadowImages[0], -2 + (18 * (column + 1) + 4) - this.scrollX + 1, 16 + row * 12 - 4 + 1 + this.offsetY, 20);
                            }

                            break;
                        case 2:
                            graphics.drawImage(this.brickImages[2], (18 * column + 4) - this.scrollX - 2, 16 + 12 * row - 4 + this.offsetY, 20);

                            if (column == 13 || this.floorGrid[row][column + 1] == 0)
                            {
                                graphics.drawImage(this.sideShadowImages[1], -2 + (18 * (column + 1) + 4) - this.scrollX + 1, 16 + row * 12 - 4 + 1 + this.offsetY, 20);
                            }

                            break;

                        case 3:
                            graphics.setClip(-2 + (4 + 18 * column) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12, 18, 12);
                            graphics.drawImage(this.flowerpotImages[0], (18 * column + 4) - this.scrollX - 2, 16 + row * 12 - 4 + this.offsetY - 12 + 12, 20);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            break;

                        case 4:
                            graphics.setClip(-2 + (4 + 18 * column) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12, 18, 12);
                            graphics.drawImage(this.flowerpotImages[2], (18 * column + 4) - this.scrollX - 2, 16 + row * 12 - 4 + this.offsetY - 12 + 12, 20);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            break;

                        case 11:
                            // Clearing the cell here, during paint, is what finally removes a
                            // broken block from the grid.
                            graphics.drawImage(this.cataclasmImage, -2 + (18 * column + 4) - this.scrollX, 16 + row * 12 - 4 + this.offsetY, 20);
                            this.floorGrid[row][column] = 0;
                            break;

                        case 13:
                            graphics.drawImage(this.flowerpotImages[1], -2 + (18 * column + 4) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12, 20);
                            this.floorGrid[row][column] = 0;
                            break;

                        case 14:
                            graphics.drawImage(this.flowerpotImages[3], -2 + (18 * column + 4) - this.scrollX, 16 + row * 12 - 4 + this.offsetY - 12, 20);
                            this.floorGrid[row][column] = 0;
                        }
                    }
                }
            }
        }
    }

    //绘制掉落物

    private void drawFruitItems(final Graphics graphics)
    {
        // Each item is drawn at its cell's pixel position, shifted by scrollX and offsetY; its
        // type indexes propImages.
        for (int index = 0; index < this.fruitCount; ++index)
        {
            final int y = 16 + this.fruitItems[index][1] * 12;
            final int x = 4 + this.fruitItems[index][2] * 18;
            graphics.drawImage(this.propImages[this.fruitItems[index][0]], x - this.scrollX, y + this.offsetY, 20);
        }
    }

    //绘制小白兔

    private void drawPlayer(final Graphics graphics)
    {
        // Picks the sprite from facing and frame (index facing * 3 + frame) and draws it 12 pixels
        // above the player's y. A hit player (field 3 is 1) is drawn in the hit pose, and
        // resetPlayer is called from here, so losing a life happens during paint.
        switch (this.playerState[3])
        {
        case 0:
            switch (this.playerState[4])
            {
            case 0:
                switch (this.playerState[5])
                {
                case 0:
                    graphics.drawImage(this.squirrelImages[0], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 1:
                    graphics.drawImage(this.squirrelImages[1], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 2:
                    graphics.drawImage(this.squirrelImages[2], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                }

                break;
            case 1:
                switch (this.playerState[5])
                {
                case 0:
                    graphics.drawImage(this.squirrelImages[3], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 1:
                    graphics.drawImage(this.squirrelImages[4], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 2:
                    graphics.drawImage(this.squirrelImages[5], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                }

                break;
            case 2:
                switch (this.playerState[5])
                {
                case 0:
                    graphics.drawImage(this.squirrelImages[6], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 1:
                    graphics.drawImage(this.squirrelImages[7], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 2:
                    graphics.drawImage(this.squirrelImages[8], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                }

                break;
            case 3:
                switch (this.playerState[5])
                {
                case 0:
                    graphics.drawImage(this.squirrelImages[9], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 1:
                    graphics.drawImage(this.squirrelImages[10], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                case 2:
                    graphics.drawImage(this.squirrelImages[11], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
                    break;
                }
            }

            if (this.playerState[5] == 2)
            {
                this.playerState[5] = 0;
            }

            break;

        case 1:
            // resetPlayer sets field 3 back to 0 when lives remain, so the hit pose appears for a
            // single paint.
            graphics.drawImage(this.squirrelImages[12], this.playerState[1] - this.scrollX, this.playerState[2] - 12 + this.offsetY, 20);
            this.resetPlayer();
            break;
        }
    }

    //绘制禍害

    private void drawBugbears(final Graphics graphics)
    {
        // Walking or shoved enemies use image frame + direction * 2 from their kind's set. Crushed
        // enemies show image 8 once and are then removed by shifting the list down and lowering
        // bugbearCount, which is how the count reaches 0 at the end of a stage. Each kind has its
        // own vertical offset so its sprite lines up with its cell.
        for (int index = 0; index < this.bugbearCount; ++index)
        {
            final int x = 4 + this.bugbearData[index][1] * 18;
            final int y = 16 + this.bugbearData[index][0] * 12;

            switch (this.bugbearData[index][2])
            {
            case 0:
            case 1:
                switch (this.bugbearData[index][4])
                {
                case 0:
                    graphics.drawImage(this.appleImages[this.bugbearData[index][5] + this.bugbearData[index][3] * 2], x - this.scrollX, y - 7 + this.offsetY, 20);
                    break;
                case 1:
                    graphics.drawImage(this.bananaImages[this.bugbearData[index][5] + this.bugbearData[index][3] * 2], x - this.scrollX, y - 12 + this.offsetY, 20);
                    break;
                case 2:
                    graphics.drawImage(this.orangeImages[this.bugbearData[index][5] + this.bugbearData[index][3] * 2], x - this.scrollX, y - 4 + this.offsetY, 20);
                    break;
                case 3:
                    graphics.drawImage(this.watermelonImages[this.bugbearData[index][5] + this.bugbearData[index][3] * 2], x - this.scrollX, y - 6 + this.offsetY, 20);
                }

                break;

            case 2:
                switch (this.bugbearData[index][4])
                {
                case 0:
                    graphics.drawImage(this.appleImages[8], x - this.scrollX, y - 7 + this.offsetY, 20);
                    break;
                case 1:
                    graphics.drawImage(this.bananaImages[8], x - this.scrollX, y - 12 + this.offsetY, 20);
                    break;
                case 2:
                    graphics.drawImage(this.orangeImages[8], x - this.scrollX, y - 4 + this.offsetY, 20);
                    break;
                case 3:
                    graphics.drawImage(this.watermelonImages[8], x - this.scrollX, y - 6 + this.offsetY, 20);
                }

                // The loop index still advances after the shift, so the entry moved into this slot
                // is not drawn until the next paint.
                for (int j = index; j < this.bugbearCount - 1; ++j)
                {
                    this.bugbearData[j][0] = this.bugbearData[j + 1][0];
                    this.bugbearData[j][1] = this.bugbearData[j + 1][1];
                    this.bugbearData[j][2] = this.bugbearData[j + 1][2];
                    this.bugbearData[j][3] = this.bugbearData[j + 1][3];
                    this.bugbearData[j][4] = this.bugbearData[j + 1][4];
                    this.bugbearData[j][5] = this.bugbearData[j + 1][5];
                }

                --this.bugbearCount;
            }
        }
    }

    //加载地图数据

    private void loadFloorPanel()
    {
        // floorPanel.zdfy stores one 112-byte grid (14 * 8) per stage, row by row, one signed byte
        // per cell. Stage 3 skips 336 bytes before reading.
        this.debugStep = 7;
        InputStream in = null;
        DataInputStream stream = null;
        String path = "/floorPanel.zdfy";

        try
        {
            in = this.getClass().getResourceAsStream(path);
            stream = new DataInputStream(in);

            int row;

            stream.skipBytes(this.stageIndex * 14 * 8);

            for (row = 0; row < 8; ++row)
            {
                for (int column = 0; column < 14; ++column)
                {
                    this.floorGrid[row][column] = stream.readByte();
                }
            }

            stream.close();
        }
        catch (IOException e)
        {
            System.out.println("init_floorPanel error");
            System.out.println(e.toString());
        }

        System.gc();
    }

    //阴影文字

    private void drawShadowText(final Graphics graphics, final String text, final int x, final int y, final int textColor, final int outlineColor)
    {
        // Outlines the text in outlineColor, one pixel out in four directions, then draws it in
        // textColor on top. The anchor is always TOP | LEFT, so x and y give the text's top-left
        // corner.
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, 20);
        System.gc();
    }


    private void unusedHook()
    {
    }


    private void createMusic()
    {
        try
        {
            byte[] music =
            {
                2, 74, 58, 64, 4, 1, -1, 32, -126, 108,
                48, -61, -116, 42, -125, 76, 73, 38, 16, 98,
                12, 48, -29, 18, 77, -120, 52, -124, -110, 97,
                86, 16, 98, 9, -80, -61, 14, 48, -86, 13,
                49, 36, -104, 65, -120, 48, -61, -116, 73, 54,
                32, -46, 18, 73, -123, 88, 105, -120, 38, -61,
                12, 56, -62, -88, 52, -60, -110, 97, 6, 32,
                -61, 14, 49, 36, -40, -125, 72, 73, 38, 21,
                97, -90, 16, 1, 2, 16, 66, 11, -80, -45,
                14, 16, -125, 18, 77, -124, -102, -125, -112, 73,
                34, 16, 97, 86, 19, 105, 40, 19, 33, 6,
                23, 97, 86, 19, 97, 84, 32, -29, 18, 85,
                37, 88, 93, -122, 8, 65, -124, -40, 77, -122,
                24, 92, -124, 24, 77, -124, -40, 93, -123, 64,
                64, -124, 16, -126, -20, 52, -61, -124, 32, -60,
                -109, 97, 38, -96, -28, 18, 72, -124, 24, 85,
                -124, -38, 74, 4, -56, 65, -123, -40, 85,
                -124, -40, 85, 8, 56, -60, -107, 73, 86, 23,
                97, -126, 16, 97, 54, 19, 97, -122, 23, 33,
                6, 19, 97, 54, 23, 97, 82, 16, 97, 86,
                24, 97, -96, 16, 98, 14, 37, 36, -110, 85,
                -124, -64, 65, -120, 56, -108, -110, 74, 13, 49,
                36, -64, 65, -120, 56, -108, -110, 73, 86, 19,
                42, 14, 49, 36, -40, 84, 36, 8, 65, -120,
                38, -61, 12, 56, -62, -88, 52, -60, -110, 97,
                6, 32, -61, 14, 49, 36, -40, -125, 72, 73,
                38, 21, 97, 6, 32, -101, 12, 48, -29, 10,
                -96, -45, 18, 73, -124, 24, -125, 12, 56,
                -60, -109, 98, 13, 33, 36, -104, 85, -122, -104,
                -126, 108, 48, -61, -116, 42, -125, 76, 73, 38,
                16, 98, 12, 48, -29, 18, 77, -120, 52, -124,
                -110, 97, 86, 26, 97, 0, 16, 33, 4, 32,
                -69, 13, 48, -31, 8, 49, 36, -40, 73, -88,
                57, 4, -110, 33, 6, 21, 96, 0
            };
        }
        catch (Exception e)
        {
            System.out.println("createMusic Error!");
        }
    }

    //加载标题图片

    private void loadTitleImage()
    {
        // Loads the title image only when it is not already held. The new-game path sets it to
        // null, so it is reloaded on the way back to the menu.
        if (this.menuBackgroundImage == null)
        {
            try
            {
                this.menuBackgroundImage = Image.createImage("/title.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        System.gc();
    }

    //释放游戏地图

    private void releaseStageImages()
    {
        // Drops the per-world images when play ends. loadStageImages must run again before state 3
        // is drawn.
        this.brickImages = null;
        this.floorImage = null;
        this.cataclasmImage = null;
        this.backgroundImages = null;
        this.sideShadowImages = null;
        this.bottomShadowImages = null;
        this.pictureImage = null;
        System.gc();
    }

    //初始化游戏数组

    private void initArrays()
    {
        // Allocates fresh game arrays, discarding the previous game's grid, enemies, items and
        // player state. The sizes set the limits used elsewhere: three sliding blocks, ten items,
        // 21 enemies and an 8x14 grid.
        this.playerState = new int[10];
        this.pushQueue = new int[3][3];
        this.fruitItems = new int[10][3];
        this.bugbearData = new int[21][6];
        this.floorGrid = new byte[8][14];
        System.gc();
    }
}
