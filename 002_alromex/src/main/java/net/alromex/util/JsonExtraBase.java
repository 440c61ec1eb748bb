/*
 * Keeps a lazily created map of extra named values beside an object's regular fields; the map is
 * handed out read-only and can be cleared in full or by key prefix.
 */
package net.alromex.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsonExtraBase {

    private HashMap<String,Object> extra;

    /**
     * Creates the map on first use; subclasses get the live map, unlike the read-only view from
     * getJsonExtra.
     */
    protected Map<String, Object> createJsonExtra() {
        if (extra == null) {
            extra = new HashMap<>();
        }
        return extra;
    }

    public void putJsonExtra(String name,Object obj) {
         createJsonExtra().put(name, obj);
    }

    public Map<String,Object> getJsonExtra() {
        if (extra==null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(extra);
    }

    public void clearJsonExtra() {
        extra = null;
    }

    public void clearPrefix(String prefix) {
        // Matching keys are collected first and removed afterwards, since removing while iterating
        // the entry set would throw ConcurrentModificationException.
        if (extra!=null) {
            Set<String> keys = new HashSet<>();
            for(Map.Entry<String,Object> ent:extra.entrySet()) {
                if (ent.getKey().startsWith(prefix)) {
                    keys.add(ent.getKey());
                }
            }
            for(String k:keys) {
                extra.remove(k);
            }
        }
    }

    /**
     * Accepts every name here; subclasses may override it to filter.
     */
    public boolean acceptJsonExtra(String name) {
        return true;
    }

    public String toString() {
        return "JsonExtraBase(extra=" + extra + ")";
    }
}
