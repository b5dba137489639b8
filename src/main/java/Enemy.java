/*
 * Models one on-screen enemy or ally and drives it through a state machine that depends on its
 * type, one tick per call. spawn picks a type from cumulative percentage weights and loads speed
 * and health. setup places the unit and stores its sprite. update, or updateAlly for non-hostile
 * units, then advances movement, attack animations and timed attacks, and reaches the static
 * damagePlayer through attackDamage. The unit reads and writes arrays from ConstantTables such as
 * playerBox, beamLine and playerStatus; as interface fields these are static, so every Enemy
 * shares them. spawn sets type and state 1, setup uses type and hostile to place the unit, and
 * update relies on the sprite that setup stores.
 */
import cylalio.mobile.MobileUtil;

public final class Enemy implements ConstantTables {
    /**
     * When false the unit is an ally: spawn then forces type 0 without rolling, and setup starts
     * it at allyStartX instead of one width past the left edge.
     */
    boolean hostile  = true;
    /**
     * Added to posX on each entry tick, and to posY as well for type 7; updateAlly subtracts it
     * instead.
     */
    int     moveSpeed = 0;
    int     health = 0;
    int     type = 0;
    /**
     * In update, 1 is the entry movement, 2 the attack loop and 3 only advances effectTicks; 0
     * after reset and 5, set by types 0 and 3 at maxRight, are not advanced by update.
     */
    int     state = 0;
    int     posY;
    int     posX;
    /**
     * Home position for type 2's return phase, and the target that type 7 stores after each
     * attack.
     */
    int     savedY;
    int     savedX;
    int     height;
    int     width;
    /**
     * Position of the current projectile, set when a shot is launched; type 5 attack 0 steps it 3
     * pixels per tick.
     */
    int     shotX;
    int     shotY;
    int     shotProgress;
    int     shotStep;
    /**
     * 0 means the attack is waiting for its animation or shot to finish. 1 means state 2 was just
     * entered, so the next timeout test passes at once because now minus 1 exceeds any delay. Any
     * other value is the millisecond timestamp of the last resolved attack.
     */
    long    stateTimer;
    boolean wasHit;
    boolean flagR;
    boolean flagS;
    /**
     * Counted on every state-3 tick, and on every unfrozen tick once wasHit is set.
     */
    int     effectTicks = 0;
    boolean hitThisAttack = false;
    /**
     * Used only by type 2: 0 approach, 1 return, 2 pause.
     */
    int     phase = 0;
    /**
     * Only elements [0][0][1] and [0][1][1] are touched here; while entering they shift by
     * moveSpeed with posX, so they travel with the unit.
     */
    int[][][] stuckShotLines = new int[3][2][2];
    public short[] sprite;
    /**
     * In most attack branches a null shotSprite marks the current shot as finished; spawn and
     * reset both clear this initial array.
     */
    public short[] shotSprite = new short[19];
    public short[] secondShotSprite = new short[19];
    public short[] thirdShotSprite = new short[19];
    public short[] hitEffectSprite;
    public short[] freezeSprite;
    /**
     * While true, update skips all movement and attacks. freeze sets it, and the check at the end
     * of update clears it after 8000 ms or once health is 0 or less.
     */
    boolean frozen = false;
    long    frozenSince;
    /**
     * Amount the popups show, set by showDamage, or split three ways by showSplitDamage, and
     * cleared by spawn.
     */
    int shownDamage  = 0;
    /**
     * Up to three popups; columns 0 to 2 hold the start y, the x and the end y. showDamage fills
     * row 0 and showSplitDamage fills all rows; column 3 is not written here.
     */
    int[][] damagePopups = new int[3][4];
    /**
     * Index of the attack that types 5, 6 and 7 run in state 2, rerolled each time an attack
     * resolves.
     */
    int     attackKind = 0;
    /**
     * Direction of the sideways sweep of type 5 attack 0.
     */
    boolean  movingRight   = true;
    /**
     * When true, a finished shot still sets the score but skips damagePlayer; each new launch
     * clears it, so it applies to one shot only.
     */
    boolean  shotBlocked      = false;
    boolean exploded;

    /**
     * Returns the unit to an idle hostile state 0, which no branch of update or updateAlly
     * advances. Unlike spawn, it leaves stats, the other shot slots and most flags as they were.
     */
    public final void reset() {
        this.hostile    = true;
        this.state     = 0;
        this.shotSprite = null;
        this.wasHit            = false;
    }

