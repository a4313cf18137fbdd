/*
 * Provides integer trigonometry in whole degrees, with sine, cosine and tangent values scaled by
 * 1024. sinTable holds one quadrant, initTables derives the cosine and tangent tables from it, and
 * that call must come before cos, scaledCos or atan2Degrees. sin and cos fold any angle into 0..90
 * through quadrant symmetry, and atan2Degrees searches the tangent table. The class also holds a
 * shared Random, a remaining-time formatter, an integer distance, a recursive string splitter and
 * a graphics reset helper.
 */
package app.strings;

import java.util.Random;

public final class TrigMath {
    private static Random random;
    private static short[] sinTable = new short[]{};
    private static short[] cosTable;
    private static int[] tanTable;

    static {
        TrigMath.random = new Random();
        new SyncVector();
    }

    /**
     * Wraps only once in each direction, so the result is in 0..359 only for inputs from -360 to
     * 719.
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

    public static final int atan2Degrees(int dx, int dy) {
        if(dx != 0) {
            // The slope |dy/dx| is scaled by 1024 to match tanTable. The first index whose tangent
            // is at least that slope gives the first-quadrant angle, which is then mapped into the
            // quadrant of (dx, dy). For example, dx=-1, dy=1 gives a ratio of 1024, which maps to
            // 180-45 = 135 if that search stops at 45.
            int ratio = Math.abs((dy << 10) / dx);
            int result = 0;
            int index = 0;

            while(true) {
                if(index <= 90) {
                    if(TrigMath.tanTable[index] < ratio) {
                        ++index;
                        continue;
                    }

                    result = index;
                }

                if(dy >= 0 && dx < 0) {
                    result = 180 - result;
                }

                if(dy < 0 && dx < 0) {
                    result += 180;
                }

                if(dy < 0 && dx >= 0) {
                    result = 360 - result;
                }

                return result;
            }
        } else {
            // A vertical line gives 90 when dy is positive, and 270 when dy is zero or negative.
            return dy > 0?90:270;
        }
    }

    public static String formatRemaining(long expiryTime, int serverTimeOffset) {
        // Seconds left are truncated toward zero, and a time that has already passed gives an
        // empty string.
        long diffSeconds = (expiryTime + serverTimeOffset - System.currentTimeMillis()) / 1000L;
        if(diffSeconds <= 0L) {
            return "";
        }

        String result = "";
        long days = 0L;
        long hours = 0L;
        // minutes starts as total minutes and is overwritten only in the hour and minute branches.
        long minutes = diffSeconds / 60L;
        long seconds = diffSeconds;
        // Only the two largest units are kept. For example, 3725 seconds gives hours 1 and minutes
        // 2.
        if(diffSeconds >= 86400L) {
            days = diffSeconds / 86400L;
            hours = diffSeconds % 86400L / 3600L;
        } else if(diffSeconds >= 3600L) {
            hours = diffSeconds / 3600L;
            minutes = diffSeconds % 3600L / 60L;
        } else if(diffSeconds >= 60L) {
            minutes = diffSeconds / 60L;
            seconds = diffSeconds % 60L;
        } else {
            seconds = diffSeconds;
        }

        if(days > 0L) {
            if(days < 10L) {
                if(days >= 10L) {
                    return result;
                }

                result = hours < 1L?days + "":(hours < 10L?days + "" + hours + "":days + "" + hours + "");
            } else {
                result = hours < 1L?days + "":(hours < 10L?days + "" + hours + "":days + "" + hours + "");
            }
        } else if(hours > 0L) {
            if(hours < 10L) {
                if(hours >= 10L) {
                    return result;
                }

                result = minutes < 1L?hours + "":(minutes < 10L?hours + "" + minutes + "":hours + "" + minutes + "");
            } else {
                result = minutes < 1L?hours + "":(minutes < 10L?hours + "" + minutes + "":hours + "" + minutes + "");
            }
        } else if(minutes > 0L) {
            if(minutes >= 10L) {
                if(seconds >= 10L) {
                    result = minutes + "" + seconds + "";
                } else {
                    if(seconds >= 10L) {
                        return result;
                    }

                    result = minutes + "" + seconds + "";
                }
            } else {
                if(minutes >= 10L) {
                    return result;
                }

                if(seconds >= 10L) {
                    result = minutes + "" + seconds + "";
                } else {
                    if(seconds >= 10L) {
                        return result;
                    }

                    result = minutes + "" + seconds + "";
                }
            }
        } else {
            // Under a minute, seconds are zero-padded to two digits, so 7 becomes "07".
            result = seconds < 10L?"0" + seconds + "":seconds + "";
        }

        return result;
    }

    public static int abs(int value) {
        // Zero and negatives are negated, and Integer.MIN_VALUE stays negative because negation
        // overflows.
        return value > 0 ? value : -value;
    }

    public static final int sin(int angle) {
        angle = TrigMath.normalizeAngle(angle);
        // For example, 100 reads sinTable[80], and 200 returns -sinTable[20]; indices reach 90, so
        // the table needs 91 entries.
        if(angle >= 0 && angle < 90) {
            return TrigMath.sinTable[angle];
        } else if(angle >= 90 && angle < 180) {
            return TrigMath.sinTable[180 - angle];
        } else if(angle >= 180 && angle < 270) {
            return -TrigMath.sinTable[angle - 180];
        } else {
            return -TrigMath.sinTable[360 - angle];
        }
    }

    public static int scaledCos(int angle, int length) {
        // Shifting right by 10 undoes the 1024 scale. If cos returns 512, a length of 100 gives
        // 51200 >> 10 = 50.
        return (length * TrigMath.cos(TrigMath.normalizeAngle(angle))) >> 10;
    }

    public static void initTables() {
        TrigMath.cosTable = new short[91];
        TrigMath.tanTable = new int[91];

        int index;
        for(index = 0; index <= 90; ++index) {
            // cos(i) = sin(90-i), so this reads sinTable indices 0..90.
            TrigMath.cosTable[index] = TrigMath.sinTable[90 - index];
        }

        for(index = 0; index <= 90; ++index) {
            if(TrigMath.cosTable[index] == 0) {
                // A zero cosine gets the maximum int instead of being divided by.
                TrigMath.tanTable[index] = Integer.MAX_VALUE;
            } else {
                TrigMath.tanTable[index] = (TrigMath.sinTable[index] << 10) / TrigMath.cosTable[index];
            }
        }
    }

    public static int nextRandom(int bound) {
        // bound must be positive, since Random.nextInt throws otherwise.
        return TrigMath.random.nextInt(bound);
    }

    public static final int cos(int angle) {
        angle = TrigMath.normalizeAngle(angle);
        if(angle >= 0 && angle < 90) {
            return TrigMath.cosTable[angle];
        } else if(angle >= 90 && angle < 180) {
            return -TrigMath.cosTable[180 - angle];
        } else if(angle >= 180 && angle < 270) {
            return -TrigMath.cosTable[angle - 180];
        } else {
            // Both branches yield cosTable[360-angle], which keeps cosine positive in the fourth
            // quadrant.
            return TrigMath.cosTable[360 - angle] < 0?TrigMath.cosTable[360 - angle]:TrigMath.cosTable[360 - angle];
        }
    }

    public static void resetCamera(ScaledGraphics g) {
        // Undoes the current translation so drawing starts at the screen origin, then clips to the
        // full screen.
        g.translateScaled(-g.getOriginX(), -g.getOriginY());
        g.setScaledClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static int nextRandomRange(int min, int max) {
        // Returns a value from min inclusive to max exclusive, so max must exceed min.
        return min + TrigMath.random.nextInt(max - min);
    }

    // Integer distance between two points, using Newton's method for the square root.
    public static int distance(int x1, int y1, int x2, int y2) {
        int squared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        // Equal points return 0 here, because with a squared value of 0 the loop's first estimate
        // would be 0 and cause a division by zero.
        if(squared <= 0) {
            return 0;
        } else {
            int estimate = (squared + 1) / 2;
            int previous;

            do {
                previous = estimate;
                // Each Newton step is x/2 + n/(2x), and the loop stops once a step changes x by at
                // most 1. For example, 25 goes 13, 6, 5 and returns 5.
                estimate = estimate / 2 + squared / (estimate << 1);
            } while(Math.abs(previous - estimate) > 1);

            return estimate;
        }
    }

    public static String[] splitString(String text, String separator, int index) {
        String[] parts;
        int position;
        // Each separator found recurses on the rest with index+1. The deepest call allocates an
        // array sized to the total count, and each level fills its own slot on return, so "a,b"
        // yields {"a","b"} when called with index 0.
        if((position = text.indexOf(separator)) >= 0) {
            parts = TrigMath.splitString(text.substring(position + separator.length()), separator, index + 1);
        } else {
            parts = new String[index + 1];
            position = text.length();
        }

        parts[index] = text.substring(0, position);
        return parts;
    }

    public static int scaledSin(int angle, int length) {
        // Same as scaledCos but with sine.
        return (length * TrigMath.sin(TrigMath.normalizeAngle(angle))) >> 10;
    }
}
