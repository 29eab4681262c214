package unnamed;

/**
 * The weapon (-1 for none) and the equipped set of the hero that is not playing; a hero switch
 * swaps them with the playing hero's.
 */
public final class EquipSlots {
   public static short otherWeapon = -1;
   public static Item[] otherEquipped;

   static {
      reset();
   }

   /**
    * A new game: the second hero has no weapon and its starting set.
    */
   static void reset() {
      otherWeapon = -1;
      otherEquipped = new Item[]{Item.create((short)2, GameData.heroSets[1][3]), Item.create((short)2, GameData.heroSets[1][5])};
   }
}
