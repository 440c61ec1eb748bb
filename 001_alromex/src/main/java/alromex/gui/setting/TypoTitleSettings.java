/*
 * Holds the settings for the caption text: its font, top and bottom margins, extra line spacing
 * and line alignment. Defaults come from a static SettingSet, and the getters read this instance's
 * values through the inherited getSettingValue. The getters also turn the stored alignment index
 * and font size into the fractions used for layout.
 */
package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.setting.SettingDescription.DoubleBasic;
import alromex.gui.setting.SettingDescription.DoubleNormal;
import alromex.gui.setting.SettingDescription.FontSetting;
import alromex.gui.setting.SettingDescription.ListSelectionSetting;
import alromex.gui.setting.SettingDescription.Separator;
import alromex.gui.util.FontUtil;
import alromex.gui.util.SettingSet;

import java.awt.Font;
import java.util.Arrays;

/**
 * Settings for the title ("CAPTION") text.
 */

public class TypoTitleSettings extends SettingsGroup {

	/**
	 * Instance initializers run after class initialization, so settings is already built here even
	 * though it is declared on the next line.
	 */
	Object values[] = settings.getDefaultValues();
	/**
	 * The alignment list order defines the stored index (left 0, centre 1, right 2); the default
	 * selection is 1.
	 */
	protected static SettingSet settings = new SettingSet(new SettingDescription[] {
		new Separator("GRP_FONTS"),
		new FontSetting("FONT_CAPTION",
			new Font(FontUtil.getDefaultSerif(), Font.PLAIN, 10), false),
		new Separator("GRP_LINE_SPACING"),
		new DoubleBasic("MARGIN_REL_TOP", 0.01, -0.5, 2.0),
		new DoubleBasic("MARGIN_REL_BOTTOM", 0.01, -0.5, 2.0),
		new DoubleNormal("EXTRA_LINESPACE", 0.0, -0.5, 2.0),
		new ListSelectionSetting("LINE_ALIGNMENT",
				Utilities.getString("alromex/text/FormatText",
				Arrays.asList(new String[] {"STYLES_ALIGN_LEFT", "STYLES_ALIGN_CENTER", "STYLES_ALIGN_RIGHT"})),
				1)
	});

	@Override
	public String getId() { return "AREA_TITLE"; }

	@Override
	public SettingSet getSettings() { return settings; }

	@Override
	protected Object[] getSettingValues() { return values; }

	/**
	 * Returns the top margin, relative to the font height.
	 */

	public double getTopMargin() {
		return (Double) getSettingValue("MARGIN_REL_TOP");
	}

	public double getBottomMargin() {
		// Same unit as the top margin; its default is 0.01.
		return (Double) getSettingValue("MARGIN_REL_BOTTOM");
	}

	public double getExtraLineSpacing() {
		// The default of 0.0 leaves line spacing unchanged.
		return (Double) getSettingValue("EXTRA_LINESPACE");
	}

	/**
	 * Returns the line alignment: 0 for left, 0.5 for center, 1 for right.
	 */

	public double getLineAlignment() {
		// Right alignment, index 2, gives 2 / 2.0 = 1.0. Dividing by the double 2.0 keeps centre
		// at 0.5 instead of truncating it to 0.
		return ((Integer) getSettingValue("LINE_ALIGNMENT")).intValue() / 2.0;
	}

	public FontInfo getCaptionFont() {
		final Font f = (Font) getSettingValue("FONT_CAPTION");
		// The size is divided by 10, so the default 10 pt caption font yields 1.0.
		return new FontInfo(Typography.FONT_CAPTION, f.getFontName(), f.getSize2D() / 10);
	}
}
