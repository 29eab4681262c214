package unnamed;

/**
 * The keys of this tick. The device's key events are gathered between ticks; read() hands them to
 * the tick, so a press shorter than a tick is still seen once.
 */
public final class KeyState {
   private static int gatheredPressed;
   private static int down;
   private static int gatheredCode;
   private static int pressedBits;
   private static int heldBits;
   // The key code of this tick, 0 for none; Actor.currentCode() reads it.
   static int code;

   /**
    * The key bit of a key code: touch and the device send the same keys, a negative code as its
    * positive. 0 for a key that has no bit.
    */
   static int bitOf(int keyCode) {
      switch (keyCode < 0 ? -keyCode : keyCode) {
      case 1: case 50: return 1;
      case 2: case 56: return 2;
      case 3: case 52: return 4;
      case 4: case 54: return 8;
      case 5: case 53: return 16384;
      case 48: return 16;
      case 49: return 32;
      case 51: return 64;
      case 55: return 256;
      case 57: return 512;
      case 42: return 1024;
      case 35: return 2048;
      default: return 0;
      }
   }

   static synchronized void press(int keyCode) {
      gatheredPressed |= bitOf(keyCode);
      down |= bitOf(keyCode);
      gatheredCode = keyCode < 0 ? -keyCode : keyCode;
   }

   static synchronized void release(int keyCode) {
      down &= keyCode == 0 ? 0 : ~bitOf(keyCode);
   }

   /**
    * Starts a tick: the keys pressed since the last tick, and those held now or pressed since.
    */
   static synchronized void read() {
      pressedBits = gatheredPressed;
      heldBits = down | gatheredPressed;
      code = gatheredCode;
      gatheredPressed = 0;
      gatheredCode = 0;
   }

   /**
    * True when any of the bits was pressed this tick.
    */
   public static boolean pressed(int bits) {
      return (pressedBits & bits) != 0;
   }

   public static boolean held(int bits) {
      return (heldBits & bits) != 0;
   }

   /**
    * Later handlers this tick see no key.
    */
   public static void clear() {
      pressedBits = 0;
      heldBits = 0;
      code = 0;
   }
}
