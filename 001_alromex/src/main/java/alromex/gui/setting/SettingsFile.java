package alromex.gui.setting;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A file of settings groups, stored as JSON: one object per group under its id, holding for each
 * setting the list of plain values that its description makes of the value
 * (SettingDescription.valueToArray). For example
 * <pre>
 * { "AREA_TITLE": { "FONT_CAPTION": ["Serif.plain", 100.0], "LINE_ALIGNMENT": [1] } }
 * </pre>
 * Numbers written without a decimal point or exponent read back as Integer, others as Double.
 */
public class SettingsFile {
	private List<SettingsGroup> groups = new ArrayList<SettingsGroup>();

	public SettingsFile() {
	}

	/**
	 * A copy with no groups yet: the subclass adds the copies of its groups, so the copy saves and
	 * reads its own values, not the original's.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		SettingsFile f = (SettingsFile) super.clone();
		f.groups = new ArrayList<SettingsGroup>();
		return f;
	}

	public void addGroup(SettingsGroup group) {
		groups.add(group);
	}

	public void addGroups(Collection<SettingsGroup> all) {
		groups.addAll(all);
	}

	/**
	 * Write every setting of every group. Separators and null values are left out.
	 */
	public void save(File f) throws IOException {
		// One line per setting, so the file reads like a list of settings.
		Gson gson = new Gson();
		StringBuilder sb = new StringBuilder("{");
		String groupSep = "\n";
		for (SettingsGroup g : groups) {
			sb.append(groupSep).append("  ").append(gson.toJson(g.getId())).append(": {");
			String sep = "\n";
			SettingDescription[] desc = g.getSettingDescription();
			for (int ct = 0; ct < desc.length; ct++) {
				Object val = g.getSettingValue(ct);
				if (desc[ct].getType() == null || val == null) continue;
				List<Object> list = desc[ct].valueToArray(val);
				if (list == null) continue;
				JsonArray arr = new JsonArray();
				for (Object o : list) {
					arr.add(toJson(o));
				}
				sb.append(sep).append("    ").append(gson.toJson(desc[ct].getName())).append(": ").append(gson.toJson(arr));
				sep = ",\n";
			}
			sb.append("\n  }");
			groupSep = ",\n";
		}
		sb.append("\n}\n");
		Files.writeString(f.toPath(), sb, StandardCharsets.UTF_8);
	}

	/**
	 * Read the values stored for the groups of this file. Groups and settings the file does not
	 * hold keep their values; unknown ones in the file are ignored, and so is a stored value its
	 * setting cannot take.
	 */
	public void read(File f) throws IOException {
		JsonObject root;
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			JsonElement e = JsonParser.parseReader(r);
			if (!e.isJsonObject()) {
				throw new IOException("Not a settings file: " + f);
			}
			root = e.getAsJsonObject();
		} catch (JsonParseException e) {
			throw new IOException("Not a settings file: " + f, e);
		}
		for (SettingsGroup g : groups) {
			JsonElement ge = root.get(g.getId());
			if (ge == null || !ge.isJsonObject()) continue;
			SettingDescription[] desc = g.getSettingDescription();
			for (Map.Entry<String, JsonElement> ent : ge.getAsJsonObject().entrySet()) {
				int inx = g.getSettings().indexOf(ent.getKey());
				if (inx < 0 || desc[inx].getType() == null || !ent.getValue().isJsonArray()) continue;
				List<Object> list = new ArrayList<Object>();
				for (JsonElement v : ent.getValue().getAsJsonArray()) {
					list.add(fromJson(v));
				}
				try {
					g.setSettingValue(inx, desc[inx].arrayToValue(list));
				} catch (RuntimeException ex) {
					// A value of the wrong kind (ClassCastException) or form (a bad GUID) leaves
					// the setting as it was.
				}
			}
		}
	}

	private static JsonElement toJson(Object o) {
		if (o == null) return JsonNull.INSTANCE;
		if (o instanceof Number) return new JsonPrimitive((Number) o);
		if (o instanceof Boolean) return new JsonPrimitive((Boolean) o);
		return new JsonPrimitive(o.toString());
	}

	private static Object fromJson(JsonElement e) {
		if (e.isJsonNull()) return null;
		if (!e.isJsonPrimitive()) return e.toString();
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) return p.getAsBoolean();
		if (p.isString()) return p.getAsString();
		String num = p.getAsString();
		if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0) {
			try {
				return Integer.valueOf(num);
			} catch (NumberFormatException ex) {
				return Long.valueOf(num);
			}
		}
		return Double.valueOf(num);
	}
}
