/*
 * Frame keeps one texture image and a table of sub-frame rectangles, where each rectangle is a
 * region of that texture picked by a one-byte key. loadFrame finds the frame bytes by id, builds a
 * Frame, optionally loads its image, and then parses the rectangle table with readData. The keys,
 * source coordinates and sizes are parallel arrays. Until readData reads a non-zero count, those
 * arrays stay null, so getSizeX and getSizeY return 0 and paint draws nothing. Callers map a key
 * to an array index with indexOf and pass that index to the size and paint methods.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Frame
{
    /**
     * Set by the constructor and used by loadImageData when it has to re-create the texture slot.
     */
    private short frameId = -1;  // frame data ID
    /**
     * Becomes null after releaseImage, and loadImageData allocates a new slot when it finds null
     * here.
     */
    protected ImageSlot texture; // reference to the ImageSlot holding the Image
    
    /**
     * All five arrays are created together in readData with the same length, so one index selects
     * one sub-frame across all of them.
     */
    private byte[] keys;    // subFrame index keys
    private short[] srcXs;    // subFrame x coordinates
    private short[] srcYs;    // subFrame y coordinates
    protected short[] widths;   // subFrame widths
    protected short[] heights;  // subFrame heights
    
    protected Frame(short id) 
    {
        this.frameId = id;
        // Allocate an empty slot for the texture
        this.texture = new ImageSlot(this.frameId, -1);
    }

    public final int getId() {
        return this.frameId;
    }

    public final void releaseImage() 
    {
        this.texture = null;
    }

    /**
     * Treats a missing slot and a slot holding no image alike, so either state means the image
     * still has to be loaded.
     */
    protected final boolean isImageMissing() {
    	// shortcut, null means it is missing
        if (this.texture == null)
            return true;
        
        // if ImageSlot exists, check the image exists
    	return this.texture.getImage() == null;
    }

    protected final void loadImage(String directoryName, short id) {
        // Simple load, passing null as image bytes
        loadImageData(directoryName, id, null);
    }

    /**
     * Image bytes come from one of three places: the bytes passed in, a path under the directory,
     * or id-based lookups that try EmptyHelper first and fall back to ResourceLoader. For a
     * recolored variant, the pixels come from the base id and the palette comes from the variant's
     * own id.
     */
    protected final void loadImageData(String directoryName, short id, byte[] imageBytes) {
        Image image = null;
        byte[] bytes = null;
        byte[] palette = null;
        
        // if no image bytes exist; a file is expected with the name of <id>.png
        if (imageBytes == null) {
            
            // if a directory of "/common/" is defined,
            if (directoryName == "/common/") {
                String filepath = directoryName + id + ".png";
                image = GameUtil.loadImage(filepath);
            } 
            else // otherwise, try get image by a specified id or file name 
            {   
            	// Ids form groups of four, and the first id of each group has modIdx 0. For
            	// example, id 5 gives (4 & 3) = 0 and loads its own image, while id 7 gives (6 &
            	// 3) = 2 and uses base id 5 with the palette of id 7.
            	byte modIdx = (byte) (((int) (id  - 1)) & 0x03);
            	
                if (modIdx > 0 && ResourceLoader.isValidImageId ((int)id)) {
                	// Recolored variants share the base image and use their own palette
                    int updateIdx = id - modIdx;
                    {
                        palette = EmptyHelper.loadBytes(id + ".pl");
                    	
    	                if (null == palette)
    	                    palette = ResourceLoader.getAniImage(id);
                    }
                    {
    	                byte[] data;
    	                if (null == (data = EmptyHelper.loadBytes(updateIdx + ".png")))
    	                    data = ResourceLoader.getNpcImage(updateIdx);
    	            	
    	            	image = GameUtil.createRecoloredImage(data, palette);
                    }
                }
                else {
                    bytes = EmptyHelper.loadBytes (id + ".png");

                    if (null == bytes)
                        bytes = ResourceLoader.getNpcImage(id);
                	
            		image = GameUtil.createRecoloredImage(bytes, null);
                }
            }
        } else {
        	// Use the provided image bytes
        	image = GameUtil.createRecoloredImage(imageBytes, null);
        }

        // Re-creates the slot after releaseImage, so a released frame can be reloaded.
        if (texture == null) {
            // Allocate the image slot, if not exist
            texture = new ImageSlot(frameId, -1);
        }
        // If every lookup failed, the image is stored as null here and isImageMissing reports
        // true.
        this.texture.setImage(image);
    }

    /**
     * The last argument is passed to loadImageData as the raw image bytes. Any exception,
     * including finding no frame bytes at all (the stream cannot be built on null), makes the
     * method return null instead of a partial frame.
     */
    public static Frame loadFrame(String directoryName, short id, boolean loadImageData, byte[] frameData, byte[] paletteData) {
        DataInputStream dataStream = null;
        
        try {
            if (frameData == null) {
            	int updateIdx = id;
            	// Uses the same group-of-four adjustment as loadImageData, so recolored variants
            	// share the rectangle table of their base id.
            	byte modIdx = (byte) ((updateIdx - 1) & 0x03);
                if (modIdx > 0 && ResourceLoader.isValidImageId ((int)id)) {
                    updateIdx -= modIdx;
                }
                frameData = EmptyHelper.loadBytes(updateIdx + ".fr");
                if (null == frameData)
                    frameData = ResourceLoader.findFrame(ResourceLoader.frameData, ResourceLoader.mapIndex, updateIdx);
            }

            // Fall back to the unadjusted id.
            if (null == frameData) {
                // This second attempt uses only EmptyHelper, not the ResourceLoader lookup.
                frameData = EmptyHelper.loadBytes(id + ".fr");
            }

            ByteArrayInputStream byteStream = new ByteArrayInputStream(frameData);
            dataStream = new DataInputStream(byteStream);

            Frame instance = new Frame(id);
            // The image is loaded before the table is parsed. If parsing then throws, the frame
            // and its image are both discarded.
            if (loadImageData)
                instance.loadImageData(directoryName, id, paletteData);

            instance.readData(dataStream, false);
            return instance;
        } catch (Exception e) {
        } finally {
            // Clean-up of the stream regardless of success or error
            Util.closeQuietly(dataStream);
        }
        return null;
    }

    /**
     * Layout: one count byte, then for each sub-frame a key byte followed by x, y, width and
     * height. Those four values are single bytes passed through Util.toUnsigned, or signed shorts
     * when isExtended is set. If the count is zero or less, the method returns and leaves the
     * arrays as they were.
     */
    protected final void readData(DataInputStream dataStream, boolean isExtended) throws IOException {
        short subFrameCount;
        if ((subFrameCount = Util.toUnsigned(dataStream.readByte())) <= 0)
            return;

        keys = new byte[subFrameCount];
        srcXs = new short[subFrameCount];
        srcYs = new short[subFrameCount];
        widths = new short[subFrameCount];
        heights = new short[subFrameCount];

        for (int i = 0; i < subFrameCount; i ++) {
            keys[i] = dataStream.readByte();
            if (isExtended) {
            	srcXs[ i ]    = dataStream.readShort();
            	srcYs[ i ]    = dataStream.readShort();
            	widths[ i ]   = dataStream.readShort();
            	heights[ i ]  = dataStream.readShort();
            } else {
	            srcXs[ i ]    = Util.toUnsigned (dataStream.readByte());
	            srcYs[ i ]    = Util.toUnsigned (dataStream.readByte());
	            widths[ i ]   = Util.toUnsigned (dataStream.readByte());
	            heights[ i ]  = Util.toUnsigned (dataStream.readByte());
            }
        }
    }

    /**
     * The copy shares the texture slot and all arrays with the source, so an image set on that
     * slot shows in both frames. Calling releaseImage on one of them clears only that frame's
     * reference.
     */
    public static Frame copy(Frame frame) {
        if (frame == null) return null;

        Frame instance = new Frame(frame.frameId);
        instance.texture = frame.texture;
        instance.keys = frame.keys;
        instance.srcXs = frame.srcXs;
        instance.srcYs = frame.srcYs;
        instance.widths = frame.widths;
        instance.heights = frame.heights;
        return instance;
    }

    /**
     * For example, with keys {3, 7}, indexOf(7) returns 1, indexOf(4) returns -1, and a duplicate
     * key resolves to its first position. With exactly one sub-frame, every key returns 0.
     */
    public final byte indexOf(byte index) {
        if (keys == null)
            return -1;

        int keyCount = keys.length;
        // A single sub frame matches any key
        if (keyCount == 1)
            return 0;

        for (int i = 0; i < keyCount; i ++) {
            if (keys[i] == index)
                return (byte) i;
        }

        return -1;
    }

    // Modes 5 and 6 swap width and height
    private static boolean isAltMode(int mode) {
    	return mode == 5 || mode == 6;
    }
    
    public final int getSizeX(int keyIndex, int mode) {
        // An index outside the table, or a table not yet read, yields 0 rather than an exception.
        if (widths == null || keyIndex < 0 || keyIndex >= widths.length)
            return 0;
        
        if (isAltMode(mode))
            return heights[keyIndex];
        else
            return widths[keyIndex];
    }

    /**
     * The id checks include 8000 and 10000 but stop before 16000, and they run before the table
     * check.
     */
    public final int getSizeY(int keyIndex, int mode) {
    	// Frames in these id ranges report no height
        if (this.frameId >= 8000
                && this.frameId <= 10000) {
            return 0;
        }
        if (this.frameId >= 15000
                && this.frameId < 16000) {
            return 0;
        }

        if (heights == null || keyIndex < 0 || keyIndex >= heights.length)
            return 0;
        
        if (isAltMode(mode))
            return widths[keyIndex];
        else
            return heights[keyIndex];
    }

    /**
     * Nothing is drawn when the texture slot is gone or the index is outside the table.
     */
    public final void paint(Graphics graphics, int keyIndex, int x, int y, boolean xFlip, int scale, int anchor ) {
        if (this.texture == null) 
            return;

        if (srcXs == null || keyIndex < 0 || keyIndex >= srcXs.length)
            return;
			
        short srcX = srcXs[keyIndex];
        short srcY = srcYs[keyIndex];
        short width = widths[keyIndex];
        short height = heights[keyIndex];
        
        
        if (xFlip) {
            // With a flip, an odd width moves x one pixel left and an even width leaves it alone.
            // For example, width 15 moves x from 40 to 39.
            x -= width & 1;
            scale = GameUtil.rotateTransform(scale);
        }
        
        GameUtil.drawImageRegion(graphics, this.texture.getImage(), srcX, srcY, width, height, scale, x, y, anchor);
    }
}
