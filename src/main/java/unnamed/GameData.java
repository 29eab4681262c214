package unnamed;

import java.util.Vector;

/**
 * The rows of items.txt, and from them each hero's set (0 its suit group, 3 and 5 its starting
 * equipment) and the suit groups (the item kinds that belong to a suit).
 */
public final class GameData {
   public static Vector rows = ResourceTable.read("items.txt");
   public static short[][] heroSets = table("hero");
   public static short[][] suitGroups = table("suit");

   private static short[][] table(String tag) {
      Vector found = new Vector();
      for (int i = 0; i < rows.size(); ++i) {
         String[] row = (String[])rows.elementAt(i);
         if (row[0].equals(tag)) {
            found.addElement(ResourceTable.numbers(row, 1, row.length));
         }
      }
      short[][] table = new short[found.size()][];
      found.copyInto(table);
      return table;
   }
}
