/*
 * JUnit tests of equipment bonuses and suit parts, of the healing keys, of item counts and of the
 * gauge that special items hold.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ItemTest extends Play {
   /**
    * Registers a type 2 item under its id as decimal text and returns that same instance.
    */
   static Item own(int id) {
      Item item = Item.create((short)2, (short)id);
      hero().equipItems.put(String.valueOf(id), item);
      return item;
   }

   @Test
   public void aNewGameStartsWithTheFirstHerosItemsAndFullPools() {
      assertEquals("木剑", hero().equipped[0].name());
      assertEquals("布衣", hero().equipped[1].name());
      assertEquals(100, hero().stats[0]);
      assertEquals(hero().stats[1], hero().stats[0]);
      assertEquals(hero().stats[3], hero().stats[2]);
   }

   @Test
   public void equippingAddsBonusesAndASecondItemReplacesTheFirst() {
      // Item 1 adds 5 attack; item 3 replaces it, for +6 in all. Item 6 is refused and leaves
      // attrs[20] at 3.
      int attack = hero().attrs[4];
      assertTrue(hero().equipItem(own(1).id()));
      assertEquals(attack + 5, hero().attrs[4]);
      assertTrue(hero().equipItem(own(3).id()));
      assertEquals(attack + 6, hero().attrs[4]);
      assertEquals(3, hero().attrs[20]);
      assertEquals(2, hero().attrs[34]);
      assertTrue(hero().isEquipped(Item.create((short)2, (short)3)));
      assertFalse(hero().equipItem(own(6).id()));
      assertEquals(3, hero().attrs[20]);
   }

   @Test
   public void weaponsSetTheirSuitParts() {
      // Item 1 sets parts 5 and 6 to 2 << 8 and 3 << 8. Item 3 clears part 5 and sets part 4.
      hero().equipItem(own(1).id());
      assertEquals(2 << 8, hero().suitParts[5]);
      assertEquals(3 << 8, hero().suitParts[6]);
      assertTrue(hero().isSuitPart(Item.create((short)2, (short)1)));
      hero().equipItem(own(3).id());
      assertEquals(0, hero().suitParts[5]);
      assertEquals(3 << 8, hero().suitParts[4]);
      assertFalse(hero().isSuitPart(Item.create((short)2, (short)3)));
   }

   @Test
   public void theHealingKeyUsesTheFirstMatchingItemUntilHpIsFull() {
      // One press of key 42 (bit 1024) heals 10 to 60 and leaves 2 in the stack. From 90 HP,
      // Inventory.use caps HP at stats[1], 100. The next press is refused and uses no item.
      hero().stats[0] = 10;
      hold(42, 1);
      assertEquals(60, hero().stats[0]);
      assertEquals(2, ((InventoryEntry)Inventory.items.elementAt(0)).count);
      hero().stats[0] = 90;
      hold(42, 1);
      hold(42, 1);
      assertEquals(100, hero().stats[0]);
      assertEquals("生命值已满！", hero().message);
      assertEquals(1, ((InventoryEntry)Inventory.items.elementAt(0)).count);
      hero().stats[2] = 0;
      hero().stats[3] = 200;
      for (int i = 0; i < 3; ++i) {
         hold(35, 1);
      }
      // use() removes a stack at count 0, so only one entry is left.
      assertEquals(90, hero().stats[2]);
      assertEquals(1, Inventory.items.size());
   }

   @Test
   public void countItemsReadsItemsOrMaterials() {
      // The counts come from the "bag" rows that Inventory.reset loaded.
      assertEquals(3, hero().countItems(1, 1));
      assertEquals(5, hero().countItems(1, 0));
      assertEquals(0, hero().countItems(1, 2));
   }

   @Test
   public void tenSpecialItemsHoldTheGaugeAt99() {
      // Item.create builds a new Item on each call, so the test changes the very instance put in
      // skillItems.
      Item crystals = Item.create((short)3, (short)4097);
      hero().skillItems.put("4097", crystals);
      GameProgress.quests[15] = 50;
      // data[5] is the count: 10 holds the gauge at 99, and 9 lets it fall by one each tick.
      crystals.data[5] = 10;
      tick(1);
      assertEquals(99, GameProgress.quests[15]);
      crystals.data[5] = 9;
      tick(1);
      assertEquals(98, GameProgress.quests[15]);
   }
}
