/*
 * Plays whole games through key presses to test the shop, retrying a lost level and the finale.
 * Helpers start a game, skip timed cards by winding the screen's timers back, and force a level
 * clear or a loss by writing game fields directly, then wait for the state number that follows.
 * Tests chain newGame, then play and toShop per level, and check gold, item levels and stats.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopAndEndJobsTest {
    static GameScreen s;
    /**
     * These alias the static tables, so writing through them changes the running game, as lose()
     * does.
     */
    static final int[] ST = ConstantTables.playerStats, P = ConstantTables.playerStatus, LV = ConstantTables.itemLevels;
    static final int[][] IR = ConstantTables.itemRecords;

    static void keys(int... codes) {
        for (int k : codes) {
            Phone.press(k);
        }
    }

    static void skipCard() throws InterruptedException {
        // Moving timers[3] back 1000 ms makes the one-second card count as elapsed.
        Phone.waitFor("the 1-s card", () -> s.state == 9);
        s.timers[3] -= 1000;
    }

    /** From any screen: the main menu, then entry 0 (new game) or 1 (extended), char key 52 (Archer) or 54 (Blade). */
    static void newGame(int entry, int charKey) throws Exception {
        s = Phone.start();
        if (s.currentScreen == 5) {
            Phone.press(Phone.LSK);
            skipCard();
        }
        Phone.waitFor("the main menu", () -> s.currentScreen == 1 && !s.menuKeysBlocked);
        keys(entry == 1 ? 56 : 48, 53);
        if (entry == 0) {
            Phone.waitFor("the story", () -> s.state == 8);
            Phone.press(53);
        }
        skipCard();
        Phone.waitFor("the character screen", () -> s.state == 21);
        keys(charKey, 53);
    }

    static void play() throws InterruptedException {
        Phone.waitFor("the stage card", () -> s.state == 4);
        // Forcing offset 0 and waiting for it puts the stage card in place so that the 5 press is
        // taken.
        s.layout.slideOffset[0] = 0;
        Phone.waitFor("the stage card in place", () -> s.layout.slideOffset[0] == 0);
        Phone.press(53);
        s.layout.slideOffset[0] = 64;
        Phone.waitFor("play", () -> s.state == 0);
    }

    static void clearLevel(int kills) throws InterruptedException {
        // A kill count, a boss in slot 9 and, on even levels, timers[3] moved back 999 s bring the
        // clear; timers[4] then moves back 4 s.
        s.killCount = kills;
        s.bossSpawned = true;
        s.bossSlot = 9;
        if (GameEngine.level % 2 == 0) {
            s.timers[3] -= 999000;
        }
        Phone.waitFor("the level cleared", () -> s.state == 1);
        s.timers[4] -= 4000;
    }

    static void toShop(int kills) throws InterruptedException {
        clearLevel(kills);
        skipCard();
        Phone.waitFor("the shop", () -> s.state == 6);
    }

    static void lose() throws InterruptedException {
        P[0] = 0;
        Phone.waitFor("the lose animation", () -> s.state == 2);
    }

    @Test
    public void shopSellsLevelsThatCountInPlay() throws Exception {
        newGame(0, 54);
        play();
        Phone.press(53);
        assertFalse("Frost is not owned yet", s.attacking);
        toShop(13);
        s.gold = 450;
        // 8 and 2 step the row by 1 and stop at row 0, while 4 and 6 jump by 6; 4 from the middle
        // column reaches the single row 12, where 8 does nothing.
        int[] moves = {56, 50, 50, 52, 56, 54, 52, 52, 56, 54, 54}, at = {1, 0, 0, 6, 7, 1, 7, 12, 12, 6, 0};
        for (int i = 0; i < moves.length; i++) {
            Phone.press(moves[i]);
            assertEquals(at[i], s.selectedRow);
        }
        keys(56, 53);
        // Buying row 1 from level 0 charges IR[21][1] and raises LV[1] to 1.
        assertEquals(450 - IR[21][1], s.gold);
        assertEquals(1, LV[1]);
        keys(52, 56, 56, 56, 56, 53);
        assertEquals(11, s.selectedRow);
        assertEquals(450 - IR[21][1] - IR[51][1], s.gold);
        // This buy of row 11 fails for lack of gold, so neither gold nor level changes.
        Phone.press(53);
        assertEquals("too little gold", 450 - IR[21][1] - IR[51][1], s.gold);
        assertEquals(1, LV[11]);
        keys(52, 53);
        assertEquals(4, s.state);
        // Leaving the shop adds IR[51][8] to ST[3] on top of character 0's base.
        assertEquals(ConstantTables.characterStats[0][3] + IR[51][8], ST[3]);
        play();
        assertEquals(1, GameEngine.level);
        assertEquals(ConstantTables.characterStats[0][0] + IR[51][6], s.maxHealth);
        Phone.press(53);
        assertTrue(s.attacking);
        assertEquals(1, s.attackSlot);
        // With item 1 owned, 5 attacks from slot 1 and takes IR[21][4] off P[1].
        assertEquals(100 - IR[21][4], P[1]);
        assertEquals("", Phone.gameThreadErrors.toString());
    }

    @Test
    public void losingOffersTheLevelAgainWithTheGoldAndLevelsBought() throws Exception {
        newGame(0, 52);
        s.cheatActive = false;
        play();
        toShop(13);
        s.gold = 500;
        keys(53, 52, 52, 53);
        play();
        toShop(4);
        keys(52, 52, 53);
        play();
        lose();
        Phone.press(53);
        // Presses during the lose animation are ignored, and the prompt waits at least 2000 ms
        // after timers[3].
        assertEquals("no prompt during the animation", 2, s.state);
        Phone.waitFor("the prompt", () -> s.retryPromptShown);
        assertTrue(System.currentTimeMillis() - s.timers[3] >= 2000);
        // Moving down and back up, then 5, retries level 2 with the gold and item level held after
        // the first purchase.
        keys(56, 50, 53);
        assertEquals(4, s.state);
        assertEquals(2, GameEngine.level);
        assertEquals(500 - IR[1][1], s.gold);
        assertEquals(2, LV[0]);
        assertEquals("", Phone.gameThreadErrors.toString());
    }

    @Test
    public void clearingTheLastLevelPlaysTheFinaleThenTheScores() throws Exception {
        newGame(0, 54);
        Phone.waitFor("the stage card", () -> s.state == 4);
        GameEngine.level = 5;
        play();
        clearLevel(7);
        Phone.waitFor("the finale", () -> s.state == 16);
        Phone.press(53);
        // A press before timers[3] has run 3 s leaves the finale at step 0.
        assertEquals(0, s.finaleStep);
        s.timers[3] -= 3000;
        Phone.waitFor("the finale text", () -> s.finaleStep == 1);
        Phone.press(53);
        Phone.waitFor("the end of the finale", () -> s.finaleStep == 4);
        Phone.press(53);
        assertEquals(34, s.state);
        assertEquals(7, s.scores[s.newScoreIndex]);
        assertEquals("", Phone.gameThreadErrors.toString());
    }

    @Test
    public void shopPriceIsTheNextLevelsRowUpToLevelThree() throws Exception {
        newGame(0, 52);
        play();
        toShop(13);
        keys(56, 56);
        s.gold = IR[6][1] + IR[7][1] + IR[8][1] - 1;
        // Gold starts one short of all three prices, so two buys leave IR[7][1]+IR[8][1]-1, then
        // IR[8][1]-1. Exact gold buys level 3 down to 0, and at level 3 even 9999 buys nothing.
        int[] gold = {IR[7][1] + IR[8][1] - 1, IR[8][1] - 1, 0, 9999}, level = {1, 2, 3, 3};
        for (int i = 0; i < 4; i++) {
            if (i == 2) {
                s.gold = IR[8][1];
            } else if (i == 3) {
                s.gold = 9999;
            }
            Phone.press(53);
            assertEquals(gold[i], s.gold);
            assertEquals(level[i], LV[2]);
        }
    }

    @Test
    public void shopExitAddsWhatTheOwnedItemsGive() throws Exception {
        newGame(0, 54);
        play();
        toShop(13);
        int[] b = ConstantTables.characterStats[0];
        try {
            s.difficultyLevel = 2;
            LV[7] = 2;
            LV[9] = 3;
            LV[10] = 1;
            keys(52, 52, 53);
            // At difficulty 2, ST[4] gains IR[47][9] plus 20 and ST[5] gains IR[40][7]. The second
            // exit shows none of these bonuses, so stats are rebuilt from the base on each exit.
            assertArrayEquals(new int[] {b[2], b[3], b[4] + IR[47][9] + 20, b[5] + IR[40][7]}, new int[] {ST[2], ST[3], ST[4], ST[5]});
            play();
            assertEquals(b[0] + IR[48][6], s.maxHealth);
            toShop(13);
            LV[6] = 1;
            LV[8] = 2;
            LV[7] = LV[9] = LV[10] = 0;
            keys(52, 52, 53);
            assertArrayEquals(new int[] {b[2] + IR[43][10], b[3], b[4], b[5]}, new int[] {ST[2], ST[3], ST[4], ST[5]});
            play();
            assertEquals(b[0] + IR[36][6], s.maxHealth);
        } finally {
            // Difficulty 0 is restored even when an assertion fails.
            s.difficultyLevel = 0;
        }
    }
}
