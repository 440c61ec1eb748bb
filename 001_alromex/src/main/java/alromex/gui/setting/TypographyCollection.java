/*
 * Keeps an ordered list of typography styles keyed by GUID and tracks which one is the default,
 * moving the default flag between styles. A single shared instance is built at class load with one
 * fresh style as its default. loadFromDir replaces the list from numbered files, and save writes
 * the list back in order. Changes to the list or the default fire a setting change to listeners.
 */
package alromex.gui.setting;

import alromex.gui.util.SettingChangeNotifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

public class TypographyCollection extends SettingChangeNotifier
{
	private File collectionDir;
	private Typography defaultTypo;
	private LinkedHashMap<UUID, Typography> typoList = new LinkedHashMap<UUID, Typography>();
	// Singleton instance.
	private static TypographyCollection typoColl = new TypographyCollection();

	public static TypographyCollection getDefaultCollection()
	{
		return typoColl;
	}

	/**
	 * Return the current default typography.
	 */
	public static Typography getDefault()
	{
		return getDefaultCollection().getDefaultTypography();
	}

	TypographyCollection()
	{
		initDefault();
	}

	private synchronized void initDefault()
	{
		typoList.clear();
		Typography t = new Typography();
		addTypo(t);
		changeDefault(t);
	}

	public Typography getFirstTypography()
	{
		Iterator<Typography> iter = typoList.values().iterator();

		if (iter.hasNext())
		{
			return iter.next();
		}
		return null;
	}

	/**
	 * Clears the old style's flag before setting the new one, so when both are the same object the
	 * flag ends up true. Passing null leaves no default until getDefaultTypography repairs it.
	 */
	private void changeDefault(Typography t)
	{
		assert (t == null || typoList.containsValue(t));
		Typography old = defaultTypo;
		defaultTypo = t;
		if (old != null)
		{
			old.setDefault(false);
		}
		if (defaultTypo != null)
		{
			defaultTypo.setDefault(true);
		}
		fireSettingChange();
	}

	public Typography getDefaultTypography()
	{
		if (defaultTypo == null)
		{
			Typography typo = getFirstTypography();
			if (typo != null)
			{
				setDefaultTypography(typo);
			}
			else
			{
				initDefault();
			}
		}
		return defaultTypo;
	}

	public void setDefaultTypography(Typography t)
	{
		changeDefault(t);
	}

	public Collection<Typography> getTypographyCollection()
	{
		return Collections.unmodifiableCollection(typoList.values());
	}

	/**
	 * The first style cannot be deleted, so index 0, saved as DEFAULT_FILENAME, always has an
	 * entry. Deleting the default moves the flag to the first style.
	 */
	public void deleteTypography(Typography t)
	{
		if (t == getFirstTypography())
		{
			return;
		}

		if (t == defaultTypo)
		{
			changeDefault(getFirstTypography());
		}

		typoList.remove(t.getGUID());
		fireSettingChange();
	}

	private void addTypo(Typography t)
	{
		if (t.getGUID() == null)
		{
			t.setGUID(UUID.randomUUID());
		}
		// A style carrying the same GUID as a different stored style gets a new random GUID rather
		// than replacing it.
		Typography old = typoList.get(t.getGUID());

		if (old == t)
		{
			return;
		}
		if (old != null)
		{
			t.setGUID(UUID.randomUUID());
		}
		if (typoList.containsValue(t))
		{
			return;
		}
		typoList.put(t.getGUID(), t);
		// Only the first style flagged default is taken; any later flagged style has its flag
		// cleared.
		if (t.isDefault())
		{
			if (defaultTypo == null)
			{
				changeDefault(t);
			}
			else
			{
				t.setDefault(false);
			}
		}
	}

	public void addTypography(Typography t)
	{
		if (typoList.containsValue(t))
		{
			return;
		}
		addTypo(t);
		fireSettingChange();
	}

	public void loadFromDir(File dir) throws IOException
	{
		collectionDir = dir;
		typoList.clear();
		setDefaultTypography(null);
		int inx = 0;

		try
		{
			while (true)
			{
				// Index 0 is style_default.cfgx and is added even when missing, unread. Loading
				// then reads style_nro_1, style_nro_2 and so on until the first missing file, so
				// with nro_1 and nro_3 present, nro_3 is never read.
				File sf = new File(dir, inx == 0 ? Typography.DEFAULT_FILENAME : "style_nro_" + inx);
				boolean fileOk = sf.exists();
				if (inx > 0 && !fileOk)
				{
					break;
				}
				Typography t = new Typography();
				if (fileOk)
				{
					t.read(sf);
				}
				addTypo(t);
				inx++;
			}
		}
		finally
		{
			// Runs even when a read fails, so the collection still ends with a default and
			// listeners are notified.
			if (defaultTypo == null)
			{
				if (typoList.isEmpty())
				{
					initDefault();
				}
				changeDefault(getFirstTypography());
			}
			fireSettingChange();
		}
	}

	public void save() throws IOException
	{
		ArrayList<Typography> all = new ArrayList<Typography>(getTypographyCollection());
		int inx = 0;

		while (true)
		{
			File sf = new File(collectionDir, inx == 0 ? Typography.DEFAULT_FILENAME : "style_nro_" + inx);
			if (inx < all.size())
			{
				all.get(inx).save(sf);
			}
			else
			{
				// Deletes leftover numbered files and stops at the first missing one. With two
				// styles and nro_1 to nro_3 on disk, only the default file and nro_1 remain.
				if (!sf.exists())
				{
					break;
				}
				sf.delete();
			}
			inx++;
		}
	}
}
