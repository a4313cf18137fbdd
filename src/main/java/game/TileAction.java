package game;

import java.util.Calendar;

public class TileAction extends Behavior {

    static {
        initStrings();
    }

    public int index;
    
    static {
        new SyncList();
    }

    public String toString() {
        String nameStr = BotController.autoEnabled ? suffix : ""; //$NON-NLS-1$
        if (this.index <= 0 || this.index >= Entity.templates.length) {
            return fallback.concat(String.valueOf(nameStr));
        }
        return new StringBuilder(prefix)
                .append(Entity.templates[this.index].name).append(nameStr)
                .toString();
    }
    
    private static void initStrings() {
        suffix = decodeString(new byte[]{});
        prefix = decodeString(new byte[]{});
        fallback = decodeString(new byte[]{});
    }

    public TileAction() {
    }

    public void setTile(int typeId, int tileX, int tileY) {
        super.reset();
        this.posX = tileX;
        this.posY = tileY;
        this.index = typeId;
        tile = Config.tileAt(tileX);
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
                abort(true);
            }
            
        } else { 
            
            if (OptionsForm.optionB) { 
                
                if ((BattleScheduler.getCalendarField(Calendar.HOUR_OF_DAY) == OptionsForm.settingOne) && (BattleScheduler.getCalendarField(Calendar.MINUTE) == OptionsForm.settingTwo)) {
                
                    if (BattleScheduler.getLevelGroupCode() == 157) {
                        
                        BattleScheduler.startPending = true;
                        BattleScheduler.stopRequested = false;
                    }

                    BotController.nextTask.start();
                    BotController.pushState(BotController.nextTask);
                    return;
                }
                
                if ((BattleScheduler.getCalendarField(Calendar.HOUR_OF_DAY) == (OptionsForm.settingOne + 1)) && (BattleScheduler.getCalendarField(Calendar.MINUTE) == OptionsForm.settingTwo) && (BattleScheduler.getLevelGroupCode() == 157)) {
                        
                    BattleScheduler.startPending = false;
                    BattleScheduler.stopRequested = true;

                    BotController.nextTask.start();
                    BotController.pushState(BotController.nextTask);
                    return;
                }
                
                if (OptionsForm.optionC) { 
                    
                    if (BattleScheduler.nightMode) {
                        
                        BotController.nextTask.start();
                        BotController.pushState(BotController.nextTask);
                        return;
                    }

                    if ((BattleScheduler.getCalendarField(Calendar.HOUR_OF_DAY) == OptionsForm.settingThree) && (BattleScheduler.getCalendarField(Calendar.MINUTE) == OptionsForm.settingFour) && (BotController.hasUnit(280))) {
                    
                        if (!BattleScheduler.nightMode) { 
                            
                            short itemId = (short) BotController.findUnit(280).level;
                            NetworkClient.getInstance().sendItem(itemId);
                            
                            GameHelper.sleepFor(200);
                        }
                    }
                } 
            } 
            
            if ((this.posX == Config.currentMap) && (this.posY == Config.currentZone)) {
                
                if (BotController.toggleJ) { 
                    
                    if (BotController.hasFourUnits()) { 
                        
                        if (BotController.countEmptySlots() <= 5) { 
                            
                            if (!Config.isOccupied(Config.currentMap)) { 
                                
                                waitTurn();
                                return;
                            }
                        }
                    }
                }

                select(-1);
                
                if (BotController.autoEnabled) { 
                    
                    if (getTarget() != null) { 
                    
                        Player.getLocalPlayer().selectedEntity = getTarget();
                        
                        reserve(-1);
                        return;
                    }
                } 
                
                seek(index, packPosition(Player.focusX, Player.focusY, Player.focusZ)); 
            
            } else { 
                travelTo(this.posX, this.posY, this.startX, this.startY); 
            }
        }
    }

    private static String suffix;
    private static String prefix;
    private static String fallback;
}
