package game;

import java.util.Hashtable;

/**
 * Hashtable with synchronized clear and remove, plus String-keyed setEntry and getEntry that
 * return what put and get return. As with Hashtable, a null key or value makes setEntry throw.
 */
public final class SyncMap extends Hashtable
{
  static
  {
    new SyncList();
  }

  @Override
  public final synchronized void clear()
  {
    super.clear();
  }

  public final synchronized Object setEntry(String paramString, Object paramObject)
  {
    return super.put(paramString, paramObject);
  }

  @Override
  public final synchronized Object remove(Object paramObject)
  {
    return super.remove(paramObject);
  }

  public final synchronized Object getEntry(String paramString)
  {
    return super.get(paramString);
  }
}
