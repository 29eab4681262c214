package unnamed;

import java.util.Random;

/**
 * Boxes are {left, top, right, bottom}; right and bottom lie just outside.
 */
public final class Geometry {
   private static final Random random = new Random();

   /**
    * A number from lo to hi, both ends included.
    */
   public static int random(int lo, int hi) {
      return lo + random.nextInt(hi - lo + 1);
   }

   public static boolean intersects(int[] a, int[] b) {
      return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
   }

   public static boolean contains(int x, int y, short[] rect) {
      return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
   }

   public static boolean containsPoint(int[] box, int x, int y) {
      return x >= box[0] && x < box[2] && y >= box[1] && y < box[3];
   }
}
