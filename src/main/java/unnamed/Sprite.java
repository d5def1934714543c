/*
 * Builds drawable sprites in one of two ways: by wrapping a plain Image, or by reading a binary
 * description made of a frame table, part tables and animation sequences. Before reading any data
 * it reuses a copy of a matching sprite or frame already held by battle heroes, active actors or
 * entities. loadFromCode and applyParams turn packed integers into a base sprite ID, then swap
 * each frame for the one its layer (the frame ID divided by 1000) selects. After loading,
 * updateAnimation is called once per tick to advance the current animation, and paint draws it
 * together with any overlay or shadow. Render and load state is packed into one flags int, and the
 * static lastCode, lastArg1 and lastArg2 are shared by all instances so loadLast can repeat the
 * last loadFromCode call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor is private, so instances come only from the static loaders and copy methods;
 * frames, parts and animations are filled in after construction.
 */
public final class Sprite {

    /** Sprite identifier. */
    private int id = -1;

    /** Packed width and height. */
    private int size;

    // --- Frame and animation data ---

    /** Array of Frame images used for rendering. */
    Frame[] frames = null;

    /** Array of RecordTables (sprite part assemblies). */
    RecordTable[] parts = null;

    /** Array of AnimatedSprites (animation sequences). */
    private AnimatedSprite[] animations = null;

    // --- Rendering state ---

    /** Currently active animation, or null. */
    private AnimatedSprite currentAnim;

    /** Static image for simple sprites (no animations). */
    private Image image;

    /** Drawing offset X. */
    public short offsetX;

    /** Drawing offset Y. */
    public short offsetY;

    /** Secondary sprite drawn together with this one. */
    public Sprite shadow;

    /** Overlay sprite drawn together with this one. */
    Sprite overlay;

    // --- State packing and caching ---

    /** Packed state: visible, playing, looping, centered, static, etc. */
    private int flags;

    // Parameters of the last loadFromCode call, reused by loadLast
    private static int lastCode;
    /**
     * lastArg1 and lastArg2, like lastCode above, are written at the very start of loadFromCode,
     * before anything can fail, so loadLast repeats even a call that returned null.
     */
    private static int lastArg1;
    private static int lastArg2;

    // ======================= Public API =======================

    /** Returns the currently active animation, or null. */
    
    public final AnimatedSprite getCurrentAnim() {
        return currentAnim;
    }

    /**
     * Returns the ID of the currently active animation.
     * 
     * @return Animation ID, or -1 if no animation.
     */
    
    public final int getAnimationId() {
        // cachedIndex is the third header byte of each animation record, the same value
        // selectAnimation searches for.
        return currentAnim != null ? currentAnim.cachedIndex : -1;
    }

    /**
     * Sets the active animation on this sprite and updates its dimensions.
     * 
     * @param anim The animation to activate, or null to use static image.
     * @return true if animation was set successfully, false if null.
     */
    private boolean setAnimation(AnimatedSprite anim) {
        // The size is the widest and the tallest bounding box over every frame of the animation;
        // each frame is a part table whose layers are frames centred at per-layer offsets.
        int width = 0;
        int height = 0;

        // A null animation leaves currentAnim as it was. Only dimensions that are still zero are
        // filled from the static image, and false tells the caller that nothing was selected.
        if (anim == null) {
            // No animation - use static image dimensions
            if (image != null) {
                setSize(image.getWidth(), image.getHeight());
            }
            return false;
        }

        // Selecting the animation that is already current returns true without recomputing the
        // size or resetting its loop state, so it does not restart.
        if (currentAnim == anim) {
            return true;
        }

        currentAnim = anim;

        // Calculate width from frame bounding boxes
        if (currentAnim.spriteSet != null
                && currentAnim.frameIds != null
                && currentAnim.spriteSet.parts != null) {
            // Each frame ID indexes parts. Layer j of that part places frames[levelBytes[j]]
            // centred on codes[j], spanning half its width on each side. minX and maxX start at 0,
            // so the origin is always inside the box: one layer 20 wide at code 5 gives minX -5,
            // maxX 15 and a part width of 20.
            for (int i = 0; i < currentAnim.frameIds.length; i++) {
                RecordTable part = currentAnim.spriteSet.parts[currentAnim.frameIds[i]];
                int partWidth = 0;

                if (part.levelBytes != null && currentAnim.spriteSet.frames != null) {
                    int minX = 0;
                    int maxX = 0;
                    for (int j = 0; j < part.levelBytes.length; j++) {
                        Frame frame = currentAnim.spriteSet.frames[part.levelBytes[j]];
                        if (frame != null) {
                            // Halving uses integer division, so a frame 21 wide counts as 10 on
                            // each side and spans 20.
                            int frameHalfW = frame.getSizeX(part.nameIndexes[j], part.texts[j]) / 2;
                            minX = Math.min(part.codes[j] - frameHalfW, minX);
                            maxX = Math.max(part.codes[j] + frameHalfW, maxX);
                        }
                    }
                    partWidth = Math.abs(minX - maxX);
                }

                if (partWidth > width) {
                    width = partWidth;
                }
            }
        }

        // Calculate height from frame bounding boxes (capped at 100)
        if (currentAnim.spriteSet != null
                && currentAnim.spriteSet.parts != null
                && currentAnim.frameIds != null) {
            // The same scan on the vertical axis, with extras[j] as each layer's centre; each
            // part's height is capped at 100 before the maximum is taken.
            for (int i = 0; i < currentAnim.frameIds.length; i++) {
                RecordTable part = currentAnim.spriteSet.parts[currentAnim.frameIds[i]];
                int partHeight = 0;

                if (part.levelBytes != null && currentAnim.spriteSet.frames != null) {
                    int minY = 0;
                    int maxY = 0;
                    for (int j = 0; j < part.levelBytes.length; j++) {
                        Frame frame = currentAnim.spriteSet.frames[part.levelBytes[j]];
                        if (frame != null) {
                            int frameHalfH = frame.getSizeY(part.nameIndexes[j], part.texts[j]) / 2;
                            minY = Math.min(minY, part.extras[j] - frameHalfH);
                            maxY = Math.max(maxY, part.extras[j] + frameHalfH);
                        }
                    }
                    partHeight = Math.abs(minY - maxY);
                    if (partHeight > 100) {
                        partHeight = 100;
                    }
                }

                if (partHeight > height) {
                    height = partHeight;
                }
            }
        }

        // setSize only fills dimensions that are still zero, so the size from the first animation
        // selected stays, and later animations do not resize the sprite.
        setSize(width, height);
        // The new animation starts looping forever (state -1) from its beginning, whatever loop
        // state it had before.
        currentAnim.state = -1;
        currentAnim.reset();
        return true;
    }

    /**
     * Sets the packed size fields. A dimension already set is kept.
     * 
     * @param width  Sprite width in pixels.
     * @param height Sprite height in pixels.
     */
    private final void setSize(int width, int height) {
        // Each dimension is taken from the arguments only while its packed value is 0: a size of
        // (0, 30) with arguments (50, 70) becomes (50, 30).
        int w = Util.unpackX(size);
        if (w == 0) {
            w = width;
        }
        int h = Util.unpackY(size);
        if (h == 0) {
            h = height;
            // Sprite ID 1338 gets height 40 instead of the computed one, but only when its height
            // is being set for the first time.
            if (id == 1338) {
                h = 40;
            }
        }
        size = Util.pack(w, h);
    }

    
    private void selectFirstAnimation() {
        // Called after loading and copying, so a sprite with animations starts on the first one
        // and gets its size; a sprite without animations keeps whatever size it has.
        if (animations == null) {
            return;
        }
        if (animations.length > 0) {
            setAnimation(animations[0]);
        }
    }

    /**
     * Selects an animation by its cached ID.
     * 
     * @param animationId The cached ID to search for.
     * @return true if an animation was found and set, false otherwise.
     */
    
