/*
 * Runs a bird-launching game on a full-screen MIDP canvas, driven by a worker thread that the
 * constructor starts and that ticks about every 40 ms. Each tick consumes the one buffered key in
 * pendingKey, advances the menu or the game for the current state, then repaints. The state field
 * picks the mode: 0 hands drawing and navigation to the shared MainMenu, 5 loads game art and
 * shows a start hint, 1 plays, and 4 shows a result screen with again and menu buttons. Touch
 * handlers mostly record presses, set flags or queue KEY_NUM5, so most transitions happen on the
 * next tick of run. During play, 30 projectiles are recycled in two halves, and a drag on a landed
 * bird becomes an angle and a force through fixed-point trigonometry.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The fields score, level, stickY and fallCount are not declared here and come from the superclass
 * chain; this class reads and writes them directly.
 */
public final class TennisCanvas extends BirdCanvas implements Runnable {

    public FledglingMidlet midlet;
    /**
     * Static, so it is built by the first canvas and reused by any later one; it draws the score
     * and miss digits.
     */
    private static BitmapFont textDrawer;
    private MainMenu menu;
    private Thread thread;
    /**
     * Holds the start time of the current frame, then is overwritten with that frame's elapsed
     * milliseconds for the sleep calculation in run.
     */
    private long lastFrameTime;
    /**
     * Mode selector read by run, paint and every input handler: 0 menu, 1 play, 4 result screen, 5
     * start screen; setState runs entry work for 0, 3, 4 and 5 before storing it.
     */
    int state;
    /**
     * Fixed 400 by 240 area cleared at the start of paint, independent of screenWidth and
     * screenHeight, which come from the device.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * One-slot key buffer where 0 means nothing pending; keyPressed and some pointer releases fill
     * it, keyReleased empties it, and run clears it after handling it in states 0, 1, 4 and 5.
     */
    int pendingKey = 0;
    /**
     * Values stored in pendingKey for soft-key codes 6 and 7 (or their negatives), so run can
     * compare against them.
     */
    int leftKey = 6;
    int rightKey = 7;
    /**
     * Counts shown frames and wraps from 500 back to 1; setState zeroes it so state-specific
     * delays (logo 40 and 60, hint 20, result buttons 5, 10 and 15) count from entry.
     */
    private int frameCounter;
    int screenWidth;
    int screenHeight;
    /**
     * Which result-screen button was pressed: 0 for again, 1 for menu, and -1 after a release that
     * hit neither.
     */
    private int menuChoice;
    /**
     * Cycles 0 to 20 during play, wrapping once it passes 20.
     */
    private byte animFrame;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Button homeButton;
    private Image background;
    private Image hintImage;
    private Image helpedImage;
    private Button againButton;
    private Button menuButton;
    private Image loseBackground;
    private Image scoreIcon;
    private Image missIcon;
    private Player birdSound;
    private Image stickImage;
    /**
     * Indexed as [colour][animation][frame]; animation 0 uses only frames 0 to 2, so its slots 3
     * and 4 stay null.
     */
    private Image[][][] birdFrames;
    /**
     * Twelve images indexed by a bird's timer while that bird is in state 5.
     */
    private Image[] grassFrames;
    /**
     * Fixed pool of 30 birds; currentBirdIndex walks through it and the two halves are recycled in
     * run.
     */
    private Projectile[] birds;
    /**
     * Counts launches; run adds one extra at each level rise so the modulo-10 test does not fire
     * again on the next tick.
     */
    private int launchCount;
    /**
     * Index of the bird now in flight; the recycling in run keeps it within 0 to 29.
     */
    private int currentBirdIndex;
    /**
     * Bird picked by the last press in play; a qualifying drag launches this one.
     */
    private int pressedBirdIndex;
    private int birdHeight;
    /**
     * Passed negated to Projectile.reset for each new bird; starts at 250 and drops by 20 per
     * level.
     */
    private int launchSpeed;
    /**
     * Set when a press lands on an eligible bird; cleared on release or when a drag launches it.
     */
    private boolean aiming;
    private boolean stickMoving;
    /**
     * True while stickY is increasing; flipped at the bounds checked in run.
     */
    private boolean stickMovingUp;
    private int pressX;
    private int pressY;
    /**
     * Frames counted while aiming; a drag launches only once this exceeds 1, so at least two game
     * ticks must pass after the press.
     */
    private int aimTicks;
    private int launchX;
    private int stickSpeed;
    /**
     * Left edge of the stick image, placed flush against the right screen edge.
     */
    private int stickX;
    /**
     * Kept equal to stickY minus birdHeight whenever stickY changes; checkLanding uses it as the
     * top of the landing band.
     */
    private int stickTop;
    private Random random;
    /**
     * Ninety-one entries for whole degrees 0 to 90; entry 90 is 16384 and entry 30 is 8192. Only
     * fixedSin reads it.
     */
    private static short[] sineTable = {
            0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563,
            2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063,
            5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438,
            7692, 7943, 8192, 8438, 8682, 8923, 9162, 9397, 9630,
            9860, 10087, 10311, 10531, 10749, 10963, 11174, 11381,
            11585, 11786, 11982, 12176, 12365, 12551, 12733, 12911,
            13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189,
            14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191,
            15296, 15396, 15491, 15582, 15668, 15749, 15826, 15897,
            15964, 16026, 16083, 16135, 16182, 16225, 16262, 16294,
            16322, 16344, 16362, 16374, 16382, 16384
    };
    /**
     * Forty-six increasing entries whose index is used as degrees 0 to 45; the last entry is 1024,
     * the largest ratio pointerDragged can produce, so the search there always stops inside the
     * table.
     */
    private static short[] angleTable = {
            0, 18, 36, 54, 72, 90, 108, 126, 144, 162,
            181, 199, 218, 236, 255, 274, 294, 313, 333, 353,
            373, 393, 414, 435, 456, 477, 499, 522, 544, 568,
            591, 615, 640, 665, 691, 717, 744, 772, 800, 829,
            859, 890, 922, 955, 989, 1024
    };

