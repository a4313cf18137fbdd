package app.strings;

import java.util.Vector;

public final class SyncVector extends Vector {
    static {
        new SyncVector();
    }

    @Override
    public final synchronized void insertElementAt(Object element, int index) {
        super.insertElementAt(element, index);
    }

    @Override
    public final synchronized Object elementAt(int index) {
        return super.elementAt(index);
    }

    @Override
    public final synchronized void addElement(Object element) {
        super.addElement(element);
    }

    @Override
    public final synchronized void removeAllElements() {
        super.removeAllElements();
    }

    @Override
    public final synchronized boolean removeElement(Object element) {
        return super.removeElement(element);
    }

    @Override
    public final synchronized void removeElementAt(int index) {
        super.removeElementAt(index);
    }
}
