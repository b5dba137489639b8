import static org.junit.Assert.*;

import org.junit.Test;

public class GameMidletTest {

    @Test
    public void startsOnTheLoadingScreenThenReachesTheMainMenu() throws Exception {
        GameScreen screen = Phone.start();
        long start = System.currentTimeMillis();
        Phone.waitFor("the main menu", 20000, () -> screen.phase3 == 1);
        assertEquals("", Phone.gameThreadErrors.toString());
        assertEquals(1, screen.phase3);
        assertTrue("the loading screen stays for three seconds", System.currentTimeMillis() - start >= 2900);
    }
}
