import cylalio.mobile.MobileUtil;

public final class GameScreen extends GameEngine implements ConstantTables {
    boolean ended = false;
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
                    if (flagsCopy[2] && System.currentTimeMillis() - super.timers[8] % 500 > 250)
                        super.combo = super.combo == 0 ? 1 : 0;
                    else
                    if (flagsCopy[1] && System.currentTimeMillis() - super.timers[8] % 500 > 250)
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
                                        resetRound();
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
                                        resetRound();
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
                                            resetRound();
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
                                        resetRound();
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
                                                frameX[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                            } else
                                            if (step == 0) {
                                                frameX[0] = frameDelays[0];
                                                frameSpeed[0] = frameY[0];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameY[0] = corners[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameY[0];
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
                                                            sprites[i].history[0][1][0] = frameX[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameX[0];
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
                                                frameX[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                                frameX[1] = cornersPrev[0][0];
                                                frameSpeed[1] = cornersPrev[0][1];
                                                frameX[2] = cornersNext[0][0];
                                                frameSpeed[2] = cornersNext[0][1];
                                            } else
                                            if (step == 0) {
                                                frameX[0] = frameDelays[0];
                                                frameSpeed[0] = frameY[0];
                                                frameX[1] = frameDelays[1];
                                                frameSpeed[1] = frameY[1];
                                                frameX[2] = frameDelays[2];
                                                frameSpeed[2] = frameY[2];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameY[0] = corners[3][1];
                                            frameDelays[1] = cornersPrev[3][0];
                                            frameY[1] = cornersPrev[3][1];
                                            frameDelays[2] = cornersNext[3][0];
                                            frameY[2] = cornersNext[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameY[0];
                                            super.mapCol[0] = (short)frameDelays[1];
                                            super.mapCol[1] = (short)frameY[1];
                                            super.mapData[0] = (short)frameDelays[2];
                                            super.mapData[1] = (short)frameY[2];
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
                                                            sprites[i].history[0][1][0] = frameX[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                            sprites[i].history[1][0][0] = sprites[i].posY + 3;
                                                            sprites[i].history[1][0][1] = sprites[i].posX - 4;
                                                            sprites[i].history[1][1][0] = frameX[1];
                                                            sprites[i].history[1][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                            sprites[i].history[2][0][0] = sprites[i].posY + 1;
                                                            sprites[i].history[2][0][1] = sprites[i].posX - 2;
                                                            sprites[i].history[2][1][0] = frameX[2];
                                                            sprites[i].history[2][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY + 2;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameX[0];
                                                            sprites[i].history[0][1][1] = frameSpeed[0];
                                                            sprites[i].history[1][0][0] = sprites[i].posY;
                                                            sprites[i].history[1][0][1] = sprites[i].posX;
                                                            sprites[i].history[1][1][0] = frameX[1];
                                                            sprites[i].history[1][1][1] = frameSpeed[1];
                                                            sprites[i].history[2][0][0] = sprites[i].posY - 2;
                                                            sprites[i].history[2][0][1] = sprites[i].posX;
                                                            sprites[i].history[2][1][0] = frameX[2];
                                                            sprites[i].history[2][1][1] = frameSpeed[2];
                                                        }
                                                        sprites[i].wasTriggered = true;
                                                        startProjectile(i);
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
                                                frameX[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                            } else
                                            if (step == 0) {
                                                frameX[0] = frameDelays[0];
                                                frameSpeed[0] = frameY[0];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameY[0] = corners[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameY[0];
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
                                                            sprites[i].history[0][1][0] = frameX[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameX[0];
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
                                                frameX[0] = corners[0][0];
                                                frameSpeed[0] = corners[0][1];
                                            } else
                                            if (step == 0) {
                                                frameX[0] = frameDelays[0];
                                                frameSpeed[0] = frameY[0];
                                            }
                                            frameDelays[0] = corners[3][0];
                                            frameY[0] = corners[3][1];
                                            super.mapRow[0] = (short)frameDelays[0];
                                            super.mapRow[1] = (short)frameY[0];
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
                                                            sprites[i].history[0][1][0] = frameX[0];
                                                            sprites[i].history[0][1][1] = sprites[i].posX + sprites[i].width / 2;
                                                        } else {
                                                            sprites[i].history[0][0][0] = sprites[i].posY;
                                                            sprites[i].history[0][0][1] = sprites[i].posX;
                                                            sprites[i].history[0][1][0] = frameX[0];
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
                                            frameX[0] = corners[0][0];
                                            frameSpeed[0] = corners[0][1];
                                        } else {
                                            frameX[0] = frameDelays[0];
                                            frameSpeed[0] = frameY[0];
                                        }
                                        frameDelays[0] = corners[3][0];
                                        frameY[0] = corners[3][1];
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
                    if ((System.currentTimeMillis() - super.timers[3]) / 1000L < (long)(super.pointsGained / 2)) {
                        if (((System.currentTimeMillis() - super.timers[0] > (long)(levelTable[super.spawnCount][GameEngine.level] * 1000) && super.lastKey < 9) || ((super.lastKey < 3 && System.currentTimeMillis() - super.timers[0] > 1000L))) && !super.doorOpen) {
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
                if (((System.currentTimeMillis() - super.timers[0] > (long)(levelTable[super.spawnCount][GameEngine.level] * 1000) && super.lastKey < 9) || ((super.lastKey < 3 && System.currentTimeMillis() - super.timers[0] > 1000L))) && !super.doorOpen) {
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
                        sprite.updateFalling(drawer, pairCounts[0] / 2);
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
                    if ((long)super.pointsGained - (System.currentTimeMillis() - super.timers[3]) / 1000L <= 0L) {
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
                else if ((long)super.pointsGained - (System.currentTimeMillis() - super.timers[3]) / 1000L <= 0L)
                {
                    startReturn();
                }
                if (initialSlots[0] <= 0 && !ended) {
                    startReturn();
                    boolean lost = false;
                }
                break;
            }

            case 2:
                if (!super.vibrate && SpriteSet.isSpriteFinished(super.queue) && System.currentTimeMillis() - super.timers[3] >= 2000L)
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
                                    super.queue = drawer.createSprite(0, 0, 10, 3, 1, 0, -1, 0);
                                super.shielded = true;
                                super.foodCount = 0;
                            }
                        } else {
                            super.pauseTicks = 6;
                            chargeLevel += cursorX;
                            chargeLevel = chargeLevel > 100 ? 100 : chargeLevel;
                            CurveDrawer.evaluate(corners, chargeLevel);
                            if (frameDelays[0] == 0) {
                                frameX[0] = corners[0][0];
                                frameSpeed[0] = corners[0][1];
                            } else {
                                frameX[0] = frameDelays[0];
                                frameSpeed[0] = frameY[0];
                            }
                            frameDelays[0] = corners[3][0];
                            frameY[0] = corners[3][1];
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
            setLoadProgress(i);
            frameDue = false;
            super.timers[5] = System.currentTimeMillis();
        }
    }
}
