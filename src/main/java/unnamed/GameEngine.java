package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and loop. Each tick on screen 4 (play) it reads the keys, updates the hero and
 * the other live actors, lets the platforms push and carry the hero and keeps the camera on it.
 * Screen 20 is the level-up notice, left with key 5.
 */
public final class GameEngine extends Canvas implements Runnable {
   public static Hero hero;
   public static Trap trap;
   // 1: a map whose screens are all prepared at the start instead of paged as the hero goes.
   public static int mapMode;
   public static int screen = 4;
   // The live actors: a list of slots from firstActor through nextActor, -1 ends it.
   public static Actor[] actors = new Actor[128];
   public static int firstActor = -1;
   public static int[] nextActor = new int[128];
   public static long lastInput;
   private volatile boolean running;

   public GameEngine() {
      this.setFullScreenMode(true);
   }

   public static void noteInput() {
      lastInput = System.currentTimeMillis();
   }

   /**
    * Whether the map's flags for the screen the hero is in have the flag (1: the heroes may switch).
    */
   public static boolean canSwitchHero(byte flag) {
      return (World.current.screenFlags[(hero.posY >> 8) / 320 * World.current.columns() + (hero.posX >> 8) / 240] & flag) != 0;
   }

   public static void changeScreen(int next) {
      screen = next;
      World.redraw = true;
   }

   /**
    * A new game on the map: the hero at its start at level 1, the map's actors and switches.
    */
   public synchronized void newGame() {
      World.current = new World("map.txt");
      mapMode = World.current.mode;
      actors = new Actor[actors.length];
      firstActor = -1;
      trap = null;
      GameProgress.switches = new int[GameProgress.switches.length];
      GameProgress.quests = new int[GameProgress.quests.length];
      Inventory.reset();
      EquipSlots.reset();
      hero = new Hero();
      hero.resetState();
      hero.posX = World.current.startX << 8;
      hero.posY = World.current.startY << 8;
      hero.begin();
      World.current.populate();
      TileRenderer.reset();
      if (mapMode == 1) {
         TileRenderer.loadScreen(0, 0);
      }
      Camera.follow(hero);
      changeScreen(4);
   }

   public void start() {
      if (!this.running) {
         this.running = true;
         new Thread(this).start();
      }
   }

   /**
    * The loop ends after its current tick.
    */
   public void stop() {
      this.running = false;
   }

   public void run() {
      while (this.running) {
         long start = System.currentTimeMillis();
         this.step();
         if (World.redraw) {
            World.redraw = false;
            this.repaint();
            this.serviceRepaints();
         }
         try {
            Thread.sleep(Math.max(1, Timer.PERIOD - (System.currentTimeMillis() - start)));
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * One tick of the game.
    */
   public synchronized void step() {
      KeyState.read();
      if (screen == 20) {
         if (KeyState.pressed(16384)) {
            changeScreen(4);
         }
      } else if (screen == 4) {
         hero.update();
         if (Hero.deathTriggered) {
            this.newGame();
            return;
         }
         for (int index = firstActor, before = -1; index != -1; index = nextActor[index]) {
            if (actors[index].update()) {
               before = index;
            } else if (before == -1) {
               actors[index] = null;
               firstActor = nextActor[index];
            } else {
               actors[index] = null;
               nextActor[before] = nextActor[index];
            }
         }
         hero.collideNearby();
         Camera.follow(hero);
      }
   }

   public void keyPressed(int keyCode) {
      if (!InputState.suspended) {
         noteInput();
         KeyState.press(keyCode);
      }
   }

   protected void keyReleased(int keyCode) {
      KeyState.release(keyCode);
   }

   protected synchronized void pointerPressed(int x, int y) {
      hero.handleTouch(x, y);
   }

   // A touch holds its keys until the finger leaves.
   protected void pointerReleased(int x, int y) {
      KeyState.release(0);
   }

   // The body box in green and the attack box in red.
   private static void drawBoxes(Graphics g, Actor actor) {
      for (int kind = 1; kind <= 2; ++kind) {
         actor.getBox(kind, Actor.boxB);
         g.setColor(kind == 1 ? 0x40FF40 : 0xFF4040);
         g.drawRect(Actor.boxB[0] - Camera.offsetX, Actor.boxB[1] - Camera.offsetY, Actor.boxB[2] - Actor.boxB[0], Actor.boxB[3] - Actor.boxB[1]);
      }
   }

   protected synchronized void paint(Graphics g) {
      g.setColor(0x182838);
      g.fillRect(0, 0, 240, 320);
      TileRenderer.paint(g);
      for (int index = firstActor; index != -1; index = nextActor[index]) {
         actors[index].render(g);
      }
      hero.render(g);
      g.setColor(0x808080);
      for (int i = 0; Options.showGrid && i < 20; ++i) {
         g.drawLine(i * 16 - Camera.offsetX % 16, 0, i * 16 - Camera.offsetX % 16, 320);
         g.drawLine(0, i * 16 - Camera.offsetY % 16, 240, i * 16 - Camera.offsetY % 16);
      }
      if (Options.showBoxes) {
         for (int index = firstActor; index != -1; index = nextActor[index]) {
            drawBoxes(g, actors[index]);
         }
         drawBoxes(g, hero);
      }
      if (Options.showInfo) {
         g.setColor(0xFFFF80);
         g.drawString("mode " + hero.state + " act " + hero.action + " (" + (hero.posX >> 8) + "," + (hero.posY >> 8) + ") exp " + hero.stats[35] + " 教程 " + TutorialState.step, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
      }
      if (screen == 20) {
         g.setColor(0x000000);
         g.fillRect(40, 120, 160, 60);
         g.setColor(0xFFFF80);
         g.drawRect(40, 120, 160, 60);
         g.drawString("升级！等级 " + hero.attrs[19], 120, 130, Graphics.TOP | Graphics.HCENTER);
         g.drawString("按 5 继续", 120, 155, Graphics.TOP | Graphics.HCENTER);
      }
   }
}
