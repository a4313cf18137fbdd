/*
 * A skill template: a kind code, a name in which "#" stands for the level, and a format code.
 */
package app.strings;

public final class SkillInfo
{
  public int kind;
  public String name;
  public int format;

  static
  {
    new SyncVector();
  }
}
