package alromex.gui.util;

/**
 * An object whose settings can change, with listeners to notify on a change
 */
public abstract class SettingChangeSource {

  public SettingChangeSource() {
  }

  public abstract void addSettingChangeListener(SettingChangeListener listener);

  public abstract void removeSettingChangeListener(SettingChangeListener listener);

  /**
   * Notify the listeners with the given event
   */
  public abstract void fireSettingChange(SettingChangeEvent e);

  /**
   * Notify the listeners that a setting of this object has changed
   */
  public void fireSettingChange() {
    fireSettingChange(new SettingChangeEvent(this));
  }
}
