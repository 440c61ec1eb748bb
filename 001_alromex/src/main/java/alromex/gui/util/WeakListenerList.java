package alromex.gui.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;

/**
 * A listener list like javax's EventListenerList, but with weak references so that it does not keep the
 * listener from being destroyed.
 */
public class WeakListenerList {
  private static final ListenerReference[] NULL_ARRAY=new ListenerReference[0];

  /**
   * Copy-on-write: a published array is never changed. Readers take a local copy and iterate it
   * without locking.
   */
  protected transient volatile ListenerReference[] listenerList=NULL_ARRAY;

  /** Class reference for a single listener
   */
  protected static class ListenerReference extends WeakReference<Object> {
    /**
     * Types are compared by identity. A listener added under one interface is not found under a
     * subtype or supertype.
     */
    final Class<?> type;

    ListenerReference(Class<?> listenerType, Object listener) {
      super(listener);
      type=listenerType;
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends EventListener> T[] getListeners(Class<T> t) {
    ListenerReference[] list=listenerList;
    // The count includes entries whose referent is already cleared. Those are left out, and the
    // array is cut to the listeners found.
    int n=getListenerCount(list,t);
    T[] result=(T[])Array.newInstance(t,n);
    int j=0;
    // Walks backwards, so the newest listener comes first.
    for(int i=list.length-1; i>=0; i--) {
      T l=(T)list[i].get();
      if(list[i].type==t && l!=null) {
        result[j++]=l;
      }
    }
    return j==n ? result : Arrays.copyOf(result,j);
  }

  public int getListenerCount() {
    // Raw length: all types, including cleared references not yet purged.
    return listenerList.length;
  }

  public int getListenerCount(Class<?> t) {
    return getListenerCount(listenerList,t);
  }

  private int getListenerCount(ListenerReference[] list, Class<?> t) {
    boolean cleanup=false;
    int count=0;
    for(ListenerReference ref:list) {
      boolean gone=(ref.get()==null);
      // Seeing any cleared reference triggers a purge as a side effect of counting.
      cleanup|=gone;
      if(t==ref.type) count++;
    }
    if(cleanup) {
      cleanup();
    }
    return count;
  }

  public <T extends EventListener> void add(Class<T> t, T l) {
    // A null listener is silently ignored.
    if(l==null) {
      return;
    }
    if(!t.isInstance(l)) {
      throw new IllegalArgumentException("Listener "+
                                             l+" is not of type "+t);
    }
    modifyList(new ListenerReference(t,l),-1);
  }

  public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
    if(l==null) {
      return;
    }
    if(!t.isInstance(l)) {
      throw new IllegalArgumentException("Listener "+
                                             l+" is not of type "+t);
    }

    // Is l on the list?
    for(int i=listenerList.length-1; i>=0; i--) {
      if(listenerList[i].type==t && listenerList[i].get()==l) {
        // remove and modifyList share the lock, so the index still refers to the same array.
        modifyList(null,i);
        break;
      }
    }
  }

  /**
   * Replace current listeners with a new array, weeding out the ones with garbage collected references
   */
  private synchronized void modifyList(ListenerReference newReference, int removeInx) {
    // Every change builds a new array, dropping cleared references along the way.
    ArrayList<ListenerReference> res=new ArrayList<ListenerReference>(listenerList.length+1);
    for(int ct=0; ct<listenerList.length; ct++) {
      if(ct==removeInx) continue;
      ListenerReference ref=listenerList[ct];
      if(ref.get()!=null) res.add(ref);
    }
    if(newReference!=null) res.add(newReference);
    // An empty result reuses the shared empty array.
    listenerList=(res.isEmpty()) ? NULL_ARRAY : res.toArray(new ListenerReference[res.size()]);
  }

  private void cleanup() {
    modifyList(null,-1);
  }

  @Override
  public String toString() {
    ListenerReference[] list=listenerList;
    StringBuilder s=new StringBuilder("[WeakListenerList: ");
    s.append(list.length);
    s.append(" listeners: ");
    for(ListenerReference reference:list) {
      s.append(" type ");
      s.append(reference.type.getName());
      s.append(" listener ");
      Object v=reference.get();
      if(v!=null) s.append(v.toString());
    }
    s.append("]");
    return s.toString();
  }

  @SuppressWarnings("unchecked")
  public <T> T callProxy(final Class<T> type) {
    // Each call to the proxy goes to every live listener of exactly this type, in registration
    // order. It always returns null, so only void methods fit: a primitive return would fail on
    // unboxing. A listener that throws stops delivery to the listeners after it.
    return (T)Proxy.newProxyInstance(getClass().getClassLoader(),
                                         new Class<?>[] {type},
                                         new InvocationHandler() {
      @Override
      public Object invoke(Object iproxy, Method method, Object[] args)
      throws Throwable {
        //Done for concurrency: The value may actually change while we call it.
        ListenerReference[] list=listenerList;
        for(ListenerReference reference:list) {
          if(reference.type==type) {
            T ref=(T)reference.get();
            if(ref!=null) {
              try {
                method.invoke(ref,args);
              } catch(InvocationTargetException e) {
                // the listener's own exception goes to the caller
                throw e.getCause();
              }
            }
          }
        }
        return null;
      }
    });
  }

}
