package unnamed;

/**
 * The story's switches and quests. Switch 22 set to 1 lets the heroes switch; quest 15 is the
 * special gauge. A new game takes its starting values from the map's "progress" rows.
 */
public final class GameProgress {
   public static int[] switches = new int[32];
   public static int[] quests = new int[32];
}
