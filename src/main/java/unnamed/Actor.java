package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Anything that lives in the world: the hero, targets, breakables, platforms, effects. Positions
 * and velocities are in 1/256 px; posX, posY is the middle of the feet.
 */
public class Actor {
   // Columns of a row of types.txt.
   static final int SPRITE = 0, KIND = 1, TRAITS = 2, GRAVITY = 3, LIFETIME = 4, MASK = 5, EXP = 6, STATS = 7, GROWTH = 16, KEYS = 25;
   static final int MAX_FALL = 16384;
   public static int[] boxA = new int[4];
   public static int[] boxB = new int[4];
   private static int[] probe = new int[4];
   private static int[] sideA = new int[4];
   private static int[] sideB = new int[4];
   // Word 0x40000000 of the flags; word 0x80000000 is extraFlags.
   public int flags;
   private int extraFlags;
   public int state, action, posX, posY, velX, velY, gravity, accelX, frameCounter, cooldown, lifetime, pushOffset, contactSide, collisionMask, spriteId, typeId;
   public short[] attrs = new short[40];
   public boolean onGround, inAir, collided, collidable, killed, noHurtAnim;
   public Actor platform;
   public AnimatedSprite sprite;
   public Vector effects = new Vector();
   String message;
   private int messageTicks;
   private byte messageStyle;

   public Actor() {
   }

   public void begin() {
      this.setFlag(0x80000008);
      this.collidable = true;
      this.killed = false;
   }

   /**
    * The sprite and the body of the actor's type.
    */
   public void initBody() {
      short[] type = ResourceTable.types[this.typeId];
      this.spriteId = type[SPRITE];
      this.sprite = new AnimatedSprite(ResourceTable.sprites[this.spriteId], this.posX >> 8, this.posY >> 8);
      this.gravity = type[GRAVITY];
      this.lifetime = type[LIFETIME];
      this.collisionMask = type[MASK];
   }

   public boolean setMode(int mode) {
      this.state = mode;
      this.frameCounter = 0;
      return true;
   }

   /**
    * Starts an animation of the sprite; an action that launches sets the velocity it gives.
    */
   public void setAction(int action) {
      this.action = action;
      this.sprite.setAnimation(action);
      short[] row = this.sprite.model.actions[action];
      if (row[SpriteModel.LAUNCH_X] != 0) {
         this.velX = this.facing() * row[SpriteModel.LAUNCH_X];
      }
      if (row[SpriteModel.LAUNCH_Y] != 0) {
         this.velY = row[SpriteModel.LAUNCH_Y];
      }
   }

   public void render(Graphics g) {
      if (this.sprite != null) {
         this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
         this.sprite.draw(g, (short[])null);
         this.drawOverlay(g, (this.posX >> 8) - Camera.offsetX, (this.posY >> 8) - Camera.offsetY - 48);
      }
   }

   /**
    * One tick of what every actor does. The hero stops after the counters and runs its own logic
    * when this returns true. Any other actor runs out its lifetime, answers pending hits, hurts the
    * hero on its attack frames and moves; it returns false once it is dead.
    */
   public boolean update() {
      this.sprite.transform = this.facing() < 0 ? 1 : 0;
      this.sprite.advance();
      ++this.frameCounter;
      if (this.cooldown > 0) {
         --this.cooldown;
      }
      if (this.messageTicks > 0) {
         --this.messageTicks;
      }
      if (this instanceof Hero) {
         return true;
      }

      if (this.lifetime > 0 && (--this.lifetime == 0 || this.sprite.hasState(4))) {
         this.killed = true;
      }
      // A pending hit (breakables) or a hit just taken (targets) plays action 1.
      if (this.hasFlag(0x40900000)) {
         this.clearFlag(0x40900000);
         this.setAction(1);
      }
      short kind = ResourceTable.kinds[this.typeId];
      if (this.action == 1 && this.sprite.hasState(4)) {
         if (kind == 9 || kind == 503 || kind == 507 || kind == 508) {
            this.killed = true;
         } else {
            this.setAction(0);
         }
      }

      Hero hero = GameEngine.hero;
      if (this.isAttackFrame() && hero.cooldown <= 0 && hero.hasFlag(0x80000008) && this.touches(hero)) {
         hero.takeHitFrom(this);
         hero.setFlag(0x40100000);
      }
      int x = this.posX;
      this.applyMovement();
      // A plain actor that can't go on turns back; one that the hero stands on carries it along.
      if (this.posX == x && this.sprite.model.actions[this.action][SpriteModel.MOVE] != 0) {
         this.turnAround();
      }
      if (hero.platform == this && (hero.contactSide & 2) != 0) {
         hero.posX += this.posX - x;
      }
      return !this.killed;
   }

