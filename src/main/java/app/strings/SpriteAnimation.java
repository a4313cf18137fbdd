/*
 * Loads a frame-based sprite description from cached bytes, steps through a frame sequence under
 * one of four timing modes, and draws frame cells cut from one shared cached image. Constructors
 * call loadResource, which parses the data if ImageCache.dataCache already holds it; otherwise it
 * registers an empty entry and calls Network's onResourceReady. The draw methods call isReady,
 * which retries the load until parseData sets loaded. parseData fills the source rectangles
 * (parts), the frames (each split into flag-0 and non-zero cells), frameSequence and, in group
 * mode, the group arrays. advanceFrame moves currentFrame along frameSequence for the
 * drawCurrentLayer methods, while drawFrame and drawFrameAltLayer take an explicit frame index.
 */
package app.strings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {

    public SyncVector       frames = new SyncVector();
    /**
     * Indices into frames, played in order by advanceFrame. In group mode, -1 entries separate
     * groups.
     */
    public byte[]           frameSequence;

    public short            resourceId;
    /**
     * Timing mode: 0 and 1 wrap and set finished, 2 runs until deadline, 3 loops with an optional
     * pause. The no-delay constructors leave it at 0.
     */
    private byte            mode;
    public int              pauseDuration;

    /**
     * In mode 2 this is an absolute time in milliseconds. In the other modes it keeps the raw
     * delay and is not read.
     */
    public long             deadline;

    private boolean         paused;
    private long            pauseEndTime;
    public boolean          finished;
    /**
     * Position within frameSequence, as opposed to currentFrame, which is the frame number found
     * at that position.
     */
    private byte            frameIndex;

    public boolean          loaded;
    /**
     * parseData fills slots 0, 1 and 3 from the three length-prefixed byte lists near the end of
     * the data.
     */
    private byte[][]        sequences;

    /**
     * Taken from the three bytes after the byte lists; the fourth entry copies the third.
     */
    private byte[]          offsets;
    public boolean          loop;

    /**
     * Only set in group mode: cellCount, frameSpan and cycleLength are the raw entries 0, 2 and 3
     * of frameSequence.
     */
    public byte             cellCount;
    public byte             frameSpan;
    public byte             cycleLength;
    /**
     * groupNBytes holds the values after the N-th -1 separator in frameSequence. group2Bytes comes
     * from group2ListTemp, and group3Bytes from group2List.
     */
    public byte[]           group2Bytes;
    public byte[]           group3Bytes;
    public byte[]           group4Bytes;
    public byte[]           group5Bytes;
    public byte[]           group6Bytes;
    public byte[]           group7Bytes;
    public byte[]           group8Bytes;

    private SyncVector      group2ListTemp;
    private SyncVector      group2List;
    private SyncVector      group4List;
    private SyncVector      group5List;
    private SyncVector      group6List;
    private SyncVector      group7List;
    private SyncVector      group8List;

    private boolean         groupMode;
    private byte            currentFrame;
    /**
     * Source rectangles inside the cached image, indexed by each cell's slot.
     */
    private ImageCache2[]   parts;

    public long timeout;

    private static String errorText;

    static {
        initErrorText();
        new Constants();
        new SyncVector();
    }

    /**
     * No resource id is given, so resourceId stays 0 and the first isReady call tries to load
     * resource 0.
     */
    public SpriteAnimation() {
        new SyncVector();
        this.sequences = new byte[4][];
        new SyncVector();
        this.resourceId = 0;
        this.mode = 0;
        this.offsets = new byte[4];
        this.loop = false;
        this.group2ListTemp = new SyncVector();
        this.group2List = new SyncVector();
        this.group4List = new SyncVector();
        this.group5List = new SyncVector();
        this.group6List = new SyncVector();
        this.group7List = new SyncVector();
        this.group8List = new SyncVector();
        new SyncVector();
    }

    /**
     * Constructor that, when groupMode is set, also collects the -1 separated
     * groups of the frame sequence.
     */
    public SpriteAnimation(short resourceId, boolean groupMode) {
        new SyncVector();
        this.sequences = new byte[4][];
        new SyncVector();
        this.resourceId = 0;
        this.mode = 0;
        this.offsets = new byte[4];
        this.loop = false;
        this.group2ListTemp = new SyncVector();
        this.group2List = new SyncVector();
        this.group4List = new SyncVector();
        this.group5List = new SyncVector();
        this.group6List = new SyncVector();
        this.group7List = new SyncVector();
        this.group8List = new SyncVector();
        new SyncVector();
        // groupMode must be set before loadResource, because parseData reads it to decide whether
        // to collect groups.
        this.resourceId = resourceId;
        this.groupMode = groupMode;
        loadResource(null);
    }

    /**
     * @param resourceId  id of the resource to load
     * @param delay       -1 = loop with a pause between cycles, 0 = finish after one cycle,
     *                    positive = play for this many milliseconds
     * @param pause       pause duration between loops (0 = none)
     * @param loop        stored in the loop field
     */
    public SpriteAnimation(short resourceId, long delay, int pause, boolean loop) {
        new SyncVector();
        this.sequences = new byte[4][];
        new SyncVector();
        this.resourceId = 0;
        this.mode = 0;
        this.offsets = new byte[4];
        this.loop = false;
        this.group2ListTemp = new SyncVector();
        this.group2List = new SyncVector();
        this.group4List = new SyncVector();
        this.group5List = new SyncVector();
        this.group6List = new SyncVector();
        this.group7List = new SyncVector();
        this.group8List = new SyncVector();
        new SyncVector();

        // These fields are set before loadResource, and mode is decided only after it. parseData
        // never reads or changes them.
        this.resourceId = resourceId;
        this.deadline = delay;
        this.pauseDuration = pause;
        this.loop = loop;
        loadResource(null);

        // For example, delay 3000 at time T gives mode 2 and deadline T + 3000. Delays -1 and 0
        // leave deadline holding -1 or 0.
        if (delay == -1L) {
            this.mode = 3; // loop, pausing between cycles
        } else if (delay == 0L) {
            this.mode = 1; // finished after one cycle
        } else {
            this.deadline += System.currentTimeMillis();
            this.mode = 2; // time-limited
        }
    }

    // -----------------------------------------------------------------------
    // Error text (encoded strings)
    // -----------------------------------------------------------------------

    private static void initErrorText() {
        byte[] b = new byte[35];
        b[0] = 1; b[1] = -7; b[2] = 126; b[3] = -101;
        b[4] = 44; b[5] = 102; b[6] = 105; b[7] = 57; b[8] = 62; b[9] = 104;
        b[10] = 105; b[11] = 38; b[12] = -109; b[13] = -48; b[14] = -89;
        b[15] = 123; b[16] = -76; b[17] = -5; b[18] = -120; b[19] = -118;
        b[20] = -7; b[21] = 3; b[22] = 57; b[23] = 40; b[24] = 66; b[25] = 79;
        b[26] = -84; b[27] = -13; b[28] = 98; b[30] = -105; b[31] = 43;
        b[32] = -66; b[33] = 101; b[34] = 37;
        // errorText is printed in front of the resource id when a current-frame draw throws.
        errorText = decodeText(b);
    }

    /** Decodes an encoded string; the last two bytes hold a checksum, "" if it does not match. */
    private static String decodeText(byte[] data) {
        // The last two bytes of the input are the checksum, so only the bytes before them are
        // decoded.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling 16-bit hash: each byte is added to checksum * 31, masked to 0xffff. Bytes 1
            // then 2 give 1 and then 31 + 2 = 33.
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian: the high byte comes first in the last two bytes.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // -----------------------------------------------------------------------
    // Resource loading
    // -----------------------------------------------------------------------

    private boolean isReady() {
        // Returns false even when the retry below succeeds, so the caller skips drawing this time
        // and draws on its next call.
        if (loaded) return true;
        loadResource(null);
        return false;
    }

    /**
     * Advances the animation by one tick.
     */
    public final void advanceFrame() {
        // No frames means nothing is parsed yet, so the animation does not move.
        if (frames.size() <= 0) return;
        try {
            if (paused) {
                // While the pause is running each call returns. The call that ends the pause only
                // clears it, so the frame advances on the call after that.
                if ((pauseEndTime - System.currentTimeMillis()) >= 0L) {
                    return;
                }
                setPaused(false);
            } else {
                switch (mode) {
                    // Modes 0 and 1 behave the same. With a sequence of length 3, going from
                    // position 2 to 3 wraps to 0, sets finished, and shows the first entry again.
                    case 0:
                        frameIndex++;
                        if (frameIndex >= frameSequence.length) {
                            finished = true;
                            frameIndex = 0;
                        }
                        currentFrame = frameSequence[frameIndex];
                        break;
                    case 1:
                        frameIndex++;
                        if (frameIndex >= frameSequence.length) {
                            frameIndex = 0;
                            finished = true;
                        }
                        currentFrame = frameSequence[frameIndex];
                        break;
                    case 2:
                        frameIndex++;
                        // Mode 2 keeps cycling after the deadline passes; finished only reports
                        // that the time is up.
                        if ((deadline - System.currentTimeMillis()) < 0L) {
                            finished = true;
                        }
                        if (frameIndex >= frameSequence.length) {
                            frameIndex = 0;
                        }
                        currentFrame = frameSequence[frameIndex];
                        break;
                    case 3:
                        frameIndex++;
                        if (frameIndex >= frameSequence.length) {
                            frameIndex = 0;
                            // Mode 3 pauses at each wrap, but setPaused ignores the request when
                            // pauseDuration is 0 or less.
                            setPaused(true);
                        }
                        currentFrame = frameSequence[frameIndex];
                        break;
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Draws the layer-0 cells of the current frame at (centerX, centerY);
     * nothing is drawn while paused.
     */
    public final void drawCurrentLayerN(ScaledGraphics g, int centerX, int centerY) {
        try {
            if (!isReady()) return;
            if (paused) return;
            // currentFrame comes from the sequence data, so it is checked against the number of
            // parsed frames before use.
            if (currentFrame >= frames.size()) return;

            SyncVector cells = ((FrameGroup) frames.elementAt(currentFrame)).primary;
            for (int i = 0; i < cells.size(); i++) {
                Cell2 cell = (Cell2) cells.elementAt(i);
                ImageCache2 part = parts[cell.slot];

                // The image is looked up by resourceId for every cell. Cells are skipped silently
                // until ImageCache holds the image.
                CachedImage cached = ImageCache.getImage(resourceId);
                if (cached == null || cached.image == null) continue;

                short drawW = cell.column;
                int width  = part.srcWidth;
                int height = part.srcHeight;
                int srcX   = part.srcX;
                int srcY   = part.srcY;

                // The source rectangle is clamped to the image. In a 100-pixel-wide image, srcX 90
                // with width 20 becomes width 10, and srcX 120 is first reset to 0.
                if (srcX > cached.image.getWidth()) srcX = 0;
                if (srcY > cached.image.getHeight()) srcY = 0;
                if (srcX + width  > cached.image.getWidth())  width  = cached.image.getWidth()  - srcX;
                if (srcY + height > cached.image.getHeight()) height = cached.image.getHeight() - srcY;

                // Cells of kind 1 are drawn with transform value 2 and all other cells with 0.
                int flipFlag = (cell.kind == 1) ? 2 : 0;
                g.drawScaledRegion(cached.image, srcX, srcY, width, height, flipFlag,
                                   centerX + drawW, centerY + cell.row, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(errorText + resourceId);
        }
    }

    /**
     * Draws the cells of the current frame whose layer flag is not 0;
     * nothing is drawn while paused.
     */
    public final void drawCurrentLayerU(ScaledGraphics g, int centerX, int centerY) {
        try {
            if (!isReady()) return;
            if (paused) return;
            if (currentFrame >= frames.size()) return;

            // Same steps as drawCurrentLayerN, but over the cells whose flags byte was non-zero.
            SyncVector cells = ((FrameGroup) frames.elementAt(currentFrame)).secondary;
            for (int i = 0; i < cells.size(); i++) {
                Cell2 cell = (Cell2) cells.elementAt(i);
                ImageCache2 part = parts[cell.slot];

                CachedImage cached = ImageCache.getImage(resourceId);
                if (cached == null || cached.image == null) continue;

                short drawW = cell.column;
                int width  = part.srcWidth;
                int height = part.srcHeight;
                int srcX   = part.srcX;
                int srcY   = part.srcY;

                if (srcX > cached.image.getWidth()) srcX = 0;
                if (srcY > cached.image.getHeight()) srcY = 0;
                if (srcX + width  > cached.image.getWidth())  width  = cached.image.getWidth()  - srcX;
                if (srcY + height > cached.image.getHeight()) height = cached.image.getHeight() - srcY;

                int flipFlag = (cell.kind == 1) ? 2 : 0;
                g.drawScaledRegion(cached.image, srcX, srcY, width, height, flipFlag,
                                   centerX + drawW, centerY + cell.row, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(errorText + resourceId);
        }
    }

    /**
     * Draws the cells of the given frame whose layer flag is not 0.
     *
     * @param flipMode   2 or 6 mirrors the frame horizontally
     */
    public final void drawFrameAltLayer(ScaledGraphics g, int left, int top, int frameIndex, int flipMode) {
        // Unlike the current-frame draws, this ignores paused and the timing state and draws
        // whatever frame index it is given.
        if (isReady() && frameIndex < frames.size()) {
            FrameGroup fg = (FrameGroup) frames.elementAt(frameIndex);
            try {
                SyncVector cells = fg.secondary;
                for (int i = 0; i < cells.size(); i++) {
                    Cell2 cell = (Cell2) cells.elementAt(i);
                    ImageCache2 part = parts[cell.slot];

                    CachedImage cached = ImageCache.getImage(resourceId);
                    if (cached == null || cached.image == null) continue;

                    int drawW = cell.column;
                    int width  = part.srcWidth;
                    int height = part.srcHeight;
                    int srcX   = part.srcX;
                    int srcY   = part.srcY;

                    if (srcX > cached.image.getWidth()) srcX = 0;
                    if (srcY > cached.image.getHeight()) srcY = 0;
                    if (srcX + width  > cached.image.getWidth())  width  = cached.image.getWidth()  - srcX;
                    if (srcY + height > cached.image.getHeight()) height = cached.image.getHeight() - srcY;

                    int flipFlag = (cell.kind == 1) ? 2 : 0;
                    // Mirroring toggles the cell's own flip and reflects its x offset about left.
                    // A cell at column 5 with width 10 covers 5 to 15, and after the change covers
                    // -15 to -5.
                    if (flipMode == 2 || flipMode == 6) {
                        flipFlag = (flipFlag == 2) ? 0 : 2;
                        drawW = -(drawW + width);
                    }
                    g.drawScaledRegion(cached.image, srcX, srcY, width, height, flipFlag,
                                       left + drawW, top + cell.row, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Draws the layer-0 cells of a frame, mirrored when flipMode is 2 or 6. */
    public final void drawFrame(ScaledGraphics g, int left, int top, int frameIndex, int flipMode) {
        // Draws only after a successful load and for an index within the parsed frames; otherwise
        // it draws nothing.
        if (!isReady() || frameIndex >= frames.size()) return;
        FrameGroup fg = (FrameGroup) frames.elementAt(frameIndex);
        try {
            SyncVector cells = fg.primary;
            for (int i = 0; i < cells.size(); i++) {
                Cell2 cell = (Cell2) cells.elementAt(i);
                ImageCache2 part = parts[cell.slot];

                CachedImage cached = ImageCache.getImage(resourceId);
                if (cached == null || cached.image == null) continue;

                int drawW = cell.column;
                int width  = part.srcWidth;
                int height = part.srcHeight;
                int srcX   = part.srcX;
                int srcY   = part.srcY;
                // The image size is read once per cell here, where the other draw methods query it
                // on each comparison; the clamping result is the same.
                int imgW   = cached.image.getWidth();
                int imgH   = cached.image.getHeight();

                if (srcX > imgW) srcX = 0;
                if (srcY > imgH) srcY = 0;
                if (srcX + width  > imgW) width  = imgW - srcX;
                if (srcY + height > imgH) height = imgH - srcY;

                int flipFlag = (cell.kind == 1) ? 2 : 0;
                // Same mirroring as in drawFrameAltLayer: toggle the cell's flip and reflect its x
                // offset about left.
                if (flipMode == 2 || flipMode == 6) {
                    flipFlag = (flipFlag == 2) ? 0 : 2;
                    drawW = -(drawW + width);
                }
                g.drawScaledRegion(cached.image, srcX, srcY, width, height, flipFlag,
                                   left + drawW, top + cell.row, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same mapping as the timed constructor. frameIndex, finished and paused are left as
     * they are.
     */
    public final void setDelay(long delay) {
        if (delay == -1L) {
            this.mode = 3;
        } else if (delay == 0L) {
            this.mode = 1;
        } else {
            this.deadline = System.currentTimeMillis() + delay;
            this.mode = 2;
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static byte[] toByteArray(SyncVector list) {
        // The group lists store decimal strings, so each entry is parsed back into a byte here.
        byte[] ret = new byte[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Byte.parseByte((String) list.elementAt(i));
        }
        return ret;
    }

    private void loadResource(byte[] fallbackData) {
        try {
            byte[] data = fallbackData;
            // The cache key is the decimal text of resourceId.
            ResourceEntry entry = (ResourceEntry) ImageCache.dataCache.get(resourceId + "");
            if (entry != null && entry.data != null) {
                data = entry.data;
            }
            // The first request inserts an empty entry, so later calls do not notify Network
            // again. loaded only turns true on a later call that finds the entry's data filled in.
            if (entry == null) {
                entry = new ResourceEntry();
                ImageCache.dataCache.put(resourceId + "", entry);
                Network.getInstance().onResourceReady(resourceId);
                System.currentTimeMillis();
            }
            // fallbackData is used only when the cache entry has no data. Every call in this class
            // passes null.
            if (data != null && data.length > 0) {
                parseData(data);
            }
        } catch (Exception ex) {
            // swallowed
        }
    }

    private void parseData(byte[] data) {
        if (data == null) return;
        DataInputStream in = null;
        try {
            // Old frames and parts are dropped first, so a new parse replaces the previous data
            // instead of adding to it.
            frames.removeAllElements();
            parts = null;
            in = new DataInputStream(new ByteArrayInputStream(data));
            // Layout: a part count, then five unsigned bytes per part, then a short frame count.
            // Each frame has a cell count followed by short, short and byte for each cell, plus a
            // kind byte and a flags byte.
            int sourceCount = in.readByte();
            parts = new ImageCache2[sourceCount];
            for (int i = 0; i < sourceCount; i++) {
                parts[i] = new ImageCache2(in.readUnsignedByte(), in.readUnsignedByte(),
                    in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
            }

            int frameCount = in.readShort();
            for (int fi = 0; fi < frameCount; fi++) {
                int cellCount = in.readByte();
                SyncVector primary = new SyncVector();
                SyncVector secondary = new SyncVector();
                for (int ci = 0; ci < cellCount; ci++) {
                    Cell2 cell = new Cell2(in.readShort(), in.readShort(), in.readByte());
                    cell.kind = in.readByte();
                    cell.flags = in.readByte();
                    // A flags value of 0 puts the cell in the primary list drawn by drawFrame and
                    // drawCurrentLayerN; any other value puts it in the secondary list.
                    if (cell.flags == 0) primary.addElement(cell);
                    else secondary.addElement(cell);
                }
                frames.addElement(new FrameGroup(primary, secondary));
            }

            // The sequence length is an unsigned byte, and each entry is read as a short but kept
            // only as its low byte.
            short sequenceLength = (short) in.readUnsignedByte();
            frameSequence = new byte[sequenceLength];
            int groupIndex = 0;
            for (int i = 0; i < sequenceLength; i++) {
                frameSequence[i] = (byte) in.readShort();
                // Each -1 moves to the next group. For the sequence 3, -1, 5, -1, 1, 2, -1, the
                // values 1 and 2 fall in group 2, so group2Bytes becomes [1, 2].
                if (groupMode) {
                    if (groupIndex == 2 && frameSequence[i] != -1)
                        group2ListTemp.addElement(frameSequence[i] + "");
                    if (groupIndex == 3 && frameSequence[i] != -1)
                        group2List.addElement(frameSequence[i] + "");
                    if (groupIndex == 4 && frameSequence[i] != -1)
                        group4List.addElement(frameSequence[i] + "");
                    if (groupIndex == 5 && frameSequence[i] != -1)
                        group5List.addElement(frameSequence[i] + "");
                    if (groupIndex == 6 && frameSequence[i] != -1)
                        group6List.addElement(frameSequence[i] + "");
                    if (groupIndex == 7 && frameSequence[i] != -1)
                        group7List.addElement(frameSequence[i] + "");
                    if (groupIndex == 8 && frameSequence[i] != -1)
                        group8List.addElement(frameSequence[i] + "");
                    if (frameSequence[i] == -1) groupIndex++;
                }
            }

            if (groupMode) {
                cellCount = frameSequence[0];
                frameSpan = frameSequence[2];
                cycleLength = frameSequence[3];
                group2Bytes = toByteArray(group2ListTemp);
                group3Bytes = toByteArray(group2List);
                group4Bytes = toByteArray(group4List);
                group5Bytes = toByteArray(group5List);
                group6Bytes = toByteArray(group6List);
                group7Bytes = toByteArray(group7List);
                // When group 7 or 8 is absent, it defaults to a zero-filled array of cellCount
                // bytes.
                if (group7Bytes == null || group7Bytes.length == 0) {
                    group7Bytes = new byte[cellCount];
                }
                group8Bytes = toByteArray(group8List);
                if (group8Bytes == null || group8Bytes.length == 0) {
                    group8Bytes = new byte[cellCount];
                }
                // The lists are cleared so that a later parse does not append to values from this
                // one.
                group2ListTemp.removeAllElements();
                group2List.removeAllElements();
                group4List.removeAllElements();
                group5List.removeAllElements();
                group6List.removeAllElements();
                group7List.removeAllElements();
                group8List.removeAllElements();
            }

            // Skip one byte, then read three length-prefixed byte lists
            in.readByte();
            int maxChildren = in.readByte();
            sequences[0] = new byte[maxChildren];
            for (int i = 0; i < maxChildren; i++) {
                sequences[0][i] = in.readByte();
            }
            int maxPair = in.readByte();
            sequences[1] = new byte[maxPair];
            for (int i = 0; i < maxPair; i++) {
                sequences[1][i] = in.readByte();
            }
            int maxLeft = in.readByte();
            sequences[3] = new byte[maxLeft];
            for (int i = 0; i < maxLeft; i++) {
                sequences[3][i] = in.readByte();
            }

            // loaded is set before the offsets are read, so data that ends after the byte lists
            // still counts as loaded.
            loaded = true;
            try {
                // These provisional offsets stay in place only if the stream ends before the three
                // offset bytes below; otherwise they are overwritten.
                offsets[0] = (byte) (sequences[0].length - 7);
                offsets[1] = (byte) (sequences[1].length - 7);
                offsets[2] = (byte) (sequences[3].length - 7);
                offsets[3] = (byte) (sequences[3].length - 7);
            } catch (Exception ex) {
                // ignore
            }
            offsets[0] = in.readByte();
            offsets[1] = in.readByte();
            offsets[2] = in.readByte();
            offsets[3] = offsets[2];
        } catch (Exception ex) {
            // ignore
        } finally {
            // Any error in the close is swallowed, just like errors during parsing.
            try { in.close(); } catch (Exception ex) {}
        }
    }

    private void setPaused(boolean isLooping) {
        // A pauseDuration of 0 or less never pauses. For example, pauseDuration 500 at time T
        // pauses until T + 500.
        if (pauseDuration > 0) {
            this.paused = isLooping;
            if (this.paused) {
                this.pauseEndTime = System.currentTimeMillis() + pauseDuration;
            }
        } else {
            this.paused = false;
        }
    }
}
