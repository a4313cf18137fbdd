/*
 * As a Runnable, runs a login retry loop: each attempt resets the canvas and the second network
 * client, sleeps a delay, sends a login for the selected server and pending name, then checks for
 * a countdown or asks for status. The static state array is shared: state[0] picks the first delay
 * in the constructor and state[1] holds the delay in seconds before the next login. The loop ends
 * after ten attempts, when GameHelper.running is false, or once MainCanvas shows Game.worldScreen,
 * and then clears GameHelper.running. Log text comes from strings decoded once at class load.
 */
package game;

public class RetryTask implements Runnable {
   private static String maxAttemptsMessage;
   private static String attemptPrefix;
   private static String attemptSuffix;
   private static String afterReadyMessage;
   private static String delayPrefix;
   private static String afterWaitMessage;
   private static String afterStepMessage;
   private static String requestKey;
   private static String afterRequestMessage;
   private static String noCountdownMessage;
   private static String afterQueryMessage;
   private static String remainingPrefix;
   private static String remainingSuffix;
   private static String errorPrefix;
   private static String resumeDelayPrefix;
   private static String defaultDelayMessage;
   private static String statusPrefix;
   private static String statusSeparator;
   private static String statusDone;
   private static String statusNotDone;
   private static String stoppedMessage;
   /**
    * Index 1 is rewritten after each attempt that will be followed by another.
    */
   public static int[] state;

   /**
    * The first delay is 3 seconds when state[0] is -1, otherwise 1 second.
    */
   RetryTask() {
      if(state[0]==-1) {
         state[1] = 3;
      } else {
         state[1] = 1;
      }

   }
   private static void initStrings() {
      maxAttemptsMessage = decodeString(new byte[]{});
      attemptPrefix = decodeString(new byte[]{});
      attemptSuffix = decodeString(new byte[]{});
      afterReadyMessage = decodeString(new byte[]{});
      delayPrefix = decodeString(new byte[]{});
      afterWaitMessage = decodeString(new byte[]{});
      afterStepMessage = decodeString(new byte[]{});
      requestKey = decodeString(new byte[]{});
      afterRequestMessage = decodeString(new byte[]{});
      noCountdownMessage = decodeString(new byte[]{});
      afterQueryMessage = decodeString(new byte[]{});
      remainingPrefix = decodeString(new byte[]{});
      remainingSuffix = decodeString(new byte[]{});
      errorPrefix = decodeString(new byte[]{});
      resumeDelayPrefix = decodeString(new byte[]{});
      defaultDelayMessage = decodeString(new byte[]{});
      statusPrefix = decodeString(new byte[]{});
      statusSeparator = decodeString(new byte[]{});
      statusDone = decodeString(new byte[]{});
      statusNotDone = decodeString(new byte[]{});
      stoppedMessage = decodeString(new byte[]{});
   }

   static {
      // Strings are decoded before state is allocated; the constructor can only run after class
      // initialization has finished, so state exists by then.
      initStrings();
      state = new int[2];
      new SyncList();
   }

   // Decodes an encoded string; the last two bytes hold a 16-bit checksum of the decoded text.
   private static String decodeString(byte[] encoded) { try {
      // Any runtime failure in decoding, such as an array shorter than the two checksum bytes, is
      // caught at the end and yields an empty string.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[] {};

      int value;
      for(int i = 0; i < length; ++i) {
         // Each byte is unmixed by XOR with a position mask of i * 13, XOR with one key byte, then
         // subtracting another key byte, kept to 8 bits.
         value = i * 13 & 255 ^ encoded[i] & 255;
         value ^= key[i * 7 + 3 & 15] & 255;
         value -= key[i & 15] & 255;
         decoded[i] = (byte)(value & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // Polynomial hash with multiplier 31, truncated to 16 bits after each byte; a mismatch
         // with the stored big-endian value returns an empty string instead of unchecked text.
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      int expected = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
      if(checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   @Override
   public void run() {
      int attempt = 0;

      do {
         // Pre-increment makes the check fire on the eleventh pass, so at most ten logins are
         // tried.
         if (++attempt > 10) {
            System.out.println(maxAttemptsMessage);
            break;
         }

         // An exception in an attempt is logged, and the loop still reaches its exit check instead
         // of ending the task.
         try {
            System.out.println(new StringBuilder().append(attemptPrefix).append(attempt).append(attemptSuffix).toString());
            MainCanvas.instance.armReset();
            System.out.println(afterReadyMessage);
            NetworkClient2.getInstance().reset();
            System.out.println(new StringBuilder().append(delayPrefix).append(state[1]).append("").toString());
            // Sleeps the current delay: 1 or 3 seconds at first, later the countdown last seen in
            // MainCanvas.
            GameHelper.sleepFor(state[1] * 1000L);
            System.out.println(afterWaitMessage);
            MainCanvas.updateTitle(5);
            System.out.println(afterStepMessage);
            NetworkClient.getInstance().login(ServerSelectScreen.currentServer, ServerSelectScreen.pendingName, requestKey);
            System.out.println(afterRequestMessage);
            GameHelper.waitOn(15000L);
            // With no countdown set, status is requested with QUERY_STATUS and GameHelper.waitOn
            // is called with 5000 ms.
            if (MainCanvas.countdownSeconds <= 0) {
               System.out.println(noCountdownMessage);
               NetworkClient.getInstance().command(Commands.QUERY_STATUS);
               System.out.println(afterQueryMessage);
               GameHelper.waitOn(5000L);
            } else {
               System.out.println(new StringBuilder().append(remainingPrefix).append(MainCanvas.countdownSeconds).append(remainingSuffix).toString());
            }
         } catch (Exception e) {
            System.out.println(new StringBuilder().append(errorPrefix).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         // The next delay is chosen only when another attempt will follow: a pending countdown
         // becomes the delay and is reset to 0 so it is not reused, otherwise the delay falls back
         // to 3 seconds.
         if (GameHelper.running && MainCanvas.currentScreen != Game.worldScreen) {
            if (MainCanvas.countdownSeconds > 0) {
               state[1] = MainCanvas.countdownSeconds;
               MainCanvas.countdownSeconds = 0;
               System.out.println(new StringBuilder().append(resumeDelayPrefix).append(state[1]).append("").toString());
            } else {
               state[1] = 3;
               System.out.println(defaultDelayMessage);
            }
         }

         System.out.println(new StringBuilder().append(statusPrefix).append(GameHelper.running).append(statusSeparator).append(MainCanvas.currentScreen == Game.worldScreen ? statusDone : statusNotDone).toString());
      } while (GameHelper.running && MainCanvas.currentScreen != Game.worldScreen);

      System.out.println(stoppedMessage);
      // Reached on every exit from the loop, including the ten-attempt limit.
      GameHelper.running = false;
   }
}
