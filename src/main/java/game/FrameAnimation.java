/*
 * Loads a sprite animation by numeric id from a shared cache, requesting it over the network when
 * it is absent, then parses a binary layout of sprite parts, frames and a frame sequence. The draw
 * methods cut each part's rectangle out of the image ImageLoader returns for the same id, clamp it
 * to the image bounds, and draw either the current frame or a frame picked by index. advanceFrame
 * steps a cursor through frameSequence under one of four modes, which decide when finished is set
 * or a pause starts. Every draw first calls ensureLoaded, which retries the load until parsing
 * succeeds.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class FrameAnimation {
   public boolean finished;
   /**
    * Parsed frames, each a FrameLayers built from two sprite lists, indexed by frameIndex or by
    * the caller's index in drawFrameBase and drawFrameOverlay.
    */
   public SyncList frames;
   /**
    * Source rectangles in the image, indexed by each sprite's z value.
    */
   private SpriteCache[] parts;
   public short cacheId;
   /**
    * Position in frameSequence; advanceFrame increments it and wraps it back to 0.
    */
   private byte frameCursor;
   /**
    * Frame number read from frameSequence at frameCursor and used by the draw-current methods.
    */
   private byte frameIndex;
   /**
    * Playback mode 0 to 3 as handled in advanceFrame; the first two constructors leave it at 0.
    */
   private byte mode;
   /**
    * Absolute time in milliseconds after which mode 2 marks finished; the timed constructor and
    * setTimeout turn a relative value into this.
    */
   public long deadline;
   private boolean paused;
   /**
    * Time at which advanceFrame ends a pause started by setPaused(true).
    */
   private long pauseUntil;
   public byte[] frameSequence;
   public boolean loaded;
   /**
    * parseData fills slots 0, 1 and 3 from three length-prefixed byte runs; slot 2 is not filled
    * there.
    */
   private byte[][] segments;
   /**
    * When true, parseData splits frameSequence into groups separated by -1 and fills the
    * typeNBytes arrays.
    */
   public boolean hasExtendedData;
   public byte[] typeTwoBytes;
   public byte[] typeThreeBytes;
   public byte[] typeFourBytes;
   public byte[] typeFiveBytes;
   public byte[] typeSixBytes;
   public byte[] typeSevenBytes;
   public byte[] typeEightBytes;
   private SyncList typeTwoValues;
   private SyncList typeThreeValues;
   private SyncList typeFourValues;
   private SyncList typeFiveValues;
   private SyncList typeSixValues;
   private SyncList typeSevenValues;
   private SyncList typeEightValues;
   /**
    * blockSize, markerThree and rowCount are copied from frameSequence entries 0, 3 and 2 when
    * extended data is present.
    */
   public byte blockSize;
   public byte markerThree;
   public byte rowCount;
   public long cachedTime;
   public boolean loop;
   /**
    * Four bytes read at the end of the data; the fourth copies the third.
    */
   private byte[] offsets;
   public int pauseDuration;
   /**
    * Text set by initStrings and prefixed to the cache id in draw error messages.
    */
   private static String errorPrefix;

   static {
      initStrings();
      new ObjectMap();
      new SyncList();
   }

   /**
    * Builds an empty animation with id 0 that loads nothing until a draw calls ensureLoaded.
    */
   public FrameAnimation() {
      this.frames = new SyncList();
      new SyncList();
      this.segments = new byte[4][];
      new SyncList();
      this.cacheId = 0;
      this.mode = 0;
      this.offsets = new byte[4];
      this.loop = false;
      this.typeTwoValues = new SyncList();
      this.typeThreeValues = new SyncList();
      this.typeFourValues = new SyncList();
      this.typeFiveValues = new SyncList();
      this.typeSixValues = new SyncList();
      this.typeSevenValues = new SyncList();
      this.typeEightValues = new SyncList();
      new SyncList();
   }

   /**
    * Starts loading right away; mode stays 0, so advanceFrame loops and sets finished on each
    * wrap.
    */
   public FrameAnimation(short cacheId, boolean hasExtendedData) {
      this.frames = new SyncList();
      new SyncList();
      this.segments = new byte[4][];
      new SyncList();
      this.cacheId = 0;
      this.mode = 0;
      this.offsets = new byte[4];
      this.loop = false;
      this.typeTwoValues = new SyncList();
      this.typeThreeValues = new SyncList();
      this.typeFourValues = new SyncList();
      this.typeFiveValues = new SyncList();
      this.typeSixValues = new SyncList();
      this.typeSevenValues = new SyncList();
      this.typeEightValues = new SyncList();
      new SyncList();
      this.cacheId = cacheId;
      this.hasExtendedData = hasExtendedData;
      this.load((byte[])null);
   }

   public FrameAnimation(short cacheId, long deadline, int pauseDuration, boolean loop) {
      this.frames = new SyncList();
      new SyncList();
      this.segments = new byte[4][];
      new SyncList();
      this.cacheId = 0;
      this.mode = 0;
      this.offsets = new byte[4];
      this.loop = false;
      this.typeTwoValues = new SyncList();
      this.typeThreeValues = new SyncList();
      this.typeFourValues = new SyncList();
      this.typeFiveValues = new SyncList();
      this.typeSixValues = new SyncList();
      this.typeSevenValues = new SyncList();
      this.typeEightValues = new SyncList();
      new SyncList();
      this.cacheId = cacheId;
      this.deadline = deadline;
      this.pauseDuration = pauseDuration;
      this.loop = loop;
      this.load((byte[])null);
      // A deadline of -1 selects pause-at-wrap mode and 0 plain looping. Any other value is
      // relative: 3000 given at time T is stored as T+3000, which mode 2 compares to the clock.
      if (deadline == -1L) {
         this.mode = 3;
      } else if (deadline == 0L) {
         this.mode = 1;
      } else {
         this.deadline += System.currentTimeMillis();
         this.mode = 2;
      }
   }

   /**
    * Draws the overlay sprites of the current frame. Nothing is drawn while data is still loading,
    * while paused, or when frameIndex is past the parsed frames.
    */
   public final void drawCurrentOverlay(ScaledGraphics g, int x, int y) {
      try {
         if (!this.ensureLoaded()) {
            return;
         }

         if (this.paused) {
            return;
         }

         if (this.frameIndex >= this.frames.size()) {
            return;
         }

         FrameLayers frame = (FrameLayers)this.frames.elementAt(this.frameIndex);
         SyncList sprites = frame.overlayLayer;

         for(int i = 0; i < sprites.size(); ++i) {
            Position2 pos = (Position2)sprites.elementAt(i);
            // pos.z picks the part rectangle, while the image itself comes from ImageLoader by the
            // same cacheId; a sprite is skipped when no image is available yet.
            SpriteCache part = this.parts[pos.z];
            ImageEntry cached;
            if ((cached = ImageLoader.loadImage(this.cacheId)) != null && cached.image != null) {
               int xOff = pos.x;
               byte dir = pos.dir;
               int srcW = part.clipWidth;
               int srcH = part.clipHeight;
               short srcX = part.offsetX;
               short srcY = part.offsetY;
               // A start past the image edge is reset to 0, then the width or height is cut to
               // fit. For an image 64 wide, offsetX 50 and clipWidth 20, srcW becomes 14.
               if (srcX > cached.image.getWidth()) {
                  srcX = 0;
               }

               if (srcY > cached.image.getHeight()) {
                  srcY = 0;
               }

               if (srcX + srcW > cached.image.getWidth()) {
                  srcW = cached.image.getWidth() - srcX;
               }

               if (srcY + srcH > cached.image.getHeight()) {
                  srcH = cached.image.getHeight() - srcY;
               }

               // dir 1 selects transform 2 and any other dir transform 0; no orientation mirroring
               // is applied here.
               g.drawRegion(cached.image, srcX, srcY, srcW, srcH, dir == 1 ? 2 : 0, x + xOff, y + pos.y, 0);
            }
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
         System.err.println(new StringBuilder(errorPrefix).append(this.cacheId).toString());
      }
   }

   /**
    * Sets errorPrefix by running the encoded table through decodeString.
    */
   private static void initStrings() {
      byte[] d = new byte[]{1, -7, 126, -101, 44, 102, 105, 57, 62, 104, 105, 38, -109, -48, -89, 123, -76, -5, -120, -118, -7, 3, 57, 40, 66, 79, -84, -13, 98, 0, -105, 43, -66, 101, 37};
      errorPrefix = decodeString(d);
   }

   /**
    * Returns true only when data is already parsed. Otherwise it tries a load and returns false
    * even if that load succeeds, so the caller skips this draw and the next call sees loaded.
    */
   private boolean ensureLoaded() {
      if (this.loaded) {
         return true;
      } else {
         this.load((byte[])null);
         return false;
      }
   }

   /**
    * Steps playback once per call and does nothing until at least one frame is parsed.
    */
   public final void advanceFrame() {
      if (this.frames.size() > 0) {
         try {
            if (this.paused) {
               // While paused the frame does not move; once pauseUntil passes, the pause ends and
               // the next call resumes stepping.
               if (this.pauseUntil - System.currentTimeMillis() < 0L) {
                  this.setPaused(false);
               }
            } else {
               switch (this.mode) {
                  // Modes 0 and 1 both wrap the cursor to 0 and set finished at the end of the
                  // sequence. With 3 entries, the third step from cursor 0 wraps it.
                  case 0:
                     this.frameCursor++;
                     if (this.frameCursor >= this.frameSequence.length) {
                        this.finished = true;
                        this.frameCursor = 0;
                     }

                     this.frameIndex = this.frameSequence[this.frameCursor];
                     return;
                  case 1:
                     this.frameCursor++;
                     if (this.frameCursor >= this.frameSequence.length) {
                        this.frameCursor = 0;
                        this.finished = true;
                     }

                     this.frameIndex = this.frameSequence[this.frameCursor];
                     return;
                  case 2:
                     // Mode 2 keeps looping past the end, and only the clock sets finished, once
                     // deadline has passed.
                     this.frameCursor++;
                     if (this.deadline - System.currentTimeMillis() < 0L) {
                        this.finished = true;
                     }

                     if (this.frameCursor >= this.frameSequence.length) {
                        this.frameCursor = 0;
                     }

                     this.frameIndex = this.frameSequence[this.frameCursor];
                     return;
                  case 3:
                     // Mode 3 requests a pause at each wrap. setPaused pauses only when
                     // pauseDuration is positive, so without one this loops like mode 1 but never
                     // sets finished.
                     this.frameCursor++;
                     if (this.frameCursor >= this.frameSequence.length) {
                        this.frameCursor = 0;
                        this.setPaused(true);
                     }

                     this.frameIndex = this.frameSequence[this.frameCursor];
                     return;
                  default:
                     return;
               }
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Turns an encoded table into text. Each byte is XORed with a position mask (index times 13)
    * and with a key byte, then another key byte is subtracted, all mod 256. The final two bytes
    * are not decoded. A checksum mismatch, a decoding failure or any runtime exception yields an
    * empty string.
    */
   private static String decodeString(byte[] d) { try {
      int len = d.length - 2;
      byte[] in = new byte[len];
      byte[] n = new byte[]{};
      int idx = 0;

      int h;
      for(h = 0; idx < len; ++idx) {
         in[idx] = (byte)(((d[idx] & 255 ^ idx * 13 & 255) ^ n[idx * 7 + 3 & 15] & 255) - (n[idx & 15] & 255) & 255);
      }

      // the last two bytes hold a checksum of the decoded text
      for(int i = 0; i < len; ++i) {
         h = (h * 31 + (in[i] & 255)) & '\uffff';
      }

      // The stored checksum is big-endian, with the high byte first.
      int expected = ((d[len] & 255) << 8) | (d[len + 1] & 255);
      if (h != expected) {
         return "";
      } else {
         try {
            return new String(in, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   /**
    * Draws the base sprites of a caller-chosen frame. It bypasses frameSequence and the pause
    * state, and draws nothing when the index is out of range or the data is not loaded.
    */
   public final void drawFrameBase(ScaledGraphics g, int x, int y, int animationIndex, int orientation) {
      if (this.ensureLoaded()) {
         if (animationIndex < this.frames.size()) {
            FrameLayers frame = (FrameLayers)this.frames.elementAt(animationIndex);

            try {
               SyncList sprites = frame.baseLayer;

               for(int i = 0; i < sprites.size(); ++i) {
                  Position2 pos = (Position2)sprites.elementAt(i);
                  SpriteCache part = this.parts[pos.z];
                  ImageEntry cached;
                  if ((cached = ImageLoader.loadImage(this.cacheId)) != null && cached.image != null) {
                     int partX = pos.x;
                     byte dir = pos.dir;
                     int cutW = part.clipWidth;
                     int cutH = part.clipHeight;
                     short cutX = part.offsetX;
                     short cutY = part.offsetY;
                     int imageW = cached.image.getWidth();
                     int imageH = cached.image.getHeight();
                     if (cutX > imageW) {
                        cutX = 0;
                     }

                     if (cutY > imageH) {
                        cutY = 0;
                     }

                     if (cutX + cutW > imageW) {
                        cutW = imageW - cutX;
                     }

                     if (cutY + cutH > imageH) {
                        cutH = imageH - cutY;
                     }

                     int facingTransform;
                     facingTransform = dir == 1 ? 2 : 0;
                     // orientations 2 and 6 mirror the whole frame horizontally
                     if (orientation == 2 || orientation == 6) {
                        // Mirroring swaps transforms 0 and 2 and reflects the part about x. partX
                        // 5 with width 10 covers 5..15; it becomes -15 and covers -15..-5.
                        if (facingTransform == 2) {
                           facingTransform = 0;
                        } else {
                           facingTransform = 2;
                        }

                        partX = -(partX + cutW);
                     }

                     g.drawRegion(cached.image, cutX, cutY, cutW, cutH, facingTransform, x + partX, y + pos.y, 0);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * Same steps as drawCurrentOverlay, but for the base sprite list of the current frame.
    */
   public final void drawCurrentBase(ScaledGraphics g, int x, int y) {
      try {
         if (!this.ensureLoaded()) {
            return;
         }

         if (this.paused) {
            return;
         }

         if (this.frameIndex >= this.frames.size()) {
            return;
         }

         FrameLayers frame = (FrameLayers)this.frames.elementAt(this.frameIndex);
         SyncList sprites = frame.baseLayer;

         for(int i = 0; i < sprites.size(); ++i) {
            Position2 pos = (Position2)sprites.elementAt(i);
            SpriteCache part = this.parts[pos.z];
            ImageEntry cached;
            if ((cached = ImageLoader.loadImage(this.cacheId)) != null && cached.image != null) {
               int partX = pos.x;
               byte dir = pos.dir;
               int cutW = part.clipWidth;
               int cutH = part.clipHeight;
               short cutX = part.offsetX;
               short cutY = part.offsetY;
               if (cutX > cached.image.getWidth()) {
                  cutX = 0;
               }

               if (cutY > cached.image.getHeight()) {
                  cutY = 0;
               }

               if (cutX + cutW > cached.image.getWidth()) {
                  cutW = cached.image.getWidth() - cutX;
               }

               if (cutY + cutH > cached.image.getHeight()) {
                  cutH = cached.image.getHeight() - cutY;
               }

               g.drawRegion(cached.image, cutX, cutY, cutW, cutH, dir == 1 ? 2 : 0, x + partX, y + pos.y, 0);
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
         System.err.println(new StringBuilder(errorPrefix).append(this.cacheId).toString());
      }
   }

   /**
    * Overlay counterpart of drawFrameBase, with the same index bounds check and the same mirroring
    * for orientations 2 and 6.
    */
   public final void drawFrameOverlay(ScaledGraphics g, int x, int y, int animationIndex, int orientation) {
      if (this.ensureLoaded()) {
         if (animationIndex < this.frames.size()) {
            FrameLayers frame = (FrameLayers)this.frames.elementAt(animationIndex);

            try {
               SyncList sprites = frame.overlayLayer;

               for(int i = 0; i < sprites.size(); ++i) {
                  Position2 pos = (Position2)sprites.elementAt(i);
                  SpriteCache part = this.parts[pos.z];
                  ImageEntry cached;
                  if ((cached = ImageLoader.loadImage(this.cacheId)) != null && cached.image != null) {
                     int partX = pos.x;
                     byte dir = pos.dir;
                     int cutW = part.clipWidth;
                     int cutH = part.clipHeight;
                     short cutX = part.offsetX;
                     short cutY = part.offsetY;
                     int imageW = cached.image.getWidth();
                     int imageH = cached.image.getHeight();
                     if (cutX > imageW) {
                        cutX = 0;
                     }

                     if (cutY > imageH) {
                        cutY = 0;
                     }

                     if (cutX + cutW > imageW) {
                        cutW = imageW - cutX;
                     }

                     if (cutY + cutH > imageH) {
                        cutH = imageH - cutY;
                     }

                     int facingTransform;
                     facingTransform = dir == 1 ? 2 : 0;
                     if (orientation == 2 || orientation == 6) {
                        if (facingTransform == 2) {
                           facingTransform = 0;
                        } else {
                           facingTransform = 2;
                        }

                        partX = -(partX + cutW);
                     }

                     g.drawRegion(cached.image, cutX, cutY, cutW, cutH, facingTransform, x + partX, y + pos.y, 0);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   // -1 pauses after each loop, 0 loops without a time limit, anything else is timed
   public final void setTimeout(long t) {
      // Only mode and deadline change; the cursor, pause state and finished flag are kept, so
      // finished is not cleared here.
      if (t == -1L) {
         this.mode = 3;
      } else if (t == 0L) {
         this.mode = 1;
      } else {
         this.deadline = System.currentTimeMillis() + t;
         this.mode = 2;
      }
   }

   /**
    * Converts decimal strings back to bytes. The strings come from String.valueOf on bytes, so
    * each one parses within byte range.
    */
   private static byte[] toByteArray(SyncList list) {
      byte[] arr = new byte[list.size()];

      for(int i = 0; i < arr.length; ++i) {
         arr[i] = Byte.parseByte((String)list.elementAt(i));
      }

      return arr;
   }

   /**
    * Looks up the cache entry keyed by the id as decimal text; stored data replaces the argument
    * s.
    */
   private void load(byte[] s) {
      try {
         CacheEntry c;
         if ((c = (CacheEntry)ImageLoader.bigCache.get(new StringBuilder().append(this.cacheId).toString())) != null && c.data != null) {
            s = c.data;
         }

         if (c == null) {
            // register an empty entry and request the data for this id
            c = new CacheEntry();
            // Later calls find this empty entry and skip the request; they parse only once its
            // data is non-null.
            ImageLoader.bigCache.put(new StringBuilder().append(this.cacheId).toString(), c);
            NetworkClient.getInstance().requestResource(this.cacheId);
            System.currentTimeMillis();
         }

         if (s != null && s.length > 0) {
            this.parseData(s);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Reads, in order: a signed part count with five unsigned bytes per part, then a short frame
    * count. Each frame holds a layer count followed by layers of short, short, byte, dir byte and
    * flags byte. Any read error ends parsing quietly and leaves loaded unchanged if it happens
    * before the segments are read.
    */
   private void parseData(byte[] uncompressedData) {
      if (uncompressedData != null) {
         DataInputStream dis = null;

         try {
            int i;
            // Clears earlier frames and parts so that a re-parse replaces them rather than
            // appending.
            this.frames.removeAllElements();
            this.parts = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(uncompressedData);
            dis = new DataInputStream(bais);
            short partCount = (short)dis.readByte();
            this.parts = new SpriteCache[partCount];

            for(i = 0; i < partCount; ++i) {
               this.parts[i] = new SpriteCache(dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
            }

            short frameNum = dis.readShort();

            for(int f = 0; f < frameNum; ++f) {
               byte layerNum = dis.readByte();
               SyncList worldSprites = new SyncList();
               SyncList baseSprites = new SyncList();

               for(i = 0; i < layerNum; ++i) {
                  Position2 pd = new Position2(dis.readShort(), dis.readShort(), dis.readByte());
                  pd.dir = dis.readByte();
                  pd.flags = dis.readByte();
                  // Flags 0 goes to the first list given to FrameLayers and any other value to the
                  // second.
                  if (pd.flags == 0) {
                     worldSprites.addElement(pd);
                  } else {
                     baseSprites.addElement(pd);
                  }
               }

               this.frames.addElement(new FrameLayers(worldSprites, baseSprites));
            }

            // The sequence length is an unsigned byte, but each entry is read as a short and cut
            // to a byte.
            short frameLen = (short)dis.readUnsignedByte();
            this.frameSequence = new byte[frameLen];
            int typeCounter = 0;

            // with extended data, -1 entries separate the sequence into typed groups
            for(i = 0; i < frameLen; ++i) {
               this.frameSequence[i] = (byte)dis.readShort();
               if (this.hasExtendedData) {
                  // Entries before the second -1 are not grouped. For 4, -1, 3, -1, 7, 8, -1, 1
                  // the type two list gets 7 and 8, and the type three list gets 1.
                  if (typeCounter == 2 && this.frameSequence[i] != -1) {
                     this.typeTwoValues.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (typeCounter == 3 && this.frameSequence[i] != -1) {
                     this.typeThreeValues.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (typeCounter == 4 && this.frameSequence[i] != -1) {
                     this.typeFourValues.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (typeCounter == 5 && this.frameSequence[i] != -1) {
                     this.typeFiveValues.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (typeCounter == 6 && this.frameSequence[i] != -1) {
                     this.typeSixValues.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (typeCounter == 7 && this.frameSequence[i] != -1) {
                     this.typeSevenValues.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (typeCounter == 8 && this.frameSequence[i] != -1) {
                     this.typeEightValues.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (this.frameSequence[i] == -1) {
                     ++typeCounter;
                  }
               }
            }

            if (this.hasExtendedData) {
               // Header values come from fixed positions, and with fewer than four entries the
               // index error ends parsing. The example above gives blockSize 4, rowCount 3 and
               // markerThree -1.
               this.blockSize = this.frameSequence[0];
               this.rowCount = this.frameSequence[2];
               this.markerThree = this.frameSequence[3];
               this.typeTwoBytes = toByteArray(this.typeTwoValues);
               this.typeThreeBytes = toByteArray(this.typeThreeValues);
               this.typeFourBytes = toByteArray(this.typeFourValues);
               this.typeFiveBytes = toByteArray(this.typeFiveValues);
               this.typeSixBytes = toByteArray(this.typeSixValues);
               this.typeSevenBytes = toByteArray(this.typeSevenValues);
               // Empty type seven or eight groups default to blockSize zero bytes, for example
               // four zeros when blockSize is 4.
               if (this.typeSevenBytes == null || this.typeSevenBytes.length == 0) {
                  this.typeSevenBytes = new byte[this.blockSize];
               }

               this.typeEightBytes = toByteArray(this.typeEightValues);
               if (this.typeEightBytes == null || this.typeEightBytes.length == 0) {
                  this.typeEightBytes = new byte[this.blockSize];
               }

               // The lists are emptied so the next parse starts its groups fresh.
               this.typeTwoValues.removeAllElements();
               this.typeThreeValues.removeAllElements();
               this.typeFourValues.removeAllElements();
               this.typeFiveValues.removeAllElements();
               this.typeSixValues.removeAllElements();
               this.typeSevenValues.removeAllElements();
               this.typeEightValues.removeAllElements();
            }

            // One byte is skipped, then three length-prefixed byte runs are read into slots 0, 1
            // and 3.
            dis.readByte();
            byte l0RLen = dis.readByte();
            this.segments[0] = new byte[l0RLen];

            for(i = 0; i < l0RLen; ++i) {
               this.segments[0][i] = dis.readByte();
            }

            byte l0GLen = dis.readByte();
            this.segments[1] = new byte[l0GLen];

            for(i = 0; i < l0GLen; ++i) {
               this.segments[1][i] = dis.readByte();
            }

            byte l3WLen = dis.readByte();
            this.segments[3] = new byte[l3WLen];

            for(i = 0; i < l3WLen; ++i) {
               this.segments[3][i] = dis.readByte();
            }

            // loaded becomes true before the trailing offset bytes are read, so data that ends
            // here still counts as loaded.
            this.loaded = true;

            try {
               this.offsets[0] = (byte)(this.segments[0].length - 7);
               this.offsets[1] = (byte)(this.segments[1].length - 7);
               this.offsets[2] = (byte)(this.segments[3].length - 7);
               this.offsets[3] = (byte)(this.segments[3].length - 7);
            } catch (Exception e) {
            }

            // If the stream ends before these bytes, the exception is swallowed and the values
            // computed from the segment lengths remain.
            this.offsets[0] = dis.readByte();
            this.offsets[1] = dis.readByte();
            this.offsets[2] = dis.readByte();
            this.offsets[3] = this.offsets[2];
         } catch (Exception e) {
         } finally {
            try {
               dis.close();
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * Pausing stores pauseUntil as now plus pauseDuration; with 500 ms, the next frame step comes
    * at least 500 ms later.
    */
   private void setPaused(boolean paused) {
      if (this.pauseDuration > 0) {
         this.paused = paused;
         if (this.paused) {
            this.pauseUntil = System.currentTimeMillis() + (long)this.pauseDuration;
         }
      } else {
         this.paused = false;
      }

   }
}
