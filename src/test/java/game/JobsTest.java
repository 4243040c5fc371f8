/*
 * Each test boots the MIDlet in the headless emulator through PhoneTest and drives it only by key
 * codes and pointer events on GameCanvas. It then waits for the game loop to show the result in
 * the state, menu and field values that it reads by reflection. A screen is recognised by painting
 * the canvas and comparing one pixel with the top-left pixel of the resource image expected there.
 * Stored data, sound and vibration are checked through RecordStore records, a listener on the bird
 * sound's player and a proxy around the emulator device.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** One test for each job in JOBS.md, each from a fresh start of the MIDlet. */
public class JobsTest extends PhoneTest {

    @Test
    public void job1Start() throws Exception {
        start(TOUCH);
        RecordStore scores = RecordStore.openRecordStore("SCORE", false);
        // A fresh start leaves the SCORE store with exactly one record of four zero bytes.
        assertArrayEquals(new byte[4], scores.getRecord(1));
        assertEquals(1, scores.getNumRecords());
        scores.closeRecordStore();
        int logo = colourOf("/res/menu/logo.png");
        int splash = colourOf("/res/menu/splash.png");
        // The logo comes first, with a white corner, then the splash, then the menu in state 1
        // with entry 1 highlighted and no Continue entry.
        waitFor("the logo on white", () -> pixel(120, 160) == logo && pixel(1, 1) == 0xFFFFFF);
        waitFor("the splash background", () -> pixel(1, 1) == splash);
        waitFor("the main menu", () -> menu.state == 1);
        assertFalse(menu.subMenuOpen);
        assertEquals(1, menu.menuIndex);
        assertEquals(colourOf("/res/menu/exit0.png"), pixel(120, menu.exitButton.posY + 5));
    }

