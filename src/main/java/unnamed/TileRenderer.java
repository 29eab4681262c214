package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the map a 240 x 320 screen at a time into images kept for the screen the hero is in and
 * its neighbours. The tile art is missing: tiles are plain blocks, and tile 17 a bar.
 */
public final class TileRenderer {
   private static Image[] screens = new Image[0];
   private static int columns;

   static void reset() {
      columns = World.current.columns();
      screens = new Image[columns * ((World.current.height * 16 + 319) / 320)];
   }

   /**
    * Prepares that screen and its neighbours and drops the others.
    */
   public static void loadScreen(int sx, int sy) {
      for (int i = 0; i < screens.length; ++i) {
         int x = i % columns;
         int y = i / columns;
         if (Math.abs(x - sx) > 1 || Math.abs(y - sy) > 1) {
            screens[i] = null;
         } else if (screens[i] == null) {
            screens[i] = Image.createImage(240, 320);
            Graphics g = screens[i].getGraphics();
            g.setColor(0x182838);
            g.fillRect(0, 0, 240, 320);
            for (int ty = 0; ty < 20; ++ty) {
               for (int tx = 0; tx < 15; ++tx) {
                  int tile = World.current.tileAt(x * 15 + tx, y * 20 + ty);
                  if (tile != 0) {
                     g.setColor(tile == 17 ? 0xC0A060 : 0x705030 + tile * 0x0A0A0A);
                     g.fillRect(tx * 16, ty * 16, 16, tile == 17 ? 4 : 16);
                  }
               }
            }
         }
      }
   }

   static void paint(Graphics g) {
      for (int i = 0; i < screens.length; ++i) {
         if (screens[i] != null) {
            g.drawImage(screens[i], i % columns * 240 - Camera.offsetX, i / columns * 320 - Camera.offsetY, Graphics.TOP | Graphics.LEFT);
         }
      }
   }
}
