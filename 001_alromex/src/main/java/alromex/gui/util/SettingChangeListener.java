package alromex.gui.util;

import java.util.EventListener;

/**
 * A listener notified when settings change
 */
public interface SettingChangeListener extends EventListener {
  void settingChanged(SettingChangeEvent e);
}
