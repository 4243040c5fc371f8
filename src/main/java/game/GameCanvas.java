/*
 * Runs a portrait, 240-pixel-wide bird-throwing game on a MIDP canvas. The constructor starts one
 * thread whose run() loop reads the single buffered key in pendingKey, advances the current state
 * and repaints about every 40 ms, while the MIDP event methods only record keys, button presses
 * and drags. The int state picks the screen: 0 hands input and drawing to MenuScreen, 5 shows a
 * start hint over the play field, 1 is play, and 4 is the lose screen. setState(5) loads the play
 * images, builds thirty Projectile objects and resets score and fall count, so it must run before
 * states 5 or 1 are painted. In play, birds are brought in one after another, thrown by dragging
 * or with keys 4, 6 and 5, and score when they touch the stick on the right; integer sine and
 * tangent tables turn drag vectors into angles and forces.
 */
package game;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends BirdCanvas implements Runnable {
    public FledglingMidlet midlet;
    private Button againButton;
    private Button menuButton;
    private Button homeButton;
    private static ImageFont renderer;
    private MenuScreen menu;
    private Thread gameThread;
    private long lastFrameTime;
    /**
     * Screen selector read by run(), paint() and the pointer methods: 0 menu, 5 start hint, 1
     * play, 4 lose screen; 3 only resets frameCounter in setState.
     */
    int state;
    /**
     * Grows by two per game frame in run(). setState zeroes it so the delays in states 5 and 4
     * (above 20, 15, 10 or 5) count from entering that state; 20 is about ten frames.
     */
    private int frameCounter;
    /**
     * Key waiting for run(), zero when none. Digits keep their MIDP codes ('5' is KEY_NUM5), and soft
     * keys are stored as softKeyLeft or softKeyRight.
     */
    int pendingKey;
    private int viewWidth;
    private int viewHeight;
    /**
     * Lose-screen choice: 0 again, 1 menu, -1 after a release off both buttons, which highlights
     * neither.
     */
    private int menuSelection;
    /**
     * Coordinates for layout and hit tests; paint() refuses any real width other than 240, so
     * these match the screen.
     */
    int logicalWidth;
    int logicalHeight;
    /**
     * Internal codes for the two soft keys, kept apart from MIDP digit codes, which are 48 to 57.
     */
    int softKeyLeft;
    int softKeyRight;
    /**
     * Cycles 0 to 20 during play, one step per frame.
     */
    private byte animFrame;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Image gameBackground;
    private Image hintImage;
    private Image helpedImage;
    private Image loseBackground;
    private Player birdSound;
    private Image arrowImage;
    private Image stickImage;
    private Image scoreIcon;
    private Image fallsIcon;
    /**
     * Indexed [colour][row][frame]: three colours, three rows, five frames, except row 0, which
     * has only three frames. Filled by loadBirdImages and emptied again by startLevel.
     */
    private Image[][][] birdImages;
    private Image[] grassImages;
    /**
     * Ring of thirty birds, reused by resetting slots rather than allocating new ones.
     */
    private Projectile[] birds;
    /**
     * Counts birds that have landed; level-ups also bump it once, so the same count does not
     * trigger twice.
     */
    private int launchCount;
    /**
     * Slot of the bird now in play, 0 to 29.
     */
    private int currentBird;
    /**
     * Bird picked by pointerPressed for a drag throw.
     */
    private int selectedBird;
    private int launchY;
    /**
     * New birds are reset with an x of minus this value; it drops by 20 per level, down to at
     * least 20.
     */
    private int launchSpeed;
    private int birdHeight;
    /**
     * True from a press on a landed bird until release or a throw; run() counts frames in
     * dragTicks while it holds.
     */
    private boolean birdSelected;
    private int pressX;
    private int pressY;
    private int stickX;
    private int stickTopY;
    /**
     * Set at level 3; then run() moves the stick up and down every frame.
     */
    private boolean stickMoving;
    private boolean stickMovingUp;
    private int arrowY;
    private int arrowX;
    private int dragTicks;
    /**
     * Bird the key controls act on and the arrow is drawn above. Keys 4 and 6 step it between
     * startBirdIndex, savedBirdIndex and lastBirdIndex.
     */
    private int aimedBird;
    private int savedBirdIndex;
    private int lastBirdIndex;
    private int startBirdIndex;
    private Random random;
    // sine of 0..90 degrees, scaled by 16384
    private static short[] sinTable = new short[]{0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083, 16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384};
    // tangent of 0..45 degrees, scaled by 1024
    private static short[] angleTable = new short[]{0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024};

    /**
     * Sets up the 240 by 320 layout, creates the shared number renderer and the menu once, then
     * starts the game thread last so run() sees every field already set.
     */
    public GameCanvas(FledglingMidlet midlet) {
        this.pendingKey = 0;
        this.softKeyLeft = 6;
        this.softKeyRight = 7;
        this.random = new Random();
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.logicalWidth = 240;
        this.logicalHeight = 320;
        this.viewWidth = 240;
        this.viewHeight = 320;
        if (this.menu == null) {
            if (renderer == null) {
                renderer = new ImageFont();
            }
            this.menu = new MenuScreen(this);
        }
        // Menu images are needed first, because run() begins in state 0, the menu.
        this.menu.loadImages();
        // Only creates and prefetches the player here, since the player does not yet exist; a
        // later call starts it.
        this.playSound();
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * On the first call the player is created, realized and prefetched but not started; each later
     * call starts it unless already playing. Any failure is ignored and leaves no sound. Does
     * nothing while sound is off in the menu.
     */
    private void playSound() {
        if (this.menu.soundEnabled) {
            try {
                if (this.birdSound == null) {
                    this.birdSound = Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/bird.wav"), "audio/x-wav");
                    if (this.birdSound.getState() != Player.STARTED) {
                        this.birdSound.realize();
                        this.birdSound.prefetch();
                    }
                } else if (this.birdSound.getState() != Player.STARTED) {
                    this.birdSound.start();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Vibrates for 300 ms when the menu's vibrate option is on; errors are ignored.
     */
    public final void vibrate() {
        if (this.menu.vibrateEnabled) {
            try {
                this.midlet.display.vibrate(300);
            }
            catch (Exception ex) {
            }
        }
    }

    public final void loadContinueHint() {
        // hintImage is shared with the start hint set in initGame. Unless the held image is 529
        // pixels wide, the continue hint is loaded again, the touch variant when pointer events
        // exist. A failed load leaves the old image.
        if (hintImage == null || hintImage != null && hintImage.getWidth() != 529) {
            try {
                if (this.hasPointerEvents()) {
                    hintImage = Image.createImage("/res/touchToContinue2.png");
                } else {
                    hintImage = Image.createImage("/res/touchToContinue.png");
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Prepares a fresh game: loads the start hint unless the held hintImage is 457 pixels wide,
     * drops the lose background, then setState(5) rebuilds the level.
     */
    public final void initGame() {
        System.out.println("initGame()");
        if (hintImage == null || hintImage != null && hintImage.getWidth() != 457) {
            try {
                if (this.hasPointerEvents()) {
                    hintImage = Image.createImage("/res/touchToStart2.png");
                } else {
                    hintImage = Image.createImage("/res/touchToStart.png");
                }
            }
            catch (Exception ex) {
            }
        }
        // The lose background is loaded again on each entry to state 4, so the old one is dropped
        // here.
        if (loseBackground != null) {
            loseBackground = null;
        }
        this.setState(5);
    }

    /**
     * Loads all bird frames from the resource folders of the three colours. Row 0 of each colour
     * fills only frames 0 to 2; rows 1 and 2 fill 0 to 4, so row-0 slots 3 and 4 stay null. An
     * IOException stops the whole load and leaves later slots null.
     */
    private void loadBirdImages() {
        birdImages = new Image[3][3][5];
        try {
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    for (int k = 0; k < 5; ++k) {
                        if (i == 0) {
                            if (j == 0) {
                                if (k >= 3) continue;
                                birdImages[i][j][k] = Image.createImage("/res/bird/blue/" + j + "/" + k + ".png");
                                continue;
                            }
                            birdImages[i][j][k] = Image.createImage("/res/bird/blue/" + j + "/" + k + ".png");
                            continue;
                        }
                        if (i == 1) {
                            if (j == 0) {
                                if (k >= 3) continue;
                                birdImages[i][j][k] = Image.createImage("/res/bird/pink/" + j + "/" + k + ".png");
                                continue;
                            }
                            birdImages[i][j][k] = Image.createImage("/res/bird/pink/" + j + "/" + k + ".png");
                            continue;
                        }
                        if (i != 2) continue;
                        if (j == 0) {
                            if (k >= 3) continue;
                            birdImages[i][j][k] = Image.createImage("/res/bird/orange/" + j + "/" + k + ".png");
                            continue;
                        }
                        birdImages[i][j][k] = Image.createImage("/res/bird/orange/" + j + "/" + k + ".png");
                    }
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets level, counters, stick and aim, then builds the thirty birds. birdHeight must be read
     * before the bird images are nulled at the end, and loadBirdImages must run before each call
     * because this method empties the array.
     */
    private void startLevel() {
        this.level = 1;
        this.launchCount = 0;
        this.currentBird = 0;
        this.launchY = 135;
        this.launchSpeed = 250;
        this.birdHeight = birdImages[0][0][0].getHeight();
        // stickY, level, score and fallCount are not declared here but are used as plain fields
        // throughout.
        this.stickY = 196;
        this.stickX = this.logicalWidth - stickImage.getWidth();
        // The stick's hit band begins one bird height above its top edge.
        this.stickTopY = this.stickY - this.birdHeight;
        this.stickMoving = false;
        this.stickMovingUp = true;
        this.arrowY = -50;
        this.arrowX = -50;
        this.startBirdIndex = 0;
        this.savedBirdIndex = 0;
        this.lastBirdIndex = 0;
        this.aimedBird = this.savedBirdIndex;
        this.birds = new Projectile[30];
        for (int i = 0; i < this.birds.length; ++i) {
            // Only slot 0 starts visible, with type 1; the rest are hidden with a random type from
            // 0 to 2.
            if (i == 0) {
                this.birds[i] = new Projectile(this, this.launchY - this.birdHeight, true, 1);
                this.birds[i].visible = true;
            } else {
                this.birds[i] = new Projectile(this, this.launchY - this.birdHeight, false, this.randomBirdType());
                this.birds[i].visible = false;
            }
            this.birds[i].landed = false;
            this.birds[i].hurt = false;
            this.birds[i].scored = false;
            this.birds[i].stopped = false;
            this.birds[i].timer = 0;
        }
        // Hands each bird the frames of its own colour, one row per pass, with row and frame
        // numbers; row 0 passes only frames 0 to 2 because the rest are null.
        for (int l = 0; l < 3; ++l) {
            for (int j = 0; j < 5; ++j) {
                for (int i = 0; i < this.birds.length; ++i) {
                    if (l == 0) {
                        if (j < 3) {
                            this.birds[i].setSprite(birdImages[this.birds[i].type][l][j], null, null, l, j);
                        }
                    } else if (l == 1) {
                        this.birds[i].setSprite(null, birdImages[this.birds[i].type][l][j], null, l, j);
                    } else if (l == 2) {
                        this.birds[i].setSprite(null, null, birdImages[this.birds[i].type][l][j], l, j);
                    }
                }
            }
        }
        // Drops the shared references once every bird has been given its frames.
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                for (int k = 0; k < 5; ++k) {
                    birdImages[i][j][k] = null;
                }
            }
        }
        for (int i = 0; i < this.birds.length; ++i) {
            this.birds[i].placeSprite();
        }
    }

    /**
     * Marks every bird that overlaps the stick. It touches when its horizontal centre reaches
     * stickX - 5, its left edge is before logicalWidth - 5, and its bottom lies strictly between
     * stickTopY + height/2 and stickY. With stickY 196 and a 30-pixel bird, the bottom must be in
     * 182 to 195. A visible bird scores only once thanks to scored, but its state is set to 3 on
     * every overlapping frame.
     */
    private void checkStickHits() {
        for (int i = 0; i < this.birds.length; ++i) {
            if (this.birds[i].posX + (this.birds[i].width >> 1) < this.stickX - 5 || this.birds[i].posX >= this.logicalWidth - 5 || this.birds[i].posY + this.birds[i].height <= this.stickTopY + this.birds[i].height / 2 || this.birds[i].posY + this.birds[i].height >= this.stickY) continue;
            if (!this.birds[i].scored && this.birds[i].visible) {
                ++this.score;
                this.birds[i].scored = true;
            }
            this.birds[i].state = 3;
            this.birds[i].placeSprite();
        }
    }

    /**
     * Runs the entry work for the new state and stores it last, so run() and paint() never see the
     * new state before its images exist.
     */
    public final void setState(int newState) {
        switch (newState) {
            case 0: {
                this.menu.setState(1);
                break;
            }
            // Entering the start hint frees the menu images, loads play images once (the
            // gameBackground null check guards the whole group), reloads bird frames because
            // startLevel empties them, then resets the counters and clears any buffered key.
            case 5: {
                this.menu.releaseImages();
                if (homeButton == null) {
                    homeButton = new Button(this.logicalWidth - 60, this.logicalHeight - 28, "/res/home0.png", "/res/home1.png");
                }
                if (gameBackground == null) {
                    try {
                        gameBackground = Image.createImage("/res/gameBg.jpg");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    grassImages = new Image[12];
                    try {
                        for (int i = 0; i < 12; ++i) {
                            grassImages[i] = Image.createImage("/res/grass/" + i + ".png");
                        }
                        arrowImage = Image.createImage("/res/arrow.png");
                        stickImage = Image.createImage("/res/stick.png");
                        scoreIcon = Image.createImage("/res/score.png");
                        fallsIcon = Image.createImage("/res/falls.png");
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                this.loadBirdImages();
                this.startLevel();
                this.score = 0;
                // Fall count starts at five.
                this.fallCount = 5;
                this.frameCounter = 0;
                this.pendingKey = 0;
                break;
            }
            // Loads the lose images on each entry; the buttons are built once and centred
            // horizontally at y 140 and 175.
            case 4: {
                try {
                    loseBackground = Image.createImage("/res/loseBg.png");
                    helpedImage = Image.createImage("/res/helped.png");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (againButton == null) {
                    againButton = new Button(0, 0, "/res/again0.png", "/res/again1.png");
                    menuButton = new Button(0, 0, "/res/menu0.png", "/res/menu1.png");
                    againButton.setPosition((this.logicalWidth >> 1) - (againButton.width >> 1), 140);
                    menuButton.setPosition((this.logicalWidth >> 1) - (menuButton.width >> 1), 175);
                }
                this.frameCounter = 0;
                break;
            }
            case 3: {
                this.frameCounter = 0;
            }
        }
        this.state = newState;
    }

    public static void openStoreUrl() {
        try {
            String url = null;
            try {
                url = (String)((Vector)null).elementAt(1);
            }
            catch (Exception ex) {
            }
            if (url != null && !url.equals("")) {
                boolean shouldClose = FledglingMidlet.instance.platformRequest(url);
                System.out.println("platformRequest - the midlet should be close? " + shouldClose);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * One pass per frame: handle the buffered key for the current state, then advance that state,
     * repaint, and sleep so a frame takes at least 40 ms. Logic advances only when the width is
     * 240 and the canvas is shown; repaint still runs otherwise. Any exception is printed and the
     * loop goes on with the next frame.
     */
    @Override
    public final void run() {
        Thread thisThread = Thread.currentThread();
        // The loop ends once gameThread no longer refers to this thread.
        while (thisThread == this.gameThread) {
            this.lastFrameTime = System.currentTimeMillis();
            try {
                if (this.getWidth() == 240 && FledglingMidlet.canvas.isShown()) {
                    this.frameCounter += 2;
                    // Wraps the counter at multiples of 500: from 0 it goes 2, 4, ... 500, then 1.
                    if (this.frameCounter % 500 == 0) {
                        this.frameCounter = 1;
                    }
                    // Input step. Every branch clears pendingKey, so one key press acts in at most
                    // one frame.
                    switch (this.state) {
                        case 0: {
                            this.menu.onKey(this.pendingKey);
                            this.pendingKey = 0;
                            break;
                        }
                        case 5: {
                            // Ignores the start key for the first ten or so frames so the hint can
                            // be seen; a pointer release in state 5 also arrives here as KEY_NUM5.
                            if (this.frameCounter > 20 && this.pendingKey == KEY_NUM5) {
                                this.frameCounter = 0;
                                this.setState(1);
                            }
                            this.pendingKey = 0;
                            break;
                        }
                        case 1: {
                            // Right soft key pauses play and opens the menu with its continue
                            // entry.
                            if (this.pendingKey == this.softKeyRight) {
                                this.menu.subMenuOpen = true;
                                this.setState(0);
                            } else if (this.pendingKey == KEY_NUM4) {
                                // Key aiming is used only on devices without pointer drag events;
                                // there the arrow moves from the start slot to the saved slot to
                                // the last slot, and key 6 goes back the other way.
                                if (!this.hasPointerMotionEvents()) {
                                    if (this.aimedBird == this.startBirdIndex && !this.birds[this.aimedBird].scored && this.birds[this.savedBirdIndex].visible) {
                                        this.aimedBird = this.savedBirdIndex;
                                    } else if (this.aimedBird == this.savedBirdIndex && !this.birds[this.aimedBird].scored && this.birds[this.lastBirdIndex].visible) {
                                        this.aimedBird = this.lastBirdIndex;
                                    }
                                }
                            } else if (this.pendingKey == KEY_NUM6) {
                                if (!this.hasPointerMotionEvents()) {
                                    if (this.aimedBird == this.lastBirdIndex && !this.birds[this.aimedBird].scored && this.birds[this.savedBirdIndex].visible) {
                                        this.aimedBird = this.savedBirdIndex;
                                    } else if (this.aimedBird == this.savedBirdIndex && !this.birds[this.aimedBird].scored && this.birds[this.startBirdIndex].visible) {
                                        this.aimedBird = this.startBirdIndex;
                                    }
                                }
                            } else if (this.pendingKey == KEY_NUM5 && !this.hasPointerMotionEvents() && !this.birds[this.aimedBird].scored && this.birds[this.aimedBird].visible && this.birds[this.aimedBird].landed) {
                                this.birds[this.aimedBird].resetPosition();
                                this.birds[this.aimedBird].launch();
                                this.birds[this.aimedBird].aim(10, 315);
                                this.playSound();
                            }
                            this.pendingKey = 0;
                            break;
                        }
                        case 4: {
                            // Waits more than five frames after entering the lose screen before
                            // reading keys.
                            if (this.frameCounter > 10) {
                                if (this.pendingKey == KEY_NUM5) {
                                    // Pointer releases on the buttons also send KEY_NUM5, so the
                                    // choice made by the press is acted on here.
                                    if (menuSelection == 0) {
                                        this.initGame();
                                    } else if (menuSelection == 1) {
                                        if (loseBackground != null) {
                                            loseBackground = null;
                                        }
                                        this.menu.subMenuOpen = false;
                                        this.setState(0);
                                    } else {
                                        GameCanvas.openStoreUrl();
                                    }
                                } else if (this.pendingKey == KEY_NUM2) {
                                    // Keys 2 and 8 both toggle between 0 and 1; from -1, key 2
                                    // gives 1 and key 8 gives 0.
                                    if (menuSelection > 0) {
                                        --menuSelection;
                                    } else {
                                        menuSelection = 1;
                                    }
                                } else if (this.pendingKey == KEY_NUM8) {
                                    if (menuSelection <= 0) {
                                        ++menuSelection;
                                    } else {
                                        menuSelection = 0;
                                    }
                                }
                            }
                            this.pendingKey = 0;
                        }
                    }
                    // Simulation step for the state after input was handled.
                    switch (this.state) {
                        case 0: {
                            MenuScreen menuScreen = this.menu;
                            // leave the splash screen after a short delay
                            if (menuScreen.state == 0 && this.frameCounter > 60) {
                                // Drops the splash images so they can be reclaimed before the main
                                // menu is shown.
                                menuScreen.logoImage = null;
                                menuScreen.bgImage = null;
                                menuScreen.setState(1);
                            }
                            break;
                        }
                        case 1: {
                            ++this.animFrame;
                            if (this.animFrame > 20) {
                                this.animFrame = 0;
                            }
                            // The aim arrow sits just above the aimed bird, 8 pixels in from its
                            // left edge.
                            this.arrowX = this.birds[this.aimedBird].posX + 8;
                            this.arrowY = this.birds[this.aimedBird].posY - arrowImage.getHeight();
                            // When the last slot was reached in the previous frame, slot 0 is made
                            // the next bird, hidden for now, and the aim moves to slot 29.
                            if (this.currentBird >= 29) {
                                this.currentBird = 0;
                                this.birds[this.currentBird].state = 1;
                                this.birds[this.currentBird].reset(-this.launchSpeed, this.launchY - this.birdHeight);
                                this.birds[this.currentBird].scored = false;
                                this.birds[this.currentBird].active = true;
                                this.birds[this.currentBird].visible = false;
                                this.aimedBird = 29;
                            }
                            // A landed bird lets the next slot come in: the counters advance,
                            // lastBirdIndex follows, and the new bird is reset at x =
                            // -launchSpeed, one bird height above launchY.
                            if (this.birds[this.currentBird].landed) {
                                ++this.currentBird;
                                ++this.launchCount;
                                this.lastBirdIndex = this.currentBird;
                                System.out.println("currentBird:" + this.currentBird + " " + -this.launchSpeed);
                                this.birds[this.currentBird].state = 1;
                                this.birds[this.currentBird].reset(-this.launchSpeed, this.launchY - this.birdHeight);
                                this.birds[this.currentBird].scored = false;
                                this.birds[this.currentBird].active = true;
                                this.birds[this.currentBird].visible = true;
                            }
                            if (this.hasPointerEvents()) {
                                // Levels rise every 7 landings with pointer events and every 5
                                // without. The extra ++launchCount keeps the same count from
                                // firing again next frame; with 7, counts 7 and 14 trigger, 14
                                // being reached six landings after 8. Speed goes 250, 230, ... 30,
                                // then stays at 20.
                                if (this.launchCount % 7 == 0 && this.launchCount != 0) {
                                    ++this.level;
                                    ++this.launchCount;
                                    if (this.level == 3) {
                                        this.stickMoving = true;
                                    }
                                    System.out.println("INCREASE LEVEL:" + this.level);
                                    this.launchSpeed -= 20;
                                    if (this.launchSpeed < 20) {
                                        this.launchSpeed = 20;
                                    }
                                }
                            } else if (this.launchCount % 5 == 0 && this.launchCount != 0) {
                                ++this.level;
                                ++this.launchCount;
                                if (this.level == 3) {
                                    this.stickMoving = true;
                                }
                                System.out.println("INCREASE LEVEL:" + this.level);
                                this.launchSpeed -= 20;
                                if (this.launchSpeed < 20) {
                                    this.launchSpeed = 20;
                                }
                            }
                            // Every bird is updated each frame, hidden ones included.
                            for (int i = 0; i < this.birds.length; ++i) {
                                this.birds[i].update();
                            }
                            // Once the aimed bird passes x 140 (100 pixels before the right edge),
                            // the start slot follows the saved slot.
                            if (this.birds[this.aimedBird].posX > this.logicalWidth - 100) {
                                this.startBirdIndex = this.savedBirdIndex;
                            }
                            // While stickMovingUp is true, stickY grows by one per frame until it
                            // passes 236, then shrinks until it drops below 86. The hit band moves
                            // with it.
                            if (this.stickMoving) {
                                if (this.stickMovingUp) {
                                    ++this.stickY;
                                    if (this.stickY > 236) {
                                        this.stickMovingUp = false;
                                    }
                                } else {
                                    --this.stickY;
                                    if (this.stickY < 86) {
                                        this.stickMovingUp = true;
                                    }
                                }
                                this.stickTopY = this.stickY - this.birdHeight;
                            }
                            this.checkStickHits();
                            // The two halves of the ring are refilled alternately: at slot 14,
                            // slots 15 to 29 are cleared and given new random types, and when slot
                            // 29 is reached, slots 0 to 15 are.
                            if (this.currentBird == 14) {
                                System.out.println("Resetting Birds");
                                for (int i = 15; i < this.birds.length; ++i) {
                                    this.birds[i].landed = false;
                                    this.birds[i].scored = false;
                                    this.birds[i].visible = false;
                                    this.birds[i].hurt = false;
                                    this.birds[i].stopped = false;
                                    this.birds[i].timer = 0;
                                    this.birds[i].type = this.randomBirdType();
                                }
                                this.currentBird = 14;
                            }
                            if (this.currentBird >= 29) {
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
                                this.currentBird = 29;
                            }
                            // dragTicks counts frames since a bird was picked; pointerDragged
                            // waits until it exceeds 1 before a drag can throw.
                            if (this.birdSelected) {
                                ++this.dragTicks;
                                break;
                            }
                            this.dragTicks = 0;
                            break;
                        }
                    }
                }
                this.repaint();
                this.lastFrameTime = System.currentTimeMillis() - this.lastFrameTime;
                if (this.lastFrameTime < 40L) {
                    Thread.sleep(40L - this.lastFrameTime);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Makes the most recently brought-in bird the saved one and points the aim at it.
     */
    public final void selectSavedBird() {
        this.savedBirdIndex = this.lastBirdIndex;
        this.aimedBird = this.savedBirdIndex;
    }

    /**
     * Points the aim back at the saved bird.
     */
    public final void restoreAim() {
        this.aimedBird = this.savedBirdIndex;
    }

    /**
     * Draws the screen for the current state. Any width other than 240 gets only a message asking
     * for portrait view.
     */
    @Override
    public final void paint(Graphics g) {
        if (this.getWidth() != 240) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 320, 320);
            g.setColor(0);
            g.setFont(TextWrapper.mediumFont);
            TextWrapper.drawWrappedText("Landscape view is not supported. Please switch back to Portrait view.", g, (this.getHeight() >> 1) - 20, this.getWidth() - 20);
            return;
        }
        // Clears the whole view before each state draws its own background.
        g.setColor(527368);
        g.fillRect(0, 0, this.viewWidth, this.viewHeight);
        g.setFont(this.font);
        switch (this.state) {
            // Menu drawing follows MenuScreen.state: 0 splash, 1 main list, 2 options, 3 help, 4
            // about. Any exception here ends painting for this frame without a message.
            case 0: {
                try {
                    MenuScreen menuScreen = this.menu;
                    g.setFont(menuScreen.font);
                    switch (menuScreen.state) {
                        case 0: {
                            // The white logo page shows for the first twenty or so frames; after
                            // that the menu background shows until run() switches the menu on.
                            if (this.frameCounter < 40) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, menuScreen.screenWidth, menuScreen.screenHeight);
                                g.drawImage(menuScreen.logoImage, menuScreen.screenWidth >> 1, menuScreen.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                                return;
                            }
                            g.drawImage(menuScreen.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        case 1: {
                            g.drawImage(menuScreen.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            if (menuScreen.subMenuOpen) {
                                menuScreen.continueButton.paint(g);
                            }
                            menuScreen.playButton.paint(g);
                            menuScreen.optionButton.paint(g);
                            menuScreen.helpButton.paint(g);
                            menuScreen.aboutButton.paint(g);
                            menuScreen.exitButton.paint(g);
                            // redraw the selected entry in its highlighted state
                            switch (menuScreen.menuIndex) {
                                case 0: {
                                    if (menuScreen.subMenuOpen && menuScreen.continueButton.state == 0) {
                                        menuScreen.continueButton.state = 1;
                                        menuScreen.continueButton.paint(g);
                                        menuScreen.continueButton.state = 0;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (menuScreen.playButton.state == 0) {
                                        menuScreen.playButton.state = 1;
                                        menuScreen.playButton.paint(g);
                                        menuScreen.playButton.state = 0;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (menuScreen.optionButton.state == 0) {
                                        menuScreen.optionButton.state = 1;
                                        menuScreen.optionButton.paint(g);
                                        menuScreen.optionButton.state = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (menuScreen.helpButton.state == 0) {
                                        menuScreen.helpButton.state = 1;
                                        menuScreen.helpButton.paint(g);
                                        menuScreen.helpButton.state = 0;
                                    }
                                    break;
                                }
                                case 4: {
                                    if (menuScreen.aboutButton.state == 0) {
                                        menuScreen.aboutButton.state = 1;
                                        menuScreen.aboutButton.paint(g);
                                        menuScreen.aboutButton.state = 0;
                                    }
                                    break;
                                }
                                case 5: {
                                    if (menuScreen.exitButton.state == 0) {
                                        menuScreen.exitButton.state = 1;
                                        menuScreen.exitButton.paint(g);
                                        menuScreen.exitButton.state = 0;
                                    }
                                    break;
                                }
                            }
                            return;
                        }
                        case 2: {
                            g.drawImage(menuScreen.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            // 120 is the horizontal centre of the 240-pixel screen.
                            g.drawImage(menuScreen.optionTopImage, 120 - (menuScreen.optionTopImage.getWidth() >> 1), 80, Graphics.TOP | Graphics.LEFT);
                            if (menuScreen.soundEnabled) {
                                menuScreen.soundOnButton.paint(g);
                            } else {
                                menuScreen.soundOffButton.paint(g);
                            }
                            if (menuScreen.vibrateEnabled) {
                                menuScreen.vibrateOnButton.paint(g);
                            } else {
                                menuScreen.vibrateOffButton.paint(g);
                            }
                            if (menuScreen.optionIndex == 0) {
                                if (menuScreen.soundEnabled) {
                                    if (menuScreen.soundOnButton.state == 0) {
                                        menuScreen.soundOnButton.state = 1;
                                        menuScreen.soundOnButton.paint(g);
                                        menuScreen.soundOnButton.state = 0;
                                    }
                                } else if (menuScreen.soundOffButton.state == 0) {
                                    menuScreen.soundOffButton.state = 1;
                                    menuScreen.soundOffButton.paint(g);
                                    menuScreen.soundOffButton.state = 0;
                                }
                            } else if (menuScreen.optionIndex == 1) {
                                if (menuScreen.vibrateEnabled) {
                                    if (menuScreen.vibrateOnButton.state == 0) {
                                        menuScreen.vibrateOnButton.state = 1;
                                        menuScreen.vibrateOnButton.paint(g);
                                        menuScreen.vibrateOnButton.state = 0;
                                    }
                                } else if (menuScreen.vibrateOffButton.state == 0) {
                                    menuScreen.vibrateOffButton.state = 1;
                                    menuScreen.vibrateOffButton.paint(g);
                                    menuScreen.vibrateOffButton.state = 0;
                                }
                            }
                            menuScreen.homeButton.paint(g);
                            return;
                        }
                        case 3: {
                            g.drawImage(menuScreen.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(menuScreen.helpTopImage, (menuScreen.screenWidth >> 1) - (menuScreen.helpTopImage.getWidth() >> 1), 56, Graphics.TOP | Graphics.LEFT);
                            // The help text is drawn inside the panel's clip and moved by labelY;
                            // the clip is then restored to the full screen.
                            g.setClip(menuScreen.helpPanel.posX, menuScreen.helpPanel.posY, menuScreen.helpPanel.width, menuScreen.helpPanel.height);
                            g.drawImage(menuScreen.helpTextImage, menuScreen.helpPanel.labelX, menuScreen.helpPanel.labelY, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, menuScreen.screenWidth, menuScreen.screenHeight);
                            // Up arrow when the text has been scrolled up past the panel top; down
                            // arrow while text remains below. With posY 80, panel 150 and text 400
                            // tall, labelY can range from -170 to 80.
                            if (menuScreen.helpPanel.labelY < menuScreen.helpPanel.posY) {
                                g.drawImage(menuScreen.upArrowImage, menuScreen.screenWidth >> 1, menuScreen.screenHeight - 44, Graphics.VCENTER | Graphics.HCENTER);
                            }
                            if (menuScreen.helpPanel.labelY + (menuScreen.helpTextImage.getHeight() - menuScreen.helpPanel.height) > menuScreen.helpPanel.posY) {
                                g.drawImage(menuScreen.downArrowImage, menuScreen.screenWidth >> 1, menuScreen.screenHeight - 31, Graphics.TOP | Graphics.LEFT);
                            }
                            menuScreen.homeButton.paint(g);
                            return;
                        }
                        case 4: {
                            g.drawImage(menuScreen.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            if (menuScreen.aboutImage != null) {
                                g.drawImage(menuScreen.aboutImage, 120 - (menuScreen.aboutImage.getWidth() >> 1), 60, Graphics.TOP | Graphics.LEFT);
                            }
                            menuScreen.homeButton.paint(g);
                            break;
                        }
                    }
                    return;
                }
                catch (Exception ex) {
                    return;
                }
            }
            // The start hint and play share one scene; in state 5 the hint is drawn over it once
            // frameCounter is above 20.
            case 5:
            case 1: {
                g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (this.state == 5 && this.frameCounter > 20) {
                    g.drawImage(hintImage, this.logicalWidth >> 1, this.logicalHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }
                g.drawImage(stickImage, this.logicalWidth - stickImage.getWidth(), this.stickY, Graphics.TOP | Graphics.LEFT);
                // The aim arrow is drawn only where keys aim, that is without pointer drag events.
                if (!this.hasPointerMotionEvents()) {
                    g.drawImage(arrowImage, this.arrowX, this.arrowY, Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < this.birds.length; ++i) {
                    this.birds[i].paint(g);
                    // A visible bird in its state 5 gets grass drawn over it at the bottom of the
                    // screen, with timer as the frame into the twelve grass images, so timer must
                    // stay within 0 to 11.
                    if (this.birds[i].state != 5 || !this.birds[i].visible) continue;
                    g.drawImage(grassImages[this.birds[i].timer], this.birds[i].posX - (grassImages[0].getWidth() >> 1), this.logicalHeight - grassImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                // Heads-up display: score at the left and fall count from x 162, each number drawn
                // just right of its icon.
                g.drawImage(scoreIcon, 10, 6, Graphics.TOP | Graphics.LEFT);
                renderer.drawNumberString("" + this.score, g, 12 + scoreIcon.getWidth(), 7, 0, 0);
                g.drawImage(fallsIcon, 162, 6, Graphics.TOP | Graphics.LEFT);
                renderer.drawNumberString("" + this.fallCount, g, 164 + fallsIcon.getWidth(), 7, 0, 0);
                homeButton.paint(g);
                break;
            }
            case 4: {
                g.drawImage(loseBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(helpedImage, 120 - (helpedImage.getWidth() >> 1), 57, Graphics.TOP | Graphics.LEFT);
                // The x position is moved by half the digit count of the score.
                renderer.drawNumberString("" + this.score, g, 120 - (Integer.toString(this.score).length() >> 1), 103, 1, 1);
                againButton.paint(g);
                menuButton.paint(g);
                // Highlights the selected button; -1 highlights neither.
                switch (menuSelection) {
                    case 0: {
                        if (againButton.state != 0) break;
                        againButton.state = 1;
                        againButton.paint(g);
                        againButton.state = 0;
                        break;
                    }
                    case 1: {
                        if (menuButton.state != 0) break;
                        menuButton.state = 1;
                        menuButton.paint(g);
                        menuButton.state = 0;
                    }
                }
            }
        }
    }

    @Override
    protected final void keyPressed(int keyCode) {
        if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
            this.pendingKey = this.softKeyLeft;
            return;
        }
        if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
            this.pendingKey = this.softKeyRight;
            return;
        }
        // Digits keep their MIDP codes. Only the latest key is kept.
        if (keyCode == KEY_NUM2) {
            this.pendingKey = KEY_NUM2;
            return;
        }
        if (keyCode == KEY_NUM4) {
            this.pendingKey = KEY_NUM4;
            return;
        }
        if (keyCode == KEY_NUM5) {
            this.pendingKey = KEY_NUM5;
            return;
        }
        if (keyCode == KEY_NUM6) {
            this.pendingKey = KEY_NUM6;
            return;
        }
        if (keyCode == KEY_NUM8) {
            this.pendingKey = KEY_NUM8;
            return;
        }
        if (keyCode == KEY_STAR) {
            this.pendingKey = this.softKeyLeft;
            return;
        }
        if (keyCode == KEY_POUND) {
            this.pendingKey = this.softKeyRight;
            return;
        }
        if (keyCode == 103 || keyCode == 71) {
            this.pendingKey = KEY_NUM5;
            return;
        }
        if (keyCode == 112 || keyCode == 80) {
            this.pendingKey = this.softKeyRight;
            return;
        }
        if (keyCode == 113 || keyCode == 81) {
            this.pendingKey = this.softKeyLeft;
            return;
        }
        // Direction and fire actions become digits so run() only tests digit codes.
        switch (this.getGameAction(keyCode)) {
            case UP: {
                this.pendingKey = KEY_NUM2;
                break;
            }
            case LEFT: {
                this.pendingKey = KEY_NUM4;
                break;
            }
            case RIGHT: {
                this.pendingKey = KEY_NUM6;
                break;
            }
            case DOWN: {
                this.pendingKey = KEY_NUM8;
                break;
            }
            case FIRE: {
                this.pendingKey = KEY_NUM5;
            }
        }
    }

    @Override
    protected final void hideNotify() {
        if (this.state == 1) {
            this.menu.subMenuOpen = true;
            this.setState(0);
        }
    }

    /**
     * Clearing on release means run() acts on a key only if it is still held when the next frame
     * starts.
     */
    @Override
    protected final void keyReleased(int keyCode) {
        this.pendingKey = 0;
    }

    @Override
    protected final void keyRepeated(int i) {
    }

    /**
     * Presses only select: menu and lose-screen buttons record an index that the release then acts
     * on, and in play a press on a bird arms a drag throw.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        switch (this.state) {
            case 0: {
                MenuScreen menuScreen = this.menu;
                boolean handled = false;
                switch (menuScreen.state) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        // The continue entry is checked first and only while shown; a hit on it
                        // skips the other entries.
                        if (menuScreen.subMenuOpen && (handled = menuScreen.continueButton.handlePress(x, y))) {
                            menuScreen.menuIndex = 0;
                        }
                        if (!handled) {
                            if (menuScreen.playButton.handlePress(x, y)) {
                                menuScreen.menuIndex = 1;
                                return;
                            }
                            if (menuScreen.optionButton.handlePress(x, y)) {
                                menuScreen.menuIndex = 2;
                                return;
                            }
                            if (menuScreen.helpButton.handlePress(x, y)) {
                                menuScreen.menuIndex = 3;
                                return;
                            }
                            if (menuScreen.aboutButton.handlePress(x, y)) {
                                menuScreen.menuIndex = 4;
                                return;
                            }
                            if (menuScreen.exitButton.handlePress(x, y)) {
                                menuScreen.menuIndex = 5;
                                return;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (menuScreen.soundEnabled) {
                            if (menuScreen.soundOnButton.handlePress(x, y)) {
                                menuScreen.optionIndex = 0;
                            }
                        } else if (menuScreen.soundOffButton.handlePress(x, y)) {
                            menuScreen.optionIndex = 0;
                        }
                        if (menuScreen.vibrateEnabled) {
                            if (handled = menuScreen.vibrateOnButton.handlePress(x, y)) {
                                menuScreen.optionIndex = 1;
                            }
                        } else if (handled = menuScreen.vibrateOffButton.handlePress(x, y)) {
                            menuScreen.optionIndex = 1;
                        }
                        if (!handled) {
                            menuScreen.homeButton.handlePress(x, y);
                        }
                        break;
                    }
                    case 3: {
                        handled = menuScreen.helpPanel.handlePress(x, y);
                        // a press in the scroll strip on the right starts a drag
                        if (!handled && x > menuScreen.screenWidth - 30 && y > menuScreen.helpPanel.posY && y < menuScreen.helpPanel.posY + menuScreen.helpPanel.height) {
                            menuScreen.helpPanel.pressY = y;
                        }
                        if (!handled) {
                            menuScreen.homeButton.handlePress(x, y);
                        }
                        break;
                    }
                    case 4: {
                        menuScreen.homeButton.handlePress(x, y);
                        break;
                    }
                }
                return;
            }
            case 1: {
                // The home button takes the press first. Otherwise every bird under the pointer
                // that has landed, is visible and is unhurt is taken, and the loop does not stop,
                // so the highest such slot wins.
                if (!homeButton.handlePress(x, y)) {
                    for (int i = 0; i < this.birds.length; ++i) {
                        if (!this.birds[i].hitTest(x, y) || !this.birds[i].landed || !this.birds[i].visible || this.birds[i].hurt) continue;
                        this.selectedBird = i;
                        this.pressX = x;
                        this.pressY = y;
                        this.birdSelected = true;
                    }
                }
                break;
            }
            case 4: {
                // Presses are ignored until frameCounter exceeds 15 on the lose screen.
                if (this.frameCounter > 15) {
                    if (againButton.handlePress(x, y)) {
                        menuSelection = 0;
                        break;
                    }
                    if (menuButton.handlePress(x, y)) {
                        menuSelection = 1;
                    }
                }
                break;
            }
            case 5: {
                break;
            }
        }
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        switch (this.state) {
            case 0: {
                MenuScreen menu = this.menu;
                boolean handled;
                switch (menu.state) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        // Exit is checked first and returns straight away.
                        if (handled = menu.exitButton.handleRelease(x, y)) {
                            menu.activateSelected();
                            return;
                        }
                        if (menu.subMenuOpen && (handled = menu.continueButton.handleRelease(x, y))) {
                            menu.activateSelected();
                        }
                        if (!handled) {
                            if (menu.playButton.handleRelease(x, y)) {
                                menu.activateSelected();
                                return;
                            }
                            if (menu.optionButton.handleRelease(x, y)) {
                                menu.activateSelected();
                                return;
                            }
                            if (menu.helpButton.handleRelease(x, y)) {
                                menu.activateSelected();
                                return;
                            }
                            if (menu.aboutButton.handleRelease(x, y)) {
                                menu.activateSelected();
                                return;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Releasing on the shown sound button flips the setting; the button drawn
                        // next follows the new value.
                        if (menu.soundEnabled ? menu.soundOnButton.handleRelease(x, y) : menu.soundOffButton.handleRelease(x, y)) {
                            menu.soundEnabled = !menu.soundEnabled;
                        }
                        if (menu.vibrateEnabled) {
                            if (handled = menu.vibrateOnButton.handleRelease(x, y)) {
                                menu.vibrateEnabled = false;
                            }
                        } else if (handled = menu.vibrateOffButton.handleRelease(x, y)) {
                            menu.vibrateEnabled = true;
                        }
                        // Leaving options saves the settings and returns to the main list.
                        if (!handled && menu.homeButton.handleRelease(x, y)) {
                            menu.saveSettings();
                            menu.setState(1);
                            return;
                        }
                        break;
                    }
                    case 3: {
                        if (menu.homeButton.handleRelease(x, y)) {
                            menu.setState(1);
                            return;
                        }
                        menu.helpPanel.handleRelease(x, y);
                        return;
                    }
                    case 4: {
                        if (menu.homeButton.handleRelease(x, y)) {
                            menu.setState(1);
                        }
                        break;
                    }
                }
                return;
            }
            case 1: {
                // Any release in play ends a pending drag, so a throw must happen while the
                // pointer is still down.
                this.birdSelected = false;
                if (homeButton.handleRelease(x, y)) {
                    this.menu.subMenuOpen = true;
                    this.setState(0);
                }
                break;
            }
            case 4: {
                if (this.frameCounter > 5) {
                    if (againButton.handleRelease(x, y)) {
                        this.pendingKey = KEY_NUM5;
                    } else if (menuButton.handleRelease(x, y)) {
                        this.pendingKey = KEY_NUM5;
                    }
                }
                // A release off both buttons clears the selection to -1 so neither is highlighted.
                if (this.pendingKey == 0) {
                    menuSelection = -1;
                }
                break;
            }
            case 5: {
                // Any release on the hint screen starts play through run(), after its short delay.
                this.pendingKey = KEY_NUM5;
                break;
            }
        }
    }

    @Override
    protected final void pointerDragged(int pointerX, int pointerY) {
        switch (this.state) {
            case 0: {
                MenuScreen menuScreen = this.menu;
                // Scrolling needs the help screen, a scrollable panel and a panel state of 1.
                if (menuScreen.state != 3 || !menuScreen.helpPanel.scrollable || menuScreen.helpPanel.state != 1) break;
                // The text follows the finger, then is clamped between posY (top shown) and posY
                // minus the overflow (bottom shown).
                menuScreen.helpPanel.labelY += pointerY - menuScreen.helpPanel.pressY;
                menuScreen.helpPanel.pressY = pointerY;
                if (menuScreen.helpPanel.labelY > menuScreen.helpPanel.posY) {
                    menuScreen.helpPanel.labelY = menuScreen.helpPanel.posY;
                    break;
                }
                if (menuScreen.helpPanel.labelY >= menuScreen.helpPanel.posY - (menuScreen.helpTextImage.getHeight() - menuScreen.helpPanel.height)) break;
                menuScreen.helpPanel.labelY = menuScreen.helpPanel.posY - (menuScreen.helpTextImage.getHeight() - menuScreen.helpPanel.height);
                break;
            }
            case 1: {
                if (!this.birdSelected) break;
                // Direction and length of the drag from the press point become an angle in degrees
                // and a force.
                if (this.dragTicks > 1 && this.birdSelected && !this.birds[this.selectedBird].hurt) {
                    int x = this.pressX;
                    int y = this.pressY;
                    int dx = Math.abs(pointerX - x);
                    int dy = Math.abs(pointerY - y);
                    // shorter side over longer side, scaled by 1024
                    int ratio = 0;
                    // Pure horizontal or vertical drags, and zero-length ones, keep ratio 0, which
                    // gives an angle of 0.
                    if (dx != 0 && dy != 0) {
                        // Short side over long side keeps the ratio in 0 to 1024, so only the 0 to
                        // 45 degree tangent table is needed.
                        ratio = dx >= dy ? (dy << 10) / dx : (dx << 10) / dy;
                    }
                    int index;
                    switch (ratio) {
                        case 0: {
                            index = ratio;
                            break;
                        }
                        case 1024: {
                            index = 45;
                            break;
                        }
                        default: {
                            // Each threshold is the table value at the next start index (181 at
                            // 10, 353 at 19, 544 at 28, 772 at 37), so the walk starts at most
                            // nine entries short. For ratio 512 it starts at 19 and stops at 27,
                            // the first entry (522) not below 512.
                            if (ratio < 181) {
                                index = 1;
                            } else if (ratio < 353) {
                                index = 10;
                            } else if (ratio < 544) {
                                index = 19;
                            } else if (ratio < 772) {
                                index = 28;
                            } else {
                                index = 37;
                            }
                            // walk the tangent table up to the matching angle in degrees
                            for (; ratio > angleTable[index]; ++index) {
                            }
                            break;
                        }
                    }
                    // Folds the 0 to 45 degree result into a full circle: past 45 when dy is
                    // longer, mirrored for leftward drags, and measured as 360 minus the angle for
                    // upward drags. Dragging 40 right and 20 up gives 27, then 333.
                    int theta = dx >= dy ? index : 90 - index;
                    if (pointerX < x) {
                        theta = 180 - theta;
                    }
                    if (pointerY < y) {
                        theta = 360 - theta;
                    }
                    System.out.println("angle:" + theta);
                    // Only 276 to 359 and 1 to 59 degrees pass; every other angle, 0 and 180 among
                    // them, becomes 345.
                    if ((theta <= 275 || theta >= 360) && (theta <= 0 || theta >= 60)) {
                        theta = 345;
                    }
                    int startX = this.pressX;
                    int startY = this.pressY;
                    // drag length along the throw direction, from the dominant axis
                    int quadrant = (theta + 45) % 360 / 90;
                    int force = quadrant != 0 && quadrant != 2
                            ? Math.abs(((pointerY - startY) << 14) / (sin(theta) == 0 ? 1 : sin(theta)))
                            : Math.abs(((pointerX - startX) << 14) / (sin(90 - theta) == 0 ? 1 : sin(90 - theta)));
                    System.out.println("force:" + force / 2);
                    // The throw uses half the computed force and clears birdSelected, so one drag
                    // throws once.
                    this.birds[this.selectedBird].resetPosition();
                    this.birds[this.selectedBird].launch();
                    this.birds[this.selectedBird].aim(force / 2, theta);
                    this.birdSelected = false;
                }
                this.playSound();
                break;
            }
        }
    }

    /**
     * Draws a colour index 0 to 2 for a bird, the first index of birdImages, as the absolute
     * random value modulo three.
     */
    private int randomBirdType() {
        byte min = 0;
        int max = 2;
        int r = Math.abs(this.random.nextInt());
        return min + r % (max - min + 1);
    }

    // sine of an angle in degrees, scaled by 16384
    private static int sin(int v) {
        if (v < 0) {
            v = v % 360 + 360;
        } else if (v > 360) {
            v %= 360;
        }
        if (v < 91) {
            return sinTable[v];
        }
        if (v < 181) {
            return sinTable[180 - v];
        }
        if (v < 271) {
            return -sinTable[v - 180];
        }
        return -sinTable[360 - v];
    }
}
