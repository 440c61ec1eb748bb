package alromex.gui.setting;

import alromex.gui.setting.SettingDescription.DoubleBasic;
import alromex.gui.setting.SettingDescription.DoubleNormal;
import alromex.gui.setting.SettingDescription.FontSetting;
import alromex.gui.setting.SettingDescription.Separator;
import alromex.gui.util.FontUtil;
import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Settings for comment text: its font, the space around it relative to the font height and the
 * indent of its lines.
 */
public class TypoCommentSettings extends SettingsGroup {

	protected static SettingSet settings = new SettingSet(new SettingDescription[] {
		new Separator(Typography.TYPO_GRP_FONTS),
		new FontSetting(Typography.TYPO_FONT_COMMENT,
				new Font(FontUtil.getDefaultSerif(), Font.PLAIN, 10), false),
		new Separator(Typography.TYPO_GRP_LINE_SPACING),
		new DoubleBasic(Typography.TYPO_MARGIN_LINEREL_TOP, 0.01, -0.5, 2.0),
		new DoubleBasic(Typography.TYPO_MARGIN_LINEREL_BOTTOM, 0.01, -0.5, 2.0),
		new DoubleNormal(Typography.TYPO_EXTRA_LINESPACING, 0.0, -0.5, 2.0),
		new DoubleNormal(Typography.TYPO_COMMENT_INDENT, 0.0, 0.0, 10.0)
	});

	/** The current values, starting from the defaults. */
	Object[] values = settings.getDefaultValues();

	public TypoCommentSettings() {
	}

	@Override
	public String getId() { return "AREA_COMMENT"; }

	@Override
	public SettingSet getSettings() { return settings; }

	@Override
	protected Object[] getSettingValues() { return values; }
}
