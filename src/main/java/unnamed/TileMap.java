/*
 * Holds one tile map read from a data stream: its tile grid, walkability bits, tile-image slots
 * and an ordered list of view elements, and draws it through a scrolling off-screen buffer.
 * readFrom builds the map, load fetches missing tile images and calls rebuildBuffer, and paint
 * reads the static camera and the visible-cell range that updateCamera computes. Elements stored
 * before the player element are baked into the buffer, which works as a ring of 24-pixel columns
 * and rows; paint shifts the ring and redraws only the slots that changed as the camera moves. The
 * player element and all later ones are painted live each frame. The same grid backs a best-first
 * path search, path marker sprites and a HUD minimap with unit markers, and while a scene is
 * attached, paint and handleTouch hand everything over to it.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Bit set read and written through setFlag and hasFlag: bit 1 marks the buffer as built, bit 2
     * asks paint to rebuild it, bit 4 switches paint to the plain walkability view, and bit 8 is
     * set once load finishes.
     */
    private byte flags;
    /**
     * Path marker sprites built by buildPath; drawPath sets this to null once the player reaches
     * the last marker.
     */
    public Vector pathNodes = new Vector();
    /**
     * Screen attached by attachScene or attachOverlay; while it is non-null it replaces all map
     * drawing and receives touches.
     */
    private ScreenBuilder scene;
    private int layer;
    public String name = "";
    /**
     * Tile image slots, each keyed by a column id and a row value; load fills in their images and
     * copyTilesFrom can share them between maps.
     */
    protected ImageSlot[] cells;
    /**
     * Per-tile arrays filled by readTiles, all indexed alike: meta-tile id, pixel offset inside
     * that meta-tile, and meta-tile kind.
     */
    protected short[] tileIds;
    protected short[] tileOffsetX;
    protected short[] tileOffsetY;
    protected byte[] tileKinds;
    /**
     * Walkability bit set holding 32 cells per int, indexed by col + row * cols; a set bit blocks
     * the cell.
     */
    private int[] blockers;
    /**
     * Drawable elements in stream order; those before playerIndex are baked into the buffer, the
     * rest are painted live.
     */
    private ViewElement[] objects;
    private int widthPx;
    private int heightPx;
    /**
     * Inclusive range of visible cells, computed by updateCamera and walked by the plain view in
     * paint.
     */
    protected int minCol;
    protected int maxCol;
    protected int minRow;
    protected int maxRow;
    /**
     * Index in objects of the MapState element; it also bounds which elements the buffer redraws
     * include.
     */
    private byte playerIndex;
    /**
     * Per-cell search marks for findPath, indexed [row][col]; clearGrid sets every cell to -1, and
     * addNeighbor only enqueues cells at 0 or below and then sets them to 1.
     */
    public byte[][] visited;
    public byte[] baseTiles;
    public byte[] overlayTiles;
    public int rows;
    public int cols;
    /**
     * Camera offset shared by all maps and set by updateCamera; it is added to world pixel
     * positions to get view positions, so scrolling right makes it negative.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Camera position at the last buffer update; paint compares the current camera against it to
     * decide whether the ring buffer must shift.
     */
    private static int lastCameraX;
    private static int lastCameraY;
    /**
     * Camera offset with the top bar height iconHeightA added to Y, used for elements drawn
     * straight to the screen.
     */
    public static int screenY;
    public static int screenX;
    /**
     * Map viewport in pixels: the full screen width, and the screen height minus the two UI bars,
     * set by initViewport.
     */
    public static int viewWidth;
    public static int viewHeight;
    private static int halfViewWidth;
    private static int halfViewHeight;
    /**
     * Minimap image at two pixels per cell; the offsets give where cell (0,0) starts inside it
     * after padding.
     */
    private Image minimapImage = null;
    private int minimapOffsetX = 0;
    private int minimapOffsetY = 0;
    /**
     * Top-left corner and side length of the HUD minimap frame; the corner stays -1 until initHud
     * runs.
     */
    private static int hudX = -1;
    private static int hudY = -1;
    private static int hudSize = 30;
    /**
     * Ring buffer holding the baked elements for a window of bufferCols by bufferRows tiles;
     * dirtyColumns and dirtyRows mark buffer slots whose content must be redrawn.
     */
    public Image buffer = null;
    private Graphics bufferGraphics = null;
    private boolean[] dirtyColumns = null;
    private boolean[] dirtyRows = null;
    private int bufferCols = 0;
    private int bufferRows = 0;
    private int bufferWidth = 0;
    private int bufferHeight = 0;
    /**
     * Clip size used when blitting the buffer to the screen; the height shrinks to the map height
     * when the map fits vertically.
     */
    private int viewClipW = 0;
    private int viewClipH = 0;
    private int firstCol;    // buffer 最左侧的 map column 世界列号（在屏幕之外 或 正好在屏幕图像的最左侧）
    private int firstRow;    // buffer 最上侧的 map row 世界行号（在屏幕之外 或 正好在屏幕图像的最上侧）
    private int rowOffset;   // buffer 最上行map row（世界行号）在buffer中的下标
    private int colOffset;   // buffer 最左列map column（世界列号）在buffer中的下标

    private int colShift;    // 本次镜头移动中 buffer 的列移动量，每次镜头移动时清零重新计数
    private int rowShift;    // 本次镜头移动中 buffer 的行移动量，每次镜头移动时清零重新计数

    /**
     * Sets or clears the given bits in flags; one call may change several bits at once.
     */
    public final void setFlag(byte flag, boolean on) {
        if (on) {
            this.flags = (byte) (this.flags | flag);
        } else {
            this.flags = (byte) (this.flags & ~flag);
        }
    }

    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }

    public final ScreenBuilder getView() {
        return this.scene;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final int getLayer() {
        return this.layer;
    }

    // 给定格子是否可行走：blockers 中对应 bit 为 1 表示不可行走，没有bit标记则为可行走。
    public final boolean isWalkable(int col, int row) {
        // With no bit set loaded, every cell counts as walkable, even one off the map.
        if (this.blockers == null) {
            return true;
        }
        // Once a bit set exists, off-map cells are blocked.
        if (col < 0 || row < 0 || col >= this.cols || row >= this.rows) {
            return false;
        }
        // Example: cols = 10, col 3, row 4 gives index 43, which is int 1, bit 11.
        int index = col + row * this.cols;
        int byteIdx = index >> 5;
        int bitPos = index & 0x1F;
        // Cells past the end of a short bit set count as walkable.
        if (byteIdx < 0 || byteIdx >= this.blockers.length) {
            return true;
        }
        return (this.blockers[byteIdx] & (1 << bitPos)) == 0;
    }

    /**
     * Returns the element at playerIndex only when it is a MapState; a missing index, empty slot
     * or other element type gives null.
     */
    public final MapState getPlayer() {
        if (this.objects == null) {
            return null;
        }
        if (this.playerIndex < 0 || this.playerIndex >= this.objects.length) {
            return null;
        }
        ViewElement target = this.objects[this.playerIndex];
        // 检查 target 是否为 null
        if (target == null) {
            return null;
        }
        return (target instanceof MapState) ? (MapState) target : null;
    }

    /**
     * Has to run before each search so marks from the last search do not block cells; it relies on
     * visited having been allocated by readFrom.
     */
    public final void clearGrid() {
        for (int col = 0; col < this.cols; col++) {
            for (int row = 0; row < this.rows; row++) {
                this.visited[row][col] = -1;
            }
        }
    }

    /**
     * Reads the screen size and UI bar heights, so it has to run after those are known;
     * updateCamera and rebuildBuffer use the values it sets.
     */
    public static void initViewport() {
        viewWidth = MainCanvas.screenWidth;
        viewHeight = MainCanvas.screenHeight - UiPainter.iconHeightA - UiPainter.iconHeightB;
        halfViewWidth = viewWidth >> 1;
        halfViewHeight = viewHeight >> 1;
    }

    /**
     * Turns a grid search from cell (startX, startY) to cell (toX, toY) into marker sprites: the
     * search result goes through PathFinder.computePath, each entry is a packed pixel step added
     * to a running position that starts at the source's pixel position, and a marker is kept at
     * every (moves + 1)th step.
     */
    public final void buildPath(Unit2 source, int startX, int startY,
                                int toX, int toY, int moves) {
        Vector rawPath = PathFinder.computePath(source, 6,
                GameActions.currentScene.findPath(startX, startY, toX, toY, 24));
        // Markers from any earlier path are dropped.
        this.pathNodes = new Vector();
        Sprite pathTemplate = Sprite.loadWithFlag(1221, false);

        int curOX = source.getPixelX();
        int curOY = source.getPixelY();
        int stepIdx = 0;

        for (int i = 0; i < rawPath.size(); i++) {
            int encoded = ((Integer) rawPath.elementAt(i)).intValue();
            short stepX = (short) Util.unpackX(encoded);
            short stepY = (short) Util.unpackY(encoded);
            curOX += stepX;
            curOY += stepY;

            // Example with moves = 2: steps 1 and 2 only advance the position, step 3 places a
            // marker and resets the counter, so markers land on steps 3, 6, 9 and so on; moves = 0
            // marks every step.
            if (stepIdx < moves) {
                stepIdx++;
                continue;
            }
            stepIdx = 0;

            // A direction of 8 places no marker, but the counter has already been reset, so the
            // next marker comes moves + 1 steps later.
            byte dir = PathFinder.directionOf(stepX, stepY, true);
            if (dir == 8) {
                continue;
            }
            Sprite pathDot = Sprite.copyWithOverlay(pathTemplate, true);

            // Cases 0, 4 and 7 lock the sprite and fall through to share the animation of cases 1,
            // 6 and 5; cases 2 and 3 each have their own animation.
            switch (dir) {
                case 0:
                    pathDot.setLocked(true);
                case 1:
                    pathDot.selectAnimation(3);
                    break;
                case 2:
                    pathDot.selectAnimation(2);
                    break;
                case 3:
                    pathDot.selectAnimation(4);
                    break;
                case 4:
                    pathDot.setLocked(true);
                case 6:
                    pathDot.selectAnimation(1);
                    break;
                case 7:
                    pathDot.setLocked(true);
                case 5:
                    pathDot.selectAnimation(0);
                    break;
            }

            // The marker sits at the running pixel position after this step.
            pathDot.setOffset(curOX, curOY);
            this.pathNodes.addElement(pathDot);
        }
    }

    /**
     * Paints the markers with the screen offset, or clears the path when the player's 24-pixel box
     * overlaps the last marker's box, which the -12 shift centres on the marker.
     */
    private final void drawPath(Graphics gfx) {
        if (this.pathNodes == null) {
            return;
        }
        int pathSize = this.pathNodes.size();
        if (pathSize <= 0) {
            return;
        }
        Unit2 hero = GameActions.player;
        if (hero == null) {
            return;
        }
        Sprite lastNode = (Sprite) this.pathNodes.elementAt(pathSize - 1);
        if (lastNode == null) {
            return;
        }

        if (Util.intersects(hero.getPixelX(), hero.getPixelY(), 24, 24,
                lastNode.offsetX - 12, lastNode.offsetY - 12, 24, 24)) {
            this.pathNodes = null;
            return;
        }

        // Each marker advances its animation once per frame in which it is painted.
        for (int i = 0; i < pathSize; i++) {
            Sprite node = (Sprite) this.pathNodes.elementAt(i);
            if (node != null) {
                node.updateAnimation();
                node.paint(gfx, screenX, screenY);
            }
        }
    }

    /**
     * With a hero, places the camera through Util.clampCamera and sets the screen offset below the
     * top bar; with null the previous camera stays. Either way the visible cell range is
     * recomputed from the static camera.
     */
    public final void updateCamera(Hero hero) {
        if (hero != null) {
            int camX = Util.clampCamera(hero.getPixelX(), this.widthPx, viewWidth, halfViewWidth);
            int camY = Util.clampCamera(hero.getPixelY(), this.heightPx, viewHeight, halfViewHeight);
            cameraX = camX;
            cameraY = camY;
            screenX = cameraX;
            screenY = cameraY + UiPainter.iconHeightA;
        }

        int camX = cameraX;
        int camY = cameraY;
        // Example: camX = -50 and viewWidth = 240 give minCol = 50 / 24 = 2 and maxCol = 289 / 24
        // = 12, each then clamped to the map.
        this.minCol = (-camX) / 24;
        if (this.minCol < 0) {
            this.minCol = 0;
        }
        this.maxCol = (viewWidth - camX - 1) / 24;
        if (this.maxCol >= this.cols) {
            this.maxCol = this.cols - 1;
        }
        this.minRow = (-camY) / 24;
        if (this.minRow < 0) {
            this.minRow = 0;
        }
        this.maxRow = (viewHeight - camY - 1) / 24;
        if (this.maxRow >= this.rows) {
            this.maxRow = this.rows - 1;
        }
    }

    /**
     * Reads the meta-tile table and expands it into one entry per 24-pixel tile: each meta-tile
     * record gives an id, a kind, and a width and height in tiles, and every tile inside it gets
     * the meta-tile id, its kind and its pixel offset inside the meta-tile image.
     */
    private final void readTiles(DataInputStream in) {
        byte colCount;
        byte rowCount;

        // Any read error stops the expansion silently; entries not yet written keep their zero
        // values, or the arrays stay as they were if the error came before they were allocated.
        try {
            // n is the total tile count, read unsigned; the expanded areas have to add up to no
            // more than n.
            short n = Util.toUnsigned(in.readByte());
            // The meta-tile count is read as a signed byte, so it has to stay within 0 to 127.
            byte meta_n = in.readByte();

            byte[] metaCols = new byte[meta_n];
            byte[] metaRows = new byte[meta_n];
            short[] metaIds = new short[meta_n];
            byte[] metaTypes = new byte[meta_n];

            for (int i = 0; i < meta_n; i++) {
                metaIds[i] = Util.toUnsigned(in.readByte());
                metaTypes[i] = in.readByte();
                colCount = in.readByte();
                rowCount = in.readByte();

                metaCols[i] = colCount;
                metaRows[i] = rowCount;
            }

            this.tileIds = new short[n];
            this.tileOffsetX = new short[n];
            this.tileOffsetY = new short[n];
            this.tileKinds = new byte[n];

            int tileIdx = 0;
            // Tiles are numbered in meta-tile order, row by row inside each meta-tile.
            for (int m = 0; m < metaIds.length; m++) {
                int colCount_m = metaCols[m];
                int rowCount_m = metaRows[m];
                int area = colCount_m * rowCount_m;
                short metaId = metaIds[m];
                byte type = metaTypes[m];

                for (int j = 0; j < area; j++) {
                    this.tileIds[tileIdx] = metaId;
                    byte kind = (byte) type;
                    // For kinds 4 to 7 the offsets step by rowCount instead of colCount. Example
                    // with colCount 3, rowCount 2 and j = 4: the plain case gives offset (24, 24),
                    // these kinds give (0, 48).
                    boolean tallTile = kind == 7
                            || kind == 4
                            || kind == 5
                            || kind == 6;
                    if (tallTile) {
                        this.tileOffsetX[tileIdx] = (short) (24 * (j % rowCount_m));
                        this.tileOffsetY[tileIdx] = (short) (24 * (j / rowCount_m));
                    } else {
                        this.tileOffsetX[tileIdx] = (short) (24 * (j % colCount_m));
                        this.tileOffsetY[tileIdx] = (short) (24 * (j / colCount_m));
                    }
                    this.tileKinds[tileIdx] = type;
                    tileIdx++;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads images for slots that have none, then rebuilds the buffer and sets flag 8.
     */
    public final void load() {
        if (this.cells != null) {
            // When the player carries mask 67108864, no images are loaded and flag 4 turns on the
            // plain walkability view instead.
            if (GameActions.player != null && GameActions.player.hasMask(67108864)) {
                setFlag((byte) 4, true);
            } else {
                int cellCount = this.cells.length;
                for (int i = 0; i < cellCount; i++) {
                    ImageSlot cell = this.cells[i];
                    if (cell != null && cell.getImage() == null) {
                        int mapID = cell.getColumn();
                        // Frame bytes come from the byte cache under the slot's column id, falling
                        // back to a search of ResourceLoader.frameData through mapIndex.
                        byte[] frameData = (byte[]) ResourceLoader.byteCache.get(new Integer(mapID));
                        int mapLevel = cell.getRow();
                        byte[] levelExtendData = null;
                        // Extension data is looked up only for a row value above 0; otherwise
                        // loadImage receives null for it.
                        if (mapLevel > 0) {
                            // 把 map 和 level 组合在一起作为key
                            int levelKey = 10000 + GameUtil.packIdAndLevel(mapID, mapLevel);
                            levelExtendData = (byte[]) ResourceLoader.byteCache.get(new Integer(levelKey));
                        }
                        if (frameData == null) {
                            frameData = ResourceLoader.findFrame(ResourceLoader.frameData,
                                    ResourceLoader.mapIndex, (short) mapID);
                        }
                        // 组装TileFrame Image
                        cell.loadImage(frameData, levelExtendData);
                    }
                }
            }
        }
        // Runs even when cells is null, so the camera and buffer are still set up.
        rebuildBuffer();
        setFlag((byte) 8, true);
    }

    /**
     * Sets the HUD frame from widget 939 of the given group, or, with no group, puts a hudSize
     * square 2 pixels in from the top-right corner; a missing widget leaves the old values. It
     * then renders the current scene's minimap when there is none, or when the buffer is missing
     * or its size disagrees with the buffer image.
     */
    public static final void initHud(ScreenBuilder rootGroup) {
        int newWidget;
        if (rootGroup == null) {
            hudX = MainCanvas.screenWidth - hudSize - 2;
            hudY = 2;
        } else {
            Widget widget = rootGroup.getChildById(939);
            if (widget != null) {
                hudSize = widget.getLayoutWidth();
                hudX = widget.getAbsoluteX();
                hudY = widget.getAbsoluteY();
            }
        }
        if (GameActions.currentScene != null) {
            TileMap gameTileMap = GameActions.currentScene;
            if (gameTileMap.objects == null || gameTileMap.cells == null) {
                return;
            }
            if (gameTileMap.minimapImage == null || gameTileMap.buffer == null
                    || gameTileMap.bufferWidth != gameTileMap.buffer.getWidth()
                    || gameTileMap.bufferHeight != gameTileMap.buffer.getHeight()) {
                // Two pixels per cell plus a 2-pixel margin on each side; a 40 by 30 map gives 84
                // by 64.
                newWidget = gameTileMap.cols << 1;
                int newHeight = gameTileMap.rows << 1;
                newWidget += 4;
                newHeight += 4;
                gameTileMap.minimapImage = gameTileMap.renderMinimap(newWidget, newHeight);
            }
        }
    }

    /**
     * Draws walkable cells as 2-by-2 pixel squares over a background-filled ARGB array and returns
     * the result as an image, or null on any error.
     */
    private Image renderMinimap(int width, int height) {
        try {
            // Both offsets start at the 2-pixel margin; a side shorter than hudSize is widened to
            // hudSize and the map is centred on it. Example: width 20 with hudSize 30 gives offset
            // 2 + 5 = 7 and width 30.
            this.minimapOffsetX = this.minimapOffsetY = 2;
            if (width < hudSize) {
                this.minimapOffsetX += (hudSize - width) / 2;
                width = hudSize;
            }
            if (height < hudSize) {
                this.minimapOffsetY += (hudSize - height) / 2;
                height = hudSize;
            }

            // Indexed [row][col], then flattened row by row below, which is the layout handed to
            // createRgbImage.
            int[][] pixels = new int[height][width];
            final int BACKGROUND_ARGB = -714911416;
            final int WALK_ARGB = -711423127;
            for (int i = 0; i < pixels.length; i++) {
                for (int j = 0; j < pixels[i].length; j++) {
                    pixels[i][j] = BACKGROUND_ARGB;
                }
            }

            for (int r = 0; r < this.rows; r++) {

                for (int c = 0; c < this.cols; c++) {

                    if (this.isWalkable(c, r)) {

                        for (int j = 0; j < 2; j++) {
                            for (int k = 0; k < 2; k++) {

                                int row = this.minimapOffsetY + (r << 1) + j;
                                int col = this.minimapOffsetX + (c << 1) + k;
                                pixels[row][col] = WALK_ARGB;
                            }
                        }
                    }
                }
            }

            int[] result_pixels = new int[width * height];
            int currentIndex = 0;
            for (int i = 0; i < pixels.length; i++) {
                for (int j = 0; j < pixels[i].length; j++) {
                    result_pixels[currentIndex++] = pixels[i][j];
                }
            }
            Image image = GameUtil.createRgbImage(result_pixels, width, height);

            return image;
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * Reads a map in this order: UTF name, columns and rows as unsigned bytes, the slot count with
     * a short column id and a byte row per slot, the tile table, the walkability ints, then the
     * elements. Any exception, including running out of data, yields null rather than a partial
     * map.
     */
    public static TileMap readFrom(DataInputStream in) {
        int count;
        TileMap map = new TileMap();

        try {
            DataInputStream input = in;
            map.name = input.readUTF();
            map.cols = Util.toUnsigned(input.readByte());

            map.rows = Util.toUnsigned(input.readByte());
            // Pixel size and the per-cell arrays follow from the 24-pixel tile size.
            map.widthPx = map.cols * 24;
            map.heightPx = map.rows * 24;
            map.visited = new byte[map.rows][map.cols];
            map.baseTiles = new byte[map.rows * map.cols];
            map.overlayTiles = new byte[map.rows * map.cols];

            count = Util.toUnsigned(input.readByte());
            map.cells = new ImageSlot[count];
            for (int i = 0; i < map.cells.length; i++) {
                short colID = input.readShort();
                byte rowID = input.readByte();
                map.cells[i] = new ImageSlot(colID, rowID);
            }
            map.readTiles(input);

            // The walkability and element counts are read as signed bytes.
            count = input.readByte();
            map.blockers = new int[count];
            for (int i = 0; i < map.blockers.length; i++) {
                map.blockers[i] = input.readInt();
            }

            int count2 = input.readByte();
            map.objects = new ViewElement[count2];
            ViewElement e = null;
            for (int i = 0; i < map.objects.length; i++) {
                byte id = input.readByte();
                // Element ids 2, 3 and 4 make a TileLayer, OverlaySprites or MapState; the
                // MapState's index becomes playerIndex, which splits baked from live elements.
                // Each element then reads its own data from the same stream.
                switch (id) {
                    case 2:
                        e = new TileLayer(map);
                        break;
                    case 3:
                        e = new OverlaySprites(map);
                        break;
                    case 4:
                        e = new MapState(map);
                        map.playerIndex = (byte) i;
                        break;
                }
                e.readFrom(input);
                map.objects[i] = e;
            }
            return map;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Repaints every element into the buffer at the plain camera offset, then covers the whole
     * buffer with the ARGB value passed to UiPainter.fillRectColor. Does nothing until
     * rebuildBuffer has created the buffer.
     */
    public final void paintBuffer() {
        if (this.buffer == null || this.bufferGraphics == null
                || this.objects == null) {
            return;
        }
        this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
        this.paintObjects(this.bufferGraphics, 0, this.objects.length, false, (byte) 3);
        UiPainter.fillRectColor(this.bufferGraphics, -2080374784, 0, 0, this.bufferWidth, this.bufferHeight);
        this.bufferGraphics.setColor(0);
    }

    /**
     * Paints objects from startIdx up to but not including endIdx, skipping null entries. Layer 3
     * uses the plain camera offset for drawing into the buffer and other layers the screen offset;
     * on layer 2 a TileLayer instead gets the camera offset plus iconHeightA as a separate Y
     * shift.
     */
    private void paintObjects(Graphics gfx, int startIdx, int endIdx, boolean alternate, byte layer) {
        int camX;
        int camY;
        if (layer == 3) {
            camX = cameraX;
            camY = cameraY;
        } else {
            camX = screenX;
            camY = screenY;
        }

        for (int i = startIdx; i < endIdx; i++) {
            ViewElement el = this.objects[i];
            if (el == null) {
                continue;
            }
            if (el instanceof TileLayer) {
                TileLayer tl = (TileLayer) el;
                int yOffset = 0;
                if (layer == 2) {
                    camX = cameraX;
                    camY = cameraY;
                    yOffset = UiPainter.iconHeightA;
                }
                tl.drawLayer(gfx, camX, camY, yOffset);
                continue;
            }
            el.paint(gfx, camX, camY, viewWidth, viewHeight, alternate);
        }
    }

    /**
     * Draws one frame. An attached scene replaces everything; otherwise nothing is drawn until the
     * map has elements and slots and flag 1 shows the buffer is built.
     */
    public final void paint(Graphics gfx, boolean alternate) {
        if (this.scene != null) {
            this.scene.paint(gfx);
            return;
        }
        if (this.objects == null || this.cells == null) {
            return;
        }
        if (!this.hasFlag((byte) 1)) {
            return;
        }

        // Plain view: a flat background with each blocked visible cell filled in, then the path
        // and the player element alone.
        if (this.hasFlag((byte) 4)) {
            gfx.setColor(0x988B69);
            gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            boolean unwalkable;
            int screenX_pos = screenX;
            int screenY_pos = screenY;

            for (int r = this.minRow; r <= this.maxRow; r++) {
                for (int c = this.minCol; c <= this.maxCol; c++) {
                    unwalkable = !this.isWalkable(c, r);
                    if (unwalkable) {
                        gfx.setColor(6508872);
                        gfx.fillRect(c * 24 + screenX_pos, r * 24 + screenY_pos, 24, 24);
                    }
                }
            }
            this.drawPath(gfx);
            this.paintObjects(gfx, this.playerIndex, this.playerIndex + 1, true, (byte) 1);
        } else {
            // Flag 2 requests a full rebuild before this frame.
            if (this.hasFlag((byte) 2)) {
                this.rebuildBuffer();
                this.setFlag((byte) 2, false);
            }

            // The ring buffer only shifts when the camera has moved since the last update.
            if (lastCameraX != cameraX || lastCameraY != cameraY) {
                // needRight is how far the view's left edge lies right of the buffer's first
                // column. Example: firstCol = 3 and cameraX = -100 give 100 - 72 = 28, so one step
                // right leaves firstCol 4 and needRight 4.
                int needRight = -cameraX - this.firstCol * 24;
                int needDown = -cameraY - this.firstRow * 24;
                // A map no taller than the view never scrolls vertically, since the buffer already
                // holds all its rows.
                if (this.heightPx <= viewHeight) {
                    needDown = 0;
                }

                this.colShift = 0;
                this.rowShift = 0;

                // Scrolling left: the ring start moves back one slot, wrapping to the last slot,
                // and that slot is marked dirty because it now has to hold the new first column.
                while (needRight < 0) {
                    this.firstCol -= 1;
                    this.colOffset -= 1;
                    --this.colShift;
                    if (this.colOffset < 0) {
                        this.colOffset = this.bufferCols - 1;
                    }

                    this.dirtyColumns[this.colOffset] = true;
                    needRight += 24;
                }

                // Scrolling right: the slot that was first wraps round to hold the column after
                // the last, so it is marked dirty.
                while (needRight >= 24) {
                    this.firstCol += 1;
                    this.colOffset += 1;
                    ++this.colShift;
                    if (this.colOffset >= this.bufferCols) {
                        this.colOffset = 0;
                        this.dirtyColumns[this.bufferCols - 1] = true;
                    } else {
                        this.dirtyColumns[this.colOffset - 1] = true;
                    }

                    needRight -= 24;
                }

                int i;
                // Ring position i holds world column firstCol + i in slot (colOffset + i) mod
                // bufferCols; only dirty slots are redrawn, and each redraw clears its mark.
                for (i = 0; i < this.bufferCols; ++i) {
                    int col = this.colOffset + i;
                    if (col >= this.bufferCols) {
                        col -= this.bufferCols;
                    }

                    if (this.dirtyColumns[col]) {
                        this.redrawColumn(i + this.firstCol, this.firstRow, col, this.rowOffset);
                    }
                }

                // Rows shift the same way after the columns, so redrawn rows already use the
                // updated firstCol and colOffset.
                while (needDown < 0) {
                    this.firstRow -= 1;
                    this.rowOffset -= 1;
                    --this.rowShift;
                    if (this.rowOffset < 0) {
                        this.rowOffset = this.bufferRows - 1;
                    }

                    this.dirtyRows[this.rowOffset] = true;
                    needDown += 24;
                }

                while (needDown >= 24) {
                    this.firstRow += 1;
                    this.rowOffset += 1;
                    ++this.rowShift;
                    if (this.rowOffset >= this.bufferRows) {
                        this.rowOffset = 0;
                        this.dirtyRows[this.bufferRows - 1] = true;
                    } else {
                        this.dirtyRows[this.rowOffset - 1] = true;
                    }

                    needDown -= 24;
                }

                for (i = 0; i < this.bufferRows; ++i) {
                    int row = this.rowOffset + i;
                    if (row >= this.bufferRows) {
                        row -= this.bufferRows;
                    }

                    if (this.dirtyRows[row]) {
                        this.redrawRow(this.firstCol, this.firstRow + i, this.colOffset, row);
                    }
                }
            }

            // Recorded after any shift so the next frame reacts only to new movement.
            lastCameraX = cameraX;
            lastCameraY = cameraY;
            int offsetY = UiPainter.iconHeightA;

            if (this.buffer != null) {
                // offX is the pixel scroll inside the first column, and leftX the buffer X that
                // lands on the view's left edge; topY does the same for Y.
                int offX = -cameraX % 24;
                int offY = -cameraY % 24;
                int leftX = this.colOffset * 24 + offX;
                int topY = this.rowOffset * 24 + offY;
                // A map that fits vertically is drawn at its own position, with the clip starting
                // at the map's top.
                if (this.heightPx <= viewHeight) {
                    topY = -cameraY;
                    gfx.setClip(0, -topY + offsetY, this.viewClipW, this.viewClipH);
                } else {
                    gfx.setClip(0, offsetY, this.viewClipW, this.viewClipH);
                }

                // The buffer is a ring, so four copies offset by its width and height are blitted
                // and the clip keeps only what lands in the view. Example: bufferWidth 264,
                // colOffset 9 and offX 5 give leftX 221, so buffer X 221 to 263 fills screen X 0
                // to 42 and the next copy puts buffer X 0 at screen X 43.
                int leftP1 = -leftX;
                int leftP2 = this.bufferWidth - leftX;
                int upP1 = -topY;
                int upP2 = this.bufferHeight - topY;
                upP1 = upP1 + offsetY;
                upP2 = upP2 + offsetY;
                gfx.drawImage(this.buffer, leftP1, upP1, 0);
                gfx.drawImage(this.buffer, leftP1, upP2, 0);
                gfx.drawImage(this.buffer, leftP2, upP1, 0);
                gfx.drawImage(this.buffer, leftP2, upP2, 0);
                // The clip goes back to the whole screen for the live elements and HUD drawn next.
                gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            }

            // Live elements are the player element and every element after it, painted over the
            // buffer.
            this.drawPath(gfx);
            this.paintObjects(gfx, this.playerIndex, this.objects.length, true, (byte) 2);
        }

        // From here the top bar and HUD are drawn in both views.
        GameUtil.drawAnchored(gfx, UiPainter.vertIconA, 0, 0, 0);

        int hudWidth;
        int hudHeight;
        hudWidth = 0;
        hudHeight = 0;
        Unit2 hero = GameActions.player;
        if (hero != null) {
            int currentHeroCol = hero.getColumn();
            int currentHeroRow = hero.getRow();
            int mode_target = 0;// 0 表示普通状态, 1 表示带 0x40000 标记, 2 表示不显示（无玩家或带 0x80000 标记）

            Unit2 mapTarget2 = GameActions.player;
            if (mapTarget2 != null) {
                if (mapTarget2.hasMask(524288)) {
                    mode_target = 2;
                } else if (mapTarget2.hasMask(262144)) {
                    mode_target = 1;
                }
            } else {
                mode_target = 2;
            }
            // Mode 2 skips the whole HUD, including the coordinate and name labels.
            if (mode_target != 2) {
                ByteTable mapIconSheet = UiPainter.sheet4;
                int baseX = hudX;
                int baseY = hudY;

                // The minimap is drawn only when both the image and UiPainter.sheet4 exist; the
                // frame size is hudSize, and the image size is used only if hudSize is 0 or less.
                boolean drawMin = this.minimapImage != null && mapIconSheet != null;
                if (drawMin) {
                    hudWidth = hudSize;
                    hudHeight = hudSize;
                    hudWidth = hudWidth > 0 ? hudWidth
                            : this.minimapImage.getWidth();
                    hudHeight = hudHeight > 0 ? hudHeight
                            : this.minimapImage.getHeight();
                    int frameX = baseX;
                    int frameY = baseY;
                    // A black outer and a white inner one-pixel frame sit just outside the minimap
                    // square, and the clip then keeps drawing inside it.
                    gfx.setColor(0);
                    gfx.drawRect(baseX - 2, baseY - 2, hudWidth + 2 + 1, hudHeight + 2
                            + 1);
                    gfx.setColor(0xFFFFFF);
                    gfx.drawRect(baseX - 1, baseY - 1, hudWidth + 1, hudHeight + 1);
                    gfx.setClip(baseX, baseY, hudWidth, hudHeight);
                    // Hero cell in minimap pixels, two per cell.
                    int relX = currentHeroCol << 1;
                    int relY = currentHeroRow << 1;
                    int mapX = relX + this.minimapOffsetX;
                    int mapY = relY + this.minimapOffsetY;
                    // Scrolls the image so the hero sits at the frame centre, capped so the
                    // image's far edge is not passed. Example: hudWidth 30, image width 84, hero
                    // column 30: mapX = 62 and 62 + 15 < 84, so the image moves 47 left and the
                    // hero dot lands 2 + 60 - 47 = 15 pixels into the frame.
                    if (mapX > hudWidth / 2) {
                        baseX -= mapX + hudWidth / 2 >= this.minimapImage.getWidth() ? this.minimapImage.getWidth()
                                - hudWidth
                                : mapX - hudWidth / 2;
                    }

                    if (mapY > hudHeight / 2) {
                        baseY -= mapY + hudHeight / 2 >= this.minimapImage.getHeight() ? this.minimapImage.getHeight()
                                - hudHeight
                                : mapY - hudHeight / 2;
                    }

                    gfx.drawImage(this.minimapImage, baseX, baseY, 20);
                    // baseX and baseY now mark cell (0,0) on screen, so each marker sits at base
                    // plus twice its cell.
                    baseX += this.minimapOffsetX;
                    baseY += this.minimapOffsetY;
                    int dotFrame = 0;
                    Quest2[] entities = GameActions.getEntities();
                    Quest2 mapUnit2 = null;
                    if (entities != null && entities.length > 0) {
                        for (int i = 0; i < entities.length; i++) {
                            mapUnit2 = entities[i];
                            if (mapUnit2 == null) {
                                continue;
                            }
                            if (!mapUnit2.isActive2()) {
                                continue;
                            }
                            int dotX = baseX + (mapUnit2.getColumn() << 1);
                            int dotY = baseY + (mapUnit2.getRow() << 1);
                            // Markers are tested against the fixed frame rectangle, not against
                            // the scrolled image.
                            boolean inViewport = Util.contains(
                                    frameX, frameY, hudWidth, hudHeight, dotX, dotY);
                            if (inViewport) {
                                // Task type 1 shows only in mode 1; types 3 and 8 use index 5;
                                // other types use index 5 or 4 by isRepeatable and may add a
                                // second icon for a resetHistory result of 1, 2 or 3.
                                switch (mapUnit2.taskType) {
                                    case 1:
                                        if (mode_target == 1) {
                                            mapIconSheet.drawScaled(gfx, 3, dotX, dotY, 0, 3);
                                        }
                                        break;
                                    case 3:
                                    case 8:
                                        mapIconSheet.drawScaled(gfx, 5, dotX, dotY, 0, 3);
                                        break;
                                    default:
                                        if (mapUnit2.isRepeatable()) {
                                            mapIconSheet.drawScaled(gfx, 5, dotX, dotY, 0, 3);
                                        } else {
                                            mapIconSheet.drawScaled(gfx, 4, dotX, dotY, 0, 3);
                                        }
                                        switch (mapUnit2.resetHistory()) {
                                            case 1:
                                                mapIconSheet.drawScaled(gfx, 0, dotX, dotY, 0, 3);
                                                break;
                                            case 2:
                                                mapIconSheet.drawScaled(gfx, 6, dotX, dotY, 0, 3);
                                                break;
                                            case 3:
                                                mapIconSheet.drawScaled(gfx, 1, dotX, dotY, 0, 3);
                                                break;
                                        }
                                        break;
                                }
                            }
                        }

                    }

                    // A marker blinks at the Quest5 cell when its pending id matches this map's
                    // layer, drawn only while MainCanvas.blink is 1.
                    if (Quest5.pendingId == this.layer) {
                        int dotX = baseX + (Quest5.categoryCode << 1);
                        int dotY = baseY + (Quest5.subCategoryCode << 1);
                        if (MainCanvas.blink == 1) {
                            mapIconSheet.drawScaled(gfx, 7, dotX, dotY, 0, 3);
                        }
                    }
                    dotFrame = 0;
                    // The hero marker uses index 2 with a frame chosen by the hero's mode; any
                    // other mode keeps frame 0.
                    switch (hero.getMode()) {
                        case 0:
                            dotFrame = 5;
                            break;
                        case 1:
                            dotFrame = 3;
                            break;
                        case 2:
                            dotFrame = 0;
                            break;
                        case 3:
                            dotFrame = 4;
                            break;
                    }

                    mapIconSheet.drawScaled(gfx, 2, baseX + relX, baseY
                                    + relY, dotFrame,
                            3);
                    gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
                int textHeight = 0;
                // The coordinate label is centred on the HUD's top edge, half above it: a white
                // box one pixel larger than the black one, holding the hero's column and row, five
                // pixels wide per unit returned by isAltMode(0). With no minimap hudWidth stays 0,
                // so it centres on hudX.
                if (UiPainter.sheet1002 != null) {
                    int im_pls = UiPainter.sheet1002.isAltMode(0);
                    textHeight = UiPainter.sheet1002.getCountAt(0);
                    int topk = textHeight >> 1;
                    int space = im_pls * 5;
                    int lw = space >> 1;
                    int toppos = hudY - topk;
                    int startpos = hudX + hudWidth / 2 - lw;
                    gfx.setColor(0xFFFFFF);
                    gfx.fillRect(startpos - 1, toppos, space + 2, textHeight + 2);
                    toppos += 1;
                    gfx.setColor(0);
                    gfx.fillRect(startpos, toppos, space, textHeight);
                    UiPainter.drawSheetText(gfx, UiPainter.sheet1002, 0, new StringBuffer()
                            .append(currentHeroCol).append(" ")
                            .append(currentHeroRow).toString(),
                            startpos + lw, toppos, 0, 17);
                }
                // The map name, or "--" when empty, is anchored by its top-right corner (anchor 24
                // is RIGHT | TOP) at the frame's bottom-right, or at y = textHeight + 3 when no
                // minimap was drawn.
                int x = hudX + hudWidth;
                int y = hudY + hudHeight;
                if (!drawMin) {
                    y = textHeight + 3;
                }
                String mapTip = "--";

                if (this.name != null && !"".equals(this.name)) {
                    mapTip = this.name;
                }
                UiPainter.drawOutlinedText(gfx, 0xFFFFFF, 0x0C0C0D, mapTip, x, y, 24);
            }
        }
    }

    /**
     * Best-first search on the cell grid from the start cell to the target cell, returning a
     * Vector of Byte direction codes from start to target, or null when the cells are equal or the
     * target cannot be reached. Nodes are int arrays {x, y, cost, direction} in pixels; the open
     * node with the lowest cost is expanded next, and every expanded node is kept in foundPath for
     * the walk back.
     */
    public final Vector findPath(int startCol, int startRow, int targetCol, int targetRow, int tileSize) {
        if (startCol == targetCol && startRow == targetRow) {
            return null;
        }
        int startX = startCol * 24;
        int startY = startRow * 24;
        int targetX = targetCol * 24;
        int targetY = targetRow * 24;
        // Marks from the previous search are wiped first; the start is then marked so it is never
        // enqueued again.
        this.clearGrid();

        Vector openNodes = new Vector();
        Vector foundPath = new Vector();
        // The start node carries direction 8, a code none of the neighbour steps uses.
        int[] currentNode = new int[]{startX, startY, Util.distance(startX, startY, targetX, targetY),
                8};
        foundPath.addElement(currentNode);
        this.visited[startRow][startCol] = 1;
        do {
            int nodeX = currentNode[0];
            int nodeY = currentNode[1];

            // Neighbours are tried up, down, left, right with codes 2, 3, 0, 1; among equal costs
            // cheapestNode keeps the earliest added node, so this order breaks ties.
            this.addNeighbor(nodeX, nodeY - 24, startX, startY, targetX, targetY, targetCol, targetRow, openNodes,
                    2);
            this.addNeighbor(nodeX, nodeY + 24, startX, startY, targetX, targetY, targetCol, targetRow, openNodes,
                    3);
            this.addNeighbor(nodeX - 24, nodeY, startX, startY, targetX, targetY, targetCol, targetRow, openNodes,
                    0);
            this.addNeighbor(nodeX + 24, nodeY, startX, startY, targetX, targetY, targetCol, targetRow, openNodes,
                    1);
            currentNode = cheapestNode(openNodes);
            // An empty open list means every reachable cell was expanded without meeting the
            // target.
            if (currentNode == null) {

                return null;
            }

            openNodes.removeElement(currentNode);
            foundPath.addElement(currentNode);
            // The loop ends only when the target node itself is expanded.
            this.visited[currentNode[1] / 24][currentNode[0] / 24] = 1;
        } while (currentNode[0] != targetX
                || currentNode[1] != targetY);

        return reconstructPath(foundPath, currentNode, startX, startY, 24);
    }

    /**
     * Enqueues the cell at pixel (x, y) when it is on the map, unmarked and walkable. A blocked
     * cell is still accepted when it is the target and GameActions.findSpriteAt finds something
     * there, so a search can end on an occupied cell. Cost is the distance to the start plus the
     * distance to the target, and the node records the direction taken to reach it.
     */
    private void addNeighbor(int x, int y, int startX, int startY, int endX,
                             int endY, int targetCol, int targetRow, Vector openNodes, int direction) {
        int col = x / 24;
        int row = y / 24;
        if (col < 0 || col >= this.cols) {
            return;
        }
        if (row < 0 || row >= this.rows) {
            return;
        }

        if (!this.isWalkable(col, row)) {
            if (col != targetCol || row != targetRow
                    || GameActions.findSpriteAt(targetCol, targetRow) == null) {
                return;
            }
        }
        // Cells are marked when enqueued, not when expanded, so each cell enters the open list at
        // most once per search and keeps the first direction that reached it.
        if (this.visited[row][col] <= 0) {
            int[] node = new int[4];
            node[0] = x;
            node[1] = y;
            node[2] = Util.distance(x, y, startX, startY)
                    + Util.distance(x, y, endX, endY);
            node[3] = direction;

            openNodes.addElement(node);
            this.visited[row][col] = 1;
        }
    }

    /**
     * Linear scan for the lowest cost; the strict comparison keeps the earliest node among ties,
     * and an empty list gives null.
     */
    private static int[] cheapestNode(Vector paths) {
        if (paths.size() == 0) {
            return null;
        }
        int[] best = (int[]) paths.elementAt(0);
        for (int i = 1; i < paths.size(); ++i) {

            int[] candidate = (int[]) paths.elementAt(i);
            if (candidate[2] < best[2]) {
                best = candidate;
            }
        }

        return best;
    }

    /**
     * Walks back from the end node: each node's position plus PathFinder's step for its direction
     * gives the key of the node it came from, and the reversed direction goes to the front of the
     * result. Stops on reaching the start, and gives null when the end is the start or a
     * predecessor is not among the expanded nodes.
     */
    private Vector reconstructPath(Vector foundPath,
                                   int[] endNode,
                                   int startX,
                                   int startY,
                                   int stepSize) {
        int[] currentNode;
        if (endNode == null || endNode[0] == startX && endNode[1] == startY) {
            return null;
        }

        Vector reversedPath = new Vector();
        int currentKey = Util.pack(endNode[0]
                + PathFinder.dirDeltaX((byte) endNode[3], stepSize), endNode[1]
                + PathFinder.dirDeltaY((byte) endNode[3], stepSize));

        reversedPath.insertElementAt(new Byte(PathFinder.reverseDirection(endNode[3])), 0);
        currentNode = null;
        do {
            short startXPos = (short) Util.unpackX(currentKey);
            short startYPos = (short) Util.unpackY(currentKey);
            if (startXPos == startX && startYPos == startY) {

                break;
            }
            currentNode = findNode(startXPos, startYPos, foundPath);
            if (currentNode == null) {

                return null;
            }

            // Matched nodes are removed from foundPath, which findPath does not read afterwards.
            foundPath.removeElement(currentNode);
            currentKey = Util.pack(currentNode[0]
                    + PathFinder.dirDeltaX((byte) currentNode[3], stepSize), currentNode[1]
                    + PathFinder.dirDeltaY((byte) currentNode[3], stepSize));

            reversedPath.insertElementAt(new Byte(PathFinder.reverseDirection(currentNode[3])), 0);
        } while (true);

        return reversedPath;
    }

    /**
     * Searches from the newest node backwards and returns the first one at exactly that pixel
     * position, or null.
     */
    private static int[] findNode(int x, int y, Vector nodes) {
        int[] node = null;
        int i = nodes.size() - 1;
        while (i >= 0) {

            node = (int[]) nodes.elementAt(i);
            if (node[0] == x && node[1] == y) {

                return node;
            }
            --i;
        }

        return null;
    }

    /**
     * Recomputes the camera and the ring buffer's size and position, reallocates the buffer image
     * when its size changed, and redraws every column. Flag 1 is cleared for the duration and set
     * only at the end, so paint skips frames while the buffer is missing; a zero-size buffer
     * returns early with the flag still cleared.
     */
    private void rebuildBuffer() {
        this.setFlag((byte) 1, false);
        this.updateCamera(GameActions.player);
        this.firstRow = this.firstCol = 0;
        this.rowOffset = this.colOffset = 0;
        this.viewClipW = MainCanvas.screenWidth;
        this.viewClipH = viewHeight;
        // One spare column and row beyond the rounded-up view lets a view scrolled by up to 23
        // pixels still be covered. Example: a 240-pixel width gives (240 + 23) / 24 + 1 = 11
        // columns, 264 pixels.
        this.bufferCols = (MainCanvas.screenWidth + 23) / 24 + 1;
        this.bufferRows = (viewHeight + 23) / 24 + 1;
        this.bufferWidth = this.bufferCols * 24;
        this.bufferHeight = this.bufferRows * 24;
        this.firstCol = -cameraX / 24;
        this.firstRow = -cameraY / 24;
        // A map no taller than the view is held whole, starting at row 0, and clipped to its own
        // height.
        if (this.heightPx <= viewHeight) {

            this.firstRow = 0;

            this.bufferRows = this.rows;

            this.bufferHeight = this.heightPx;

            this.viewClipH = this.heightPx;
        }

        if (this.buffer == null || this.bufferWidth != this.buffer.getWidth()
                || this.bufferHeight != this.buffer.getHeight()) {

            // The dirty marks are reallocated only together with the image, since their sizes
            // follow the buffer's.
            this.dirtyColumns = new boolean[this.bufferCols];
            this.dirtyRows = new boolean[this.bufferRows];
            if (this.buffer != null) {

                // Dropping the old image and calling System.gc before the new allocation lets its
                // memory be reclaimed first.
                this.buffer = null;
                this.bufferGraphics = null;

                System.gc();
            }
            if (this.bufferWidth == 0) {

                return;
            }
            if (this.bufferHeight == 0) {

                return;
            }

            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();

            this.bufferGraphics.setColor(0);

            this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        }

        // Each column redraw covers every buffer row, so redrawing all columns refills the whole
        // buffer with the ring offsets at 0; the row marks are then simply cleared.
        for (int col = this.bufferCols - 1; col >= 0; --col) {
            this.redrawColumn(col + this.firstCol, this.firstRow, col, 0);
        }

        for (int row = this.bufferRows - 1; row >= 0; --row) {
            this.dirtyRows[row] = false;
        }

        // Storing the camera here keeps the next paint from shifting the freshly drawn buffer.
        lastCameraX = cameraX;
        lastCameraY = cameraY;
        this.setFlag((byte) 1, true);
    }

    /**
     * Redraws one buffer column slot with the baked elements, those before playerIndex, clipped to
     * its 24-pixel strip. TileLayers draw bufferRows tiles down from worldRow, starting at slot
     * bufferRow and wrapping to slot 0; with bufferRows 10 and bufferRow 7, world rows worldRow to
     * worldRow + 2 go to slots 7 to 9 and the next seven to slots 0 to 6. OverlaySprites get the
     * strip's buffer and world pixel origin.
     */
    private final void redrawColumn(int worldCol, int worldRow,
                                    int bufferCol, int bufferRow) {
        this.bufferGraphics.setClip(bufferCol * 24,
                0, 24, this.bufferHeight);
        this.dirtyColumns[bufferCol] = false;
        int param_worldRow = worldRow;
        int param_bufferRow = bufferRow;
        ViewElement obj = null;

        for (int j = 0; j < this.playerIndex; j++) {
            obj = this.objects[j];
            if (obj != null) {
                param_worldRow = worldRow;
                param_bufferRow = bufferRow;
                if (obj instanceof OverlaySprites) {
                    ((OverlaySprites) obj).renderClippedY(this.bufferGraphics, bufferCol * 24, bufferRow * 24, this.bufferHeight, worldCol * 24, worldRow * 24);
                } else if (obj instanceof TileLayer) {
                    int tileRow;
                    for (tileRow = this.bufferRows - 1; tileRow >= 0; --tileRow) {

                        if (param_bufferRow >= this.bufferRows) {
                            param_bufferRow = 0;
                        }

                        ((TileLayer) obj).drawTile(this.bufferGraphics, worldCol,
                                param_worldRow, bufferCol * 24, param_bufferRow
                                        * 24);
                        ++param_worldRow;
                        ++param_bufferRow;
                    }
                }
            }
        }
    }

    /**
     * Row counterpart of redrawColumn: clips to one 24-pixel buffer row and draws bufferCols tiles
     * across from worldCol, starting at slot bufferCol and wrapping to slot 0.
     */
    private final void redrawRow(int worldCol, int worldRow,
                                 int bufferCol, int bufferRow) {
        this.bufferGraphics.setClip(0, bufferRow * 24, this.bufferWidth, 24);
        this.dirtyRows[bufferRow] = false;
        int param_worldCol = worldCol;
        int param_bufferCol = bufferCol;
        ViewElement obj = null;

        for (int j = 0; j < this.playerIndex; j++) {
            obj = this.objects[j];
            if (obj != null) {
                param_worldCol = worldCol;
                param_bufferCol = bufferCol;
                if (obj instanceof OverlaySprites) {
                    ((OverlaySprites) obj).renderClippedX(this.bufferGraphics, bufferCol * 24, bufferRow * 24, this.bufferWidth, worldCol * 24, worldRow * 24);
                } else if (obj instanceof TileLayer) {
                    int tileCol;
                    for (tileCol = this.bufferCols - 1; tileCol >= 0; --tileCol) {

                        if (param_bufferCol >= this.bufferCols) {
                            param_bufferCol = 0;
                        }

                        ((TileLayer) obj).drawTile(this.bufferGraphics, param_worldCol,
                                worldRow, param_bufferCol * 24, bufferRow * 24);
                        ++param_worldCol;
                        ++param_bufferCol;
                    }
                }
            }
        }
    }

    /**
     * For each slot here that still lacks an image, takes the first slot of the other map whose
     * key matches, so both maps then share that slot object and any image it holds. Slots with no
     * match stay as they are.
     */
    public final void copyTilesFrom(TileMap other) {
        if (other == null) {
            return;
        }
        if (this.cells == null) {
            return;
        }
        if (other.cells == null) {
            return;
        }

        int cellCount = this.cells.length;
        int otherCellCount = other.cells.length;
        for (int i = 0; i < cellCount; i++) {

            ImageSlot thisCell = this.cells[i];
            if (thisCell != null && thisCell.getImage() == null) {

                for (int j = 0; j < otherCellCount; j++) {
                    ImageSlot otherCell = other.cells[j];
                    if (otherCell != null && thisCell.sameKey(otherCell)) {
                        this.cells[i] = otherCell;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lists the cache keys load would need for slots still lacking an image: the column id when
     * neither the byte cache nor ResourceLoader.containsMapId has it, and 10000 plus the packed id
     * and row when the row is above 0 and that key is not cached. The Hashtable drops duplicates,
     * and the result follows its enumeration order.
     */
    public final short[] collectTileIds() {
        short[] tilesIds;
        if (this.cells == null) {
            return null;
        }
        int cellCount = this.cells.length;
        Hashtable tileIdTable = new Hashtable();
        for (int i = 0; i < cellCount; i++) {
            ImageSlot cell = this.cells[i];
            if (cell != null && cell.getImage() == null) {
                int colID = cell.getColumn();
                Integer colIdKey = new Integer(colID);
                if (ResourceLoader.byteCache.get(colIdKey) == null
                        && !ResourceLoader.containsMapId((short) colID)) {
                    tileIdTable.put(colIdKey, colIdKey);
                }
                int rowID = cell.getRow();
                if (rowID > 0) {
                    Integer keylv = new Integer(10000 + GameUtil.packIdAndLevel(colID, rowID));

                    if (ResourceLoader.byteCache.get(keylv) == null) {
                        tileIdTable.put(keylv, keylv);
                    }

                }
            }
        }

        tilesIds = new short[tileIdTable.size()];
        int index = 0;
        Enumeration keys = tileIdTable.elements();
        while (keys.hasMoreElements()) {
            // Each key is narrowed with shortValue, so a key outside the short range does not come
            // back unchanged.
            tilesIds[index] = ((Integer) keys.nextElement())
                    .shortValue();
            index++;
        }

        return tilesIds;
    }

    /**
     * Replaces map drawing with screen 111 bound to the given unit, lays it out and makes the unit
     * finish its move. The unit also has to be a BattleTeam, or the cast throws after the scene
     * has already been attached.
     */
    public final void attachScene(TaskUnit MapObj) {
        if (MapObj == null) {
            return;
        }

        this.scene = ScreenBuilder.forId(111);
        PageNavigator.create(this.scene).setTaskUnit(MapObj);
        this.scene.initHandler();
        this.scene.layout();
        ChatLog.updateLayout(this.scene, false);
        ScreenBuilder.refreshLayout(true);
        BattleTeam mapWarpObject = (BattleTeam) MapObj;
        mapWarpObject.finishMove();
        mapWarpObject.getCurCol();

    }

    /**
     * Like attachScene but with screen 90 and ScreenBuilder.refreshGrid, and with no cast or move
     * step.
     */
    public final void attachOverlay(TaskUnit MapObj) {
        if (MapObj == null) {
            return;
        }

        this.scene = ScreenBuilder.forId(90);
        PageNavigator.create(this.scene).setTaskUnit(MapObj);
        this.scene.initHandler();
        this.scene.layout();
        ChatLog.updateLayout(this.scene, false);
        ScreenBuilder.refreshGrid(true);
    }

    /**
     * With the scene gone, paint goes back to drawing the map.
     */
    public final void detachScene() {
        this.scene = null;
    }

    /**
     * Routes a touch to the attached scene: shows the popup at the point, then selects and fires
     * the widget under it. Returns false when there is no scene, view or widget there; the popup
     * is shown before the view and widget checks.
     */
    public final boolean handleTouch(int focusX, int focusY) {
        if (this.scene == null) {
            return false;
        }
        LayoutGroup root = null;

        UiPainter.showPopupAt(focusX, focusY, 1);
        root = this.scene.getView();
        if (root == null) {
            return false;
        }
        Widget focusedItem = root.findClickTarget(focusX, focusY);
        if (focusedItem == null) {
            return false;
        }
        this.scene.setCurrent(focusedItem);
        ScreenBuilder.handleItemEvent(focusedItem);
        this.scene.dispatchEvent(0);
        return true;
    }
}
