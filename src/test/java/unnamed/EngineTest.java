/*
 * JUnit tests of how input reaches the engine, of the debug views, of the level-up screen, of
 * switching heroes and of the tutorial.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EngineTest extends Play {
   @Test
   public void aKeyPressReachesTheHero() {
      int x = hero().posX;
      hold(-4, 10);
      assertEquals(2, hero().state);
      // 20 << 8 is 20 px in the hero's 1/256 px units.
      assertTrue(hero().posX > x + (20 << 8));
      tick(12);
      assertEquals(0, hero().state);
   }

   @Test
   public void aTouchOnTheBottomStripBecomesItsKey() {
      // Pressing and releasing before the tick still counts: release clears only down, and read()
      // passes on the gathered press.
      engine.pointerPressed(150, 310);
      engine.pointerReleased(150, 310);
      tick(1);
      assertEquals(12, hero().state);
   }

   @Test
   public void debugKeysToggleTheirViewsAndReset() {
      // bitOf gives no bit for 13, 12 or 15, so these keys reach the engine only as KeyState.code.
      hold(-13, 1);
      hold(-12, 1);
      assertTrue(Options.showBoxes && Options.showGrid);
      // Paints once with both views on, so their drawing code runs.
      engine.paint(Image.createImage(240, 320).getGraphics());
      hold(-15, 1);
      assertFalse(Options.showBoxes || Options.showGrid);
   }

   @Test
   public void levelUpShowsScreen20UntilKey5() {
      // Setting stats[35] to 30 is enough for one tick to raise the level to 2 and refill HP.
      hero().stats[35] = 30;
      tick(1);
      assertEquals(20, GameEngine.screen);
      assertEquals(2, hero().attrs[19]);
      assertEquals(hero().stats[1], hero().stats[0]);
      engine.paint(Image.createImage(240, 320).getGraphics());
      // Five ticks with no key do not leave screen 20.
      tick(5);
      assertEquals(20, GameEngine.screen);
      hold(53, 1);
      assertEquals(4, GameEngine.screen);
   }

   @Test
   public void key0SwitchesTheHeroesAndBack() {
      hold(48, 1);
      tick(30);
      assertEquals(1, hero().attrs[37]);
      assertEquals("双管枪", hero().equipped[0].name());
      assertEquals(0, hero().state);
      hold(48, 1);
      tick(30);
      assertEquals(0, hero().attrs[37]);
      assertEquals("木剑", hero().equipped[0].name());
   }

   @Test
   public void noSwitchWhereTheMapForbidsIt() {
      // At (60, 608) the hero is in screen column 0, row 608 / 320 = 1, whose flag lacks the bit
      // that allows switching.
      place(hero(), 60, 608);
      tick(3);
      hold(48, 1);
      tick(30);
      assertEquals(0, hero().attrs[37]);
      assertEquals("不能在此切换主角", hero().message);
   }

   @Test
   public void walkingBothWaysIsTheFirstTutorialStep() {
      TutorialState.step = 0;
      hold(-4, 3);
      tick(3);
      hold(-3, 1);
      hold(-3, 3);
      assertEquals(1, TutorialState.step);
   }
}
