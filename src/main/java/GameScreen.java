/*
 * Runs a side-view action game on the MIDP canvas: the loading sequence, the menus, options, help,
 * shop, story and character screens, the fight itself, the finale and the high-score tables. Its
 * public entry points are init, update, render, keyPressed, keyReleased and resume. The integer
 * currentScreen picks which painter and key handler run. Inside screen 5 the byte `state` picks a
 * sub-screen: 0 is play, 1 and 2 are the win and lose cards, 4 the stage card, 6 the shop, 9 a
 * one-second hand-over card, 16 the finale, 21 character select and 34 the scores. updateFrame
 * moves the game logic on, and drawScene both paints and advances many animations. They share the
 * GameEngine fields and the static ConstantTables arrays, and setting unloadImagesPending makes
 * the next render free cached images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import cylalio.mobile.MobileUtil;
import cylalio.mobile.Preferences;
import cylalio.mobile.nokia.n6280.GameCanvasBase;

/**
 * All per-match state lives in inherited GameEngine fields or in static ConstantTables arrays, so
 * level, items and scores survive from one screen to the next until startLevel or resetGame resets
 * them.
 */
public final class GameScreen extends GameEngine implements ConstantTables {
    /**
     * Sprite, frame and string loader created during init at the 0 percent step. Every
     * createSprite, getFrame and draw call goes through it, so none of the game code may run
     * before init has reached that step.
     */
    SpriteSet drawer;
    /**
     * Each curve row is one point: row 0 is where the arrow leaves, row 1 where it aims, row 2 the
     * control point chosen by findControlX, and row 3 the current point that CurveDrawer.evaluate
     * writes for a given progress.
     */
    int[][] arrowCurve = new int[4][2];
    /**
     * Extra curves for the three-arrow volley of bow slot 2. They are set up alongside arrowCurve
     * in activate and evaluated with the same arrowProgress.
     */
    int[][] secondArrowCurve = new int[4][2];
    int[][] thirdArrowCurve = new int[4][2];
    /**
     * Per-arrow line ends for arrows 0 to 2. A shot is drawn as a line from its tip to its tail,
     * and arrowTipX[0] == 0 means no step has run since launch.
     */
    int[] arrowTipX = new int[3];
    int[] arrowTipY = new int[3];
    int[] arrowTailX = new int[3];
    int[] arrowTailY = new int[3];
    /**
     * Curve sub-steps taken per frame by bow shots, or progress added per frame for lobbed shots.
     * activate leaves it at 1 for single arrows, and updateFrame raises that to 10 after the first
     * frame.
     */
    int arrowSpeed;
    /**
     * Position along the current arrow curve in percent, from 0 to 100. The value 100 marks a shot
     * that travelled its whole path.
     */
    int arrowProgress;
    /**
     * Frames counted in the current speed-measuring window. The value -1 asks updateFrame to open
     * a new window at once.
     */
    int fpsFrameCount;
    /**
     * True while frames are being counted for the frame-delay adjustment at the end of
     * updateFrame.
     */
    boolean fpsMeasuring;
    boolean flagCh;
    int imageCount;
    boolean colorVariantsEnabled = false;
    boolean buildColorVariants = false;
    int pngBufferSize = 32768;
    /**
     * Percent shown by drawProgress on the loading screen. setLoadProgress sets it and repaints.
     */
    int loadPercent;

    public GameScreen(MIDlet midlet) {
        super(midlet);
        // Filled by spawnParticles on every burst and handed to each new ParticleEmitter, so it
        // must exist before the first hit lands.
        emitterParams = new int[3];
    }

