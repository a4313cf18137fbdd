/*
 * Draws a screen effect that animates a pool of Point particles. Type 1 makes falling bubbles that
 * can trigger an Explosion, and type 3 makes sprites that drift in depth layers with parallax.
 * Type 2 and other types create particles but nothing moves or draws them. Positions are world
 * coordinates in tenths of a pixel, so code divides by 10 and subtracts GameState.viewX/viewY
 * before testing against the view or drawing. The two sprite sheets are static and are built from
 * preloaded images by the first constructor of the matching type.
 */
package app.strings;

import javax.microedition.lcdui.Image;

public final class HazardLayer extends Effect {

   private byte type = 0;
   private SyncVector bubbles = new SyncVector();
   private int bubbleCount = 0;
   private static String shipImageName;
   private static Image shipImage;
   private static String bubbleImageName;
   private static Image bubbleImage;
   private static TileSheet bubbleSprite;
   private static TileSheet shipSprite;

   static {
      initStrings();
      new GameState2();
      shipImage = GameCanvas.loadImage(shipImageName);
      bubbleImage = GameCanvas.loadImage(bubbleImageName);
      new SyncVector();
   }

   public HazardLayer(byte layerType, boolean flag, int count) {
      this.type = layerType;
      this.bubbleCount = count;
      int spawnCount = count;
      // Type 1 caps spawnCount at 10 and bubbleCount at min(count, 10), then falls through to the
      // break. Other types spawn count particles.
      switch(layerType) {
      case 1:
         spawnCount = 10;
         this.bubbleCount = Math.min(count, spawnCount);
         if(bubbleSprite == null) {
            bubbleSprite = new TileSheet(bubbleImage, 16, 10);
         }
      case 2:
      default:
         break;
      case 3:
         if(shipSprite == null) {
            shipSprite = new TileSheet(shipImage, 5, 5);
         }
      }

      for(int i = 0; i < spawnCount; ++i) {
         // The start position is viewX-20 and viewY-20 plus a random number of 5-pixel steps,
         // multiplied by 10 to store tenths.
         Point bubble = new Point((GameState.viewX - 20 + TrigMath.nextRandom((GameCanvas.screenWidth + 40) / 5) * 5) * 10, (GameState.viewY - 20 + TrigMath.nextRandom(GameCanvas.screenHeight / 5) * 5) * 10);
         if(layerType == 3) {
            // span is the depth layer. It affects each particle's speed, where it leaves the
            // screen and, for type 3, which sprite row is drawn.
            bubble.span = TrigMath.nextRandom(3);
         } else {
            bubble.span = TrigMath.nextRandom(4);
         }

         // size is the animation cycle length and offset is the particle's position within it. z
         // is the sideways drift used by type 1.
         bubble.size = 16 + (TrigMath.nextRandom(3) << 2);
         bubble.z = TrigMath.nextRandomRange(-1, 1);
         bubble.offset = TrigMath.nextRandom(bubble.size);
         this.bubbles.addElement(bubble);
      }

   }

   private static void initStrings() {
      shipImageName = decodeString(new byte[]{});
      bubbleImageName = decodeString(new byte[]{});
   }

