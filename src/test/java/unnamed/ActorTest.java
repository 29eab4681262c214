/*
 * JUnit tests of movement and combat on the map each test starts from, driven through Play.
 * Positions are in 1/256 px, hence the >> 8, and place() takes whole pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ActorTest extends Play {
   /**
    * Keys -3 and -4 map to bits 4 and 8 in KeyState.bitOf. At 50 ms a tick, 20 ticks is one
    * second, enough to reach the wall and then the crate.
    */
   @Test
   public void walkingStopsAtTheWallAndTheCrate() {
      hold(-3, 20);
      assertEquals(16 + 6, hero().posX >> 8);
      place(hero(), 150, 192);
      hold(-4, 20);
      assertEquals(200 - 8 - 6, hero().posX >> 8);
   }

   @Test
   public void aJumpRisesWhileHeldAndLands() {
      int top = 192;
      // keyPressed is called directly, not through hold, so the peak can be sampled every tick
      // while the key stays down.
      engine.keyPressed(50);
      for (int i = 0; i < 30; ++i) {
         tick(1);
         top = Math.min(top, hero().posY >> 8);
      }
      engine.keyReleased(50);
      // The hero must rise more than 48 px above 192, the floor it starts on.
      assertTrue(top < 192 - 48);
      tick(20);
      assertEquals(192, hero().posY >> 8);
      assertEquals(0, hero().state);
   }

   @Test
   public void aLongFallLandsHard() {
      // `hard |=` keeps the result once seen, because the landing state lasts only a few ticks.
      place(hero(), 380, 192);
      boolean hard = false;
      for (int i = 0; i < 60; ++i) {
         tick(1);
         hard |= hero().state == 10 && hero().action == ActionCodes.actionTable[10][1];
      }
      assertTrue(hard);
      assertEquals(608, hero().posY >> 8);
   }

   @Test
   public void crouchedDownKeyDropsThroughTheLedge() {
      // After 5 ticks the hero rests at 144 px, on tile 17, which World holds from above only.
      place(hero(), 120, 140);
      tick(5);
      assertEquals(144, hero().posY >> 8);
      hold(56, 10);
      assertEquals(144, hero().posY >> 8);
      // A second press is needed: holding gives only held(), while pressed() sees just keys
      // pressed since the last tick.
      hold(56, 1);
      tick(20);
      assertEquals(192, hero().posY >> 8);
   }

   @Test
   public void aMeleeChainHurtsTheTargetAndAKillLevelsUp() {
      Actor target = actorOfType(3);
      place(hero(), 248, 192);
      int highest = 0;
      // Each one-tick hold is a fresh press, and the loop stops as soon as the screen leaves 4.
      for (int i = 0; i < 60 && GameEngine.screen == 4; ++i) {
         hold(53, 1);
         highest = Math.max(highest, hero().action);
      }
      assertEquals(20, highest);
      assertTrue(target.killed);
      // Passes if no type 3 actor is left or if a different one now comes first.
      assertNotSame(target, actorOfType(3));
      assertEquals(20, GameEngine.screen);
      assertEquals(2, hero().attrs[19]);
   }

   @Test
   public void aHitBreaksTheCrate() {
      place(hero(), 180, 192);
      hold(53, 1);
      tick(20);
      assertNull(actorOfType(4));
   }

   @Test
   public void thePlatformCarriesTheHeroStandingOnIt() {
      // offset is the hero's distance from the platform in 1/256 px; it must stay the same while
      // the platform moves.
      Actor platform = actorOfType(5);
      place(hero(), platform.posX >> 8, 590);
      tick(10);
      assertSame(platform, hero().platform);
      int offset = hero().posX - platform.posX;
      tick(20);
      assertEquals(608, hero().posY >> 8);
      assertEquals(offset, hero().posX - platform.posX);
   }

   @Test
   public void theChargedShotCostsMpOrIsRefused() {
      // 16 ticks of key 57 (bit 512) leave MP at 30; at 20 MP the shot is refused and MP is left
      // unchanged.
      hold(57, 16);
      assertEquals(13, hero().state);
      assertEquals(30, hero().stats[2]);
      tick(20);
      hero().stats[2] = 20;
      hold(57, 16);
      assertEquals(0, hero().state);
      assertEquals(20, hero().stats[2]);
      assertEquals("魔力不足", hero().message);
   }

   @Test
   public void aGunnersShotHurtsTheTarget() {
      // Set before any tick, so this gunner hero fires Projectiles, which are type 6 actors.
      Hero.heroType = 6;
      Actor target = actorOfType(3);
      place(hero(), 150, 192);
      hold(53, 1);
      tick(6);
      assertTrue(actorOfType(6) instanceof Projectile);
      tick(30);
      // Each shot takes the hero's attack, 10; the chain may fire a second one.
      assertTrue(target.attrs[0] < 40 && target.attrs[0] % 10 == 0);
      assertNull(actorOfType(6));
   }

   @Test
   public void theHeroDiesAndTheGameStartsAgain() {
      Hero first = hero();
      place(first, 262, 192);
      first.stats[0] = 1;
      tick(20);
      assertEquals(4, first.state);
      // The shot button does not bring the dead hero back.
      engine.pointerPressed(100, 300);
      tick(1);
      assertEquals(4, first.state);
      tick(20);
      // After death, a new Hero replaces the old one at 40 px. The second placement must kill it
      // as well, since another new hero follows.
      assertNotSame(first, hero());
      assertEquals(40, hero().posX >> 8);
      Hero second = hero();
      place(second, 200, 700);
      tick(30);
      assertNotSame(second, hero());
   }
}
