/*
 * Plays a real game on the shared emulated screen, running the tests in name order t01..t12. Each
 * test first makes sure a level is being played, and inPlay starts a new game otherwise. The
 * helpers work on GameScreen and the shared ConstantTables arrays: they pause with the right soft
 * key before editing state, shift the screen's timers to skip waits, force HP, energy and stats,
 * and call the private hitUnitPhysical to land a hit. Tests that change a table or stat restore it
 * in a finally block. The @After check fails any test during which the game thread threw or
 * printed an error.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest implements ConstantTables {
    static GameScreen s;
    static long played;
    /**
     * Short names for shared arrays: P is playerStatus (HP, energy, slot, last damage), ST the
     * stats, OWN the item levels.
     */
    static final int[] P = playerStatus, ST = playerStats, OWN = itemLevels;

    static void newGame() throws Exception {
        s = Phone.start();
        // Star (42) leaves a game in progress for the menu.
        if (s.currentScreen == 5) Phone.press(42);
        Phone.waitFor("the main menu", () -> s.currentScreen == 1 && !s.menuKeysBlocked);
        // Key 5 starts the story (state 8) and key 1 moves on to character select (21). There, 4
        // picks character 1 and 6 picks character 0, and key 5 shows the stage card (4).
        Phone.press(53);
        assertEquals(8, s.state);
        Phone.press(49);
        Phone.waitFor("character select", () -> s.state == 21);
        Phone.press(52);
        assertEquals(1, s.character);
        Phone.press(54);
        assertEquals(0, s.character);
        Phone.press(53);
        assertEquals(4, s.state);
        Phone.press(53);
        // A key pressed while the card is still sliding in must not start it leaving.
        assertFalse("a key while the card comes", s.stageCardLeaving);
        fromCard();
    }

    static void fromCard() throws Exception {
        Phone.waitFor("the card", () -> s.state == 4 && s.layout.slideOffset[0] == 0);
        // played is taken just before the start key, so t01 can check that the level clock started
        // no earlier.
        played = now();
        Phone.press(50);
        Phone.waitFor("play", () -> s.state == 0);
    }

    static void inPlay() throws Exception {
        s = Phone.start();
        // Another screen, a pause or an item card means the game is not playable now, so a new
        // game is started.
        if (s.currentScreen != 5 || s.state != 0 || s.gamePaused || s.itemCardShown) newGame();
    }

    @After
    public void noGameThreadErrors() {
        assertEquals("", Phone.gameThreadErrors.toString());
    }

    static void rsk() throws InterruptedException {
        Phone.press(Phone.RSK);
        // RSK toggles pause; after pausing, frameEnd waits out the running frame, so the test's
        // next edits come after that frame.
        if (s.gamePaused) Phone.frameEnd();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static Enemy live() throws Exception {
        Enemy[] e = new Enemy[1];
        Phone.waitFor("an enemy", () -> {
            for (Enemy x : GameEngine.enemies)
                if ((x.state == 1 || x.state == 2 || x.state == 5) && x.type != 1) e[0] = x;
            return e[0] != null;
        });
        return e[0];
    }

    static void skill(int key) throws Exception {
        Phone.waitFor("the attack to end", () -> !s.attacking);
        // Fills energy and restarts the 3 s regen timer (timers[6]), so the energy seen after the
        // press changes only by the skill's cost.
        P[1] = 100;
        s.timers[6] = now();
        Phone.press(key);
    }

    static void timeUp(int kills) throws InterruptedException {
        rsk();
        // While paused, sets the kill count and moves timers[3] back by the whole level time, so
        // the level is over on resume.
        s.killCount = kills;
        s.timers[0] = now();
        s.timers[3] -= s.levelTime * 1000L;
        rsk();
    }

    static void hitUnit(int i) throws Exception {
        // Lands a hit on enemy slot i through the private hitUnitPhysical.
        Method m = GameScreen.class.getDeclaredMethod("hitUnitPhysical", int.class);
        m.setAccessible(true);
        m.invoke(s, i);
    }

    static void kill(Enemy e) throws Exception {
        int i = 0;
        while (GameEngine.enemies[i] != e) i++;
        e.health = 1;
        hitUnit(i);
    }

    static int hit(int type, int attack, int crit, boolean power) throws Exception {
        // Takes the first slot in state 0 as a type-given target with 1000 HP and sets attack,
        // crit and the x1.5 power-up. It returns the damage dealt and checks that shownDamage
        // matches it.
        int i = 0;
        while (GameEngine.enemies[i].state != 0) i++;
        Enemy e = GameEngine.enemies[i];
        e.type = type;
        e.health = 1000;
        ST[3] = attack;
        ST[4] = crit;
        powerUpActive[1] = power;
        hitUnit(i);
        assertEquals(1000 - e.health, e.shownDamage);
        return 1000 - e.health;
    }

    @Test
    public void t01_newGameLeadsThroughStoryAndCharacterSelectToPlay() throws Exception {
        newGame();
        assertEquals(0, GameEngine.level);
        assertTrue(P[0] == s.maxHealth && s.maxHealth == characterStats[0][0] && P[1] == 100);
        // Crit is the character's base plus 10 per difficulty step.
        assertEquals(characterStats[0][4] + s.difficultyLevel * 10, ST[4]);
        assertEquals(levelTimes[s.difficultyLevel][0], s.levelTime);
        assertTrue(s.timers[3] >= played);
    }

    @Test
    public void t02_enemiesComeAndSkillKeysUseOwnedAffordableSkills() throws Exception {
        inPlay();
        Enemy e = live();
        assertTrue(spawnWeights[s.difficultyLevel][GameEngine.level][e.type] > 0);
        int y = e.posX;
        // Waits until the enemy's posX grows, so enemies advance along posX.
        Phone.waitFor("advance", () -> e.posX > y);
        Phone.press(Phone.DOWN);
        assertEquals(1, s.aim);
        Phone.press(Phone.UP);
        assertEquals(0, s.aim);
        OWN[1] = 0;
        // Skill 1 is not owned, so its key 5 starts nothing.
        skill(53);
        assertFalse("skill 1 is not owned", s.attacking);
        // Keys 2, 5, 8, 1, 4 and 7 pick skill slots 0..5.
        int[] keys = {50, 53, 56, 49, 52, 55};
        for (int k = 0; k < 6; k++) {
            OWN[k] = 1;
            skill(keys[k]);
            assertTrue(s.attacking && s.attackSlot == k && s.bladeShots[0] != null);
            // The cost comes from row (k + 6) * 3, the level-1 row of character 0's skill k: row
            // 18 costs 0, row 21 costs 15.
            assertEquals(100 - itemRecords[(k + 6) * 3][4], P[1]);
            s.attacking = false;
        }
        s.timers[6] = now();
        // Row 33 is skill 5 at level 1, costing 50, so 49 energy is too little for key 7.
        P[1] = itemRecords[33][4] - 1;
        Phone.press(55);
        assertFalse("too dear", s.attacking);
        // LEFT moves the selected slot P[2] to 1, and FIRE then uses that slot.
        Phone.press(Phone.LEFT);
        assertEquals(1, P[2]);
        skill(Phone.FIRE);
        assertTrue(s.attacking && s.attackSlot == 1);
        s.attacking = false;
        P[1] = 10;
        // With timers[6] 2.8 s old, the 3 s regen falls due within about 0.2 s; the timer then
        // moves on by more than 3000 ms and energy rises by ST[5].
        long set = s.timers[6] = now() - 2800;
        Phone.waitFor("energy", () -> P[1] != 10);
        assertTrue(s.timers[6] - set > 3000);
        assertEquals(10 + ST[5], P[1]);
    }

    @Test
    public void t03_aDropFliesToTheHudAndShowsItsCard() throws Exception {
        inPlay();
        Phone.waitFor("no drop", () -> !s.itemFlying);
        s.heldPowerUp = 0;
        java.util.Arrays.fill(s.powerUpSeen, false);
        Enemy e = live();
        rsk();
        int[] kind = enemyStats[s.difficultyLevel][e.type];
        int odds = kind[8];
        // The drop chance is set to 100% for this kill and restored in finally, even if the kill
        // fails.
        try {
            kind[8] = 100;
            kill(e);
        } finally {
            kind[8] = odds;
            rsk();
        }
        assertTrue("a drop", s.itemFlying);
        Phone.waitFor("the item card", () -> s.itemCardShown);
        long clock = s.timers[3], shown = s.timers[2];
        // The flight curve's result point p[3] ends on the held item box.
        assertArrayEquals(s.layout.heldItemPos, s.itemFlightCurve[3]);
        assertTrue(s.heldPowerUp > 0 && s.heldPowerUp < 9);
        P[1] = 0;
        s.timers[6] = 0;
        Thread.sleep(300);
        // While the card shows, energy regen is frozen.
        assertEquals("frozen", 0, P[1]);
        Phone.waitFor("the end", () -> !s.itemCardShown);
        long frozen = s.timers[3] - clock;
        // The level clock timers[3] is moved on by the time the card showed, 2 to 2.5 s, so the
        // card costs no level time.
        assertTrue(frozen + " ms", frozen >= 2000 && frozen < 2500 && frozen <= now() - shown);
        assertTrue(s.powerUpSeen[s.heldPowerUp - 1]);
    }

    @Test
    public void t04_hitsDealAttackAndSkillPowerLessDefence() throws Exception {
        inPlay();
        int attack = ST[3], crit = ST[4];
        rsk();
        s.heldPowerUp = 8;
        try {
            int[][] def = enemyStats[s.difficultyLevel];
            s.attackSlot = 0;
            int power = itemRecords[18][2];
            // Damage is power plus attack times 3, less defence; at difficulty 0 skill 0's power 6
            // against type 3's defence 4 gives 2.
            assertEquals(power - def[3][2], hit(3, 0, 0, false));
            // With attack 2 the extra is 3 * 2 = 6.
            assertEquals(6 + power - def[7][2], hit(7, 2, 0, false));
            // A 100% crit and the x1.5 power-up each multiply by 3 / 2 in integer steps: at
            // difficulty 0, (6 - 4) * 3 / 2 = 3.
            assertEquals((power - def[3][2]) * 3 / 2, hit(3, 0, 100, false));
            assertEquals((power - def[3][2]) * 3 / 2, hit(3, 0, 0, true));
            // Type 7's defence exceeds power 6 at every difficulty, yet the hit still deals 1.
            assertEquals(1, hit(7, 0, 0, false));
            OWN[5] = 2;
            s.attackSlot = 5;
            // Skill 5 at level 2 (row 34, power 38) lands within 20% either side of power less
            // defence; at difficulty 0, d = 30 gives 24..35.
            int d = itemRecords[34][2] - def[7][2], got = hit(7, 0, 0, false);
            assertTrue(got + " of " + d, got >= d - d / 5 && got < d - d / 5 + 2 * d / 5);
        } finally {
            ST[3] = attack;
            ST[4] = crit;
            powerUpActive[1] = false;
            s.heldPowerUp = 0;
            rsk();
        }
    }

    @Test
    public void t05_aKillPaysTheEnemysGoldAndCounts() throws Exception {
        inPlay();
        Enemy e = live();
        rsk();
        int gold = s.gold, kills = s.killCount, type = e.type;
        s.heldPowerUp = 8;
        kill(e);
        s.heldPowerUp = 0;
        // The killed enemy stays in state 3, and the kill is not yet counted, until the game loop
        // finishes it after resume.
        assertEquals(3, e.state);
        assertEquals(kills, s.killCount);
        rsk();
        Phone.waitFor("the kill", () -> e.state != 3);
        rsk();
        // Kills beyond this one are counted as type 1 enemies that ran past, each paying type 1's
        // gold on top of the killed type's gold.
        int runnersPast = s.killCount - kills - 1, r = s.difficultyLevel, paid = s.gold;
        rsk();
        assertEquals(gold + enemyStats[r][type][7] + runnersPast * enemyStats[r][1][7], paid);
    }

    @Test
    public void t06_enemiesHitForAttackLessDefenceAtLeastOne() throws Exception {
        inPlay();
        int defence = ST[2];
        rsk();
        powerUpActive[2] = false;
        try {
            int r = s.difficultyLevel;
            Enemy e = new Enemy();
            e.spawn(0, 0, r, true, 1);
            // One short of playerBox[1], the enemy hits the player on the next update.
            e.posX = playerBox[1] - 1;
            P[0] = 50;
            e.update(s.drawer, 999, r);
            // Enemy damage is attack times 3 less defence: type 1 at difficulty 0 has attack 4, so
            // 12 - ST[2].
            assertEquals(50 - (enemyStats[r][1][3] * 3 - ST[2]), P[0]);
            // P[3] holds the last damage as a negative number.
            assertEquals(P[0] - 50, P[3]);
            ST[2] = 100;
            // With defence 100 attackDamage is 0, yet damagePlayer still takes 1 HP; HP stops at 0
            // and invulnerability takes nothing.
            assertEquals(0, e.attackDamage(r));
            P[0] = 50;
            Enemy.damagePlayer(e.attackDamage(r));
            assertEquals(49, P[0]);
            Enemy.damagePlayer(80);
            assertEquals(0, P[0]);
            powerUpActive[2] = true;
            P[0] = 50;
            Enemy.damagePlayer(20);
            assertEquals(50, P[0]);
        } finally {
            ST[2] = defence;
            powerUpActive[2] = false;
            rsk();
        }
    }

    /**
     * Holds the given power-up, uses it with key 3 (51) and returns P[slot]; the held slot must be
     * empty afterwards.
     */
    static int use(int kind, int slot) {
        s.timers[6] = now();
        s.heldPowerUp = kind;
        Phone.press(51);
        assertEquals(0, s.heldPowerUp);
        return P[slot];
    }

    @Test
    public void t07_powerUpsWorkWithinTheirCaps() throws Exception {
        inPlay();
        boolean[] f = powerUpActive;
        int max = s.maxHealth;
        use(7, 0);
        // Kind 7 sets invulnerability only.
        assertTrue(f[2] && !f[0] && !f[1]);
        P[0] = 10;
        // Kind 1 heals half the maximum HP; kind 2 heals 80% and stops at the maximum.
        assertEquals(10 + max / 2, use(1, 0));
        assertEquals(max, use(2, 0));
        P[0] = 10;
        assertEquals(10 + max * 8 / 10, use(2, 0));
        P[1] = 20;
        // Kind 3 adds 50 energy up to 100; kind 4 adds 80.
        assertEquals(70, use(3, 1));
        assertEquals(100, use(3, 1));
        P[1] = 10;
        assertEquals(90, use(4, 1));
        use(6, 0);
        // Turning on one power-up flag clears the others: kind 6 sets x1.5, kind 5 free skills.
        assertTrue(f[1] && !f[2]);
        use(5, 0);
        assertTrue(f[0] && !f[1]);
        OWN[5] = 1;
        Phone.waitFor("the attack to end", () -> !s.attacking);
        P[1] = 0;
        Phone.press(55);
        // With free skills, key 7 starts skill 5 at 0 energy and costs nothing.
        assertTrue("free skill", s.attacking);
        assertEquals(0, P[1]);
        f[0] = false;
        P[0] = max / 2;
        use(8, 0);
        // Kind 8's effect varies, so any active flag or a gain in HP or energy passes.
        assertTrue(f[0] || f[1] || f[2] || P[0] > max / 2 || P[1] > 0);
        // Moving timers[8] back 30 s ends any active power-up.
        s.timers[8] -= 30000;
        Phone.waitFor("the end", () -> !f[0] && !f[1] && !f[2]);
    }

    static void retryAtLevel(int level) throws Exception {
        // Moving timers[3] back 2 s brings the continue prompt. GameEngine.level is set before key
        // 5, so the retry starts on that level.
        Phone.waitFor("lost", () -> s.state == 2);
        s.timers[3] -= 2000;
        Phone.waitFor("the prompt", () -> s.retryPromptShown);
        GameEngine.level = level;
        Phone.press(53);
        fromCard();
    }

    @Test
    public void t08_levelsAreLostAtNoHpTooFewKillsOrBossAlive() throws Exception {
        inPlay();
        int r = s.difficultyLevel;
        // Enough kills do not save a level at 0 HP.
        s.killCount = killTargets[r][0] + 1;
        P[0] = 0;
        retryAtLevel(1);
        timeUp(0);
        Phone.waitFor("lost", () -> s.state == 2);
        // With time up on level 1 the boss has already come, and with no kills the level is lost.
        assertTrue("the boss came", s.bossSpawned);
        retryAtLevel(0);
        assertFalse(s.bossSpawned);
        // Exactly killTargets kills still loses (12 at difficulty 0); a win needs at least one
        // more.
        timeUp(killTargets[r][0]);
        retryAtLevel(0);
    }

    @Test
    public void t09_levelsAreWonByKillsOrTheBossThenTheShopOpens() throws Exception {
        inPlay();
        // A fresh level 0 with no enemies is needed, because kills and score are checked exactly.
        if (s.liveEnemyCount > 0 || GameEngine.level != 0) newGame();
        int r = s.difficultyLevel, score = s.totalScore;
        timeUp(killTargets[r][0] + 1);
        Phone.waitFor("the banner", () -> s.state == 1);
        assertTrue(s.timeOver);
        // The score gains one point per kill.
        assertEquals(score + killTargets[r][0] + 1, s.totalScore);
        // The win banner (state 1) ends once timers[4] is 4 s older; state 9 then leads to the
        // shop (6).
        s.timers[4] -= 4000;
        Phone.waitFor("the card", () -> s.state == 9);
        Phone.waitFor("the shop", () -> s.state == 6);
        assertEquals("the store tune", 1, s.musicTrack);
        Phone.press(52);
        Phone.press(52);
        Phone.press(53);
        fromCard();
        assertEquals(1, GameEngine.level);
        assertTrue(s.killCount == 0 && !s.timeOver && !s.bossSpawned && s.liveEnemyCount == 0);
        assertEquals(levelTimes[r][1], s.levelTime);
        // With half the level time gone, the type-5 boss comes.
        s.timers[3] -= s.levelTime / 2 * 1000L;
        Phone.waitFor("the boss", () -> s.bossSpawned);
        Enemy boss = GameEngine.enemies[s.bossSlot];
        assertEquals(5, boss.type);
        boss.health = 1;
        Phone.waitFor("the kill", () -> {
            // Key 2 is pressed whenever no attack runs, until the boss at 1 HP falls and the level
            // is won.
            if (!s.attacking) Phone.press(50);
            return s.state == 1;
        });
    }

    @Test
    public void t10_softKeysPauseResumeAndLeaveToTheMenu() throws Exception {
        inPlay();
        rsk();
        assertTrue(s.gamePaused);
        long clock = s.timers[3], paused = s.timers[2];
        P[1] = 0;
        s.timers[6] = 0;
        Thread.sleep(300);
        // Energy regen stops while paused.
        assertEquals("frozen", 0, P[1]);
        assertEquals("the pause picture", 0x203050, Phone.pixel(45, 185));
        // Star does nothing while paused.
        Phone.press(42);
        assertTrue(s.gamePaused && s.state == 0);
        long resumed = now();
        rsk();
        assertFalse(s.gamePaused);
        long frozen = s.timers[3] - clock;
        // The level clock moves on by the pause's length.
        assertTrue(frozen >= resumed - paused && frozen <= now() - paused);
        // The pound key (35) also pauses.
        Phone.press(35);
        assertTrue(s.gamePaused);
        rsk();
        assertFalse(s.gamePaused);
        long left = now();
        // Star during play leaves through state 9 with nextState -1, reaching the menu no sooner
        // than 900 ms later.
        Phone.press(42);
        assertTrue(s.state == 9 && s.nextState == -1);
        Phone.waitFor("the main menu", () -> s.currentScreen == 1);
        assertTrue(now() - left >= 900);
    }

    @Test
    public void t11_theMenuKeyDuringAnItemCardLeavesToTheMenu() throws Exception {
        inPlay();
        rsk();
        s.heldPowerUp = 1;
        s.powerUpSeen[0] = false;
        s.timers[2] = now();
        // While paused, a held power-up with itemCardShown set brings up its card on resume; star
        // then leaves to the menu.
        s.itemCardShown = true;
        rsk();
        Phone.waitFor("the item card", () -> s.powerUpSeen[0]);
        Phone.press(42);
        Phone.waitFor("the main menu", () -> s.currentScreen == 1);
    }

    @Test
    public void t12_theAllyPlaysItsAttackAtItsStopLine() throws Exception {
        inPlay();
        Enemy ally = GameEngine.ally;
        Phone.waitFor("the ally", () -> ally.state == 1);
        rsk();
        // Putting the ally just past half of screenSize[0] places it at the stop line, where it
        // plays its attack (sprite[3] 3) to the end.
        ally.posX = screenSize[0] / 2 + 1;
        rsk();
        Phone.waitFor("the ally's attack", () -> ally.sprite[3] == 3);
        short[] attack = ally.sprite;
        Phone.waitFor("the attack to play out", () -> SpriteSet.isSpriteFinished(attack));
    }
}
