package net.alromex.sgf.property;

/**
 * A game information value parsed from its SGF text. Text that is not understood is kept in
 * {@link #comment} and written back.
 */
public abstract class SGFValue {
    protected String comment;

    public SGFValue() {
    }

    /**
     * @return the value in its SGF form
     */
    public abstract String getSgfString();
}
