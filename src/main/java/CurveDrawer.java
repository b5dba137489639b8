/**
 *
 * Quadratic Bezier in integer steps.
 *
 */
final class CurveDrawer {

    // p[0] start, p[1] end, p[2] control, p[3] result; t = 0..100
    static void evaluate(int[][] p, int t) {
        int u = 100 - t;
        for (int k = 0; k < 2; k++) {
            p[3][k] = (u * u * p[0][k] + 2 * u * t * p[2][k] + t * t * p[1][k]) / 10000;
        }
    }
}
