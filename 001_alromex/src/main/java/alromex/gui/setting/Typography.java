/*
 * Holds one typography style as a settings file made of groups: a file-info group with name, GUID
 * and default flag, plus one group per layout area. The constructor registers the info group and
 * every area group with the SettingsFile base, so reads and saves go through those groups. The X
 * and Y coordinate areas share a single group instance. Area ids resolve to groups through an
 * insertion-ordered map, and a separate static table turns some area ids into row indices. Clone
 * rebuilds the groups so a copy never writes into the original's.
 */
package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

public class Typography extends SettingsFile implements Cloneable
{
	/**
	 * Name of the file that TypographyCollection stores at index 0 when it loads and saves a
	 * directory.
	 */
	public static final String DEFAULT_FILENAME = "style_default.cfgx";
	public static final String DEFAULT_NAME = "Default style";
	public static final int AREA_ROWS = 3;
	/**
	 * Font slot indices run from FONT_NUMBER1 at 0 to FONT_COMMENT at 8, which makes nine slots in
	 * all.
	 */
	public static final int FONT_COUNT = 9;
	public static final int FONT_DIAGRAM_COUNT = 8;
	public static final int FONT_NUMBER1 = 0;
	public static final int FONT_NUMBER10 = 1;
	public static final int FONT_NUMBER100 = 2;
	public static final int FONT_NUMBER200 = 3;
	public static final int FONT_LABEL = 4;
	public static final int FONT_COORDINATE = 5;
	public static final int FONT_CAPTION = 6;
	public static final int FONT_EXCEPTION = 7;
	public static final int FONT_COMMENT = 8;
	/** Millimeter to point multiplier. */
	public static final float MM2PNT = 72 / 25.4f;
	// Setting id's.
	public static final String TYPO_FONT_COORDINATE = "FONT_COORDINATE";
	public static final String TYPO_FONT_LABEL = "FONT_LABEL";
	public static final String TYPO_FONT_EXCEPTION = "FONT_EXCEPTION";
	public static final String TYPO_FONT_CAPTION = "FONT_CAPTION";
	public static final String TYPO_FONT_NUMBER1 = "FONT_NUMBER_1";
	public static final String TYPO_FONT_NUMBER10 = "FONT_NUMBER_10";
	public static final String TYPO_FONT_NUMBER100 = "FONT_NUMBER_100";
	public static final String TYPO_FONT_NUMBER200 = "FONT_NUMBER_200";
	public static final String TYPO_FONT_COMMENT = "FONT_COMMENT";
	public static final String TYPO_FONT_COMPRESS1 = "FONT_COMPRESS_1";
	public static final String TYPO_FONT_COMPRESS10 = "FONT_COMPRESS_10";
	public static final String TYPO_FONT_COMPRESS100 = "FONT_COMPRESS_100";
	public static final String TYPO_FONT_COMPRESS200 = "FONT_COMPRESS_200";
	public static final String TYPO_FONT_GROW_BLACK = "FONT_GROW_BLACK";
	public static final String TYPO_FONT_GROW_WHITE = "FONT_GROW_WHITE";
	public static final String TYPO_BOARD_COLOR = "BOARD_COLOR";
	public static final String TYPO_COLOR_MARGIN = "COLOR_MARGIN";
	public static final String TYPO_BW_MARGIN = "BW_MARGIN";
	public static final String TYPO_COORD_HEIGHT = "COORDINATE_HEIGHT";
	public static final String TYPO_COORD_WIDTH = "COORDINATE_WIDTH";
	public static final String TYPO_BOARD_MARGIN_TOP = "BOARD_MARGIN_TOP";
	public static final String TYPO_BOARD_MARGIN_BOTTOM = "BOARD_MARGIN_BOTTOM";
	public static final String TYPO_BOARD_MARGIN_LEFT = "BOARD_MARGIN_LEFT";
	public static final String TYPO_BOARD_MARGIN_RIGHT = "BOARD_MARGIN_RIGHT";
	public static final String TYPO_MARGIN_MOVEREL_LEFT = "MARGIN_MOVEREL_LEFT";
	public static final String TYPO_MARGIN_MOVEREL_RIGHT = "MARGIN_MOVEREL_RIGHT";
	public static final String TYPO_MARGIN_MOVEREL_TOP = "MARGIN_MOVEREL_TOP";
	public static final String TYPO_MARGIN_MOVEREL_BOTTOM = "MARGIN_MOVEREL_BOTTOM";
	public static final String TYPO_MARGIN_TOP = "MARGIN_TOP";
	public static final String TYPO_MARGIN_BOTTOM = "MARGIN_BOTTOM";
	public static final String TYPO_MARGIN_LEFT = "MARGIN_LEFT";
	public static final String TYPO_MARGIN_RIGHT = "MARGIN_RIGHT";
	public static final String TYPO_MARGIN_LINEREL_TOP = "MARGIN_REL_TOP";
	public static final String TYPO_MARGIN_LINEREL_BOTTOM = "MARGIN_REL_BOTTOM";
	public static final String TYPO_EXTRA_LINESPACING = "EXTRA_LINESPACE";
	public static final String TYPO_COMMENT_INDENT = "COMMENT_INDENT";
	public static final String TYPO_COLUMN_MARGIN = "COLUMN_MARGIN";
	public static final String TYPO_LINE_ALIGNMENT = "LINE_ALIGNMENT";
	public static final String TYPO_WHITE_CIRCLE = "WHITE_CIRCLE";
	public static final String TYPO_MOVE_CONNECT_LINE = "MOVE_CONNECT_LINE";
	public static final String TYPO_VECTOR_MOVE_SIZE_MULT = "VECTOR_MOVE_SIZE_MULT";
	public static final String TYPO_BITMAP_MOVE_SIZE_MULT = "BITMAP_MOVE_SIZE_MULT";
	public static final String TYPO_VECTOR_LINE_WIDTH = "VECTOR_LINE_WIDTH";
	public static final String TYPO_BITMAP_LINE_WIDTH = "BITMAP_LINE_WIDTH";
	public static final String TYPO_VECTOR_BORDER_WIDTH = "VECTOR_BORDER_WIDTH";
	public static final String TYPO_BITMAP_BORDER_WIDTH = "BITMAP_BORDER_WIDTH";
	public static final String TYPO_VECTOR_WHITE_WIDTH = "VECTOR_WHITE_WIDTH";
	public static final String TYPO_BITMAP_WHITE_WIDTH = "BITMAP_WHITE_WIDTH";
	public static final String TYPO_VECTOR_HC_WIDTH = "VECTOR_HC_WIDTH";
	public static final String TYPO_BITMAP_HC_WIDTH = "BITMAP_HC_WIDTH";
	public static final String TYPO_VECTOR_SYMBOL_MULT = "VECTOR_SYMBOL_MULT";
	public static final String TYPO_BITMAP_SYMBOL_MULT = "BITMAP_SYMBOL_MULT";
	public static final String TYPO_GRP_LINE_SPACING = "GRP_LINE_SPACING";
	public static final String TYPO_GRP_FONTS = "GRP_FONTS";
	public static final String TYPO_GRP_BOARD_MARGIN = "GRP_BOARD_MARGINS";
	public static final String TYPO_GRP_GRAPHICS_VECTOR = "GRP_VECTOR_GRAPHICS";
	public static final String TYPO_GRP_GRAPHICS_BITMAP = "GRP_BITMAP_GRAPHICS";
	public static final String TYPO_GRP_BOARD_MISC = "GRP_BOARD_MISC";
	public static final String TYPO_DIAGRAM_LAYOUT = "DIAGRAM_LAYOUT";

