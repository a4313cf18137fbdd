package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class GameHelper {

  private static Thread worker;
  private static Object lock;
  private static String startMessage;

  private static String logPath;
  private static String stopReasonDefault;
  private static String successPrefix;
  private static String logEncoding;
  private static String statusPrefix;
  private static String statusSuffix;
  private static boolean outputEnabled;
  public static boolean running;

  private static String failurePrefix;
  private static String statusMiddle;
  private static String stopPrefix;
  private static String settingsKey;
  private static String alreadyRunningMessage;
  private static String stopReasonAlt;

  // Restores the saved settings record; field order must match saveState().
  public static void loadState() {
    if (RecordStorage.loadRecord(settingsKey) != null) {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(RecordStorage.loadRecord(settingsKey));
      DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
      try {
        Player.enabledA = dataInputStream.readBoolean();
        Player.limitA = dataInputStream.readInt();
        Player.enabledB = dataInputStream.readBoolean();
        Player.limitB = dataInputStream.readInt();
        Player.enabledC = dataInputStream.readBoolean();
        Player.limitC = dataInputStream.readInt();
        Player.flagK = dataInputStream.readBoolean();
        Player.flagAi = dataInputStream.readBoolean();
        Player.flagAg = dataInputStream.readBoolean();
        Player.countD = dataInputStream.readInt();
        Player.flagAh = dataInputStream.readBoolean();
        Player.countE = dataInputStream.readInt();
        Player.flagAj = dataInputStream.readBoolean();
        Player.countF = dataInputStream.readInt();
        Player.flagAk = dataInputStream.readBoolean();
        Player.countG = dataInputStream.readInt();
        Player.flagAl = dataInputStream.readBoolean();
        Player.flagAm = dataInputStream.readBoolean();
        Player.flagAn = dataInputStream.readBoolean();
        Player.flagAf = dataInputStream.readBoolean();
        Player.flagAe = dataInputStream.readBoolean();
        Player.flagAo = dataInputStream.readBoolean();
        Player.flagAb = dataInputStream.readBoolean();
        Player.flagAd = dataInputStream.readBoolean();
        Player.flagX = dataInputStream.readBoolean();
        Player.flagY = dataInputStream.readBoolean();
        Player.flagZ = dataInputStream.readBoolean();
        Player.flagAa = dataInputStream.readBoolean();
        Player.flagAc = dataInputStream.readBoolean();
        int ignoredLength = dataInputStream.readInt();
        if (BotController.ignoredTypes.length < ignoredLength) {
          BotController.ignoredTypes = new short[10 * (ignoredLength / 10 + 1)];
        }
        for (int i = 0; i < BotController.ignoredTypes.length; i++) {
          BotController.ignoredTypes[i] = i < ignoredLength ? dataInputStream.readShort() : -1;
        }
        int priorityLength = dataInputStream.readInt();
        if (BotController.priorityTypes.length < priorityLength) {
          BotController.priorityTypes = new short[10 * (priorityLength / 10 + 1)];
        }
        for (int i = 0; i < BotController.priorityTypes.length; i++) {
          BotController.priorityTypes[i] = i < priorityLength ? dataInputStream.readShort() : -1;
        }
        Player.flagAq = dataInputStream.readBoolean();
        Player.flagAr = dataInputStream.readBoolean();
        Player.flagW = dataInputStream.readBoolean();
        Player.flagAs = dataInputStream.readBoolean();
        Player.flagAp = dataInputStream.readBoolean();
        byteArrayInputStream.close();
        dataInputStream.close();
        return;
      }
      catch (Exception e) {}
    }
  }

  public static void sleepFor(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (Exception e) {}
  }

  public static int parseIntOrNeg(String str) {
    try {
      return Integer.parseInt(str);
    }
    catch (Exception e) {}
    return -1;
  }

  // Writes the settings record; only non-negative type ids are stored.
  public static void saveState() {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      dataOutputStream.writeBoolean(Player.enabledA);
      dataOutputStream.writeInt(Player.limitA);
      dataOutputStream.writeBoolean(Player.enabledB);
      dataOutputStream.writeInt(Player.limitB);
      dataOutputStream.writeBoolean(Player.enabledC);
      dataOutputStream.writeInt(Player.limitC);
      dataOutputStream.writeBoolean(Player.flagK);
      dataOutputStream.writeBoolean(Player.flagAi);
      dataOutputStream.writeBoolean(Player.flagAg);
      dataOutputStream.writeInt(Player.countD);
      dataOutputStream.writeBoolean(Player.flagAh);
      dataOutputStream.writeInt(Player.countE);
      dataOutputStream.writeBoolean(Player.flagAj);
      dataOutputStream.writeInt(Player.countF);
      dataOutputStream.writeBoolean(Player.flagAk);
      dataOutputStream.writeInt(Player.countG);
      dataOutputStream.writeBoolean(Player.flagAl);
      dataOutputStream.writeBoolean(Player.flagAm);
      dataOutputStream.writeBoolean(Player.flagAn);
      dataOutputStream.writeBoolean(Player.flagAf);
      dataOutputStream.writeBoolean(Player.flagAe);
      dataOutputStream.writeBoolean(Player.flagAo);
      dataOutputStream.writeBoolean(Player.flagAb);
      dataOutputStream.writeBoolean(Player.flagAd);
      dataOutputStream.writeBoolean(Player.flagX);
      dataOutputStream.writeBoolean(Player.flagY);
      dataOutputStream.writeBoolean(Player.flagZ);
      dataOutputStream.writeBoolean(Player.flagAa);
      dataOutputStream.writeBoolean(Player.flagAc);
      int ignoredCount = 0;
      for (int idx = 0; idx < BotController.ignoredTypes.length; idx++) {
        if (BotController.ignoredTypes[idx] >= 0) {
          ignoredCount++;
        }
      }
      dataOutputStream.writeInt(ignoredCount);
      for (int idx = 0; idx < BotController.ignoredTypes.length; idx++) {
        if (BotController.ignoredTypes[idx] >= 0) {
          dataOutputStream.writeShort(BotController.ignoredTypes[idx]);
        }
      }
      int priorityCount = 0;
      for (int k = 0; k < BotController.priorityTypes.length; k++) {
        if (BotController.priorityTypes[k] >= 0) {
          priorityCount++;
        }
      }
      dataOutputStream.writeInt(priorityCount);
      for (int k = 0; k < BotController.priorityTypes.length; k++) {
        if (BotController.priorityTypes[k] >= 0) {
          dataOutputStream.writeShort(BotController.priorityTypes[k]);
        }
      }
      dataOutputStream.writeBoolean(Player.flagAq);
      dataOutputStream.writeBoolean(Player.flagAr);
      dataOutputStream.writeBoolean(Player.flagW);
      dataOutputStream.writeBoolean(Player.flagAs);
      dataOutputStream.writeBoolean(Player.flagAp);
      dataOutputStream.flush();
      byteArrayOutputStream.flush();
      RecordStorage.saveRecord(settingsKey, byteArrayOutputStream.toByteArray());
      return;
    }
    catch (Exception e) {}
  }

  public static boolean logAndSend(boolean success, String message, String flagKey) {
    if (success) {
      RecordStorage.saveByte(flagKey, -1);
      BotController.sendChat(successPrefix.concat(String.valueOf(message)));
    } else {
      RecordStorage.saveByte(flagKey, 1);
      BotController.sendChat(failurePrefix.concat(String.valueOf(message)));
    }
    if (!success) return true;
    return false;
  }

  static void waitOn(long ms) {
    synchronized (lock) {
      try {
        lock.wait(ms);
      }
      catch (Exception e) {}
    }
  }

  public static void printStatus() {
    System.out.println(new StringBuilder(statusPrefix).append(BotController.currentState).append(statusMiddle).append(Player.flagAo).append(statusSuffix).append(BotController.stopFlag).toString());
    if (((BotController.currentState != null) && (Player.flagAo)) || (BotController.stopFlag)) {
      System.out.println(new StringBuilder(stopPrefix).append(BotController.stopFlag ? stopReasonAlt : stopReasonDefault).toString());
      RetryTask.state[0] = -1;
      startWorker();
      return;
    }
    MainCanvas.instance.armReset();
  }

  public static boolean hasUnitOfType(int typeId) {
    for (int idx = 0; idx < Game.movers.size(); idx++) {
      Mover mover;
      if ((mover = (Mover)Game.movers.elementAt(idx)) != null && mover.info.typeId == typeId) {
        return true;
      }
    }
    return false;
  }

  public static void resetToTarget(Player target) {
    Player.getLocalPlayer().pendingDialog = null;
    Player.getLocalPlayer().clearPending();
    Player.getLocalPlayer().pendingMenu = null;
    Player.getLocalPlayer();
    Player.transitioning = true;
    Player.getLocalPlayer().target = target;
  }

  public static void useSpecialItem() {
    Game.startAction(26, 0, 0);
    Pacer.pause();
    if (Game.items != null) {
      for (int idx = 0; idx < Game.items.length; idx++) {
        if (Game.items[idx].info.typeId == 490) {
          NetworkClient.getInstance().useItem(Game.items[idx].kind, Game.items[idx].level, 1);
          Pacer.pause();
          Game.getInstance().refreshView();
        }
      }
    }
  }

  // Decodes an encoded string constant; yields "" when the trailing 16-bit checksum does not match.
  private static String decodeString(byte[] buffer) { try {
    int len = buffer.length - 2;
    byte[] buf = new byte[len];
    byte[] key = {};
    for (int j = 0; j < len; j++) {
      int v = buffer[j] & 0xFF;
      v ^= (j * 13) & 0xFF;
      v ^= key[(j * 7 + 3) & 0x0F] & 0xFF;
      int k = (v - (key[j & 0x0F] & 0xFF)) & 0xFF;
      buf[j] = (byte) k;
    }
    int hash = 0;
    for (int j = 0; j < len; j++) {
      hash = (hash * 31 + (buf[j] & 0xFF)) & 0xFFFF;
    }
    int expected = ((buffer[len] & 0xFF) << 8) | (buffer[len + 1] & 0xFF);
    if (hash != expected) return "";
    try { return new String(buf, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
  } catch (RuntimeException failSoft) { return ""; }
  }

  public static Player findByName(String name) {
    for (int idx = 0; idx < Game.players.size(); idx++) {
      Player p;
      if ((p = (Player)Game.players.elementAt(idx)).name.equals(name)) {
        return p;
      }
    }
    return null;
  }

  static {
    logPath = decodeString(new byte[] {});

    logEncoding = decodeString(new byte[] {});

    successPrefix = decodeString(new byte[] {});

    failurePrefix = decodeString(new byte[] {});

    alreadyRunningMessage = decodeString(new byte[] {});

    startMessage = decodeString(new byte[] {});

    statusPrefix = decodeString(new byte[] {});

    statusMiddle = decodeString(new byte[] {});

    statusSuffix = decodeString(new byte[] {});

    stopPrefix = decodeString(new byte[] {});

    stopReasonAlt = decodeString(new byte[] {});

    stopReasonDefault = decodeString(new byte[] { -47, 71, 0, 54, 111, -69, 116, 59, -34 });

    settingsKey = decodeString(new byte[] {});

    outputEnabled = true;
    lock = new Object();
    running = false;
    new SyncList();new SyncList();
  }

  static void startWorker() {
    if (MainCanvas.currentScreen != MainCanvas.saveManager) MainCanvas.instance.resetGameState();
    running = true;
    if ((worker != null) && (worker.isAlive())) {
      System.out.println(alreadyRunningMessage);
      wakeWaiters();
      return;
    }
    System.out.println(startMessage);
    worker = new Thread(new RetryTask());
    worker.start();
  }

  // Sends stdout and stderr to the log file when enabled.
  public static void redirectOutput() {
    if (!outputEnabled) return;
    try {
      PrintStream ps = new PrintStream(new FileOutputStream(logPath), true, logEncoding);
      System.setOut(ps);
      System.setErr(ps);
    }
    catch (Exception e) {}
  }

  public static void wakeWaiters() {
    synchronized (lock) {
      lock.notifyAll();
    }
  }
}
