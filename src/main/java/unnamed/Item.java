package unnamed;

/**
 * An item of items.txt. Each type (0 consumables, 1 materials, 2 equipment, 3 special) numbers its
 * items from 1. data holds the row's numbers: 0 id, 1 kind, 2 the level it needs, 3 slot,
 * 4 weapon kind, 5 count, 6 suit code, 7 to 15 what it adds to attrs 0 to 8.
 */
public final class Item {
   public short[] data;
   private String name;

   private Item(short[] data, String name) {
      this.data = data;
      this.name = name;
   }

   /**
    * The item of that type and id; null when the data has none.
    */
   public static Item create(short type, short id) {
      for (int i = 0; i < GameData.rows.size(); ++i) {
         String[] row = (String[])GameData.rows.elementAt(i);
         if (row[0].equals("item") && ResourceTable.num(row, 1) == type && ResourceTable.num(row, 2) == id) {
            return new Item(ResourceTable.numbers(row, 2, row.length - 1), row[row.length - 1]);
         }
      }
      return null;
   }

   public short attr(int index) {
      return this.data[index];
   }

   public int slot() {
      return this.data[3];
   }

   public short weaponType() {
      return this.data[4];
   }

   public short count() {
      return this.data[5];
   }

   /**
    * The suit's two part numbers as first * 1000 + second; empty for an item without a suit.
    */
   public String suitCode() {
      return this.data[6] == 0 ? "" : String.valueOf(this.data[6]);
   }

   public short[] bonuses() {
      short[] bonuses = new short[9];
      System.arraycopy(this.data, 7, bonuses, 0, 9);
      return bonuses;
   }

   public String name() {
      return this.name;
   }

   public int id() {
      return this.data[0];
   }
}
