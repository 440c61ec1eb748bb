package alromex.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.SettingStorage;

class SettingGroupTest {

  /** A SettingStorage over a flat map; a sub storage prefixes its keys with "name.". */
  static class MapStorage implements SettingStorage {
    final Map<String,String> map;
    final String prefix;

    MapStorage(Map<String,String> map, String prefix) {
      this.map=map;
      this.prefix=prefix;
    }

    public Integer getInteger(String k, Integer def) {
      String v=map.get(prefix+k);
      return v==null ? def : Integer.valueOf(v);
    }
    public int getInteger(String k, int def) { return getInteger(k,(Integer)def); }
    public String getString(String k, String def) { return map.containsKey(prefix+k) ? map.get(prefix+k) : def; }
    public SettingStorage getSubStorage(String k) { return new MapStorage(map,prefix+k+"."); }
    public boolean isBoolean(String k, boolean def) { String v=map.get(prefix+k); return v==null ? def : Boolean.parseBoolean(v); }
    public void removeAll(String k) { map.keySet().removeIf(key -> key.startsWith(prefix+k)); }
    public void setBoolean(String k, boolean v) { map.put(prefix+k,Boolean.toString(v)); }
    public void setInteger(String k, Integer v) { map.put(prefix+k,String.valueOf(v)); }
    public void setInteger(String k, int v) { map.put(prefix+k,Integer.toString(v)); }
    public void setString(String k, String v) { map.put(prefix+k,v); }
  }

  /** An entry with an id and one number. */
  static class Entry extends SavedSettings {
    int size;

    Entry(String id, int size) {
      super(id);
      this.size=size;
    }

    @Override
    public SavedSettings createInitial(int index) { return new Entry("new"+index,0); }

    @Override
    public void saveOptions(SettingStorage prop) {
      super.saveOptions(prop);
      prop.setInteger("size",size);
    }

    @Override
    public void loadOptions(SettingStorage prop) {
      super.loadOptions(prop);
      size=prop.getInteger("size",-1);
    }
  }

  private static List<String> entries(SettingGroup g) {
    List<String> res=new ArrayList<>();
    for(int ct=0; ct<g.getSettingCount(); ct++) {
      Entry e=(Entry)g.getSetting(ct);
      res.add(e.getId()+"="+e.size);
    }
    return res;
  }

  @Test
  void savesAndLoadsEntriesThroughStorage() {
    SettingGroup saved=new SettingGroup(2,new SavedSettings[] {new Entry("a",1),new Entry("b",2)});
    saved.addSetting(2,new Entry("c",3));
    saved.setDefaultId("b");
    MapStorage storage=new MapStorage(new HashMap<>(),"opt.");
    storage.setString("stale","x");
    saved.saveOptions(storage);
    assertEquals(null,storage.getString("stale",null));

    // Same fixed size: everything comes back, extra entries of the target are dropped.
    SettingGroup same=new SettingGroup(2,new SavedSettings[] {new Entry("x",0)});
    same.addSetting(2,new Entry("y",0));
    same.addSetting(3,new Entry("z",0));
    same.loadOptions(storage);
    assertEquals(List.of("a=1","b=2","c=3"),entries(same));
    assertEquals("b",same.getDefaultId());
    assertEquals(1,same.getById("b"));

    // Fewer fixed entries now than stored: the stored fixed one beyond them becomes custom.
    SettingGroup fewer=new SettingGroup(1,new SavedSettings[] {new Entry("x",0)});
    fewer.loadOptions(storage);
    assertEquals(List.of("a=1","b=2","c=3"),entries(fewer));

    // More fixed entries now: the new fixed one stays initial, the custom ones follow it.
    SettingGroup more=new SettingGroup(3,new SavedSettings[] {new Entry("x",0)});
    more.loadOptions(storage);
    assertEquals(List.of("a=1","b=2","new2=0","c=3"),entries(more));

    // A clone holds its own copies of the entries.
    SettingGroup copy=(SettingGroup)more.clone();
    ((Entry)copy.getSetting(0)).size=9;
    assertEquals(1,((Entry)more.getSetting(0)).size);
  }
}
