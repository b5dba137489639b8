/**
 *
 * Shared game tables: play state, layout read from the .jAni, and the balance data.
 * Indices: difficultyLevel 0..2, level 0..6, enemy type 0..7 (5..7 bosses), character 0..1.
 *
 */
public interface ConstantTables {

    // ---- state ----

    // player: [0] HP, [1] energy 0..100, [2] selected slot 0..5, [3] last damage (negative = new)
    int[] playerStatus = new int[4];
    // player stats: [2] defence, [3] attack, [4] crit %, [5] energy per 3 s
    int[] playerStats = new int[9];
    // item level 0..3 per shop entry: 0..5 skills, 6..11 items
    int[] itemLevels = new int[12];
    // power-ups: [0] free skills, [1] x1.5 damage, [2] invulnerable
    boolean[] powerUpActive = new boolean[3];
    // cleared at level start
    boolean[] previewSaved = new boolean[3];
    // damage-taken popup: [0] x, [1] y, [2] target x
    int[] damagePopupPos = new int[3];
    // ally: [0] 0 spawn / 1 alive / -1 dead, [1] posX or 999
    int[] allyState = {0, 999};
    // live enemies per type
    int[] enemyCountByType = new int[8];
    // live enemy indices by posY, -999 = empty
    int[] enemiesByPosY = {-999, -999, -999, -999, -999, -999, -999, -999, -999, -999};
    // live enemy indices by posX
    int[] enemiesByPosX = new int[10];
    // char-0 shots: [shot][0 current, 1 target][x, y]
    int[][][] bladeShotPositions = new int[3][2][2];
    // type-5 beam: [0], [1] origin, [2], [3] tip
    int[] beamLine = {60, 60, 0, 0};
    // aim marker: [1] y, -10 = hidden
    int[] aimMarker = {0, -10};
    // cleared at level start
    int[] gameSlots = new int[9];

    // ---- layout (loaded at init) ----

    // {screenHeight, screenWidth}
    int[] screenSize = new int[2];
    // player box {x, y, w, h}
    int[] playerBox = new int[4];
    // [0] player column x
    int[] aimColumn = new int[2];
    // type-5 falling piece {dx, dy, w, h}
    int[] pieceSize = new int[4];
    /**
     * Interface fields are implicitly public static final, so every array here is one shared
     * instance. Any class that implements ConstantTables, the tests included, reads and writes the
     * same live contents; only the array reference is fixed.
     */
    int[] quadBuffer = new int[4];
    /**
     * Sized and zero-filled here; the values are written at init.
     */
    int[] pairSizes = new int[2];
    // [0] player column x
    int[] aimColumnX = new int[1];
    // enemy {w, h} per type
    int[][] enemySizes = new int[8][2];

    // ---- balance ----

    // [difficultyLevel][type][HP, -, defence, attack, -, -, speed, gold, drop %]
    int[][][] enemyStats = {
        {
            {30, 0, 0, 3, 0, 0, 2, 5, 2},
            {12, 0, 0, 4, 0, 0, 5, 3, 2},
            {30, 0, 2, 3, 0, 0, 3, 7, 3},
            {60, 0, 4, 5, 0, 0, 2, 10, 4},
            {40, 0, 2, 3, 0, 0, 2, 12, 4},
            {240, 0, 4, 5, 0, 0, 2, 100, 6},
            {360, 0, 6, 5, 0, 0, 2, 150, 6},
            {480, 0, 8, 6, 0, 0, 3, 200, 6}
        },
        {
            {40, 0, 1, 4, 0, 0, 2, 5, 1},
            {16, 0, 1, 5, 0, 0, 6, 3, 1},
            {40, 0, 3, 4, 0, 0, 3, 7, 2},
            {80, 0, 5, 6, 0, 0, 2, 10, 3},
            {52, 0, 3, 4, 0, 0, 2, 12, 3},
            {300, 0, 5, 6, 0, 0, 2, 100, 5},
            {460, 0, 7, 6, 0, 0, 2, 150, 5},
            {620, 0, 9, 7, 0, 0, 3, 200, 5}
        },
        {
            {48, 0, 2, 5, 0, 0, 3, 5, 0},
            {20, 0, 2, 6, 0, 0, 6, 3, 0},
            {48, 0, 4, 5, 0, 0, 4, 7, 1},
            {96, 0, 6, 7, 0, 0, 3, 10, 2},
            {64, 0, 4, 5, 0, 0, 2, 12, 2},
            {360, 0, 6, 6, 0, 0, 2, 100, 4},
            {560, 0, 8, 6, 0, 0, 2, 150, 4},
            {760, 0, 10, 7, 0, 0, 3, 200, 4}
        }
    };

    // [character][max HP, -, defence, attack, crit %, energy per 3 s, -, -, -]
    int[][] characterStats = {
        {120, 0, 4, 5, 5, 5, 0, 0, 0},
        {100, 0, 2, 4, 10, 6, 0, 0, 0}
    };