    /**
     * Clears the per-life flags and sprites, picks a type, loads stats for difficultyLevel and
     * returns the type. level and difficultyLevel index spawnWeights and enemyStats, so values
     * outside those tables throw. Allies return 0 without rolling.
     */
    public final int spawn(int level, int initSpeed, int difficultyLevel, boolean hostile, int forcedType) {
        this.exploded       = false;
        this.shotBlocked      = false;
        this.shotSprite       = null;
        this.secondShotSprite  = null;
        this.thirdShotSprite  = null;
        this.movingRight     = true;
        this.shownDamage = 0;
        this.frozen      = false;
        this.hitEffectSprite  = null;
        this.hitThisAttack  = false;
        this.phase      = 0;
        this.hostile  = hostile;
        this.effectTicks     = 0;
        this.wasHit       = false;
        this.flagR      = false;
        this.flagS      = false;

        {
            // Allies always become type 0 and take that type's speed and health.
            if (!hostile) {
                this.type = 0;
                this.moveSpeed = enemyStats[difficultyLevel][this.type][6];
                this.health = enemyStats[difficultyLevel][this.type][0];
                this.state = 1;
                this.posY = spawnOrigin[0];
                return 0;
            }
        }

        int roll;
        // The weights act as cumulative thresholds over randomInt(100): with weights 40, 30 and
        // 30, a roll below 40 gives type 0, 40 to 69 gives type 1 and 70 to 99 gives type 2. A
        // roll at or above the sum of all eight weights leaves type unchanged.
        for (boolean typeAssigned = false; !typeAssigned; ) {
            roll = MobileUtil.randomInt(100);
            if (roll < spawnWeights[difficultyLevel][level][0]) {
                this.type = 0;
            } else if (roll < spawnWeights[difficultyLevel][level][0] + spawnWeights[difficultyLevel][level][1]) {
                this.type = 1;
            } else if (roll < spawnWeights[difficultyLevel][level][0] + spawnWeights[difficultyLevel][level][1] + spawnWeights[difficultyLevel][level][2]) {
                this.type = 2;
            } else if (roll < spawnWeights[difficultyLevel][level][0] + spawnWeights[difficultyLevel][level][1] + spawnWeights[difficultyLevel][level][2] + spawnWeights[difficultyLevel][level][3]) {
                this.type = 3;
            } else if (roll < spawnWeights[difficultyLevel][level][0] + spawnWeights[difficultyLevel][level][1] + spawnWeights[difficultyLevel][level][2] + spawnWeights[difficultyLevel][level][3] + spawnWeights[difficultyLevel][level][4]) {
                this.type = 4;
            } else if (roll < spawnWeights[difficultyLevel][level][0] + spawnWeights[difficultyLevel][level][1] + spawnWeights[difficultyLevel][level][2] + spawnWeights[difficultyLevel][level][3] + spawnWeights[difficultyLevel][level][4] + spawnWeights[difficultyLevel][level][5]) {
                this.type = 5;
            } else if (roll < spawnWeights[difficultyLevel][level][0] + spawnWeights[difficultyLevel][level][1] + spawnWeights[difficultyLevel][level][2] + spawnWeights[difficultyLevel][level][3] + spawnWeights[difficultyLevel][level][4] + spawnWeights[difficultyLevel][level][5] + spawnWeights[difficultyLevel][level][6]) {
                this.type = 6;
            } else if (roll < spawnWeights[difficultyLevel][level][0] + spawnWeights[difficultyLevel][level][1] + spawnWeights[difficultyLevel][level][2]
                    + spawnWeights[difficultyLevel][level][3] + spawnWeights[difficultyLevel][level][4]
                    + spawnWeights[difficultyLevel][level][5] + spawnWeights[difficultyLevel][level][6] + spawnWeights[difficultyLevel][level][7]) {
                this.type = 7;
            }
            // A forcedType other than -1 replaces the roll outright, even for type 4 beyond the
            // cap below.
            if (forcedType != -1) {
                this.type = forcedType;
                typeAssigned      = true;
            } else {
                // With two type-4 units already counted in enemyCountByType, a rolled 4 is
                // discarded and the loop rolls again; any other result ends the loop.
                if (enemyCountByType[4] >= 2 && this.type == 4) {
                    continue;
                } else {
                    typeAssigned = true;
                }
            }
        }
        if (this.flagS) {
            this.moveSpeed = initSpeed;
        } else {
            this.moveSpeed = enemyStats[difficultyLevel][this.type][6];
        }
        // Column 0 of the stats row gives starting health and column 6 gives speed. State 1 starts
        // the entry movement in update, and posY starts at spawnOrigin[0], which setup overwrites
        // for types 2, 6 and 7.
        this.health = enemyStats[difficultyLevel][this.type][0];
        this.state     = 1;
        this.posY   = spawnOrigin[0];
        return this.type;
    }

    /**
     * Records the unit's size, places it by hostility and type, and stores the sprite that update
     * animates. Call it after spawn, because it reads type and hostile.
     */
    public final void setup(short[] image, int width, int height, int allyStartX) {
        this.width = width;
        this.height = height;

        // Hostile units start one full width left of x 0, so they are off-screen and walk in as
        // update adds moveSpeed.
        if (!this.hostile) {
            this.posX = allyStartX;
        } else {
            this.posX = -width;
        }

        // Type 2 starts in the lower half: with screenSize[1] 320 and height 40, posY is 160 plus
        // randomInt(120).
        if (this.type == 2) {
            this.posY = screenSize[1] / 2 +
                    MobileUtil.randomInt(screenSize[1] / 2 - height);
        } else if (this.type == 6) {
            // Type 6 appears in place rather than walking in, so it also takes a random x from
            // randomInt(screenSize[0] / 4).
            this.posY = screenSize[1] / 2 +
                    MobileUtil.randomInt(screenSize[1] / 4);
            this.posX = MobileUtil.randomInt(screenSize[0] / 4);
        } else if (this.type == 7) {
            // Type 7 enters from the top-left corner, and update then moves it diagonally.
            this.posY = 0;
            this.posX = -width;
        }

        this.sprite = image;
    }

