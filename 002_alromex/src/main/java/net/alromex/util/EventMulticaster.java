package net.alromex.util;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * A list of listeners of several types, each registered with its type, as in
 * javax.swing.event.EventListenerList. Listeners are read by index, so a listener can be removed
 * while the list is walked backwards.
 */
public class EventMulticaster {
	private final ArrayList<Class<?>> types = new ArrayList<Class<?>>();
	private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

	public EventMulticaster() {
	}

	public synchronized <T extends EventListener> void add(Class<T> type, T listener) {
		if (listener == null) {
			return;
		}
		types.add(type);
		listeners.add(listener);
	}

	/**
	 * Removes the last registration of the listener under the type.
	 */
	public synchronized <T extends EventListener> void remove(Class<T> type, T listener) {
		for (int ct = listeners.size() - 1; ct >= 0; ct--) {
			if (listeners.get(ct) == listener && types.get(ct) == type) {
				listeners.remove(ct);
				types.remove(ct);
				return;
			}
		}
	}

	public synchronized int getListenerCount() {
		return listeners.size();
	}

	/**
	 * @return the listener at the index if it was registered as the type, otherwise null
	 */
	public synchronized <T extends EventListener> T getIfType(int index, Class<T> type) {
		if (index < 0 || index >= listeners.size() || types.get(index) != type) {
			return null;
		}
		return type.cast(listeners.get(index));
	}
}
