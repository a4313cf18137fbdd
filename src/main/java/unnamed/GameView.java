package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameView{
    static{
        new Initializer();
    }

    protected abstract void onPointerPressed(int x,int y);
    protected abstract void onKeyPressed(int i);
    protected abstract void onKeyReleased(int i);
    protected abstract void onPointerDragged(int x,int y);
    protected abstract void paint(Graphics graphics);
    protected abstract void onPointerReleased(int x,int y);
}
