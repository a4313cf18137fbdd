package unnamed;

import javax.microedition.lcdui.Graphics;

import lib.Canvas;

public final class MainCanvas extends Canvas {
    public static MainCanvas instance;
    
    public GameView screen;
    private int scale = 1;
    private int screenHeight;
    private int screenWidth;

    static {
        new ObjectList();
    }
    
    public MainCanvas() {
        this.setFullScreenMode(true);
        ScaledGraphics.scale = 1;
    }

    @Override
    protected final void PAINT(Graphics graphics) {
        this.screen.paint(graphics);
    }

    @Override
    protected final void leyPressed(int keyCode) {
        this.screen.onKeyPressed(keyCode);
    }
    
    @Override
    protected final void leyReleased(int keyCode) {
    	this.screen.onKeyReleased(keyCode);
    }

    public final int getLogicalWidth() {
        if(this.scale == 1) {
            return this.getWidth();
        }

        return this.screenWidth;
    }

    public final int getLogicalHeight() {
        if(this.scale == 1) {
            return this.getHeight();
        }

        return this.screenHeight;
    }

    public final void setScreen(GameView screen) {
        this.screen = screen;
    }

    protected final void pointerReleased(int x, int y) {
        x /= this.scale;
        y /= this.scale;
        this.screen.onPointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        int v0 = x / this.scale;
        int v1 = y / this.scale;
        this.screen.onPointerDragged(v0, v1);
    }

    protected final void pointerPressed(int x, int y) {
        int v0 = x / this.scale;
        int v1 = y / this.scale;
        this.screen.onPointerPressed(v0, v1);
    }
}
