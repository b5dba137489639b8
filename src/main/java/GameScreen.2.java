import java.util.Vector;

import cylalio.mobile.nokia.n6280.NokiaCanvas;

public final class GameScreen extends GameEngine implements ConstantTables {

    boolean ended = false;
    int phase3 = 0;
    SpriteSet mainset;
    Vector chapters;
    int state3_cursor;
    int maxViewItems;
    int state3_scroll;
    int item_grid_size;

    private void resetState() {
        super.repaintFlag = false;
        ConstantTables.scoreBounds[1] = 999;
        super.showThreeItems = false;
        super.saveTimerActive = false;
        ConstantTables.scoreBounds[0] = 0;
        super.screenWidth = 0;
        for (int i = 0; i < 3; i++) {
            ConstantTables.previewSaved[i] = false;
        }
        super.cursorX = 0;
        super.lastTipShown = false;
        super.screenBtnSize = 0;
        // base value of the chosen character plus the bonus of owned items 6, 11 and 10
        ConstantTables.playerStats[0] = ConstantTables.levelTimeStats[super.characterIndex][0];
        if (ConstantTables.slotCharm[6] > 0) {
            ConstantTables.playerStats[0] += ConstantTables.buffItemStats[slotIndexStatic(6)][6];
        }
        if (ConstantTables.slotCharm[11] > 0) {
            ConstantTables.playerStats[0] += ConstantTables.buffItemStats[slotIndexStatic(11)][6];
        }
        if (ConstantTables.slotCharm[10] > 0) {
            ConstantTables.playerStats[0] += ConstantTables.buffItemStats[slotIndexStatic(10)][6];
        }
        super.maxHealth = ConstantTables.playerStats[0];
        ConstantTables.playerStats[1] = 100;
        super.cursorIndex = -1;
        if (super.isDlcMode) {
            super.char_h = ConstantTables.charStatBase[super.difficulty][GameEngine.level];
        } else {
            super.char_h = ConstantTables.charLevelStats[super.difficulty][GameEngine.level];
        }
        super.pauseTicks = 0;
        super.lastPauseTicks = 0;
        Object o = null;
        frameDelays[0] = ConstantTables.baseFrameDelays[0];
        if (super.pauseTicks < 5) {
            frameX[0] = 140;
        } else {
            frameX[0] = 28 * (10 - super.pauseTicks);
        }
        ConstantTables.playerStats[2] = 0;
        super.animCounter = 0;
        for (int i = 0; i < 9; i++) {
            ConstantTables.gameSlots[i] = -1;
            super.layoutItems[i] = null;
        }
        super.timerPaused = false;
        super.inputLocked = false;
        super.stateTimerTicks = 0;
        super.stateTimerEnd = ConstantTables.stateDurations[super.difficulty][GameEngine.level];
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
        mainset.createItemImg(0, 0, 6, 1, 1, 0, -1, 1);
        for (int i = 0; i < 9; i++) {
            super.slotObjects[i] = null;
        }
        super.timerSlots[1] = 0L;
        super.timerSlots[6] = System.currentTimeMillis();
        super.timerSlots[3] = System.currentTimeMillis();
        super.soundOn = true;
        super.col1Obj = mainset.createItemImg(0, 0, 4, 7, 1, 0, -1, 0);
        super.col2Obj = mainset.createItemImg(0, 0, 9, 0, 1, 0, -1, 0);
        for (int i = 0; i < 3; i++) {
            ConstantTables.flagFreeze[i] = false;
            super.layoutItems[i] = null;
        }
        for (int i = 0; i < super.maxAmmo; i++) {
            GameEngine.sprites[i].reset();
        }
        for (int i = 0; i < ConstantTables.deathCache.length; i++) {
            ConstantTables.deathCache[i] = -999;
        }
        for (int i = 0; i < 9; i++) {
            super.itemHits[i] = -1;
        }
        phase3 = 5;
        super.state = 0;
        super.touchY = super.touchX / 2;
        updateLayout();
    }

