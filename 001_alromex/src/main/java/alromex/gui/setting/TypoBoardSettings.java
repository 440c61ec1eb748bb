/*
 * Holds the typography settings for drawn boards: the board colour, label and move-number fonts,
 * margins, and stroke sizes for vector and bitmap output. A static SettingSet describes each entry
 * with its default. Getters read entries by name through the inherited getSettingValue, and
 * getSettingValues exposes this instance's values array. The getters turn raw values into layout
 * data: font sizes become multiples of 10 points, millimetre sizes become points, and Metrics
 * bundles the widths and strokes for one output kind. The four move-number fonts form a fallback
 * chain, which the static block wires after the set is built.
 */
package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.setting.SettingDescription.BooleanAdv;
import alromex.gui.setting.SettingDescription.BooleanNormal;
import alromex.gui.setting.SettingDescription.ColorSetting;
import alromex.gui.setting.SettingDescription.DoubleAdv;
import alromex.gui.setting.SettingDescription.DoubleBasic;
import alromex.gui.setting.SettingDescription.DoubleNormal;
import alromex.gui.setting.SettingDescription.FontSetting;
import alromex.gui.setting.SettingDescription.Separator;
import alromex.gui.util.FontUtil;
import alromex.gui.util.SettingSet;
import alromex.platf.NativeFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

public class TypoBoardSettings extends SettingsGroup {

	/**
	 * Instance initializers run after class initialization, so settings is already built here even
	 * though it is declared further down.
	 */
	Object[] values = settings.getDefaultValues();

	/**
	 * Snapshot of widths and strokes for either bitmap or vector output, taken at construction.
	 * Every field is final, so a later settings change needs a fresh Metrics from getVectorMetrics
	 * or getBitmapMetrics.
	 */
	public class Metrics {

		public final double moveSizeMult, lineWidth, borderWidth, whiteWidth, hcWidth;
		public final double symbolWidthMult;
		public final BasicStroke lineStroke, borderStroke, whiteStroke;

		Metrics(boolean bitmap) {
			// vector sizes are given in mm and converted to points
			double vectMult = bitmap ? 1.0 : Typography.MM2PNT;

			double lw = (Double) getSettingValue(
					bitmap ? "BITMAP_LINE_WIDTH" : "VECTOR_LINE_WIDTH") * vectMult;

			// don't allow bitmap lines thinner than one pixel when the workaround is active
			if(lw < 1.0 && bitmap && NativeFactory.useWorkaround("nothinline")) {
				// With the bitmap default of 0.70, lw is below 1.0, so lineWidth becomes 1.0 when
				// the workaround is on. Only the line width is clamped, not the white or border
				// width.
				lineWidth = 1.0;
			} else {
				lineWidth = lw;
			}
			// Multipliers have no unit and are not scaled by vectMult; the same holds for
			// symbolWidthMult.
			moveSizeMult = (Double) getSettingValue(
					bitmap ? "BITMAP_MOVE_SIZE_MULT" : "VECTOR_MOVE_SIZE_MULT");
			lineStroke = new BasicStroke((float) lineWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER);

			borderWidth = (Double) getSettingValue(
					bitmap ? "BITMAP_BORDER_WIDTH" : "VECTOR_BORDER_WIDTH") * vectMult;
			// Square caps extend the border past its endpoints by half its width, unlike the butt
			// caps of the line and white strokes.
			borderStroke = new BasicStroke((float) borderWidth, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_MITER);

			whiteWidth = (Double) getSettingValue(
					bitmap ? "BITMAP_WHITE_WIDTH" : "VECTOR_WHITE_WIDTH") * vectMult;
			whiteStroke = new BasicStroke((float) whiteWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER);

			// No stroke is built for hcWidth; callers get only the width.
			hcWidth = (Double) getSettingValue(
					bitmap ? "BITMAP_HC_WIDTH" : "VECTOR_HC_WIDTH") * vectMult;
			symbolWidthMult = (Double) getSettingValue(
					bitmap ? "BITMAP_SYMBOL_MULT" : "VECTOR_SYMBOL_MULT");

		}

	}

	public TypoBoardSettings() {
	}


