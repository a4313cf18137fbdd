/*
 * Holds an ability's name template, its group number and its display mode.
 */
package unnamed;

public final class AbilityDef {
    public String name;
    public int group;
    public int displayMode;

    static {
        new ObjectList();
    }
}
