/*
 * Definition record that Route reads for drawing and ActionTask reads for option rows.
 */
package game;

public final class SpriteDef
{
    public int kind;
    public String label;
    public int targetId;
    public int partIndex1;
    public int partIndex2;
    public int partIndex3;
    public String[][] rows;

    static {
        new SyncList();
    }
}
