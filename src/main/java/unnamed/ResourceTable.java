/*
 * Reads the two data files once, when the class is first used, into shared static tables. In
 * sprites.txt, a "bubble" row sets bubbleIndex, a "sprite" row starts a new SpriteModel, and any
 * other row adds actions to the model opened last. In types.txt, row i becomes type i, and its
 * kind and traits columns are also copied into their own arrays. read() splits a file into rows of
 * words, and num() and numbers() turn those words into shorts.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The sprite models and the actor types, read from /data/sprites.txt and /data/types.txt.
 */
public final class ResourceTable {
   public static SpriteModel[] sprites;
   // One row a type: the columns are named in types.txt.
   public static short[][] types;
   public static short[] kinds;
   public static short[] traits;
   public static int bubbleIndex;

   static {
      Vector rows = read("sprites.txt");
      Vector models = new Vector();
      for (int i = 0; i < rows.size(); ++i) {
         String[] row = (String[])rows.elementAt(i);
         if (row[0].equals("bubble")) {
            bubbleIndex = num(row, 1);
         } else if (row[0].equals("sprite")) {
            // numbers(row, 1, 8) always gives 7 values, with 0 for any column past the row's end.
            models.addElement(new SpriteModel(numbers(row, 1, 8)));
         } else {
            ((SpriteModel)models.lastElement()).define(numbers(row, 0, row.length));
         }
      }
      sprites = new SpriteModel[models.size()];
      models.copyInto(sprites);

      rows = read("types.txt");
      types = new short[rows.size()][];
      kinds = new short[rows.size()];
      traits = new short[rows.size()];
      // Types are numbered by row order, so inserting a row in types.txt renumbers every type
      // after it.
      for (int i = 0; i < types.length; ++i) {
         types[i] = numbers((String[])rows.elementAt(i), 0, ((String[])rows.elementAt(i)).length);
         kinds[i] = types[i][Actor.KIND];
         traits[i] = types[i][Actor.TRAITS];
      }
   }

   /**
    * The rows of a data file under /data: the words of each line, without blank lines and
    * # comments.
    */
   public static Vector read(String file) {
      Vector rows = new Vector();
      try {
         InputStream in = ResourceTable.class.getResourceAsStream("/data/" + file);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // The whole file is buffered before decoding so that a multibyte UTF-8 character is never
         // split.
         for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
         }
         in.close();
         // The added newline ends a last line that has no newline of its own, so that line still
         // becomes a row.
         String text = new String(bytes.toByteArray(), "UTF-8") + "\n";
         Vector words = new Vector();
         int start = -1;
         boolean comment = false;
         for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Once a '#' is seen, it and everything after it on that line count as space.
            boolean space = c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '#' || comment;
            if (space && start >= 0) {
               words.addElement(text.substring(start, i));
               start = -1;
            } else if (!space && start < 0) {
               start = i;
            }
            // The comment flag is set only after the space test, and only a newline clears it.
            comment = c != '\n' && (comment || c == '#');
            // A newline counts as space, so the line's last word was added just above, before the
            // row is built. A line of only spaces or a comment adds no row.
            if (c == '\n' && words.size() > 0) {
               String[] row = new String[words.size()];
               words.copyInto(row);
               rows.addElement(row);
               words.removeAllElements();
            }
         }
      } catch (IOException e) {
         throw new RuntimeException("cannot read /data/" + file);
      }
      return rows;
   }

   /**
    * The number in column i of a row, 0 past its end.
    */
   public static short num(String[] row, int i) {
      // Short.parseShort throws NumberFormatException on a word that is not a number or does not
      // fit in a short.
      return i < row.length ? Short.parseShort(row[i]) : 0;
   }

   public static short[] numbers(String[] row, int from, int to) {
      // Needs to >= from; to = from gives an empty array.
      short[] values = new short[to - from];
      for (int i = from; i < to; ++i) {
         values[i - from] = num(row, i);
      }
      return values;
   }
}