    // [row][-, price, power, delay x100 ms, energy, -, +HP, +regen, +attack, +crit, +defence]
    // row = entry*3 + level-1: char-1 skills 0..17, char-0 skills 18..35, items 6..11 36..53
    int[][] itemRecords = {
        {0, 0, 6, 3, 0, 0, 0, 0, 0, 0, 0},
        {0, 150, 10, 2, 0, 0, 0, 0, 0, 0, 0},
        {0, 400, 15, 2, 0, 0, 0, 0, 0, 0, 0},
        {0, 100, 10, 4, 15, 0, 0, 0, 0, 0, 0},
        {0, 250, 16, 3, 15, 0, 0, 0, 0, 0, 0},
        {0, 500, 24, 3, 15, 0, 0, 0, 0, 0, 0},
        {0, 150, 12, 4, 20, 0, 0, 0, 0, 0, 0},
        {0, 350, 20, 4, 20, 0, 0, 0, 0, 0, 0},
        {0, 700, 30, 3, 20, 0, 0, 0, 0, 0, 0},
        {0, 200, 8, 5, 25, 0, 0, 0, 0, 0, 0},
        {0, 450, 14, 4, 25, 0, 0, 0, 0, 0, 0},
        {0, 900, 20, 4, 25, 0, 0, 0, 0, 0, 0},
        {0, 250, 16, 5, 30, 0, 0, 0, 0, 0, 0},
        {0, 550, 26, 5, 30, 0, 0, 0, 0, 0, 0},
        {0, 1100, 38, 4, 30, 0, 0, 0, 0, 0, 0},
        {0, 400, 24, 6, 50, 0, 0, 0, 0, 0, 0},
        {0, 800, 38, 5, 50, 0, 0, 0, 0, 0, 0},
        {0, 1600, 56, 5, 50, 0, 0, 0, 0, 0, 0},

        {0, 0, 6, 3, 0, 0, 0, 0, 0, 0, 0},
        {0, 150, 10, 2, 0, 0, 0, 0, 0, 0, 0},
        {0, 400, 15, 2, 0, 0, 0, 0, 0, 0, 0},
        {0, 100, 8, 4, 15, 0, 0, 0, 0, 0, 0},
        {0, 250, 14, 3, 15, 0, 0, 0, 0, 0, 0},
        {0, 500, 20, 3, 15, 0, 0, 0, 0, 0, 0},
        {0, 150, 12, 4, 20, 0, 0, 0, 0, 0, 0},
        {0, 350, 20, 4, 20, 0, 0, 0, 0, 0, 0},
        {0, 700, 30, 3, 20, 0, 0, 0, 0, 0, 0},
        {0, 200, 6, 5, 25, 0, 0, 0, 0, 0, 0},
        {0, 450, 10, 4, 25, 0, 0, 0, 0, 0, 0},
        {0, 900, 15, 4, 25, 0, 0, 0, 0, 0, 0},
        {0, 250, 16, 5, 30, 0, 0, 0, 0, 0, 0},
        {0, 550, 26, 5, 30, 0, 0, 0, 0, 0, 0},
        {0, 1100, 38, 4, 30, 0, 0, 0, 0, 0, 0},
        {0, 400, 24, 6, 50, 0, 0, 0, 0, 0, 0},
        {0, 800, 38, 5, 50, 0, 0, 0, 0, 0, 0},
        {0, 1600, 56, 5, 50, 0, 0, 0, 0, 0, 0},

        {0, 100, 0, 0, 0, 0, 20, 0, 0, 0, 0},
        {0, 250, 0, 0, 0, 0, 40, 0, 0, 0, 0},
        {0, 500, 0, 0, 0, 0, 60, 0, 0, 0, 0},
        {0, 150, 0, 0, 0, 0, 0, 1, 0, 0, 0},
        {0, 350, 0, 0, 0, 0, 0, 2, 0, 0, 0},
        {0, 700, 0, 0, 0, 0, 0, 3, 0, 0, 0},
        {0, 150, 0, 0, 0, 0, 0, 0, 0, 0, 2},
        {0, 350, 0, 0, 0, 0, 0, 0, 0, 0, 4},
        {0, 700, 0, 0, 0, 0, 0, 0, 0, 0, 6},
        {0, 100, 0, 0, 0, 0, 0, 0, 0, 5, 0},
        {0, 250, 0, 0, 0, 0, 0, 0, 0, 10, 0},
        {0, 500, 0, 0, 0, 0, 0, 0, 0, 15, 0},
        {0, 200, 0, 0, 0, 0, 40, 0, 0, 0, 0},
        {0, 450, 0, 0, 0, 0, 60, 0, 0, 0, 0},
        {0, 900, 0, 0, 0, 0, 80, 0, 0, 0, 0},
        {0, 300, 0, 0, 0, 0, 20, 0, 1, 0, 0},
        {0, 650, 0, 0, 0, 0, 20, 0, 2, 0, 0},
        {0, 1300, 0, 0, 0, 0, 40, 0, 3, 0, 0}
    };

