import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import cylalio.mobile.MobileUtil;
import cylalio.mobile.Preferences;
import cylalio.mobile.nokia.n6280.GameCanvasBase;

public final class GameScreen extends GameEngine implements ConstantTables {
    SpriteSet drawer;
    int[][] corners = new int[4][2];
    int[][] cornersPrev = new int[4][2];
    int[][] cornersNext = new int[4][2];
    int[] frameDelays = new int[3];
    int[] frameX = new int[3];
    int[] frameY = new int[3];
    int[] frameSpeed = new int[3];
    int cursorX;
    int chargeLevel;
    int frameTicks;
    boolean frameDue;
    boolean flagCh;
    int imageCount;
    boolean colorVariantsEnabled = false;
    boolean buildColorVariants = false;
    int pngBufferSize = 32768;
    int loadPercent;

    public GameScreen(MIDlet midlet) {
        super(midlet);
        emitterParams = new int[3];
    }

    private void updateFrame() {
        if (super.ready || super.flagSet) {
            flushGraphics();
            return;
        }
        super.speed++;
        if (super.speed > 2 * super.frameInterval)
            super.speed = 0;
        switch (super.state) {
            case 0 : {
                if (flagCh)
                    flagCh = false;
                if (!super.pressed) {
                    for (int k = 0; k < 6; k++)
                        if (initialSlots[1] >= itemRecords[slotIndex(k)][4] || flagsCopy[0])
                            super.unlocked[k] = true;
                        else
                            super.unlocked[k] = false;

                }
                if (!super.unlocked[initialSlots[2]])
                    initialSlots[2] = 0;
                if (super.flagged) {
                    CurveDrawer.evaluate(super.coords, super.coordX);
                    if (super.coordX < 100)
                        super.coordX += super.coordY;
                    else {
                        super.flagged = false;
                        super.flagIndex = MobileUtil.randomInt(8) + 1;
                        if (!super.flags[super.flagIndex - 1]) {
                            super.timers[2] = System.currentTimeMillis();
                            super.flagSet = true;
                        }
                    }
                }
                if (flagsCopy[0] || flagsCopy[1] || flagsCopy[2]) {
                    if (flagsCopy[2] && (System.currentTimeMillis() - super.timers[8]) % 500 > 250)
                        super.combo = super.combo == 0 ? 1 : 0;
                    else
                    if (flagsCopy[1] && (System.currentTimeMillis() - super.timers[8]) % 500 > 250)
                        super.combo = super.combo == 0 ? 3 : 0;
                    if (System.currentTimeMillis() - super.timers[8] > 30000L) {
                        for (int l = 0; l < 3; l++)
                            flagsCopy[l] = false;

                        super.combo = 0;
                    }
                }
                if (System.currentTimeMillis() - super.timers[6] > 3000L) {
                    initialSlots[1] += eightCounts[5];
                    initialSlots[1] = initialSlots[1] > 100 ? 100 : initialSlots[1];
                    super.timers[6] = System.currentTimeMillis();
                }
                if (super.musicOn)
                    stepShake();
                else
                if (super.sfxOn)
                    stepPulse();
                if (frameTicks == -1) {
                    super.timers[5] = System.currentTimeMillis();
                    frameDue = true;
                    frameTicks = 0;
                }
                if (frameDue)
                    frameTicks++;
                else
                if (System.currentTimeMillis() - super.timers[5] >= 10000L) {
                    super.timers[5] = System.currentTimeMillis();
                    frameDue = true;
                }
                if (super.pressed)
                    switch (super.idleTicks) {
                        case 0:
                            switch (super.doorY) {
                                case 0:
                                    if (computeBounds(super.tileMap[0], 2)) {
                                        for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                            if (sprites[i].state != 0 && sprites[i].state != 3 && !sprites[i].hasOverlay) {
                                                computeBounds(sprites[i].sprite, 1);
                                                if (boundsOverlap(super.tileMap[0], sprites[i].sprite)) {
                                                    sprites[i].wasTriggered = true;
                                                    hitUnitPhysical(i);
                                                    if (sprites[i].flagR)
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                    else
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                }
                                                checkCollisionType5(i);
                                                checkCollisionType6(i);
                                                tryAssignTarget(i);
                                            }

                                    }
                                    if (SpriteSet.isSpriteFinished(super.tileMap[0])) {
                                        super.pressed = false;
                                        clearMarks();
                                    }
                                    break;
                                case 1:
                                    if (computeBounds(super.tileMap[0], 1)) {
                                        for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                            if (sprites[i].state != 0 && sprites[i].state != 3 && !sprites[i].hasOverlay) {
                                                checkCollisionType5(i);
                                                computeBounds(sprites[i].sprite, 1);
                                                if (boundsOverlap(super.tileMap[0], sprites[i].sprite)) {
                                                    sprites[i].wasTriggered = true;
                                                    hitUnitPhysical(i);
                                                    if (!sprites[i].dying && sprites[i].health > 0) {
                                                        sprites[i].altSprite2 = drawer.createSprite(sprites[i].posY, sprites[i].posX, 20, 8, 1, 0, -1, 1);
                                                        sprites[i].startDying();
                                                    }
                                                    if (sprites[i].flagR)
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                    else
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                }
                                            }

                                    }
                                    if (tripleGrid[0][0][0] == tripleGrid[0][1][0]) {
                                        super.inMenu = true;
                                        super.tileMap[0] = null;
                                        spawnSprite(11, 45, 33, tripleGrid[0][1][0], tripleGrid[0][1][1], 10, 1);
                                        clearMarks();
                                        super.pressed = false;
                                        playStageSounds();
                                        super.cameraX = super.frameInterval / 2;
                                    }
                                    break;
                                case 2:
                                    if (computeBounds(super.tileMap[0], 1)) {
                                        for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                            if (sprites[i].state != 0 && sprites[i].state != 3 && !sprites[i].hasOverlay) {
                                                checkCollisionType5(i);
                                                computeBounds(sprites[i].sprite, 1);
                                                if (boundsOverlap(super.tileMap[0], sprites[i].sprite)) {
                                                    sprites[i].wasTriggered = true;
                                                    hitUnitPhysical(i);
                                                    if (sprites[i].flagR)
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                    else
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                }
                                            }

                                    }
                                    if (tripleGrid[0][0][0] == tripleGrid[0][1][0]) {
                                        super.inMenu = true;
                                        super.tileMap[0] = drawer.createSpriteSized(tripleGrid[0][1][0], tripleGrid[0][1][1], 20, 7, 1, 0, -1, 1, 4);
                                        spawnSprite(11, 45, 33, tripleGrid[0][1][0], tripleGrid[0][1][1], 10, 1);
                                        clearMarks();
                                        super.pressed = false;
                                        playStageSounds();
                                        super.cameraX = super.frameInterval / 2;
                                    }
                                    break;
                                case 3:
                                    for (int i = 0; i < 3; i++)
                                        if (computeBounds(super.tileMap[i], 2)) {
                                            for (int j = 0; j < super.maxAmmo && super.pressed; j++)
                                                if (sprites[j].state != 0 && sprites[j].state != 3 && !sprites[j].hasOverlay) {
                                                    checkCollisionType5(j);
                                                    computeBounds(sprites[j].sprite, 1);
                                                    if (boundsOverlap(super.tileMap[i], sprites[j].sprite)) {
                                                        sprites[j].wasTriggered = true;
                                                        hitUnitPhysical(j);
                                                        if (sprites[j].flagR)
                                                            spawnSprite(j, sprites[j].offsetX, sprites[j].width, sprites[j].posY + sprites[j].offsetX / 2, sprites[j].posX + sprites[j].width / 2, 6, 1);
                                                        else
                                                            spawnSprite(j, sprites[j].offsetX, sprites[j].width, sprites[j].posY + sprites[j].offsetX / 2, sprites[j].posX + sprites[j].width / 2, 3, 1);
                                                    }
                                                }

                                        }

                                    boolean allFinished = true;
                                    for (int i = 0; i < 3; i++)
                                        if (!SpriteSet.isSpriteFinished(super.tileMap[i]))
                                            allFinished = false;

                                    if (allFinished) {
                                        super.pressed = false;
                                        clearMarks();
                                    }
                                    break;
                                case 4:
                                    if (tripleGrid[0][0][0] == tripleGrid[0][1][0]) {
                                        if (super.tileMap[0][3] != 10) {
                                            startShake(3);
                                            super.tileMap[0] = drawer.createSpriteSized(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 10, 2, 0, -1, 1, 4);
                                        } else
                                        if (computeBounds(super.tileMap[0], 1)) {
                                            for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                                if (sprites[i].state != 0 && sprites[i].state != 3 && !sprites[i].hasOverlay) {
                                                    checkCollisionType5(i);
                                                    computeBounds(sprites[i].sprite, 1);
                                                    if (boundsOverlap(super.tileMap[0], sprites[i].sprite)) {
                                                        sprites[i].wasTriggered = true;
                                                        hitUnitPhysical(i);
                                                        if (sprites[i].flagR)
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                        else
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                    }
                                                }

                                        }
                                        if (SpriteSet.isSpriteFinished(super.tileMap[0])) {
                                            super.pressed = false;
                                            playStageSounds();
                                            spawnSprite(11, 45, 33, tripleGrid[0][1][0], tripleGrid[0][1][1], 10, 1);
                                            super.cameraX = super.frameInterval / 2;
                                            super.inMenu = true;
                                            clearMarks();
                                        }
                                    }
                                    break;
                                case 5:
                                    if (computeBounds(super.tileMap[0], 3)) {
                                        for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                            if (sprites[i].state != 0 && sprites[i].state != 3 && !sprites[i].hasOverlay) {
                                                checkCollisionType5(i);
                                                computeBounds(sprites[i].sprite, 1);
                                                if (boundsOverlap(super.tileMap[0], sprites[i].sprite)) {
                                                    sprites[i].wasTriggered = true;
                                                    hitUnitPhysical(i);
                                                    if (sprites[i].flagR)
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                    else
                                                        spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                }
                                            }

                                    }
                                    if (tripleGrid[0][0][1] <= tripleGrid[0][1][1]) {
                                        super.tileMap[0] = null;
                                        clearMarks();
                                        super.pressed = false;
                                        playStageSounds();
                                    }
                                    break;
                            }
                            break;

                        case 1:
                            switch (super.doorY) {
                                case 0:
                                case 1:
                                    if (chargeLevel == 100) {
                                        super.pressed = false;
                                    } else {
                                        boolean stop = false;
                                        for (int step = 0; step < cursorX && !stop; step++) {
                                            switch (super.doorX) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    super.offsetX = chargeLevel / super.offsetY / 2 + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    super.offsetX = chargeLevel / super.offsetY + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (chargeLevel > 50)
                                                        chargeLevel = 100;
                                                    else
                                                        chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;
                                            }
                                            CurveDrawer.evaluate(corners, chargeLevel);
                                            if (frameDelays[0] == 0) {
                                                frameY[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                            } else
                                            if (step == 0) {
                                                frameY[0] = frameDelays[0];
                                                frameSpeed[0] = frameX[0];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameX[0] = corners[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameX[0];
                                            computeBounds(super.mapRow, 0);
                                            for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                                if (sprites[i].state != 0 && sprites[i].state != 3) {
                                                    computeBounds(sprites[i].sprite, 1);
                                                    if (boundsOverlap(super.mapRow, sprites[i].sprite)) {
                                                        super.pressed = false;
                                                        stop = true;
                                                        sprites[i].wasTriggered = true;
                                                        hitUnitPhysical(i);
                                                        if (super.doorY == 1)
                                                            sprites[i].altSprite = drawer.createSprite(sprites[i].posY, sprites[i].posX, 20, 11, 2, 0, -1, 1);
                                                        if (super.doorX == 0) {
                                                            sprites[i].history[0][0][0] = sprites[i].posY + 2;
                                                            sprites[i].history[0][0][1] = sprites[i].posX - 3;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = frameSpeed[0];
                                                        }
                                                        if (sprites[i].flagR)
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                        else
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                    }
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (tryAssignTarget(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                case 2:
                                    if (chargeLevel == 100) {
                                        super.pressed = false;
                                    } else {
                                        boolean stop = false;
                                        for (int step = 0; step < cursorX && !stop; step++) {
                                            switch (super.doorX) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    super.offsetX = chargeLevel / super.offsetY / 2 + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    super.offsetX = chargeLevel / super.offsetY + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (chargeLevel > 50)
                                                        chargeLevel = 100;
                                                    else
                                                        chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;
                                            }
                                            CurveDrawer.evaluate(corners, chargeLevel);
                                            CurveDrawer.evaluate(cornersPrev, chargeLevel);
                                            CurveDrawer.evaluate(cornersNext, chargeLevel);
                                            if (frameDelays[0] == 0) {
                                                frameY[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                                frameY[1] = cornersPrev[0][0];
                                                frameSpeed[1] = cornersPrev[0][1];
                                                frameY[2] = cornersNext[0][0];
                                                frameSpeed[2] = cornersNext[0][1];
                                            } else
                                            if (step == 0) {
                                                frameY[0] = frameDelays[0];
                                                frameSpeed[0] = frameX[0];
                                                frameY[1] = frameDelays[1];
                                                frameSpeed[1] = frameX[1];
                                                frameY[2] = frameDelays[2];
                                                frameSpeed[2] = frameX[2];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameX[0] = corners[3][1];
                                            frameDelays[1] = cornersPrev[3][0];
                                            frameX[1] = cornersPrev[3][1];
                                            frameDelays[2] = cornersNext[3][0];
                                            frameX[2] = cornersNext[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameX[0];
                                            super.mapCol[0] = (short)frameDelays[1];
                                            super.mapCol[1] = (short)frameX[1];
                                            super.mapData[0] = (short)frameDelays[2];
                                            super.mapData[1] = (short)frameX[2];
                                            computeBounds(super.mapRow, 0);
                                            computeBounds(super.mapCol, 0);
                                            computeBounds(super.mapData, 0);
                                            for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                                if (sprites[i].state != 0 && sprites[i].state != 3) {
                                                    computeBounds(sprites[i].sprite, 1);
                                                    if (boundsOverlap(super.mapRow, sprites[i].sprite)) {
                                                        super.pressed = false;
                                                        stop = true;
                                                        if (super.doorX == 0) {
                                                            sprites[i].history[0][0][0] = sprites[i].posY + 2;
                                                            sprites[i].history[0][0][1] = sprites[i].posX - 3;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                            sprites[i].history[1][0][0] = sprites[i].posY + 3;
                                                            sprites[i].history[1][0][1] = sprites[i].posX - 4;
                                                            sprites[i].history[1][1][0] = frameY[1];
                                                            sprites[i].history[1][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                            sprites[i].history[2][0][0] = sprites[i].posY + 1;
                                                            sprites[i].history[2][0][1] = sprites[i].posX - 2;
                                                            sprites[i].history[2][1][0] = frameY[2];
                                                            sprites[i].history[2][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY + 2;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = frameSpeed[0];
                                                            sprites[i].history[1][0][0] = sprites[i].posY;
                                                            sprites[i].history[1][0][1] = sprites[i].posX;
                                                            sprites[i].history[1][1][0] = frameY[1];
                                                            sprites[i].history[1][1][1] = frameSpeed[1];
                                                            sprites[i].history[2][0][0] = sprites[i].posY - 2;
                                                            sprites[i].history[2][0][1] = sprites[i].posX;
                                                            sprites[i].history[2][1][0] = frameY[2];
                                                            sprites[i].history[2][1][1] = frameSpeed[2];
                                                        }
                                                        sprites[i].wasTriggered = true;
                                                        hitUnitMagic(i);
                                                        if (sprites[i].flagR)
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                        else
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                    }
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (tryAssignTarget(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                case 3:
                                    if (chargeLevel == 100) {
                                        super.pressed = false;
                                    } else {
                                        boolean stop = false;
                                        for (int step = 0; step < cursorX && !stop; step++) {
                                            switch (super.doorX) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    super.offsetX = chargeLevel / super.offsetY / 2 + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    super.offsetX = chargeLevel / super.offsetY + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (chargeLevel > 50)
                                                        chargeLevel = 100;
                                                    else
                                                        chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;
                                            }
                                            CurveDrawer.evaluate(corners, chargeLevel);
                                            if (frameDelays[0] == 0) {
                                                frameY[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                            } else
                                            if (step == 0) {
                                                frameY[0] = frameDelays[0];
                                                frameSpeed[0] = frameX[0];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameX[0] = corners[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameX[0];
                                            computeBounds(super.mapRow, 0);
                                            for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                                if (sprites[i].state != 0 && sprites[i].state != 3) {
                                                    computeBounds(sprites[i].sprite, 1);
                                                    if (boundsOverlap(super.mapRow, sprites[i].sprite)) {
                                                        super.pressed = false;
                                                        stop = true;
                                                        if (super.doorX == 0) {
                                                            sprites[i].history[0][0][0] = sprites[i].posY + 2;
                                                            sprites[i].history[0][0][1] = sprites[i].posX - 3;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = frameSpeed[0];
                                                        }
                                                        sprites[i].wasTriggered = true;
                                                        hitUnitPhysical(i);
                                                        if (!sprites[i].dying && sprites[i].health > 0) {
                                                            sprites[i].startDying();
                                                            sprites[i].altSprite2 = drawer.createSprite(sprites[i].posY, sprites[i].posX, 20, 8, 1, 0, -1, 1);
                                                        }
                                                        if (sprites[i].flagR)
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                        else
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                    }
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (tryAssignTarget(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                case 4:
                                    if (chargeLevel == 100) {
                                        super.pressed = false;
                                    } else {
                                        boolean stop = false;
                                        for (int step = 0; step < cursorX && !stop; step++) {
                                            switch (super.doorX) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    super.offsetX = chargeLevel / super.offsetY / 2 + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    super.offsetX = chargeLevel / super.offsetY + 9 - super.doorX;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (chargeLevel > 50)
                                                        chargeLevel = 100;
                                                    else
                                                        chargeLevel++;
                                                    chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                                    break;
                                            }
                                            CurveDrawer.evaluate(corners, chargeLevel);
                                            if (frameDelays[0] == 0) {
                                                frameY[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                            } else
                                            if (step == 0) {
                                                frameY[0] = frameDelays[0];
                                                frameSpeed[0] = frameX[0];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameX[0] = corners[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameX[0];
                                            computeBounds(super.mapRow, 0);
                                            for (int i = 0; i < super.maxAmmo && super.pressed; i++)
                                                if (sprites[i].state != 0 && sprites[i].state != 3) {
                                                    computeBounds(sprites[i].sprite, 1);
                                                    if (boundsOverlap(super.mapRow, sprites[i].sprite)) {
                                                        super.pressed = false;
                                                        sprites[i].altSprite = drawer.createSprite(super.mapRow[0], super.mapRow[1], 20, 12, 2, 0, -1, 1);
                                                        stop = true;
                                                        if (super.doorX == 0) {
                                                            sprites[i].history[0][0][0] = sprites[i].posY + 2;
                                                            sprites[i].history[0][0][1] = sprites[i].posX - 3;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameY[0];
                                                            sprites[i].history[0][1][1] = frameSpeed[0];
                                                        }
                                                        sprites[i].wasTriggered = true;
                                                        hitUnitPhysical(i);
                                                        if (sprites[i].flagR)
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 6, 1);
                                                        else
                                                            spawnSprite(i, sprites[i].offsetX, sprites[i].width, sprites[i].posY + sprites[i].offsetX / 2, sprites[i].posX + sprites[i].width / 2, 3, 1);
                                                    }
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (tryAssignTarget(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                case 5:
                                    if (chargeLevel == 100) {
                                        if (!super.shielded) {
                                            super.shielded = true;
                                            super.foodCount = 0;
                                        }
                                    } else {
                                        super.doorX = 6;
                                        super.offsetX = chargeLevel / super.offsetY + 9 - super.doorX;
                                        super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                        if (chargeLevel > 50)
                                            chargeLevel = 100;
                                        else
                                            chargeLevel += cursorX;
                                        chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                                        CurveDrawer.evaluate(corners, chargeLevel);
                                        if (frameDelays[0] == 0) {
                                            frameY[0] = corners[0][0];
                                            frameSpeed[0] = corners[0][1];
                                        } else {
                                            frameY[0] = frameDelays[0];
                                            frameSpeed[0] = frameX[0];
                                        }
                                        frameDelays[0] = corners[3][0];
                                        frameX[0] = corners[3][1];
                                    }
                                    for (int i = 0; i < 10; i++)
                                        if (computeBounds(super.tileMapBack[i], 1)) {
                                            for (int j = 0; j < super.maxAmmo && super.pressed; j++)
                                                if (sprites[j].state != 0 && sprites[j].state != 3 && !sprites[j].hasOverlay) {
                                                    computeBounds(sprites[j].sprite, 1);
                                                    if (boundsOverlap(super.tileMapBack[i], sprites[j].sprite)) {
                                                        sprites[j].wasTriggered = true;
                                                        hitUnitPhysical(j);
                                                        if (sprites[j].flagR)
                                                            spawnSprite(j, sprites[j].offsetX, sprites[j].width, sprites[j].posY + sprites[j].offsetX / 2, sprites[j].posX + sprites[j].width / 2, 6, 1);
                                                        else
                                                            spawnSprite(j, sprites[j].offsetX, sprites[j].width, sprites[j].posY + sprites[j].offsetX / 2, sprites[j].posX + sprites[j].width / 2, 3, 1);
                                                    }
                                                }

                                        }

                                    break;
                            }
                            break;
                    }
                if (cursorX == 1)
                    cursorX = 10;
                super.wave = 0;
                for (int i = 0; i < 8; i++)
                    eightSlots[i] = 0;

                for (int i = 0; i < super.maxAmmo; i++)
                    if (sprites[i].state != 0)
                        eightSlots[sprites[i].type]++;

                if (GameEngine.level == 6) {
                    if (super.lastKey == 0 && super.streak > 0 && !super.doorOpen) {
                        for (int i = 0; i < 3; i++) {
                            super.streak--;
                            int kind = sprites[i].spawn(GameEngine.level, super.spawnRate, super.retries, true, i + 5);
                            short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                            sprites[i].setup(body, slotPairs[kind][1], slotPairs[kind][0], super.screenHeight);
                            sprites[i].bodySprite = null;
                            insertRank(i);
                        }

                    }
                } else
                if (GameEngine.level % 2 == 1) {
                    if ((System.currentTimeMillis() - super.timers[3]) / 1000L < super.pointsGained / 2) {
                        if (((System.currentTimeMillis() - super.timers[0] > levelTable[super.spawnCount][GameEngine.level] * 1000 && super.lastKey < 9) || ((super.lastKey < 3 && System.currentTimeMillis() - super.timers[0] > 1000L))) && !super.doorOpen) {
                            boolean spawned = false;
                            for (int i = 0; i < super.maxAmmo && !spawned; i++)
                                if (sprites[i].state == 0) {
                                    int kind = sprites[i].spawn(GameEngine.level, super.spawnRate, super.retries, true, -1);
                                    short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                                    sprites[i].setup(body, slotPairs[kind][1], slotPairs[kind][0], super.screenHeight);
                                    sprites[i].bodySprite = null;
                                    insertRank(i);
                                    spawned = true;
                                }

                            super.timers[0] = System.currentTimeMillis();
                        }
                    } else
                    if (super.lastKey == 0 && !super.hasKey) {
                        boolean spawned = false;
                        for (int i = 0; i < super.maxAmmo && !spawned; i++)
                            if (sprites[i].state == 0) {
                                int kind = sprites[i].spawn(GameEngine.level, super.spawnRate, super.retries, true, GameEngine.level / 2 + 5);
                                short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                                sprites[i].setup(body, slotPairs[kind][1], slotPairs[kind][0], super.screenHeight);
                                sprites[i].bodySprite = null;
                                insertRank(i);
                                super.hasKey = true;
                                spawned = true;
                                super.keysFound = i;
                            }

                    }
                } else
                if (((System.currentTimeMillis() - super.timers[0] > levelTable[super.spawnCount][GameEngine.level] * 1000 && super.lastKey < 9) || ((super.lastKey < 3 && System.currentTimeMillis() - super.timers[0] > 1000L))) && !super.doorOpen) {
                    boolean spawned = false;
                    for (int i = 0; i < super.maxAmmo && !spawned; i++)
                        if (sprites[i].state == 0) {
                            int kind = sprites[i].spawn(GameEngine.level, super.spawnRate, super.retries, true, -1);
                            short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                            sprites[i].setup(body, slotPairs[kind][1], slotPairs[kind][0], super.screenHeight);
                            sprites[i].bodySprite = null;
                            insertRank(i);
                            spawned = true;
                        }

                    super.timers[0] = System.currentTimeMillis();
                }
                if (pairValues[0] == 0) {
                    sprite.spawn(GameEngine.level, super.spawnRate, super.retries, false, -1);
                    short[] body = drawer.createSpriteSized(0, 0, 11, 0, 1, 0, -1, 1, 4);
                    sprite.setup(body, slotPairs[0][1], slotPairs[0][0], super.screenHeight);
                    sprite.bodySprite = null;
                    pairValues[0] = 1;
                    pairValues[1] = sprite.posX;
                }
                for (int i = 0; i < super.maxAmmo; i++) {
                    sprites[i].update(drawer, pairValues[1], super.retries);
                    if (sprites[i].state == 5 && pairValues[0] != -1 && sprites[i].sprite != null && SpriteSet.isSpriteFinished(sprites[i].sprite))
                        if (sprites[i].stateTimer == 0L) {
                            int hit = rewardTable[super.retries][sprites[i].type][3] * 3 - rewardTable[super.retries][sprite.type][2];
                            sprite.health -= hit;
                            sprite.damage(hit);
                            sprites[i].stateTimer = System.currentTimeMillis();
                            if (sprite.health < 0) {
                                sprite.health = 0;
                                sprite.state = 3;
                                pairValues[0] = -1;
                                pairValues[1] = 999;
                                for (int j = 0; j < super.maxAmmo; j++)
                                    if (sprites[j].state == 5) {
                                        sprites[j].sprite = drawer.createSpriteSized(sprites[j].posY, sprites[j].posX, 12 + sprites[j].type, 0, 1, 0, -1, 1, 4);
                                        sprites[j].state = 1;
                                    }

                            }
                        } else
                        if (System.currentTimeMillis() - sprites[i].stateTimer > 2000L) {
                            sprites[i].sprite = drawer.createSpriteSized(0, 0, 12 + sprites[i].type, 1, 1, 0, -1, 1, 4);
                            sprites[i].stateTimer = 0L;
                        }
                }

                sortRanking();
                if (sprite.state == 1) {
                    int target = -1;
                    boolean found = false;
                    for (int i = 0; i < super.lastKey && !found; i++)
                        if (sprites[nineBuffer[i]].type == 0 || sprites[nineBuffer[i]].type == 3) {
                            target = i;
                            found = true;
                        }

                    if (target == -1) {
                        sprite.updateFalling(drawer, screenSize[0] / 2);
                        pairValues[1] = sprite.posX;
                    } else {
                        sprite.updateFalling(drawer, sprites[nineBuffer[target]].posX + sprites[nineBuffer[target]].width);
                        pairValues[1] = sprite.posX;
                    }
                }
                if (GameEngine.level == 6) {
                    if ((super.streak == 0) && super.lastKey == 0)
                        beginPlay();
                } else
                if (GameEngine.level % 2 == 0) {
                    if (super.pointsGained - (System.currentTimeMillis() - super.timers[3]) / 1000L <= 0L) {
                        super.doorOpen = true;
                        if (super.lastKey == 0)
                            if (super.tileY > costTable[super.retries][GameEngine.level])
                                beginPlay();
                            else
                                startReturn();
                    }
                } else if (super.hasKey && sprites[super.keysFound].state == 0 && super.lastKey == 0) {
                    beginPlay();
                    return;
                }
                else if (super.pointsGained - (System.currentTimeMillis() - super.timers[3]) / 1000L <= 0L)
                {
                    startReturn();
                }
                if (initialSlots[0] <= 0 && !cheatActive) {
                    startReturn();
                    boolean lost = false;
                }
                break;
            }

            case 2:
                if (!super.vibrate && SpriteSet.isSpriteFinished(super.colBuffer) && System.currentTimeMillis() - super.timers[3] >= 2000L)
                    super.vibrate = true;
                break;

            case 3:
                boolean waiting = false;
                break;

            case 1:
                if (System.currentTimeMillis() - super.timers[4] >= 4000L)
                    advanceStage();
                break;

            case 9:
                if (System.currentTimeMillis() - super.timers[3] >= 1000L)
                    if (super.timerTicks == -1)
                        destroyApp();
                    else
                        super.state = (byte)super.timerTicks;
                break;

            case 16:
                switch (super.elapsed) {
                    case 3:
                        if (chargeLevel == 100) {
                            if (!super.shielded) {
                                if (super.idleTicks == 0)
                                    super.colBuffer = drawer.createSprite(0, 0, 10, 3, 1, 0, -1, 0);
                                super.shielded = true;
                                super.foodCount = 0;
                            }
                        } else {
                            super.pauseTicks = 6;
                            chargeLevel += cursorX;
                            chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                            CurveDrawer.evaluate(corners, chargeLevel);
                            if (frameDelays[0] == 0) {
                                frameY[0] = corners[0][0];
                                frameSpeed[0] = corners[0][1];
                            } else {
                                frameY[0] = frameDelays[0];
                                frameSpeed[0] = frameX[0];
                            }
                            frameDelays[0] = corners[3][0];
                            frameX[0] = corners[3][1];
                        }
                        break;
                }
                break;
        }
        flushGraphics();
        // adapt the frame delay to the frames counted during the last measuring second
        if (frameDue && super.screenHeight != 204 && System.currentTimeMillis() - super.timers[5] >= 1000L && frameTicks != 0) {
            int i = 1000 / frameTicks;
            if (i < 80)
                i = 80;
            else
            if (i > 150)
                i = 150;
            i = i / 10 * 10;
            applyFps(i);
            frameDue = false;
            super.timers[5] = System.currentTimeMillis();
        }
    }

    Vector chapters;
    int state3_cursor;
    int maxViewItems;
    int state3_scroll;
    int item_grid_size;

    private void resetState() {
        super.doorOpen = false;
        ConstantTables.pairValues[1] = 999;
        super.hasKey = false;
        super.saveTimerActive = false;
        ConstantTables.pairValues[0] = 0;
        super.tileY = 0;
        for (int i = 0; i < 3; i++) {
            ConstantTables.previewSaved[i] = false;
        }
        cursorX = 0;
        super.flagSet = false;
        super.lastKey = 0;
        // base value of the chosen character plus the bonus of owned items 6, 11 and 10
        ConstantTables.initialSlots[0] = ConstantTables.pairTable[super.idleTicks][0];
        if (ConstantTables.twelveBuffer[6] > 0) {
            ConstantTables.initialSlots[0] += ConstantTables.itemRecords[slotIndexStatic(6)][6];
        }
        if (ConstantTables.twelveBuffer[11] > 0) {
            ConstantTables.initialSlots[0] += ConstantTables.itemRecords[slotIndexStatic(11)][6];
        }
        if (ConstantTables.twelveBuffer[10] > 0) {
            ConstantTables.initialSlots[0] += ConstantTables.itemRecords[slotIndexStatic(10)][6];
        }
        super.saveSlot = ConstantTables.initialSlots[0];
        ConstantTables.initialSlots[1] = 100;
        super.selectedIndex = -1;
        if (super.loading) {
            super.pointsGained = ConstantTables.charStatBase[super.retries][GameEngine.level];
        } else {
            super.pointsGained = ConstantTables.charLevelStats[super.retries][GameEngine.level];
        }
        super.pauseTicks = 0;
        super.unlockCount = 0;
        Object o = null;
        frameDelays[0] = ConstantTables.baseFrameDelays[0];
        if (super.pauseTicks < 5) {
            frameX[0] = 140;
        } else {
            frameX[0] = 28 * (10 - super.pauseTicks);
        }
        ConstantTables.initialSlots[2] = 0;
        super.animCounter = 0;
        for (int i = 0; i < 9; i++) {
            ConstantTables.gameSlots[i] = -1;
            super.board[i] = null;
        }
        super.ready = false;
        super.pressed = false;
        super.stateTimerTicks = 0;
        super.streak = ConstantTables.stateDurations[super.retries][GameEngine.level];
        super.deaths = 0;
        super.animPhase = 0;
        super.gameDiff = 0;
        // count the bits set in the low byte of the flags
        for (int i = 0; i < 8; i++) {
            int mask = 1 << i;
            if ((super.flagsData & mask) == mask) {
                super.gameDiff++;
            }
        }
        drawer.createSprite(0, 0, 6, 1, 1, 0, -1, 1);
        for (int i = 0; i < 9; i++) {
            super.boardCopy[i] = null;
        }
        super.timers[1] = 0L;
        super.timers[6] = System.currentTimeMillis();
        super.timers[3] = System.currentTimeMillis();
        super.soundOn = true;
        super.col1Obj = drawer.createSprite(0, 0, 4, 7, 1, 0, -1, 0);
        super.colBuffer = drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 0);
        for (int i = 0; i < 3; i++) {
            ConstantTables.flagsCopy[i] = false;
            super.board[i] = null;
        }
        for (int i = 0; i < super.maxAmmo; i++) {
            GameEngine.sprites[i].reset();
        }
        for (int i = 0; i < ConstantTables.wideBuffer.length; i++) {
            ConstantTables.wideBuffer[i] = -999;
        }
        for (int i = 0; i < 9; i++) {
            super.hitCounts[i] = -1;
        }
        phase3 = 5;
        super.state = 0;
        super.touchY = super.touchX / 2;
        updateLayout();
    }

    private void scrollByKey(int key, int gameAction) {
        if (key != 50 && gameAction != 1 && key != 52 && gameAction != 2) {
            if (key != 56 && gameAction != 6 && key != 54 && gameAction != 5) {
                if (key == ((GameCanvasBase) this).softKeyRight) {
                    destroyApp();
                    return;
                }
                if (key == 53 || gameAction == 8 || key == ((GameCanvasBase) this).softKeyLeft) {
                    chapters.elementAt(state3_cursor);
                    resetState();
                    phase3 = 5;
                }
            } else {
                // move the cursor down, scrolling the visible window when needed
                if (state3_cursor < item_grid_size - 1) {
                    state3_cursor++;
                }
                if (state3_cursor >= state3_scroll + maxViewItems - 1 && state3_scroll < item_grid_size - maxViewItems) {
                    state3_scroll++;
                    return;
                }
            }
        } else {
            // move the cursor up, scrolling the visible window when needed
            if (state3_cursor > 0) {
                state3_cursor--;
            }
            if (state3_cursor <= state3_scroll - 1 && state3_scroll > 0) {
                state3_scroll--;
                return;
            }
        }
    }

    private void handleKeyPress(int key, int gameAction) {
        if (key == ((GameCanvasBase) this).softKeyLeft) {
            super.previousState = super.state;
            GameEngine.paused = true;
            resetInput();
            clearScreen();
        } else if (key == ((GameCanvasBase) this).softKeyRight) {
            startTimer();
        }
        if (!super.loaded) {
            switch (super.state) {
                case 0:
                    if (key == ((GameCanvasBase) this).softKeyRight) {
                        new String("\u9078\u55ae");
                        new String("\u7e7c\u7e8c");
                        super.state = 0;
                        super.soundOn = true;
                    }
                    if (key == 54 && cheatActive) {
                        onShortcutKey6();
                        return;
                    }
                    if (key == 57 && cheatActive) {
                        onShortcutKey9();
                        return;
                    }
                    if (key == 51) {
                        applyPendingAction();
                        return;
                    }
                    if (key == 50) {
                        activate(0);
                        return;
                    }
                    if (key == 53) {
                        activate(1);
                        return;
                    }
                    if (key == 56) {
                        activate(2);
                        return;
                    }
                    if (key == 49) {
                        activate(3);
                        return;
                    }
                    if (key == 52) {
                        activate(4);
                        return;
                    }
                    if (key == 55) {
                        activate(5);
                        return;
                    }
                    if (gameAction == 8) {
                        activate(ConstantTables.initialSlots[2]);
                        return;
                    }
                    if (gameAction == 5) {
                        if (!super.pressed) {
                            if (super.stageId == 261) {
                                applyPendingAction();
                                return;
                            }
                            // select the previous usable slot, wrapping around
                            int found = 0;
                            for (int slot = ConstantTables.initialSlots[2] - 1; slot >= 0 && found == 0; slot--) {
                                if (ConstantTables.twelveBuffer[slot] != 0 && super.unlocked[slot]) {
                                    ConstantTables.initialSlots[2] = slot;
                                    found = 1;
                                }
                            }
                            if (found == 0) {
                                for (int slot = 5; slot > ConstantTables.initialSlots[2] && found == 0; slot--) {
                                    if (ConstantTables.twelveBuffer[slot] != 0 && super.unlocked[slot]) {
                                        ConstantTables.initialSlots[2] = slot;
                                        found = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    if (gameAction == 2) {
                        if (!super.pressed) {
                            // select the next usable slot, wrapping around
                            int found = 0;
                            for (int slot = ConstantTables.initialSlots[2] + 1; slot < 6 && found == 0; slot++) {
                                if (ConstantTables.twelveBuffer[slot] != 0 && super.unlocked[slot]) {
                                    ConstantTables.initialSlots[2] = slot;
                                    found = 1;
                                }
                            }
                            if (found == 0) {
                                for (int slot = 0; slot < ConstantTables.initialSlots[2] && found == 0; slot++) {
                                    if (ConstantTables.twelveBuffer[slot] != 0 && super.unlocked[slot]) {
                                        ConstantTables.initialSlots[2] = slot;
                                        found = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    if (gameAction == 1) {
                        switch (super.idleTicks) {
                            case 0:
                                super.pauseTicks--;
                                super.pauseTicks = super.pauseTicks < 0 ? 0 : super.pauseTicks;
                                updateLayout();
                                break;
                            case 1:
                                super.pauseTicks++;
                                super.pauseTicks = super.pauseTicks > 9 ? 9 : super.pauseTicks;
                                super.unlockCount = super.pauseTicks;
                                updateLayout();
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    if (gameAction == 6) {
                        switch (super.idleTicks) {
                            case 0:
                                super.pauseTicks++;
                                super.pauseTicks = super.pauseTicks > 9 ? 9 : super.pauseTicks;
                                updateLayout();
                                break;
                            case 1:
                                super.pauseTicks--;
                                super.pauseTicks = super.pauseTicks < 0 ? 0 : super.pauseTicks;
                                super.unlockCount = super.pauseTicks;
                                if (!super.pressed) {
                                    if (super.pauseTicks == 0) {
                                        frameX[0] = 140;
                                    } else {
                                        frameX[0] = 15 * (9 - super.pauseTicks + 1);
                                    }
                                }
                                updateLayout();
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 1:
                    return;
                case 2:
                    if (super.vibrate) {
                        if (key != 50 && gameAction != 1) {
                            if (key != 56 && gameAction != 6) {
                                if (key != 53 && gameAction != 8) {
                                    break;
                                }
                                if (super.autoFire) {
                                    startPlay();
                                    return;
                                }
                                saveScore(super.loadProgress);
                                openScores();
                                return;
                            }
                            super.autoFire = false;
                            return;
                        }
                        super.autoFire = true;
                        return;
                    }
                    break;
                case 3:
                    if (key == ((GameCanvasBase) this).softKeyRight) {
                        new String("\u9078\u55ae");
                        new String("\u7e7c\u7e8c");
                        phase3 = 13;
                    }
                    break;
                case 4:
                    if (super.menu.slideOffset[0] == 0) {
                        super.exitFound = true;
                        super.menu.slideOffset[0] = 1;
                        return;
                    }
                    break;
                case 5:
                    if (key != 53 && gameAction != 8) {
                        if (key != 50 && gameAction != 1) {
                            if (key != 56 && gameAction != 6) {
                                break;
                            }
                            super.retrySelected = false;
                            return;
                        }
                        super.retrySelected = true;
                        return;
                    }
                    if (super.retrySelected) {
                        super.soundOn = true;
                        GameEngine.level = 0;
                        phase3 = 5;
                        resetState();
                        return;
                    }
                    GameEngine.paused = false;
                    saveScore(super.loadProgress);
                    openScores();
                    GameEngine.level = 0;
                    return;
                case 6:
                    // shop grid: two rows of six items, index 12 is the exit entry
                    if (key != 56 && gameAction != 6) {
                        if (key != 50 && gameAction != 1) {
                            if (key != 52 && gameAction != 2) {
                                if (key != 54 && gameAction != 5) {
                                    if (key != 53 && gameAction != 8) {
                                        break;
                                    }
                                    if (super.modeIndex == 12) {
                                        recalcStats();
                                        startPlay();
                                        return;
                                    }
                                    if (ConstantTables.twelveBuffer[super.modeIndex] < 3 && super.tileX >= ConstantTables.itemRecords[currentSlot()][1]) {
                                        super.tileX -= ConstantTables.itemRecords[currentSlot()][1];
                                        ConstantTables.twelveBuffer[super.modeIndex]++;
                                        return;
                                    }
                                    break;
                                }
                                if (super.modeIndex > 11) {
                                    super.modeIndex = 6;
                                    return;
                                }
                                if (super.modeIndex >= 6) {
                                    super.modeIndex -= 6;
                                    return;
                                }
                                break;
                            }
                            if (super.modeIndex < 6) {
                                super.modeIndex += 6;
                                return;
                            }
                            if (super.modeIndex < 12) {
                                super.modeIndex = 12;
                                return;
                            }
                            break;
                        }
                        if (super.modeIndex > 0) {
                            super.modeIndex--;
                            return;
                        }
                        break;
                    }
                    if (super.modeIndex < 12) {
                        super.modeIndex++;
                        return;
                    }
                    break;
                case 8:
                    resetTransition(2);
                    return;
                case 16:
                    if (key != 53 && gameAction != 8) {
                        break;
                    }
                    if (super.elapsed == 1) {
                        super.elapsed = 2;
                        return;
                    }
                    if (super.elapsed == 4) {
                        saveScore(super.loadProgress);
                        openScores();
                        return;
                    }
                    break;
                case 17:
                    super.soundOn = true;
                    super.state = 0;
                    return;
                case 19:
                    if (super.deaths + 1 > drawer.frameCount(14, GameEngine.level)) {
                        drawer.unloadImage(47);
                        drawer.unloadImage(36);
                        super.state = 0;
                        return;
                    }
                    super.deaths++;
                    return;
                case 20:
                    saveScore(super.loadProgress);
                    openScores();
                    return;
                case 21:
                    if (key != 52 && gameAction != 2) {
                        if (key != 54 && gameAction != 5) {
                            if (key != 53 && gameAction != 8) {
                                break;
                            }
                            System.arraycopy(ConstantTables.pairTable[super.idleTicks], 0, ConstantTables.eightCounts, 0, 8);
                            ConstantTables.eightCounts[4] += super.retries * 10;
                            if (super.loading) {
                                showMenu();
                                return;
                            }
                            startPlay();
                            return;
                        }
                        super.idleTicks = 0;
                        super.nextScene = super.menu.creditsClip[2];
                        return;
                    }
                    super.idleTicks = 1;
                    super.nextScene = super.menu.creditsClip[2];
                    return;
                case 32:
                    handleFireKey(key, gameAction);
                    return;
                case 34:
                    handleSelectKey(key);
                    return;
                default:
                    break;
            }
        }
    }

  int cornerFrames[][][] = new int[3][4][2];

  int lastItemIndex;

  public boolean animating;
  public boolean animDone;


  private void drawScene(Graphics g)
  {
    if(state == 9) //debug screen
    {
      g.setClip(0, 0, screenWidth + 10, (screenHeight + 10));
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, screenWidth + 10, (screenHeight + 10));
      drawer.drawSubSequence(g, null, 0, 0, 22, 0, 0);
    } else if(ready) {
      g.setColor(0x0);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawer.drawSubSequence(g, null, 0, 0, 5, 0, level);
      drawer.drawSubSequence(g, null, 0, 0, 5, 10, 0);
      return;
    }
    else {
        if(g != null)
        {
        	g.setColor(0, 0, 0);
        	g.setClip(0, 0, screenWidth, screenHeight);
        	g.fillRect(0, 0, screenWidth, screenHeight);
        }


      switch(state)
      {
        case 0:
        case 1:
        case 2:
        case 20:
        case 22:
            if(recordTotal == 23)
              recordTotal = 0;
            else
              recordTotal = 99;


            if(initialSlots[3] < 0)
            {
              initialSlots[3] *= -1;
              selectedIndex = 0;
              if(flagsCopy[0] || flagsCopy[1] || flagsCopy[2]) bonus = combo;
              else
                combo = 1;
            }

            if(selectedIndex >= 0)
            {
              if(selectedIndex == 0)
              {
                selectedIndex++;
                vibrate(200);
              }
              else if(selectedIndex == 1)
              {
                if(flagsCopy[0] || flagsCopy[1] || flagsCopy[2])
                  combo = bonus;
                else
                  combo = 0;

                selectedIndex = 2;
              }
            }
            else
              selectedIndex = -1;

            drawer.drawSubSequence(g, null, 0, 0, 5, 0, level);

            recordTotal = 1;

            for(int k = 0; k < maxAmmo; k++)
            {
              if((wideBuffer[k] >= 0) && (wideBuffer[k] < 9))
              {
                int j = wideBuffer[k];
                if((sprites[j].state != 0) &&
                   (sprites[j].sprite[0] + ((sprites[j].offsetX / 3) * 2) >=
                      (patternBounds[doorY][0] + touchY)) &&
                   (sprites[j].sprite != null))
                {
                    if(SpriteSet.isSpriteFinished(sprites[j].sprite) &&
                        (sprites[j].state == 1))
                    {
                      sprites[j].sprite = drawer.createSpriteSized(0, 0, 12 +
                              sprites[j].type,
                              0,
                              1, 0, -1, 1, 4);
                    }
                    sprites[j].sprite[0] = (short) sprites[j].posY;
                    sprites[j].sprite[1] = (short) sprites[j].posX;

                    if(sprites[j].wasTriggered)
                    {
                      if((sprites[j].type < 5) ||
                         (!sprites[j].flagK)) {
                        for(int idx = 2; idx >= 0; idx--)
                        {
                          if(sprites[j].overlayPoints[idx][0] != 0)
                          {
                            if(idx == 0)
                            {
                              sprites[j].overlayPoints[idx][0] = midpoint(sprites[j].overlayPoints[idx][0],
                                            sprites[j].overlayPoints[idx][2]);
                              byte buf[] = String.valueOf(sprites[j].overlayFrame).getBytes();
                              for(int nDrawX = 0; nDrawX < buf.length; nDrawX++)
                              {
                                buf[nDrawX] -= 48;
                                drawer.drawSubSequence(g, null, sprites[j].overlayPoints[idx][0],
                                          sprites[j].overlayPoints[idx][1] +
                                          (nDrawX * cameraY), 4,
                                          5, buf[nDrawX]);
                              }
                            }
                            else if(sprites[j].overlayPoints[idx][0] !=
                                     sprites[j].overlayPoints[idx - 1][0])
                            {
                              sprites[j].overlayPoints[idx][0] = midpoint(sprites[j].overlayPoints[idx][0],
                                            sprites[j].overlayPoints[idx][2]);
                              byte buf2[] = String.valueOf(sprites[j].overlayFrame).getBytes();
                              for(int nDrawX2 = 0; nDrawX2 < buf2.length; nDrawX2++)
                              {
                                buf2[nDrawX2] -= 48;
                                drawer.drawSubSequence(g, null, sprites[j].overlayPoints[idx][0],
                                          sprites[j].overlayPoints[idx][1] +
                                          (nDrawX2 * cameraY), 4,
                                          5, buf2[nDrawX2]);
                              }
                            }
                          }
                        }

                        drawer.useFixedRegion = true;
                        if(!emitters[j].visible)
                          emitters[j].updateAndDraw(g, 1,
                                                    12 + sprites[j].type,
                                                    0, 0, 0);
                        drawer.useFixedRegion = false;


                        if(sprites[j].hasOverlay) {
                          if(sprites[j].altSprite != null)
                            drawer.drawSprite(g, sprites[j].altSprite);

                          if(doorY == 1)
                            sprites[j].altSprite = null;
                        }
                        g.setColor(0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                      }
                      else {
                        drawer.useFixedRegion = true;
                        if(!emitters[j].visible)
                          emitters[j].updateAndDraw(g, 2,
                                  12 + sprites[j].type, 0, 0, 0);
                        drawer.useFixedRegion = false;
                      }

                    }

                    if(sprites[j].dying)
                    {
                      if(sprites[j].sprite[6] != -1)
                      {
                        drawer.drawSubSequence(g, null, sprites[j].posY,
                                   sprites[j].posX,
                                   12 + sprites[j].type,
                                   sprites[j].sprite[3],
                                   drawer.relativeFrame(sprites[j].sprite,
                                             sprites[j].sprite[6]));
                      }
                      else
                      {
                        drawer.drawSubSequence(g, null, sprites[j].posY,
                                   sprites[j].posX,
                                   12 + sprites[j].type,
                                   sprites[j].sprite[3], 0);
                      }

                      drawer.drawSprite(g, sprites[j].altSprite2);
                    }
                    else if((sprites[j].type < 5) ||
                             (!sprites[j].flagK))
                    {
                      drawer.drawSprite(g, sprites[j].sprite);
                    }
                }

                if(initialSlots[0] < 0)
                  initialSlots[0] = 0;
              }
            }

            recordTotal = 2;

            if(sprite.hasOverlay && (sprite.overlayFrame != 0))
            {
              sprite.overlayPoints[0][0] = midpoint(sprite.overlayPoints[0][0], sprite.overlayPoints[0][2]);
              byte buf6[] = String.valueOf(sprite.overlayFrame).getBytes();
              for(int nDrawX6 = 0; nDrawX6 < buf6.length; nDrawX6++)
              {
                buf6[nDrawX6] -= 48;
                drawer.drawSubSequence(g, null, sprite.overlayPoints[0][0],
                          sprite.overlayPoints[0][1] + (nDrawX6 * cameraY),
                          4, 5, buf6[nDrawX6]);
              }

              if(sprite.overlayPoints[0][0] == sprite.overlayPoints[0][2])
                sprite.overlayFrame = 0;
            }


            if(state == 2)
              drawer.drawSprite(g, colBuffer);
            else
            {
              switch(idleTicks)
              {
              case 0:
                recordTotal = 4;
                if(pressed)
                {
                  switch(doorY)
                  {
                  case 0:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                           (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay = itemRecords[slotIndex(doorY)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > 
                       intDelay))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                      drawer.drawSprite(g, tileMap[0]);

                    break;
                  case 1:
                  case 2:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay2 = itemRecords[slotIndex(doorY)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > 
                       intDelay2))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                    {
                      tripleGrid[0][0][0] = stepToward(tripleGrid[0][0][0],
                                    tripleGrid[0][1][0]);
                      tripleGrid[0][0][1] = offsetToward(tripleGrid[0][0][1],
                                    tripleGrid[0][1][1], 2);
                      tileMap[0][0] = (short)tripleGrid[0][0][0];
                      tileMap[0][1] = (short)tripleGrid[0][0][1];
                      drawer.drawSprite(g, tileMap[0]);
                    }
                    break;
                  case 3:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay3 = itemRecords[slotIndex(doorY)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay3))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                    {
                        for(int nIndex = 0; nIndex < 3; nIndex++)
                        {
                          if(!SpriteSet.isSpriteFinished(tileMap[nIndex]))
                          {
                            if(nIndex == 0)
                              drawer.drawSprite(g, tileMap[nIndex]);
                            else
                            {
                              if(SpriteSet.isSpriteFinished(
                                     tileMap[nIndex - 1]))
                              {
                                drawer.drawSprite(g, tileMap[nIndex]);
                              }
                            }
                          }
                          else if(hits == nIndex)
                          {
                            hits++;
                            clearMarks();
                          }
                        }
                    }

                    break;
                  case 4:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay4 = itemRecords[slotIndex(doorY)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay4))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                    {
                      tripleGrid[0][0][0] = stepToward(tripleGrid[0][0][0],
                                    tripleGrid[0][1][0]);
                      tripleGrid[0][0][1] = offsetToward(tripleGrid[0][0][1],
                                    tripleGrid[0][1][1], 2);
                      tileMap[0][0] = (short)tripleGrid[0][0][0];
                      tileMap[0][1] = (short)tripleGrid[0][0][1];
                      drawer.drawSprite(g, tileMap[0]);
                    }
                    break;
                  case 5:
                    drawer.drawSubSequence(g, null, 0, 0, 5, 9, 0);

                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay5 = itemRecords[slotIndex(doorY)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay5))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);

                      if(!musicOn)
                        startShake(1);

                    }
                    else if(colBuffer[3] == 2)
                    {
                      tripleGrid[0][0][1] = offsetToward(tripleGrid[0][0][1],
                                   tripleGrid[0][1][1], screenHeight /10);
                      tileMap[0][0] = (short)tripleGrid[0][0][0];
                      tileMap[0][1] = (short)tripleGrid[0][0][1];
                      drawer.drawSprite(g, tileMap[0]);


                    }

                    break;
                  }
                }
                else
                {
                  drawer.drawSubSequence(g, null, 0,
                              selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                              10, 0, pauseTicks);
                }

                break;
              case 1:
                recordTotal = 3;
                if(pressed)
                {
                  if(chargeLevel < 30)
                  {
                    drawer.drawSubSequence(g, null, 0,
                                selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                9, 6, 0);
                  }
                  else if(SpriteSet.isSpriteFinished(colBuffer))
                  {
                    if(pauseTicks != unlockCount)
                    {
                      drawer.drawSubSequence(g, null, 0,
                                  selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                  9, 1, unlockCount);
                      if((pauseTicks - unlockCount) > 3)
                        unlockCount += 2;
                      else
                        unlockCount++;
                    }
                    else
                    {
                      drawer.drawSubSequence(g, null, 0,
                                  selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                  9, 1, pauseTicks);
                    }
                  }
                  else
                  {
                    drawer.drawSpriteAt(g, colBuffer, 0,
                                (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));
                  }

                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.setColor(0, 0, 255);

                  switch(doorY)
                  {
                  case 0:
                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    break;
                  case 1:
                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    g.drawLine(frameDelays[0] + 1, frameX[0],
                                      (frameY[0] + 1), frameSpeed[0]);
                    g.drawLine(frameDelays[0] - 1, frameX[0],
                                      (frameY[0] - 1), frameSpeed[0]);
                    break;
                  case 2:
                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    g.drawLine(frameDelays[1], frameX[1],
                                      frameY[1], frameSpeed[1]);
                    g.drawLine(frameDelays[2], frameX[2],
                                      frameY[2], frameSpeed[2]);
                    break;
                  case 3:
                    drawer.drawNestedFrame(g, null, frameDelays[0],
                                      frameX[0], 9, 5, 0, 0);

                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    break;
                  case 4:
                    drawer.drawNestedFrame(g, null, frameDelays[0],
                                      frameX[0], 9, 4, 0, 0);

                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    break;
                  case 5:

                    if(!shielded)
                    {
                      g.drawLine(frameDelays[0], frameX[0], 
                                        frameY[0], frameSpeed[0]);
                      g.drawLine(frameDelays[1], frameX[1], 
                                        frameY[1], frameSpeed[1]);
                      g.drawLine(frameDelays[2], frameX[2], 
                                        frameY[2], frameSpeed[2]);
                    }
                    else
                    {
                      boolean bFlag = true;

                      for(int nIndex2 = 0; (nIndex2 < 
                           tileMapBack.length) && (bFlag); nIndex2++)
                      {
                        if(!SpriteSet.isSpriteFinished(tileMapBack[nIndex2]))
                          bFlag = false;
                      }

                      if(bFlag)
                      {
                        pressed = false;

                        playStageSounds();

                        shielded = false;
                        clearMarks();


                      }

                      for(int nIndex3 = 0; nIndex3 < 
                              tileMapBack.length; nIndex3++)
                      {
                        if((nIndex3 <= foodCount) &&
                           (!SpriteSet.isSpriteFinished(tileMapBack[nIndex3])))
                        {
                          drawer.drawSprite(g,
                              tileMapBack[nIndex3]);
                          int nFrameIndex = drawer.relativeFrame(
                              tileMapBack[nIndex3],
                              tileMapBack[nIndex3][6]);

                          if((nFrameIndex == 1) && (!musicOn))
                            startPulse(1);
                        }
                      }

                      foodCount++;
                    }
                    break;
                  }
                }
                else
                {
                  if(SpriteSet.isSpriteFinished(colBuffer))
                  {
                    if(pauseTicks != unlockCount)
                    {
                      drawer.drawSubSequence(g, null, 0,
                                    selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                    9, 1, unlockCount);
                      if((pauseTicks - unlockCount) > 3)
                        unlockCount += 2;
                      else
                        unlockCount++;
                    }
                    else
                    {
                      drawer.drawSubSequence(g, null, 0,
                                    selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                    9, 1, pauseTicks);
                    }
                  }
                  else
                  {
                    drawer.drawSpriteAt(g, colBuffer, 0,
                                  selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]);
                  }

                  drawer.drawSubSequence(g, null, fourCounts[0], pairLimits[1], 5, 6, 0);
                }

                break;
              }

            }

            recordTotal = 5;

            if(initialSlots[3] != 0)
              confirmed = true;

            if(confirmed)
            {
              if(bonusTextPos[0] == bonusTextPos[2])
              {
                initialSlots[3] = 0;
                confirmed = false;
              }
              else
              {
                bonusTextPos[0] = midpoint(bonusTextPos[0], bonusTextPos[2]);

                byte buf7[] = String.valueOf(initialSlots[3]).getBytes();
                for(int nDrawX7 = 0; nDrawX7 < buf7.length; nDrawX7++)
                {
                  buf7[nDrawX7] -= 48;
                  drawer.drawSubSequence(g, null, bonusTextPos[0],
                                    bonusTextPos[1] + (nDrawX7 * cameraY),
                                    4, 5, buf7[nDrawX7]);
                }


              }
            }
            recordTotal = 6;
            if((pairValues[0] != -1) && (sprite.state != 0) && (sprite.sprite != null))
            {
              if(SpriteSet.isSpriteFinished(sprite.sprite) &&
                  (sprite.state == 1))
              {
                sprite.sprite = drawer.createSpriteSized(0, 0,
                    11, 0, 1, 0, -1, 1, 4);
              }
              sprite.sprite[0] = (short) sprite.posY;
              sprite.sprite[1] = (short) sprite.posX;
              drawer.drawSprite(g, sprite.sprite);
            }
            recordTotal = 7;
            if(pressed)
            {
              switch(idleTicks)
              {
              case 1:
                if(mapRow != null)
                  drawer.drawSprite(g, mapRow);
                break;
              }
            }

            recordTotal = 8;
            if(inMenu)
            {
              switch(doorY)
              {
              case 1:
                if(tileMap[0] != null)
                  drawer.drawSprite(g, tileMap[0]);
                drawer.useFixedRegion = true;
                if(!emitters[11].visible)
                  emitters[11].updateAndDraw(g, 2, 20, 6, 0, 0);
                drawer.useFixedRegion = false;
                cameraX--;
                if(cameraX <= 0)
                  inMenu = false;
                break;
              case 2:
                if(tileMap[0] != null)
                  drawer.drawSprite(g, tileMap[0]);
                drawer.useFixedRegion = true;
                if(!emitters[11].visible)
                  emitters[11].updateAndDraw(g, 2, 20, 4, 0, 0);
                drawer.useFixedRegion = false;
                cameraX--;
                if(cameraX <= 0)
                {
                  inMenu = false;
                  clearMarks();
                }
                break;
              }
            }

            recordTotal = 9;
            for(int m = 0; m < maxAmmo; m++)
            {
              if(sprites[m].idleTicks >= frameInterval)
              {
                sprites[m].idleTicks = 0;
                if((sprites[m].state == 3) &&
                    SpriteSet.isSpriteFinished(sprites[m].sprite))
                {
                  if((sprites[m].type >= 5) &&
                      (!sprites[m].flagK))
                  {
                    sprites[m].wasTriggered = true;
                    sprites[m].idleTicks = 0;
                    sprites[m].flagK = true;
                    spawnSprite(m,
                                           sprites[m].offsetX,
                                           sprites[m].width,
                                           sprites[m].posY +
                                           ((sprites[m].offsetX / 2)),
                                           sprites[m].posX +
                                           ((sprites[m].width / 2)),
                                           10, 3);
                  }
                  else
                  {
                    tileX += rewardTable[retries][sprites[m].type][7];
                    sprites[m].state = 0;
                    tileY++;
                    removeRank(m);
                    board[0] = null;
                    gameSlots[0] = -1;
                  }
                }
                else
                {
                  sprites[m].wasTriggered = false;
                  sprites[m].flagS = false;
                  sprites[m].overlayFrame = 0;
                  for(int nIndex9 = 0; nIndex9 < 3; nIndex9++)
                  {
                    sprites[m].overlayPoints[nIndex9][0] = 0;
                    sprites[m].overlayPoints[nIndex9][1] = 0;
                    sprites[m].overlayPoints[nIndex9][2] = 0;
                  }

                }
              }
            }

            recordTotal = 10;

            if((pairValues[0] == -1) &&
                (sprite.state == 3))
            {
              sprite.state = 0;
              pairValues[0] = 0;
            }
            recordTotal = 11;

            for(int nIdx = 0; nIdx < maxAmmo; nIdx++)
            {
              if((wideBuffer[nIdx] >= 0) && (wideBuffer[nIdx] < 9))
              {
                int nEntity = wideBuffer[nIdx];
                if(!sprites[nEntity].dying)
                {
                  if((sprites[nEntity].type == 4) &&
                      (sprites[nEntity].state  == 2) &&
                      (drawer.relativeFrame(sprites[nEntity].sprite,
                                    sprites[nEntity].sprite[6]) >= 3) &&
                      (sprites[nEntity].bodySprite != null))
                  {
                    sprites[nEntity].bodySprite[0] = (short) sprites[nEntity].pathX;
                    sprites[nEntity].bodySprite[1] = (short) sprites[nEntity].pathY;
                    drawer.drawSprite(g, sprites[nEntity].bodySprite);
                    if(SpriteSet.isSpriteFinished(sprites[nEntity].bodySprite))
                      sprites[nEntity].bodySprite = null;
                  }
                  else if((sprites[nEntity].type == 5) &&
                      (sprites[nEntity].state == 2))
                  {
                    switch(sprites[nEntity].attackKind)
                    {
                      case 0:
                        recordTotal = 0xc;
                        if((sprites[nEntity].sprite[3] == 1) &&
                           (drawer.relativeFrame(
                               sprites[nEntity].sprite,
                               sprites[nEntity].sprite[6]) >= 6))
                        {
                          if(drawer.relativeFrame(sprites[nEntity].sprite,
                                      sprites[nEntity].sprite[6]) == 6)
                            startShake(1);

                          if(!musicOn)
                            startShake(1);

                          if(sprites[nEntity].bodySprite != null)
                          {
                            sprites[nEntity].bodySprite[0] = (short)
                                                  sprites[nEntity].pathX;
                            sprites[nEntity].bodySprite[1] = (short)
                                                  sprites[nEntity].pathY;
                            drawer.drawSprite(g, sprites[nEntity].bodySprite);
                            computeBounds(sprites[nEntity].bodySprite, 0x11);
                          }
                        }
                        break;
                      case 1:
                        recordTotal = 0xd;
                        if((sprites[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(sprites[nEntity].sprite,
                                sprites[nEntity].sprite[6]) >= 6))
                        {
                          if(drawer.relativeFrame(sprites[nEntity].sprite,
                                sprites[nEntity].sprite[6]) == 6)
                          {
                            startShake(2);

                            cornerFrames[0][0][0] = sprites[nEntity].pathX;
                            cornerFrames[0][0][1] = 0;

                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = (fourSlots[1] +
                                                         fourSlots[3]);

                            cornerFrames[0][2][0] =
                                   MobileUtil.randomInt(
                                       400) + 100;
                            cornerFrames[0][2][1] =
                                   (((cornerFrames[0][0][1] +
                                        cornerFrames[0][1][1]) / 2));



                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 3;
                          }

                          sprites[nEntity].unusedN +=
                                    sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          CurveDrawer.evaluate(cornerFrames[0],
                                    sprites[nEntity].unusedN);

                          if(sprites[nEntity].bodySprite != null)
                          {
                            sprites[nEntity].bodySprite[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].bodySprite[1] = (short)
                                                    cornerFrames[0][3][1];
                            if(sprites[nEntity].bodySprite != null)
                            {
                              drawer.drawSprite(g, sprites[nEntity].bodySprite);
                              if(sprites[nEntity].unusedN == 100)
                                sprites[nEntity].bodySprite = null;
                            }
                          }
                        }
                        break;
                      case 2:
                        recordTotal = 0xe;

                        if((sprites[nEntity].sprite[3] == 3) &&
                           (drawer.relativeFrame(sprites[nEntity].sprite,
                               sprites[nEntity].sprite[6]) > 6))
                        {
                          if(sprites[nEntity].bodySprite != null)
                          {
                            sprites[nEntity].bodySprite[0] = (short) beamLine[2];
                            sprites[nEntity].bodySprite[1] = (short) beamLine[3];
                          }

                          g.setClip(0, 0, screenWidth, screenHeight);
                          g.setColor(255, 0, 0);
                          g.drawLine(beamLine[0] + 1, beamLine[1],
                                             beamLine[2] + 1, beamLine[3]);
                          g.setColor(255, 0, 0);
                          g.drawLine(beamLine[0] - 1, beamLine[1],
                                             beamLine[2] - 1, beamLine[3]);
                          if(MobileUtil.randomInt(2) == 0)
                            g.setColor(0x8080ff);
                          else
                            g.setColor(0xffffff);
                          g.drawLine(beamLine[0], beamLine[1], beamLine[2], beamLine[3]);

                          if(sprites[nEntity].bodySprite != null)
                          {
                            drawer.drawSprite(g, sprites[nEntity].bodySprite);
                            int nFrameIndex = drawer.relativeFrame(
                                sprites[nEntity].bodySprite,
                                sprites[nEntity].bodySprite[6]);
                            if((nFrameIndex == 1) &&
                               (!musicOn))
                              startPulse(1);
                          }
                        }
                        break;
                    }
                  }
                  else if((sprites[nEntity].type == 6) &&
                      (sprites[nEntity].state == 2))
                  {
                    switch(sprites[nEntity].attackKind)
                    {
                      case 0:
                        recordTotal = 0xf;
                        if((sprites[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(sprites[nEntity].sprite,
                                sprites[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(sprites[nEntity].sprite,
                                sprites[nEntity].sprite[6]) == 7)
                          {
                            cornerFrames[0][0][0] = sprites[nEntity].posY +
                                                     sprites[nEntity].width / 2;
                            cornerFrames[0][0][1] =
                                                     sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1] + fourSlots[3];
                            cornerFrames[0][2][0] =
                                   ((cornerFrames[0][0][0] + cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] =
                                   ((cornerFrames[0][0][1] + cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN += 
                                   sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          CurveDrawer.evaluate(cornerFrames[0], 
                                  sprites[nEntity].unusedN);

                          if(sprites[nEntity].bodySprite != null)
                          {
                            sprites[nEntity].bodySprite[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].bodySprite[1] = (short)
                                                    cornerFrames[0][3][1];
                            if(sprites[nEntity].bodySprite != null)
                            {
                              drawer.drawSprite(g, sprites[nEntity].bodySprite);
                            }
                            if(sprites[nEntity].unusedN == 100)
                              sprites[nEntity].bodySprite = null;
                          }
                        }
                        break;

                    case 1:
                        recordTotal = 0x10;
                        if((sprites[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(sprites[nEntity].sprite,
                                   sprites[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(sprites[nEntity].sprite,
                                        sprites[nEntity].sprite[6]) == 7)
                          {
                            cornerFrames[0][0][0] = sprites[nEntity].posY +
                                                         sprites[nEntity].width / 2;
                            cornerFrames[0][0][1] =
                                      sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1] + fourSlots[3];
                            cornerFrames[0][2][0] =
                                     ((cornerFrames[0][0][0] +
                                         cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] =
                                     ((cornerFrames[0][0][1] +
                                         cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN +=
                                     sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          CurveDrawer.evaluate(cornerFrames[0],
                                    sprites[nEntity].unusedN);

                          if(sprites[nEntity].bodySprite != null)
                          {
                            sprites[nEntity].bodySprite[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].bodySprite[1] = (short)
                                                    cornerFrames[0][3][1];
                            drawer.drawSprite(g, sprites[nEntity].bodySprite);

                            if(sprites[nEntity].unusedN == 100)
                              sprites[nEntity].bodySprite = null;
                          }
                        }
                        break;
                      case 2:
                        recordTotal = 0x11;
                        if((sprites[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(sprites[nEntity].sprite,
                                     sprites[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(sprites[nEntity].sprite,
                                 sprites[nEntity].sprite[6]) == 7)
                          {
                            cornerFrames[0][0][0] = sprites[nEntity].posY +
                                                    sprites[nEntity].width / 2;
                            cornerFrames[0][0][1] = sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1];
                            cornerFrames[0][2][0] = ((cornerFrames[0][0][0] +
                                        cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] = ((cornerFrames[0][0][1] +
                                        cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN += 
                                 sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          CurveDrawer.evaluate(cornerFrames[0],
                                 sprites[nEntity].unusedN);

                          if(sprites[nEntity].bodySprite != null)
                          {
                            sprites[nEntity].bodySprite[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].bodySprite[1] = (short)
                                                    cornerFrames[0][3][1];
                            drawer.drawSprite(g, sprites[nEntity].bodySprite);

                            if(sprites[nEntity].unusedN == 100)
                            {
                              if(sprites[nEntity].bodySprite[3] == 9)
                              {
                                sprites[nEntity].bodySprite = drawer.createSprite(
                                                     0, 0, 20, 10, 1, 0, -1, 1);
                              }
                              else if(sprites[nEntity].bodySprite[3] == 10)
                              {
                                if(SpriteSet.isSpriteFinished(
                                    sprites[nEntity].bodySprite))
                                {
                                  sprites[nEntity].bodySprite = null;
                                }
                              }
                            }
                          }
                        }
                        break;
                    }
                  }
                  else if((sprites[nEntity].type == 7) &&
                      (sprites[nEntity].state == 2))
                  {
                    switch(sprites[nEntity].attackKind)
                    {
                      case 0:
                        recordTotal = 0x12;

                        sprites[nEntity].posY =
                                     midpoint(sprites[nEntity].posY,
                                              sprites[nEntity].savedY);
                        sprites[nEntity].posX =
                                     midpoint(sprites[nEntity].posX,
                                              sprites[nEntity].savedX);

                        if(sprites[nEntity].sprite[3] == 4)
                        {
                          if((sprites[nEntity].posY == 
                               sprites[nEntity].savedY) &&
                             (sprites[nEntity].posX == 
                               sprites[nEntity].savedX))
                          {
                            sprites[nEntity].sprite = drawer.createSpriteSized(
                                            0, 0,
                                            12 + sprites[nEntity].type,
                                            1, 1, 0, -1, 1, 4);
                          }
                        }
                        else if(sprites[nEntity].sprite[3] == 1)
                        {
                          if(drawer.relativeFrame(sprites[nEntity].sprite,
                                    sprites[nEntity].sprite[6]) >= 3)
                          {
                            if(drawer.relativeFrame(sprites[nEntity].sprite,
                                    sprites[nEntity].sprite[6]) == 3)
                            {
                              cornerFrames[0][0][0] = sprites[nEntity].posY + 0x1e;
                              cornerFrames[0][0][1] = sprites[nEntity].posX + 3;

                              cornerFrames[0][1][0] = fourSlots[0];
                              cornerFrames[0][1][1] = (fourSlots[1] +
                                              fourSlots[3]);

                              cornerFrames[0][2][0] =
                                          (cornerFrames[0][0][0] + cornerFrames[0][1][0]) / 2;
                              cornerFrames[0][2][1] =
                                          (cornerFrames[0][0][1] + cornerFrames[0][1][1]) / 2;

                              cornerFrames[1][0][0] = sprites[nEntity].posY + 0x1e;
                              cornerFrames[1][0][1] = sprites[nEntity].posX + 3;

                              cornerFrames[1][1][0] = fourSlots[0];
                              cornerFrames[1][1][1] = (fourSlots[1] +
                                              fourSlots[3]);

                              cornerFrames[1][2][0] =
                                          (cornerFrames[1][0][0] + cornerFrames[1][1][0]) / 2;
                              cornerFrames[1][2][1] =
                                          (cornerFrames[1][0][1] + cornerFrames[1][1][1]) / 2;

                              cornerFrames[2][0][0] = sprites[nEntity].posY + 0x1e;
                              cornerFrames[2][0][1] = sprites[nEntity].posX + 3;

                              cornerFrames[2][1][0] = fourSlots[0];
                              cornerFrames[2][1][1] = fourSlots[1] + fourSlots[3];

                              cornerFrames[2][2][0] =
                                          (cornerFrames[2][0][0] + cornerFrames[2][1][0]) / 2;
                              cornerFrames[2][2][1] =
                                          (cornerFrames[2][0][1] + cornerFrames[2][1][1]) / 2;

                              sceneIndex = 0;

                              sprites[nEntity].unusedN = 0;
                              sprites[nEntity].unusedO = 20;
                            }

                            sprites[nEntity].unusedN +=
                                     sprites[nEntity].unusedO;

                            if(sprites[nEntity].unusedN > 100)
                              sprites[nEntity].unusedN = 100;

                            CurveDrawer.evaluate(cornerFrames[sceneIndex],
                                    sprites[nEntity].unusedN);

                            switch(sceneIndex)
                            {
                              case 0:
                                if(sprites[nEntity].bodySprite != null)
                                {
                                  sprites[nEntity].bodySprite[0] = (short)
                                    cornerFrames[0][3][0];
                                  sprites[nEntity].bodySprite[1] = (short)
                                    cornerFrames[0][3][1];
                                  drawer.drawSprite(g, sprites[nEntity].bodySprite);
                                }

                                if(sprites[nEntity].unusedN == 100)
                                {
                                  startShake(1);
                                  sceneIndex++;
                                  sprites[nEntity].unusedN = 0;
                                  sprites[nEntity].unusedO = 20;
                                  sprites[nEntity].bodySprite = null;

                                  Enemy.damage(
                                     sprites[nEntity].computeScore(retries));
                                }
                                break;
                              case 1:
                                sprites[nEntity].headSprite[0] =  (short)
                                                         cornerFrames[1][3][0];
                                sprites[nEntity].headSprite[1] =  (short)
                                                         cornerFrames[1][3][1];
                                if(sprites[nEntity].headSprite != null)
                                  drawer.drawSprite(g, sprites[nEntity].headSprite);
                                if(sprites[nEntity].unusedN == 100)
                                {
                                  startShake(1);
                                  sprites[nEntity].unusedN = 0;
                                  sprites[nEntity].unusedO = 20;
                                  sceneIndex++;
                                  sprites[nEntity].headSprite = null;

                                  Enemy.damage(
                                        sprites[nEntity].computeScore(retries));
                                }
                                break;
                              case 2:
                                if(sprites[nEntity].tailSprite != null)
                                {
                                  sprites[nEntity].tailSprite[0] =  (short)
                                                           cornerFrames[2][3][0];
                                  sprites[nEntity].tailSprite[1] =  (short)
                                                           cornerFrames[2][3][1];
                                  drawer.drawSprite(g, sprites[nEntity].tailSprite);
                                }

                                if(sprites[nEntity].unusedN == 100)
                                {
                                  startShake(1);
                                  sprites[nEntity].tailSprite = null;
                                }
                                break;
                            }
                          }
                        }
                        break;
                      case 1:
                        recordTotal = 0x13;
                        sprites[nEntity].posY = midpoint(sprites[nEntity].posY,
                                                         sprites[nEntity].savedY);
                        sprites[nEntity].posX = midpoint(sprites[nEntity].posX,
                                                         sprites[nEntity].savedX);

                        if(sprites[nEntity].sprite[3] == 4)
                        {
                          if((sprites[nEntity].bodySprite != null) &&
                             (sprites[nEntity].posY == 
                               sprites[nEntity].savedY) &&
                             (sprites[nEntity].posX == 
                               sprites[nEntity].savedX))
                          {
                            sprites[nEntity].sprite = drawer.createSpriteSized(
                                  0, 0,
                                  12 + sprites[nEntity].type,
                                  2, 1, 0, -1, 1, 4);

                            sprites[nEntity].bodySprite[0] =  (short) fourCounts[0];
                            sprites[nEntity].bodySprite[1] =  (short) fourSlots[1];
                          }
                        }
                        else if(sprites[nEntity].sprite[3] == 2)
                        {
                          if(SpriteSet.isSpriteFinished(sprites[nEntity].sprite))
                          {
                            sprites[nEntity].sprite = drawer.createSpriteSized(
                                      0, 0, 12 + 
                                      sprites[nEntity].type,
                                      3, 2, 0, -1, 1, 4);
                            timers[7] = System.currentTimeMillis();
                          }
                        }
                        else if(sprites[nEntity].sprite[3] == 3)
                        {
                          if((sprites[nEntity].bodySprite) != null)
                          {
                            drawer.drawSprite(g, sprites[nEntity].bodySprite);
                            Enemy.damage(sprites[nEntity].computeScore(retries) / 3);
                          }
                          if((System.currentTimeMillis() - timers[7]) >= 2000)  //2 secs
                            sprites[nEntity].bodySprite = null;
                        }
                        break;
                      case 2:
                        recordTotal = 0x14;
                        if((sprites[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(sprites[nEntity].sprite,
                               sprites[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(sprites[nEntity].sprite,
                                 sprites[nEntity].sprite[6]) == 7)
                          {
                            cornerFrames[0][0][0] =
                                    sprites[nEntity].posY + sprites[nEntity].width / 2;
                            cornerFrames[0][0][1] =
                                    sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1];
                            cornerFrames[0][2][0] =
                                     ((cornerFrames[0][0][0] + cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] =
                                     ((cornerFrames[0][0][1] + cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN +=
                                 sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          CurveDrawer.evaluate(cornerFrames[0],
                                 sprites[nEntity].unusedN);

                          if(sprites[nEntity].bodySprite != null)
                          {
                            sprites[nEntity].bodySprite[0] = (short)
                                                  cornerFrames[0][3][0];
                            sprites[nEntity].bodySprite[1] = (short)
                                                  cornerFrames[0][3][1];
                            drawer.drawSprite(g, sprites[nEntity].bodySprite);
                          }

                          if((sprites[nEntity].unusedN == 100) && (sprites[nEntity].bodySprite != null))
                          {
                            if(sprites[nEntity].bodySprite[3] == 9)
                            {
                              sprites[nEntity].bodySprite = drawer.createSprite(
                                                   0, 0, 20, 10, 1, 0, -1, 1);
                            }
                            else if(sprites[nEntity].bodySprite[3] == 10)
                            {
                              if(SpriteSet.isSpriteFinished(sprites[nEntity].bodySprite))
                              {
                                sprites[nEntity].bodySprite = null;
                              }
                            }
                          }
                        }
                        break;
                    }
                  }
                }
              }
            }

            recordTotal = 21;

            drawHud(g);

            recordTotal = 0x17;

            if(flagSet)
            {
              drawEffect(g, flagIndex - 1);
              return;
            }

            if(state == 1)
            {
              drawer.drawSubSequence(g, null, 0, 0, 5, 7, 0);
              return;
            }
            if(state == 2) {
              if(vibrate)
              {
                drawer.drawSubSequence(g, null, 0, 0,
                      5, 5, (autoFire ? 0 : 1));
              }
              return;
            }
            if(state == 20) {
              drawer.drawSubSequence(g, null, 0, 0,
                  7, 1, 2);
            }

            break;
          case 4:
        	if (!exitFound)
        	{
        		menu.slideOffset[0] /= 2;
        		
        		if (menu.slideOffset[0] == 1)
        			menu.slideOffset[0] = -4;
        		else if (menu.slideOffset[0] == -1)
        			menu.slideOffset[0] = 0;
        	}
        	else
        	{
                menu.slideOffset[0] *= 2;
                if(menu.slideOffset[0] >= screenWidth / 2)
                {
                	queueSound(0, true);
                  resetState();
                  timers[0] = System.currentTimeMillis();
                }

        	}

            drawer.drawSubSequence(g, null, 0, 0, 5, 0, level);
            if(!loading) {
              drawer.drawSubSequence(g, null, menu.slideOffset[0], 0, 4, 0, level);
              drawer.drawSubSequence(g, null, menu.slideOffset[0], 0, 4, 1, idleTicks);

              byte buf10[] = String.valueOf(stageScores[retries][level]).getBytes();

              int nDifDig = 3 - buf10.length;

              for(int nDrawX10 = 0; nDrawX10 < buf10.length; nDrawX10++)
              {
                buf10[nDrawX10] -= 48;
                drawer.drawSubSequence(g, null, menu.slideOffset[0] + menu.scoreDigits[nDrawX10 + nDifDig][0],
                                  menu.scoreDigits[nDrawX10 + nDifDig][1],
                                  4, 4, buf10[nDrawX10]);
              }


              if(stageRecords[retries][level] != 1)
              {

                byte buf11[] = String.valueOf(stageRecords[retries][level]).getBytes();

                int nDifDig2 = 4 - buf11.length;

                for(int nDrawX11 = 0; nDrawX11 < buf11.length; nDrawX11++)
                {
                  buf11[nDrawX11] -= 48;
                  drawer.drawSubSequence(g, null, menu.slideOffset[0] + menu.recordDigits[nDrawX11 + nDifDig2][0],
                                    menu.recordDigits[nDrawX11 + nDifDig2][1],
                                    4, 5,
                                    buf11[nDrawX11]);
                }
              }
            } else {
              drawer.drawSubSequence(g, null, menu.slideOffset[0], 0, 4, 6, level);
              drawer.drawSubSequence(g, null, menu.slideOffset[0], 0, 4, 1, idleTicks);

              byte buf12[] = String.valueOf(bossScores[retries][level]).getBytes();
              int nDifDig3 = 3 - buf12.length;

              for(int nDrawX12 = 0; nDrawX12 < buf12.length; nDrawX12++)
              {
                buf12[nDrawX12] -= 48;
                drawer.drawSubSequence(g, null, menu.slideOffset[0] + menu.scoreDigits[nDrawX12 + nDifDig3][0],
                                  menu.scoreDigits[nDrawX12 + nDifDig3][1],
                                  4, 4,
                                  buf12[nDrawX12]);
              }

              if(bossFlags[retries][level] != 1)
              {
                byte buf13[] = String.valueOf(stageRecords[retries][level]).getBytes();
                int nDifDig4 = 4 - buf13.length;
                for(int nDrawX13 = 0; nDrawX13 < buf13.length; nDrawX13++)
                {
                  buf13[nDrawX13] -= 48;
                  drawer.drawSubSequence(g, null, menu.slideOffset[0] + menu.recordDigits[nDrawX13 + nDifDig4][0],
                                    menu.recordDigits[nDrawX13 + nDifDig4][1],
                                    4, 5, 
                                    buf13[nDrawX13]);
                }
              }
            }
            drawHud(g);
            return;
          case 5:
            drawer.drawSubSequence(g, null, 0, 0, 2, 0, 0);

            drawer.drawSubSequence(g, null, 0, 0, 2, 0, 1);


            drawer.drawSubSequence(g, null, 0, 0, 7,
                              0, 2 + (retrySelected ?
                              0 : 1));

            return;
          case 6:
            drawer.drawSubSequence(g, null, 0, 0, 6, 0, 0);
            drawer.drawSubSequence(g, null, 0, 0, 6, 9, 0);
            drawer.drawSubSequence(g, null, 0, 0, 6, 7 +
                     idleTicks, 0);
            
            byte buf1[] = String.valueOf(tileX).getBytes();

            int nDifDig1 = 4 - buf1.length;

            for(int nDrawX1 = 0; nDrawX1 < buf1.length; nDrawX1++)
            {
              buf1[nDrawX1] -= 48;
              drawer.drawSubSequence(g, null, menu.totalDigits[nDrawX1 + nDifDig1][0],
                                menu.totalDigits[nDrawX1 + nDifDig1][1],
                                4, 3, 
                                buf1[nDrawX1]);
            }

            if(modeIndex <= 5)
              drawer.drawSubSequence(g, null, 0, 0, 6, 1 + idleTicks, modeIndex);
            else if(modeIndex <= 11)
              drawer.drawSubSequence(g, null, 0, 0, 6, 3, modeIndex - 6);


            if(modeIndex != 12)
            {
              if(twelveBuffer[modeIndex] < 3)
              {
                byte buf5[] = String.valueOf(itemRecords[currentSlot()][1]).getBytes();
                int nDifDig5 = 4 - buf5.length;
                for(int nDrawX5 = 0; nDrawX5 < buf5.length; nDrawX5++)
                {
                  buf5[nDrawX5] -= 48;
                  drawer.drawSubSequence(g, null, menu.bonusDigits[nDrawX5 + nDifDig5][0],
                                    menu.bonusDigits[nDrawX5 + nDifDig5][1],
                                    4, 4, buf5[nDrawX5]);
                }
              }

              if(twelveBuffer[modeIndex] != 0)
              {
                drawer.drawSubSequence(g, null, 0, 0, 6, 5, twelveBuffer[modeIndex] - 1);
              }
            }

            for(int nCounter = 0; nCounter < 12; nCounter++)
            {
              if(twelveBuffer[nCounter] == 0)
              {
                if(nCounter < 6)
                  drawer.drawSubSequence(g, null, menu.levelGrid[0], menu.levelGrid[1] +
                           (nCounter * menu.levelGrid[2]),
                           5, 8, 1);
                else
                  drawer.drawSubSequence(g, null, menu.levelGrid[0] + menu.levelGrid[3],
                           menu.levelGrid[1] + ((nCounter - 6) * menu.levelGrid[2]),
                           5, 8, 1);
              }
            }

            if(modeIndex <= 5)
            {
              drawer.drawSubSequence(g, null, menu.levelGrid[0], menu.levelGrid[1] + 
                       (modeIndex * menu.levelGrid[2]),
                       6, 
                       11, 0);
              return;
            }
            else if(modeIndex <= 11)
            {
              drawer.drawSubSequence(g, null, menu.levelGrid[0] + menu.levelGrid[3],
                       menu.levelGrid[1] + ((modeIndex - 6) * menu.levelGrid[2]),
                       6, 11, 0);
              return;
            }
            else if(modeIndex == 12)
            {
              drawer.drawSubSequence(g, null, 0, 0, 6, 6, 0);
              return;
            }

            break;
          case 8:
            for(int nLayer = 0; nLayer < 3; nLayer++)
              drawer.drawNestedFrame(g, null, 0, 0, 21, 0, 0, nLayer);


            drawer.useCanvasClip = false;
            g.setClip(menu.scrollClip[0], menu.scrollClip[1], menu.scrollClip[2], menu.scrollClip[3]);

            drawer.drawNestedFrame(g, null, -nextScene, 0, 21, 0, 0, 3);

            drawer.useCanvasClip = true;

            nextScene -= 5;

            if(nextScene <= -menu.scrollClip[2])
            {
              if(!animating)
              {
                resetTransition(2);
              }
            }

            paintTransition(g, 1);

            if(animDone)
            {
              startBonus();
              return;
            }

            break;
          case 9:
              g.setColor(0, 0, 0);
              g.setClip(0, 0, screenWidth, screenHeight);
              g.fillRect(0, 0, screenWidth, screenHeight);
              g.setClip(0, 0, screenWidth, screenHeight);
              SpriteSet.drawOutlinedString(g, "Debug:"+lives, 120, 120, 1, 1, 0xffffff, 0xffffff, 20);
              break;
          case 16:
              switch(elapsed)
              {
              case 0:
                drawer.drawSprite(g, rowBuffer);

                if(idleTicks == 1)
                  drawer.drawSubSequence(g, null, 0, 0, 9, 0, 0);
                else
                  drawer.drawSubSequence(g, null, 0, 0, 10, 0, 0);

                if((System.currentTimeMillis() - timers[3]) >= 3000)
                  elapsed = 1;

                return;
              case 1:
                drawer.drawSprite(g, rowBuffer);

                if(idleTicks == 1)
                  drawer.drawSubSequence(g, null, 0, 0, 9, 0, 0);
                else {
                  drawer.drawSubSequence(g, null, 0, 0, 10, 0, 0);
                }

                  drawer.drawSubSequence(g, null, 0, 0, 7,
                               1, idleTicks);

                  drawer.drawSubSequence(g, null, 0, 0, 4,
                               1, idleTicks);

                return;
              case 2:
                drawer.drawSprite(g, rowBuffer);

                drawer.drawSprite(g, colBuffer);

                if(idleTicks == 1)
                {
                  if(SpriteSet.isSpriteFinished(colBuffer))
                  {
                    pauseTicks = 8;
                    short aArray[] = drawer.getFrame(9, 1, pauseTicks, 4);
                    corners[0][0] = aArray[1];
                    corners[0][1] = aArray[2];

                    short aArray2[] = drawer.getFrame(9, 1, pauseTicks, 2);
                    corners[0][0] += aArray2[6];
                    corners[0][1] -= aArray2[7];
                    corners[1][1] = (0 - pauseTicks * aArray2[7]);

                    chargeLevel = 0;
                    cursorX = 10;
                    corners[2][1] = 0;
                    int nTimer4 = (screenWidth - aArray2[6]) / 5 * pauseTicks;
                    corners[2][0] = searchStart(nTimer4);
                    chargeLevel = 0;
                    cursorX = 5;

                    for(int nIndex = 0; nIndex < tileMapBack.length; nIndex++) {
                        tileMapBack[nIndex] = drawer.createSpriteSized(fourCounts[0],
                                34 * nIndex, 20,
                                14, 1,
                                0, -1, 1, 4);
                    }

                    corners[1][0] = fourCounts[0];
                    frameDelays[0] = 0;
                    frameX[0] = 0;
                    elapsed = 3;
                    shielded = false;
                  }
                  return;
                }
                if((idleTicks == 0) &&
                        SpriteSet.isSpriteFinished(colBuffer))
                {
                  pauseTicks = 8;
                  short aArray3[] = drawer.getFrame(9, 1, pauseTicks, 4);
                  corners[1][0] = aArray3[1];
                  corners[1][1] = aArray3[2];
                  short aArray4[] = drawer.getFrame(9, 1, pauseTicks, 2);
                  corners[1][0] += aArray4[6];
                  corners[1][1] -= aArray4[7];
                  corners[0][1] = (0 - pauseTicks * aArray4[7]);
                  chargeLevel = 50;
                  cursorX = 10;
                  corners[2][1] = 0;
                  int nTimer2 = (screenWidth - aArray4[6]) / 5 * pauseTicks;
                  corners[2][0] = searchStart(nTimer2);
                  chargeLevel = 0;
                  cursorX = 5;

                  for(int nIndex2 = 0; nIndex2 < tileMapBack.length; nIndex2++) {
                      tileMapBack[nIndex2] = drawer.createSpriteSized(fourCounts[0],
                                                   34 * nIndex2, 20,
                                                   14, 1, 0,
                                                   -1, 1, 4);
                  }

                  corners[0][0] = fourCounts[0];
                  frameDelays[0] = 0;
                  frameX[0] = 0;
                  elapsed = 3;
                  shielded = false;
                  return;
                }

                return;
              case 3:
                drawer.drawSprite(g, rowBuffer);

                if(idleTicks == 1) {
                  drawer.drawSubSequence(g, null, 0, 0, 9, 6, 0);
                }  else {
                  drawer.drawSprite(g, colBuffer);
                }

                if(!shielded)
                {
                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.setColor(0, 0, 255);
                  g.drawLine(frameDelays[0], frameX[0],
                                    frameY[0], frameSpeed[0]);
                  g.drawLine(frameDelays[1], frameX[1],
                                    frameY[1], frameSpeed[1]);
                  g.drawLine(frameDelays[2], frameX[2],
                                    frameY[2], frameSpeed[2]);
                  return;
                }

                boolean bFlag = true;
                for(int nIndex3 = 0; (nIndex3 < tileMapBack.length) && (bFlag); nIndex3++) {
                    if(!SpriteSet.isSpriteFinished(tileMapBack[nIndex3]))
                        bFlag = false;
                }

                if(bFlag)
                  elapsed = 4;

                for(int nIndex4 = 0; nIndex4 < tileMapBack.length; nIndex4++)
                {
                  if((nIndex4 <= foodCount) &&
                      (!SpriteSet.isSpriteFinished(tileMapBack[nIndex4])))
                  {
                    drawer.drawSprite(g, tileMapBack[nIndex4]);
                  }
                }

                foodCount++;

                return;
              case 4:
                drawer.drawSprite(g, rowBuffer);

                drawer.drawSprite(g, colBuffer);

                drawer.drawSubSequence(g, null, 0, 0, 7, 1, 2);
                break;
              }

              return;
          case 21:
            for(int nLayerAgain = 0; nLayerAgain <= 6; nLayerAgain++)
            {
              if(nLayerAgain != 5)
              {
                drawer.drawNestedFrame(g, null, 0, 0, 3, 0,
                                         idleTicks, nLayerAgain);
              }
              else
              {
                drawer.useCanvasClip = false;
                g.setClip(menu.creditsClip[0], menu.creditsClip[1], menu.creditsClip[2], menu.creditsClip[3]);
                drawer.drawNestedFrame(g, null, -nextScene, 0, 3, 0, 
                          idleTicks, nLayerAgain);
                drawer.useCanvasClip = true;
                nextScene -= 2;
                if(nextScene < -menu.creditsClip[2])
                  nextScene = menu.creditsClip[2];
              }

            }
            break;

          case 34:
            drawer.drawNestedFrame(g, null, 0, 0, 8, 1, 0, 0);

            menu.slideOffset[0] /= 2;
            if(menu.slideOffset[0] == -1)
              menu.slideOffset[0] = 4;
            else if(menu.slideOffset[0] == 1)
              menu.slideOffset[0] = 0;

            for(int nLayer = 1; nLayer <= 3; nLayer++)
              drawer.drawNestedFrame(g, null, menu.slideOffset[0], 0, 8, 1, 0, nLayer);

            for(int nArrIdx = 0; nArrIdx < 0xa; nArrIdx++)
            {
              if((lastItemIndex != nArrIdx) || (!needsRedraw))
              {
                int nDifDig6 = String.valueOf(scores[nArrIdx]).length();
                String str = "";
                for(int nIndex = nDifDig6; nIndex < 5; nIndex++)
                  str = str + "0";

                byte buf7[] = (str + scores[nArrIdx]).getBytes();

                for(int nDrawX7 = 0; nDrawX7 < buf7.length; nDrawX7++)
                {
                  buf7[nDrawX7] -= 48;
                  if(nArrIdx < 5)
                  {
                    drawer.drawSubSequence(g, null, menu.slideOffset[0] + menu.hiScoreGrid[0] +
                              (nArrIdx * menu.hiScoreGrid[3]),
                              menu.hiScoreGrid[1] + (nDrawX7 * menu.hiScoreGrid[2]),
                              4, 3, buf7[nDrawX7]);
                  }
                  else
                  {
                    drawer.drawSubSequence(g, null, menu.slideOffset[0] + menu.hiScoreGrid[0] +
                              ((nArrIdx - 5) * menu.hiScoreGrid[3]),
                              menu.hiScoreGrid[1] + menu.hiScoreGrid[4] +
                              (nDrawX7 * menu.hiScoreGrid[2]),
                              4, 3, buf7[nDrawX7]);
                  }
                }
              }
            }

            drawer.drawSpriteAt(g, hud[0], menu.slideOffset[0], 0);
            return;

	      default:
        	  break;
      }
    }
  }

    boolean cheatActive = false;
    boolean remapKeys = true;
    public static final String[] soundPaths;
    int phase3 = 0;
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
                GameEngine.soundManager.load(GameScreen.soundPaths);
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
        GameEngine.sprite = null;
        GameEngine.sprite = new Enemy();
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
            this.flushGraphics();
            if (this.active2) {
                this.active2 = false;
            }
        }
        else if (this.phase3 == 5) {
            this.updateFrame();
        }
        else if (this.phase3 == 2) {
            this.flushGraphics();
        }
        else if (this.phase3 == 3) {
            this.flushGraphics();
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
                    GameEngine.soundManager.play(this.hoverIndex, 0);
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
            this.drawer.drawSubSequence(graphics, null, 0, 0, 1, 3, 0);
            this.drawer.drawSubSequence(graphics, null, 0, 0, 2, 7, 0);
        }
        else if (this.phase3 == 3) {
            this.drawer.drawSubSequence(graphics, null, 0, 0, 1, 3, 0);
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
            super.message = super.message + (char)ch;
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
        ConstantTables.screenSize[0] = super.screenHeight;
        ConstantTables.screenSize[1] = super.screenWidth;
        final short[] frame = this.drawer.getFrame(5, 3, 2, 0);
        final short[] frame2 = this.drawer.getFrame(5, 3, 2, 1);
        super.menu.listPos[0] = frame[2];
        super.menu.listPos[1] = frame[3];
        super.menu.listPos[2] = frame2[2] - frame[2];
        super.menu.listPos[3] = frame2[3] - frame[3];
        short[] array = this.drawer.getFrame(5, 0, 0, 0);
        ConstantTables.pairScores[0] = array[2];
        for (int i = 0; i < 4; ++i) {
            array = this.drawer.getFrame(5, 1, 1, i);
            super.menu.tileYDigits[i][0] = array[2];
            super.menu.tileYDigits[i][1] = array[3];
        }
        super.cameraY = array[7];
        super.shakeTicks = array[6];
        for (int n = 0; n < 4; ++n) {
            final short[] frame3 = this.drawer.getFrame(5, 1, 2, n);
            super.menu.tileXDigits[n][0] = frame3[2];
            super.menu.tileXDigits[n][1] = frame3[3];
        }
        for (int n2 = 0; n2 < 3; ++n2) {
            final short[] frame4 = this.drawer.getFrame(5, 1, 0, n2);
            super.menu.timerDigits[n2][0] = frame4[2];
            super.menu.timerDigits[n2][1] = frame4[3];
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
        ConstantTables.pieceSize[0] = frame8[1];
        ConstantTables.pieceSize[1] = frame8[2];
        ConstantTables.pieceSize[2] = frame8[3];
        ConstantTables.pieceSize[3] = frame8[4];
        final short[] frame9 = this.drawer.getFrame(17, 3, 7, 2);
        ConstantTables.fourCounts[0] = frame9[1] + ConstantTables.fourSlots[0];
        ConstantTables.fourCounts[1] = frame9[2];
        for (int n3 = 0; n3 < 3; ++n3) {
            final short[] frame10 = this.drawer.getFrame(4, 2, 0, n3);
            super.menu.scoreDigits[n3][0] = frame10[2];
            super.menu.scoreDigits[n3][1] = frame10[3];
        }
        for (int n4 = 0; n4 < 4; ++n4) {
            final short[] frame11 = this.drawer.getFrame(4, 2, 1, n4);
            super.menu.recordDigits[n4][0] = frame11[2];
            super.menu.recordDigits[n4][1] = frame11[3];
        }
        final short[] frame12 = this.drawer.getFrame(21, 0, 0, 3);
        super.menu.scrollClip[0] = frame12[2];
        super.menu.scrollClip[1] = frame12[3];
        super.menu.scrollClip[2] = frame12[6];
        super.menu.scrollClip[3] = frame12[7];
        final short[] frame13 = this.drawer.getFrame(3, 0, 0, 5);
        super.menu.creditsClip[0] = frame13[2];
        super.menu.creditsClip[1] = frame13[3];
        super.menu.creditsClip[2] = frame13[6];
        super.menu.creditsClip[3] = frame13[7];
        for (int n5 = 0; n5 < 4; ++n5) {
            final short[] frame14 = this.drawer.getFrame(6, 4, 0, n5);
            super.menu.totalDigits[n5][0] = frame14[2];
            super.menu.totalDigits[n5][1] = frame14[3];
        }
        final short[] frame15 = this.drawer.getFrame(6, 10, 0, 0);
        final short[] frame16 = this.drawer.getFrame(6, 10, 0, 1);
        final short[] frame17 = this.drawer.getFrame(6, 10, 0, 2);
        super.menu.levelGrid[0] = frame15[2];
        super.menu.levelGrid[1] = frame15[3];
        super.menu.levelGrid[2] = frame16[3] - frame15[3];
        super.menu.levelGrid[3] = frame17[2] - frame15[2];
        final short[] frame18 = this.drawer.getFrame(8, 0, 0, 4);
        final short[] frame19 = this.drawer.getFrame(8, 0, 0, 5);
        final short[] frame20 = this.drawer.getFrame(8, 0, 0, 6);
        super.menu.hiScoreGrid[0] = frame18[2];
        super.menu.hiScoreGrid[1] = frame18[3];
        super.menu.hiScoreGrid[2] = frame19[3] - frame18[3];
        super.menu.hiScoreGrid[3] = frame20[2] - frame18[2];
        final short[] frame21 = this.drawer.getFrame(8, 0, 0, 7);
        super.menu.hiScoreGrid[4] = frame21[3] - frame18[3];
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
        super.menu.extent[0] = frame24[2];
        super.menu.extent[1] = frame24[3];
        final short[] frame25 = this.drawer.getFrame(19, 6, 0, 3);
        ConstantTables.pairSizes[0] = frame25[1];
        ConstantTables.pairSizes[1] = frame25[2];
        final short[] frame26 = this.drawer.getFrame(5, 13, 0, 1);
        super.menu.effectPos[0] = frame26[1];
        super.menu.effectPos[1] = frame26[2];
        final short[] frame27 = this.drawer.getFrame(5, 13, 0, 3);
        super.menu.effectPos[2] = frame27[2];
        super.menu.effectPos[3] = frame27[3];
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
                    string = string + char1;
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
        return s + " " + (b ? this.drawer.stringTables[0][6] : this.drawer.stringTables[0][7]);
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
        this.drawer.drawNestedFrame(graphics, null, 0, 0, 2, 0, 0, 0);
        for (int i = 1; i <= 4; ++i) {
            this.drawer.drawNestedFrame(graphics, null, super.menu.pairValues2[0], 0, 2, 0, 0, i);
        }
        if (super.modeIndex < 2) {
            this.drawer.drawSubSequence(graphics, null, super.menu.pairValues2[0], 0, 2, super.modeIndex + 1, super.phase);
        }
        else {
            this.drawer.drawSubSequence(graphics, null, super.menu.pairValues2[0], 0, 2, 5, 0);
        }
        this.drawer.drawSubSequence(graphics, null, super.menu.pairValues2[0], 0, 2, 3, super.retries);
        this.drawer.drawSubSequence(graphics, null, super.menu.pairValues2[0], 0, 2, 6, 0);
        for (int n = 0; n < GameEngine.stage; ++n) {
            this.drawer.drawNestedFrame(graphics, null, super.menu.pairValues2[0], 0, 2, 6, 1, n);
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
        super.loadProgress += super.tileY;
        super.timers[4] = System.currentTimeMillis();
        super.state = 1;
        super.soundOn = true;
    }

    private void beginRound() {
        super.pressed = false;
        this.resetState();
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
        this.drawer.drawSubSequence(graphics, null, 0, 0, 2, 8, 0);
    }

    private void paintIntro(final Graphics graphics) {
        this.drawer.drawSubSequence(graphics, null, 0, 0, 2, 9, 0);
        if (this.animFrame++ % 4 < 2) {
            if (this.facing == 0) {
                this.drawer.drawNestedFrame(graphics, null, 0, 0, 2, 9, 1, 0);
            }
            else {
                this.drawer.drawNestedFrame(graphics, null, 0, 0, 2, 9, 1, 1);
            }
        }
        if (this.animFrame > 4) {
            this.animFrame = 0;
        }
    }

    private void setLoadProgress(final int loadPercent) {
        this.loadPercent = loadPercent;
        this.flushGraphics();
    }

    private void drawProgress(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, super.screenWidth / 2, super.screenHeight / 2, 3);
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(20, super.screenHeight - 40, super.screenWidth - 40, 10);
        graphics.fillRect(20, super.screenHeight - 40, (super.screenWidth - 40) * this.loadPercent / 100, 10);
    }

    private void enterSummaryState() {
        this.phase3 = 1;
        super.cursor = 0;
        super.ready = false;
        this.active2 = true;
        super.soundOn = true;
        this.queueSound(1, true);
    }

    // Main menu: New game, extended game, Options, Help, About, High scores, Vibration, Exit.
    private void drawSlide(final Graphics graphics) {
        this.drawer.drawSubSequence(graphics, null, 0, 0, 1, 3, 0);
        graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
        final int step = this.font.getHeight() + 10;
        final int top = (super.screenHeight - 8 * step) / 2;
        for (int i = 0; i < 8; ++i) {
            String label = this.drawer.stringTables[0][(i < 6) ? i : 9];
            if (i == 6) {
                label = this.formatLabel(this.drawer.stringTables[0][8], GameCanvasBase.vibrationEnabled);
            }
            if (i == super.cursor) {
                graphics.setColor(0xFFCC00);
                graphics.fillRect(30, top + i * step - 3, super.screenWidth - 60, step - 4);
                graphics.setColor(0);
            }
            else {
                graphics.setColor(0xFFFFFF);
            }
            graphics.drawString(label, super.screenWidth / 2, top + i * step, 17);
        }
    }

    private void handleKey(final int key, final int action) {
        if (key >= 48 && key <= 57) {
            this.appendCode(key);
        }
        if (key == 50 || action == 1) {
            super.cursor = (byte)((super.cursor + 7) % 8);
        }
        else if (key == 56 || action == 6) {
            super.cursor = (byte)((super.cursor + 1) % 8);
        }
        else if (key == 53 || action == 8 || key == ((GameCanvasBase) this).softKeyLeft) {
            switch (super.cursor) {
                case 0:
                case 1: {
                    super.loading = super.cursor == 1;
                    this.resetGame();
                    break;
                }
                case 2: {
                    this.enterPhaseFour();
                    break;
                }
                case 3: {
                    this.phase3 = 3;
                    this.actionPhase = 0;
                    break;
                }
                case 4: {
                    this.phase3 = 2;
                    break;
                }
                case 5: {
                    this.lastItemIndex = -1;
                    this.openScores();
                    break;
                }
                case 6: {
                    GameCanvasBase.vibrationEnabled = !GameCanvasBase.vibrationEnabled;
                    this.archive.setBoolean("vab", GameCanvasBase.vibrationEnabled);
                    try {
                        this.archive.save(true);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 7: {
                    this.exit();
                    break;
                }
            }
            super.soundOn = true;
        }
    }

    private void handleNavKey(final int key, final int action) {
        if (key == 52 || action == 2 || key == 54 || action == 5) {
            this.actionPhase = 1 - this.actionPhase;
            this.facing = (key == 52 || action == 2) ? 0 : 1;
        }
        else {
            this.handleFireKey(key, action);
        }
    }

    private void handleFireKey(final int key, final int action) {
        if (key == 53 || action == 8 || key == ((GameCanvasBase) this).softKeyLeft || key == ((GameCanvasBase) this).softKeyRight) {
            this.enterSummaryState();
        }
    }

    private void handleSelectKey(final int key) {
        this.enterSummaryState();
    }

    private void openScores() {
        for (int k = 0; k < 10; ++k) {
            super.scores[k] = this.archive.getInt("score" + k, 0);
        }
        super.menu.slideOffset[0] = super.screenWidth;
        GameEngine.paused = false;
        this.phase3 = 5;
        super.state = 34;
        super.soundOn = true;
    }

    private void startTransition() {
        super.nextScene = super.menu.scrollClip[2];
        this.animating = false;
        this.animDone = false;
        super.state = 8;
        super.soundOn = true;
        this.queueSound(1, true);
    }

    private void delay(final int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException ex) {}
    }

    private void redraw() {
    }

    // Leaves the current screen for the main menu.
    public void destroyApp() {
        this.enterSummaryState();
    }

    private void applyFps(final int ms) {
        GameEngine.fps = ms;
        GameCanvasBase.setFrameDelay(ms);
    }

    private void onShortcutKey6() {
    }

    private void onShortcutKey9() {
        this.beginBattleTimer();
    }

    static {
        soundPaths = new String[] { "/snd/game", "/snd/store", "/snd/lose" };
    }

	public int animStep;
	public int animExtent;
	int[] emitterParams;

	private void saveScore(int score) {
		GameEngine.paused = false;
		int[] scores = new int[6];

		if (super.idleTicks == 1) {
			for (int k = 0; k < 5; k++) {
				scores[k] = archive.getInt("score" + k, 0);
			}
		} else if (super.idleTicks == 0) {
			for (int k = 0; k < 5; k++) {
				scores[k] = archive.getInt("score" + (5 + k), 0);
			}
		}

		scores[5] = score;
		MobileUtil.sortDescending(scores);

		boolean found = false;
		lastItemIndex = -1;
		for (int j = 0; j < 5 && !found; j++) {
			if (scores[j] == score) {
				if (super.idleTicks == 1) {
					lastItemIndex = j;
				} else if (super.idleTicks == 0) {
					lastItemIndex = 5 + j;
				}
				found = true;
			}
		}

		if (super.idleTicks == 1) {
			for (int j = 0; j < 5; j++) {
				archive.setInt("score" + j, scores[j]);
			}
		} else if (super.idleTicks == 0) {
			for (int j = 0; j < 5; j++) {
				archive.setInt("score" + (5 + j), scores[j]);
			}
		}

		try {
			archive.save(true);
		} catch (Exception ex) {
		}
	}

	private void resetTransition(int screenId) {
		animStep = 0;
		animExtent = 0;
		animating = true;
		animDone = false;
	}

	private void paintTransition(Graphics graphics, int mode) {
		int cell = super.screenWidth / 8;
		int stepX = super.screenWidth / 5;
		int stepY = super.screenHeight / 5;

		if (!animating) {
			return;
		}

		graphics.setColor(0, 0, 0);
		int extra1 = 0;
		int extra2 = 0;

		switch (mode) {
		case 0: {
			if (animStep <= cell) {
				graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
				for (int col = 0; col < 8; col += 1) {
					graphics.fillRect(col * cell, 0, cell - animStep, super.screenHeight);
				}
			} else {
				animDone = true;
				animating = false;
			}
			animStep += 10;
		}
			break;
		case 1: {
			if (animStep < cell) {
				graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
				animStep = animStep + 10 >= cell ? cell : animStep + 10;
				for (int col = 0; col < 8; col += 1) {
					graphics.fillRect(col * cell, 0, animStep, super.screenHeight);
				}
			}
			if (animStep < cell) {
			} else {
				animDone = true;
				animating = false;
				return;
			}
		}
			break;
		case 2: {
			graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
			graphics.fillRect(0, 0, super.screenWidth, animExtent);
			graphics.fillRect(0, 0, animExtent, super.screenHeight);
			graphics.fillRect(super.screenWidth - animExtent, 0, animExtent, super.screenHeight);
			graphics.fillRect(0, super.screenHeight - animExtent, super.screenWidth, animExtent);

			if (animExtent < super.screenWidth) {
				animExtent += 16;
			} else {
				animDone = true;
				animating = false;
			}
		}
			break;
		case 3: {
			int halfX = super.screenWidth / 2 - animExtent;
			int halfY = super.screenHeight / 2 - animStep;

			graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
			graphics.fillRect(0, 0, super.screenWidth, halfY);
			graphics.fillRect(0, 0, halfX, super.screenHeight);
			graphics.fillRect(0 + super.screenWidth - halfX, 0, halfX, super.screenHeight);
			graphics.fillRect(0, 0 + super.screenHeight - halfY, super.screenWidth, halfY);

			if (animExtent < super.screenWidth / 2) {
				animExtent += stepX;
				animStep += stepY;
			} else {
				animDone = true;
				animating = false;
			}
		}
			break;
		case 4: {
			int halfX = super.screenWidth / 2 - animExtent;
			graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
			graphics.fillRect(0, 0, halfX, super.screenHeight);
			graphics.fillRect(super.screenWidth - halfX, 0, super.screenWidth, super.screenHeight);

			if (animExtent < super.screenWidth / 2) {
				animExtent += stepX;
			} else {
				animDone = true;
				animating = false;
			}
		}
			break;
		case 5: {
			graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
			graphics.fillRect(0, 0, animExtent, super.screenHeight);
			graphics.fillRect(super.screenWidth - animExtent, 0, animExtent, super.screenHeight);

			if (animExtent < super.screenWidth) {
				animExtent += stepX;
			} else {
				animDone = true;
				animating = false;
			}
		}
			break;
		}
	}

	private void spawnSprite(int slot, int colorIndex, int spriteFrames, int startX, int startY, int lane,
			int chanceScale) {
		super.emitters[slot] = new ParticleEmitter(super.screenWidth, super.screenHeight, drawer);
		int x = startX;
		int y = startY;
		int speed = 20 + lane * 10;

		emitterParams[0] = 1;
		emitterParams[1] = 1;
		emitterParams[2] = 3;

		super.emitters[slot].start(x, super.screenHeight - y, 0, -2, speed,
				super.spawnChance * chanceScale, emitterParams, spriteFrames, colorIndex);
	}

	private void insertRank(int spriteIndex) {
		if (super.lastKey == 0 || ConstantTables.wideBuffer[0] < 0) {
			ConstantTables.wideBuffer[0] = spriteIndex;
		} else {
			boolean placed = false;
			for (int j = 0; j < super.lastKey && !placed; j += 1) {
				if (GameEngine.sprites[spriteIndex].posY > GameEngine.sprites[ConstantTables.wideBuffer[j]].posY) {
					for (int k = super.lastKey - 1; k >= j; k -= 1) {
						swap(ConstantTables.wideBuffer, k, k + 1);
					}
					ConstantTables.wideBuffer[j] = spriteIndex;
					placed = true;
				}
			}
			if (!placed) {
				ConstantTables.wideBuffer[super.lastKey] = spriteIndex;
			}
		}
		super.lastKey += 1;
	}

	private void sortRanking() {
		System.arraycopy(ConstantTables.wideBuffer, 0, ConstantTables.nineBuffer, 0, super.lastKey);
		for (int outer = 0; outer < super.lastKey; outer += 1) {
			for (int inner = 0; inner < super.lastKey; inner += 1) {
				if (outer != inner) {
					if (GameEngine.sprites[ConstantTables.nineBuffer[outer]].posX >
							GameEngine.sprites[ConstantTables.nineBuffer[inner]].posX) {
						swap(ConstantTables.nineBuffer, outer, inner);
					}
				}
			}
		}
	}

	private void removeRank(int spriteIndex) {
		if (super.lastKey == 1) {
			ConstantTables.wideBuffer[0] = -999;
			super.lastKey = 0;
		} else {
			boolean found = false;
			for (int j = 0; j < super.lastKey - 1 && !found; j += 1) {
				if (ConstantTables.wideBuffer[j] == spriteIndex) {
					for (int k = j; k < super.lastKey - 1; k += 1) {
						swap(ConstantTables.wideBuffer, k + 1, k);
					}
					found = true;
				}
			}
			ConstantTables.wideBuffer[super.lastKey - 1] = -999;
			super.lastKey -= 1;
		}
		super.ammo += 1;
	}

	// Fills the bounding box at indices 15..18; an empty box is stored when no box frame is found
	private boolean computeBounds(short[] sprite, int baseIndex) {
		if (sprite != null) {
			if (sprite[6] != -1) {
				short[] child = drawer.sequences[baseIndex + drawer.frameStarts[sprite[6]]];
				if (drawer.resolveValue(child, 0) == 17) {
					sprite[15] = (short) (sprite[0] + drawer.resolveValue(child, 1));
					sprite[16] = (short) (sprite[15] + drawer.resolveValue(child, 3));
					sprite[17] = (short) (sprite[1] + drawer.resolveValue(child, 2));
					sprite[18] = (short) (sprite[17] + drawer.resolveValue(child, 4));
					return true;
				}
			}
			sprite[15] = Short.MAX_VALUE;
			sprite[16] = Short.MIN_VALUE;
			sprite[17] = Short.MAX_VALUE;
			sprite[18] = Short.MIN_VALUE;
		}
		return false;
	}

	private static boolean boundsOverlap(short[] first, short[] second) {
		return first == null || second == null ? false
				: first[15] <= second[16] && first[16] >= second[15] && first[17] <= second[18]
						&& first[18] >= second[17];
	}

	private void resetGame() {
		super.loadProgress = 0;
		super.tileX = 0;
		for (int i = 0; i < 12; i++) {
			ConstantTables.twelveBuffer[i] = 0;
		}
		ConstantTables.twelveBuffer[0] = 1;
		super.colBuffer = drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 1);
		super.idleTicks = 1;
		ConstantTables.initialSlots[2] = 0;
		busy = true;
		new String("\u9078\u55ae");
		int delay = 100;
		ConstantTables.initialSlots[1] = delay;
		super.soundOn = true;
		busy = false;
		for (int i = 0; i < 3; i++) {
			super.dropPos[i] = 0;
			super.dropCounts[i] = 0;
		}
		super.difficulty = 255;
		GameEngine.level = 0;
		phase3 = 5;
		if (super.loading) {
			super.tileX = 2000;
			startBonus();
		} else {
			startTransition();
		}
	}

	private void showMenu() {
		queueSound(1, true);
		setScreen(6);
		super.modeIndex = 0;
		drawer.createSprite(0, 0, 10, 2 + super.modeIndex * 3, 2, 0, -1, 0);
	}

	private void startPlay() {
		queueSound(0, true);
		super.state = 4;
		super.timers[0] = System.currentTimeMillis();
		super.soundOn = true;
		super.exitFound = false;
		super.menu.slideOffset[0] = super.screenWidth;
		int delay = 100;
		super.saveSlot = delay;
		ConstantTables.initialSlots[1] = delay;
	}

	private void startTimer() {
		super.timers[2] = System.currentTimeMillis();
		super.ready = true;
	}

	private static int rotateKeyClockwise(int key) {
		switch (key) {
			case  56:  { key = 54;  break; }  // 8 -> 6
			case  54:  { key = 50;  break; }  // 6 -> 2
			case  50:  { key = 52;  break; }  // 2 -> 4
			case  52:  { key = 56;  break; }  // 4 -> 8
		}
		return key;
	}

	private static int rotateDirection(int direction) {
		switch (direction) {
			case  5:  { direction = 1; break; }
			case  6:  { direction = 5; break; }
			case  2:  { direction = 6; break; }
			case  1:  { direction = 2; break; }
		}
		return direction;
	}

	private void setScreen(int screen) {
		super.timerTicks = screen;
		super.state = 9;
		super.timers[3] = System.currentTimeMillis();
		super.soundOn = true;
	}

	private void clearScreen() {
		super.timerTicks = -1;
		super.flagSet = false;
		super.state = 9;
		super.timers[3] = System.currentTimeMillis();
		super.soundOn = true;
	}

	private int searchStart(int start) {
		cursorX = 0;
		chargeLevel = 10;
		int phase = 0;
		int result = 0;
		int lastLow = 0;

		for (int probe = start; probe < 1000 && phase < 2; probe += 10) {
			corners[2][0] = probe;
			CurveDrawer.evaluate(corners, 50);
			if (corners[3][0] < start) {
				phase = 1;
				lastLow = probe;
			} else {
				phase = 2;
				result = lastLow;
			}
		}

		return result;
	}

	private static int midpoint(int low, int high) {
		int diff = high - low;
		boolean longRange = false;
		int mid;
		if ((diff < 0 && diff == -1) || (diff > 0 && diff == 1)) {
			mid = high;
		} else {
			mid = low + diff / 2;
		}
		return mid;
	}

	private int stepToward(int from, int to) {
		int diff = to - from;
		boolean longRange = false;
		int next;
		if ((diff < 0 && diff == -1) || (diff > 0 && diff == 1)) {
			next = to;
		} else {
			int step = 1 << phase2 / 2;
			if (diff < 0) {
				if (from - step < to) {
					next = to;
				} else {
					next = from - step;
				}
			} else if (from + step > to) {
				next = to;
			} else {
				next = from + step;
			}
			phase2 += 1;
		}
		return next;
	}

	private static int log2Distance(int from, int to) {
		int distance = to - from;
		int result = 0;
		if (distance < 0) {
			distance *= -1;
		}
		for (int bit = 0; bit < 10; bit += 1) {
			if (distance < 1 << bit) {
				result = bit - 1;
				break;
			}
		}
		return result;
	}

	private static int offsetToward(int from, int to, int offset) {
		int diff = to - from;
		boolean longRange = false;
		int result;
		if (diff < 0) {
			result = from - offset;
		} else {
			result = from + offset;
		}
		return result;
	}

	private void clearMarks() {
		for (int i = 0; i < super.maxAmmo; i++) {
			GameEngine.sprites[i].hasOverlay = false;
		}
	}

	private void updateLayout() {
		switch (super.idleTicks) {
			case 0: {
				ConstantTables.pairLimits[1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
				break;
			}
			case 1: {
				switch (super.pauseTicks) {
					case 0: {
						ConstantTables.pairLimits[1] = ConstantTables.fourSlots[1] / 2;
						break;
					}
					case 1:
					case 2: {
						ConstantTables.pairLimits[1] = ConstantTables.fourSlots[1] / 2 / 5
								* (5 - super.pauseTicks);
						break;
					}
					case 3:
					case 4: {
						ConstantTables.pairLimits[1] = ConstantTables.fourSlots[1] / 2 / 5
								* (5 - super.pauseTicks);
						break;
					}
					case 5:
					case 6:
					case 7:
					case 8:
					case 9: {
						ConstantTables.pairLimits[1] = -10;
						break;
					}
				}
				break;
			}
		}
	}

	private void startBonus() {
		queueSound(1, true);
		super.soundOn = true;
		setScreen(21);
		super.idleTicks = 0;
		super.nextScene = super.menu.creditsClip[2];
	}

	private int slotIndex(int slot) {
		boolean isBonus = false;
		int index;
		if (super.idleTicks == 0) {
			index = (slot + 6) * 3 + ConstantTables.twelveBuffer[slot] - 1;
		} else {
			index = slot * 3 + ConstantTables.twelveBuffer[slot] - 1;
		}
		return index;
	}

	private static int slotIndexStatic(int slot) {
		boolean isBonus = false;
		int index;
		index = (slot + 6) * 3 + ConstantTables.twelveBuffer[slot] - 1;
		return index;
	}

	private int currentSlot() {
		int slot = 0;
		if (super.modeIndex <= 5) {
			if (super.idleTicks == 0) {
				slot = (super.modeIndex + 6) * 3 + ConstantTables.twelveBuffer[super.modeIndex];
			} else {
				slot = super.modeIndex * 3 + ConstantTables.twelveBuffer[super.modeIndex];
			}
		} else if (super.modeIndex <= 11) {
			slot = (super.modeIndex + 6) * 3 + ConstantTables.twelveBuffer[super.modeIndex];
		}
		return slot;
	}

	private void startShake(int volume) {
		super.musicOn = true;
		super.highScore = 0;
		super.volume = volume;
	}

	private void stepShake() {
		if (super.highScore < 4) {
			delay(200);
			drawer.px = ConstantTables.moveDeltas[super.highScore][0] * super.volume;
			drawer.py = ConstantTables.moveDeltas[super.highScore][1] * super.volume;
			super.highScore += 1;
		} else {
			super.musicOn = false;
			drawer.px = 0;
			drawer.py = 0;
		}
	}

	private void startPulse(int volume) {
		super.sfxOn = true;
		super.highScore = 0;
		super.volume = volume;
	}

	private void stepPulse() {
		if (super.highScore < 2) {
			if (super.highScore == 0) {
				delay(100);
			}
			drawer.px = ConstantTables.unitDeltas[super.highScore][0] * super.volume;
			drawer.py = ConstantTables.unitDeltas[super.highScore][1] * super.volume;
			super.highScore += 1;
		} else {
			super.sfxOn = false;
			drawer.px = 0;
			drawer.py = 0;
		}
	}

	private void computeSpriteBox(int index) {
		if (GameEngine.sprites[index].type != 2 && GameEngine.sprites[index].type != 4
				&& GameEngine.sprites[index].type != 6) {
			if (GameEngine.sprites[index].type != 5 && GameEngine.sprites[index].type != 7) {
				GameEngine.sprites[index].sprite = drawer.createSpriteSized(GameEngine.sprites[index].posY,
						GameEngine.sprites[index].posX,
						12 + GameEngine.sprites[index].type, 2, 1, 0, -1, 1, 4);
			} else {
				GameEngine.sprites[index].sprite = drawer.createSpriteSized(GameEngine.sprites[index].posY,
						GameEngine.sprites[index].posX,
						12 + GameEngine.sprites[index].type, 5, 1, 0, -1, 1, 4);
			}
		} else {
			GameEngine.sprites[index].sprite = drawer.createSpriteSized(GameEngine.sprites[index].posY,
					GameEngine.sprites[index].posX, 12 + GameEngine.sprites[index].type,
					3, 1, 0, -1, 1, 4);
		}
	}

	private boolean checkCollisionType5(int index) {
		boolean hit = false;
		if (GameEngine.sprites[index].type == 5) {
			if (GameEngine.sprites[index].attackKind == 0) {
				if (GameEngine.sprites[index].bodySprite != null) {
					computeBounds(GameEngine.sprites[index].bodySprite, 17);
					if (super.idleTicks == 1) {
						if (boundsOverlap(super.mapRow, GameEngine.sprites[index].bodySprite)) {
							GameEngine.sprites[index].hurtFlag = true;
							GameEngine.sprites[index].bodySprite = null;
							hit = true;
							super.pressed = false;
							clearMarks();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].bodySprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						clearMarks();
					}
				}
			} else if (GameEngine.sprites[index].attackKind == 1) {
				if (GameEngine.sprites[index].bodySprite != null) {
					computeBounds(GameEngine.sprites[index].bodySprite, 1);
					if (super.idleTicks == 1) {
						if (boundsOverlap(super.mapRow, GameEngine.sprites[index].bodySprite)) {
							GameEngine.sprites[index].hurtFlag = true;
							GameEngine.sprites[index].bodySprite = null;
							hit = true;
							super.pressed = false;
							clearMarks();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].bodySprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						clearMarks();
					}
				}
			} else if (GameEngine.sprites[index].attackKind == 2
					&& GameEngine.sprites[index].bodySprite != null
					&& SpriteSet.isSpriteFinished(GameEngine.sprites[index].sprite)) {
				computeBounds(GameEngine.sprites[index].sprite, 1);
				if (super.idleTicks == 1) {
					if (boundsOverlap(super.mapRow, GameEngine.sprites[index].sprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						clearMarks();
					}
				} else if (super.idleTicks == 0
						&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
					GameEngine.sprites[index].hurtFlag = true;
					GameEngine.sprites[index].bodySprite = null;
					hit = true;
					super.pressed = false;
					clearMarks();
				}
			}
		}
		return hit;
	}

	private boolean checkCollisionType6(int index) {
		boolean hit = false;
		if (GameEngine.sprites[index].type == 6) {
			if (GameEngine.sprites[index].attackKind == 0) {
				if (GameEngine.sprites[index].bodySprite != null
						&& GameEngine.sprites[index].sprite[3] == 2) {
					computeBounds(GameEngine.sprites[index].sprite, 1);
					if (super.idleTicks == 1) {
						if (boundsOverlap(super.mapRow, GameEngine.sprites[index].sprite)) {
							GameEngine.sprites[index].hurtFlag = true;
							GameEngine.sprites[index].bodySprite = null;
							hit = true;
							super.pressed = false;
							clearMarks();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						clearMarks();
					}
				}
			} else if (GameEngine.sprites[index].attackKind == 1) {
				if (GameEngine.sprites[index].bodySprite != null
						&& GameEngine.sprites[index].sprite[3] == 2) {
					computeBounds(GameEngine.sprites[index].sprite, 1);
					if (super.idleTicks == 1) {
						if (boundsOverlap(super.mapRow, GameEngine.sprites[index].sprite)) {
							GameEngine.sprites[index].hurtFlag = true;
							GameEngine.sprites[index].bodySprite = null;
							hit = true;
							super.pressed = false;
							clearMarks();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						clearMarks();
					}
				}
			} else if (GameEngine.sprites[index].attackKind == 2
					&& GameEngine.sprites[index].bodySprite != null
					&& GameEngine.sprites[index].sprite[3] == 2) {
				computeBounds(GameEngine.sprites[index].sprite, 1);
				if (super.idleTicks == 1) {
					if (boundsOverlap(super.mapRow, GameEngine.sprites[index].sprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						clearMarks();
					}
				} else if (super.idleTicks == 0
						&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
					GameEngine.sprites[index].hurtFlag = true;
					GameEngine.sprites[index].bodySprite = null;
					hit = true;
					super.pressed = false;
					clearMarks();
				}
			}
		}
		return hit;
	}

    int counter;
    int phase2;


    private void activate(int slot) {
        if ((SpriteSet.isSpriteFinished(super.colBuffer) && super.unlockCount == super.pauseTicks || super.idleTicks == 0) && !super.pressed && super.keyState == 0
                && ConstantTables.twelveBuffer[slot] != 0 && (ConstantTables.initialSlots[1] >= ConstantTables.itemRecords[slotIndex(slot)][4] || flagsCopy[0])) {
            super.doorY = slot;
            if (!flagsCopy[0]) {
                ConstantTables.initialSlots[1] -= ConstantTables.itemRecords[slotIndex(slot)][4];
            }
            switch (super.idleTicks) {
                case 0:
                    super.pressed = true;
                    super.timers[1] = System.currentTimeMillis();
                    phase2 = 2;
                    switch (slot) {
                        case 0:
                            tripleGrid[0][0][0] = 0;
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            tripleGrid[0][1][0] = 0;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            super.tileMap[0] = drawer.createSpriteSized(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 0, 1, 0, -1, 1, 4);
                            super.colBuffer = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 0);
                            break;
                        case 1:
                            tripleGrid[0][0][0] = super.screenWidth;
                            tripleGrid[0][1][0] = ConstantTables.pairScores[0];
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + log2Distance(tripleGrid[0][0][0], tripleGrid[0][1][0]) * 2;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            super.tileMap[0] = drawer.createSpriteSized(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 6, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 2:
                            tripleGrid[0][0][0] = super.screenWidth;
                            tripleGrid[0][1][0] = ConstantTables.pairScores[0];
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + log2Distance(tripleGrid[0][0][0], tripleGrid[0][1][0]) * 2;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            super.tileMap[0] = drawer.createSpriteSized(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 4, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 3:
                            super.hits = 0;
                            tripleGrid[0][0][0] = 0;
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            tripleGrid[0][1][0] = 0;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            tripleGrid[1][0][0] = 0;
                            tripleGrid[1][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + 15;
                            tripleGrid[1][1][0] = 0;
                            tripleGrid[1][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + 15;
                            tripleGrid[2][0][0] = 0;
                            tripleGrid[2][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + 30;
                            tripleGrid[2][1][0] = 0;
                            tripleGrid[2][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + 30;
                            for (int index = 0; index < 3; index++) {
                                super.tileMap[index] = drawer.createSpriteSized(tripleGrid[index][0][0], tripleGrid[index][0][1], 20, 0, 1, 0, -1, 1, 4);
                            }
                            super.colBuffer = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 4:
                            tripleGrid[0][0][0] = super.screenWidth;
                            tripleGrid[0][1][0] = ConstantTables.pairScores[0];
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + log2Distance(tripleGrid[0][0][0], tripleGrid[0][1][0]) * 2;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            super.tileMap[0] = drawer.createSpriteSized(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 9, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 5:
                            tripleGrid[0][0][0] = 0;
                            tripleGrid[0][1][0] = 0;
                            tripleGrid[0][0][1] = super.screenHeight;
                            tripleGrid[0][1][1] = 0;
                            super.tileMap[0] = drawer.createSpriteSized(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 1, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                    }
                    break;
                case 1:
                    super.unlockCount = 0;
                    super.pressed = true;
                    super.colBuffer = drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 1);
                    super.offsetX = 9 - super.pauseTicks;
                    super.offsetY = 100 / (9 + super.pauseTicks);
                    switch (slot) {
                        case 0:
                        case 4:
                        case 1:
                        case 3: {
                            short[] base = drawer.getFrame(9, 1, super.pauseTicks, 4);
                            corners[0][0] = base[1];
                            corners[0][1] = base[2];
                            short[] delta = drawer.getFrame(9, 1, super.pauseTicks, 2);
                            corners[0][0] += delta[6];
                            corners[0][1] -= delta[7];
                            switch (super.pauseTicks) {
                                case 0:
                                    corners[1][1] = ConstantTables.fourSlots[1] / 2;
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = corners[0][1] - (corners[0][1] - corners[1][1]) / 4 * 3;
                                    corners[2][0] = searchStart(corners[0][0] + delta[6] * super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 1;
                                    break;
                                case 1:
                                case 2:
                                    corners[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = corners[0][1] - (corners[0][1] - corners[1][1]) / 4 * 3;
                                    corners[2][0] = searchStart(corners[0][0] + delta[6] * super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 1;
                                    break;
                                case 3:
                                case 4:
                                    corners[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = corners[0][1] - (corners[0][1] - corners[1][1]) / 4 * 3;
                                    corners[2][0] = searchStart(corners[0][0] + delta[6] * 2);
                                    chargeLevel = 0;
                                    cursorX = 1;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    corners[1][1] = 0 - super.pauseTicks * delta[7];
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = 0;
                                    int x = (super.screenWidth - delta[6]) / 5 * super.pauseTicks;
                                    corners[2][0] = searchStart(x);
                                    chargeLevel = 0;
                                    cursorX = 1;
                                    break;
                            }
                            super.mapRow = drawer.createSpriteSized(corners[0][0], corners[0][1], 9, 7, 1, 0, -1, 1, 4);
                            corners[1][0] = ConstantTables.pairScores[0];
                            frameDelays[0] = 0;
                            frameX[0] = 0;
                        }
                        break;
                        case 2: {
                            short[] base = drawer.getFrame(9, 1, super.pauseTicks, 4);
                            corners[0][0] = base[1];
                            corners[0][1] = base[2];
                            cornersPrev[0][0] = (base[1]);
                            cornersPrev[0][1] = base[2];
                            cornersNext[0][0] = base[1];
                            cornersNext[0][1] = base[2];
                            short[] delta = drawer.getFrame(9, 1, super.pauseTicks, 2);
                            corners[0][0] += delta[6];
                            corners[0][1] -= delta[7];
                            cornersPrev[0][0] += delta[6];
                            cornersPrev[0][1] -= delta[7];
                            cornersNext[0][0] += delta[6];
                            cornersNext[0][1] -= delta[7];
                            switch (super.pauseTicks) {
                                case 0:
                                    corners[1][1] = ConstantTables.fourSlots[1] / 2;
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = corners[0][1] - (corners[0][1] - corners[1][1]) / 4 * 3;
                                    corners[2][0] = searchStart(corners[0][0] + delta[6] * super.pauseTicks);
                                    cornersPrev[1][1] = ConstantTables.fourSlots[1] / 2;
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersPrev[2][1] = cornersPrev[0][1] - (cornersPrev[0][1] - cornersPrev[1][1]) / 4 * 3;
                                    cornersPrev[2][0] = searchStart(cornersPrev[0][0] + delta[6] * super.pauseTicks + 5);
                                    cornersNext[1][1] = ConstantTables.fourSlots[1] / 2;
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersNext[2][1] = cornersNext[0][1] - (cornersPrev[0][1] - cornersNext[1][1]) / 4 * 3;
                                    cornersNext[2][0] = searchStart(cornersNext[0][0] + delta[6] * super.pauseTicks - 5);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    break;
                                case 1:
                                case 2:
                                    corners[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = corners[0][1] - (corners[0][1] - corners[1][1]) / 4 * 3;
                                    corners[2][0] = searchStart(corners[0][0] + delta[6] * super.pauseTicks);
                                    cornersPrev[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersPrev[2][1] = cornersPrev[0][1] - (cornersPrev[0][1] - cornersPrev[1][1]) / 4 * 3;
                                    cornersPrev[2][0] = searchStart(cornersPrev[0][0] + delta[6] * super.pauseTicks + 20);
                                    cornersNext[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersNext[2][1] = cornersNext[0][1] - (cornersNext[0][1] - cornersNext[1][1]) / 4 * 3;
                                    cornersNext[2][0] = searchStart(cornersNext[0][0] + delta[6] * super.pauseTicks - 20);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    break;
                                case 3:
                                case 4:
                                    corners[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = corners[0][1] - (corners[0][1] - corners[1][1]) / 4 * 3;
                                    corners[2][0] = searchStart(corners[0][0] + delta[6] * 2);
                                    cornersPrev[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersPrev[2][1] = cornersPrev[0][1] - (cornersPrev[0][1] - cornersPrev[1][1]) / 4 * 3;
                                    cornersPrev[2][0] = searchStart(cornersPrev[0][0] + delta[6] * 2 + 20);
                                    cornersNext[1][1] = ConstantTables.fourSlots[1] / 2 / 5 * (5 - super.pauseTicks);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersNext[2][1] = cornersNext[0][1] - (cornersNext[0][1] - cornersNext[1][1]) / 4 * 3;
                                    cornersNext[2][0] = searchStart(cornersNext[0][0] + delta[6] * 2 - 20);
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    corners[1][1] = 0 - super.pauseTicks * delta[7];
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    corners[2][1] = 0;
                                    int x = (super.screenWidth - delta[6]) / 5 * super.pauseTicks;
                                    corners[2][0] = searchStart(x);
                                    cornersPrev[1][1] = 0 - super.pauseTicks * delta[7];
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersPrev[2][1] = 0;
                                    int y = (super.screenWidth - delta[6]) / 5 * super.pauseTicks;
                                    cornersPrev[2][0] = searchStart(y + 20);
                                    cornersNext[1][1] = 0 - super.pauseTicks * delta[7];
                                    chargeLevel = 0;
                                    cursorX = 10;
                                    cornersNext[2][1] = 0;
                                    int z = (super.screenWidth - delta[6]) / 5 * super.pauseTicks;
                                    cornersNext[2][0] = searchStart(z - 20);
                                    chargeLevel = 0;
                                    cursorX = 5;
                                    break;
                            }
                            super.mapRow = drawer.createSpriteSized(corners[0][0], corners[0][1], 9, 7, 1, 0, -1, 1, 4);
                            super.mapCol = drawer.createSpriteSized(cornersPrev[0][0], cornersPrev[0][1], 9, 7, 1, 0, -1, 1, 4);
                            super.mapData = drawer.createSpriteSized(cornersNext[0][0], cornersNext[0][1], 9, 7, 1, 0, -1, 1, 4);
                            corners[1][0] = ConstantTables.pairScores[0];
                            frameDelays[0] = 0;
                            frameX[0] = 0;
                        }
                        break;
                        case 5: {
                            // Uses the layout of level 8 for now; the old value is restored at the end.
                            this.counter = super.pauseTicks;
                            super.pauseTicks = 9 - 1;

                            short[] base = drawer.getFrame(9, 1, super.pauseTicks, 4);
                            corners[0][0] = base[1];
                            corners[0][1] = base[2];
                            short[] delta = drawer.getFrame(9, 1, super.pauseTicks, 2);
                            corners[0][0] += delta[6];
                            corners[0][1] -= delta[7];
                            corners[1][1] = 0 - super.pauseTicks * delta[7];
                            chargeLevel = 0;
                            cursorX = 10;
                            corners[2][1] = 0;
                            int x = (super.screenWidth - delta[6]) / 5 * super.pauseTicks;
                            corners[2][0] = searchStart(x);
                            chargeLevel = 0;
                            cursorX = 5;

                            for (int tile = 0; tile < super.tileMapBack.length; tile++) {
                                super.tileMapBack[tile] = drawer.createSpriteSized(ConstantTables.pairScores[0], 34 * tile, 20, 14, 1, 0, -1, 1, 4);
                            }
                            corners[1][0] = ConstantTables.pairScores[0];
                            frameDelays[0] = 0;
                            frameX[0] = 0;
                        }
                        break;
                    }
                    break;
            }
            super.doorX = super.pauseTicks;
            if (super.idleTicks == 1 && slot == 5) {
                super.pauseTicks = this.counter;
            }
        }
    }


    private void drawEffect(Graphics graphics, int side) {
        super.flags[side] = true;
        super.flagSet = true;
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 13, 1);
        drawer.drawSubSequence(graphics, null, super.menu.effectPos[0], super.menu.effectPos[1], 5, 4, 1 + side);
        drawer.drawSubSequence(graphics, null, super.menu.effectPos[2], super.menu.effectPos[3], 5, 12, side);

        if (System.currentTimeMillis() - super.timers[2] >= 2000) {
            super.timers[3] += System.currentTimeMillis() - super.timers[2];
            super.flagSet = false;
            drawer.unloadImage(211);
            drawer.unloadImage(205);
            drawer.unloadImage(206);
        }
    }


    private void playStageSounds() {
        if (super.pressed) {
            switch (super.idleTicks) {
                case 0:
                    switch (super.doorY) {
                        case 1:
                            drawer.unloadImage(132);
                            break;
                        case 2:
                            drawer.unloadImage(128);
                            drawer.unloadImage(124);
                            break;
                        case 4:
                            drawer.unloadImage(123);
                            break;
                        case 5:
                            drawer.unloadImage(42);
                            drawer.unloadImage(43);
                            break;
                    }
                    break;
                case 1:
                    switch (super.doorY) {
                        case 5:
                            drawer.unloadImage(188);
                            drawer.unloadImage(125);
                            break;
                    }
                    break;
            }
        }
    }


    private void drawHud(Graphics graphics) {
        int base = 0;
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 0, 0, 1);
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 3, super.idleTicks);
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 4, super.flagIndex);
        if (super.flagged) {
            drawer.drawSpriteAt(graphics, super.records, super.coords[3][0], super.coords[3][1]);
        }
        drawer.drawSubSequence(graphics, null, super.menu.listPos[0], super.menu.listPos[1] + ConstantTables.initialSlots[2] * super.menu.listPos[3], 5, 8, 0);

        for (int row = 0; row < 6; row++) {
            if (ConstantTables.twelveBuffer[row] == 0) {
                drawer.drawSubSequence(graphics, null, super.menu.listPos[0], super.menu.listPos[1] + row * super.menu.listPos[3], 5, 8, 1);
            } else if (!super.unlocked[row]) {
                drawer.drawSubSequence(graphics, null, super.menu.listPos[0], super.menu.listPos[1] + row * super.menu.listPos[3], 5, 8, 2);
            }
        }
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 1, 3);
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 0);
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 2);
        if (ConstantTables.initialSlots[1] < 100) {
            drawer.useCanvasClip = false;
        }
        // Bars are clipped to the share of their current value.
        graphics.setClip(0, super.menu.quadStarts[1], 240, super.menu.quadStarts[3] / 20 * (ConstantTables.initialSlots[1] / 5));
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 1);
        if (ConstantTables.initialSlots[0] < super.saveSlot) {
            drawer.useCanvasClip = false;
        }
        graphics.setClip(0, super.menu.quadRates[1], 240, super.menu.quadRates[3] / 20 * (ConstantTables.initialSlots[0] / (super.saveSlot / 20)));
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 3);
        drawer.useCanvasClip = true;

        int seconds;
        if ((seconds = (int) (super.pointsGained - (System.currentTimeMillis() - super.timers[3]) / 1000)) < 0) {
            seconds = 0;
        }
        String text;
        int len = (text = String.valueOf(seconds)).length();
        byte[] digits = text.getBytes();
        int pad = 3 - len;

        for (int d = 0; d < digits.length; d++) {
            digits[d] -= 48;
            drawer.drawSubSequence(graphics, null, super.menu.timerDigits[d + pad][0], super.menu.timerDigits[d + pad][1], 4, 4, digits[d]);
        }

        if (super.retries != 2) {
            if (super.idleTicks == 1) {}
            drawer.drawSubSequence(graphics, null, ConstantTables.pairScores[0], ConstantTables.pairLimits[1], 5, 6, 0);
        }

        String text1;
        int len1 = (text1 = String.valueOf(super.tileY)).length();
        byte[] digits1 = text1.getBytes();
        int pad1 = 3 - len1;

        for (int d1 = 0; d1 < digits1.length; d1++) {
            digits1[d1] -= 48;
            drawer.drawSubSequence(graphics, null, super.menu.tileYDigits[d1 + pad1][0], super.menu.tileYDigits[d1 + pad1][1], 4, 5, digits1[d1]);
        }

        String text2;
        int len2 = (text2 = String.valueOf(super.tileX)).length();
        byte[] digits2 = text2.getBytes();
        int pad2 = 4 - len2;
        for (int d2 = 0; d2 < digits2.length; d2++) {
            digits2[d2] -= 48;
            drawer.drawSubSequence(graphics, null, super.menu.tileXDigits[d2 + pad2][0], super.menu.tileXDigits[d2 + pad2][1], 4, 3, digits2[d2]);
        }
    }

  
  private boolean tryAssignTarget(int paramInt)
  {
    boolean bool = false;
    
    if (sprites[paramInt].type == 7) {
      if (sprites[paramInt].attackKind == 0)
      {
        if ((sprites[paramInt].tailSprite != null) && (sprites[paramInt].sprite[3] == 1))
        {
          computeBounds(sprites[paramInt].sprite, 1);
          if (idleTicks == 1)
          {
            if (boundsOverlap(mapRow, sprites[paramInt].sprite))
            {
              sprites[paramInt].hurtFlag = true;
              sprites[paramInt].tailSprite = null;
              bool = true;
              pressed = false;
              clearMarks();
            }
          }
          else if (idleTicks == 0)
          {
            if (boundsOverlap(tileMap[0], sprites[paramInt].sprite))
            {
              sprites[paramInt].hurtFlag = true;
              sprites[paramInt].tailSprite = null;
              bool = true;
              pressed = false;
              clearMarks();
            }
          }
        }
      }
      else if ((sprites[paramInt].attackKind == 1) && (sprites[paramInt].bodySprite != null) && ((sprites[paramInt].sprite[3] == 2) || (sprites[paramInt].sprite[3] == 3)))
      {
        computeBounds(sprites[paramInt].sprite, 1);
        if (idleTicks == 1)
        {
          if (boundsOverlap(mapRow, sprites[paramInt].sprite))
          {
            sprites[paramInt].hurtFlag = true;
            sprites[paramInt].bodySprite = null;
            bool = true;
            pressed = false;
            clearMarks();
          }
        }
        else if (idleTicks == 0)
        {
          if (boundsOverlap(tileMap[0], sprites[paramInt].sprite))
          {
            sprites[paramInt].hurtFlag = true;
            sprites[paramInt].bodySprite = null;
            bool = true;
            pressed = false;
            clearMarks();
          }
        }
      }
    }
    return bool;
  }
  
  private void recalcStats()
  {
    if (twelveBuffer[8] > 0) {
      eightCounts[2] = (pairTable[idleTicks][2] + itemRecords[slotIndexStatic(8)][10]);
    } else {
      eightCounts[2] = pairTable[idleTicks][2];
    }
    if (twelveBuffer[9] > 0)
    {
      eightCounts[4] = (pairTable[idleTicks][4] + itemRecords[slotIndexStatic(9)][9]);
      
      eightCounts[4] += retries * 10;
    }
    else
    {
      eightCounts[4] = pairTable[idleTicks][4];
    }
    if (twelveBuffer[11] > 0) {
      eightCounts[3] = (pairTable[idleTicks][3] + itemRecords[slotIndexStatic(11)][8]);
    } else {
      eightCounts[3] = pairTable[idleTicks][3];
    }
    if (twelveBuffer[7] > 0) {
      eightCounts[5] = (pairTable[idleTicks][5] + itemRecords[slotIndexStatic(7)][7]);
    } else {
      eightCounts[5] = pairTable[idleTicks][5];
    }
  }
  
  private void enterPhaseFour()
  {
    soundOn = true;
    phase3 = 4;
    menu.pairValues2[0] = screenWidth;
    phase = 0;
    modeIndex = 0;
  }
  
  private void markUnitDead(int paramInt)
  {
    sprites[paramInt].state = 3;
    computeSpriteBox(paramInt);
    if ((!flagged) && (flagIndex == 0) && (MobileUtil.randomInt(100) <= rewardTable[retries][sprites[paramInt].type][8])) {
      startProjectile(paramInt);
    }
  }
  
  private void applyPendingAction()
  {
    try
    {
      // index 8 picks one of the other actions at random
      if (flagIndex == 8) {
        flagIndex = (MobileUtil.randomInt(7) + 1);
      }
      int j = 0;
      int i;
      switch (flagIndex)
      {
      case 1: 
        i = j = saveSlot / 2;
        initialSlots[0] += i;
        break;
      case 2: 
        i = j = saveSlot * 8 / 10;
        initialSlots[0] += i;
        break;
      case 3: 
        i = j = 50;
        initialSlots[1] += i;
        break;
      case 4: 
        i = j = 80;
        initialSlots[1] += i;
        break;
      case 5: 
        for (i = 0; i < 3; i++) {
          flagsCopy[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        
        flagsCopy[0] = true;
        combo = 2;
        
        break;
      case 6: 
        for (i = 0; i < 3; i++) {
          flagsCopy[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        flagsCopy[1] = true;
        combo = 3;
        
        break;
      case 7: 
        for (i = 0; i < 3; i++) {
          flagsCopy[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        flagsCopy[2] = true;
        combo = 1;
      }
      if (initialSlots[0] > saveSlot) {
        initialSlots[0] = saveSlot;
      }
      if (initialSlots[1] > 100) {
        initialSlots[1] = 100;
      }
      flagIndex = 0;
      flagSet = false;
    }
    catch (Exception localException) {}
  }
  
  private void hitUnitPhysical(int paramInt)
  {
    int i = eightCounts[3] * 3 + itemRecords[slotIndex(doorY)][2] - rewardTable[retries][sprites[paramInt].type][2];
    
    int j;
    if (flagsCopy[1]) {
      i = i * 3 / 2;
    } else if (MobileUtil.randomInt(100) < eightCounts[4]) {
      i = i * 3 / 2;
    }
    // spread the damage by up to +/- 20 percent
    if (i >= 5) {
      i += (j = MobileUtil.randomInt(i * 2 / 5)) - i / 5;
    }
    if (i < 0) {
      i = 1;
    }
    sprites[paramInt].health -= i;
    sprites[paramInt].setOverlayFrame(i);
    if ((!flagged) && (flagIndex == 0) && (sprites[paramInt].type >= 5) && (MobileUtil.randomInt(100) <= rewardTable[retries][sprites[paramInt].type][8])) {
      startProjectile(paramInt);
    }
    if (sprites[paramInt].health <= 0) {
      markUnitDead(paramInt);
    }
  }
  
  private void hitUnitMagic(int paramInt)
  {
    int i = eightCounts[3] * 3 + itemRecords[slotIndex(doorY)][2] - rewardTable[retries][sprites[paramInt].type][2];
    
    if (flagsCopy[1]) {
      i = i * 3 / 2;
    } else if (MobileUtil.randomInt(100) < eightCounts[4]) {
      i = i * 3 / 2;
    }
    if (i < 0) {
      i = 1;
    }
    sprites[paramInt].health -= i;
    sprites[paramInt].setOverlayFrames(i);
    if ((!flagged) && (flagIndex == 0) && (sprites[paramInt].type >= 5) && (MobileUtil.randomInt(100) <= rewardTable[retries][sprites[paramInt].type][8])) {
      startProjectile(paramInt);
    }
    if (sprites[paramInt].health <= 0) {
      markUnitDead(paramInt);
    }
  }
  
  private void beginBattleTimer()
  {
    timers[2] = System.currentTimeMillis();
    phase3 = 10;
  }
  
  private void paintUpgradeMenu(Graphics paramGraphics)
  {
    int k = 0;
    int j = 0;
    drawer.drawSubSequence(paramGraphics, null, 0, 0, 1, 3, 0);
    int i;
    if (recordX == 0)
    {
      drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks, 0, 4, 3, idleTicks);
      for (i = 0; i < pairTable[0].length; i++)
      {
        String str = String.valueOf(eightCounts[i]);
        
        int m = str.length();
        
        byte[] arrayOfByte = str.getBytes();
        
        // right-align the digits in a three-cell field
        k = 3 - m;
        for (int i1 = 0; i1 < arrayOfByte.length; i1++)
        {
          arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
          if ((recordY == 0) && (recordCount == i))
          {
            if ((recordDirty) && (!needsRedraw)) {
              continue;
            }
            drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - j * shakeTicks, (i * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 5, arrayOfByte[i1]);
          }
          else
          {
            drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - j * shakeTicks, (i * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 3, arrayOfByte[i1]);
          }
        }
      }
      j++;
      for (i = 0; i < rewardTable[0].length; i++)
      {
        drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, 0, 4, 3, i);
        for (int n = 0; n < pairTable[0].length; n++)
        {
          String str;
          if (n == 4)
          {
            int i2 = rewardTable[retries][i][3] * 3 - eightCounts[2];
            if (i2 <= 0) {
              i2 = 1;
            }
            str = String.valueOf(i2);
          }
          else
          {
            str = String.valueOf(rewardTable[retries][i][n]);
          }
          int m = str.length();
          
          byte[] arrayOfByte = str.getBytes();
          
          k = 3 - m;
          for (int i1 = 0; i1 < arrayOfByte.length; i1++)
          {
            arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
            if ((recordY == i + 1) && (recordCount == n))
            {
              if ((recordDirty) && (!needsRedraw)) {
                continue;
              }
              drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, (n * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 5, arrayOfByte[i1]);
            }
            else if (n == 4)
            {
              drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, (n * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 4, arrayOfByte[i1]);
            }
            else
            {
              drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, (n * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 3, arrayOfByte[i1]);
            }
          }
        }
        j++;
      }
    }
    else if (recordX == 1)
    {
      for (i = 0; i < 6; i++)
      {
        drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 0, 4, 3, i);
        if ((recordY == i) && (recordCount == 0))
        {
          if ((!recordDirty) || (needsRedraw)) {
            drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 5, twelveBuffer[i]);
          }
        }
        else
        {
          drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 3, twelveBuffer[i]);
        }
        int i3;
        if (idleTicks == 0) {
          i3 = 6;
        } else {
          i3 = 0;
        }
        String text;
        if (twelveBuffer[i] == 0) {
          text = "0";
        } else {
          text = String.valueOf(itemRecords[((i3 + i) * 3 + (twelveBuffer[i] - 1))][2]);
        }
        int m = text.length();
        
        byte[] arrayOfByte = text.getBytes();
        
        k = 3 - m;
        for (int i1 = 0; i1 < arrayOfByte.length; i1++)
        {
          arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
          if ((recordY == i) && (recordCount == 1))
          {
            if ((recordDirty) && (!needsRedraw)) {
              continue;
            }
            drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY, 4, 5, arrayOfByte[i1]);
          }
          else
          {
            drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY, 4, 3, arrayOfByte[i1]);
          }
        }
        for (int n = 0; n < 8; n++)
        {
          int i4 = 0;
          if (twelveBuffer[i] != 0) {
            i4 = itemRecords[((i3 + i) * 3 + (twelveBuffer[i] - 1))][2];
          }
          int i2;
          if ((i2 = eightCounts[3] * 3 + i4 - rewardTable[retries][n][2]) < 0) {
            i2 = 0;
          }
          String str = String.valueOf(i2);
          m = str.length();
          
          arrayOfByte = str.getBytes();
          
          k = 2 - m;
          for (int i5 = 0; i5 < arrayOfByte.length; i5++)
          {
            arrayOfByte[i5] = ((byte)(arrayOfByte[i5] - 48));
            drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 8 * cameraY + n * 3 * cameraY + (k + i5) * cameraY, 4, 4, arrayOfByte[i5]);
          }
        }
      }
      for (i = 6; i < 12; i++)
      {
        drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 0, 4, 3, i - 6);
        if ((recordY == i) && (recordCount == 0))
        {
          if ((!recordDirty) || (needsRedraw)) {
            drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 5, twelveBuffer[i]);
          }
        }
        else
        {
          drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 3, twelveBuffer[i]);
        }
        for (int n = 0; n < 5; n++)
        {
          String str;
          if (twelveBuffer[i] == 0) {
            str = "0";
          } else {
            str = String.valueOf(itemRecords[((6 + i) * 3 + (twelveBuffer[i] - 1))][(6 + n)]);
          }
          int m = str.length();
          
          byte[] arrayOfByte = str.getBytes();
          
          k = 3 - m;
          for (int i1 = 0; i1 < arrayOfByte.length; i1++)
          {
            arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
            if ((recordY == i) && (recordCount == 1 + n))
            {
              if ((recordDirty) && (!needsRedraw)) {
                continue;
              }
              drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY + n * 3 * cameraY, 4, 5, arrayOfByte[i1]);
            }
            else
            {
              drawer.drawSubSequence(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY + n * 3 * cameraY, 4, 3, arrayOfByte[i1]);
            }
          }
        }
      }
    }
  }
  
  private void handleKeyPress2(int paramInt, int paramInt2)
  {
    appendCode(paramInt);
    if (remapKeys)
    {
      paramInt = rotateKeyClockwise(paramInt);
      paramInt2 = rotateDirection(paramInt2);
    }
    int i;
    if ((paramInt == 50) || (paramInt2 == 1))
    {
      if (recordX == 0)
      {
        if (!recordDirty)
        {
          if (recordY > 0) {
            recordY -= 1;
          }
        }
        else if (recordY == 0)
        {
          if (eightCounts[recordCount] < 999) {
            eightCounts[recordCount] += 1;
          }
        }
        else if (rewardTable[retries][(recordY - 1)][recordCount] < 999) {
          rewardTable[retries][(recordY - 1)][recordCount] += 1;
        }
      }
      else if (recordX == 1)
      {
        if (!recordDirty)
        {
          if (recordY > 0) {
            recordY -= 1;
          }
        }
        else
        {
          switch (recordCount)
          {
          case 0: 
            if (twelveBuffer[recordY] < 3)
            {
              twelveBuffer[recordY] += 1;
              recalcStats();
            }
            break;
          case 1: 
            recordIndex = 1;
          }
          if (recordY >= 6) {
            recordIndex = 1;
          }
        }
      }
    }
    else if ((paramInt == 56) || (paramInt2 == 6))
    {
      if (recordX == 0)
      {
        if (!recordDirty)
        {
          if (recordY < 8) {
            recordY += 1;
          }
        }
        else if (recordY == 0)
        {
          if (eightCounts[recordCount] > 0) {
            eightCounts[recordCount] -= 1;
          }
        }
        else if (rewardTable[retries][(recordY - 1)][recordCount] > 0) {
          rewardTable[retries][(recordY - 1)][recordCount] -= 1;
        }
      }
      else if (recordX == 1)
      {
        if (!recordDirty)
        {
          if (recordY < 11) {
            recordY += 1;
          }
        }
        else
        {
          switch (recordCount)
          {
          case 0: 
            if (twelveBuffer[recordY] > (recordY == 0 ? 1 : 0))
            {
              twelveBuffer[recordY] -= 1;
              recalcStats();
            }
            break;
          case 1: 
            recordIndex = 2;
          }
          if (recordY >= 6) {
            recordIndex = 2;
          }
        }
      }
    }
    else if ((paramInt == 52) || (paramInt2 == 2))
    {
      if (!recordDirty)
      {
        if (recordX == 0)
        {
          if (recordCount > 0) {
            recordCount -= 1;
          }
        }
        else if ((recordX == 1) && 
          (recordCount > 0)) {
          recordCount -= 1;
        }
      }
    }
    else if ((paramInt == 54) || (paramInt2 == 5))
    {
      if (!recordDirty)
      {
        if (recordX == 0)
        {
          if (recordCount < 8) {
            recordCount += 1;
          }
        }
        else if (recordX == 1) {
          if (recordY < 6)
          {
            if (recordCount < 1) {
              recordCount += 1;
            }
          }
          else if (recordCount < 5) {
            recordCount += 1;
          }
        }
      }
    }
    else if ((paramInt == 53) || (paramInt2 == 8))
    {
      if ((recordX == 0) && (recordCount == 4)) {
        return;
      }
      recordDirty = (!recordDirty);
      return;
    }
    else if (paramInt == 48)
    {
      if (recordX == 0) {
        i = 1;
      } else {
        i = 0;
      }
      recordX = i;
      recordY = (recordCount = 0);
      return;
    }
    else if (paramInt == 57)
    {
      initialSlots[0] = pairTable[idleTicks][0];
      if (twelveBuffer[6] > 0) {
        initialSlots[0] += itemRecords[slotIndexStatic(6)][6];
      }
      if (twelveBuffer[11] > 0) {
        initialSlots[0] += itemRecords[slotIndexStatic(11)][6];
      }
      if (twelveBuffer[10] > 0) {
        initialSlots[0] += itemRecords[slotIndexStatic(10)][6];
      }
      saveSlot = initialSlots[0];
      
      timers[3] += System.currentTimeMillis() - timers[2];
      phase3 = 5;
      return;
    }
  }
  
  private void applyHeldAdjust()
  {
    if ((recordDirty) && (recordX == 1)) {
      if (recordY < 6)
      {
        if (recordIndex == 1)
        {
          int i;
          if (idleTicks == 0) {
            i = 6;
          } else {
            i = 0;
          }
          if (itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] <= 100) {
            itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] += 1;
          }
        }
        else if (recordIndex == 2)
        {
          int i;
          if (idleTicks == 0) {
            i = 6;
          } else {
            i = 0;
          }
          if (itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] > 0) {
            itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] -= 1;
          }
        }
      }
      else if (recordIndex == 1)
      {
        if (itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] < 999) {
          itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] += 1;
        }
        recalcStats();
      }
      else if (recordIndex == 2)
      {
        if (itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] > 0) {
          itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] -= 1;
        }
        recalcStats();
      }
    }
  }
  
  private void startProjectile(int paramInt)
  {
    flagged = true;
    coords[0][0] = sprites[paramInt].posY;
    coords[0][1] = sprites[paramInt].posX;
    coords[1][0] = menu.extent[0];
    coords[1][1] = menu.extent[1];
    coords[2][0] = ((coords[1][0] - coords[0][0]) / 2);
    coords[2][1] = ((coords[1][1] - coords[0][1]) / 2);
    coordX = 0;
    coordY = 5;
    records = drawer.createSprite(0, 0, 20, 9, 2, 0, -1, 0);
  }
}
