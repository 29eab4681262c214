package unnamed;

/**
 * The game loop's pace: one tick every PERIOD milliseconds.
 */
public final class Timer {
   public static final int PERIOD = 50;

   /**
    * Ticks in a tenth of a second. The jump's lift lasts 4 * frameRate() ticks.
    */
   public static int frameRate() {
      return 100 / PERIOD;
   }
}
