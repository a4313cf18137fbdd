package game;

public final class DataLoader { 
    
    public int col;
    public int row;

    public int flags;
    public static ObjectMap teamTable;
    public static ObjectMap itemTable;
    public ObjectMap children;
    public static ObjectMap unitTable;
    public static ObjectMap shapeTable;
    public static ObjectMap skillTable;
    public static ObjectMap spellTable;
    public static ObjectMap fragmentTable;
    private static ObjectMap lookupTable;
    
    static {
        unitTable = new ObjectMap();
        shapeTable = new ObjectMap();
        spellTable = new ObjectMap();
        teamTable = new ObjectMap();
        itemTable = new ObjectMap();
        skillTable = new ObjectMap();
        lookupTable = new ObjectMap();
        fragmentTable = new ObjectMap();
        new SyncList();
    }
    
    public DataLoader() {
        children = new ObjectMap();

        col = 0;
        row = 0;
    }
    
    public static void loadAll(PacketBuffer buff) {

        try {
            
            spellTable.map.clear();
            unitTable.map.clear();
            shapeTable.map.clear();
            skillTable.map.clear();
            teamTable.map.clear();
            itemTable.map.clear();
            fragmentTable.map.clear();

            int groupCount = buff.getInput().readUnsignedByte();
            
            for (int i = 0; i < groupCount; i++) {
                
                byte length = buff.getInput().readByte();
                short id = buff.getInput().readShort();
                short name = buff.getInput().readShort();
                
                DataLoader obj;
                (obj = new DataLoader()).flags = name;
                
                for (int j = 0; j < length - 2; j += 3) {
                    
                    short subId = buff.getInput().readShort();
                    short field1 = buff.getInput().readShort();
                    short field2 = buff.getInput().readShort();
                    
                    DataLoader obj_child;
                    (obj_child = new DataLoader()).col = field1;
                    obj_child.row = field2;
                    obj.children.put(String.valueOf(subId), obj_child);
                }
                
                unitTable.put(String.valueOf(id), obj);
            }
            
            for (int i = 0; i < groupCount; i++) {
            
                byte length = buff.getInput().readByte();
                short id = buff.getInput().readShort();
                short name = buff.getInput().readShort();
                
                DataLoader obj;
                (obj = new DataLoader()).flags = name;
                
                for (int j = 0; j < length - 2; j += 3) {
                
                    short subId = buff.getInput().readShort();
                    short field1 = buff.getInput().readShort();
                    short field2 = buff.getInput().readShort();
                    
                    DataLoader obj_child;
                    (obj_child = new DataLoader()).col = field1;
                    obj_child.row = field2;
                    obj.children.put(String.valueOf(subId), obj_child);
                }
                shapeTable.put(String.valueOf(id), obj);
            }
            
            for (int i = 0; i < groupCount; i++) {
                byte length = buff.getInput().readByte();
                short id = buff.getInput().readShort();
                short name = buff.getInput().readShort();
                
                DataLoader obj;
                (obj = new DataLoader()).flags = name;
                
                for (int j = 0; j < length - 2; j += 3) {
                    short subId = buff.getInput().readShort();
                    short field1 = buff.getInput().readShort();
                    short field2 = buff.getInput().readShort();
                    DataLoader obj_child;
                    (obj_child = new DataLoader()).col = field1;
                    obj_child.row = field2;
                    obj.children.put(String.valueOf(subId), obj_child);
                }
                spellTable.put(String.valueOf(id), obj);
            }
            
            int lookupCount = buff.getInput().readUnsignedByte();
            
            for (int i = 0; i < lookupCount; i += 2) { 
                short id = buff.getInput().readShort();
                short name = buff.getInput().readShort();
                
                DataLoader obj;
                (obj = new DataLoader()).flags = name;
                lookupTable.put(String.valueOf(id), obj);
            }
            
            groupCount = buff.getInput().readUnsignedByte();
            
            for (int i = 0; i < groupCount; i++) { 
                byte length = buff.getInput().readByte();
                short id = buff.getInput().readShort();
                short name = buff.getInput().readShort();
                
                DataLoader obj;
                (obj = new DataLoader()).flags = name;
                
                for (int j = 0; j < length - 2; j += 3) {
                
                    short subId = buff.getInput().readShort();
                    short field1 = buff.getInput().readShort();
                    short field2 = buff.getInput().readShort();
                    
                    DataLoader obj_child;
                    (obj_child = new DataLoader()).col = field1;
                    obj_child.row = field2;
                    obj.children.put(String.valueOf(subId), obj_child);
                }
                
                teamTable.put(String.valueOf(id), obj);
            }
            
            for (int i = 0; i < groupCount; i++) {
                byte length = buff.getInput().readByte();
                short id = buff.getInput().readShort();
                short name = buff.getInput().readShort();
                
                DataLoader obj;
                (obj = new DataLoader()).flags = name;
                
                for (int j = 0; j < length - 2; j += 3) {
                    
                    short subId = buff.getInput().readShort();
                    short field1 = buff.getInput().readShort();
                    short field2 = buff.getInput().readShort();
                    
                    DataLoader obj_child;
                    (obj_child = new DataLoader()).col = field1;
                    obj_child.row = field2;
                    obj.children.put(String.valueOf(subId), obj_child);
                }
                
                itemTable.put(String.valueOf(id), obj);
            }
            
            for (int i = 0; i < groupCount; i++) {
                byte length = buff.getInput().readByte();
                short id = buff.getInput().readShort();
                short name = buff.getInput().readShort();
                
                DataLoader obj;
                (obj = new DataLoader()).flags = name;
                
                for (int j = 0; j < length - 2; j += 3) {
                    
                    short subId = buff.getInput().readShort();
                    short field1 = buff.getInput().readShort();
                    short field2 = buff.getInput().readShort();
                    
                    DataLoader obj_child;
                    (obj_child = new DataLoader()).col = field1;
                    obj_child.row = field2;
                    obj.children.put(String.valueOf(subId), obj_child);
                }
                
                skillTable.put(String.valueOf(id), obj);
            }
            
            byte entryCount = buff.getInput().readByte();
            
            for (int i = 0; i < entryCount; i++) { 
                short id = buff.getInput().readShort();
                int[][] matrix = new int[6][];
                
                for (int j = 0; j < 6; j++) { 
                
                    byte rowLen = buff.getInput().readByte();
                    matrix[j] = new int[rowLen];
                    
                    for (int k = 0; k < rowLen; k++) {
                        matrix[j][k] = buff.getInput().readShort();
                    }
                }
                
                fragmentTable.put(String.valueOf(id), matrix);
            }
        } catch (Exception ex) {
        }
    }
}
