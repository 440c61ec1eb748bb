package net.alromex.sgf;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An SGF property identifier such as "B" or "AB". One shared instance exists per identifier, so
 * instances serve as map keys.
 */
public final class GenericProperty {
	private static final ConcurrentHashMap<String, GenericProperty> properties = new ConcurrentHashMap<String, GenericProperty>();

	private final String id;

	private GenericProperty(String id) {
		this.id = id;
	}

	public static GenericProperty get(String id) {
		return properties.computeIfAbsent(id, GenericProperty::new);
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
