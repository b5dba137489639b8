import javax.microedition.lcdui.Graphics;
import cylalio.mobile.MobileUtil;
import cylalio.mobile.Preferences;

public final class GameScreen extends GameEngine implements ConstantTables {
	int phase3 = 0;
	SpriteSet drawer;
	Preferences archive;
	int[][] corners = new int[4][2];
	int chargeLevel;
	int cursorX;
	int lastItemIndex;
	public int animStep;
	public int animExtent;
	public boolean animating;
	public boolean animDone;
	int[] emitterParams;
	boolean busy;
	int phase2;

	private void saveScore(int score) {
		GameEngine.paused = false;
		int[] scores = new int[6];

		if (super.idleTicks == 1) {
			for (int k = 0; k < 5; k++) {
				scores[k] = archive.getInt("score".concat(String.valueOf(String.valueOf(k))), 0);
			}
		} else if (super.idleTicks == 0) {
			for (int k = 0; k < 5; k++) {
				scores[k] = archive.getInt(String.valueOf(String.valueOf(new StringBuffer("score").append(5 + k))), 0);
			}
		}

		scores[5] = score;
		MobileUtil.sortDescending(scores);

		boolean found = false;
		for (int j = 0; j <= 5 && !found; j++) {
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
				archive.setInt("score".concat(String.valueOf(String.valueOf(j))), scores[j]);
			}
		} else if (super.idleTicks == 0) {
			for (int j = 0; j < 5; j++) {
				archive.setInt(String.valueOf(String.valueOf(new StringBuffer("score").append(5 + j))), scores[j]);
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
		if (super.rankCount == 0 || ConstantTables.wideBuffer[0] < 0) {
			ConstantTables.wideBuffer[0] = spriteIndex;
		} else {
			boolean placed = false;
			for (int j = 0; j < super.rankCount && !placed; j += 1) {
				if (GameEngine.sprites[spriteIndex].posY > GameEngine.sprites[ConstantTables.wideBuffer[j]].posY) {
					for (int k = super.rankCount - 1; k >= j; k -= 1) {
						swap(ConstantTables.wideBuffer, k, k + 1);
					}
					ConstantTables.wideBuffer[j] = spriteIndex;
					placed = true;
				}
			}
			if (!placed) {
				ConstantTables.wideBuffer[super.rankCount] = spriteIndex;
			}
		}
		super.rankCount += 1;
	}

	private void sortRanking() {
		System.arraycopy(ConstantTables.wideBuffer, 0, ConstantTables.nineBuffer, 0, super.rankCount);
		for (int outer = 0; outer < super.rankCount; outer += 1) {
			for (int inner = 0; inner < super.rankCount; inner += 1) {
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
		if (super.rankCount == 1) {
			ConstantTables.wideBuffer[0] = -999;
			super.rankCount = 0;
		} else {
			boolean found = false;
			for (int j = 0; j < super.rankCount - 1 && !found; j += 1) {
				if (ConstantTables.wideBuffer[j] == spriteIndex) {
					for (int k = j; k < super.rankCount - 1; k += 1) {
						swap(ConstantTables.wideBuffer, k + 1, k);
					}
					found = true;
				}
			}
			ConstantTables.wideBuffer[super.rankCount - 1] = -999;
			super.rankCount -= 1;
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
			int BOUND_SENTINEL_MIN = 32767;
			sprite[15] = ((short) BOUND_SENTINEL_MIN);
			int BOUND_SENTINEL_MAX = -32768;
			sprite[16] = ((short) BOUND_SENTINEL_MAX);
			sprite[17] = ((short) BOUND_SENTINEL_MIN);
			sprite[18] = ((short) BOUND_SENTINEL_MAX);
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
		super.menu.bounds[0] = super.screenWidth;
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
		super.pendingScreen = screen;
		super.state = 9;
		super.timers[3] = System.currentTimeMillis();
		super.soundOn = true;
	}

	private void clearScreen() {
		super.pendingScreen = -1;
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
		super.nextScene = super.menu.stages[2];
	}

	private int slotIndex(int slot) {
		boolean isBonus = false;
		int index;
		if (super.idleTicks == 0) {
			index = (slot + 6) * 3 + ConstantTables.twelveBuffer[ConstantTables.initialSlots[2]] - 1;
		} else {
			index = slot * 3 + ConstantTables.twelveBuffer[ConstantTables.initialSlots[2]] - 1;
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
			drawer.offsetX = ConstantTables.moveDeltas[super.highScore][0] * super.volume;
			drawer.offsetY = ConstantTables.moveDeltas[super.highScore][1] * super.volume;
			super.highScore += 1;
		} else {
			super.musicOn = false;
			drawer.offsetX = 0;
			drawer.offsetY = 0;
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
			drawer.offsetX = ConstantTables.unitDeltas[super.highScore][0] * super.volume;
			drawer.offsetY = ConstantTables.unitDeltas[super.highScore][1] * super.volume;
			super.highScore += 1;
		} else {
			super.musicOn = false;
			drawer.offsetX = 0;
			drawer.offsetY = 0;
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
							onPlayerHit();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].bodySprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						onPlayerHit();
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
							onPlayerHit();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].bodySprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						onPlayerHit();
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
						onPlayerHit();
					}
				} else if (super.idleTicks == 0
						&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
					GameEngine.sprites[index].hurtFlag = true;
					GameEngine.sprites[index].bodySprite = null;
					hit = true;
					super.pressed = false;
					onPlayerHit();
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
							onPlayerHit();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						onPlayerHit();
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
							onPlayerHit();
						}
					} else if (super.idleTicks == 0
							&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
						GameEngine.sprites[index].hurtFlag = true;
						GameEngine.sprites[index].bodySprite = null;
						hit = true;
						super.pressed = false;
						onPlayerHit();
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
						onPlayerHit();
					}
				} else if (super.idleTicks == 0
						&& boundsOverlap(super.tileMap[0], GameEngine.sprites[index].sprite)) {
					GameEngine.sprites[index].hurtFlag = true;
					GameEngine.sprites[index].bodySprite = null;
					hit = true;
					super.pressed = false;
					onPlayerHit();
				}
			}
		}
		return hit;
	}

}
