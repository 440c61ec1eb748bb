package net.alromex.sgf.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.PropertyFactory;

/**
 * Raw properties of one SGF node, grouped by the family that handles them, and the nodes that
 * follow it in the tree: the first child continues the line, the others start variations. The
 * parser fills it from the file, the families fill it when a game is written.
 */
public class NodeDataContainer {
	private final int line;
	private final LinkedHashMap<GenericPropertyFamily, HashMap<GenericProperty, ArrayList<PropertyValue>>> families = new LinkedHashMap<GenericPropertyFamily, HashMap<GenericProperty, ArrayList<PropertyValue>>>();
	private final ArrayList<NodeDataContainer> children = new ArrayList<NodeDataContainer>(1);

	/**
	 * @param line line of the node in the file it was read from, or 0
	 */
	public NodeDataContainer(int line) {
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	/**
	 * Family to properties; insertion ordered, so properties are written in the order added.
	 */
	public HashMap<GenericPropertyFamily, HashMap<GenericProperty, ArrayList<PropertyValue>>> getFamilies() {
		return families;
	}

	/**
	 * Adds values to a property, under the family that handles the identifier.
	 *
	 * @return false if the property was already present; the values are then appended
	 */
	public boolean addProperty(String ident, List<PropertyValue> values) {
		GenericPropertyFamily fam = PropertyFactory.getFamily(ident);
		HashMap<GenericProperty, ArrayList<PropertyValue>> props = families.get(fam);
		if (props == null) {
			props = new LinkedHashMap<GenericProperty, ArrayList<PropertyValue>>();
			families.put(fam, props);
		}
		GenericProperty prop = GenericProperty.get(ident);
		ArrayList<PropertyValue> old = props.get(prop);
		if (old != null) {
			old.addAll(values);
			return false;
		}
		props.put(prop, new ArrayList<PropertyValue>(values));
		return true;
	}

	public List<NodeDataContainer> getChildren() {
		return children;
	}

	public void addChild(NodeDataContainer child) {
		children.add(child);
	}

	/**
	 * The node as SGF text, without its children.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(";");
		for (HashMap<GenericProperty, ArrayList<PropertyValue>> props : families.values()) {
			for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> e : props.entrySet()) {
				sb.append(e.getKey().getId());
				for (PropertyValue v : e.getValue()) {
					sb.append(v);
				}
			}
		}
		return sb.toString();
	}
}
