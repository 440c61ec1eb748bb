package alromex.gui.setting;

import alromex.gui.setting.SettingDescription.DoubleBasic;
import alromex.gui.setting.SettingDescription.Separator;
import alromex.gui.util.SettingSet;

/**
 * Settings for the layout of a diagram: the space around it, relative to the size of a stone.
 */
public class TypoDiagramSettings extends SettingsGroup {

	protected static SettingSet settings = new SettingSet(new SettingDescription[] {
		new Separator(Typography.TYPO_DIAGRAM_LAYOUT),
		new DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_TOP, 0.5, 0.0, 5.0),
		new DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_BOTTOM, 0.5, 0.0, 5.0),
		new DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_LEFT, 0.5, 0.0, 5.0),
		new DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_RIGHT, 0.5, 0.0, 5.0)
	});

	/** The current values, starting from the defaults. */
	Object[] values = settings.getDefaultValues();

	public TypoDiagramSettings() {
	}

	@Override
	public String getId() { return "AREA_DIAGRAM"; }

	@Override
	public SettingSet getSettings() { return settings; }

	@Override
	protected Object[] getSettingValues() { return values; }
}
