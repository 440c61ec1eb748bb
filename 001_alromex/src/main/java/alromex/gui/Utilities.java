package alromex.gui;

import alromex.platf.NativeFactory;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;

/** Static GUI utility functions.
 * GUI language resources are stored in files <code>alromex/text/*</code>:
 * <ul>
 * <li>GuiText: General text used in the GUI
 * <li>EditText: Text used in edit areas
 * <li>ActionText: Names of actions, <code>_MN</code> for mnemonics or <code>_ICON</code> for icons
 * <li>FormatText: Text describing transformations
 * <li>SgfText: Text describing SGF items
 * <li>ErrorMessages: Error messages
 * <li>WizardText: Text for the wizard
 * </ul>
 * Translated strings can override the bundled resources.*/
public class Utilities {
	/**
	 * Resource path to GUI text, as parameter to ResourceBundle.
	 */
	public static final String resGui = "alromex/text/GuiText";

	/** Resource path to edit text. */
	public static final String resEdit = "alromex/text/EditText";

	/** Resource path to action text. */
	public static final String resAction = "alromex/text/ActionText";

	/** Resource path to text describing transformations. */
	public static final String resFormats = "alromex/text/FormatText";

	/** Resource path to text describing SGF standards. */
	public static final String resSgfText = "alromex/text/SgfText";

	/** Resource path to error messages */
	public static final String resErrorMsg = "alromex/text/ErrorMessages";

	/** Resource path to wizard text */
	public static final String resWizardText = "alromex/text/WizardText";

	/** Resource path to keyboard accelerators */
	public static final String resAccelerator = "alromex/text/Accelerator";

	/** Resource path to text extras for install program */
	public static final String resInstallText = "alromex/text/Install";

	/**
	 * Resource bundle for GUI text.
	 */
	static ResourceBundle guiRes;

	/** Resource text for edit areas. */
	static ResourceBundle editRes;

	/** Resource text for actions. */
	static ResourceBundle actionRes;

	/** Resource bundle describing transformations. */
	static ResourceBundle formatRes;

	/** Resource bundle for SGF resources */
	static ResourceBundle sgfTextRes;

	/** Resource bundle for error messages */
	static ResourceBundle errorMsgRes;

	/** Resource bundle for wizard text */
	static ResourceBundle wizardTextRes;

	/** Resource bundle for keyboard accelerator text */
	static ResourceBundle accelerator;

	/** Text describing black color */
	static String b;
	/** Text describing white color */
	static String w;
	/** Short text describing black color */
	static String bs;
	/** Short text describing white color */
	static String ws;

	// Translation
	/** Whether translation editing is enabled */
	private static boolean enableTranslation = false;
	/**
	 * Whether a translation is used without being edited
	 */
	private static boolean enableTranslationUse = false;
	/** Translation being edited or preferred translation */
	private static Locale translationLocale = Locale.getDefault();

	/** ID for next marked property, counts down rather than up */
	private static Integer nextMarking = 1048320;
	/** Map with marked keys */
	private static HashMap<Integer, String[]> markedStrings;

	/** Map of prepared translations, keyed by locale */
	private static HashMap<Locale, HashMap<String, HashMap<String, String>>> translatedStrings;

	/** Map providing default strings */
	private static HashMap<String, ResourceBundle> defaultRes;
	/**
	 * Root locale used for the untranslated bundles, created on first use.
	 */
	private static Locale defLoc;

	/**
	 * Return an ArrayList with the locales which have been specifically
	 * mentioned as being used in the program.
	 * 
	 * @return The ArrayList with Locales.
	 */
	public static ArrayList<Locale> shownLocales() {
		// A new list is built on each call, so callers may change it.
		ArrayList<Locale> localeList = new ArrayList<Locale>();
		localeList.add(new Locale("en", "")); // English
		localeList.add(new Locale("ja", ""));
		localeList.add(new Locale("fr", ""));
		localeList.add(new Locale("de", ""));
		localeList.add(new Locale("es", ""));
		localeList.add(new Locale("hu", "")); // Hungarian
		localeList.add(new Locale("fi", "")); // Finnish
		localeList.add(new Locale("nl", ""));
		localeList.add(new Locale("pl", ""));
		localeList.add(new Locale("zh", "CN")); // Simplified Chinese;
		localeList.add(new Locale("es", "MX")); // Spanish for Mexico
		return localeList;
	}

