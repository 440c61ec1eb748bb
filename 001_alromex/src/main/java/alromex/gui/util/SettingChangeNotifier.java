package alromex.gui.util;

import javax.swing.SwingUtilities;

/**
 * An object that can notify on a setting change
 */
public class SettingChangeNotifier extends SettingChangeSource {

  private transient volatile boolean updateOngoing=false;
  private transient WeakListenerList listenerList;

  /**
   * A copy starts with no listeners and no notification pending; it shares none with the original
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    SettingChangeNotifier n=(SettingChangeNotifier)super.clone();
    n.listenerList=null;
    n.updateOngoing=false;
    return n;
  }

  @Override
  public synchronized void addSettingChangeListener(SettingChangeListener listener) {
    if(listenerList==null) listenerList=new WeakListenerList();
    listenerList.add(SettingChangeListener.class,listener);
  }

  @Override
  public synchronized void removeSettingChangeListener(SettingChangeListener listener) {
    if(listenerList==null) return;
    listenerList.remove(SettingChangeListener.class,listener);
  }

  /**
   * Notify the listeners that a setting has changed
   */
  @Override
  public void fireSettingChange(SettingChangeEvent e) {
    // While a dispatch is queued, further events are dropped. Only the first event of a burst
    // reaches the listeners.
    if(updateOngoing) return; //already updating
    // The list is captured now, so a null or empty list sends nothing.
    final WeakListenerList list=listenerList;
    if(list==null || list.getListenerCount()==0) return;
    updateOngoing=true;
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The flag is cleared before dispatch, so a change fired by a listener queues a new
        // notification.
        updateOngoing=false;
        list.callProxy(SettingChangeListener.class).settingChanged(e);
      }
    });
  }

}
