import javax.microedition.lcdui.Graphics;

public final class GameScreen extends PlayScreen implements ConstantTables {

    SpriteSet drawer;

    int[][] corners = new int[4][2];
    int[][] cornersPrev = new int[4][2];
    int[][] cornersNext = new int[4][2];


    int cursorX;
    int chargeLevel;


    int[] frameDelays = new int[3];
    int[] frameX = new int[3];


    int counter;
    int phase2;


    private void activate(int slot) {
        if ((SpriteSet.isFinished(super.colBuffer) && super.unlockCount == super.pauseTicks || super.idleTicks == 0) && !super.pressed && super.keyState == 0
                && (ConstantTables.initialSlots[1] >= ConstantTables.itemRecords[recordIndex(slot)][4] || flagsCopy[0])) {
            super.doorY = slot;
            if (!flagsCopy[0]) {
                ConstantTables.initialSlots[1] -= ConstantTables.itemRecords[recordIndex(slot)][4];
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
                            super.tileMap[0] = drawer.createSprite(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 0, 1, 0, -1, 1, 4);
                            super.colBuffer = drawer.createEffect(0, 0, 10, 1, 2, 0, -1, 0);
                            break;
                        case 1:
                            tripleGrid[0][0][0] = super.screenWidth;
                            tripleGrid[0][1][0] = ConstantTables.pairScores[0];
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + log2Distance(tripleGrid[0][0][0], tripleGrid[0][1][0]) * 2;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            super.tileMap[0] = drawer.createSprite(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 6, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createEffect(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 2:
                            tripleGrid[0][0][0] = super.screenWidth;
                            tripleGrid[0][1][0] = ConstantTables.pairScores[0];
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + log2Distance(tripleGrid[0][0][0], tripleGrid[0][1][0]) * 2;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            super.tileMap[0] = drawer.createSprite(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 4, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createEffect(0, 0, 10, 1, 2, 0, -1, 1);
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
                                super.tileMap[index] = drawer.createSprite(tripleGrid[index][0][0], tripleGrid[index][0][1], 20, 0, 1, 0, -1, 1, 4);
                            }
                            super.colBuffer = drawer.createEffect(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 4:
                            tripleGrid[0][0][0] = super.screenWidth;
                            tripleGrid[0][1][0] = ConstantTables.pairScores[0];
                            tripleGrid[0][0][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1) + log2Distance(tripleGrid[0][0][0], tripleGrid[0][1][0]) * 2;
                            tripleGrid[0][1][1] = ConstantTables.fourSlots[1] / 11 * (super.pauseTicks + 1);
                            super.tileMap[0] = drawer.createSprite(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 9, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createEffect(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 5:
                            tripleGrid[0][0][0] = 0;
                            tripleGrid[0][1][0] = 0;
                            tripleGrid[0][0][1] = super.screenHeight;
                            tripleGrid[0][1][1] = 0;
                            super.tileMap[0] = drawer.createSprite(tripleGrid[0][0][0], tripleGrid[0][0][1], 20, 1, 2, 0, -1, 1, 4);
                            super.colBuffer = drawer.createEffect(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                    }
                    break;
                case 1:
                    super.unlockCount = 0;
                    super.pressed = true;
                    super.colBuffer = drawer.createEffect(0, 0, 9, 0, 1, 0, -1, 1);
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
                            super.mapRow = drawer.createSprite(corners[0][0], corners[0][1], 9, 7, 1, 0, -1, 1, 4);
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
                            super.mapRow = drawer.createSprite(corners[0][0], corners[0][1], 9, 7, 1, 0, -1, 1, 4);
                            super.mapCol = drawer.createSprite(cornersPrev[0][0], cornersPrev[0][1], 9, 7, 1, 0, -1, 1, 4);
                            super.mapData = drawer.createSprite(cornersNext[0][0], cornersNext[0][1], 9, 7, 1, 0, -1, 1, 4);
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
                                super.tileMapBack[tile] = drawer.createSprite(ConstantTables.pairScores[0], 34 * tile, 20, 14, 1, 0, -1, 1, 4);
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
        drawer.drawFrame(graphics, null, 0, 0, 5, 13, 1);
        drawer.drawFrame(graphics, null, super.menu.effectPos[0], super.menu.effectPos[1], 5, 4, 1 + side);
        drawer.drawFrame(graphics, null, super.menu.effectPos[2], super.menu.effectPos[3], 5, 12, side);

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
        drawer.drawFramePart(graphics, null, 0, 0, 5, 0, 0, 1);
        drawer.drawFrame(graphics, null, 0, 0, 5, 3, super.idleTicks);
        drawer.drawFrame(graphics, null, 0, 0, 5, 4, super.flagIndex);
        if (super.flagged) {
            drawer.drawImage(graphics, super.records, super.coords[3][0], super.coords[3][1]);
        }
        drawer.drawFrame(graphics, null, super.menu.listPos[0], super.menu.listPos[1] + ConstantTables.initialSlots[2] * super.menu.listPos[3], 5, 8, 0);

        for (int row = 0; row < 6; row++) {
            if (ConstantTables.twelveBuffer[row] == 0) {
                drawer.drawFrame(graphics, null, super.menu.listPos[0], super.menu.listPos[1] + row * super.menu.listPos[3], 5, 8, 1);
            } else if (!super.unlocked[row]) {
                drawer.drawFrame(graphics, null, super.menu.listPos[0], super.menu.listPos[1] + row * super.menu.listPos[3], 5, 8, 2);
            }
        }
        drawer.drawFrame(graphics, null, 0, 0, 5, 1, 3);
        drawer.drawFramePart(graphics, null, 0, 0, 5, 2, 0, 0);
        drawer.drawFramePart(graphics, null, 0, 0, 5, 2, 0, 2);
        if (ConstantTables.initialSlots[1] < 100) {
            drawer.highlight = false;
        }
        // Bars are clipped to the share of their current value.
        graphics.setClip(0, super.menu.energyBar[1], 240, super.menu.energyBar[3] / 20 * (ConstantTables.initialSlots[1] / 5));
        drawer.drawFramePart(graphics, null, 0, 0, 5, 2, 0, 1);
        if (ConstantTables.initialSlots[0] < super.saveSlot) {
            drawer.highlight = false;
        }
        graphics.setClip(0, super.menu.healthBar[1], 240, super.menu.healthBar[3] / 20 * (ConstantTables.initialSlots[0] / (super.saveSlot / 20)));
        drawer.drawFramePart(graphics, null, 0, 0, 5, 2, 0, 3);
        drawer.highlight = true;

        int seconds;
        if ((seconds = (int) (super.pointsGained - (System.currentTimeMillis() - super.timers[3]) / 1000)) < 0) {
            seconds = 0;
        }
        String text;
        int len = (text = "".concat(String.valueOf(String.valueOf(seconds)))).length();
        byte[] digits = text.getBytes();
        int pad = 3 - len;

        for (int d = 0; d < digits.length; d++) {
            digits[d] -= 48;
            drawer.drawFrame(graphics, null, super.menu.timerDigits[d + pad][0], super.menu.timerDigits[d + pad][1], 4, 4, digits[d]);
        }

        if (super.retries != 2) {
            if (super.idleTicks == 1) {}
            drawer.drawFrame(graphics, null, ConstantTables.pairScores[0], ConstantTables.pairLimits[1], 5, 6, 0);
        }

        String text1;
        int len1 = (text1 = "".concat(String.valueOf(String.valueOf(super.tileY)))).length();
        byte[] digits1 = text1.getBytes();
        int pad1 = 3 - len1;

        for (int d1 = 0; d1 < digits1.length; d1++) {
            digits1[d1] -= 48;
            drawer.drawFrame(graphics, null, super.menu.tileYDigits[d1 + pad1][0], super.menu.tileYDigits[d1 + pad1][1], 4, 5, digits1[d1]);
        }

        String text2;
        int len2 = (text2 = "".concat(String.valueOf(String.valueOf(super.tileX)))).length();
        byte[] digits2 = text2.getBytes();
        int pad2 = 4 - len2;
        for (int d2 = 0; d2 < digits2.length; d2++) {
            digits2[d2] -= 48;
            drawer.drawFrame(graphics, null, super.menu.tileXDigits[d2 + pad2][0], super.menu.tileXDigits[d2 + pad2][1], 4, 3, digits2[d2]);
        }
    }
}
