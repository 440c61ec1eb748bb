package alromex.gui.util;

import java.util.ArrayList;

import net.alromex.sgf.SettingStorage;

/** A class which contains a list of settings, a minimum number of fixed ones
 * followed by custom ones.
 */
public class SettingGroup extends SettingChangeNotifier implements Cloneable {
  private ArrayList <SavedSettings> set;
  int minimumCount=0;
  private String defaultId;

  public void copyFrom(SettingGroup sg) {
    // Deep copy: each setting is cloned. minimumCount and defaultId are not touched here.
    this.set=new ArrayList<SavedSettings>(sg.set.size());
    for(int ct=0; ct<sg.set.size(); ct++) {
      set.add(ct,(SavedSettings)sg.set.get(ct).clone());
    }
  }

  @Override
  public Object clone() {
    SettingGroup v;
    try {
      // The clone starts with no listeners (SettingChangeNotifier.clone).
      v=(SettingGroup)super.clone();
    } catch(CloneNotSupportedException e) {
      return null;
    }
    v.copyFrom(this);
    return v;
  }

  protected SavedSettings createInitial(int ct) {
    // New entries derive from setting 0, so it must exist. With minCount>0 and an empty initial
    // array, construction fails with an index error.
    return getSetting(0).createInitial(ct);
  }

  /** Create the group with minCount settings, taken from initial where available and created otherwise
   */
  public SettingGroup(int minCount, SavedSettings[] initial) {
    minimumCount=minCount;
    set=new ArrayList<>(Math.max(minimumCount,initial.length));
    for(int ct=0; ct<minimumCount; ct++) {
      SavedSettings ss=null;
      // Initial entries beyond minCount are ignored.
      if(ct<initial.length) ss=initial[ct];
      else ss=createInitial(ct);
      if(ct>=set.size()) set.add(ct,ss);
      else set.set(ct,ss);
    }
  }

  /** Save the settings to the options
   */
  public void saveOptions(SettingStorage prop) {
    // The whole storage is cleared first, so stale entries from a larger group do not survive.
    prop.removeAll("");
    prop.setInteger("count",getSettingCount());
    prop.setInteger("fixed",minimumCount);
    prop.setString("default",getDefaultId());
    for(int ct=0; ct<getSettingCount(); ct++) {
      // Storage keys are 1-based: setting 0 goes under "1".
      getSetting(ct).saveOptions(prop.getSubStorage(Integer.toString(ct+1)));
    }
  }

  /** Load and instantiate settings.
   */
  public void loadOptions(SettingStorage prop) {
    int cnt=prop.getInteger("count",0);
    //load the size of the fixed group
    int fCount=prop.getInteger("fixed",cnt);
    int readFixed=Math.min(fCount,minimumCount);
    int readCustom=cnt-readFixed;
    // Example: count=5, fixed=3, minimumCount=4 gives readFixed=3, readCustom=2, total=6. Keys
    // "1".."3" load settings 0-2, setting 3 stays initial, and keys "4","5" load settings 4 and 5.
    int total=minimumCount+readCustom;
    //The fixed ones. Read the ones we have saved, and set the ones which are not stored to init
    for(int ct=0; ct<readFixed; ct++) {
      if(ct>=getSettingCount()) addSetting(ct,createInitial(ct));
      getSetting(ct).loadOptions(prop.getSubStorage(Integer.toString(ct+1)));
    }
    for(int ct=readFixed; ct<minimumCount; ct++) {
      if(ct>=getSettingCount()) addSetting(ct,createInitial(ct));
    }
    //Read all the rest. Also populate if needed
    for(int ct=minimumCount; ct<total; ct++) {
      boolean load=true;
      if(ct>=getSettingCount()) {
        SavedSettings ss=createInitial(ct);
        // If createInitial returns null, nothing is added and nothing is loaded for that index.
        if(ss!=null) addSetting(ct,ss);
        else load=false;
      }
      if(load) getSetting(ct).loadOptions(prop.getSubStorage(Integer.toString(ct-minimumCount+readFixed+1)));
    }
    //remove remaining ones
    while(getSettingCount()>total) {
      removeSetting(getSettingCount()-1);
    }
    // An unstored default keeps the current id.
    setDefaultId(prop.getString("default",getDefaultId()));
  }

  public int getSettingCount() {
    return set.size();
  }

  public SavedSettings getSetting(int index) {
    return set.get(index);
  }

  public void setSetting(int index, SavedSettings setting) {
    set.set(index,setting);
  }

  public void addSetting(int index, SavedSettings setting) {
    if(index==set.size()) set.add(setting);
    else set.add(index,setting);
  }

  public void removeSetting(int index) {
    set.remove(index);
  }

  public int getById(String id) {
    for(int ct=0; ct<getSettingCount(); ct++) {
      // Every setting must have a non-null id. The first match wins.
      if(getSetting(ct).getId().equals(id)) return ct;
    }
    return -1;
  }

  public SavedSettings getSettingById(String id) {
    int inx=getById(id);
    // Unknown ids fall back to setting 0. This throws if the group is empty.
    if(inx<0) inx=0;
    return getSetting(inx);
  }

  public String getDefaultId() {
    return defaultId;
  }

  public void setDefaultId(String def) {
    this.defaultId=def;
  }
}
