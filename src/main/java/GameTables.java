/**
 *
 * Screen layout read from the .jAni at init, plus the slide offsets.
 *
 */
class GameTables {
    // part 1/3/0/1: [3] text wrap width
    short[] shortBuffer;
    // skill column {x, y, -, row step}
    int[] listPos;
    // HUD seconds, 3 digits {x, y}
    int[][] timerDigits;
    // HUD kills, 3 digits {x, y}
    int[][] tileYDigits;
    // HUD gold, 4 digits {x, y}
    int[][] tileXDigits;
    // energy bar {x, y, w, h}
    int[] quadStarts;
    // HP bar {x, y, w, h}
    int[] quadRates;
    // stage card time, 3 digits {x, y}
    int[][] scoreDigits;
    // stage card kills, 4 digits {x, y}
    int[][] recordDigits;
    // story clip {x, y, w, h}
    int[] scrollClip;
    // character text clip {x, y, w, h}
    int[] creditsClip;
    // shop gold, 4 digits {x, y}
    int[][] totalDigits;
    // shop price, 4 digits {x, y}
    int[][] bonusDigits;
    // shop grid {x0, y0, row step, column offset}
    int[] levelGrid;
    // high scores {x0, y0, digit step, rank step, column offset}
    int[] hiScoreGrid;
    // held item box {x, y}
    int[] extent;
    // item card {x, y, x, y}
    int[] effectPos;
    // options slide
    int[] pairValues2;
    // stage card and high score slide
    int[] slideOffset;

    GameTables() {
        listPos = new int[4];
        timerDigits = new int[3][2];
        tileYDigits = new int[4][2];
        tileXDigits = new int[4][2];
        quadStarts = new int[4];
        quadRates = new int[4];
        scoreDigits = new int[3][2];
        recordDigits = new int[4][2];
        scrollClip = new int[4];
        creditsClip = new int[4];
        totalDigits = new int[4][2];
        bonusDigits = new int[4][2];
        levelGrid = new int[4];
        hiScoreGrid = new int[5];
        extent = new int[2];
        effectPos = new int[4];
        pairValues2 = new int[1];
        slideOffset = new int[1];

        // shop price, after its label
        for (int i = 0; i < 4; i++) {
            bonusDigits[i][0] = 182 + i * 7;
            bonusDigits[i][1] = 264;
        }
    }
}
