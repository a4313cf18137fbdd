/*
 * A skill pairs a SkillInfo template with a level and renders the template name with the level put
 * in place of "#". getName writes the level as a decimal in hundredths when the format is 9.
 * getLabel, for listed kinds, also appends a range that ends at the level and is 50, 10, 5 or 3
 * wide depending on the kind. Other kinds fall back to the same rules as getName.
 */
package app.strings;

public final class Skill
{
  public int level;
  public SkillInfo info;
  public byte tier;

  static
  {
    new SyncVector();
  }

  public Skill()
  {
  }

  public Skill(int infoIndex, int level)
  {
    this.level = level;
    // infoIndex must be a valid index into the loaded skill info table.
    this.info = GameState.skillInfos[infoIndex];
  }

  public final String getName()
  {
    if (this.info.format == 9)
    {
      String formatted = formatLevel(this.level);
      return Utils.replaceAll(this.info.name, "#", formatted);
    }
    return Utils.replaceAll(this.info.name, "#", String.valueOf(this.level));
  }

  // Formats a value stored in hundredths as a decimal without trailing zeros
  private static String formatLevel(int value)
  {
    // Examples: 300 gives "3", 250 gives "2.5" and 205 gives "2.05".
    if (value % 100 == 0)
      return String.valueOf(value / 100);
    if (value % 10 == 0)
      return value / 100 + "." + value % 100 / 10;
    return value / 100 + "." + value % 100 / 10 + value % 10;
  }

  public final String getLabel()
  {
    if ((this.info.kind == 0) || (this.info.kind == 1) || (this.info.kind == 21) || (this.info.kind == 22) || (this.info.kind == 23) || (this.info.kind == 24) || (this.info.kind == 25) || (this.info.kind == 26))
    {
      // A range 50 wide ending at the level: level 120 gives "(71-120)".
      int i = this.level - 50 + 1;
      return Utils.replaceAll(this.info.name, "#", String.valueOf(this.level)) + " (" + i + "-" + this.level + ")";
    }
    if ((this.info.kind == 6) || (this.info.kind == 7) || (this.info.kind == 8) || (this.info.kind == 9) || (this.info.kind == 19))
    {
      // A range 10 wide: level 30 gives "(21-30)".
      int i = this.level - 10 + 1;
      return Utils.replaceAll(this.info.name, "#", String.valueOf(this.level)) + " (" + i + "-" + this.level + ")";
    }
    if ((this.info.kind == 2) || (this.info.kind == 3) || (this.info.kind == 4) || (this.info.kind == 5) || (this.info.kind == 10) || (this.info.kind == 11) || (this.info.kind == 12) || (this.info.kind == 13) || (this.info.kind == 14) || (this.info.kind == 15) || (this.info.kind == 17) || (this.info.kind == 18) || (this.info.kind == 20))
    {
      // A range 5 wide: level 12 gives "(8-12)".
      int i = this.level - 5 + 1;
      return Utils.replaceAll(this.info.name, "#", String.valueOf(this.level)) + " (" + i + "-" + this.level + ")";
    }
    if (this.info.kind == 16)
    {
      // Kind 16 gets a range 3 wide: level 10 gives "(8-10)".
      int i = this.level - 3 + 1;
      return Utils.replaceAll(this.info.name, "#", String.valueOf(this.level)) + " (" + i + "-" + this.level + ")";
    }
    if (this.info.format == 9)
    {
      String formatted = formatLevel(this.level);
      return Utils.replaceAll(this.info.name, "#", formatted);
    }
    return Utils.replaceAll(this.info.name, "#", String.valueOf(this.level));
  }
}
