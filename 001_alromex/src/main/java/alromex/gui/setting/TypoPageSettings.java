package alromex.gui.setting;

import alromex.gui.setting.SettingDescription.DoubleBasic;
import alromex.gui.setting.SettingDescription.DoubleNormal;
import alromex.gui.util.SettingSet;

/**
 * Settings for a printed page: its margins and the space between text columns, in millimetres.
 */
public class TypoPageSettings extends SettingsGroup {

	protected static SettingSet settings = new SettingSet(new SettingDescription[] {
		new DoubleBasic(Typography.TYPO_MARGIN_TOP, 15.0, 0.0, 100.0),
		new DoubleBasic(Typography.TYPO_MARGIN_BOTTOM, 15.0, 0.0, 100.0),
		new DoubleBasic(Typography.TYPO_MARGIN_LEFT, 15.0, 0.0, 100.0),
		new DoubleBasic(Typography.TYPO_MARGIN_RIGHT, 15.0, 0.0, 100.0),
		new DoubleNormal(Typography.TYPO_COLUMN_MARGIN, 5.0, 0.0, 50.0)
	});

	/** The current values, starting from the defaults. */
	Object[] values = settings.getDefaultValues();

	public TypoPageSettings() {
	}

	@Override
	public String getId() { return "AREA_PAGE"; }

	@Override
	public SettingSet getSettings() { return settings; }

	@Override
	protected Object[] getSettingValues() { return values; }
}
