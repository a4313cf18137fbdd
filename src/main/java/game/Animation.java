/*
 * Plays sprite animations sent by the server as entries in the shared task list. spawn builds an
 * instance and appends it. update fetches the sprite layout and the sheet image on demand,
 * advances one step per tick and removes the task when its deadline or loop count runs out; render
 * then draws the current keyframe's pieces. Parsed layouts live in spriteCache and are copied into
 * the sprites array by id, while sheet images live in imageCache under the id as a string and are
 * also written to record storage. Server replies come in through loadSprite and storeImage, and
 * evictSprites and evictImages prune both caches by age.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Animation extends Task
{
	/**
	 * Absolute end time in milliseconds, or -1 when loopsLeft and looping decide instead; set by
	 * spawn.
	 */
	private long expireTime;
	/**
	 * Id of both the sprite layout and its sheet image; it also indexes the 20-slot sprites array,
	 * so it must lie in 0..19.
	 */
	private short cacheId;
	private int offsetX;
	private int offsetY;
	/**
	 * Above zero the pieces are drawn unmirrored; zero or below mirrors them horizontally.
	 */
	private int direction;
	/**
	 * True when spawn got a negative loopsLeft; without a deadline the animation then repeats
	 * until something else removes it.
	 */
	private boolean looping;
	private byte loopsLeft = 0;
	/**
	 * Image slot shared with every other animation of the same id, so an image stored later shows
	 * up in all of them.
	 */
	private CachedImage cacheEntry;
	/**
	 * Position in the sprite's sequence, not a frame number; the sequence entry at this position
	 * picks the keyframe.
	 */
	private int frameIndex;
	/**
	 * Slot per cacheId, refreshed from spriteCache on every update so render sees the layout that
	 * loadSprite parsed.
	 */
	private static SaveState[] sprites;
	private static Hashtable imageCache;
	private static Hashtable spriteCache;
	private static String storagePrefix;
    private static String errorPrefix;
	

	/**
	 * initStrings runs first because storeImage and update build storage keys from storagePrefix.
	 */
	static
	{
        initStrings();
		sprites = new SaveState[20];
		imageCache = new Hashtable();
		spriteCache = new Hashtable();
		new SyncList();
	}
	
	public Animation()
	{
		this.expireTime = 0;
	}

	/**
	 * Draws nothing until both the sheet image and the parsed sequence are present. Each piece of
	 * the current keyframe copies one Frame rectangle from the sheet to the animation position
	 * plus the piece offset, one pixel higher. With direction above zero it uses no transform and
	 * anchor 20 (TOP|LEFT); otherwise it uses transform 2 (TRANS_MIRROR), anchor 24 (TOP|RIGHT)
	 * and subtracts the x offset, so a piece at +5 ends with its right edge 5 pixels left of
	 * offsetX.
	 */
	@Override
	public final void render(ScaledGraphics g) {
            Keyframe k;
            if(this.cacheEntry != null && this.cacheEntry.image != null && this.currentSprite().sequence != null) {
                k = this.currentSprite().keyframes[this.currentSprite().sequence[this.frameIndex]];
                for(int i = 0; i < k.offsetsX.length; ++i) {
                    if(this.direction > 0) {
                        Frame s = this.currentSprite().frames[k.frameIndices[i]];
                        g.drawRegion(this.cacheEntry.image, s.srcX, s.srcY, s.width, s.height, 0, this.offsetX + k.offsetsX[i], this.offsetY + k.offsetsY[i] - 1, 20);
                        continue;
                    }
                    Frame s = this.currentSprite().frames[k.frameIndices[i]];
                    g.drawRegion(this.cacheEntry.image, s.srcX, s.srcY, s.width, s.height, 2, this.offsetX - k.offsetsX[i], this.offsetY + k.offsetsY[i] - 1, 24);
                }
            }
        }

    private SaveState currentSprite() {
        return sprites[cacheId];
    }

	/**
	 * A negative loopsLeft marks the animation as looping. A positive expireTimeSeconds sets a
	 * deadline, for example 5 gives now plus 5000 ms; zero or less stores -1, so loops decide. The
	 * instance is only updated and drawn once it is in tasks.
	 */
	public static void spawn(short cacheId, int x, int y, byte loopsLeft, short expireTimeSeconds, int direction)
	{
		Animation animation = new Animation();
		
		animation.cacheId = cacheId;
		animation.offsetX = x;
		animation.offsetY = y;
		animation.loopsLeft = loopsLeft;
		
		if(animation.loopsLeft < 0)
		{
			animation.looping = true;
		}
		else
		{
			animation.looping = false;
		}
		
		if(expireTimeSeconds > 0)
		{
			animation.expireTime = System.currentTimeMillis() + (expireTimeSeconds * 1000);
		}
		else
		{
			animation.expireTime = -1;
		}
		
		animation.direction = direction;
		
		tasks.addElement(animation);
	}

    /**
     * The last two bytes must hold a 16-bit checksum of the decoded body (each byte added to the
     * running value times 31, kept to 16 bits). A mismatch, a runtime error or a failed UTF-8
     * conversion all give an empty string.
     */
    private static String decodeString(byte[] bytes) { try {
        int length; int n;
        byte[] out = new byte[((length = (n = bytes.length) - 2))];
        byte[] key = new byte[]{};
        int i;
        for(i = 0; i < length; ++i)
            out[i] = (byte)(((bytes[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255)
            - (key[i & 15] & 255)) & 255);
        int checksum = 0;
        for(i = 0; i < length; ++i)
            checksum = checksum * 31 + (out[i] & 255) & '\uffff';
        if(checksum != ((bytes[length] & 255) << 8 | bytes[length + 1] & 255)) return "";
        try {
            return new String(out, 0, length, "UTF-8");
        } catch(Exception e) {}
        return "";
    } catch (RuntimeException failSoft) { return ""; }
    }

	/**
	 * Decodes the server's bytes into the slot for the id, creating the slot if needed, so
	 * animations already holding it can draw on their next render. Unless GameMidlet.storageMode
	 * is 1, the raw bytes are also saved under storagePrefix plus the id, where update looks first
	 * next time.
	 */
	public static void storeImage(short cacheId, byte[] imageData)
	{
		CachedImage entry = (CachedImage) imageCache.get(String.valueOf(cacheId));
		
		if(entry == null)
		{
			entry = new CachedImage();
			imageCache.put(String.valueOf(cacheId), entry);
		}
		
		entry.image = Encoder.decodeImage(imageData);
		
		if(GameMidlet.storageMode != 1)
		{
			RecordStorage.saveRecordLogged(storagePrefix + String.valueOf(cacheId), imageData);
		}
	}
	
	/**
	 * Removes image slots whose createdAt is more than 60000 ms old; update refreshes that time on
	 * every tick an animation with that image advances. Any exception silently ends the pass.
	 */
	public static void evictImages()
	{
		try
		{
			Enumeration keys = imageCache.keys();
			
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				CachedImage entry = (CachedImage)imageCache.get(key);
				
				if((System.currentTimeMillis() - entry.createdAt) > 60000)
				{
					imageCache.remove(key);
				}
			}
		}
		catch(Exception e)
		{}
	}

    private static void initStrings() {
        storagePrefix = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
    }

	@Override
	public final void update()
	{
		try
		{
			// Reading the cache every tick lets a layout parsed by loadSprite replace the
			// placeholder, and makes an evicted layout get requested again.
			sprites[this.cacheId] = (SaveState) spriteCache.get(String.valueOf(this.cacheId));
			
			// First time this id is seen: store an empty placeholder and ask the server with
			// request type 1. The placeholder's null sequence keeps render idle and triggers the
			// 3-second retry below.
			if(sprites[this.cacheId] == null)
			{
				sprites[this.cacheId] = new SaveState();
				spriteCache.put(String.valueOf(this.cacheId), sprites[this.cacheId]);
				currentSprite().lastRequestTime = System.currentTimeMillis();
                NetworkClient.getInstance().request((byte)1, this.cacheId);
			}
			else
			{
				if(currentSprite().sequence == null)
				{
					// Re-request frm the server after 3 seconds
					if((System.currentTimeMillis() - currentSprite().lastRequestTime) > 3000)
					{
						currentSprite().lastRequestTime = System.currentTimeMillis();
                        NetworkClient.getInstance().request((byte)1, this.cacheId);
					}
				}
			}
			
			// The sheet image is looked up only once the layout is known: first in the cache, then
			// in record storage, and only if both fail from the server with request type 0,
			// retried every 6 seconds.
			if(currentSprite().sequence != null)
			{
				this.cacheEntry = (CachedImage) imageCache.get(String.valueOf(cacheId));
				
				if(this.cacheEntry == null)
				{
					this.cacheEntry = new CachedImage();
					imageCache.put(String.valueOf(cacheId), cacheEntry);
					cacheEntry.image = Encoder.decodeImage(RecordStorage.loadRecord(new StringBuilder(storagePrefix).append(cacheId).toString()));
					
					if(this.cacheEntry.image == null)
					{
						this.cacheEntry.lastUsedAt = System.currentTimeMillis();
                        NetworkClient.getInstance().request((byte)0, this.cacheId);
					}
				}
				else
				{
					if(cacheEntry.image == null)
					{
						// Re-request from the server after 6 seconds
						if((System.currentTimeMillis() - this.cacheEntry.lastUsedAt) > 6000)
						{
							this.cacheEntry.lastUsedAt = System.currentTimeMillis();
                            NetworkClient.getInstance().request((byte)0, cacheId);
						}
					}
				}
			}
			
			// Advance one sequence step per tick. At the end of the sequence an animation with a
			// deadline restarts until the deadline has passed and is then removed. Without a
			// deadline a looping one restarts forever, and a counted one decrements loopsLeft and
			// is removed at zero, so loopsLeft 2 plays the sequence twice and 0 plays it once.
			if(this.cacheEntry != null && this.cacheEntry.image != null && currentSprite().sequence != null)
			{
				this.frameIndex ++;
				
				if(this.frameIndex >= currentSprite().sequence.length)
				{
					if(this.expireTime != -1)
					{
						if(((this.expireTime - System.currentTimeMillis()) <= 0))
						{
                            tasks.removeElement(this);
						}
						else
						{
							this.frameIndex = 0;
						}
					}
					else
					{
						if(!this.looping)
						{
							this.loopsLeft --;
							
							if(this.loopsLeft <= 0)
							{
                           tasks.removeElement(this);
							}
							else
							{
								this.frameIndex = 0;
							}
						}
						else
						{
							this.frameIndex = 0;
						}
					}
				}
				
				// Marks the shared image as in use so that evictImages keeps it.
				this.cacheEntry.createdAt = System.currentTimeMillis();
			}
		}
		catch(Exception e)
		{
			// The task stays in the list after an error, so the next tick tries again.
			System.out.println(new StringBuilder(errorPrefix).append(e.toString()).toString());
		}
	}
		
	/**
	 * Drops sprite layouts whose createdAt is more than 600000 ms old. An animation still using
	 * one re-requests it on its next update, because update reads the cache every tick.
	 */
	public static void evictSprites()
	{
		try
		{
			Enumeration keys = spriteCache.keys();
			
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				SaveState sprite = (SaveState)spriteCache.get(key);
				
				if((System.currentTimeMillis() - sprite.createdAt) > 600000)
				{
					spriteCache.remove(key);
				}
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Reads a layout in DataInputStream order. A signed byte gives the frame count, then each
	 * frame has one skipped byte and unsigned bytes for srcX, srcY, width and height. A short
	 * gives the keyframe count, then each keyframe has a byte piece count and, per piece, a short
	 * x, a short y and a byte frame index. Last comes a short count of sequence entries, each a
	 * short keyframe index. Truncated data, a negative count or any other error returns null.
	 */
	private static SaveState parseSprite(short cacheId, byte[] data)
	{
        try {
            SaveState sprite = new SaveState();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            sprite.frames = new Frame[dis.readByte()];
            int i = 0;
            int j = 0;

            for(i = 0; i < sprite.frames.length; i += 1) {
                sprite.frames[i] = new Frame();
                dis.readByte();
                sprite.frames[i].srcX = dis.readUnsignedByte();
                sprite.frames[i].srcY = dis.readUnsignedByte();
                sprite.frames[i].width = dis.readUnsignedByte();
                sprite.frames[i].height = dis.readUnsignedByte();
            }

            sprite.keyframes = new Keyframe[dis.readShort()];

            for(i = 0; i < sprite.keyframes.length; i += 1) {
                sprite.keyframes[i] = new Keyframe();
                byte count = dis.readByte();
                sprite.keyframes[i].offsetsX = new short[count];
                sprite.keyframes[i].offsetsY = new short[count];
                sprite.keyframes[i].frameIndices = new byte[count];

                for(j = 0; j < count; j += 1) {
                    sprite.keyframes[i].offsetsX[j] = dis.readShort();
                    sprite.keyframes[i].offsetsY[j] = dis.readShort();
                    sprite.keyframes[i].frameIndices[j] = dis.readByte();
                }
            }

            int s = dis.readShort();
            sprite.sequence = new short[s];

            for(i = 0; i < s; i += 1) {

                sprite.sequence[i] = dis.readShort();
            }

            return sprite;
        } catch(Exception e) {

            return null;
        }
    }

	/**
	 * Replaces only a missing or still empty entry, so a repeated reply does not swap out a layout
	 * already in use. A reply that fails to parse leaves the placeholder in place, and update's
	 * 3-second retry asks again.
	 */
	public static void loadSprite(short cacheId, byte[] spriteData)
	{		
		SaveState cached = (SaveState)spriteCache.get(String.valueOf(cacheId));
		if(cached == null || cached.sequence == null)
		{
			SaveState sprite = new SaveState();
			sprite = parseSprite(cacheId, spriteData);
			if(sprite != null)
			{
				spriteCache.put(String.valueOf(cacheId), sprite);
			}
		}
	}
}
