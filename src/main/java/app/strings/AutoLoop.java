/*
 * Runs an automatic reconnect loop on its own thread. Each pass resets the canvas state and the
 * network connection, waits a delay, shows screen 5, logs in with the stored server-select
 * credentials, and then either sends the enter-game command or takes the server's countdown as the
 * next delay. The static reconnectState array carries that delay between passes and is seeded by
 * the constructor. The loop stops after ten attempts, when GameUtil.running is false, or once the
 * current screen is IN_GAME, and then it clears GameUtil.running. All log text comes from fields
 * decoded once at class load.
 */
package app.strings;

public class AutoLoop implements Runnable {
   /**
    * Log text fields, all filled by initStrings in the static initializer before run can print any
    * of them.
    */
   private static String logAttemptsExceeded;
   private static String logAttemptPrefix;
   private static String logAttemptSuffix;
   private static String logAfterReset;
   private static String logDelayPrefix;
   private static String logAfterDelay;
   private static String logBeforeLogin;
   /**
    * Passed as the third login argument rather than printed.
    */
   private static String loginArgument;
   private static String logAfterLogin;
   private static String logNoCountdown;
   private static String logAfterCommand;
   private static String logCountdownPrefix;
   private static String logCountdownSuffix;
   private static String logErrorPrefix;
   private static String logNextDelayPrefix;
   private static String logDefaultDelay;
   private static String logStatusPrefix;
   private static String logStatusSeparator;
   private static String logInGame;
   private static String logNotInGame;
   private static String logFinished;
   /**
    * Slot 0 is read only by the constructor to choose the first delay. Slot 1 is the delay in
    * seconds before each login, and run rewrites it after every pass that is still not in game.
    */
   public static int[] reconnectState;

   static {
      initStrings();
      // Both slots start at 0, so a constructor call before anything writes slot 0 sets the first
      // delay to 1 second.
      reconnectState = new int[2];
      new SyncVector();
   }

   AutoLoop() {
      // A value of -1 in slot 0 gives a 3-second first delay, and any other value gives 1 second.
      if(reconnectState[0] == -1) {
         reconnectState[1] = 3;
      } else {
         reconnectState[1] = 1;
      }

   }

   private static void initStrings() {
      logAttemptsExceeded = AutoLoop.decodeString(new byte[] {});
      logAttemptPrefix = AutoLoop.decodeString(new byte[] {});
      logAttemptSuffix = AutoLoop.decodeString(new byte[] {});
      logAfterReset = AutoLoop.decodeString(new byte[] {});
      logDelayPrefix = AutoLoop.decodeString(new byte[] {});
      logAfterDelay = AutoLoop.decodeString(new byte[] {});
      logBeforeLogin = AutoLoop.decodeString(new byte[] {});
      loginArgument = AutoLoop.decodeString(new byte[] {});
      logAfterLogin = AutoLoop.decodeString(new byte[] {});
      logNoCountdown = AutoLoop.decodeString(new byte[] {});
      logAfterCommand = AutoLoop.decodeString(new byte[] {});
      logCountdownPrefix = AutoLoop.decodeString(new byte[] {});
      logCountdownSuffix = AutoLoop.decodeString(new byte[] {});
      logErrorPrefix = AutoLoop.decodeString(new byte[] {});
      logNextDelayPrefix = AutoLoop.decodeString(new byte[] {});
      logDefaultDelay = AutoLoop.decodeString(new byte[] {});
      logStatusPrefix = AutoLoop.decodeString(new byte[] {});
      logStatusSeparator = AutoLoop.decodeString(new byte[] {});
      logInGame = AutoLoop.decodeString(new byte[] {});
      logNotInGame = AutoLoop.decodeString(new byte[] {});
      logFinished = AutoLoop.decodeString(new byte[] {});
   }

   // Decodes an encoded string; the last two bytes hold a checksum of the decoded text.
   private static String decodeString(byte[] data) {
      // The last two bytes are the checksum, so the input needs at least two bytes, and the
      // decoded text is everything before them.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         // Each output byte is the input byte XORed with index*13 and with key byte (index*7+3)
         // mod 16, then reduced by key byte (index mod 16), all masked to 8 bits.
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // The rolling hash multiplies by 31 and keeps 16 bits. For example, decoded bytes 1 and 2
         // give 1, then 1*31+2 = 33.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // The stored checksum is big-endian, with its high byte first. On a mismatch or a failed
      // UTF-8 decode the method returns an empty string instead of throwing.
      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   // Retries the reconnect up to ten times while the game is running and not yet in game.
   @Override
   public void run() {
      // The 11th pass breaks before doing anything, so there are at most ten reconnect attempts.
      int attempt = 0;

      do {
         ++attempt;
         if(attempt > 10) {
            System.out.println(logAttemptsExceeded);
            break;
         }

         try {
            System.out.println((new StringBuilder()).append(logAttemptPrefix).append(attempt).append(logAttemptSuffix).toString());
            // Order matters: canvas state and connection are reset before the delay, and login
            // comes only after the delay.
            GameCanvas.resetState();
            System.out.println(logAfterReset);
            NetworkManager.getInstance().resetConnection();
            System.out.println((new StringBuilder()).append(logDelayPrefix).append(reconnectState[1]).append("").toString());
            // reconnectState[1] is in seconds, so a value of 3 sleeps 3000 ms.
            GameUtil.sleep(reconnectState[1] * 1000L);
            System.out.println(logAfterDelay);
            GameCanvas.showScreen(5);
            System.out.println(logBeforeLogin);
            Network.getInstance().login(ServerSelectScreen.userName, ServerSelectScreen.password, loginArgument);
            System.out.println(logAfterLogin);
            GameUtil.waitLock(15000L);
            // A positive countdown after the wait means the server asked the client to wait, so
            // enter-game is not sent this pass.
            if(GameCanvas.countdownSec <= 0) {
               System.out.println(logNoCountdown);
               Network.getInstance().sendCommand(Commands.ENTER_GAME);
               System.out.println(logAfterCommand);
               GameUtil.waitLock(5000L);
            } else {
               System.out.println((new StringBuilder()).append(logCountdownPrefix).append(GameCanvas.countdownSec).append(logCountdownSuffix).toString());
            }
         } catch (Exception e) {
            // Any exception is logged and the retry check below still runs, so one failed step
            // does not end the loop.
            System.out.println((new StringBuilder()).append(logErrorPrefix).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         // The server countdown becomes the next delay and is then zeroed so the following pass
         // does not reuse it. For example, a countdown of 20 makes the next pass sleep 20000 ms,
         // while no countdown falls back to 3 seconds.
         if(GameUtil.running && GameCanvas.currentScreen != GameState.IN_GAME) {
            if(GameCanvas.countdownSec > 0) {
               reconnectState[1] = GameCanvas.countdownSec;
               GameCanvas.countdownSec = 0;
               System.out.println((new StringBuilder()).append(logNextDelayPrefix).append(reconnectState[1]).append("").toString());
            } else {
               reconnectState[1] = 3;
               System.out.println(logDefaultDelay);
            }
         }

         System.out.println((new StringBuilder()).append(logStatusPrefix).append(GameUtil.running).append(logStatusSeparator).append(GameCanvas.currentScreen == GameState.IN_GAME?logInGame:logNotInGame).toString());
      } while(GameUtil.running && GameCanvas.currentScreen != GameState.IN_GAME);

      System.out.println(logFinished);
      // Reached on success as well as on giving up, so GameUtil.running ends up false either way.
      GameUtil.running = false;
   }
}
