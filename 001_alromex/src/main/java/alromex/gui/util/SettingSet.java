package alromex.gui.util;

import java.util.HashMap;

import alromex.gui.setting.SettingDescription;

/**
 * The descriptions of the settings of a group, shared by all instances of the group
 */
public class SettingSet {
  private final SettingDescription[] descriptions;
  /** Index of each setting by name. Where a name repeats, the first one is found. */
  private final HashMap<String,Integer> index=new HashMap<>();

  public SettingSet(SettingDescription[] desc) {
    descriptions=desc;
    for(int ct=0; ct<desc.length; ct++) {
      index.putIfAbsent(desc[ct].getName(),ct);
    }
  }

  public SettingDescription[] getDescriptions() {
    return descriptions;
  }

  /**
   * The index of the named setting, or -1 if there is none
   */
  public int indexOf(String name) {
    Integer inx=index.get(name);
    return inx!=null ? inx : -1;
  }

  /**
   * A new array with the default value of each setting; separators get null
   */
  public Object[] getDefaultValues() {
    Object[] values=new Object[descriptions.length];
    for(int ct=0; ct<descriptions.length; ct++) {
      values[ct]=descriptions[ct].getDefValue();
    }
    return values;
  }
}
