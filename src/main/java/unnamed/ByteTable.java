/*
 * Loads a frame from the resource named prefix, id and ".fr", loading its image first and then its
 * data from that stream. It also offers bounds-checked reads of the inherited widths and heights
 * arrays, and drawing calls that pass through to the base paint. load returns null when the
 * resource is absent or any step throws, and its finally block hands the stream to
 * Util.closeQuietly on every path, even when the stream is still null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class ByteTable extends Frame {
   private ByteTable(short id) {
      super(id);
   }

   public static ByteTable load(String prefix, short id) {
      DataInputStream stream = null;

      ByteTable table;
      try {
         InputStream input;
         if((input = GameUtil.getResourceStream((new StringBuffer()).append(prefix).append(id).append(".fr").toString())) == null) {
            table = null;
            return table;
         }

         stream = new DataInputStream(input);
         ByteTable loaded;
         (loaded = new ByteTable(id)).loadImage(prefix, id);
         loaded.readData(stream, true);
         table = loaded;
      } catch (Exception e) {
         table = null;
         return table;
      } finally {
         Util.closeQuietly(stream);
      }

      return table;
   }

   /**
    * Returns widths[index], or 0 when the array is null or index falls outside it, so callers
    * never need their own range check.
    */
   public final int isAltMode(int index) {
      if(this.widths == null) {
         return 0;
      } else if(index >= 0 && index < this.widths.length) {
         return this.widths[index];
      } else {
         return 0;
      }
   }

   public final int getCountAt(int index) {
      if(this.heights == null) {
         return 0;
      } else if(index >= 0 && index < this.heights.length) {
         return this.heights[index];
      } else {
         return 0;
      }
   }

   /**
    * The transform is narrowed to a byte and passed through GameUtil.flipTransform before
    * painting.
    */
   public final void drawScaled(Graphics graphics, int frame, int x, int y, int transform, int anchor) {
      super.paint(graphics, frame, x, y, false, GameUtil.flipTransform((byte)transform), anchor);
   }

   public final void draw(Graphics graphics, int frame, int x, int y) {
      // Anchor 20 is Graphics.TOP (16) plus Graphics.LEFT (4), and transform 0 leaves the frame
      // unflipped.
      this.drawScaled(graphics, frame, x, y, 0, 20);
   }
}
