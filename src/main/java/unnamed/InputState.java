package unnamed;

/**
 * Whether the game takes keys. The hero clears it every tick; its dialog bubble sets it while it
 * shows.
 */
public final class InputState {
   public static boolean suspended = false;
}