   @Override
   public final void update() {
      int i;
      switch(this.type) {
      case 1:
         for(i = 0; i < this.bubbleCount; ++i) {
            Point entry = (Point)this.bubbles.elementAt(i);
            Point bubble = entry;
            // Falls 1 pixel per frame and drifts z pixels sideways.
            entry.y += 10;
            bubble.x += bubble.z * 10;
            ++bubble.offset;
            // offset wraps at size. draw divides it by size/4, so the frame row runs 0 to 3 for
            // sizes 16, 20 and 24 alike.
            if(bubble.offset >= bubble.size) {
               bubble.offset = 0;
            }

            // A particle leaves when it drops below a floor set (3-span)*40 pixels above the
            // screen bottom, or when it moves more than half a screen width past either side. Span
            // 3 reaches the bottom, and span 0 stops 120 pixels higher.
            if(bubble.y / 10 > GameState.viewY + GameCanvas.screenHeight - (3 - bubble.span) * 40 || bubble.x / 10 < GameState.viewX - GameCanvas.halfWidth || bubble.x / 10 > GameState.viewX + GameCanvas.screenWidth + GameCanvas.halfWidth) {
               // An Explosion is created only when the particle's y is past 24 pixels. It gets a
               // Point of size 200 at the computed spot.
               if(bubble.y / 10 > 24) {
                  int spawnX = bubble.x / 10 + GameState.viewX;
                  int spawnY = bubble.y / 10 + GameState.viewY;
                  Point origin;
                  (origin = new Point(spawnX, spawnY)).size = 200;
                  TrigMath.nextRandom(4);
                  new Explosion(this, origin, spawnX, spawnY);
               }

               this.respawn(bubble);
            }
         }
         break;
      case 3:
         for(i = 0; i < this.bubbleCount; ++i) {
            Point entry = (Point)this.bubbles.elementAt(i);
            Point bubble = entry;
            // (span+1)*5 tenths down and, since + binds before <<, (span+1)*2 tenths right per
            // frame. For example, span 2 moves 1.5 pixels down and 0.6 right.
            entry.y += (bubble.span + 1) * 5;
            bubble.x += bubble.span + 1 << 1;
            if(bubble.y / 10 > GameState.viewY + GameCanvas.screenHeight - (3 - bubble.span) * 30) {
               this.respawn(bubble);
            }

            // parallax shift depends on the depth layer
            int parallax = GameState.viewX * (2 - bubble.span) * 20 / 120;
            // Parallax is viewX*(2-span)/6. With viewX 120, span 0 gives 40 and span 2 gives 0. A
            // particle beyond 10 pixels outside either edge after that shift wraps by screen width
            // plus 20.
            if(bubble.x / 10 + parallax < GameState.viewX - 10) {
               bubble.x += (GameCanvas.screenWidth + 20) * 10;
            }

            if(bubble.x / 10 + parallax > GameState.viewX + GameCanvas.screenWidth + 10) {
               bubble.x -= (GameCanvas.screenWidth + 20) * 10;
            }
         }
      // Case 3 falls through into the empty case 2.
      case 2:
      }

   }

   private void respawn(Point bubble) {
      // Unlike the constructor, respawned y starts half a screen height above the view top. Only
      // position and span are re-rolled, so size, z and offset carry over.
      bubble.x = (GameState.viewX - 20 + TrigMath.nextRandom((GameCanvas.screenWidth + 40) / 5) * 5) * 10;
      bubble.y = (GameState.viewY - GameCanvas.halfHeight + TrigMath.nextRandom(GameCanvas.screenHeight / 5) * 5) * 10;
      if(this.type == 3) {
         bubble.span = TrigMath.nextRandom(3);
      } else {
         bubble.span = TrigMath.nextRandom(4);
      }

   }

   private static String decodeString(byte[] data) {
      // Same layout as GameItem.decodeString: two trailing checksum bytes, with an empty string
      // returned when the 16-bit rolling hash does not match.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};
      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;
      int sum;
      for(int i = 0; i < length; ++i) {
         sum = checksum * '\u001f' + (decoded[i] & 255);
         checksum = '\uffff' & sum;
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void draw(Graphics2 graphics) {
      // Cancels the current origin so that drawing uses screen coordinates. The clip reaches 200
      // pixels above the top, so particles still above the screen can show partly.
      graphics.translateScaled(-graphics.getOriginX(), -graphics.getOriginY());
      graphics.setScaledClip(0, -200, GameCanvas.screenWidth, 200 + GameCanvas.screenHeight);
      switch(this.type) {
      case 1:
         for(int i = 0; i < this.bubbleCount; ++i) {
            Point bubble = (Point)this.bubbles.elementAt(i);
            bubbleSprite.drawRow(bubble.offset / (bubble.size / 4), bubble.x / 10 - GameState.viewX , bubble.y / 10 - GameState.viewY , 0, 3, graphics);
         }
         break;
      case 3:
         for(int i = 0; i < this.bubbleCount; ++i) {
            Point bubble = (Point)this.bubbles.elementAt(i);
            // Span 0 particles keep moving in update but are never drawn.
            if(bubble.span > 0) {
               GameState.prepareView();
               if(GameState2.instance == null) {
                  GameState2.instance = new GameState2();
               }

               // The horizontal shift here uses GameState2.instance.width rather than the viewX
               // term used in update.
               int parallax = GameState2.instance.width * (2 - bubble.span) * 20 / 120 - GameState.viewX;
               shipSprite.drawRow(bubble.span, parallax + bubble.x / 10, bubble.y / 10 - GameState.viewY, 2, 0, graphics);
            }
         }
      case 2:
      }

   }
}
