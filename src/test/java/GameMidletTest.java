import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameMidletTest {

    @Test
    public void startsOnTheLoadingScreenThenReachesTheMainMenu() throws Exception {
        GameScreen screen = Phone.start();
        long start = System.currentTimeMillis();
        Phone.waitFor("the bar full", 20000, () -> screen.loadPercent == 100);
        Image shot = Image.createImage(240, 320);
        screen.render(shot.getGraphics());
        int[] px = new int[1];
        shot.getRGB(px, 0, 1, 218, 285, 1, 1);
        assertEquals("the end of the full bar", 0xFFFFFF, px[0] & 0xFFFFFF);
        Phone.waitFor("the main menu", 20000, () -> screen.phase3 == 1);
        assertEquals("", Phone.gameThreadErrors.toString());
        assertTrue("the loading screen stays for three seconds", System.currentTimeMillis() - start >= 2900);
    }
}
