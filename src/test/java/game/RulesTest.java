/*
 * Each test checks one rule below the jobs: Button hit testing, how a Projectile walks, hops,
 * falls, exits and perches, number font alignment, text wrapping, how a drag becomes a fling, and
 * level progression. The bird tests build Projectiles against the started canvas and step them
 * with update() themselves. The font and wrap tests draw into a blank image or a recording
 * Graphics.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on, each group through the class that holds it. */
public class RulesTest extends PhoneTest {

    @Test
    public void buttonHitsInsideItsEdgesAndReleasesOnlyWherePressed() {
        // x 10 and 30 miss while 11 and 29 hit, so the edges themselves lie outside.
        Button button = new Button(10, 20, 20);
        assertFalse(button.handlePress(10, 95));
        assertFalse(button.handlePress(30, 95));
        assertTrue(button.handlePress(11, 91));
        // A second press while already held returns false.
        assertFalse(button.handlePress(15, 95));
        // A release outside cancels the press and resets state to 0, so the release inside that
        // follows also returns false.
        assertFalse(button.handleRelease(50, 50));
        assertEquals(0, button.state);
        assertFalse(button.handleRelease(15, 95));
        // After a fresh press, a release anywhere inside returns true, even at another point than
        // the press.
        assertTrue(button.handlePress(29, 109));
        assertTrue(button.handleRelease(15, 95));
        assertEquals(0, button.state);
    }

    @Test
    public void birdWalksHopsFallsExitsAndPerches() throws Exception {
        openMenu();
        canvas.stickY = 196;
        canvas.fallCount = 5;
        Projectile bird = bird(true);
        // An active bird walks in, in state 1, until it stops at x 25.
        while (bird.state == 1) {
            bird.update();
        }
        assertEquals(25, bird.posX);
        // The hop takes four updates: after three it has not landed, after the fourth it has, in
        // state 2.
        for (int tick = 0; tick < 3; tick++) {
            bird.update();
        }
        assertFalse(bird.landed);
        bird.update();
        assertTrue(bird.landed);
        assertEquals(2, bird.state);

        // Left in state 2 it falls: state 5, hurt, and fallCount down from 5 to 4.
        while (bird.state == 2) {
            bird.update();
        }
        assertEquals(5, bird.state);
        assertTrue(bird.hurt);
        assertEquals(4, canvas.fallCount);
        // Twelve more updates end the fall in state 6, invisible.
        for (int tick = 0; tick < 12; tick++) {
            bird.update();
        }
        assertEquals(6, bird.state);
        assertFalse(bird.visible);

        // Two flat throws from x 200, at y 100 and 180, are stepped until neither is visible; one
        // scores and the other counts a fall, giving score 1 and fallCount 3.
        Projectile high = flying(200, 100);
        Projectile low = flying(200, 180);
        while (high.visible || low.visible) {
            high.update();
            low.update();
        }
        assertEquals(1, canvas.score);
        assertEquals(3, canvas.fallCount);

        Projectile perched = bird(true);
        // A bird forced into state 3 at 180, 140 moves until stopped, and one more update sets
        // posY to 196 minus its height, its bottom on the stick.
        perched.reset(180, 140);
        perched.active = true;
        perched.state = 3;
        while (!perched.stopped) {
            perched.update();
        }
        perched.update();
        assertEquals(196 - perched.height, perched.posY);

        // With one fall left, a throw from y 300 ends the game in a single update, state 4.
        canvas.fallCount = 1;
        Projectile last = flying(100, 300);
        last.update();
        assertEquals(4, canvas.state);
    }

    @Test
    public void numberFontsAlignLeftCentreAndRight() throws Exception {
        start(TOUCH);
        ImageFont font = new ImageFont();
        // The last argument picks the alignment: left puts the first drawn column at x 50, centre
        // moves the 26-column run 12 left, and right moves it 16 left.
        assertArrayEquals(new int[]{50, 75}, drawnSpan(g -> font.drawNumberString("421", g, 50, 2, 0, 0)));
        assertArrayEquals(new int[]{38, 63}, drawnSpan(g -> font.drawNumberString("421", g, 50, 2, 0, 1)));
        assertArrayEquals(new int[]{34, 59}, drawnSpan(g -> font.drawNumberString("421", g, 50, 2, 0, 2)));
        // '+' is the strip's eleventh cell; a character outside the strip is skipped
        assertArrayEquals(new int[]{50, 75}, drawnSpan(g -> font.drawNumberString("4+1", g, 50, 2, 0, 0)));
        // A space is skipped without taking width, so "4 21" centres exactly as "421".
        assertArrayEquals(new int[]{38, 63}, drawnSpan(g -> font.drawNumberString("4 21", g, 50, 2, 0, 1)));
        BitmapFont bitmapFont = new BitmapFont();
        // BitmapFont.drawText gives the same spans for the same cases.
        assertArrayEquals(new int[]{50, 75}, drawnSpan(g -> bitmapFont.drawText("4+1", g, 50, 2, 0, 0)));
        assertArrayEquals(new int[]{38, 63}, drawnSpan(g -> bitmapFont.drawText("4 21", g, 50, 2, 0, 1)));
    }