	/**
	 * Count of move-number fonts. The three arrays below are parallel, indexed 0 to MOVE_FONTS -
	 * 1, and getMoveFonts pairs their entries by position.
	 */
	public static final int MOVE_FONTS = 4;
	public static final String[] MOVE_FONT_NAMES = {
		"FONT_NUMBER_1", "FONT_NUMBER_10",
		"FONT_NUMBER_100", "FONT_NUMBER_200"};

	public static final String[] MOVE_FONT_COMP_NAMES = {
		"FONT_COMPRESS_1", "FONT_COMPRESS_10",
		"FONT_COMPRESS_100", "FONT_COMPRESS_200"};

	public static final int[] MOVE_FONT_ID = {
		Typography.FONT_NUMBER1, Typography.FONT_NUMBER10,
		Typography.FONT_NUMBER100, Typography.FONT_NUMBER200};


	/**
	 * Only font1 has a default Font; font2 to font4 start as null. They are declared above
	 * settings so static initialization creates them before the array below uses them.
	 */
	protected static final FontSetting
		font1 = new FontSetting(MOVE_FONT_NAMES[0],
				new Font(FontUtil.getDefaultNumber(), Font.PLAIN, 10), false),
		font2 = new FontSetting(MOVE_FONT_NAMES[1],
				null, false),
		font3 = new FontSetting(MOVE_FONT_NAMES[2],
				null, false),
		font4 = new FontSetting(MOVE_FONT_NAMES[3],
				null, false);


	protected static SettingSet settings = new SettingSet(new SettingDescription[] {
		new ColorSetting("BOARD_COLOR",
				Utilities.getDefaultColor()),

		//Font settings
		new Separator("GRP_FONTS"),
		new FontSetting("FONT_LABEL",
				new Font(FontUtil.getDefaultSansBold(), Font.PLAIN, 10), false),
		font1, font2, font3, font4,
		new DoubleNormal("FONT_COMPRESS_1", 1.0, 0.5, 1.0),
		new DoubleNormal("FONT_COMPRESS_10", 0.8, 0.5, 1.0),
		new DoubleNormal("FONT_COMPRESS_100", 0.7, 0.5, 1.0),
		new DoubleNormal("FONT_COMPRESS_200", 0.7, 0.5, 1.0),
		new DoubleNormal("FONT_GROW_BLACK", 0.1, -0.5, 1.0),
		new DoubleNormal("FONT_GROW_WHITE", 0.0, -0.5, 1.0),

		//Margin
		new Separator("GRP_BOARD_MARGINS"),
		new DoubleBasic("COLOR_MARGIN", 0.25, -0.5, 2.0),
		new DoubleBasic("BW_MARGIN", 0.05, -0.5, 2.0),

		new DoubleBasic("BOARD_MARGIN_TOP", 0.0, 0.0, 2.0),
		new DoubleBasic("BOARD_MARGIN_BOTTOM", 0.0, 0.0, 2.0),
		new DoubleBasic("BOARD_MARGIN_LEFT", 0.0, 0.0, 2.0),
		new DoubleBasic("BOARD_MARGIN_RIGHT", 0.0, 0.0, 2.0),

		//Vector graphics
		new Separator("GRP_VECTOR_GRAPHICS"),
		new DoubleAdv("VECTOR_MOVE_SIZE_MULT",
				1.0, 0.7, 1.2),
		new DoubleAdv("VECTOR_LINE_WIDTH",
				0.09, 0.01, null),
		new DoubleAdv("VECTOR_BORDER_WIDTH",
				0.31, 0.01, null),
		new DoubleAdv("VECTOR_WHITE_WIDTH",
				0.09, 0.01, null),
		new DoubleAdv("VECTOR_HC_WIDTH",
				0.90, 0.01, null),
		new DoubleAdv("VECTOR_SYMBOL_MULT",
				1.0, 0.1, 10.0),

		//Bitmap graphics
		new Separator("GRP_BITMAP_GRAPHICS"),
		new DoubleAdv("BITMAP_MOVE_SIZE_MULT",
				1.0, 0.7, 1.2),
		new DoubleAdv("BITMAP_LINE_WIDTH",
				0.70, 0.1, null),
		new DoubleAdv("BITMAP_BORDER_WIDTH",
				2.0, 0.1, null),
		new DoubleAdv("BITMAP_WHITE_WIDTH",
				0.70, 0.1, null),
		new DoubleAdv("BITMAP_HC_WIDTH",
				5.0, 0.1, null),
		new DoubleAdv("BITMAP_SYMBOL_MULT",
				1.0, 0.1, 10.0),

		new Separator("GRP_BOARD_MISC"),
		new BooleanNormal("MOVE_CONNECT_LINE", Boolean.TRUE),
		new BooleanAdv("WHITE_CIRCLE", Boolean.TRUE)
	});

