package unnamed;

/**
 * A shot of the heroes 6 to 8, of the type that the hero's type data names (key 16401). It flies
 * straight on and hurts the first target it meets; a wall or the end of its lifetime ends it.
 */
public final class Projectile extends Actor {
   static final int SPEED = 2048;
   private int damage;

   /**
    * Fires a shot from x, y (1/256 px) the way the hero faces (direction). code, the key
    * that fired it, makes no difference to a plain shot.
    */
   public static void fire(int x, int y, int code, int direction, int damage) {
      Projectile shot = (Projectile)Actor.spawn(GameEngine.hero.resourceId(16401), x, y, true);
      shot.velX = direction * SPEED;
      shot.damage = damage;
   }

   public boolean update() {
      int x = this.posX;
      if (!super.update() || this.posX == x) {
         return false;
      }
      for (int index = GameEngine.firstActor; index != -1; index = GameEngine.nextActor[index]) {
         Actor target = GameEngine.actors[index];
         if (target.hasTrait(1) && target.attrs[0] > 0 && target.cooldown <= 0 && this.collisionSides(target, 15) != 0) {
            target.onHit(this.damage);
            target.setFlag(0x40800000);
            this.killed = true;
            return false;
         }
      }
      return true;
   }
}
