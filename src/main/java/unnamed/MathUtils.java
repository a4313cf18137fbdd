/*
 * Provides integer trigonometry in whole degrees with results scaled by 1024, plus random numbers,
 * distance, string splitting and countdown formatting. sin reads sinTable directly, while cos and
 * angleOf read cosTable and inverseTanTable, which only initTables fills from sinTable, so
 * initTables must run before those two are used. Every trig result is in 1/1024 units, which
 * sinScaled and cosScaled multiply by a scale and shift back down by 10 bits.
 */
package unnamed;

import java.util.Random;

public final class MathUtils {
   /**
    * Quarter-wave table for 0 to 90 degrees; initTables reads indices 0 to 90, so it needs at
    * least 91 entries.
    */
   private static short[] sinTable = new short[]{};
   private static short[] cosTable;
   private static int[] inverseTanTable;
   private static Random random = new Random();

   static {
      new ObjectList();
   }

   public static final int normalizeAngle(int angle) {
      // Only one correction is applied each way, so only inputs from -360 to 719 land in 0 to 359;
      // 725 comes back as 365.
      if(angle >= 360) {
         angle -= 360;
      }

      if(angle < 0) {
         angle += 360;
      }

      return angle;
   }

   public static final int angleOf(int x, int y) {
      if(x != 0) {
         // Tangent of the angle in 1/1024 units; taking the absolute value reduces the search to
         // the first quadrant.
         int ratio = Math.abs((y << 10) / x);
         int angle = 0;

         // Picks the smallest degree whose tangent reaches the ratio; if none does, the angle
         // stays 0.
         for(int index = 0; index <= 90; ++index) {
            if(inverseTanTable[index] >= ratio) {
               angle = index;
               break;
            }
         }

         // Folds the first-quadrant angle into the right quadrant: for x=-10, y=10 the ratio is
         // 1024, giving about 45, then 180-45 = 135.
         if(y >= 0 && x < 0) {
            angle = 180 - angle;
         }

         if(y < 0 && x < 0) {
            angle += 180;
         }

         if(y < 0 && x >= 0) {
            angle = 360 - angle;
         }

         return angle;
      } else {
         // A vertical vector gives 90 when y is positive and 270 otherwise, including the zero
         // vector.
         return y > 0?90:270;
      }
   }

   public static String formatCountdown(long startTime, int duration) {
      String empty = "";
      long remaining;
      // duration is in milliseconds, and the remainder is truncated to whole seconds; anything
      // already expired gives an empty string.
      if((remaining = (startTime + duration - System.currentTimeMillis()) / 1000L) <= 0L) {
         return "";
      }

      long days = 0L;
      long hours = 0L;
      long minutes = remaining / 60L;
      long seconds = remaining;
      // Only the two largest units are kept: 3725 seconds takes the hours branch with hours 1 and
      // minutes 2, and seconds are ignored.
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

      String result;
      if(days > 0L) {
         if(days >= 10L) {
            result = hours < 1L ? days + "" : hours < 10L ? days + "" + hours + "" : days + "" + hours + "";
         } else {
            if(days >= 10L) {
               return empty;
            }

            result = hours < 1L ? days + "" : hours < 10L ? days + "" + hours + "" : days + "" + hours + "";
         }
      } else if(hours > 0L) {
         if(hours >= 10L) {
            result = minutes < 1L ? hours + "" : minutes < 10L ? hours + "" + minutes + "" : hours + "" + minutes + "";
         } else {
            if(hours >= 10L) {
               return empty;
            }

            result = minutes < 1L ? hours + "" : minutes < 10L ? hours + "" + minutes + "" : hours + "" + minutes + "";
         }
      } else if(minutes > 0L) {
         if(minutes >= 10L) {
            if(seconds >= 10L) {
               result = minutes + "" + seconds + "";
            } else {
               if(seconds >= 10L) {
                  return empty;
               }

               result = minutes + "" + seconds + "";
            }
         } else {
            if(minutes >= 10L) {
               return empty;
            }

            if(seconds >= 10L) {
               result = minutes + "" + seconds + "";
            } else {
               if(seconds >= 10L) {
                  return empty;
               }

               result = minutes + "" + seconds + "";
            }
         }
      } else {
         // Under a minute the seconds are zero-padded to two digits, so 7 becomes "07".
         result = seconds < 10L ? "0" + seconds + "" : seconds + "";
      }

      return result;
   }

