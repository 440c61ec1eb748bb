package alromex.gui.setting;

import alromex.gui.setting.SettingDescription.DoubleNormal;
import alromex.gui.setting.SettingDescription.FontSetting;
import alromex.gui.setting.SettingDescription.Separator;
import alromex.gui.util.FontUtil;
import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Settings for the board coordinates: the size of the coordinate strips, relative to the distance
 * of the board lines, and their font. One instance serves both the x and the y coordinates.
 */
public class TypoCoordSettings extends SettingsGroup {

	protected static SettingSet settings = new SettingSet(new SettingDescription[] {
		new DoubleNormal(Typography.TYPO_COORD_HEIGHT, 1.0, 0.1, 3.0),
		new DoubleNormal(Typography.TYPO_COORD_WIDTH, 1.0, 0.1, 3.0),
		new Separator(Typography.TYPO_GRP_FONTS),
		new FontSetting(Typography.TYPO_FONT_COORDINATE,
				new Font(FontUtil.getDefaultSansBold(), Font.PLAIN, 10), false)
	});

	/** The current values, starting from the defaults. */
	Object[] values = settings.getDefaultValues();

	public TypoCoordSettings() {
	}

	/**
	 * Both coordinate areas use this group; it goes by the id of the first.
	 */
	@Override
	public String getId() { return "AREA_XCOORD"; }

	@Override
	public SettingSet getSettings() { return settings; }

	@Override
	protected Object[] getSettingValues() { return values; }
}
