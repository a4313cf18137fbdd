/*
 * Runs a screen-wide particle effect as a Task. The constructor scatters Bounds records around the
 * camera, update moves them each step and recycles any that leave the view, and render draws them
 * through a shared TileStrip. Positions are stored in tenths of a pixel, so every read divides by
 * 10. In float mode particles fall one pixel per step with sideways drift and four-frame
 * animation. In shimmer mode they sit on depth layers that scroll at different parallax rates and
 * wrap horizontally. Images load once in the static initializer, and each mode's sprite strip is
 * built by the first instance that needs it and then shared.
 */
package game;

import javax.microedition.lcdui.Image;

public final class BubbleField extends Task {
	public static final byte MODE_FLOAT = 1;
	public static final byte MODE_SHIMMER = 3;
	private byte mode = MODE_NONE;
	public static final byte MODE_NONE = 0;
	private static Image spikeImage;
	private static String bubbleImagePath;
	private static String spikeImagePath;
	private static TileStrip bubbleSprite;
	private static TileStrip spikeSprite;
	
	static {
	    initStrings();
	    new PointerOffset();
		spikeImage = MainCanvas.loadImage(spikeImagePath);
		bubbleImage = MainCanvas.loadImage(bubbleImagePath);
		new SyncList();
	}
	/**
	 * Each entry reuses Bounds fields: height is the layer or sprite row, width is the horizontal
	 * drift of -1, 0 or 1 pixels per step, flags is the animation period and offset is the frame
	 * counter.
	 */
	private SyncList bubbles = new SyncList();
	private int count = 0;
	/**
	 * This field must stay without an initializer. The static block above has already assigned it,
	 * and an initializer here would run afterwards and overwrite the loaded image.
	 */
	private static Image bubbleImage;
	
	public BubbleField(byte mode, boolean tutorialMode, int count) {
		this.mode = mode;
		this.count = count;
		
		int cells;
		switch (mode) {
		case MODE_FLOAT:
			cells = 10;
			// Float mode always builds ten particles but updates and draws only the first count of
			// them, capped at ten.
			this.count = Math.min(count, cells);
			if (bubbleSprite == null) {
			    bubbleSprite = new TileStrip(bubbleImage, 16, 10);
            }
            break;
        case MODE_SHIMMER:
            cells = count;
            if (spikeSprite == null) {
                spikeSprite = new TileStrip(spikeImage, 5, 5);
            }
            break;
        default:
            cells = count;
            break;
        }
		int i = 0;
		while (i < cells) {
			// x snaps to a 5-pixel grid that starts 20 pixels left of the camera. For example,
			// cameraX 100 and a random result of 3 give (100 - 20 + 15) * 10 = 950, which is pixel
			// 95.
			Bounds b = new Bounds(
					(Game.cameraX - 20 + MathUtil.nextRandom(((MainCanvas.screenWidth + 40) / 5)) * 5) * 10, 
					(Game.cameraY - 20 + MathUtil.nextRandom((MainCanvas.screenHeight / 5)) * 5) * 10);
			
			if (mode == MODE_SHIMMER)
			    b.height = MathUtil.nextRandom(3);
			else {
                b.height = MathUtil.nextRandom(4);
            }
			// The period is 16, 20 or 24 steps, always a multiple of four, so render can split it
			// into four equal frames.
			b.flags = 16+(MathUtil.nextRandom(3)<<2);
			b.width = MathUtil.randomRange(-1, 1);
			b.offset = MathUtil.nextRandom(b.flags);
			bubbles.addElement(b);
			i++;
		}
	}
	
	private static void initStrings() {
		spikeImagePath = 
			decodeString(new byte[] {});
		bubbleImagePath = 
			decodeString(new byte[] {});
	}

