package alromex.gui.util;

import java.util.EventObject;

/**
 * Tells a SettingChangeListener that settings of the source have changed
 */
public class SettingChangeEvent extends EventObject {
  private static final long serialVersionUID=1L;

  public SettingChangeEvent(Object source) {
    super(source);
  }
}