	/** Text describing SGF items, default locale or named locale */
	static ResourceBundle sgfText;
	/** Locale to select which variation in SGF descriptions to use */
	private static Locale sgfLocale;

	/**
	 * Return a String used to describe part of an SGF file. Translated
	 * strings take priority when translation is enabled. Returns null if
	 * the key is missing; keys starting with "P_" are not logged.
	 */
	public static String getSgfString(String key) {
		if (sgfText == null) {
			if (sgfLocale == null)
				sgfText = ResourceBundle.getBundle(resSgfText);
			else
				sgfText = ResourceBundle
						.getBundle(resSgfText, sgfLocale);
		}
		try {
			if (enableTranslation || enableTranslationUse) {
				// With no SGF locale set, translated text comes from the translation locale, while
				// the bundle itself uses the default locale.
				HashMap<String, String> map = getTranslatedStorage(
						resSgfText, sgfLocale != null ? sgfLocale
								: translationLocale);
				if (map != null) {
					String val = map.get(key);
					if (val != null)
						return val;
				}
			}
			return sgfText.getString(key);
		} catch (MissingResourceException e) {
			// Property descriptions are looked up freely and may be absent, so their misses are
			// not logged.
			if (!key.startsWith("P_"))
				SGFUtil.printLog("SGF resource missing " + key);
			return null;
		}
	}

	/**
	 * Return the description of a property. It uses the same text as other
	 * SGF strings, with the key prefixed by "P_", like "P_B".
	 */
	public static String getPropertyString(String key) {
		// For example, "B" is looked up as "P_B"; a missing key returns null without a log entry.
		return getSgfString("P_" + key);
	}

	public static Locale getSgfLocale() {
		return sgfLocale;
	}

	public static void setSgfLocale(Locale loc) {
		// Locales are compared by reference, so an equal but distinct Locale object still clears
		// the cached bundle, which is then reloaded on the next lookup.
		if (sgfLocale == loc)
			return;
		sgfLocale = loc;
		// Clearing the cache makes the next getSgfString load the bundle for the new locale.
		sgfText = null;
	}

	/** Accelerator resource, platform specific if available. */
	public static String getAccelerator(String key) {
		// The platform is chosen on the first call and the bundle is kept for the rest of the run.
		// The bundle named with a platform suffix is tried first, then the plain one.
		if (accelerator == null) {
			String platform = NativeFactory.getNativeUtil().getName();
			try {
				SGFUtil.printLog("Accelerators: " + resAccelerator+"-"+platform);
				accelerator = ResourceBundle.getBundle(resAccelerator+"-"+platform);
			}
			catch (MissingResourceException e) {
				SGFUtil.printLog("Accelerators: " + resAccelerator);
				accelerator = ResourceBundle.getBundle(resAccelerator);
			}
		}
		try {
			return accelerator.getString(key);
		} catch (MissingResourceException e) {
			// A key with no accelerator gives null, not the key.
			return null;
		}
	}

	/** Identify whether translation should be enabled while running the program. */
	public static boolean isTranslationEnabled() {
		return enableTranslation;
	}

	/**
	 * Set whether translation should be enabled while running the program. The
	 * argument might be null if the language is unchanged.
	 */
	public static void setTranslationEnabled(Locale loc, boolean enable) {
		// A null locale keeps the current translation locale and only changes the flag.
		if (loc != null) {
			translationLocale = loc;
		}
		enableTranslation = enable;
	}

	/**
	 * Identify whether translation should be used while running the program,
	 * without the translation being enabled for editing.
	 */
	public static boolean isTranslationUseEnabled() {
		return enableTranslationUse;
	}

	/**
	 * Set whether translation should be used while running the program.
	 */
	public static void setTranslationUseEnabled(boolean enable) {
		enableTranslationUse = enable;
	}

	/** Fetch the directory containing translation dictionaries */
	public static String getTranslationDir() {
		return GuiUtil.getConfDir().getPath();
	}

