package alromex.gui;

import alromex.gui.view.GraphicStyle;

import java.util.HashMap;

/**
 * The settings of the user for this run of the program, shared by all windows.
 */
public class UserSettings {
	private static final UserSettings settings = new UserSettings();

	/** The graphic style of each view kind, made on first use. */
	private final HashMap<Integer, GraphicStyle> graphicStyles = new HashMap<Integer, GraphicStyle>();

	private UserSettings() {
	}

	public static UserSettings getSettings() {
		return settings;
	}

	/**
	 * The graphic style of a view kind. Every call with the same kind gives the same object, so
	 * all views of a kind follow one style and its change notifications.
	 */
	public synchronized GraphicStyle getGraphicStyle(int kind) {
		GraphicStyle style = graphicStyles.get(kind);
		if (style == null) {
			style = new GraphicStyle();
			graphicStyles.put(kind, style);
		}
		return style;
	}
}
