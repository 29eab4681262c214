package unnamed;

import game.CMIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts game.CMIDlet in MicroEmulator's headless device once a JVM, stops its loop and drives
 * the ticks itself, from a new game each test.
 */
public abstract class Play {
   static GameEngine engine;

   @BeforeClass
   public static void startMidlet() {
      if (CMIDlet.engine == null) {
         Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "game.CMIDlet"});
      }
      engine = CMIDlet.engine;
      engine.stop();
   }

   @Before
   public void newGame() {
      Hero.heroType = 0;
      engine.newGame();
      tick(2);
   }

   static Hero hero() {
      return GameEngine.hero;
   }

   static void tick(int ticks) {
      for (int i = 0; i < ticks; ++i) {
         engine.step();
      }
   }

   static void hold(int keyCode, int ticks) {
      engine.keyPressed(keyCode);
      tick(ticks);
      engine.keyReleased(keyCode);
   }

   static void place(Actor actor, int x, int y) {
      actor.posX = x << 8;
      actor.posY = y << 8;
   }

   // The live actor of that type that came first in the map (the list holds the newest first).
   static Actor actorOfType(int type) {
      Actor found = null;
      for (int index = GameEngine.firstActor; index != -1; index = GameEngine.nextActor[index]) {
         if (GameEngine.actors[index].typeId == type) {
            found = GameEngine.actors[index];
         }
      }
      return found;
   }
}