	static {
		// Chains fallbacks font4 to font3 to font2 to font1. This has to run after settings is
		// built, and the textual order of static initializers ensures that.
		font2.setFallback(font1);
		font3.setFallback(font2);
		font4.setFallback(font3);
	}

	@Override
	public String getId() { return "AREA_BOARD"; }

	@Override
	public SettingSet getSettings() { return settings; }

	@Override
	protected Object[] getSettingValues() { return values; }

	/**
	 * Returns the margin that should be applied to
	 * colour boards. This is the "COLOR_MARGIN" setting.
	 */

	public double getColorBoardMargin() {
		return (Double) getSettingValue("COLOR_MARGIN");
	}

	/**
	 * Margin for black-and-white boards, the counterpart of getColorBoardMargin; its default is
	 * 0.05.
	 */
	public double getBWBoardMargin() {
		return (Double) getSettingValue("BW_MARGIN");
	}

	/**
	 * Returns the board margins.
	 */

	public Margins getMargins() {
		// Names are passed in left, right, top, bottom order, which is not the order in which they
		// are declared in settings.
		return new Margins(this, "BOARD_MARGIN_LEFT", "BOARD_MARGIN_RIGHT", "BOARD_MARGIN_TOP", "BOARD_MARGIN_BOTTOM");
	}

	public FontInfo getLabelFont() {
		Font f = (Font) getSettingValue("FONT_LABEL");
		// Dividing by 10 expresses the size relative to 10 pt, so a 12 pt label yields 1.2.
		return new FontInfo(Typography.FONT_LABEL, f.getFontName(), f.getSize2D() / 10);
	}


	/**
	 * Returns the information about the four move number fonts.
	 */

	public FontInfo[] getMoveFonts() {
		FontInfo[] val = new FontInfo[MOVE_FONTS];

		// Per-index values passed as FontInfo's fifth argument, matched to MOVE_FONT_ID by
		// position.
		double[] sizeCh = {1.8, 2.2, 3.0, 3.0};

		for (int ct = 0; ct < val.length; ct++) {
			// The fallback lookup is needed because fonts 2 to 4 default to null and would
			// otherwise give no Font here.
			Font f = (Font) getSettingValueFallback(MOVE_FONT_NAMES[ct]);
			double compress =
				(Double) getSettingValue(MOVE_FONT_COMP_NAMES[ct]);

			// Example for index 1: if its font falls back to font1's 10 pt default, the result has
			// size 1.0, compress 0.8 (the FONT_COMPRESS_10 default) and 2.2 from sizeCh.
			val[ct] = new FontInfo(MOVE_FONT_ID[ct], f.getFontName(),
					f.getSize2D() / 10, compress, sizeCh[ct]);
		}

		return val;
	}


	/**
	 * The setting is stored in millimetres and returned in points, like the vector widths in
	 * Metrics; its default is 0.1 mm.
	 */
	public double getGrowBlack() {
		return (Double) getSettingValue("FONT_GROW_BLACK") * Typography.MM2PNT;
	}

	public double getGrowWhite() {
		return (Double) getSettingValue("FONT_GROW_WHITE") * Typography.MM2PNT;
	}

	/**
	 * Each call builds a new Metrics from the current values.
	 */
	public Metrics getVectorMetrics() {
		return new Metrics(false);
	}

	public Metrics getBitmapMetrics() {
		return new Metrics(true);
	}

	/**
	 * Returns the colour used for boards.
	 */

	public Color getBoardColor() {
		return (Color) getSettingValue("BOARD_COLOR");
	}

	/**
	 * Defaults to true.
	 */
	public boolean getWhiteMoveCircle() {
		return (Boolean) getSettingValue("WHITE_CIRCLE");
	}

	/**
	 * Defaults to true.
	 */
	public boolean getMoveConnectLine() {
		return (Boolean) getSettingValue("MOVE_CONNECT_LINE");
	}
}