	/**
	 * Id returned by SettingFileInfo.getId; TYPO_NAME, TYPO_GUID and TYPO_DEFAULT are the setting
	 * ids inside that group.
	 */
	public static final String TYPO_FILEINFO = "TypographyFileInfo";
	public static final String TYPO_NAME = "Name";
	public static final String TYPO_GUID = "GUID";
	public static final String TYPO_DEFAULT = "Default";

	/**
	 * The area setting group mappings.
	 */
	private HashMap<String, SettingsGroup> areaSetting = new LinkedHashMap<String, SettingsGroup>();
	/** General information about this Typography setting file. */
	private SettingFileInfo info = new SettingFileInfo();

	/**
	 * Settings group for the file's identity. Its description set is static and shared by all
	 * instances, while each instance gets its own values array filled from the set's defaults:
	 * DEFAULT_NAME for the name and false for the default flag.
	 */
	public static class SettingFileInfo extends SettingsGroup
	{
		protected static SettingSet settings = new SettingSet(
				//
				new SettingDescription[] { new SettingDescription.StringNormal(TYPO_NAME, DEFAULT_NAME),
						new SettingDescription.GuidSetting(TYPO_GUID), new SettingDescription.BooleanNormal(TYPO_DEFAULT, false) });
		/**
		 * The current values.
		 */
		Object[] values = settings.getDefaultValues();

