/*
 * Two check boxes mirror the coordinate and stone-shading flags of a GraphicStyle. putNewValue
 * copies the flags into the boxes, and applyToValue copies the boxes back into the object passed,
 * changing that style in place rather than making a new one.
 */
package alromex.gui.editor;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import alromex.gui.Utilities;
import alromex.gui.view.GraphicStyle;

/**
 * Edits a GraphicStyle in a BaseDialog: the style handed in is shown, and applying writes the
 * choices back into the style given.
 */
public class GraphicStylePanel extends JPanel implements BaseDialog.ValueEditor {
    private static final long serialVersionUID = 1L;

    private final JCheckBox coordinates = new JCheckBox(Utilities.getString(Utilities.resEdit, "STYLES_SHOW_COORDINATES"));
    private final JCheckBox shadedStones = new JCheckBox(Utilities.getString(Utilities.resEdit, "STYLES_SHADED_STONES"));

    public GraphicStylePanel() {
        super(new GridLayout(0, 1));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(coordinates);
        add(shadedStones);
    }

    @Override
    public void putNewValue(Object value) {
        // A value that is not a GraphicStyle, null included, leaves the boxes as they were.
        if (!(value instanceof GraphicStyle)) return;
        GraphicStyle style = (GraphicStyle) value;
        coordinates.setSelected(style.isCoordinates());
        shadedStones.setSelected(style.isShadedStones());
    }

    @Override
    public Object applyToValue(Object value) {
        // Any other value, null included, is returned untouched; a style is changed in place and
        // returned as the same object.
        if (value instanceof GraphicStyle) {
            GraphicStyle style = (GraphicStyle) value;
            style.setCoordinates(coordinates.isSelected());
            style.setShadedStones(shadedStones.isSelected());
        }
        return value;
    }
}
