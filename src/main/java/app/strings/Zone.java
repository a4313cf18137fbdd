/*
 * Plain holder for a zone's name, messages, icon image, level number, difficulty and its skills.
 */
package app.strings;

public final class Zone {
    public String name;
    public String[] messages;
    public int imageId;
    public int width;
    public int levelNumber;
    public Skill2[] skills;
    public byte difficulty;

    static {
        new Bootstrap();
    }
}
