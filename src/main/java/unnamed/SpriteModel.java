package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A sprite's animations: per action its frame count, whether it loops, the motion it gives, its
 * attack frames and its body and attack boxes (facing right, relative to the actor's feet).
 */
public final class SpriteModel {
   // Columns of an action row.
   public static final int FRAMES = 0, LOOP = 1, MOVE = 2, LAUNCH_X = 3, LAUNCH_Y = 4, ATTACK_FROM = 5, ATTACK_TO = 6, BODY = 7, ATTACK = 11;
   // The art is missing: every sprite draws this blank placeholder.
   private static Image placeholder;
   public short[][] actions = new short[128][];
   private short[] parts;

   public SpriteModel(short[] parts) {
      this.parts = parts;
   }

   /**
    * An action row of sprites.txt: first and last action, then the columns above.
    */
   void define(short[] row) {
      for (int a = row[0]; a <= row[1]; ++a) {
         this.actions[a] = new short[row.length - 2];
         System.arraycopy(row, 2, this.actions[a], 0, row.length - 2);
      }
   }

   /**
    * A fresh copy of the sprite's part table.
    */
   public short[] suitInfo() {
      short[] copy = new short[this.parts.length];
      System.arraycopy(this.parts, 0, copy, 0, copy.length);
      return copy;
   }

   static Image placeholder() {
      if (placeholder == null) {
         try {
            placeholder = Image.createImage("/data/placeholder.png");
         } catch (IOException e) {
            throw new RuntimeException("cannot read /data/placeholder.png");
         }
      }
      return placeholder;
   }
}