    /**
     * The thread is started last, after the menu exists and has loaded its images, because run and
     * paint in state 0 read them at once.
     */
    public TennisCanvas(FledglingMidlet midlet) {
        this.random = new Random();

        // Full-screen mode is set before getWidth and getHeight are read, so screenWidth and
        // screenHeight describe the area in that mode.
        this.setFullScreenMode(true);

        this.midlet = midlet;

        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.canvasWidth = 400;
        this.canvasHeight = 240;

        // A new instance always has a null menu, so a MainMenu is always built here; only the
        // static text drawer may already exist.
        if (this.menu == null) {
            if (textDrawer == null) {
                textDrawer = new BitmapFont();
            }

            this.menu = new MainMenu(this);
        }

        this.menu.loadImages();

        // run keeps looping only while this field refers to the thread running it, so replacing or
        // nulling the field ends the loop.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Vibrates for 300 ms only when the menu's vibration option is on; any exception from the
     * display is swallowed.
     */
    public final void vibrate() {
        if (this.menu.vibrateEnabled) {
            try {
                this.midlet.display.vibrate(300);
            } catch (Exception ex) {
                ;
            }
        }

    }

    /**
     * hintImage holds either hint image; the width test skips reloading when the image already
     * held has the width checked here. A failed load leaves the previous image in place.
     */
    public final void loadContinueImage() {
        if (this.hintImage == null || this.hintImage != null && this.hintImage.getWidth() != 529) {
            try {
                this.hintImage = Image.createImage("/res/touchToContinue.png");
            } catch (Exception ex) {
                ;
            }
        }

    }

    /**
     * Starts a new round: loads the start hint the same way, drops the result background, and
     * enters state 5, which reloads frames and resets score, misses and the bird pool.
     */
    public final void initGame() {
        System.out.println("initGame()");

        if (this.hintImage == null
                || (this.hintImage != null && this.hintImage.getWidth() != 457)) {
            try {
                this.hintImage = Image.createImage("/res/touchToStart.png");
            } catch (Exception ex) {
                ;
            }
        }

        if (this.loseBackground != null) {
            this.loseBackground = null;
        }

        this.setState(5);

    }

    /**
     * Builds a fresh frame array on every call, because setupLevel nulls the shared entries after
     * handing them to the birds. Colours 0, 1 and 2 read the blue, pink and orange folders. The
     * first IOException ends all remaining loads and leaves later slots null.
     */
    private void loadBirdFrames() {
        this.birdFrames = new Image[3][3][5];

        try {
            for (int color = 0; color < 3; ++color) {
                for (int animation = 0; animation < 3; ++animation) {
                    for (int frame = 0; frame < 5; ++frame) {
                        if (color == 0) {
                            if (animation == 0) {
                                if (frame < 3) {
                                    this.birdFrames[color][animation][frame] = Image.createImage("/res/bird/blue/"
                                            + animation + "/" + frame + ".png");
                                }
                            } else {
                                this.birdFrames[color][animation][frame] = Image.createImage("/res/bird/blue/"
                                        + animation + "/" + frame + ".png");
                            }
                        } else if (color == 1) {
                            if (animation == 0) {
                                if (frame < 3) {
                                    this.birdFrames[color][animation][frame] = Image.createImage("/res/bird/pink/"
                                            + animation + "/" + frame + ".png");
                                }
                            } else {
                                this.birdFrames[color][animation][frame] = Image.createImage("/res/bird/pink/"
                                        + animation + "/" + frame + ".png");
                            }
                        } else if (color == 2) {
                            if (animation == 0) {
                                if (frame < 3) {
                                    this.birdFrames[color][animation][frame] = Image.createImage("/res/bird/orange/"
                                            + animation + "/" + frame + ".png");
                                }
                            } else {
                                this.birdFrames[color][animation][frame] = Image.createImage("/res/bird/orange/"
                                        + animation + "/" + frame + ".png");
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Needs loadBirdFrames to have run just before and stickImage to be loaded; setState(5) calls
     * it in that order. It resets the level counters and rebuilds all 30 birds at the launch
     * position.
     */
    private void setupLevel() {

        this.level = 1;
        this.launchCount = 0;
        this.currentBirdIndex = 0;
        this.launchX = 106;
        this.launchSpeed = 250;

        // Height of the first blue idle frame, used both as the spawn offset from launchX and to
        // derive stickTop.
        this.birdHeight = this.birdFrames[0][0][0].getHeight();
        this.stickY = 123;
        this.stickSpeed = 1;
        this.stickX = this.screenWidth - this.stickImage.getWidth();
        this.stickTop = this.stickY - this.birdHeight;
        this.stickMoving = false;
        this.stickMovingUp = true;

        // Bird 0 is created visible with fixed constructor values; the other 29 start hidden with
        // a random value from randomBirdType, which later picks their frames through
        // birds[i].type.
        this.birds = new Projectile[30];

        for (int i = 0; i < this.birds.length; ++i) {
            if (i == 0) {
                this.birds[i] = new Projectile(this, this.launchX
                        - this.birdHeight, true, 1);
                this.birds[i].visible = true;
            } else {
                this.birds[i] = new Projectile(this, this.launchX
                        - this.birdHeight, false, this.randomBirdType());
                this.birds[i].visible = false;
            }

            this.birds[i].landed = false;
            this.birds[i].hurt = false;
            this.birds[i].scored = false;
            this.birds[i].stopped = false;
            this.birds[i].timer = 0;
        }

        // Each bird receives the frames for its own type: animation 0 frames 0 to 2 go in the
        // first image argument, animation 1 in the second, animation 2 in the third, with the
        // animation and frame indices passed alongside.
        int animation;
        int bird;
        for (animation = 0; animation < 3; ++animation) {
            for (int frame = 0; frame < 5; ++frame) {
                for (bird = 0; bird < this.birds.length; ++bird) {
                    if (animation == 0) {
                        if (frame < 3) {
                            this.birds[bird].setSprite(
                                    this.birdFrames[this.birds[bird].type][animation][frame],
                                    null, null, animation, frame);
                        }
                    } else if (animation == 1) {
                        this.birds[bird]
                                .setSprite(
                                        null,
                                        this.birdFrames[this.birds[bird].type][animation][frame],
                                        null, animation, frame);
                    } else if (animation == 2) {
                        this.birds[bird]
                                .setSprite(
                                        null,
                                        null,
                                        this.birdFrames[this.birds[bird].type][animation][frame],
                                        animation, frame);
                    }
                }
            }
        }

        // Frames are now held by the birds; drop the shared references.
        for (animation = 0; animation < 3; ++animation) {
            for (bird = 0; bird < 3; ++bird) {
                for (int frame = 0; frame < 5; ++frame) {
                    this.birdFrames[animation][bird][frame] = null;
                }
            }
        }

        // Sprites are placed only after all three animations are attached to every bird.
        for (int i = 0; i < this.birds.length; ++i) {
            this.birds[i].placeSprite();
        }

    }

    /**
     * Scans every bird each tick. A bird counts as on the stick when its centre x is at least
     * stickX - 5, its left edge is left of screenWidth - 5, and its bottom lies strictly between
     * stickTop + height/2 and stickY. Example: with stickY 123 and a 40-pixel bird, stickTop is 83
     * and the bottom must fall in 104 to 122.
     */
    private void checkLanding() {
        for (int i = 0; i < this.birds.length; ++i) {
            if (this.birds[i].posX + (this.birds[i].width >> 1) >= this.stickX - 5
                    && this.birds[i].posX < this.screenWidth - 5
                    && this.birds[i].posY + this.birds[i].height > this.stickTop
                    + this.birds[i].height / 2
                    && this.birds[i].posY + this.birds[i].height < this.stickY) {
                // Scores at most once per bird through the scored flag; hidden birds can overlap
                // without scoring.
                if (!this.birds[i].scored && this.birds[i].visible) {
                    ++this.score;
                    this.birds[i].scored = true;
                }

                // State 3 and placeSprite are applied on every tick the bird still overlaps, not
                // only the first.
                this.birds[i].state = 3;
                this.birds[i].placeSprite();
            }
        }

    }

    public final void setState(int newState) {
        // State 0 returns the menu to screen 1; state 3 only restarts the frame counter.
        switch (newState) {
            case 0:
                this.menu.showScreen(1);
                break;
            case 3:
                this.frameCounter = 0;
                break;
            case 4:
                // Result art is reloaded on every entry; a load failure is printed and leaves the
                // old images.
                try {
                    this.loseBackground = Image.createImage("/res/loseBg.png");
                    this.helpedImage = Image.createImage("/res/helped.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Buttons are built once and centred on x = 270; a 100-pixel-wide button sits at x
                // 220, at y 132 for again and 165 for menu.
                if (this.againButton == null) {
                    this.againButton = new Button(0, 0, "/res/again0.png",
                            "/res/again1.png");
                    this.menuButton = new Button(0, 0, "/res/menu0.png",
                            "/res/menu1.png");
                    this.againButton.setPosition(270 - (this.againButton.width >> 1), 132);
                    this.menuButton.setPosition(270 - (this.menuButton.width >> 1), 165);
                }

                this.frameCounter = 0;
                break;
            case 5:
                // The menu's images are released before game art is loaded.
                this.menu.releaseImages();

                if (this.homeButton == null) {
                    this.homeButton = new Button(this.screenWidth - 60, 6,
                            "/res/home0.png", "/res/home1.png");
                }

                // The background null check makes the game art, grass frames, stick and HUD icons
                // load once per canvas.
                if (this.background == null) {
                    try {
                        this.background = Image.createImage("/res/gameBg.jpg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    this.grassFrames = new Image[12];

                    try {
                        for (int i = 0; i < 12; ++i) {
                            this.grassFrames[i] = Image.createImage("/res/grass/"
                                    + i + ".png");
                        }

                        this.stickImage = Image.createImage("/res/stick.png");
                        this.scoreIcon = Image.createImage("/res/score.png");
                        this.missIcon = Image.createImage("/res/falls.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // Bird frames are reloaded on each entry because setupLevel discards the shared
                // references. pendingKey is cleared so a key still held from the menu is not taken
                // as the start press.
                this.loadBirdFrames();
                this.setupLevel();
                this.score = 0;
                this.fallCount = 5;
                this.frameCounter = 0;
                this.pendingKey = 0;
        }

        this.state = newState;

    }

    public final void onIdle() {
    }

    // No keypad aiming in this version, so a fall or a perch leaves the aim alone.
    public final void selectSavedBird() {
    }

    public final void restoreAim() {
    }

    public final void run() {
        Thread current = Thread.currentThread();

        // Loops for the life of the thread; the body does nothing while the canvas is not shown.
        while (current == this.thread) {
            this.lastFrameTime = System.currentTimeMillis();

            try {
                if (FledglingMidlet.canvas.isShown()) {
                    // The counter never reaches 500: at 500 it becomes 1, so ongoing values run 1
                    // to 499.
                    ++this.frameCounter;
                    if (this.frameCounter % 500 == 0) {
                        this.frameCounter = 1;
                    }

                    // First pass handles the pending key for the current state; the second switch
                    // below advances animation and game logic.
                    switch (this.state) {
                        case 0:
                            MainMenu mainMenu = this.menu;
                            int key = this.pendingKey;
                            // Left soft key or star only discards the key; right soft key or pound
                            // returns the options, help or about screens to screen 1.
                            if (key == mainMenu.gameCanvas.leftKey
                                    || key == KEY_STAR) {
                                mainMenu.gameCanvas.pendingKey = 0;
                            } else if (key == mainMenu.gameCanvas.rightKey
                                    || key == KEY_POUND) {
                                switch (mainMenu.currentScreen) {
                                    case 2:
                                    case 3:
                                    case 4:
                                        mainMenu.showScreen(1);
                                        break;
                                }
                            } else if (key == KEY_NUM1) {
                                ;
                            } else if (key == KEY_NUM2) {
                                // Key 2 moves the selection up. With compactMenu the index wraps
                                // over 0 to 5 (0 becomes 5). Without it the continue slot 0 is
                                // skipped: 1 steps to 0, which becomes 5. On options, 0 to 2, 1 to
                                // 0, 2 to 1.
                                switch (mainMenu.currentScreen) {
                                    case 1:
                                        if (mainMenu.compactMenu) {
                                            mainMenu.menuIndex = (mainMenu.menuIndex + 5) % 6;
                                        } else {
                                            --mainMenu.menuIndex;
                                            if (mainMenu.menuIndex == 0) {
                                                mainMenu.menuIndex = 5;
                                            } else if (mainMenu.menuIndex == 6) {
                                                mainMenu.menuIndex = 5;
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (mainMenu.optionIndex == 0) {
                                            mainMenu.optionIndex = 2;
                                        } else if (mainMenu.optionIndex == 1) {
                                            mainMenu.optionIndex = 0;
                                        } else if (mainMenu.optionIndex == 2) {
                                            mainMenu.optionIndex = 1;
                                        }
                                }

                                mainMenu.gameCanvas.pendingKey = 0;
                            } else if (key == KEY_NUM8) {
                                // Key 8 moves the other way: compactMenu wraps 5 to 0; otherwise 5
                                // becomes 6, which becomes 1, so the index cycles 1 to 5. Options
                                // cycle 0, 1, 2, 0.
                                switch (mainMenu.currentScreen) {
                                    case 1:
                                        if (mainMenu.compactMenu) {
                                            mainMenu.menuIndex = (mainMenu.menuIndex + 1) % 6;
                                        } else {
                                            ++mainMenu.menuIndex;
                                            if (mainMenu.menuIndex == 6) {
                                                mainMenu.menuIndex = 1;
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (mainMenu.optionIndex == 0) {
                                            mainMenu.optionIndex = 1;
                                        } else if (mainMenu.optionIndex == 1) {
                                            mainMenu.optionIndex = 2;
                                        } else if (mainMenu.optionIndex == 2) {
                                            mainMenu.optionIndex = 0;
                                        }
                                }
                            } else if (key == KEY_NUM5) {
                                switch (mainMenu.currentScreen) {
                                    case 1:
                                        mainMenu.activateSelected();
                                        break;
                                    case 2:
                                        if (mainMenu.optionIndex == 0) {
                                            mainMenu.soundEnabled = !mainMenu.soundEnabled;
                                        } else if (mainMenu.optionIndex == 1) {
                                            mainMenu.vibrateEnabled = !mainMenu.vibrateEnabled;
                                        }
                                }
                            }

                            // The key is cleared whether or not it was handled, so each press acts
                            // at most once.
                            mainMenu.gameCanvas.pendingKey = 0;
                            this.pendingKey = 0;
                            break;
                        // Right soft key during play pauses into the menu with compactMenu on,
                        // which adds the continue button.
                        case 1:
                            if (this.pendingKey == this.rightKey) {
                                this.menu.compactMenu = true;
                                this.setState(0);
                            }

                            this.pendingKey = 0;
                            break;
                        case 4:
                            // The result screen ignores key 5 for its first 10 frames. menuChoice
                            // 0 starts a new round; any other value, including -1, returns to the
                            // full menu.
                            if (this.frameCounter > 10
                                    && this.pendingKey == KEY_NUM5) {
                                if (this.menuChoice == 0) {
                                    this.initGame();
                                } else {
                                    if (this.loseBackground != null) {
                                        this.loseBackground = null;
                                    }

                                    this.menu.compactMenu = false;
                                    this.setState(0);
                                }
                            }

                            this.pendingKey = 0;
                            break;
                        case 5:
                            // Starts play only after the hint has been visible, since paint shows
                            // it once frameCounter exceeds 20.
                            if (this.frameCounter > 20
                                    && this.pendingKey == KEY_NUM5) {
                                this.frameCounter = 0;
                                this.setState(1);
                            }

                            this.pendingKey = 0;
                    }

                    switch (this.state) {
                        case 0: {
                            MainMenu mainMenu = this.menu;
                            switch (mainMenu.currentScreen) {
                                // Splash timing: paint shows the logo for 40 frames, and after 60
                                // the logo and background references are dropped and the main
                                // screen is shown.
                                case 0:
                                    if (mainMenu.gameCanvas.frameCounter > 60) {
                                        mainMenu.logo = null;
                                        mainMenu.background = null;
                                        mainMenu.showScreen(1);
                                    }
                                default:
                            }
                            break;
                        }
                        case 1: {
                            ++this.animFrame;
                            if (this.animFrame > 20) {
                                this.animFrame = 0;
                            }

                            // When the bird in flight has landed, the next bird is reset with the
                            // negated launch speed, activated and made visible.
                            if (this.birds[this.currentBirdIndex].landed) {
                                ++this.currentBirdIndex;
                                ++this.launchCount;
                                System.out.println("currentBird:"
                                        + this.currentBirdIndex + " "
                                        + -this.launchSpeed);
                                this.birds[this.currentBirdIndex].state = 1;
                                this.birds[this.currentBirdIndex].reset(
                                        -this.launchSpeed, this.launchX
                                        - this.birdHeight);
                                this.birds[this.currentBirdIndex].active = true;
                                this.birds[this.currentBirdIndex].visible = true;
                            }

                            // Level rises on the 10th launch, then every 9 more because of the
                            // extra increment: at 10 the level becomes 2 and launchCount 11; at 20
                            // the level becomes 3 and the stick starts moving at speed 1. Levels
                            // up to 4 use speed 1, level 5 speed 2, later levels 3, and
                            // launchSpeed drops by 20 each time.
                            if (this.launchCount % 10 == 0 && this.launchCount != 0) {
                                ++this.level;
                                ++this.launchCount;
                                if (this.level >= 3) {
                                    this.stickMoving = true;
                                    if (this.level <= 4) {
                                        this.stickSpeed = 1;
                                    } else if (this.level <= 5) {
                                        this.stickSpeed = 2;
                                    } else {
                                        this.stickSpeed = 3;
                                    }
                                }

                                System.out.println("INCREASE LEVEL:"
                                        + this.level);
                                this.launchSpeed -= 20;
                            }

                            // Every bird is updated each tick, hidden ones included.
                            for (int i = 0; i < this.birds.length; ++i) {
                                this.birds[i].update();
                            }

                            // The stick oscillates between the bounds by stickSpeed per tick and
                            // reverses only after passing them. From 123 at speed 3 it reaches 165
                            // before turning, since the test is stickY > 163.
                            if (this.stickMoving) {
                                if (this.stickMovingUp) {
                                    this.stickY += this.stickSpeed;
                                    if (this.stickY > 163) {
                                        this.stickMovingUp = false;
                                    }
                                } else {
                                    this.stickY -= this.stickSpeed;
                                    if (this.stickY < 83) {
                                        this.stickMovingUp = true;
                                    }
                                }

                                this.stickTop = this.stickY - this.birdHeight;
                            }

                            // Runs after the stick moves, so landings are tested against this
                            // tick's stickTop.
                            this.checkLanding();
                            // Recycles the pool in halves: on reaching 14, birds 16 to 29 are
                            // cleared, hidden and given new random types, and bird 15 is launched.
                            // Reaching 29 does the same for 0 to 15 and restarts at 0. Both checks
                            // run in the same tick as the increment, so the index never passes 29.
                            if (this.currentBirdIndex == 14) {
                                System.out.println("Resetting Birds");

                                for (int i = 16; i < this.birds.length; ++i) {
                                    this.birds[i].landed = false;
                                    this.birds[i].scored = false;
                                    this.birds[i].visible = false;
                                    this.birds[i].hurt = false;
                                    this.birds[i].stopped = false;
                                    this.birds[i].timer = 0;
                                    this.birds[i].type = this.randomBirdType();
                                }

                                this.currentBirdIndex = 15;
                                this.birds[this.currentBirdIndex].state = 1;
                                this.birds[this.currentBirdIndex].reset(
                                        -this.launchSpeed, this.launchX
                                        - this.birdHeight);
                                this.birds[this.currentBirdIndex].active = true;
                            }

                            if (this.currentBirdIndex >= 29) {
                                System.out.println("Resetting BirdsII");

                                for (int i = 0; i < 16; ++i) {
                                    this.birds[i].landed = false;
                                    this.birds[i].scored = false;
                                    this.birds[i].visible = false;
                                    this.birds[i].hurt = false;
                                    this.birds[i].stopped = false;
                                    this.birds[i].timer = 0;
                                    this.birds[i].type = this.randomBirdType();
                                }

                                this.currentBirdIndex = 0;
                                this.birds[this.currentBirdIndex].state = 1;
                                this.birds[this.currentBirdIndex].reset(
                                        -this.launchSpeed, this.launchX
                                        - this.birdHeight);
                                this.birds[this.currentBirdIndex].active = true;
                            }

                            // aimTicks grows only while a press is held on a bird and resets to 0
                            // otherwise.
                            if (this.aiming) {
                                ++this.aimTicks;
                            } else {
                                this.aimTicks = 0;
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // Paces frames to 40 ms: if update and repaint took 12 ms, the thread sleeps
                    // 28; if they took 40 ms or more, it does not sleep.
                    this.repaint();
                    this.lastFrameTime = System.currentTimeMillis()
                            - this.lastFrameTime;
                    if (this.lastFrameTime < 40L) {
                        Thread.sleep(40L - this.lastFrameTime);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public final void paint(Graphics graphics) {
        // Clears the fixed 400 by 240 area before any mode draws over it.
        graphics.setColor(527368);
        graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        graphics.setFont(this.font);
        String text;
        switch (this.state) {
            case 0:
                // Any exception while drawing a menu screen abandons the rest of the frame.
                try {
                    MainMenu mainMenu = this.menu;
                    graphics.setFont(mainMenu.font);
                    switch (mainMenu.currentScreen) {
                        case 0:
                            // For the first 40 frames the splash is a white screen with the logo
                            // centred; after that the menu background is drawn until run switches
                            // screens at 60.
                            if (mainMenu.gameCanvas.frameCounter < 40) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, mainMenu.width, mainMenu.height);
                                graphics.drawImage(mainMenu.logo, mainMenu.width >> 1,
                                        mainMenu.height >> 1, Graphics.VCENTER
                                        | Graphics.HCENTER);
                            } else {
                                graphics.drawImage(mainMenu.background, 0, 0,
                                        Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                        case 1:
                            graphics.drawImage(mainMenu.background, 0, 0,
                                    Graphics.TOP | Graphics.LEFT);
                            // The continue button is drawn only in compactMenu, matching the press
                            // handling and key wrap that include index 0 only then.
                            if (mainMenu.compactMenu) {
                                mainMenu.continueButton.paint(graphics);
                            }
                            mainMenu.playButton.paint(graphics);
                            mainMenu.optionButton.paint(graphics);
                            mainMenu.helpButton.paint(graphics);
                            mainMenu.aboutButton.paint(graphics);
                            mainMenu.exitButton.paint(graphics);
                            break;
                        case 2:
                            graphics.drawImage(mainMenu.background, 0, 0,
                                    Graphics.TOP | Graphics.LEFT);
                            // The options title is centred on x = 300; the sound and vibration
                            // buttons shown reflect the current on or off state.
                            graphics.drawImage(mainMenu.optionTopImage, 300
                                    - (mainMenu.optionTopImage.getWidth() >> 1),
                                    57, Graphics.TOP | Graphics.LEFT);
                            if (mainMenu.soundEnabled) {
                                mainMenu.soundOnButton.paint(graphics);
                            } else {
                                mainMenu.soundOffButton.paint(graphics);
                            }
                            if (mainMenu.vibrateEnabled) {
                                mainMenu.vibrateOnButton.paint(graphics);
                            } else {
                                mainMenu.vibrateOffButton.paint(graphics);
                            }
                            mainMenu.homeButton.paint(graphics);
                            break;
                        case 3:
                            graphics.drawImage(mainMenu.background, 0, 0,
                                    Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(mainMenu.helpTopImage,
                                    (mainMenu.width >> 1)
                                    - (mainMenu.helpTopImage.getWidth() >> 1),
                                    57, Graphics.TOP | Graphics.LEFT);
                            // The help text image is clipped to the panel and drawn at the panel's
                            // scroll offset, then the clip is restored to the full menu.
                            graphics.setClip(mainMenu.helpPanel.posX,
                                    mainMenu.helpPanel.posY,
                                    mainMenu.helpPanel.width,
                                    mainMenu.helpPanel.height);
                            graphics.drawImage(mainMenu.helpTextImage,
                                    mainMenu.helpPanel.labelX,
                                    mainMenu.helpPanel.labelY,
                                    Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, mainMenu.width, mainMenu.height);
                            // Up arrow while the text is scrolled down (labelY above posY); down
                            // arrow while text remains below. Example: posY 60, text 300 tall,
                            // panel 120 tall gives the down arrow while labelY + 180 > 60, that
                            // is, while labelY > -120.
                            if (mainMenu.helpPanel.labelY < mainMenu.helpPanel.posY) {
                                graphics.drawImage(mainMenu.upArrowImage,
                                        mainMenu.width >> 1,
                                        mainMenu.height - 44,
                                        Graphics.VCENTER | Graphics.HCENTER);
                            }
                            if (mainMenu.helpPanel.labelY
                                    + (mainMenu.helpTextImage.getHeight()
                                    - mainMenu.helpPanel.height) > mainMenu.helpPanel.posY) {
                                graphics.drawImage(mainMenu.downArrowImage,
                                        mainMenu.width >> 1,
                                        mainMenu.height - 31,
                                        Graphics.TOP | Graphics.LEFT);
                            }
                            mainMenu.homeButton.paint(graphics);
                            break;
                        case 4:
                            graphics.drawImage(mainMenu.background, 0, 0,
                                    Graphics.TOP | Graphics.LEFT);
                            if (mainMenu.aboutLogo != null) {
                                graphics.drawImage(mainMenu.aboutLogo,
                                        252
                                        - (mainMenu.aboutLogo.getWidth() >> 1),
                                        55, Graphics.TOP | Graphics.LEFT);
                            }
                            mainMenu.homeButton.paint(graphics);
                    }
                    break;
                } catch (Exception ex) {
                    return;
                }
            // Play and start screen share the playfield; the start screen adds the hint only after
            // 20 frames.
            case 1:
            case 5:
                graphics.drawImage(this.background, 0, 0,
                        Graphics.TOP | Graphics.LEFT);
                if (this.state == 5 && this.frameCounter > 20) {
                    graphics.drawImage(this.hintImage, this.screenWidth >> 1,
                            this.screenHeight >> 1, Graphics.VCENTER
                            | Graphics.HCENTER);
                }

                graphics.drawImage(this.stickImage, this.screenWidth
                        - this.stickImage.getWidth(), this.stickY,
                        Graphics.TOP | Graphics.LEFT);

                // Birds paint in pool order, so higher indices draw on top. A bird in state 5 also
                // gets a grass frame picked by its timer, which must stay within 0 to 11 for the
                // 12 grass images.
                for (int i = 0; i < this.birds.length; ++i) {
                    this.birds[i].paint(graphics);
                    if (this.birds[i].state == 5 && this.birds[i].visible) {
                        graphics.drawImage(this.grassFrames[this.birds[i].timer],
                                this.birds[i].posX
                                - (this.grassFrames[0].getWidth() >> 1),
                                this.screenHeight
                                - this.grassFrames[0].getHeight(),
                                Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The score and miss counts are drawn as digits by the shared text drawer, just
                // right of their icons.
                graphics.drawImage(this.scoreIcon, 10, 6,
                        Graphics.TOP | Graphics.LEFT);
                text = "" + this.score;
                textDrawer.drawText(text, graphics, 12 + this.scoreIcon.getWidth(), 7, 0, 0);
                graphics.drawImage(this.missIcon, 165, 6, Graphics.TOP | Graphics.LEFT);
                text = "" + this.fallCount;
                textDrawer.drawText(text, graphics, 167 + this.missIcon.getWidth(), 7, 0, 0);
                this.homeButton.paint(graphics);
                break;
            // The result score is centred on x = 270, assuming 11 pixels per digit: score 42 has 2
            // digits, 22 pixels, so it starts at 259.
            case 4:
                graphics.drawImage(this.loseBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.helpedImage, 270 - (this.helpedImage.getWidth() >> 1),
                        57, Graphics.TOP | Graphics.LEFT);
                text = "" + this.score;
                textDrawer.drawText(text, graphics, 270 - (Integer.toString(this.score).length() * 11 >> 1),
                        100, 1, 1);
                this.againButton.paint(graphics);
                this.menuButton.paint(graphics);

        }

    }

    protected final void keyPressed(int keyCode) {
        // Absolute values accept soft-key codes 6 and 7 whether the device reports them as
        // positive or negative.
        if (Math.abs(keyCode) == 6) {
            this.pendingKey = this.leftKey;
        } else if (Math.abs(keyCode) == 7) {
            this.pendingKey = this.rightKey;
        } else if (keyCode == KEY_NUM2) {
            this.pendingKey = KEY_NUM2;
        } else if (keyCode == KEY_NUM4) {
            this.pendingKey = KEY_NUM4;
        } else if (keyCode == KEY_NUM5) {
            this.pendingKey = KEY_NUM5;
        } else if (keyCode == KEY_NUM6) {
            this.pendingKey = KEY_NUM6;
        } else if (keyCode == KEY_NUM8) {
            this.pendingKey = KEY_NUM8;
        } else if (keyCode == KEY_STAR) {
            this.pendingKey = KEY_STAR;
        } else if (keyCode == KEY_POUND) {
            this.pendingKey = KEY_POUND;
        } else {
            // Map game actions onto the matching number keys.
            switch (this.getGameAction(keyCode)) {
                case UP:
                    this.keyPressed(KEY_NUM2);
                    break;
                case LEFT:
                    this.keyPressed(KEY_NUM4);
                    break;
                case RIGHT:
                    this.keyPressed(KEY_NUM6);
                    break;
                case DOWN:
                    this.keyPressed(KEY_NUM8);
                    break;
                case FIRE:
                    this.keyPressed(KEY_NUM5);
            }
        }

    }

    /**
     * Play pauses into the compact menu when the canvas is hidden; other states are left as they
     * are.
     */
    protected final void hideNotify() {
        if (this.state == 1) {
            this.menu.compactMenu = true;
            this.setState(0);
        }

    }

    /**
     * Any release clears the buffer, so a key stays pending only while it is held.
     */
    protected final void keyReleased(int keyCode) {
        this.pendingKey = 0;
    }

    protected final void keyRepeated(int keyCode) {
    }

    protected final void pointerPressed(int x, int y) {
        boolean handled = false;
        MainMenu mainMenu;
        boolean pressed;
        switch (this.state) {
            case 0:
                mainMenu = this.menu;
                pressed = false;
                switch (mainMenu.currentScreen) {
                    // Buttons are tested in a fixed order and the first hit sets menuIndex:
                    // continue 0 (only in compactMenu), play 1, options 2, help 3, about 4, exit
                    // 5, the same indices the keypad cycles through.
                    case 1:
                        if (mainMenu.compactMenu && (pressed = mainMenu.continueButton.handlePress(x, y))) {
                            mainMenu.menuIndex = 0;
                        }

                        if (!pressed) {
                            if (!(pressed = mainMenu.playButton.handlePress(x, y))) {
                                if (!(pressed = mainMenu.optionButton.handlePress(x, y))) {
                                    if (!(pressed = mainMenu.helpButton.handlePress(x, y))) {
                                        if (!(pressed = mainMenu.aboutButton.handlePress(x, y))) {
                                            if (pressed = mainMenu.exitButton.handlePress(x, y)) {
                                                mainMenu.menuIndex = 5;
                                            }
                                        } else {
                                            mainMenu.menuIndex = 4;
                                        }
                                    } else {
                                        mainMenu.menuIndex = 3;
                                    }
                                } else {
                                    mainMenu.menuIndex = 2;
                                }
                            } else {
                                mainMenu.menuIndex = 1;
                            }
                        }
                        break;
                    case 2:
                        // Only the sound button matching the current setting is tested; either one
                        // selects option 0.
                        if (mainMenu.soundEnabled) {
                            if (mainMenu.soundOnButton.handlePress(x, y)) {
                                mainMenu.optionIndex = 0;
                            }
                        } else if (mainMenu.soundOffButton.handlePress(x, y)) {
                            mainMenu.optionIndex = 0;
                        }

                        if (mainMenu.vibrateEnabled) {
                            if (pressed = mainMenu.vibrateOnButton.handlePress(x, y)) {
                                mainMenu.optionIndex = 1;
                            }
                        } else if (pressed = mainMenu.vibrateOffButton.handlePress(x, y)) {
                            mainMenu.optionIndex = 1;
                        }

                        if (!pressed) {
                            pressed = mainMenu.homeButton.handlePress(x, y);
                        }
                        break;
                    case 3:
                        // A press outside the help panel but in the rightmost 30 pixels, within
                        // the panel's height, records the y that later drags scroll from.
                        if (!(pressed = mainMenu.helpPanel.handlePress(x, y))) {
                            if (x > mainMenu.width - 30 && y > mainMenu.helpPanel.posY
                                    && y < mainMenu.helpPanel.posY + mainMenu.helpPanel.height) {
                                mainMenu.helpPanel.pressY = y;
                            }
                        }

                        if (!pressed) {
                            pressed = mainMenu.homeButton.handlePress(x, y);
                        }
                        break;
                    case 4:
                        pressed = mainMenu.homeButton.handlePress(x, y);
                }
                break;
            case 1:
                // The home button takes priority. Otherwise every bird is tested and the
                // highest-index bird that is hit, landed, visible and not hurt becomes the aim
                // target.
                if (!this.homeButton.handlePress(x, y)) {
                    for (int i = 0; i < this.birds.length; ++i) {
                        if (this.birds[i].hitTest(x, y)
                                && this.birds[i].landed
                                && this.birds[i].visible
                                && !this.birds[i].hurt) {
                            this.pressedBirdIndex = i;
                            this.pressX = x;
                            this.pressY = y;
                            this.aiming = true;
                        }
                    }
                }
                break;
            case 4:
                // Result buttons ignore presses for the first 15 frames; the hit button is
                // remembered in menuChoice for run.
                if (this.frameCounter > 15) {
                    handled = this.againButton.handlePress(x, y);
                    if (!handled) {
                        handled = this.menuButton.handlePress(x, y);
                        if (handled) {
                            this.menuChoice = 1;
                        }
                    } else {
                        this.menuChoice = 0;
                    }
                }
        }

    }

    protected final void pointerReleased(int x, int y) {
        boolean handled = false;
        MainMenu mainMenu;
        boolean released;
        switch (this.state) {
            case 0:
                mainMenu = this.menu;
                released = false;
                switch (mainMenu.currentScreen) {
                    // Exit is tested first. Any button released calls activateSelected and
                    // returns, so only one action fires per release.
                    case 1:
                        if (released = mainMenu.exitButton.handleRelease(x, y)) {
                            mainMenu.activateSelected();
                            return;
                        }

                        if (mainMenu.compactMenu) {
                            released = mainMenu.continueButton.handleRelease(x, y);
                            if (released) {
                                mainMenu.activateSelected();
                                return;
                            }
                        }

                        if (!released) {
                            if (released = mainMenu.playButton.handleRelease(x, y)) {
                                mainMenu.activateSelected();
                                return;
                            }

                            if (released = mainMenu.optionButton.handleRelease(x, y)) {
                                mainMenu.activateSelected();
                                return;
                            }

                            if (released = mainMenu.helpButton.handleRelease(x, y)) {
                                mainMenu.activateSelected();
                                return;
                            }

                            if (released = mainMenu.aboutButton.handleRelease(x, y)) {
                                mainMenu.activateSelected();
                                return;
                            }
                        }
                        break;
                    case 2:
                        // A release on the shown sound or vibration button flips that option; the
                        // button then shown swaps on the next paint.
                        if (mainMenu.soundEnabled) {
                            if (mainMenu.soundOnButton.handleRelease(x, y)) {
                                mainMenu.soundEnabled = false;
                            }
                        } else if (mainMenu.soundOffButton.handleRelease(x, y)) {
                            mainMenu.soundEnabled = true;
                        }

                        if (mainMenu.vibrateEnabled) {
                            if (released = mainMenu.vibrateOnButton.handleRelease(x, y)) {
                                mainMenu.vibrateEnabled = false;
                            }
                        } else if (released = mainMenu.vibrateOffButton.handleRelease(x, y)) {
                            mainMenu.vibrateEnabled = true;
                        }

                        // Leaving options through home saves both toggles before returning to the
                        // main screen.
                        if (!released) {
                            released = mainMenu.homeButton.handleRelease(x, y);
                            if (released) {
                                MainMenu settings = mainMenu;

                                // Persist the sound and vibration options.
                                try {
                                    // The store is created if missing. The two booleans are
                                    // written as two bytes; record 1 is overwritten when any
                                    // record exists, otherwise the first record is added. Failures
                                    // are printed and the screen still changes.
                                    settings.settingsStore = RecordStore.openRecordStore("TennisSettings", true);
                                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(60);
                                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                                    dataStream.writeBoolean(settings.soundEnabled);
                                    dataStream.writeBoolean(settings.vibrateEnabled);
                                    dataStream.flush();
                                    dataStream.close();
                                    byte[] data = byteStream.toByteArray();
                                    dataStream.close();
                                    if (settings.settingsStore.getNumRecords() > 0) {
                                        settings.settingsStore.setRecord(1, data, 0, data.length);
                                    } else {
                                        settings.settingsStore.addRecord(data, 0, data.length);
                                    }

                                    settings.settingsStore.closeRecordStore();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                mainMenu.showScreen(1);
                            }
                        }
                        break;
                    case 3:
                        released = mainMenu.homeButton.handleRelease(x, y);
                        if (released) {
                            mainMenu.showScreen(1);
                        } else {
                            // A release that misses home is passed to the help panel so it can end
                            // a scroll press.
                            mainMenu.helpPanel.handleRelease(x, y);
                        }
                        break;
                    case 4:
                        released = mainMenu.homeButton.handleRelease(x, y);
                        if (released) {
                            mainMenu.showScreen(1);
                        }
                }
                break;
            case 1:
                // Any release ends aiming, whether or not a drag launched the bird.
                this.aiming = false;
                if (this.homeButton.handleRelease(x, y)) {
                    this.menu.compactMenu = true;
                    this.setState(0);
                }
                break;
            case 4:
                // After 5 frames, releasing either result button queues key 5, which run acts on
                // using menuChoice once more than 10 frames have passed.
                if (this.frameCounter > 5) {
                    handled = this.againButton.handleRelease(x, y);
                    if (handled) {
                        this.pendingKey = KEY_NUM5;
                    } else {
                        handled = this.menuButton.handleRelease(x, y);
                        if (handled) {
                            this.pendingKey = KEY_NUM5;
                        }
                    }
                }

                // With nothing queued, menuChoice becomes -1, so a later key-5 press goes to the
                // menu.
                if (this.pendingKey == 0) {
                    this.menuChoice = -1;
                }
                break;
            case 5:
                // On the start screen, any release counts as key 5; run starts play only after 20
                // frames.
                this.pendingKey = KEY_NUM5;
        }

    }

    protected final void pointerDragged(int x, int y) {
        switch (this.state) {
            case 0:
                MainMenu mainMenu = this.menu;
                // Scrolling applies only on the help screen, when the panel is scrollable and its
                // state is 1.
                if (mainMenu.currentScreen != 3 || !mainMenu.helpPanel.scrollable || mainMenu.helpPanel.state != 1) {
                    return;
                }

                // The text moves by the drag delta since the last event and is clamped to the
                // range from posY minus the hidden height up to posY. Example: posY 60, text 300,
                // panel 120 gives a range of -120 to 60.
                mainMenu.helpPanel.labelY += y - mainMenu.helpPanel.pressY;
                mainMenu.helpPanel.pressY = y;
                if (mainMenu.helpPanel.labelY > mainMenu.helpPanel.posY) {
                    mainMenu.helpPanel.labelY = mainMenu.helpPanel.posY;
                    return;
                }

                if (mainMenu.helpPanel.labelY < mainMenu.helpPanel.posY
                        - (mainMenu.helpTextImage.getHeight() - mainMenu.helpPanel.height)) {
                    mainMenu.helpPanel.labelY = mainMenu.helpPanel.posY
                            - (mainMenu.helpTextImage.getHeight() - mainMenu.helpPanel.height);
                    return;
                }
                break;
            case 1:
                if (!this.aiming) {
                    return;
                }

                // Launches only the pressed bird, only after more than one aiming tick, and only
                // if it has not scored or been hurt.
                if (this.aimTicks > 1 && this.aiming
                        && !this.birds[this.pressedBirdIndex].scored
                        && !this.birds[this.pressedBirdIndex].hurt) {
                    int startX = this.pressX;
                    int startY = this.pressY;
                    int dx = Math.abs(x - startX);
                    int dy = Math.abs(y - startY);
                    // Ratio of the shorter to the longer side in 22.10 fixed point.
                    int ratio = 0;
                    // If either side is zero the ratio stays 0, giving a pure horizontal or
                    // vertical angle after the mirroring below.
                    if (dx != 0 && dy != 0) {
                        if (dx < dy) {
                            ratio = (dx << 10) / dy;
                        } else {
                            ratio = (dy << 10) / dx;
                        }
                    }

                    int angle;
                    // Finds the first angle whose table entry is not below the ratio. The
                    // thresholds 181, 353, 544 and 772 are the entries at 10, 19, 28 and 37, so
                    // the scan starts near the answer. Example: dx 90 and dy 30 give ratio 341;
                    // the scan starts at 10 and stops at 19, whose entry is 353.
                    switch (ratio) {
                        case 0:
                            angle = ratio;
                            break;
                        case 1024:
                            angle = 45;
                            break;
                        default:
                            if (ratio < 181) {
                                angle = 1;
                            } else if (ratio < 353) {
                                angle = 10;
                            } else if (ratio < 544) {
                                angle = 19;
                            } else if (ratio < 772) {
                                angle = 28;
                            } else {
                                angle = 37;
                            }

                            while (ratio > angleTable[angle]) {
                                ++angle;
                            }
                    }

                    // These steps map the 0 to 45 result onto the full circle: a taller-than-wide
                    // drag mirrors to 90 minus the angle, a leftward drag to 180 minus it, and an
                    // upward drag to 360 minus it. Example: 60 right and 60 up gives ratio 1024,
                    // so 45, then 315.
                    if (dx < dy) {
                        angle = 90 - angle;
                    }

                    if (x < startX) {
                        angle = 180 - angle;
                    }

                    if (y < startY) {
                        angle = 360 - angle;
                    }

                    System.out.println("angle:" + angle);
                    // Only angles 1 to 59 and 276 to 359 are kept; any other angle becomes 10.
                    // Example: dx 30 and dy 90 down-right gives 19, mirrored to 71, which is
                    // replaced by 10. A pure rightward drag gives 0, also replaced.
                    if ((angle <= 275 || angle >= 360) && (angle <= 0 || angle >= 60)) {
                        angle = 10;
                    }

                    startX = this.pressX;
                    startY = this.pressY;
                    // Quadrants 0 and 2 (within 45 degrees of horizontal) divide the horizontal
                    // drag by the cosine, computed as fixedSin(90 - angle); quadrants 1 and 3
                    // divide the vertical drag by the sine. A zero divisor is replaced by 1.
                    int quadrant = (angle + 45) % 360 / 90;
                    // Example: a drag 90 right and 30 down gives angle 19, quadrant 0, so force is
                    // (90 << 14) / fixedSin(71) = 1474560 / 15491 = 95, and the bird is aimed with
                    // 95 / 9 = 10 at 19 degrees.
                    int force = quadrant != 0
                            && quadrant != 2 ? (Math.abs(((y - startY) << 14) / (fixedSin(angle) == 0 ? 1 : fixedSin(angle)))) : (Math.abs(((x - startX) << 14) / (fixedSin(90 - angle) == 0 ? 1 : fixedSin(90 - angle))));
                    System.out.println("force:" + force / 9);
                    this.birds[this.pressedBirdIndex].resetPosition();
                    this.birds[this.pressedBirdIndex].launch();
                    this.birds[this.pressedBirdIndex].aim(force / 9, angle);
                    this.aiming = false;
                }

                // The sound block runs for every drag event in play that passes the aiming check,
                // not only for one that launches a bird.
                if (this.menu.soundEnabled) {
                    try {
                        // The player is created and started on first use. Afterwards it is
                        // restarted through stop, deallocate, realize, prefetch and start only
                        // when it is not already playing; any failure skips the sound.
                        if (this.birdSound == null) {
                            this.birdSound = Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/bird.wav"), "audio/x-wav");
                            if (this.birdSound.getState() != Player.STARTED) {
                                this.birdSound.realize();
                                this.birdSound.prefetch();
                                this.birdSound.start();
                            }

                            return;
                        }

                        if (this.birdSound.getState() != Player.STARTED) {
                            this.birdSound.stop();
                            this.birdSound.deallocate();
                            this.birdSound.realize();
                            this.birdSound.prefetch();
                            this.birdSound.start();
                        }
                        return;
                    } catch (Exception ex) {
                        break;
                    }
                }
                break;
        }

    }

    private int randomBirdType() {
        // Reduces a random int by absolute value modulo 3 to pick a bird colour index for
        // birdFrames.
        return 0 + Math.abs(this.random.nextInt()) % 3;
    }

    // Sine of an angle in degrees, scaled by 16384, from the quarter-wave table.
    private static int fixedSin(int degrees) {
        // Negative inputs wrap into the circle: -30 becomes 330. Inputs above 360 are reduced,
        // while exactly 360 is left as is and handled by the last branch.
        if (degrees < 0) {
            degrees = degrees % 360 + 360;
        } else if (degrees > 360) {
            degrees %= 360;
        }

        // Mirrors the quarter-wave table: 150 reads entry 30 (8192), 200 reads entry 20 negated,
        // and 330 reads entry 30 negated (-8192); 360 returns -0, that is 0.
        if (degrees < 91) {
            return sineTable[degrees];
        } else if (degrees < 181) {
            return sineTable[180 - degrees];
        } else {
            return degrees < 271 ? -sineTable[degrees - 180] : -sineTable[360 - degrees];
        }
    }
}
