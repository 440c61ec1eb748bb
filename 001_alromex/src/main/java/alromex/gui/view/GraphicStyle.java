package alromex.gui.view;

import alromex.gui.util.SettingChangeNotifier;

/**
 * How a board is drawn on screen: with or without coordinates, with shaded or flat stones. Each
 * change notifies the setting change listeners.
 */
public class GraphicStyle extends SettingChangeNotifier {
	private boolean coordinates = true;
	private boolean shadedStones = true;

	public boolean isCoordinates() {
		return coordinates;
	}

	public void setCoordinates(boolean show) {
		if (coordinates == show) return;
		coordinates = show;
		fireSettingChange();
	}

	public boolean isShadedStones() {
		return shadedStones;
	}

	public void setShadedStones(boolean shaded) {
		if (shadedStones == shaded) return;
		shadedStones = shaded;
		fireSettingChange();
	}
}
