package alromex.gui.setting;

/**
 * A font of the typography as the renderers use it: which font it is (one of the Typography.FONT_
 * indices), its face name and its size relative to 10 points. Move number fonts also carry the
 * horizontal compression of their digits and their size change factor; other fonts have 1 for
 * both.
 */
public class FontInfo {
	public final int id;
	public final String name;
	public final double size;
	public final double compress;
	public final double sizeChange;

	public FontInfo(int id, String name, double size) {
		this(id, name, size, 1.0, 1.0);
	}

	public FontInfo(int id, String name, double size, double compress, double sizeChange) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.compress = compress;
		this.sizeChange = sizeChange;
	}
}
