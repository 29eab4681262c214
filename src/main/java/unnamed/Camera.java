package unnamed;

/**
 * The world pixel at the display's top left, and a request from outside to put the hero in a mode.
 */
public final class Camera {
   public static int offsetX;
   public static int offsetY;
   public static boolean modeRequested = false;
   public static int requestedMode;

   /**
    * Keeps the hero in view, 120 px from the left and 200 px from the top, without leaving the map.
    */
   public static void follow(Actor actor) {
      offsetX = Math.max(0, Math.min((actor.posX >> 8) - 120, World.current.width * 16 - 240));
      offsetY = Math.max(0, Math.min((actor.posY >> 8) - 200, World.current.height * 16 - 320));
   }
}
