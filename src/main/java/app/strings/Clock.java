package app.strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Clock {
    private static String logEncoding;
    private static String alreadyRunningMessage;
    private static String statusSeparator;
    private static String statusLabel;
    private static String startMessage;
    private static String disablePrefix;
    private static Object lock;
    private static String stopLabel;
    private static boolean logToFile;
    private static String statusSeparatorTwo;
    private static String stopMessageAlt;
    private static String logFileName;
    private static String saveFileName;
    private static String stopLabelAlt;
    private static Thread worker;
    private static String enablePrefix;
    public static boolean running;

    static {
        initStrings();
        lock = new Object();
        running = false;
        logToFile = true;
        new SyncVector();
        new SyncVector();
    }

    public static void loadState() {
        if (SaveStore.loadRecord(saveFileName) != null) {
            ByteArrayInputStream input = new ByteArrayInputStream(SaveStore.loadRecord(saveFileName));
            DataInputStream data = new DataInputStream(input);
            try {
                Player.flagH = data.readBoolean();
                Player.countH = data.readInt();
                Player.flagI = data.readBoolean();
                Player.countI = data.readInt();
                Player.flagJ = data.readBoolean();
                Player.countJ = data.readInt();
                Player.flagK = data.readBoolean();
                Player.flagAi = data.readBoolean();
                Player.flagAg = data.readBoolean();
                Player.valueCd = data.readInt();
                Player.flagAh = data.readBoolean();
                Player.valueCe = data.readInt();
                Player.flagAj = data.readBoolean();
                Player.valueCf = data.readInt();
                Player.flagAk = data.readBoolean();
                Player.valueCg = data.readInt();
                Player.flagAl = data.readBoolean();
                Player.flagAm = data.readBoolean();
                Player.flagAn = data.readBoolean();
                Player.flagAf = data.readBoolean();
                Player.flagAe = data.readBoolean();
                Player.flagAo = data.readBoolean();
                Player.flagAb = data.readBoolean();
                Player.flagAd = data.readBoolean();
                Player.flagX = data.readBoolean();
                Player.flagY = data.readBoolean();
                Player.flagZ = data.readBoolean();
                Player.flagAa = data.readBoolean();
                Player.flagAc = data.readBoolean();

                // The slot tables grow in steps of ten when the saved list is longer
                int count = data.readInt();
                if (BotRunner.slotStates.length < count) {
                    BotRunner.slotStates = new short[10 * (count / 10 + 1)];
                }
                for (int i = 0; i < BotRunner.slotStates.length; i++) {
                    BotRunner.slotStates[i] = i < count ? data.readShort() : -1;
                }

                int countB = data.readInt();
                if (BotRunner.slotStatesB.length < countB) {
                    BotRunner.slotStatesB = new short[10 * (countB / 10 + 1)];
                }
                for (int i = 0; i < BotRunner.slotStatesB.length; i++) {
                    BotRunner.slotStatesB[i] = i < countB ? data.readShort() : -1;
                }

                Player.flagAq = data.readBoolean();
                Player.flagAr = data.readBoolean();
                Player.flagW = data.readBoolean();
                Player.flagAs = data.readBoolean();
                Player.flagAp = data.readBoolean();
                input.close();
                data.close();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
            return;
        } catch (Exception e) {
            return;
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
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(output);
        try {
            data.writeBoolean(Player.flagH);
            data.writeInt(Player.countH);
            data.writeBoolean(Player.flagI);
            data.writeInt(Player.countI);
            data.writeBoolean(Player.flagJ);
            data.writeInt(Player.countJ);
            data.writeBoolean(Player.flagK);
            data.writeBoolean(Player.flagAi);
            data.writeBoolean(Player.flagAg);
            data.writeInt(Player.valueCd);
            data.writeBoolean(Player.flagAh);
            data.writeInt(Player.valueCe);
            data.writeBoolean(Player.flagAj);
            data.writeInt(Player.valueCf);
            data.writeBoolean(Player.flagAk);
            data.writeInt(Player.valueCg);
            data.writeBoolean(Player.flagAl);
            data.writeBoolean(Player.flagAm);
            data.writeBoolean(Player.flagAn);
            data.writeBoolean(Player.flagAf);
            data.writeBoolean(Player.flagAe);
            data.writeBoolean(Player.flagAo);
            data.writeBoolean(Player.flagAb);
            data.writeBoolean(Player.flagAd);
            data.writeBoolean(Player.flagX);
            data.writeBoolean(Player.flagY);
            data.writeBoolean(Player.flagZ);
            data.writeBoolean(Player.flagAa);
            data.writeBoolean(Player.flagAc);

            // Only non-negative slot entries are stored
            int count = 0;
            for (int i = 0; i < BotRunner.slotStates.length; i++) {
                if (BotRunner.slotStates[i] >= 0) {
                    count++;
                }
            }
            data.writeInt(count);
            for (int i = 0; i < BotRunner.slotStates.length; i++) {
                if (BotRunner.slotStates[i] >= 0) {
                    data.writeShort(BotRunner.slotStates[i]);
                }
            }

            int countB = 0;
            for (int i = 0; i < BotRunner.slotStatesB.length; i++) {
                if (BotRunner.slotStatesB[i] >= 0) {
                    countB++;
                }
            }
            data.writeInt(countB);
            for (int i = 0; i < BotRunner.slotStatesB.length; i++) {
                if (BotRunner.slotStatesB[i] >= 0) {
                    data.writeShort(BotRunner.slotStatesB[i]);
                }
            }

            data.writeBoolean(Player.flagAq);
            data.writeBoolean(Player.flagAr);
            data.writeBoolean(Player.flagW);
            data.writeBoolean(Player.flagAs);
            data.writeBoolean(Player.flagAp);
            data.flush();
            output.flush();
            SaveStore.saveRecord(saveFileName, output.toByteArray());
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static boolean notifyToggle(boolean enabled, String name, String key) {
        if (enabled) {
            SaveStore.saveByte(key, -1);
            BotRunner.sendMessage(enablePrefix.concat(String.valueOf(name)));
        } else {
            SaveStore.saveByte(key, 1);
            BotRunner.sendMessage(disablePrefix.concat(String.valueOf(name)));
        }
        if (!enabled) {
            return true;
        }
        return false;
    }

    static void waitLock(long timeout) {
        synchronized (lock) {
            try {
                lock.wait(timeout);
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    public static void printStatus() {
        System.out.println(new StringBuilder(statusLabel).append(BotRunner.currentTask).append(statusSeparatorTwo).append(Player.flagAo).append(statusSeparator).append(BotRunner.stopping).toString());
        if (BotRunner.currentTask != null && Player.flagAo || BotRunner.stopping) {
            System.out.println(new StringBuilder(stopLabel).append(BotRunner.stopping ? stopLabelAlt : stopMessageAlt).toString());
            AutoLoop.timingState[0] = -1;
            startWorker();
        } else {
            GameCanvas.instance.resumeGame();
        }
    }

    public static boolean hasUnitOfType(int typeId) {
        for (int i = 0; i < GameState.units.size(); i++) {
            Unit unit;
            if ((unit = (Unit) GameState.units.elementAt(i)) != null && unit.type.id == typeId) {
                return true;
            }
        }
        return false;
    }

    public static void resetAndSetTarget(Player target) {
        Player.current().pendingAction = null;
        Player.current().reset();
        Player.current().pendingTask = null;
        Player.current();
        Player.resetRequested = true;
        Player.current().target = target;
    }

    public static void refreshNearby() {
        GameState.performCommand(26, 0, 0);
        ThreadGate.waitBriefly();
        if (GameState.groundItems != null) {
            for (int i = 0; i < GameState.groundItems.length; i++) {
                if (GameState.groundItems[i].definition.id == 490) {
                    Network.getInstance().sendUse(GameState.groundItems[i].type, GameState.groundItems[i].count, 1);
                    ThreadGate.waitBriefly();
                    GameState.session().refreshState();
                }
            }
        }
    }

    // Decodes an encoded string literal; yields "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
        }

        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = ((hash * 31) + (decoded[i] & 255)) & 65535;
        }

        if (hash != (((data[length] & 255) << 8) | (data[length + 1] & 255))) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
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

    private static void initStrings() {
        logFileName = decodeString(new byte[]{});
        logEncoding = decodeString(new byte[]{});
        enablePrefix = decodeString(new byte[]{});
        disablePrefix = decodeString(new byte[]{});
        alreadyRunningMessage = decodeString(new byte[]{});
        startMessage = decodeString(new byte[]{});
        statusLabel = decodeString(new byte[]{});
        statusSeparatorTwo = decodeString(new byte[]{});
        statusSeparator = decodeString(new byte[]{});
        stopLabel = decodeString(new byte[]{});
        stopLabelAlt = decodeString(new byte[]{});
        byte[] encoded = new byte[9];
        encoded[0] = -47;
        encoded[1] = 71;
        encoded[3] = 54;
        encoded[4] = 111;
        encoded[5] = -69;
        encoded[6] = 116;
        encoded[7] = 59;
        encoded[8] = -34;
        stopMessageAlt = decodeString(encoded);
        saveFileName = decodeString(new byte[]{});
    }

    static void startWorker() {
        if (GameCanvas.activeStore != GameCanvas.sessionStore) {
            GameCanvas.instance.resetGame();
        }
        running = true;
        if (worker != null && worker.isAlive()) {
            System.out.println(alreadyRunningMessage);
            wakeWaiters();
        } else {
            System.out.println(startMessage);
            (worker = new Thread(new AutoLoop())).start();
        }
    }

    public static void redirectOutput() {
        if (!logToFile) {
            return;
        }
        try {
            PrintStream stream = new PrintStream(new FileOutputStream(logFileName), true, logEncoding);
            System.setOut(stream);
            System.setErr(stream);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void wakeWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
