/*
 * Merges extra engine responses: a flag saying whether the reply is asynchronous, plus string
 * extras such as the engine log.
 */
package net.alromex.engine;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class EngineExtraResponseInfo {
    public static final String ENGINE_LOG = "log";

    private boolean async;
    private Map<String, String> ext;

    /**
     * Keeps async only if both sides are async. Extras start from a copy of info's map, and this
     * object's keys win on clashes, except the log, which is this log followed by info's (for
     * example "a" + "b" gives "ab"). Nothing changes when info has no extras.
     */
    public void merge(EngineExtraResponseInfo info) {
        async &= info.async;
        if (info.getExt() != null) {
            HashMap<String, String> merged = new HashMap<>(info.getExt());
            if (ext != null) {
                String log = null;
                if (merged.containsKey(ENGINE_LOG) && ext.containsKey(ENGINE_LOG)) {
                    log = ext.get(ENGINE_LOG) + merged.get(ENGINE_LOG);
                }
                merged.putAll(ext);
                if (log != null) {
                    merged.put(ENGINE_LOG, log);
                }
            }
            ext = merged;
        }
    }
}
