/*
 * Player character controller, stepped once per tick by update(): it resolves any pending hit,
 * reads the quick-use and debug keys, then dispatches on the current state to an update handler.
 * Each handler polls KeyState through a chain of try helpers that change mode and animation with
 * startAction, setMode and setAction. Attacks go through attackNearby for melee or Projectile.fire
 * for the projectile hero types, with damage taken from the stats array that recalcStats rebuilds
 * from attrs and Inventory.bonus. Equipment ids sit in attrs slots 20 to 24, and equipItem and
 * unequipItem add or remove each item's bonuses in attrs. enterMap swaps the weapon and equipment
 * sets when play switches between the two heroes. Many static flags record tutorial progress and
 * are shared by every Hero instance.
 */
package unnamed;

import game.CMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * stats holds the values used in play, rebuilt from attrs by recalcStats. Index 0 is the value
 * resolveHit tests for death, and a level-up refills it from index 1, just as index 2 is refilled
 * from index 3.
 */
public final class Hero extends Actor implements ActionCodes { public GameEngine game; public int[] stats = new int[40]; public int gold;
/**
 * Static, so shared by all instances. Each is set by one of the two quick-use keys in
 * dispatchState, and together they move tutorial step 8 to 9. Nothing in this class resets them.
 */
private static boolean healUsed = false; private static boolean magicUsed = false;
/**
 * When locked is set, tryCharge and tryAirAttack refuse, tryMeleeAttack plays action 123, hit
 * chaining and the ground-skill release are blocked, and attackNearby skips its hit-box size test.
 * The static block sizes ghostSprites to the two slots that rotateGhosts cycles.
 */
public static boolean locked = false; public static boolean muted = false; static { ghostSprites = new AnimatedSprite[2]; }
/**
 * Per-instance tutorial flags. The swipe pair moves step 0 to 1 in tryWalk, attackQueued is set by
 * a straight jump for step 1 to 2, and the guard pair moves step 2 to 3 in tryJump.
 */
private boolean swipeRightDone = false; private boolean swipeLeftDone = false; private boolean attackQueued = false; private boolean guardLeftDone = false; private boolean guardRightDone = false;
/**
 * skillQueued is set by tryCrouch and, together with rollQueued, moves tutorial step 4 to 5.
 * effectSprite is drawn over the hero by drawEffect until its animation finishes.
 */
private static boolean skillQueued = false; private static AnimatedSprite effectSprite = null;
private static boolean specialCasting = false;
/**
 * Saves slots 0, 2 and 35 first, because the copy from attrs overwrites them. Slots 0 and 2 are
 * restored only when non-zero, so after resetState has zeroed stats they take their attrs values
 * instead. Bonus slots 1 and 3 are added before refreshAttributes and slots 4 to 8 after it, so
 * the order of these steps matters.
 */
public final void recalcStats()
{
   int savedMaxHp = this.stats[0];
   int savedHp = this.stats[2];
   int savedAtk = this.stats[35];
   int added = 0;
   int removed = 0;
   for (int i = 0; i < 40; ++i)
      this.stats[i] = this.attrs[i];

   this.stats[1] += Inventory.bonus[1];
   this.stats[3] += Inventory.bonus[3];
   if (savedMaxHp != 0) this.stats[0] = savedMaxHp;
   if (savedHp != 0) this.stats[2] = savedHp;
   this.stats[35] = savedAtk;
   this.refreshAttributes();
   this.stats[4] += Inventory.bonus[4];
   this.stats[5] += Inventory.bonus[5];
   this.stats[6] += Inventory.bonus[6];
   // Slot 6 is capped at 100 after its bonus. For example, 90 plus a bonus of 15 gives 105, which
   // is stored as 100.
   if (this.stats[6] >= 100) this.stats[6] = 100;
   this.stats[7] += Inventory.bonus[7];
   this.stats[8] += Inventory.bonus[8];
} public static int chargeTicks = 0; public static boolean charging = false; private static boolean chargeReleased = false; private static boolean rollQueued = false; public static int heroType = 0; public static boolean specialReady = false;
/**
 * hitCount counts the extra chained melee hits, from 0 to 2. hardFallTiles is the drop, measured
 * in tiles from fallBase, beyond which mode 10 picks the heavier landing action. deathTriggered is
 * cleared at the start of every update and set when the death animation ends, so it is true only
 * after the tick in which that happens.
 */
public static int hitCount = 0; private static boolean dodgeQueued = false; private static boolean stepOneDone = false; private static boolean stepTwoDone = false; private static boolean actionLocked = false; private static boolean rollDone = false; public int fallBase; public static final int[][] defaultScale = new int[][]{{16384, 16384, 16384}, {16384, 16384, 16384}, {16384, 16384, 16384}}; public static byte hardFallTiles = 7; public static boolean deathTriggered = false;
public AnimatedSprite dialogSprite; public boolean dialogVisible;
/**
 * Both tables are keyed by the item id written as a decimal string, which is how equipItem,
 * unequipItem and enterMap build their lookups. clampSpecialGauge reads skillItems with the key
 * "4097".
 */
public Hashtable equipItems = new Hashtable(); public Hashtable skillItems = new Hashtable(); public Item[] equipped = new Item[2];
/**
 * Packed part values written by setSuitPart and handed to sprite.draw in render.
 */
public short[] suitParts;
public Hero()
{
   // Takes the engine from CMIDlet.engine, so a Hero must be constructed only after the engine
   // exists.
   this.game = CMIDlet.engine;
}
public final void begin()
{
   // After the base setup, the flags are set, the body is initialised, idle mode starts with its
   // animation, and the two ghost sprites are built from the current spriteId.
   super.begin();
   this.flags |= 16777217;
   this.initBody();
   this.startAction(0, -1, true);
   this.initGhosts();
   this.dialogSprite = null;
} public AnimatedSprite trailSprite; public int tag;
public final void resetState() {
   // Wipes inventory links and attributes back to a new level-1 character, then rebuilds stats
   // from scratch.
   this.equipItems.clear();
   this.skillItems.clear();
   this.equipped = new Item[2];

   for(int i = 0; i < this.attrs.length; ++i) {
      this.attrs[i] = 0;
   }

   // A value of -1 in equipment slots 20, 21, 22 and 24 marks them empty. equipItem tests for this
   // before it unequips a previous item.
   this.attrs[21] = -1;
   this.attrs[22] = -1;
   this.attrs[20] = -1;
   this.attrs[24] = -1;
   this.attrs[27] = -1;
   this.attrs[31] = 1;
   this.attrs[33] = 1;
   this.attrs[34] = 0;
   this.setLevel(1);
   this.effects.removeAllElements();
   this.attrs[37] = 0;
   this.spriteId = 0;
   // The two default equipped items come from columns 3 and 5 of the first hero set.
   Item item = Item.create((short)2, GameData.heroSets[0][3]);
   this.equipped[0] = item;
   item = Item.create((short)2, GameData.heroSets[0][5]);
   this.equipped[1] = item;

   // stats must be zeroed before recalcStats, so that its saved values for slots 0 and 2 read as
   // zero and are replaced from attrs.
   for(int i = 0; i < this.stats.length; ++i) {
      this.stats[i] = 0;
   }

   this.recalcStats();
}

/**
 * Builds a fresh sprite for spriteId and reloads suitParts from its model. With animate, it starts
 * mode 14 and plays the entry action for hero index 0 or the other hero's entry action, and
 * updateTransition later returns both to idle.
 */
public final void enterMap(int heroIndex, boolean animate) {
   if(heroIndex == 0) {
      this.spriteId = 0;
   }

   this.sprite = new AnimatedSprite(ResourceTable.sprites[this.spriteId], this.posX >> 8, this.posY >> 8);
   this.suitParts = this.sprite.model.suitInfo();
   if(animate) {
      this.startAction(14, -1, false);
      if(heroIndex == 0) {
         this.setAction(actionTable[9][0]);
      } else {
         this.setAction(actionTable[15][0]);
      }
   } else {
      this.startAction(0, -1, true);
   }

   // Swap the weapon and equipment sets with the other hero
   if(this.attrs[37] != heroIndex) {
      this.attrs[37] = (short)heroIndex;
      short oldWeapon = this.attrs[20];
      // The old weapon is unequipped first so its bonuses leave attrs before the other hero's
      // weapon adds its own.
      this.unequipByItem((Item)this.equipItems.get(oldWeapon + ""));
      this.equipByItem((Item)this.equipItems.get(EquipSlots.otherWeapon + ""));
      this.attrs[20] = EquipSlots.otherWeapon;
      EquipSlots.otherWeapon = oldWeapon;
      Item[] swap = this.equipped;
      this.equipped = EquipSlots.otherEquipped;
      EquipSlots.otherEquipped = swap;
   }

   // Runs in both branches. equipItem first unequips whatever sits in the weapon slot, so
   // re-equipping the same weapon removes and reapplies its bonuses instead of stacking them. It
   // also rewrites the weapon suit parts into the suitParts array just reloaded from the new
   // sprite.
   this.equipByItem((Item)this.equipItems.get(this.attrs[20] + ""));
}

/**
 * Assigns references only, so afterwards both heroes share the same tables and arrays, and a
 * change made through either one is seen by both. gold is the only value copied.
 */
public final void copyFrom(Hero other) {
   this.equipItems = other.equipItems;
   this.skillItems = other.skillItems;
   this.equipped = other.equipped;
   this.attrs = other.attrs;
   this.stats = other.stats;
   this.gold = other.gold;
}

public final boolean setMode(int mode) {
   super.setMode(mode);
   // Flag bit 1 stays set only for modes 0, 1 and 2 while no platform is tracked. Every other
   // mode, or standing on a platform, clears it. The collision mask is reset on every call.
   if(mode != 1 && mode != 0 && mode != 2 || this.platform != null) {
      this.flags &= -2;
   } else {
      this.flags |= 1;
   }

   this.collisionMask = 1548;
   return true;
}

/**
 * Always sets the mode and clears inAir. The animation for the mode is chosen only when animate is
 * true. Modes 15, 16, 17 and any mode not listed keep the current action, and modes 14, 18, 19 and
 * 20 borrow entries from row 9 of actionTable.
 */
public final boolean startAction(int mode, int variant, boolean animate) {
   this.setMode(mode);
   this.inAir = false;
   if(animate) {
      if(variant != -1) {
         this.sprite.setVariant(variant);
      }

      switch(mode) {
      case 0:
         this.setAction(actionTable[0][0]);
         break;
      case 2:
         this.setAction(actionTable[2][0]);
         break;
      case 5:
         this.setAction(actionTable[5][0]);
         break;
      case 6:
         this.setAction(actionTable[6][1]);
         break;
      case 9:
         this.setAction(actionTable[9][2]);
         break;
      case 10:
         // Hard landing after falling further than the given number of tiles
         if(this.posY - this.fallBase > 16 * hardFallTiles << 8) {
            this.setAction(actionTable[10][1]);
         } else {
            this.setAction(actionTable[10][0]);
         }
         break;
      case 11:
         this.setAction(actionTable[11][0]);
         break;
      case 12:
         this.setAction(actionTable[12][0]);
         break;
      case 13:
         this.setAction(actionTable[13][0]);
         break;
      case 14:
         this.setAction(actionTable[9][1]);
         break;
      case 15:
      case 16:
      case 17:
      default:
         break;
      case 18:
         this.setAction(actionTable[9][3]);
         break;
      case 19:
         this.setAction(actionTable[9][0]);
         break;
      case 20:
         this.setAction(actionTable[9][4]);
      }
   }

   return true;
}

// Key code of the forward (true) or backward (false) direction
public final int directionKey(boolean forward) {
   return forward ^ this.hasFlag(-2147483647)?8:4;
}

/**
 * Same pattern as directionKey: forward with the flag clear gives 64, and forward with the flag set
 * gives 32.
 */
public final int diagonalKey(boolean forward) {
   return forward != this.hasFlag(-2147483647)?64:32;
}

/**
 * A hit that the base class accepts starts a 16-tick cooldown.
 */
public final boolean onHit(int damage) {
   if(super.onHit(damage)) {
      this.cooldown = 16;
      return true;
   } else {
      return false;
   }
}

/**
 * Only keys 8, 9, 12, 13, 14 and 15 have effects. Case 15 falls into the empty cases 10 and 11, so
 * it just resets the debug options.
 */
public static final void handleDebugKey(int key) {
   switch(key) {
   case 8:
      Options.vibrate(2, 150);
      break;
   case 9:
      Options.setSound(!Options.soundOn);
      break;
   case 12:
      Options.showGrid = !Options.showGrid;
      break;
   case 13:
      Options.showBoxes = !Options.showBoxes;
      break;
   case 14:
      Options.showInfo = !Options.showInfo;
      break;
   case 15:
      Options.resetDebug();
   case 10:
   case 11:
   }

}

// Quick-use item keys, debug keys and the update of the current state
private void dispatchState() {
   short trapResource;
   // Spawns the trap only while none exists and the hero has a positive resource for it. It is
   // placed 15 pixels left of and 80 pixels above the hero, since 3840 >> 8 = 15 and 20480 >> 8 =
   // 80.
   if(GameEngine.trap == null && (trapResource = GameEngine.hero.resourceId(16403)) > 0) {
      GameEngine.trap = (Trap)Actor.spawn(trapResource, GameEngine.hero.posX - 3840, GameEngine.hero.posY - 20480, true);
   }

   // Screens are 240 by 320 pixels. For example, a hero at pixel x 500 and y 700 is on screen
   // column 2, row 2, which is the screen that loadScreen receives.
   int screenX = (this.posX >> 8) / 240;
   int screenY = (this.posY >> 8) / 320;
   if(GameEngine.mapMode != 1 && GameEngine.screen == 4) {
      TileRenderer.loadScreen(screenX, screenY);
   }

   // Quick heal: walks the inventory in order and uses the first entry whose name ends with any of
   // three fixed names. The full check sits inside the loop, so an empty inventory shows no
   // message, and a full bar stops the loop before any item is used.
   if(this.state != 4 && KeyState.pressed(1024)) {
      GameEngine.noteInput();
      healUsed = true;

      for(int i = 0; i < Inventory.items.size(); ++i) {
         if(GameEngine.hero.stats[0] == GameEngine.hero.stats[1]) {
            this.showMessage(0, "生命值已满！", (byte)0);
            break;
         }

         if(((InventoryEntry)Inventory.items.elementAt(i)).name(0).endsWith("棉花糖")) {
            Inventory.use(i);
            this.showMessage(0, "使用了棉花糖", (byte)0);
            break;
         }

         if(((InventoryEntry)Inventory.items.elementAt(i)).name(0).endsWith("黑巧克力")) {
            Inventory.use(i);
            this.showMessage(0, "使用了黑巧克力", (byte)0);
            break;
         }

         if(((InventoryEntry)Inventory.items.elementAt(i)).name(0).endsWith("食神炒饭")) {
            Inventory.use(i);
            this.showMessage(0, "使用了食神炒饭", (byte)0);
            break;
         }
      }
   }

   // Quick magic works the same way, comparing slot 2 against its cap in slot 3 and matching a
   // second set of three names.
   if(this.state != 4 && KeyState.pressed(2048)) {
      GameEngine.noteInput();
      magicUsed = true;

      for(int i = 0; i < Inventory.items.size(); ++i) {
         if(GameEngine.hero.stats[2] == GameEngine.hero.stats[3]) {
            this.showMessage(0, "魔法值已满！", (byte)0);
            break;
         }

         if(((InventoryEntry)Inventory.items.elementAt(i)).name(0).endsWith("大蒜汁")) {
            Inventory.use(i);
            this.showMessage(0, "使用了大蒜汁", (byte)0);
            break;
         }

         if(((InventoryEntry)Inventory.items.elementAt(i)).name(0).endsWith("蘑菇汤")) {
            Inventory.use(i);
            this.showMessage(0, "使用了蘑菇汤", (byte)0);
            break;
         }

         if(((InventoryEntry)Inventory.items.elementAt(i)).name(0).endsWith("魔法圣代")) {
            Inventory.use(i);
            this.showMessage(0, "使用了魔法圣代", (byte)0);
            break;
         }
      }
   }

   if(healUsed && magicUsed && TutorialState.step == 8) {
      TutorialState.step = 9;
   }

   // The debug key is read from currentCode() before the state handler runs. States without a
   // handler, 1, 7, 8, 11, 15 and 16, do nothing here.
   int code = this.currentCode();
   handleDebugKey(code);
   switch(this.state) {
   case 0:
      this.updateIdle();
      break;
   case 1:
   case 7:
   case 8:
   case 11:
   case 15:
   case 16:
   default:
      break;
   case 2:
      this.updateWalk();
      break;
   case 3:
      this.updateMeleeChain();
      break;
   case 4:
      this.updateDeath();
      break;
   case 5:
      this.updateHurt();
      break;
   case 6:
      this.updateAir();
      break;
   case 9:
      this.updateCrouch();
      break;
   case 10:
      this.updateLanding();
      break;
   case 12:
      this.updateGroundSkill();
      break;
   case 13:
      // While shooting, the cooldown is held at 2 each tick. updateShoot sets it to 0 once the
      // shot animation ends.
      this.cooldown = 2;
      this.updateShoot();
      break;
   case 14:
      this.updateTransition();
      break;
   case 17:
      this.updateMove();
      break;
   case 18:
      this.updateCrawl();
      break;
   case 19:
      this.updateCrouch();
      // The crouched state runs the shared crouch handler first and then checks for falling
      // through updateCrouched.
      this.updateCrouched();
      break;
   case 20:
      this.updateCrouchedHurt();
   }

}

private void updateCrouchedHurt() {
   // The hurt mode reached from crouched states returns to mode 19 once its animation finishes.
   if(this.sprite.hasState(4)) {
      this.startAction(19, -1, true);
   }

}

private void updateCrouched() {
   this.tryFall();
}

/**
 * frameCounter is reset only when it passes 8. A crawl released after more than 8 ticks plays the
 * settling crouched action first, and a shorter one snaps straight back to mode 19.
 */
private void updateCrawl() {
   ++this.frameCounter;
   int crawlAction = actionTable[9][3];
   int crouchedAction = actionTable[9][0];
   if(this.tryFall()) {
      ;
   } else if(this.tryCrouchedAttack()) {
      ;
   } else if(this.action == crawlAction) {
      if(!KeyState.held(this.directionKey(true))) {
         if(this.frameCounter > 8) {
            this.frameCounter = 0;
            this.setAction(crouchedAction);
            return;
         }

         this.startAction(19, -1, true);
         return;
      }

      this.tryStandUp();
   } else if(this.action == crouchedAction) {
      if(!this.tryTurn()) {
         if(this.sprite.hasState(4)) {
            this.startAction(19, -1, true);
            return;
         }
      } else {
         this.startAction(19, -1, true);
      }
   }

}

/**
 * Only updateCrawl calls this. It sets mode 19 with action 97 directly, without going through
 * startAction, and records dodgeQueued for the tutorial melee step.
 */
private boolean tryCrouchedAttack() {
   if(!KeyState.pressed(16384) && !KeyState.held(16384)) {
      return false;
   } else {
      GameEngine.noteInput();
      dodgeQueued = true;
      this.setMode(19);
      this.setAction(97);
      return true;
   }
}

private void updateDeath() {
   if(this.action == actionTable[4][0] && this.sprite.hasState(4)) {
      deathTriggered = true;
   }

}

/**
 * Free movement at 1280 per tick, which is 5 pixels. Keys checked later win, so holding up and
 * down together moves down, and holding left and right together moves right. Releasing every key
 * stops the hero, because both velocities are zeroed first.
 */
private void updateMove() {
   this.tryTurn();
   this.velX = 0;
   this.velY = 0;
   if(KeyState.held(1)) {
      this.velY = -1280;
   }

   if(KeyState.held(2)) {
      this.velY = 1280;
   }

   if(KeyState.held(4)) {
      this.velX = -1280;
   }

   if(KeyState.held(8)) {
      this.velX = 1280;
   }

}

private boolean tryWalk() {
   if(!KeyState.held(this.directionKey(true)) && !KeyState.pressed(this.directionKey(true))) {
      return false;
   } else {
      // Walking forward while facing each way sets one flag each. Once both are set during step 0,
      // the tutorial advances to step 1.
      if(this.directionKey(false) == 8 && TutorialState.step == 0) {
         this.swipeLeftDone = true;
      } else if(this.directionKey(false) == 4 && TutorialState.step == 0) {
         this.swipeRightDone = true;
      }

      if(this.swipeLeftDone && this.swipeRightDone) {
         TutorialState.step = 1;
         this.swipeLeftDone = false;
         this.swipeRightDone = false;
      }

      this.startAction(2, -1, true);
      return true;
   }
}

private boolean tryTurn() {
   if(!KeyState.held(this.directionKey(false)) && !KeyState.pressed(this.directionKey(false))) {
      return false;
   } else {
      this.turnAround();
      return true;
   }
}

/**
 * The up key starts a straight jump. A forward diagonal starts a side jump, and a backward
 * diagonal turns around first. Each side jump marks the guard flag for whichever diagonal key
 * value, 32 or 64, was used, and both are needed to move tutorial step 2 to 3.
 */
private void tryJump() {
   if(!KeyState.pressed(1) && !KeyState.held(1)) {
      if(!KeyState.pressed(this.diagonalKey(true)) && !KeyState.held(this.diagonalKey(true))) {
         if(KeyState.pressed(this.diagonalKey(false)) || KeyState.held(this.diagonalKey(false))) {
            if(this.diagonalKey(false) == 32) {
               this.guardRightDone = true;
            } else {
               this.guardLeftDone = true;
            }

            this.turnAround();
            this.startAction(6, -1, false);
            this.setAction(actionTable[6][3]);
         }
      } else {
         if(this.diagonalKey(true) == 32) {
            this.guardRightDone = true;
         } else {
            this.guardLeftDone = true;
         }

         this.startAction(6, -1, false);
         this.setAction(actionTable[6][3]);
      }

      if(this.guardLeftDone && this.guardRightDone && TutorialState.step == 2) {
         TutorialState.step = 3;
         this.guardLeftDone = false;
         this.guardRightDone = false;
      }

   } else {
      this.attackQueued = true;
      this.startAction(6, -1, true);
   }
}

private boolean tryCrouch() {
   if(!KeyState.pressed(2) && !KeyState.held(2)) {
      return false;
   } else {
      skillQueued = true;
      this.startAction(9, -1, true);
      return true;
   }
}

/**
 * Leaving the ground always switches to the falling action. The drop-through case is the only way
 * to fall from solid ground.
 */
private boolean tryFall() {
   if(!this.onGround) {
      this.inAir = true;
      this.setMode(6);
      this.setAction(actionTable[6][2]);
      return true;
   } else {
      int tileX = (this.posX >> 8) / 16;
      // The tile under the feet is taken one pixel below the position. For example, pixel y 159
      // reads tile row (159 + 1) / 16 = 10.
      int tileY = ((this.posY >> 8) + 1) / 16;
      // Drop through a one-way tile
      if((this.state == 19 || this.state == 9) && World.current.tileAt(tileX, tileY) == 17 && KeyState.pressed(2)) {
         this.collidable = false;
         // Collision is turned off and the hero is moved 16 pixels down (4096 >> 8), so the next
         // tick finds no ground under it.
         this.posY += 4096;
         this.inAir = true;
         this.setMode(6);
         this.setAction(actionTable[6][2]);
         return true;
      } else {
         return false;
      }
   }
}

private void drawEffect(Graphics graphics) {
   if(effectSprite != null) {
      effectSprite.setPosition(this.posX >> 8, this.posY >> 8);
      effectSprite.transform = 1;
      effectSprite.draw(graphics, null);
      effectSprite.advance();
      if(effectSprite.hasState(4)) {
         effectSprite.release();
         effectSprite = null;
      }
   }

}

/**
 * The flag is set and checked at once, so tutorial step 5 advances on the first ground-skill
 * press.
 */
private boolean tryGroundSkill() {
   if(KeyState.pressed(256)) {
      specialCasting = true;
      this.startAction(12, -1, true);
      if(specialCasting && TutorialState.step == 5) {
         TutorialState.step = 6;
         specialCasting = false;
      }

      return true;
   } else {
      return false;
   }
}

private boolean tryCharge() {
   if(locked) {
      return false;
   } else {
      // The cost grows by 2 per skill level above 1. Level 1 costs 30 and level 4 costs 30 + 3 * 2
      // = 36.
      int cost = 30 + (Inventory.skills[0].level - 1) * 2;
      if(KeyState.held(512)) {
         GameEngine.noteInput();
         // Mana is checked on every held tick but is paid only when the shot fires, so a short
         // charge that is let go costs nothing. With too little mana, the message repeats on every
         // tick the key stays held.
         if(this.stats[2] < cost) {
            this.showMessage(0, "魔力不足", (byte)0);
            return false;
         } else {
            // Each heroType owns five actions starting at 18 + heroType * 5. For heroType 2 that
            // is 28..32: +1 and +2 are chained hits, +2 is also the release in updateGroundSkill, +3 is
            // the charge hold and +4 the fired shot.
            if(this.action != 21 + heroType * 5) {
               this.setAction(21 + heroType * 5);
               charging = true;
            }

            ++chargeTicks;
            // Firing happens on the 16th consecutive held tick, because the counter must exceed
            // 15. Mode 13 then hands control to updateShoot.
            if(chargeTicks > 15) {
               chargeTicks = 0;
               this.setMode(13);
               this.setAction(22 + heroType * 5);
               this.stats[2] -= cost;
               charging = false;
            }

            // Set on every charging tick. updateShoot reads it to move tutorial step 6 to 7.
            chargeReleased = true;
            return true;
         }
      } else {
         // Letting go mid-charge returns to mode 0 with action 3 and resets the counter, so the
         // next charge starts again from zero.
         if(this.action == 21 + heroType * 5) {
            this.setMode(0);
            this.setAction(3);
         }

         chargeTicks = 0;
         charging = false;
         return false;
      }
   }
}

/**
 * Order sets priority: falling, charge, melee attack, ground skill. Directional input is read only
 * while the idle action plays.
 */
private void updateIdle() {
   int idleAction = actionTable[0][0];
   if(this.tryFall()) {
      ;
   } else if(this.tryCharge()) {
      ;
   } else if(this.tryMeleeAttack()) {
      ;
   } else if(this.tryGroundSkill()) {
      ;
   } else {
      if(this.action == idleAction && !this.tryTurn() && !this.tryCrouch()) {
         this.tryJump();
         this.tryWalk();
      }

      // Hero switching needs progress switch 22 to equal 1 and the engine's permission. On
      // success, mode 14 plays the exit animation, and updateTransition then calls enterMap for
      // the other hero.
      if(GameProgress.switches[22] == 1) {
         if(KeyState.pressed(16)) {
            if(GameEngine.canSwitchHero((byte)1)) {
               this.startAction(14, -1, false);
               this.setAction(actionTable[14][0]);
               return;
            }

            this.showMessage(0, "不能在此切换主角", (byte)1);
         }

      }
   }
}

/**
 * Runs the switch and stand-up sequences. The exit action ends in enterMap with the other index,
 * because (attrs[37] + 1) % 2 toggles 0 and 1. The other hero's entry action goes to idle, and the
 * first hero's entry goes through the stand-up action to idle.
 */
private void updateTransition() {
   World.redraw = true;
   InputState.suspended = false;
   boolean finished = this.sprite.hasState(4);
   if(this.action == actionTable[14][0]) {
      if(finished) {
         this.enterMap((this.attrs[37] + 1) % 2, true);
      }
   } else if(this.action == actionTable[15][0]) {
      if(finished) {
         this.startAction(0, -1, true);
      }
   } else if(this.action == actionTable[9][0]) {
      if(finished) {
         this.setAction(actionTable[9][1]);
      }
   } else if(this.action == actionTable[9][1] && finished) {
      this.startAction(0, -1, true);
   }

}

/**
 * The priority order matches updateIdle, with crouching added. As in updateCrawl, a walk that
 * lasted more than 8 counted ticks plays the stop action before idle, and a shorter one goes
 * straight to idle.
 */
private void updateWalk() {
   ++this.frameCounter;
   int walkAction = actionTable[2][0];
   int stopAction = actionTable[2][1];
   if(this.tryFall()) {
      ;
   } else if(this.tryCharge()) {
      ;
   } else if(this.tryMeleeAttack()) {
      ;
   } else if(this.tryCrouch()) {
      ;
   } else if(this.tryGroundSkill()) {
      ;
   } else if(this.action == walkAction) {
      if(!KeyState.held(this.directionKey(true))) {
         if(this.frameCounter > 8) {
            this.frameCounter = 0;
            this.setAction(stopAction);
            return;
         }

         this.startAction(0, -1, true);
         return;
      }

      this.tryJump();
   } else if(this.action == stopAction) {
      if(!this.tryTurn()) {
         if(this.sprite.hasState(4)) {
            this.startAction(0, -1, true);
            return;
         }
      } else {
         this.startAction(0, -1, true);
      }
   }

}

/**
 * KeyState.clear() keeps the same press from being read again later in this tick, for instance by
 * the second tryStandUp call in updateCrouch. The tutorial step 4 to 5 needs both a crouch,
 * through skillQueued, and this stand-up.
 */
private boolean tryStandUp() {
   if(KeyState.pressed(1)) {
      rollQueued = true;
      this.startStandUp();
      if(rollQueued && skillQueued && TutorialState.step == 4) {
         rollQueued = false;
         skillQueued = false;
         TutorialState.step = 5;
      }

      KeyState.clear();
      return true;
   } else {
      return false;
   }
}

/**
 * Handles the crouch-down, stand-up, crouched, crawl, crouched-hurt and slash actions of row 9,
 * once falling and standing up have been ruled out.
 */
private void updateCrouch() {
   int crouchedAction = actionTable[9][0];
   int standUpAction = actionTable[9][1];
   int crouchDownAction = actionTable[9][2];
   int crawlAction = actionTable[9][3];
   int crouchedHurtAction = actionTable[9][4];
   int slashAction = actionTable[9][5];
   if(this.tryFall()) {
      ;
   } else if(this.tryStandUp()) {
      ;
   } else {
      if(this.action == crouchDownAction) {
         if(this.sprite.hasState(4)) {
            this.setAction(crouchedAction);
            return;
         }
      } else if(this.action == standUpAction) {
         if(this.sprite.hasState(4)) {
            this.startAction(0, -1, true);
            return;
         }
      } else if(this.action == crouchedAction) {
         // A slash press changes the action but does not return, so on the same tick the direction
         // keys can still restart mode 18 and replace the slash.
         if(KeyState.pressed(16384)) {
            GameEngine.noteInput();
            this.setAction(slashAction);
         }

         if(!this.tryStandUp()) {
            if(KeyState.pressed(this.directionKey(true)) || KeyState.held(this.directionKey(true))) {
               this.startAction(18, -1, true);
               return;
            }

            if(KeyState.pressed(this.directionKey(false)) || KeyState.held(this.directionKey(false))) {
               this.turnAround();
               this.startAction(18, -1, true);
               return;
            }
         }
      } else {
         if(this.action == crawlAction) {
            return;
         }

         if(this.action == crouchedHurtAction) {
            if(this.sprite.hasState(4)) {
               this.setAction(crouchedAction);
               return;
            }
         } else if(this.action == slashAction || this.action == slashAction + 1 || this.action == slashAction + 2) {
            if(this.sprite.hasState(4)) {
               this.setAction(crouchedAction);
            }

            // The slash actions keep calling attackNearby until they end, except that the primary
            // hero makes no hit check during the second slash action.
            if(this.attrs[37] != 0 || this.action != slashAction + 1) {
               this.attackNearby();
               return;
            }
         }
      }
   }

}

/**
 * Starts the first hit of the chain at 18 + heroType * 5. For example, heroType 2 starts at action
 * 28, or at action 123 while locked.
 */
private boolean tryMeleeAttack() {
   if(!KeyState.pressed(16384) && !KeyState.held(16384)) {
      return false;
   } else {
      GameEngine.noteInput();
      dodgeQueued = true;
      this.setMode(3);
      if(locked) {
         this.setAction(123);
      } else {
         this.setAction(18 + heroType * 5);
      }

      return true;
   }
}

private void updateMeleeChain() {
   if(this.tryFall()) {
      ;
   } else if(this.tryGroundSkill()) {
      ;
   } else {
      if(KeyState.pressed(16384) || KeyState.held(16384)) {
         // Chain the next hit when the key comes late enough in the animation
         if(this.sprite.frame >= this.sprite.frameCount(this.action) * 3 / 10 && hitCount < 2 && !locked) {
            specialReady = true;
         }

         KeyState.clear();
      }

      if(this.sprite.hasState(4)) {
         // When the animation ends with a queued hit, the next action is base + hitCount, so the
         // second and third hits play base+1 and base+2. Without a queued hit, the chain ends:
         // idle, the attack flag is cleared, and the count goes back to 0.
         if(specialReady) {
            ++hitCount;
            if(hitCount == 1) {
               stepOneDone = true;
            } else if(hitCount == 2) {
               stepTwoDone = true;
            }

            this.setAction(18 + heroType * 5 + hitCount);
            // The tutorial moves from step 3 to 4 only after a melee start (dodgeQueued) and both
            // extra chain hits.
            if(dodgeQueued && stepOneDone && stepTwoDone && TutorialState.step == 3) {
               dodgeQueued = false;
               stepOneDone = false;
               stepTwoDone = false;
               TutorialState.step = 4;
            }

            specialReady = false;
         } else {
            this.startAction(0, -1, true);
            this.clearFlag(1073807360);
            hitCount = 0;
         }
      }

      // Hero types 6 to 8 fire a projectile from the hit box on attack frames, and every other
      // type hits by contact.
      if(heroType >= 6 && heroType <= 8) {
         if(this.isAttackFrame()) {
            this.getBox(2, boxA);
            Projectile.fire(boxA[0] << 8, boxA[1] << 8, this.currentCode(), this.facing(), this.stats[4]);
         }
      } else {
         this.attackNearby();
      }

   }
}

private void updateShoot() {
   if(this.tryFall()) {
      ;
   } else {
      if(this.sprite.hasState(4)) {
         this.startAction(0, -1, true);
         this.cooldown = 0;
      }

      if(heroType >= 6 && heroType <= 8) {
         if(this.isAttackFrame()) {
            this.getBox(2, boxA);
            // The charged shot does 1.5 times slot 4, scaled by bonus 9 as a percentage, in
            // integer steps. For example, 40 * 3 / 2 = 60, and 60 * (100 + 20) / 100 = 72.
            int damage = GameEngine.hero.stats[4] * 3 / 2 * (100 + Inventory.bonus[9]) / 100;
            Projectile.fire(boxA[0] << 8, boxA[1] << 8, this.currentCode(), this.facing(), damage);
         }
      } else {
         this.attackNearby();
      }

      if(chargeReleased && TutorialState.step == 6) {
         TutorialState.step = 7;
         chargeReleased = false;
      }

   }
}

private void updateHurt() {
   this.applyMovement();
   if(this.sprite.hasState(4)) {
      this.startAction(0, -1, true);
   }

}

public final void resolveHit() {
   // This runs once per flagged hit, and the flag and noHurtAnim are both cleared afterwards. Zero
   // or negative current HP dies. Mode 6 keeps its state with the hurt action. Crouched states 9, 18
   // and 19 go to mode 20. Everything else goes to mode 5.
   if(this.hasFlag(1074790400)) {
      GameEngine.noteInput();
      if(this.stats[0] <= 0) {
         this.setMode(4);
         this.setAction(actionTable[4][0]);
      } else if(this.state == 6) {
         this.setAction(actionTable[6][9]);
      } else if(this.state != 9 && this.state != 19 && this.state != 18) {
         this.setMode(5);
         if(!this.noHurtAnim) {
            this.setAction(actionTable[5][0]);
         }
      } else {
         this.setMode(20);
      }

      this.clearFlag(1074790400);
      this.noHurtAnim = false;
   }
}

/**
 * While falling, gravity climbs by 256 per tick from 0 through 512 up to 768, then stays there.
 * While rising and within 4 seconds' worth of frameCounter ticks, holding the matching keys adds
 * 256 of lift per tick, and otherwise half of the gravity is added.
 */
private void updateJumpLift() {
   if(this.velY > 0) {
      this.gravity = this.gravity == 768?768:this.gravity + 256;
   }

   if(this.velY <= 0 && this.frameCounter < 4 * Timer.frameRate()) {
      if(this.action == actionTable[6][1]) {
         if(KeyState.held(1)) {
            this.velY -= 256;
         } else {
            this.velY += this.gravity >> 1;
         }
      } else if(this.action == actionTable[6][3]) {
         // A side jump keeps its lift while the forward diagonal is held, or while forward and up
         // are held together.
         if(KeyState.held(this.diagonalKey(true)) || KeyState.held(this.directionKey(true)) && KeyState.held(1)) {
            this.velY -= 256;
         } else {
            this.velY += this.gravity >> 1;
         }
      }
   }

}

private void tryAirMove() {
   // actionLocked allows one air action per jump. tryLand clears it on landing. Only the
   // primary hero can use these.
   if(KeyState.pressed(1) && this.isPrimaryHero() && !actionLocked) {
      actionLocked = true;
      rollDone = true;
      this.startAction(6, -1, false);
      this.setAction(actionTable[6][6]);
      Actor effect = Actor.spawn(this.resourceId(16399), this.posX, this.posY, true);
      effect.setAction(14);
      // Tutorial step 1 advances to 2 after a straight jump (attackQueued) followed by this air
      // roll.
      if(this.attackQueued && rollDone && TutorialState.step == 1) {
         TutorialState.step = 2;
         this.attackQueued = false;
         rollDone = false;
      }

   } else if(!actionLocked && this.inAir) {
      if(KeyState.pressed(this.diagonalKey(true)) && this.isPrimaryHero()) {
         actionLocked = true;
         this.startAction(6, -1, false);
         this.setAction(actionTable[6][5]);
         Actor effect = Actor.spawn(this.resourceId(16399), this.posX, this.posY, true);
         effect.setAction(14);
      } else if(KeyState.pressed(this.diagonalKey(false)) && this.isPrimaryHero()) {
         actionLocked = true;
         this.startAction(6, -1, false);
         this.setAction(actionTable[6][5]);
         Actor effect = Actor.spawn(this.resourceId(16399), this.posX, this.posY, true);
         effect.setAction(14);
         this.turnAround();
      }

   }
}

public final boolean isPrimaryHero() {
   return this.attrs[37] == 0;
}

/**
 * Actions 83 to 95 are the air attacks, one per heroType as 83 + heroType. A new one cannot start
 * while one is playing.
 */
private boolean tryAirAttack() {
   if(locked) {
      return false;
   } else if((this.action < 83 || this.action > 95) && KeyState.pressed(16384)) {
      GameEngine.noteInput();
      this.clearFlag(1077936128);
      this.setAction(83 + heroType);
      return true;
   } else {
      return false;
   }
}

private void updateAirSteer() {
   int rollAction = actionTable[3][3];
   // Turning is blocked only while actionTable[3][3] plays. Holding forward sets the horizontal
   // speed to facing() times 2048, which is 8 pixels per tick.
   if(KeyState.pressed(this.directionKey(false)) && this.action != rollAction) {
      this.turnAround();
   }

   if(KeyState.pressed(this.directionKey(true)) || KeyState.held(this.directionKey(true))) {
      this.velX = this.facing() * 2048;
   }

}

private void updateAir() {
   int riseAction = actionTable[6][1];
   int fallAction = actionTable[6][2];
   int sideRiseAction = actionTable[6][3];
   int rollAction = actionTable[6][6];
   int sideFallAction = actionTable[6][4];
   int flipAction = actionTable[6][5];
   int hurtAction = actionTable[6][9];
   // tryAirControl returns true only on landing, so every other tick still reaches the action
   // handling below.
   if(this.tryAirControl()) {
      ;
   } else {
      if(this.action == riseAction) {
         if(this.action != actionTable[6][0]) {
            this.inAir = true;
         }

         if(this.velY >= 0) {
            this.clearFlag(1077936128);
            this.setAction(fallAction);
            return;
         }
      } else if(this.action != sideRiseAction && this.action != rollAction && this.action != flipAction) {
         // During an air attack, horizontal motion and gravity are zeroed so the hero hangs in
         // place. When the attack ends, the hero switches to the fall action and finishAction is
         // called.
         if(this.action >= 83 && this.action <= 95) {
            this.gravity = 0;
            this.velX = 0;
            this.accelX = 0;
            if(heroType >= 6 && heroType <= 8) {
               if(this.isAttackFrame()) {
                  this.getBox(2, boxA);
                  Projectile.fire(boxA[0] << 8, boxA[1] << 8, this.currentCode(), this.facing(), this.stats[4]);
               }
            } else {
               this.attackNearby();
            }

            if(this.sprite.hasState(4)) {
               this.clearFlag(1077936128);
               this.setAction(fallAction);
               this.finishAction();
               return;
            }
         } else if(this.action == hurtAction) {
            // In the air-hurt action, horizontal speed is zeroed both before and after
            // applyMovement, so only vertical motion takes effect.
            this.velX = 0;
            this.applyMovement();
            this.velX = 0;
            if(this.sprite.hasState(4)) {
               this.tryFall();
            }

            this.tryLand();
         }
      } else {
         if(this.action != actionTable[6][0]) {
            this.inAir = true;
         }

         if(this.velY >= 0) {
            this.clearFlag(1077936128);
            this.sprite.setState(8);
            this.setAction(sideFallAction);
            return;
         }
      }
   }

}

private boolean tryLand() {
   if(this.onGround) {
      actionLocked = false;
      this.inAir = false;
      // Speed and distance are tested separately. A landing faster than 11776 (46 pixels per tick)
      // enters mode 10, and startAction then uses the drop from fallBase to choose which landing
      // action plays.
      if(this.velY > 11776) {
         this.startAction(10, -1, true);
      } else {
         this.startAction(0, -1, true);
      }

      return true;
   } else {
      return false;
   }
}

private boolean tryAirControl() {
   if(this.inAir) {
      if(this.tryLand()) {
         return true;
      }

      if(!this.tryAirAttack()) {
         this.tryAirMove();
         this.updateAirSteer();
         this.updateJumpLift();
      }

      // Hitting something while rising stops the upward speed at once.
      if(this.velY <= 0 && this.collided) {
         this.velY = 0;
      }
   }

   return false;
}

/**
 * Once the landing animation ends, the back key turns the hero, a held forward key starts walking,
 * and otherwise the hero goes idle.
 */
private void updateLanding() {
   if(this.sprite.hasState(4)) {
      this.tryTurn();
      if(!this.tryWalk()) {
         this.startAction(0, -1, true);
      }
   }

}

private void updateGroundSkill() {
   int releaseAction = 20 + heroType * 5;
   int groundSkillAction = actionTable[12][0];
   // The release window is the first third of the ground skill animation. With 12 frames, frames 0
   // to 4 (12 / 3 = 4).
   if((KeyState.pressed(16384) || KeyState.held(16384)) && !locked && this.sprite.frame <= this.sprite.frameCount(this.action) / 3) {
      GameEngine.noteInput();
      this.setMode(3);
      this.setAction(releaseAction);
      KeyState.clear();
   }

   // Both the release action and the plain ground skill return to idle when their animation ends.
   if((this.action == releaseAction || this.action == groundSkillAction) && this.sprite.hasState(4)) {
      this.startAction(0, -1, true);
   }

}

private void attackNearby() {
   this.getBox(2, boxA);
   // Nothing is checked unless locked is set or the hit box has both width and height. Hits are
   // applied only on attack frames.
   if(locked || boxA[0] != boxA[2] && boxA[1] != boxA[3]) {
      if(!this.isAttackFrame()) {
         ;
      } else {
         for(int index = GameEngine.firstActor; index != -1; index = GameEngine.nextActor[index]) {
            Actor target = GameEngine.actors[index];
            // Breakable targets of kinds 9, 503, 507 and 508 are flagged only while their action
            // is 0. Kinds 503 and 508 also get an effect at the box centre.
            if((ResourceTable.kinds[target.typeId] == 9 || ResourceTable.kinds[target.typeId] == 503 || ResourceTable.kinds[target.typeId] == 507 || ResourceTable.kinds[target.typeId] == 508) && target.action == 0 && this.touches(target)) {
               if(ResourceTable.kinds[target.typeId] == 503 || ResourceTable.kinds[target.typeId] == 508) {
                  // The sum shifted left by 7 is the midpoint converted to fixed point. For
                  // example, x 100 to 120 gives 220 << 7 = 28160, which is 110 << 8.
                  Actor effect = Actor.spawn(this.resourceId(16399), boxA[0] + boxA[2] << 7, boxA[3] + boxA[1] << 7, false);
                  effect.setAction(Geometry.random(0, 6));
               }

               target.setFlag(1074790400);
            }

            // A damageable target must have trait bit 1, positive attrs[0], an expired cooldown
            // and the given flag. takeHitFrom reports a critical hit, which picks spark actions 8
            // to 9 instead of 0 to 6.
            if((ResourceTable.traits[target.typeId] & 1) != 0 && target.attrs[0] > 0 && target.cooldown <= 0 && target.hasFlag(-2147483640) && this.touches(target)) {
               this.setFlag(1073807360);
               this.registerHit();
               target.setFlag(1082130432);
               boolean critical = target.takeHitFrom(this);
               target.getBox(1, boxA);
               Actor spark = null;
               if(this.resourceId(16399) >= 0) {
                  spark = Actor.spawn(this.resourceId(16399), boxA[0] + boxA[2] << 7, boxA[3] + boxA[1] << 7, false);
               }

               if(spark != null) {
                  spark.lifetime = 100;
                  if(!critical) {
                     spark.setAction(Geometry.random(0, 6));
                  } else {
                     spark.setAction(Geometry.random(8, 9));
                  }
               }
            }
         }

      }
   }
}

/**
 * For each actor with trait 32, pushOffset is added to velX only around resolveCollision and then
 * taken away again, so the hero's own velocity is left as it was.
 */
public final void collideNearby() {
   for(int index = GameEngine.firstActor; index != -1; index = GameEngine.nextActor[index]) {
      Actor other;
      if((other = GameEngine.actors[index]).hasTrait(32)) {
         if(this.pushOffset != 0) {
            this.velX += this.pushOffset;
         }

         if(other != this && this.trackPlatform(other)) {
            this.resolveCollision();
         }

         if(this.pushOffset != 0) {
            this.velX -= this.pushOffset;
         }
      }
   }

}

// Tracks the object the hero stands on; false once it no longer overlaps
public final boolean trackPlatform(Actor other) {
   // Returns false only on the tick the hero stops overlapping its tracked platform. Each group of
   // kinds passes its own side mask to collisionSides and accepts its own bits, and any kind not
   // listed returns true.
   int sides;
   switch(ResourceTable.kinds[other.typeId]) {
   case 9:
      if(this.platform == other && this.platform != null) {
         this.platform.getBox(1, boxA);
         this.getBox(1, boxB);
         if(!Geometry.intersects(boxA, boxB)) {
            this.contactSide = 0;
            this.platform = null;
            return false;
         }
      } else if(((sides = this.collisionSides(other, 15)) & 15) != 0) {
         this.contactSide = sides;
         this.platform = other;
         return true;
      }
      break;
   case 99:
   case 107:
   case 400:
      if(this.platform == other && this.platform != null) {
         this.platform.getBox(1, boxA);
         this.getBox(1, boxB);
         if(this.platform == other && !Geometry.intersects(boxA, boxB)) {
            this.contactSide = 0;
            this.platform = null;
            return false;
         }
      } else if(((sides = this.collisionSides(other, 15)) & 12) != 0) {
         this.contactSide = sides;
         this.platform = other;
         return true;
      }
      break;
   case 213:
   case 214:
   case 500:
   case 502:
   case 504:
   case 505:
      if(this.platform == other && this.platform != null) {
         this.platform.getBox(1, boxA);
         this.getBox(1, boxB);
         if(this.platform == other && !Geometry.intersects(boxA, boxB)) {
            this.contactSide = 0;
            this.platform = null;
            return false;
         }
      } else if(((sides = this.collisionSides(other, 2)) & 2) != 0) {
         this.contactSide = sides;
         this.platform = other;
         return true;
      }
      break;
   case 501:
      if(this.platform == other && this.platform != null) {
         this.platform.getBox(1, boxA);
         this.getBox(1, boxB);
         if(!Geometry.intersects(boxA, boxB)) {
            this.contactSide = 0;
            this.platform = null;
            return false;
         }
      } else if(((sides = this.collisionSides(other, 14)) & 15) != 0) {
         this.contactSide = sides;
         this.platform = other;
         return true;
      }
      break;
   default:
      break;
   }
   return true;
}

private boolean isBlocked() {
   return false;
}

/**
 * The base update must succeed before death, levelling, hits, the state handler, movement and
 * camera mode requests run. clampSpecialGauge runs on every tick either way.
 */
public final boolean update() {
   deathTriggered = false;
   World.redraw = true;
   InputState.suspended = false;
   if(this.isBlocked()) {
      return true;
   } else {
      if(super.update()) {
         if(this.killed && this.state != 4) {
            this.startAction(4, -1, true);
            this.setAction(106);
         }

         if(this.checkLevelUp()) {
            GlobalFlags.trigger(GlobalFlags.levelUpStart);
            // recalcStats restores the saved current values of slots 0 and 2, so the refill below
            // is needed to top them up to the new caps in slots 1 and 3.
            this.setLevel(1 + this.attrs[19]);
            GameEngine.hero.recalcStats();
            GlobalFlags.trigger(GlobalFlags.levelUpEnd);
            GameEngine.changeScreen(20);
            GlobalFlags.trigger(21);
            this.stats[35] = 0;
            this.stats[0] = this.stats[1];
            this.stats[2] = this.stats[3];
         }

         // resolveHit runs before the state update so the handler sees a mode change from this
         // tick's hit.
         this.resolveHit();
         this.dispatchState();
         // On screens 2 and 23 the tick stops before movement and returns false.
         if(GameEngine.screen == 2 || GameEngine.screen == 23) {
            return false;
         }

         this.applyMovement();
         if(Camera.modeRequested) {
            this.setMode(Camera.requestedMode);
         }
      }

      this.clampSpecialGauge();
      return true;
   }
}

public final void render(Graphics graphics) {
   if(this.sprite != null) {
      // The overlay is drawn in screen coordinates, 48 pixels above the hero's camera-relative
      // position. The hero sprite, its effect and the dialog bubble are then drawn in world
      // coordinates.
      this.drawOverlay(graphics, (this.posX >> 8) - Camera.offsetX, (this.posY >> 8) - Camera.offsetY - 48);
      this.drawStatus(graphics);
      this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
      this.sprite.draw(graphics, this.suitParts);
      this.drawEffect(graphics);
      this.renderDialog(graphics);
   }
}

public static AnimatedSprite[] ghostSprites;

/**
 * Only applies while quest 15 is between 1 and 99. Holding 10 or more of skill item 4097 raises it
 * to 99, and dropping below 10 while it is at 99 sets it back to 98. Values of 0 and 100 are never
 * changed.
 */
public final void clampSpecialGauge() {
   if(GameProgress.quests[15] > 0 && GameProgress.quests[15] < 100) {
      short count = 0;
      Item item;
      if((item = (Item)this.skillItems.get("4097")) != null) {
         count = item.count();
      }

      if(count >= 10 && GameProgress.quests[15] < 99) {
         GameProgress.quests[15] = 99;
      } else if(count < 10 && GameProgress.quests[15] == 99) {
         GameProgress.quests[15] = 98;
      }

   }
}

public final void renderDialog(Graphics graphics) {
   // Input stays suspended while the bubble is visible. The sprite is created the first time it is
   // needed and is placed at the top-left corner of the hit box. The bubble hides itself once its
   // animation ends.
   if(this.dialogVisible) {
      InputState.suspended = true;
      if(this.dialogSprite == null || this.dialogSprite.model == null) {
         this.dialogSprite = new AnimatedSprite(ResourceTable.sprites[ResourceTable.bubbleIndex], 0, 0, 14);
      }

      this.getBox(2, boxA);
      this.dialogSprite.setPosition(boxA[0], boxA[1]);
      this.dialogSprite.transform = 1;
      this.dialogSprite.draw(graphics, null);
      this.dialogSprite.advance();
      if(this.dialogSprite.hasState(4)) {
         this.dialogSprite.setState(4);
         this.dialogVisible = false;
      }
   }
}

/**
 * Tries the standing pose and pushes the standing box to test it. If that collides, the hero stays
 * crouched in mode 19, and otherwise mode 14 plays the stand-up action.
 */
private void startStandUp() {
   this.setAction(actionTable[0][0]);
   this.getBox(1, boxA);
   this.pushTo(boxA, this.facing(), 0);
   if(this.collided) {
      this.startAction(19, -1, true);
   } else {
      this.startAction(14, -1, true);
   }

}

public final boolean addGold(int amount) {
   // The gold is added to the engine's current hero, not to this instance.
   GameEngine.hero.gold += amount;
   return true;
}

/**
 * Fails when the hero's level in attrs[19] is below the item's attribute 2. Item slots 0 to 4 map
 * to attrs 20 to 24. A weapon also records its type in attrs[34], mapping types 0, 1 and 2 to 0, 2
 * and 1.
 */
public final boolean equipItem(int equipId) {
   Item item = (Item)this.equipItems.get(String.valueOf(equipId));
   if(this.attrs[19] < item.attr(2)) {
      System.out.println("putOnEquip()->equipID=" + equipId + ", heroLevel=" + this.attrs[19] + ", equipLevel=" + item.attr(2) + ",等级不够！无法穿");
      return false;
   } else {
      int slot = -1;
      short kind;
      switch(item.slot()) {
      case 0:
         slot = 20;
         if((kind = item.weaponType()) == 0) {
            this.attrs[34] = 0;
         } else if(kind == 1) {
            this.attrs[34] = 2;
         } else if(kind == 2) {
            this.attrs[34] = 1;
         }
         break;
      case 1:
         slot = 21;
         break;
      case 2:
         slot = 22;
         break;
      case 3:
         slot = 23;
         break;
      case 4:
         slot = 24;
      }

      if(this.attrs[slot] != -1) {
         this.unequipItem(this.attrs[slot]);
      }

      this.attrs[slot] = (short)equipId;
      short[] bonuses = item.bonuses();

      for(int i = 0; i < bonuses.length; ++i) {
         if(bonuses[i] != 0) {
            this.attrs[i] += bonuses[i];
         }
      }

      this.refreshAttributes();
      String suit;
      if(slot == 20 && (suit = item.suitCode()) != null && suit.length() > 0) {
         // The suit code packs two part indices as first * 1000 + second
         int code = Integer.parseInt(suit);
         // For example, the code 12034 gives first 12 and second 34.
         int first = code / 1000;
         int second = code - first * 1000;

         // The primary hero draws most weapons with parts 5 and 6, but the two named guns use part
         // 4 only. The other hero uses parts 3 and 4.
         if(this.attrs[37] == 0) {
            if(!item.name().equals("双管枪") && !item.name().equals("狙击枪")) {
               this.setSuitPart(5, first, 0);
               this.setSuitPart(6, second, 0);
            } else {
               this.setSuitPart(4, first, 0);
            }
         } else {
            this.setSuitPart(3, first, 0);
            this.setSuitPart(4, second, 0);
         }
      }

      return true;
   }
}

public final boolean equipByItem(Item item) {
   return item == null?false:this.equipItem(item.id());
}

public final boolean isSuitPart(Item item) {
   // Compares the item's data[1] with the suit group of the current hero's set, which is column 0
   // of heroSets for attrs[37].
   short kind = item.data[1];
   short group = GameData.heroSets[this.attrs[37]][0];

   for(int i = 0; i < GameData.suitGroups[group].length; ++i) {
      if(kind == GameData.suitGroups[group][i]) {
         return true;
      }
   }

   return false;
}

public final boolean isEquipped(Item item) {
   // Only slots 20, 21 and 24 and the other hero's stored weapon are compared.
   return item.id() == this.attrs[20] || item.id() == this.attrs[21] || item.id() == this.attrs[24] || item.id() == EquipSlots.otherWeapon;
}

/**
 * Reverses equipItem by clearing the slot to -1 and subtracting each non-zero bonus. A weapon also
 * resets every suit part that equipItem could have set for this hero.
 */
public final boolean unequipItem(int equipId) {
   Item item;
   if((item = (Item)this.equipItems.get(String.valueOf(equipId))) == null) {
      return false;
   } else {
      int slot = -1;
      switch(item.slot()) {
      case 0:
         slot = 20;
         break;
      case 1:
         slot = 21;
         break;
      case 2:
         slot = 22;
         break;
      case 3:
         slot = 23;
         break;
      case 4:
         slot = 24;
      }

      this.attrs[slot] = -1;
      short[] bonuses = item.bonuses();

      for(int i = 0; i < bonuses.length; ++i) {
         if(bonuses[i] != 0) {
            this.attrs[i] -= bonuses[i];
         }
      }

      this.refreshAttributes();
      if(slot == 20) {
         if(this.attrs[37] == 0) {
            this.setSuitPart(5, 0, 0);
            this.setSuitPart(6, 0, 0);
            this.setSuitPart(4, 0, 0);
         } else {
            this.setSuitPart(3, 0, 0);
            this.setSuitPart(4, 0, 0);
         }
      }

      return true;
   }
}

public final boolean unequipByItem(Item item) {
   return item == null?false:this.unequipItem(item.id());
}

/**
 * Source 1 searches items, source 0 searches materials, and any other source gives 0. The result
 * is the count of the last matching entry, not a sum.
 */
public final int countItems(int itemId, int source) {
   int count = 0;
   InventoryEntry entry;
   int i;
   if(source == 1) {
      for(i = 0; i < Inventory.items.size(); ++i) {
         if((entry = (InventoryEntry)Inventory.items.elementAt(i)).itemId == itemId) {
            count = entry.count;
         }
      }
   } else if(source == 0) {
      for(i = 0; i < Inventory.materials.size(); ++i) {
         if((entry = (InventoryEntry)Inventory.materials.elementAt(i)).itemId == itemId) {
            count = entry.count;
         }
      }
   }

   return count;
}

// Maps touch positions to the matching key presses
public final void handleTouch(int screenX, int screenY) {
   if(GameEngine.screen == 4) {
      // Rectangles are given as x1, y1, x2, y2 along the bottom strip of the 240 by 320 screen.
      // The first three buttons return right away.
      if(Geometry.contains(screenX, screenY, new short[]{0, 300, 26, 320})) {
         this.game.keyPressed(6);
         return;
      }

      if(Geometry.contains(screenX, screenY, new short[]{200, 300, 240, 320})) {
         this.game.keyPressed(7);
         return;
      }

      if(Geometry.contains(screenX, screenY, new short[]{115, 294, 140, 320})) {
         this.game.keyPressed(48);
         return;
      }

      if(Geometry.contains(screenX, screenY, new short[]{88, 290, 112, 320})) {
         // Tapping this button fires the charged shot at once, for the same cost and in the same
         // states as tryCharge (idle or walking, not locked), with no charging period.
         if(locked || this.state != 0 && this.state != 2) {
            return;
         }

         int cost = 30 + (Inventory.skills[0].level - 1) * 2;
         if(this.stats[2] < cost) {
            this.showMessage(0, "魔力不足", (byte)0);
            return;
         }

         this.setMode(13);
         this.setAction(22 + heroType * 5);
         this.stats[2] -= cost;
         return;
      }

      // These three buttons do not return, so the same tap also goes on to the position mapping
      // below.
      if(Geometry.contains(screenX, screenY, new short[]{146, 295, 168, 320})) {
         this.game.keyPressed(55);
      } else if(Geometry.contains(screenX, screenY, new short[]{55, 299, 80, 320})) {
         this.game.keyPressed(35);
      } else if(Geometry.contains(screenX, screenY, new short[]{30, 299, 54, 320})) {
         this.game.keyPressed(42);
      }

      // The tap is compared with the hero's body box in world coordinates. Inside the box sends 5.
      // Level with it sends 4 or 3 by side, within 10 pixels of its columns sends 50 above or 56
      // below, and above diagonally sends 51 or 49. Taps at x 20 or less go to none of the side or
      // diagonal cases.
      int worldX = screenX + Camera.offsetX;
      int worldY = screenY + Camera.offsetY;
      this.getBox(1, boxA);
      int centerX = (boxA[0] + boxA[2]) / 2;
      int centerY = (boxA[1] + boxA[3]) / 2;
      if(Geometry.containsPoint(boxA, worldX, worldY)) {
         this.game.keyPressed(5);
      } else if(worldY > boxA[1] && worldY < boxA[3] && worldX > 20) {
         this.game.keyPressed(worldX > centerX?4:3);
      } else if(worldX > boxA[0] - 10 && worldX < boxA[2] + 10 && worldX > 20) {
         this.game.keyPressed(worldY < centerY?50:56);
      } else if(worldX > centerX && worldX > 20 && worldY < centerY) {
         this.game.keyPressed(51);
      } else if(worldX < centerX && worldX > 20 && worldY < centerY) {
         this.game.keyPressed(49);
      }

   } else if(GameEngine.screen != 18) {
      this.game.keyPressed(5);
   }
}

/**
 * The suitParts array is loaded from the sprite model when it is missing. Each part packs high
 * into the upper byte and the low byte of low. For example, high 12 and low 0 give 3072.
 */
public final void setSuitPart(int index, int high, int low) {
   if(this.suitParts == null && this.spriteId != -1) {
      this.suitParts = this.sprite.model.suitInfo();
   }

   if(this.suitParts == null) {
      if(DebugLog.enabled) {
         System.out.println("setSuit() -> suitInfo = null!!");
      }

   } else {
      this.suitParts[index] = (short)(high << 8 | low & 255);
   }
}

public final void initGhosts() {
   ghostSprites[0] = new AnimatedSprite(ResourceTable.sprites[this.spriteId], this.posX >> 8, this.posY >> 8);
   ghostSprites[1] = new AnimatedSprite(ResourceTable.sprites[this.spriteId], this.posX >> 8, this.posY >> 8);
}

/**
 * The older ghost in slot 0 is reused as the snapshot of the current frame, position and
 * transform, and then moved to slot 1, so slot 0 always holds the older of the two.
 */
public final void rotateGhosts() {
   this.trailSprite = ghostSprites[0];
   ghostSprites[0] = ghostSprites[1];
   this.trailSprite.setAnimation(this.action);
   this.trailSprite.frame = this.sprite.frame;
   this.trailSprite.setPosition(this.posX >> 8, this.posY >> 8);
   this.trailSprite.transform = this.sprite.transform;
   ghostSprites[1] = this.trailSprite;
}

}