    private void scrollByKey(int key, int gameAction) {
        if (key != 50 && gameAction != 1 && key != 52 && gameAction != 2) {
            if (key != 56 && gameAction != 6 && key != 54 && gameAction != 5) {
                if (key == ((NokiaCanvas) this).softKeyRight) {
                    destroyApp();
                    return;
                }
                if (key == 53 || gameAction == 8 || key == ((NokiaCanvas) this).softKeyLeft) {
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
        if (key == ((NokiaCanvas) this).softKeyLeft) {
            super.previousState = super.state;
            GameEngine.isPaused = true;
            resetInput();
            clearScreen();
        } else if (key == ((NokiaCanvas) this).softKeyRight) {
            startTimer();
        }
        if (!super.loaded) {
            switch (super.state) {
                case 0:
                    if (key == ((NokiaCanvas) this).softKeyRight) {
                        new String("\u9078\u55ae");
                        new String("\u7e7c\u7e8c");
                        super.state = 0;
                        super.soundOn = true;
                    }
                    if (key == 54 && ended) {
                        onShortcutKey6();
                        return;
                    }
                    if (key == 57 && ended) {
                        onShortcutKey9();
                        return;
                    }
                    if (key == 51) {
                        onShortcutKey3();
                        return;
                    }
                    if (key == 50) {
                        useItemSlot(0);
                        return;
                    }
                    if (key == 53) {
                        useItemSlot(1);
                        return;
                    }
                    if (key == 56) {
                        useItemSlot(2);
                        return;
                    }
                    if (key == 49) {
                        useItemSlot(3);
                        return;
                    }
                    if (key == 52) {
                        useItemSlot(4);
                        return;
                    }
                    if (key == 55) {
                        useItemSlot(5);
                        return;
                    }
                    if (gameAction == 8) {
                        useItemSlot(ConstantTables.playerStats[2]);
                        return;
                    }
                    if (gameAction == 5) {
                        if (!super.inputLocked) {
                            if (super.stageId == 261) {
                                onShortcutKey3();
                                return;
                            }
                            // select the previous usable slot, wrapping around
                            int found = 0;
                            for (int slot = ConstantTables.playerStats[2] - 1; slot >= 0 && found == 0; slot--) {
                                if (ConstantTables.slotCharm[slot] != 0 && super.slotEnabled[slot]) {
                                    ConstantTables.playerStats[2] = slot;
                                    found = 1;
                                }
                            }
                            if (found == 0) {
                                for (int slot = 5; slot > ConstantTables.playerStats[2] && found == 0; slot--) {
                                    if (ConstantTables.slotCharm[slot] != 0 && super.slotEnabled[slot]) {
                                        ConstantTables.playerStats[2] = slot;
                                        found = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    if (gameAction == 2) {
                        if (!super.inputLocked) {
                            // select the next usable slot, wrapping around
                            int found = 0;
                            for (int slot = ConstantTables.playerStats[2] + 1; slot < 6 && found == 0; slot++) {
                                if (ConstantTables.slotCharm[slot] != 0 && super.slotEnabled[slot]) {
                                    ConstantTables.playerStats[2] = slot;
                                    found = 1;
                                }
                            }
                            if (found == 0) {
                                for (int slot = 0; slot < ConstantTables.playerStats[2] && found == 0; slot++) {
                                    if (ConstantTables.slotCharm[slot] != 0 && super.slotEnabled[slot]) {
                                        ConstantTables.playerStats[2] = slot;
                                        found = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    if (gameAction == 1) {
                        switch (super.characterIndex) {
                            case 0:
                                super.pauseTicks--;
                                super.pauseTicks = super.pauseTicks < 0 ? 0 : super.pauseTicks;
                                updateLayout();
                                break;
                            case 1:
                                super.pauseTicks++;
                                super.pauseTicks = super.pauseTicks > 9 ? 9 : super.pauseTicks;
                                super.lastPauseTicks = super.pauseTicks;
                                updateLayout();
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    if (gameAction == 6) {
                        switch (super.characterIndex) {
                            case 0:
                                super.pauseTicks++;
                                super.pauseTicks = super.pauseTicks > 9 ? 9 : super.pauseTicks;
                                updateLayout();
                                break;
                            case 1:
                                super.pauseTicks--;
                                super.pauseTicks = super.pauseTicks < 0 ? 0 : super.pauseTicks;
                                super.lastPauseTicks = super.pauseTicks;
                                if (!super.inputLocked) {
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
                    if (super.confirmVisible) {
                        if (key != 50 && gameAction != 1) {
                            if (key != 56 && gameAction != 6) {
                                if (key != 53 && gameAction != 8) {
                                    break;
                                }
                                if (super.yesSelected) {
                                    startPlay();
                                    return;
                                }
                                saveScore(super.loadProgress);
                                openScores();
                                return;
                            }
                            super.yesSelected = false;
                            return;
                        }
                        super.yesSelected = true;
                        return;
                    }
                    break;
                case 3:
                    if (key == ((NokiaCanvas) this).softKeyRight) {
                        new String("\u9078\u55ae");
                        new String("\u7e7c\u7e8c");
                        phase3 = 13;
                    }
                    break;
                case 4:
                    if (super.menu.flags[0] == 0) {
                        super.skipRequested = true;
                        super.menu.flags[0] = 1;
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
                    GameEngine.isPaused = false;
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
                                    if (super.shopCursor == 12) {
                                        applyPurchases();
                                        startPlay();
                                        return;
                                    }
                                    if (ConstantTables.slotCharm[super.shopCursor] < 3 && super.money >= ConstantTables.buffItemStats[shopItemRow()][1]) {
                                        super.money -= ConstantTables.buffItemStats[shopItemRow()][1];
                                        ConstantTables.slotCharm[super.shopCursor]++;
                                        return;
                                    }
                                    break;
                                }
                                if (super.shopCursor > 11) {
                                    super.shopCursor = 6;
                                    return;
                                }
                                if (super.shopCursor >= 6) {
                                    super.shopCursor -= 6;
                                    return;
                                }
                                break;
                            }
                            if (super.shopCursor < 6) {
                                super.shopCursor += 6;
                                return;
                            }
                            if (super.shopCursor < 12) {
                                super.shopCursor = 12;
                                return;
                            }
                            break;
                        }
                        if (super.shopCursor > 0) {
                            super.shopCursor--;
                            return;
                        }
                        break;
                    }
                    if (super.shopCursor < 12) {
                        super.shopCursor++;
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
                    if (super.resultStep == 1) {
                        super.resultStep = 2;
                        return;
                    }
                    if (super.resultStep == 4) {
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
                    if (super.deaths + 1 > mainset.frameCount(14, GameEngine.level)) {
                        mainset.unloadImage(47);
                        mainset.unloadImage(36);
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
                            System.arraycopy(ConstantTables.levelTimeStats[super.characterIndex], 0, ConstantTables.levelDiffStats, 0, 8);
                            ConstantTables.levelDiffStats[4] += super.difficulty * 10;
                            if (super.isDlcMode) {
                                showMenu();
                                return;
                            }
                            startPlay();
                            return;
                        }
                        super.characterIndex = 0;
                        super.nextScene = super.menu.targets[2];
                        return;
                    }
                    super.characterIndex = 1;
                    super.nextScene = super.menu.targets[2];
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

    int[] frameDelays = new int[3];
    int[] frameX = new int[3];
}
