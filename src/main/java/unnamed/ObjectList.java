package unnamed;

import java.util.Vector;

public final class ObjectList extends Vector {
    static {
        new ObjectList();
    }

    @Override
    public final synchronized Object elementAt(int index) {
        return super.elementAt(index);
    }
    @Override
    public final synchronized void addElement(Object ele) {
        super.addElement(ele);
    }
    @Override
    public final synchronized boolean removeElement(Object ele) {
    	return super.removeElement(ele);
    }
    @Override
    public final synchronized void removeElementAt(int index) {
        super.removeElementAt(index);
    }
    @Override
    public final synchronized void insertElementAt(Object obj, int index) {
        super.insertElementAt(obj, index);
    }
    @Override
    public final synchronized void removeAllElements() {
        super.removeAllElements();
    }
}
