/**
 *
 * RGB <-> HSB colour conversion in integers.
 *
 */
class ColorConverter {
    // hue 0..359, saturation and brightness 0..100
    int hue;
    int saturation;
    int brightness;
    // 0..255
    int red;
    int green;
    int blue;

    /**
     * Brightness is the largest channel, saturation is the channel spread relative to that
     * maximum, and hue depends on which channel is the largest.
     */
    void fromRgb(int r, int g, int b) {
        int max = r;
        if (g > max) max = g;
        if (b > max) max = b;
        int min = r;
        if (g < min) min = g;
        if (b < min) min = b;
        int delta = max - min;

        // Adding 127 rounds to the nearest percent, for example max 128 gives 12927 / 255 = 50.
        brightness = (max * 100 + 127) / 255;
        if (max == 0) {
            saturation = 0;
        } else {
            saturation = (delta * 100 + max / 2) / max;
        }

        if (delta == 0) {
            hue = 0;
        } else {
            int h;
            if (max == r) {
                h = 60 * (g - b) / delta;
            } else if (max == g) {
                h = 120 + 60 * (b - r) / delta;
            } else {
                h = 240 + 60 * (r - g) / delta;
            }
            // Only the red-maximum branch can go negative, for example (255, 0, 255) gives -60,
            // which becomes 300.
            if (h < 0) h += 360;
            hue = h % 360;
        }
    }

    void toRgb() {
        int s = saturation;
        // This scales brightness back to 0..255 with rounding, so 100 gives 255.
        int v = (brightness * 255 + 50) / 100;

        if (s == 0) {
            red = v;
            green = v;
            blue = v;
            return;
        }

        int sector = hue / 60;
        int f = hue % 60;
        int p = v * (100 - s) / 100;
        // Using 6000 (60 × 100) applies both the hue fraction f/60 and the saturation percent in
        // one division.
        int q = v * (6000 - s * f) / 6000;
        int t = v * (6000 - s * (60 - f)) / 6000;

        switch (sector) {
            case 0 : red = v; green = t; blue = p; break;
            case 1 : red = q; green = v; blue = p; break;
            case 2 : red = p; green = v; blue = t; break;
            case 3 : red = p; green = q; blue = v; break;
            case 4 : red = t; green = p; blue = v; break;
            // Sector 5 is handled here.
            default : red = v; green = p; blue = q; break;
        }
    }
}
