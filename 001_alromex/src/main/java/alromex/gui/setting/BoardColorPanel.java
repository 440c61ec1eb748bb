package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Chooses the colour of a board. The chooser's preview shows a board of that colour with its grid.
 */
class BoardColorPanel extends JPanel implements BaseDialog.ValueEditor {
	private static final long serialVersionUID = 1L;

	private final JColorChooser chooser = new JColorChooser(Utilities.getDefaultColor());

	BoardColorPanel() {
		super(new BorderLayout());
		JPanel preview = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(chooser.getColor());
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.BLACK);
				int step = 12;
				for (int p = step; p < Math.max(getWidth(), getHeight()); p += step) {
					g.drawLine(p, 0, p, getHeight());
					g.drawLine(0, p, getWidth(), p);
				}
			}
		};
		preview.setPreferredSize(new Dimension(120, 60));
		chooser.setPreviewPanel(preview);
		chooser.getSelectionModel().addChangeListener(e -> preview.repaint());
		add(chooser, BorderLayout.CENTER);
	}

	/**
	 * Show a colour; anything else keeps the current one.
	 */
	@Override
	public void putNewValue(Object value) {
		if (value instanceof Color) {
			chooser.setColor((Color) value);
		}
	}

	/**
	 * The chosen colour; the value given is not used.
	 */
	@Override
	public Color applyToValue(Object value) {
		return chooser.getColor();
	}
}
