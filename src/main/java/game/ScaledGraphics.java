/*
 * Wraps an LCDUI Graphics so callers draw in logical units. Every position, size and arc dimension
 * is multiplied by the shared static scale before it reaches graphics, and the translation and
 * image-size getters divide by scale to convert back. Colors, anchors and transforms pass through
 * unchanged.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 縮小用
public final class ScaledGraphics{
	/**
	 * Shared by all instances and read by GameScreen2 when it sets buttonWidth; starts at 1.
	 */
	public static int scale;
	public Graphics graphics;

	static{
		scale = 1;
		char[] encoded = new char[0];
		new String(encoded);
		new SyncList();
	}

	public ScaledGraphics(Graphics g){
		graphics = g;
	}

	/**
	 * Leaves graphics null, so it must be assigned before any drawing call.
	 */
	public ScaledGraphics(){
	}

	/**
	 * Integer division, e.g. a 41-pixel image at scale 2 reports 20.
	 */
	public static int getImageHeight(Image img){
		return img.getHeight() / scale;
	}

	public final void fillRect(int x, int y, int width, int height){
		int sx = x * scale;
		int sy = y * scale;
		int sw = width * scale;
		int sh = height * scale;
		graphics.fillRect(sx, sy, sw, sh);
	}

	public final void drawRect(int x, int y, int width, int height){
		int sx = x * scale;
		int sy = y * scale;
		int sw = width * scale;
		int sh = height * scale;
		graphics.drawRect(sx, sy, sw, sh);
	}

	/**
	 * Truncates like the image getters: a translation of 5 at scale 2 reads as 2.
	 */
	public final int getOffsetX(){
		return graphics.getTranslateX() / scale;
	}

	public final void drawLine(int x1, int y1, int x2, int y2){
		int sx1 = x1 * scale;
		int sy1 = y1 * scale;
		int sx2 = x2 * scale;
		int sy2 = y2 * scale;
		graphics.drawLine(sx1, sy1, sx2, sy2);
	}

	public final void drawEllipse(int x, int y, int width, int height, int startAngle, int arcAngle){
		int sx = x * scale;
		int sy = y * scale;
		int sw = width * scale;
		int sh = height * scale;
		graphics.drawArc(sx, sy, sw, sh, 0, 360);
	}

	public static int getImageWidth(Image img){
		return img.getWidth() / scale;
	}

	/**
	 * Both the source region and the destination point are scaled; the image pixels themselves are
	 * not.
	 */
	public final void drawRegion(Image img, int x, int y, int width, int height, int transform, int destX, int destY, int anchor){
		int sx = destX * scale;
		int sy = destY * scale;
		int sw = x * scale;
		int sh = y * scale;
		int sw2 = width * scale;
		int sh2 = height * scale;
		graphics.drawRegion(img, sw, sh, sw2, sh2, transform, sx, sy, anchor);
	}

	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		int sx = x * scale;
		int sy = y * scale;
		int sw = width * scale;
		int sh = height * scale;
		int saw = arcWidth * scale;
		int sah = arcHeight * scale;
		graphics.drawRoundRect(sx, sy, sw, sh, saw, sah);
	}

	public final int getOffsetY(){
		return graphics.getTranslateY() / scale;
	}

	/**
	 * Only the anchor point is scaled; the image is drawn at its own pixel size.
	 */
	public final void drawImage(Image img, int x, int y, int anchor){
		int sx = x * scale;
		int sy = y * scale;
		graphics.drawImage(img, sx, sy, anchor);
	}

	public final void setClip(int x, int y, int width, int height){
		int sx = x * scale;
		int sy = y * scale;
		int sw = width * scale;
		int sh = height * scale;
		graphics.setClip(sx, sy, sw, sh);
	}

	public final void translate(int dx, int dy){
		int sx = dx * scale;
		int sy = dy * scale;
		graphics.translate(sx, sy);
	}

	public final void setColor(int color){
		graphics.setColor(color);
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		int sx = x * scale;
		int sy = y * scale;
		int sw = width * scale;
		int sh = height * scale;
		int saw = arcWidth * scale;
		int sah = arcHeight * scale;
		graphics.fillRoundRect(sx, sy, sw, sh, saw, sah);
	}
}
