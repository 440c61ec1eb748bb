package net.alromex.sgf.view;

import net.alromex.sgf.SettingStorage;

/**
 * Which parts are drawn around a diagram: title, coordinates, the list of exceptions, the star
 * points and the range of the moves shown.
 */
public class DiagramElements implements Cloneable {
	private boolean title;
	private boolean coordinates;
	private boolean exceptions;
	private boolean hcPoints;
	private boolean addMoveRange;

	/**
	 * @param init 0 for the game view (coordinates and star points only), otherwise the print
	 *            defaults (everything but coordinates)
	 */
	public DiagramElements(int init) {
		boolean print = init != 0;
		title = print;
		coordinates = !print;
		exceptions = print;
		hcPoints = true;
		addMoveRange = print;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores the flags under prefix + "." + name.
	 */
	public void saveElements(String prefix, SettingStorage prop) {
		prop.setBoolean(prefix + ".title", title);
		prop.setBoolean(prefix + ".coordinates", coordinates);
		prop.setBoolean(prefix + ".exceptions", exceptions);
		prop.setBoolean(prefix + ".hcpoints", hcPoints);
		prop.setBoolean(prefix + ".moverange", addMoveRange);
	}

	/**
	 * Reads the flags stored by {@link #saveElements(String, SettingStorage)}; missing ones keep
	 * their value.
	 */
	public void loadElements(String prefix, SettingStorage prop) {
		title = prop.isBoolean(prefix + ".title", title);
		coordinates = prop.isBoolean(prefix + ".coordinates", coordinates);
		exceptions = prop.isBoolean(prefix + ".exceptions", exceptions);
		hcPoints = prop.isBoolean(prefix + ".hcpoints", hcPoints);
		addMoveRange = prop.isBoolean(prefix + ".moverange", addMoveRange);
	}

	public boolean isTitle() {
		return title;
	}

	public void setTitle(boolean b) {
		title = b;
	}

	public boolean isCoordinates() {
		return coordinates;
	}

	public void setCoordinates(boolean b) {
		coordinates = b;
	}

	public boolean isExceptions() {
		return exceptions;
	}

	public void setExceptions(boolean b) {
		exceptions = b;
	}

	public boolean isHcPoints() {
		return hcPoints;
	}

	public void setHcPoints(boolean b) {
		hcPoints = b;
	}

	public boolean isAddMoveRange() {
		return addMoveRange;
	}

	public void setAddMoveRange(boolean b) {
		addMoveRange = b;
	}
}
