package alromex.gui.view;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

import net.alromex.sgf.SGFFile;

/**
 * STAND-IN for the bitmap Go board renderer of the settings preview, which is not rebuilt. It only
 * keeps what it is handed (the preview file, the selected area, and in its BoardMetrics the style
 * and typography) and paints a placeholder text naming them.
 */
public class SettingsPreviewBoard extends JPanel {
	private static final long serialVersionUID = 1L;

	private final BoardMetrics metrics = new BoardMetrics();
	private SGFFile file;
	private String selectedArea;

	public SettingsPreviewBoard() {
	}

	/**
	 * The metrics are changed through this, so the placeholder is repainted to show the change.
	 */
	public BoardMetrics getMetrics() {
		repaint();
		return metrics;
	}

	public void setPreviewFile(SGFFile f) {
		file = f;
		repaint();
	}

	public void setSelectedAreaType(String area) {
		selectedArea = area;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.DARK_GRAY);
		FontMetrics fm = g.getFontMetrics();
		int y = fm.getHeight() + 5;
		String[] lines = {
			"Board preview (stand-in)",
			"The board renderer is not part of this build.",
			"File: " + (file == null ? "none" : file.getGameCount() + " game(s)"),
			"Typography: " + (metrics.getTypography() == null ? "none" : metrics.getTypography().getName()),
			"Style: " + (metrics.getStyle() == null ? "none"
					: "coordinates " + metrics.getStyle().isCoordinates() + ", shaded stones " + metrics.getStyle().isShadedStones()),
			"Selected area: " + (selectedArea == null ? "none" : selectedArea)
		};
		for (String s : lines) {
			g.drawString(s, 10, y);
			y += fm.getHeight();
		}
	}
}
