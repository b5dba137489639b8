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
    public static int fps = 80, level = 0;
    byte state = 0;
    public static boolean paused = false;
  public String message = "";
  int[] scores = new int[10];
  short[] mapRow;
  short[] mapCol;
  short[] mapData;
  short[][] tileMap = new short[3][19];
  short[][] tileMapBack = new short[10][19];
  short[] rowBuffer;
  short[] colBuffer;
  short[][] board = new short[9][15];
  short[][] boardCopy = new short[9][15];
  public static Enemy[] sprites;
  public static Enemy sprite;
  GameTables menu;
  long[] timers = new long[9];
  long[] thresholds = {
      500, 800, 1200, 2000, 10000, 20000};
  boolean needsRedraw = false;
  int speed = 1;
  static int[] values = {
      0, 150, 200, 30,
      40,
      50, 60, 70, 80,
      90,
      100, 110, 120, 130};
  byte cursor = 0;
  byte selected = 0;
  int frameInterval = 1000 / fps;
  int[] buffer = new int[2];
  boolean loaded = false;
  boolean ready;
  public static int stage = 0;
  int[] progressSteps = {
      0, 20, 40, 60, 80, 100};
  int timerTicks = 0;
  boolean gameOver = false;
  boolean soundOn = false;
  int lives = 0;
  boolean running2 = true;
  int combo = 0;
  int bonus = 0;
  int penalty = 0;
  int limit = 810;
  public boolean visible = true;
  short[][] hud = new short[2][17];
  long[] deathTimers = {
      40000, 60000,
      60000, 40000, 60000, 60000, 40000, 60000, 20000, 20000,
      20000, 20000, 60000, 30000, 20000,
      60000,
      20000, 300000, 999000
  };
  int[] deltas = {
      -1, frameInterval, -1, -1, -1, frameInterval, frameInterval, 1, -1, frameInterval};
  int touchX = 0;
  int touchY = 0;
  int keyState = 0;
  int lastKey = 0;
  boolean pressed = false;
  int[] hitCounts = new int[9];
  int[] dropPos = new int[3];
  int modeIndex = 0;
  int[] dropCounts = new int[3];
  int difficulty = 1;
  int tick = 0;
  int deaths = 0;
  int kills = 0;
  int streak = 0;
  int ammo = 0;
  boolean autoFire = true;
  int maxAmmo = 9;
  int elapsed = 0;
  int phase = 0;
  int wave = 0;
  int spawnCount = 0;
  int spawnRate = 8;
  int spawnChance = 50;
  int pauseTicks;
  int offsetX;
  int offsetY;
  int idleTicks = 0;
  boolean inMenu = false;
  int cameraX = 0;
  int cameraY = 0;
  int shakeTicks = 0;
  boolean shielded = false;
  int foodCount = 0;
  int tileX = 0;
  int tileY = 0;
  int hits = 0;
  boolean confirmed = false;
  int sceneIndex = 0;
  int nextScene = 0;
  int pointsGained = 0;
  int highScore = 0;
  int selectedIndex = -1;
  boolean musicOn = false;
  boolean sfxOn = false;
  int volume = 0;
  boolean vibrate = false;
  int saveSlot = 0;
  boolean loading = false;
  int loadProgress = 0;
  int retries = 0;
  boolean[] unlocked = new boolean[6];
  int unlockCount = 0;
  boolean hasKey = false;
  int keysFound = 0;
  int doorX = 0;
  boolean doorOpen = false;
  int doorY = 0;
  boolean exitFound = false;
  boolean[] flags = new boolean[8];
  boolean flagSet = false;
  int flagIndex = 0;
  boolean flagged = false;
  int[][] coords = new int[4][2];
  int coordX = 0;
  int coordY = 0;
  short[] records;
  int recordX = 0;
  int recordY = 0;
  int recordCount = 0;
  boolean recordDirty = false;
  int recordIndex = 0;
  int recordTotal = 0;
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

  public GameEngine(MIDlet midlet) {
    super(midlet);
        soundManager = new MidiPlayer();

  }
}