		@Override
		public String getId()
		{
			return TYPO_FILEINFO;
		}

		@Override
		public SettingSet getSettings()
		{
			return settings;
		}

		/**
		 * Hands the base class this instance's own array, so getSettingValue and setSettingValue
		 * in the accessors below read and write per-instance values.
		 */
		@Override
		protected Object[] getSettingValues()
		{
			return values;
		}

		public String getName()
		{
			return (String) getSettingValue(TYPO_NAME);
		}

		public void setName(String n)
		{
			setSettingValue(TYPO_NAME, n);
		}

		public UUID getGUID()
		{
			return (UUID) getSettingValue(TYPO_GUID);
		}

		public void setGUID(UUID guid)
		{
			setSettingValue(TYPO_GUID, guid);
		}

		/**
		 * Unboxes the stored Boolean; its starting value false comes from the description set
		 * above.
		 */
		public boolean isDefault()
		{
			return (Boolean) getSettingValue(TYPO_DEFAULT);
		}

		public void setDefault(boolean d)
		{
			setSettingValue(TYPO_DEFAULT, d);
		}
	}

	/**
	 * Translation from area ids to typo area id.
	 */
	private static final Map<String, Integer> areaToIndex = new HashMap<String, Integer>();

	/**
	 * The board area and both coordinate areas map to row 0, the title to 1 and the exception area
	 * to 2. The diagram, comment and page areas have no entry, so getAreaToIndex returns -1 for
	 * them.
	 */
	static
	{
		areaToIndex.put("AREA_BOARD", 0);
		areaToIndex.put("AREA_YCOORD", 0);
		areaToIndex.put("AREA_XCOORD", 0);
		areaToIndex.put("AREA_TITLE", 1);
		areaToIndex.put("AREA_EXCEPTION", 2);
	}

	/**
	 * The X and Y coordinate keys point to one TypoCoordSettings, so a change made through either
	 * getter shows in both. The map keeps insertion order, so the LinkedHashSet passes the groups
	 * in constructor order, with the shared coordinate group only once.
	 */
	public Typography()
	{
		addGroup(info);
		areaSetting.put("AREA_BOARD", new TypoBoardSettings());
		areaSetting.put("AREA_EXCEPTION", new TypoExceptionSettings());
		areaSetting.put("AREA_TITLE", new TypoTitleSettings());
		TypoCoordSettings coord = new TypoCoordSettings();
		areaSetting.put("AREA_XCOORD", coord);
		areaSetting.put("AREA_YCOORD", coord);
		areaSetting.put("AREA_DIAGRAM", new TypoDiagramSettings());
		areaSetting.put("AREA_COMMENT", new TypoCommentSettings());
		areaSetting.put("AREA_PAGE", new TypoPageSettings());
		addGroups(new LinkedHashSet<SettingsGroup>(areaSetting.values()));
	}

	/**
	 * Looks the id up in the static table: "AREA_TITLE" gives 1, and an unmapped id such as
	 * "AREA_PAGE" gives -1.
	 */
	public static int getAreaToIndex(String area)
	{
		Integer inx = areaToIndex.get(area);

		if (inx != null)
		{
			return inx;
		}
		return -1;
	}

