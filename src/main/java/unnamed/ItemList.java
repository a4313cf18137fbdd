package unnamed;

public final class ItemList {
    public String label;
    public Sprite[] items;
    public int count;

    static {
        new ObjectList();
    }
    
    public ItemList() {
        this.label = null;
        this.items = null;
        this.count = 0;
    }
}
