/*
 * Abstract base for the game canvas that mostly declares shared state: grids, short sprite arrays,
 * timer arrays, counters, flags and constant tables that subclasses read and change. Fields marked
 * static, such as soundManager, enemies, ally, level, paused and volumeLevel, belong to the class,
 * so every instance sees the same values. Apart from these declarations, the only code is the
 * constructor, which forwards the MIDlet to GameCanvasBase and then creates a fresh MidiPlayer.
 */
import javax.microedition.midlet.MIDlet;
import cylalio.mobile.nokia.n6280.GameCanvasBase;
import cylalio.mobile.nokia.n7610.MidiPlayer;

/**
 *
 * Base class of the game screen; holds the shared game state.
 *
 */
public abstract class GameEngine
    extends GameCanvasBase {
    public ParticleEmitter[] emitters;
    public int screenWidth = 240;
    public int screenHeight = 320;
    public static MidiPlayer soundManager;
    /**
     * This is read only once per instance, by the framesPerSecond initializer, so changing it
     * later leaves an existing engine's framesPerSecond unchanged. A value of zero would make that
     * division throw ArithmeticException.
     */
    public static int frameDelayMs = 80, level = 0;
    byte state = 0;
    public static boolean paused = false;
  public String typedCode = "";
  int[] scores = new int[10];
  short[] arrowSprite;
  short[] secondArrowSprite;
  short[] thirdArrowSprite;
  short[][] bladeShots = new short[3][19];
  short[][] rainArrows = new short[10][19];
  short[] finaleBackdrop;
  short[] playerSprite;
  short[][] board = new short[9][15];
  short[][] boardCopy = new short[9][15];
  public static Enemy[] enemies;
  public static Enemy ally;
  GameTables layout;
  long[] timers = new long[9];
  long[] thresholds = {
      500, 800, 1200, 2000, 10000, 20000};
  boolean blinkOn = false;
  int blinkTicks = 1;
  static int[] values = {
      0, 150, 200, 30,
      40,
      50, 60, 70, 80,
      90,
      100, 110, 120, 130};
  byte cursor = 0;
  byte selected = 0;
  /**
   * Integer division: at the default delay of 80 this is 1000 / 80 = 12, not 12.5.
   */
  int framesPerSecond = 1000 / frameDelayMs;
  int[] buffer = new int[2];
  boolean loaded = false;
  boolean gamePaused;
  public static int volumeLevel = 0;
  int[] volumeSteps = {
      0, 20, 40, 60, 80, 100};
  int nextState = 0;
  boolean gameOver = false;
  boolean unloadImagesPending = false;
  int lives = 0;
  boolean running2 = true;
  int colorVariant = 0;
  int savedColorVariant = 0;
  int penalty = 0;
  int limit = 810;
  public boolean visible = true;
  short[][] menuDecorations = new short[2][17];
  /**
   * Holds nineteen entries, unlike the six in thresholds and the nine in timers, so an index valid
   * here can be out of range for those arrays.
   */
  long[] deathTimers = {
      40000, 60000,
      60000, 40000, 60000, 60000, 40000, 60000, 20000, 20000,
      20000, 20000, 60000, 30000, 20000,
      60000,
      20000, 300000, 999000
  };
  /**
   * Initializers run in source order, so framesPerSecond is already set here. Entries that use it
   * become 12 at the default delay, and the rest are the constants -1 and 1.
   */
  int[] deltas = {
      -1, framesPerSecond, -1, -1, -1, framesPerSecond, framesPerSecond, 1, -1, framesPerSecond};
  int touchX = 0;
  int touchY = 0;
  int keyState = 0;
  int liveEnemyCount = 0;
  boolean attacking = false;
  int[] hitCounts = new int[9];
  int[] dropPos = new int[3];
  int selectedRow = 0;
  int[] dropCounts = new int[3];
  int difficulty = 1;
  int tick = 0;
  int tipPage = 0;
  int kills = 0;
  int bossesLeft = 0;
  int ammo = 0;
  boolean retryYesSelected = true;
  int maxEnemies = 9;
  int finaleStep = 0;
  int optionsArrowFrame = 0;
  int wave = 0;
  int spawnCount = 0;
  int spawnRate = 8;
  int particleRate = 50;
  int aim;
  int offsetX;
  int offsetY;
  int character = 0;
  boolean impactBurstShown = false;
  int impactBurstTicks = 0;
  int digitSpacing = 0;
  int editorColumnStep = 0;
  boolean rainFalling = false;
  int rainArrowsReleased = 0;
  int gold = 0;
  int killCount = 0;
  int finishedShots = 0;
  boolean damagePopupShown = false;
  int sceneIndex = 0;
  int textScroll = 0;
  int levelTime = 0;
  int shakeStep = 0;
  int hitJoltStep = -1;
  boolean shaking = false;
  boolean pulsing = false;
  int shakeStrength = 0;
  boolean retryPromptShown = false;
  int maxHealth = 0;
  boolean extendedMode = false;
  int totalScore = 0;
  int difficultyLevel = 0;
  boolean[] skillAffordable = new boolean[6];
  int shownAim = 0;
  boolean bossSpawned = false;
  int bossSlot = 0;
  int attackAim = 0;
  boolean timeOver = false;
  int attackSlot = 0;
  boolean stageCardLeaving = false;
  boolean[] powerUpSeen = new boolean[8];
  boolean itemCardShown = false;
  int heldPowerUp = 0;
  boolean itemFlying = false;
  int[][] itemFlightCurve = new int[4][2];
  int itemFlightProgress = 0;
  int itemFlightStep = 0;
  short[] flyingItemSprite;
  int editorPage = 0;
  int editorRow = 0;
  int editorColumn = 0;
  boolean editorEditing = false;
  int editorHeldAdjust = 0;
  int drawCheckpoint = 0;
  int previousState;
  int stageId = 0;
  boolean retrySelected;
  short[] col1Obj;
  boolean saveTimerActive;
  int animCounter;
  int stateTimerTicks;
  int animPhase;
  int gameDiff;
  int flagsData;

  /**
   * This class's field initializers run after super(midlet) returns and before the MidiPlayer
   * line. Each construction replaces the static soundManager shared by all instances.
   */
  public GameEngine(MIDlet midlet) {
    super(midlet);
        soundManager = new MidiPlayer();

  }
}
