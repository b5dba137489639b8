/**
 * Particle.java -- Wrapper for particle structure.
 *
 * <p>Used by class {@link ParticleEmitter ParticleEmitter}.
 *
 */
public final class Particle {
  int posX;
  int posY;
  int velX;
  int velY;
  int driftX;
  int driftY;
  int life;
  boolean bounced;

  public Particle() {
  }

}
