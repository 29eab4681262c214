package unnamed;

/**
 * Switches the debug lines that the code prints to the console.
 */
public final class DebugLog {
   public static boolean enabled = false;
}
