/*
 * Starts MicroEmulator headless on a daemon thread, once per JVM, and keeps the GameMidlet's
 * screen for every test class. Before the start it routes uncaught exceptions, and runtime
 * exceptions or errors printed to System.err, into gameThreadErrors, which tests check is empty.
 * waitFor polls a condition every 20 ms for up to 30 s. frameEnd waits for the game loop's
 * lastFrameTime to change. pixel renders one frame off-screen, and press sends a key down and then
 * up.
 */
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import cylalio.mobile.nokia.n6280.GameCanvasBase;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless mode, from the built classes,
 * and gives the tests its screen and keys.
 */
final class Phone {
    /**
     * Soft-key, arrow and fire codes as the game receives them; number keys are sent as their
     * character codes 48..57.
     */
    static final int LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static GameScreen screen;
    static final StringBuffer gameThreadErrors = new StringBuffer();

    /**
     * Synchronized, so two test classes cannot start the emulator twice; later calls return the
     * screen already found.
     */
    static synchronized GameScreen start() throws Exception {
        if (screen == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    gameThreadErrors.append(t.getName()).append(": ").append(e).append('\n');
                    e.printStackTrace();
                }
            });
            // Exceptions passed to System.err.println are recorded as well as printed, so a caught
            // and printed failure still fails the tests that check gameThreadErrors.
            System.setErr(new PrintStream(System.err, true) {
                public void println(Object x) {
                    if (x instanceof RuntimeException || x instanceof Error) {
                        gameThreadErrors.append("printed: ").append(x).append('\n');
                    }
                    super.println(x);
                }
            });
            Thread emulator = new Thread(new Runnable() {
                public void run() {
                    // Record stores are kept in memory, so stored values last only as long as this
                    // JVM.
                    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                            "--resizableDevice", "240", "320", "GameMidlet"});
                }
            });
            // As a daemon, the emulator thread does not keep the JVM alive after the tests.
            emulator.setDaemon(true);
            emulator.start();
            // Waits up to 20 s, polling every 5 ms, for the current MIDlet to be a GameMidlet.
            long end = System.currentTimeMillis() + 20000;
            while (!(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("GameMidlet did not start");
                }
                Thread.sleep(5);
            }
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            screen = ((GameMidlet) midlet).screen;
        }
        return screen;
    }

    interface Condition {
        boolean holds();
    }

    /** Waits for the game's own condition; the bound only ends a wait that would never end. */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + screen.currentScreen + ", state " + screen.state
                        + ", level " + GameEngine.level + "); game thread: " + gameThreadErrors);
            }
            Thread.sleep(20);
        }
    }

    static long frameTime() {
        try {
            Field last = GameCanvasBase.class.getDeclaredField("lastFrameTime");
            last.setAccessible(true);
            // lastFrameTime is declared in GameCanvasBase, so it is looked up on that class and
            // read from the screen, which is an instance of it.
            return last.getLong(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the game loop has ended the frame it was in, so that nothing of that frame comes after. */
    static void frameEnd() throws InterruptedException {
        long time = frameTime();
        waitFor("the frame to end", () -> frameTime() != time);
    }

    /** The RGB of one pixel of the screen, drawn now. */
    static int pixel(int x, int y) {
        Image shot = Image.createImage(240, 320);
        screen.render(shot.getGraphics());
        int[] px = new int[1];
        shot.getRGB(px, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so tests compare 0xRRGGBB.
        return px[0] & 0xFFFFFF;
    }

    static void press(int key) {
        // Both calls run on the test thread, one right after the other.
        screen.keyPressed(key);
        screen.keyReleased(key);
    }
}
