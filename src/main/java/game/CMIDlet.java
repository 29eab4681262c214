/*
 * Starts the game: the first start builds the engine and a new game, and each start shows its
 * canvas and runs its loop, which pausing or ending stops.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;
import unnamed.Options;

/**
 * The MIDlet that the phone starts.
 */
public class CMIDlet extends MIDlet {
   public static GameEngine engine;

   protected void startApp() {
      // The engine is static, so a start after a pause resumes the same game instead of starting a
      // new one.
      if (engine == null) {
         Options.display = Display.getDisplay(this);
         engine = new GameEngine();
         engine.newGame();
      }
      Display.getDisplay(this).setCurrent(engine);
      engine.start();
   }

   protected void pauseApp() {
      engine.stop();
   }

   protected void destroyApp(boolean unconditional) {
      engine.stop();
   }
}
