package alromex.gui.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import alromex.gui.Utilities;

/**
 * Chooses a font by its face name and size. The face name carries the style ("Serif.bold",
 * "DejaVu Sans Bold"), so the font is always made with Font.PLAIN. The size is shown in points, or,
 * for fonts sized relative to 10 points, in percent of 10 points.
 */
public class FontChooser extends JPanel implements BaseDialog.ValueEditor {
    private static final long serialVersionUID = 1L;

    private final JComboBox<String> faceBox;
    private final JSpinner sizeSpinner;
    private final JLabel sizeUnit;
    private final JLabel sample;
    private boolean absolute = true;

    public FontChooser() {
        super(new BorderLayout(5, 5));
        TreeSet<String> faces = new TreeSet<String>();
        for (String logical : new String[] {"Serif", "SansSerif", "Monospaced", "Dialog", "DialogInput"}) {
            for (String style : new String[] {".plain", ".bold", ".italic", ".bolditalic"}) {
                faces.add(logical + style);
            }
        }
        for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
            faces.add(f.getFontName());
        }
        faceBox = new JComboBox<String>(faces.toArray(new String[0]));
        sizeSpinner = new JSpinner(new SpinnerNumberModel(10.0, 1.0, 1000.0, 1.0));
        sizeUnit = new JLabel();
        sample = new JLabel(Utilities.getString(Utilities.resGui, "FONT_SAMPLE"), JLabel.CENTER);
        sample.setPreferredSize(new Dimension(360, 80));
        sample.setBorder(BorderFactory.createEtchedBorder());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(faceBox);
        top.add(sizeSpinner);
        top.add(sizeUnit);
        add(top, BorderLayout.NORTH);
        add(sample, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        faceBox.addActionListener(e -> updateSample());
        sizeSpinner.addChangeListener(e -> updateSample());
        setAbsoluteSize(true);
    }

    /**
     * Show the size in points (true) or in percent of 10 points (false). The chosen size is kept.
     */
    public void setAbsoluteSize(boolean abs) {
        float size = getPointSize();
        absolute = abs;
        sizeUnit.setText(abs ? "pt" : "%");
        setPointSize(size);
    }

    private float getPointSize() {
        float v = ((Number) sizeSpinner.getValue()).floatValue();
        return absolute ? v : v / 10.0f;
    }

    private void setPointSize(float size) {
        SpinnerNumberModel m = (SpinnerNumberModel) sizeSpinner.getModel();
        // In percent 10 points are 100%, so the limits scale with the unit.
        m.setMinimum(absolute ? 1.0 : 10.0);
        m.setMaximum(absolute ? 1000.0 : 10000.0);
        m.setValue((double) (absolute ? size : size * 10.0f));
    }

    /**
     * The chosen font.
     */
    public Font getFontSelection() {
        return new Font((String) faceBox.getSelectedItem(), Font.PLAIN, 10).deriveFont(getPointSize());
    }

    private void updateSample() {
        sample.setFont(getFontSelection());
    }

    /**
     * Show a font; a null value keeps the current choice.
     */
    @Override
    public void putNewValue(Object value) {
        if (!(value instanceof Font)) return;
        Font f = (Font) value;
        String face = f.getFontName();
        // A face the system does not list is added, so the shown value is the one handed in.
        if (((DefaultComboBoxModel<String>) faceBox.getModel()).getIndexOf(face) < 0) {
            faceBox.addItem(face);
        }
        faceBox.setSelectedItem(face);
        setPointSize(f.getSize2D());
    }

    @Override
    public Object applyToValue(Object value) {
        return getFontSelection();
    }
}
