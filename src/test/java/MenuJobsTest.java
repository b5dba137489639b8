/*
 * Walks the menus of the shared GameScreen. The tests run in name order (j1..j6), and each starts
 * from the screen the one before left. The helpers wait for the main menu, move the cursor to an
 * entry and open it, and collect the strings one paint call draws. They also reach private fields,
 * statics and methods by reflection and read stored Preferences back. j5 ends the MIDlet and
 * starts a new one, and the shared screen in both this class and Phone is replaced with the new
 * instance.
 */
import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import cylalio.mobile.Preferences;
import cylalio.mobile.nokia.n6280.GameCanvasBase;

/**
 * Name order matters: j5 restarts the MIDlet and j6 ends it, so they must come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static GameScreen s;

    @BeforeClass
    public static void start() throws Exception {
        s = Phone.start();
    }

    static void menu() throws InterruptedException {
        // Screen 1 is the main menu; the wait also needs menuKeysBlocked clear before any key is
        // sent.
        Phone.waitFor("the main menu", () -> s.currentScreen == 1 && !s.menuKeysBlocked);
    }

    static void open(int entry) throws InterruptedException {
        menu();
        // At most 8 DOWN presses, one full turn of the eight-entry menu (the menu wraps, as j1
        // shows); key 5 (53) then opens the entry.
        for (int i = 0; i < 8 && s.cursor != entry; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals("menu cursor", entry, s.cursor);
        Phone.press(53);
    }

    /**
     * Paints one frame into a 240x320 image through a graphics whose drawString only records its
     * text, so the list holds the drawn strings in draw order.
     */
    static List<String> frame() {
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D g = ((BufferedImage) image.getImage()).createGraphics();
        g.setClip(0, 0, 240, 320);
        List<String> drawn = new ArrayList<>();
        s.paint(new J2SEDisplayGraphics(g, image) {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared in the object's own class, private or not,
        // and none from its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target is how Field.set writes a static field.
        f.set(null, value);
    }

    /**
     * Makes a new Preferences for the current MIDlet through its non-public constructor; the tests
     * use it to check what was stored.
     */
    static Preferences stored() throws Exception {
        Constructor<Preferences> c = Preferences.class.getDeclaredConstructor(MIDlet.class);
        c.setAccessible(true);
        return c.newInstance(MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Calls GameScreen's private saveScore directly, so a score can be stored without playing.
     */
    static void saveScore(int score) throws Exception {
        Method saveScore = GameScreen.class.getDeclaredMethod("saveScore", int.class);
        saveScore.setAccessible(true);
        saveScore.invoke(s, score);
    }

    /**
     * Menu entry 0 leads through state 8 (story) and state 21 (character select) to state 4 (stage
     * card). The card is confirmed only once slideOffset is 0, that is, when it has stopped
     * sliding.
     */
    static void newGame() throws InterruptedException {
        open(0);
        Phone.waitFor("the story", () -> s.state == 8);
        Phone.press(53);
        Phone.waitFor("the character select", () -> s.state == 21);
        Phone.press(53);
        Phone.waitFor("the stage card", () -> s.state == 4 && s.layout.slideOffset[0] == 0);
        Phone.press(53);
        Phone.waitFor("play", () -> s.state == 0);
    }

    @Test
    public void j1MainMenuListsItsEntriesAndOpensTheOneUnderTheCursor() throws Exception {
        menu();
        assertEquals(Arrays.asList("New game", "Extended game", "Options", "Help", "About", "High scores",
                "Vibration On", "Exit"), frame());
        // Each pair is a key and the cursor expected after it, starting from 0. UP wraps from 0 to
        // 7, key 2 moves up, DOWN moves down, and key 8 wraps from 7 to 0 and then moves down.
        int[][] moves = {{Phone.UP, 7}, {50, 6}, {Phone.DOWN, 7}, {56, 0}, {56, 1}, {56, 2}, {56, 3}, {56, 4}};
        for (int[] m : moves) {
            Phone.press(m[0]);
            assertEquals(m[1], s.cursor);
        }
        // FIRE opens the entry at cursor 4, which is screen 2 (About); key 5 closes it again.
        Phone.press(Phone.FIRE);
        assertEquals(2, s.currentScreen);
        Phone.press(53);
        menu();
    }

    @Test
    public void j2OptionsSetTheDifficultyOfTheNextGame() throws Exception {
        open(2);
        assertEquals(4, s.currentScreen);
        // Two presses of 8 raise the difficulty to 2. The presses of 4, 4 and 5 that follow must
        // end on the main menu, because newGame starts by waiting for it.
        Phone.press(56);
        Phone.press(56);
        assertEquals(2, s.difficultyLevel);
        Phone.press(52);
        Phone.press(52);
        Phone.press(53);
        newGame();
        // At difficulty 2 crit is the character's base plus 20, that is 10 per difficulty step.
        assertEquals(ConstantTables.characterStats[s.character][4] + 20, ConstantTables.playerStats[4]);
        Phone.press(Phone.LSK);
        menu();
    }

    @Test
    public void j3HelpTurnsItsTwoPagesAndHelpAndAboutReturnToTheMenu() throws Exception {
        open(3);
        assertEquals(3, s.currentScreen);
        assertEquals(0, s.helpPage);
        // Help has two pages: RIGHT turns to page 1 and key 4 back to page 0, while DOWN leaves
        // the screen as it is.
        Phone.press(Phone.RIGHT);
        assertEquals(1, s.helpPage);
        Phone.press(52);
        assertEquals(0, s.helpPage);
        assertEquals(0, s.helpArrow);
        Phone.press(Phone.DOWN);
        assertEquals("an arrow stays in Help", 3, s.currentScreen);
        Phone.press(Phone.RSK);
        open(4);
        assertEquals(2, s.currentScreen);
        Phone.press(Phone.UP);
        assertEquals("an arrow stays in About", 2, s.currentScreen);
        Phone.press(Phone.LSK);
        menu();
    }

    @Test
    public void j4AGameOverSavesTheScoreAndTheTableShowsItBlinking() throws Exception {
        newGame();
        s.totalScore = 4321;
        ConstantTables.playerStatus[0] = 0;
        // Zero HP loses the level (state 2). Moving timers[3] back 2 s brings the continue prompt,
        // where keys 8 then 5 lead to the high-score table in state 34.
        Phone.waitFor("the level lost", () -> s.state == 2);
        s.timers[3] -= 2000;
        Phone.waitFor("the continue prompt", () -> s.retryPromptShown);
        Phone.press(56);
        Phone.press(53);
        assertEquals(34, s.state);
        int[] shown = s.scores.clone();
        int blinking = s.newScoreIndex;
        Phone.press(Phone.RSK);
        menu();
        Phone.press(Phone.DOWN);
        assertEquals(1, s.cursor);
        // The table was all zeros before; 4321 lands at index 5, that index blinks, and it is also
        // stored under the key score5.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 4321, 0, 0, 0, 0}, shown);
        assertEquals(5, blinking);
        assertEquals(4321, stored().getInt("score5", 0));
    }

    @Test
    public void j5ScoresAndVibrationOffLastWhenTheMidletIsStartedAgain() throws Exception {
        menu();
        // With character 0, saveScore puts 5432 at index 5, which is checked again after the
        // restart.
        s.character = 0;
        saveScore(5432);
        // Entry 6 toggles vibration, so the menu now reads Vibration Off.
        open(6);
        assertTrue(frame().contains("Vibration Off"));
        open(7);
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        // Clearing these statics lets the restarted MIDlet start up as it would in a new JVM.
        // vibrationEnabled is set true, so reading Off after the restart can only come from
        // storage.
        setStatic(Preferences.class, "instance", null);
        setStatic(GameCanvasBase.class, "prefs", null);
        setStatic(GameCanvasBase.class, "initialized", false);
        setStatic(GameCanvasBase.class, "exitRequested", false);
        GameCanvasBase.vibrationEnabled = true;
        Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        startMidlet.setAccessible(true);
        // Common.startMidlet is reached by reflection to start GameMidlet again in the same
        // emulator.
        startMidlet.invoke(MIDletBridge.getMicroEmulator(), GameMidlet.class, MIDletBridge.getMIDletAccess());
        Phone.waitFor("a new GameMidlet", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        // Both this class and Phone switch to the new screen, so every helper uses it from here
        // on.
        s = Phone.screen = ((GameMidlet) MIDletBridge.getCurrentMIDlet()).screen;
        menu();
        assertFalse(GameCanvasBase.vibrationEnabled);
        assertTrue(frame().contains("Vibration Off"));
        open(5);
        assertEquals(5432, s.scores[5]);
        // Opened from the menu rather than after a game, the table has newScoreIndex -1.
        assertEquals(-1, s.newScoreIndex);
        Phone.press(53);
    }

    @Test
    public void j6ExitSavesThePreferencesAndEndsTheMidlet() throws Exception {
        // Setting vab in the game's archive before exiting, then reading it from storage
        // afterwards, shows that exit saves the preferences.
        s.archive.setBoolean("vab", true);
        open(7);
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        assertTrue(stored().getBoolean("vab", false));
        assertEquals("", Phone.gameThreadErrors.toString());
    }
}
