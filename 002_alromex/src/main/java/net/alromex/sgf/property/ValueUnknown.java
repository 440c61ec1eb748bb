package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;

/**
 * Properties this program does not know. Each entry holds the raw SGF text of the values, with
 * its escapes, so that the property is written back unchanged.
 * @see FamilyUnknown
 */
public class ValueUnknown extends ValueTextBase {

    public ValueUnknown() {
        super(true);
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyUnknown.getFamilyUnknown();
    }
}
