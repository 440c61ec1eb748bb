/*
 * Wraps a listener target in a weak reference and registers itself on a source object by
 * reflection, calling the source's add method for the listener interface and its remove method
 * once the target has been collected. Subclasses fetch the target through getTarget, which returns
 * null after collection.
 */
package alromex.gui.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import net.alromex.sgf.SGFUtil;

/**
 * A listener holding only a weak reference to its target, deregistering itself once the target is gone
 */
abstract public class WeakListener<Target> {
  private final WeakReference<Target> listenerRef;

  private final Object src;    //the object we listen to
  private final Class<?> listenerClass; //the class of the listener
  protected final String className;

  /**
   * The simple name has no dot, so lastIndexOf gives -1 and the whole name is kept:
   * "SettingChangeListener" yields addSettingChangeListener.
   */
  private String getBaseName() {
    return className.substring(className.lastIndexOf('.')+1);
  }

  public WeakListener(Target t,Class<?> listener, Object source) {
    listenerRef=new WeakReference<>(t);
    src=source;
    listenerClass=listener;
    className=listener.getSimpleName();
    // A non-interface type throws, but a failed reflective registration is only logged, leaving
    // this object unregistered.
    if(listener.isInterface() && className!=null) {
      try {
        Method method=src.getClass().getMethod("add"+getBaseName(),listenerClass);
        method.invoke(src,this);
      } catch(Exception e) {
        SGFUtil.printLog("weakListener failed to register",e);
      }
    } else {
      throw new RuntimeException("Listener must be interface");
    }
  }

  protected Target getTarget() {
    Target l=listenerRef.get();
    // A null target means it was collected, so this deregisters from the source; callers must
    // still handle the null.
    if(l==null) {
      removeListener();
    }
    return l;
  }

  protected void removeListener() {
    try {
      Method method=src.getClass().getMethod("remove"+getBaseName(),listenerClass);
      method.invoke(src,this);
    } catch(Exception e) {
      SGFUtil.printLog("weakListener failed to deregister",e);
    }
  }
}
