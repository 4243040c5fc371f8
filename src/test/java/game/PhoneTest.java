package game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.microemu.app.Headless;

/**
 * Starts game.FledglingMidlet the way the phone does, in MicroEmulator's Headless host inside this
 * JVM, then acts through GameCanvas's own key and pointer handlers and reads what the game holds.
 */
abstract class PhoneTest {
    static final String[] TOUCH = {"--resizableDevice", "240", "320"};
    static final String[] KEYPAD = {"--device", "stubs/keypad-device.xml"};

    GameCanvas canvas;
    MenuScreen menu;

    void start(String... device) throws Exception {
        String[] args = new String[device.length + 3];
        args[0] = "--appclassloader";
        args[1] = "system";
        System.arraycopy(device, 0, args, 2, device.length);
        args[args.length - 1] = "game.FledglingMidlet";
        FledglingMidlet.canvas = null;
        Headless.main(args);
        waitFor("the canvas", () -> FledglingMidlet.canvas != null);
        canvas = FledglingMidlet.canvas;
        menu = get(canvas, "menu");
    }

    /** Ends the game loop the way the canvas itself does: gameThread stops naming it. */
    @After
    public void stop() throws Exception {
        if (canvas != null) {
            Thread loop = get(canvas, "gameThread");
            set(canvas, "gameThread", null);
            loop.join(5000);
        }
    }

    void openMenu() throws Exception {
        start(TOUCH);
        waitFor("the main menu", () -> menu.state == 1);
    }

    /** Holds the key until the game loop has taken it, as a person holds it across a frame. */
    void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        waitFor("the game loop to take key " + keyCode, () -> canvas.pendingKey == 0);
        canvas.keyReleased(keyCode);
    }

    void tap(Button button) {
        int x = button.posX + button.width / 2;
        int y = button.posY + button.height / 2;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** Opens the highlighted Play entry and starts the game from its start screen with 5. */
    void play() throws Exception {
        key(53);
        waitFor("the start screen", () -> canvas.state == 5);
        waitFor("the start hint", () -> frameCounter() > 20);
        key(53);
        waitFor("play", () -> canvas.state == 1);
    }

    int frameCounter() throws Exception {
        return this.<Integer>get(canvas, "frameCounter");
    }

    Projectile bird(int index) throws Exception {
        return this.<Projectile[]>get(canvas, "birds")[index];
    }

    /** The colour the canvas paints at x, y. */
    int pixel(int x, int y) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return colour(image, x, y);
    }

    static int colour(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static int colourOf(String resource) throws Exception {
        return colour(Image.createImage(resource), 0, 0);
    }

    /** Polls an outcome with a generous time-out, since these machines are noisy. */
    static void waitFor(String what, Callable<Boolean> outcome) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!outcome.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        return (T) field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