    @Test
    public void job2MenuByKeypad() throws Exception {
        openMenu();
        // Key code 56 is the 8 key, which moves the highlight down one entry, from 1 to 2.
        key(56);
        assertEquals(2, menu.menuIndex);
        // The 2 key moves up, from 2 to 1, and then wraps to 5, skipping entry 0, which job7
        // reaches only while a game is paused.
        key(50);
        key(50);
        assertEquals(5, menu.menuIndex);
        // The direction keys, mapped through getKeyCode, wrap the same way: DOWN from 5 gives 1
        // and UP from 1 gives 5.
        key(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(1, menu.menuIndex);
        key(canvas.getKeyCode(Canvas.UP));
        assertEquals(5, menu.menuIndex);
        // Three presses of 2 go 5, 4, 3, 2, and FIRE then opens entry 2, the options screen in
        // state 2.
        key(50);
        key(50);
        key(50);
        key(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(2, menu.state);
    }

    @Test
    public void job3MenuByTouch() throws Exception {
        openMenu();
        tap(menu.aboutButton);
        assertEquals(4, menu.state);
    }

    @Test
    public void job4PlayByTouch() throws Exception {
        openMenu();
        tap(menu.playButton);
        // The hint is checked only after more than 20 frames, when touchToStart2.png shows at the
        // centre.
        waitFor("the start hint", () -> frameCounter() > 20);
        assertEquals(colourOf("/res/touchToStart2.png"), pixel(120, 160));
        canvas.pointerPressed(10, 10);
        canvas.pointerReleased(10, 10);
        waitFor("play", () -> canvas.state == 1);
        // An angle of 315 degrees drags about 70 pixels right and 70 up, since screen y grows
        // downwards; the bird reaches the stick, scores 1 and stays perched in state 3.
        fling(315);
        waitFor("the flung bird to reach the stick", () -> canvas.score == 1);
        assertEquals(3, bird(0).state);
        // fallCount is 5 in a new game (see job6), so 4 means the next bird has fallen, and that
        // fall leaves the score at 1.
        waitFor("the next bird to drop into the grass", () -> canvas.fallCount == 4);
        assertEquals(1, canvas.score);
    }

    @Test
    public void job5PlayByKeypad() throws Exception {
        start(KEYPAD);
        // On the keypad device the canvas reports no pointer motion, and help and the start hint
        // use the images without the 2 suffix.
        assertFalse(canvas.hasPointerMotionEvents());
        waitFor("the main menu", () -> menu.state == 1);
        // Two presses of 8 go from entry 1 to 3, and 5 opens help.
        key(56);
        key(56);
        key(53);
        assertEquals(colourOf("/res/menu/helpText.png"), pixel(120, menu.helpPanel.posY + 5));
        key(7);
        play();
        assertEquals(colourOf("/res/touchToStart.png"), colour(this.<Image>get(canvas, "hintImage"), 0, 0));
        waitFor("the first bird to take off", () -> bird(0).landed);
        // The arrow tracks the first bird: arrowX minus 8 stays within 3 pixels of its x.
        waitFor("the arrow over it", () -> Math.abs(this.<Integer>get(canvas, "arrowX") - 8 - bird(0).posX) <= 3);
        waitFor("the second bird to take off, with a third behind it",
                () -> bird(1).landed && this.<Integer>get(canvas, "lastBirdIndex") == 2);
        // With birds 1 and 2 landed the aim is on bird 1; 4 moves it to bird 2 and 6 back to 1.
        assertEquals(1, aimedBird());
        key(52);
        assertEquals(2, aimedBird());
        key(54);
        assertEquals(1, aimedBird());
        // The listener is added before the launch, so the end-of-media event cannot come before
        // it.
        List<String> sound = soundEvents();
        // Key 5 launches the aimed bird and gives it range 10.
        key(53);
        assertEquals(10, (int) this.<Integer>get(bird(1), "range"));
        waitFor("the launch sound", () -> sound.contains(PlayerListener.END_OF_MEDIA));
    }

    @Test
    public void job6Lose() throws Exception {
        openMenu();
        play();
        // With fallCount at 1, the next fall brings up the lose screen, state 4.
        canvas.fallCount = 1;
        waitFor("the lose screen", () -> canvas.state == 4);
        assertEquals(colourOf("/res/loseBg.png"), pixel(1, 1));
        // The test waits past 15 frames, when the lose screen starts taking keys.
        waitFor("the lose screen to take keys", () -> frameCounter() > 15);
        // 8 moves the selection to 1; 2 and 5 then start a new game on the start screen, with
        // fallCount back at 5.
        key(56);
        assertEquals(1, (int) this.<Integer>get(canvas, "menuSelection"));
        key(50);
        key(53);
        waitFor("a new game", () -> canvas.state == 5);
        assertEquals(5, canvas.fallCount);
        waitFor("the start hint", () -> frameCounter() > 20);
        key(53);
        waitFor("play", () -> canvas.state == 1);
        canvas.fallCount = 1;
        waitFor("the lose screen", () -> canvas.state == 4);
        waitFor("the lose screen to take taps", () -> frameCounter() > 15);
        // A tap in the bottom-left corner hits no button and sets the selection to -1.
        canvas.pointerPressed(1, canvas.getHeight() - 1);
        canvas.pointerReleased(1, canvas.getHeight() - 1);
        assertEquals(-1, (int) this.<Integer>get(canvas, "menuSelection"));
        tap(this.<Button>get(canvas, "menuButton"));
        waitFor("the menu", () -> canvas.state == 0 && menu.state == 1);
        assertFalse(menu.subMenuOpen);
    }

    @Test
    public void job7PauseAndContinue() throws Exception {
        openMenu();
        play();
        waitFor("a fall", () -> canvas.fallCount == 4);
        // The array is kept so that the resumed game can be shown to hold the very same instance.
        Projectile[] birds = get(canvas, "birds");
        // Key code 35 is the # key; it pauses to the menu, where Continue is entry 0 and is
        // highlighted.
        key(35);
        waitFor("the menu with Continue", () -> canvas.state == 0 && menu.subMenuOpen);
        assertEquals(0, menu.menuIndex);
        // 2 wraps from 0 to 5 and 8 from 5 back to 0, so entry 0 is in the cycle while paused.
        key(50);
        assertEquals(5, menu.menuIndex);
        key(56);
        key(53);
        waitFor("the continue hint", () -> canvas.state == 5);
        assertEquals(colourOf("/res/touchToContinue2.png"), colour(this.<Image>get(canvas, "hintImage"), 0, 0));
        // Continue shows touchToContinue2.png as its hint, and 5 resumes with the same birds and
        // the 4 falls kept.
        key(53);
        waitFor("the same game", () -> canvas.state == 1);
        assertSame(birds, get(canvas, "birds"));
        assertEquals(4, canvas.fallCount);
        tap(this.<Button>get(canvas, "homeButton"));
        waitFor("the menu", () -> canvas.state == 0);
        // The touch route also resumes: the continue button, then a pointer release with no press
        // before it.
        tap(menu.continueButton);
        waitFor("the continue hint", () -> frameCounter() > 20);
        canvas.pointerReleased(10, 10);
        waitFor("the same game", () -> canvas.state == 1);
        // hideNotify pauses at once, so the state and menu are checked straight after the call.
        canvas.hideNotify();
        assertEquals(0, canvas.state);
        assertTrue(menu.subMenuOpen);
        assertEquals(4, canvas.fallCount);
    }

    @Test
    public void job8Options() throws Exception {
        openMenu();
        key(56);
        key(53);
        assertEquals(2, menu.state);
        // The record reads sound, then vibrate: 5 turns sound off and writes {0, 1} at once, then
        // 8 and 5 turn vibration off and write {0, 0}.
        key(53);
        assertArrayEquals(new byte[]{0, 1}, settings());
        key(56);
        key(53);
        assertArrayEquals(new byte[]{0, 0}, settings());
        // The tap turns sound back on but leaves the record alone until the home button writes {1,
        // 0}.
        tap(menu.soundOffButton);
        assertTrue(menu.soundEnabled);
        assertArrayEquals(new byte[]{0, 0}, settings());
        tap(menu.homeButton);
        assertEquals(1, menu.state);
        assertArrayEquals(new byte[]{1, 0}, settings());
        // A new MenuScreen reads the stored pair back: sound on, vibration off.
        MenuScreen next = new MenuScreen(canvas);
        assertTrue(next.soundEnabled);
        assertFalse(next.vibrateEnabled);
    }

    @Test
    public void job9Help() throws Exception {
        openMenu();
        tap(menu.helpButton);
        assertEquals(3, menu.state);
        Button panel = menu.helpPanel;
        assertEquals(colourOf("/res/menu/helpText2.png"), pixel(120, panel.posY + 5));
        // A 40-pixel drag downwards leaves the text at the panel top, so it does not scroll before
        // its start.
        canvas.pointerPressed(120, panel.posY + 20);
        canvas.pointerDragged(120, panel.posY + 60);
        assertEquals(panel.posY, panel.labelY);
        // A 100-pixel drag upwards overshoots, so labelY stops at the panel top minus the part of
        // the text image taller than the panel.
        canvas.pointerDragged(120, panel.posY - 40);
        assertEquals(panel.posY - (menu.helpTextImage.getHeight() - panel.height), panel.labelY);
        canvas.pointerReleased(120, panel.posY - 40);
        leaveByHomeAndSoftKey(menu.helpButton);
    }

    @Test
    public void job10About() throws Exception {
        openMenu();
        tap(menu.aboutButton);
        assertEquals(colourOf("/res/menu/aboutLogo.png"), pixel(120, 70));
        leaveByHomeAndSoftKey(menu.aboutButton);
    }

    @Test
    public void job11Exit() throws Exception {
        openMenu();
        assertSame(FledglingMidlet.instance, MIDletBridge.getCurrentMIDlet());
        // From entry 1, the 2 key reaches Exit at entry 5, and 5 ends the MIDlet, so the bridge
        // stops reporting this instance.
        key(50);
        key(53);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != FledglingMidlet.instance);
    }

    @Test
    public void job12SoundAndVibration() throws Exception {
        openMenu();
        List<Integer> vibrations = recordVibrations();
        play();
        List<String> sound = soundEvents();
        // A 30-degree drag goes about 86 right and 50 down; the throw ends in a fall, which
        // vibrates once for 300.
        fling(30);
        waitFor("the bird sound", () -> sound.contains(PlayerListener.END_OF_MEDIA));
        waitFor("the fall", () -> canvas.fallCount == 4);
        assertEquals(300, (int) vibrations.get(0));
        // The first run is stopped by hand so that the second start gets its own canvas and game
        // loop.
        stop();

        openMenu();
        vibrations = recordVibrations();
        // In options, 5 turns sound off and 8 and 5 turn vibration off, as in job8; 7 leaves
        // before play.
        key(56);
        key(53);
        key(53);
        key(56);
        key(53);
        key(7);
        play();
        List<String> silence = soundEvents();
        fling(30);
        waitFor("the fall", () -> canvas.fallCount == 4);
        // With both off, the bird sound reports no events and the device gets no vibrate call.
        assertTrue(silence.isEmpty());
        assertTrue(vibrations.isEmpty());
    }

    @Test
    public void job13Landscape() throws Exception {
        start("--resizableDevice", "320", "240");
        Thread.sleep(2000);
        // At 320 by 240 the loop does not advance: after two seconds frameCounter and the menu
        // state are still 0.
        assertEquals(0, frameCounter());
        assertEquals(0, menu.state);
        Image screen = Image.createImage(320, 240);
        canvas.paint(screen.getGraphics());
        assertEquals(0xFFFFFF, colour(screen, 1, 1));
        int dark = 0;
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // A pixel counts as dark when its packed RGB value is below 0x404040.
                dark += colour(screen, x, y) < 0x404040 ? 1 : 0;
            }
        }
        assertTrue(dark > 100);
    }

    /** Returns to the menu by the home icon, then opens the entry again and returns by the right soft key. */
    private void leaveByHomeAndSoftKey(Button entry) throws Exception {
        tap(menu.homeButton);
        assertEquals(1, menu.state);
        tap(entry);
        // The entry must open a screen other than the menu, or the soft key would have nothing to
        // leave.
        assertNotEquals(1, menu.state);
        key(7);
        assertEquals(1, menu.state);
    }

    /** Grabs the first bird in flight and drags it away at the given angle. */
    private void fling(int angle) throws Exception {
        Projectile first = bird(0);
        // Waits until the bird has landed and reached at least x 61.
        waitFor("the first bird to fly", () -> first.landed && first.posX >= 61);
        int x = first.posX + 18;
        int y = first.posY + 17;
        canvas.pointerPressed(x, y);
        // The drag waits until the canvas has counted more than one frame of holding.
        waitFor("the bird to be held", () -> this.<Integer>get(canvas, "dragTicks") > 1);
        double radians = Math.toRadians(angle);
        // The cast truncates: 315 degrees gives 70 and -70, and 30 gives 86 and 50.
        canvas.pointerDragged(x + (int) (100 * Math.cos(radians)), y + (int) (100 * Math.sin(radians)));
        // The release is at the press point, not where the drag ended.
        canvas.pointerReleased(x, y);
    }

    private int aimedBird() throws Exception {
        return this.<Integer>get(canvas, "aimedBird");
    }

    private static byte[] settings() throws Exception {
        RecordStore store = RecordStore.openRecordStore("TennisSettings", false);
        assertEquals(1, store.getNumRecords());
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /** The bird sound's player events from now on; the emulator's player reports endOfMedia once played. */
    private List<String> soundEvents() throws Exception {
        // Vector's methods are synchronized; the player's thread adds events while the test thread
        // reads them.
        List<String> events = new Vector<String>();
        this.<Player>get(canvas, "birdSound").addPlayerListener((player, event, data) -> events.add(event));
        return events;
    }

    /** The phone's vibrations, recorded on the way to the emulator's device. */
    private static List<Integer> recordVibrations() {
        List<Integer> vibrations = new Vector<Integer>();
        Device device = DeviceFactory.getDevice();
        // The proxy passes every Device call to the previous device and notes only vibrate's first
        // argument on the way.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[]{Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.add((Integer) args[0]);
                    }
                    return method.invoke(device, args);
                }));
        return vibrations;
    }
}
