package net.alromex.sgf;

/**
 * Hierarchical key-value storage for settings (diagram options, style groups). Getters return the
 * given default when the key is not stored.
 */
public interface SettingStorage {
	Integer getInteger(String key, Integer def);
	int getInteger(String key, int value);
	String getString(String key, String value);
	SettingStorage getSubStorage(String key);
	boolean isBoolean(String key, boolean value);
	void removeAll(String key);
	void setBoolean(String key, boolean value);
	void setInteger(String key, Integer value);
	void setInteger(String key, int value);
	void setString(String key, String value);
}
