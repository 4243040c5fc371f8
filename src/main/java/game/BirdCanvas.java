package game;

import javax.microedition.lcdui.Canvas;

/**
 * The canvas a Projectile plays on: the score, falls and level it changes, the stick line it
 * lands on, and what it calls when a bird falls, scores or perches.
 */
public abstract class BirdCanvas extends Canvas {
    int score;
    int fallCount;
    int level;
    int stickY;

    public abstract void vibrate();

    public abstract void setState(int newState);

    public abstract void selectSavedBird();

    public abstract void restoreAim();
}
