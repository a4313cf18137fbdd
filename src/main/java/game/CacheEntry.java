/*
 * Holds one byte array payload and adds no behavior around it.
 */
package game;

public final class CacheEntry {
    public byte[] data;
}
