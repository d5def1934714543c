/*
 * Reads a table of five-byte records, preceded by a count, into five parallel arrays. In each
 * record, the first byte is looked up in ids to find a frame index, and the second is turned into
 * an index inside that sprite frame by Frame.indexOf. The remaining three bytes are stored, the
 * last one after GameUtil.flipTransform. On a zero count the arrays stay null, and any exception
 * is swallowed, which can leave them partly filled.
 */
package unnamed;

import java.io.DataInputStream;

public final class RecordTable {
   byte[] levelBytes = null;
   byte[] nameIndexes = null;
   byte[] codes = null;
   byte[] extras = null;
   byte[] texts = null;

   public final void readTable(DataInputStream stream, byte[] ids, Sprite sprite) {
      try {
         short count;
         // The count is read unsigned, so it runs from 0 to 255.
         if((count = Util.toUnsigned(stream.readByte())) <= 0) {
            return;
         }

         this.levelBytes = new byte[count];
         this.nameIndexes = new byte[count];
         this.codes = new byte[count];
         this.extras = new byte[count];
         this.texts = new byte[count];

         for(int index = 0; index < count; ++index) {
            byte id = stream.readByte();
            byte frameIndex;
            found: {
               if(ids != null) {
                  int length = ids.length;

                  // The first matching position wins, and with no match or a null ids the frame
                  // index is -1.
                  for(byte position = 0; position < length; ++position) {
                     if(ids[position] == id) {
                        frameIndex = position;
                        break found;
                     }
                  }
               }

               frameIndex = -1;
            }

            // This byte is read on every path, so the stream stays aligned even when no frame can
            // map it.
            byte code = stream.readByte();
            byte mapped;
            if(sprite.frames == null) {
               mapped = -1;
            } else if(frameIndex >= 0 && frameIndex < sprite.frames.length) {
               Frame frame;
               if((frame = sprite.frames[frameIndex]) == null) {
                  mapped = -1;
               } else {
                  mapped = frame.indexOf(code);
               }
            } else {
               mapped = -1;
            }

            // levelBytes holds the frame index and nameIndexes holds the mapped index, both -1
            // when the lookup fails.
            this.levelBytes[index] = frameIndex;
            this.nameIndexes[index] = mapped;
            this.codes[index] = stream.readByte();
            this.extras[index] = stream.readByte();
            this.texts[index] = GameUtil.flipTransform(stream.readByte());
         }

      } catch (Exception e) {
      }
   }
}
