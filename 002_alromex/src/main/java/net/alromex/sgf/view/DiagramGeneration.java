package net.alromex.sgf.view;

import net.alromex.sgf.SettingStorage;

/**
 * Represents a diagram rendering configuration profile for different usages.
 * <p>
 * Initially there are three generations:
 * <ul>
 * <li>Game - view in game</li>
 * <li>Preview - print preview</li>
 * <li>Print - print, also collects comments</li>
 * </ul>
 * <p>
 * Fields in a generation specifiy what kind of data will be collected.
 */
public class DiagramGeneration implements Cloneable {

	public static final int DIAGRAM_GEN_COUNT = 3;

	public static final int DIAGRAM_GEN_GAME = 0;
	public static final int DIAGRAM_GEN_PRINT_PREVIEW = 1;
	public static final int DIAGRAM_GEN_PRINT = 2;

	/**
	 * Indexed by initial. loadElements accepts any stored type of 0 or more, and a value above 2
	 * makes getName throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] GENERATION_NAME = {
			"Game",
			"Preview",
			"Print"
	};
	
	/**
	 * Initial value is used as a basis for all generations.
	 */
	private int initial = 0;
	
	/**
	 * Decides if this generation truely generates a printable, complete image.
	 */
	private boolean printGeneration = false;

	/**
	 * Number setting for the last stones. If 0, show no numbers.
	 */
	private int showLastNumbers = 0;

	/**
	 * If true, comments are collected.
	 */
	private boolean collectComment = false;

	/**
	 * init, saveElements and loadElements never touch this value, so it survives reinitialization
	 * and is not persisted.
	 */
	private int scaleNumberModulus = 100;

	/**
	 * If true, collect markings.
	 */
	private boolean collectMarking = false;

	/**
	 * Allows hide rectangle and note tag(s).
	 */
	private boolean allowHide = false;

	/**
	 * Allows rectangle and note tag(s),
	 */
	private boolean allowBounds = false;
	
	/**
	 * This option indicates that current generation uses scaled numbers by
	 * default.
	 */
	private boolean scaleNumbersDefault = false;

	/**
	 * Create generation from initial type.
	 * 
	 * @param initVal
	 *            initial seed value, 0-game, 1-preview, 2-print
	 */
	public DiagramGeneration(int initVal) {
		init(initVal);
	}

	/**
	 * Initialize generation, rule set taken from initial value.
	 * 
	 * @param initVal initial identifier
	 */
	private void init(int initVal) {
		// Resets every field except scaleNumberModulus, which discards earlier setter changes.
		initial = initVal;
		scaleNumbersDefault = (initVal!=DIAGRAM_GEN_GAME);
		
		if (initVal == DIAGRAM_GEN_GAME) {
			showLastNumbers = 1;
		} else {
			showLastNumbers = 0; /* no visible numbers */
		}

		// These comparisons rely on the order GAME < PRINT_PREVIEW < PRINT. Only Game allows
		// bounds. Preview and Print collect markings, allow hiding and count as print generations.
		// Only Print collects comments.
		allowBounds = (initVal < DIAGRAM_GEN_PRINT_PREVIEW);
		collectComment = (initVal >= DIAGRAM_GEN_PRINT);
		collectMarking = (initVal >= DIAGRAM_GEN_PRINT_PREVIEW);
		allowHide = (initVal >= DIAGRAM_GEN_PRINT_PREVIEW);
		printGeneration = (initVal >= DIAGRAM_GEN_PRINT_PREVIEW);
	}

	public String getName() {
		return GENERATION_NAME[initial];
	}

	public int getInitialType() {
		return initial;
	}

	/**
	 * Shallow copy of this generation.
	 * 
	 * @return copy, or {@code null} if cloning fails
	 */
	public Object clone() {
		// All fields are primitives, so the copy shares no state with the original. Because the
		// class implements Cloneable, the catch branch is not reached.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Save properties to storage.
	 * 
	 * @param prefix
	 *            Property prefix
	 * @param prop
	 *            receiver Property
	 */
	public void saveElements(String prefix, SettingStorage prop) {
		// Only the type and the numbered-stone count are stored; init rebuilds the other flags
		// from the type when they are loaded.
		prop.setInteger(prefix + ".type", initial);
		prop.setInteger(prefix + ".numberedstones", showLastNumbers);
	}

	/**
	 * Load properties from storage. If a type is stored, the generation is
	 * initialized from it first.
	 * 
	 * @param prefix
	 *            String prefix for properties
	 * @param prop
	 *            storage providing parameter for the field initialization
	 */
	public void loadElements(String prefix, SettingStorage prop) {
		/* if initial type is found, always init the object */
		int initVal = prop.getInteger(prefix + ".type", -1);
		// An absent key returns -1, and any negative stored value is treated the same way, so the
		// current settings stay in place.
		if (initVal >= 0) {
			init(initVal);
		}

		/* keep current value if not stored */
		showLastNumbers = prop.getInteger(prefix + ".numberedstones",
				showLastNumbers);
	}

	public boolean isPrintGeneration() {
		return printGeneration;
	}

	public void setPrintGeneration(boolean printGeneration) {
		this.printGeneration = printGeneration;
	}

	public int getShowLastNumbers() {
		return showLastNumbers;
	}

	public void setShowLastNumbers(int showLastNumbers) {
		this.showLastNumbers = showLastNumbers;
	}

	public boolean isCollectComment() {
		return collectComment;
	}

	public void setCollectComment(boolean collectComment) {
		this.collectComment = collectComment;
	}

	public int getScaleNumberModulus() {
		return scaleNumberModulus;
	}

	public void setScaleNumberModulus(int scaleNumberModulus) {
		this.scaleNumberModulus = scaleNumberModulus;
	}

	public boolean isCollectMarking() {
		return collectMarking;
	}

	public void setCollectMarking(boolean collectMarking) {
		this.collectMarking = collectMarking;
	}

	public boolean isAllowHide() {
		return allowHide;
	}
	
	public void setAllowHide(boolean allow) {
		allowHide = allow;
	}
	public boolean isAllowBounds() {
		return allowBounds;
	}
	
	public void setAllowBounds(boolean allow) {
		allowBounds = allow;
	}

	public boolean isScaleNumbersDefault() {
		return scaleNumbersDefault;
	}
	
	/**
	 * Set whether scaled numbers are the default.
	 * 
	 * @param allow new value
	 */
	public void setScaleNumbersDefault(boolean allow) {
		scaleNumbersDefault = allow;
	}

}
