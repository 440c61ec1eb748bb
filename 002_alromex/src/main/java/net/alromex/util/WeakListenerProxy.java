package net.alromex.util;

import java.lang.ref.WeakReference;

public abstract class WeakListenerProxy <S,L> {
    private final WeakReference <L> listenerRef;
    private final S src;
    private boolean removing = false;
    L listener;

    protected abstract L createProxyListener();

    protected abstract void removeListener(S source, L listener);

    protected abstract void addListener(S source, L listener);

    /**
     * createProxyListener() and addListener() are overrides that run here, before any subclass
     * field initialisers or constructor body.
     */
    public WeakListenerProxy(L listener, S source) {
        this.listener = createProxyListener();
        listenerRef = new WeakReference<>(listener);
        src = source;
        addListener(src,this.listener);
    }

    // Returns the real listener, or null after it has been collected;
    // in that case the proxy unregisters itself from the source.
    protected L getListener(){
        L original = listenerRef.get();
        if (original == null) {
            removeListener();
        }
        return original;
    }
    /**
     * Synchronized with a flag, so the proxy is removed from the source at most once.
     */
    private synchronized void removeListener() {
        if (removing)
            return;
        removing = true;
        removeListener(src,listener);
        listenerRef.clear();
    }
}
