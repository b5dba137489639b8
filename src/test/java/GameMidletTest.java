import static org.junit.Assert.*;

import org.junit.Test;

public class GameMidletTest {

    @Test
    public void startsOnTheLoadingScreenThenReachesTheMainMenu() throws Exception {
        GameScreen screen = Phone.start();
        long start = System.currentTimeMillis();
        while (screen.phase3 != 1 && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(20);
        }
        assertEquals("", Phone.gameThreadErrors.toString());
        assertEquals(1, screen.phase3);
        assertTrue("the loading screen stays for three seconds", System.currentTimeMillis() - start >= 2900);
    }
}