	/** Return a marked string */
	public static String[] getMarkedString(int marking) {
		return markedStrings.get(marking);
	}

	/** Return the base name of the translation file */
	private static String getXmlName(Locale loc) {
		// For example, Locale "zh_CN" gives "translation_zh_CN_30_23.xml" in the configuration
		// directory.
		return "translation_" + loc + "_" + "30" + "_"
				+ "23" + ".xml";
	}

	private static HashMap<String, HashMap<String, String>> readTranslatedStringsXml(
			Locale loc) throws FileNotFoundException, IOException {
		InputStream in = null;
		HashMap<String, HashMap<String, String>> ts = new HashMap<String, HashMap<String, String>>();
		try {
			in = new FileInputStream(new File(GuiUtil.getConfDir(),
					getXmlName(loc)));
			Properties prop = new Properties();
			prop.loadFromXML(in);
			Enumeration<?> keys = prop.propertyNames();
			while (keys.hasMoreElements()) {
				String combinedKey = (String) keys.nextElement();
				// Keys are split at the first dot, e.g. "alromex/text/GuiText.Open" gives storage
				// "alromex/text/GuiText" and key "Open". Storage names hold no dots, but the value
				// key may. Keys with no dot, or with a dot in first place, are dropped.
				int inx = combinedKey.indexOf(".");
				if (inx > 0) {
					String storageKey = combinedKey.substring(0, inx);
					String valueKey = combinedKey.substring(inx + 1);
					HashMap<String, String> storage = ts.get(storageKey);
					if (storage == null) {
						storage = new HashMap<String, String>();
						ts.put(storageKey, storage);
					}
					storage.put(valueKey, prop.getProperty(combinedKey));
				}
			}
		} finally {
			if (in != null)
				in.close();
		}
		return ts;
	}

	/**
	 * Write out pieces of translation strings in Properties format, taking only
	 * the non-null values. Keys are combined as storage name and key.
	 */
	public static void writeTranslatedStrings(Properties prop, Locale loc,
			HashMap<String, HashMap<String, String>> ts)
			throws FileNotFoundException, IOException {
		for (Map.Entry<String, HashMap<String, String>> ent : ts.entrySet()) {
			String storageKey = ent.getKey();
			HashMap<String, String> storage = ent.getValue();
			if (storage != null) {
				for (Map.Entry<String, String> storageEnt : storage.entrySet()) {
					String value = storageEnt.getValue();
					if (value != null)
						prop.put(storageKey + "." + storageEnt.getKey(), value);
				}
			}
		}
	}

	/**
	 * Write out pieces of translation strings in XML properties format.
	 * <code>prop</code> must already have been populated.
	 * @param out Stream to write to, caller closes it
	 */
	public static void writeTranslatedStrings(OutputStream out, Locale loc,
			Properties prop) throws FileNotFoundException, IOException {
		prop.storeToXML(out, loc.toString() + " " + new Date().toString());
	}