    /**
     * Advances the unit one tick for its type and returns true when an attack resolved on this
     * tick, which is when score is set to 1; type 1's pass-through damage does not set it.
     * maxRight bounds types 0 and 3, and difficultyLevel feeds attackDamage.
     */
    public final boolean update(SpriteSet spriteSet, int maxRight, int difficultyLevel) {
        int score = 0;

        // A frozen unit skips the whole type switch, effectTicks included, so it neither moves nor
        // attacks until the thaw check below clears frozen.
        if (!this.frozen) {
            // Once the unit has been hit, effectTicks also advances on every unfrozen tick,
            // whatever the state.
            if (this.wasHit)
                this.effectTicks++;

            switch (this.type) {
                case 0 :
                case 3 :
                    // Walks until it reaches a boundary, then attacks the player repeatedly.
                    if (this.state == 1) {
                        // Entry step to the right; the stuckShotLines endpoints move by the same
                        // amount so they stay aligned with the unit.
                        this.posX = this.posX + this.moveSpeed;
                        this.stuckShotLines[0][0][1] = this.stuckShotLines[0][0][1] + this.moveSpeed;
                        this.stuckShotLines[0][1][1] = this.stuckShotLines[0][1][1] + this.moveSpeed;

                        // maxRight is tested before limits[1], so where it is the tighter bound
                        // the unit stops there and goes to state 5 instead of attacking. Either
                        // switch waits for the walk animation to finish, and until then posX is
                        // clamped again on each tick.
                        if (this.posX + width > maxRight) {
                            // Reached maxRight: clamp and switch to state 5
                            this.posX = maxRight - this.width;

                            if (SpriteSet.isSpriteFinished(this.sprite)) {
                                this.state = 5;
                                this.sprite = spriteSet.createSpriteSized(
                                        0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                this.stateTimer = 0L;
                            }
                        } else if (this.posX + width > limits[1]) {
                            // Reached the boundary: clamp and start attacking
                            this.posX = limits[1] - this.width;

                            if (SpriteSet.isSpriteFinished(this.sprite)) {
                                this.state = 2;
                                this.sprite = spriteSet.createSpriteSized(
                                        0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                this.stateTimer = 0L;
                            }
                        }
                    } else if (this.state == 2) {
                        // The attack animation is recreated with stateTimer 0, so damage lands
                        // once when it finishes; the timestamp then blocks further hits until 2000
                        // ms have passed and the animation restarts.
                        if (this.sprite != null &&
                                SpriteSet.isSpriteFinished(this.sprite)) {
                            if (this.stateTimer == 0L) {
                                // Damage the player
                                damagePlayer(attackDamage(difficultyLevel));
                                score = 1;
                                this.stateTimer = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - this.stateTimer > 2000L) {
                                // After 2 seconds restart the attack animation
                                this.sprite = spriteSet.createSpriteSized(
                                        0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                this.stateTimer = 0L;
                            }
                        }
                    } else if (this.state == 3) {
                        this.effectTicks++;
                    }
                    break;

                case 1 :
                    // Passes across the screen once, damaging the player on the way,
                    // then switches to state 3.
                    if (this.state == 1) {
                        this.posX = this.posX + this.moveSpeed;
                        this.stuckShotLines[0][0][1] = this.stuckShotLines[0][0][1] + this.moveSpeed;
                        this.stuckShotLines[0][1][1] = this.stuckShotLines[0][1][1] + this.moveSpeed;

                        // With a positive moveSpeed this window is crossed on exactly one tick:
                        // with playerBox[1] 100 and moveSpeed 4, positions 96, 100 and 104 hit
                        // only at 100.
                        if (this.posX >= playerBox[1] &&
                                this.posX < playerBox[1] + this.moveSpeed) {
                            // Crossing the player's position: deal damage once
                            damagePlayer(attackDamage(difficultyLevel));
                        }

                        // Once fully past the right edge the unit goes to state 3, where it only
                        // counts effectTicks.
                        if (this.posX > screenSize[0]) {
                            this.state = 3;
                        }
                    } else if (this.state == 3) {
                        this.effectTicks++;
                    }
                    break;

                case 2 :
                    // Moves to the boundary, then approaches the player, deals damage
                    // and returns to its saved position. phase tracks the approach (0),
                    // the return (1) and the pause (2).
                    if (this.state == 1) {
                        this.posX = this.posX + this.moveSpeed;
                        this.stuckShotLines[0][0][1] = this.stuckShotLines[0][0][1] + this.moveSpeed;
                        this.stuckShotLines[0][1][1] = this.stuckShotLines[0][1][1] + this.moveSpeed;

                        // The home position is saved only after the walk animation ends, so savedX
                        // is the clamped x.
                        if (this.posX + width > limits[1]) {
                            this.posX = limits[1] - this.width;

                            if (SpriteSet.isSpriteFinished(this.sprite)) {
                                this.savedY   = this.posY;
                                this.savedX = this.posX;
                                this.state = 2;
                                this.sprite = spriteSet.createSpriteSized(
                                        0, 0, 12 + this.type, 2, 1, 0, -1, 1, 4);
                                this.stateTimer = 0L;
                            }
                        }
                    } else if (this.state == 2) {
                        if (this.sprite != null) {
                            if (this.phase == 0) {
                                // Phase 0: approach the player's centre
                                int h = playerBox[0] + playerBox[2] / 2;

                                // posY halves its distance to h on each tick and stops at h + 1,
                                // because integer halving of a gap of 1 gives a step of 0. From
                                // 200 with h 100 it goes 150, 125, 113, 107, 104, 102, 101, then
                                // deals damage and moves to phase 1. A unit already at or below h
                                // + 1 deals damage at once.
                                if (this.posY > h + 1) {
                                    this.posY = this.posY - (this.posY - h) / 2;

                                    if (this.posX < playerBox[1])
                                        this.posX = this.posX + this.moveSpeed;
                                } else {
                                    this.phase   = 1;
                                    damagePlayer(attackDamage(difficultyLevel));
                                }
                            } else if (this.phase == 1) {
                                // Phase 1: return to the saved position
                                if (this.posY < this.savedY - 1) {
                                    // Moves back by halving the gap to savedY, stopping within 1
                                    // for the same integer-halving reason, and steps x back toward
                                    // savedX by moveSpeed.
                                    this.posY = this.posY +
                                            (this.savedY - this.posY) / 2;

                                    if (this.posX > this.savedX)
                                        this.posX = this.posX - this.moveSpeed;
                                } else {
                                    this.phase = 2;
                                }
                            } else if (this.phase == 2) {
                                // Phase 2: pause, then start over
                                if (this.stateTimer == 0L) {
                                    // Snaps exactly onto the saved position, which removes the
                                    // leftover 1-pixel gap and any x overshoot from the moveSpeed
                                    // steps. It then reports the attack and starts a 2000 ms
                                    // pause, after which phase 0 restarts with a fresh attack
                                    // animation.
                                    this.posY        = this.savedY;
                                    this.posX      = this.savedX;
                                    score      = 1;
                                    this.stateTimer  = System.currentTimeMillis();
                                    this.sprite = spriteSet.createSpriteSized(
                                            0, 0, 12 + this.type, 0, 2, 0, -1, 1, 4);
                                } else if (System.currentTimeMillis() - this.stateTimer > 2000L) {
                                    this.sprite = spriteSet.createSpriteSized(
                                            0, 0, 12 + this.type, 2, 2, 0, -1, 1, 4);
                                    this.phase       = 0;
                                    this.stateTimer  = 0L;
                                }
                            }
                        }
                    } else if (this.state == 3) {
                        this.effectTicks++;
                    }
                    break;

                case 4 :
                    if (this.state == 1) {
                        this.posX = this.posX + this.moveSpeed;
                        this.stuckShotLines[0][0][1] = this.stuckShotLines[0][0][1] + this.moveSpeed;
                        this.stuckShotLines[0][1][1] = this.stuckShotLines[0][1][1] + this.moveSpeed;

                        // The threshold is redrawn from randomInt(screenSize[0] / 5) on every
                        // tick, so the stopping x is not fixed in advance.
                        if (this.posX > MobileUtil.randomInt(screenSize[0] / 5) &&
                                SpriteSet.isSpriteFinished(this.sprite)) {
                            this.state = 2;
                            this.sprite = spriteSet.createSpriteSized(
                                    0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                            this.shotSprite = spriteSet.createSprite(
                                    0, 0, 20, 0, 1, 0, -1, 1);
                            // With stateTimer 1, the first state-2 check after the animation ends
                            // takes the 2000 ms branch at once. That branch launches a shot from
                            // shotX 0 and shotY playerBox[1] - 20 without dealing damage.
                            this.stateTimer = 1L;
                        }
                    } else if (this.state == 2) {
                        if (this.sprite != null &&
                                SpriteSet.isSpriteFinished(this.sprite)) {
                            // Damage is dealt only once shotSprite is null; until then each tick
                            // checks again, and after damage a new shot and a timestamp are set.
                            if (this.stateTimer == 0L) {
                                if (this.shotSprite == null) {
                                    damagePlayer(attackDamage(difficultyLevel));
                                    score = 1;
                                    this.stateTimer = System.currentTimeMillis();
                                    this.sprite = spriteSet.createSpriteSized(
                                            0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                    this.shotSprite = spriteSet.createSprite(
                                            0, 0, 20, 0, 1, 0, -1, 1);
                                }
                            } else if (System.currentTimeMillis() - this.stateTimer > 2000L) {
                                this.sprite = spriteSet.createSpriteSized(
                                        0, 0, 12 + this.type, 2, 1, 0, -1, 1, 4);
                                this.shotSprite =
                                        spriteSet.createSprite(0, 0, 20, 0, 1, 0, -1, 1);
                                this.stateTimer = 0L;
                                this.shotX = 0;
                                this.shotY = playerBox[1] - 20;
                            }
                        }
                    } else if (this.state == 3) {
                        this.effectTicks++;
                    }
                    break;

                case 5 :
                    // Enters until position 0, then repeats one of three randomly
                    // chosen attacks (attackKind 0..2).
                    if (this.state == 1) {
                        this.posX = this.posX + this.moveSpeed;
                        this.stuckShotLines[0][0][1] = this.stuckShotLines[0][0][1] + this.moveSpeed;
                        this.stuckShotLines[0][1][1] = this.stuckShotLines[0][1][1] + this.moveSpeed;

                        // Passing x 0 clamps the unit flush at 0; entry images 157 to 162 are
                        // unloaded once the entry animation has finished.
                        if (this.posX > 0) {
                            this.posX = 0;

                            if (SpriteSet.isSpriteFinished(this.sprite)) {
                                for (int i = 157; i <= 162; i++)
                                    spriteSet.unloadImage(i);

                                this.state     = 2;
                                // The first attack is rolled here, and because stateTimer is 1,
                                // the timeout branch launches it on the first tick after the new
                                // animation finishes.
                                this.attackKind = MobileUtil.randomInt(3);
                                this.sprite = spriteSet.createSpriteSized(
                                        0, 0, 12 + this.type, 4, 1, 0, -1, 1, 4);
                                this.setType5ShotSprite(this.attackKind, spriteSet);
                                this.stateTimer     = 1L;
                            }
                        }
                    } else if (this.state == 2) {
                        // Each kind follows one cycle: with stateTimer 0 it waits for the shot to
                        // end, then deals damage unless shotBlocked is set, rolls and loads the
                        // next kind, and stamps the time. The 2000 ms branch that then runs
                        // belongs to the newly rolled kind, so each kind's launch code prepares
                        // its own shot.
                        switch (this.attackKind) {
                            case 0 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        if (this.shotSprite != null) {
                                            // Drift sideways back and forth while moving down
                                            if (this.movingRight) {
                                                // The shot sweeps between playerBox[0] -
                                                // pieceSize[2] and playerBox[0] at 3 pixels per
                                                // tick, reversing at each end and clamping any
                                                // overshoot. With playerBox[0] 100 and pieceSize[2]
                                                // 20 it goes 80, 83, up to 98, then 100, and back
                                                // down to 80.
                                                if (this.shotX >= playerBox[0])
                                                    this.movingRight = false;
                                            } else if (this.shotX <= playerBox[0] - pieceSize[2])
                                                this.movingRight = true;

                                            if (this.movingRight) {
                                                this.shotX = this.shotX + 3;

                                                if (this.shotX > playerBox[0])
                                                    this.shotX = playerBox[0];
                                            } else {
                                                this.shotX = this.shotX - 3;

                                                if (this.shotX < playerBox[0] - pieceSize[2])
                                                    this.shotX = playerBox[0] - pieceSize[2];
                                            }

                                            this.shotY = this.shotY + 3;

                                            // The shot counts as finished when element 18 of
                                            // shotSprite exceeds playerBox[1].
                                            if (this.shotSprite[18] > playerBox[1])
                                                this.shotSprite = null;
                                        }

                                        // The next kind is rolled and its sprite loaded before the
                                        // timestamp is taken, so the following 2000 ms branch
                                        // launches that kind's shot.
                                        if (this.shotSprite == null) {
                                            this.attackKind = MobileUtil.randomInt(3);
                                            this.setType5ShotSprite(this.attackKind, spriteSet);

                                            if (!this.shotBlocked) {
                                                damagePlayer(attackDamage(difficultyLevel));
                                            }
                                            score = 1;

                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite =
                                                    spriteSet.createSpriteSized(
                                                            0, 0, 12 + this.type, 4, 1, 0, -1, 1, 4);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 2000L) {
                                        this.sprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                        // Launch of kind 0: the shot starts at the left end of the
                                        // sweep range, just below the unit's right edge measured
                                        // by pieceSize[1].
                                        this.shotSprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 20, 16, 2, 0, -1, 1, 4);
                                        this.stateTimer = 0L;
                                        this.shotX     = playerBox[0] - pieceSize[2];
                                        this.shotY     = this.posX +
                                                this.width - pieceSize[1];
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;

                            case 1 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        if (this.shotSprite == null) {
                                            // Kind 1 has no motion code here. It resolves only
                                            // once shotSprite is null, and then unloads images 151
                                            // to 154 and 181 before dealing damage.
                                            for (int i = 151; i <= 154; i++) {
                                                spriteSet.unloadImage(i);
                                            }

                                            spriteSet.unloadImage(181);

                                            if (!this.shotBlocked) {
                                                damagePlayer(attackDamage(difficultyLevel));
                                            }
                                            score = 1;

                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite =
                                                    spriteSet.createSpriteSized(
                                                            0, 0, 12 + this.type, 4, 1, 0, -1, 1, 4);
                                            this.attackKind = MobileUtil.randomInt(3);
                                            this.setType5ShotSprite(this.attackKind, spriteSet);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 2000L) {
                                        this.sprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 12 + this.type, 2, 1, 0, -1, 1, 4);
                                        this.shotSprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 20, 17, 2, 0, -1, 1, 4);
                                        this.stateTimer = 0L;
                                        this.shotX     = playerBox[0];
                                        this.shotY     = this.posX +
                                                this.width;
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;

                            case 2 :
                                // Move beamLine[3] down until it reaches the player
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        if (this.shotSprite != null) {
                                            // Kind 2 extends the shared beamLine downward 3 pixels
                                            // per tick. beamLine[3] is set to posX + width at
                                            // launch, so starting from 40 with playerBox[1] 100,
                                            // the shot ends after 20 ticks.
                                            beamLine[3] = beamLine[3] + 3;

                                            if (beamLine[3] >= playerBox[1])
                                                this.shotSprite = null;
                                        }

                                        if (this.shotSprite == null) {
                                            if (!this.shotBlocked) {
                                                damagePlayer(attackDamage(difficultyLevel));
                                            }
                                            score = 1;

                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite =
                                                    spriteSet.createSpriteSized(
                                                            0, 0, 12 + this.type, 4, 1, 0, -1, 1, 4);
                                            this.attackKind = MobileUtil.randomInt(3);
                                            this.setType5ShotSprite(this.attackKind, spriteSet);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 2000L) {
                                        this.sprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 12 + this.type, 3, 1, 0, -1, 1, 4);
                                        this.shotSprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 20, 2, 2, 0, -1, 1, 4);
                                        this.stateTimer = 0L;
                                        // beamLine is a shared ConstantTables array, so these
                                        // writes are seen by every reader of it, not only by this
                                        // unit.
                                        this.shotX     = beamLine[0];
                                        this.shotY     = beamLine[1];
                                        beamLine[2] = playerBox[0];
                                        beamLine[3] = this.posX + this.width;
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;
                        }
                    } else if (this.state == 3)
                        this.effectTicks++;
                    break;

                case 6 :
                    // Appears in place, then repeats one of three randomly chosen
                    // attacks. After each attack (3-second timeout) it moves to a
                    // new random position.
                    if (this.state == 1) {
                        // Type 6 does not move in; it waits for its appear animation, then enters
                        // state 2 with attack 2 already loaded.
                        if (SpriteSet.isSpriteFinished(this.sprite)) {
                            this.state     = 2;
                            this.attackKind = 2;
                            this.setShotSprite(this.attackKind, spriteSet);
                            // With stateTimer 1 the first 3000 ms check passes at once, and the
                            // stateTimer != 1 test skips the reposition, so the first attack
                            // starts where setup placed the unit.
                            this.stateTimer     = 1L;
                        }
                    } else if (this.state == 2) {
                        switch (this.attackKind) {
                            case 0 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        // Each kind resolves once its shot is null: it unloads
                                        // that kind's image (127, 131 or 123), rolls and loads the
                                        // next kind, deals damage unless blocked, and stamps the
                                        // time.
                                        if (this.shotSprite == null) {
                                            spriteSet.unloadImage(127);
                                            this.attackKind = MobileUtil.randomInt(3);
                                            this.setShotSprite(this.attackKind, spriteSet);

                                            if (!this.shotBlocked) {
                                                damagePlayer(attackDamage(difficultyLevel));
                                            }
                                            score = 1;

                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite =
                                                    spriteSet.createSpriteSized(
                                                            0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 3000L) {
                                        // After 3000 ms the unit jumps to a random spot, with y
                                        // from spawnOrigin[0] plus randomInt(screenSize[1] / 2)
                                        // and x from randomInt(screenSize[0] / 2), before
                                        // launching the next shot.
                                        if (this.stateTimer != 1L) {
                                            this.posY = spawnOrigin[0] +
                                                    MobileUtil.randomInt(screenSize[1] / 2);
                                            this.posX = MobileUtil.randomInt(screenSize[0] / 2);
                                        }

                                        this.sprite = spriteSet.createSpriteSized(
                                                0, 0, 12 + this.type, 2, 1, 0, -1, 1, 4);
                                        this.shotSprite = spriteSet.createSprite(
                                                0, 0, 20, 3, 2, 0, -1, 1);
                                        this.stateTimer = 0L;
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;

                            case 1 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        if (this.shotSprite == null) {
                                            spriteSet.unloadImage(131);
                                            this.attackKind = MobileUtil.randomInt(3);
                                            this.setShotSprite(this.attackKind, spriteSet);

                                            if (!this.shotBlocked) {
                                                damagePlayer(attackDamage(difficultyLevel));
                                            }
                                            score = 1;

                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite =
                                                    spriteSet.createSpriteSized(
                                                            0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 3000L) {
                                        if (this.stateTimer != 1L) {
                                            this.posY = spawnOrigin[0] +
                                                    MobileUtil.randomInt(screenSize[1] / 2);
                                            this.posX = MobileUtil.randomInt(screenSize[0] / 2);
                                        }

                                        this.sprite = spriteSet.createSpriteSized(
                                                0, 0, 12 + this.type, 2, 1, 0, -1, 1, 4);
                                        this.shotSprite = spriteSet.createSprite(
                                                0, 0, 20, 5, 2, 0, -1, 1);
                                        this.stateTimer = 0L;
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;

                            case 2 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        if (this.shotSprite == null) {
                                            spriteSet.unloadImage(123);
                                            this.attackKind = MobileUtil.randomInt(3);
                                            this.setShotSprite(this.attackKind, spriteSet);

                                            if (!this.shotBlocked) {
                                                damagePlayer(attackDamage(difficultyLevel));
                                            }
                                            score = 1;

                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite =
                                                    spriteSet.createSpriteSized(
                                                            0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 3000L) {
                                        if (this.stateTimer != 1L) {
                                            this.posY = spawnOrigin[0] +
                                                    MobileUtil.randomInt(screenSize[1] / 2);
                                            this.posX = MobileUtil.randomInt(screenSize[0] / 2);
                                        }

                                        this.sprite = spriteSet.createSpriteSized(
                                                0, 0, 12 + this.type, 2, 1, 0, -1, 1, 4);
                                        this.shotSprite = spriteSet.createSprite(
                                                0, 0, 20, 9, 2, 0, -1, 1);
                                        this.stateTimer = 0L;
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;
                        }
                    } else if (this.state == 3)
                        this.effectTicks++;
                    break;

                case 7 :
                    // Moves diagonally until it reaches the middle of the screen,
                    // then repeats randomly chosen attacks.
                    if (this.state == 1) {
                        // Type 7 moves diagonally by adding moveSpeed to both coordinates; there
                        // is no clamp, so it stops wherever the test below first passes.
                        this.posX = this.posX + this.moveSpeed;
                        this.posY = this.posY + this.moveSpeed;
                        this.stuckShotLines[0][0][1] = this.stuckShotLines[0][0][1] + this.moveSpeed;
                        this.stuckShotLines[0][1][1] = this.stuckShotLines[0][1][1] + this.moveSpeed;

                        // Entry ends once the unit is right of x 0 and at least halfway down; with
                        // screenSize[1] 320 that means posY 160 or more.
                        if (this.posX > 0 && this.posY >= screenSize[1] / 2) {
                            this.state     = 2;
                            this.attackKind = MobileUtil.randomInt(2);
                            // The first shot is loaded with setShotSprite, but with stateTimer 1
                            // the first timeout branch runs at once and reloads the shots through
                            // setType7ShotSprites.
                            this.setShotSprite(this.attackKind, spriteSet);
                            this.stateTimer     = 1L;
                        }
                    } else if (this.state == 2) {
                        switch (this.attackKind) {
                            case 0 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        // Kind 0 fires three shots at once and resolves only when
                                        // the third slot is null; shotSprite and secondShotSprite
                                        // are not checked.
                                        if (this.thirdShotSprite == null) {
                                            this.attackKind = MobileUtil.randomInt(2);
                                            this.setType7ShotSprites(this.attackKind, spriteSet);
                                            damagePlayer(attackDamage(difficultyLevel));
                                            score = 1;
                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite = spriteSet.createSpriteSized(
                                                    0, 0, 12 + this.type, 0, 2, 0, -1, 1, 4);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 3000L) {
                                        // Pick a new random saved position
                                        this.savedY     = spawnOrigin[0] +
                                                MobileUtil.randomInt(screenSize[1] / 2);
                                        // After 3000 ms a new random target is stored in savedY
                                        // and savedX while posY and posX stay where they are, and
                                        // the triple shot is reloaded.
                                        this.savedX   = MobileUtil.randomInt(screenSize[0] / 2);
                                        this.sprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 12 + this.type, 4, 2, 0, -1, 1, 4);
                                        this.setType7ShotSprites(this.attackKind, spriteSet);
                                        this.stateTimer     = 0L;
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;

                            case 1 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        // Kind 1 resolves once shotSprite is null: it unloads
                                        // images 183 and 185, picks a random savedY and savedX and
                                        // sets the score without calling damagePlayer. The next
                                        // kind's shot is loaded only in the timeout branch.
                                        if (this.shotSprite == null) {
                                            spriteSet.unloadImage(183);
                                            spriteSet.unloadImage(185);
                                            this.attackKind = MobileUtil.randomInt(2);
                                            this.savedY     = spawnOrigin[0] +
                                                    MobileUtil.randomInt(screenSize[1] / 2);
                                            this.savedX   = MobileUtil.randomInt(screenSize[0] / 2);
                                            score = 1;
                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite =
                                                    spriteSet.createSpriteSized(
                                                            0, 0, 12 + this.type, 0, 2, 0, -1, 1, 4);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 3000L) {
                                        // Aim at the player's position
                                        this.savedY     = spawnOrigin[0] + targetOffset[0];
                                        // The timeout aims at the player: savedY from
                                        // spawnOrigin[0] and savedX from playerBox[1], each
                                        // shifted by targetOffset.
                                        this.savedX   = playerBox[1] + targetOffset[1];
                                        this.setType7ShotSprites(this.attackKind, spriteSet);
                                        this.stateTimer     = 0L;
                                        this.sprite =
                                                spriteSet.createSpriteSized(
                                                        0, 0, 12 + this.type, 4, 2, 0, -1, 1, 4);
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;

                            case 2 :
                                if (this.sprite != null &&
                                        SpriteSet.isSpriteFinished(this.sprite)) {
                                    if (this.stateTimer == 0L) {
                                        if (this.shotSprite == null) {
                                            // This kind rolls from randomInt(3) and loads through
                                            // setShotSprite, whereas kinds 0 and 1 roll from
                                            // randomInt(2).
                                            this.attackKind = MobileUtil.randomInt(3);
                                            this.setShotSprite(this.attackKind, spriteSet);
                                            damagePlayer(attackDamage(difficultyLevel));
                                            score = 1;
                                            this.stateTimer = System.currentTimeMillis();
                                            this.sprite = spriteSet.createSpriteSized(
                                                    0, 0, 12 + this.type, 1, 1, 0, -1, 1, 4);
                                        }
                                    } else if (System.currentTimeMillis() - this.stateTimer > 3000L) {
                                        if (this.stateTimer != 1L) {
                                            this.posY = spawnOrigin[0] +
                                                    MobileUtil.randomInt(screenSize[1] / 2);
                                            this.posX = MobileUtil.randomInt(screenSize[0] / 2);
                                        }

                                        this.sprite = spriteSet.createSpriteSized(
                                                0, 0, 12 + this.type, 2, 1, 0, -1, 1, 4);
                                        this.shotSprite = spriteSet.createSprite(
                                                0, 0, 20, 9, 2, 0, -1, 1);
                                        this.stateTimer = 0L;
                                        this.shotBlocked     = false;
                                    }
                                }
                                break;
                        }
                    } else if (this.state == 3)
                        this.effectTicks++;
                    break;
            }
        }
        // Dying: clear the flag after 8000 ms or once health is gone

        {
            // The thaw check runs on every call, frozen or not. A unit frozen at t 1000 thaws on
            // the first update at t 9001 or later, or sooner once health falls to 0 or below.
            if (this.frozen && (System.currentTimeMillis() - this.frozenSince > 8000L ||
                    this.health <= 0)) {
                this.frozen = false;
            }
        }
        // score is local, so true reports only an attack resolved on this very tick.
        return score == 1;
    }

    /**
     * Moves an ally left by moveSpeed each tick in state 1 and always returns false, so ally ticks
     * never report an attack. Half the screen width is checked first, so a stopX below it has no
     * effect: with screenSize[0] 240 and stopX 100 the ally stops at 120.
     */
    public final boolean updateAlly(SpriteSet spriteSet, int stopX) {
        if (this.state == 1) {
            this.posX = this.posX - this.moveSpeed;

            if (this.posX < screenSize[0] / 2) {
                this.posX = screenSize[0] / 2;
                // The sprite is recreated only while its element 3 differs from 3, so a clamped
                // tick does not rebuild it each time.
                if (this.sprite[3] != 3)
                    this.sprite = spriteSet.createSpriteSized(0, 0, 11, 3, 1, 0, -1, 1, 4);
            } else if (this.posX < stopX) {
                this.posX = stopX;
                if (this.sprite[3] != 3)
                    this.sprite = spriteSet.createSpriteSized(0, 0, 11, 3, 1, 0, -1, 1, 4);
            }
        } else if (this.state == 3)
            this.effectTicks++;
        return false;
    }

    /**
     * Starts the 8000 ms timer checked at the end of update; calling it while already frozen
     * restarts the timer.
     */
    public final void freeze() {
        this.frozen      = true;
        this.frozenSince  = System.currentTimeMillis();
    }

    /**
     * Marks the unit as hit in this attack and queues one popup in row 0, at the unit's horizontal
     * centre, moving from posY + height to 30 pixels beyond it.
     */
    public final void showDamage(int baseFrame) {
        this.hitThisAttack           = true;
        this.shownDamage         = baseFrame;
        this.damagePopups[0][0]    = this.posY + this.height;
        this.damagePopups[0][1]    = this.posX + this.width / 2;
        this.damagePopups[0][2]    = this.posY + this.height + 30;
    }

    /**
     * Splits the shown amount into three shares by integer division, so 10 gives 3 per popup and
     * the remainder of 1 is dropped. All three rows start at the same spot and travel 50 pixels.
     */
    public final void showSplitDamage(int baseFrame) {
        this.hitThisAttack = true;
        this.shownDamage = baseFrame / 3;
        for (int i = 0; i < 3; i++) {
            this.damagePopups[i][0] = this.posY + this.height;
            this.damagePopups[i][1] = this.posX + this.width / 2;
            this.damagePopups[i][2] = this.posY + this.height + 50;
        }
    }

    /**
     * Static, so it touches only the shared player arrays: it lowers playerStatus[0] by damage,
     * stores the negated amount in playerStatus[3] and places the player's damage popup from
     * playerBox.
     */
    public static void damagePlayer(int damage) {
        // While powerUpActive[2] is set nothing changes, not even the popup.
        if (!ConstantTables.powerUpActive[2]) {
            // Damage is at least 1, so a zero from attackDamage still costs one point.
            if (damage <= 0) damage = 1;
            playerStatus[0] = playerStatus[0] - damage;
            playerStatus[3] = -damage;
            damagePopupPos[0] = ConstantTables.playerBox[0] + ConstantTables.playerBox[2];
            damagePopupPos[1] = ConstantTables.playerBox[1];
            damagePopupPos[2] = damagePopupPos[0] + 30;
            // Health is floored at 0: with 2 left and damage 5 it becomes -3 and is reset to 0,
            // while playerStatus[3] still holds -5.
            if (playerStatus[0] < 0)
                playerStatus[0] = 0;
        }
    }

    /**
     * Loads the single shot sprite for type 5 kinds 0 to 2; any other value leaves shotSprite
     * unchanged.
     */
    private void setType5ShotSprite(int attackType, SpriteSet spriteSet) {
        switch (attackType) {
            case 0 :
                this.shotSprite =
                        spriteSet.createSpriteSized(0, 0, 20, 16, 2, 0, -1, 1, 4);
                break;

            case 1 :
                this.shotSprite =
                        spriteSet.createSpriteSized(0, 0, 20, 17, 2, 0, -1, 1, 4);
                break;

            case 2 :
                this.shotSprite =
                        spriteSet.createSpriteSized(0, 0, 20, 2, 2, 0, -1, 1, 4);
                break;
        }
    }

    /**
     * Loads the single shot for kinds 0 to 2 of types 6 and 7; any other value leaves shotSprite
     * unchanged.
     */
    private void setShotSprite(int attackType, SpriteSet spriteSet) {
        switch (attackType) {
            case 0 :
                this.shotSprite =
                        spriteSet.createSprite(0, 0, 20, 3, 2, 0, -1, 1);
                break;

            case 1 :
                this.shotSprite =
                        spriteSet.createSprite(0, 0, 20, 5, 2, 0, -1, 1);
                break;

            case 2 :
                this.shotSprite =
                        spriteSet.createSprite(0, 0, 20, 9, 2, 0, -1, 1);
                break;
        }
    }

    /**
     * Kind 0 fills all three shot slots with identical sprites, which is why type 7 kind 0 waits
     * on thirdShotSprite. Kinds 1 and 2 set only shotSprite and leave the other two slots as they
     * were.
     */
    private void setType7ShotSprites(int attackType, SpriteSet spriteSet) {
        switch (attackType) {
            case 0 :
                this.shotSprite = spriteSet.createSprite(
                        0, 0, 20, 3, 2, 0, -1, 1);
                this.secondShotSprite = spriteSet.createSprite(
                        0, 0, 20, 3, 2, 0, -1, 1);
                this.thirdShotSprite = spriteSet.createSprite(
                        0, 0, 20, 3, 2, 0, -1, 1);
                break;

            case 1 :
                this.shotSprite = spriteSet.createSprite(
                        0, 0, 20, 18, 2, 0, -1, 1);
                break;

            case 2 :
                this.shotSprite = spriteSet.createSprite(
                        0, 0, 20, 9, 2, 0, -1, 1);
                break;
        }
    }

    /**
     * Multiplies column 3 of this type's stats row by 3 and subtracts playerStats[2], with a floor
     * of 0. A value of 4 against 5 gives 7, while 1 against 5 gives -2, which becomes 0 here and
     * then 1 in damagePlayer.
     */
    public final int attackDamage(int difficultyLevel) {
        int score;
        if ((score = ConstantTables.enemyStats[difficultyLevel][type][3] * 3 - ConstantTables.playerStats[2]) < 0)
            score = 0;
        return score;
    }
}
