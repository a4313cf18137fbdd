/*
 * Vector whose insert, indexed read, add and three remove methods are overridden as synchronized,
 * each delegating to Vector. Every call locks the list object itself, so a caller holding
 * synchronized(list) shuts these calls out while it iterates.
 */
package game;

import java.util.Vector;

public final class SyncList extends Vector
{
  static
  {
    new SyncList();
  }

  @Override
  public final synchronized void insertElementAt(Object paramObject, int paramInt)
  {
    super.insertElementAt(paramObject, paramInt);
  }

  @Override
  public final synchronized Object elementAt(int paramInt)
  {
    return super.elementAt(paramInt);
  }

  @Override
  public final synchronized void addElement(Object paramObject)
  {
    super.addElement(paramObject);
  }

  @Override
  public final synchronized void removeAllElements()
  {
    super.removeAllElements();
  }

  @Override
  public final synchronized boolean removeElement(Object paramObject)
  {
    return super.removeElement(paramObject);
  }

  @Override
  public final synchronized void removeElementAt(int paramInt)
  {
    super.removeElementAt(paramInt);
  }
}
