package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

// Worker thread lifecycle, settings persistence and shared helpers
public class Bot {

    private static Thread workerThread = null;
    private static final Object lock = new Object();
    public static boolean restartRequested = false;
    private static boolean logToFile = true;

    static {
        initStrings();
        new ObjectList();
        new ObjectList();
    }

    public static void redirectOutput() {
        if (!logToFile) return;
        try {
            PrintStream printStream;
            System.setOut(printStream = new PrintStream(new FileOutputStream(logPath), true, logCharset));
            System.setErr(printStream);
        } catch (Exception e) {
        }
    }

    public static void notifyWorker() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    static void waitOn(long ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (Exception e) {
            }
        }
    }

    public static void loadState() {
        if (SaveStore.loadRecord(stateKey) != null) {
            ByteArrayInputStream buffer = new ByteArrayInputStream(SaveStore.loadRecord(stateKey));
            DataInputStream in = new DataInputStream(buffer);
            try {
                Player.RESET_COMMAND = in.readBoolean();
                Player.WORKER_COUNT = in.readInt();
                Player.MONSTER_LIST_MESSAGE = in.readBoolean();
                Player.SEC_MODULO = in.readInt();
                Player.PLAYER_HP_DECIMAL_PATTERN = in.readBoolean();
                Player.HP_SCAN_LIMIT = in.readInt();
                Player.IS_ALIVE = in.readBoolean();
                Player.SCAN_INTERVAL_MS = in.readBoolean();
                Player.HP_FULL = in.readBoolean();
                Player.HP_EMPTY_COOLDOWN = in.readInt();
                Player.MP_FULL = in.readBoolean();
                Player.MP_DEPLETED = in.readInt();
                Player.SOCKET_PORT = in.readBoolean();
                Player.DEFAULT_SOCKET_PORT = in.readInt();
                Player.BOUNTY_TOO_HUGE = in.readBoolean();
                Player.BOUNTY_LIMIT = in.readInt();
                Player.BOUNTY_ZERO = in.readBoolean();
                Player.BOUNTY_MID = in.readBoolean();
                Player.BOUNTY_MID_THRESHOLD = in.readBoolean();
                Player.BOUNTY_HIGH = in.readBoolean();
                Player.BOUNTY_CHECK = in.readBoolean();
                Player.SEC_SERVER = in.readBoolean();
                Player.FIRST_GEN_SERVER = in.readBoolean();
                Player.HAS_CUSTOM_STATE = in.readBoolean();
                Player.AUTO_ATTACK_DISABLED = in.readBoolean();
                Player.BOT_CONTINUE = in.readBoolean();
                Player.EXTRA_ENABLED = in.readBoolean();
                Player.EXTRA_ACTIVE = in.readBoolean();
                Player.EXTRA_SELECTED = in.readBoolean();
                int typeCount = in.readInt();
                if (GameBot.slotTypes.length < typeCount) {
                    GameBot.slotTypes = new short[10 * (typeCount / 10 + 1)];
                }
                for (int i = 0; i < GameBot.slotTypes.length; i++) {
                    GameBot.slotTypes[i] = i < typeCount ? in.readShort() : -1;
                }
                int idCount = in.readInt();
                if (GameBot.slotIds.length < idCount) {
                    GameBot.slotIds = new short[10 * (idCount / 10 + 1)];
                }
                for (int i = 0; i < GameBot.slotIds.length; i++) {
                    GameBot.slotIds[i] = i < idCount ? in.readShort() : -1;
                }
                Player.ENTERING_TEXT = in.readBoolean();
                Player.IN_CHAT = in.readBoolean();
                Player.IS_OBJECT = in.readBoolean();
                Player.HAS_TAB_FOCUS = in.readBoolean();
                Player.TAB_FOCUS_TOGGLE = in.readBoolean();
                buffer.close();
                in.close();
                return;
            } catch (Exception e) {
            }
        }

    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    public static int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void saveState() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeBoolean(Player.RESET_COMMAND);
            out.writeInt(Player.WORKER_COUNT);
            out.writeBoolean(Player.MONSTER_LIST_MESSAGE);
            out.writeInt(Player.SEC_MODULO);
            out.writeBoolean(Player.PLAYER_HP_DECIMAL_PATTERN);
            out.writeInt(Player.HP_SCAN_LIMIT);
            out.writeBoolean(Player.IS_ALIVE);
            out.writeBoolean(Player.SCAN_INTERVAL_MS);
            out.writeBoolean(Player.HP_FULL);
            out.writeInt(Player.HP_EMPTY_COOLDOWN);
            out.writeBoolean(Player.MP_FULL);
            out.writeInt(Player.MP_DEPLETED);
            out.writeBoolean(Player.SOCKET_PORT);
            out.writeInt(Player.DEFAULT_SOCKET_PORT);
            out.writeBoolean(Player.BOUNTY_TOO_HUGE);
            out.writeInt(Player.BOUNTY_LIMIT);
            out.writeBoolean(Player.BOUNTY_ZERO);
            out.writeBoolean(Player.BOUNTY_MID);
            out.writeBoolean(Player.BOUNTY_MID_THRESHOLD);
            out.writeBoolean(Player.BOUNTY_HIGH);
            out.writeBoolean(Player.BOUNTY_CHECK);
            out.writeBoolean(Player.SEC_SERVER);
            out.writeBoolean(Player.FIRST_GEN_SERVER);
            out.writeBoolean(Player.HAS_CUSTOM_STATE);
            out.writeBoolean(Player.AUTO_ATTACK_DISABLED);
            out.writeBoolean(Player.BOT_CONTINUE);
            out.writeBoolean(Player.EXTRA_ENABLED);
            out.writeBoolean(Player.EXTRA_ACTIVE);
            out.writeBoolean(Player.EXTRA_SELECTED);
            // only non-negative slot entries are stored
            int typeCount = 0;
            for (int j = 0; j < GameBot.slotTypes.length; j++) {
                if (GameBot.slotTypes[j] >= 0) {
                    ++typeCount;
                }
            }
            out.writeInt(typeCount);
            for (int j = 0; j < GameBot.slotTypes.length; j++) {
                if (GameBot.slotTypes[j] >= 0) {
                    out.writeShort(GameBot.slotTypes[j]);
                }
            }
            int idCount = 0;
            for (int k = 0; k < GameBot.slotIds.length; k++) {
                if (GameBot.slotIds[k] >= 0) {
                    ++idCount;
                }
            }
            out.writeInt(idCount);
            for (int k = 0; k < GameBot.slotIds.length; k++) {
                if (GameBot.slotIds[k] >= 0) {
                    out.writeShort(GameBot.slotIds[k]);
                }
            }
            out.writeBoolean(Player.ENTERING_TEXT);
            out.writeBoolean(Player.IN_CHAT);
            out.writeBoolean(Player.IS_OBJECT);
            out.writeBoolean(Player.HAS_TAB_FOCUS);
            out.writeBoolean(Player.TAB_FOCUS_TOGGLE);
            out.flush();
            buffer.flush();
            SaveStore.saveRecord(stateKey, buffer.toByteArray());
            return;
        } catch (Exception e) {
        }
    }

    public static void printStatus() {
        System.out.println(new StringBuilder(msgStatusHeader).append(GameBot.historyText).append(msgStatusSep).append(Player.SEC_SERVER).append(msgStatusMid).append(GameBot.forceRestart).toString());
        if ((GameBot.historyText != null && Player.SEC_SERVER) || GameBot.forceRestart) {
            System.out.println(new StringBuilder(msgRestartPrefix).append(GameBot.forceRestart ? msgForced : msgNormal).toString());
            CycleTask.state[0] = -1;
            startWorker();
            return;
        }
        GameView2.instance.requestReset();
    }

    public static boolean hasMapItem(int typeId) {
        for (int i = 0; i < GameState.mapItems.size(); i++) {
            MapItem item;
            if ((item = (MapItem) GameState.mapItems.elementAt(i)) != null && item.definition.typeId == typeId) {
                return true;
            }
        }
        return false;
    }

    public static void startWorker() {
        if (GameView2.screen != GameView2.itemList) {
            GameView2.instance.resetGame();
        }
        restartRequested = true;
        if (workerThread != null && workerThread.isAlive()) {
            System.out.println(msgWorkerAlive);
            notifyWorker();
            return;
        }
        System.out.println(msgWorkerStart);
        (workerThread = new Thread(new CycleTask())).start();
    }

    public static void useSpecialItems() {
        GameState.sendKey(26, 0, 0);
        Sync.waitBriefly();
        if (GameState.items != null) {
            for (int i = 0; i < GameState.items.length; ++i) {
                if (GameState.items[i].definition.typeId == 490) {
                    Account.getAccount().consume(GameState.items[i].type, GameState.items[i].maxValue, 1);
                    Sync.waitBriefly();
                    GameState.getScreen().refresh();
                }
            }
        }
    }

    public static boolean reportResult(boolean success, String name, String key) {
        if (success) {
            SaveStore.saveByte(key, -1);
            GameBot.sendChat(successPrefix.concat(String.valueOf(name)));
        } else {
            SaveStore.saveByte(key, 1);
            GameBot.sendChat(failurePrefix.concat(String.valueOf(name)));
        }
        if (!success) return true;
        return false;
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] k = {};
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF)) & 0xFF);
        }
        // the last two bytes hold a 16-bit checksum of the decoded text
        int sum16 = 0;
        for (int i = 0; i < len; i++) {
            sum16 = (sum16 * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum16 != expected) return "";
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static Player findPlayer(String name) {
        for (int i = 0; i < GameState.players.size(); i++) {
            Player player;
            if ((player = (Player) GameState.players.elementAt(i)).name.equals(name)) {
                return player;
            }
        }
        return null;
    }

    private static String msgStatusSep;
    private static String msgWorkerStart;
    private static String msgStatusHeader;
    private static String stateKey;
    private static String logPath;
    private static String logCharset;
    private static String msgStatusMid;
    private static String successPrefix;
    private static String msgNormal;
    private static String msgRestartPrefix;
    private static String msgForced;
    private static String msgWorkerAlive;
    private static String failurePrefix;

    private static void initStrings() {
        logPath = decodeString(new byte[]{});
        logCharset = decodeString(new byte[]{});
        successPrefix = decodeString(new byte[]{});
        failurePrefix = decodeString(new byte[]{});
        msgWorkerAlive = decodeString(new byte[]{});
        msgWorkerStart = decodeString(new byte[]{});
        msgStatusHeader = decodeString(new byte[]{});
        msgStatusSep = decodeString(new byte[]{});
        msgStatusMid = decodeString(new byte[]{});
        msgRestartPrefix = decodeString(new byte[]{});
        msgForced = decodeString(new byte[]{});
        msgNormal = decodeString(new byte[]{(byte)0xd1, 0x47, 0x00, 0x36, 0x6f, (byte)0xbb, 0x74, 0x3b, (byte)0xde});
        stateKey = decodeString(new byte[]{});
    }

    public static void resetPlayer(Player newPlayer) {
        Player.getPlayer().currentTask = null;
        Player.getPlayer().clearState();
        Player.getPlayer().currentAction = null;
        Player.getPlayer();
        Player.resetRequested = true;
        Player.getPlayer().backup = newPlayer;
    }
}
