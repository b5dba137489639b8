/*
 * Starts the MIDlet through Phone and checks that the loading bar fills with its end pixel white,
 * that the main menu follows, and that the loading screen lasted about three seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameMidletTest {

    @Test
    public void startsOnTheLoadingScreenThenReachesTheMainMenu() throws Exception {
        GameScreen screen = Phone.start();
        long start = System.currentTimeMillis();
        Phone.waitFor("the bar full", () -> screen.loadPercent == 100);
        assertEquals("the end of the full bar", 0xFFFFFF, Phone.pixel(218, 285));
        Phone.waitFor("the main menu", () -> screen.currentScreen == 1);
        assertEquals("", Phone.gameThreadErrors.toString());
        assertTrue("the loading screen stays for three seconds", System.currentTimeMillis() - start >= 2900);
    }
}
