/*
 * Wraps an MIDP Graphics so callers draw in logical units: each drawing call multiplies positions
 * and sizes by the shared static scale, and the translate getters divide by it. For example, at
 * scale 2, fillRect(10,5,20,4) fills device pixels from (20,10) with size 40x8. Colours pass
 * through unchanged. The no-argument constructor leaves graphics null, so the field must be
 * assigned before any draw call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics {

   public Graphics graphics;
   /**
    * Shared by every instance; GameHud reads it once at class load to size its buttons.
    */
   public static int scale = 1;


   static {
      new String(new char[]{});
      new ObjectList();
   }

   public ScaledGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public ScaledGraphics() {
   }

   public static int getImageHeight(Image image) {
      // Integer division truncates, so a 45-pixel image at scale 2 reports 22.
      return image.getHeight() / scale;
   }

   public final void fillRect(int x, int y, int width, int height) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.fillRect(x, y, width, height);
   }

   public final void drawRect(int x, int y, int width, int height) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.drawRect(x, y, width, height);
   }

   public final int getTranslateX() {
      // Truncates in the same way; a device translation of 5 at scale 2 reads as 2.
      return this.graphics.getTranslateX() / scale;
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      x1 *= scale;
      y1 *= scale;
      x2 *= scale;
      y2 *= scale;
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   // Always draws a full ellipse; the angle arguments are ignored.
   public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.drawArc(x, y, width, height, 0, 360);
   }

   public static int getImageWidth(Image image) {
      return image.getWidth() / scale;
   }

   /**
    * Source coordinates are scaled too, so srcX 3 at scale 2 reads from image pixel 6.
    */
   public final void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      x *= scale;
      y *= scale;
      srcX *= scale;
      srcY *= scale;
      width *= scale;
      height *= scale;
      this.graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
   }

   public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      arcWidth *= scale;
      arcHeight *= scale;
      this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
   }

   public final int getTranslateY() {
      return this.graphics.getTranslateY() / scale;
   }

   /**
    * Only the position is scaled; the image is drawn at its own pixel size.
    */
   public final void drawImage(Image image, int x, int y, int anchor) {
      x *= scale;
      y *= scale;
      this.graphics.drawImage(image, x, y, anchor);
   }

   public final void setClip(int x, int y, int width, int height) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.setClip(x, y, width, height);
   }

   public final void translate(int x, int y) {
      x *= scale;
      y *= scale;
      this.graphics.translate(x, y);
   }

   public final void setColor(int color) {
      this.graphics.setColor(color);
   }

   public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      arcWidth *= scale;
      arcHeight *= scale;
      this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
   }
}
