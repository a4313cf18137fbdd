package game;

public class PositionSaver extends Behavior { 
    
    public PositionSaver() {
    }

    public final String toString() {
        return label;
    }

    protected final Entity resolveTile(Player player, int tileX, int tileY, Player target, boolean reserveMode) {
        
        if ((BotController.flagC) && (BotController.savedXs[Config.currentMap].size() > 0)) { 
            applySaved(tileY, reserveMode);
            return entityAt(player.posX, player.posY);
        }
        
        return entityAt(player.posX, player.posY);
    }
    
    private static String label;
    static {
        initLabel();
        new SyncList();
    }
    
    public final void savePosition() {
        super.reset();

        this.posX = Config.currentMap;
        this.posY = Config.currentZone;
        this.startX = Player.getLocalPlayer().posX;
        this.startY = Player.getLocalPlayer().posY;
    }

    private static void initLabel() {
        label = decodeString(new byte[]{});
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

    public final void step() {
        
        Player player = Player.getLocalPlayer();
        
        if (isDone(player)) {
            if (BotController.flagC) {
                abort(true);
            }
        } else { 
            if ((BotController.flagC) && ((this.posX != Config.currentMap) || (this.posY != Config.currentZone))) { 
                travelTo(this.posX, this.posY, this.startX, this.startY); 
            } else { 
                seek(-1, packPosition(Player.focusX, Player.focusY, Player.focusZ));
                select(-1);
            }
        }
    }
}
