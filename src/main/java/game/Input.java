/*
 * Mutable input record with pressed and released flags and a value that starts at -1.
 */
package game;

public final class Input {
    public boolean pressed;
    public boolean released;
    public int value = -1;
}