    // [difficultyLevel][level][type] spawn % per type, each row sums to 100
    int[][][] spawnWeights = {
        {
            {60, 25, 15, 0, 0, 0, 0, 0},
            {50, 25, 15, 10, 0, 0, 0, 0},
            {40, 20, 20, 10, 10, 0, 0, 0},
            {35, 20, 20, 15, 10, 0, 0, 0},
            {30, 15, 20, 20, 15, 0, 0, 0},
            {25, 15, 20, 20, 20, 0, 0, 0},
            {25, 15, 20, 20, 20, 0, 0, 0}
        },
        {
            {55, 25, 15, 5, 0, 0, 0, 0},
            {45, 20, 20, 10, 5, 0, 0, 0},
            {35, 20, 20, 15, 10, 0, 0, 0},
            {30, 20, 20, 15, 15, 0, 0, 0},
            {25, 15, 20, 25, 15, 0, 0, 0},
            {20, 15, 20, 25, 20, 0, 0, 0},
            {20, 15, 20, 25, 20, 0, 0, 0}
        },
        {
            {50, 20, 15, 10, 5, 0, 0, 0},
            {40, 20, 15, 15, 10, 0, 0, 0},
            {30, 20, 20, 15, 15, 0, 0, 0},
            {25, 15, 20, 20, 20, 0, 0, 0},
            {20, 15, 20, 25, 20, 0, 0, 0},
            {15, 15, 20, 30, 20, 0, 0, 0},
            {15, 15, 20, 30, 20, 0, 0, 0}
        }
    };

    // [0][level 0..5] seconds between spawns
    int[][] spawnIntervals = {
        {4, 4, 3, 3, 2, 2}
    };

    // [difficultyLevel][level] kills to beat on levels 0, 2, 4 (win needs more)
    int[][] killTargets = {
        {12, 0, 16, 0, 22},
        {14, 0, 18, 0, 25},
        {15, 0, 20, 0, 28}
    };

    // [difficultyLevel][level] level time in s, normal game
    int[][] levelTimes = {
        {70, 120, 90, 140, 100, 160, 180},
        {70, 120, 90, 140, 100, 160, 180},
        {70, 115, 90, 135, 100, 155, 180}
    };

    // [difficultyLevel][level] level time in s, extended game
    int[][] extendedLevelTimes = {
        {60, 110, 80, 130, 90, 150, 180},
        {60, 110, 80, 130, 90, 150, 180},
        {60, 105, 80, 125, 90, 145, 180}
    };

    // [difficultyLevel][level] bosses on level 6, three per wave
    int[][] bossCounts = {
        {0, 0, 0, 0, 0, 0, 3},
        {0, 0, 0, 0, 0, 0, 3},
        {0, 0, 0, 0, 0, 0, 6}
    };

    // [difficultyLevel][level] stage card time, normal game
    int[][] cardTimes = {
        {70, 120, 90, 140, 100, 160, 180},
        {70, 120, 90, 140, 100, 160, 180},
        {70, 115, 90, 135, 100, 155, 180}
    };

    // [difficultyLevel][level] stage card kills needed, 1 = not shown
    int[][] cardKillTargets = {
        {13, 1, 17, 1, 23, 1, 1},
        {15, 1, 19, 1, 26, 1, 1},
        {16, 1, 21, 1, 29, 1, 1}
    };

    // [difficultyLevel][level] stage card time, extended game
    int[][] extendedCardTimes = {
        {60, 110, 80, 130, 90, 150, 180},
        {60, 110, 80, 130, 90, 150, 180},
        {60, 105, 80, 125, 90, 145, 180}
    };

    // [difficultyLevel][level] extended game: 1 = kills not shown
    int[][] extendedCardKillFlags = {
        {0, 1, 0, 1, 0, 1, 1},
        {0, 1, 0, 1, 0, 1, 1},
        {0, 1, 0, 1, 0, 1, 1}
    };

    // shake steps {x, y}, times strength
    int[][] shakeSteps = {
        {2, -2}, {-2, 2}, {2, 2}, {-2, -2}
    };

    // pulse steps {x, y}, times strength
    int[][] pulseSteps = {
        {0, 2}, {0, -2}
    };

    // first shot tip x, 0 = none
    int[] initialArrowTipX = {0};

    // hit jolt y offset: [0] hit frame, [1] after
    int[] hitJoltOffsets = {3, 0};

    // [slot][0] enemies drawn from this posY on
    int[][] drawMinPosY = {
        {0}, {0}, {0}, {0}, {0}, {0}
    };

    // enemy spawn posY
    int[] spawnOrigin = {20};

    // [1] posX where walkers stop
    int[] limits = {0, 200};

    // type-7 leap target offset from {spawnOrigin, player y}
    int[] targetOffset = {0, -80};
}
