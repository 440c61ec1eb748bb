package net.alromex.sgf;

import java.util.EventObject;

/**
 * Request to stop editing; the source is the object that asks.
 */
public class StopEditEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public StopEditEvent(Object source) {
		super(source);
	}
}
