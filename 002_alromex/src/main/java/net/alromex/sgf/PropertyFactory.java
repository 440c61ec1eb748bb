package net.alromex.sgf;

import java.util.HashMap;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilyRoot;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyTime;
import net.alromex.sgf.property.FamilyUnknown;

/**
 * Registry of the property families. The node families are listed by priority, which is the
 * order their values are applied to a diagram; they are written in the reverse order. The root
 * family (GM, FF, CA, SZ, ST) is handled by the game and has no slot in the nodes.
 */
public class PropertyFactory {
	private static final GenericPropertyFamily[] families = {
			FamilyUnknown.getFamilyUnknown(),
			FamilyComment.getFamilyComment(),
			FamilyTerritory.getFamilyTerritory(),
			FamilyMark.getFamilyMark(),
			FamilyFigure.getFamilyFigure(),
			FamilyTime.getFamilyTime(),
			FamilyMove.getFamilyMove(),
			FamilySetup.getFamilySetup(),
			FamilyInfo.getFamilyInfo(),
	};

	private static final HashMap<String, GenericPropertyFamily> byIdent = new HashMap<String, GenericPropertyFamily>();

	static {
		for (int ct = 0; ct < families.length; ct++) {
			assert families[ct].getPriority() == ct;
			for (String id : families[ct].getIdents()) {
				byIdent.put(id, families[ct]);
			}
		}
		for (String id : FamilyRoot.getFamilyRoot().getIdents()) {
			byIdent.put(id, FamilyRoot.getFamilyRoot());
		}
	}

	private PropertyFactory() {
	}

	public static int getFamilyCount() {
		return families.length;
	}

	/**
	 * The node families indexed by priority. The array is shared and must not be changed.
	 */
	public static GenericPropertyFamily[] getFamilyPriority() {
		return families;
	}

	/**
	 * @return the family that reads the property; unknown identifiers belong to FamilyUnknown
	 */
	public static GenericPropertyFamily getFamily(String ident) {
		GenericPropertyFamily f = byIdent.get(ident);
		return f != null ? f : FamilyUnknown.getFamilyUnknown();
	}
}
