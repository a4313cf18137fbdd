package app.strings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Graphics wrapper with a single uniform scale factor. Callers pass
// coordinates in the unscaled logical space; every method multiplies
// (or divides) by `scale` before delegating to the wrapped Graphics.
public final class ScaledGraphics {
	public Graphics graphics;
	public static int scale = 1;

	static {
		new String(new char[]{});
		new ClassInitHook();
	}

	public ScaledGraphics(Graphics g) {
		graphics = g;
	}
	
	public ScaledGraphics() {}

	/**
	 * Height of an image in logical (unscaled) units.
	 */
	public static int getImageHeight(Image image) {
		return image.getHeight() / scale;
	}

	/**
	 * Fill a rectangle after applying the current scale.  Coordinates are
	 * multiplied by scale; the callers are expected to pass coordinates in
	 * the *unscaled* logical coordinate space.
	 */
	public final void fillScaledRect(int x, int y, int width, int height) {
		int x2 = x * scale;
		int y2 = y * scale;
		int width2 = width * scale;
		int height2 = height * scale;
		this.graphics.fillRect(x2, y2, width2, height2);
	}

	/**
	 * Draw a rectangle outline after applying the current scale.
	 */
	public final void drawScaledRect(int x, int y, int width, int height) {
		int x2 = x * scale;
		int y2 = y * scale;
		int width2 = width * scale;
		int height2 = height * scale;
		this.graphics.drawRect(x2, y2, width2, height2);
	}

	/**
	 * Return the translated X origin of the graphics context in logical units.
	 */
	public final int getOriginX() {
		return this.graphics.getTranslateX() / scale;
	}

	/**
	 * Draw a line between two points after scaling every coordinate.
	 */
	public final void drawScaledLine(int x1, int y1, int x2, int y2) {
		int x1s = x1 * scale;
		int y1s = y1 * scale;
		int x2s = x2 * scale;
		int y2s = y2 * scale;
		this.graphics.drawLine(x1s, y1s, x2s, y2s);
	}

	/**
	 * Draw a full ellipse inside the scaled bounding rectangle; the angle
	 * parameters are ignored.
	 */
	public final void drawScaledEllipse(int x, int y, int width, int height, int startAngle, int arcAngle) {
		int x2 = x * scale;
		int y2 = y * scale;
		int width2 = width * scale;
		int height2 = height * scale;
		this.graphics.drawArc(x2, y2, width2, height2, 0, 360);
	}

	/**
	 * Width of an image in logical (unscaled) units.
	 */
	public static int getImageWidth(Image image) {
		return image.getWidth() / scale;
	}

	/**
	 * Draw a region of an image after scaling any coordinates.  The signature
	 * mirrors {@link Graphics#drawRegion}, with every numeric parameter
	 * multiplied by the scale where appropriate.
	 */
	public final void drawScaledRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		int x_destScaled = x_dest * scale;
		int y_destScaled = y_dest * scale;
		int width2 = width * scale;
		int height2 = height * scale;
		int x_srcScaled = x_src * scale;
		int y_srcScaled = y_src * scale;
		this.graphics.drawRegion(src, x_srcScaled, y_srcScaled, width2, height2, transform, x_destScaled, y_destScaled, anchor);
	}

	/**
	 * Draw a rounded rectangle (outline) with scaled coordinates.
	 */
	public final void drawScaledRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		int x2 = x * scale;
		int y2 = y * scale;
		int width2 = width * scale;
		int height2 = height * scale;
		int arc = arcWidth * scale;
		int arcH = arcHeight * scale;
		this.graphics.drawRoundRect(x2, y2, width2, height2, arc, arcH);
	}

	/**
	 * Return the translated Y origin of the graphics context in logical units.
	 */
	public final int getOriginY() {
		return this.graphics.getTranslateY() / scale;
	}

	/**
	 * Draw an image after scaling its location.
	 */
	public final void drawScaledImage(Image img, int x, int y, int anchor) {
		int x2 = x * scale;
		int y2 = y * scale;
		this.graphics.drawImage(img, x2, y2, anchor);
	}

	/**
	 * Set the clip rect components scaled by the current scale factor.
	 */
	public final void setScaledClip(int x, int y, int width, int height) {
		int x2 = x * scale;
		int y2 = y * scale;
		int width2 = width * scale;
		int height2 = height * scale;
		this.graphics.setClip(x2, y2, width2, height2);
	}

	/**
	 * Translate the origin after scaling the deltas.
	 */
	public final void translateScaled(int l, int r) {
		int l2 = l * scale;
		int r2 = r * scale;
		this.graphics.translate(l2, r2);
	}

	/**
	 * Change drawing color (delegates to the wrapped graphics, no scaling
	 * required).
	 */
	public final void setDrawColor(int color) {
		this.graphics.setColor(color);
	}

	/**
	 * Fill a rounded rectangle after scaling coordinate values.
	 */
	public final void fillScaledRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		int x2 = x * scale;
		int y2 = y * scale;
		int width2 = width * scale;
		int height2 = height * scale;
		int arc = arcWidth * scale;
		int arcH = arcHeight * scale;
		this.graphics.fillRoundRect(x2, y2, width2, height2, arc, arcH);
	}
}