	/**
	 * Returns null for an id the constructor did not put. The typed getters below cast this
	 * result, so each one relies on the constructor storing the matching group class under its
	 * key.
	 */
	public SettingsGroup getAreaSettings(String id)
	{
		return areaSetting.get(id);
	}

	public TypoBoardSettings getBoardAreaSettings()
	{
		return (TypoBoardSettings) getAreaSettings("AREA_BOARD");
	}

	public TypoExceptionSettings getExceptionAreaSettings()
	{
		return (TypoExceptionSettings) getAreaSettings("AREA_EXCEPTION");
	}

	public TypoTitleSettings getTitleAreaSettings()
	{
		return (TypoTitleSettings) getAreaSettings("AREA_TITLE");
	}

	/**
	 * Returns the same object as getYCoordAreaSettings.
	 */
	public TypoCoordSettings getXCoordAreaSettings()
	{
		return (TypoCoordSettings) getAreaSettings("AREA_XCOORD");
	}

	public TypoCoordSettings getYCoordAreaSettings()
	{
		return (TypoCoordSettings) getAreaSettings("AREA_YCOORD");
	}

	public TypoCommentSettings getCommentSettings()
	{
		return (TypoCommentSettings) getAreaSettings("AREA_COMMENT");
	}

	public TypoPageSettings getPageSettings()
	{
		return (TypoPageSettings) getAreaSettings("AREA_PAGE");
	}

	public TypoDiagramSettings getDiagramSettings()
	{
		return (TypoDiagramSettings) getAreaSettings("AREA_DIAGRAM");
	}

	/**
	 * General info settings retrieval methods.
	 */
	public String getName()
	{
		// The name, GUID and default-flag accessors all delegate to the info group, which is the
		// group registered with the base class.
		return info.getName();
	}

	public void setName(String name)
	{
		info.setName(name);
	}

	public UUID getGUID()
	{
		return info.getGUID();
	}

	public void setGUID(UUID guid)
	{
		info.setGUID(guid);
	}

	public boolean isDefault()
	{
		return info.isDefault();
	}

	public void setDefault(boolean d)
	{
		info.setDefault(d);
	}

	@Override
	public String toString()
	{
		// Returns the name from the info group, which is DEFAULT_NAME unless it has been set or
		// read.
		return getName();
	}

	/**
	 * super.clone copies fields shallowly, so info and the area map are replaced with copies, and
	 * the copies are the groups the copy saves and reads. Without this, the copy would share and
	 * modify the original's groups. Returns null if cloning is refused.
	 */
	@Override
	public Object clone()
	{
		try
		{
			// This shallow copy still points at this object's info group and area map until the
			// next lines replace them.
			Typography t = (Typography) super.clone();
			t.info = (SettingFileInfo) info.clone();
			t.areaSetting = new LinkedHashMap<String, SettingsGroup>();
			HashMap<SettingsGroup, SettingsGroup> copies = new HashMap<SettingsGroup, SettingsGroup>();
			for (Map.Entry<String, SettingsGroup> e : areaSetting.entrySet())
			{
				// A group under two keys (the coordinate group) is cloned once, so the copy shares it too.
				if (!copies.containsKey(e.getValue()))
				{
					copies.put(e.getValue(), (SettingsGroup) e.getValue().clone());
				}
				t.areaSetting.put(e.getKey(), copies.get(e.getValue()));
			}
			// The copy registers its own new groups. These calls come after the map is rebuilt, so
			// they see the cloned groups and not the original's.
			t.addGroup(t.info);
			t.addGroups(new LinkedHashSet<SettingsGroup>(t.areaSetting.values()));
			// A fresh GUID keeps the copy from sharing the original's key in TypographyCollection,
			// whose list is keyed by GUID. The copied default flag is kept.
			t.info.setGUID(UUID.randomUUID());
			return t;
		}
		catch (CloneNotSupportedException ex)
		{
		}
		return null;
	}
}
