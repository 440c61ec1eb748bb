package alromex.gui.setting;

/**
 * Four margins read from the settings of a group at the time of creation.
 */
public class Margins {
	public final double left, right, top, bottom;

	public Margins(SettingsGroup group, String leftKey, String rightKey, String topKey, String bottomKey) {
		left = (Double) group.getSettingValue(leftKey);
		right = (Double) group.getSettingValue(rightKey);
		top = (Double) group.getSettingValue(topKey);
		bottom = (Double) group.getSettingValue(bottomKey);
	}
}
