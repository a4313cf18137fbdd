/*
 * Runs an automatic reconnect loop on its own thread: each pass resets the canvas connection and
 * the network session, sleeps for the delay held in state[1] seconds, logs in with the credentials
 * stored on LoginScreen, and enters the game if no countdown is pending. The loop repeats only
 * while BotRunner.restartRequested is set and MainCanvas.screen is not IN_GAME, and it gives up
 * after ten attempts. Between passes the delay is taken from the server countdown when one is set,
 * otherwise reset to 3. The static initialiser fills every log message before any instance exists.
 */
package unnamed;

public class CycleTask implements Runnable {
   private static String afterEnterMessage;
   private static String notConnectedLabel;
   private static String attemptSuffix;
   private static String countdownSuffix;
   private static String restartPrefix;
   private static String newDelayPrefix;
   private static String countdownPrefix;
   private static String noCountdownMessage;
   private static String errorPrefix;
   private static String defaultDelayMessage;
   private static String afterDelayMessage;
   private static String loginArgument;
   private static String delayPrefix;
   private static String afterStatusMessage;
   private static String afterPrepareMessage;
   private static String attemptPrefix;
   /**
    * Shared delay settings: the constructor reads state[0], and state[1] is the number of seconds
    * to sleep before the next login, which run() rewrites between attempts.
    */
   public static int[] state = new int[2];
   private static String afterLoginMessage;
   private static String screenLabel;
   private static String finishedMessage;
   private static String connectedLabel;
   private static String giveUpMessage;

   static {
      // Texts are filled before ObjectList is constructed, so every message field is set before
      // this class can be used.
      initTexts();
      new ObjectList();
   }

   CycleTask() {
      // A state[0] of -1 selects the longer three-second first delay; any other value selects one
      // second.
      if(state[0] == -1) {
         state[1] = 3;
      } else {
         state[1] = 1;
      }

   }

   private static void initTexts() {
      byte[] data = new byte[]{};
      giveUpMessage = decodeString(data);
      data = new byte[]{};
      attemptPrefix = decodeString(data);
      data = new byte[]{};
      attemptSuffix = decodeString(data);
      data = new byte[]{};
      afterPrepareMessage = decodeString(data);
      data = new byte[]{};
      delayPrefix = decodeString(data);
      data = new byte[]{};
      afterDelayMessage = decodeString(data);
      data = new byte[]{};
      afterStatusMessage = decodeString(data);
      data = new byte[]{};
      loginArgument = decodeString(data);
      data = new byte[]{};
      afterLoginMessage = decodeString(data);
      data = new byte[]{};
      noCountdownMessage = decodeString(data);
      data = new byte[]{};
      afterEnterMessage = decodeString(data);
      data = new byte[]{};
      countdownPrefix = decodeString(data);
      data = new byte[]{};
      countdownSuffix = decodeString(data);
      data = new byte[]{};
      errorPrefix = decodeString(data);
      data = new byte[]{};
      newDelayPrefix = decodeString(data);
      data = new byte[]{};
      defaultDelayMessage = decodeString(data);
      data = new byte[]{};
      restartPrefix = decodeString(data);
      data = new byte[]{};
      screenLabel = decodeString(data);
      data = new byte[]{};
      connectedLabel = decodeString(data);
      data = new byte[]{};
      notConnectedLabel = decodeString(data);
      data = new byte[]{};
      finishedMessage = decodeString(data);
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
   private static String decodeString(byte[] data) {
      // The last two bytes are a checksum, not text, so they are excluded from the output length.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
      }

      int hash = 0;

      // A 16-bit rolling hash over the decoded bytes; for bytes 0x41 0x42 it runs 65, then
      // 65*31+66 = 2081, which must match trailing bytes 0x08 0x21 read big-endian.
      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }

      if(hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         // A checksum mismatch yields an empty string rather than an exception, so a bad entry
         // just logs a blank message.
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   // Retries reconnecting up to 10 times while a restart is requested and the game is not reached.
   @Override
   public void run() {
      int attempt = 0;

      do {
         // The counter is incremented before the test, so attempts 1 to 10 run and the eleventh
         // pass breaks out.
         if(++attempt > 10) {
            System.out.println(giveUpMessage);
            break;
         }

         try {
            System.out.println(attemptPrefix + attempt + attemptSuffix);
            MainCanvas.resetConnection();
            System.out.println(afterPrepareMessage);
            NetworkConnection.getInstance().resetSession();
            System.out.println(delayPrefix + state[1] + "");
            // The multiplication is done in long so a large delay in seconds cannot overflow int
            // milliseconds.
            BotRunner.sleep(1000L * (long)state[1]);
            System.out.println(afterDelayMessage);
            MainCanvas.updateStatusText(5);
            System.out.println(afterStatusMessage);
            Account.getInstance().login(LoginScreen.username, LoginScreen.password, loginArgument);
            System.out.println(afterLoginMessage);
            // Waits up to 15 seconds for the login to settle before reading the countdown the
            // server may have set.
            BotRunner.waitOn(15000L);
            // A positive countdown means entry must wait, so the game is entered only when none is
            // pending.
            if(MainCanvas.countdown <= 0) {
               System.out.println(noCountdownMessage);
               Account.getInstance().enterGame(GameEngine.ENTRY_ID);
               System.out.println(afterEnterMessage);
               BotRunner.waitOn(5000L);
            } else {
               System.out.println(countdownPrefix + MainCanvas.countdown + countdownSuffix);
            }
         } catch (Exception e) {
            System.out.println(errorPrefix + e.getMessage());
            e.printStackTrace();
         }

         if(BotRunner.restartRequested && MainCanvas.screen != GameState.IN_GAME) {
            if(MainCanvas.countdown > 0) {
               // The pending countdown becomes the next sleep and is cleared, so the next pass
               // does not treat it as still pending.
               state[1] = MainCanvas.countdown;
               MainCanvas.countdown = 0;
               System.out.println(newDelayPrefix + state[1] + "");
            } else {
               state[1] = 3;
               System.out.println(defaultDelayMessage);
            }
         }

         System.out.println(restartPrefix + BotRunner.restartRequested + screenLabel + (MainCanvas.screen == GameState.IN_GAME?connectedLabel:notConnectedLabel));
      } while(BotRunner.restartRequested && MainCanvas.screen != GameState.IN_GAME);

      System.out.println(finishedMessage);
      // The flag is cleared whether the loop succeeded, stopped or gave up, so a new restart must
      // be requested again.
      BotRunner.restartRequested = false;
   }
}
