package alromex.gui.util;

import net.alromex.sgf.SettingStorage;

/**
 * One entry of a SettingGroup: a set of settings with an id, saved to and loaded from a
 * SettingStorage
 */
public abstract class SavedSettings implements Cloneable {
  private String id;

  protected SavedSettings(String id) {
    this.id=id;
  }

  /**
   * A new entry for position index of a group, made from this one
   */
  public abstract SavedSettings createInitial(int index);

  public String getId() {
    return id;
  }

  /**
   * Save the id; subclasses add their own values
   */
  public void saveOptions(SettingStorage prop) {
    prop.setString("id",id);
  }

  /**
   * Load the id; an id not stored keeps the current one
   */
  public void loadOptions(SettingStorage prop) {
    id=prop.getString("id",id);
  }

  /**
   * A field by field copy; subclasses holding mutable values copy them too
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
