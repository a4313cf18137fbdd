package app.strings;

public final class ItemGroup {
    public String name;
    public int count;
    public Zone[] items;

    static {
        new SyncVector();
    }
}
