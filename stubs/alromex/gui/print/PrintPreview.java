/*
 * Keeps only the file, style, typography, page size and selected area it is handed, and paints
 * them as lines of text. The exact flag of selectPageSizeName is ignored.
 */
package alromex.gui.print;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

import alromex.gui.setting.Typography;
import alromex.gui.view.GraphicStyle;
import net.alromex.sgf.SGFFile;

/**
 * STAND-IN for the page print preview (vector rendering of printed pages), which is not rebuilt.
 * It only keeps what it is handed and paints a placeholder text naming it.
 */
public class PrintPreview extends JPanel {
	private static final long serialVersionUID = 1L;

	private SGFFile file;
	private GraphicStyle style;
	private Typography typography;
	private String pageSize;
	private String selectedArea;
	private boolean pageSelectorVisible = true;
	private boolean selectionPreview;

	public PrintPreview() {
	}

	public void selectPageSizeName(String name, boolean exact) {
		pageSize = name;
		repaint();
	}

	public void setPageSelectorVisible(boolean visible) {
		pageSelectorVisible = visible;
	}

	public void setPreviewFile(SGFFile f, GraphicStyle s) {
		file = f;
		style = s;
		repaint();
	}

	public void setSelectedAreaType(String area) {
		selectedArea = area;
		repaint();
	}

	public void setSelectionPreview(boolean preview) {
		selectionPreview = preview;
	}

	public void setTypography(Typography t) {
		typography = t;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.DARK_GRAY);
		FontMetrics fm = g.getFontMetrics();
		int y = fm.getHeight() + 5;
		String[] lines = {
			"Page preview (stand-in)",
			"The page renderer is not part of this build.",
			"Page: " + pageSize + (pageSelectorVisible ? "" : ", no page selector") + (selectionPreview ? ", selection shown" : ""),
			"File: " + (file == null ? "none" : file.getGameCount() + " game(s)") + (style == null ? "" : ", with style"),
			"Typography: " + (typography == null ? "none" : typography.getName()),
			"Selected area: " + (selectedArea == null ? "none" : selectedArea)
		};
		for (String s : lines) {
			g.drawString(s, 10, y);
			y += fm.getHeight();
		}
	}
}
