/*
 * Forwards each session event to a replaceable target listener and calls the eventStart and
 * eventEnd hooks around it. Subclasses override the hooks, and the target can be swapped with
 * setListener.
 */
package net.alromex.engine;

public class EngineSessionListenerProxy implements EngineSessionListener {

    private EngineSessionListener listener;

    public EngineSessionListenerProxy(EngineSessionListener listener) {
        this.listener = listener;
    }

    public EngineSessionListener getListener() {
        return listener;
    }

    public void setListener(EngineSessionListener listener) {
        this.listener = listener;
    }

    /**
     * Runs before each forwarded event, even when no target is set.
     */
    protected void eventStart() {
        // hook
    }

    protected void eventEnd() {
        // hook
    }

    /**
     * The target is read before eventStart, so a setListener call made inside the hook only
     * affects later events. A null target skips delivery but still runs both hooks.
     */
    @Override
    public void engineMove(EngineMoveResponseInfo moveInfo) {
        EngineSessionListener lst = getListener();
        eventStart();
        if (lst != null) {
            lst.engineMove(moveInfo);
        }
        eventEnd();
    }

    @Override
    public void engineScore(EngineResultInfo resultInfo) {
        EngineSessionListener lst = getListener();
        eventStart();
        if (lst != null) {
            lst.engineScore(resultInfo);
        }
        eventEnd();
    }

    @Override
    public void engineResign(int color) {
        EngineSessionListener lst = getListener();
        eventStart();
        if (lst != null) {
            lst.engineResign(color);
        }
        eventEnd();
    }

    @Override
    public void engineOther(EngineExtraResponseInfo extra) {
        EngineSessionListener lst = getListener();
        eventStart();
        if (lst != null) {
            lst.engineOther(extra);
        }
        eventEnd();
    }

    @Override
    public void engineClosed(int exitStatus) {
        EngineSessionListener lst = getListener();
        eventStart();
        if (lst != null) {
            lst.engineClosed(exitStatus);
        }
        eventEnd();
    }

}