   /**
    * Moves by the velocities and the action's own motion, against the tiles that collisionMask
    * names, and tile 17 from above. Falling out of the world kills.
    */
   public void applyMovement() {
      if (this.onGround && this.velY > 0) {
         // The landing speed was kept one tick for the landing to read.
         this.velY = 0;
      }
      this.velY = Math.min(this.velY + this.gravity, MAX_FALL);
      this.velX += this.accelX;
      boolean tiles = this.collidable && this.collisionMask != 0;
      this.collidable = true;
      this.collided = this.move(this.velX + this.facing() * this.sprite.model.actions[this.action][SpriteModel.MOVE], false, tiles);
      this.onGround = false;
      if (this.move(this.velY, true, tiles)) {
         this.collided = true;
         if (this.velY > 0) {
            this.onGround = true;
            this.velX = 0;
            this.gravity = ResourceTable.types[this.typeId][GRAVITY];
         } else {
            this.velY = 0;
         }
      }
      if ((this.posY >> 8) > World.current.height * 16 + 64) {
         this.killed = true;
      }
   }

   // Moves pixel by pixel and stops at the first tile that blocks; true when one did.
   private boolean move(int amount, boolean vertical, boolean tiles) {
      int dir = amount < 0 ? -1 : 1;
      int stepX = vertical ? 0 : dir;
      int stepY = vertical ? dir : 0;
      int to = (vertical ? this.posY : this.posX) + amount;
      int from = (vertical ? this.posY : this.posX) >> 8;
      boolean stopped = false;
      this.getBox(1, probe);
      for (int step = 0; step != (to >> 8) - from; step += dir) {
         if (tiles && this.blocked(probe[0] + stepX, probe[1] + stepY, probe[2] + stepX, probe[3] + stepY, stepY > 0)) {
            to = (from + step << 8) + (dir > 0 ? 255 : 0);
            stopped = true;
            break;
         }
         probe[0] += stepX;
         probe[2] += stepX;
         probe[1] += stepY;
         probe[3] += stepY;
      }
      if (vertical) {
         this.posY = to;
      } else {
         this.posX = to;
      }
      return stopped;
   }

