package unnamed;

/**
 * Events of the story. trigger records that an event happened.
 */
public final class GlobalFlags {
   public static int levelUpStart = 19;
   public static int levelUpEnd = 20;
   public static boolean[] happened = new boolean[32];

   public static void trigger(int event) {
      happened[event] = true;
   }
}
