package game;

public final class NamedRecord { 
    
    public boolean selected = false;
    public String name;
    public short price;
    public short rank;
    
    static{
        new SyncList();
    }
    
    public NamedRecord(String string, short itemId, short typeId) {
        rank = itemId;
        price = typeId;
        name = string;
    }
}