   // Whether a box meets a tile of collisionMask, or enters tile 17 from above with its bottom row.
   private boolean blocked(int left, int top, int right, int bottom, boolean down) {
      for (int ty = top >> 4; ty <= bottom - 1 >> 4; ++ty) {
         for (int tx = left >> 4; tx <= right - 1 >> 4; ++tx) {
            int tile = World.current.tileAt(tx, ty);
            if (tile >= 0 && tile < 31 && (this.collisionMask >> tile & 1) != 0 || tile == 17 && down && bottom - 1 == ty << 4) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Moves the box by dx, dy px; collided tells whether it meets a tile there.
    */
   public void pushTo(int[] box, int dx, int dy) {
      box[0] += dx;
      box[2] += dx;
      box[1] += dy;
      box[3] += dy;
      this.collided = this.blocked(box[0], box[1], box[2], box[3], false);
   }

   /**
    * The box of the current frame in world px: 1 the body, 2 the attack (empty off the attack
    * frames), mirrored when facing left.
    */
   public void getBox(int kind, int[] out) {
      this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
      this.sprite.transform = this.facing() < 0 ? 1 : 0;
      this.sprite.getBox(kind, out);
   }

   /**
    * Whether this actor's attack box meets the other's body.
    */
   public boolean touches(Actor other) {
      this.getBox(2, sideA);
      other.getBox(1, sideB);
      return sideA[0] != sideA[2] && Geometry.intersects(sideA, sideB);
   }

   public boolean isAttackFrame() {
      return this.sprite.isAttackFrame();
   }

   /**
    * Ends an action that held the actor still: its type's gravity applies again.
    */
   public void finishAction() {
      this.gravity = ResourceTable.types[this.typeId][GRAVITY];
   }

   /**
    * Bit 31 of the mask names extraFlags, bit 30 flags; the low 30 bits are the flags.
    */
   public boolean hasFlag(int mask) {
      return ((mask < 0 ? this.extraFlags : this.flags) & mask & 0x3FFFFFFF) != 0;
   }

   public void setFlag(int mask) {
      if (mask < 0) {
         this.extraFlags |= mask & 0x3FFFFFFF;
      } else {
         this.flags |= mask & 0x3FFFFFFF;
      }
   }

   public void clearFlag(int mask) {
      if (mask < 0) {
         this.extraFlags &= ~(mask & 0x3FFFFFFF);
      } else {
         this.flags &= ~(mask & 0x3FFFFFFF);
      }
   }

   public int facing() {
      return this.hasFlag(0x80000001) ? -1 : 1;
   }

   public void turnAround() {
      this.extraFlags ^= 1;
      if (this.sprite != null) {
         this.sprite.transform = this.facing() < 0 ? 1 : 0;
      }
   }

   /**
    * This tick's key code, 0 for none.
    */
   public int currentCode() {
      return KeyState.code;
   }

   /**
    * The value that this actor's type data gives for a key, -1 when it gives none.
    */
   public short resourceId(int key) {
      short[] type = ResourceTable.types[this.typeId];
      for (int i = KEYS; i + 1 < type.length; i += 2) {
         if (type[i] == key) {
            return type[i + 1];
         }
      }
      return -1;
   }

   /**
    * A new actor of a type at x, y, added to the live actors. With faceHero it faces the way the
    * hero faces.
    */
   public static Actor spawn(int type, int x, int y, boolean faceHero) {
      Hero hero = GameEngine.hero;
      Actor actor = type == hero.resourceId(16403) ? new Trap() : type == hero.resourceId(16401) ? new Projectile() : new Actor();
      actor.typeId = type;
      actor.posX = x;
      actor.posY = y;
      actor.begin();
      actor.initBody();
      actor.setLevel(1);
      if (faceHero && hero.facing() < 0) {
         actor.turnAround();
      }
      actor.setAction(0);
      int slot = 0;
      while (GameEngine.actors[slot] != null) {
         ++slot;
      }
      GameEngine.actors[slot] = actor;
      GameEngine.nextActor[slot] = GameEngine.firstActor;
      GameEngine.firstActor = slot;
      return actor;
   }

   // The hero's derived stats stand for its attrs.
   private int stat(int i) {
      return this instanceof Hero ? ((Hero)this).stats[i] : this.attrs[i];
   }

   /**
    * Takes damage unless still recovering from the last hit. A target whose HP runs out is killed
    * and gives the hero its experience.
    */
   public boolean onHit(int damage) {
      if (this.cooldown > 0) {
         return false;
      }
      this.cooldown = 8;
      if (this instanceof Hero) {
         ((Hero)this).stats[0] -= damage;
      } else if ((this.attrs[0] -= damage) <= 0) {
         this.killed = true;
         GameEngine.hero.stats[35] += ResourceTable.types[this.typeId][EXP];
      }
      return true;
   }

   /**
    * The attacker's attack less this defence, at least 1, doubled on a critical hit, which comes
    * with the attacker's critical percent. True for a critical hit.
    */
   public boolean takeHitFrom(Actor attacker) {
      int damage = Math.max(1, attacker.stat(4) - this.stat(5));
      boolean critical = Geometry.random(1, 100) <= Math.min(attacker.stat(6), 100);
      this.onHit(critical ? damage * 2 : damage);
      return critical;
   }

   /**
    * A landed hit is felt on the phone.
    */
   public void registerHit() {
      Options.vibrate(1, 40);
   }

   public boolean hasTrait(int bits) {
      return (ResourceTable.traits[this.typeId] & bits) != 0;
   }

   /**
    * The side of the other actor's body that this body meets, kept to the mask: 1 its underside,
    * 2 its top (only while not rising), 4 its left, 8 its right; 0 when they don't meet.
    */
   public int collisionSides(Actor other, int mask) {
      this.getBox(1, sideA);
      other.getBox(1, sideB);
      if (!Geometry.intersects(sideA, sideB)) {
         return 0;
      }
      int fromAbove = sideA[3] - sideB[1];
      int fromBelow = sideB[3] - sideA[1];
      int fromLeft = sideA[2] - sideB[0];
      int fromRight = sideB[2] - sideA[0];
      int least = Math.min(Math.min(fromAbove, fromBelow), Math.min(fromLeft, fromRight));
      int side = least == fromAbove ? (this.velY >= 0 ? 2 : 0) : least == fromBelow ? 1 : least == fromLeft ? 4 : 8;
      return side & mask;
   }

   /**
    * Keeps this actor out of the platform at the side it met, or on its top.
    */
   public void resolveCollision() {
      if (this.platform == null) {
         return;
      }
      this.platform.getBox(1, sideB);
      this.getBox(1, sideA);
      if ((this.contactSide & 2) != 0) {
         this.posY += sideB[1] - sideA[3] << 8;
         this.onGround = true;
         this.velX = 0;
         this.velY = Math.min(this.velY, 0);
      } else if ((this.contactSide & 1) != 0) {
         this.posY += sideB[3] - sideA[1] << 8;
         this.velY = Math.max(this.velY, 0);
      } else if ((this.contactSide & 12) != 0) {
         this.posX += ((this.contactSide & 4) != 0 ? sideB[0] - sideA[2] : sideB[2] - sideA[0]) << 8;
         this.collided = true;
      }
   }

   /**
    * Sets the level and moves the base attrs 0 to 8 to that level's values from the type data,
    * keeping what equipment added.
    */
   public void setLevel(int level) {
      short[] type = ResourceTable.types[this.typeId];
      for (int i = 0; i < 9; ++i) {
         this.attrs[i] += levelValue(type, i, level) - levelValue(type, i, this.attrs[19]);
      }
      this.attrs[19] = (short)level;
   }

   private static int levelValue(short[] type, int i, int level) {
      return level == 0 || STATS + i >= type.length ? 0 : type[STATS + i] + (GROWTH + i < type.length ? type[GROWTH + i] : 0) * (level - 1);
   }

   /**
    * True when the experience, stats[35], reaches the level times the type's experience a level.
    */
   public boolean checkLevelUp() {
      int perLevel = ResourceTable.types[this.typeId][EXP];
      return perLevel > 0 && this.stat(35) >= this.attrs[19] * perLevel;
   }

   /**
    * Keeps the current HP and MP within their maxima.
    */
   public void refreshAttributes() {
      if (this instanceof Hero) {
         int[] stats = ((Hero)this).stats;
         stats[0] = Math.min(stats[0], stats[1]);
         stats[2] = Math.min(stats[2], stats[3]);
      } else {
         this.attrs[0] = (short)Math.min(this.attrs[0], this.attrs[1]);
      }
   }

   /**
    * A line shown above the actor for ticks (0: two seconds); style 1 is a warning.
    */
   public void showMessage(int ticks, String text, byte style) {
      this.message = text;
      this.messageTicks = ticks > 0 ? ticks : 40;
      this.messageStyle = style;
   }

   public void drawOverlay(Graphics g, int x, int y) {
      if (this.messageTicks > 0) {
         g.setColor(this.messageStyle == 1 ? 0xFF6060 : 0xFFFFFF);
         g.drawString(this.message, x, y, Graphics.BOTTOM | Graphics.HCENTER);
      }
   }

   /**
    * The HUD: HP and MP bars against their maxima, and the level.
    */
   public void drawStatus(Graphics g) {
      for (int i = 0; i < 2; ++i) {
         g.setColor(0x404040);
         g.fillRect(4, 6 + 14 * i, 80, 6);
         g.setColor(i == 0 ? 0xE04040 : 0x4070E0);
         g.fillRect(4, 6 + 14 * i, 80 * Math.max(0, this.stat(2 * i)) / Math.max(1, this.stat(2 * i + 1)), 6);
         g.setColor(0xFFFFFF);
         g.drawString((i == 0 ? "HP " : "MP ") + this.stat(2 * i) + "/" + this.stat(2 * i + 1), 88, 14 * i, Graphics.TOP | Graphics.LEFT);
      }
      g.drawString("Lv " + this.attrs[19], 236, 1, Graphics.TOP | Graphics.RIGHT);
   }
}
