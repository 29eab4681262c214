package unnamed;

import java.util.Vector;

/**
 * The consumables (items, type 0) and materials (type 1) the player holds, the bonus the inventory
 * gives (1 and 3 to the maxima, 4 to 8 to the stats, 9 a percent on the charged shot) and the
 * skills' levels.
 */
public final class Inventory {
   public static Vector items = new Vector();
   public static Vector materials = new Vector();
   public static int[] bonus = new int[10];
   // Skill 0 is the charged shot.
   public static Skill[] skills = new Skill[]{new Skill()};

   public static final class Skill {
      public int level = 1;
   }

   /**
    * Uses the consumable at index: what it adds to HP (attr 0) and MP (attr 2) goes to the hero's
    * pools up to their maxima, and the stack loses one, gone at none.
    */
   public static void use(int index) {
      InventoryEntry entry = (InventoryEntry)items.elementAt(index);
      short[] restores = Item.create((short)0, (short)entry.itemId).bonuses();
      int[] stats = GameEngine.hero.stats;
      stats[0] = Math.min(stats[0] + restores[0], stats[1]);
      stats[2] = Math.min(stats[2] + restores[2], stats[3]);
      if (--entry.count <= 0) {
         items.removeElementAt(index);
      }
   }

   /**
    * A new game's inventory: the "bag" rows of items.txt.
    */
   static void reset() {
      items.removeAllElements();
      materials.removeAllElements();
      for (int i = 0; i < GameData.rows.size(); ++i) {
         String[] row = (String[])GameData.rows.elementAt(i);
         if (row[0].equals("bag")) {
            (ResourceTable.num(row, 1) == 0 ? items : materials).addElement(new InventoryEntry(ResourceTable.num(row, 2), ResourceTable.num(row, 3)));
         }
      }
   }
}
