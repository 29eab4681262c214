package unnamed;

/**
 * The tutorial's step, 0 to 9. The hero moves it on as the player tries each move.
 */
public final class TutorialState {
   public static int step = 0;
}
