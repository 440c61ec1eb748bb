/*
 * Keeps event listeners, each tagged with the interface class it was added under, through weak
 * references, so a listener unreachable elsewhere can be collected without being removed. Every
 * change replaces the whole array through modifyList, which also drops cleared references; readers
 * take one snapshot of the volatile field and use it without locking. callProxy returns an object
 * of a listener interface whose calls go to every live listener registered under exactly that
 * type.
 */
package net.alromex.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;

public class WeakListenerList {
    /**
     * Lookups compare this registration class by identity, not the listener's runtime class.
     */
    protected static class ListenerReference extends WeakReference<Object> {
        final Class<?> type;

        ListenerReference(Class<?> t, Object obj) {
            super(obj);
            type = t;
        }
    }

    private static final ListenerReference[] NULL_ARRAY = new ListenerReference[0];
    /**
     * Never null and never edited after it is published, so a reader holding an old snapshot sees
     * a consistent list.
     */
    protected transient volatile ListenerReference[] listenerList = NULL_ARRAY;

    /**
     * Walking from the end puts the newest listeners first. n also counts matching entries already
     * cleared, and a referent can be collected between counting and collecting, so j may end below
     * n.
     */
    public <T extends EventListener> T[] getListeners(Class<T> t) {
        ListenerReference[] lList = listenerList;
        int n = getListenerCount(lList, t);
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(t, n);
        int j = 0;
        for (int i = lList.length - 1; i >= 0; i--) {
            // Types are compared by identity, so a listener added under a subinterface is not
            // returned for its superinterface.
            // Listeners already collected are left out, and the array is cut to the ones found.
            T l = (T) lList[i].get();
            if (lList[i].type == t && l != null) {
                result[j++] = l;
            }
        }
        return j == n ? result : Arrays.copyOf(result, j);
    }

    public int getListenerCount() {
        // Includes entries whose listener has been collected but not yet pruned.
        return listenerList.length;
    }

    public int getListenerCount(Class<?> t) {
        return getListenerCount(listenerList, t);
    }

    private int getListenerCount(ListenerReference[] list, Class<?> t) {
        boolean cleanup = false;
        int count = 0;
        for (ListenerReference ref : list) {
            boolean gone = (ref.get() == null);
            cleanup |= gone;
            if (t == ref.type) {
                count++;
            }
        }
        // The rebuild works on the current field, while count came from the given array and still
        // includes cleared matches.
        if (cleanup) {
            cleanup();
        }
        return count;
    }

    public <T extends EventListener> void add(Class<T> t, T l) {
        if (l == null) {
            return;
        }
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        // modifyList is synchronized, so concurrent adds are serialized there; adding the same
        // listener twice stores it twice.
        modifyList(new ListenerReference(t, l), -1);
    }

    public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
        if (l == null) {
            return;
        }
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        /*
           Search for listener from the end of the list.
           And remove the first found entry.
           */
        for (int i = listenerList.length - 1; i >= 0; i--) {
            // Both type and object identity must match, so a listener added under two types is
            // removed under one only.
            if (listenerList[i].type == t && listenerList[i].get() == l) {
                modifyList(null, i);
                break;
            }
        }
    }

    /**
     * Copies live references except the one at removeInx, then appends newReference, so new
     * listeners go last; null with -1 only prunes cleared entries.
     */
    private synchronized void modifyList(ListenerReference newReference, int removeInx) {
        ArrayList<ListenerReference> res = new ArrayList<>(listenerList.length + 1);
        for (int ct = 0; ct < listenerList.length; ct++) {
            if (ct != removeInx) {
                ListenerReference ref = listenerList[ct];
                if (ref.get() != null) {
                    res.add(ref);
                }
            }
        }
        if (newReference!=null) res.add(newReference);
        listenerList = res.isEmpty()?NULL_ARRAY:res.toArray(new ListenerReference[res.size()]);
    }

    private void cleanup() {
        modifyList(null, -1);
    }

    @Override
    public String toString() {
        ListenerReference[] lList = listenerList;
        StringBuilder s = new StringBuilder("[WeakListenerList: ");
        s.append(lList.length);
        s.append(" listeners: ");
        for (ListenerReference ref : lList) {
            s.append(" type ");
            s.append(ref.type.getName());
            s.append(" listener ");
            Object v = ref.get();
            if (v != null) {
                s.append(v.toString());
            }
        }
        s.append("]");
        return s.toString();
    }

    public <T> T callProxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object iproxy, Method method, Object[] args) throws Throwable {
                        // Listeners run in the order added; if one throws, its cause is rethrown
                        // and later listeners are skipped.
                        ListenerReference[] lList = listenerList;
                        for (ListenerReference ref : lList) {
                            if (ref.type == type) {
                                T listener = (T) ref.get();
                                if (listener != null) {
                                    try {
                                        method.invoke(listener, args);
                                    } catch (InvocationTargetException e) {
                                        throw e.getCause();
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }
        );
    }
}
