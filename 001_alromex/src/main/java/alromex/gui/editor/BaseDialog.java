package alromex.gui.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import alromex.gui.Utilities;

/**
 * A modal OK / Cancel dialog around an editing component. The caller hands the value in with
 * putNewValue, shows the dialog, and when the return status is RET_OK gets the edited value from
 * applyToValue. A component that implements ValueEditor is given the value and applies the edit;
 * for any other component the dialog is subclassed to override applyToValue.
 */
public class BaseDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /** Return status when the dialog is closed without OK. */
    public static final int RET_CANCEL = 0;
    /** Return status when OK closed the dialog. */
    public static final int RET_OK = 1;

    /**
     * An editing component that takes the value to edit and applies its edit to a value.
     */
    public interface ValueEditor {
        /** Show the value for editing. */
        void putNewValue(Object value);

        /** Return the value with the edit applied; it may be the given object changed in place. */
        Object applyToValue(Object value);
    }

    private final Component editor;
    private final JButton resetButton;
    /** The value handed in, restored by the reset button. */
    private Object value;
    private int returnStatus = RET_CANCEL;

    public BaseDialog(Frame owner, Component editor) {
        super(owner, true);
        this.editor = editor;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editor, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        resetButton = new JButton(Utilities.getString(Utilities.resGui, "DIALOG_RESET"));
        resetButton.addActionListener(e -> putNewValue(value));
        resetButton.setVisible(false);
        JButton okButton = new JButton(Utilities.getString(Utilities.resGui, "DIALOG_OK"));
        okButton.addActionListener(e -> close(RET_OK));
        JButton cancelButton = new JButton(Utilities.getString(Utilities.resGui, "DIALOG_CANCEL"));
        cancelButton.addActionListener(e -> close(RET_CANCEL));
        buttons.add(resetButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);

        // Escape and the window's close box both count as cancel.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                close(RET_CANCEL);
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                returnStatus = RET_CANCEL;
            }
        });
        pack();
    }

    private void close(int status) {
        returnStatus = status;
        setVisible(false);
        dispose();
    }

    /**
     * RET_OK if OK closed the dialog, otherwise RET_CANCEL.
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Show the reset button, which puts the value handed in back into the editor.
     */
    public void setShowReset(boolean show) {
        resetButton.setVisible(show);
    }

    /**
     * Hand in the value to edit.
     */
    public void putNewValue(Object val) {
        value = val;
        if (editor instanceof ValueEditor) {
            ((ValueEditor) editor).putNewValue(val);
        }
    }

    /**
     * The value with the edit applied. Without a ValueEditor the value is returned unchanged.
     */
    public Object applyToValue(Object val) {
        if (editor instanceof ValueEditor) {
            return ((ValueEditor) editor).applyToValue(val);
        }
        return val;
    }
}