    /**
     * Advances one frame of game logic for currentScreen 5 and then calls flushGraphics to paint.
     * Timing reads System.currentTimeMillis against the timers array rather than counting frames,
     * so slow frames do not stretch level time, energy regeneration or power-up duration.
     */
    private void updateFrame() {
        // While paused or while the power-up card is up, nothing moves. The frame is still flushed
        // so that the pause screen or the card keeps drawing, and drawPowerUpCard's own two-second
        // check is what ends the card.
        if (super.gamePaused || super.itemCardShown) {
            flushGraphics();
            return;
        }
        // Blink counter that wraps once it exceeds two seconds of frames. At 10 frames per second
        // it resets on reaching 21. render also increments it to derive blinkOn.
        super.blinkTicks++;
        if (super.blinkTicks > 2 * super.framesPerSecond)
            super.blinkTicks = 0;
        // Only the states listed below have per-frame logic. Any other state, such as the shop or
        // the scores, just flushes and is driven entirely by drawScene and handleGameKey.
        switch (super.state) {
            case 0 : {
                if (flagCh)
                    flagCh = false;
                // The six skill-slot flags are refreshed only while no attack runs, so during an
                // attack they keep the values they had before its cost was paid. A slot is
                // affordable when energy (playerStatus[1]) reaches the cost in field 4 of its item
                // record, or at any energy while powerUpActive[0] makes skills free.
                if (!super.attacking) {
                    for (int k = 0; k < 6; k++)
                        if (playerStatus[1] >= itemRecords[slotIndex(k)][4] || powerUpActive[0])
                            super.skillAffordable[k] = true;
                        else
                            super.skillAffordable[k] = false;

                }
                // If the selected slot can no longer be paid for, the selection falls back to slot
                // 0. drawHud draws the cursor from playerStatus[2], and FIRE activates that slot.
                if (!super.skillAffordable[playerStatus[2]])
                    playerStatus[2] = 0;
                // An item dropped by startItemDrop flies along itemFlightCurve. Each frame the
                // point is evaluated into row 3 for drawHud and progress grows by itemFlightStep.
                // With the step of 5 the flight reaches 100 on its 20th frame and lands on the
                // next one.
                if (super.itemFlying) {
                    CurveDrawer.evaluate(super.itemFlightCurve, super.itemFlightProgress);
                    if (super.itemFlightProgress < 100)
                        super.itemFlightProgress += super.itemFlightStep;
                    else {
                        super.itemFlying = false;
                        // The landed item becomes the held power-up shown by drawHud and used by
                        // usePowerUp, which treats the value 8 as a random pick among the others.
                        super.heldPowerUp = MobileUtil.randomInt(8) + 1;
                        // The first time each kind is collected, a two-second explanation card is
                        // shown. timers[2] stamps its start, and drawPowerUpCard later adds the
                        // card's duration to timers[3] so the level clock does not run meanwhile.
                        if (!super.powerUpSeen[super.heldPowerUp - 1]) {
                            super.timers[2] = System.currentTimeMillis();
                            super.itemCardShown = true;
                        }
                    }
                }
                // All three timed power-ups from usePowerUp share timers[8] as their start time.
                if (powerUpActive[0] || powerUpActive[1] || powerUpActive[2]) {
                    // On every frame that falls in the later 250 ms of each 500 ms window since
                    // activation, the colour variant is toggled, so the player flickers for half
                    // of each window. Power-up 2 flickers between variants 0 and 1, and power-up 1
                    // between 0 and 3.
                    if (powerUpActive[2] && (System.currentTimeMillis() - super.timers[8]) % 500 > 250)
                        super.colorVariant = super.colorVariant == 0 ? 1 : 0;
                    else
                    if (powerUpActive[1] && (System.currentTimeMillis() - super.timers[8]) % 500 > 250)
                        super.colorVariant = super.colorVariant == 0 ? 3 : 0;
                    // Each timed power-up lasts 30 seconds from its activation. When that time is
                    // up all three flags are cleared together and the normal colour is restored.
                    if (System.currentTimeMillis() - super.timers[8] > 30000L) {
                        for (int l = 0; l < 3; l++)
                            powerUpActive[l] = false;

                        super.colorVariant = 0;
                    }
                }
                // Energy regenerates in steps every 3 seconds by playerStats[5], capped at 100.
                // For example, a regeneration of 7 at 96 energy gives 103, which is clamped to
                // 100. The timer restarts from now, so any extra time beyond the 3 seconds is
                // lost.
                if (System.currentTimeMillis() - super.timers[6] > 3000L) {
                    playerStatus[1] += playerStats[5];
                    playerStatus[1] = playerStatus[1] > 100 ? 100 : playerStatus[1];
                    super.timers[6] = System.currentTimeMillis();
                }
                // A running shake takes priority over a pulse. Each step of either sleeps the
                // calling thread (200 or 100 ms in stepShake and stepPulse), so these frames last
                // longer.
                if (super.shaking)
                    stepShake();
                else
                if (super.pulsing)
                    stepPulse();
                // A count of -1 opens a measuring window at once, starting from now.
                if (fpsFrameCount == -1) {
                    super.timers[5] = System.currentTimeMillis();
                    fpsMeasuring = true;
                    fpsFrameCount = 0;
                }
                // Frames are counted while a window is open. Otherwise a new window opens 10
                // seconds after the last adjustment. The adjustment itself happens after
                // flushGraphics at the end of this method.
                if (fpsMeasuring)
                    fpsFrameCount++;
                else
                if (System.currentTimeMillis() - super.timers[5] >= 10000L) {
                    super.timers[5] = System.currentTimeMillis();
                    fpsMeasuring = true;
                }
                // Attack logic runs before spawning and enemy movement, so a hit this frame is
                // judged against the enemy positions from the previous frame.
                if (super.attacking)
                    switch (super.character) {
                        case 0:
                            switch (super.attackSlot) {
                                case 0:
                                    // computeBounds returns false when the shot's current frame
                                    // carries no hit-box child (tag 17) at offset 2, so no enemy
                                    // is tested on that frame.
                                    if (computeBounds(super.bladeShots[0], 2)) {
                                        // The loop also stops as soon as a blocked-shot check
                                        // below clears attacking, so no further enemy is hit after
                                        // a block.
                                        for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                            if (enemies[i].state != 0 && enemies[i].state != 3 && !enemies[i].hitThisAttack) {
                                                computeBounds(enemies[i].sprite, 1);
                                                // A hit sets wasHit, which makes drawScene show the
                                                // damage popups and the emitter. hitUnitPhysical
                                                // deals the damage, and spawnParticles fills the
                                                // enemy's own emitter slot. flagR picks lane 6
                                                // (particle speed 80) instead of lane 3 (speed 50).
                                                if (boundsOverlap(super.bladeShots[0], enemies[i].sprite)) {
                                                    enemies[i].wasHit = true;
                                                    hitUnitPhysical(i);
                                                    if (enemies[i].flagR)
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                    else
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                }
                                                // The three blocked-shot checks run for every live
                                                // enemy, overlapping or not, because they test the
                                                // blade against the enemy's projectile or attack
                                                // pose rather than its body. Each check applies only
                                                // to its own enemy type.
                                                checkCollisionType5(i);
                                                checkCollisionType6(i);
                                                checkCollisionType7(i);
                                            }

                                    }
                                    // The melee swing ends with its animation. clearMarks lets the
                                    // next attack hit the same enemies again.
                                    if (SpriteSet.isSpriteFinished(super.bladeShots[0])) {
                                        super.attacking = false;
                                        clearMarks();
                                    }
                                    break;
                                // Slot 1 is a projectile that drawScene moves from the right edge
                                // toward aimColumnX. Every enemy it overlaps takes damage, and
                                // living enemies that are not yet frozen are also frozen.
                                case 1:
                                    if (computeBounds(super.bladeShots[0], 1)) {
                                        for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                            if (enemies[i].state != 0 && enemies[i].state != 3 && !enemies[i].hitThisAttack) {
                                                checkCollisionType5(i);
                                                computeBounds(enemies[i].sprite, 1);
                                                if (boundsOverlap(super.bladeShots[0], enemies[i].sprite)) {
                                                    enemies[i].wasHit = true;
                                                    hitUnitPhysical(i);
                                                    // Only enemies still alive and not frozen get the
                                                    // ice overlay (sequence 8 of set 20) and the call to
                                                    // freeze.
                                                    if (!enemies[i].frozen && enemies[i].health > 0) {
                                                        enemies[i].freezeSprite = drawer.createSprite(enemies[i].posY, enemies[i].posX, 20, 8, 1, 0, -1, 1);
                                                        enemies[i].freeze();
                                                    }
                                                    if (enemies[i].flagR)
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                    else
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                }
                                            }

                                    }
                                    // Arrival is detected by exact equality of the first
                                    // coordinate. stepToward in drawScene snaps onto the target
                                    // when the next step would pass it, so the equality is
                                    // reached.
                                    if (bladeShotPositions[0][0][0] == bladeShotPositions[0][1][0]) {
                                        // On arrival a burst replaces the shot. impactBurstShown
                                        // makes drawScene run emitter slot 11 for impactBurstTicks
                                        // frames, which is half a second of frames. The particles
                                        // cover a 45 by 33 region at the target with lane 10, a
                                        // speed of 120.
                                        super.impactBurstShown = true;
                                        super.bladeShots[0] = null;
                                        spawnParticles(11, 45, 33, bladeShotPositions[0][1][0], bladeShotPositions[0][1][1], 10, 1);
                                        clearMarks();
                                        super.attacking = false;
                                        unloadAttackImages();
                                        super.impactBurstTicks = super.framesPerSecond / 2;
                                    }
                                    break;
                                // Slot 2 behaves like slot 1 without the freeze. On arrival it
                                // swaps the shot for a sequence-7 sprite at the target, and
                                // drawScene draws that sprite during the burst.
                                case 2:
                                    if (computeBounds(super.bladeShots[0], 1)) {
                                        for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                            if (enemies[i].state != 0 && enemies[i].state != 3 && !enemies[i].hitThisAttack) {
                                                checkCollisionType5(i);
                                                computeBounds(enemies[i].sprite, 1);
                                                if (boundsOverlap(super.bladeShots[0], enemies[i].sprite)) {
                                                    enemies[i].wasHit = true;
                                                    hitUnitPhysical(i);
                                                    if (enemies[i].flagR)
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                    else
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                }
                                            }

                                    }
                                    if (bladeShotPositions[0][0][0] == bladeShotPositions[0][1][0]) {
                                        super.impactBurstShown = true;
                                        super.bladeShots[0] = drawer.createSpriteSized(bladeShotPositions[0][1][0], bladeShotPositions[0][1][1], 20, 7, 1, 0, -1, 1, 4);
                                        spawnParticles(11, 45, 33, bladeShotPositions[0][1][0], bladeShotPositions[0][1][1], 10, 1);
                                        clearMarks();
                                        super.attacking = false;
                                        unloadAttackImages();
                                        super.impactBurstTicks = super.framesPerSecond / 2;
                                    }
                                    break;
                                // Slot 3 fires three melee shots, each boxed at child offset 2.
                                // drawScene shows them one after another and calls clearMarks as
                                // each finishes, so a later shot can hit an enemy the previous one
                                // already hit.
                                case 3:
                                    for (int i = 0; i < 3; i++)
                                        if (computeBounds(super.bladeShots[i], 2)) {
                                            for (int j = 0; j < super.maxEnemies && super.attacking; j++)
                                                if (enemies[j].state != 0 && enemies[j].state != 3 && !enemies[j].hitThisAttack) {
                                                    checkCollisionType5(j);
                                                    computeBounds(enemies[j].sprite, 1);
                                                    if (boundsOverlap(super.bladeShots[i], enemies[j].sprite)) {
                                                        enemies[j].wasHit = true;
                                                        hitUnitPhysical(j);
                                                        if (enemies[j].flagR)
                                                            spawnParticles(j, enemies[j].height, enemies[j].width, enemies[j].posY + enemies[j].height / 2, enemies[j].posX + enemies[j].width / 2, 6, 1);
                                                        else
                                                            spawnParticles(j, enemies[j].height, enemies[j].width, enemies[j].posY + enemies[j].height / 2, enemies[j].posX + enemies[j].width / 2, 3, 1);
                                                    }
                                                }

                                        }

                                    // The attack ends only when all three shot animations have
                                    // finished.
                                    boolean allFinished = true;
                                    for (int i = 0; i < 3; i++)
                                        if (!SpriteSet.isSpriteFinished(super.bladeShots[i]))
                                            allFinished = false;

                                    if (allFinished) {
                                        super.attacking = false;
                                        clearMarks();
                                    }
                                    break;
                                // Slot 4 tests nothing while it travels. On its first frame at the
                                // target it shakes the screen at strength 3 and becomes a
                                // sequence-10 sprite, and that sprite's boxes then hit enemies
                                // until its animation ends.
                                case 4:
                                    if (bladeShotPositions[0][0][0] == bladeShotPositions[0][1][0]) {
                                        // The value compared here is the sequence number passed as
                                        // the fourth argument to createSpriteSized just below, so
                                        // the swap and the shake happen only once.
                                        if (super.bladeShots[0][3] != 10) {
                                            startShake(3);
                                            super.bladeShots[0] = drawer.createSpriteSized(bladeShotPositions[0][0][0], bladeShotPositions[0][0][1], 20, 10, 2, 0, -1, 1, 4);
                                        } else
                                        if (computeBounds(super.bladeShots[0], 1)) {
                                            for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                                if (enemies[i].state != 0 && enemies[i].state != 3 && !enemies[i].hitThisAttack) {
                                                    checkCollisionType5(i);
                                                    computeBounds(enemies[i].sprite, 1);
                                                    if (boundsOverlap(super.bladeShots[0], enemies[i].sprite)) {
                                                        enemies[i].wasHit = true;
                                                        hitUnitPhysical(i);
                                                        if (enemies[i].flagR)
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                        else
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                    }
                                                }

                                        }
                                        // The hit phase ends with a burst at the target that lasts
                                        // half a second of frames, like slots 1 and 2.
                                        if (SpriteSet.isSpriteFinished(super.bladeShots[0])) {
                                            super.attacking = false;
                                            unloadAttackImages();
                                            spawnParticles(11, 45, 33, bladeShotPositions[0][1][0], bladeShotPositions[0][1][1], 10, 1);
                                            super.impactBurstTicks = super.framesPerSecond / 2;
                                            super.impactBurstShown = true;
                                            clearMarks();
                                        }
                                    }
                                    break;
                                // Slot 5 sweeps a shot along the second coordinate from
                                // screenHeight down to 0, boxed at child offset 3. drawScene moves
                                // it by screenHeight / 10 per frame, so a 320-pixel-high screen is
                                // crossed in about 10 frames.
                                case 5:
                                    if (computeBounds(super.bladeShots[0], 3)) {
                                        for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                            if (enemies[i].state != 0 && enemies[i].state != 3 && !enemies[i].hitThisAttack) {
                                                checkCollisionType5(i);
                                                computeBounds(enemies[i].sprite, 1);
                                                if (boundsOverlap(super.bladeShots[0], enemies[i].sprite)) {
                                                    enemies[i].wasHit = true;
                                                    hitUnitPhysical(i);
                                                    if (enemies[i].flagR)
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                    else
                                                        spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                }
                                            }

                                    }
                                    // The sweep ends once the second coordinate reaches or passes
                                    // the target 0. offsetToward does not stop at the target, so
                                    // an exact match cannot be relied on and this test uses <=.
                                    if (bladeShotPositions[0][0][1] <= bladeShotPositions[0][1][1]) {
                                        super.bladeShots[0] = null;
                                        clearMarks();
                                        super.attacking = false;
                                        unloadAttackImages();
                                    }
                                    break;
                            }
                            break;

                        // Character 1 uses bow shots that follow a curve from arrowCurve row 0
                        // toward row 1. arrowProgress counts percent along the curve.
                        case 1:
                            switch (super.attackSlot) {
                                // Slots 0 and 1 fire one arrow. Slot 1 also puts a hit-effect
                                // overlay on the enemy it hits.
                                case 0:
                                case 1:
                                    // An arrow that reaches 100 without hitting anything simply
                                    // ends the attack. These bow loops never read hitThisAttack,
                                    // so no marks need clearing.
                                    if (arrowProgress == 100) {
                                        super.attacking = false;
                                    } else {
                                        boolean stop = false;
                                        // Up to arrowSpeed curve steps per frame, each hit-tested
                                        // on its own, so a fast arrow cannot skip past a narrow
                                        // enemy between frames. `stop` ends the stepping after a
                                        // hit or a block.
                                        for (int step = 0; step < arrowSpeed && !stop; step++) {
                                            switch (super.attackAim) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    // For low aims (0 to 4) offsetX grows slowly with
                                                    // progress. With aim 2, activate sets offsetY to 100
                                                    // / 11 = 9, so at progress 40 the integer math gives
                                                    // 40 / 9 / 2 = 2, plus 9 minus 2, which is 9. The
                                                    // value is capped at 14.
                                                    super.offsetX = arrowProgress / super.offsetY / 2 + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    // For high aims (5 to 9) offsetX grows twice as fast
                                                    // and is capped at 18. Once progress passes 50 it
                                                    // jumps to 100, so a high shot ends after the middle
                                                    // of its curve.
                                                    super.offsetX = arrowProgress / super.offsetY + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (arrowProgress > 50)
                                                        arrowProgress = 100;
                                                    else
                                                        arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;
                                            }
                                            // CurveDrawer.evaluate writes the point at this
                                            // progress into arrowCurve[3], which becomes the new
                                            // tip.
                                            CurveDrawer.evaluate(arrowCurve, arrowProgress);
                                            // A tip of 0 means activate has just zeroed it, so the
                                            // tail starts at the curve's start. Otherwise the tail
                                            // is taken once per frame, on sub-step 0, from last
                                            // frame's tip, so the drawn line spans the whole
                                            // distance covered this frame.
                                            if (arrowTipX[0] == 0) {
                                                arrowTailX[0] = arrowCurve[0][0];
                                                arrowTailY[0] = arrowCurve[0][1];
                                            } else
                                            if (step == 0) {
                                                arrowTailX[0] = arrowTipX[0];
                                                arrowTailY[0] = arrowTipY[0];
                                            }
                                            arrowTipX[0] = arrowCurve[3][0];
                                            arrowTipY[0] = arrowCurve[3][1];
                                            // The arrow's hit sprite follows the tip. Coordinates
                                            // are narrowed to short because sprite arrays are
                                            // short[]. Its box uses child offset 0.
                                            super.arrowSprite[0] = (short)arrowTipX[0];
                                            super.arrowSprite[1] = (short)arrowTipY[0];
                                            computeBounds(super.arrowSprite, 0);
                                            // The first enemy in slot order that overlaps the tip
                                            // stops the arrow, because attacking becomes false and
                                            // ends the loop.
                                            for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                                if (enemies[i].state != 0 && enemies[i].state != 3) {
                                                    computeBounds(enemies[i].sprite, 1);
                                                    if (boundsOverlap(super.arrowSprite, enemies[i].sprite)) {
                                                        super.attacking = false;
                                                        stop = true;
                                                        enemies[i].wasHit = true;
                                                        hitUnitPhysical(i);
                                                        // Only slot 1 adds the sequence-11 impact overlay on
                                                        // the enemy.
                                                        if (super.attackSlot == 1)
                                                            enemies[i].hitEffectSprite = drawer.createSprite(enemies[i].posY, enemies[i].posX, 20, 11, 2, 0, -1, 1);
                                                        // stuckShotLines records a line from the enemy to
                                                        // the arrow's tail so the arrow can appear lodged.
                                                        // Aim 0 uses a fixed offset from the enemy and the
                                                        // enemy's half-width for the far end; other aims use
                                                        // the tail point itself.
                                                        if (super.attackAim == 0) {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY + 2;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX - 3;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = enemies[i].posX + enemies[i].width / 2;
                                                        } else {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = arrowTailY[0];
                                                        }
                                                        if (enemies[i].flagR)
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                        else
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                    }
                                                    // The blocked-shot checks stop at the first one that
                                                    // reports a block. Each applies only to one enemy
                                                    // type, so for a given enemy at most one of them can
                                                    // do anything.
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType7(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                // Slot 2 fires three arrows on their own curves that share one
                                // progress. All three tips move every step, but only the first
                                // arrow's box is tested against enemies.
                                case 2:
                                    if (arrowProgress == 100) {
                                        super.attacking = false;
                                    } else {
                                        boolean stop = false;
                                        for (int step = 0; step < arrowSpeed && !stop; step++) {
                                            switch (super.attackAim) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    super.offsetX = arrowProgress / super.offsetY / 2 + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    super.offsetX = arrowProgress / super.offsetY + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (arrowProgress > 50)
                                                        arrowProgress = 100;
                                                    else
                                                        arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;
                                            }
                                            // All three curves are evaluated at the same progress,
                                            // so the three arrows stay level with each other along
                                            // their different paths.
                                            CurveDrawer.evaluate(arrowCurve, arrowProgress);
                                            CurveDrawer.evaluate(secondArrowCurve, arrowProgress);
                                            CurveDrawer.evaluate(thirdArrowCurve, arrowProgress);
                                            // Same tail rule as for a single arrow, applied to
                                            // each of the three arrows in turn.
                                            if (arrowTipX[0] == 0) {
                                                arrowTailX[0] = arrowCurve[0][0];
                                                arrowTailY[0] = arrowCurve[0][1];
                                                arrowTailX[1] = secondArrowCurve[0][0];
                                                arrowTailY[1] = secondArrowCurve[0][1];
                                                arrowTailX[2] = thirdArrowCurve[0][0];
                                                arrowTailY[2] = thirdArrowCurve[0][1];
                                            } else
                                            if (step == 0) {
                                                arrowTailX[0] = arrowTipX[0];
                                                arrowTailY[0] = arrowTipY[0];
                                                arrowTailX[1] = arrowTipX[1];
                                                arrowTailY[1] = arrowTipY[1];
                                                arrowTailX[2] = arrowTipX[2];
                                                arrowTailY[2] = arrowTipY[2];
                                            }
                                            arrowTipX[0] = arrowCurve[3][0];
                                            arrowTipY[0] = arrowCurve[3][1];
                                            arrowTipX[1] = secondArrowCurve[3][0];
                                            arrowTipY[1] = secondArrowCurve[3][1];
                                            arrowTipX[2] = thirdArrowCurve[3][0];
                                            arrowTipY[2] = thirdArrowCurve[3][1];
                                            super.arrowSprite[0] = (short)arrowTipX[0];
                                            super.arrowSprite[1] = (short)arrowTipY[0];
                                            super.secondArrowSprite[0] = (short)arrowTipX[1];
                                            super.secondArrowSprite[1] = (short)arrowTipY[1];
                                            super.thirdArrowSprite[0] = (short)arrowTipX[2];
                                            super.thirdArrowSprite[1] = (short)arrowTipY[2];
                                            computeBounds(super.arrowSprite, 0);
                                            computeBounds(super.secondArrowSprite, 0);
                                            computeBounds(super.thirdArrowSprite, 0);
                                            for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                                if (enemies[i].state != 0 && enemies[i].state != 3) {
                                                    computeBounds(enemies[i].sprite, 1);
                                                    if (boundsOverlap(super.arrowSprite, enemies[i].sprite)) {
                                                        super.attacking = false;
                                                        stop = true;
                                                        // On a hit all three arrows are drawn stuck in the
                                                        // target, each line starting at a small offset from
                                                        // the enemy so they do not coincide.
                                                        if (super.attackAim == 0) {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY + 2;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX - 3;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = enemies[i].posX + enemies[i].width / 2;
                                                            enemies[i].stuckShotLines[1][0][0] = enemies[i].posY + 3;
                                                            enemies[i].stuckShotLines[1][0][1] = enemies[i].posX - 4;
                                                            enemies[i].stuckShotLines[1][1][0] = arrowTailX[1];
                                                            enemies[i].stuckShotLines[1][1][1] = enemies[i].posX + enemies[i].width / 2;
                                                            enemies[i].stuckShotLines[2][0][0] = enemies[i].posY + 1;
                                                            enemies[i].stuckShotLines[2][0][1] = enemies[i].posX - 2;
                                                            enemies[i].stuckShotLines[2][1][0] = arrowTailX[2];
                                                            enemies[i].stuckShotLines[2][1][1] = enemies[i].posX + enemies[i].width / 2;
                                                        } else {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY + 2;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = arrowTailY[0];
                                                            enemies[i].stuckShotLines[1][0][0] = enemies[i].posY;
                                                            enemies[i].stuckShotLines[1][0][1] = enemies[i].posX;
                                                            enemies[i].stuckShotLines[1][1][0] = arrowTailX[1];
                                                            enemies[i].stuckShotLines[1][1][1] = arrowTailY[1];
                                                            enemies[i].stuckShotLines[2][0][0] = enemies[i].posY - 2;
                                                            enemies[i].stuckShotLines[2][0][1] = enemies[i].posX;
                                                            enemies[i].stuckShotLines[2][1][0] = arrowTailX[2];
                                                            enemies[i].stuckShotLines[2][1][1] = arrowTailY[2];
                                                        }
                                                        enemies[i].wasHit = true;
                                                        // This volley uses hitUnitMagic, which has no random
                                                        // spread and shows split damage popups, instead of
                                                        // hitUnitPhysical.
                                                        hitUnitMagic(i);
                                                        if (enemies[i].flagR)
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                        else
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                    }
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType7(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                // Slot 3 is a single arrow that also freezes a living enemy that
                                // is not yet frozen.
                                case 3:
                                    if (arrowProgress == 100) {
                                        super.attacking = false;
                                    } else {
                                        boolean stop = false;
                                        for (int step = 0; step < arrowSpeed && !stop; step++) {
                                            switch (super.attackAim) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    super.offsetX = arrowProgress / super.offsetY / 2 + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    super.offsetX = arrowProgress / super.offsetY + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (arrowProgress > 50)
                                                        arrowProgress = 100;
                                                    else
                                                        arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;
                                            }
                                            CurveDrawer.evaluate(arrowCurve, arrowProgress);
                                            if (arrowTipX[0] == 0) {
                                                arrowTailX[0] = arrowCurve[0][0];
                                                arrowTailY[0] = arrowCurve[0][1];
                                            } else
                                            if (step == 0) {
                                                arrowTailX[0] = arrowTipX[0];
                                                arrowTailY[0] = arrowTipY[0];
                                            }
                                            arrowTipX[0] = arrowCurve[3][0];
                                            arrowTipY[0] = arrowCurve[3][1];
                                            super.arrowSprite[0] = (short)arrowTipX[0];
                                            super.arrowSprite[1] = (short)arrowTipY[0];
                                            computeBounds(super.arrowSprite, 0);
                                            for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                                if (enemies[i].state != 0 && enemies[i].state != 3) {
                                                    computeBounds(enemies[i].sprite, 1);
                                                    if (boundsOverlap(super.arrowSprite, enemies[i].sprite)) {
                                                        super.attacking = false;
                                                        stop = true;
                                                        if (super.attackAim == 0) {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY + 2;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX - 3;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = enemies[i].posX + enemies[i].width / 2;
                                                        } else {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = arrowTailY[0];
                                                        }
                                                        enemies[i].wasHit = true;
                                                        hitUnitPhysical(i);
                                                        if (!enemies[i].frozen && enemies[i].health > 0) {
                                                            enemies[i].freeze();
                                                            enemies[i].freezeSprite = drawer.createSprite(enemies[i].posY, enemies[i].posX, 20, 8, 1, 0, -1, 1);
                                                        }
                                                        if (enemies[i].flagR)
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                        else
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                    }
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType7(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                // Slot 4 is a single arrow that leaves a sequence-12 impact sprite
                                // at the arrow tip, not at the enemy's position.
                                case 4:
                                    if (arrowProgress == 100) {
                                        super.attacking = false;
                                    } else {
                                        boolean stop = false;
                                        for (int step = 0; step < arrowSpeed && !stop; step++) {
                                            switch (super.attackAim) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    super.offsetX = arrowProgress / super.offsetY / 2 + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 14 ? 14 : super.offsetX;
                                                    arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;

                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    super.offsetX = arrowProgress / super.offsetY + 9 - super.attackAim;
                                                    super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                                    if (arrowProgress > 50)
                                                        arrowProgress = 100;
                                                    else
                                                        arrowProgress++;
                                                    arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                                    break;
                                            }
                                            CurveDrawer.evaluate(arrowCurve, arrowProgress);
                                            if (arrowTipX[0] == 0) {
                                                arrowTailX[0] = arrowCurve[0][0];
                                                arrowTailY[0] = arrowCurve[0][1];
                                            } else
                                            if (step == 0) {
                                                arrowTailX[0] = arrowTipX[0];
                                                arrowTailY[0] = arrowTipY[0];
                                            }
                                            arrowTipX[0] = arrowCurve[3][0];
                                            arrowTipY[0] = arrowCurve[3][1];
                                            super.arrowSprite[0] = (short)arrowTipX[0];
                                            super.arrowSprite[1] = (short)arrowTipY[0];
                                            computeBounds(super.arrowSprite, 0);
                                            for (int i = 0; i < super.maxEnemies && super.attacking; i++)
                                                if (enemies[i].state != 0 && enemies[i].state != 3) {
                                                    computeBounds(enemies[i].sprite, 1);
                                                    if (boundsOverlap(super.arrowSprite, enemies[i].sprite)) {
                                                        super.attacking = false;
                                                        enemies[i].hitEffectSprite = drawer.createSprite(super.arrowSprite[0], super.arrowSprite[1], 20, 12, 2, 0, -1, 1);
                                                        stop = true;
                                                        if (super.attackAim == 0) {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY + 2;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX - 3;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = enemies[i].posX + enemies[i].width / 2;
                                                        } else {
                                                            enemies[i].stuckShotLines[0][0][0] = enemies[i].posY;
                                                            enemies[i].stuckShotLines[0][0][1] = enemies[i].posX;
                                                            enemies[i].stuckShotLines[0][1][0] = arrowTailX[0];
                                                            enemies[i].stuckShotLines[0][1][1] = arrowTailY[0];
                                                        }
                                                        enemies[i].wasHit = true;
                                                        hitUnitPhysical(i);
                                                        if (enemies[i].flagR)
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 6, 1);
                                                        else
                                                            spawnParticles(i, enemies[i].height, enemies[i].width, enemies[i].posY + enemies[i].height / 2, enemies[i].posX + enemies[i].width / 2, 3, 1);
                                                    }
                                                    if (checkCollisionType5(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType6(i))
                                                        stop = true;
                                                    else
                                                    if (checkCollisionType7(i))
                                                        stop = true;
                                                }

                                        }

                                    }
                                    break;
                                // Slot 5 fires one lob and then drops a rain of arrows. The rain's
                                // end and its drawing are handled in drawScene.
                                case 5:
                                    if (arrowProgress == 100) {
                                        // At full progress the rain starts, once only. drawScene
                                        // then releases one more rain arrow per frame and ends the
                                        // attack when every rain sprite has finished.
                                        if (!super.rainFalling) {
                                            super.rainFalling = true;
                                            super.rainArrowsReleased = 0;
                                        }
                                    } else {
                                        // Aim is treated as 6 for the offset math. Progress moves
                                        // by arrowSpeed (5 from activate) per frame with no
                                        // sub-steps: 0, 5, … 50, 55, then 100 on the next frame
                                        // because 55 is over 50.
                                        super.attackAim = 6;
                                        super.offsetX = arrowProgress / super.offsetY + 9 - super.attackAim;
                                        super.offsetX = super.offsetX > 18 ? 18 : super.offsetX;
                                        if (arrowProgress > 50)
                                            arrowProgress = 100;
                                        else
                                            arrowProgress += arrowSpeed;
                                        arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                                        CurveDrawer.evaluate(arrowCurve, arrowProgress);
                                        // Unlike the sub-stepped shots, the tail is refreshed from
                                        // the previous tip on every frame.
                                        if (arrowTipX[0] == 0) {
                                            arrowTailX[0] = arrowCurve[0][0];
                                            arrowTailY[0] = arrowCurve[0][1];
                                        } else {
                                            arrowTailX[0] = arrowTipX[0];
                                            arrowTailY[0] = arrowTipY[0];
                                        }
                                        arrowTipX[0] = arrowCurve[3][0];
                                        arrowTipY[0] = arrowCurve[3][1];
                                    }
                                    // All ten rain arrows are hit-tested every frame, boxed at
                                    // child offset 1. Unlike the other bow shots, this loop skips
                                    // enemies whose hitThisAttack mark is set.
                                    for (int i = 0; i < 10; i++)
                                        if (computeBounds(super.rainArrows[i], 1)) {
                                            for (int j = 0; j < super.maxEnemies && super.attacking; j++)
                                                if (enemies[j].state != 0 && enemies[j].state != 3 && !enemies[j].hitThisAttack) {
                                                    computeBounds(enemies[j].sprite, 1);
                                                    if (boundsOverlap(super.rainArrows[i], enemies[j].sprite)) {
                                                        enemies[j].wasHit = true;
                                                        hitUnitPhysical(j);
                                                        if (enemies[j].flagR)
                                                            spawnParticles(j, enemies[j].height, enemies[j].width, enemies[j].posY + enemies[j].height / 2, enemies[j].posX + enemies[j].width / 2, 6, 1);
                                                        else
                                                            spawnParticles(j, enemies[j].height, enemies[j].width, enemies[j].posY + enemies[j].height / 2, enemies[j].posX + enemies[j].width / 2, 3, 1);
                                                    }
                                                }

                                        }

                                    break;
                            }
                            break;
                    }
                // activate leaves arrowSpeed at 1 for single-arrow slots. The first frame after
                // launch therefore takes one sub-step, and from then on ten.
                if (arrowSpeed == 1)
                    arrowSpeed = 10;
                // Per-type counts are rebuilt every frame from every slot that is not free, dying
                // enemies (state 3) included.
                super.wave = 0;
                for (int i = 0; i < 8; i++)
                    enemyCountByType[i] = 0;

                for (int i = 0; i < super.maxEnemies; i++)
                    if (enemies[i].state != 0)
                        enemyCountByType[enemies[i].type]++;

                // Level 6 spawns bosses in groups of three into slots 0 to 2, but only when the
                // field is empty, bosses remain and time is not over. The last spawn argument is i
                // + 5 here, where ordinary spawns pass -1.
                if (GameEngine.level == 6) {
                    if (super.liveEnemyCount == 0 && super.bossesLeft > 0 && !super.timeOver) {
                        for (int i = 0; i < 3; i++) {
                            super.bossesLeft--;
                            // spawn returns the kind, which picks sequence set 12 + kind and the
                            // enemySizes row. addLiveEnemy runs last because it reads posY to
                            // insert the slot into the sorted draw list.
                            int kind = enemies[i].spawn(GameEngine.level, super.spawnRate, super.difficultyLevel, true, i + 5);
                            short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                            enemies[i].setup(body, enemySizes[kind][1], enemySizes[kind][0], super.screenHeight);
                            enemies[i].shotSprite = null;
                            addLiveEnemy(i);
                        }

                    }
                } else
                if (GameEngine.level % 2 == 1) {
                    if ((System.currentTimeMillis() - super.timers[3]) / 1000L < super.levelTime / 2) {
                        // A spawn happens when the table interval (in seconds) has passed and
                        // there is room, or when fewer than 3 enemies live and a second has
                        // passed; never after timeOver. With an interval of 4, spawns come every 4
                        // s, or every second while fewer than 3 remain.
                        if (((System.currentTimeMillis() - super.timers[0] > spawnIntervals[super.spawnCount][GameEngine.level] * 1000 && super.liveEnemyCount < super.maxEnemies) || ((super.liveEnemyCount < 3 && System.currentTimeMillis() - super.timers[0] > 1000L))) && !super.timeOver) {
                            boolean spawned = false;
                            // At most one spawn per frame, into the first free slot.
                            for (int i = 0; i < super.maxEnemies && !spawned; i++)
                                if (enemies[i].state == 0) {
                                    int kind = enemies[i].spawn(GameEngine.level, super.spawnRate, super.difficultyLevel, true, -1);
                                    short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                                    enemies[i].setup(body, enemySizes[kind][1], enemySizes[kind][0], super.screenHeight);
                                    enemies[i].shotSprite = null;
                                    addLiveEnemy(i);
                                    spawned = true;
                                }

                            // The spawn clock restarts even when every slot was busy, so a full
                            // field waits a whole interval before the next attempt.
                            super.timers[0] = System.currentTimeMillis();
                        }
                    } else
                    if (super.liveEnemyCount == 0 && !super.bossSpawned) {
                        boolean spawned = false;
                        for (int i = 0; i < super.maxEnemies && !spawned; i++)
                            if (enemies[i].state == 0) {
                                int kind = enemies[i].spawn(GameEngine.level, super.spawnRate, super.difficultyLevel, true, GameEngine.level / 2 + 5);
                                short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                                enemies[i].setup(body, enemySizes[kind][1], enemySizes[kind][0], super.screenHeight);
                                enemies[i].shotSprite = null;
                                addLiveEnemy(i);
                                super.bossSpawned = true;
                                spawned = true;
                                super.bossSlot = i;
                            }

                    }
                } else
                if (((System.currentTimeMillis() - super.timers[0] > spawnIntervals[super.spawnCount][GameEngine.level] * 1000 && super.liveEnemyCount < super.maxEnemies) || ((super.liveEnemyCount < 3 && System.currentTimeMillis() - super.timers[0] > 1000L))) && !super.timeOver) {
                    boolean spawned = false;
                    for (int i = 0; i < super.maxEnemies && !spawned; i++)
                        if (enemies[i].state == 0) {
                            int kind = enemies[i].spawn(GameEngine.level, super.spawnRate, super.difficultyLevel, true, -1);
                            short[] body = drawer.createSpriteSized(0, 0, 12 + kind, 0, 1, 0, -1, 1, 4);
                            enemies[i].setup(body, enemySizes[kind][1], enemySizes[kind][0], super.screenHeight);
                            enemies[i].shotSprite = null;
                            addLiveEnemy(i);
                            spawned = true;
                        }

                    super.timers[0] = System.currentTimeMillis();
                }
                // allyState[0] is 0 when an ally is needed, 1 while it lives and -1 after it dies.
                // allyState[1] holds the ally's posX, or 999 when there is none, and is handed to
                // every enemy's update.
                if (allyState[0] == 0) {
                    ally.spawn(GameEngine.level, super.spawnRate, super.difficultyLevel, false, -1);
                    // The ally uses sequence set 11 and the size row of enemy kind 0.
                    short[] body = drawer.createSpriteSized(0, 0, 11, 0, 1, 0, -1, 1, 4);
                    ally.setup(body, enemySizes[0][1], enemySizes[0][0], super.screenHeight);
                    ally.shotSprite = null;
                    allyState[0] = 1;
                    allyState[1] = ally.posX;
                }
                // Enemies move first; enemies in state 5 then hit the ally each time their
                // animation finishes.
                for (int i = 0; i < super.maxEnemies; i++) {
                    enemies[i].update(drawer, allyState[1], super.difficultyLevel);
                    if (enemies[i].state == 5 && allyState[0] != -1 && enemies[i].sprite != null && SpriteSet.isSpriteFinished(enemies[i].sprite))
                        if (enemies[i].stateTimer == 0L) {
                            // Damage to the ally is the enemy's field 3 times 3 minus the ally's
                            // field 2. For example, 12 * 3 - 10 gives 26.
                            int hit = enemyStats[super.difficultyLevel][enemies[i].type][3] * 3 - enemyStats[super.difficultyLevel][ally.type][2];
                            ally.health -= hit;
                            ally.damagePlayer(hit);
                            enemies[i].stateTimer = System.currentTimeMillis();
                            // When the ally dies it is set to state 3, the markers become -1 and
                            // 999, and every enemy in state 5 returns to state 1 with a fresh walk
                            // animation. drawScene later resets the ally to state 0 so that a new
                            // one spawns.
                            if (ally.health < 0) {
                                ally.health = 0;
                                ally.state = 3;
                                allyState[0] = -1;
                                allyState[1] = 999;
                                for (int j = 0; j < super.maxEnemies; j++)
                                    if (enemies[j].state == 5) {
                                        enemies[j].sprite = drawer.createSpriteSized(enemies[j].posY, enemies[j].posX, 12 + enemies[j].type, 0, 1, 0, -1, 1, 4);
                                        enemies[j].state = 1;
                                    }

                            }
                        } else
                        if (System.currentTimeMillis() - enemies[i].stateTimer > 2000L) {
                            enemies[i].sprite = drawer.createSpriteSized(0, 0, 12 + enemies[i].type, 1, 1, 0, -1, 1, 4);
                            enemies[i].stateTimer = 0L;
                        }
                }

                // sortEnemiesByAdvance rebuilds the posX list that the ally's target search below
                // relies on.
                sortEnemiesByAdvance();
                // A living ally walks toward the first enemy of type 0 or 3 in the posX list,
                // aiming at that enemy's far edge (posX + width). When none exists it heads for
                // half of screenSize[0].
                if (ally.state == 1) {
                    int target = -1;
                    boolean found = false;
                    for (int i = 0; i < super.liveEnemyCount && !found; i++)
                        if (enemies[enemiesByPosX[i]].type == 0 || enemies[enemiesByPosX[i]].type == 3) {
                            target = i;
                            found = true;
                        }

                    if (target == -1) {
                        ally.updateAlly(drawer, screenSize[0] / 2);
                        allyState[1] = ally.posX;
                    } else {
                        ally.updateAlly(drawer, enemies[enemiesByPosX[target]].posX + enemies[enemiesByPosX[target]].width);
                        allyState[1] = ally.posX;
                    }
                }
                // Level 6 is won once every boss has spawned and none remain alive.
                if (GameEngine.level == 6) {
                    if ((super.bossesLeft == 0) && super.liveEnemyCount == 0)
                        winLevel();
                } else
                if (GameEngine.level % 2 == 0) {
                    // When time runs out on an even level, timeOver stops further spawns. Once the
                    // field is clear the level is won only if kills strictly exceed the target:
                    // with a target of 20, 21 kills win and 20 lose.
                    if (super.levelTime - (System.currentTimeMillis() - super.timers[3]) / 1000L <= 0L) {
                        super.timeOver = true;
                        if (super.liveEnemyCount == 0)
                            if (super.killCount > killTargets[super.difficultyLevel][GameEngine.level])
                                winLevel();
                            else
                                loseLevel();
                    }
                } else if (super.bossSpawned && enemies[super.bossSlot].state == 0 && super.liveEnemyCount == 0) {
                    winLevel();
                    return;
                }
                else if (super.levelTime - (System.currentTimeMillis() - super.timers[3]) / 1000L <= 0L)
                {
                    loseLevel();
                }
                // Zero health loses the level unless cheatActive is set.
                if (playerStatus[0] <= 0 && !cheatActive) {
                    loseLevel();
                    boolean lost = false;
                }
                break;
            }

            // The retry prompt appears once the death animation has finished and 2 seconds have
            // passed since loseLevel stamped timers[3].
            case 2:
                if (!super.retryPromptShown && SpriteSet.isSpriteFinished(super.playerSprite) && System.currentTimeMillis() - super.timers[3] >= 2000L)
                    super.retryPromptShown = true;
                break;

            // The state-3 screen has no per-frame logic.
            case 3:
                boolean waiting = false;
                break;

            // The win card stays for 4 seconds from winLevel's timers[4] stamp, then advanceStage
            // moves on.
            case 1:
                if (System.currentTimeMillis() - super.timers[4] >= 4000L)
                    advanceStage();
                break;

            // Hand-over card: after one second from the timers[3] stamp made by setScreen or
            // quitToMenu, nextState -1 returns to the main menu, and any other value becomes the
            // new state.
            case 9:
                if (System.currentTimeMillis() - super.timers[3] >= 1000L)
                    if (super.nextState == -1)
                        returnToMainMenu();
                    else
                        super.state = (byte)super.nextState;
                break;

            // Finale step 3 moves the lob set up by drawScene step 2 by arrowSpeed (5) per frame,
            // so it takes 20 frames. Then the rain starts once, and the blade character switches
            // to its sequence-3 pose.
            case 16:
                switch (super.finaleStep) {
                    case 3:
                        if (arrowProgress == 100) {
                            if (!super.rainFalling) {
                                if (super.character == 0)
                                    super.playerSprite = drawer.createSprite(0, 0, 10, 3, 1, 0, -1, 0);
                                super.rainFalling = true;
                                super.rainArrowsReleased = 0;
                            }
                        } else {
                            super.aim = 6;
                            arrowProgress += arrowSpeed;
                            arrowProgress = arrowProgress > 100 ? 100 : arrowProgress;
                            CurveDrawer.evaluate(arrowCurve, arrowProgress);
                            if (arrowTipX[0] == 0) {
                                arrowTailX[0] = arrowCurve[0][0];
                                arrowTailY[0] = arrowCurve[0][1];
                            } else {
                                arrowTailX[0] = arrowTipX[0];
                                arrowTailY[0] = arrowTipY[0];
                            }
                            arrowTipX[0] = arrowCurve[3][0];
                            arrowTipY[0] = arrowCurve[3][1];
                        }
                        break;
                }
                break;
        }
        // Painting happens here. The frame-delay check below uses the count of frames flushed so
        // far.
        flushGraphics();
        // adapt the frame delay to the frames counted during the last measuring second
        if (fpsMeasuring && super.screenHeight != 204 && System.currentTimeMillis() - super.timers[5] >= 1000L && fpsFrameCount != 0) {
            // Frame delay is 1000 ms divided by the frames counted in the window, clamped to
            // 80..150. Nine frames give 111, and 20 frames give 50, which becomes 80. Screens
            // exactly 204 pixels high skip this adjustment.
            int i = 1000 / fpsFrameCount;
            if (i < 80)
                i = 80;
            else
            if (i > 150)
                i = 150;
            // Rounded down to whole tens, so 111 becomes 110 before applyFps hands it to the
            // canvas base.
            i = i / 10 * 10;
            applyFps(i);
            fpsMeasuring = false;
            super.timers[5] = System.currentTimeMillis();
        }
    }

    /**
     * State of the chapter list shown on screen 14: the entries, the cursor index, how many rows
     * are visible, the first visible row and the entry count. handleChapterKey reads and moves
     * them.
     */
    Vector chapters;
    int chapterCursor;
    int maxViewItems;
    int chapterScroll;
    int chapterCount;

    /**
     * Resets all per-level state and enters play (currentScreen 5, state 0). It is called when the
     * stage card leaves, on retry, from the chapter list and from startFinale. Health depends on
     * itemLevels, so items must be bought before this runs.
     */
    private void startLevel() {
        super.timeOver = false;
        // 999 means no ally position yet, and allyState[0] = 0 makes updateFrame spawn an ally on
        // the first frame.
        ConstantTables.allyState[1] = 999;
        super.bossSpawned = false;
        super.saveTimerActive = false;
        ConstantTables.allyState[0] = 0;
        super.killCount = 0;
        for (int i = 0; i < 3; i++) {
            ConstantTables.previewSaved[i] = false;
        }
        // The bow's speed is reset; activate sets it again for each shot.
        arrowSpeed = 0;
        super.itemCardShown = false;
        super.liveEnemyCount = 0;
        // base value of the chosen character plus the bonus of owned items 6, 11 and 10
        ConstantTables.playerStatus[0] = ConstantTables.characterStats[super.character][0];
        if (ConstantTables.itemLevels[6] > 0) {
            // itemSlotIndex picks the record row of the owned level. Item 6 at level 2 reads row
            // (6 + 6) * 3 + 2 - 1 = 37, and its field 6 is added to health.
            ConstantTables.playerStatus[0] += ConstantTables.itemRecords[itemSlotIndex(6)][6];
        }
        if (ConstantTables.itemLevels[11] > 0) {
            ConstantTables.playerStatus[0] += ConstantTables.itemRecords[itemSlotIndex(11)][6];
        }
        if (ConstantTables.itemLevels[10] > 0) {
            ConstantTables.playerStatus[0] += ConstantTables.itemRecords[itemSlotIndex(10)][6];
        }
        // Full health for this level, used by the HUD bar and as the cap for healing in
        // usePowerUp.
        super.maxHealth = ConstantTables.playerStatus[0];
        // Energy always starts full.
        ConstantTables.playerStatus[1] = 100;
        super.hitJoltStep = -1;
        // Level length in seconds. It is compared against the time since timers[3], which pauses
        // and the item card push forward.
        if (super.extendedMode) {
            super.levelTime = ConstantTables.extendedLevelTimes[super.difficultyLevel][GameEngine.level];
        } else {
            super.levelTime = ConstantTables.levelTimes[super.difficultyLevel][GameEngine.level];
        }
        super.aim = 0;
        super.shownAim = 0;
        // Preview tip for the bow's aim display. With aim just reset to 0 the first branch applies
        // and gives 140.
        arrowTipX[0] = ConstantTables.initialArrowTipX[0];
        if (super.aim < 5) {
            arrowTipY[0] = 140;
        } else {
            arrowTipY[0] = 28 * (10 - super.aim);
        }
        ConstantTables.playerStatus[2] = 0;
        super.animCounter = 0;
        // All nine board entries and game slots are emptied.
        for (int i = 0; i < 9; i++) {
            ConstantTables.gameSlots[i] = -1;
            super.board[i] = null;
        }
        super.gamePaused = false;
        super.attacking = false;
        super.stateTimerTicks = 0;
        // Boss groups still to spawn, used on level 6.
        super.bossesLeft = ConstantTables.bossCounts[super.difficultyLevel][GameEngine.level];
        super.tipPage = 0;
        super.animPhase = 0;
        super.gameDiff = 0;
        // count the bits set in the low byte of the flags
        for (int i = 0; i < 8; i++) {
            // Counts the bits set in the low byte of flagsData: 0x0B has bits 0, 1 and 3 set, so
            // gameDiff becomes 3.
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
        // timers[6] restarts the energy regeneration clock and timers[3] starts the level clock.
        // timers[1] is cleared because it marks the start of an attack.
        super.timers[6] = System.currentTimeMillis();
        super.timers[3] = System.currentTimeMillis();
        // Cached images are freed on the next render, before the level is drawn.
        super.unloadImagesPending = true;
        super.col1Obj = drawer.createSprite(0, 0, 4, 7, 1, 0, -1, 0);
        super.playerSprite = drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 0);
        for (int i = 0; i < 3; i++) {
            ConstantTables.powerUpActive[i] = false;
            super.board[i] = null;
        }
        // Every enemy slot is reset and the sorted list filled with -999, which drawScene skips
        // because only entries 0 to 8 are drawn. hitCounts also go to -1.
        for (int i = 0; i < super.maxEnemies; i++) {
            GameEngine.enemies[i].reset();
        }
        for (int i = 0; i < ConstantTables.enemiesByPosY.length; i++) {
            ConstantTables.enemiesByPosY[i] = -999;
        }
        for (int i = 0; i < 9; i++) {
            super.hitCounts[i] = -1;
        }
        currentScreen = 5;
        super.state = 0;
        // touchY is added to drawMinPosY in drawScene's test of whether an enemy is low enough to
        // draw.
        super.touchY = super.touchX / 2;
        // Keeps the HUD aim marker consistent with aim 0.
        updateAimMarker();
    }

    private void handleChapterKey(int key, int gameAction) {
        // '2', UP, '4' and LEFT move the cursor up; '8', DOWN, '6' and RIGHT move it down;
        // anything else goes to the soft-key and select checks.
        if (key != 50 && gameAction != 1 && key != 52 && gameAction != 2) {
            if (key != 56 && gameAction != 6 && key != 54 && gameAction != 5) {
                if (key == softKeyRight) {
                    returnToMainMenu();
                    return;
                }
                // '5', FIRE or the left soft key start the level at the cursor and switch to the
                // game screen.
                if (key == 53 || gameAction == 8 || key == softKeyLeft) {
                    chapters.elementAt(chapterCursor);
                    startLevel();
                    currentScreen = 5;
                }
            } else {
                // move the cursor down, scrolling the visible window when needed
                if (chapterCursor < chapterCount - 1) {
                    chapterCursor++;
                }
                // Scrolls once the cursor reaches the last visible row, while rows remain below.
                // With 5 visible rows and scroll 0, moving to row 4 sets scroll to 1, so one row
                // below the cursor stays in view.
                if (chapterCursor >= chapterScroll + maxViewItems - 1 && chapterScroll < chapterCount - maxViewItems) {
                    chapterScroll++;
                    return;
                }
            }
        } else {
            // move the cursor up, scrolling the visible window when needed
            if (chapterCursor > 0) {
                chapterCursor--;
            }
            // Scrolls up once the cursor goes above the first visible row. With scroll 3 and the
            // cursor moved to 2, scroll becomes 2.
            if (chapterCursor <= chapterScroll - 1 && chapterScroll > 0) {
                chapterScroll--;
                return;
            }
        }
    }

    /**
     * Both soft keys are handled first in every state. After that a key reaches the per-state
     * handling only while `loaded` is false; resetInput sets it to false.
     */
    private void handleGameKey(int key, int gameAction) {
        // The left soft key remembers the current state, marks the game paused, clears input, and
        // goes through the one-second hand-over card back to the main menu.
        if (key == softKeyLeft) {
            super.previousState = super.state;
            GameEngine.paused = true;
            resetInput();
            quitToMenu();
        } else if (key == softKeyRight) {
            // The right soft key pauses; keyPressed resumes on the same key while paused.
            pauseGame();
        }
        if (!super.loaded) {
            switch (super.state) {
                // Play: digit keys pick skills directly, FIRE uses the selected skill, and the
                // direction keys move the selection or the aim.
                case 0:
                    // The pause above has already happened; this also requests an image purge on
                    // the next render.
                    if (key == softKeyRight) {
                        super.state = 0;
                        super.unloadImagesPending = true;
                    }
                    // '6' and '9' are shortcut keys that act only while cheatActive is set. '9'
                    // opens the balance editor.
                    if (key == 54 && cheatActive) {
                        onShortcutKey6();
                        return;
                    }
                    if (key == 57 && cheatActive) {
                        onShortcutKey9();
                        return;
                    }
                    // '3' spends the held power-up.
                    if (key == 51) {
                        usePowerUp();
                        return;
                    }
                    // The keys 2, 5, 8, 1, 4 and 7 activate slots 0 to 5 in that order. activate
                    // ignores the request when the slot is not owned, not affordable, or an attack
                    // is running.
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
                    // FIRE activates the slot selected with the direction keys.
                    if (gameAction == 8) {
                        activate(ConstantTables.playerStatus[2]);
                        return;
                    }
                    // RIGHT selects the previous usable slot, but only between attacks. On stage
                    // 261 it uses the power-up instead.
                    if (gameAction == 5) {
                        if (!super.attacking) {
                            if (super.stageId == 261) {
                                usePowerUp();
                                return;
                            }
                            // select the previous usable slot, wrapping around
                            int found = 0;
                            // A slot is usable when owned and affordable. With slots 0, 1 and 3
                            // usable and slot 0 selected, this first pass finds nothing, and the
                            // wrap pass below starts at 5 and stops at 3.
                            for (int slot = ConstantTables.playerStatus[2] - 1; slot >= 0 && found == 0; slot--) {
                                if (ConstantTables.itemLevels[slot] != 0 && super.skillAffordable[slot]) {
                                    ConstantTables.playerStatus[2] = slot;
                                    found = 1;
                                }
                            }
                            if (found == 0) {
                                // Wraps around from the top. If no other slot is usable the
                                // selection stays where it is.
                                for (int slot = 5; slot > ConstantTables.playerStatus[2] && found == 0; slot--) {
                                    if (ConstantTables.itemLevels[slot] != 0 && super.skillAffordable[slot]) {
                                        ConstantTables.playerStatus[2] = slot;
                                        found = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // LEFT selects the next usable slot, wrapping to the lowest.
                    if (gameAction == 2) {
                        if (!super.attacking) {
                            // select the next usable slot, wrapping around
                            int found = 0;
                            // With slots 0, 1 and 3 usable and slot 3 selected, this pass finds
                            // nothing above it, and the wrap pass below picks slot 0.
                            for (int slot = ConstantTables.playerStatus[2] + 1; slot < 6 && found == 0; slot++) {
                                if (ConstantTables.itemLevels[slot] != 0 && super.skillAffordable[slot]) {
                                    ConstantTables.playerStatus[2] = slot;
                                    found = 1;
                                }
                            }
                            if (found == 0) {
                                for (int slot = 0; slot < ConstantTables.playerStatus[2] && found == 0; slot++) {
                                    if (ConstantTables.itemLevels[slot] != 0 && super.skillAffordable[slot]) {
                                        ConstantTables.playerStatus[2] = slot;
                                        found = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // UP lowers the blade's aim (minimum 0) but raises the bow's (maximum 9). For
                    // the bow the shown pose snaps to the new aim.
                    if (gameAction == 1) {
                        switch (super.character) {
                            case 0:
                                super.aim--;
                                super.aim = super.aim < 0 ? 0 : super.aim;
                                updateAimMarker();
                                break;
                            case 1:
                                super.aim++;
                                super.aim = super.aim > 9 ? 9 : super.aim;
                                super.shownAim = super.aim;
                                updateAimMarker();
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    // DOWN does the reverse. For an idle bow it also moves the preview tip: 140 at
                    // aim 0, otherwise 15 * (10 - aim), so aim 3 gives 105.
                    if (gameAction == 6) {
                        switch (super.character) {
                            case 0:
                                super.aim++;
                                super.aim = super.aim > 9 ? 9 : super.aim;
                                updateAimMarker();
                                break;
                            case 1:
                                super.aim--;
                                super.aim = super.aim < 0 ? 0 : super.aim;
                                super.shownAim = super.aim;
                                if (!super.attacking) {
                                    if (super.aim == 0) {
                                        arrowTipY[0] = 140;
                                    } else {
                                        arrowTipY[0] = 15 * (9 - super.aim + 1);
                                    }
                                }
                                updateAimMarker();
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                // The win card ignores keys; it advances after 4 seconds.
                case 1:
                    return;
                // Lose prompt: once shown, UP picks Yes, DOWN picks No, and FIRE either restarts
                // through the stage card or saves the score and opens the table.
                case 2:
                    if (super.retryPromptShown) {
                        if (key != 50 && gameAction != 1) {
                            if (key != 56 && gameAction != 6) {
                                if (key != 53 && gameAction != 8) {
                                    break;
                                }
                                if (super.retryYesSelected) {
                                    startPlay();
                                    return;
                                }
                                saveScore(super.totalScore);
                                openScores();
                                return;
                            }
                            super.retryYesSelected = false;
                            return;
                        }
                        super.retryYesSelected = true;
                        return;
                    }
                    break;
                // In state 3 the right soft key switches to screen 13.
                case 3:
                    if (key == softKeyRight) {
                        currentScreen = 13;
                    }
                    break;
                // Stage card: the first key after the card has settled (offset 0) starts it
                // leaving. drawScene doubles the offset of 1 each frame until the level starts.
                case 4:
                    if (super.layout.slideOffset[0] == 0) {
                        super.stageCardLeaving = true;
                        super.layout.slideOffset[0] = 1;
                        return;
                    }
                    break;
                // Retry menu: UP and DOWN choose, FIRE either restarts from level 0 or saves the
                // score, shows the table and resets the level.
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
                        super.unloadImagesPending = true;
                        GameEngine.level = 0;
                        currentScreen = 5;
                        startLevel();
                        return;
                    }
                    GameEngine.paused = false;
                    saveScore(super.totalScore);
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
                                    // FIRE on entry 12 recomputes stats from the bought items and
                                    // starts the stage. On an item it buys the next level if below
                                    // 3 and the price can be paid.
                                    if (super.selectedRow == 12) {
                                        recalcStats();
                                        startPlay();
                                        return;
                                    }
                                    // shopItemRow points at the next level's record. For the bow
                                    // and entry 2 at level 1 that is row 2 * 3 + 1 = 7, and field
                                    // 1 of that row is the price.
                                    if (ConstantTables.itemLevels[super.selectedRow] < 3 && super.gold >= ConstantTables.itemRecords[shopItemRow()][1]) {
                                        super.gold -= ConstantTables.itemRecords[shopItemRow()][1];
                                        ConstantTables.itemLevels[super.selectedRow]++;
                                        return;
                                    }
                                    break;
                                }
                                // RIGHT moves from the exit entry to 6, the top of the right
                                // column, and from the right column back to the same row on the
                                // left. On the left column it does nothing.
                                if (super.selectedRow > 11) {
                                    super.selectedRow = 6;
                                    return;
                                }
                                if (super.selectedRow >= 6) {
                                    super.selectedRow -= 6;
                                    return;
                                }
                                break;
                            }
                            // LEFT moves from the left column to the same row on the right (+6),
                            // and from the right column to the exit entry 12.
                            if (super.selectedRow < 6) {
                                super.selectedRow += 6;
                                return;
                            }
                            if (super.selectedRow < 12) {
                                super.selectedRow = 12;
                                return;
                            }
                            break;
                        }
                        // UP moves one entry back, stopping at 0.
                        if (super.selectedRow > 0) {
                            super.selectedRow--;
                            return;
                        }
                        break;
                    }
                    // DOWN moves one entry forward, stopping at the exit entry 12.
                    if (super.selectedRow < 12) {
                        super.selectedRow++;
                        return;
                    }
                    break;
                // Story: any key starts the closing transition, which drawScene turns into
                // character select when it completes.
                case 8:
                    resetTransition(2);
                    return;
                // Finale: FIRE leaves the text page (step 1 to 2) or, at step 4, saves the score
                // and shows the table.
                case 16:
                    if (key != 53 && gameAction != 8) {
                        break;
                    }
                    if (super.finaleStep == 1) {
                        super.finaleStep = 2;
                        return;
                    }
                    if (super.finaleStep == 4) {
                        saveScore(super.totalScore);
                        openScores();
                        return;
                    }
                    break;
                // State 17 returns to play on any key and requests an image purge.
                case 17:
                    super.unloadImagesPending = true;
                    super.state = 0;
                    return;
                // Tip pages step forward until past the last frame of sequence set 14 for this
                // level. Then two cached images are freed and play resumes.
                case 19:
                    if (super.tipPage + 1 > drawer.lastFrameIndex(14, GameEngine.level)) {
                        drawer.unloadImage(47);
                        drawer.unloadImage(36);
                        super.state = 0;
                        return;
                    }
                    super.tipPage++;
                    return;
                // The game-complete screen saves the score and opens the table on any key.
                case 20:
                    saveScore(super.totalScore);
                    openScores();
                    return;
                // Character select: LEFT picks character 1, RIGHT character 0, and FIRE confirms.
                // Changing character restarts the description scroll from the right edge of its
                // clip.
                case 21:
                    if (key != 52 && gameAction != 2) {
                        if (key != 54 && gameAction != 5) {
                            if (key != 53 && gameAction != 8) {
                                break;
                            }
                            // Confirming copies the 8 base stats of the character and adds
                            // difficultyLevel * 10 to stat 4, the critical-hit chance in percent
                            // used by the hit functions. Difficulty 2 adds 20. Extended mode
                            // visits the shop first.
                            System.arraycopy(ConstantTables.characterStats[super.character], 0, ConstantTables.playerStats, 0, 8);
                            ConstantTables.playerStats[4] += super.difficultyLevel * 10;
                            if (super.extendedMode) {
                                openShop();
                                return;
                            }
                            startPlay();
                            return;
                        }
                        super.character = 0;
                        super.textScroll = super.layout.characterTextClip[2];
                        return;
                    }
                    super.character = 1;
                    super.textScroll = super.layout.characterTextClip[2];
                    return;
                // States 32 and 34 hand any key to the menu-return handlers.
                case 32:
                    handleFireKey(key, gameAction);
                    return;
                case 34:
                    handleHighScoreKey(key);
                    return;
                default:
                    break;
            }
        }
    }

  /**
   * Three enemy shot curves in the same layout as arrowCurve. Every enemy uses this one set, and
   * each shooter rewrites it on its launch frame.
   */
  int enemyShotCurves[][][] = new int[3][4][2];

  /**
   * Index (0 to 9) of the score just saved, which blinks in the table; -1 when none.
   */
  int newScoreIndex;

  /**
   * animating is true while paintTransition is playing, and animDone becomes true when it
   * finishes. The story screen uses them to know when to leave.
   */
  public boolean animating;
  public boolean animDone;


  /**
   * Paints the current state. It also advances animations and some game state — popups, enemy
   * removal after death, the rain's end, stage-card and menu slides, transitions — so those steps
   * move once per rendered frame.
   */
  private void drawScene(Graphics g)
  {
    if(state == 9) // 1-second card before the next screen
    {
      // Clears a region 10 pixels larger than the screen in both directions before drawing the
      // card of sequence set 22.
      g.setClip(0, 0, screenWidth + 10, (screenHeight + 10));
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, screenWidth + 10, (screenHeight + 10));
      drawer.drawSubSequence(g, null, 0, 0, 22, 0, 0);
    } else if(gamePaused) {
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
        // Play, the win and lose cards, and the two overlay states all draw the full battle scene
        // first.
        case 0:
        case 1:
        case 2:
        case 20:
        case 22:
            // drawCheckpoint records how far the paint got. It is overwritten at each stage below.
            if(drawCheckpoint == 23)
              drawCheckpoint = 0;
            else
              drawCheckpoint = 99;


            // A negative playerStatus[3] marks damage just taken. It is made positive for the
            // popup, starts the hit jolt, and flashes colour variant 1. If a power-up colour is
            // active, that colour is saved so it can be restored later.
            if(playerStatus[3] < 0)
            {
              playerStatus[3] *= -1;
              hitJoltStep = 0;
              if(powerUpActive[0] || powerUpActive[1] || powerUpActive[2]) savedColorVariant = colorVariant;
              else
                colorVariant = 1;
            }

            // Jolt sequence: step 0 vibrates for 200 ms, step 1 restores the colour. Each pose
            // draw offsets the player by hitJoltOffsets[hitJoltStep - 1] while the step is
            // positive.
            if(hitJoltStep >= 0)
            {
              if(hitJoltStep == 0)
              {
                hitJoltStep++;
                vibrate(200);
              }
              else if(hitJoltStep == 1)
              {
                if(powerUpActive[0] || powerUpActive[1] || powerUpActive[2])
                  colorVariant = savedColorVariant;
                else
                  colorVariant = 0;

                hitJoltStep = 2;
              }
            }
            else
              hitJoltStep = -1;

            // Level background, frame `level` of sequence 0 in set 5.
            drawer.drawSubSequence(g, null, 0, 0, 5, 0, level);

            drawCheckpoint = 1;

            // Enemies are drawn in the posY-sorted order so that later entries overlap earlier
            // ones. Empty entries (-999) and anything outside 0 to 8 are skipped.
            for(int k = 0; k < maxEnemies; k++)
            {
              if((enemiesByPosY[k] >= 0) && (enemiesByPosY[k] < 9))
              {
                int j = enemiesByPosY[k];
                // An enemy is drawn only once its first coordinate plus two thirds of its height
                // reaches drawMinPosY for the current attack slot plus touchY.
                if((enemies[j].state != 0) &&
                   (enemies[j].sprite[0] + ((enemies[j].height / 3) * 2) >=
                      (drawMinPosY[attackSlot][0] + touchY)) &&
                   (enemies[j].sprite != null))
                {
                    // A walking enemy whose animation has finished gets a fresh walk sprite, so
                    // the walk loops.
                    if(SpriteSet.isSpriteFinished(enemies[j].sprite) &&
                        (enemies[j].state == 1))
                    {
                      enemies[j].sprite = drawer.createSpriteSized(0, 0, 12 +
                              enemies[j].type,
                              0,
                              1, 0, -1, 1, 4);
                    }
                    // The sprite takes the logical position every frame. posY goes into the first
                    // sprite coordinate and posX into the second.
                    enemies[j].sprite[0] = (short) enemies[j].posY;
                    enemies[j].sprite[1] = (short) enemies[j].posX;

                    // While the enemy shows a hit, its damage popups and emitter are drawn. Big
                    // enemies (type 5 and above) that have exploded show only the emitter.
                    if(enemies[j].wasHit)
                    {
                      if((enemies[j].type < 5) ||
                         (!enemies[j].exploded)) {
                        // Up to three popup rows, drawn from 2 down to 0 so row 0 ends on top. Row
                        // 0 always eases halfway toward its target [2]. Rows 1 and 2 move and draw
                        // only while their position differs from the row before, so they trail
                        // behind it.
                        for(int idx = 2; idx >= 0; idx--)
                        {
                          if(enemies[j].damagePopups[idx][0] != 0)
                          {
                            if(idx == 0)
                            {
                              // midpoint halves the remaining distance each frame and snaps when
                              // one step remains: from 10 toward 13 it gives 11, 12, 13.
                              enemies[j].damagePopups[idx][0] = midpoint(enemies[j].damagePopups[idx][0],
                                            enemies[j].damagePopups[idx][2]);
                              // The damage is turned into digits by taking the decimal string's
                              // bytes and subtracting 48 ('0'). For 37 that gives 3 and 7, drawn
                              // as frames of set 4 sequence 5, digitSpacing apart.
                              byte buf[] = String.valueOf(enemies[j].shownDamage).getBytes();
                              for(int nDrawX = 0; nDrawX < buf.length; nDrawX++)
                              {
                                buf[nDrawX] -= 48;
                                drawer.drawSubSequence(g, null, enemies[j].damagePopups[idx][0],
                                          enemies[j].damagePopups[idx][1] +
                                          (nDrawX * digitSpacing), 4,
                                          5, buf[nDrawX]);
                              }
                            }
                            else if(enemies[j].damagePopups[idx][0] !=
                                     enemies[j].damagePopups[idx - 1][0])
                            {
                              enemies[j].damagePopups[idx][0] = midpoint(enemies[j].damagePopups[idx][0],
                                            enemies[j].damagePopups[idx][2]);
                              byte buf2[] = String.valueOf(enemies[j].shownDamage).getBytes();
                              for(int nDrawX2 = 0; nDrawX2 < buf2.length; nDrawX2++)
                              {
                                buf2[nDrawX2] -= 48;
                                drawer.drawSubSequence(g, null, enemies[j].damagePopups[idx][0],
                                          enemies[j].damagePopups[idx][1] +
                                          (nDrawX2 * digitSpacing), 4,
                                          5, buf2[nDrawX2]);
                              }
                            }
                          }
                        }

                        // The emitter is drawn with useFixedRegion set and the flag is cleared
                        // right after, so other draws are unaffected.
                        drawer.useFixedRegion = true;
                        if(!emitters[j].offScreen)
                          emitters[j].updateAndDraw(g, 1,
                                                    12 + enemies[j].type,
                                                    0, 0, 0);
                        drawer.useFixedRegion = false;


                        // Impact overlays stay while the enemy is marked for this attack. Slot 1's
                        // overlay is dropped after being drawn once.
                        if(enemies[j].hitThisAttack) {
                          if(enemies[j].hitEffectSprite != null)
                            drawer.drawSprite(g, enemies[j].hitEffectSprite);

                          if(attackSlot == 1)
                            enemies[j].hitEffectSprite = null;
                        }
                        // The colour and clip are reset after the emitter and overlay draws so
                        // later draws start from a known state.
                        g.setColor(0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                      }
                      else {
                        drawer.useFixedRegion = true;
                        if(!emitters[j].offScreen)
                          emitters[j].updateAndDraw(g, 2,
                                  12 + enemies[j].type, 0, 0, 0);
                        drawer.useFixedRegion = false;
                      }

                    }

                    // A frozen enemy keeps the frame it was on (relativeFrame of sprite[6]), or
                    // frame 0 when sprite[6] is -1, with the ice overlay drawn on top.
                    if(enemies[j].frozen)
                    {
                      if(enemies[j].sprite[6] != -1)
                      {
                        drawer.drawSubSequence(g, null, enemies[j].posY,
                                   enemies[j].posX,
                                   12 + enemies[j].type,
                                   enemies[j].sprite[3],
                                   drawer.relativeFrame(enemies[j].sprite,
                                             enemies[j].sprite[6]));
                      }
                      else
                      {
                        drawer.drawSubSequence(g, null, enemies[j].posY,
                                   enemies[j].posX,
                                   12 + enemies[j].type,
                                   enemies[j].sprite[3], 0);
                      }

                      drawer.drawSprite(g, enemies[j].freezeSprite);
                    }
                    else if((enemies[j].type < 5) ||
                             (!enemies[j].exploded))
                    {
                      drawer.drawSprite(g, enemies[j].sprite);
                    }
                }

                // Health is clamped at 0 here so the HUD never draws a negative value.
                if(playerStatus[0] < 0)
                  playerStatus[0] = 0;
              }
            }

            drawCheckpoint = 2;

            // The ally's damage popup eases toward its target and is cleared once it arrives.
            if(ally.hitThisAttack && (ally.shownDamage != 0))
            {
              ally.damagePopups[0][0] = midpoint(ally.damagePopups[0][0], ally.damagePopups[0][2]);
              byte buf6[] = String.valueOf(ally.shownDamage).getBytes();
              for(int nDrawX6 = 0; nDrawX6 < buf6.length; nDrawX6++)
              {
                buf6[nDrawX6] -= 48;
                drawer.drawSubSequence(g, null, ally.damagePopups[0][0],
                          ally.damagePopups[0][1] + (nDrawX6 * digitSpacing),
                          4, 5, buf6[nDrawX6]);
              }

              if(ally.damagePopups[0][0] == ally.damagePopups[0][2])
                ally.shownDamage = 0;
            }


            // After a loss only the death animation is drawn for the player.
            if(state == 2)
              drawer.drawSprite(g, playerSprite);
            else
            {
              switch(character)
              {
              // Blade poses: each attack starts with the wind-up sequence 1 made in activate.
              case 0:
                drawCheckpoint = 4;
                if(attacking)
                {
                  switch(attackSlot)
                  {
                  case 0:
                    // The wind-up lasts field 3 of the slot's record times 100 ms from timers[1].
                    // A value of 4 means 400 ms, after which the release pose (sequence 2)
                    // replaces it, and only during that pose is the shot drawn.
                    drawer.drawSpriteAt(g, playerSprite, 0,
                           (hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1]));

                    int intDelay = itemRecords[slotIndex(attackSlot)][3] * 100;

                    if((playerSprite[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > 
                       intDelay))
                    {
                      playerSprite = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(playerSprite[3] == 2)
                      drawer.drawSprite(g, bladeShots[0]);

                    break;
                  case 1:
                  case 2:
                    drawer.drawSpriteAt(g, playerSprite, 0,
                          (hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1]));

                    int intDelay2 = itemRecords[slotIndex(attackSlot)][3] * 100;

                    if((playerSprite[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > 
                       intDelay2))
                    {
                      playerSprite = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(playerSprite[3] == 2)
                    {
                      // The first coordinate accelerates toward the target through stepToward and
                      // snaps onto it. The second moves 2 pixels per frame toward its target
                      // through offsetToward.
                      bladeShotPositions[0][0][0] = stepToward(bladeShotPositions[0][0][0],
                                    bladeShotPositions[0][1][0]);
                      bladeShotPositions[0][0][1] = offsetToward(bladeShotPositions[0][0][1],
                                    bladeShotPositions[0][1][1], 2);
                      bladeShots[0][0] = (short)bladeShotPositions[0][0][0];
                      bladeShots[0][1] = (short)bladeShotPositions[0][0][1];
                      drawer.drawSprite(g, bladeShots[0]);
                    }
                    break;
                  case 3:
                    drawer.drawSpriteAt(g, playerSprite, 0,
                          (hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1]));

                    int intDelay3 = itemRecords[slotIndex(attackSlot)][3] * 100;

                    if((playerSprite[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay3))
                    {
                      playerSprite = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(playerSprite[3] == 2)
                    {
                        // Slot 3's shots appear one at a time: each is drawn only after the
                        // previous one finishes. As shot n finishes, finishedShots advances past n
                        // and clearMarks lets the next shot hit the same enemies.
                        for(int nIndex = 0; nIndex < 3; nIndex++)
                        {
                          if(!SpriteSet.isSpriteFinished(bladeShots[nIndex]))
                          {
                            if(nIndex == 0)
                              drawer.drawSprite(g, bladeShots[nIndex]);
                            else
                            {
                              if(SpriteSet.isSpriteFinished(
                                     bladeShots[nIndex - 1]))
                              {
                                drawer.drawSprite(g, bladeShots[nIndex]);
                              }
                            }
                          }
                          else if(finishedShots == nIndex)
                          {
                            finishedShots++;
                            clearMarks();
                          }
                        }
                    }

                    break;
                  case 4:
                    drawer.drawSpriteAt(g, playerSprite, 0,
                          (hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1]));

                    int intDelay4 = itemRecords[slotIndex(attackSlot)][3] * 100;

                    if((playerSprite[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay4))
                    {
                      playerSprite = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(playerSprite[3] == 2)
                    {
                      bladeShotPositions[0][0][0] = stepToward(bladeShotPositions[0][0][0],
                                    bladeShotPositions[0][1][0]);
                      bladeShotPositions[0][0][1] = offsetToward(bladeShotPositions[0][0][1],
                                    bladeShotPositions[0][1][1], 2);
                      bladeShots[0][0] = (short)bladeShotPositions[0][0][0];
                      bladeShots[0][1] = (short)bladeShotPositions[0][0][1];
                      drawer.drawSprite(g, bladeShots[0]);
                    }
                    break;
                  case 5:
                    // Slot 5 draws an extra overlay. Its release also starts a strength-1 shake
                    // unless one is running.
                    drawer.drawSubSequence(g, null, 0, 0, 5, 9, 0);

                    drawer.drawSpriteAt(g, playerSprite, 0,
                          (hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1]));

                    int intDelay5 = itemRecords[slotIndex(attackSlot)][3] * 100;

                    if((playerSprite[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay5))
                    {
                      playerSprite = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);

                      if(!shaking)
                        startShake(1);

                    }
                    else if(playerSprite[3] == 2)
                    {
                      // The shot sweeps screenHeight / 10 pixels per frame toward 0; updateFrame
                      // ends the attack once it passes.
                      bladeShotPositions[0][0][1] = offsetToward(bladeShotPositions[0][0][1],
                                   bladeShotPositions[0][1][1], screenHeight /10);
                      bladeShots[0][0] = (short)bladeShotPositions[0][0][0];
                      bladeShots[0][1] = (short)bladeShotPositions[0][0][1];
                      drawer.drawSprite(g, bladeShots[0]);


                    }

                    break;
                  }
                }
                else
                {
                  // While idle, the blade pose frame equals the aim.
                  drawer.drawSubSequence(g, null, 0,
                              hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1],
                              10, 0, aim);
                }

                break;
              // Bow poses and arrows.
              case 1:
                drawCheckpoint = 3;
                if(attacking)
                {
                  // For the first 30 percent of an arrow's flight the release pose is shown.
                  if(arrowProgress < 30)
                  {
                    drawer.drawSubSequence(g, null, 0,
                                hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1],
                                9, 6, 0);
                  }
                  else if(SpriteSet.isSpriteFinished(playerSprite))
                  {
                    // The shown aim pose catches up with the real aim: 2 per frame while more than
                    // 3 behind, then 1. From 0 to 9 that is 2, 4, 6, 7, 8, 9. activate waits until
                    // they match before allowing a bow shot.
                    if(aim != shownAim)
                    {
                      drawer.drawSubSequence(g, null, 0,
                                  hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1],
                                  9, 1, shownAim);
                      if((aim - shownAim) > 3)
                        shownAim += 2;
                      else
                        shownAim++;
                    }
                    else
                    {
                      drawer.drawSubSequence(g, null, 0,
                                  hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1],
                                  9, 1, aim);
                    }
                  }
                  else
                  {
                    drawer.drawSpriteAt(g, playerSprite, 0,
                                (hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1]));
                  }

                  // Arrows are drawn as blue lines from tip to tail over the full screen clip.
                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.setColor(0, 0, 255);

                  switch(attackSlot)
                  {
                  case 0:
                    g.drawLine(arrowTipX[0], arrowTipY[0],
                                      arrowTailX[0], arrowTailY[0]);
                    break;
                  case 1:
                    // Slot 1's arrow is three lines one pixel apart, so it looks thicker.
                    g.drawLine(arrowTipX[0], arrowTipY[0],
                                      arrowTailX[0], arrowTailY[0]);
                    g.drawLine(arrowTipX[0] + 1, arrowTipY[0],
                                      (arrowTailX[0] + 1), arrowTailY[0]);
                    g.drawLine(arrowTipX[0] - 1, arrowTipY[0],
                                      (arrowTailX[0] - 1), arrowTailY[0]);
                    break;
                  case 2:
                    // The triple volley draws each of its three arrows.
                    g.drawLine(arrowTipX[0], arrowTipY[0],
                                      arrowTailX[0], arrowTailY[0]);
                    g.drawLine(arrowTipX[1], arrowTipY[1],
                                      arrowTailX[1], arrowTailY[1]);
                    g.drawLine(arrowTipX[2], arrowTipY[2],
                                      arrowTailX[2], arrowTailY[2]);
                    break;
                  case 3:
                    // Slots 3 and 4 draw a marker frame at the arrow tip in addition to the line.
                    drawer.drawNestedFrame(g, null, arrowTipX[0],
                                      arrowTipY[0], 9, 5, 0, 0);

                    g.drawLine(arrowTipX[0], arrowTipY[0],
                                      arrowTailX[0], arrowTailY[0]);
                    break;
                  case 4:
                    drawer.drawNestedFrame(g, null, arrowTipX[0],
                                      arrowTipY[0], 9, 4, 0, 0);

                    g.drawLine(arrowTipX[0], arrowTipY[0],
                                      arrowTailX[0], arrowTailY[0]);
                    break;
                  case 5:

                    // Before the rain starts, the lob is drawn with the same three-line call as
                    // the triple volley.
                    if(!rainFalling)
                    {
                      g.drawLine(arrowTipX[0], arrowTipY[0], 
                                        arrowTailX[0], arrowTailY[0]);
                      g.drawLine(arrowTipX[1], arrowTipY[1], 
                                        arrowTailX[1], arrowTailY[1]);
                      g.drawLine(arrowTipX[2], arrowTipY[2], 
                                        arrowTailX[2], arrowTailY[2]);
                    }
                    else
                    {
                      // Once every rain sprite has finished, the attack ends here rather than in
                      // updateFrame, and marks are cleared for the next attack.
                      boolean bFlag = true;

                      for(int nIndex2 = 0; (nIndex2 < 
                           rainArrows.length) && (bFlag); nIndex2++)
                      {
                        if(!SpriteSet.isSpriteFinished(rainArrows[nIndex2]))
                          bFlag = false;
                      }

                      if(bFlag)
                      {
                        attacking = false;

                        unloadAttackImages();

                        rainFalling = false;
                        clearMarks();


                      }

                      // Rain arrows with an index up to rainArrowsReleased are drawn, and one more
                      // is released each frame. An arrow reaching its frame 1 starts a small pulse
                      // unless a shake is running.
                      for(int nIndex3 = 0; nIndex3 < 
                              rainArrows.length; nIndex3++)
                      {
                        if((nIndex3 <= rainArrowsReleased) &&
                           (!SpriteSet.isSpriteFinished(rainArrows[nIndex3])))
                        {
                          drawer.drawSprite(g,
                              rainArrows[nIndex3]);
                          int nFrameIndex = drawer.relativeFrame(
                              rainArrows[nIndex3],
                              rainArrows[nIndex3][6]);

                          if((nFrameIndex == 1) && (!shaking))
                            startPulse(1);
                        }
                      }

                      rainArrowsReleased++;
                    }
                    break;
                  }
                }
                else
                {
                  if(SpriteSet.isSpriteFinished(playerSprite))
                  {
                    if(aim != shownAim)
                    {
                      drawer.drawSubSequence(g, null, 0,
                                    hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1],
                                    9, 1, shownAim);
                      if((aim - shownAim) > 3)
                        shownAim += 2;
                      else
                        shownAim++;
                    }
                    else
                    {
                      drawer.drawSubSequence(g, null, 0,
                                    hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1],
                                    9, 1, aim);
                    }
                  }
                  else
                  {
                    drawer.drawSpriteAt(g, playerSprite, 0,
                                  hitJoltStep < 0 ? 0 : hitJoltOffsets[hitJoltStep - 1]);
                  }

                  // While idle the aim marker is drawn at the aim column.
                  drawer.drawSubSequence(g, null, aimColumn[0], aimMarker[1], 5, 6, 0);
                }

                break;
              }

            }

            drawCheckpoint = 5;

            // Any nonzero damage value opens the player's popup.
            if(playerStatus[3] != 0)
              damagePopupShown = true;

            if(damagePopupShown)
            {
              // When the popup reaches its target, the damage value and the flag clear together;
              // until then it eases halfway each frame.
              if(damagePopupPos[0] == damagePopupPos[2])
              {
                playerStatus[3] = 0;
                damagePopupShown = false;
              }
              else
              {
                damagePopupPos[0] = midpoint(damagePopupPos[0], damagePopupPos[2]);

                byte buf7[] = String.valueOf(playerStatus[3]).getBytes();
                for(int nDrawX7 = 0; nDrawX7 < buf7.length; nDrawX7++)
                {
                  buf7[nDrawX7] -= 48;
                  drawer.drawSubSequence(g, null, damagePopupPos[0],
                                    damagePopupPos[1] + (nDrawX7 * digitSpacing),
                                    4, 5, buf7[nDrawX7]);
                }


              }
            }
            drawCheckpoint = 6;
            // The ally is drawn only while alive, not in a free state, and with a sprite. Its walk
            // animation loops like the enemies'.
            if((allyState[0] != -1) && (ally.state != 0) && (ally.sprite != null))
            {
              if(SpriteSet.isSpriteFinished(ally.sprite) &&
                  (ally.state == 1))
              {
                ally.sprite = drawer.createSpriteSized(0, 0,
                    11, 0, 1, 0, -1, 1, 4);
              }
              ally.sprite[0] = (short) ally.posY;
              ally.sprite[1] = (short) ally.posX;
              drawer.drawSprite(g, ally.sprite);
            }
            drawCheckpoint = 7;
            // The bow's arrow sprite is drawn above the scene while it flies.
            if(attacking)
            {
              switch(character)
              {
              case 1:
                if(arrowSprite != null)
                  drawer.drawSprite(g, arrowSprite);
                break;
              }
            }

            drawCheckpoint = 8;
            // Blade slots 1 and 2 show the burst for impactBurstTicks frames (half a second of
            // frames, from updateFrame). Slot 2 also clears marks when it ends.
            if(impactBurstShown)
            {
              switch(attackSlot)
              {
              case 1:
                if(bladeShots[0] != null)
                  drawer.drawSprite(g, bladeShots[0]);
                drawer.useFixedRegion = true;
                if(!emitters[11].offScreen)
                  emitters[11].updateAndDraw(g, 2, 20, 6, 0, 0);
                drawer.useFixedRegion = false;
                impactBurstTicks--;
                if(impactBurstTicks <= 0)
                  impactBurstShown = false;
                break;
              case 2:
                if(bladeShots[0] != null)
                  drawer.drawSprite(g, bladeShots[0]);
                drawer.useFixedRegion = true;
                if(!emitters[11].offScreen)
                  emitters[11].updateAndDraw(g, 2, 20, 4, 0, 0);
                drawer.useFixedRegion = false;
                impactBurstTicks--;
                if(impactBurstTicks <= 0)
                {
                  impactBurstShown = false;
                  clearMarks();
                }
                break;
              }
            }

            drawCheckpoint = 9;
            // Once an enemy's effectTicks reaches a second's worth of frames, it is reset and the
            // enemy either goes one step further in dying or has its hit display cleared.
            for(int m = 0; m < maxEnemies; m++)
            {
              if(enemies[m].effectTicks >= framesPerSecond)
              {
                enemies[m].effectTicks = 0;
                if((enemies[m].state == 3) &&
                    SpriteSet.isSpriteFinished(enemies[m].sprite))
                {
                  // Big enemies die in two steps: first they explode with particles (lane 10,
                  // speed 120, chance scale 3) and stay in the slot; the next time round they are
                  // removed.
                  if((enemies[m].type >= 5) &&
                      (!enemies[m].exploded))
                  {
                    enemies[m].wasHit = true;
                    enemies[m].effectTicks = 0;
                    enemies[m].exploded = true;
                    spawnParticles(m,
                                           enemies[m].height,
                                           enemies[m].width,
                                           enemies[m].posY +
                                           ((enemies[m].height / 2)),
                                           enemies[m].posX +
                                           ((enemies[m].width / 2)),
                                           10, 3);
                  }
                  else
                  {
                    // Removal pays field 7 of the enemy's stats as gold, frees the slot, counts
                    // the kill and drops the slot from the sorted list.
                    gold += enemyStats[difficultyLevel][enemies[m].type][7];
                    enemies[m].state = 0;
                    killCount++;
                    removeLiveEnemy(m);
                    board[0] = null;
                    gameSlots[0] = -1;
                  }
                }
                else
                {
                  // A living enemy's popups and hit flags are cleared, so a hit display lasts
                  // about one second.
                  enemies[m].wasHit = false;
                  enemies[m].flagS = false;
                  enemies[m].shownDamage = 0;
                  for(int nIndex9 = 0; nIndex9 < 3; nIndex9++)
                  {
                    enemies[m].damagePopups[nIndex9][0] = 0;
                    enemies[m].damagePopups[nIndex9][1] = 0;
                    enemies[m].damagePopups[nIndex9][2] = 0;
                  }

                }
              }
            }

            drawCheckpoint = 10;

            // A dead ally whose death has been handled returns to state 0, and updateFrame spawns
            // a replacement on its next frame.
            if((allyState[0] == -1) &&
                (ally.state == 3))
            {
              ally.state = 0;
              allyState[0] = 0;
            }
            drawCheckpoint = 11;

            // Enemy shots and attacks are drawn in draw order after everything else, skipping
            // frozen enemies.
            for(int nIdx = 0; nIdx < maxEnemies; nIdx++)
            {
              if((enemiesByPosY[nIdx] >= 0) && (enemiesByPosY[nIdx] < 9))
              {
                int nEntity = enemiesByPosY[nIdx];
                if(!enemies[nEntity].frozen)
                {
                  // A type-4 shot appears from frame 3 of the attack, sits at shotX and shotY, and
                  // disappears when its animation ends.
                  if((enemies[nEntity].type == 4) &&
                      (enemies[nEntity].state  == 2) &&
                      (drawer.relativeFrame(enemies[nEntity].sprite,
                                    enemies[nEntity].sprite[6]) >= 3) &&
                      (enemies[nEntity].shotSprite != null))
                  {
                    enemies[nEntity].shotSprite[0] = (short) enemies[nEntity].shotX;
                    enemies[nEntity].shotSprite[1] = (short) enemies[nEntity].shotY;
                    drawer.drawSprite(g, enemies[nEntity].shotSprite);
                    if(SpriteSet.isSpriteFinished(enemies[nEntity].shotSprite))
                      enemies[nEntity].shotSprite = null;
                  }
                  else if((enemies[nEntity].type == 5) &&
                      (enemies[nEntity].state == 2))
                  {
                    // Type 5 has three attack kinds chosen by attackKind.
                    switch(enemies[nEntity].attackKind)
                    {
                      case 0:
                        drawCheckpoint = 0xc;
                        // Kind 0 shows its shot from frame 6 of sequence 1, with a shake on frame
                        // 6 and whenever none is running. The shot's box (child offset 17) is
                        // refreshed for the block test.
                        if((enemies[nEntity].sprite[3] == 1) &&
                           (drawer.relativeFrame(
                               enemies[nEntity].sprite,
                               enemies[nEntity].sprite[6]) >= 6))
                        {
                          if(drawer.relativeFrame(enemies[nEntity].sprite,
                                      enemies[nEntity].sprite[6]) == 6)
                            startShake(1);

                          if(!shaking)
                            startShake(1);

                          if(enemies[nEntity].shotSprite != null)
                          {
                            enemies[nEntity].shotSprite[0] = (short)
                                                  enemies[nEntity].shotX;
                            enemies[nEntity].shotSprite[1] = (short)
                                                  enemies[nEntity].shotY;
                            drawer.drawSprite(g, enemies[nEntity].shotSprite);
                            computeBounds(enemies[nEntity].shotSprite, 0x11);
                          }
                        }
                        break;
                      case 1:
                        drawCheckpoint = 0xd;
                        // Kind 1 lobs a shot along a curve set up on frame 6 of sequence 2.
                        if((enemies[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(enemies[nEntity].sprite,
                                enemies[nEntity].sprite[6]) >= 6))
                        {
                          if(drawer.relativeFrame(enemies[nEntity].sprite,
                                enemies[nEntity].sprite[6]) == 6)
                          {
                            startShake(2);

                            // The curve starts at shotX on edge 0 and ends at the player box's far
                            // edge.
                            enemyShotCurves[0][0][0] = enemies[nEntity].shotX;
                            enemyShotCurves[0][0][1] = 0;

                            enemyShotCurves[0][1][0] = playerBox[0];
                            enemyShotCurves[0][1][1] = (playerBox[1] +
                                                         playerBox[3]);

                            // The control point's first coordinate is 100 plus
                            // MobileUtil.randomInt(400), which varies the arc per shot. Its second
                            // coordinate is halfway between the ends.
                            enemyShotCurves[0][2][0] =
                                   MobileUtil.randomInt(
                                       400) + 100;
                            enemyShotCurves[0][2][1] =
                                   (((enemyShotCurves[0][0][1] +
                                        enemyShotCurves[0][1][1]) / 2));



                            enemies[nEntity].shotProgress = 0;
                            // With a step of 3, progress reads 3, 6, … 99 and then 100 on the 34th
                            // frame, when the shot is removed.
                            enemies[nEntity].shotStep = 3;
                          }

                          enemies[nEntity].shotProgress +=
                                    enemies[nEntity].shotStep;

                          if(enemies[nEntity].shotProgress > 100)
                            enemies[nEntity].shotProgress = 100;

                          CurveDrawer.evaluate(enemyShotCurves[0],
                                    enemies[nEntity].shotProgress);

                          if(enemies[nEntity].shotSprite != null)
                          {
                            enemies[nEntity].shotSprite[0] = (short)
                                                    enemyShotCurves[0][3][0];
                            enemies[nEntity].shotSprite[1] = (short)
                                                    enemyShotCurves[0][3][1];
                            if(enemies[nEntity].shotSprite != null)
                            {
                              drawer.drawSprite(g, enemies[nEntity].shotSprite);
                              if(enemies[nEntity].shotProgress == 100)
                                enemies[nEntity].shotSprite = null;
                            }
                          }
                        }
                        break;
                      case 2:
                        drawCheckpoint = 0xe;

                        // Kind 2 is a beam from frame 7 of sequence 3: two red lines one pixel
                        // either side of a centre line, with the shot sprite placed at the beam's
                        // end.
                        if((enemies[nEntity].sprite[3] == 3) &&
                           (drawer.relativeFrame(enemies[nEntity].sprite,
                               enemies[nEntity].sprite[6]) > 6))
                        {
                          if(enemies[nEntity].shotSprite != null)
                          {
                            enemies[nEntity].shotSprite[0] = (short) beamLine[2];
                            enemies[nEntity].shotSprite[1] = (short) beamLine[3];
                          }

                          g.setClip(0, 0, screenWidth, screenHeight);
                          g.setColor(255, 0, 0);
                          g.drawLine(beamLine[0] + 1, beamLine[1],
                                             beamLine[2] + 1, beamLine[3]);
                          g.setColor(255, 0, 0);
                          g.drawLine(beamLine[0] - 1, beamLine[1],
                                             beamLine[2] - 1, beamLine[3]);
                          // The centre colour is picked at random every frame, so it flickers
                          // between the two.
                          if(MobileUtil.randomInt(2) == 0)
                            g.setColor(0x8080ff);
                          else
                            g.setColor(0xffffff);
                          g.drawLine(beamLine[0], beamLine[1], beamLine[2], beamLine[3]);

                          if(enemies[nEntity].shotSprite != null)
                          {
                            drawer.drawSprite(g, enemies[nEntity].shotSprite);
                            int nFrameIndex = drawer.relativeFrame(
                                enemies[nEntity].shotSprite,
                                enemies[nEntity].shotSprite[6]);
                            // When the beam's end sprite reaches its frame 1 a pulse starts,
                            // unless a shake is running.
                            if((nFrameIndex == 1) &&
                               (!shaking))
                              startPulse(1);
                          }
                        }
                        break;
                    }
                  }
                  else if((enemies[nEntity].type == 6) &&
                      (enemies[nEntity].state == 2))
                  {
                    // Type 6's attack kinds all launch on frame 7 of sequence 2.
                    switch(enemies[nEntity].attackKind)
                    {
                      case 0:
                        drawCheckpoint = 0xf;
                        if((enemies[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(enemies[nEntity].sprite,
                                enemies[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(enemies[nEntity].sprite,
                                enemies[nEntity].sprite[6]) == 7)
                          {
                            // The shot starts at the enemy's middle and aims at the player box.
                            // The control point is halfway between the ends.
                            enemyShotCurves[0][0][0] = enemies[nEntity].posY +
                                                     enemies[nEntity].width / 2;
                            enemyShotCurves[0][0][1] =
                                                     enemies[nEntity].posX;
                            enemyShotCurves[0][1][0] = playerBox[0];
                            enemyShotCurves[0][1][1] = playerBox[1] + playerBox[3];
                            enemyShotCurves[0][2][0] =
                                   ((enemyShotCurves[0][0][0] + enemyShotCurves[0][1][0]) / 2);
                            enemyShotCurves[0][2][1] =
                                   ((enemyShotCurves[0][0][1] + enemyShotCurves[0][1][1]) / 2);

                            enemies[nEntity].shotProgress = 0;
                            // A step of 12 gives progress 12, 24, … 96 and then 100 on the 9th
                            // frame.
                            enemies[nEntity].shotStep = 12;
                          }

                          enemies[nEntity].shotProgress += 
                                   enemies[nEntity].shotStep;

                          if(enemies[nEntity].shotProgress > 100)
                            enemies[nEntity].shotProgress = 100;

                          CurveDrawer.evaluate(enemyShotCurves[0], 
                                  enemies[nEntity].shotProgress);

                          if(enemies[nEntity].shotSprite != null)
                          {
                            enemies[nEntity].shotSprite[0] = (short)
                                                    enemyShotCurves[0][3][0];
                            enemies[nEntity].shotSprite[1] = (short)
                                                    enemyShotCurves[0][3][1];
                            if(enemies[nEntity].shotSprite != null)
                            {
                              drawer.drawSprite(g, enemies[nEntity].shotSprite);
                            }
                            if(enemies[nEntity].shotProgress == 100)
                              enemies[nEntity].shotSprite = null;
                          }
                        }
                        break;

                    case 1:
                        drawCheckpoint = 0x10;
                        if((enemies[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(enemies[nEntity].sprite,
                                   enemies[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(enemies[nEntity].sprite,
                                        enemies[nEntity].sprite[6]) == 7)
                          {
                            enemyShotCurves[0][0][0] = enemies[nEntity].posY +
                                                         enemies[nEntity].width / 2;
                            enemyShotCurves[0][0][1] =
                                      enemies[nEntity].posX;
                            enemyShotCurves[0][1][0] = playerBox[0];
                            enemyShotCurves[0][1][1] = playerBox[1] + playerBox[3];
                            enemyShotCurves[0][2][0] =
                                     ((enemyShotCurves[0][0][0] +
                                         enemyShotCurves[0][1][0]) / 2);
                            enemyShotCurves[0][2][1] =
                                     ((enemyShotCurves[0][0][1] +
                                         enemyShotCurves[0][1][1]) / 2);

                            enemies[nEntity].shotProgress = 0;
                            enemies[nEntity].shotStep = 12;
                          }

                          enemies[nEntity].shotProgress +=
                                     enemies[nEntity].shotStep;

                          if(enemies[nEntity].shotProgress > 100)
                            enemies[nEntity].shotProgress = 100;

                          CurveDrawer.evaluate(enemyShotCurves[0],
                                    enemies[nEntity].shotProgress);

                          if(enemies[nEntity].shotSprite != null)
                          {
                            enemies[nEntity].shotSprite[0] = (short)
                                                    enemyShotCurves[0][3][0];
                            enemies[nEntity].shotSprite[1] = (short)
                                                    enemyShotCurves[0][3][1];
                            drawer.drawSprite(g, enemies[nEntity].shotSprite);

                            if(enemies[nEntity].shotProgress == 100)
                              enemies[nEntity].shotSprite = null;
                          }
                        }
                        break;
                      case 2:
                        drawCheckpoint = 0x11;
                        // Kind 2 aims at the player box's near edge. On arrival the sequence-9
                        // shot becomes a sequence-10 impact sprite, which is dropped once its
                        // animation ends.
                        if((enemies[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(enemies[nEntity].sprite,
                                     enemies[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(enemies[nEntity].sprite,
                                 enemies[nEntity].sprite[6]) == 7)
                          {
                            enemyShotCurves[0][0][0] = enemies[nEntity].posY +
                                                    enemies[nEntity].width / 2;
                            enemyShotCurves[0][0][1] = enemies[nEntity].posX;
                            enemyShotCurves[0][1][0] = playerBox[0];
                            enemyShotCurves[0][1][1] = playerBox[1];
                            enemyShotCurves[0][2][0] = ((enemyShotCurves[0][0][0] +
                                        enemyShotCurves[0][1][0]) / 2);
                            enemyShotCurves[0][2][1] = ((enemyShotCurves[0][0][1] +
                                        enemyShotCurves[0][1][1]) / 2);

                            enemies[nEntity].shotProgress = 0;
                            enemies[nEntity].shotStep = 12;
                          }

                          enemies[nEntity].shotProgress += 
                                 enemies[nEntity].shotStep;

                          if(enemies[nEntity].shotProgress > 100)
                            enemies[nEntity].shotProgress = 100;

                          CurveDrawer.evaluate(enemyShotCurves[0],
                                 enemies[nEntity].shotProgress);

                          if(enemies[nEntity].shotSprite != null)
                          {
                            enemies[nEntity].shotSprite[0] = (short)
                                                    enemyShotCurves[0][3][0];
                            enemies[nEntity].shotSprite[1] = (short)
                                                    enemyShotCurves[0][3][1];
                            drawer.drawSprite(g, enemies[nEntity].shotSprite);

                            if(enemies[nEntity].shotProgress == 100)
                            {
                              if(enemies[nEntity].shotSprite[3] == 9)
                              {
                                enemies[nEntity].shotSprite = drawer.createSprite(
                                                     0, 0, 20, 10, 1, 0, -1, 1);
                              }
                              else if(enemies[nEntity].shotSprite[3] == 10)
                              {
                                if(SpriteSet.isSpriteFinished(
                                    enemies[nEntity].shotSprite))
                                {
                                  enemies[nEntity].shotSprite = null;
                                }
                              }
                            }
                          }
                        }
                        break;
                    }
                  }
                  else if((enemies[nEntity].type == 7) &&
                      (enemies[nEntity].state == 2))
                  {
                    // Type 7 first glides back toward its saved position, halving the distance
                    // each frame.
                    switch(enemies[nEntity].attackKind)
                    {
                      case 0:
                        drawCheckpoint = 0x12;

                        enemies[nEntity].posY =
                                     midpoint(enemies[nEntity].posY,
                                              enemies[nEntity].savedY);
                        enemies[nEntity].posX =
                                     midpoint(enemies[nEntity].posX,
                                              enemies[nEntity].savedX);

                        // Sequence 4 is the return glide; on reaching home the attack sequence 1
                        // starts.
                        if(enemies[nEntity].sprite[3] == 4)
                        {
                          if((enemies[nEntity].posY == 
                               enemies[nEntity].savedY) &&
                             (enemies[nEntity].posX == 
                               enemies[nEntity].savedX))
                          {
                            enemies[nEntity].sprite = drawer.createSpriteSized(
                                            0, 0,
                                            12 + enemies[nEntity].type,
                                            1, 1, 0, -1, 1, 4);
                          }
                        }
                        else if(enemies[nEntity].sprite[3] == 1)
                        {
                          if(drawer.relativeFrame(enemies[nEntity].sprite,
                                    enemies[nEntity].sprite[6]) >= 3)
                          {
                            // On frame 3, three identical curves are set up from a fixed offset of
                            // the enemy (+30, +3) to the player.
                            if(drawer.relativeFrame(enemies[nEntity].sprite,
                                    enemies[nEntity].sprite[6]) == 3)
                            {
                              enemyShotCurves[0][0][0] = enemies[nEntity].posY + 0x1e;
                              enemyShotCurves[0][0][1] = enemies[nEntity].posX + 3;

                              enemyShotCurves[0][1][0] = playerBox[0];
                              enemyShotCurves[0][1][1] = (playerBox[1] +
                                              playerBox[3]);

                              enemyShotCurves[0][2][0] =
                                          (enemyShotCurves[0][0][0] + enemyShotCurves[0][1][0]) / 2;
                              enemyShotCurves[0][2][1] =
                                          (enemyShotCurves[0][0][1] + enemyShotCurves[0][1][1]) / 2;

                              enemyShotCurves[1][0][0] = enemies[nEntity].posY + 0x1e;
                              enemyShotCurves[1][0][1] = enemies[nEntity].posX + 3;

                              enemyShotCurves[1][1][0] = playerBox[0];
                              enemyShotCurves[1][1][1] = (playerBox[1] +
                                              playerBox[3]);

                              enemyShotCurves[1][2][0] =
                                          (enemyShotCurves[1][0][0] + enemyShotCurves[1][1][0]) / 2;
                              enemyShotCurves[1][2][1] =
                                          (enemyShotCurves[1][0][1] + enemyShotCurves[1][1][1]) / 2;

                              enemyShotCurves[2][0][0] = enemies[nEntity].posY + 0x1e;
                              enemyShotCurves[2][0][1] = enemies[nEntity].posX + 3;

                              enemyShotCurves[2][1][0] = playerBox[0];
                              enemyShotCurves[2][1][1] = playerBox[1] + playerBox[3];

                              enemyShotCurves[2][2][0] =
                                          (enemyShotCurves[2][0][0] + enemyShotCurves[2][1][0]) / 2;
                              enemyShotCurves[2][2][1] =
                                          (enemyShotCurves[2][0][1] + enemyShotCurves[2][1][1]) / 2;

                              // sceneIndex chooses which of the three shots is in flight. It is a
                              // shared field, so it is reset here on launch.
                              sceneIndex = 0;

                              enemies[nEntity].shotProgress = 0;
                              // A step of 20 means each shot takes 5 frames.
                              enemies[nEntity].shotStep = 20;
                            }

                            enemies[nEntity].shotProgress +=
                                     enemies[nEntity].shotStep;

                            if(enemies[nEntity].shotProgress > 100)
                              enemies[nEntity].shotProgress = 100;

                            CurveDrawer.evaluate(enemyShotCurves[sceneIndex],
                                    enemies[nEntity].shotProgress);

                            switch(sceneIndex)
                            {
                              case 0:
                                if(enemies[nEntity].shotSprite != null)
                                {
                                  enemies[nEntity].shotSprite[0] = (short)
                                    enemyShotCurves[0][3][0];
                                  enemies[nEntity].shotSprite[1] = (short)
                                    enemyShotCurves[0][3][1];
                                  drawer.drawSprite(g, enemies[nEntity].shotSprite);
                                }

                                // Each arrival shakes the screen, damages the player through
                                // Enemy.damagePlayer and hands over to the next shot.
                                if(enemies[nEntity].shotProgress == 100)
                                {
                                  startShake(1);
                                  sceneIndex++;
                                  enemies[nEntity].shotProgress = 0;
                                  enemies[nEntity].shotStep = 20;
                                  enemies[nEntity].shotSprite = null;

                                  Enemy.damagePlayer(
                                     enemies[nEntity].attackDamage(difficultyLevel));
                                }
                                break;
                              case 1:
                                enemies[nEntity].secondShotSprite[0] =  (short)
                                                         enemyShotCurves[1][3][0];
                                enemies[nEntity].secondShotSprite[1] =  (short)
                                                         enemyShotCurves[1][3][1];
                                if(enemies[nEntity].secondShotSprite != null)
                                  drawer.drawSprite(g, enemies[nEntity].secondShotSprite);
                                if(enemies[nEntity].shotProgress == 100)
                                {
                                  startShake(1);
                                  enemies[nEntity].shotProgress = 0;
                                  enemies[nEntity].shotStep = 20;
                                  sceneIndex++;
                                  enemies[nEntity].secondShotSprite = null;

                                  Enemy.damagePlayer(
                                        enemies[nEntity].attackDamage(difficultyLevel));
                                }
                                break;
                              case 2:
                                if(enemies[nEntity].thirdShotSprite != null)
                                {
                                  enemies[nEntity].thirdShotSprite[0] =  (short)
                                                           enemyShotCurves[2][3][0];
                                  enemies[nEntity].thirdShotSprite[1] =  (short)
                                                           enemyShotCurves[2][3][1];
                                  drawer.drawSprite(g, enemies[nEntity].thirdShotSprite);
                                }

                                // The third shot only shakes and vanishes. checkCollisionType7
                                // tests thirdShotSprite for blocks.
                                if(enemies[nEntity].shotProgress == 100)
                                {
                                  startShake(1);
                                  enemies[nEntity].thirdShotSprite = null;
                                }
                                break;
                            }
                          }
                        }
                        break;
                      // Kind 1: after gliding home in sequence 4 the enemy switches to sequence 2
                      // and places its shot at the aim column and player box. When sequence 2
                      // ends, sequence 3 starts and timers[7] is stamped.
                      case 1:
                        drawCheckpoint = 0x13;
                        enemies[nEntity].posY = midpoint(enemies[nEntity].posY,
                                                         enemies[nEntity].savedY);
                        enemies[nEntity].posX = midpoint(enemies[nEntity].posX,
                                                         enemies[nEntity].savedX);

                        if(enemies[nEntity].sprite[3] == 4)
                        {
                          if((enemies[nEntity].shotSprite != null) &&
                             (enemies[nEntity].posY == 
                               enemies[nEntity].savedY) &&
                             (enemies[nEntity].posX == 
                               enemies[nEntity].savedX))
                          {
                            enemies[nEntity].sprite = drawer.createSpriteSized(
                                  0, 0,
                                  12 + enemies[nEntity].type,
                                  2, 1, 0, -1, 1, 4);

                            enemies[nEntity].shotSprite[0] =  (short) aimColumn[0];
                            enemies[nEntity].shotSprite[1] =  (short) playerBox[1];
                          }
                        }
                        else if(enemies[nEntity].sprite[3] == 2)
                        {
                          if(SpriteSet.isSpriteFinished(enemies[nEntity].sprite))
                          {
                            enemies[nEntity].sprite = drawer.createSpriteSized(
                                      0, 0, 12 + 
                                      enemies[nEntity].type,
                                      3, 2, 0, -1, 1, 4);
                            timers[7] = System.currentTimeMillis();
                          }
                        }
                        else if(enemies[nEntity].sprite[3] == 3)
                        {
                          if((enemies[nEntity].shotSprite) != null)
                          {
                            drawer.drawSprite(g, enemies[nEntity].shotSprite);
                            // During sequence 3 the player loses a third of the attack damage on
                            // every frame the shot exists: an attack of 30 costs 10 per frame. The
                            // shot is removed 2 seconds after timers[7].
                            Enemy.damagePlayer(enemies[nEntity].attackDamage(difficultyLevel) / 3);
                          }
                          if((System.currentTimeMillis() - timers[7]) >= 2000)  //2 secs
                            enemies[nEntity].shotSprite = null;
                        }
                        break;
                      // Kind 2 has the same path and impact swap as type 6's kind 2.
                      case 2:
                        drawCheckpoint = 0x14;
                        if((enemies[nEntity].sprite[3] == 2) &&
                           (drawer.relativeFrame(enemies[nEntity].sprite,
                               enemies[nEntity].sprite[6]) >= 7))
                        {
                          if(drawer.relativeFrame(enemies[nEntity].sprite,
                                 enemies[nEntity].sprite[6]) == 7)
                          {
                            enemyShotCurves[0][0][0] =
                                    enemies[nEntity].posY + enemies[nEntity].width / 2;
                            enemyShotCurves[0][0][1] =
                                    enemies[nEntity].posX;
                            enemyShotCurves[0][1][0] = playerBox[0];
                            enemyShotCurves[0][1][1] = playerBox[1];
                            enemyShotCurves[0][2][0] =
                                     ((enemyShotCurves[0][0][0] + enemyShotCurves[0][1][0]) / 2);
                            enemyShotCurves[0][2][1] =
                                     ((enemyShotCurves[0][0][1] + enemyShotCurves[0][1][1]) / 2);

                            enemies[nEntity].shotProgress = 0;
                            enemies[nEntity].shotStep = 12;
                          }

                          enemies[nEntity].shotProgress +=
                                 enemies[nEntity].shotStep;

                          if(enemies[nEntity].shotProgress > 100)
                            enemies[nEntity].shotProgress = 100;

                          CurveDrawer.evaluate(enemyShotCurves[0],
                                 enemies[nEntity].shotProgress);

                          if(enemies[nEntity].shotSprite != null)
                          {
                            enemies[nEntity].shotSprite[0] = (short)
                                                  enemyShotCurves[0][3][0];
                            enemies[nEntity].shotSprite[1] = (short)
                                                  enemyShotCurves[0][3][1];
                            drawer.drawSprite(g, enemies[nEntity].shotSprite);
                          }

                          if((enemies[nEntity].shotProgress == 100) && (enemies[nEntity].shotSprite != null))
                          {
                            if(enemies[nEntity].shotSprite[3] == 9)
                            {
                              enemies[nEntity].shotSprite = drawer.createSprite(
                                                   0, 0, 20, 10, 1, 0, -1, 1);
                            }
                            else if(enemies[nEntity].shotSprite[3] == 10)
                            {
                              if(SpriteSet.isSpriteFinished(enemies[nEntity].shotSprite))
                              {
                                enemies[nEntity].shotSprite = null;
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

            drawCheckpoint = 21;

            // The HUD is drawn over the scene in every play-like state.
            drawHud(g);

            drawCheckpoint = 0x17;

            // The power-up card is drawn over everything and ends the paint.
            if(itemCardShown)
            {
              drawPowerUpCard(g, heldPowerUp - 1);
              return;
            }

            // State 1 adds the win overlay.
            if(state == 1)
            {
              drawer.drawSubSequence(g, null, 0, 0, 5, 7, 0);
              return;
            }
            // State 2 adds the retry prompt once updateFrame allows it, with Yes or No
            // highlighted.
            if(state == 2) {
              if(retryPromptShown)
              {
                drawer.drawSubSequence(g, null, 0, 0,
                      5, 5, (retryYesSelected ? 0 : 1));
              }
              return;
            }
            // State 20 adds its overlay and then falls through to the end of the paint.
            if(state == 20) {
              drawer.drawSubSequence(g, null, 0, 0,
                  7, 1, 2);
            }

            break;
          case 4:
        	// Arriving card: the offset halves each frame, 240, 120, … 3, 1, then jumps to -4 and
        	// halves through -2 and -1 to 0, which gives a small bounce.
        	if (!stageCardLeaving)
        	{
        		layout.slideOffset[0] /= 2;
        		
        		if (layout.slideOffset[0] == 1)
        			layout.slideOffset[0] = -4;
        		else if (layout.slideOffset[0] == -1)
        			layout.slideOffset[0] = 0;
        	}
        	else
        	{
                // Leaving card: the offset doubles from 1 (set by handleGameKey) until it reaches
                // half the width. Then the game music is queued and the level starts.
                layout.slideOffset[0] *= 2;
                if(layout.slideOffset[0] >= screenWidth / 2)
                {
                	queueSound(0, true);
                  startLevel();
                  timers[0] = System.currentTimeMillis();
                }

        	}

            drawer.drawSubSequence(g, null, 0, 0, 5, 0, level);
            if(!extendedMode) {
              drawer.drawSubSequence(g, null, layout.slideOffset[0], 0, 4, 0, level);
              drawer.drawSubSequence(g, null, layout.slideOffset[0], 0, 4, 1, character);

              // Digits are right-aligned in three cells: pad = 3 minus the digit count, so 90 uses
              // cells 1 and 2.
              byte buf10[] = String.valueOf(cardTimes[difficultyLevel][level]).getBytes();

              int nDifDig = 3 - buf10.length;

              for(int nDrawX10 = 0; nDrawX10 < buf10.length; nDrawX10++)
              {
                buf10[nDrawX10] -= 48;
                drawer.drawSubSequence(g, null, layout.slideOffset[0] + layout.cardTimeDigits[nDrawX10 + nDifDig][0],
                                  layout.cardTimeDigits[nDrawX10 + nDifDig][1],
                                  4, 4, buf10[nDrawX10]);
              }


              // A kill target of 1 hides the kill count.
              if(cardKillTargets[difficultyLevel][level] != 1)
              {

                byte buf11[] = String.valueOf(cardKillTargets[difficultyLevel][level]).getBytes();

                int nDifDig2 = 4 - buf11.length;

                for(int nDrawX11 = 0; nDrawX11 < buf11.length; nDrawX11++)
                {
                  buf11[nDrawX11] -= 48;
                  drawer.drawSubSequence(g, null, layout.slideOffset[0] + layout.cardKillDigits[nDrawX11 + nDifDig2][0],
                                    layout.cardKillDigits[nDrawX11 + nDifDig2][1],
                                    4, 5,
                                    buf11[nDrawX11]);
                }
              }
            } else {
              // Extended mode uses card sequence 6 and its own time table.
              drawer.drawSubSequence(g, null, layout.slideOffset[0], 0, 4, 6, level);
              drawer.drawSubSequence(g, null, layout.slideOffset[0], 0, 4, 1, character);

              byte buf12[] = String.valueOf(extendedCardTimes[difficultyLevel][level]).getBytes();
              int nDifDig3 = 3 - buf12.length;

              for(int nDrawX12 = 0; nDrawX12 < buf12.length; nDrawX12++)
              {
                buf12[nDrawX12] -= 48;
                drawer.drawSubSequence(g, null, layout.slideOffset[0] + layout.cardTimeDigits[nDrawX12 + nDifDig3][0],
                                  layout.cardTimeDigits[nDrawX12 + nDifDig3][1],
                                  4, 4,
                                  buf12[nDrawX12]);
              }

              // In extended mode a separate flag table decides whether the kill target is shown,
              // but the digits still come from cardKillTargets.
              if(extendedCardKillFlags[difficultyLevel][level] != 1)
              {
                byte buf13[] = String.valueOf(cardKillTargets[difficultyLevel][level]).getBytes();
                int nDifDig4 = 4 - buf13.length;
                for(int nDrawX13 = 0; nDrawX13 < buf13.length; nDrawX13++)
                {
                  buf13[nDrawX13] -= 48;
                  drawer.drawSubSequence(g, null, layout.slideOffset[0] + layout.cardKillDigits[nDrawX13 + nDifDig4][0],
                                    layout.cardKillDigits[nDrawX13 + nDifDig4][1],
                                    4, 5, 
                                    buf13[nDrawX13]);
                }
              }
            }
            drawHud(g);
            return;
          // Retry menu, with the chosen entry highlighted.
          case 5:
            drawer.drawSubSequence(g, null, 0, 0, 2, 0, 0);

            drawer.drawSubSequence(g, null, 0, 0, 2, 0, 1);


            drawer.drawSubSequence(g, null, 0, 0, 7,
                              0, 2 + (retrySelected ?
                              0 : 1));

            return;
          // Shop screen: backdrop, the character's panel, gold, the selected item's details, lock
          // overlays and the cursor.
          case 6:
            drawer.drawSubSequence(g, null, 0, 0, 6, 0, 0);
            drawer.drawSubSequence(g, null, 0, 0, 6, 9, 0);
            drawer.drawSubSequence(g, null, 0, 0, 6, 7 +
                     character, 0);
            
            // Gold is drawn right-aligned in four cells.
            byte buf1[] = String.valueOf(gold).getBytes();

            int nDifDig1 = 4 - buf1.length;

            for(int nDrawX1 = 0; nDrawX1 < buf1.length; nDrawX1++)
            {
              buf1[nDrawX1] -= 48;
              drawer.drawSubSequence(g, null, layout.shopGoldDigits[nDrawX1 + nDifDig1][0],
                                layout.shopGoldDigits[nDrawX1 + nDifDig1][1],
                                4, 3, 
                                buf1[nDrawX1]);
            }

            // Left-column items use a description page for the character (sub-sequence 1 +
            // character); right-column items share sub-sequence 3.
            if(selectedRow <= 5)
              drawer.drawSubSequence(g, null, 0, 0, 6, 1 + character, selectedRow);
            else if(selectedRow <= 11)
              drawer.drawSubSequence(g, null, 0, 0, 6, 3, selectedRow - 6);


            // The price of the next level is shown while the item is below level 3; owned items
            // also show their level frame.
            if(selectedRow != 12)
            {
              if(itemLevels[selectedRow] < 3)
              {
                byte buf5[] = String.valueOf(itemRecords[shopItemRow()][1]).getBytes();
                int nDifDig5 = 4 - buf5.length;
                for(int nDrawX5 = 0; nDrawX5 < buf5.length; nDrawX5++)
                {
                  buf5[nDrawX5] -= 48;
                  drawer.drawSubSequence(g, null, layout.priceDigits[nDrawX5 + nDifDig5][0],
                                    layout.priceDigits[nDrawX5 + nDifDig5][1],
                                    4, 4, buf5[nDrawX5]);
                }
              }

              if(itemLevels[selectedRow] != 0)
              {
                drawer.drawSubSequence(g, null, 0, 0, 6, 5, itemLevels[selectedRow] - 1);
              }
            }

            // Unowned items get a lock overlay. Rows start at shopGrid[1] and are shopGrid[2]
            // apart, and the right column is shifted by shopGrid[3].
            for(int nCounter = 0; nCounter < 12; nCounter++)
            {
              if(itemLevels[nCounter] == 0)
              {
                if(nCounter < 6)
                  drawer.drawSubSequence(g, null, layout.shopGrid[0], layout.shopGrid[1] +
                           (nCounter * layout.shopGrid[2]),
                           5, 8, 1);
                else
                  drawer.drawSubSequence(g, null, layout.shopGrid[0] + layout.shopGrid[3],
                           layout.shopGrid[1] + ((nCounter - 6) * layout.shopGrid[2]),
                           5, 8, 1);
              }
            }

            // The cursor is drawn on the selected cell, or the exit highlight on entry 12.
            if(selectedRow <= 5)
            {
              drawer.drawSubSequence(g, null, layout.shopGrid[0], layout.shopGrid[1] + 
                       (selectedRow * layout.shopGrid[2]),
                       6, 
                       11, 0);
              return;
            }
            else if(selectedRow <= 11)
            {
              drawer.drawSubSequence(g, null, layout.shopGrid[0] + layout.shopGrid[3],
                       layout.shopGrid[1] + ((selectedRow - 6) * layout.shopGrid[2]),
                       6, 11, 0);
              return;
            }
            else if(selectedRow == 12)
            {
              drawer.drawSubSequence(g, null, 0, 0, 6, 6, 0);
              return;
            }

            break;
          // Story: three fixed layers, then layer 3 scrolled inside its clip rectangle.
          case 8:
            for(int nLayer = 0; nLayer < 3; nLayer++)
              drawer.drawNestedFrame(g, null, 0, 0, 21, 0, 0, nLayer);


            drawer.useCanvasClip = false;
            g.setClip(layout.storyClip[0], layout.storyClip[1], layout.storyClip[2], layout.storyClip[3]);

            drawer.drawNestedFrame(g, null, -textScroll, 0, 21, 0, 0, 3);

            drawer.useCanvasClip = true;

            // The text moves 5 pixels per frame. Once it has scrolled a full clip width, the
            // transition starts; the `animating` test keeps it from restarting.
            textScroll -= 5;

            if(textScroll <= -layout.storyClip[2])
            {
              if(!animating)
              {
                resetTransition(2);
              }
            }

            // Mode 1 grows black columns; when it completes, character select opens.
            paintTransition(g, 1);

            if(animDone)
            {
              startCharacterSelect();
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
          // Finale steps 0 to 4, advanced here and by FIRE in handleGameKey.
          case 16:
              switch(finaleStep)
              {
              case 0:
                drawer.drawSprite(g, finaleBackdrop);

                if(character == 1)
                  drawer.drawSubSequence(g, null, 0, 0, 9, 0, 0);
                else
                  drawer.drawSubSequence(g, null, 0, 0, 10, 0, 0);

                // After 3 seconds from startFinale's stamp, step 1 shows the text and waits for
                // FIRE.
                if((System.currentTimeMillis() - timers[3]) >= 3000)
                  finaleStep = 1;

                return;
              case 1:
                drawer.drawSprite(g, finaleBackdrop);

                if(character == 1)
                  drawer.drawSubSequence(g, null, 0, 0, 9, 0, 0);
                else {
                  drawer.drawSubSequence(g, null, 0, 0, 10, 0, 0);
                }

                  drawer.drawSubSequence(g, null, 0, 0, 7,
                               1, character);

                  drawer.drawSubSequence(g, null, 0, 0, 4,
                               1, character);

                return;
              // Step 2 plays the player animation, then sets up a lob and rain like bow slot 5.
              case 2:
                drawer.drawSprite(g, finaleBackdrop);

                drawer.drawSprite(g, playerSprite);

                if(character == 1)
                {
                  if(SpriteSet.isSpriteFinished(playerSprite))
                  {
                    // The start comes from the aim-8 pose frames. The end lies above the edge at
                    // -8 times the frame's field 7, and the control point's second coordinate is
                    // 0.
                    aim = 8;
                    short aArray[] = drawer.getFrame(9, 1, aim, 4);
                    arrowCurve[0][0] = aArray[1];
                    arrowCurve[0][1] = aArray[2];

                    short aArray2[] = drawer.getFrame(9, 1, aim, 2);
                    arrowCurve[0][0] += aArray2[6];
                    arrowCurve[0][1] -= aArray2[7];
                    arrowCurve[1][1] = (0 - aim * aArray2[7]);

                    arrowProgress = 0;
                    arrowSpeed = 10;
                    arrowCurve[2][1] = 0;
                    // The search start is (screenWidth - field 6) / 5 * 8; a width of 240 and a
                    // field of 20 give 352.
                    int nTimer4 = (screenWidth - aArray2[6]) / 5 * aim;
                    arrowCurve[2][0] = findControlX(nTimer4);
                    arrowProgress = 0;
                    // findControlX overwrites progress and speed, so they are set again here. A
                    // speed of 5 makes the lob take 20 frames.
                    arrowSpeed = 5;

                    // Rain arrows are laid along the aim column, 34 pixels apart.
                    for(int nIndex = 0; nIndex < rainArrows.length; nIndex++) {
                        rainArrows[nIndex] = drawer.createSpriteSized(aimColumn[0],
                                34 * nIndex, 20,
                                14, 1,
                                0, -1, 1, 4);
                    }

                    arrowCurve[1][0] = aimColumn[0];
                    arrowTipX[0] = 0;
                    arrowTipY[0] = 0;
                    finaleStep = 3;
                    rainFalling = false;
                  }
                  return;
                }
                // For the blade character, curve rows 0 and 1 take each other's roles compared
                // with the bow branch above.
                if((character == 0) &&
                        SpriteSet.isSpriteFinished(playerSprite))
                {
                  aim = 8;
                  short aArray3[] = drawer.getFrame(9, 1, aim, 4);
                  arrowCurve[1][0] = aArray3[1];
                  arrowCurve[1][1] = aArray3[2];
                  short aArray4[] = drawer.getFrame(9, 1, aim, 2);
                  arrowCurve[1][0] += aArray4[6];
                  arrowCurve[1][1] -= aArray4[7];
                  arrowCurve[0][1] = (0 - aim * aArray4[7]);
                  arrowProgress = 50;
                  arrowSpeed = 10;
                  arrowCurve[2][1] = 0;
                  int nTimer2 = (screenWidth - aArray4[6]) / 5 * aim;
                  arrowCurve[2][0] = findControlX(nTimer2);
                  arrowProgress = 0;
                  arrowSpeed = 5;

                  for(int nIndex2 = 0; nIndex2 < rainArrows.length; nIndex2++) {
                      rainArrows[nIndex2] = drawer.createSpriteSized(aimColumn[0],
                                                   34 * nIndex2, 20,
                                                   14, 1, 0,
                                                   -1, 1, 4);
                  }

                  arrowCurve[0][0] = aimColumn[0];
                  arrowTipX[0] = 0;
                  arrowTipY[0] = 0;
                  finaleStep = 3;
                  rainFalling = false;
                  return;
                }

                return;
              case 3:
                drawer.drawSprite(g, finaleBackdrop);

                if(character == 1) {
                  drawer.drawSubSequence(g, null, 0, 0, 9, 6, 0);
                }  else {
                  drawer.drawSprite(g, playerSprite);
                }

                // Before the rain the lob is drawn. After that, one rain arrow is released per
                // frame, and step 4 follows once all have finished.
                if(!rainFalling)
                {
                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.setColor(0, 0, 255);
                  g.drawLine(arrowTipX[0], arrowTipY[0],
                                    arrowTailX[0], arrowTailY[0]);
                  g.drawLine(arrowTipX[1], arrowTipY[1],
                                    arrowTailX[1], arrowTailY[1]);
                  g.drawLine(arrowTipX[2], arrowTipY[2],
                                    arrowTailX[2], arrowTailY[2]);
                  return;
                }

                boolean bFlag = true;
                for(int nIndex3 = 0; (nIndex3 < rainArrows.length) && (bFlag); nIndex3++) {
                    if(!SpriteSet.isSpriteFinished(rainArrows[nIndex3]))
                        bFlag = false;
                }

                if(bFlag)
                  finaleStep = 4;

                for(int nIndex4 = 0; nIndex4 < rainArrows.length; nIndex4++)
                {
                  if((nIndex4 <= rainArrowsReleased) &&
                      (!SpriteSet.isSpriteFinished(rainArrows[nIndex4])))
                  {
                    drawer.drawSprite(g, rainArrows[nIndex4]);
                  }
                }

                rainArrowsReleased++;

                return;
              // Step 4 shows the closing overlay; FIRE saves the score.
              case 4:
                drawer.drawSprite(g, finaleBackdrop);

                drawer.drawSprite(g, playerSprite);

                drawer.drawSubSequence(g, null, 0, 0, 7, 1, 2);
                break;
              }

              return;
          // Character select: layers 0 to 6, with layer 5 being the description text scrolled
          // inside its clip.
          case 21:
            for(int nLayerAgain = 0; nLayerAgain <= 6; nLayerAgain++)
            {
              if(nLayerAgain != 5)
              {
                drawer.drawNestedFrame(g, null, 0, 0, 3, 0,
                                         character, nLayerAgain);
              }
              else
              {
                drawer.useCanvasClip = false;
                g.setClip(layout.characterTextClip[0], layout.characterTextClip[1], layout.characterTextClip[2], layout.characterTextClip[3]);
                drawer.drawNestedFrame(g, null, -textScroll, 0, 3, 0, 
                          character, nLayerAgain);
                drawer.useCanvasClip = true;
                // The text scrolls 2 pixels per frame and wraps back to the right edge after
                // passing the left one, so it runs as a marquee.
                textScroll -= 2;
                if(textScroll < -layout.characterTextClip[2])
                  textScroll = layout.characterTextClip[2];
              }

            }
            break;

          // High scores slide in like the cards but from the other side: at 1 the offset goes
          // straight to 0, and -1 bounces to 4.
          case 34:
            drawer.drawNestedFrame(g, null, 0, 0, 8, 1, 0, 0);

            layout.slideOffset[0] /= 2;
            if(layout.slideOffset[0] == -1)
              layout.slideOffset[0] = 4;
            else if(layout.slideOffset[0] == 1)
              layout.slideOffset[0] = 0;

            for(int nLayer = 1; nLayer <= 3; nLayer++)
              drawer.drawNestedFrame(g, null, layout.slideOffset[0], 0, 8, 1, 0, nLayer);

            // Ten scores are zero-padded to five digits, so 42 becomes 00042. Scores 0 to 4 fill
            // one column and 5 to 9 the next, offset by hiScoreGrid[4]. The new score is hidden
            // whenever blinkOn is true, so it blinks.
            for(int nArrIdx = 0; nArrIdx < 0xa; nArrIdx++)
            {
              if((newScoreIndex != nArrIdx) || (!blinkOn))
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
                    drawer.drawSubSequence(g, null, layout.slideOffset[0] + layout.hiScoreGrid[0] +
                              (nArrIdx * layout.hiScoreGrid[3]),
                              layout.hiScoreGrid[1] + (nDrawX7 * layout.hiScoreGrid[2]),
                              4, 3, buf7[nDrawX7]);
                  }
                  else
                  {
                    drawer.drawSubSequence(g, null, layout.slideOffset[0] + layout.hiScoreGrid[0] +
                              ((nArrIdx - 5) * layout.hiScoreGrid[3]),
                              layout.hiScoreGrid[1] + layout.hiScoreGrid[4] +
                              (nDrawX7 * layout.hiScoreGrid[2]),
                              4, 3, buf7[nDrawX7]);
                  }
                }
              }
            }

            // The menu decoration slides with the table.
            drawer.drawSpriteAt(g, menuDecorations[0], layout.slideOffset[0], 0);
            return;

	      default:
        	  break;
      }
    }
  }

    /**
     * Toggled by the key sequence 1478 in appendCode. It enables the '6' and '9' shortcuts in play
     * and stops zero health from losing the level.
     */
    boolean cheatActive = false;
    /**
     * When true, the options screen and the balance editor rotate key and direction codes a
     * quarter turn before acting on them.
     */
    boolean remapKeys = true;
    /**
     * Sound paths loaded in init. queueSound's track numbers 0 to 2 index this list.
     */
    public static final String[] soundPaths;
    /**
     * Screen code: 0 loading, 1 main menu, 2 a fixed page, 3 help, 4 options, 5 game, 10 balance
     * editor, 13 nothing drawn, 14 chapter list.
     */
    int currentScreen = 0;
    /**
     * Preferences store holding the vibration flag "vab" and the scores "score0" to "score9".
     */
    Preferences archive;
    Font font = Font.getFont(0, 0, 8);
    /**
     * True from showMainMenu until the next update on screen 1, so main-menu keys are ignored
     * until that update has run.
     */
    boolean menuKeysBlocked = false;
    Image titleImage;
    Image loadingImage;
    /**
     * While true, main-menu keys are ignored.
     */
    boolean locked = false;
    /**
     * Which help arrow blinks: 0 after LEFT, 1 after RIGHT.
     */
    int helpArrow = 1;
    int helpPage = 0;
    /**
     * loopMusic and musicTrack are the requested music; musicStarted tells update whether that
     * request has been acted on. Track -1 means silence.
     */
    boolean loopMusic;
    boolean musicStarted;
    int musicTrack;
    int helpBlinkTicks;
    /**
     * While true, render covers the screen with the loading image.
     */
    boolean busy;

    /**
     * Runs once. It loads in eleven progress steps, keeps the title up for at least 3 seconds,
     * then builds the enemy, ally and emitter pools and opens the main menu.
     */
    public final void init() {
        this.currentScreen = 0;
        this.titleImage = MobileUtil.loadImage("/png/title1.png");
        this.loadingImage = MobileUtil.loadImage("/png/load.png");
        // The title screen stays until 3 seconds after loading started, however fast loading is.
        long deadline = System.currentTimeMillis() + 3000;
        // Each step repaints the progress bar. Work happens only at 0, 10, 20, 40 and 80 percent.
        for (int i = 0; i <= 100; i += 10) {
            this.setLoadProgress(i);
            if (i == 0) {
                this.drawer = new SpriteSet(this);
                // The animation resource must load before anything calls getFrame or createSprite.
                this.drawer.loadResource("/png/240x320.jAni");
                super.layout = new GameTables();
            }
            else if (i == 10) {
                GameEngine.soundManager.load(GameScreen.soundPaths);
            }
            else if (i == 20) {
                // A failure to read preferences leaves vibration at its default.
                try {
                    this.archive = this.getPrefs();
                    GameCanvasBase.vibrationEnabled = this.archive.getBoolean("vab", true);
                }
                catch (Exception ex6) {}
            }
            else if (i == 40) {
                this.loadSpriteData();
            }
            else if (i == 80) {
                // Two string tables are wrapped to the text-box width, field 3 of textBoxPart.
                // loadSpriteData fills that field at the 40 percent step, so it has to run first.
                this.drawer.stringTables[1] = this.wrapText(this.font, this.drawer.stringTables[1], super.layout.textBoxPart[3]);
                this.drawer.stringTables[5] = this.wrapText(this.font, this.drawer.stringTables[5], super.layout.textBoxPart[3]);
            }
        }
        // Busy-waits until the deadline, keeping the title on screen.
        while (deadline > System.currentTimeMillis()) {}
        this.titleImage = null;
        this.applyFps(GameEngine.frameDelayMs);
        super.menuDecorations[0] = this.drawer.createSprite(0, 0, 19, 0, 2, 0, -1, 0);
        this.drawer.createSprite(0, 0, 1, 3, 2, 0, -1, 0);
        GameEngine.enemies = null;
        // Ten enemy slots; maxEnemies is used as the loop bound over them throughout.
        GameEngine.enemies = new Enemy[10];
        for (int i = 0; i < GameEngine.enemies.length; i++) {
            GameEngine.enemies[i] = new Enemy();
        }
        GameEngine.ally = null;
        GameEngine.ally = new Enemy();
        super.timers[7] = 0L;
        super.emitters = null;
        // Twenty emitter slots. Enemies use their own slot index, and impact bursts use slot 11.
        super.emitters = new ParticleEmitter[20];
        this.showMainMenu();
    }

    /**
     * Returning to the app while a game is in progress pauses it.
     */
    public final void resume() {
        if (this.currentScreen == 5 && !super.gamePaused) {
            this.pauseGame();
        }
    }

    /**
     * Per-frame entry point: runs the logic of the current screen, then starts queued music.
     */
    public final void update() {
        // On the main menu the first update lifts the key block set by showMainMenu.
        if (this.currentScreen == 1) {
            this.flushGraphics();
            if (this.menuKeysBlocked) {
                this.menuKeysBlocked = false;
            }
        }
        else if (this.currentScreen == 5) {
            this.updateFrame();
        }
        else if (this.currentScreen == 2) {
            this.flushGraphics();
        }
        else if (this.currentScreen == 3) {
            this.flushGraphics();
        }
        else {
            // The balance editor repeats held adjustments once per update.
            if (this.currentScreen == 6) {
                this.redraw();
            }
            else if (this.currentScreen == 13) {}
            else if (this.currentScreen == 10) {
                this.applyHeldAdjust();
            }
            this.flushGraphics();
        }
        if (GameEngine.soundManager.isEnabled()) {
            // Track -1 stops all sound once and then does nothing until the next queueSound.
            if (this.musicTrack == -1) {
                if (!this.musicStarted) {
                    GameEngine.soundManager.stopAll();
                }
                this.musicStarted = true;
                return;
            }
            // A queued track starts once, looping or not as requested. queueSound clears
            // musicStarted to request the next start.
            if (!this.musicStarted) {
                GameEngine.soundManager.stopAll();
                if (this.loopMusic) {
                    GameEngine.soundManager.play(this.musicTrack, 0);
                }
                else {
                    GameEngine.soundManager.play(this.musicTrack);
                }
            }
            this.musicStarted = true;
        }
    }

    /**
     * Paints the current screen. Image purges requested by screen changes happen first, before any
     * drawing.
     */
    public final void render(final Graphics graphics) {
        if (super.unloadImagesPending) {
            this.purgeImages();
            super.unloadImagesPending = false;
        }
        // Because of operator precedence this reads ((ticks % fps) / 2) >= fps / 4. At 10 frames
        // per second blinkOn is true while ticks % 10 is 4 or more, which is six frames in ten.
        if (super.blinkTicks++ % super.framesPerSecond / 2 >= super.framesPerSecond / 4) {
            super.blinkOn = true;
        }
        else {
            super.blinkOn = false;
        }
        graphics.setFont(this.font);
        if (this.font == null) {
            this.font = graphics.getFont();
        }
        if (this.currentScreen == 0) {
            this.drawProgress(graphics);
        }
        else if (this.currentScreen == 1) {
            this.paintMainMenu(graphics);
        }
        else if (this.currentScreen == 4) {
            this.paintOptions(graphics);
        }
        else if (this.currentScreen == 5) {
            this.drawScene(graphics);
        }
        else if (this.currentScreen == 2) {
            this.drawer.drawSubSequence(graphics, null, 0, 0, 1, 3, 0);
            this.drawer.drawSubSequence(graphics, null, 0, 0, 2, 7, 0);
        }
        else if (this.currentScreen == 3) {
            this.drawer.drawSubSequence(graphics, null, 0, 0, 1, 3, 0);
            if (this.helpPage == 0) {
                this.paintHelpFirstPage(graphics);
            }
            else if (this.helpPage == 1) {
                this.paintHelpSecondPage(graphics);
            }
        }
        else if (this.currentScreen == 14) {
            this.paintMainMenu(graphics);
        }
        else if (this.currentScreen == 10) {
            this.paintBalanceEditor(graphics);
        }
        // The busy overlay covers any screen while loading work is flagged.
        if (this.busy) {
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, super.screenWidth + 10, super.screenHeight + 60);
            graphics.fillRect(0, 0, super.screenWidth, super.screenHeight + 60);
            graphics.drawImage(this.loadingImage, super.screenWidth / 2, super.screenHeight / 2, 3);
        }
    }

    public final void keyPressed(int virtualKeyCode) {
        int n = 0;
        try {
            // getGameAction may throw for keys it does not know; the action then stays 0.
            n = this.getGameAction(virtualKeyCode);
        }
        catch (Exception ex) {}
        // While paused only the right soft key acts. It shifts the level clock by the pause
        // length: a 5-second pause adds 5000 to timers[3], so the remaining time is unchanged.
        if (super.gamePaused) {
            if (virtualKeyCode == softKeyRight) {
                super.timers[3] += System.currentTimeMillis() - super.timers[2];
                super.gamePaused = false;
            }
            return;
        }
        // The options screen is handled here and never reaches the per-screen dispatch below.
        if (this.currentScreen == 4) {
            // Keys are turned a quarter turn: pressing '8' acts as '6', which is RIGHT here.
            if (this.remapKeys) {
                virtualKeyCode = rotateKeyClockwise(virtualKeyCode);
                n = rotateDirection(n);
            }
            // FIRE: row 0 does nothing, row 1 applies the volume (volume level 0 turns sound off
            // and queues silence), and row 2 leaves to the main menu.
            if (virtualKeyCode == 53 || n == 8) {
                if (super.selectedRow == 0) {
                    return;
                }
                if (super.selectedRow == 1) {
                    GameEngine.soundManager.setVolume(super.volumeSteps[GameEngine.volumeLevel]);
                    if (GameEngine.volumeLevel == 0) {
                        GameEngine.soundManager.setEnabled(false);
                        this.queueSound(-1, true);
                    }
                    return;
                }
                if (super.selectedRow == 2) {
                    if (GameEngine.volumeLevel == 0) {
                        GameEngine.soundManager.setEnabled(false);
                        this.queueSound(-1, true);
                    }
                    this.returnToMainMenu();
                }
                return;
            }
            else if (virtualKeyCode == 52 || n == 2) {
                super.optionsArrowFrame = 1;
                if (super.selectedRow == 0) {
                    if (super.difficultyLevel > 0) {
                        super.difficultyLevel--;
                        return;
                    }
                }
                else if (super.selectedRow == 1) {
                    if (GameEngine.volumeLevel - 1 >= 0) {
                        GameEngine.volumeLevel--;
                        GameEngine.soundManager.setVolume(super.volumeSteps[GameEngine.volumeLevel]);
                    }
                    if (GameEngine.volumeLevel == 0) {
                        GameEngine.soundManager.setEnabled(false);
                        this.queueSound(-1, true);
                    }
                }
            }
            else {
                // RIGHT raises the difficulty (maximum 2) or the volume.
                if (virtualKeyCode == 54 || n == 5) {
                    super.optionsArrowFrame = 2;
                    if (super.selectedRow == 0) {
                        if (super.difficultyLevel < 2) {
                            super.difficultyLevel++;
                        }
                        return;
                    }
                    // Raising the volume turns sound back on and queues looping track 1 as a
                    // preview.
                    if (super.selectedRow == 1 && GameEngine.volumeLevel + 1 < super.volumeSteps.length) {
                        GameEngine.volumeLevel++;
                        GameEngine.soundManager.setEnabled(true);
                        GameEngine.soundManager.setVolume(super.volumeSteps[GameEngine.volumeLevel]);
                        this.queueSound(1, true);
                    }
                    return;
                }
                // UP and DOWN move between the three rows 0 to 2.
                if (virtualKeyCode == 50 || n == 1) {
                    if (super.selectedRow > 0) {
                        super.selectedRow--;
                    }
                }
                else if ((virtualKeyCode == 56 || n == 6) && super.selectedRow < 2) {
                    super.selectedRow++;
                }
                return;
            }
        }
        // '*' acts as the left soft key and '#' as the right one on every screen below.
        if (virtualKeyCode == 42) {
            virtualKeyCode = softKeyLeft;
        }
        if (virtualKeyCode == 35) {
            virtualKeyCode = softKeyRight;
        }
        // Each screen has its own handler. Screen 1 ignores keys while blocked or locked.
        if (this.currentScreen == 1) {
            if (!this.menuKeysBlocked && !this.locked) {
                this.handleMainMenuKey(virtualKeyCode, n);
            }
        }
        else if (this.currentScreen == 10) {
            this.handleEditorKey(virtualKeyCode, n);
        }
        else if (this.currentScreen == 5) {
            this.handleGameKey(virtualKeyCode, n);
        }
        else if (this.currentScreen == 3) {
            this.handleHelpKey(virtualKeyCode, n);
        }
        else if (this.currentScreen == 2) {
            this.handleFireKey(virtualKeyCode, n);
        }
        else if (this.currentScreen == 14) {
            this.handleChapterKey(virtualKeyCode, n);
        }
    }

    /**
     * Releasing a key stops the editor's held adjustment and, during play, clears keyState so
     * activate accepts the next skill.
     */
    public final void keyReleased(final int n) {
        super.editorHeldAdjust = 0;
        if (super.state == 0) {
            super.keyState = 0;
        }
        try {
            this.getGameAction(n);
        }
        catch (Exception ex) {}
        if (this.currentScreen == 4) {
            super.optionsArrowFrame = 0;
        }
    }

    // Collects digit key presses and checks them against the cheat codes.
    private void appendCode(final int n) {
        // The character that will be appended to the typed-code buffer.
        int ch = 0;
        final String s = "1478";
        final String s2 = "1479";
        final String s3 = "1470";
        // Digits 0, 1, 4, 7, 8 and 9 append themselves. Any other key leaves ch at 0, which none
        // of the codes contains, so the buffer empties.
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
        // The buffer is kept only while it appears somewhere inside one of the three codes, not
        // only at their start: "78" stays because "1478" contains it, while "17" is cleared.
        if (super.typedCode.indexOf("1478") == -1 || super.typedCode.indexOf("1479") == -1 || super.typedCode.indexOf("1470") == -1) {
            super.typedCode = super.typedCode + (char)ch;
            if (s.indexOf(super.typedCode) == -1 && s2.indexOf(super.typedCode) == -1 && s3.indexOf(super.typedCode) == -1) {
                super.typedCode = "";
            }
        }
        // A complete "1478" toggles cheatActive and sets difficulty to 255. The next digit makes
        // the buffer too long and clears it, so each entry toggles only once.
        if (super.typedCode.indexOf("1478") != -1) {
            this.cheatActive = !this.cheatActive;
            super.difficulty = 255;
        }
        else if (super.typedCode.indexOf("1479") != -1) {
            GameEngine.soundManager.play(4);
            super.thresholds[0] = 500L;
        }
    }

    /**
     * Reads screen layout from the animation resource's frames. By the way they are used for clip
     * rectangles, fields 2 and 3 are a position and 6 and 7 a size; some items read fields 1 to 4
     * instead.
     */
    private void loadSpriteData() {
        super.layout.textBoxPart = this.drawer.getFrame(1, 3, 0, 1);
        // screenSize stores the height first and the width second.
        ConstantTables.screenSize[0] = super.screenHeight;
        ConstantTables.screenSize[1] = super.screenWidth;
        final short[] frame = this.drawer.getFrame(5, 3, 2, 0);
        final short[] frame2 = this.drawer.getFrame(5, 3, 2, 1);
        super.layout.listPos[0] = frame[2];
        super.layout.listPos[1] = frame[3];
        // Row spacing is taken as the difference between two frames: frames at 40 and 58 give a
        // step of 18.
        super.layout.listPos[2] = frame2[2] - frame[2];
        super.layout.listPos[3] = frame2[3] - frame[3];
        short[] array = this.drawer.getFrame(5, 0, 0, 0);
        ConstantTables.aimColumnX[0] = array[2];
        for (int i = 0; i < 4; ++i) {
            array = this.drawer.getFrame(5, 1, 1, i);
            super.layout.killDigits[i][0] = array[2];
            super.layout.killDigits[i][1] = array[3];
        }
        // Digit spacing and the editor column step come from the size fields of the last
        // kill-digit frame read by the loop above.
        super.digitSpacing = array[7];
        super.editorColumnStep = array[6];
        for (int n = 0; n < 4; ++n) {
            final short[] frame3 = this.drawer.getFrame(5, 1, 2, n);
            super.layout.goldDigits[n][0] = frame3[2];
            super.layout.goldDigits[n][1] = frame3[3];
        }
        for (int n2 = 0; n2 < 3; ++n2) {
            final short[] frame4 = this.drawer.getFrame(5, 1, 0, n2);
            super.layout.timerDigits[n2][0] = frame4[2];
            super.layout.timerDigits[n2][1] = frame4[3];
        }
        final short[] frame5 = this.drawer.getFrame(9, 6, 0, 0);
        ConstantTables.playerBox[0] = frame5[2];
        ConstantTables.playerBox[1] = frame5[3];
        ConstantTables.playerBox[2] = frame5[6];
        ConstantTables.playerBox[3] = frame5[7];
        final short[] frame6 = this.drawer.getFrame(5, 2, 0, 1);
        super.layout.energyBar[0] = frame6[2];
        super.layout.energyBar[1] = frame6[3];
        super.layout.energyBar[2] = frame6[6];
        super.layout.energyBar[3] = frame6[7];
        final short[] frame7 = this.drawer.getFrame(5, 2, 0, 3);
        super.layout.healthBar[0] = frame7[2];
        super.layout.healthBar[1] = frame7[3];
        super.layout.healthBar[2] = frame7[6];
        super.layout.healthBar[3] = frame7[7];
        final short[] frame8 = this.drawer.getFrame(20, 16, 0, 9);
        ConstantTables.pieceSize[0] = frame8[1];
        ConstantTables.pieceSize[1] = frame8[2];
        ConstantTables.pieceSize[2] = frame8[3];
        ConstantTables.pieceSize[3] = frame8[4];
        final short[] frame9 = this.drawer.getFrame(17, 3, 7, 2);
        // The aim column is relative to the player box's first coordinate.
        ConstantTables.aimColumn[0] = frame9[1] + ConstantTables.playerBox[0];
        ConstantTables.aimColumn[1] = frame9[2];
        for (int n3 = 0; n3 < 3; ++n3) {
            final short[] frame10 = this.drawer.getFrame(4, 2, 0, n3);
            super.layout.cardTimeDigits[n3][0] = frame10[2];
            super.layout.cardTimeDigits[n3][1] = frame10[3];
        }
        for (int n4 = 0; n4 < 4; ++n4) {
            final short[] frame11 = this.drawer.getFrame(4, 2, 1, n4);
            super.layout.cardKillDigits[n4][0] = frame11[2];
            super.layout.cardKillDigits[n4][1] = frame11[3];
        }
        final short[] frame12 = this.drawer.getFrame(21, 0, 0, 3);
        super.layout.storyClip[0] = frame12[2];
        super.layout.storyClip[1] = frame12[3];
        super.layout.storyClip[2] = frame12[6];
        super.layout.storyClip[3] = frame12[7];
        final short[] frame13 = this.drawer.getFrame(3, 0, 0, 5);
        super.layout.characterTextClip[0] = frame13[2];
        super.layout.characterTextClip[1] = frame13[3];
        super.layout.characterTextClip[2] = frame13[6];
        super.layout.characterTextClip[3] = frame13[7];
        for (int n5 = 0; n5 < 4; ++n5) {
            final short[] frame14 = this.drawer.getFrame(6, 4, 0, n5);
            super.layout.shopGoldDigits[n5][0] = frame14[2];
            super.layout.shopGoldDigits[n5][1] = frame14[3];
        }
        final short[] frame15 = this.drawer.getFrame(6, 10, 0, 0);
        final short[] frame16 = this.drawer.getFrame(6, 10, 0, 1);
        final short[] frame17 = this.drawer.getFrame(6, 10, 0, 2);
        super.layout.shopGrid[0] = frame15[2];
        super.layout.shopGrid[1] = frame15[3];
        // The shop grid's row step and column step are differences between its first frame and the
        // frames one row down and one column across.
        super.layout.shopGrid[2] = frame16[3] - frame15[3];
        super.layout.shopGrid[3] = frame17[2] - frame15[2];
        final short[] frame18 = this.drawer.getFrame(8, 0, 0, 4);
        final short[] frame19 = this.drawer.getFrame(8, 0, 0, 5);
        final short[] frame20 = this.drawer.getFrame(8, 0, 0, 6);
        // The high-score grid: origin, digit step and column step. Field 4 is the offset of the
        // second block of five.
        super.layout.hiScoreGrid[0] = frame18[2];
        super.layout.hiScoreGrid[1] = frame18[3];
        super.layout.hiScoreGrid[2] = frame19[3] - frame18[3];
        super.layout.hiScoreGrid[3] = frame20[2] - frame18[2];
        final short[] frame21 = this.drawer.getFrame(8, 0, 0, 7);
        super.layout.hiScoreGrid[4] = frame21[3] - frame18[3];
        // Enemy sizes come from frame 0 of each type's sequence set, 12 to 19.
        for (int n6 = 0; n6 < 8; ++n6) {
            final short[] frame22 = this.drawer.getFrame(12 + n6, 0, 0, 0);
            ConstantTables.enemySizes[n6][0] = frame22[6];
            ConstantTables.enemySizes[n6][1] = frame22[7];
        }
        final short[] frame23 = this.drawer.getFrame(9, 8, 0, 0);
        ConstantTables.quadBuffer[0] = frame23[1];
        ConstantTables.quadBuffer[1] = frame23[2];
        ConstantTables.quadBuffer[2] = frame23[3];
        ConstantTables.quadBuffer[3] = frame23[4];
        final short[] frame24 = this.drawer.getFrame(5, 4, 0, 0);
        super.layout.heldItemPos[0] = frame24[2];
        super.layout.heldItemPos[1] = frame24[3];
        final short[] frame25 = this.drawer.getFrame(19, 6, 0, 3);
        ConstantTables.pairSizes[0] = frame25[1];
        ConstantTables.pairSizes[1] = frame25[2];
        final short[] frame26 = this.drawer.getFrame(5, 13, 0, 1);
        super.layout.itemCardPos[0] = frame26[1];
        super.layout.itemCardPos[1] = frame26[2];
        final short[] frame27 = this.drawer.getFrame(5, 13, 0, 3);
        super.layout.itemCardPos[2] = frame27[2];
        super.layout.itemCardPos[3] = frame27[3];
    }

    // Splits each string into lines no wider than the given pixel width.
    private String[] wrapText(final Font font, final String[] array, final int n) {
        // Measures with its own default font, so the font argument plays no part. Lines are filled
        // character by character: with a width of 100 and 8-pixel characters each line holds 12.
        // Every source string starts a new line, and an empty string adds no line.
        final Font font2 = Font.getFont(0, 0, 8);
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
                vector.addElement(string);
            }
        }
        // The Vector is copied into a plain array of the same length.
        final String[] array2 = new String[vector.size()];
        for (int j = 0; j < array2.length; ++j) {
            array2[j] = (String)vector.elementAt(j);
        }
        return array2;
    }

    private void purgeImages() {
        // Frees every cached image; the drawer reloads images when they are next drawn.
        this.drawer.unloadAll();
    }

    private String formatLabel(final String s, final boolean b) {
        // Appends the on or off word (entries 6 and 7 of string table 0) to a label, as used for
        // the vibration menu item.
        return s + " " + (b ? this.drawer.stringTables[0][6] : this.drawer.stringTables[0][7]);
    }

    private void queueSound(final int track, final boolean loop) {
        // Asking again for the looping track already queued changes nothing, so music does not
        // restart when a screen is reopened. A different track, or any request after a one-shot
        // track, queues a new start.
        if (track != this.musicTrack || !this.loopMusic) {
            this.musicTrack = track;
            this.loopMusic = loop;
            this.musicStarted = false;
        }
    }

    /**
     * Exchanges two entries. Used to shift the sorted enemy lists one place at a time.
     */
    private static void swap(final int[] array, final int n, final int n2) {
        final int n3 = array[n];
        array[n] = array[n2];
        array[n2] = n3;
    }

    private void resetInput() {
        // Clears the two input buffer words and the `loaded` flag that handleGameKey tests.
        super.buffer[0] = 0;
        super.buffer[1] = 0;
        super.loaded = false;
    }

    private void paintOptions(final Graphics graphics) {
        // Draws the options page, sliding in by optionsSlide[0], with one volume pip per volume
        // level.
        this.drawer.drawNestedFrame(graphics, null, 0, 0, 2, 0, 0, 0);
        for (int i = 1; i <= 4; ++i) {
            this.drawer.drawNestedFrame(graphics, null, super.layout.optionsSlide[0], 0, 2, 0, 0, i);
        }
        if (super.selectedRow < 2) {
            // Rows 0 and 1 show their left/right arrow frame, set while a direction key is held;
            // row 2 shows the exit highlight.
            this.drawer.drawSubSequence(graphics, null, super.layout.optionsSlide[0], 0, 2, super.selectedRow + 1, super.optionsArrowFrame);
        }
        else {
            this.drawer.drawSubSequence(graphics, null, super.layout.optionsSlide[0], 0, 2, 5, 0);
        }
        this.drawer.drawSubSequence(graphics, null, super.layout.optionsSlide[0], 0, 2, 3, super.difficultyLevel);
        this.drawer.drawSubSequence(graphics, null, super.layout.optionsSlide[0], 0, 2, 6, 0);
        for (int n = 0; n < GameEngine.volumeLevel; ++n) {
            this.drawer.drawNestedFrame(graphics, null, super.layout.optionsSlide[0], 0, 2, 6, 1, n);
        }
        this.drawer.drawSpriteAt(graphics, super.menuDecorations[0], super.layout.optionsSlide[0], 0);
        // Same halving bounce as the stage card: 240, 120, … 1, then -4, -2, -1, 0.
        super.layout.optionsSlide[0] /= 2;
        if (super.layout.optionsSlide[0] == 1) {
            super.layout.optionsSlide[0] = -4;
        }
        else if (super.layout.optionsSlide[0] == -1) {
            super.layout.optionsSlide[0] = 0;
        }
    }

    private void winLevel() {
        // Kills add to the running score. The win card's 4 seconds are counted from timers[4].
        super.totalScore += super.killCount;
        super.timers[4] = System.currentTimeMillis();
        super.state = 1;
        super.unloadImagesPending = true;
    }

    private void startFinale() {
        // startLevel resets the fight state, and the finale then overrides its state 0 with 16.
        // timers[3] is stamped again for step 0's 3-second wait.
        super.attacking = false;
        this.startLevel();
        super.timers[3] = System.currentTimeMillis();
        super.unloadImagesPending = true;
        super.finaleBackdrop = this.drawer.createSprite(0, 0, 7, 0, 2, 0, -1, 0);
        if (super.character == 1) {
            super.playerSprite = this.drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 0);
        }
        else {
            super.playerSprite = this.drawer.createSprite(0, 0, 10, 0, 1, 0, -1, 0);
        }
        super.state = 16;
        this.queueSound(0, true);
        super.finaleStep = 0;
    }

    private void showGameComplete() {
        super.state = 20;
    }

    private void loseLevel() {
        // timers[3] starts the 2-second wait before the retry prompt. The lose track plays once,
        // without looping.
        super.timers[3] = System.currentTimeMillis();
        if (super.character == 1) {
            super.playerSprite = this.drawer.createSprite(0, 0, 9, 2, 1, 0, -1, 1);
        }
        else {
            super.playerSprite = this.drawer.createSprite(0, 0, 10, 3, 1, 0, -1, 1);
        }
        super.unloadImagesPending = true;
        super.state = 2;
        super.retryPromptShown = false;
        this.queueSound(2, false);
    }

    /**
     * Moves to the next level after a win.
     */
    private void advanceStage() {
        ++GameEngine.level;
        if (!super.extendedMode) {
            // Normal mode: levels below 6 go to the shop, and reaching level 6 starts the finale.
            if (GameEngine.level < 6) {
                this.openShop();
            }
            else {
                this.startFinale();
            }
        }
        else if (GameEngine.level < 7 && (GameEngine.level != 6 || super.screenHeight != 221)) {
            this.openShop();
        }
        else {
            this.showGameComplete();
            --GameEngine.level;
        }
    }

    private void paintHelpFirstPage(final Graphics graphics) {
        this.drawHelpFirstPage(graphics);
    }

    private void paintHelpSecondPage(final Graphics graphics) {
        this.drawer.drawSubSequence(graphics, null, 0, 0, 2, 8, 0);
    }

    /**
     * Help page one, with a blinking arrow that points the way the last page turn went.
     */
    private void drawHelpFirstPage(final Graphics graphics) {
        this.drawer.drawSubSequence(graphics, null, 0, 0, 2, 9, 0);
        // The counter runs 0 to 5 and then resets, so the arrow shows, shows, hides, hides, shows,
        // and the pattern repeats every 5 frames.
        if (this.helpBlinkTicks++ % 4 < 2) {
            if (this.helpArrow == 0) {
                this.drawer.drawNestedFrame(graphics, null, 0, 0, 2, 9, 1, 0);
            }
            else {
                this.drawer.drawNestedFrame(graphics, null, 0, 0, 2, 9, 1, 1);
            }
        }
        if (this.helpBlinkTicks > 4) {
            this.helpBlinkTicks = 0;
        }
    }

    private void setLoadProgress(final int loadPercent) {
        // Repaints at once so the bar moves during the blocking load in init.
        this.loadPercent = loadPercent;
        this.flushGraphics();
    }

    private void drawProgress(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
        if (this.titleImage != null) {
            graphics.drawImage(this.titleImage, super.screenWidth / 2, super.screenHeight / 2, 3);
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(20, super.screenHeight - 40, super.screenWidth - 40, 10);
        // The bar's fill is (width - 40) * percent / 100: on a 240-wide screen, 50 percent fills
        // 100 pixels.
        graphics.fillRect(20, super.screenHeight - 40, (super.screenWidth - 40) * this.loadPercent / 100, 10);
    }

    private void showMainMenu() {
        // Resets the cursor, clears the pause, blocks keys until the next update, purges images
        // and queues looping track 1.
        this.currentScreen = 1;
        super.cursor = 0;
        super.gamePaused = false;
        this.menuKeysBlocked = true;
        super.unloadImagesPending = true;
        this.queueSound(1, true);
    }

    // Main menu: New game, extended game, Options, Help, About, High scores, Vibration, Exit.
    private void paintMainMenu(final Graphics graphics) {
        // Background first, then the clip is reset to the full screen for the text.
        this.drawer.drawSubSequence(graphics, null, 0, 0, 1, 3, 0);
        graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
        // Rows are the font height plus 10 apart and centred as a block: with a 14-pixel font on a
        // 320-high screen, the step is 24 and the top row sits at (320 - 192) / 2 = 64.
        final int step = this.font.getHeight() + 10;
        final int top = (super.screenHeight - 8 * step) / 2;
        for (int i = 0; i < 8; ++i) {
            // Labels 0 to 5 come from string table 0 by index, the last row uses entry 9, and row
            // 6 is the vibration label with its on/off word.
            String label = this.drawer.stringTables[0][(i < 6) ? i : 9];
            if (i == 6) {
                label = this.formatLabel(this.drawer.stringTables[0][8], GameCanvasBase.vibrationEnabled);
            }
            // The selected row gets a filled highlight bar and black text; other rows are white.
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

    private void handleMainMenuKey(final int key, final int action) {
        // Digit keys also feed the typed-code buffer.
        if (key >= 48 && key <= 57) {
            this.appendCode(key);
        }
        if (key == 50 || action == 1) {
            // Adding 7 modulo 8 steps back one row with wrap-around: from 0 it goes to 7.
            super.cursor = (byte)((super.cursor + 7) % 8);
        }
        else if (key == 56 || action == 6) {
            super.cursor = (byte)((super.cursor + 1) % 8);
        }
        else if (key == 53 || action == 8 || key == softKeyLeft) {
            switch (super.cursor) {
                case 0:
                case 1: {
                    // Rows 0 and 1 both start a new game; only row 1 sets extended mode.
                    super.extendedMode = super.cursor == 1;
                    this.resetGame();
                    break;
                }
                case 2: {
                    this.openOptions();
                    break;
                }
                case 3: {
                    this.currentScreen = 3;
                    this.helpPage = 0;
                    break;
                }
                case 4: {
                    this.currentScreen = 2;
                    break;
                }
                case 5: {
                    this.newScoreIndex = -1;
                    this.openScores();
                    break;
                }
                // The vibration choice is saved at once; a failed save is ignored.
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
            // Every selection requests an image purge for the next screen.
            super.unloadImagesPending = true;
        }
    }

    private void handleHelpKey(final int key, final int action) {
        // LEFT or RIGHT flip between the two help pages; any other key goes to the leave handler.
        if (key == 52 || action == 2 || key == 54 || action == 5) {
            this.helpPage = 1 - this.helpPage;
            this.helpArrow = (key == 52 || action == 2) ? 0 : 1;
        }
        else {
            this.handleFireKey(key, action);
        }
    }

    private void handleFireKey(final int key, final int action) {
        // Any of FIRE, '5' or either soft key returns to the main menu.
        if (key == 53 || action == 8 || key == softKeyLeft || key == softKeyRight) {
            this.showMainMenu();
        }
    }

    private void handleHighScoreKey(final int key) {
        // Any key returns to the main menu.
        this.showMainMenu();
    }

    private void openScores() {
        // All ten scores are loaded: the first five belong to character 1 and the last five to
        // character 0, matching saveScore's keys.
        for (int k = 0; k < 10; ++k) {
            super.scores[k] = this.archive.getInt("score" + k, 0);
        }
        // The table slides in from the right edge, and the screen becomes the game screen's state
        // 34.
        super.layout.slideOffset[0] = super.screenWidth;
        GameEngine.paused = false;
        this.currentScreen = 5;
        super.state = 34;
        super.unloadImagesPending = true;
    }

    private void startStory() {
        // The story text starts one clip width to the right and scrolls left in drawScene.
        super.textScroll = super.layout.storyClip[2];
        this.animating = false;
        this.animDone = false;
        super.state = 8;
        super.unloadImagesPending = true;
        this.queueSound(1, true);
    }

    private void delay(final int ms) {
        // Sleeps the calling thread; an interruption just ends the wait early.
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException ex) {}
    }

    private void redraw() {
    }

    // Leaves the current screen for the main menu.
    public void returnToMainMenu() {
        this.showMainMenu();
    }

    private void applyFps(final int ms) {
        // Records the delay for the next startup and passes it to the canvas base.
        GameEngine.frameDelayMs = ms;
        GameCanvasBase.setFrameDelay(ms);
    }

    private void onShortcutKey6() {
    }

    private void onShortcutKey9() {
        this.openBalanceEditor();
    }

    static {
        // Track paths indexed by queueSound's track numbers 0, 1 and 2.
        soundPaths = new String[] { "/snd/game", "/snd/store", "/snd/lose" };
    }

	/**
	 * Progress counters of paintTransition. Their meaning depends on the mode: column width,
	 * border width, or the two half-extents.
	 */
	public int animStep;
	public int animExtent;
	int[] emitterParams;

	/**
	 * Keeps five best scores per character: character 1 under score0 to score4, character 0 under
	 * score5 to score9.
	 */
	private void saveScore(int score) {
		GameEngine.paused = false;
		int[] scores = new int[6];

		if (super.character == 1) {
			for (int k = 0; k < 5; k++) {
				scores[k] = archive.getInt("score" + k, 0);
			}
		} else if (super.character == 0) {
			for (int k = 0; k < 5; k++) {
				scores[k] = archive.getInt("score" + (5 + k), 0);
			}
		}

		// The new score is added as a sixth entry and the six are sorted in descending order; only
		// the top five are written back.
		scores[5] = score;
		MobileUtil.sortDescending(scores);

		boolean found = false;
		newScoreIndex = -1;
		// Stored 50, 40, 30, 20, 10 with a new 35 give 50, 40, 35, 30, 20 and index 2 (7 for
		// character 0). When the score equals an old one, the first equal entry is marked. A score
		// pushed out leaves -1.
		for (int j = 0; j < 5 && !found; j++) {
			if (scores[j] == score) {
				if (super.character == 1) {
					newScoreIndex = j;
				} else if (super.character == 0) {
					newScoreIndex = 5 + j;
				}
				found = true;
			}
		}

		if (super.character == 1) {
			for (int j = 0; j < 5; j++) {
				archive.setInt("score" + j, scores[j]);
			}
		} else if (super.character == 0) {
			for (int j = 0; j < 5; j++) {
				archive.setInt("score" + (5 + j), scores[j]);
			}
		}

		// A failed save is ignored; the scores stay in memory until the next load.
		try {
			archive.save(true);
		} catch (Exception ex) {
		}
	}

	private void resetTransition(int screenId) {
		// Rearms the transition from its first frame; drawScene decides which mode is painted.
		animStep = 0;
		animExtent = 0;
		animating = true;
		animDone = false;
	}

	private void paintTransition(Graphics graphics, int mode) {
		// Column width is one eighth of the screen; the step sizes are one fifth of each
		// dimension.
		int cell = super.screenWidth / 8;
		int stepX = super.screenWidth / 5;
		int stepY = super.screenHeight / 5;

		// Nothing is drawn while no transition is armed.
		if (!animating) {
			return;
		}

		graphics.setColor(0, 0, 0);
		int extra1 = 0;
		int extra2 = 0;

		switch (mode) {
		// Mode 0 shrinks eight black columns. With a cell of 30 they are 30, 20, 10 and 0 wide,
		// and the mode ends when the step exceeds the cell.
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
		// Mode 1 grows eight black columns by 10 pixels per frame up to the cell width. With a
		// cell of 30 it draws 10, 20 and 30, then ends in that same frame.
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
		// Mode 2 closes a black frame from all four edges by 16 pixels per frame until it reaches
		// the screen width: 15 frames on a 240-wide screen.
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
		// Mode 3 opens a black border toward the edges. On a 240-wide screen the side bars go 120,
		// 72, 24 and the mode ends once the extent reaches half the width.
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
		// Mode 4 opens two side curtains by a fifth of the width per frame.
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
		// Mode 5 closes two side bars by a fifth of the width per frame.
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

	private void spawnParticles(int slot, int regionYRange, int regionXRange, int startX, int startY, int lane,
			int chanceScale) {
		// Each burst replaces the emitter in the given slot, so a new hit restarts that slot's
		// particles.
		super.emitters[slot] = new ParticleEmitter(super.screenWidth, super.screenHeight, drawer);
		int x = startX;
		int y = startY;
		// Speed grows with the lane: lane 3 gives 50, lane 6 gives 80 and lane 10 gives 120.
		int speed = 20 + lane * 10;

		emitterParams[0] = 1;
		emitterParams[1] = 1;
		emitterParams[2] = 3;

		// The second coordinate is flipped against screenHeight, and the rate is particleRate
		// scaled by chanceScale.
		super.emitters[slot].start(x, super.screenHeight - y, 0, -2, speed,
				super.particleRate * chanceScale, emitterParams, regionXRange, regionYRange);
	}

	private void addLiveEnemy(int spriteIndex) {
		// The first enemy, or a list whose head is empty, simply takes entry 0.
		if (super.liveEnemyCount == 0 || ConstantTables.enemiesByPosY[0] < 0) {
			ConstantTables.enemiesByPosY[0] = spriteIndex;
		} else {
			boolean placed = false;
			// Keeps the list in descending posY order. The new slot goes in front of the first
			// entry with a smaller posY, after shifting the rest one place to the right: with posY
			// values [90, 50] and a new 70, the result is [90, 70, 50].
			for (int j = 0; j < super.liveEnemyCount && !placed; j += 1) {
				if (GameEngine.enemies[spriteIndex].posY > GameEngine.enemies[ConstantTables.enemiesByPosY[j]].posY) {
					for (int k = super.liveEnemyCount - 1; k >= j; k -= 1) {
						swap(ConstantTables.enemiesByPosY, k, k + 1);
					}
					ConstantTables.enemiesByPosY[j] = spriteIndex;
					placed = true;
				}
			}
			// A posY no larger than any in the list goes at the end.
			if (!placed) {
				ConstantTables.enemiesByPosY[super.liveEnemyCount] = spriteIndex;
			}
		}
		super.liveEnemyCount += 1;
	}

	private void sortEnemiesByAdvance() {
		// Copies the live part of the posY list and sorts it in place by comparing every pair both
		// ways. Swapping whenever the outer entry's posX is larger leaves the list in decreasing
		// posX order.
		System.arraycopy(ConstantTables.enemiesByPosY, 0, ConstantTables.enemiesByPosX, 0, super.liveEnemyCount);
		for (int outer = 0; outer < super.liveEnemyCount; outer += 1) {
			for (int inner = 0; inner < super.liveEnemyCount; inner += 1) {
				if (outer != inner) {
					if (GameEngine.enemies[ConstantTables.enemiesByPosX[outer]].posX >
							GameEngine.enemies[ConstantTables.enemiesByPosX[inner]].posX) {
						swap(ConstantTables.enemiesByPosX, outer, inner);
					}
				}
			}
		}
	}

	private void removeLiveEnemy(int spriteIndex) {
		// The last live enemy empties the list directly.
		if (super.liveEnemyCount == 1) {
			ConstantTables.enemiesByPosY[0] = -999;
			super.liveEnemyCount = 0;
		} else {
			boolean found = false;
			// The removed slot is swapped toward the end one place at a time, and the last live
			// entry is then marked empty with -999. If the slot was already last, the search finds
			// nothing and the same clearing removes it.
			for (int j = 0; j < super.liveEnemyCount - 1 && !found; j += 1) {
				if (ConstantTables.enemiesByPosY[j] == spriteIndex) {
					for (int k = j; k < super.liveEnemyCount - 1; k += 1) {
						swap(ConstantTables.enemiesByPosY, k + 1, k);
					}
					found = true;
				}
			}
			ConstantTables.enemiesByPosY[super.liveEnemyCount - 1] = -999;
			super.liveEnemyCount -= 1;
		}
		// Every removal also adds one to ammo.
		super.ammo += 1;
	}

	// Fills the bounding box at indices 15..18; an empty box is stored when no box frame is found
	private boolean computeBounds(short[] sprite, int baseIndex) {
		if (sprite != null) {
			if (sprite[6] != -1) {
				// The hit box is a child of the sprite's current frame, found at baseIndex past
				// the frame's first child. Only a child tagged 17 holds a box.
				short[] child = drawer.parts[baseIndex + drawer.firstChild[sprite[6]]];
				if (drawer.resolveValue(child, 0) == 17) {
					// The box is stored as [15, 16] on the first axis and [17, 18] on the second,
					// offset from the sprite's position by the child's fields 1 and 2, with sizes
					// from fields 3 and 4.
					sprite[15] = (short) (sprite[0] + drawer.resolveValue(child, 1));
					sprite[16] = (short) (sprite[15] + drawer.resolveValue(child, 3));
					sprite[17] = (short) (sprite[1] + drawer.resolveValue(child, 2));
					sprite[18] = (short) (sprite[17] + drawer.resolveValue(child, 4));
					return true;
				}
			}
			// The empty box has its minima above its maxima, so boundsOverlap can never succeed
			// with it.
			sprite[15] = Short.MAX_VALUE;
			sprite[16] = Short.MIN_VALUE;
			sprite[17] = Short.MAX_VALUE;
			sprite[18] = Short.MIN_VALUE;
		}
		return false;
	}

	private static boolean boundsOverlap(short[] first, short[] second) {
		// Edges are inclusive, so boxes that only touch count as overlapping: [0, 10] and [10, 20]
		// overlap. A null on either side means no overlap.
		return first == null || second == null ? false
				: first[15] <= second[16] && first[16] >= second[15] && first[17] <= second[18]
						&& first[18] >= second[17];
	}

	private void resetGame() {
		// Clears score, gold and every item, then gives slot 0 at level 1 so there is always one
		// usable skill.
		super.totalScore = 0;
		super.gold = 0;
		for (int i = 0; i < 12; i++) {
			ConstantTables.itemLevels[i] = 0;
		}
		ConstantTables.itemLevels[0] = 1;
		super.playerSprite = drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 1);
		// Starts on character 1; character select may change it.
		super.character = 1;
		ConstantTables.playerStatus[2] = 0;
		busy = true;
		ConstantTables.playerStatus[1] = 100;
		super.unloadImagesPending = true;
		busy = false;
		for (int i = 0; i < 3; i++) {
			super.dropPos[i] = 0;
			super.dropCounts[i] = 0;
		}
		super.difficulty = 255;
		GameEngine.level = 0;
		currentScreen = 5;
		// Extended mode starts with 2000 gold and goes straight to character select; normal mode
		// plays the story first.
		if (super.extendedMode) {
			super.gold = 2000;
			startCharacterSelect();
		} else {
			startStory();
		}
	}

	private void openShop() {
		// Shop music starts at once; setScreen shows the one-second card before state 6, and the
		// cursor starts at entry 0.
		queueSound(1, true);
		setScreen(6);
		super.selectedRow = 0;
		drawer.createSprite(0, 0, 10, 2 + super.selectedRow * 3, 2, 0, -1, 0);
	}

	private void startPlay() {
		// The stage card slides in from the right edge; health cap and energy are reset for the
		// stage.
		queueSound(0, true);
		super.state = 4;
		super.timers[0] = System.currentTimeMillis();
		super.unloadImagesPending = true;
		super.stageCardLeaving = false;
		super.layout.slideOffset[0] = super.screenWidth;
		super.maxHealth = 100;
		ConstantTables.playerStatus[1] = 100;
	}

	private void pauseGame() {
		// timers[2] stamps the pause so keyPressed can shift the level clock by its length on
		// resume.
		super.timers[2] = System.currentTimeMillis();
		super.gamePaused = true;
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
		// Turns directions a quarter turn to match rotateKeyClockwise: RIGHT becomes UP, DOWN
		// becomes RIGHT, LEFT becomes DOWN and UP becomes LEFT.
		switch (direction) {
			case  5:  { direction = 1; break; }
			case  6:  { direction = 5; break; }
			case  2:  { direction = 6; break; }
			case  1:  { direction = 2; break; }
		}
		return direction;
	}

	private void setScreen(int screen) {
		// Shows the one-second hand-over card (state 9) and then switches to the given state.
		// Images are purged on the next render.
		super.nextState = screen;
		super.state = 9;
		super.timers[3] = System.currentTimeMillis();
		super.unloadImagesPending = true;
	}

	private void quitToMenu() {
		// The same card, but nextState -1 makes updateFrame return to the main menu. Any open
		// power-up card is closed.
		super.nextState = -1;
		super.itemCardShown = false;
		super.state = 9;
		super.timers[3] = System.currentTimeMillis();
		super.unloadImagesPending = true;
	}

	private int findControlX(int start) {
		// Overwrites arrowSpeed and arrowProgress; callers set both again afterwards.
		arrowSpeed = 0;
		arrowProgress = 10;
		int phase = 0;
		int result = 0;
		int lastLow = 0;

		// Moves the control point right in steps of 10 from `start` and evaluates the curve
		// halfway. It returns the last probe whose midpoint still lay left of `start`, or 0 if the
		// first probe already reached it; probing stops at 1000.
		for (int probe = start; probe < 1000 && phase < 2; probe += 10) {
			arrowCurve[2][0] = probe;
			CurveDrawer.evaluate(arrowCurve, 50);
			if (arrowCurve[3][0] < start) {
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
		// Moves halfway toward `high` with integer division, snapping when one unit remains: 10
		// toward 20 gives 15; 19 toward 20 gives 20.
		int diff = high - low;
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
		int next;
		// A distance of one snaps onto the target without counting a step.
		if ((diff < 0 && diff == -1) || (diff > 0 && diff == 1)) {
			next = to;
		} else {
			// The step doubles every two calls. activate starts the count at 2, so the steps are
			// 2, 2, 4, 4, 8, 8… until a step would pass the target, which is then returned
			// exactly.
			int step = 1 << approachSteps / 2;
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
			approachSteps += 1;
		}
		return next;
	}

	private static int log2Distance(int from, int to) {
		// Returns floor(log2(|to - from|)) for distances 1 to 511: 280 gives 8. A distance of 0
		// gives -1, and 512 or more gives 0.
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
		// Moves by `offset` in the target's direction without stopping at it; a zero difference
		// counts as forward.
		int diff = to - from;
		int result;
		if (diff < 0) {
			result = from - offset;
		} else {
			result = from + offset;
		}
		return result;
	}

	private void clearMarks() {
		// Clears every enemy's mark so the next attack, or the next shot of a multi-shot attack,
		// can hit them again.
		for (int i = 0; i < super.maxEnemies; i++) {
			GameEngine.enemies[i].hitThisAttack = false;
		}
	}

	private void updateAimMarker() {
		switch (super.character) {
			case 0: {
				// The blade marker splits the player box into eleven bands and sits on band aim +
				// 1: a box of 220 at aim 3 gives 80.
				ConstantTables.aimMarker[1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
				break;
			}
			case 1: {
				switch (super.aim) {
					case 0: {
						// The bow marker sits at half the box for aim 0, at half / 5 * (5 - aim)
						// for aims 1 to 4 (220 at aim 2 gives 66), and at -10 for high aims.
						ConstantTables.aimMarker[1] = ConstantTables.playerBox[1] / 2;
						break;
					}
					case 1:
					case 2: {
						ConstantTables.aimMarker[1] = ConstantTables.playerBox[1] / 2 / 5
								* (5 - super.aim);
						break;
					}
					case 3:
					case 4: {
						ConstantTables.aimMarker[1] = ConstantTables.playerBox[1] / 2 / 5
								* (5 - super.aim);
						break;
					}
					case 5:
					case 6:
					case 7:
					case 8:
					case 9: {
						ConstantTables.aimMarker[1] = -10;
						break;
					}
				}
				break;
			}
		}
	}

	private void startCharacterSelect() {
		// Queues the menu music and shows the one-second card before state 21, starting on
		// character 0 with its text at the right edge.
		queueSound(1, true);
		super.unloadImagesPending = true;
		setScreen(21);
		super.character = 0;
		super.textScroll = super.layout.characterTextClip[2];
	}

	private int slotIndex(int slot) {
		int index;
		if (super.character == 0) {
			// Item records come three rows per slot, one per level. Bow slots use rows 0 to 17 and
			// blade slots rows 18 to 35; the row of the owned level is slot * 3 + level - 1, plus
			// 18 for the blade.
			index = (slot + 6) * 3 + ConstantTables.itemLevels[slot] - 1;
		} else {
			index = slot * 3 + ConstantTables.itemLevels[slot] - 1;
		}
		return index;
	}

	private static int itemSlotIndex(int slot) {
		int index;
		// Passive items 6 to 11 use rows 36 to 53: (slot + 6) * 3 + level - 1.
		index = (slot + 6) * 3 + ConstantTables.itemLevels[slot] - 1;
		return index;
	}

	private int shopItemRow() {
		// Row of the next level, used for prices. For the blade and entry 1 at level 0 it is (1 +
		// 6) * 3 + 0 = 21, the level-1 record. The exit entry 12 gives 0.
		int slot = 0;
		if (super.selectedRow <= 5) {
			if (super.character == 0) {
				slot = (super.selectedRow + 6) * 3 + ConstantTables.itemLevels[super.selectedRow];
			} else {
				slot = super.selectedRow * 3 + ConstantTables.itemLevels[super.selectedRow];
			}
		} else if (super.selectedRow <= 11) {
			slot = (super.selectedRow + 6) * 3 + ConstantTables.itemLevels[super.selectedRow];
		}
		return slot;
	}

	private void startShake(int strength) {
		// Starts a four-step shake; stepShake runs one step per play frame.
		super.shaking = true;
		super.shakeStep = 0;
		super.shakeStrength = strength;
	}

	private void stepShake() {
		// Each step sleeps 200 ms and offsets the drawer by the shakeSteps entry times the
		// strength. After four steps the offset returns to zero.
		if (super.shakeStep < 4) {
			delay(200);
			drawer.shakeX = ConstantTables.shakeSteps[super.shakeStep][0] * super.shakeStrength;
			drawer.shakeY = ConstantTables.shakeSteps[super.shakeStep][1] * super.shakeStrength;
			super.shakeStep += 1;
		} else {
			super.shaking = false;
			drawer.shakeX = 0;
			drawer.shakeY = 0;
		}
	}

	private void startPulse(int strength) {
		// Starts a two-step pulse that shares the step and strength fields with the shake.
		super.pulsing = true;
		super.shakeStep = 0;
		super.shakeStrength = strength;
	}

	private void stepPulse() {
		// Only the first step sleeps (100 ms). The offsets come from pulseSteps times the
		// strength.
		if (super.shakeStep < 2) {
			if (super.shakeStep == 0) {
				delay(100);
			}
			drawer.shakeX = ConstantTables.pulseSteps[super.shakeStep][0] * super.shakeStrength;
			drawer.shakeY = ConstantTables.pulseSteps[super.shakeStep][1] * super.shakeStrength;
			super.shakeStep += 1;
		} else {
			super.pulsing = false;
			drawer.shakeX = 0;
			drawer.shakeY = 0;
		}
	}

	private void startDeathAnim(int index) {
		// Death sequence by type: types 2, 4 and 6 use sequence 3, types 5 and 7 sequence 5, and
		// the others sequence 2.
		if (GameEngine.enemies[index].type != 2 && GameEngine.enemies[index].type != 4
				&& GameEngine.enemies[index].type != 6) {
			if (GameEngine.enemies[index].type != 5 && GameEngine.enemies[index].type != 7) {
				GameEngine.enemies[index].sprite = drawer.createSpriteSized(GameEngine.enemies[index].posY,
						GameEngine.enemies[index].posX,
						12 + GameEngine.enemies[index].type, 2, 1, 0, -1, 1, 4);
			} else {
				GameEngine.enemies[index].sprite = drawer.createSpriteSized(GameEngine.enemies[index].posY,
						GameEngine.enemies[index].posX,
						12 + GameEngine.enemies[index].type, 5, 1, 0, -1, 1, 4);
			}
		} else {
			GameEngine.enemies[index].sprite = drawer.createSpriteSized(GameEngine.enemies[index].posY,
					GameEngine.enemies[index].posX, 12 + GameEngine.enemies[index].type,
					3, 1, 0, -1, 1, 4);
		}
	}

	private boolean checkCollisionType5(int index) {
		// Reports whether the player's current shot blocked a type-5 enemy's attack. A block
		// removes the enemy's shot, sets shotBlocked and ends the player's attack.
		boolean hit = false;
		if (GameEngine.enemies[index].type == 5) {
			// Kind 0 tests the enemy's shot box at offset 17 (the box drawScene refreshes), and
			// kind 1 the shot at offset 1. The bow tests arrowSprite and the blade tests
			// bladeShots[0].
			if (GameEngine.enemies[index].attackKind == 0) {
				if (GameEngine.enemies[index].shotSprite != null) {
					computeBounds(GameEngine.enemies[index].shotSprite, 17);
					if (super.character == 1) {
						if (boundsOverlap(super.arrowSprite, GameEngine.enemies[index].shotSprite)) {
							GameEngine.enemies[index].shotBlocked = true;
							GameEngine.enemies[index].shotSprite = null;
							hit = true;
							super.attacking = false;
							clearMarks();
						}
					} else if (super.character == 0
							&& boundsOverlap(super.bladeShots[0], GameEngine.enemies[index].shotSprite)) {
						GameEngine.enemies[index].shotBlocked = true;
						GameEngine.enemies[index].shotSprite = null;
						hit = true;
						super.attacking = false;
						clearMarks();
					}
				}
			} else if (GameEngine.enemies[index].attackKind == 1) {
				if (GameEngine.enemies[index].shotSprite != null) {
					computeBounds(GameEngine.enemies[index].shotSprite, 1);
					if (super.character == 1) {
						if (boundsOverlap(super.arrowSprite, GameEngine.enemies[index].shotSprite)) {
							GameEngine.enemies[index].shotBlocked = true;
							GameEngine.enemies[index].shotSprite = null;
							hit = true;
							super.attacking = false;
							clearMarks();
						}
					} else if (super.character == 0
							&& boundsOverlap(super.bladeShots[0], GameEngine.enemies[index].shotSprite)) {
						GameEngine.enemies[index].shotBlocked = true;
						GameEngine.enemies[index].shotSprite = null;
						hit = true;
						super.attacking = false;
						clearMarks();
					}
				}
			} else if (GameEngine.enemies[index].attackKind == 2
					&& GameEngine.enemies[index].shotSprite != null
					&& SpriteSet.isSpriteFinished(GameEngine.enemies[index].sprite)) {
				computeBounds(GameEngine.enemies[index].sprite, 1);
				if (super.character == 1) {
					if (boundsOverlap(super.arrowSprite, GameEngine.enemies[index].sprite)) {
						GameEngine.enemies[index].shotBlocked = true;
						GameEngine.enemies[index].shotSprite = null;
						hit = true;
						super.attacking = false;
						clearMarks();
					}
				} else if (super.character == 0
						&& boundsOverlap(super.bladeShots[0], GameEngine.enemies[index].sprite)) {
					GameEngine.enemies[index].shotBlocked = true;
					GameEngine.enemies[index].shotSprite = null;
					hit = true;
					super.attacking = false;
					clearMarks();
				}
			}
		}
		return hit;
	}

	private boolean checkCollisionType6(int index) {
		// Type 6 can be blocked in every attack kind only while its body is in sequence 2 and its
		// shot exists.
		boolean hit = false;
		if (GameEngine.enemies[index].type == 6) {
			if (GameEngine.enemies[index].attackKind == 0) {
				if (GameEngine.enemies[index].shotSprite != null
						&& GameEngine.enemies[index].sprite[3] == 2) {
					computeBounds(GameEngine.enemies[index].sprite, 1);
					if (super.character == 1) {
						if (boundsOverlap(super.arrowSprite, GameEngine.enemies[index].sprite)) {
							GameEngine.enemies[index].shotBlocked = true;
							GameEngine.enemies[index].shotSprite = null;
							hit = true;
							super.attacking = false;
							clearMarks();
						}
					} else if (super.character == 0
							&& boundsOverlap(super.bladeShots[0], GameEngine.enemies[index].sprite)) {
						GameEngine.enemies[index].shotBlocked = true;
						GameEngine.enemies[index].shotSprite = null;
						hit = true;
						super.attacking = false;
						clearMarks();
					}
				}
			} else if (GameEngine.enemies[index].attackKind == 1) {
				if (GameEngine.enemies[index].shotSprite != null
						&& GameEngine.enemies[index].sprite[3] == 2) {
					computeBounds(GameEngine.enemies[index].sprite, 1);
					if (super.character == 1) {
						if (boundsOverlap(super.arrowSprite, GameEngine.enemies[index].sprite)) {
							GameEngine.enemies[index].shotBlocked = true;
							GameEngine.enemies[index].shotSprite = null;
							hit = true;
							super.attacking = false;
							clearMarks();
						}
					} else if (super.character == 0
							&& boundsOverlap(super.bladeShots[0], GameEngine.enemies[index].sprite)) {
						GameEngine.enemies[index].shotBlocked = true;
						GameEngine.enemies[index].shotSprite = null;
						hit = true;
						super.attacking = false;
						clearMarks();
					}
				}
			} else if (GameEngine.enemies[index].attackKind == 2
					&& GameEngine.enemies[index].shotSprite != null
					&& GameEngine.enemies[index].sprite[3] == 2) {
				computeBounds(GameEngine.enemies[index].sprite, 1);
				if (super.character == 1) {
					if (boundsOverlap(super.arrowSprite, GameEngine.enemies[index].sprite)) {
						GameEngine.enemies[index].shotBlocked = true;
						GameEngine.enemies[index].shotSprite = null;
						hit = true;
						super.attacking = false;
						clearMarks();
					}
				} else if (super.character == 0
						&& boundsOverlap(super.bladeShots[0], GameEngine.enemies[index].sprite)) {
					GameEngine.enemies[index].shotBlocked = true;
					GameEngine.enemies[index].shotSprite = null;
					hit = true;
					super.attacking = false;
					clearMarks();
				}
			}
		}
		return hit;
	}

    /**
     * savedAim holds the player's aim while a rain shot is set up with aim 8. approachSteps is the
     * counter behind stepToward's growing step.
     */
    int savedAim;
    int approachSteps;


    private void activate(int slot) {
        // The bow needs its pose to have settled (sprite finished and shown aim equal to aim); the
        // blade does not. Both need no running attack, keyState 0, an owned slot, and enough
        // energy unless powerUpActive[0] makes skills free.
        if ((SpriteSet.isSpriteFinished(super.playerSprite) && super.shownAim == super.aim || super.character == 0) && !super.attacking && super.keyState == 0
                && ConstantTables.itemLevels[slot] != 0 && (ConstantTables.playerStatus[1] >= ConstantTables.itemRecords[slotIndex(slot)][4] || powerUpActive[0])) {
            super.attackSlot = slot;
            // The cost is field 4 of the slot's current-level record; it is waived while skills
            // are free.
            if (!powerUpActive[0]) {
                ConstantTables.playerStatus[1] -= ConstantTables.itemRecords[slotIndex(slot)][4];
            }
            switch (super.character) {
                case 0:
                    super.attacking = true;
                    // timers[1] starts the wind-up timing used in drawScene, and approachSteps 2
                    // makes stepToward begin with steps of 2.
                    super.timers[1] = System.currentTimeMillis();
                    approachSteps = 2;
                    switch (slot) {
                        // Slot 0 is a melee swing on the aim band, (player box / 11) * (aim + 1),
                        // with start and target the same.
                        case 0:
                            bladeShotPositions[0][0][0] = 0;
                            bladeShotPositions[0][0][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
                            bladeShotPositions[0][1][0] = 0;
                            bladeShotPositions[0][1][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
                            super.bladeShots[0] = drawer.createSpriteSized(bladeShotPositions[0][0][0], bladeShotPositions[0][0][1], 20, 0, 1, 0, -1, 1, 4);
                            super.playerSprite = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 0);
                            break;
                        case 1:
                            bladeShotPositions[0][0][0] = super.screenWidth;
                            bladeShotPositions[0][1][0] = ConstantTables.aimColumnX[0];
                            // Slot 1 starts at the right edge, lifted by log2Distance times 2:
                            // from 320 to 40 the distance 280 gives 8, so 16 pixels. drawScene
                            // moves it down by 2 per frame toward the band.
                            bladeShotPositions[0][0][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1) + log2Distance(bladeShotPositions[0][0][0], bladeShotPositions[0][1][0]) * 2;
                            bladeShotPositions[0][1][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
                            super.bladeShots[0] = drawer.createSpriteSized(bladeShotPositions[0][0][0], bladeShotPositions[0][0][1], 20, 6, 2, 0, -1, 1, 4);
                            super.playerSprite = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 2:
                            bladeShotPositions[0][0][0] = super.screenWidth;
                            bladeShotPositions[0][1][0] = ConstantTables.aimColumnX[0];
                            bladeShotPositions[0][0][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1) + log2Distance(bladeShotPositions[0][0][0], bladeShotPositions[0][1][0]) * 2;
                            bladeShotPositions[0][1][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
                            super.bladeShots[0] = drawer.createSpriteSized(bladeShotPositions[0][0][0], bladeShotPositions[0][0][1], 20, 4, 2, 0, -1, 1, 4);
                            super.playerSprite = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        // Slot 3 puts three swings on bands 0, 15 and 30 pixels apart.
                        case 3:
                            super.finishedShots = 0;
                            bladeShotPositions[0][0][0] = 0;
                            bladeShotPositions[0][0][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
                            bladeShotPositions[0][1][0] = 0;
                            bladeShotPositions[0][1][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
                            bladeShotPositions[1][0][0] = 0;
                            bladeShotPositions[1][0][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1) + 15;
                            bladeShotPositions[1][1][0] = 0;
                            bladeShotPositions[1][1][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1) + 15;
                            bladeShotPositions[2][0][0] = 0;
                            bladeShotPositions[2][0][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1) + 30;
                            bladeShotPositions[2][1][0] = 0;
                            bladeShotPositions[2][1][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1) + 30;
                            for (int index = 0; index < 3; index++) {
                                super.bladeShots[index] = drawer.createSpriteSized(bladeShotPositions[index][0][0], bladeShotPositions[index][0][1], 20, 0, 1, 0, -1, 1, 4);
                            }
                            super.playerSprite = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        case 4:
                            bladeShotPositions[0][0][0] = super.screenWidth;
                            bladeShotPositions[0][1][0] = ConstantTables.aimColumnX[0];
                            bladeShotPositions[0][0][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1) + log2Distance(bladeShotPositions[0][0][0], bladeShotPositions[0][1][0]) * 2;
                            bladeShotPositions[0][1][1] = ConstantTables.playerBox[1] / 11 * (super.aim + 1);
                            super.bladeShots[0] = drawer.createSpriteSized(bladeShotPositions[0][0][0], bladeShotPositions[0][0][1], 20, 9, 2, 0, -1, 1, 4);
                            super.playerSprite = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                        // Slot 5 sweeps from screenHeight down to 0 along the second coordinate.
                        case 5:
                            bladeShotPositions[0][0][0] = 0;
                            bladeShotPositions[0][1][0] = 0;
                            bladeShotPositions[0][0][1] = super.screenHeight;
                            bladeShotPositions[0][1][1] = 0;
                            super.bladeShots[0] = drawer.createSpriteSized(bladeShotPositions[0][0][0], bladeShotPositions[0][0][1], 20, 1, 2, 0, -1, 1, 4);
                            super.playerSprite = drawer.createSprite(0, 0, 10, 1, 2, 0, -1, 1);
                            break;
                    }
                    break;
                case 1:
                    // The bow's shown aim restarts at 0, so drawScene replays the raise to the
                    // current aim.
                    super.shownAim = 0;
                    super.attacking = true;
                    super.playerSprite = drawer.createSprite(0, 0, 9, 0, 1, 0, -1, 1);
                    super.offsetX = 9 - super.aim;
                    // offsetY = 100 / (9 + aim), the divisor updateFrame uses for offsetX: aim 1
                    // gives 10 and aim 9 gives 5.
                    super.offsetY = 100 / (9 + super.aim);
                    switch (slot) {
                        case 0:
                        case 4:
                        case 1:
                        case 3: {
                            // The start point is frame 4 of the aim pose shifted by fields 6 and 7
                            // of frame 2.
                            short[] base = drawer.getFrame(9, 1, super.aim, 4);
                            arrowCurve[0][0] = base[1];
                            arrowCurve[0][1] = base[2];
                            short[] delta = drawer.getFrame(9, 1, super.aim, 2);
                            arrowCurve[0][0] += delta[6];
                            arrowCurve[0][1] -= delta[7];
                            switch (super.aim) {
                                case 0:
                                    arrowCurve[1][1] = ConstantTables.playerBox[1] / 2;
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    // The control point's second coordinate lies three quarters of
                                    // the way from the start toward the end: a start of 200 and an
                                    // end of 100 give 200 - 25 * 3 = 125.
                                    arrowCurve[2][1] = arrowCurve[0][1] - (arrowCurve[0][1] - arrowCurve[1][1]) / 4 * 3;
                                    arrowCurve[2][0] = findControlX(arrowCurve[0][0] + delta[6] * super.aim);
                                    arrowProgress = 0;
                                    // Speed 1 is only for the first frame; updateFrame raises it
                                    // to 10.
                                    arrowSpeed = 1;
                                    break;
                                case 1:
                                case 2:
                                    arrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    arrowCurve[2][1] = arrowCurve[0][1] - (arrowCurve[0][1] - arrowCurve[1][1]) / 4 * 3;
                                    arrowCurve[2][0] = findControlX(arrowCurve[0][0] + delta[6] * super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 1;
                                    break;
                                case 3:
                                case 4:
                                    arrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    arrowCurve[2][1] = arrowCurve[0][1] - (arrowCurve[0][1] - arrowCurve[1][1]) / 4 * 3;
                                    arrowCurve[2][0] = findControlX(arrowCurve[0][0] + delta[6] * 2);
                                    arrowProgress = 0;
                                    arrowSpeed = 1;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    // High aims end above the top edge (-aim times field 7). The
                                    // control point's second coordinate is 0, and the search
                                    // starts at (width - field 6) / 5 * aim.
                                    arrowCurve[1][1] = 0 - super.aim * delta[7];
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    arrowCurve[2][1] = 0;
                                    int x = (super.screenWidth - delta[6]) / 5 * super.aim;
                                    arrowCurve[2][0] = findControlX(x);
                                    arrowProgress = 0;
                                    arrowSpeed = 1;
                                    break;
                            }
                            // The hit sprite starts at the curve's start. The end's first
                            // coordinate is the aim column, and a zero tip marks the launch for
                            // the tail logic.
                            super.arrowSprite = drawer.createSpriteSized(arrowCurve[0][0], arrowCurve[0][1], 9, 7, 1, 0, -1, 1, 4);
                            arrowCurve[1][0] = ConstantTables.aimColumnX[0];
                            arrowTipX[0] = 0;
                            arrowTipY[0] = 0;
                        }
                        break;
                        // The triple volley shares one start. Its side arrows search for control
                        // points 5 (aim 0) or 20 pixels either side, so the three arrows fan out.
                        case 2: {
                            short[] base = drawer.getFrame(9, 1, super.aim, 4);
                            arrowCurve[0][0] = base[1];
                            arrowCurve[0][1] = base[2];
                            secondArrowCurve[0][0] = (base[1]);
                            secondArrowCurve[0][1] = base[2];
                            thirdArrowCurve[0][0] = base[1];
                            thirdArrowCurve[0][1] = base[2];
                            short[] delta = drawer.getFrame(9, 1, super.aim, 2);
                            arrowCurve[0][0] += delta[6];
                            arrowCurve[0][1] -= delta[7];
                            secondArrowCurve[0][0] += delta[6];
                            secondArrowCurve[0][1] -= delta[7];
                            thirdArrowCurve[0][0] += delta[6];
                            thirdArrowCurve[0][1] -= delta[7];
                            switch (super.aim) {
                                case 0:
                                    arrowCurve[1][1] = ConstantTables.playerBox[1] / 2;
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    arrowCurve[2][1] = arrowCurve[0][1] - (arrowCurve[0][1] - arrowCurve[1][1]) / 4 * 3;
                                    arrowCurve[2][0] = findControlX(arrowCurve[0][0] + delta[6] * super.aim);
                                    secondArrowCurve[1][1] = ConstantTables.playerBox[1] / 2;
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    secondArrowCurve[2][1] = secondArrowCurve[0][1] - (secondArrowCurve[0][1] - secondArrowCurve[1][1]) / 4 * 3;
                                    secondArrowCurve[2][0] = findControlX(secondArrowCurve[0][0] + delta[6] * super.aim + 5);
                                    thirdArrowCurve[1][1] = ConstantTables.playerBox[1] / 2;
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    thirdArrowCurve[2][1] = thirdArrowCurve[0][1] - (secondArrowCurve[0][1] - thirdArrowCurve[1][1]) / 4 * 3;
                                    thirdArrowCurve[2][0] = findControlX(thirdArrowCurve[0][0] + delta[6] * super.aim - 5);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    break;
                                case 1:
                                case 2:
                                    arrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    arrowCurve[2][1] = arrowCurve[0][1] - (arrowCurve[0][1] - arrowCurve[1][1]) / 4 * 3;
                                    arrowCurve[2][0] = findControlX(arrowCurve[0][0] + delta[6] * super.aim);
                                    secondArrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    secondArrowCurve[2][1] = secondArrowCurve[0][1] - (secondArrowCurve[0][1] - secondArrowCurve[1][1]) / 4 * 3;
                                    secondArrowCurve[2][0] = findControlX(secondArrowCurve[0][0] + delta[6] * super.aim + 20);
                                    thirdArrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    thirdArrowCurve[2][1] = thirdArrowCurve[0][1] - (thirdArrowCurve[0][1] - thirdArrowCurve[1][1]) / 4 * 3;
                                    thirdArrowCurve[2][0] = findControlX(thirdArrowCurve[0][0] + delta[6] * super.aim - 20);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    break;
                                case 3:
                                case 4:
                                    arrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    arrowCurve[2][1] = arrowCurve[0][1] - (arrowCurve[0][1] - arrowCurve[1][1]) / 4 * 3;
                                    arrowCurve[2][0] = findControlX(arrowCurve[0][0] + delta[6] * 2);
                                    secondArrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    secondArrowCurve[2][1] = secondArrowCurve[0][1] - (secondArrowCurve[0][1] - secondArrowCurve[1][1]) / 4 * 3;
                                    secondArrowCurve[2][0] = findControlX(secondArrowCurve[0][0] + delta[6] * 2 + 20);
                                    thirdArrowCurve[1][1] = ConstantTables.playerBox[1] / 2 / 5 * (5 - super.aim);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    thirdArrowCurve[2][1] = thirdArrowCurve[0][1] - (thirdArrowCurve[0][1] - thirdArrowCurve[1][1]) / 4 * 3;
                                    thirdArrowCurve[2][0] = findControlX(thirdArrowCurve[0][0] + delta[6] * 2 - 20);
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    arrowCurve[1][1] = 0 - super.aim * delta[7];
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    arrowCurve[2][1] = 0;
                                    int x = (super.screenWidth - delta[6]) / 5 * super.aim;
                                    arrowCurve[2][0] = findControlX(x);
                                    secondArrowCurve[1][1] = 0 - super.aim * delta[7];
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    secondArrowCurve[2][1] = 0;
                                    int y = (super.screenWidth - delta[6]) / 5 * super.aim;
                                    secondArrowCurve[2][0] = findControlX(y + 20);
                                    thirdArrowCurve[1][1] = 0 - super.aim * delta[7];
                                    arrowProgress = 0;
                                    arrowSpeed = 10;
                                    thirdArrowCurve[2][1] = 0;
                                    int z = (super.screenWidth - delta[6]) / 5 * super.aim;
                                    thirdArrowCurve[2][0] = findControlX(z - 20);
                                    arrowProgress = 0;
                                    // High-aim volleys move 5 sub-steps per frame and the others
                                    // 10; this slot never uses the 1-step first frame.
                                    arrowSpeed = 5;
                                    break;
                            }
                            super.arrowSprite = drawer.createSpriteSized(arrowCurve[0][0], arrowCurve[0][1], 9, 7, 1, 0, -1, 1, 4);
                            super.secondArrowSprite = drawer.createSpriteSized(secondArrowCurve[0][0], secondArrowCurve[0][1], 9, 7, 1, 0, -1, 1, 4);
                            super.thirdArrowSprite = drawer.createSpriteSized(thirdArrowCurve[0][0], thirdArrowCurve[0][1], 9, 7, 1, 0, -1, 1, 4);
                            arrowCurve[1][0] = ConstantTables.aimColumnX[0];
                            arrowTipX[0] = 0;
                            arrowTipY[0] = 0;
                        }
                        break;
                        case 5: {
                            // The rain's volley leaves from aim pose 8; the player's aim is restored below.
                            this.savedAim = super.aim;
                            super.aim = 8;

                            short[] base = drawer.getFrame(9, 1, super.aim, 4);
                            arrowCurve[0][0] = base[1];
                            arrowCurve[0][1] = base[2];
                            short[] delta = drawer.getFrame(9, 1, super.aim, 2);
                            arrowCurve[0][0] += delta[6];
                            arrowCurve[0][1] -= delta[7];
                            arrowCurve[1][1] = 0 - super.aim * delta[7];
                            arrowProgress = 0;
                            arrowSpeed = 10;
                            arrowCurve[2][1] = 0;
                            int x = (super.screenWidth - delta[6]) / 5 * super.aim;
                            arrowCurve[2][0] = findControlX(x);
                            arrowProgress = 0;
                            arrowSpeed = 5;

                            // Rain arrows are placed along the aim column, 34 pixels apart.
                            for (int tile = 0; tile < super.rainArrows.length; tile++) {
                                super.rainArrows[tile] = drawer.createSpriteSized(ConstantTables.aimColumnX[0], 34 * tile, 20, 14, 1, 0, -1, 1, 4);
                            }
                            arrowCurve[1][0] = ConstantTables.aimColumnX[0];
                            arrowTipX[0] = 0;
                            arrowTipY[0] = 0;
                        }
                        break;
                    }
                    break;
            }
            // attackAim keeps the aim the shot was fired with (8 for rain), which updateFrame uses
            // for the flight math while the player re-aims.
            super.attackAim = super.aim;
            if (super.character == 1 && slot == 5) {
                super.aim = this.savedAim;
            }
        }
    }


    private void drawPowerUpCard(Graphics graphics, int kind) {
        // The kind is marked as seen, so its card is shown only the first time.
        super.powerUpSeen[kind] = true;
        super.itemCardShown = true;
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 13, 1);
        drawer.drawSubSequence(graphics, null, super.layout.itemCardPos[0], super.layout.itemCardPos[1], 5, 4, 1 + kind);
        drawer.drawSubSequence(graphics, null, super.layout.itemCardPos[2], super.layout.itemCardPos[3], 5, 12, kind);

        // After 2 seconds from timers[2], the level clock is pushed forward by the card's
        // duration, the card closes and its three images are freed.
        if (System.currentTimeMillis() - super.timers[2] >= 2000) {
            super.timers[3] += System.currentTimeMillis() - super.timers[2];
            super.itemCardShown = false;
            drawer.unloadImage(211);
            drawer.unloadImage(205);
            drawer.unloadImage(206);
        }
    }


    private void unloadAttackImages() {
        // Frees the images of the running attack by character and slot; it does nothing once
        // attacking is false.
        if (super.attacking) {
            switch (super.character) {
                case 0:
                    switch (super.attackSlot) {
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
                    switch (super.attackSlot) {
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
        // HUD: the frame, the character and held power-up icons, the skill list, the bars, the
        // timer, the aim marker and the counters.
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 0, 0, 1);
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 3, super.character);
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 4, super.heldPowerUp);
        // A dropping item is drawn at its current curve point.
        if (super.itemFlying) {
            drawer.drawSpriteAt(graphics, super.flyingItemSprite, super.itemFlightCurve[3][0], super.itemFlightCurve[3][1]);
        }
        // The cursor row is listPos[3] pixels per slot below the list origin.
        drawer.drawSubSequence(graphics, null, super.layout.listPos[0], super.layout.listPos[1] + ConstantTables.playerStatus[2] * super.layout.listPos[3], 5, 8, 0);

        // Unowned skills get overlay frame 1 and unaffordable ones frame 2.
        for (int row = 0; row < 6; row++) {
            if (ConstantTables.itemLevels[row] == 0) {
                drawer.drawSubSequence(graphics, null, super.layout.listPos[0], super.layout.listPos[1] + row * super.layout.listPos[3], 5, 8, 1);
            } else if (!super.skillAffordable[row]) {
                drawer.drawSubSequence(graphics, null, super.layout.listPos[0], super.layout.listPos[1] + row * super.layout.listPos[3], 5, 8, 2);
            }
        }
        drawer.drawSubSequence(graphics, null, 0, 0, 5, 1, 3);
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 0);
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 2);
        // Canvas clipping is turned off only when a bar is partly empty, so the partial clip set
        // below takes effect.
        if (ConstantTables.playerStatus[1] < 100) {
            drawer.useCanvasClip = false;
        }
        // Bars are clipped to the share of their current value.
        graphics.setClip(0, super.layout.energyBar[1], super.screenWidth, super.layout.energyBar[3] / 20 * (ConstantTables.playerStatus[1] / 5));
        // The energy bar's clip is quantised to twentieths: energy 47 gives 47 / 5 = 9, so 9
        // twentieths of energyBar[3] are shown.
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 1);
        if (ConstantTables.playerStatus[0] < super.maxHealth) {
            drawer.useCanvasClip = false;
        }
        // The health bar works the same way: with a maxHealth of 200 and health of 130, 130 / 10 =
        // 13 twentieths are shown.
        graphics.setClip(0, super.layout.healthBar[1], super.screenWidth, super.layout.healthBar[3] / 20 * (ConstantTables.playerStatus[0] / (super.maxHealth / 20)));
        drawer.drawNestedFrame(graphics, null, 0, 0, 5, 2, 0, 3);
        drawer.useCanvasClip = true;

        int seconds;
        // Seconds left in the level, never below 0, right-aligned in three cells.
        if ((seconds = (int) (super.levelTime - (System.currentTimeMillis() - super.timers[3]) / 1000)) < 0) {
            seconds = 0;
        }
        String text;
        int len = (text = String.valueOf(seconds)).length();
        byte[] digits = text.getBytes();
        int pad = 3 - len;

        for (int d = 0; d < digits.length; d++) {
            digits[d] -= 48;
            drawer.drawSubSequence(graphics, null, super.layout.timerDigits[d + pad][0], super.layout.timerDigits[d + pad][1], 4, 4, digits[d]);
        }

        // The aim marker is hidden on difficulty 2.
        if (super.difficultyLevel != 2) {
            drawer.drawSubSequence(graphics, null, ConstantTables.aimColumnX[0], ConstantTables.aimMarker[1], 5, 6, 0);
        }

        String text1;
        // Kills use three cells and gold four, right-aligned like the timer.
        int len1 = (text1 = String.valueOf(super.killCount)).length();
        byte[] digits1 = text1.getBytes();
        int pad1 = 3 - len1;

        for (int d1 = 0; d1 < digits1.length; d1++) {
            digits1[d1] -= 48;
            drawer.drawSubSequence(graphics, null, super.layout.killDigits[d1 + pad1][0], super.layout.killDigits[d1 + pad1][1], 4, 5, digits1[d1]);
        }

        String text2;
        int len2 = (text2 = String.valueOf(super.gold)).length();
        byte[] digits2 = text2.getBytes();
        int pad2 = 4 - len2;
        for (int d2 = 0; d2 < digits2.length; d2++) {
            digits2[d2] -= 48;
            drawer.drawSubSequence(graphics, null, super.layout.goldDigits[d2 + pad2][0], super.layout.goldDigits[d2 + pad2][1], 4, 3, digits2[d2]);
        }
    }

  
  private boolean checkCollisionType7(int index)
  {
    // Type 7's blocks: kind 0 during sequence 1 while its third shot exists, and kind 1 during
    // sequences 2 and 3 while its shot exists, both tested against the enemy's body.
    boolean bool = false;
    
    if (enemies[index].type == 7) {
      if (enemies[index].attackKind == 0)
      {
        if ((enemies[index].thirdShotSprite != null) && (enemies[index].sprite[3] == 1))
        {
          computeBounds(enemies[index].sprite, 1);
          if (character == 1)
          {
            if (boundsOverlap(arrowSprite, enemies[index].sprite))
            {
              enemies[index].shotBlocked = true;
              enemies[index].thirdShotSprite = null;
              bool = true;
              attacking = false;
              clearMarks();
            }
          }
          else if (character == 0)
          {
            if (boundsOverlap(bladeShots[0], enemies[index].sprite))
            {
              enemies[index].shotBlocked = true;
              enemies[index].thirdShotSprite = null;
              bool = true;
              attacking = false;
              clearMarks();
            }
          }
        }
      }
      else if ((enemies[index].attackKind == 1) && (enemies[index].shotSprite != null) && ((enemies[index].sprite[3] == 2) || (enemies[index].sprite[3] == 3)))
      {
        computeBounds(enemies[index].sprite, 1);
        if (character == 1)
        {
          if (boundsOverlap(arrowSprite, enemies[index].sprite))
          {
            enemies[index].shotBlocked = true;
            enemies[index].shotSprite = null;
            bool = true;
            attacking = false;
            clearMarks();
          }
        }
        else if (character == 0)
        {
          if (boundsOverlap(bladeShots[0], enemies[index].sprite))
          {
            enemies[index].shotBlocked = true;
            enemies[index].shotSprite = null;
            bool = true;
            attacking = false;
            clearMarks();
          }
        }
      }
    }
    return bool;
  }
  
  private void recalcStats()
  {
    // Each derived stat is the character's base plus the owned item's bonus from its current-level
    // record. Item 8 field 10 goes to stat 2, item 9 field 9 to stat 4, item 11 field 8 to stat 3,
    // and item 7 field 7 to stat 5, the energy regeneration.
    if (itemLevels[8] > 0) {
      playerStats[2] = (characterStats[character][2] + itemRecords[itemSlotIndex(8)][10]);
    } else {
      playerStats[2] = characterStats[character][2];
    }
    if (itemLevels[9] > 0)
    {
      playerStats[4] = (characterStats[character][4] + itemRecords[itemSlotIndex(9)][9]);
      
      // The difficulty bonus to stat 4 is added only in this branch, when item 9 is owned.
      playerStats[4] += difficultyLevel * 10;
    }
    else
    {
      playerStats[4] = characterStats[character][4];
    }
    if (itemLevels[11] > 0) {
      playerStats[3] = (characterStats[character][3] + itemRecords[itemSlotIndex(11)][8]);
    } else {
      playerStats[3] = characterStats[character][3];
    }
    if (itemLevels[7] > 0) {
      playerStats[5] = (characterStats[character][5] + itemRecords[itemSlotIndex(7)][7]);
    } else {
      playerStats[5] = characterStats[character][5];
    }
  }
  
  private void openOptions()
  {
    // Options slide in from the right edge with row 0 selected and the arrow at rest.
    unloadImagesPending = true;
    currentScreen = 4;
    layout.optionsSlide[0] = screenWidth;
    optionsArrowFrame = 0;
    selectedRow = 0;
  }
  
  private void markUnitDead(int index)
  {
    // State 3 makes the enemy untargetable and starts its death animation. A drop is rolled only
    // while no item is flying or held, with field 8 of the enemy's stats as the percent chance.
    enemies[index].state = 3;
    startDeathAnim(index);
    if ((!itemFlying) && (heldPowerUp == 0) && (MobileUtil.randomInt(100) <= enemyStats[difficultyLevel][enemies[index].type][8])) {
      startItemDrop(index);
    }
  }
  
  private void usePowerUp()
  {
    try
    {
      // index 8 picks one of the other actions at random
      if (heldPowerUp == 8) {
        heldPowerUp = (MobileUtil.randomInt(7) + 1);
      }
      int j = 0;
      int i;
      switch (heldPowerUp)
      {
      case 1: 
        // Items 1 and 2 heal half or 80 percent of maxHealth, and items 3 and 4 add 50 or 80
        // energy. With a maxHealth of 150 and health of 120, item 1 adds 75 and the result is
        // clamped to 150.
        i = j = maxHealth / 2;
        playerStatus[0] += i;
        break;
      case 2: 
        i = j = maxHealth * 8 / 10;
        playerStatus[0] += i;
        break;
      case 3: 
        i = j = 50;
        playerStatus[1] += i;
        break;
      case 4: 
        i = j = 80;
        playerStatus[1] += i;
        break;
      // Items 5 to 7 start 30-second effects from timers[8]: free skills, extra damage, or the
      // effect shown by the flicker. Starting one cancels the others, and each sets its own colour
      // variant.
      case 5: 
        for (i = 0; i < 3; i++) {
          powerUpActive[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        
        powerUpActive[0] = true;
        colorVariant = 2;
        
        break;
      case 6: 
        for (i = 0; i < 3; i++) {
          powerUpActive[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        powerUpActive[1] = true;
        colorVariant = 3;
        
        break;
      case 7: 
        for (i = 0; i < 3; i++) {
          powerUpActive[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        powerUpActive[2] = true;
        colorVariant = 1;
      }
      if (playerStatus[0] > maxHealth) {
        playerStatus[0] = maxHealth;
      }
      if (playerStatus[1] > 100) {
        playerStatus[1] = 100;
      }
      // The held slot is emptied and any card closed, whatever the item was.
      heldPowerUp = 0;
      itemCardShown = false;
    }
    catch (Exception localException) {}
  }
  
  private void hitUnitPhysical(int index)
  {
    // Damage is the player's stat 3 times 3 plus the skill's power (field 2) minus the enemy's
    // defence (field 2). For example, 10 * 3 + 8 - 6 gives 32.
    int i = playerStats[3] * 3 + itemRecords[slotIndex(attackSlot)][2] - enemyStats[difficultyLevel][enemies[index].type][2];
    
    int j;
    // Damage is multiplied by 1.5 while the damage power-up is active, or otherwise on a critical
    // roll against stat 4 percent.
    if (powerUpActive[1]) {
      i = i * 3 / 2;
    } else if (MobileUtil.randomInt(100) < playerStats[4]) {
      i = i * 3 / 2;
    }
    // spread the damage by up to +/- 20 percent
    if (i >= 5) {
      // For damage of 20 the change is MobileUtil.randomInt(8) minus 4. Values below 5 are not
      // spread.
      i += (j = MobileUtil.randomInt(i * 2 / 5)) - i / 5;
    }
    // Negative results become 1; zero stays 0.
    if (i < 0) {
      i = 1;
    }
    enemies[index].health -= i;
    enemies[index].showDamage(i);
    // Big enemies (type 5 and above) roll for an item drop on every hit, not only on death.
    if ((!itemFlying) && (heldPowerUp == 0) && (enemies[index].type >= 5) && (MobileUtil.randomInt(100) <= enemyStats[difficultyLevel][enemies[index].type][8])) {
      startItemDrop(index);
    }
    if (enemies[index].health <= 0) {
      markUnitDead(index);
    }
  }
  
  private void hitUnitMagic(int index)
  {
    // The same base damage and 1.5 multiplier as a physical hit, but with no random spread.
    int i = playerStats[3] * 3 + itemRecords[slotIndex(attackSlot)][2] - enemyStats[difficultyLevel][enemies[index].type][2];
    
    if (powerUpActive[1]) {
      i = i * 3 / 2;
    } else if (MobileUtil.randomInt(100) < playerStats[4]) {
      i = i * 3 / 2;
    }
    if (i < 0) {
      i = 1;
    }
    enemies[index].health -= i;
    enemies[index].showSplitDamage(i);
    if ((!itemFlying) && (heldPowerUp == 0) && (enemies[index].type >= 5) && (MobileUtil.randomInt(100) <= enemyStats[difficultyLevel][enemies[index].type][8])) {
      startItemDrop(index);
    }
    if (enemies[index].health <= 0) {
      markUnitDead(index);
    }
  }
  
  private void openBalanceEditor()
  {
    // timers[2] stamps the time spent in the editor; leaving with '9' pushes the level clock
    // forward by it.
    timers[2] = System.currentTimeMillis();
    currentScreen = 10;
  }
  
  private void paintBalanceEditor(Graphics graphics)
  {
    // Page 0 shows the player's stats and one column per enemy type; page 1 shows items. The cell
    // under the cursor uses frame 5 and blinks while editing.
    int k = 0;
    int j = 0;
    drawer.drawSubSequence(graphics, null, 0, 0, 1, 3, 0);
    int i;
    if (editorPage == 0)
    {
      // The player's column is at the right edge, one column step wide.
      drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep, 0, 4, 3, character);
      for (i = 0; i < characterStats[0].length; i++)
      {
        String str = String.valueOf(playerStats[i]);
        
        int m = str.length();
        
        byte[] digits = str.getBytes();
        
        // right-align the digits in a three-cell field
        k = 3 - m;
        for (int i1 = 0; i1 < digits.length; i1++)
        {
          digits[i1] = ((byte)(digits[i1] - 48));
          if ((editorRow == 0) && (editorColumn == i))
          {
            if ((editorEditing) && (!blinkOn)) {
              continue;
            }
            drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - j * editorColumnStep, (i * 4 + 2) * digitSpacing + (k + i1) * digitSpacing, 4, 5, digits[i1]);
          }
          else
          {
            drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - j * editorColumnStep, (i * 4 + 2) * digitSpacing + (k + i1) * digitSpacing, 4, 3, digits[i1]);
          }
        }
      }
      j++;
      for (i = 0; i < enemyStats[0].length; i++)
      {
        // Enemy columns are two steps wide, starting one step left of the player's.
        drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - j * 2 * editorColumnStep, 0, 4, 3, i);
        for (int n = 0; n < characterStats[0].length; n++)
        {
          String str;
          // Column 4 shows computed damage to the player, the enemy's field 3 times 3 minus the
          // player's stat 2 with a minimum of 1, in frame 4 rather than the raw stat.
          if (n == 4)
          {
            int i2 = enemyStats[difficultyLevel][i][3] * 3 - playerStats[2];
            if (i2 <= 0) {
              i2 = 1;
            }
            str = String.valueOf(i2);
          }
          else
          {
            str = String.valueOf(enemyStats[difficultyLevel][i][n]);
          }
          int m = str.length();
          
          byte[] digits = str.getBytes();
          
          k = 3 - m;
          for (int i1 = 0; i1 < digits.length; i1++)
          {
            digits[i1] = ((byte)(digits[i1] - 48));
            if ((editorRow == i + 1) && (editorColumn == n))
            {
              if ((editorEditing) && (!blinkOn)) {
                continue;
              }
              drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - j * 2 * editorColumnStep, (n * 4 + 2) * digitSpacing + (k + i1) * digitSpacing, 4, 5, digits[i1]);
            }
            else if (n == 4)
            {
              drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - j * 2 * editorColumnStep, (n * 4 + 2) * digitSpacing + (k + i1) * digitSpacing, 4, 4, digits[i1]);
            }
            else
            {
              drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - j * 2 * editorColumnStep, (n * 4 + 2) * digitSpacing + (k + i1) * digitSpacing, 4, 3, digits[i1]);
            }
          }
        }
        j++;
      }
    }
    else if (editorPage == 1)
    {
      // Skill items 0 to 5 for the current character: level, power and the damage each would deal
      // to each of the 8 enemy types.
      for (i = 0; i < 6; i++)
      {
        drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 0, 4, 3, i);
        if ((editorRow == i) && (editorColumn == 0))
        {
          if ((!editorEditing) || (blinkOn)) {
            drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 2 * editorColumnStep, 4, 5, itemLevels[i]);
          }
        }
        else
        {
          drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 2 * editorColumnStep, 4, 3, itemLevels[i]);
        }
        int i3;
        if (character == 0) {
          i3 = 6;
        } else {
          i3 = 0;
        }
        String text;
        if (itemLevels[i] == 0) {
          text = "0";
        } else {
          // Power is field 2 of the owned level's record, with character 0 offset by 6 slots as in
          // slotIndex.
          text = String.valueOf(itemRecords[((i3 + i) * 3 + (itemLevels[i] - 1))][2]);
        }
        int m = text.length();
        
        byte[] digits = text.getBytes();
        
        k = 3 - m;
        for (int i1 = 0; i1 < digits.length; i1++)
        {
          digits[i1] = ((byte)(digits[i1] - 48));
          if ((editorRow == i) && (editorColumn == 1))
          {
            if ((editorEditing) && (!blinkOn)) {
              continue;
            }
            drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 4 * digitSpacing + (k + i1) * digitSpacing, 4, 5, digits[i1]);
          }
          else
          {
            drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 4 * digitSpacing + (k + i1) * digitSpacing, 4, 3, digits[i1]);
          }
        }
        for (int n = 0; n < 8; n++)
        {
          int i4 = 0;
          if (itemLevels[i] != 0) {
            i4 = itemRecords[((i3 + i) * 3 + (itemLevels[i] - 1))][2];
          }
          int i2;
          // Damage per enemy type uses the hit formula without random parts, floored at 0 and
          // right-aligned in two cells.
          if ((i2 = playerStats[3] * 3 + i4 - enemyStats[difficultyLevel][n][2]) < 0) {
            i2 = 0;
          }
          String str = String.valueOf(i2);
          m = str.length();
          
          digits = str.getBytes();
          
          k = 2 - m;
          for (int i5 = 0; i5 < digits.length; i5++)
          {
            digits[i5] = ((byte)(digits[i5] - 48));
            drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 8 * digitSpacing + n * 3 * digitSpacing + (k + i5) * digitSpacing, 4, 4, digits[i5]);
          }
        }
      }
      // Passive items 6 to 11: level plus the five bonus fields 6 to 10 of the owned level's
      // record.
      for (i = 6; i < 12; i++)
      {
        drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 0, 4, 3, i - 6);
        if ((editorRow == i) && (editorColumn == 0))
        {
          if ((!editorEditing) || (blinkOn)) {
            drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 2 * editorColumnStep, 4, 5, itemLevels[i]);
          }
        }
        else
        {
          drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 2 * editorColumnStep, 4, 3, itemLevels[i]);
        }
        for (int n = 0; n < 5; n++)
        {
          String str;
          if (itemLevels[i] == 0) {
            str = "0";
          } else {
            str = String.valueOf(itemRecords[((6 + i) * 3 + (itemLevels[i] - 1))][(6 + n)]);
          }
          int m = str.length();
          
          byte[] digits = str.getBytes();
          
          k = 3 - m;
          for (int i1 = 0; i1 < digits.length; i1++)
          {
            digits[i1] = ((byte)(digits[i1] - 48));
            if ((editorRow == i) && (editorColumn == 1 + n))
            {
              if ((editorEditing) && (!blinkOn)) {
                continue;
              }
              drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 4 * digitSpacing + (k + i1) * digitSpacing + n * 3 * digitSpacing, 4, 5, digits[i1]);
            }
            else
            {
              drawer.drawSubSequence(graphics, null, screenWidth - editorColumnStep - i * editorColumnStep * 2, 4 * digitSpacing + (k + i1) * digitSpacing + n * 3 * digitSpacing, 4, 3, digits[i1]);
            }
          }
        }
      }
    }
  }
  
  private void handleEditorKey(int key, int gameAction)
  {
    // Editor keys also feed the typed-code buffer, and are turned a quarter turn when remapKeys is
    // set.
    appendCode(key);
    if (remapKeys)
    {
      key = rotateKeyClockwise(key);
      gameAction = rotateDirection(gameAction);
    }
    int i;
    // UP moves up a row, or while editing raises the value: stats up to 999, item levels up to 3
    // with stats recomputed. Power and passive fields switch to held adjustment, which
    // applyHeldAdjust repeats each update.
    if ((key == 50) || (gameAction == 1))
    {
      if (editorPage == 0)
      {
        if (!editorEditing)
        {
          if (editorRow > 0) {
            editorRow -= 1;
          }
        }
        else if (editorRow == 0)
        {
          if (playerStats[editorColumn] < 999) {
            playerStats[editorColumn] += 1;
          }
        }
        else if (enemyStats[difficultyLevel][(editorRow - 1)][editorColumn] < 999) {
          enemyStats[difficultyLevel][(editorRow - 1)][editorColumn] += 1;
        }
      }
      else if (editorPage == 1)
      {
        if (!editorEditing)
        {
          if (editorRow > 0) {
            editorRow -= 1;
          }
        }
        else
        {
          switch (editorColumn)
          {
          case 0: 
            if (itemLevels[editorRow] < 3)
            {
              itemLevels[editorRow] += 1;
              recalcStats();
            }
            break;
          case 1: 
            editorHeldAdjust = 1;
          }
          if (editorRow >= 6) {
            editorHeldAdjust = 1;
          }
        }
      }
    }
    else if ((key == 56) || (gameAction == 6))
    {
      if (editorPage == 0)
      {
        if (!editorEditing)
        {
          if (editorRow < 8) {
            editorRow += 1;
          }
        }
        else if (editorRow == 0)
        {
          if (playerStats[editorColumn] > 0) {
            playerStats[editorColumn] -= 1;
          }
        }
        else if (enemyStats[difficultyLevel][(editorRow - 1)][editorColumn] > 0) {
          enemyStats[difficultyLevel][(editorRow - 1)][editorColumn] -= 1;
        }
      }
      else if (editorPage == 1)
      {
        if (!editorEditing)
        {
          if (editorRow < 11) {
            editorRow += 1;
          }
        }
        else
        {
          switch (editorColumn)
          {
          case 0: 
            // Item 0 cannot go below level 1, and other items can go down to 0.
            if (itemLevels[editorRow] > (editorRow == 0 ? 1 : 0))
            {
              itemLevels[editorRow] -= 1;
              recalcStats();
            }
            break;
          case 1: 
            editorHeldAdjust = 2;
          }
          if (editorRow >= 6) {
            editorHeldAdjust = 2;
          }
        }
      }
    }
    else if ((key == 52) || (gameAction == 2))
    {
      if (!editorEditing)
      {
        if (editorPage == 0)
        {
          if (editorColumn > 0) {
            editorColumn -= 1;
          }
        }
        else if ((editorPage == 1) && 
          (editorColumn > 0)) {
          editorColumn -= 1;
        }
      }
    }
    else if ((key == 54) || (gameAction == 5))
    {
      if (!editorEditing)
      {
        if (editorPage == 0)
        {
          if (editorColumn < 8) {
            editorColumn += 1;
          }
        }
        else if (editorPage == 1) {
          if (editorRow < 6)
          {
            if (editorColumn < 1) {
              editorColumn += 1;
            }
          }
          else if (editorColumn < 5) {
            editorColumn += 1;
          }
        }
      }
    }
    else if ((key == 53) || (gameAction == 8))
    {
      // Column 4 of page 0 is computed, so FIRE does not enter editing there.
      if ((editorPage == 0) && (editorColumn == 4)) {
        return;
      }
      editorEditing = (!editorEditing);
      return;
    }
    else if (key == 48)
    {
      if (editorPage == 0) {
        i = 1;
      } else {
        i = 0;
      }
      editorPage = i;
      editorRow = (editorColumn = 0);
      return;
    }
    else if (key == 57)
    {
      playerStatus[0] = characterStats[character][0];
      if (itemLevels[6] > 0) {
        playerStatus[0] += itemRecords[itemSlotIndex(6)][6];
      }
      if (itemLevels[11] > 0) {
        playerStatus[0] += itemRecords[itemSlotIndex(11)][6];
      }
      if (itemLevels[10] > 0) {
        playerStatus[0] += itemRecords[itemSlotIndex(10)][6];
      }
      maxHealth = playerStatus[0];
      
      timers[3] += System.currentTimeMillis() - timers[2];
      currentScreen = 5;
      return;
    }
  }
  
  private void applyHeldAdjust()
  {
    // Called every update on screen 10; acts only while editing on page 1 with a held direction.
    if ((editorEditing) && (editorPage == 1)) {
      if (editorRow < 6)
      {
        if (editorHeldAdjust == 1)
        {
          int i;
          if (character == 0) {
            i = 6;
          } else {
            i = 0;
          }
          // Skill power goes up while it is 100 or less, so the highest value reached is 101.
          if (itemRecords[((i + editorRow) * 3 + (itemLevels[editorRow] - 1))][2] <= 100) {
            itemRecords[((i + editorRow) * 3 + (itemLevels[editorRow] - 1))][2] += 1;
          }
        }
        else if (editorHeldAdjust == 2)
        {
          int i;
          if (character == 0) {
            i = 6;
          } else {
            i = 0;
          }
          if (itemRecords[((i + editorRow) * 3 + (itemLevels[editorRow] - 1))][2] > 0) {
            itemRecords[((i + editorRow) * 3 + (itemLevels[editorRow] - 1))][2] -= 1;
          }
        }
      }
      else if (editorHeldAdjust == 1)
      {
        // Passive fields 6 to 10 change by one per update within 0 to 999, and stats are
        // recomputed each time.
        if (itemRecords[((6 + editorRow) * 3 + (itemLevels[editorRow] - 1))][(6 + (editorColumn - 1))] < 999) {
          itemRecords[((6 + editorRow) * 3 + (itemLevels[editorRow] - 1))][(6 + (editorColumn - 1))] += 1;
        }
        recalcStats();
      }
      else if (editorHeldAdjust == 2)
      {
        if (itemRecords[((6 + editorRow) * 3 + (itemLevels[editorRow] - 1))][(6 + (editorColumn - 1))] > 0) {
          itemRecords[((6 + editorRow) * 3 + (itemLevels[editorRow] - 1))][(6 + (editorColumn - 1))] -= 1;
        }
        recalcStats();
      }
    }
  }
  
  private void startItemDrop(int index)
  {
    // The item flies from the enemy toward the held-item slot on the HUD.
    itemFlying = true;
    itemFlightCurve[0][0] = enemies[index].posY;
    itemFlightCurve[0][1] = enemies[index].posX;
    itemFlightCurve[1][0] = layout.heldItemPos[0];
    itemFlightCurve[1][1] = layout.heldItemPos[1];
    // The control point is half the difference between the ends: from (40, 200) to (300, 20) it is
    // (130, -90).
    itemFlightCurve[2][0] = ((itemFlightCurve[1][0] - itemFlightCurve[0][0]) / 2);
    itemFlightCurve[2][1] = ((itemFlightCurve[1][1] - itemFlightCurve[0][1]) / 2);
    itemFlightProgress = 0;
    // A step of 5 means updateFrame needs 20 frames to reach 100 and lands the item on the next
    // frame.
    itemFlightStep = 5;
    flyingItemSprite = drawer.createSprite(0, 0, 20, 9, 2, 0, -1, 0);
  }
}
