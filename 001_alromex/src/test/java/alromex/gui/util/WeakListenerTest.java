/*
 * Checks the weak listener support. WeakListenerList holds listeners by type without keeping them
 * alive. A WeakListener forwards events while its target lives and leaves the source once the
 * target is collected. The collect helper requests garbage collection until a given object is
 * gone.
 */
package alromex.gui.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class WeakListenerTest {

  private static void collect(WeakReference<?> ref) throws InterruptedException {
    // System.gc is only a request, so it is repeated up to 50 times with 20 ms pauses, about one
    // second in all, before the test fails.
    for(int ct=0; ct<50 && ref.get()!=null; ct++) {
      System.gc();
      Thread.sleep(20);
    }
    assertNull(ref.get(),"not collected");
  }

  static class Counter implements SettingChangeListener {
    final List<SettingChangeEvent> events=new ArrayList<>();

    @Override
    public void settingChanged(SettingChangeEvent e) {
      events.add(e);
    }
  }

  @Test
  void listenerListDropsCollectedListeners() throws InterruptedException {
    WeakListenerList list=new WeakListenerList();
    Counter kept=new Counter();
    Counter dropped=new Counter();
    list.add(SettingChangeListener.class,kept);
    list.add(SettingChangeListener.class,dropped);
    // The null listener is ignored, so the count stays at 2. Counts are kept separately for each
    // listener type.
    list.add(SettingChangeListener.class,null);
    assertEquals(2,list.getListenerCount(SettingChangeListener.class));
    assertEquals(0,list.getListenerCount(PropertyChangeListener.class));

    SettingChangeEvent e=new SettingChangeEvent(this);
    // callProxy gives an object of the listener type whose calls reach each live listener.
    list.callProxy(SettingChangeListener.class).settingChanged(e);
    assertEquals(List.of(e),dropped.events);

    WeakReference<Counter> ref=new WeakReference<>(dropped);
    // The list holds this listener only weakly, so dropping the last strong reference lets collect
    // clear it.
    dropped=null;
    collect(ref);
    // The collected listener is left out before any purge.
    assertArrayEquals(new SettingChangeListener[] {kept},list.getListeners(SettingChangeListener.class));
    list.callProxy(SettingChangeListener.class).settingChanged(e);
    // The proxy reached only the kept listener, which now holds both events.
    assertEquals(2,kept.events.size());
    // Counting purges the cleared reference.
    list.getListenerCount(SettingChangeListener.class);
    assertEquals(1,list.getListenerCount());
    list.remove(SettingChangeListener.class,kept);
    assertEquals(0,list.getListenerCount());
  }

  static class Target {
    int calls;
  }

  /** Forwards property changes of a component to a target it does not keep alive. */
  static class Forward extends WeakListener<Target> implements PropertyChangeListener {
    Forward(Target t, JPanel source) {
      super(t,PropertyChangeListener.class,source);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      Target t=getTarget();
      if(t!=null) t.calls++;
    }
  }

  @Test
  void weakListenerDeregistersOnceTargetIsCollected() throws InterruptedException {
    JPanel source=new JPanel();
    // The panel may already carry property listeners of its own, so the count is checked relative
    // to them.
    int before=source.getPropertyChangeListeners().length;
    Target target=new Target();
    // The Forward object is not kept here. Only the source's listener list holds it, and it holds
    // the target only weakly.
    new Forward(target,source);
    assertEquals(before+1,source.getPropertyChangeListeners().length);
    source.putClientProperty("p",1);
    assertEquals(1,target.calls);

    WeakReference<Target> ref=new WeakReference<>(target);
    target=null;
    collect(ref);
    source.putClientProperty("p",2);
    // The first event after the target is gone makes the listener remove itself from the source.
    assertEquals(before,source.getPropertyChangeListeners().length);
  }
}
