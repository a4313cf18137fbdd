package game;

public final class Pacer {
  private static Object lock;
  public static boolean quiet;
  public static boolean shortWaitPending;
  private static boolean twoSecondWaitPending;
  private static boolean pendingNotify;
  private static boolean pendingWake;

  public static void pause() {
    synchronized (lock) {
      try { lock.wait(2000L); }
      catch (InterruptedException e) {}
    }
  }

  public static boolean allNamesPresent() {
    outer: for (int i = 0; i < BotController.friendNames.size(); i++) {
      String name;
      {
        name = (String)BotController.friendNames.elementAt(i);
        for (int j = 0; j < Game.allies.size(); j++) {
          if (((Ally)Game.allies.elementAt(j)).name.equals(name)) {
            continue outer;
          }
        }
        return false;
      }
    }
    return true;
  }

  public static void wakeIfPending() {
    if (pendingNotify) {
      synchronized (lock) {
        lock.notifyAll();
      }
      pendingNotify = false;
    }
  }

  public static void blockFor3s() {
    pendingWake = true;
    synchronized (lock) {
      try { lock.wait(3000L); }
      catch (InterruptedException e) {}
    }
  }

  public static void blockFor2s() {
    twoSecondWaitPending = true;
    synchronized (lock) {
      try {
        lock.wait(2000L);
      } catch (InterruptedException e) {}
    }
  }

  // Returns true when the wait was ended by a notify before the timeout.
  public static boolean waitWasInterrupted() {
    long start = System.currentTimeMillis();
    synchronized (lock) {
      try { lock.wait(2000L); }
      catch (InterruptedException e) {}
    }
    return System.currentTimeMillis() - start < 2000L;
  }

  public static void wakeShortWait() {
    if (shortWaitPending) {
      synchronized (lock) {
        lock.notifyAll();
      }
      shortWaitPending = false;
    }
  }

  public static void wakeTwoSecondWait() {
    if (twoSecondWaitPending) {
      synchronized (lock) {
        lock.notifyAll();
      }
      twoSecondWaitPending = false;
    }
  }

  public static void pauseFor(long ms) {
    synchronized (lock) {
      try { lock.wait(ms); }
      catch (InterruptedException e) {}
    }
  }

  public static void wakeThreeSecondWait() {
    if (pendingWake) {
      synchronized (lock) {
        lock.notifyAll();
      }
      pendingWake = false;
    }
  }

  public static boolean blockFor350ms() {
    shortWaitPending = true;
    long start = System.currentTimeMillis();
    synchronized (lock) {
      try { lock.wait(350L); }
      catch (InterruptedException e) {}
    }
    return System.currentTimeMillis() - start < 350L;
  }

  public static void blockFor2sNotify() {
    pendingNotify = true;
    synchronized (lock) {
      try { lock.wait(2000L); }
      catch (InterruptedException e) {}
    }
  }

  static {
    quiet = false;
    shortWaitPending = false;
    twoSecondWaitPending = false;
    pendingNotify = false;
    pendingWake = false;
    lock = new Object();
    new SyncList();
  }
}
