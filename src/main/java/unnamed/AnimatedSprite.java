/*
 * Loads a sprite definition by id and plays it. loadFromCache takes its bytes from
 * ImageCache.pendingCache, asking Battle for them on first use, and parseData turns them into
 * source regions, part lists per sequence, a frame sequence and, in extended mode, per-section
 * frame arrays. advance walks a cursor through frameSequence under one of four play modes and sets
 * currentFrame, which paintCurrent and paintCurrentFrame then draw, while paintSequence and
 * paintOverlay draw a sequence chosen by the caller. Every paint method first calls isReady, so
 * nothing is drawn until a parse has set loaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite {
	public short spriteId = 0;
	/**
	 * 0 for objects built without a deadline. 1 loops and flags finished on each wrap, 2 loops
	 * until the deadline and then flags finished, and 3 pauses for pauseDuration on each wrap.
	 */
	private byte playMode = 0;
	private long deadline;
	private byte[] offsets = new byte[4];
	public byte frameCount;
	private long pauseEnd;
	private byte cursor;
	private byte currentFrame;
	private boolean paused;
	public int pauseDuration;
	public boolean finished;
	private boolean extended;
	private ObjectList section2Values = new ObjectList();
	private ObjectList section3Values = new ObjectList();
	private ObjectList section4Values = new ObjectList();
	private ObjectList section5Values = new ObjectList();
	private ObjectList section6Values = new ObjectList();
	private ObjectList section7Values = new ObjectList();
	private ObjectList section8Values = new ObjectList();
	public byte[] section2Frames;
	public byte[] section3Frames;
	public byte[] section4Frames;
	public byte[] section5Frames;
	public byte[] section6Frames;
	public byte[] section7Frames;
	public byte[] section8Frames;
	public byte columns;
	public byte spacing;
	public boolean looping;
	/**
	 * Decoded once in the static block and printed before spriteId when painting the current frame
	 * fails.
	 */
	private static String errorPrefix;
	private static void initErrorPrefix() {
		byte[] data = new byte[35];
		data[0] = 1; data[1] = -7; data[2] = 126; data[3] = -101;
		data[4] = 44; data[5] = 102; data[6] = 105; data[7] = 57;
		data[8] = 62; data[9] = 104; data[10] = 105; data[11] = 38;
		data[12] = -109; data[13] = -48; data[14] = -89; data[15] = 123;
		data[16] = -76; data[17] = -5; data[18] = -120; data[19] = -118;
		data[20] = -7; data[21] = 3; data[22] = 57; data[23] = 40;
		data[24] = 66; data[25] = 79; data[26] = -84; data[27] = -13;
		data[28] = 98; data[30] = -105; data[31] = 43;
		data[32] = -66; data[33] = 101; data[34] = 37;
		errorPrefix = decodeString(data);
	}
	public long timestamp;
	public ObjectList sequences = new ObjectList();
	/**
	 * Source rectangles indexed by each part's tier; each parse rebuilds them.
	 */
	private ImageCache2[] frames;
	/**
	 * Slots 0, 1 and 3 receive the length-prefixed blocks near the end of the data; parseData
	 * never fills slot 2.
	 */
	private byte[][] dataBlocks = new byte[4][];
	public boolean loaded;
	public byte[] frameSequence;
	static {
		initErrorPrefix();
		new ObjectCache();
	}
	/**
	 * deadlineTime -1 selects mode 3 and 0 selects mode 1. Any other value is a delay in
	 * milliseconds made absolute, e.g. 500 becomes now + 500. loadFromCache runs first, so the
	 * definition may already be parsed when the mode is set.
	 */
	public AnimatedSprite(short id, long deadlineTime, int pauseMs, boolean loop) {
		spriteId = id;
		deadline = deadlineTime;
		pauseDuration = pauseMs;
		looping = loop;
		loadFromCache((byte[]) null);
		if (deadlineTime == -1L) {
			playMode = 3;
		} else if (deadlineTime == 0L) {
			playMode = 1;
		} else {
			deadline += System.currentTimeMillis();
			playMode = 2;
		}
	}
	/**
	 * Leaves playMode at 0. extended is set before loadFromCache so that a parse during
	 * construction already collects the sections.
	 */
	public AnimatedSprite(short id, boolean extended) {
		spriteId = id;
		this.extended = extended;
		loadFromCache((byte[]) null);
	}
	public AnimatedSprite() {
	}
	/**
	 * Returns false on the call that retries the load, even if that retry completes the parse, so
	 * drawing starts on the next call.
	 */
	private boolean isReady() {
		if (loaded) {
			return true;
		} else {
			loadFromCache((byte[]) null);
			return false;
		}
	}
	/**
	 * Uses the same mapping as the timed constructor, with the delay counted from this call.
	 */
	public final void setTimeout(long timeout) {
		if (timeout == -1L) {
			playMode = 3;
		} else if (timeout == 0L) {
			playMode = 1;
		} else {
			deadline = System.currentTimeMillis() + timeout;
			playMode = 2;
		}
	}
	/**
	 * With pauseDuration 0 or less the sprite never pauses, so mode 3 then simply loops.
	 */
	private void setPaused(boolean value) {
		if (pauseDuration > 0) {
			paused = value;
			if (paused) {
				pauseEnd = System.currentTimeMillis() + pauseDuration;
			}
		} else {
			paused = false;
		}
	}
	/**
	 * Does nothing until at least one sequence is parsed. currentFrame is 0 before the first step,
	 * and the cursor moves before it is read, so entry 0 of frameSequence is shown only after a
	 * wrap. Any exception is dropped, such as frameSequence still being unset when a parse stopped
	 * after the sequences.
	 */
	public final void advance() {
		if (sequences.size() <= 0) {
			return;
		}
		try {
			if (!paused) {
				switch (playMode) {
					// Modes 0 and 1 behave alike: wrapping back to 0 sets finished, which nothing
					// here clears.
					case 0:
						++cursor;
						if (cursor >= frameSequence.length) {
							finished = true;
							cursor = 0;
						}
						currentFrame = frameSequence[cursor];
						return;
					case 1:
						++cursor;
						if (cursor >= frameSequence.length) {
							cursor = 0;
							finished = true;
						}
						currentFrame = frameSequence[cursor];
						return;
					case 2:
						++cursor;
						// finished turns true once the deadline has passed, but the frames keep
						// cycling.
						if (deadline - System.currentTimeMillis() < 0L) {
							finished = true;
						}
						if (cursor >= frameSequence.length) {
							cursor = 0;
						}
						currentFrame = frameSequence[cursor];
						return;
					case 3:
						++cursor;
						if (cursor >= frameSequence.length) {
							cursor = 0;
							// The wrap starts a pause, and paintCurrent and paintCurrentFrame draw
							// nothing while paused.
							setPaused(true);
						}
						currentFrame = frameSequence[cursor];
				}
			} else {
				// The call that ends the pause does not step the cursor; the next call does.
				if (pauseEnd - System.currentTimeMillis() >= 0L) {
					return;
				}
				setPaused(false);
			}
		} catch (Exception exception) {
		}
	}
	public final void paintCurrent(ScaledGraphics graphics, int x, int y) {
		try {
			if (!isReady()) {
				return;
			}
			if (paused) {
				return;
			}
			// currentFrame comes from frameSequence, so a value beyond the parsed sequences skips
			// drawing instead of failing.
			if (currentFrame >= sequences.size()) {
				return;
			}
			Sequence sequence = (Sequence) sequences.elementAt(currentFrame);
			ObjectList parts = sequence.primaryParts;
			for (int i = 0; i < parts.size(); i++) {
				Position position = (Position) parts.elementAt(i);
				// The pixels come from ImageCache by spriteId; frames only supplies the source
				// rectangle.
				ImageCache2 frame = frames[position.tier];
				CachedImage image;
				if ((image = ImageCache.getImage(spriteId)) != null && image.image != null) {
					short drawX = position.x;
					int frameWidth = frame.width;
					int frameHeight = frame.height;
					short frameX = frame.posX;
					short frameY = frame.posY;
					// Cropping works in two steps: an origin past the image edge falls back to 0,
					// then the size is cut to fit. For example, image width 64, posX 60 and width
					// 10 give width 4.
					if (frameX > image.image.getWidth()) {
						frameX = 0;
					}
					if (frameY > image.image.getHeight()) {
						frameY = 0;
					}
					if (frameX + frameWidth > image.image.getWidth()) {
						frameWidth = image.image.getWidth() - frameX;
					}
					if (frameY + frameHeight > image.image.getHeight()) {
						frameHeight = image.image.getHeight() - frameY;
					}
					// Parts with level 1 are drawn with transform 2, all other parts with 0.
					graphics.drawRegion(image.image, frameX, frameY, frameWidth, frameHeight, position.level == 1 ? 2 : 0, x + drawX, y + position.y, 0);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			System.err.println(errorPrefix + spriteId);
		}
	}
	/**
	 * Works like paintCurrent but draws the secondary parts of sequence idx. A direction of 2 or 6
	 * mirrors the whole sequence.
	 */
	public final void paintOverlay(ScaledGraphics graphics, int x, int y, int idx, int direction) {
		if (isReady() && idx < sequences.size()) {
			Sequence sequence = (Sequence) sequences.elementAt(idx);
			try {
				ObjectList elements = sequence.secondaryParts;
				for (int i = 0; i < elements.size(); i++) {
					Position position = (Position) elements.elementAt(i);
					ImageCache2 frame = frames[position.tier];
					CachedImage image;
					if ((image = ImageCache.getImage(spriteId)) != null && image.image != null) {
						int drawX = position.x;
						int frameWidth = frame.width;
						int frameHeight = frame.height;
						short frameX = frame.posX;
						short frameY = frame.posY;
						int imageWidth = image.image.getWidth();
						int imageHeight = image.image.getHeight();
						if (frameX > imageWidth) {
							frameX = 0;
						}
						if (frameY > imageHeight) {
							frameY = 0;
						}
						if (frameX + frameWidth > imageWidth) {
							frameWidth = imageWidth - frameX;
						}
						if (frameY + frameHeight > imageHeight) {
							frameHeight = imageHeight - frameY;
						}
						int flip = position.level == 1 ? 2 : 0;
						if (direction == 2 || direction == 6) {
							flip = flip == 2 ? 0 : 2;
							// Mirrors the part about x. With offset 5 and width 10 the part spans
							// x+5 to x+15 normally and x-15 to x-5 when mirrored, and transform is
							// toggled between 0 and 2 at the same time.
							drawX = -drawX - frameWidth;
						}
						graphics.drawRegion(image.image, frameX, frameY, frameWidth, frameHeight, flip, x + drawX, y + position.y, 0);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	/**
	 * The last two input bytes hold a big-endian 16-bit hash of the decoded bytes (h = h*31 + b,
	 * masked to 0xffff). A mismatch yields an empty array.
	 */
	private static byte[] decodeBytes(byte[] data) {
		int length = data.length - 2;
		byte[] result = new byte[length];
		byte[] key = {};
		for (int i = 0; i < length; ++i) {
			result[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
		}
		int checksum = 0;
		for (int i = 0; i < length; ++i) {
			checksum = checksum * 31 + (result[i] & 0xff) & 0xffff;
		}
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return new byte[0];
		} else {
			return result;
		}
	}
	/**
	 * Falls back to an empty string if the UTF-8 conversion throws.
	 */
	private static String decodeString(byte[] data) {
		byte[] decoded = decodeBytes(data);
		try {
			return new String(decoded, 0, decoded.length, "UTF-8");
		} catch (Exception exception) {
			return "";
		}
	}
	/**
	 * Draws the primary parts of sequence idx, mirrored when effect is 2 or 6, as paintOverlay
	 * does for the secondary parts.
	 */
	public final void paintSequence(ScaledGraphics graphics, int x, int y, int idx, int effect) {
		if (isReady() && idx < sequences.size()) {
			Sequence sequence = (Sequence) sequences.elementAt(idx);
			try {
				ObjectList primaryParts = sequence.primaryParts;
				for (int i = 0; i < primaryParts.size(); i++) {
					Position segment = (Position) primaryParts.elementAt(i);
					ImageCache2 frameInfo = frames[segment.tier];
					CachedImage cached;
					if ((cached = ImageCache.getImage(spriteId)) != null && cached.image != null) {
						int destX = segment.x;
						int destY = segment.y;
						int width = frameInfo.width;
						int height = frameInfo.height;
						short srcX = frameInfo.posX;
						short srcY = frameInfo.posY;
						int imgWidth = cached.image.getWidth();
						int imgHeight = cached.image.getHeight();
						if (srcX > imgWidth) {
							srcX = 0;
						}
						if (srcY > imgHeight) {
							srcY = 0;
						}
						if (srcX + width > imgWidth) {
							width = imgWidth - srcX;
						}
						if (srcY + height > imgHeight) {
							height = imgHeight - srcY;
						}
						int transform = segment.level == 1 ? 2 : 0;
						if (effect == 2 || effect == 6) {
							transform = transform == 2 ? 0 : 2;
							destX = -destX - width;
						}
						graphics.drawRegion(cached.image, srcX, srcY, width, height, transform, x + destX, y + destY, 0);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	/**
	 * Secondary-part counterpart of paintCurrent, with the same currentFrame, pause and readiness
	 * checks.
	 */
	public final void paintCurrentFrame(ScaledGraphics graphics, int x, int y) {
		try {
			if (!isReady()) {
				return;
			}
			if (paused) {
				return;
			}
			if (currentFrame >= sequences.size()) {
				return;
			}
			Sequence sequence = (Sequence) sequences.elementAt(currentFrame);
			ObjectList parts = sequence.secondaryParts;
			for (int i = 0; i < parts.size(); i++) {
				Position position = (Position) parts.elementAt(i);
				ImageCache2 frame = frames[position.tier];
				CachedImage image;
				if ((image = ImageCache.getImage(spriteId)) != null && image.image != null) {
					short drawX = position.x;
					int frameWidth = frame.width;
					int frameHeight = frame.height;
					short frameX = frame.posX;
					short frameY = frame.posY;
					if (frameX > image.image.getWidth()) {
						frameX = 0;
					}
					if (frameY > image.image.getHeight()) {
						frameY = 0;
					}
					if (frameX + frameWidth > image.image.getWidth()) {
						frameWidth = image.image.getWidth() - frameX;
					}
					if (frameY + frameHeight > image.image.getHeight()) {
						frameHeight = image.image.getHeight() - frameY;
					}
					graphics.drawRegion(image.image, frameX, frameY, frameWidth, frameHeight, position.level == 1 ? 2 : 0, x + drawX, y + position.y, 0);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			System.err.println(errorPrefix + spriteId);
		}
	}
	/**
	 * Reverses the String.valueOf conversion used while collecting sections; an empty list gives
	 * an empty array.
	 */
	private static byte[] toByteArray(ObjectList stringList) {
		byte[] bytes = new byte[stringList.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Byte.parseByte((String) stringList.elementAt(i));
		}
		return bytes;
	}
	/**
	 * Keys the shared cache by spriteId as text, e.g. 42 becomes "42". A missing entry is replaced
	 * by an empty placeholder and one request to Battle. Later calls find the placeholder, so they
	 * do not request again, and they parse once its data is non-null. Null or empty data leaves
	 * the sprite unloaded, and any exception is dropped.
	 */
	private void loadFromCache(byte[] data) {
		try {
			CachedData cached;
			if ((cached = (CachedData) ImageCache.pendingCache.get(spriteId + "")) != null && cached.data != null) {
				data = cached.data;
			}
			if (cached == null) {
				cached = new CachedData();
				ImageCache.pendingCache.put(spriteId + "", cached);
				Battle.getInstance().requestSprite(spriteId);
				System.currentTimeMillis();
			}
			if (data != null) {
				if (data.length > 0) {
					parseData(data);
					return;
				}
				return;
			}
		} catch (Exception exception) {
			return;
		}
	}
	/**
	 * Reads in this order: a region count byte and five unsigned bytes per region; a short
	 * sequence count; per sequence a part count byte, and per part two shorts, a byte, a level
	 * byte and a flags byte; the frame sequence; one skipped byte; three length-prefixed byte
	 * blocks; and three offset bytes.
	 */
	private void parseData(byte[] data) {
		if (data != null) {
			DataInputStream in = null;
			try {
				sequences.removeAllElements();
				frames = null;
				in = new DataInputStream(new ByteArrayInputStream(data));
				short regionCount = (short) in.readByte();
				frames = new ImageCache2[regionCount];
				for (int i = 0; i < regionCount; ++i) {
					frames[i] = new ImageCache2(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
				}
				short sequenceCount = in.readShort();
				for (int i = 0; i < sequenceCount; ++i) {
					byte numParts = in.readByte();
					ObjectList primaryParts = new ObjectList();
					ObjectList secondaryParts = new ObjectList();
					for (int j = 0; j < numParts; ++j) {
						Position position = new Position(in.readShort(), in.readShort(), in.readByte());
						position.level = in.readByte();
						position.flags = in.readByte();
						// Flags 0 puts the part in the primary list; any other value puts it in
						// the secondary list.
						if (position.flags == 0) {
							primaryParts.addElement(position);
						} else {
							secondaryParts.addElement(position);
						}
					}
					Sequence sequence = new Sequence(primaryParts, secondaryParts);
					sequences.addElement(sequence);
				}
				// The length is an unsigned byte, and each entry is read as a short and truncated
				// to a byte.
				short frameSeqLen = (short) in.readUnsignedByte();
				frameSequence = new byte[frameSeqLen];
				// In extended mode, -1 entries split the sequence into sections; sections 2 to 8 are collected separately
				int index = 0;
				// For example, entries 6,-1,3,2,-1,5,5,-1,1,4 give section 2 = {5,5} and section 3
				// = {1,4}. Entries in sections 0 and 1, and every -1 marker, are not collected.
				for (int i = 0; i < frameSeqLen; ++i) {
					frameSequence[i] = (byte) in.readShort();
					if (extended) {
						if (index == 2 && frameSequence[i] != -1) {
							section2Values.addElement(String.valueOf(frameSequence[i]));
						}
						if (index == 3 && frameSequence[i] != -1) {
							section3Values.addElement(String.valueOf(frameSequence[i]));
						}
						if (index == 4 && frameSequence[i] != -1) {
							section4Values.addElement(String.valueOf(frameSequence[i]));
						}
						if (index == 5 && frameSequence[i] != -1) {
							section5Values.addElement(String.valueOf(frameSequence[i]));
						}
						if (index == 6 && frameSequence[i] != -1) {
							section6Values.addElement(String.valueOf(frameSequence[i]));
						}
						if (index == 7 && frameSequence[i] != -1) {
							section7Values.addElement(String.valueOf(frameSequence[i]));
						}
						if (index == 8 && frameSequence[i] != -1) {
							section8Values.addElement(String.valueOf(frameSequence[i]));
						}
						if (frameSequence[i] == -1) {
							++index;
						}
					}
				}
				if (extended) {
					// These read raw positions 0, 2 and 3 of frameSequence, not sections; the
					// example above gives frameCount 6, columns 3 and spacing 2.
					frameCount = frameSequence[0];
					columns = frameSequence[2];
					spacing = frameSequence[3];
					section2Frames = toByteArray(section2Values);
					section3Frames = toByteArray(section3Values);
					section4Frames = toByteArray(section4Values);
					section5Frames = toByteArray(section5Values);
					section6Frames = toByteArray(section6Values);
					section7Frames = toByteArray(section7Values);
					// An empty section 7 or 8 becomes a zero-filled array of frameCount entries.
					if (section7Frames == null || section7Frames.length == 0) {
						section7Frames = new byte[frameCount];
					}
					section8Frames = toByteArray(section8Values);
					if (section8Frames == null || section8Frames.length == 0) {
						section8Frames = new byte[frameCount];
					}
					// Cleared so that a later parse starts its sections empty.
					section2Values.removeAllElements();
					section3Values.removeAllElements();
					section4Values.removeAllElements();
					section5Values.removeAllElements();
					section6Values.removeAllElements();
					section7Values.removeAllElements();
					section8Values.removeAllElements();
				}
				in.readByte();
				byte byteCount = in.readByte();
				dataBlocks[0] = new byte[byteCount];
				for (int i = 0; i < byteCount; ++i) {
					dataBlocks[0][i] = in.readByte();
				}
				byteCount = in.readByte();
				dataBlocks[1] = new byte[byteCount];
				for (int i = 0; i < byteCount; ++i) {
					dataBlocks[1][i] = in.readByte();
				}
				byteCount = in.readByte();
				dataBlocks[3] = new byte[byteCount];
				for (int i = 0; i < byteCount; ++i) {
					dataBlocks[3][i] = in.readByte();
				}
				// Set before the trailing offsets are read, so data that ends after the three
				// blocks still counts as loaded.
				loaded = true;
				try {
					// These defaults, block lengths minus 7, stay in place when the trailing
					// offset bytes are missing and the read below throws; otherwise the read
					// overwrites them.
					offsets[0] = (byte) (dataBlocks[0].length - 7);
					offsets[1] = (byte) (dataBlocks[1].length - 7);
					offsets[2] = (byte) (dataBlocks[3].length - 7);
					offsets[3] = (byte) (dataBlocks[3].length - 7);
				} catch (Exception exception) {
				}
				// offsets[3] always ends up equal to offsets[2] when all three bytes are present.
				offsets[0] = in.readByte();
				offsets[1] = in.readByte();
				offsets[2] = in.readByte();
				offsets[3] = offsets[2];
			} catch (Exception exception) {
			} finally {
				try {
					in.close();
				} catch (Exception exception) {
				}
			}
		}
	}
	static {
		new ObjectList();
	}
}
