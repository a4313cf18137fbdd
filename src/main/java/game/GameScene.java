/*
 * Abstract base for a drawable region with size, position, scroll offset and relative movement,
 * whose subclasses paint their own content; loading the class constructs a SyncList.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class GameScene{
    static{
        new SyncList();
    }

    protected abstract void setScroll(int x,int y);
    protected abstract void setWidth(int i);
    protected abstract void setHeight(int i);
    protected abstract void setPosition(int x,int y);
    protected abstract void paintContent(Graphics g);
    protected abstract void moveBy(int x,int y);
}
