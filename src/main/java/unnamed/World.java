package unnamed;

import java.util.Vector;

/**
 * The map: tiles of 16 px (17 holds from above only), the hero's start, the map's mode, a flag a
 * screen (bit 1: the heroes may switch there), the starting switches and the actors, from a data
 * file under /data.
 */
public final class World {
   public static World current;
   // Set when the display needs painting again.
   public static boolean redraw = true;
   public int width, height, startX, startY, mode;
   public short[] screenFlags;
   private short[][] tiles;
   private Vector rows;

   public World(String file) {
      this.rows = ResourceTable.read(file);
      Vector tileRows = new Vector();
      for (int i = 0; i < this.rows.size(); ++i) {
         String[] row = (String[])this.rows.elementAt(i);
         if (row[0].equals("size")) {
            this.width = ResourceTable.num(row, 1);
            this.height = ResourceTable.num(row, 2);
         } else if (row[0].equals("start")) {
            this.startX = ResourceTable.num(row, 1);
            this.startY = ResourceTable.num(row, 2);
         } else if (row[0].equals("mode")) {
            this.mode = ResourceTable.num(row, 1);
         } else if (row[0].equals("screens")) {
            this.screenFlags = ResourceTable.numbers(row, 1, row.length);
         } else if (row[0].equals("tiles")) {
            tileRows.addElement(ResourceTable.numbers(row, 1, row.length));
         }
      }
      this.tiles = new short[tileRows.size()][];
      tileRows.copyInto(this.tiles);
   }

   /**
    * The tile at a tile position; 0 (empty) outside the map.
    */
   public int tileAt(int tx, int ty) {
      return tx < 0 || ty < 0 || ty >= this.tiles.length || tx >= this.tiles[ty].length ? 0 : this.tiles[ty][tx];
   }

   /**
    * How many 240 px screens wide the map is; screens are counted row by row.
    */
   public int columns() {
      return (this.width * 16 + 239) / 240;
   }

   /**
    * Sets the map's starting switches and puts its actors in the world.
    */
   void populate() {
      for (int i = 0; i < this.rows.size(); ++i) {
         String[] row = (String[])this.rows.elementAt(i);
         if (row[0].equals("switch")) {
            GameProgress.switches[ResourceTable.num(row, 1)] = ResourceTable.num(row, 2);
         } else if (row[0].equals("actor")) {
            Actor.spawn(ResourceTable.num(row, 1), ResourceTable.num(row, 2) << 8, ResourceTable.num(row, 3) << 8, false);
         }
      }
   }
}