    public final boolean selectAnimation(int animationId) {
        // The first animation in array order with a matching cachedIndex wins. On a miss,
        // setAnimation(null) keeps the current animation and returns false.
        AnimatedSprite candidate = null;

        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                if (animations[i] != null && animations[i].cachedIndex == animationId) {
                    candidate = animations[i];
                    break;
                }
            }
        }

        return setAnimation(candidate);
    }

    /**
     * Selects an animation and sets its loop state in one call.
     * 
     * @param animationId The animation cached ID.
     * @param loopState   New loop state (-1=infinite, 0=stop, 1+=play N times).
     */
    public final void selectAnimationFrame(int animationId, int loopState) {
        // setLoops runs even when the selection failed, and then applies to the animation that was
        // already current.
        selectAnimation(animationId);
        setLoops(loopState);
    }

    /**
     * Sets the loop state of the current animation.
     * 
     * @param state Loop state: -1=infinite, 0=stop, 1+=play N times.
     */
    
    public final void setLoops(int state) {
        if (currentAnim != null) {
            // The state is stored as a byte, so values outside -128..127 wrap: 200 becomes -56,
            // which updateAnimation plays through once before holding the last frame. reset is
            // called every time, so the animation restarts.
            currentAnim.state = (byte) state;
            currentAnim.reset();
        }
    }

    /**
     * Returns the current loop state.
     * 
     * @return Loop state, or -1 if no animation.
     */
    
    public final int getLoops() {
        return currentAnim != null ? currentAnim.state : -1;
    }

    /** Returns the sprite width in pixels. */
    
    public final int getWidth() {
        // Width and height stay 0 until setSize fills them, which happens only when an animation
        // is selected or an image-backed sprite is given a null animation.
        return Util.unpackX(size);
    }

    /** Returns the sprite height in pixels. */
    
    public final int getHeight() {
        return Util.unpackY(size);
    }

    /** Returns the sprite ID. */
    
    public final int getId() {
        return id;
    }

    /**
     * Looping and playing start set because paint draws nothing unless both are. Visibility starts
     * clear, which matters only for image-backed sprites.
     */
    private Sprite(int spriteId) {
        id = spriteId;
        setLooping(true);
        setPlaying(true);
    }

    /**
     * Creates a simple Sprite from a raw Image.
     * 
     * @param img The image to wrap.
     * @return A new Sprite backed by the given image.
     */
    public static Sprite fromImage(Image img) {
        // ID 0 is never matched by loadVariant's reuse searches, because loadVariant rejects IDs
        // of 0 or below before searching. Visibility must be set here because paint checks it on
        // the image path; the size stays 0, since no animation is ever selected.
        Sprite sprite = new Sprite(0);
        sprite.setVisible(true);
        sprite.image = img;
        return sprite;
    }

    /**
     * Draws the sprite's current frame into an Image of the sprite's size.
     *
     * @param sprite      The sprite to draw.
     * @param transparent Whether the pixels the sprite leaves empty stay see-through.
     * @return The Image, or null when there is nothing to draw.
     */
    public static Image toImage(Sprite sprite, boolean transparent) {
        // A sprite with only a static image returns that same Image object, not a new one.
        if (sprite == null) {
            return null;
        }
        if (sprite.image != null && sprite.currentAnim == null) {
            return sprite.image;
        }
        int w = sprite.getWidth();
        int h = sprite.getHeight();
        // A sprite whose size was never set, such as one without animations, yields null here.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        // When transparency is wanted, the canvas is first filled with this key colour so that
        // pixels paint leaves untouched can be recognised afterwards.
        int key = 0x00FF00FF;
        if (transparent) {
            g.setColor(key);
            g.fillRect(0, 0, w, h);
        }
        // The point passed is the bottom centre minus the offsets that paint adds back, so the
        // sprite origin lands at (w/2, h). For w 40, h 60 and offset (3, -5), paint receives (17,
        // 65) and draws at (20, 60). Nothing is drawn unless the looping and playing flags are
        // both set.
        sprite.paint(g, w / 2 - sprite.offsetX, h - sprite.offsetY);
        if (!transparent) {
            return img;
        }
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Only the RGB bits are compared, because a mutable MIDP image is opaque and getRGB
            // reports full alpha. Any sprite pixel of exactly this colour also becomes
            // transparent.
            if ((rgb[i] & 0x00FFFFFF) == key) {
                rgb[i] = 0;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * Loads a sprite from the game data by ID.
     * 
     * @param spriteId The sprite ID to load.
     * @return The loaded Sprite, or null on failure.
     */
    public static Sprite load(int spriteId) {
        // The booleans set flag 32, which readFrames receives as its compressed argument, leave
        // flag 1 clear, and choose the actor search rather than the hero-portrait search.
        return loadInternal(spriteId, true, false, false);
    }

    /**
     * Differs from load only in the last flag, which selects the battle-hero portrait search and
     * the hero frame lookup, and makes the 500..699 fallback borrow data 600.
     */
    public static Sprite loadLarge(int spriteId) {
        return loadInternal(spriteId, true, false, true);
    }

    
    /**
     * The flag chooses between the behaviour of load and that of loadLarge.
     */
    public static Sprite loadWithFlag(int spriteId, boolean flipped) {
        return loadInternal(spriteId, true, false, flipped);
    }

    /**
     * Also sets flag 1, which makes loadVariant try ResourceCache.getEntry first and makes
     * readFrames look up ResourceCache extra entries for each frame.
     */
    public static Sprite loadFromBundle(int spriteId, boolean flipped) {
        return loadInternal(spriteId, true, true, flipped);
    }

    /**
     * Passes size -1, so a range fallback in loadVariant borrows data 901 rather than 701.
     */
    private static final Sprite loadInternal(int spriteId, boolean copyFrames, boolean compressed,
            boolean flipped) {
        return loadVariant(spriteId, copyFrames, compressed, flipped, -1);
    }

    private static final Sprite loadVariant(int spriteId, boolean copyFrames, boolean compressed,
            boolean flipped, int size) {
        // IDs of 0 or below are rejected here, before any search.
        if (spriteId <= 0) {
            return null;
        }

        byte[] imageData;
        DataInputStream cachedStream = null;
        Sprite sprite = null;
        Sprite spriteCopy;

        try {
            // With flipped set, battle heroes' portraits are searched before the entities;
            // otherwise the player, then the active actors, then the entities. A match is returned
            // as a new copy without overlay.
            if (flipped) {
                Sprite found = null;
                if ((MainCanvas.battleController != null) && (MainCanvas.battleController.units != null)) {
                    for (int i = 0; i < MainCanvas.battleController.units.length; i++) {
                        Hero h = MainCanvas.battleController.units[i];
                        if ((h != null) && (h.portrait != null) && (h.portrait.id == spriteId)) {
                            found = copyWithOverlay(h.portrait, false);
                            break;
                        }
                    }
                }
                sprite = found != null ? found : findLoaded(spriteId);
            } else {
                Sprite found = null;

                if (GameActions.activeActors != null) {
                    found = findSpriteOf(GameActions.player, spriteId);
                    if (found == null) {
                        Enumeration entities = GameActions.activeActors.elements();
                        while (entities.hasMoreElements()) {
                            found = findSpriteOf((Unit2) entities.nextElement(), spriteId);
                            if (found != null) {
                                break;
                            }
                        }
                    }
                }
                sprite = found != null ? found : findLoaded(spriteId);
            }

            spriteCopy = sprite;
            // A reused copy takes only flags 32 and 1 from this call; its frames and animations
            // come from the copy, and no data is read.
            if (sprite != null) {
                spriteCopy.setCompressed(copyFrames);
                spriteCopy.setHFlipped(compressed);
                return spriteCopy;
            }

            // Create new sprite and load data
            spriteCopy = new Sprite(spriteId);
            // The flags are set before reading because readFrames takes its compressed and hq
            // arguments from bits 32 and 1.
            spriteCopy.setCompressed(copyFrames);
            spriteCopy.setHFlipped(compressed);

            // The resource cache is consulted only when flag 1 is requested. An entry of kind 2 is
            // turned into a recoloured plain image, giving a visible sprite with no frames or
            // animations.
            if (compressed) {
                ResourceCache cacheEntry = ResourceCache.getEntry(spriteId);
                if (cacheEntry != null) {
                    imageData = cacheEntry.data;
                    if (cacheEntry.kind == 2) {
                        spriteCopy.setVisible(true);
                        spriteCopy.image = GameUtil.createRecoloredImage(imageData, null);
                        return spriteCopy;
                    }
                    cachedStream = new DataInputStream(new ByteArrayInputStream(imageData));
                }
            }

            if (cachedStream == null) {
                // Data falls back in this order: a per-ID .spr file, then
                // ResourceLoader.getMonsterImage for the ID, then a shared substitute for some ID
                // ranges.
                imageData = EmptyHelper.loadBytes("sprite_" + spriteId + ".spr");
                if (imageData == null) {
                    imageData = ResourceLoader.getMonsterImage(spriteId);
                }
                if (imageData == null) {
                    // IDs 500 to 699 borrow data 600 when flipped and 500 otherwise; the sprite
                    // keeps its requested ID.
                    if (spriteId >= 500 && spriteId < 700) {
                        if (flipped) {
                            imageData = ResourceLoader.getMonsterImage(600);
                        } else {
                            imageData = ResourceLoader.getMonsterImage(500);
                        }
                    }
                    // && binds tighter than ||, so this tests three ranges: 700..999, 2000..3999
                    // and 30000..39999. A size of 0 picks data 701 and any other value picks 901;
                    // these ranges do not overlap the block above, so at most one substitute
                    // applies.
                    if (spriteId >= 700 && spriteId <= 999 || spriteId >= 2000 && spriteId < 4000
                            || spriteId >= 30000 && spriteId <= 39999) {
                        if (size == 0) {
                            imageData = ResourceLoader.getMonsterImage(701);
                        } else {
                            imageData = ResourceLoader.getMonsterImage(901);
                        }
                    }
                }
                if (imageData != null) {
                    cachedStream = new DataInputStream(new ByteArrayInputStream(imageData));
                }
            }

            if (cachedStream == null) {
                return null;
            }

            // The read order matches the stream layout. The frame table comes first, and its slot
            // bytes are needed by readParts; the part tables and then the animations follow, and
            // reordering would misread every later field. readFrames gets flipped for its frame
            // lookup, bit 32 as compressed and bit 1 as hq, and it returns null when there are no
            // frames.
            spriteCopy.readParts(cachedStream, spriteCopy.readFrames(cachedStream, flipped,
                    (spriteCopy.flags & 32) != 0, (spriteCopy.flags & 1) != 0));
            spriteCopy.readAnimations(cachedStream);
            // Selecting the first animation also computes the sprite's size.
            spriteCopy.selectFirstAnimation();

            return spriteCopy;
        } catch (Exception ex) {
            // Silent failure
        }

        // Reached after any exception in the search or the reading above; the partly built sprite
        // is discarded.
        return null;
    }

    /**
     * Loads sprite 1213 or 1214, chosen by the low bit of the index. Reuses
     * {@code Unit2.hovered} if it already has that ID.
     * 
     * @param index Packed parameters; the low bit selects the sprite.
     * @return The Sprite, or null on failure.
     */
    public static Sprite loadIcon(int index) {
        // The low bit picks 1213 or 1214 and is also passed to applyParams as the side. When
        // Unit2.sprite already has that ID, the same object is reused rather than copied, so the
        // applyParams call below changes Unit2.sprite itself.
        int sub = index & 1;
        int code = sub == 0 ? 1213 : 1214;
        Sprite sprite = null;

        if (Unit2.sprite != null && Unit2.sprite.id == code) {
            sprite = Unit2.sprite;
        } else {
            sprite = load(code);
        }

        if (sprite == null) {
            return sprite;
        }

        // index doubles as the packed base code. With both packed parameters 0, layers 6 and 7
        // fall back to index 1, while layers 5, 8, 12, 14 and 15 get no selector and their frames
        // release their images.
        sprite.applyParams(index, 0, 0, sub, 0, 0, 0, 0, false, false);
        return sprite;
    }

    /**
     * Loads sprite 1213 or 1214 without reusing {@code Unit2.hovered}.
     * 
     * @param index Packed parameters; the low bit selects the sprite.
     * @return The Sprite, or null.
     */
    public static Sprite loadIconFresh(int index) {
        // Skips only the Unit2.sprite check; load may still return a copy of a matching sprite
        // found on the player, the actors or the entities.
        int sub = index & 1;
        int code = sub == 0 ? 1213 : 1214;
        Sprite sprite = null;

        sprite = load(code);
        if (sprite == null) {
            return sprite;
        }

        sprite.applyParams(index, 0, 0, sub, 0, 0, 0, 0, false, false);
        return sprite;
    }

    public static Sprite loadTile(int tile, boolean hq) {
        // The low 6 bits give the width and bits 6-7 the frame, so tile 133 gives width 5 and
        // frame 2. A width of 0 returns null.
        int width = tile & 63;
        int frame = tile >> 6 & 3;
        if (width <= 0) {
            return null;
        }

        boolean compressed = false;
        int spriteId = 0;
        // With that main flag set, one sprite (13 for hq, 3 otherwise) is loaded with flag 32 and
        // no parameters are applied. Otherwise there is one sprite per width, so width 5 gives
        // 504, or 604 for hq.
        if (Data.hasMainFlag(268435456)) {
            spriteId = hq ? 13 : 3;
            compressed = true;
        } else {
            spriteId = hq ? 600 + width - 1 : 500 + width - 1;
        }

        // hq also selects the battle-hero portrait search in loadVariant.
        Sprite sprite = loadInternal(spriteId, compressed, false, hq);

        if (sprite == null) {
            return sprite;
        }

        if (!compressed) {
            // The frame goes in as the layer-5 selector and the width as kind, which enables
            // layers 12 and 14; frame 2 turns layer frame 12001 into 12003. gy -99 keeps layer-8
            // frames, and layer-15 frames too, since param1 is 0.
            sprite.applyParams(tile, 0, 0, 0, 0, -99, frame, width, false, hq);
        }
        return sprite;
    }

    // ======================= Special sprites =======================

    /**
     * Loads a sprite again from the parameters of the last
     * {@link #loadFromCode(int, int, int, boolean)} call and selects animation 2.
     *
     * @return The sprite, or null on failure.
     */
    public static Sprite loadLast() {
        // Replays with large set to false whatever the original call used, then selects the
        // animation whose cachedIndex is 2. loadFromCode stores the same three values again.
        Sprite sprite = loadFromCode(lastCode, lastArg1, lastArg2, false);
        if (sprite != null) {
            sprite.selectAnimation(2);
        }
        return sprite;
    }

    /**
     * Creates a connector sprite between two units. Loads sprite 790, applies
     * parameters from both units, and updates bit 524288 on both.
     *
     * @param unit1 First unit.
     * @param unit2 Second unit.
     * @return The connector sprite, or null if either unit is null.
     */
    public static Sprite createConnector(Unit2 unit1, Unit2 unit2) {
        if (unit1 == null || unit2 == null) {
            return null;
        }
        // With both booleans false, flags 32 and 1 start clear on the new sprite.
        int connectorSpriteId = 790;
        Sprite sprite = loadInternal(connectorSpriteId, false, false, false);
        if (sprite == null) {
            return sprite;
        }
        // Bits 22-25 of the first unit's meta value become kind. When that is positive, the first
        // call rewrites every layer-14 frame, whatever its side. The second call passes kind 0,
        // which leaves layer-14 frames alone. indexGroup 790 selects the connector rules, under
        // which each call replaces only the frames whose side bit matches that unit's side.
        int metaParam = unit1.getMeta() >> 22 & 15;
        sprite.applyParams(unit1.getCode(), unit1.getSub(), unit1.getMeta(), unit1.getSide(), 0, 0, 790, metaParam, false, false);
        sprite.applyParams(unit2.getCode(), unit2.getSub(), unit2.getMeta(), unit2.getSide(), 0, 0, 790, 0, false, false);
        unit1.setBits(false, 524288);
        unit2.setBits(true, 524288);
        return sprite;
    }

    // ======================= Sprite factory =======================

    /**
     * Loads a sprite from packed parameters. Uses a simplified decoding when
     * {@code hasMainFlag(268435456)} is set and the full decoding otherwise.
     *
     * @param spriteId    Packed base code.
     * @param params      Packed parameter int1.
     * @param params2     Packed parameter int2.
     * @param large       Variant flag passed on to loading.
     * @return The loaded Sprite, or null on failure.
     */
    public static Sprite loadFromCode(int spriteId, int params, int params2, boolean large) {
        lastCode = spriteId;
        lastArg1 = params;
        lastArg2 = params2;

        // Simplified path: the low bit and large pick sprite 1, 2, 11 or 12. gx and gy, the 8-bit
        // fields at bits 6 and 16 of params, are lowered by 96 when above 192, so 200 becomes 104.
        if (Data.hasMainFlag(268435456)) {
            boolean flipFlag = large;
            int spriteCode2 = params2;
            int spriteCode1 = params;
            int female = spriteId & 1;
            int variant = female == 0 ? (flipFlag ? 11 : 1) : (flipFlag ? 12 : 2);
            Sprite playerSprite = loadVariant(variant, false, false, large, female);
            if (playerSprite == null) {
                return playerSprite;
            }
            int gx = spriteCode1 >> 6 & 255;
            int gy = spriteCode1 >> 16 & 255;
            if (gx > 192) {
                gx -= 96;
            }
            if (gy > 192) {
                gy -= 96;
            }
            playerSprite.applyParams(spriteId, spriteCode1, spriteCode2, female, gx, gy, 0, 0, false, large);
            return playerSprite;
        }

        // --- Full decoding path ---
        boolean f = large;
        // Full path: side is the low bit, gx and gy are the 8-bit fields at bits 6 and 16 of
        // params, and m is the low 4 bits of params2.
        int side = spriteId & 1;

        int gx = params >> 6 & 255;
        int gy = params >> 16 & 255;

        int m = params2 & 15;
        int mHigh;
        // Bit 28 of params2 extends m above its 4-bit field, shifted left by Util.bitWidth(15).
        if ((mHigh = params2 >> 28 & 1) > 0) {
            m += mHigh << Util.bitWidth(15);
        }

        // kind is bits 22-25 of params2, extended by bit 29 at that same shift and by bit 31 one
        // place higher. In the second shift, + binds tighter than <<, so the shift count is
        // Util.bitWidth(15) + 1.
        int kind = params2 >> 22 & 15;
        int m2;
        if ((m2 = params2 >> 29 & 1) > 0) {
            kind += m2 << Util.bitWidth(15);
        }
        if ((m2 = params2 >> 31 & 1) > 0) {
            kind += m2 << Util.bitWidth(15) + 1;
        }

        // flag is set only when both gx and gy are positive. It selects the alternate IDs for
        // blocks 13, 15 and 21 here, and the two-frame rule for layer 8 in applyParams.
        boolean flag = gx > 0 && gy > 0;

        int resultId;
        // A positive kind without large derives the ID from kind. Otherwise computeSpriteId adds a
        // block offset to 100, 200, 300 or 400, chosen by side and large, so side 0, not large,
        // with gx 0 and gy 0 gives 100.
        if (kind > 0 && !f) {
            // Kind 11 ignores gx and gy: it gives 711 for side 0 and 911 for side 1.
            if (kind == 11) {
                resultId = side == 0 ? kind + 700 : kind + 900;
            } else {
                int xBlock = 0;
                if (gx > 0) {
                    // Each 16 values of a coordinate form one block, counting up from 13: 1..16
                    // give 13, 17..32 give 14, and 209..224 give 25, which is remapped to 34.
                    // Unlike computeSpriteId, block 24 is not zeroed here, but the switch treats
                    // 24 like 0.
                    xBlock = 13 + (gx - 1 >> 4);
                    if (xBlock == 25) {
                        xBlock = 34;
                    }
                }
                int yBlock = 0;
                if (gy > 0) {
                    yBlock = 13 + (gy - 1 >> 4);
                    if (yBlock == 25) {
                        yBlock = 34;
                    }
                }
                // A non-zero y block takes precedence over the x block.
                int block = xBlock;
                if (yBlock != 0) {
                    block = yBlock;
                }
                int base;
                // base is 2000 + (kind - 1) * 100, moved up by 26000 once it reaches 4000, so kind
                // 21 gives 30000; side 1 adds 50.
                if ((base = 2000 + (kind - 1) * 100) >= 4000) {
                    base += 26000;
                }
                if (side == 1) {
                    base += 50;
                }
                // Example: kind 3, side 1, gx 20 and gy 0 give xBlock 14, base 2250 and ID 2264.
                // Blocks 13, 15 and 21 add 20 more when flag is set.
                switch (block) {
                    case 0:
                    case 17:
                    case 24:
                        resultId = side == 0 ? kind + 700 : kind + 900;
                        break;
                    case 13:
                        resultId = flag ? base + 33 : base + 13;
                        break;
                    case 15:
                        resultId = flag ? base + 35 : base + 15;
                        break;
                    case 21:
                        resultId = flag ? base + 41 : base + 21;
                        break;
                    default:
                        resultId = base + block;
                }
            }
        } else {
            resultId = computeSpriteId(side == 0 ? (f ? 200 : 100) : (f ? 400 : 300), gx, gy, flag);
        }

        // side is passed as loadVariant's size, so a missing ID in the substitute ranges borrows
        // 701 for side 0 and 901 for side 1.
        Sprite sprite1 = loadVariant(resultId, false, false, large, side);
        if (sprite1 == null) {
            return sprite1;
        }

        sprite1.applyParams(spriteId, params, params2, side, gx, gy, m, kind, flag, large);

        // A positive m loads overlay m + 1100 with flag 32 set and applies the same parameters to
        // it. paint draws it with this sprite and updateAnimation advances it.
        if (m > 0) {
            int overlayId = m + 1100;
            sprite1.overlay = loadInternal(overlayId, true, false, large);
            if (sprite1.overlay != null) {
                sprite1.overlay.applyParams(spriteId, params, params2, side, gx, gy, m, kind, flag, large);
            }
        }

        // Kinds 2 and 4 without large set the rotated flag (256), which copyWithOverlay carries
        // over to copies.
        if ((kind == 2 || kind == 4) && !f) {
            sprite1.setRotated(true);
        }

        return sprite1;
    }

    // ======================= Bit/byte packing =======================

    /**
     * Decodes packed parameters into per-layer selectors and replaces each
     * frame of this sprite by the frame its layer selects. The layer of a
     * frame is its ID divided by 1000; a frame whose layer selects nothing is
     * cleared.
     *
     * @param spriteId   packed base code
     * @param param1     packed parameter int1
     * @param param2     packed parameter int2
     * @param side       0 or 1, selects the side-specific frames
     * @param gx         first selector of layer 8
     * @param gy         second selector of layer 8 (-99 keeps the frame)
     * @param indexGroup selector of layer 5; 790 selects the connector rules
     * @param kind       enables layers 12 and 14 when positive
     * @param flag       whether layer 8 uses two separate frames
     * @param large      variant flag used for frame lookups
     */
    private final void applyParams(int spriteId, int param1, int param2, int side, int gx, int gy,
            int indexGroup, int kind, boolean flag, boolean large) {
        // From spriteId: part0 is bits 7-10 with its variant in 11-12, part1 bits 13-16, part2
        // bits 17-18 with variant 19-20, part3 bits 21-22 with variant 23-24, and part10 bits
        // 25-29 with variant 30-31.
        int part0 = spriteId >> 7 & 15;
        int part0Variant = spriteId >> 11 & 3;
        int part1 = spriteId >> 13 & 15;
        int part2 = spriteId >> 17 & 3;
        int part2Variant = spriteId >> 19 & 3;
        int part3 = spriteId >> 21 & 3;
        int part3Variant = spriteId >> 23 & 3;
        // A part2 of 3 overrides part3 with 4, whatever part3's own bits say.
        if (part2 == 3) {
            part3 = 4;
        }
        int part10 = spriteId >> 25 & 31;
        int part10Variant = spriteId >> 30 & 3;
        // From param1: part4 is bits 0-3, extended by bit 31, with its variant in 4-5; the gx and
        // gy variants are bits 14-15 and 24-25; part15 is bits 28-30.
        int part4 = param1 & 15;
        int part4Variant = param1 >> 4 & 3;
        int part4High;
        if ((part4High = param1 >> 31 & 1) > 0) {
            part4 += part4High << Util.bitWidth(15);
        }
        int gxVariant = param1 >> 14 & 3;
        int gyVariant = param1 >> 24 & 3;
        int part15 = param1 >> 28 & 7;
        // From param2: the layer-5 variant is bits 4-5; parts 6 and 7 are bits 6-11 and 14-19,
        // with variants in 12-13 and 20-21.
        int part5Variant = param2 >> 4 & 3;
        int part6 = param2 >> 6 & 63;
        int part6Variant = param2 >> 12 & 3;
        // Parts 6 and 7 never stay 0, so their layers never hit the no-selector rule; an unset
        // field selects index 1.
        if (part6 <= 0) {
            part6 = 1;
        }
        int part7 = param2 >> 14 & 63;
        int part7Variant = param2 >> 20 & 3;
        if (part7 <= 0) {
            part7 = 1;
        }
        // Bit 30 of param2 enables overrides keyed by part6. Values 23, 24 and 26 change parts 2
        // and 3. Values 29 to 40 set part10, and from 31 on also part4, to fixed indices using
        // part6's variant, with part3 set to 5 on side 1. Values 41 and 42 set part4 and derive
        // part1 from the variant.
        if ((param2 >> 30 & 1) > 0) {
            if (part6 == 23 || part6 == 24) {
                part2 = 4;
                part3 = 5;
            } else if (part6 == 26) {
                part2 = 5;
                part3 = 6;
            }
            switch (part6) {
                case 29:
                    part10 = 43;
                    part10Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 30:
                    part10 = 32;
                    part10Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 31:
                    part10 = 33;
                    part10Variant = part6Variant;
                    part4 = 32;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 32:
                    part10 = 34;
                    part10Variant = part6Variant;
                    part4 = 33;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 33:
                    part10 = 35;
                    part10Variant = part6Variant;
                    part4 = 34;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 34:
                    part10 = 36;
                    part10Variant = part6Variant;
                    part4 = 35;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 35:
                    part10 = 37;
                    part10Variant = part6Variant;
                    part4 = 36;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 36:
                    part10 = 38;
                    part10Variant = part6Variant;
                    part4 = 37;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 37:
                    part10 = 39;
                    part10Variant = part6Variant;
                    part4 = 38;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 38:
                    part10 = 40;
                    part10Variant = part6Variant;
                    part4 = 39;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 39:
                    part10 = 41;
                    part10Variant = part6Variant;
                    part4 = 40;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 40:
                    part10 = 42;
                    part10Variant = part6Variant;
                    part4 = 41;
                    part4Variant = part6Variant;
                    if (side == 1) {
                        part3 = 5;
                    }
                    break;
                case 41:
                    // Example: part6 41 with variant 2 gives part4 42, part1 18, part2 6 and part3
                    // 7.
                    part4 = 42;
                    part1 = part6Variant + 16;
                    part2 = 6;
                    part3 = 7;
                    break;
                case 42:
                    part4 = 43;
                    part1 = part6Variant + 20;
                    part2 = 6;
                    part3 = 7;
                    break;
                default:
                    break;
            }
        }
        // part14Variant is bits 26-27 of param2.
        int part14Variant = param2 >> 26 & 3;
        // Without frames nothing is applied, and all the decoded values are discarded.
        if (frames == null) {
            return;
        }
        Frame firstFrame = null;
        // In a connector call, indexGroup only marks the call and is never used as a layer-5
        // selector.
        boolean connector = indexGroup == 790;
        for (int slot = 0; slot < frames.length; slot++) {
            Frame frame;
            if ((frame = frames[slot]) != null) {
                int frameId = frame.getId();
                int newId = -1;
                // The layer is the thousands of the frame ID. Most layers hold eight IDs per
                // index, four per side, starting at 1: (index << 3) - 7 + (side << 2) + variant,
                // so index 3, side 1 and variant 2 give 23 within the layer.
                int group = frameId / 1000;
                boolean second = false;
                if (connector) {
                    // Only frames of the matching side are replaced
                    switch (group) {
                        case 0:
                            if (part0 > 0) {
                                // Precedence makes this ((frameId - 1) >> 2) & 1, the side half of
                                // the eight IDs: 0 for IDs ending 1..4 and 1 for 5..8. Frames of
                                // the other side continue without being changed or loaded.
                                if ((frameId - 1 >> 2 & 1) == side) {
                                    newId = (part0 << 3) - 7 + (side << 2) + part0Variant;
                                    break;
                                }
                                continue;
                            }
                            break;
                        case 1:
                            if (part1 > 0) {
                                if ((frameId - 1 >> 2 & 1) == side) {
                                    newId = 1000 + (part1 << 3) - 7 + (side << 2);
                                    break;
                                }
                                continue;
                            }
                            break;
                        case 4:
                            // Here the side is tested first, so with part4 at 0 only the matching
                            // side's frames are released. In the cases above, a zero part releases
                            // frames of both sides.
                            if ((frameId - 1 >> 2 & 1) == side) {
                                if (part4 > 0) {
                                    newId = 4000 + (part4 << 3) - 7 + (side << 2) + part4Variant;
                                }
                                break;
                            }
                            continue;
                        case 6:
                            if (part6 > 0) {
                                if ((frameId - 1 >> 2 & 1) == side) {
                                    newId = 6000 + (part6 << 3) - 7 + (side << 2) + part6Variant;
                                    break;
                                }
                                continue;
                            }
                            break;
                        case 7:
                            if (part7 > 0) {
                                if ((frameId - 1 >> 2 & 1) == side) {
                                    newId = 7000 + (part7 << 3) - 7 + (side << 2) + part7Variant;
                                    break;
                                }
                                continue;
                            }
                            break;
                        case 14:
                            if (kind > 0) {
                                // Keeps the frame's group of four and replaces only its position
                                // in it: 14006 becomes 14005 + part14Variant.
                                newId = frameId - (frameId - 1 & 3) + part14Variant;
                                break;
                            }
                            continue;
                        default:
                            // Layers without a connector rule keep their frame and only load its
                            // image if missing.
                            if (frame.isImageMissing()) {
                                frame.loadImage("/ani/", (short) frameId);
                            }
                            continue;
                    }
                } else {
                    switch (group) {
                        case 0:
                            if (part0 > 0) {
                                newId = (part0 << 3) - 7 + (side << 2) + part0Variant;
                            }
                            break;
                        case 1:
                            if (part1 > 0) {
                                newId = 1000 + (part1 << 3) - 7 + (side << 2);
                            }
                            break;
                        case 2:
                            if (part2 > 0) {
                                newId = 2000 + (part2 << 3) - 7 + (side << 2) + part2Variant;
                            }
                            break;
                        case 3:
                            if (part3 > 0) {
                                newId = 3000 + (part3 << 3) - 7 + (side << 2) + part3Variant;
                            }
                            break;
                        case 4:
                            if (part4 > 0) {
                                newId = 4000 + (part4 << 3) - 7 + (side << 2) + part4Variant;
                            }
                            break;
                        // Layer 5 uses four IDs per index with no side: 5000 + (indexGroup << 2) -
                        // 3 + variant, so index 2 with variant 1 gives 5006.
                        case 5:
                            if (indexGroup > 0) {
                                newId = 5000 + (indexGroup << 2) - 3 + part5Variant;
                            }
                            break;
                        case 6:
                            if (part6 > 0) {
                                newId = 6000 + (part6 << 3) - 7 + (side << 2) + part6Variant;
                            }
                            break;
                        case 7:
                            if (part7 > 0) {
                                newId = 7000 + (part7 << 3) - 7 + (side << 2) + part7Variant;
                            }
                            break;
                        // firstFrame is the object found in the slot before any replacement. With
                        // flag clear, a positive gy overrides gx, and gy -99 keeps the current
                        // frame even when gx chose another.
                        case 8:
                            if (flag) {
                                // First frame of layer 8 takes gx, the next one gy
                                if (firstFrame == null) {
                                    if (gx > 0) {
                                        newId = layerFrameId(gx, gxVariant);
                                    }
                                    firstFrame = frame;
                                    break;
                                }
                                second = true;
                                if (gy > 0) {
                                    newId = layerFrameId(gy, gyVariant);
                                }
                                break;
                            }
                            if (gx > 0) {
                                newId = layerFrameId(gx, gxVariant);
                            }
                            if (gy > 0) {
                                newId = layerFrameId(gy, gyVariant);
                                break;
                            }
                            if (gy == -99) {
                                newId = frameId;
                            }
                            break;
                        case 10:
                            if (part10 > 0) {
                                newId = 10000 + (part10 << 2) - 3 + part10Variant;
                            }
                            break;
                        // Layer 12 keeps its group of four and offsets by indexGroup itself rather
                        // than by a variant, so indexGroup 2 turns 12001 into 12003.
                        case 12:
                            if (kind > 0) {
                                newId = frameId - (frameId - 1 & 3) + indexGroup;
                            }
                            break;
                        case 14:
                            if (kind > 0) {
                                newId = frameId - (frameId - 1 & 3) + part14Variant;
                            }
                            break;
                        // part15 - 1 picks the position in the group of four. With part15 at 0, gy
                        // -99 keeps the frame and any other gy releases it.
                        case 15:
                            if (part15 > 0) {
                                newId = frameId - (frameId - 1 & 3) + (part15 - 1);
                                break;
                            }
                            if (gy == -99) {
                                newId = frameId;
                            }
                            break;
                        case 16:
                            // IDs 16100..16199 take a block offset from gx and gy; a result of
                            // exactly 16100 (block 0, 17 or 24) releases the frame.
                            if (frameId >= 16100 && frameId < 16200) {
                                if ((newId = computeSpriteId(16100, gx, gy, false)) == 16100) {
                                    newId = -1;
                                }
                                break;
                            }
                            if (frameId >= 16007 && frameId < 16100) {
                                // IDs 16007..16099 map to a fixed ID chosen by the pose in bits
                                // 3-6 of spriteId (4, 2, 1 or anything else), by side, and by
                                // whether the ID is one of the listed first-kind IDs.
                                int pose = spriteId >> 3 & 15;
                                boolean firstKind = frameId == 16007 || frameId == 16008 || frameId == 16011
                                        || frameId == 16013 || frameId == 16015 || frameId == 16017
                                        || frameId == 16019 || frameId == 16021;
                                if (pose == 4) {
                                    if (firstKind) {
                                        newId = side == 0 ? 16015 : 16017;
                                        break;
                                    }
                                    newId = side == 0 ? 16016 : 16018;
                                    break;
                                }
                                if (pose == 2) {
                                    if (firstKind) {
                                        newId = side == 0 ? 16019 : 16021;
                                        break;
                                    }
                                    newId = side == 0 ? 16020 : 16022;
                                    break;
                                }
                                if (pose == 1) {
                                    if (firstKind) {
                                        newId = side == 0 ? 16011 : 16013;
                                        break;
                                    }
                                    newId = side == 0 ? 16012 : 16014;
                                    break;
                                }
                                if (firstKind) {
                                    newId = side == 0 ? 16007 : 16008;
                                    break;
                                }
                                newId = side == 0 ? 16009 : 16010;
                                break;
                            }
                            // Other layer-16 IDs keep their frame.
                            if (frame.isImageMissing()) {
                                frame.loadImage("/ani/", (short) frameId);
                            }
                            continue;
                        // Layers 9, 11, 13 and those above 16 keep their frame and only load a
                        // missing image.
                        default:
                            if (frame.isImageMissing()) {
                                frame.loadImage("/ani/", (short) frameId);
                            }
                            continue;
                    }
                }
                // With no selector the image is released, but the Frame object stays in its slot.
                if (newId == -1) {
                    frame.releaseImage();
                } else {
                    if (newId != frameId) {
                        // When a later layer-8 frame asks for the ID firstFrame had, it gets a
                        // copy of firstFrame instead of a lookup.
                        if (second && firstFrame != null && firstFrame.getId() == newId) {
                            frames[slot] = Frame.copy(firstFrame);
                            if (frames[slot].isImageMissing()) {
                                frames[slot].loadImage("/ani/", (short) newId);
                            }
                            continue;
                        }
                        short shortId = (short) newId;
                        String path = "/ani/";
                        Frame replacement;
                        // A frame already loaded by another sprite is reused as a copy; otherwise
                        // it is loaded from /ani/. If neither gives a frame, the old one stays in
                        // the slot with its image released.
                        if ((replacement = findFrameById(shortId, large)) == null) {
                            replacement = Frame.loadFrame(path, shortId, true, null, null);
                        } else if (replacement.isImageMissing()) {
                            replacement.loadImage(path, shortId);
                        }
                        frame = replacement;
                        if (replacement == null) {
                            frames[slot].releaseImage();
                        } else {
                            frames[slot] = frame;
                        }
                    }
                    // When the ID did not change, frame is still the slot's own object, and only
                    // its missing image is loaded.
                    if (frame != null && frame.isImageMissing()) {
                        frame.loadImage("/ani/", (short) newId);
                    }
                }
            }
        }
    }

    private static final int layerFrameId(int index, int variant) {
        // Layer 8 uses four IDs per index, so gx 5 with variant 1 gives 8018.
        return 8000 + (index << 2) - 3 + variant;
    }

    /**
     * Adds to baseId the offset of the block derived from ax, or from ay when
     * that gives a non-zero block.
     */
    private static final int computeSpriteId(int baseId, int ax, int ay, boolean hq) {
        // Uses the same 16-value blocks from 13 as loadFromCode, but block 24 (193..208) counts as
        // none, so the other coordinate decides. hq adds 50 to the three special blocks: base 100
        // with ax 40 and ay 40 gives block 15 and 165, or 115 without hq.
        int xBlock = 0;
        if (ax > 0) {
            xBlock = 13 + (ax - 1 >> 4);
            if (xBlock == 24) {
                xBlock = 0;
            } else if (xBlock == 25) {
                xBlock = 34;
            }
        }
        int yBlock = 0;
        if (ay > 0) {
            yBlock = 13 + (ay - 1 >> 4);
            if (yBlock == 24) {
                yBlock = 0;
            } else if (yBlock == 25) {
                yBlock = 34;
            }
        }
        int effBlock = yBlock != 0 ? yBlock : xBlock;
        switch (effBlock) {
            case 0:
            case 17:
            case 24:
                break;
            case 13:
                baseId += hq ? 63 : 13;
                break;
            case 15:
                baseId += hq ? 65 : 15;
                break;
            case 21:
                baseId += hq ? 71 : 21;
                break;
            default:
                baseId += effBlock;
                break;
        }
        return baseId;
    }

    // ======================= Cache lookups =======================

    /**
     * Searches a unit's visual parts for a matching sprite ID.
     */
    private static final Sprite findSpriteOf(Unit2 source, int spriteId) {
        // Checks the unit's graphic, then that graphic's overlay, then the attached unit's graphic
        // but not its overlay. A match is returned as a copy without overlay.
        if (source == null) {
            return null;
        }
        Sprite direct = source.getGraphic();
        if (direct != null) {
            if (direct.id == spriteId) {
                return copyWithOverlay(direct, false);
            }
            if (direct.overlay != null && direct.overlay.id == spriteId) {
                return copyWithOverlay(direct.overlay, false);
            }
        }
        Unit2 extra = source.getAttached();
        if (extra == null) {
            return null;
        }
        Sprite extraSprite = extra.getGraphic();
        if (extraSprite != null && extraSprite.id == spriteId) {
            return copyWithOverlay(extraSprite, false);
        }
        return null;
    }

    /**
     * Searches a unit's frame cache for a matching sprite ID.
     */
    private static final Frame findFrameOf(Unit2 source, short spriteId) {
        // Follows findSpriteOf's order but matches by frame ID. findFrame only matches frames
        // whose texture is loaded, and the result is a Frame copy.
        if (source == null) {
            return null;
        }
        Sprite direct = source.getGraphic();
        if (direct != null) {
            Frame found = direct.findFrame(spriteId);
            if (found != null) {
                return Frame.copy(found);
            }
            if (direct.overlay != null) {
                found = direct.overlay.findFrame(spriteId);
                if (found != null) {
                    return Frame.copy(found);
                }
            }
        }
        Unit2 extra = source.getAttached();
        if (extra == null) {
            return null;
        }
        Sprite extraSprite = extra.getGraphic();
        if (extraSprite != null) {
            Frame found = extraSprite.findFrame(spriteId);
            if (found != null) {
                return Frame.copy(found);
            }
        }
        return null;
    }

    private static final Sprite findLoaded(int spriteId) {
        // Only each entity's own graphic is compared, not its overlay or attached unit.
        Quest2[] entities = GameActions.getEntities();
        if (entities == null) {
            return null;
        }
        for (Quest2 entity : entities) {
            Unit2 actor = entity;
            if (actor != null) {
                Sprite sprite = actor.getGraphic();
                if (sprite != null && sprite.id == spriteId) {
                    return copyWithOverlay(sprite, false);
                }
            }
        }
        return null;
    }

    private static Frame findFrameById(short spriteId, boolean hq) {
        // hq searches hero portraits first, then the player and the active actors. The entity scan
        // runs whenever nothing has been found yet, even when activeActors is null.
        Frame found = null;
        if (hq) {
            if (MainCanvas.battleController != null && MainCanvas.battleController.units != null) {
                for (int i = 0; i < MainCanvas.battleController.units.length; i++) {
                    Hero hero = MainCanvas.battleController.units[i];
                    if (hero != null && hero.portrait != null) {
                        Frame frame = hero.portrait.findFrame(spriteId);
                        if (frame != null) {
                            found = Frame.copy(frame);
                            break;
                        }
                    }
                }
            }
            if (found != null) {
                return found;
            }
        }
        if (GameActions.activeActors != null) {
            found = findFrameOf(GameActions.player, spriteId);
            if (found == null) {
                Enumeration enu = GameActions.activeActors.elements();
                while (enu.hasMoreElements()) {
                    found = findFrameOf((Unit2) enu.nextElement(), spriteId);
                    if (found != null) {
                        break;
                    }
                }
            }
            if (found != null) {
                return found;
            }
        }
        Quest2[] entities = GameActions.getEntities();
        if (entities != null) {
            for (Quest2 entity : entities) {
                Unit2 actor = entity;
                if (actor != null) {
                    found = findFrameOf(actor, spriteId);
                    if (found != null) {
                        break;
                    }
                }
            }
        }
        return found;
    }

    // ======================= Copy =======================

    public static Sprite copy(Sprite origin) {
        // Copies the overlay one level deep; the overlay's own overlay is not copied.
        return copyWithOverlay(origin, true);
    }

    /**
     * Creates a full copy of a Sprite, optionally including its overlay.
     */
    public static Sprite copyWithOverlay(Sprite origin, boolean copyOverlay) {
        if (origin == null) {
            return null;
        }
        // image and parts are shared with the origin, frames get a new array of Frame copies, and
        // animations are cloned onto the new sprite. Offsets, shadow, size and flags 1, 2, 16, 32
        // and 64 are not carried over, and looping and playing are set by the constructor whatever
        // the origin had.
        Sprite out = new Sprite(origin.id);
        out.image = origin.image;
        out.setVisible(origin.isVisible());
        out.setRotated(origin.isRotated());
        out.setCentered(origin.isCentered());
        out.setStatic(origin.isStatic());
        out.parts = origin.parts;
        if (origin.frames != null) {
            int frameCount = origin.frames.length;
            out.frames = new Frame[frameCount];
            for (int i = 0; i < frameCount; i++) {
                out.frames[i] = Frame.copy(origin.frames[i]);
            }
        }
        if (origin.animations != null) {
            int animCount = origin.animations.length;
            out.animations = new AnimatedSprite[animCount];
            for (int i = 0; i < animCount; i++) {
                out.animations[i] = origin.animations[i] == null
                        ? null
                        : cloneAnim(origin.animations[i], out);
            }
            // Selecting the first animation recomputes the size from the copy's own frames; a copy
            // without animations keeps size 0.
            out.selectFirstAnimation();
        }
        if (copyOverlay && origin.overlay != null) {
            out.overlay = copyWithOverlay(origin.overlay, false);
        }
        return out;
    }

    // ======================= Loading =======================

    private final byte[] readFrames(DataInputStream bin, boolean copyFrames, boolean compressed, boolean hq) throws IOException {
        // Each of the count entries is a slot byte followed by a frame ID short, and the slot
        // bytes are returned for readParts. copyFrames drives the hero-portrait search. compressed
        // is passed to Frame.loadFrame and decides whether a reused frame that lacks its image
        // gets its data loaded. hq lets ResourceCache extra entries supply frame data.
        short count = Util.toUnsigned(bin.readByte());
        // An empty table leaves frames null, and readParts then receives null slot IDs.
        if (count <= 0) {
            return null;
        }
        frames = new Frame[count];
        byte[] slotIds = new byte[count];
        for (int i = 0; i < count; i++) {
            slotIds[i] = bin.readByte();
            short fid = bin.readShort();
            byte[] texBytes = null;
            byte[] soundBytes = null;
            if (hq) {
                ResourceCache extra = ResourceCache.getExtraEntry(fid);
                if (extra != null) {
                    texBytes = extra.data;
                    soundBytes = extra.extraData;
                }
            }
            Frame cached = findFrameById(fid, copyFrames);
            if (cached != null) {
                if (cached.isImageMissing() && compressed) {
                    cached.loadImageData("/ani/", fid, soundBytes);
                }
                frames[i] = cached;
            } else {
                Frame loaded = Frame.loadFrame("/ani/", fid, compressed, texBytes, soundBytes);
                frames[i] = loaded;
            }
        }
        return slotIds;
    }

    private final void readParts(DataInputStream bin, byte[] slotIds) throws IOException {
        // Each RecordTable reads its own record from the stream, given the slot IDs and this
        // sprite.
        short count = Util.toUnsigned(bin.readByte());
        if (count <= 0) {
            return;
        }
        parts = new RecordTable[count];
        for (int i = 0; i < count; i++) {
            RecordTable rt = new RecordTable();
            rt.readTable(bin, slotIds, this);
            parts[i] = rt;
        }
    }

    private final void readAnimations(DataInputStream bin) throws IOException {
        // Each record holds the frame count, format, cachedIndex and cachedId, then, for every
        // frame, an index into parts and a duration in ticks. Format 16 adds two bytes per frame
        // that updateAnimation adds to the animation's offsets each tick; other formats leave them
        // 0.
        short count = Util.toUnsigned(bin.readByte());
        if (count <= 0) {
            return;
        }
        animations = new AnimatedSprite[count];
        for (int i = 0; i < count; i++) {
            AnimatedSprite sprite = new AnimatedSprite();
            animations[i] = sprite;
            // On an exception the animation keeps whatever was read, so its arrays may be null or
            // only partly filled, and the loop still tries to read the next record.
            try {
                sprite.spriteSet = this;
                short frameCount = Util.toUnsigned(bin.readByte());
                byte format = bin.readByte();
                sprite.cachedIndex = bin.readByte();
                sprite.cachedId = bin.readByte();
                sprite.frameIds = new byte[frameCount];
                sprite.frameOffsets = new byte[frameCount];
                sprite.flipFlags = new byte[frameCount];
                sprite.mirrorFlags = new byte[frameCount];
                for (int j = 0; j < frameCount; j++) {
                    sprite.frameIds[j] = bin.readByte();
                    sprite.frameOffsets[j] = bin.readByte();
                    if (format == 16) {
                        sprite.flipFlags[j] = bin.readByte();
                        sprite.mirrorFlags[j] = bin.readByte();
                    }
                }
            } catch (Exception ex) {
                // keep the partially read animation
            }
        }
    }

    /**
     * Frames without a loaded texture are skipped, so other sprites' lookups never pick them up.
     */
    private Frame findFrame(short spriteId) {
        if (frames == null) {
            return null;
        }
        int count = frames.length;
        for (byte i = 0; i < count; i++) {
            Frame frame = frames[i];
            if (frame != null && frame.texture != null && frame.getId() == spriteId) {
                return frame;
            }
        }
        return null;
    }

    /**
     * The per-frame arrays are shared with the source. Playback position and loop state start at
     * their defaults, and setAnimation resets them.
     */
    private static AnimatedSprite cloneAnim(AnimatedSprite source, Sprite owner) {
        if (source == null) {
            return null;
        }
        AnimatedSprite clone = new AnimatedSprite();
        clone.spriteSet = owner;
        clone.cachedIndex = source.cachedIndex;
        clone.cachedId = source.cachedId;
        clone.frameIds = source.frameIds;
        clone.frameOffsets = source.frameOffsets;
        clone.flipFlags = source.flipFlags;
        clone.mirrorFlags = source.mirrorFlags;
        return clone;
    }

    public final void copyStateFrom(Sprite other) {
        // Unlike copyWithOverlay, copies every flag bit and both offsets; animations, frames and
        // size are left untouched.
        if (other == null) {
            return;
        }
        flags = other.flags;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
    }

    // ======================= Visibility =======================

    public final void setVisible(boolean visible) {
        // -129 is ~128. The bit is cleared first so the same setter can both set and clear it, and
        // each setter below follows this pattern with its own mask.
        flags &= -129;
        if (visible) {
            flags |= 128;
        }
    }

    public final boolean isVisible() {
        return (flags & 128) != 0;
    }

    // ======================= Flags =======================

    private void setHFlipped(boolean flipped) {
        // Bit 1 is read by loadVariant as readFrames' hq argument.
        flags &= -2;
        if (flipped) {
            flags |= 1;
        }
    }

    public final void setPaused(boolean paused) {
        // Bit 2 is checked when a counted loop runs out; the sprite then stops playing.
        flags &= -3;
        if (paused) {
            flags |= 2;
        }
    }

    public final void setPlaying(boolean playing) {
        // Bit 4 gates both updateAnimation and paint.
        flags &= -5;
        if (playing) {
            flags |= 4;
        }
    }

    public final boolean isPlaying() {
        return (flags & 4) != 0;
    }

    public final void setLooping(boolean looping) {
        // Bit 8 gates paint only, so an animation keeps advancing while this bit is clear.
        flags &= -9;
        if (looping) {
            flags |= 8;
        }
    }

    public final boolean isLooping() {
        return (flags & 8) != 0;
    }

    public final void setCentered(boolean centered) {
        // Bit 512 makes paint add a loading panel beside the sprite and takes precedence over bit
        // 1024.
        flags &= -513;
        if (centered) {
            flags |= 512;
        }
    }

    private boolean isCentered() {
        return (flags & 512) != 0;
    }

    public final void setStatic(boolean isStatic) {
        // Bit 1024 makes paint add a placeholder beside the sprite.
        flags &= -1025;
        if (isStatic) {
            flags |= 1024;
        }
    }

    private boolean isStatic() {
        return (flags & 1024) != 0;
    }

    public final void setLocked(boolean locked) {
        // Bit 16 mirrors the drawing in paint.
        flags &= -17;
        if (locked) {
            flags |= 16;
        }
    }

    public final boolean isLocked() {
        return (flags & 16) != 0;
    }

    public final void setSolid(boolean solid) {
        flags &= -65;
        if (solid) {
            flags |= 64;
        }
    }

    public final boolean isSolid() {
        return (flags & 64) != 0;
    }

    private void setCompressed(boolean compressed) {
        // Bit 32 is read by loadVariant as readFrames' compressed argument.
        flags &= -33;
        if (compressed) {
            flags |= 32;
        }
    }

    private void setRotated(boolean rotated) {
        // Bit 256 is set by loadFromCode and carried over by copyWithOverlay.
        flags &= -257;
        if (rotated) {
            flags |= 256;
        }
    }

    public final boolean isRotated() {
        return (flags & 256) != 0;
    }

    // ======================= Position =======================

    public final void setOffset(int dx, int dy) {
        // Values are truncated to short, so offsets beyond the short range wrap around.
        offsetX = (short) dx;
        offsetY = (short) dy;
    }

    // ======================= Animation =======================

    public final void updateAnimation() {
        // Advances the animation by one tick; it needs the playing flag and a current animation.
        if (!isPlaying()) {
            return;
        }

        AnimatedSprite anim = currentAnim;
        if (anim == null) {
            return;
        }

        if (anim.frameIds != null && anim.frame >= 0 && anim.frame < anim.frameIds.length) {
            // State 0 freezes the animation on its current frame; the overlay is still advanced
            // below.
            if (anim.state != 0) {
                // Each tick adds the frame's two motion bytes to the animation's offsets, then
                // counts the tick. The frame advances once tick reaches its duration, so durations
                // {2, 3} show frame 0 for two calls and frame 1 for three. A duration of 0, or a
                // byte read as negative, advances on every call.
                anim.offsetX += anim.flipFlags[anim.frame];
                anim.offsetY += anim.mirrorFlags[anim.frame];
                anim.tick++;

                if (anim.tick >= anim.frameOffsets[anim.frame]) {
                    anim.tick = 0;
                    anim.frame++;
                }

                if (anim.frame >= anim.frameIds.length) {
                    // At the end, -1 wraps to frame 0. A positive count is decremented and
                    // replays; when it reaches 0 the last frame is held and, with bit 2 set,
                    // playing stops, so state 2 plays twice. Other negative states hold the last
                    // frame.
                    if (anim.state == -1) {
                        anim.frame = 0;
                    } else if (anim.state > 0) {
                        anim.state--;
                        anim.frame = 0;
                        if (anim.state <= 0) {
                            anim.frame = (short) (anim.frameIds.length - 1);
                            if (anim.spriteSet != null && (anim.spriteSet.flags & 2) != 0) {
                                anim.spriteSet.setPlaying(false);
                            }
                        }
                    } else {
                        anim.frame = (short) (anim.frameIds.length - 1);
                    }
                }
            }
        }

        // The overlay is advanced even when this animation is frozen or out of range, but not when
        // this sprite is stopped or has no animation; the shadow is not advanced here.
        if (overlay != null) {
            overlay.updateAnimation();
        }
    }

    // ======================= Rendering =======================

    public final void paint(Graphics g, int x, int y) {
        // Both looping and playing must be set. Visibility is checked only for image-only sprites.
        if (!isLooping() || !isPlaying()) {
            return;
        }
        AnimatedSprite anim = currentAnim;
        if (anim == null) {
            if (isVisible() && image != null) {
                boolean mirrored = isLocked();
                // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so (x, y) plus the offsets
                // marks the image's bottom centre.
                GameUtil.drawTransformed(g, image, x + offsetX, y + offsetY, 33, mirrored ? 1 : 0);
            }
            return;
        }

        boolean mirrored = isLocked();
        x += offsetX;
        y += offsetY;

        // With an overlay, this animation is drawn with its last argument true, then the overlay's
        // animation is drawn at the overlay's own offsets, not relative to x and y. The shadow is
        // handled the same way, and the final false draw follows both.
        if (overlay != null && overlay.currentAnim != null) {
            anim.draw(g, x, y, mirrored, true);
            overlay.currentAnim.draw(g, overlay.offsetX, overlay.offsetY, mirrored, false);
        }

        if (shadow != null && shadow.currentAnim != null) {
            anim.draw(g, x, y, mirrored, true);
            shadow.currentAnim.draw(g, shadow.offsetX, shadow.offsetY, mirrored, false);
        }

        anim.draw(g, x, y, mirrored, false);

        // The panel moves 20 pixels left when mirrored and right otherwise, and sits height - 10
        // above y, so height 40 and y 100 put it at 70.
        if (isCentered()) {
            if (mirrored) {
                x -= 20;
            } else {
                x += 20;
            }
            UiPainter.drawLoadingPanel(g, x, y - (Util.unpackY(size) - 10));
        } else {
            if (isStatic()) {
                if (mirrored) {
                    x -= 20;
                } else {
                    x += 20;
                }
                UiPainter.drawPlaceholder(g, x, y - (Util.unpackY(size) - 10));
            }
        }
    }
}