   public static int absValue(int value) {
      // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
      return value > 0?value:-value;
   }

   public static final int sin(int angle) {
      int normalized;
      // Mirrors the angle into 0 to 90: 150 reads entry 30, 200 reads entry 20 negated, 300 reads
      // entry 60 negated.
      if((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
         return sinTable[normalized];
      } else if(normalized >= 90 && normalized < 180) {
         return sinTable[180 - normalized];
      } else if(normalized >= 180 && normalized < 270) {
         return -sinTable[normalized - 180];
      } else {
         return -sinTable[360 - normalized];
      }
   }

   public static int cosScaled(int angle, int scale) {
      // Multiplies before shifting to keep precision: if the 60-degree entry is 512, a scale of
      // 100 gives 51200 >> 10 = 50.
      return cos(normalizeAngle(angle)) * scale >> 10;
   }

   public static void initTables() {
      cosTable = new short[91];
      inverseTanTable = new int[91];

      // Cosine is sine read backwards, and tangent is sine over cosine in 1/1024 units; at 90
      // degrees cosine is 0, so the largest int stands in.
      for(int i = 0; i <= 90; ++i) {
         cosTable[i] = sinTable[90 - i];
         if(cosTable[i] == 0) {
            inverseTanTable[i] = Integer.MAX_VALUE;
         } else {
            inverseTanTable[i] = (sinTable[i] << 10) / cosTable[i];
         }
      }

   }

   public static int nextRandom(int bound) {
      // bound must be positive, as Random.nextInt throws otherwise.
      return random.nextInt(bound);
   }

   public static final int cos(int angle) {
      int normalized;
      if((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
         return cosTable[normalized];
      } else if(normalized >= 90 && normalized < 180) {
         return -cosTable[180 - normalized];
      } else if(normalized >= 180 && normalized < 270) {
         return -cosTable[normalized - 180];
      } else {
         return cosTable[360 - normalized];
      }
   }

   public static void recenter(ScaledGraphics graphics) {
      // Undoes any accumulated translation, then clips to the full canvas so later drawing uses
      // screen coordinates.
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   public static int randomInRange(int min, int max) {
      // Result lies in min to max-1, and max must be greater than min.
      return min + random.nextInt(max - min);
   }

   // Integer distance between two points, using Newton's iteration for the square root.
   public static int distanceSquaredRoot(int x1, int y1, int x2, int y2) {
      int distSq = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
      // A sum that wraps negative when the coordinates are large also returns 0.
      if(distSq <= 0) {
         return 0;
      } else {
         int estimate = (distSq + 1) / 2;
         int previous;

         do {
            previous = estimate;
            // Newton step estimate/2 + d/(2*estimate), stopped once it moves by at most 1: for
            // (0,0) and (3,4), d=25 goes 13, 6, 5 and returns 5.
            estimate = estimate / 2 + distSq / (estimate << 1);
         } while(Math.abs(previous - estimate) > 1);

         return estimate;
      }
   }

   public static String[] splitString(String text, String separator, int index) {
      int pos;
      String[] parts;
      if((pos = text.indexOf(separator)) >= 0) {
         // Recurses on the text after the first separator, so the deepest call knows the total
         // count and allocates the array that each level fills on return.
         parts = splitString(text.substring(pos + separator.length()), separator, index + 1);
      } else {
         parts = new String[index + 1];
         pos = text.length();
      }

      // Start with index 0: "a,b,c" with "," gives ["a","b","c"], and "a," gives ["a",""].
      parts[index] = text.substring(0, pos);
      return parts;
   }

   public static int sinScaled(int angle, int scale) {
      // Same scaling as cosScaled, so the result is scale times sine.
      return sin(normalizeAngle(angle)) * scale >> 10;
   }
}
