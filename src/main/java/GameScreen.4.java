import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameEngine implements ConstantTables {
    boolean cheatActive = false;
    boolean remapKeys = true;
    public static final String[] soundPaths;
    int phase3 = 0;
    SpriteSet drawer;
    cylalio.mobile.Preferences archive;
    Font font = Font.getFont(0, 0, 8);
    boolean active2 = false;
    Image backgroundImage;
    Image loadImage;
    boolean locked = false;
    int facing = 1;
    int actionPhase = 0;
    boolean shown;
    boolean ready2;
    int hoverIndex;
    int animFrame;
    boolean busy;

    public final void init() {
        this.phase3 = 0;
        this.backgroundImage = cylalio.mobile.MobileUtil.loadImage("/png/title1.png");
        this.loadImage = cylalio.mobile.MobileUtil.loadImage("/png/load.png");
        long deadline = System.currentTimeMillis() + 3000;
        for (int i = 0; i <= 100; i += 10) {
            this.setLoadProgress(i);
            if (i == 0) {
                this.drawer = new SpriteSet(this);
                this.drawer.loadResource("/png/240x320.jAni");
                super.menu = new GameTables();
            }
            else if (i == 10) {
                GameEngine.soundManager.loadSounds(GameScreen.soundPaths);
            }
            else if (i == 20) {
                try {
                    this.archive = this.getPrefs();
                    cylalio.mobile.nokia.n6280.GameCanvasBase.vibrationEnabled = this.archive.getBoolean("vab", true);
                }
                catch (Exception ex6) {}
            }
            else if (i == 40) {
                this.loadSpriteData();
            }
            else if (i == 80) {
                this.drawer.stringTables[1] = this.wrapText(this.font, this.drawer.stringTables[1], super.menu.shortBuffer[3]);
                this.drawer.stringTables[5] = this.wrapText(this.font, this.drawer.stringTables[5], super.menu.shortBuffer[3]);
            }
        }
        while (deadline > System.currentTimeMillis()) {}
        this.backgroundImage = null;
        this.applyFps(GameEngine.fps);
        super.hud[0] = this.drawer.createSprite(0, 0, 19, 0, 2, 0, -1, 0);
        this.drawer.createSprite(0, 0, 1, 3, 2, 0, -1, 0);
        this.font.getHeight();
        GameEngine.sprites = null;
        GameEngine.sprites = new Enemy[10];
        for (int i = 0; i < GameEngine.sprites.length; i++) {
            GameEngine.sprites[i] = new Enemy();
        }
        GameEngine.currentEnemy = null;
        GameEngine.currentEnemy = new Enemy();
        super.timers[7] = 0L;
        super.emitters = null;
        super.emitters = new ParticleEmitter[20];
        this.enterSummaryState();
    }

    public final void resume() {
        if (this.phase3 == 5 && !super.ready) {
            this.startTimer();
        }
    }

    public final void update() {
        if (this.phase3 == 1) {
            this.repaintNow();
            if (this.active2) {
                this.active2 = false;
            }
        }
        else if (this.phase3 == 5) {
            this.updateFrame();
        }
        else if (this.phase3 == 2) {
            this.repaintLater();
        }
        else if (this.phase3 == 3) {
            this.repaintAgain();
        }
        else {
            if (this.phase3 == 6) {
                this.redraw();
            }
            else if (this.phase3 == 13) {}
            else if (this.phase3 == 10) {
                this.applyHeldAdjust();
            }
            this.flushGraphics();
        }
        if (GameEngine.soundManager.isEnabled()) {
            if (this.hoverIndex == -1) {
                if (!this.ready2) {
                    GameEngine.soundManager.stopAll();
                }
                this.ready2 = true;
                return;
            }
            if (!this.ready2) {
                GameEngine.soundManager.stopAll();
                if (this.shown) {
                    GameEngine.soundManager.playAt(this.hoverIndex, 0);
                }
                else {
                    GameEngine.soundManager.play(this.hoverIndex);
                }
            }
            this.ready2 = true;
        }
    }

    public final void render(final Graphics graphics) {
        if (super.soundOn) {
            this.updateSprites();
            super.soundOn = false;
        }
        if (super.speed++ % super.frameInterval / 2 >= super.frameInterval / 4) {
            super.needsRedraw = true;
        }
        else {
            super.needsRedraw = false;
        }
        graphics.setFont(this.font);
        if (this.font == null) {
            this.font = graphics.getFont();
        }
        if (this.phase3 == 0) {
            this.drawProgress(graphics);
        }
        else if (this.phase3 == 1) {
            this.drawSlide(graphics);
        }
        else if (this.phase3 == 4) {
            this.paintMenu(graphics);
        }
        else if (this.phase3 == 5) {
            this.drawScene(graphics);
        }
        else if (this.phase3 == 2) {
            this.drawer.drawFrame(graphics, null, 0, 0, 1, 3, 0);
            this.drawer.drawFrame(graphics, null, 0, 0, 2, 7, 0);
        }
        else if (this.phase3 == 3) {
            this.drawer.drawFrame(graphics, null, 0, 0, 1, 3, 0);
            if (this.actionPhase == 0) {
                this.paintPlay(graphics);
            }
            else if (this.actionPhase == 1) {
                this.paintHelp(graphics);
            }
        }
        else if (this.phase3 == 14) {
            this.drawSlide(graphics);
        }
        else if (this.phase3 == 10) {
            this.paintUpgradeMenu(graphics);
        }
        if (this.busy) {
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, super.screenWidth + 10, super.screenHeight + 60);
            graphics.fillRect(0, 0, super.screenWidth, super.screenHeight + 60);
            graphics.drawImage(this.loadImage, super.screenWidth / 2, super.screenHeight / 2, 3);
        }
    }

    public final void keyPressed(int virtualKeyCode) {
        int n = 0;
        try {
            n = this.getGameAction(virtualKeyCode);
        }
        catch (Exception ex) {}
        if (super.ready) {
            if (virtualKeyCode == ((cylalio.mobile.nokia.n6280.GameCanvasBase) this).softKeyRight) {
                final long[] timers = super.timers;
                final int n2 = 3;
                timers[n2] += System.currentTimeMillis() - super.timers[2];
                super.ready = false;
            }
            return;
        }
        if (this.phase3 == 4) {
            if (this.remapKeys) {
                virtualKeyCode = rotateKeyClockwise(virtualKeyCode);
                n = rotateDirection(n);
            }
            if (virtualKeyCode == 53 || n == 8) {
                if (super.modeIndex == 0) {
                    return;
                }
                if (super.modeIndex == 1) {
                    GameEngine.soundManager.setVolume(super.progressSteps[GameEngine.stage]);
                    if (GameEngine.stage == 0) {
                        GameEngine.soundManager.setEnabled(false);
                        this.queueSound(-1, true);
                    }
                    return;
                }
                if (super.modeIndex == 2) {
                    if (GameEngine.stage == 0) {
                        GameEngine.soundManager.setEnabled(false);
                        this.queueSound(-1, true);
                    }
                    this.destroyApp();
                }
                return;
            }
            else if (virtualKeyCode == 52 || n == 2) {
                super.phase = 1;
                if (super.modeIndex == 0) {
                    if (super.retries > 0) {
                        super.retries--;
                        return;
                    }
                }
                else if (super.modeIndex == 1) {
                    if (GameEngine.stage - 1 >= 0) {
                        GameEngine.stage--;
                        GameEngine.soundManager.setVolume(super.progressSteps[GameEngine.stage]);
                    }
                    if (GameEngine.stage == 0) {
                        GameEngine.soundManager.setEnabled(false);
                        this.queueSound(-1, true);
                    }
                }
            }
            else {
                if (virtualKeyCode == 54 || n == 5) {
                    super.phase = 2;
                    if (super.modeIndex == 0) {
                        if (super.retries < 2) {
                            super.retries++;
                        }
                        return;
                    }
                    if (super.modeIndex == 1 && GameEngine.stage + 1 < super.progressSteps.length) {
                        GameEngine.stage++;
                        GameEngine.soundManager.setEnabled(true);
                        GameEngine.soundManager.setVolume(super.progressSteps[GameEngine.stage]);
                        this.queueSound(1, true);
                    }
                    return;
                }
                if (virtualKeyCode == 50 || n == 1) {
                    if (super.modeIndex > 0) {
                        super.modeIndex--;
                    }
                }
                else if ((virtualKeyCode == 56 || n == 6) && super.modeIndex < 2) {
                    super.modeIndex++;
                }
                return;
            }
        }
        if (virtualKeyCode == 42) {
            virtualKeyCode = ((cylalio.mobile.nokia.n6280.GameCanvasBase) this).softKeyLeft;
        }
        if (virtualKeyCode == 35) {
            virtualKeyCode = ((cylalio.mobile.nokia.n6280.GameCanvasBase) this).softKeyRight;
        }
        if (this.phase3 == 1) {
            if (!this.active2 && !this.locked) {
                this.handleKey(virtualKeyCode, n);
            }
        }
        else if (this.phase3 == 10) {
            this.handleKeyPress2(virtualKeyCode, n);
        }
        else if (this.phase3 == 5) {
            this.handleKeyPress(virtualKeyCode, n);
        }
        else if (this.phase3 == 3) {
            this.handleNavKey(virtualKeyCode, n);
        }
        else if (this.phase3 == 2) {
            this.handleFireKey(virtualKeyCode, n);
        }
        else if (this.phase3 == 14) {
            this.scrollByKey(virtualKeyCode, n);
        }
    }

    public final void keyReleased(final int n) {
        super.recordIndex = 0;
        if (super.state == 0) {
            super.keyState = 0;
        }
        try {
            this.getGameAction(n);
        }
        catch (Exception ex) {}
        if (this.phase3 == 4) {
            super.phase = 0;
        }
    }

    // Collects digit key presses and checks them against the cheat codes.
    private void appendCode(final int n) {
        int ch = 0;
        final String s = "1478";
        final String s2 = "1479";
        final String s3 = "1470";
        switch (n) {
            case 48: {
                ch = 48;
                break;
            }
            case 49: {
                ch = 49;
                break;
            }
            case 52: {
                ch = 52;
                break;
            }
            case 55: {
                ch = 55;
                break;
            }
            case 56: {
                ch = 56;
                break;
            }
            case 57: {
                ch = 57;
                break;
            }
        }
        if (super.message.indexOf("1478") == -1 || super.message.indexOf("1479") == -1 || super.message.indexOf("1470") == -1) {
            super.message = String.valueOf(String.valueOf(super.message)).concat(String.valueOf(String.valueOf((char)ch)));
            if (s.indexOf(super.message) == -1 && s2.indexOf(super.message) == -1 && s3.indexOf(super.message) == -1) {
                super.message = "";
            }
        }
        if (super.message.indexOf("1478") != -1) {
            this.cheatActive = !this.cheatActive;
            super.difficulty = 255;
        }
        else if (super.message.indexOf("1479") != -1) {
            GameEngine.soundManager.play(4);
            super.thresholds[0] = 500L;
        }
    }

    private void loadSpriteData() {
        super.menu.shortBuffer = this.drawer.getFrame(1, 3, 0, 1);
        ConstantTables.pairCounts[0] = super.screenHeight;
        ConstantTables.pairCounts[1] = super.screenWidth;
        final short[] frame = this.drawer.getFrame(5, 3, 2, 0);
        final short[] frame2 = this.drawer.getFrame(5, 3, 2, 1);
        super.menu.levelLimits[0] = frame[2];
        super.menu.levelLimits[1] = frame[3];
        super.menu.levelLimits[2] = frame2[2] - frame[2];
        super.menu.levelLimits[3] = frame2[3] - frame[3];
        short[] array = this.drawer.getFrame(5, 0, 0, 0);
        ConstantTables.pairScores[0] = array[2];
        for (int i = 0; i < 4; ++i) {
            array = this.drawer.getFrame(5, 1, 1, i);
            super.menu.levelCounts[i][0] = array[2];
            super.menu.levelCounts[i][1] = array[3];
        }
        super.cameraY = array[7];
        super.shakeTicks = array[6];
        for (int n = 0; n < 4; ++n) {
            final short[] frame3 = this.drawer.getFrame(5, 1, 2, n);
            super.menu.levelOffsets[n][0] = frame3[2];
            super.menu.levelOffsets[n][1] = frame3[3];
        }
        for (int n2 = 0; n2 < 3; ++n2) {
            final short[] frame4 = this.drawer.getFrame(5, 1, 0, n2);
            super.menu.triplePairs[n2][0] = frame4[2];
            super.menu.triplePairs[n2][1] = frame4[3];
        }
        final short[] frame5 = this.drawer.getFrame(9, 6, 0, 0);
        ConstantTables.fourSlots[0] = frame5[2];
        ConstantTables.fourSlots[1] = frame5[3];
        ConstantTables.fourSlots[2] = frame5[6];
        ConstantTables.fourSlots[3] = frame5[7];
        final short[] frame6 = this.drawer.getFrame(5, 2, 0, 1);
        super.menu.quadStarts[0] = frame6[2];
        super.menu.quadStarts[1] = frame6[3];
        super.menu.quadStarts[2] = frame6[6];
        super.menu.quadStarts[3] = frame6[7];
        final short[] frame7 = this.drawer.getFrame(5, 2, 0, 3);
        super.menu.quadRates[0] = frame7[2];
        super.menu.quadRates[1] = frame7[3];
        super.menu.quadRates[2] = frame7[6];
        super.menu.quadRates[3] = frame7[7];
        final short[] frame8 = this.drawer.getFrame(20, 16, 0, 9);
        ConstantTables.fourLimits[0] = frame8[1];
        ConstantTables.fourLimits[1] = frame8[2];
        ConstantTables.fourLimits[2] = frame8[3];
        ConstantTables.fourLimits[3] = frame8[4];
        final short[] frame9 = this.drawer.getFrame(17, 3, 7, 2);
        ConstantTables.fourCounts[0] = frame9[1] + ConstantTables.fourSlots[0];
        ConstantTables.fourCounts[1] = frame9[2];
        for (int n3 = 0; n3 < 3; ++n3) {
            final short[] frame10 = this.drawer.getFrame(4, 2, 0, n3);
            super.menu.tripleTable[n3][0] = frame10[2];
            super.menu.tripleTable[n3][1] = frame10[3];
        }
        for (int n4 = 0; n4 < 4; ++n4) {
            final short[] frame11 = this.drawer.getFrame(4, 2, 1, n4);
            super.menu.quadTable[n4][0] = frame11[2];
            super.menu.quadTable[n4][1] = frame11[3];
        }
        final short[] frame12 = this.drawer.getFrame(21, 0, 0, 3);
        super.menu.quadScores[0] = frame12[2];
        super.menu.quadScores[1] = frame12[3];
        super.menu.quadScores[2] = frame12[6];
        super.menu.quadScores[3] = frame12[7];
        final short[] frame13 = this.drawer.getFrame(3, 0, 0, 5);
        super.menu.quadLimits[0] = frame13[2];
        super.menu.quadLimits[1] = frame13[3];
        super.menu.quadLimits[2] = frame13[6];
        super.menu.quadLimits[3] = frame13[7];
        for (int n5 = 0; n5 < 4; ++n5) {
            final short[] frame14 = this.drawer.getFrame(6, 4, 0, n5);
            super.menu.quadPairs[n5][0] = frame14[2];
            super.menu.quadPairs[n5][1] = frame14[3];
        }
        final short[] frame15 = this.drawer.getFrame(6, 10, 0, 0);
        final short[] frame16 = this.drawer.getFrame(6, 10, 0, 1);
        final short[] frame17 = this.drawer.getFrame(6, 10, 0, 2);
        super.menu.quadCounts[0] = frame15[2];
        super.menu.quadCounts[1] = frame15[3];
        super.menu.quadCounts[2] = frame16[3] - frame15[3];
        super.menu.quadCounts[3] = frame17[2] - frame15[2];
        final short[] frame18 = this.drawer.getFrame(8, 0, 0, 4);
        final short[] frame19 = this.drawer.getFrame(8, 0, 0, 5);
        final short[] frame20 = this.drawer.getFrame(8, 0, 0, 6);
        super.menu.fiveValues[0] = frame18[2];
        super.menu.fiveValues[1] = frame18[3];
        super.menu.fiveValues[2] = frame19[3] - frame18[3];
        super.menu.fiveValues[3] = frame20[2] - frame18[2];
        final short[] frame21 = this.drawer.getFrame(8, 0, 0, 7);
        super.menu.fiveValues[4] = frame21[3] - frame18[3];
        for (int n6 = 0; n6 < 8; ++n6) {
            final short[] frame22 = this.drawer.getFrame(12 + n6, 0, 0, 0);
            ConstantTables.slotPairs[n6][0] = frame22[6];
            ConstantTables.slotPairs[n6][1] = frame22[7];
        }
        final short[] frame23 = this.drawer.getFrame(9, 8, 0, 0);
        ConstantTables.quadBuffer[0] = frame23[1];
        ConstantTables.quadBuffer[1] = frame23[2];
        ConstantTables.quadBuffer[2] = frame23[3];
        ConstantTables.quadBuffer[3] = frame23[4];
        final short[] frame24 = this.drawer.getFrame(5, 4, 0, 0);
        super.menu.pairScores2[0] = frame24[2];
        super.menu.pairScores2[1] = frame24[3];
        final short[] frame25 = this.drawer.getFrame(19, 6, 0, 3);
        ConstantTables.pairSizes[0] = frame25[1];
        ConstantTables.pairSizes[1] = frame25[2];
        final short[] frame26 = this.drawer.getFrame(5, 13, 0, 1);
        super.menu.fiveScores[0] = frame26[1];
        super.menu.fiveScores[1] = frame26[2];
        final short[] frame27 = this.drawer.getFrame(5, 13, 0, 3);
        super.menu.fiveScores[2] = frame27[2];
        super.menu.fiveScores[3] = frame27[3];
    }

    // Splits each string into lines no wider than the given pixel width.
    private String[] wrapText(final Font font, final String[] array, final int n) {
        final Font font2;
        (font2 = Font.getFont(0, 0, 8)).charWidth('\u4e00');
        final Vector vector = new Vector<String>();
        for (int i = 0; i < array.length; ++i) {
            final String s = array[i];
            int n2 = 0;
            while (n2 < s.length()) {
                int n3 = 0;
                String string = "";
                while (n2 < s.length()) {
                    final char char1;
                    final int n4;
                    if ((n4 = font2.charWidth(char1 = s.charAt(n2))) + n3 > n) {
                        break;
                    }
                    n3 += n4;
                    string = String.valueOf(String.valueOf(string)).concat(String.valueOf(String.valueOf(char1)));
                    ++n2;
                }
                vector.addElement(new String(string));
            }
        }
        final String[] array2 = new String[vector.size()];
        for (int j = 0; j < array2.length; ++j) {
            array2[j] = new String((String)vector.elementAt(j));
        }
        return array2;
    }

    private void updateSprites() {
        this.drawer.unloadAll();
    }

    private String formatLabel(final String s, final boolean b) {
        return String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(s))).append(" ").append(b ? this.drawer.stringTables[0][6] : this.drawer.stringTables[0][7])));
    }

    private void queueSound(final int hoverIndex, final boolean shown) {
        if (hoverIndex != this.hoverIndex || !this.shown) {
            this.hoverIndex = hoverIndex;
            this.shown = shown;
            this.ready2 = false;
        }
    }

    private static void swap(final int[] array, final int n, final int n2) {
        final int n3 = array[n];
        array[n] = array[n2];
        array[n2] = n3;
    }

    private void resetInput() {
        super.buffer[0] = 0;
        super.buffer[1] = 0;
        super.loaded = false;
    }

    private void paintMenu(final Graphics graphics) {
        this.drawer.drawSubFrame(graphics, null, 0, 0, 2, 0, 0, 0);
        for (int i = 1; i <= 4; ++i) {
            this.drawer.drawSubFrame(graphics, null, super.menu.pairValues2[0], 0, 2, 0, 0, i);
        }
        if (super.modeIndex < 2) {
            this.drawer.drawFrame(graphics, null, super.menu.pairValues2[0], 0, 2, super.modeIndex + 1, super.phase);
        }
        else {
            this.drawer.drawFrame(graphics, null, super.menu.pairValues2[0], 0, 2, 5, 0);
        }
        this.drawer.drawFrame(graphics, null, super.menu.pairValues2[0], 0, 2, 3, super.retries);
        this.drawer.drawFrame(graphics, null, super.menu.pairValues2[0], 0, 2, 6, 0);
        for (int n = 0; n < GameEngine.stage; ++n) {
            this.drawer.drawSubFrame(graphics, null, super.menu.pairValues2[0], 0, 2, 6, 1, n);
        }
        this.drawer.drawSpriteAt(graphics, super.hud[0], super.menu.pairValues2[0], 0);
        final int[] array = super.menu.pairValues2;
        final int n2 = 0;
        array[n2] /= 2;
        if (super.menu.pairValues2[0] == 1) {
            super.menu.pairValues2[0] = -4;
        }
        else if (super.menu.pairValues2[0] == -1) {
            super.menu.pairValues2[0] = 0;
        }
    }

    private void beginPlay() {
        super.totalDistance += super.tileY;
        super.timers[4] = System.currentTimeMillis();
        super.state = 1;
        super.soundOn = true;
    }

    private void beginRound() {
        super.pressed = false;
        this.resetPlayState();
        super.timers[3] = System.currentTimeMillis();
        super.soundOn = true;
        super.rowBuffer = this.drawer.createSprite(0, 0, 7, 0, 2, 0, -1, 0);
        if (super.idleTicks == 1) {
            super.colBuffer = this.drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 0);
        }
        else {
            super.colBuffer = this.drawer.createSprite(0, 0, 10, 0, 1, 0, -1, 0);
        }
        super.state = 16;
        this.queueSound(0, true);
        super.elapsed = 0;
    }

    private void setEndState() {
        super.state = 20;
    }

    private void startReturn() {
        super.timers[3] = System.currentTimeMillis();
        if (super.idleTicks == 1) {
            super.colBuffer = this.drawer.createSprite(0, 0, 9, 2, 1, 0, -1, 1);
        }
        else {
            super.colBuffer = this.drawer.createSprite(0, 0, 10, 3, 1, 0, -1, 1);
        }
        super.soundOn = true;
        super.state = 2;
        super.vibrate = false;
        this.queueSound(2, false);
    }

    private void advanceStage() {
        ++GameEngine.level;
        if (!super.loading) {
            if (GameEngine.level < 6) {
                this.showMenu();
            }
            else {
                this.beginRound();
            }
        }
        else if (GameEngine.level < 7 && (GameEngine.level != 6 || super.screenHeight != 221)) {
            this.showMenu();
        }
        else {
            this.setEndState();
            --GameEngine.level;
        }
    }

    private void paintPlay(final Graphics graphics) {
        this.paintIntro(graphics);
    }

    private void paintHelp(final Graphics graphics) {
        this.drawer.drawFrame(graphics, null, 0, 0, 2, 8, 0);
    }

    private void paintIntro(final Graphics graphics) {
        this.drawer.drawFrame(graphics, null, 0, 0, 2, 9, 0);
        if (this.animFrame++ % 4 < 2) {
            if (this.facing == 0) {
                this.drawer.drawSubFrame(graphics, null, 0, 0, 2, 9, 1, 0);
            }
            else {
                this.drawer.drawSubFrame(graphics, null, 0, 0, 2, 9, 1, 1);
            }
        }
        if (this.animFrame > 4) {
            this.animFrame = 0;
        }
    }

    static {
        soundPaths = new String[] { "/snd/game", "/snd/store", "/snd/lose" };
    }
}
