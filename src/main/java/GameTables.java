/**
 *
 * Screen layout read from the .jAni at init, plus the slide offsets.
 *
 */
class GameTables {
    // part 1/3/0/1: [3] text wrap width
    short[] textBoxPart;
    // skill column {x, y, -, row step}
    int[] listPos;
    // HUD seconds, 3 digits {x, y}
    int[][] timerDigits;
    // HUD kills, 3 digits {x, y}
    int[][] killDigits;
    // HUD gold, 4 digits {x, y}
    int[][] goldDigits;
    // energy bar {x, y, w, h}
    int[] energyBar;
    // HP bar {x, y, w, h}
    int[] healthBar;
    // stage card time, 3 digits {x, y}
    int[][] cardTimeDigits;
    // stage card kills, 4 digits {x, y}
    int[][] cardKillDigits;
    // story clip {x, y, w, h}
    int[] storyClip;
    // character text clip {x, y, w, h}
    int[] characterTextClip;
    // shop gold, 4 digits {x, y}
    int[][] shopGoldDigits;
    // shop price, 4 digits {x, y}
    int[][] priceDigits;
    // shop grid {x0, y0, row step, column offset}
    int[] shopGrid;
    // high scores {x0, y0, digit step, rank step, column offset}
    int[] hiScoreGrid;
    // held item box {x, y}
    int[] heldItemPos;
    // item card {x, y, x, y}
    int[] itemCardPos;
    // options slide
    int[] optionsSlide;
    // stage card and high score slide
    int[] slideOffset;

    /**
     * The sizes set here fix how many values each layout entry holds. The init read fills them,
     * and code indexing past these sizes fails.
     */
    GameTables() {
        listPos = new int[4];
        timerDigits = new int[3][2];
        killDigits = new int[4][2];
        goldDigits = new int[4][2];
        energyBar = new int[4];
        healthBar = new int[4];
        cardTimeDigits = new int[3][2];
        cardKillDigits = new int[4][2];
        storyClip = new int[4];
        characterTextClip = new int[4];
        shopGoldDigits = new int[4][2];
        priceDigits = new int[4][2];
        shopGrid = new int[4];
        hiScoreGrid = new int[5];
        heldItemPos = new int[2];
        itemCardPos = new int[4];
        optionsSlide = new int[1];
        slideOffset = new int[1];

        // shop price, after its label
        for (int i = 0; i < 4; i++) {
            // The price digits are 7 px apart on one row: x = 182, 189, 196, 203 at y = 264.
            priceDigits[i][0] = 182 + i * 7;
            priceDigits[i][1] = 264;
        }
    }
}