	/** Write out pieces of translation strings in XML properties format */
	public static void writeTranslatedStrings(Locale loc,
			HashMap<String, HashMap<String, String>> ts)
			throws FileNotFoundException, IOException {
		OutputStream out = null;
		try {
			Properties prop = new Properties();
			writeTranslatedStrings(prop, loc, ts);
			out = new FileOutputStream(new File(GuiUtil.getConfDir(),
					getXmlName(loc)));
			writeTranslatedStrings(out, loc, prop);
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Read the translation pieces. If there is not a properties file or
	 * serialized file to use, return an empty map. This value is cached, unless the
	 * translation file is there but could not be read.
	 */
	public static HashMap<String, HashMap<String, String>> getTranslatedStrings(
			Locale loc) {
		if (translatedStrings == null)
			translatedStrings = new HashMap<Locale, HashMap<String, HashMap<String, String>>>();
		HashMap<String, HashMap<String, String>> ts = translatedStrings
				.get(loc);
		if (ts == null) {
			boolean readOk = true;
			try {
				ts = readTranslatedStringsXml(loc);
			} catch (FileNotFoundException ee) {
					try {
						// Old serialized translation files
						FileInputStream in = new FileInputStream(
								new File(GuiUtil.getConfDir(),
								        "alromexTranslation_"+loc));
						try {
							ObjectInputStream is = new ObjectInputStream(in);
							ts = 
								(HashMap<String, HashMap<String, String>>) is.readObject();
						} finally {
							in.close();
						}
					} catch (IOException |ClassNotFoundException e) {
						SGFUtil.printLog("Translation property reading: " + e);
					}
			} catch (InvalidPropertiesFormatException e) {
				SGFUtil.printLog("Translation xml reading: " + e);
				readOk = false;
			}
			catch (IOException e) {
				SGFUtil.printLog("Translation reading: " +e);
				readOk = false;
			}
			if (ts == null)
				ts = new HashMap<String, HashMap<String, String>>();
			// After a failed read of the translation file the empty map is not cached, so
			// saveTranslatedStrings does not write it over the file.
			if (readOk)
				translatedStrings.put(loc, ts);
		}
		return ts;
	}

	/**
	 * Create the translation pieces out of the strings in the distributed
	 * properties files. This is not cached.
	 */
	public static HashMap<String, HashMap<String, String>> getDistributedStrings(Locale loc) {
		HashMap<String, HashMap<String, String>> ts = new HashMap<>();
		
		// This includes the accelerator and install storages; a storage with no bundle throws
		// MissingResourceException out of this method.
		Set<String> store = getStorages();
		for (String storeName:store) {
			HashMap<String, String> content = new HashMap<>();
			ts.put(storeName, content);
			ResourceBundle rb = ResourceBundle.getBundle(storeName, loc);
			Enumeration<String> k = rb.getKeys();
			while (k.hasMoreElements()) {
				String key = k.nextElement();
				String val = rb.getString(key);				
				content.put(key, val);	
			}
		}
	return ts;
	}

	/**
	 * Transfer the translation pieces to external storage. Failures are only
	 * logged. The location is the configuration directory.
	 */
	public static void saveTranslatedStrings(Locale loc) {
		// Only translations already loaded into the cache are written; nothing is written for a
		// locale that was never read.
		if (translatedStrings == null)
			return;
		HashMap<String, HashMap<String, String>> hs = translatedStrings
				.get(loc);
		if (hs == null)
			return;

		try {
			writeTranslatedStrings(loc, hs);
		} catch (IOException e) {
			SGFUtil.printLog("Translation writing: " + e);
		}
	}

	/**
	 * Return the translation area associated with a particular name.
	 */
	public static HashMap<String, String> getTranslatedStorage(String storage,
			Locale loc) {
		HashMap<String, HashMap<String, String>> ls = getTranslatedStrings(loc);
		HashMap<String, String> ss = ls.get(storage);
		// A missing storage is created and put into the map, so this never returns null, and
		// later puts reach the map that saveTranslatedStrings writes (none when the translation
		// file could not be read).
		if (ss == null) {
			ss = new HashMap<String, String>();
			ls.put(storage, ss);
		}
		return ss;
	}

	/** Add or change a translated string */
	public static void setTranslatedString(String storage, String key,
			String value) {
		HashMap<String, String> sto = getTranslatedStorage(storage, translationLocale);
		sto.put(key, value);
		// Each change rewrites the whole translation file for the locale.
		saveTranslatedStrings(translationLocale);
	}

	/** Return a non-translated ResourceBundle */
	public static ResourceBundle getDefaultBundle(String storage) {
		if (defaultRes == null)
			defaultRes = new HashMap<String, ResourceBundle>();
		if (defLoc == null)
			defLoc = new Locale("", "");
		// Each storage is loaded once for the root locale and kept for the rest of the run.
		if (!defaultRes.containsKey(storage))
			defaultRes.put(storage, ResourceBundle.getBundle(storage, defLoc));
		return defaultRes.get(storage);
	}

	/**
	 * Fetch a string from a default bundle, prior to any translation.
	 */
	public static String getDefaultString(String storage, String key) {
		try {
			return getDefaultBundle(storage).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Fetch a bundle in an alternative locale with no caching.
	 */
	public static ResourceBundle getBundle(String storage, Locale loc) {
		return ResourceBundle.getBundle(storage, loc);
	}

	/** All storages */
	public static Set<String> getStorages() {
		HashSet<String> all = new HashSet<>();
		all.add(resAccelerator);
		all.add(resAction);
		all.add(resEdit);
		all.add(resErrorMsg);
		all.add(resFormats);
		all.add(resGui);
		all.add(resSgfText);
		all.add(resWizardText);
		all.add(resInstallText);
		return all;
	}
	
	/** Fetch a cached bundle in the default locale */
	public static ResourceBundle getBundle(String storage) {
		switch (storage) {
		case resGui:
			if (guiRes == null)
				guiRes = ResourceBundle.getBundle(resGui);
			return guiRes;
		case resEdit:
			if (editRes == null)
				editRes = ResourceBundle.getBundle(resEdit);
			return editRes;
		case resAction:
			if (actionRes == null)
				actionRes = ResourceBundle.getBundle(resAction);
			return actionRes;
		case resFormats:
			if (formatRes == null)
				formatRes = ResourceBundle.getBundle(resFormats);
			return formatRes;
		case resSgfText:
			if (sgfTextRes == null)
				sgfTextRes = ResourceBundle.getBundle(resSgfText);
			return sgfTextRes;
		case resErrorMsg:
			if (errorMsgRes == null)
				errorMsgRes = ResourceBundle.getBundle(resErrorMsg);
			return errorMsgRes;
		case resWizardText:
			if (wizardTextRes == null)
				wizardTextRes = ResourceBundle.getBundle(resWizardText);
			return wizardTextRes;
		// Only these seven storages are cached here; any other name, including the accelerator and
		// install storages, gives null.
		default:
			return null;
		}
	}
	
	public static String getStringFrom(String storage, String key) {
		try {
			return getBundle(storage).getString(key);
		} catch (MissingResourceException e) {
			// Action and SGF lookups report a miss as null, so callers can tell that no text
			// exists.
			if (storage.equals(resAction) || storage.equals(resSgfText))
				return null;
			// Menu mnemonics and icons
			if (key.endsWith("_MN") || key.endsWith("_ICON"))
				return null;
			SGFUtil.printLog("Missing in " + storage + " property: " + key);
			// Other misses are logged and the key itself is returned, so the GUI shows the key,
			// not an empty label.
			return key;
		}
	}

	/** Fetch a string, possibly from a translated file */
	public static String getStringUnmark(String storage, String key) {
		String val = null;
		// Translated text wins over the bundle only when editing or use of translations is on.
		if (enableTranslation || enableTranslationUse) {
			HashMap<String, String> map = getTranslatedStorage(storage, 
					translationLocale);
			if (map != null)
				val = map.get(key);
		}
		if (val != null)
			return val;
		return getStringFrom(storage, key);
	}
	
	/**
	 * Return a String from one of the localized language files. First checks in
	 * a translated file, and tries the default bundle after that. When
	 * translation is enabled, the value is prefixed with a marking character
	 * identifying the storage and key; mnemonics and icons are not marked.
	 */
	public static String getString(String storage, String key) {
		String val = getStringUnmark(storage, key);
		// Only editing marks strings; using a translation alone returns plain text.
		if (val != null && enableTranslation) {
			// Mnemonics and icons are not marked
			if (key.endsWith("_MN") || key.endsWith("_ICON"))
				return val;
			if (markedStrings == null)
				markedStrings = new HashMap<Integer, String[]>();
			markedStrings.put(nextMarking, new String[] { storage, key });
			// The marking is a code point above 0xFFFF, so Character.toChars yields a surrogate
			// pair and the mark adds two chars in front of the text. Every marked lookup takes a
			// new number and a new map entry, even for a key already marked, so markedStrings
			// grows with each call while editing is on.
			String mark = (new String(Character.toChars(nextMarking)));
			// The mark goes after the tag because Swing treats text as HTML only when it starts
			// with "<html>"; 6 is the length of that tag.
			if (val.startsWith("<html>"))
				val = "<html>" + mark + val.substring(6);
			else
				val = mark + val;
			nextMarking--;
		}
		return val;
	}

	/** Fetch multiple strings. */
	public static String[] getString(String storage, String[] key) {
		String[] val = new String[key.length];
		for (int ct = 0; ct < key.length; ct++)
			val[ct] = getString(storage, key[ct]);
		return val;
	}

	/** Fetch multiple strings. */
	public static List<String> getString(String storage, List<String> key) {
		List<String> val = new ArrayList<String>(key.size());
		for (int ct = 0; ct < key.size(); ct++)
			val.add(ct, getString(storage, key.get(ct)));
		return val;
	}

	/**
	 * Return a String from GuiText.properties.
	 */
	public static String getString(String key) {
		return getString(resGui, key);
	}

	/**
	 * Return a String from GuiText.properties, filling in text values with
	 * passed information.
	 */
	public static String getString(String key, Object[] args) {
		String f = getString(resGui, key);
		// The key is shown, not a formatting error, when no text is found.
		if (f == null)
			return key;
		return MessageFormat.format(f, args);
	}

	/** Return a String from EditText.properties. */
	public static String getEditString(String key) {
		return getString(resEdit, key);
	}

	/**
	 * Return a String from ActionText.properties. Returns null
	 * when there is no resource.
	 */
	public static String getActionString(String key) {
		return getString(resAction, key);
	}

	/** Return a String from ErrorMessages.properties. */
	public static String getErrorMsg(String key) {
		return getString(resErrorMsg, key);
	}

	/** Return a String from ErrorMessages.properties with arguments. */
	public static String getErrorMsg(String key, Object[] args) {
		String f = getString(resErrorMsg, key);
		if (f == null)
			return key;
		return MessageFormat.format(f, args);
	}

	/** Create structured text from settings for default game. */
	public static Reader getDefaultGame(int x, int y) {
		SGFSettings set = SGFSettings.getSGFSettings();
		// For example, 19 by 19 gives "(;SZ[19:19]FG[]ST[v]CA[c]GN[])", with v and c taken from
		// the current SGF settings.
		String DefaultFile = "(;SZ[" + x + ":" + y + "]FG[]ST["
				+ set.getVariationStyle() + "]CA[" + set.getCharacterSet()
				+ "]GN[])";
		return new StringReader(DefaultFile);
	}

	/**
	 * Return a data flavor for a MIME URI list, or null if it cannot be created.
	 */
	public static DataFlavor mimeUriList() {
		try {
			// The representation class is a JDK class, so the ClassNotFoundException below is not
			// expected.
			return new DataFlavor("text/uri-list; class=java.io.Reader");
		} catch (ClassNotFoundException ex) {
			// does not happen
		}
		return null;
	}

	/** Fetch a reference to a clipboard reader. Returns null if there is no text. */
	public static Reader getClipboardReader() {
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Any failure, including a clipboard that is busy (IllegalStateException) or content
			// that is not text, gives null.
			Transferable t = cb.getContents(null);
			DataFlavor d = DataFlavor.stringFlavor;
			if (d == null)
				return null;
			try {
				return d.getReaderForText(t);
			} catch (UnsupportedFlavorException e) {
			} catch (IOException e) {
			}
		} catch (IllegalStateException e) {
		}
		return null;
	}

	/**
	 * Test whether a mouse event was a first (left) mouse button press
	 * without the other buttons.
	 */
	public static boolean isFirstMouse(MouseEvent evt) {
		// True only if button 1 is held and neither button 2 nor button 3 is.
		return (evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0
				&& (evt.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) == 0;
	}

	/** Returns a fixed length decimal value, filled with 0 */
	public static String getFixedLengthValue(long val, int len) {
		StringBuilder sb = new StringBuilder(len);
		sb.append(val);
		// Zeros are only prepended: 42 with length 5 gives "00042", while 123456 with length 4
		// stays "123456".
		while (sb.length() < len)
			sb.insert(0, '0');
		return sb.toString();

	}

	/** Prevent construction */
	private Utilities() {
	}
	
	/** Return the background color of edit areas in the GUI. */
	public static Color getEditBackgroundColor() {
		return Color.WHITE;
	}
	
	/** Return the default color of a board in the GUI */
	public static Color getDefaultColor() {
		return new Color(234, 203, 122);
	}
}
