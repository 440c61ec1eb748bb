package alromex.gui.view;

import alromex.gui.setting.Typography;

/**
 * The drawing parameters of a board view: the graphic style and the typography it is drawn with.
 */
public class BoardMetrics {
	private GraphicStyle style;
	private Typography typography;

	public void setStyle(GraphicStyle style) {
		this.style = style;
	}

	public GraphicStyle getStyle() {
		return style;
	}

	public void setTypography(Typography typography) {
		this.typography = typography;
	}

	public Typography getTypography() {
		return typography;
	}
}
