/*
 * Draws one animated icon and advances its animation frame. The kind chosen at construction picks
 * one of six strips on Game and a cell size. draw cuts the cell at row frame times the cell
 * height, and tick raises frame at a rate set by kind.
 */
package game;

public final class StatusIcon
{

    private int ticks;
    private int posY;
    private int kind;
    private int posX;
    public int frame = 0;

    static
    {
        new SyncList();
    }

    public StatusIcon(int x, int y, int type)
    {
        ticks = 0;
        posX = x;
        posY = y;
        kind = type;
    }

    public final void draw(ScaledGraphics g)
    {
        if(kind == 0)
        {
            // Kind 0 uses 3-pixel cells, so frame 2 reads rows 6 to 8; kinds outside 0 to 5 draw
            // nothing.
            g.drawRegion(Game.tinyIconStrip, 0, frame * 3, 3, 3, 0, posX, posY, 0);
        } else
        if(kind == 1)
        {
            g.drawRegion(Game.largeIconStrip, 0, frame * 20, 20, 20, 0, posX, posY, 33);
        } else
        if(kind == 2)
        {
            g.drawRegion(Game.tallIconStrip, 0, frame * 15, 14, 15, 0, posX + 20, posY + 4, 20);
        } else
        if(kind == 3)
        {
            // frame << 3 equals frame times 8, so frame 2 starts at row 16. Kinds 2 to 5 draw 20
            // right and 4 down from the stored position.
            g.drawRegion(Game.smallIconStrip, 0, frame << 3, 8, 8, 0, posX + 20, posY + 4, 20);
        } else
        if(kind == 4)
        {
            g.drawRegion(Game.smallIconStripAlt, 0, frame << 3, 8, 8, 0, posX + 20, posY + 4, 20);
        } else
        if(kind == 5)
        {
            g.drawRegion(Game.mediumIconStrip, 0, frame * 14, 14, 14, 0, posX + 20, posY + 4, 20);
        }
    }

    public final void tick()
    {
        // Kind 1 counts ticks and moves a frame on even counts, and kind 0 moves every tick; kinds
        // outside 0 to 5 never change frame.
        if(kind == 1)
        {
            ticks++;
            if(ticks % 2 == 0)
            {
                frame++;
            }
        } else
        if(kind == 0)
        {
            frame++;
        } else
        if(kind == 2 || kind == 3 || kind == 4 || kind == 5)
        {
            // these kinds advance every second tick
            ticks++;
            if(ticks % 2 == 0)
            {
                frame++;
            }
        }
    }

}
