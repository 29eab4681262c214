package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The player's settings and the three debug views.
 */
public final class Options {
   public static boolean soundOn = true;
   public static boolean showGrid = false;
   public static boolean showBoxes = false;
   public static boolean showInfo = false;
   // The MIDlet's display, set when the game starts; it owns the vibrator.
   public static Display display;

   /**
    * Strength 0 stops the vibrator; MIDP cannot set any other strength, so any other runs it for ms.
    */
   public static void vibrate(int strength, int ms) {
      if (display != null) {
         display.vibrate(strength > 0 ? ms : 0);
      }
   }

   public static void setSound(boolean on) {
      soundOn = on;
   }

   public static void resetDebug() {
      showGrid = false;
      showBoxes = false;
      showInfo = false;
   }
}
