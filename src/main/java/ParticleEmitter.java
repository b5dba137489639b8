import javax.microedition.lcdui.Graphics;
import cylalio.mobile.MobileUtil;

/**
 * ParticleEmitter.java -- A simple 2D particle emitter.
 *
 * <p>Front-end to class {@link Particle Particle}. Instantiates and
 * maintains an array of particle objects and provides methods to start
 * and draw the emitter and its particles.
 *
 */
public final class ParticleEmitter {
  // local cached values for scale, color, sprite indexing, and drawing:
  int width;
  int height;
  SpriteSet renderer;
  boolean offScreen;
  // values shared between particles within a single emitter:
  int originX;
  int originY;

  int spread;
  int accelX;
  int accelY;
  boolean bounces;
  int particleCount;
  int scale = 1000;
  int anyAlive;
  Particle[] particles;
  int colorIndex = 0;
  int[][] sourceRegions;

  public ParticleEmitter(int width, int height, SpriteSet renderer) {
    this.width = width;
    this.height = height;
    this.renderer = renderer;
  }

  /**
   * Initializes the array of particles. Called by method <code>start()</code>.
   * @see Particle
   */
  private void initParticles() {
    int randomDir;
    for (int i = 1; i <= particleCount; i++) {
      particles[i].posX = originX;
      particles[i].posY = originY;
      randomDir = spread * 2;
      // The random draw is bounded by 2 * spread, and subtracting spread lets velocities point
      // either way on each axis.
      particles[i].velX = -spread + MobileUtil.randomInt(randomDir);
      particles[i].velY = -spread + MobileUtil.randomInt(randomDir);
      particles[i].driftX = 0;
      particles[i].driftY = 0;
      particles[i].life = 30 - MobileUtil.randomInt(29);
      particles[i].bounced = false;

      randomDir = MobileUtil.randomInt(7);
    }
  }

  /**
   * Starts, initializes, and configures an emitter.
   *
   */
  public final void start(
      int x, int y, int gravityX, int gravityY, int dispersion, int emissionRate, int[] divisors, int regionXRange,
      int regionYRange) {

    int i, j = 0;
    int q = 0;
    offScreen = false;

    particles = null;
    // One slot more than emissionRate. The draw and initial loops run from 1 to particleCount, so
    // slot 0 is only touched by the burst restart in updateAndDraw.
    particles = new Particle[emissionRate + 1];
    // prepare an array to contain all of the particles:
    for (i = 0; i < particles.length; i++) {
      particles[i] = new Particle();
    }
    // Positions are fixed-point, scale 1000 per pixel. With gravityY 2 and divisor 100, accelY is
    // 2 * (1000 / 100) = 20, a fiftieth of a pixel per frame. A divisor of 0 throws, and one above
    // 1000 gives 0.
    accelX = gravityX * (scale / divisors[0]);
    accelY = gravityY * (scale / divisors[1]);
    spread = dispersion * (scale / divisors[2]);
    particleCount = emissionRate;
    // prepare an array to contain sprite positions:
    sourceRegions = null;
    // Indexed by particle number, so it needs the same particleCount + 1 length as particles.
    sourceRegions = new int[particleCount + 1][4];
    for (i = 0; i <= particleCount; i++) {
      q = MobileUtil.randomInt(regionXRange);
      j = MobileUtil.randomInt(regionYRange);
      sourceRegions[i][0] = q;
      sourceRegions[i][1] = j;
      sourceRegions[i][2] = 3;
      sourceRegions[i][3] = 3;
    }
    // initialize values that apply equally to all particles:
    originX = x * scale;
    originY = y * scale;
    // initialize array of particle structures
    initParticles();
  }

