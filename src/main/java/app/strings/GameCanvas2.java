package app.strings;

import javax.microedition.lcdui.Graphics;

import lib.Canvas;

public final class GameCanvas2 extends Canvas {
    public static GameCanvas2 instance;
    private int scale = 1;
    private int width;
    private int height;
    public GameScene scene;

    static {
        new SyncVector();
    }

    public GameCanvas2() {
        this.setFullScreenMode(true);
        ScaledGraphics.scale = 1;
    }

    public final void setScene(GameScene scene) {
        this.scene = scene;
    }

    protected final void pointerReleased(int x, int y) {
        scene.onPointerUp(x / scale, y / scale);
    }

    public final int getLogicalWidth() {
        return this.scale == 1 ? this.getWidth() : this.width;
    }

    protected final void pointerDragged(int x, int y) {
        scene.onPointerDragged(x / scale, y / scale);
    }

    @Override
    protected final void PAINT(Graphics graphics) {
        scene.paint(graphics);
    }

    protected final void pointerPressed(int x, int y) {
        scene.onPointerDown(x / scale, y / scale);
    }

    public final int getLogicalHeight() {
        return this.scale == 1 ? this.getHeight() : this.height;
    }

    @Override
    protected final void leyPressed(int key) {
        scene.onKeyPressed(key);
    }

    @Override
    protected final void leyReleased(int key) {
        scene.onKeyReleased(key);
    }
}
