/*
 * Provides integer trigonometry, angle, distance, random, countdown-text and string-splitting
 * helpers. The static initializer fills a 91-entry sine table in fixed point scaled by 1024, then
 * calls initTables, which builds the cosine and tangent tables from it, so sinTable must be filled
 * first. sin and cos fold a normalized angle into the first quadrant, scaleSin and scaleCos shift
 * the 1024 scale back out, and angleOf inverts a vector by searching the tangent table. One shared
 * Random serves nextRandom and randomRange.
 */
package game;

import java.util.Random;

public final class MathUtil {

   private static short[] sinTable = {};
   private static short[] cosTable;
   private static int[] tanTable;
   private static Random random;

   static {
      random = new Random();
      if(sinTable.length == 0) {
         sinTable = new short[91];
         for(int i = 0; i <= 90; ++i) {
            // Rounds half up: 30 degrees gives 0.5 * 1024 + 0.5 = 512.5, stored as 512; 90 degrees
            // gives 1024.
            sinTable[i] = (short)(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
         }
      }

      initTables();
      new SyncList();
   }

   /**
    * Applies a single correction of 360, so results fall in 0..359 only for inputs from -360 to
    * 719; 400 becomes 40 and -30 becomes 330.
    */
   public static final int normalizeAngle(int angle) {
      if(angle >= 360) {
         angle -= 360;
      }

      if(angle < 0) {
         angle += 360;
      }

      return angle;
   }

   /**
    * Worked: (1, 1) gives ratio 1024; tanTable[44] is 987 and tanTable[45] is 1024, so the search
    * stops at 45, and (-1, -1) then becomes 225. An x of 0 gives 90 for positive y and 270
    * otherwise, including y of 0.
    */
   public static final int angleOf(int x, int y) {
      if(x != 0) {
         // The slope in the table's scale of 1024 with its sign dropped; the quadrant is restored
         // below from the signs of x and y.
         int ratio = Math.abs((y << 10) / x);
         int index = 0;
         int found;

         // first table angle whose tangent reaches the ratio, 0 if none does
         while(true) {
            if(index > 90) {
               found = 0;
               break;
            }

            if(tanTable[index] >= ratio) {
               found = index;
               break;
            }

            ++index;
         }

         int angle = found;
         // Second quadrant gives 180 - a, third 180 + a, fourth 360 - a.
         if(y >= 0 && x < 0) {
            angle = 180 - found;
         }

         if(y < 0 && x < 0) {
            angle += 180;
         }

         if(y < 0 && x >= 0) {
            return 360 - angle;
         }

         return angle;
      } else if(y > 0) {
         return 90;
      } else {
         return 270;
      }
   }

   /**
    * Turns the time left until startTime + duration, in milliseconds, into text from the largest
    * nonzero unit and the one below it, digits joined with no separator; no time left gives an
    * empty string.
    */
   public static String formatRemaining(long startTime, int duration) {
      String s = "";
      long remaining = (startTime + duration - System.currentTimeMillis()) / 1000L;
      if(remaining <= 0L) {
         return "";
      } else {
         long days = 0L;
         long hours = 0L;
         long minutes = remaining / 60L;
         long seconds = remaining;
         // Only the units printed for each range are computed; 3725 seconds sets hours to 1 and
         // minutes to 2.
         if(remaining >= 86400L) {
            days = remaining / 86400L;
            hours = remaining % 86400L / 3600L;
         } else if(remaining >= 3600L) {
            hours = remaining / 3600L;
            minutes = remaining % 3600L / 60L;
         } else if(remaining >= 60L) {
            minutes = remaining / 60L;
            seconds = remaining % 60L;
         } else {
            seconds = remaining;
         }

         if(days > 0L) {
            if(days < 10L) {
               if(days >= 10L) {
                  return s;
               }

               if(hours < 1L) {
                  s = days + "";
               } else if(hours < 10L) {
                  s = days + "" + hours + "";
               } else {
                  s = days + "" + hours + "";
               }
            } else if(hours < 1L) {
               s = days + "";
            } else if(hours < 10L) {
               s = days + "" + hours + "";
            } else {
               s = days + "" + hours + "";
            }
         } else if(hours > 0L) {
            if(hours < 10L) {
               if(hours >= 10L) {
                  return s;
               }

               if(minutes < 1L) {
                  s = hours + "";
               } else if(minutes < 10L) {
                  s = hours + "" + minutes + "";
               } else {
                  s = hours + "" + minutes + "";
               }
            } else if(minutes < 1L) {
               s = hours + "";
            } else if(minutes < 10L) {
               s = hours + "" + minutes + "";
            } else {
               s = hours + "" + minutes + "";
            }
         } else if(minutes > 0L) {
            if(minutes < 10L) {
               if(minutes >= 10L) {
                  return s;
               }

               if(seconds >= 10L) {
                  s = minutes + "" + seconds + "";
               } else {
                  if(seconds >= 10L) {
                     return s;
                  }

                  s = minutes + "" + seconds + "";
               }
            } else if(seconds >= 10L) {
               s = minutes + "" + seconds + "";
            } else {
               if(seconds >= 10L) {
                  return s;
               }

               s = minutes + "" + seconds + "";
            }
         } else if(seconds < 10L) {
            s = "0" + seconds + "";
         } else {
            s = seconds + "";
         }

         return s;
      }
   }

   public static int absolute(int n) {
      // Integer.MIN_VALUE has no positive counterpart, so negating it yields itself.
      return n > 0?n:-n;
   }

   /**
    * Sine scaled by 1024: sin(150) reads sinTable[30] = 512 and sin(210) returns -512.
    */
   public static final int sin(int angle) {
      angle = normalizeAngle(angle);
      return angle >= 0 && angle < 90?sinTable[angle]:(angle >= 90 && angle < 180?sinTable[180 - angle]:(angle >= 180 && angle < 270?-sinTable[angle - 180]:-sinTable[360 - angle]));
   }

   /**
    * scaleCos(60, 100) is 512 * 100 >> 10 = 50; the shift rounds negative products toward negative
    * infinity.
    */
   public static int scaleCos(int angle, int length) {
      return cos(normalizeAngle(angle)) * length >> 10;
   }

   /**
    * cos(i) equals sin(90 - i), so cosTable is sinTable reversed; tan is sin scaled by 1024 over
    * cos, and the entry where cos is 0 is set to Integer.MAX_VALUE instead of dividing.
    */
   public static void initTables() {
      cosTable = new short[91];
      tanTable = new int[91];

      for(int i = 0; i <= 90; ++i) {
         cosTable[i] = sinTable[90 - i];
         if(cosTable[i] == 0) {
            tanTable[i] = 2147483647;
         } else {
            tanTable[i] = (sinTable[i] << 10) / cosTable[i];
         }
      }

   }

   public static int nextRandom(int n) {
      return random.nextInt(n);
   }

   public static final int cos(int angle) {
      angle = normalizeAngle(angle);
      return angle >= 0 && angle < 90?cosTable[angle]:(angle >= 90 && angle < 180?-cosTable[180 - angle]:(angle >= 180 && angle < 270?-cosTable[angle - 180]:cosTable[360 - angle]));
   }

   public static void resetOrigin(ScaledGraphics g) {
      g.translate(-g.getOffsetX(), -g.getOffsetY());
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   /**
    * min is inclusive and max exclusive; max must exceed min, since Random.nextInt rejects a bound
    * that is not positive.
    */
   public static int randomRange(int min, int max) {
      return min + random.nextInt(max - min);
   }

   /**
    * Integer distance by Newton's square-root iteration g / 2 + n / (2g). From (0,0) to (3,4): n =
    * 25, guesses 13, 6, 5, stopping once two guesses differ by at most 1.
    */
   public static int distance(int x1, int y1, int x2, int y2) {
      int distSq = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
      // Equal points return here, which keeps the first guess from being 0 and the division below
      // from failing.
      if(distSq <= 0) {
         return 0;
      } else {
         int guess1 = (distSq + 1) / 2;

         int guess2;
         do {
            guess2 = guess1;
            guess1 = guess1 / 2 + distSq / (guess1 << 1);
         } while(Math.abs(guess2 - guess1) > 1);

         return guess1;
      }
   }

   /**
    * Callers start with arraySize 0. Each recursion level is one field deeper, the deepest call
    * allocates the array once the count is known, and each level stores its leading piece on the
    * way back: "a,b,c" gives {a, b, c}, and a trailing separator adds a final empty string.
    */
   public static String[] splitString(String str, String separator, int arraySize) {
      int pos;
      String[] parts;
      if((pos = str.indexOf(separator)) >= 0) {
         parts = splitString(str.substring(pos + separator.length()), separator, arraySize + 1);
      } else {
         parts = new String[arraySize + 1];
         pos = str.length();
      }

      parts[arraySize] = str.substring(0, pos);
      return parts;
   }

   /**
    * Works like scaleCos with sine: sine times x, then divided by 1024 through the shift.
    */
   public static int scaleSin(int angle, int x) {
      return sin(normalizeAngle(angle)) * x >> 10;
   }
}
