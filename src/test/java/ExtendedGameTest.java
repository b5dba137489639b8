/*
 * Drives the extended game end to end on the one emulated GameScreen, using the helpers of
 * ShopAndEndJobsTest and Phone. A game started through ShopAndEndJobsTest.newGame(1, 54) opens on
 * the shop (state 6). From there the tests press keys and edit GameScreen fields and timers to
 * move through levels without waiting them out. slashWave clears a wave of three enemies by
 * setting each to 1 HP, aiming at it and pressing key 2. Two of the tests end by checking that the
 * game thread raised no errors.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExtendedGameTest {
    /**
     * Returns the screen shared through ShopAndEndJobsTest once the new game has reached state 6,
     * which the tests below treat as the shop.
     */
    static GameScreen shopFirst() throws Exception {
        ShopAndEndJobsTest.newGame(1, 54);
        GameScreen s = ShopAndEndJobsTest.s;
        Phone.waitFor("the shop", () -> s.state == 6);
        return s;
    }

    /**
     * Polls the first three enemy slots until each is in state 0 or 3. While one is not, and no
     * attack runs and it is past x -20, it drops that enemy to 1 HP, aims at it and presses key 2
     * (50). Once the slots are clear, it waits on the given condition.
     */
    static void slashWave(Phone.Condition after) throws InterruptedException {
        GameScreen s = ShopAndEndJobsTest.s;
        Enemy[] e = GameEngine.enemies;
        Phone.waitFor("the wave slashed", () -> {
            for (int i = 0; i < 3; i++) {
                if (e[i].state != 0 && e[i].state != 3) {
                    if (!s.attacking && e[i].posX > -20) {
                        e[i].health = 1;
                        // Column from posX is (posX + 24) / 23 - 1, kept within 0..9; for posX 100
                        // that is 124 / 23 - 1 = 5 - 1 = 4.
                        s.aim = Math.min(9, Math.max(0, (e[i].posX + 24) / 23 - 1));
                        Phone.press(50);
                    }
                    // Returning false keeps waitFor polling, so at most one enemy is slashed per
                    // poll and the rest are rechecked next time.
                    return false;
                }
            }
            return true;
        });
        Phone.waitFor("the wave gone", after);
    }

    @Test
    public void extendedGameRunsSevenLevelsFromTheShopToTheEndScreen() throws Exception {
        GameScreen s = shopFirst();
        assertTrue(s.extendedMode);
        assertEquals(2000, s.gold);
        for (int level = 0; level < 7; level++) {
            ShopAndEndJobsTest.keys(52, 52, 53);
            ShopAndEndJobsTest.play();
            assertEquals(level, GameEngine.level);
            // Extended levels take their time from extendedLevelTimes, not levelTimes; at
            // difficulty 0 level 3 is 130 s.
            assertEquals(ConstantTables.extendedLevelTimes[0][level], s.levelTime);
            // The shop comes only between levels, so after level 6 the loop stays in play.
            if (level < 6) {
                ShopAndEndJobsTest.toShop(25);
            }
        }
        Phone.waitFor("the wave", () -> s.liveEnemyCount == 3);
        slashWave(() -> s.state == 1);
        // Moving timers[4] back by 4000 ms ends the wait that follows state 1 without sleeping.
        s.timers[4] -= 4000;
        Phone.waitFor("the game-complete screen", () -> s.state == 20);
        assertEquals(6, GameEngine.level);
        Phone.press(53);
        assertEquals(34, s.state);
        assertEquals(153, s.scores[s.newScoreIndex]);
        assertEquals("", Phone.gameThreadErrors.toString());
    }

    @Test
    public void lastExtendedLevelGoesOnWhileBossesOrWavesAreLeft() throws Exception {
        GameScreen s = shopFirst();
        ShopAndEndJobsTest.keys(52, 52, 53);
        Phone.waitFor("the stage card", () -> s.state == 4);
        // Setting GameEngine.level while the stage card shows makes play start on level 6.
        GameEngine.level = 6;
        ShopAndEndJobsTest.play();
        Phone.waitFor("the wave", () -> s.liveEnemyCount == 3);
        assertEquals(0, s.bossesLeft);
        Enemy[] e = GameEngine.enemies;
        // Level 6 brings one enemy of each type 5, 6 and 7 in slots 0..2.
        assertArrayEquals(new int[] {5, 6, 7}, new int[] {e[0].type, e[1].type, e[2].type});
        // The clock is moved back 999 s, far past the level time, yet the level must neither end
        // nor be won while waves remain.
        s.timers[3] -= 999000;
        Thread.sleep(300);
        assertEquals("no win and no time-out", 0, s.state);
        // With bossesLeft raised to 3, clearing the wave brings it to 0, the game stays in play
        // and another wave of three comes.
        s.bossesLeft = 3;
        slashWave(() -> s.bossesLeft == 0);
        assertEquals(0, s.state);
        assertEquals(3, s.liveEnemyCount);
    }

    @Test
    public void cheatCodeKeepsTheFightGoingAndNineOpensTheBalanceEditor() throws Exception {
        GameScreen s = Phone.start();
        if (s.currentScreen == 5) {
            Phone.press(Phone.LSK);
        }
        Phone.waitFor("the main menu", () -> s.currentScreen == 1 && !s.menuKeysBlocked);
        s.cheatActive = false;
        // Key codes 49, 52, 55, 56 and 50 are the MIDP number keys 1, 4, 7, 8 and 2.
        ShopAndEndJobsTest.keys(49, 52, 55, 56, 50);
        assertTrue(s.cheatActive);
        ShopAndEndJobsTest.newGame(0, 54);
        ShopAndEndJobsTest.play();
        int[] ec = ConstantTables.playerStats;
        // Zero HP would normally lose the level; with the cheat active the state stays 0.
        ConstantTables.playerStatus[0] = 0;
        Thread.sleep(300);
        assertEquals(0, s.state);
        Phone.press(57);
        assertEquals(10, s.currentScreen);
        // These editor presses end with key 9, which returns to play; afterwards skill 0 is still
        // owned, attack is character 0's base plus 10 and HP is back at its maximum.
        ShopAndEndJobsTest.keys(56, 56, 56, 53, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 53, 48, 53, 52, 53, 57);
        assertEquals("skill 0 stays owned", 1, ConstantTables.itemLevels[0]);
        assertEquals(5, s.currentScreen);
        assertEquals(ConstantTables.characterStats[0][3] + 10, ec[3]);
        assertEquals(s.maxHealth, ConstantTables.playerStatus[0]);
        // Clearing the flag again keeps later tests on the shared screen from running with the
        // cheat on.
        s.cheatActive = false;
        assertEquals("", Phone.gameThreadErrors.toString());
    }
}
