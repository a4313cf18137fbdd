/*
 * Holds one ally's display data and the player it belongs to, resolved from an entity id. Both
 * constructors map a type code from 0 to 6 to a sprite id. Game.allies is the list that the static
 * helpers scan: unlinkEntity drops the owner reference of one ally, and relinkAll looks owners up
 * again through Game.findPlayer while leaving allies of the local player untouched.
 */
package game;

public final class Ally {
    public int level;
    /**
     * Null when no player with the entity id was found, after unlinkEntity, or when the ally was
     * built by the first constructor, which never sets it.
     */
    public Player owner;
    public boolean linked;
    public int hp;
    public int entityId;
    public String name;
    public short spriteId;

    static {
        new SyncList();
    }
    /**
     * Builds an ally from level, name and hp without any owner, and entityId stays 0. A type
     * outside 0 to 6 matches no case and leaves spriteId at 0.
     */
    public Ally(final byte type, final int level, final String name, final int hp) {
        switch (type) {
            case 0: {
            spriteId = 647;
                break;
            }
            case 1: {
                spriteId = 1182;
                break;
            }
            case 2: {
                spriteId = 1181;
                break;
            }
            case 3: {
                spriteId = 643;
                break;
            }
            case 4: {
                spriteId = 645;
                break;
            }
            case 5: {
                spriteId = 676;
                break;
            }
            case 6: {
                spriteId = 1119;
                break;
            }
        }
        this.name = name;
        this.level = level;
        this.hp = hp;
    }
    public Ally(final int entityId, final byte type, final String name, final boolean linked) {
        this.entityId = entityId;
        this.linked = linked;
        switch (type) {
            case 0: {
                spriteId = 647;
                break;
            }
            case 1: {
                spriteId = 1182;
                break;
            }
            case 2: {
                spriteId = 1181;
                break;
            }
            case 3: {
                spriteId = 643;
                break;
            }
            case 4: {
                spriteId = 645;
                break;
            }
            case 5: {
                spriteId = 676;
                break;
            }
            case 6: {
                spriteId = 1119;
                break;
            }
        }
        this.name = name;
        // The local player is checked first, so its own ally is bound to that object rather than
        // looked up among other players.
        if (entityId == Player.getLocalPlayer().id) {
            this.owner = Player.getLocalPlayer();
            return;
        }
        this.owner = Game.findPlayer(entityId);
    }
    public static void unlinkEntity(final int entityId) {
        // Only the first ally with a matching entityId is cleared, because the loop stops there.
        for (int i = 0; i < Game.allies.size(); ++i) {
            final Ally ally;
            if ((ally = (Ally)Game.allies.elementAt(i)).entityId == entityId) {
                ally.owner = null;
                break;
            }
        }
    }
    public static void relinkAll() {
        for (int i = 0; i < Game.allies.size(); ++i) {
            final Ally ally;
            // Allies whose entityId is the local player's keep the owner set in the constructor.
            if ((ally = (Ally)Game.allies.elementAt(i)).entityId != Player.getLocalPlayer().id) {
                ally.owner = Game.findPlayer(ally.entityId);
            }
        }
    }
}
