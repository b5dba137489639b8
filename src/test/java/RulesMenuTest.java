/*
 * Tests the score table, the options keys and the volume steps by pressing keys on one game
 * screen, which is started once and shared with the MenuJobsTest helpers, so state left by one
 * test carries into the next.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import cylalio.mobile.Preferences;

public class RulesMenuTest {
    static GameScreen s;

    @BeforeClass
    public static void start() throws Exception {
        // Sharing the screen through MenuJobsTest.s makes its helpers act on this instance.
        s = MenuJobsTest.s = Phone.start();
        MenuJobsTest.menu();
    }

    @Test
    public void saveScoreKeepsEachCharactersTopFiveInOrderAndMarksTheNewEntry() throws Exception {
        s.character = 1;
        // Pairs are {score, expected newScoreIndex}, with -1 meaning not kept: 10 misses the full
        // list, and the second 200 takes index 2 above the older 200, pushing 50 out.
        int[][] entries = {{300, 0}, {100, 1}, {200, 1}, {500, 0}, {50, 4}, {10, -1}, {200, 2}};
        for (int[] e : entries) {
            MenuJobsTest.saveScore(e[0]);
            assertEquals("entry " + e[0], e[1], s.newScoreIndex);
        }
        s.character = 0;
        // Character 0 reports index 5, so its list occupies score5 to score9.
        MenuJobsTest.saveScore(70);
        assertEquals(5, s.newScoreIndex);
        Preferences p = MenuJobsTest.stored();
        int[] table = new int[10];
        for (int k = 0; k < 10; k++) {
            table[k] = p.getInt("score" + k, -1);
        }
        assertArrayEquals(new int[] {500, 300, 200, 200, 100, 70, 0, 0, 0, 0}, table);
    }

    @Test
    public void optionsKeysAreTurnedAQuarterAndStayOnTheRowsEvenAfterTheShop() throws Exception {
        s.selectedRow = 12;
        MenuJobsTest.open(2);
        // Steps are {key, row, difficulty}: 2/8 and UP/DOWN move difficulty within 0 to 2, 4/LEFT
        // raise the row to at most 2, and 6/RIGHT lower it to 0.
        int[][] steps = {{50, 0, 0}, {56, 0, 1}, {Phone.DOWN, 0, 2}, {56, 0, 2}, {Phone.UP, 0, 1}, {54, 0, 1},
            {52, 1, 1}, {Phone.LEFT, 2, 1}, {52, 2, 1}, {Phone.RIGHT, 1, 1}, {54, 0, 1}, {53, 0, 1}, {42, 0, 1}};
        for (int[] k : steps) {
            Phone.press(k[0]);
            assertEquals("row after " + k[0], k[1], s.selectedRow);
            assertEquals("difficulty after " + k[0], k[2], s.difficultyLevel);
        }
        assertEquals(4, s.currentScreen);
        Phone.press(52);
        Phone.press(52);
        Phone.press(Phone.FIRE);
        assertEquals(1, s.currentScreen);
    }

    @Test
    public void volumeStepsGoFromSilenceUpToFullAndDownToSilence() throws Exception {
        MenuJobsTest.open(2);
        Phone.press(52);
        Player[] players = (Player[]) MenuJobsTest.field(GameEngine.soundManager, "players");
        Phone.press(50);
        assertEquals(0, GameEngine.volumeLevel);
        assertFalse(GameEngine.soundManager.isEnabled());
        Phone.waitFor("the music to stop", () -> players[1].getState() != Player.STARTED);
        // Volume rises 20 per step and stays at 100 on the sixth press.
        int[] up = {20, 40, 60, 80, 100, 100};
        for (int v : up) {
            Phone.press(56);
            assertEquals(v, MenuJobsTest.field(GameEngine.soundManager, "volume"));
            assertTrue(GameEngine.soundManager.isEnabled());
        }
        Phone.waitFor("the store tune", () -> players[1].getState() == Player.STARTED);
        assertEquals(5, GameEngine.volumeLevel);
        for (int v = 80; v >= 0; v -= 20) {
            Phone.press(50);
            assertEquals(v, MenuJobsTest.field(GameEngine.soundManager, "volume"));
        }
        assertFalse(GameEngine.soundManager.isEnabled());
        // Leaving the options at volume 0 must keep players[1] stopped once back at the menu.
        Phone.press(52);
        Phone.press(53);
        MenuJobsTest.menu();
        Thread.sleep(200);
        assertNotEquals(Player.STARTED, players[1].getState());
    }
}
