package game;

public class AttackAction extends Behavior {

    private static String label;
    private static String noTargetMessage;
    static {
        initStrings();
        new SyncList();
        new SyncList();
    }
    
    private int range;
    private int mode;
    public static int targetType;
    
    public void configure(int type, int mode) {
        super.reset();
        this.range = type;
        this.posX = Config.currentMap;
        this.posY = Config.currentZone;
        this.mode = mode;
    }

    public String toString() {
        return label;
    }

    private static Entity findTargetOfType() {
        
        Entity candidate = null;
        
        for (int i = 0; i < Game.entities.size(); i++) {
        
            Entity entity = (Entity) Game.entities.elementAt(i);
            
            if ((entity.kind != 0) && (entity.kind != 1) && (entity.typeId == targetType)) {
                candidate = entity;
            }
        }
        
        return candidate;
    }
    
    boolean hasTargetsNearby() {
        Player player = Player.getLocalPlayer();
        boolean found = false;
        
        for (int i = 0; i < player.inventory.length; i++) {
        
            Buff buff = player.inventory[i];
            
            for (int j = 0; j < BotController.ignoredTypes.length; j++) {
            
                if ((buff != null) && (BotController.ignoredTypes[j] > 0) && (buff.info.typeId == BotController.ignoredTypes[j]) && (!buff.upgraded)) {
                    found = true;
                }
            }
        }
        
        return found;
    }
    
    private static void initStrings() {
        noTargetMessage = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }

    void attackNearby() {
    
        Player player = Player.getLocalPlayer();
        
        for (int i = 0; i < player.inventory.length; i++) {
        
            Buff buff = player.inventory[i];
            
            for (int j = 0; j < BotController.ignoredTypes.length; j++) {
            
                if ((buff != null) && (BotController.ignoredTypes[j] > 0) && (buff.info.typeId == BotController.ignoredTypes[j]) && (!buff.upgraded)) {
                    NetworkClient.getInstance().sendCast(buff.level);
                    GameHelper.sleepFor(50);
                }
            }
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data) { try {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (((data[i] & 0xFF) ^ (i * 13) & 0xFF ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return ""; //$NON-NLS-1$
        }
        
        try {
            return new String(out, 0, len, "UTF-8"); //$NON-NLS-1$
        } catch (Exception e) {
            return ""; //$NON-NLS-1$
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    protected void step() {
        
        Player player = Player.getLocalPlayer();
        
        if (isDone(player)) {
            if (BotController.flagC) {
                abort(false);
            }
            return;
        }
        
        if ((Player.getLocalPlayer().paused) && (Player.hasPending)) { 
            advanceTurn();
            return;
        }
        
        if ((this.posX == Config.currentMap) && (this.posY == Config.currentZone)) {
            
            if (BotController.countEmptySlots() <= 5) { 
                
                if (hasTargetsNearby()) { 
                    
                    attackNearby();
                    GameHelper.sleepFor(200);
                }
                return;
            }
            
            if (mode == 0) { 
                
                if (BotController.hasUnit(range)) {
                
                    Entity found = findTargetOfType();
                    
                    if (found == null) { 
                        
                        short itemId = (short) BotController.findUnit(range).level;
                        NetworkClient.getInstance().sendItem(itemId);
                        GameHelper.sleepFor(300);
                    } else { 
                        seek(targetType, packPosition(Player.focusX, Player.focusY, Player.focusZ));
                    }
                } else { 
                    
                    BotController.sendChat(noTargetMessage);
                    BotController.currentState = null;
                }
                
            }
            
            if (mode == 1) { 
            
                if (BotController.hasUnit(range)) { 
                    
                    NetworkClient.getInstance().sendItem((short) BotController.findUnit(range).level);
                    GameHelper.sleepFor(25);
                } else { 
                    
                    BotController.sendChat(noTargetMessage);
                    BotController.currentState = null;
                }
            }
            
        } else { 
            travelTo(this.posX, this.posY, -1, -1);
        }
    }

}