  /**
   * Draws a single particle.
   *
   */
  private void drawParticle(Graphics g, int posX, int posY, int style, int ndx,
                            int anchor, int maxStrippos, int stripPos, int stripRange) {
    int k = 0;
    int flippedY;
    g.setClip(0, 0, width, height);
    // styles below 2 are rendered as true particles:
    if (style < 2) {
      g.setColor(0x00FF0000);
      switch (colorIndex) {
        case 0:
          g.setColor(0x00FFFFFF);
          break;
        case 1:
          g.setColor(0x00FF0000);
          break;
        case 2:
          g.setColor(0x0000FF00);
          break;
        case 3:
          g.setColor(0x000000FF);
          break;
        case 4:
          g.setColor(0x00FFFF00);
          break;
        case 5:
          g.setColor(0x00FF00FF);
          break;
        case 6:
          g.setColor(0x0000FFFF);
          break;
      }
      // scale, write, and draw:
      flippedY = (height * scale) - posY;
      posY = flippedY / scale;
      posX = posX / scale;
      g.drawLine(posX, posY, posX, posY);
      return;
    }
    // all other styles are rendered as sprites:
    // scale, write, and draw:
    flippedY = (height * scale) - posY;
    posY = flippedY / scale;
    posX = posX / scale;

    // Left true only when the sprite ends below height + 20. After a frame it reflects the last
    // particle drawn.
    offScreen = true;

    // copy the sprite position into the renderer's buffer:
    for (k = 0; k < 4; k++) {
      renderer.fixedRegion[k] = sourceRegions[ndx][k];
    }

    renderer.drawNestedFrame(g, null, posX, posY, anchor, maxStrippos, stripPos, stripRange);

    if (posY < height + 20) {
      offScreen = false;
    }
  }

  /**
   * Invokes <code>drawParticle()</code> and then increments the positions
   * of all active particles within the emitter.
   * @see #drawParticle
   */
  public final void updateAndDraw(Graphics g, int style, int anchor, int frameIndex, int stripRange, int offsetX) {
    int randomDir;
    anyAlive = 0;
    // Each particle is drawn before it moves, so the first frame shows every particle at the
    // origin.
    for (int i = 1; i <= particleCount; i++) {
      drawParticle(g, particles[i].posX, particles[i].posY,
                   style, i, anchor, frameIndex, stripRange, offsetX);
      // move in X direction:
      particles[i].posX += particles[i].velX;
      particles[i].posX += particles[i].driftX;
      particles[i].driftX += accelX;
      // move in Y direction:
      if (particles[i].bounced == false) {
        particles[i].posY += particles[i].velY;
        particles[i].posY += particles[i].driftY;
        particles[i].driftY += accelY;
      }
      else {
        particles[i].posY -= particles[i].velY;
        particles[i].posY -= particles[i].driftY;
        // After a bounce the drift doubles every frame. With driftY 10 and accelY 4 it becomes 12,
        // then keeps growing.
        particles[i].driftY = (particles[i].driftY - accelY) * 2;
      }

      // if particle hits "ceiling", bounce if enabled:
      if ( (particles[i].posY < 0) && (bounces)) {
        particles[i].bounced = true;
      }

      // if the particle has "life", decrement it:
      if (particles[i].life > 0) {
        particles[i].life--;
        anyAlive = 1;
      }
      // once "life" reaches zero, a particle of style 0 resets its
      // characteristics, remains in the array, and is reused by the emitter.
      else {
        // Only style 0 respawns spent particles one by one, with a longer life than the initial
        // burst.
        if (style == 0) {

          particles[i].posX = originX;
          particles[i].posY = originY;
          randomDir = spread * 2;
          particles[i].velX = -spread + MobileUtil.randomInt(randomDir);
          particles[i].velY = -spread + MobileUtil.randomInt(randomDir);

          particles[i].driftX = 0;
          particles[i].driftY = 0;
          particles[i].life = 100 - MobileUtil.randomInt(30);
          particles[i].bounced = false;

        }
      }
    }

    // For style 1 only, once every particle is spent the whole burst restarts at a random x, from
    // the vertical midpoint upward. That is the upper half on screen after the flip.
    if (anyAlive == 0) {
      if ( (style > 0) && (style < 2)) {
        originX = MobileUtil.randomInt(width) * scale;
        originY = (height / 2 + MobileUtil.randomInt(height / 2)) * scale;

        for (int i = 0; i < particles.length; i++) {
          particles[i].posX = originX;
          particles[i].posY = originY;
          randomDir = spread * 2;
          particles[i].velX = -spread + MobileUtil.randomInt(randomDir);
          particles[i].velY = -spread + MobileUtil.randomInt(randomDir);

          particles[i].driftX = 0;
          particles[i].driftY = 0;
          particles[i].life = 30 - MobileUtil.randomInt(29);
          randomDir = MobileUtil.randomInt(7);

          particles[i].bounced = false;

        }

        // The first burst draws white (colorIndex 0) and every restarted burst draws red.
        colorIndex = 1;
      }
    }

  }

}
