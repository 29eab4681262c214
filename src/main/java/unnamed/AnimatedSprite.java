package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One playing animation of a sprite model. A frame lasts one tick. Positions are world pixels;
 * drawing subtracts the camera.
 */
public final class AnimatedSprite {
   private static int[] box = new int[4];
   public SpriteModel model;
   public int frame;
   // Bit 1: drawn mirrored.
   public int transform;
   private int action;
   private int variant;
   private int state;
   private int x;
   private int y;

   public AnimatedSprite(SpriteModel model, int x, int y) {
      this(model, x, y, 0);
   }

   public AnimatedSprite(SpriteModel model, int x, int y, int action) {
      this.model = model;
      this.setPosition(x, y);
      this.setAnimation(action);
   }

   public int frameCount(int action) {
      return this.model.actions[action][SpriteModel.FRAMES];
   }

   public void setAnimation(int action) {
      this.action = action;
      this.frame = 0;
      this.state = 0;
   }

   /**
    * Picks the row of the art that the frames are cut from.
    */
   public void setVariant(int variant) {
      this.variant = variant;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * One tick on. At the end a looping action starts again and any other holds its last frame;
    * either way state 4 is set.
    */
   public void advance() {
      if (++this.frame >= this.frameCount(this.action)) {
         this.frame = this.model.actions[this.action][SpriteModel.LOOP] != 0 ? 0 : this.frameCount(this.action) - 1;
         this.state |= 4;
      }
   }

   public boolean hasState(int bits) {
      return (this.state & bits) != 0;
   }

   public void setState(int state) {
      this.state = state;
   }

   /**
    * The box (1 body, 2 attack) of the current frame, in world pixels, mirrored with the sprite.
    * The attack box is empty outside the attack frames.
    */
   public void getBox(int kind, int[] out) {
      short[] row = this.model.actions[this.action];
      int at = kind == 2 ? SpriteModel.ATTACK : SpriteModel.BODY;
      if (kind == 2 && !this.isAttackFrame()) {
         at = -1;
      }
      for (int i = 0; i < 4; ++i) {
         out[i] = at < 0 ? 0 : row[at + i];
      }
      if ((this.transform & 1) != 0) {
         int left = out[0];
         out[0] = -out[2];
         out[2] = -left;
      }
      out[0] += this.x;
      out[2] += this.x;
      out[1] += this.y;
      out[3] += this.y;
   }

   public boolean isAttackFrame() {
      short[] row = this.model.actions[this.action];
      return this.frame >= row[SpriteModel.ATTACK_FROM] && this.frame <= row[SpriteModel.ATTACK_TO];
   }

   /**
    * Draws the frame over its body box, then a mark for each part that parts sets.
    */
   public void draw(Graphics g, short[] parts) {
      if (this.model == null) {
         return;
      }
      this.getBox(1, box);
      Image art = SpriteModel.placeholder();
      int w = Math.min(box[2] - box[0], art.getWidth());
      int h = Math.min(box[3] - box[1], art.getHeight());
      int row = this.variant * h % (art.getHeight() - h + 1);
      int left = box[0] - Camera.offsetX;
      int top = box[1] - Camera.offsetY;
      g.drawRegion(art, 0, row, w, h, (this.transform & 1) != 0 ? 2 : 0, left, top, Graphics.TOP | Graphics.LEFT);
      for (int i = 0; parts != null && i < parts.length; ++i) {
         if (parts[i] != 0) {
            g.setColor(parts[i] * 40503 & 0xFFFFFF);
            g.fillRect(left + 2 * i, top, 2, 4);
         }
      }
   }

   /**
    * Drops the model; a sprite without one draws nothing.
    */
   public void release() {
      this.model = null;
   }
}
