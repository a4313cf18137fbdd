/*
 * Name paired with a type byte, both set by the constructor.
 */
package game;

public final class Tag {

    public byte type;
    public String name;

    static {
        new SyncList();
    }

    public Tag(String name, byte type) {
        this.name = name;
        this.type = type;
    }
}
