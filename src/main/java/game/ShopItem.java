/*
 * Plain holder pairing an item name with an integer flags field.
 */
package game;

public final class ShopItem {
    public String name;
    public int flags;
}