    @Test
    public void textWrapperBreaksAtSpacesNewlinesAndTheClip() throws Exception {
        start(TOUCH);
        Font font = TextWrapper.mediumFont;
        // A width of exactly "one two" keeps both words on one line and breaks before "three".
        assertEquals(Arrays.asList("one two", "three"), wrap("one two three", font.stringWidth("one two"), 1000));
        // A newline breaks the line even where the width allows more.
        assertEquals(Arrays.asList("one", "two three"), wrap("one\ntwo three", 1000, 1000));
        // With the clip one line tall, drawing stops after the second line, so "four" is never
        // drawn.
        assertEquals(Arrays.asList("one two", "three"), wrap("one two three four", font.stringWidth("one two"), font.getHeight()));
        int width = font.stringWidth("abcd");
        int reach = 1;
        // reach ends as the length of the shortest prefix of "abcdefgh" at least as wide as
        // "abcd".
        while (font.substringWidth("abcdefgh", 0, reach) < width) {
            reach++;
        }
        // A word with no space is cut one character before that prefix, so the line stays narrower
        // than maxWidth.
        assertEquals("abcdefgh".substring(0, reach - 1), wrap("abcdefgh", width, 1000).get(0));
        List<String> lines = wrap("abcdefgh\nij", width, 1000);
        assertEquals("abcdefgh".substring(0, reach - 1), lines.get(0));
        // The cut lines and the newline together lose and repeat no character.
        assertEquals("abcdefghij", String.join("", lines));
    }

    @Test
    public void flingTakesItsAngleAndForceFromTheDrag() throws Exception {
        openMenu();
        play();
        Projectile first = bird(0);
        waitFor("the first bird to fly", () -> first.landed);
        // A drag of 100 right and 50 up gives angle 333 and range 56; 80 straight left gives 345
        // and 41.
        drag(first, 100, -50);
        assertEquals(333, (int) this.<Integer>get(first, "angle"));
        assertEquals(56, (int) this.<Integer>get(first, "range"));
        drag(first, -80, 0);
        assertEquals(345, (int) this.<Integer>get(first, "angle"));
        assertEquals(41, (int) this.<Integer>get(first, "range"));
    }

    @Test
    public void levelRisesEverySeventhLaunchAndTheStickMovesFromLevel3() throws Exception {
        openMenu();
        play();
        // Waits for the first launch to be counted, so the loop is running before the count jumps
        // to 7.
        waitFor("the second bird", () -> this.<Integer>get(canvas, "launchCount") == 1);
        set(canvas, "launchCount", 7);
        // At count 7 the level rises to 2 and launchSpeed becomes 230 while the stick stays at
        // 196; at 14, level 3 moves the stick.
        waitFor("level 2", () -> this.<Integer>get(canvas, "launchSpeed") == 230);
        assertEquals(2, canvas.level);
        assertEquals(196, canvas.stickY);
        set(canvas, "launchCount", 14);
        waitFor("level 3", () -> canvas.level == 3);
        waitFor("the stick to move", () -> canvas.stickY != 196);
    }

    /** Presses on the bird, holds it for two frames and drags it by dx, dy. */
    private void drag(Projectile bird, int dx, int dy) throws Exception {
        // Waits for dragTicks to drop back to 0, so the previous drag is over before the next
        // press.
        waitFor("the last drag to end", () -> this.<Integer>get(canvas, "dragTicks") == 0);
        int x = bird.posX + 18;
        int y = bird.posY + 17;
        canvas.pointerPressed(x, y);
        waitFor("the bird to be held", () -> this.<Integer>get(canvas, "dragTicks") > 1);
        canvas.pointerDragged(x + dx, y + dy);
        // Here the release is where the drag ended.
        canvas.pointerReleased(x + dx, y + dy);
    }

    /** A bird of the first colour, every frame set, walking in when active. */
    private Projectile bird(boolean active) throws Exception {
        Projectile bird = new Projectile(canvas, 100, active, 0);
        // One blank 36 by 35 image serves for every frame: three in state 0, and five each in
        // states 1 and 2.
        Image frame = Image.createImage(36, 35);
        for (int state = 0; state < 3; state++) {
            for (int index = 0; index < (state == 0 ? 3 : 5); index++) {
                bird.setSprite(frame, frame, frame, state, index);
            }
        }
        bird.visible = true;
        return bird;
    }

    /** A visible bird in flight from x, y, thrown flat to the right. */
    private Projectile flying(int x, int y) throws Exception {
        Projectile bird = bird(true);
        bird.reset(x, y);
        bird.active = true;
        bird.visible = true;
        bird.launch();
        bird.aim(20, 0);
        return bird;
    }

    /** The first and last column that the drawing darkens. */
    private static int[] drawnSpan(Consumer<Graphics> draw) {
        Image image = Image.createImage(120, 20);
        // A new mutable image starts white, so any non-white pixel in row 8 belongs to the
        // drawing; the span stays at -1, -1 when nothing is drawn.
        draw.accept(image.getGraphics());
        int first = -1;
        int last = -1;
        for (int x = 0; x < 120; x++) {
            if (colour(image, x, 8) != 0xFFFFFF) {
                first = first < 0 ? x : first;
                last = x;
            }
        }
        return new int[]{first, last};
    }

    private static List<String> wrap(String text, int maxWidth, int clipHeight) {
        List<String> drawn = new ArrayList<String>();
        // The stub reports the medium font and a clip from y 0 of the given height, and records
        // each drawn substring as one line.
        Graphics graphics = new Graphics() {
            public Font getFont() {
                return TextWrapper.mediumFont;
            }

            public int getClipY() {
                return 0;
            }

            public int getClipHeight() {
                return clipHeight;
            }

            public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
                drawn.add(s.substring(offset, offset + length));
            }
        };
        TextWrapper.drawWrappedText(text, graphics, 0, maxWidth);
        return drawn;
    }
}
