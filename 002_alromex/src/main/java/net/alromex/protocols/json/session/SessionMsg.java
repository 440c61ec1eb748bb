/*
 * Wraps a single session id string, which is read and written through the hsid accessor pair
 * rather than accessors named after the field.
 */
package net.alromex.protocols.json.session;

import net.alromex.util.NoObfuscation;

public class SessionMsg implements NoObfuscation {
    private String id;

    public SessionMsg() {
    }

    public SessionMsg(String sessionId) {
        id=sessionId;
    }

    public String getHsid() {
        return id;
    }

    public void setHsid(String hsid) {
        id=hsid;
    }

    @Override
    public String toString() {
        return "Session[id="+id+"]";
    }
}
