/*
 * Record for a world object filled from constructor arguments. The seven boolean flags are packed
 * into one bit mask, and the name is copied from a matching template when one exists.
 */
package game;

public class Entity
{
    public static Entity[] templates = new Entity[0];

    public short id;
    public short typeId;
    public String name = "";
    public int posX;
    public int posY;
    public int level;
    public int hp;
    public int maxHp;
    public int type;
    public byte status;
    public byte kind;
    public int flags;
    public int lifetime;

    static
    {
        new SyncList();
    }

    public Entity(final short id, final boolean flag0, final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4, final short typeId, final int level, final int hp, final int maxHp, final int type, final short x, final short y, final byte status, final byte kind, final boolean flag5, final boolean flag6)
    {
        this.id = id;
        this.typeId = typeId;
        this.level = level;
        this.hp = hp;
        this.maxHp = maxHp;
        this.type = type;
        this.posX = x;
        this.posY = y;
        this.status = status;
        this.kind = kind;
        // flag0 maps to bit 0 (1) and flag6 to bit 6 (64). flag5 and flag6 come after the position
        // arguments but still take bits 5 and 6, so flag0 and flag2 set gives 5.
        this.flags = (flag0 ? 1 : 0) | (flag1 ? 2 : 0) | (flag2 ? 4 : 0) | (flag3 ? 8 : 0) | (flag4 ? 16 : 0) | (flag5 ? 32 : 0) | (flag6 ? 64 : 0);
        // A typeId that is out of range or has no template leaves name as the empty default.
        if (typeId >= 0 && typeId < templates.length && templates[typeId] != null)
        {
            this.name = templates[typeId].name;
        }
    }
}
