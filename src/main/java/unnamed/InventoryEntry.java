package unnamed;

/**
 * A stack of one item in the inventory.
 */
public final class InventoryEntry {
   public int itemId;
   public int count;

   public InventoryEntry(int itemId, int count) {
      this.itemId = itemId;
      this.count = count;
   }

   /**
    * The name of the item of that type with this entry's id.
    */
   public String name(int type) {
      return Item.create((short)type, (short)this.itemId).name();
   }
}
