package alromex.gui;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Static helpers for the windows of the program.
 */
public class GuiUtil {

	private GuiUtil() {
	}

	/**
	 * The directory for the user's configuration files, <code>.alromex</code> in the home
	 * directory. It is created when missing, so files can be written into it.
	 */
	public static File getConfDir() {
		File dir = new File(System.getProperty("user.home"), ".alromex");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The frame that owns the component, to parent a dialog on. Without one, Swing's shared
	 * hidden frame is used.
	 */
	public static Frame getDialog(Component comp) {
		return JOptionPane.getFrameForComponent(comp);
	}
}