	@Override
	public final void update() {
		switch (mode) {
		case MODE_FLOAT:
			int i = 0;
			while (i < count) {
				Bounds b = (Bounds)bubbles.elementAt(i);
				b.y += 10;
				b.x += b.width * 10;
				b.offset ++;
				if (b.offset >= b.flags)
					b.offset = 0;
				
				// The exit depth depends on the layer: height 3 reaches the screen bottom, while
				// height 0 stops 120 pixels above it. Horizontal exits allow a margin of half the
				// screen width on each side.
				if (b.y / 10 > Game.cameraY + MainCanvas.screenHeight - (3 - b.height) * 40 || 
						b.x / 10 < Game.cameraX - MainCanvas.screenCenterX || 
						b.x / 10 > Game.cameraX + MainCanvas.screenWidth + MainCanvas.screenCenterX) {
					// Only particles lower than world y 24 spawn an explosion, with a Bounds of
					// flags 200, before being recycled.
					if (b.y / 10 > 24) {
						int px = b.x / 10 + Game.cameraX;
						int py = b.y / 10 + Game.cameraY;
						Bounds def = new Bounds(px, py);
						def.flags = 200;
						MathUtil.nextRandom(4);
						new Explosion(this, def, px, py);
					}
					
					// Recycling reuses the same Bounds, so its drift and animation period carry
					// over.
					respawn(b);
				}
				i++;
			}
			break;
		case MODE_SHIMMER:
			i = 0;
			while (i < count) {
				Bounds b = (Bounds)bubbles.elementAt(i);
				// Deeper layers move faster. Height 0 falls half a pixel per step and height 2
				// falls one and a half.
				b.y += 5 * (b.height + 1);
				b.x += (b.height + 1) << 1;
				if (b.y / 10 > Game.cameraY + MainCanvas.screenHeight - (3 - b.height) * 30)
					respawn(b);
				// parallax shift depends on the layer
				int shift = Game.cameraX * (2 - b.height) * 20 / 120;
				// With cameraX 120 the shift is 40 pixels for layer 0, 20 for layer 1 and 0 for
				// layer 2. After the shift, a particle more than 10 pixels past either edge moves
				// by screenWidth + 20 pixels to the other side.
				if (b.x / 10 + shift < Game.cameraX - 10)
					b.x += 10 * (MainCanvas.screenWidth + 20);
				if (b.x / 10 + shift > Game.cameraX + MainCanvas.screenWidth + 10)
					b.x -= 10 * (MainCanvas.screenWidth + 20);
				i++;
			}
			break;
		}
	}
	
	private void respawn(Bounds b) {
		// Respawn y starts half a screen above the camera, not 20 pixels above as in the
		// constructor. width, flags and offset are left unchanged.
		b.x = (Game.cameraX - 20 + MathUtil.nextRandom(((MainCanvas.screenWidth + 40) / 5)) * 5) * 10;
		b.y = (Game.cameraY - MainCanvas.screenCenterY + MathUtil.nextRandom((MainCanvas.screenHeight / 5)) * 5) * 10;
		if (mode == MODE_SHIMMER)
            b.height = MathUtil.nextRandom(3);
        else {
            b.height = MathUtil.nextRandom(4);
        }
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(final byte[] encoded) { try {
        // Every byte except the last two is XORed with (i * 13) & 0xff, then XORed with key entry
        // (i * 7 + 3) & 0xf, then reduced by key entry i & 0xf.
        int len = encoded.length - 2;
        byte[] decrypted = new byte[len];
        byte[] keyBuffer = new byte[] {};
        
        for (int i = 0; i < len; i++) {
            byte b = encoded[i];
            int keyIdx = (i * 7 + 3) & 0xf;
            byte keyByte = keyBuffer[keyIdx];
            int xorVal = (i * 13) & 0xff;
            b = (byte) ((b & 0xff) ^ (xorVal & 0xff));
            b = (byte) ((b & 0xff) ^ (keyByte & 0xff));
            b = (byte) ((b & 0xff) - (keyBuffer[i & 0xf] & 0xff));
            decrypted[i] = b;
        }
        
        // The checksum is a base-31 rolling hash over the decoded bytes, kept to 16 bits. It is
        // compared with the last two input bytes read big-endian, and a mismatch or any runtime
        // failure yields an empty string.
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (decrypted[i] & 0xff)) & 0xffff;
        }
        
        int storedChecksum = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff);
        if (checksum != storedChecksum) return "";
        
        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

	@Override
	public final void render(ScaledGraphics g) {
		// Clears any translation and clips to the screen widened 200 pixels upward, so particles
		// partly above the top edge still draw.
		g.translate(-g.getOffsetX(), -g.getOffsetY());
		g.setClip(0, -200, MainCanvas.screenWidth, 200 + MainCanvas.screenHeight);
		int i;
		switch (mode) {
		case MODE_FLOAT:
			i = 0;
			while (i < count) {
				Bounds b = (Bounds)bubbles.elementAt(i);
				// offset / (flags / 4) runs from 0 to 3. With flags 24 and offset 13, 13 / 6 gives
				// frame 2.
				bubbleSprite.drawRow(b.offset / (b.flags / 4), b.x / 10 - Game.cameraX, b.y / 10 - Game.cameraY,	0, 3, g);
				i++;
			}
			break;
		case MODE_SHIMMER:
			i = 0;
			while (i < count) {
				Bounds b = (Bounds)bubbles.elementAt(i);
				// Layer 0 shimmer particles are moved but never drawn.
				if (b.height > 0) {
				    Game.getInstance();
				    if (PointerOffset.instance == null) {
				        PointerOffset.instance = new PointerOffset();
				    }
					// The drawing shift uses PointerOffset.instance.offset, created on first use,
					// where update's wrap check uses cameraX.
					int shift = PointerOffset.instance.offset * (2 - b.height) * 20 / 120 - Game.cameraX;
					spikeSprite.drawRow(b.height, shift + b.x / 10, b.y / 10 - Game.cameraY, 2, 0, g);
				}
				i++;
			}
			break;
		}
	}
}
