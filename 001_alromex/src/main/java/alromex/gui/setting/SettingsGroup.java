package alromex.gui.setting;

import alromex.gui.util.SettingChangeNotifier;
import alromex.gui.util.SettingSet;

import java.util.Objects;

/**
 * A named group of settings: the descriptions come from a SettingSet shared by all instances of
 * the group, the values from the instance. Settings are found by index or by name; every change of
 * a value notifies the setting change listeners.
 */
public abstract class SettingsGroup extends SettingChangeNotifier implements Cloneable {

	/**
	 * Values of a clone. A subclass holds its values in its own array, which a field by field
	 * clone would share, so a clone keeps a copy here instead.
	 */
	private Object[] clonedValues;

	public SettingsGroup() {
	}

	/** The id of the group, also its key in a settings file. */
	public abstract String getId();

	/** The descriptions of the settings, shared by all instances. */
	public abstract SettingSet getSettings();

	/** The array holding the current values, one for each description. */
	protected abstract Object[] getSettingValues();

	private Object[] values() {
		return clonedValues != null ? clonedValues : getSettingValues();
	}

	public SettingDescription[] getSettingDescription() {
		return getSettings().getDescriptions();
	}

	private int indexOf(String name) {
		int inx = getSettings().indexOf(name);
		if (inx < 0) {
			throw new IllegalArgumentException("No setting " + name + " in " + getId());
		}
		return inx;
	}

	public Object getSettingValue(int index) {
		return values()[index];
	}

	public Object getSettingValue(String name) {
		return getSettingValue(indexOf(name));
	}

	/**
	 * The value, or if it is null, the value of its fallback setting, followed as far as needed.
	 */
	public Object getSettingValueFallback(int index) {
		Object val = getSettingValue(index);
		SettingDescription<?> fb = getSettingDescription()[index].getFallback();
		while (val == null && fb != null) {
			int inx = getSettings().indexOf(fb.getName());
			if (inx < 0) break;
			val = getSettingValue(inx);
			fb = fb.getFallback();
		}
		return val;
	}

	public Object getSettingValueFallback(String name) {
		return getSettingValueFallback(indexOf(name));
	}

	/**
	 * Change a value; listeners are notified only when it differs from the current one.
	 */
	public void setSettingValue(int index, Object value) {
		Object[] vals = values();
		if (Objects.equals(vals[index], value)) return;
		vals[index] = value;
		fireSettingChange();
	}

	public void setSettingValue(String name, Object value) {
		setSettingValue(indexOf(name), value);
	}

	/**
	 * Set a setting back to its default value.
	 */
	public void resetSetting(int index) {
		setSettingValue(index, getSettingDescription()[index].getDefValue());
	}

	/**
	 * A copy with its own values. The values themselves are shared; the ones in use (fonts,
	 * colours, numbers, strings) cannot be changed in place.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		SettingsGroup g = (SettingsGroup) super.clone();
		g.clonedValues = values().clone();
		return g;
	}
}
