package app.strings;

public final class ThreadGate {
    public static boolean enabled = false;
    private static Object monitor;
    private static boolean signalA;
    private static boolean signalB;
    public static boolean signalC;
    private static boolean signalD;

    static {
        ThreadGate.signalB = false;
        ThreadGate.signalC = false;
        ThreadGate.signalA = false;
        ThreadGate.signalD = false;
        ThreadGate.monitor = new Object();
        new SyncVector();
    }

    public static void waitBriefly() {
        synchronized (ThreadGate.monitor) {
            try {
                ThreadGate.monitor.wait(2000L);
            }
            catch (InterruptedException ex) {}
        }
    }

    public static boolean allMembersPresent() {
        for (int i = 0; i < BotRunner.nameList.size(); ++i) {
            final String value = (String)BotRunner.nameList.elementAt(i);
            boolean b = false;
            for (int j = 0; j < GameState.combatants.size(); ++j) {
                if (((Combatant)GameState.combatants.elementAt(j)).name.equals(value)) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                return false;
            }
        }
        return true;
    }

    public static void wakeB() {
        if (ThreadGate.signalB) {
            synchronized (ThreadGate.monitor) {
                ThreadGate.monitor.notifyAll();
            }
            ThreadGate.signalB = false;
        }
    }

    public static void waitForA() {
        ThreadGate.signalA = true;
        synchronized (ThreadGate.monitor) {
            try {
                ThreadGate.monitor.wait(3000L);
            }
            catch (InterruptedException ex) {}
        }
    }

    public static void waitForD() {
        ThreadGate.signalD = true;
        synchronized (ThreadGate.monitor) {
            try {
                ThreadGate.monitor.wait(2000L);
            }
            catch (InterruptedException ex) {}
        }
    }

    public static boolean waitWithElapsedCheck() {
        final long currentTimeMillis = System.currentTimeMillis();
        synchronized (ThreadGate.monitor) {
            try {
                ThreadGate.monitor.wait(2000L);
            }
            catch (InterruptedException ex) {}
        }
        return System.currentTimeMillis() - currentTimeMillis < 2000L;
    }

    public static void wakeC() {
        if (ThreadGate.signalC) {
            synchronized (ThreadGate.monitor) {
                ThreadGate.monitor.notifyAll();
            }
            ThreadGate.signalC = false;
        }
    }

    public static void wakeD() {
        if (ThreadGate.signalD) {
            synchronized (ThreadGate.monitor) {
                ThreadGate.monitor.notifyAll();
            }
            ThreadGate.signalD = false;
        }
    }

    public static void waitMillis(final long timeout) {
        synchronized (ThreadGate.monitor) {
            try {
                ThreadGate.monitor.wait(timeout);
            }
            catch (InterruptedException ex) {}
        }
    }

    public static void wakeA() {
        if (ThreadGate.signalA) {
            synchronized (ThreadGate.monitor) {
                ThreadGate.monitor.notifyAll();
            }
            ThreadGate.signalA = false;
        }
    }

    public static boolean waitForC() {
        ThreadGate.signalC = true;
        final long currentTimeMillis = System.currentTimeMillis();
        synchronized (ThreadGate.monitor) {
            try {
                ThreadGate.monitor.wait(350L);
            }
            catch (InterruptedException ex) {}
        }
        return System.currentTimeMillis() - currentTimeMillis < 350L;
    }

    public static void waitForB() {
        ThreadGate.signalB = true;
        synchronized (ThreadGate.monitor) {
            try {
                ThreadGate.monitor.wait(2000L);
            }
            catch (InterruptedException ex) {}
        }
    }
}
