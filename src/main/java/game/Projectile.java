/*
 * Drives one projectile through a small state machine kept in state: it moves right, plays a
 * wind-up, follows a fixed-point ballistic arc, and can then descend to match.stickY, fall past
 * the bottom or leave on the right. update() first advances the animation frame, then moves the
 * body if active, then places the current sprite, so paint() always draws the sprite matching the
 * latest position. Every sprite slot must be filled through setSprite before update or paint run.
 * Falls, exits and scores are written back into the BirdCanvas fields fallCount and score, and
 * stickY and level are read from it.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Projectile {

  private BirdCanvas match;
  int posX, posY;
  /**
   * Set to 2 by aim and doubled in the flight formulas, so the launch speed factor is 4; while it
   * is 0 or 1, the flight animation stays on frame 0.
   */
  private int power;
  /**
   * Ticks since the trajectory origin; both are incremented together in flight and zeroed together
   * by reset and resetPosition, so they always hold the same value.
   */
  private int timeX, timeY;
  private int startX, startY;
  /**
   * Launch direction in degrees; screen y grows downward, so a negative sine moves the body up.
   */
  private int angle;
  private int frame;
  /**
   * Selects a gravity band in aim; a value of 0 or less lets update pick gravity from match.level
   * on each flight tick instead.
   */
  private int range;
  // sine of 0..90 degrees in 14-bit fixed point (16384 = 1.0)
  private static short[] sinTable = {
    0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126, 3406, 3686, 3964,
    4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 8682,
    8923, 9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176,
    12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598,
    14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026,
    16083, 16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384
  };

  static {
    // tangent of 0..45 degrees scaled by 1024; built but never used
    short[] tanTable = {
      0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353, 373,
      393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890,
      922, 955, 989, 1024
    };
  }
  /**
   * Size of the body, used by the hit box, the stick-height tests and the x 60 limit for moving
   * right.
   */
  public int width = 36;
  public int height = 35;
  /**
   * 1 moves right, 0 plays the wind-up, 2 flies, 3 descends to and rides along stickY, 5 waits on
   * timer, 6 is neither animated nor moved by update.
   */
  int state;
  int type;
  int timer;
  boolean active;
  boolean landed;
  boolean visible;
  boolean scored;
  /**
   * Set once the wind-up frames reach their peak, so that frame counts back down.
   */
  private boolean waiting;
  boolean stopped;
  boolean hurt;
  /**
   * Divisor of the drop term, so a larger value gives a flatter arc.
   */
  private int gravity;
  private Sprite[] launchSprites;
  private Sprite[] flightSprites;
  private Sprite[] impactSprites;
  private int screenWidth = 240;
  private int screenHeight = 320;

  /**
   * Starts at x 1 on row pos in state 1; visible stays false and the sprite arrays stay empty
   * until filled by other code.
   */
  public Projectile(BirdCanvas match, int pos, boolean active, int type) {
    this.match = match;
    posX = startX = 1;
    posY = startY = pos;
    this.angle = 0;
    this.frame = 0;
    this.state = 1;
    this.type = type;
    landed = false;
    this.active = active;

    launchSprites = new Sprite[3];
    flightSprites = new Sprite[5];
    impactSprites = new Sprite[5];

    scored = false;
    stopped = false;
    timer = 0;
  }

  /**
   * Leaves state, type, frame, gravity, stopped and timer unchanged.
   */
  public final void reset(int x, int y) {
    timeY = timeX = 0;
    power = 0;
    posX = startX = x;
    posY = startY = y;
    range = 0;
    active = false;
    landed = false;
    visible = false;
    hurt = false;
    scored = false;
    waiting = false;
  }
  
    /**
     * Folds any angle into 0..360 and then into the first quadrant. For example, -225 becomes 135
     * and returns sinTable[45] = 11585, while 360 returns -sinTable[0] = 0.
     */
    private static int sin(int angle)
 {
  
  if (angle < 0)
      angle = (angle % 360) + 360;
  else if (angle > 360)
      angle = angle % 360;
  if (angle < 91)
   return sinTable[angle];
  else if (angle < 181)
   return sinTable[180 - angle];
  else if (angle < 271)
   return -sinTable[angle - 180];
 
  return -sinTable[360 - angle];
 }
 
  

  /**
   * Ranges 1..5, 6..10 and 11..15 pick increasing gravities by type, and anything else, including
   * 0, takes the highest. For example, type 1 with range 7 gets 28.
   */
  public final void aim(int range, int angle) {
    this.range = range;
    this.power = 2;
    this.angle = angle;
    
    switch (type) {
      case 0:
        if ((this.range > 0) && (this.range <= 5))
          gravity = 19;
        else if ((this.range > 5) && (this.range <= 10))
          gravity = 23;
        else if ((this.range > 10) && (this.range <= 15))
          gravity = 28;
        else 
          gravity = 32;
        break;
      case 1:
        if ((this.range > 0) && (this.range <= 5))
          gravity = 23;
        else if ((this.range > 5) && (this.range <= 10))
          gravity = 28;
        else if ((this.range > 10) && (this.range <= 15))
          gravity = 34;
        else 
          gravity = 40;
        break;
      case 2:
        if ((this.range > 0) && (this.range <= 5))
          gravity = 34;
        else if ((this.range > 5) && (this.range <= 10))
          gravity = 39;
        else if ((this.range > 10) && (this.range <= 15))
          gravity = 44;
        else 
          gravity = 49;
        break;
    }
    
    
  }

  // makes the current position the new origin of the trajectory
  public final void resetPosition() {
    startX = posX;
    startY = posY;
    timeX = timeY = 0;
  }

  public final void launch() {
    state = 2;
  }

  /**
   * Each call uses only the image that matches state; frame must fit the array, which has 3 slots
   * for state 0 and 5 for states 1 and 2.
   */
  public final void setSprite(Image image1, Image image2, Image image3, int state, int frame) {
    if (state == 0)
      launchSprites[frame] = new Sprite(image1);
    else if (state == 1)
      flightSprites[frame] = new Sprite(image2);
    else if (state == 2)
      impactSprites[frame] = new Sprite(image3);
  }

  /**
   * State 3 reuses the flight sprites; states 5 and 6 place nothing, and an unfilled slot throws
   * NullPointerException.
   */
  final void placeSprite() {
    switch (state) {
      case 0:
        launchSprites[frame].setPosition(posX, posY);
        break;
      case 1:
        flightSprites[frame].setPosition(posX, posY);
        break;
      case 2:
        impactSprites[frame].setPosition(posX, posY);
        break;
      case 3:
        flightSprites[frame].setPosition(posX, posY);
        break;
    }
  }

  /**
   * The body's box is widened by 20 on every side and tested against a 3x3 point with strict
   * overlap. With posX 100, x1 from 78 to 175 hits.
   */
  public final boolean hitTest(int x1, int y1) {
    int x0 = posX - 20;
    int y0 = posY - 20;
    int w0 = width + 40;
    int h0 = height + 40;
    int w1 = 3;
    int h1 = 3;
    
    if (((x1 + w1) > x0) && (x1 < (x0 + w0)) && ((y1 + h1) > y0) && (y1 < (y0 + h0)))
      return true;
    return false;

  }

  public final void update() {
    switch (state) {
      case 0:
        if (!waiting) {
          frame++;
          // Frame 2 is the last launch sprite, so the wind-up reverses there.
          if (frame == 2)
            waiting = true;
        } else {
          frame--;
          // Back at frame 0, the current point becomes the origin of a 315-degree arc with range
          // 0, so the flight does not jump.
          if (frame == 0) {
            resetPosition();
            
            switch (type) {
              case 0:
                aim(0, 315);
                break;
              case 1:
                aim(0,315);
                break;
              case 2:
                aim(0,315);
                break;
            }
            
            landed = true;
            state = 2;
            match.selectSavedBird();
          }
        }
        break;
      case 1:
        frame++;
        if (frame >= 5)
          frame = 0;
        break;
      case 2:
        if (power > 1) {
          frame++;
          if (frame >= 5)
            frame = 0;
        } else
          frame = 0;
        break;
      case 3:
        if (!stopped) {
          // Before stopping, the frames advance only once the bottom edge is below stickY.
          if ((posY + height) > match.stickY)
            frame++;

          if (frame >= 5)
            frame = 0;
        } else {
          frame++;
          if (frame >= 5)
            frame = 0;
        }
        break;
      case 5:
        // Counting 0 up to 11 takes 11 calls; the 12th call hides the body and ends in state 6.
        if (timer < 11)
          timer++;
        else {
          if (visible)
            visible = false;

          state = 6;
        }
        break;

    }
    if (active) {
      switch (state) {
        case 1:
          posX += 3;
          // With width 36, this triggers once posX passes 24.
          if ((posX + width) > 60) {
            frame = 0;
            waiting = false;
            state = 0;
          }
          break;
        case 2:
          timeY++;
          timeX++;
          switch(type) {
            case 0:
              if (range <= 0) {
                if (match.level > 4)
                  gravity = 8;
                else
                  gravity = 12;
              }            
              
              // Worked example: angle 315 gives sin(-225) = 11585 and sin(315) = -11585, so at
              // tick 1 x gains 46340>>14 = 2 and y gains -3, moving up and right.
              posX = startX +  (((power << 1) * (sin(90-angle) * timeX))>>14);
              // With gravity 12 at tick 4, the drop term is (160/12)>>1 = 6, growing quadratically
              // until it outweighs the upward term.
              posY = startY + (((power << 1) * (sin(angle) * timeY))>>14)
                      + (((10 * timeY * timeY) / gravity) >> 1);
              break;
            case 1:
              if (range <= 0) {
                if (match.level > 4)
                  gravity = 13;
                else
                  gravity = 20;
              }
              
              posX = startX +  (((power << 1) * (sin(90-angle) * timeX))>>14);
              posY = startY + (((power << 1) * (sin(angle) * timeY ))>>14)
                      + (((10 * timeY * timeY) / gravity) >> 1);
              break;
            case 2:
              if (range <= 0) {
                if (match.level > 4)
                  gravity = 20;
                else
                  gravity = 25;
              }
              
              // Uses timeY for x; since it equals timeX, type 2 follows the same formula as the
              // other types.
              posX = startX + (((power << 1) * (sin(90 - angle) * timeY))>>14);
              posY = startY + (((power << 1) * (sin(angle) * timeY))>>14)
                  + (((10 * timeY * timeY)/gravity)>>1);
              break;
            
          }
          
          // Keeps the body from rising more than 10 pixels above the top edge.
          if (posY < -10)
            posY = -10;
          
          // Below y 290 while still on screen counts as a fall. Only a visible body costs a life
          // and vibrates, but state 5 is always entered, and the match enters state 4 once
          // fallCount reaches 0.
          if ((posY > (screenHeight - 30)) && (posX < screenWidth)) {                
            if (visible) {
              match.fallCount--;
              match.vibrate();
              
              match.selectSavedBird();
              hurt = true;
            }

            state = 5;
            if (match.fallCount <= 0) {
              match.setState(4);
            }
          }

          // Clearing visible here makes this score or loss count only once; a body that has just
          // fallen (state 5) has already been counted.
          if (state == 2 && posX > (screenWidth - 5)) {
            // Leaving on the right with the bottom edge below stickY costs a life; otherwise it
            // scores a point.
            if (!scored && visible) {
              if ((posY + height) > match.stickY) {
                match.fallCount--;
                match.vibrate();
                if (match.fallCount <= 0) {
                  match.setState(4);
                }
              } else {
                match.score++;
              }
              visible = false;
            }
            if (visible)
              visible = false;
          }

          if (visible) {
            if ((!scored) && (posX > 0) && (posX < screenWidth)) {
             
            }
          }
          break;
        case 3:
          // The body descends 3 down and 1 right per tick until its bottom passes stickY, then
          // pins to stickY and moves 3 right per tick; restoreAim is called only on the tick it
          // stops.
          if (!stopped) {
            if ((posY + height) <= match.stickY) {
              posX++;
              posY += 3;
            } else {
              stopped = true;
              posX += 3;
              match.restoreAim();
            }
          } else {
            posX += 3;
            posY = match.stickY - height;
          }
          break;
      }
    }
    placeSprite();
  }

  /**
   * Invisible bodies, and any in states 5 or 6, draw nothing.
   */
  public final void paint(Graphics g) {
    if (visible) {
      switch (state) {
        case 0:
          launchSprites[frame].paint(g);
          break;
        case 1:
          flightSprites[frame].paint(g);
          break;
        case 2:
          impactSprites[frame].paint(g);
          break;
        case 3:
          flightSprites[frame].paint(g);
          break;
      }
    }
  }
}
