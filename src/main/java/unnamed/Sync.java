package unnamed;

/**
 * Wait and notify helpers on a shared lock.
 */
public final class Sync {

    private static boolean longWaiting = false;
    private static boolean pendingWaiting = false;
    public static boolean active = false;
    private static Object lock = new Object();
    public static boolean shortWaiting = false;
    private static boolean pauseWaiting = false;

    static {
        new ObjectList();
    }

    public static void waitBriefly() {
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    // true when every name in the target list has a matching link
    public static boolean allPartyMembersPresent() {
        int i = 0;

        while (true) {
            if (i >= GameBot.targetList.size()) {
                return true;
            }

            String nm = (String) GameBot.targetList.elementAt(i);
            boolean found = false;

            for (int j = 0; j < GameState.links.size(); j++) {
                if (((Link) GameState.links.elementAt(j)).label.equals(nm)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return false;
            }

            i++;
        }
    }

    public static void releasePending() {
        if (pendingWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            pendingWaiting = false;
        }
    }

    public static void waitLong() {
        longWaiting = true;
        synchronized (lock) {
            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void waitForPauseSignal() {
        pauseWaiting = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    // true when woken before the timeout ran out
    public static boolean waitWithinTimeout() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }

        if (System.currentTimeMillis() - start < 2000L) {
            return true;
        }
        return false;
    }

    public static void releaseShort() {
        if (shortWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            shortWaiting = false;
        }
    }

    public static void releasePauseSignal() {
        if (pauseWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            pauseWaiting = false;
        }
    }

    public static void waitFor(long ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseLong() {
        if (longWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            longWaiting = false;
        }
    }

    // true when woken before the timeout ran out
    public static boolean waitShort() {
        shortWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(350L);
            } catch (InterruptedException e) {
            }
        }

        if (System.currentTimeMillis() - start < 350L) {
            return true;
        }
        return false;
    }

    public static void waitForPending() {
        pendingWaiting = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

}
